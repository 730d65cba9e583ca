/*
 * Gives bind flags: BIND_AUTO_CREATE always, plus BIND_ALLOW_ACTIVITY_STARTS on UPSIDE_DOWN_CAKE
 * and later.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.os.Build;

public class ServiceUtils {

    public static int getBindFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return Context.BIND_AUTO_CREATE | Context.BIND_ALLOW_ACTIVITY_STARTS;
        }
        return Context.BIND_AUTO_CREATE;
    }

}
