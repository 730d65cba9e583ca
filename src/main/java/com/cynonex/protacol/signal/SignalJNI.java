/*
 * Java bridge to two native libraries that provide bundle export and import, message and file
 * encoding and decoding, and UUID helpers. The libraries load once, when the class is first
 * initialized, so the native methods work from any instance afterwards. A shared instance comes
 * from instance(), and initE2ee and exitE2ee wrap the private native init and exit with a lock and
 * a flag so that the two calls pair up.
 */
package com.cynonex.protacol.signal;

import com.cynonex.im.sdk.common.IMLog;

public class SignalJNI {

    public native String createLocalBundle(String userName, String host);

    public native String exportBundle(String userId);

    public native String getBundle(String userName);

    public native int importBundle(String bundle, String userId);

    public native String encodeMsg(String message, String userId, String receiverId);

    public native String decodeMsg(String encodeMessage, String userId);

    public native int encodeFile(String srcPath, String destPath, String userId);

    public native int decodeFile(String srcPath, String destPath, String userId);

    public native String getGenerateUUID();

    public native String getUUIDFromQR(String qrcontent);

    static {
        System.loadLibrary("signal-protocol");
        System.loadLibrary("protocol_jni");
    }

    private static final String TAG = "SignalJNI";
    private static final long USERID_A = 6347;
    private static final long USERID_B = 6350;
    public static final long SESSION_ID = 16139;

    private volatile boolean hasInit = false;

    private static volatile SignalJNI mSDK;

    public static SignalJNI instance() {
        if (mSDK == null) {
            synchronized (SignalJNI.class) {
                if (mSDK == null) {
                    mSDK = new SignalJNI();
                }
            }
        }
        return mSDK;
    }

    /**
     * Runs native init at most once: later calls only log and return until exitE2ee clears
     * hasInit, and the lock makes a concurrent caller wait rather than initialize a second time.
     */
    public void initE2ee(String userInfo) {
        IMLog.d(TAG, "initE2ee :" + userInfo);
        long begin = System.currentTimeMillis();
        synchronized (mLock) {
            if (hasInit) {
                IMLog.d(TAG, "initE2ee has init !");
                return;
            }
            init(userInfo);
            hasInit = true;
        }
        IMLog.d(TAG, "initE2ee cost:" + (System.currentTimeMillis() - begin));
    }

    /**
     * Calls native exit only after a successful initE2ee and then allows a new init; without a
     * prior init it only logs.
     */
    public void exitE2ee() {
        IMLog.d(TAG, "exitE2ee +++++++++++++++++++");
        synchronized (mLock) {
            if (hasInit) {
                exit();
                hasInit = false;
            } else {
                IMLog.d(TAG, "no  exitE2ee init+++++++++++++++++++");
            }
        }
    }

    private native int init(String userInfo);

    private native void exit();

    /**
     * Set during construction like any field initializer, so it exists before any method can lock
     * on it even though it is declared last.
     */
    private final Object mLock = new Object();

}
