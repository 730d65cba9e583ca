package com.cynonex.wave.ucm.ui.login;

import static com.cynonex.wave.ucm.ui.UiTestSupport.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.cynonex.wave.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.ucserver.UcServer;

/** A guest joins a meeting by its link from the join screen, without an account. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class JoinActivityTest {

    private final UcServer server = new UcServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guestLinkIsCheckedThenSentToTheServer() throws Exception {
        // No meeting is added, so the final request has to fail on the server side.
        server.start();
        server.trustIt();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        String link = "https://" + server.address() + "/#/join/anonymous/6300/17/x";
        JoinActivity activity = Robolectric.buildActivity(JoinActivity.class,
                new Intent().putExtra("join_link", link)).setup().get();
        EditText url = activity.findViewById(R.id.login_url);
        EditText name = activity.findViewById(R.id.login_fullname);
        assertEquals(link, url.getText().toString());

        // With the name empty, Join stays disabled without any tap.
        name.setText("");
        assertFalse(activity.findViewById(R.id.login_bt_join).isEnabled());

        name.setText("Guest<1>");
        activity.findViewById(R.id.login_bt_join).performClick();
        assertTrue(toastShows(activity.getString(R.string.link_name_error)));

        url.setText("http://" + server.address() + "/#/join/anonymous/6300/17/x");
        activity.findViewById(R.id.login_bt_join).performClick();
        assertTrue(toastShows(activity.getString(R.string.uri_error)));

        // This clears the toasts recorded so far, so the last check can only pass on the answer to
        // the final tap.
        ShadowToast.reset();
        url.setText(link);
        name.setText("Guest");
        activity.findViewById(R.id.login_bt_join).performClick();
        // The server has no meeting 6300: the app sends its request and says so.
        assertTrue(toastShows(activity.getString(R.string.code_128)));
    }
}
