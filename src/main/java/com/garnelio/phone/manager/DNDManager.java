/*
 * Holds a single instance whose constructor registers two listeners with PhoneJNI: a blocking one
 * that answers the native ringtone query with the do-not-disturb setting, and a non-blocking one
 * that handles missed-call-full events. instance(Context) must run before instance() can be used.
 */
package com.garnelio.phone.manager;

import android.content.Context;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.garnelio.common.Log;
import com.garnelio.settings.CallSettings;

public class DNDManager {
    private static final String TAG = "DNDManager";
    private Context mContext;
    private static DNDManager mInstance = null;

    /**
     * Creates the instance on the first call only; the context passed on later calls is ignored.
     */
    public static DNDManager instance(Context context) {
        if (mInstance == null) {
            mInstance = new DNDManager(context);
        }
        return mInstance;
    }

    /**
     * Throws RuntimeException if instance(Context) has not been called yet.
     */
    public static DNDManager instance() {
        if (mInstance != null) {
            return mInstance;
        }
        throw new RuntimeException("DNDManager not init");
    }

    private DNDManager(Context context) {
        this.mContext = context;
        // 获取铃声结果 阻塞
        PhoneJNI.instance().addPhoneEventListenerBlock(new PhoneJNI.PhoneEventListener() {
            @Override
            public PhoneJNI.PhoneEventListener.EventResult guiCallBack(String eventType, Object[] eventArgs) {
                PhoneJNI.PhoneEventListener.EventResult result = new PhoneJNI.PhoneEventListener.EventResult();
                // For any other event the result is returned without setIsHandle(true).
                if (eventType.equals("get_ringtone")) {
                    UCMLog.i(TAG, "get_ringtone");
                    result.setIsHandle(true);
                    // The setting is read on each query, so a DND change takes effect on the next
                    // ringtone request: enabled gives 1, disabled gives 0.
                    if (CallSettings.instance().isDndEnabled(mContext)) {
                        result.setResult(1);
                    } else {
                        result.setResult(0);
                    }
                }
                return result;
            }
        });

        // 非阻塞
        PhoneJNI.instance().addPhoneEventListenerUnBlock(new PhoneJNI.PhoneEventListener() {
            @Override
            public PhoneJNI.PhoneEventListener.EventResult guiCallBack(String eventType, Object[] eventArgs) {
                PhoneJNI.PhoneEventListener.EventResult result = new PhoneJNI.PhoneEventListener.EventResult();
                if ("missed_call_full".equals(eventType)) {
                    Log.i("DNDManager", "missed_call_full---");
                    // Only logs; the event is marked handled whatever its argument count.
                    if (eventArgs.length == 3) {
                        Log.i("missed_call_full");
                    }
                    result.setIsHandle(true);
                }
                return result;
            }
        });
    }
}
