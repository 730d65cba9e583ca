/*
 * Manages call forwarding for each account, with one instance per account id kept in a six-slot
 * static array. It reads the forwarding targets and mode flags from shared preferences and the
 * active mode from nvram. For the chosen mode it writes forwarding keys to nvram, each key built
 * from a prefix and the account id. Every change ends with a "cfupdated" event to the native layer
 * and a broadcast scoped to this package. The time-rule mode also starts two daily timers, which
 * switch the live forward target between the in-time and out-time numbers.
 */
package com.garnelio.settings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.jni.NvramJNI;
import com.cynonex.wave.ucm.jni.PhoneJNI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CallForwardManager {
	/**
	 * Index 0 means forwarding is off, 1 forwards all calls, 2 is the time rule, and 3 covers busy
	 * and no-answer forwarding; the selected string is stored under the "display_" key.
	 */
	private final static String[] FORWARD_TYPE_ENTRYVALUES = { "None", "allTo",
			"TimeRule", "WorkRule" };

	public final static String DEFAULT_STARTTIME = "09:00";
	public final static String DEFAULT_ENDTIME = "21:00";
	/**
	 * Used when no timeout preference is stored.
	 */
	public final static String DEFALUT_TIMEOUT = "30";

	/**
	 * nvram key prefixes; the account id is appended, so account 2's unconditional target is
	 * stored under "allTo_2".
	 */
	public final static String UNCONDITIONAL_TO = "allTo_";
	public final static String BUSY_TO = "busyForward_";
	public final static String NO_ANSWER_TO = "delayedForward_";
	public final static String IN_TIME_TO = "inTimeForward_";
	public final static String OUT_TIME_TO = "outTimeForward_";
	public final static String STARTING_TIME = "starttime_";
	public final static String ENDING_TIME = "finishtime_";


	/**
	 * Per-account no-answer timeout keys, looked up by account id as an index rather than built
	 * with a suffix; there are six, one per slot of the instance array.
	 */
	public final static String[] NOANSWER_TIMEOUT_NVRAM = {"139", "470", "570" ,"670" ,"1770", "1870"};	

	public final static String CALL_FORWARD_TYPE = "display_";
	public final static String FORWARD = "forward_";
	
	private String mAllTo;
	private String mInTimeTo;
	private String mOutTimeTo;
	private String mBusyTo;
	private String mNoAnswerTo;
	private String mNoAnswerTimeout;
	private String mStartTime;
	private String mEndTime;
	
	/**
	 * 24 hours in milliseconds (86,400,000), so each timer fires once a day.
	 */
	private static final long TIMETASK_PERIOD = 1000 * 60 * 60 * 24; 
	
	/**
	 * Static and shared by all instances; it is replaced each time a new account instance is
	 * created.
	 */
	private static Context mContext;
	
	private static CallForwardManager[] mCallForwardManagers = null; 
	
	/**
	 * The mode the preference flags ask for; it becomes mCurrentMode only through
	 * switchCallForward(true) or changeMode().
	 */
	private String mTempMode;

	private String mCurrentMode;
	
	private int mAccountid;
	
	private Timer mStartTimer;
	private Timer mEndTimer;
	
	static{
		// Six slots, so account ids must be 0 to 5; any other id throws
		// ArrayIndexOutOfBoundsException in instance().
		mCallForwardManagers = new CallForwardManager[6];
	}
	
	public static CallForwardManager instance(Context context, int accountid){
		if(mCallForwardManagers[accountid] == null){
			mContext = context;
			mCallForwardManagers[accountid] = new CallForwardManager(accountid);
		}
		return mCallForwardManagers[accountid];
	}
	
	/**
	 * Clears the cached values, the account's preference keys and its nvram keys, stops the
	 * timers, and then notifies the native layer and the app.
	 */
	public void restoreDefault(){
        mCurrentMode = FORWARD_TYPE_ENTRYVALUES[0];
        mAllTo = "";
        mInTimeTo = "";
        mOutTimeTo = "";
        mBusyTo = "";
        mNoAnswerTo = "";
        mNoAnswerTimeout = "";
        mStartTime = "";
        mEndTime = "";
        List<String> keys = new ArrayList<String>();
        keys.add("call_forward_switch_" + mAccountid);
        keys.add("all_to_" + mAccountid);
        keys.add("in_time_forward_" + mAccountid);
        keys.add("out_time_forward_" + mAccountid);
        keys.add("busy_to_" + mAccountid);
        keys.add("noanswer_to_" + mAccountid);
        keys.add("noanswer_timeout_" + mAccountid);
        keys.add("start_time_" + mAccountid);
        keys.add("end_time_" + mAccountid);
        keys.add("unconditional_" + mAccountid);
        keys.add("time_base_" + mAccountid);
        keys.add("others_" + mAccountid);
        SharePreferenceUtil.removeSetting(mContext, keys);
        NvramJNI.nvramSet(CALL_FORWARD_TYPE + mAccountid, "");
        NvramJNI.nvramSet(UNCONDITIONAL_TO + mAccountid, "");
        NvramJNI.nvramSet(FORWARD + mAccountid, "");
        NvramJNI.nvramSet(BUSY_TO + mAccountid, "");
        NvramJNI.nvramSet(NO_ANSWER_TO + mAccountid, "");
        NvramJNI.nvramSet(IN_TIME_TO + mAccountid, "");
        NvramJNI.nvramSet(OUT_TIME_TO + mAccountid, "");
        NvramJNI.nvramSet(STARTING_TIME + mAccountid, "");
        NvramJNI.nvramSet(ENDING_TIME + mAccountid, "");
		cancelTimer();
        NvramJNI.nvramSet(NOANSWER_TIMEOUT_NVRAM[mAccountid], "");
        PhoneJNI.instance().handleGuiEvent("cfupdated");
        mContext.sendBroadcast(new Intent("com.cynonex.wave.sdk.action.call.forward.changed").setPackage(mContext.getPackageName()));

	}

	private CallForwardManager(int accountId){
		mAccountid = accountId;
		
		// The active mode comes from nvram rather than preferences; a missing or empty value means
		// forwarding is off.
		mCurrentMode = NvramJNI.nvramGet(CallForwardManager.CALL_FORWARD_TYPE + mAccountid);
		if(mCurrentMode == null || TextUtils.isEmpty(mCurrentMode)){
			mCurrentMode = FORWARD_TYPE_ENTRYVALUES[0];
		}
		initValue();
	}
	
	private void initValue(){
		mAllTo = SharePreferenceUtil.getSettingString(mContext, "all_to_" + mAccountid, "");
		mInTimeTo = SharePreferenceUtil.getSettingString(mContext, "in_time_forward_" + mAccountid, "");
		mOutTimeTo = SharePreferenceUtil.getSettingString(mContext, "out_time_forward_" + mAccountid, "");
		mBusyTo = SharePreferenceUtil.getSettingString(mContext, "busy_to_" + mAccountid, "");
		mNoAnswerTo = SharePreferenceUtil.getSettingString(mContext, "noanswer_to_" + mAccountid, "");
		mNoAnswerTimeout = SharePreferenceUtil.getSettingString(mContext, "noanswer_timeout_" + mAccountid, DEFALUT_TIMEOUT);
		mStartTime = SharePreferenceUtil.getSettingString(mContext, "start_time_" + mAccountid, DEFAULT_STARTTIME);
		mEndTime = SharePreferenceUtil.getSettingString(mContext, "end_time_" + mAccountid, DEFAULT_ENDTIME);

		// When several flags are set, the later check wins, so "others" beats the time rule, which
		// beats unconditional; unconditional is assumed when no preference is stored.
		boolean uncondition = SharePreferenceUtil.getSettingBoolean(mContext, "unconditional_" + mAccountid, true);
		boolean time_base = SharePreferenceUtil.getSettingBoolean(mContext, "time_base_" + mAccountid, false);
		boolean other = SharePreferenceUtil.getSettingBoolean(mContext, "others_" + mAccountid, false);
		
		if(uncondition){
			mTempMode = FORWARD_TYPE_ENTRYVALUES[1];
		}
		if(time_base){
			mTempMode = FORWARD_TYPE_ENTRYVALUES[2];
		}
		if(other){
			mTempMode = FORWARD_TYPE_ENTRYVALUES[3];
		}
	}

	public String getMode() {
		return mCurrentMode;
	}

	public void switchCallForward(boolean on) {
		
		// Stops any time-rule timers first, so they cannot keep rewriting the live target after
		// the mode changes.
		cancelTimer();
		// Re-reads the preferences so the latest saved targets and flags are applied.
		initValue();
		
		// 保存nvram
		if (!on) {
			// 写forward_
			NvramJNI.nvramSet(CALL_FORWARD_TYPE + mAccountid, FORWARD_TYPE_ENTRYVALUES[0]);
			mCurrentMode = FORWARD_TYPE_ENTRYVALUES[0];
			closeCallForward();
		} else {
			NvramJNI.nvramSet(CALL_FORWARD_TYPE + mAccountid, mTempMode);
			mCurrentMode = mTempMode;
			if (mCurrentMode.equals(FORWARD_TYPE_ENTRYVALUES[1])) {
				setUncondition();
			} else if (mTempMode.equals(FORWARD_TYPE_ENTRYVALUES[2])) {
				setTimeBase();
			} else if (mTempMode.equals(FORWARD_TYPE_ENTRYVALUES[3])) {
				setOther();
			}
		}

		PhoneJNI.instance().handleGuiEvent("cfupdated");
		mContext.sendBroadcast(new Intent("com.cynonex.wave.sdk.action.call.forward.changed").setPackage(mContext.getPackageName()));
	}

	private void setUncondition() {
		// Unconditional forwarding writes the target both to its own key and to the live
		// "forward_" key, and clears the busy and no-answer targets.
		NvramJNI.nvramSet(UNCONDITIONAL_TO + mAccountid, mAllTo);
		NvramJNI.nvramSet(FORWARD + mAccountid, mAllTo);
		NvramJNI.nvramSet(BUSY_TO + mAccountid, "");
		NvramJNI.nvramSet(NO_ANSWER_TO + mAccountid, "");
		
		NvramJNI.nvramCommit();
	}
	
	/**
	 * Writes the four time-rule keys without committing; startForward's writeForwardByTime commits
	 * them together with the live target, because mCurrentMode is already the time rule here.
	 */
	private void setTimeBase() {
		NvramJNI.nvramSet(FORWARD + mAccountid, "");
		NvramJNI.nvramSet(BUSY_TO + mAccountid, "");
		NvramJNI.nvramSet(NO_ANSWER_TO + mAccountid, "");
		
		NvramJNI.nvramSet(IN_TIME_TO + mAccountid, mInTimeTo);
		NvramJNI.nvramSet(OUT_TIME_TO + mAccountid, mOutTimeTo);
		NvramJNI.nvramSet(STARTING_TIME + mAccountid, mStartTime);
		NvramJNI.nvramSet(ENDING_TIME + mAccountid, mEndTime);
		
		startForward();
	}
	
	/**
	 * Does nothing beyond cancelling the timers unless the current mode is the time rule.
	 */
	public void startForward(){
		cancelTimer();
		if (mCurrentMode.equals(FORWARD_TYPE_ENTRYVALUES[2])) {
			Log.d("sss", "startForward");
			// Start and end times must be in "HH:mm" form; a value without a colon or with a
			// non-number part throws.
			int startHour = Integer.parseInt(mStartTime.split(":")[0]);
			int startMinute = Integer.parseInt(mStartTime.split(":")[1]);
			int endHour = Integer.parseInt(mEndTime.split(":")[0]);
			int endMinute = Integer.parseInt(mEndTime.split(":")[1]);
			
			Calendar calendarStart = Calendar.getInstance();
			calendarStart.set(Calendar.HOUR_OF_DAY, startHour);
			calendarStart.set(Calendar.MINUTE, startMinute);
			calendarStart.set(Calendar.SECOND, 0);
			long startTime = calendarStart.getTimeInMillis();
			
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.set(Calendar.HOUR_OF_DAY, endHour);
			calendarEnd.set(Calendar.MINUTE, endMinute);
			calendarEnd.set(Calendar.SECOND, 0);
			long endTime = calendarEnd.getTimeInMillis();
			
			long now = System.currentTimeMillis();
			
			// Handles windows that cross midnight: with start 22:00, end 06:00 and now 23:00, end
			// is before start, and now is not between 06:00 and 22:00, so the in-time target is
			// used.
			if (endTime >= startTime) {
				if(now > startTime && now < endTime){
					writeForwardByTime(true);
				}else{
					writeForwardByTime(false);
				}
			}else{
				if(now >= endTime && now <= startTime){
					writeForwardByTime(false);
				}else{
					writeForwardByTime(true);
				}
			}
			// Each Timer runs its own thread, so writeForwardByTime is called off the caller's
			// thread.
			mStartTimer = new Timer();

			TimerTask startRecall = new TimerTask() {
				@Override
				public void run() {
					writeForwardByTime(true);
				}
			};
			
			Date startDate = getNextDate(0);
			// Starts at the next occurrence of the start time and repeats every 24 hours.
			mStartTimer.scheduleAtFixedRate(startRecall, startDate, TIMETASK_PERIOD);
			
			mEndTimer = new Timer();
			
			TimerTask endRecall = new TimerTask() {
				@Override
				public void run() {
					Log.d("sss", "mEndTimer");
					writeForwardByTime(false);
				}
			};
			
			Date endDate = getNextDate(1);
			Log.d("sss", ""+(endDate.getTime()-System.currentTimeMillis())/1000);
			
			mEndTimer.scheduleAtFixedRate(endRecall, endDate, TIMETASK_PERIOD);
		}
	}
	
	 
	/**
	 * Type 0 uses the start time and type 1 the end time; any other type gives midnight.
	 */
	private Date getNextDate(int type){
		int hour = 0;
		int minute = 0;
		switch (type) {
		case 0:
			hour = Integer.parseInt(mStartTime.split(":")[0]);
			minute = Integer.parseInt(mStartTime.split(":")[1]);
			break;
		case 1:
			hour = Integer.parseInt(mEndTime.split(":")[0]);
			minute = Integer.parseInt(mEndTime.split(":")[1]);
			Log.d("sss", hour + " " + minute);
			break;

		default:
			break;
		}
		return useNextDate(hour, minute);
	}
	
	private Date useNextDate(int hour, int minute){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		// A time already past today moves to tomorrow: with end 21:00 and now 22:00, the result is
		// 21:00 the next day.
		if(calendar.getTimeInMillis() < System.currentTimeMillis()){
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1); 
		}
		return calendar.getTime();
	}
	
	/**
	 * A cancelled Timer cannot take new tasks, so both timers are set to null and startForward
	 * creates fresh ones.
	 */
	private void cancelTimer(){
		if(mStartTimer != null){
			mStartTimer.cancel();
			mStartTimer.purge();
			mStartTimer = null;
		}
		if(mEndTimer != null){
			mEndTimer.cancel();
			mEndTimer.purge();
			mEndTimer = null;
		}
	}
	
	private void writeForwardByTime(boolean inTime){
		String forwardto;
		if(inTime){
			// Reads the targets back from nvram, where setTimeBase stored them, rather than from
			// the cached fields.
			forwardto = NvramJNI.nvramGet(IN_TIME_TO + mAccountid);
		}else{
			forwardto = NvramJNI.nvramGet(OUT_TIME_TO + mAccountid);
		}
		// A missing key is written as an empty target.
		if(forwardto == null){
			forwardto = "";
		}
		NvramJNI.nvramSet(FORWARD + mAccountid, forwardto);
		NvramJNI.nvramCommit();
		
		PhoneJNI.instance().handleGuiEvent("cfupdated");
		mContext.sendBroadcast(new Intent("com.cynonex.wave.sdk.action.call.forward.changed").setPackage(mContext.getPackageName()));
	}
	
	private void setOther() {
		NvramJNI.nvramSet(FORWARD + mAccountid, "");
		NvramJNI.nvramSet(BUSY_TO + mAccountid, mBusyTo);
		NvramJNI.nvramSet(NO_ANSWER_TO + mAccountid, mNoAnswerTo);
		// The timeout goes to the account's own key from NOANSWER_TIMEOUT_NVRAM.
		NvramJNI.nvramSet(NOANSWER_TIMEOUT_NVRAM[mAccountid], mNoAnswerTimeout);
		
		NvramJNI.nvramCommit();
	}

	private void closeCallForward() {
		// Resets the requested mode as well, so the in-memory state matches the "None" written to
		// nvram.
		mTempMode = FORWARD_TYPE_ENTRYVALUES[0];
		
		// 清空forward
		NvramJNI.nvramSet(FORWARD + mAccountid, "");
		NvramJNI.nvramSet(BUSY_TO + mAccountid, "");
		NvramJNI.nvramSet(NO_ANSWER_TO + mAccountid, "");
		
		NvramJNI.nvramSet(UNCONDITIONAL_TO + mAccountid, "");
		NvramJNI.nvramSet(IN_TIME_TO + mAccountid, "");
		NvramJNI.nvramSet(OUT_TIME_TO + mAccountid, "");
		NvramJNI.nvramCommit();
	}

	/**
	 * Applies the mode requested by the preference flags, as switchCallForward(true) does, without
	 * an on/off choice.
	 */
	public void changeMode(){
		cancelTimer();
		initValue();
		
        NvramJNI.nvramSet(CALL_FORWARD_TYPE + mAccountid, mTempMode);
        mCurrentMode = mTempMode;
        // 写forward
		if(mCurrentMode.equals(FORWARD_TYPE_ENTRYVALUES[1])){
			setUncondition();
		}else if(mTempMode.equals(FORWARD_TYPE_ENTRYVALUES[2])){
			setTimeBase();
		}else if(mTempMode.equals(FORWARD_TYPE_ENTRYVALUES[3])){
			setOther();
		}
		
        PhoneJNI.instance().handleGuiEvent("cfupdated");
        mContext.sendBroadcast(new Intent("com.cynonex.wave.sdk.action.call.forward.changed").setPackage(mContext.getPackageName()));
        
	}
}
