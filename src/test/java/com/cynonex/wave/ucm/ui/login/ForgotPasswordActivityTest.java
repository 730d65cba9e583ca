package com.cynonex.wave.ucm.ui.login;

import static com.cynonex.wave.ucm.ui.UiTestSupport.latestToastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.PasswordVerifyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import standin.ucserver.UcServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForgotPasswordActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server,
     * which tearDown stops afterwards.
     */
    private final UcServer server = new UcServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsTheResetMailAndOpensTheVerifyScreen() throws Exception {
        server.addUser("alice", "pw", "1001", "Alice");
        server.start();
        server.trustIt();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent().putExtra("server", "http://" + server.address()).putExtra("account", "alice");
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();

        activity.findViewById(R.id.forgot_bt_send).performClick();
        assertEquals(activity.getString(R.string.uri_error), latestToastText());

        ((EditText) activity.findViewById(R.id.forgot_server)).setText(server.address());
        Thread.sleep(1100); // the send button ignores a second tap within a second
        activity.findViewById(R.id.forgot_bt_send).performClick();
        // A one-element array lets the lambda store the intent it found, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // peekNextStartedActivity leaves the intent queued, and idleUntil keeps idling until it
        // appears or 30_000 ms pass.
        assertTrue(LoginTestSupport.idleUntil(() -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null, 30_000));
        assertEquals(PasswordVerifyActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("alice", next[0].getStringExtra("account"));
        // Only the presence of a code is checked, not its value.
        assertNotNull(next[0].getStringExtra("code"));
    }

    /** After a resend, the copy control copies the new code that the screen shows. */
    @Test
    public void copyTakesTheResentCode() throws Exception {
        server.addUser("alice", "pw", "1001", "Alice");
        server.start();
        server.trustIt();
        Intent intent = new Intent().putExtra("server", "https://" + server.address())
                .putExtra("account", "alice").putExtra("code", "first-code");
        PasswordVerifyActivity verify = Robolectric.buildActivity(PasswordVerifyActivity.class, intent).setup().get();
        // idleFor moves the main looper clock 61 simulated seconds at once, so the countdown costs
        // no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the resend countdown
        verify.findViewById(R.id.verify_bt_resend).performClick();
        TextView code = verify.findViewById(R.id.verify_tv_code);
        // A change away from "first-code" is taken as the sign that the resend came back.
        assertTrue(LoginTestSupport.idleUntil(() -> !"first-code".equals(code.getText().toString()), 30_000));

        verify.findViewById(R.id.verify_code_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) verify.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard has to hold exactly the text the screen shows after the resend.
        assertEquals(code.getText().toString(), clipboard.getText().toString());
    }
}
