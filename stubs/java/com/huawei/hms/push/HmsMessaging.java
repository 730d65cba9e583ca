/*
 * Stand-in for the Huawei HMS push messaging switch, which no registry here serves: keeps the
 * app's push and auto-init switches on this machine; each call succeeds at once.
 */
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    private final Context mContext;

    private HmsMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public Task<Void> turnOnPush() {
        return setSwitch("push_on", true);
    }

    public Task<Void> turnOffPush() {
        return setSwitch("push_on", false);
    }

    public void setAutoInitEnabled(boolean enable) {
        setSwitch("auto_init", enable);
    }

    private Task<Void> setSwitch(String key, boolean on) {
        mContext.getSharedPreferences("hms_push_standin", Context.MODE_PRIVATE).edit().putBoolean(key, on).apply();
        return new Task<>(true);
    }
}
