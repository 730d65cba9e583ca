/*
 * Static wrappers over NvramJNI; setNvram commits right after each write, and getSafeNvram turns a
 * null read into an empty string.
 */
package com.garnelio.settings;

import com.cynonex.wave.ucm.jni.NvramJNI;

public class Settings {
    public static void setNvram(String id, String value) {
        NvramJNI.nvramSet(id, value);
        NvramJNI.nvramCommit();
    }

    public static String getNvram(String id) {
        return NvramJNI.nvramGet(id);
    }

    public static String getSafeNvram(String id) {
        String value = NvramJNI.nvramGet(id);
        return value == null ? "" : value;
    }
}
