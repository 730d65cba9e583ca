/*
 * Decides whether to follow dark mode on MIUI. It reads the MIUI version name by running getprop,
 * parses the number after its first character, and reports true only when the system is in night
 * mode and that number is from 110 up to 129.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MIUIUtils {

    private static final String TAG = "MIUIUtils";

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;

        try {
            // Starts a shell process for each lookup. readLine gives null if the command prints
            // nothing.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            try {
                if (input != null) input.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception while closing InputStream", e);
            }
        }

        return line;
    }

    public static int getMiuiVersion() {
        String version = getSystemProperty(KEY_MIUI_VERSION_NAME);
        if (version != null) {
            try {
                // The first character is skipped, so a value like "X130" gives 130. A value that
                // is too short or has a non-numeric remainder falls through to -1.
                return Integer.parseInt(version.substring(1));
            } catch (Exception e) {
                Log.e(TAG, "get miui version code error, version : " + version);
            }
        }
        return -1;
    }

    public static boolean isDarkModel(Context context) {


        int uiMode = context.getResources().getConfiguration().uiMode;

        int version = getMiuiVersion();

        // The bounds are 110 inclusive and 130 exclusive. The -1 failure value never passes, so
        // dark mode is reported only when the version is known.
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                && version >= 110 && version < 130;

    }
}
