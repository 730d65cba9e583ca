/*
 * Exposes the native nvram_jni key-value store as static methods and loads the library when the
 * class initializes. init is given the storage directory.
 */
package com.cynonex.wave.ucm.jni;

public class NvramJNI {
    static {
        System.loadLibrary("nvram_jni");
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private NvramJNI() {
    }

    // init with a given path
    public static native void init(String nvram_dir);

    public static native String nvramGet(String key);

    public static native int nvramSet(String key, String value);

    public static native int nvramUnset(String key);

    public static native int nvramCommit();

    public static native int nvramSetNotify(String key);

    public static native int nvramUnsetNotify(String key);

    public static native int nvramCheckNotify(String key);


    public static native int nvramEraseAll();

    public static native int nvramExportConfigFile(String szFileName);
}
