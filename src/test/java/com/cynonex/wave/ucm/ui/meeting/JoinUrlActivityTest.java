package com.cynonex.wave.ucm.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.cynonex.wavesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Joining a meeting from a wave:// link while signed out: the link opens the join form, and the
 * link's account part decides how the join goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinUrlActivityTest {

    /**
     * Both tests share this helper; the closing idle runs work the screen posted, so the form is
     * filled before it returns.
     */
    private JoinUrlActivity open(String link) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        // The link travels as the intent data, the way a tapped link would arrive.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        JoinUrlActivity activity = Robolectric.buildActivity(JoinUrlActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void waveLinkFillsTheJoinFormAsAnHttpsAddress() {
        JoinUrlActivity activity = open("wave://ucm.example.test:8089/gswave/#/join/anonymous/6300/100/0");
        EditText url = activity.findViewById(R.id.login_url);
        Button join = activity.findViewById(R.id.login_bt_join);
        // Only the scheme changes, while host, port, path and fragment are kept as they are.
        assertEquals("https://ucm.example.test:8089/gswave/#/join/anonymous/6300/100/0", url.getText().toString());
        // Join stays disabled until a full name is entered.
        assertFalse(join.isEnabled());

        ((EditText) activity.findViewById(R.id.login_fullname)).setText("Guest One");
        assertTrue(join.isEnabled());
    }

    @Test
    public void linkToAUsersMeetingAsksToSignInAndCarriesTheMeetingToLogin() {
        // The account segment is 1001 instead of anonymous.
        JoinUrlActivity activity = open("wave://ucm.example.test:8089/gswave/#/join/1001/6300/100/0");
        ((EditText) activity.findViewById(R.id.login_fullname)).setText("Guest One");
        activity.findViewById(R.id.login_bt_join).performClick();
        // Idling lets the click's posted work run so that the popup is showing.
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        dialog.getContentView().findViewById(R.id.dialog_bt_ok).performClick();

        // getNextStartedActivity removes the intent from the shadow's queue as it returns it.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cynonex.wave.ucm.ui.login.LoginActivity", login.getComponent().getClassName());
        assertEquals("6300", login.getStringExtra("confNumber"));
        assertEquals("1001", login.getStringExtra("account"));
        // The server extra holds host and port only, without the scheme or the path.
        assertEquals("ucm.example.test:8089", login.getStringExtra("server"));
        assertTrue(activity.isFinishing());
    }
}
