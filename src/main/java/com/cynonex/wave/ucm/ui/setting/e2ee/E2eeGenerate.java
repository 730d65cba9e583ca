/*
 * Builds the name for a cached key file from a fixed prefix, the current time formatted as
 * yyyyMMddHHmmss in the default locale, and a ".key" suffix.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

import com.cynonex.wave.ucm.ui.chat.util.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class E2eeGenerate {

    public static final String TAG = "E2eeGenerate";

    public static String e2eeFileName() {
        String fileName = "Wave-End-to-End-Encryption-Key-"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()))
                + ".key";
        L.d(TAG, "e2ee file name: %s", fileName);
        return fileName;
    }
}
