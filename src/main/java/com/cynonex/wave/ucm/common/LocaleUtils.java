/*
 * Returns the first locale of the resources' configuration, or the JVM default locale when no
 * context is given.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The locale the app's resources are shown in.
 */
public class LocaleUtils {

    public static Locale getDefault(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        // From Android N the configuration holds a list of locales; earlier versions have a single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
