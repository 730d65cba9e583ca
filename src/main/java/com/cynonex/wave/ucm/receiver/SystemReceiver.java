/*
 * Turns system and app broadcasts into work inside this app: time and date changes restart call
 * forwarding and re-apply the saved-log setting, locale changes end the process, SIM events go to
 * AVSJsonUtil2, and a timezone change sends an update through IMSDK. The remaining app actions
 * (line state, exit, logout, account, phone state, network) are re-posted on MessageBus under
 * short string actions. Activities such as BaseDelayActivity and BasicAppCompatActivity subscribe
 * to those actions. registerSystemReceiver is the only entry point that builds the filter and
 * registers an instance.
 */
package com.cynonex.wave.ucm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.phone.sfu2.AVSJsonUtil2;
import com.garnelio.settings.CallForwardManager;

import java.util.Locale;

public class SystemReceiver extends BroadcastReceiver {
	/**
	 * Context given at construction; the forwarding and IM branches use it rather than the context
	 * passed to onReceive.
	 */
	private Context mContext;
	private static final String TEST_ACTION = "com.cynonex.action.test";

	private static final String TAG ="SystemReceiver";

	/**
	 * Each call registers a new instance, so calling this twice delivers every matching broadcast
	 * twice.
	 */
	public static void registerSystemReceiver(Context context) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		myIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		myIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		myIntentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
		myIntentFilter.addAction("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
		myIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		myIntentFilter.addAction("com.cynonex.wave.sdk.action.account.changed");
		myIntentFilter.addAction("com.cynonex.wave.sdk.action.line.state.change");
		myIntentFilter.addAction("com.cynonex.wave.sdk.action.system_exit");
		myIntentFilter.addAction("com.cynonex.wave.sdk.action.logout");
		myIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		myIntentFilter.addAction("com.cynonex.wave.sdk.action.network.change");
		// Registered as not exported, so other apps cannot send to it, while system broadcasts
		// such as time and locale changes are still delivered.
		ContextCompat.registerReceiver(context,new SystemReceiver(context),myIntentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	public SystemReceiver(Context context) {
		mContext =context ;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
			UCMLog.i(TAG, "ACTION_TIME_CHANGED");
			// Runs CallForwardManager.startForward for indices 0 through 5, one manager instance
			// per index.
			for (int i = 0; i < 6; i++) {
				CallForwardManager callfwdmgr = CallForwardManager
						.instance(mContext, i);
				callfwdmgr.startForward();
			}
			changeDate();
			
		} else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {

			Locale locale = Locale.getDefault();
			UCMLog.d(TAG, "ACTION_LOCALE_CHANGED" + locale.getLanguage()
					+ "//" + locale.getLanguage());
			// Kills the app's own process, so nothing runs after this in the branch and in-memory
			// state is lost.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} else if (intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
			UCMLog.d(TAG, "SIM_STATE_CHANGED");
			// The second argument tells sendAVSSIMMessage which event occurred: 0 here, 2 and 3 in
			// the branches below.
			AVSJsonUtil2.sendAVSSIMMessage(context,
					0);
		} else if (intent.getAction().equals("android.intent.action.ACTION_SUBINFO_RECORD_UPDATED")) {
			AVSJsonUtil2.sendAVSSIMMessage(context,
					2);
		}	else if (intent.getAction().equals("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED")) {
			AVSJsonUtil2.sendAVSSIMMessage(context,
					3);
		} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
			UCMLog.d(TAG,"the mobile system timezone changed");
			// The update is sent only when login index 0 has succeeded; otherwise the timezone
			// change is only logged.
			if(IMSDK.instance(mContext).isLoginSuccess(0)) {
				//update timezone to server
				IMRequestEntity imRequestEntity = IMSDK.instance(mContext).updateContactsTimezone(0,System.currentTimeMillis());
				UCMLog.d(TAG,"update timezone request send is "+(imRequestEntity.isRequested?"success":"failed"));
			}
		} else if (TEST_ACTION.equals(intent.getAction())) {
			// the test action is ignored
		} else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
			UCMLog.d(TAG, "datevvvv================");
			changeDate();
		} else if ("com.cynonex.wave.sdk.action.line.state.change".equals(intent.getAction())) {
			L.d(TAG, "onReceive: line state changed");
			MessageBus.getDefault().post("line_state_changed");
		} else if ("com.cynonex.wave.sdk.action.system_exit".equals(intent.getAction())) {
			L.d(TAG, "onReceive: system exit");
			MessageBus.getDefault().post("system_exit");
		} else if ("com.cynonex.wave.sdk.action.logout".equals(intent.getAction())) {
			L.d(TAG, "onReceive: logout");
			MessageBus.getDefault().post("logout");
		} else if ("com.cynonex.wave.sdk.action.account.changed".equals(intent.getAction())) {
			L.d(TAG, "onReceive: account changed");
			// Missing extras fall back to isLogout false and account 0, and both are forwarded on
			// the bus unchanged.
			boolean isLogout = intent.getBooleanExtra("isLogout", false);
			int account = intent.getIntExtra("account", 0);
			L.d(TAG, "onReceive account changed is logout: %b, account: %d", isLogout, account);
			MessageExtra extra = MessageExtra.newExtra()
					.put("isLogout", isLogout)
					.put("account", account)
					.build();
			MessageBus.getDefault().post("account_changed", extra);
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			L.d(TAG, "onReceive: phone state changed");
			MessageBus.getDefault().post("phone_state_changed");
		} else if ("com.cynonex.wave.sdk.action.network.change".equals(intent.getAction())) {
			L.d(TAG, "onReceive: network changed");
			MessageBus.getDefault().post("network_changed");
		}
	}

	/**
	 * Reads the save-log preference from the app context and passes it to the native layer; used
	 * on both time and date changes.
	 */
	public static void changeDate() {
		PhoneJNI.instance().saveLogEnable(SharePreferenceUtil.isSaveLog(UCMConfig.instance().getAppContext()), true);
	}
	
}
