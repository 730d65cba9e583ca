/*
 * Base BaseAdapter that owns its own item list; subclasses supply getView.
 * notifyDataSetChanged(list) copies the given items into that list and then refreshes the view.
 * getItem returns null for a position past the end, and getItemId returns 0 for every row.
 */
package com.cynonex.wave.ucm.ui.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ScheduleAdapter<T> extends BaseAdapter {
    public static final String TAG = "ScheduleAdapter";
    protected List<T> mEntities;
    protected Context mContext;
    protected LayoutInflater mInflater;

    public ScheduleAdapter(Context context) {
        mContext = context;
        mEntities = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mEntities != null ? mEntities.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return position < mEntities.size() ? mEntities.get(position) : null;
    }

    public void notifyDataSetChanged(List<T> list) {
        mEntities.clear();
        // Items are copied in, so later changes to the caller's list do not show until the next
        // call.
        mEntities.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
