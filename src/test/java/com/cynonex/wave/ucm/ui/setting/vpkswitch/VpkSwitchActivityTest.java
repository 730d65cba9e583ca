/*
 * Checks the VPK switch screen's two paths through SharePreferenceUtil: turning it on takes effect
 * at the click, and turning it off takes effect only after OK in a dialog.
 */
package com.cynonex.wave.ucm.ui.setting.vpkswitch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VpkSwitchActivityTest {

    /** Turning VPK on applies at once; turning it off waits for the user's confirmation. */
    @Test
    public void switchTurnsVpkOnAndOffAfterConfirming() {
        // Support is stored before the activity is built, so the screen's switch can act.
        SharePreferenceUtil.setVpkSupport(RuntimeEnvironment.getApplication(), true);
        VpkSwitchActivity activity = Robolectric.buildActivity(VpkSwitchActivity.class).setup().get();

        activity.findViewById(R.id.enabled_button).performClick();
        assertTrue(SharePreferenceUtil.isVpkEnabled(activity));

        // A new activity reads the stored on state, so its click is the one that turns VPK off.
        activity = Robolectric.buildActivity(VpkSwitchActivity.class).setup().get();
        activity.findViewById(R.id.enabled_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is still on while the dialog waits, and it drops only after OK.
        assertTrue(SharePreferenceUtil.isVpkEnabled(activity));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(SharePreferenceUtil.isVpkEnabled(activity));
    }
}
