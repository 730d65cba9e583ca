/*
 * Stand-in for the Huawei HMS instance id, which no registry here serves. It reaches no push
 * server: the token is made on this machine and kept for the app.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private final Context mContext;

    private HmsInstanceId(Context context) {
        mContext = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Declared like the service's; the stand-in's token cannot fail. */
    public String getToken(String appId, String scope) throws ApiException {
        SharedPreferences sp = mContext.getSharedPreferences("hms_push_standin", Context.MODE_PRIVATE);
        String key = "token_" + appId + "_" + scope;
        String token = sp.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, token).apply();
        }
        return token;
    }
}
