/*
 * Decides whether the device can offer biometric login, accepting either strong or weak
 * biometrics. A device with hardware but no enrolled biometrics still counts as supported. On
 * Android 9, when the library reports an unknown status, the answer comes from a non-public
 * BiometricManager method reached by reflection.
 */
package com.cynonex.wave.ucm.ui.setting.securecenter;

import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricManager;

import com.cynonex.wave.ucm.common.UCMLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BiometricUtils {

  public static final String TAG = BiometricUtils.class.getSimpleName();

  /**
   * Bitwise OR, so both the capability check and the prompt accept either biometric class.
   */
  public static final int BIOMETRIC_AUTHENTICATORS =
      BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.BIOMETRIC_WEAK;

  public static boolean isSupportBiometric(Context context) {
    BiometricManager manager = BiometricManager.from(context);
    int result = manager.canAuthenticate(BIOMETRIC_AUTHENTICATORS);
    UCMLog.i(TAG, "isSupportBiometric: result: " + result);
    // Android 9 may report an unknown status; fall back to the hidden fingerprint check
    if (result == BiometricManager.BIOMETRIC_STATUS_UNKNOWN && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
      // Reflection reaches a method that is not public. Each of the three caught reflection
      // failures is logged and ends in false.
      try {
        Method mCanAuthenticateWithFingerprint = BiometricManager.class.getDeclaredMethod("canAuthenticateWithFingerprint");
        mCanAuthenticateWithFingerprint.setAccessible(true);
        Object invoke = mCanAuthenticateWithFingerprint.invoke(manager);
        if (invoke != null) {
          int status = (int) invoke;
          UCMLog.i(TAG, "isSupportBiometric: status: " + status);
          // Status 0 or the none-enrolled code counts as supported.
          return status == 0 || status == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
        }
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        e.printStackTrace();
        UCMLog.e(TAG, "isSupportBiometric: error: " + e.getMessage());
      }
      // Reached when the call returned null or threw. In this Android 9 case, the general check
      // below is never used.
      return false;
    }
    return result == BiometricManager.BIOMETRIC_SUCCESS || result == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
  }

}
