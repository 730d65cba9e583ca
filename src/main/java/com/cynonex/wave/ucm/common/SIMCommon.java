/*
 * Reads telephony facts. getCarrierTypeAsFarAsPossible maps the SIM operator code to one of the
 * carrier constants, and getMobileNetworkCount reports how many subscriptions are active,
 * returning 0 when it cannot check.
 */
package com.cynonex.wave.ucm.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

public class SIMCommon {
    private static final String TAG = "SIMCommon";
    public static final String MOBILE = "MOBILE";
    public static final String UNICOM = "UNICOM";
    public static final String TELECOM = "TELECOM";
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Returns UNKNOWN for a null context, a missing TelephonyManager or a null operator code; any
     * other code goes to parseOperatorCode.
     */
    public static String getCarrierTypeAsFarAsPossible(Context context) {
        String operatorCode = null;
        if (null != context) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == manager) {
                return UNKNOWN;
            }
            operatorCode = manager.getSimOperator();
            if (null != operatorCode) {
                return parseOperatorCode(operatorCode);
            }
        }

        return UNKNOWN;
    }

    /**
     * Exact string match against fixed lists: "46001" gives UNICOM, while an unlisted code such as
     * "46004", an empty string or null gives UNKNOWN.
     */
    private static String parseOperatorCode(String operatorCode) {
        if (operatorCode != null && !"".equals(operatorCode)) {
            switch (operatorCode) {
                case "46000":
                case "46002":
                case "46007":
                case "46008":
                    return MOBILE;

                case "46001":
                case "46006":
                case "46009":
                    return UNICOM;

                case "46003":
                case "46005":
                case "46011":
                    return TELECOM;

                default:
                    return UNKNOWN;
            }
        } else {
            return UNKNOWN;
        }
    }

    /**
     * A result of 0 covers three cases: the platform is below M, READ_PHONE_STATE is not granted,
     * or no subscription is active. Callers cannot tell these apart.
     */
    @TargetApi(23)
    public static int getMobileNetworkCount(Context context) {
        // This runtime check is what protects older platforms; the TargetApi annotation only
        // silences lint.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            UCMLog.d(TAG, "getActiveSubscriptionInfoCount sdk is too low!");
            return 0;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            UCMLog.d(TAG, "getActiveSubscriptionInfoCount no phone state permission!");
            return 0;
        }

        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        return subscriptionManager.getActiveSubscriptionInfoCount();
    }
}
