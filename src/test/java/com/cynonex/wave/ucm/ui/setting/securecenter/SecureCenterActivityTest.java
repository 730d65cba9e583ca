/*
 * Checks both directions of the biometric login switch, using the stored flag in
 * SharePreferenceUtil as the result. The first half fakes a device that cannot authenticate, so
 * switching on must end in the failure dialog with the flag still false. The second half stores
 * the flag as true, opens a fresh screen that reads it, and switches off through the dialog's OK.
 */
package com.cynonex.wave.ucm.ui.setting.securecenter;

import static com.cynonex.wave.ucm.ui.UiTestSupport.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SecureCenterActivityTest {

    /**
     * Biometric login is turned on only after the device authenticates (this one has no sensor,
     * so it stays off with the app's notice); turning it off asks first.
     */
    @Test
    public void biometricLoginNeedsTheDeviceCheckAndOffNeedsConfirming() {
        Context app = RuntimeEnvironment.getApplication();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        SecureCenterActivity activity = Robolectric.buildActivity(SecureCenterActivity.class).setup().get();
        activity.findViewById(R.id.biometric_login_button).performClick();
        // Idling the main looper lets the failure dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.biometric_start_failed),
                ((TextView) failed.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertFalse(SharePreferenceUtil.isEnableBiometricLogin(activity));

        SharePreferenceUtil.setEnableBiometricLogin(activity, true);
        // A new activity is built so that its switch starts from the stored true value rather than
        // from the earlier screen's state.
        activity = Robolectric.buildActivity(SecureCenterActivity.class).setup().get();
        activity.findViewById(R.id.biometric_login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK on the confirming dialog is the step that clears the flag, which is followed
        // by a success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(SharePreferenceUtil.isEnableBiometricLogin(activity));
        assertTrue(toastShows(activity.getString(R.string.biometric_disabele_success)));
    }
}
