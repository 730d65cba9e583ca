/*
 * A dialog listing every line that is ringing, where the user picks one line and accepts it as
 * audio or video, or rejects it. refreshView rebuilds mRingingObjs from LineStatusBase and puts
 * the last ringing line into the shared StateCache.mCheckedLine. The buttons, list clicks and the
 * adapter's radio state all read or write that field. A blurred background view is visible while
 * the dialog shows, and a broadcast receiver registered while attached redraws the list when a
 * listed line's info changes.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.garnelio.common.ColorDrawableUtils;
import com.garnelio.common.Log;
import com.garnelio.common.sdkversion.SDKVersionWrapper;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.LineStatusBinder;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.manager.StateCache;
import com.garnelio.settings.uicontroller.ColorsController;

import java.util.ArrayList;

public class RingingAlertDialog extends AlertDialog implements View.OnClickListener,AdapterView.OnItemClickListener {
	private View mView;
	private ListView mListView;
	private Context mContext;
	private Button mBtnAccept_Audio;
	private Button mBtnAccept_Video;
	private Button mBtnReject;
	private Button mBtnReject2;
	private RingingAdapter mRingingAdapter;
	/**
	 * One-way latch: after the first accept, further accept clicks do nothing for this dialog
	 * instance; reject does not check it.
	 */
	private boolean mIsAccept = false;

	/**
	 * Set VISIBLE by the show listener and GONE both in dismiss() and in the dismiss listener.
	 */
	private View mBlurredBg;
	private LineObj mCurrentLine;
	
	public static final int MODE_LIST = 1;
	public static final int MODE_NORMAL= 2;
	
	/**
	 * Rebuilt by refreshView; the adapter rows and item clicks both index straight into it, so
	 * positions match.
	 */
	private ArrayList<LineObj> mRingingObjs = new ArrayList<LineObj>();


	public RingingAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Builds the views, fills the list at once, and wraps the caller's dismiss listener so the
	 * background is hidden first; that listener is called unconditionally and must not be null.
	 */
	public RingingAlertDialog(Context context, final View blurredBg, LineObj currentLine, final DialogInterface.OnDismissListener onDismissListener) {
		super(context);
		mContext = context;
		mBlurredBg = blurredBg;
		mCurrentLine = currentLine;
		createView();
		refreshView();

		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mBlurredBg.setVisibility(View.GONE);
				onDismissListener.onDismiss(dialog);

			}
		});

		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				mBlurredBg.setVisibility(View.VISIBLE);
			}
		});

		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);

	}

	/**
	 * For a video call it shows reject2 and the video accept button, hides the plain reject, and
	 * relabels the audio button; for an audio call only the plain accept and reject show.
	 */
	private void acceptType(boolean isVideoComming){
			mBtnReject.setVisibility(isVideoComming ? View.GONE:View.VISIBLE);
			mBtnReject2.setVisibility(isVideoComming ? View.VISIBLE:View.GONE);
			mBtnAccept_Video.setVisibility(isVideoComming ? View.VISIBLE:View.GONE);
			mBtnAccept_Audio.setText(isVideoComming ? R.string.acceptaudio:R.string.accept);
	}

	@Override
	public void dismiss() {
		mBlurredBg.setVisibility(View.GONE);
		super.dismiss();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the catch keeps a double detach from crashing.
			getContext().unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This action string must match the one checked in onReceive.
		IntentFilter intentFilter = new IntentFilter("com.cynonex.ucm.action.refresh_callview_info");
		mContext.registerReceiver(mBroadcastReceiver, intentFilter);

	}

	private void createView() {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.ringing_dialog_view_layout, null);
		mBtnAccept_Audio = (Button) mView.findViewById(R.id.accept_audio);
		mBtnAccept_Audio.setOnClickListener(this);
		mBtnReject = (Button) mView.findViewById(R.id.reject);
		mBtnReject.setOnClickListener(this);
		mBtnAccept_Video = (Button) mView.findViewById(R.id.accept_video);
		mBtnAccept_Video.setOnClickListener(this);
		mBtnReject2 = (Button) mView.findViewById(R.id.reject2);
		mBtnReject2.setOnClickListener(this);

		mListView = (ListView) mView.findViewById(R.id.incomingcalllist);
		mRingingAdapter = new RingingAdapter(mContext);
		mListView.setAdapter(mRingingAdapter);
		mListView.setOnItemClickListener(this);

	}

	@Override
	public void show() {
		super.show();
		// AlertDialog installs its own layout on first show, so the custom view is set after
		// super.show() to replace it.
		setContentView(mView);
		getWindow().setGravity(Gravity.CENTER);
	}

	public void refreshView(){
		mRingingObjs.clear();
		// Scans every line slot from 0 to MAX_LINE_COUNT - 1.
		for (int i = 0;i < LineStatusBase.MAX_LINE_COUNT;i++){
			LineObj obj = LineStatusBase.instance().getLineObj(i);
			// state 2: line is ringing
			if (obj.getState() == LineStatusBase.STATUS_RINGING){
				mRingingObjs.add(obj);
			}
		}
		if (mRingingObjs.size() > 0){
			StateCache.mCheckedLine = mRingingObjs.get(mRingingObjs.size() - 1);
			acceptType(StateCache.mCheckedLine.mIsVideoComming);
		}

		// Notified even when the list is empty, so stale rows disappear.
		mRingingAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.accept_audio:
			// Accept needs no earlier accept and a checked line with an id from 0 to
			// MAX_LINE_COUNT. It holds the other lines before marking this one accepted and
			// sending the accept event with true.
			if (!mIsAccept && StateCache.mCheckedLine != null
					&& StateCache.mCheckedLine.getLineId() >= 0 && StateCache.mCheckedLine.getLineId() <= LineStatusBase.MAX_LINE_COUNT) {
				LineStatusBinder.instance().holdOtherLine(StateCache.mCheckedLine.getLineId());
				StateCache.mCheckedLine.mIsAccept = true;

				Log.i("accept line:" + StateCache.mCheckedLine.getLineId());
				// event 73: accept call
				PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.ACPT_CALL, StateCache.mCheckedLine.getLineId(),true, 0);
				
				mIsAccept = true;
			}
			break;
		case R.id.accept_video:
			if (!mIsAccept && StateCache.mCheckedLine != null
					&& StateCache.mCheckedLine.getLineId() >= 0 && StateCache.mCheckedLine.getLineId() <= LineStatusBase.MAX_LINE_COUNT) {
				LineStatusBinder.instance().holdOtherLine(StateCache.mCheckedLine.getLineId());
				StateCache.mCheckedLine.mIsAccept = true;

				Log.i("accept line:" + StateCache.mCheckedLine.getLineId());
				// Same steps as audio accept, but the event gets false as its third argument.
				PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.ACPT_CALL, StateCache.mCheckedLine.getLineId(),false, 0);

				mIsAccept = true;
			}
			break;

		case R.id.reject:
		case R.id.reject2:
			// Reject marks the line in LineStatusBase as rejected, sends the event and clears the
			// checked line. Later accept or reject clicks then do nothing until refreshView or a
			// row click picks a line again.
			if (StateCache.mCheckedLine != null
					&& StateCache.mCheckedLine.getLineId() >= 0 && StateCache.mCheckedLine.getLineId() <= LineStatusBase.MAX_LINE_COUNT) {
				LineStatusBase.instance().getLineObj(StateCache.mCheckedLine.getLineId()).setReject(true);
				// event 21: reject call
				PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.REJECT_RINGING, StateCache.mCheckedLine.getLineId());
				StateCache.mCheckedLine = null;
				
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


			// The position indexes mRingingObjs directly because getCount returns its size.
			StateCache.mCheckedLine = mRingingObjs.get(position);
			mRingingAdapter.notifyDataSetChanged();
			acceptType(mRingingObjs.get(position).mIsVideoComming);

	}

	static class ItemHolder{
		TextView name;
		ImageView radio;
	}
	
	private class RingingAdapter extends BaseAdapter{
		private Context mContext;
		
		public RingingAdapter(Context context){
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return mRingingObjs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through the ItemHolder tag, so the tinted radio background is built
			// only when a row is first inflated.
			ItemHolder holder = null;
			if (convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.ringing_dialog_view_item, null);
				
				holder = new ItemHolder();
				holder.name =  (TextView) convertView.findViewById(R.id.name);
				holder.radio =  (ImageView) convertView.findViewById(R.id.radio_btn);
				
				SDKVersionWrapper.instance().setBackgroundDrawable(holder.radio, 
						ColorDrawableUtils.getSelectedStateListDrawableWithColorOriginal(mContext, R.drawable.radio_btn_off, R.drawable.radio_btn_on,ColorsController.getDefaultColor(mContext)));
				
				convertView.setTag(holder);
			}else {
				holder = (ItemHolder) convertView.getTag();
			}
			
			LineObj obj = mRingingObjs.get(position);
			
			holder.name.setText(getContext().getString(R.string.incomingcall) + "(" + obj.getCallerName() + ")");
			
			// Compared by reference, so only the exact object held in StateCache.mCheckedLine
			// shows as selected.
			if (mRingingObjs.get(position) == StateCache.mCheckedLine){
				holder.radio.setSelected(true);
			}else {
				holder.radio.setSelected(false);
			}
			
			return convertView;
		}
		
	};
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cynonex.ucm.action.refresh_callview_info".equals(action)) {
				// A missing extra yields -1, which is passed to getLineObj as it is.
				int lineId = intent.getIntExtra("lineId", -1);
				LineObj obj = LineStatusBase.instance().getLineObj(lineId);

					// Only redraws the rows; the list is not rebuilt, so a line that starts
					// ringing later is not added here.
					if (mRingingObjs.contains(obj) && mRingingAdapter != null) {
						mRingingAdapter.notifyDataSetChanged();
					}

			}

		}
	};

}
