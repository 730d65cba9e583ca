package com.garnelio.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;

import java.util.Locale;

/**
 * Phone-number helpers on top of the platform's PhoneNumberUtils.
 */
public class PhoneNumberUtils {

    /**
     * Keeps the dialable characters (digits, +, * and #) after turning letters into keypad digits.
     */
    public static String normalizeNumberF(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        return android.telephony.PhoneNumberUtils.normalizeNumber(number);
    }

    /**
     * Formats for the device's country; a number that cannot be formatted is returned as given.
     */
    public static String formatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        String formatted = android.telephony.PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted == null ? number : formatted;
    }

    public static boolean isEmergencyNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        return android.telephony.PhoneNumberUtils.isEmergencyNumber(normalizeNumberF(number));
    }

    /**
     * An emergency number is handed to the system dialer unless the app is set to dial emergency
     * numbers itself. Returns true when the number went to the system dialer.
     */
    public static boolean useSystemCall(Context context, String number) {
        if (context == null || SharePreferenceUtil.isEmergencyNumberEnable(context)
                || !isEmergencyNumber(context, number)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
