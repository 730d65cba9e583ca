/*
 * Presents a list to a wheel widget as display values: a DateEntity shows its name, an Integer is
 * zero-padded to two digits so 7 becomes "07", and any other element is returned as is.
 */
package com.cynonex.wave.ucm.ui.schedule.adapter;

import com.cynonex.wave.ucm.ui.schedule.entity.DateEntity;
import com.cynonex.wave.ucm.ui.schedule.widget.wheel.adapter.WheelAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * The wheel adapter of time.
 */
public class TimeWheelAdapter<T> implements WheelAdapter {
	// data
	private List<T> mData;
	
	// number format
	private NumberFormat numberFormat;
	
	public TimeWheelAdapter(List<T> data) {
		mData = data;
		numberFormat = new DecimalFormat("00");
	}
	
	@Override
	public int getItemsCount() {
		// A null list counts as empty here.
		return mData == null ? 0 : mData.size();
	}
	
	@Override
	public Object getItem(int index) {
		T t = mData.get(index);
		if (t instanceof DateEntity) {
			return ((DateEntity) t).getName();
		}
		if (t instanceof Integer) {
			return numberFormat.format((Integer) t);
		}
		return mData.get(index);
	}
	
	@Override
	public int indexOf(Object o) {
		return 0;
	}
}
