/*
 * Keeps one process-wide object that reacts to a native "system_exit" event by tearing the app
 * down, and that toggles the app's boot and shutdown receivers. instance() builds it once with
 * double-checked locking. The constructor registers the event listener and enables
 * ShutdownReceiver. exitSystem() then runs a fixed order of steps: set the exit flag, end the
 * active line, disable ShutdownReceiver, stop the phone service, close activities, stop the call
 * service, and finally end the process after a delay.
 */
package com.garnelio.phone.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.garnelio.BootReceiver;
import com.garnelio.ShutdownReceiver;
import com.garnelio.common.Log;
import com.garnelio.phone.event.LineStatusBinder;

public class SystemManager {

	/**
	 * Holds the application context rather than the caller's context, because this single instance
	 * lives as long as the process.
	 */
	private Context mContext;
	/**
	 * Bound to the looper of the thread that first calls instance(), so exitSystem's delayed
	 * process kill runs on that thread.
	 */
	private Handler mHandler;
	
	/**
	 * Volatile, so the unlocked null check in instance() cannot see a partly built object.
	 */
	private volatile static SystemManager mInstance;
	
	/**
	 * The context is used only on the first call; later calls ignore it and return the existing
	 * instance.
	 */
	public static SystemManager instance(Context context){
		if (mInstance == null) {
			synchronized (SystemManager.class) {
				if (mInstance == null) {
					mInstance = new SystemManager(context);
				}
			}
		}
		return mInstance;
	}
	
	private SystemManager(Context context){
		// The no-argument Handler constructor needs a Looper on the current thread, so the first
		// instance() call must come from such a thread, for example the main thread.
		this.mHandler = new Handler();
		this.mContext = context.getApplicationContext();
		
		PhoneJNI.instance().addPhoneEventListenerUnBlock(new PhoneJNI.PhoneEventListener() {
			
			@Override
			public PhoneJNI.PhoneEventListener.EventResult guiCallBack(String methodName, Object[] parm) {
				PhoneJNI.PhoneEventListener.EventResult eventResult = new PhoneJNI.PhoneEventListener.EventResult();
				// Only "system_exit" is marked as handled; any other method name gets a fresh
				// result that is left unmarked.
				if (methodName.equals("system_exit")) {
					Log.i("system_exit");
					eventResult.setIsHandle(true);
					exitSystem();
				}
				return eventResult;
			}   
		});

		// Enabled each time the object is built; exitSystem() and systemShutDown() are the places
		// that disable it again.
		ComponentName componentName = new ComponentName(mContext, ShutdownReceiver.class);
		PackageManager pm = mContext.getPackageManager();

			pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP); // DONT_KILL_APP, no restart
	}
	public void exitSystem(){
		Log.i("exit system");

		UCMConfig.instance().setExitSystem(true);
		LineStatusBinder.instance().endActiveLine();
		ComponentName componentName = new ComponentName(mContext, ShutdownReceiver.class);
		PackageManager pm = mContext.getPackageManager();
		pm.setComponentEnabledSetting(componentName,
									  PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
									  PackageManager.DONT_KILL_APP); // DONT_KILL_APP, no restart


		// Errors from stopping the phone service are printed and swallowed, so the remaining
		// teardown steps still run.
		try {
			PhoneService.instance().stop();
		}catch (Exception e){
			e.printStackTrace();
		}
		BaseActivity.closeActivity(mContext);
		CallForegroundService.stopCallService(mContext.getApplicationContext());
		// Waits 500 ms after the teardown calls above before ending the process.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only this one device model at API level 15 uses killProcess; every other device
				// ends through System.exit(0).
				if ("ZTE U930HD".equals(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}else{
					System.exit(0);
				}
			}
		}, 500);

	}

	/**
	 * 启用或禁用开机receiver
	 */
	public void enableReceiverCm(boolean enable){
		// The enabled state is stored by the package manager, so it still holds after a restart;
		// DONT_KILL_APP keeps this process alive.
		ComponentName componentName = new ComponentName(mContext, BootReceiver.class);
		PackageManager pm = mContext.getPackageManager();
		pm.setComponentEnabledSetting(componentName,
				enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP); // DONT_KILL_APP, no restart
	}

	public void systemShutDown() {
		LineStatusBinder.instance().endActiveLine();

		PackageManager packageManager = mContext.getPackageManager();
		ComponentName launcherComponent = new ComponentName(mContext, BootReceiver.class);
		// Acts only when BootReceiver was disabled explicitly or by the user; the default state
		// matches neither case, so a receiver that was never toggled leaves both receivers as they
		// are.
		int launcherSetting = packageManager.getComponentEnabledSetting(launcherComponent);
		if(launcherSetting==PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
				launcherSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
			ComponentName componentName = new ComponentName(mContext, ShutdownReceiver.class);
			packageManager.setComponentEnabledSetting(launcherComponent,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			packageManager.setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP); // DONT_KILL_APP, no restart
		}
	}
}
