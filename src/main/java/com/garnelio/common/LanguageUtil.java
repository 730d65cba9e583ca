/*
 * Applies the app-chosen locale from LocaleManage to Android resources and configurations, and
 * turns call-failure codes into localized messages. The locale helpers differ in how they apply
 * it: updateLanguage and updateConfigurations mutate the live Resources configuration,
 * updateResource builds a separate localized Context, and updateConfiguration only edits the
 * Configuration it is given. Each one that changes the locale also calls Locale.setDefault, so the
 * process-wide default, used for example by String.format without a locale, follows the app
 * setting.
 */
package com.garnelio.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.cynonex.LocaleManage;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

import java.util.Locale;

public class LanguageUtil {
    private static final String TAG = "LanguageUtil";

    public static final int LAN_ID_ERROR_MSG_SRTP_ENFORE_FAILED = 0x21b;
    public static final int LAN_ID_ERROR_MSG_NO_RESPONSE = 0x21c;
    public static final int LAN_ID_ERROR_MSG_403_FORBIDDEN = 0x21d;
    public static final int LAN_ID_ERROR_MSG_404_NOT_FOUND = 0x21e;
    public static final int LAN_ID_ERROR_MSG_486_BUSY = 0x220;
    public static final int LAN_ID_ERROR_MSG_488_NOT_ACCEPTABLE = 0x221;
    public static final int LAN_ID_ERROR_MSG_TIMEOUT = 0x21f;

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Error codes 6, 7 and 8 pick fixed messages whatever sipResponseCode holds. Any other error
     * falls back to sipResponseCode: -1 and 0 count as having no response code, giving the
     * call-failed text for error 4 and a generic no-code text otherwise, while any other value is
     * formatted into a template. For example, error 3 with code 500 yields the default template
     * filled with 500, and error 4 with code 0 yields the call-failed string.
     */
    public static String getErrorMessage(Context context, int error, int sipResponseCode) {
        String message;
        switch (error) {
            case 6:
                message = getString(context, R.string.sip_error_code_404);
                break;
            case 7:
                message = getString(context, R.string.sip_error_code_408);
                break;
            case 8:
                message = getString(context, R.string.sip_error_code_486);
                break;
            default:
                switch (sipResponseCode) {
                    case -1:
                    case 0:
                        if (error == 4) {
                            message = getString(context, R.string.callfail);
                        } else {
                            message = getString(context, R.string.sip_error_no_code_new);
                        }
                        break;
                    default:
                        message = String.format(getString(context, R.string.sip_error_code_default_new), sipResponseCode);
                        break;
                }
                break;
        }

        return message;
    }

    public static void updateLanguage(Context context) {

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale targetLocale = LocaleManage.instance().getLocale();
        Locale.setDefault(targetLocale);
        configuration.setLocale(targetLocale);
        // Layout direction comes from a locale built from the language alone, so a target such as
        // ar_EG sets right-to-left from "ar" whatever the country.
        configuration.setLayoutDirection(new Locale(targetLocale.getLanguage()));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Context updateResource(Context context) {

        Resources resources = context.getResources();
        // Works on a copy so the live configuration of the passed context stays untouched on API
        // 17 and later, where the copy backs a new Context; older releases lack
        // createConfigurationContext and get the shared Resources updated in place instead.
        Configuration configuration = new Configuration(resources.getConfiguration());
        Locale targetLocale = LocaleManage.instance().getLocale();
        Locale.setDefault(targetLocale);
        configuration.setLocale(targetLocale);
        configuration.setLayoutDirection(new Locale(targetLocale.getLanguage()));
        Context localizedContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            localizedContext = context.createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            localizedContext = context;
        }
        return localizedContext;
    }

    public static void updateConfiguration(Configuration configuration) {

        Locale targetLocale = LocaleManage.instance().getLocale();
        // Makes no change at all, not even Locale.setDefault, when the configuration already
        // carries the target locale.
        if (!targetLocale.equals(configuration.locale)) {
            configuration.setLocale(targetLocale);
            Locale.setDefault(targetLocale);
            configuration.setLayoutDirection(new Locale(targetLocale.getLanguage()));
        }
    }

    public static void updateConfigurations(Activity activity) {
        Resources resources = activity.getResources();
        Locale targetLocale = LocaleManage.instance().getLocale();
        Configuration configuration = resources.getConfiguration();
        if (targetLocale.equals(configuration.locale)) {
            UCMLog.d(TAG, "xxxxxxxxxxxx ------------------:");
        }
        UCMLog.d(TAG, "xxxxxxxxxxxx11 :");
        configuration.setLocale(targetLocale);
        Locale.setDefault(targetLocale);
        configuration.setLayoutDirection(new Locale(targetLocale.getLanguage()));
        activity.getBaseContext().getResources().updateConfiguration(configuration,
                resources.getDisplayMetrics());
    }


}
