/*
 * Watches connectivity changes and relays them inside the app. init must run first: it keeps the
 * application context in a static field and registers a receiver for the connectivity action,
 * whose onReceive calls netWorkChange and then sends an AVS message. netWorkChange may trigger a
 * re-login and always ends by sending a package-scoped broadcast, which relies on the context
 * saved by init. All state is static, so the class acts as one process-wide instance.
 */
package com.garnelio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.phone.sfu2.AVSJsonUtil2;

public class NetWorkStatusHelper {
    private final static String TAG = "NetWorkStatusHelper";
    private static Context mContext;
    private static BroadcastReceiver mBroadcastReceiver;
    private static IntentFilter mIntentFilter;
    /**
     * Stays true until the first event that finds a connected network; that first connection only
     * clears the flag, and re-login is attempted from the second connected event on.
     */
    private static boolean isFirstConnect = true;

    public static void init(Context context){
        mContext = context.getApplicationContext();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mBroadcastReceiver = new ConnectReceiver();
		mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    //信道网络变化事件触发
    public static void netWorkChange(Context context) {
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            Log.d(TAG, "has network!");
            if(!isFirstConnect){
                String cookie = SharePreferenceUtil.getUCMCookie(context);
                // Re-login needs a stored UCM cookie and is skipped while MediaJNI reports the app
                // in the background.
                if(!TextUtils.isEmpty(cookie) && !MediaJNI.instance().isInBackGround()){
                    PingManage.instance(context).handleReLogin(0, true);
                }
            }

            isFirstConnect = false;
        }  else {
            Log.d(TAG,"no network!");
        }
        sendNetWorkBroadCast();
    }

    private static void sendNetWorkBroadCast(){
        // Outgoing SIP IM sends are cancelled when no network is available, before the change is
        // announced.
        if(!isNetAvailable(mContext)){
            SipIMConnectManager.instance().cancelSend();
        }
        Intent intent = new Intent("com.cynonex.wave.sdk.action.network.change");
        // Setting the package limits delivery of the change broadcast to receivers inside this
        // app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    public static boolean isNetAvailable(Context mContext) {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Uses isAvailable, a looser test than the isConnected check in netWorkChange; any
            // exception is reported as no network.
            return (networkInfo != null && networkInfo.isAvailable());
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "isNetAvailable Exception :" + e);
            return false;
        }
    }

    public static  boolean isWifiNetWork(Context context) {
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static class ConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
			UCMLog.i(TAG, "ConnectReceiver :" + ConnectivityManager.CONNECTIVITY_ACTION);
            netWorkChange(context);
            AVSJsonUtil2.sendAVSSIMMessage(context,1);
        }
    }
}
