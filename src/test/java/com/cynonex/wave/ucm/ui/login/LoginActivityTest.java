package com.cynonex.wave.ucm.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The login button waits for server, account and password; the model the screen calls refuses
     * an empty field and a plain http:// server with the app's messages.
     */
    @Test
    public void emptyFieldsAndPlainHttpServerAreRefused() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText server = activity.findViewById(R.id.login_server);
        // A host with no scheme counts as filled for enabling the button.
        server.setText("uc.example.test");
        ((EditText) activity.findViewById(R.id.login_account)).setText("alice");
        // With server and account set but no password, login stays disabled.
        assertFalse(activity.findViewById(R.id.login_bt_login).isEnabled());
        ((EditText) activity.findViewById(R.id.login_psd)).setText("pw");
        assertTrue(activity.findViewById(R.id.login_bt_login).isEnabled());

        List<String> messages = new ArrayList<>();
        // Each report is stored as "action:msg" in call order, so index 0 belongs to the first
        // loginAccount call and index 1 to the second.
        LoginModel model = new LoginModel(activity, (action, msg) -> messages.add(action + ":" + msg), activity);
        model.loginAccount("https://uc.example.test", "alice", "");
        model.loginAccount("http://uc.example.test", "alice", "pw");
        // The empty password is reported with action -15 and the code_15 text.
        assertEquals(-15 + ":" + activity.getString(R.string.code_15), messages.get(0));
        assertEquals(1202 + ":" + activity.getString(R.string.uri_error), messages.get(1));
    }

    /**
     * The fields say what they take, the password is hidden as it is typed, and forgot-password has
     * its word and lies inside the window, under the login button.
     */
    @Test
    public void fieldsSayWhatTheyTakeAndThePasswordIsHidden() {
        // visible() attaches the window so that layout runs; without it heights and window
        // locations would read as zero.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        for (int id : new int[]{R.id.login_server, R.id.login_account, R.id.login_psd}) {
            assertTrue(((EditText) activity.findViewById(id)).getHint().length() > 0);
        }
        assertTrue(((EditText) activity.findViewById(R.id.login_psd)).getTransformationMethod() instanceof PasswordTransformationMethod);
        TextView forgot = activity.findViewById(R.id.login_bt_forgot);
        assertEquals(activity.getString(R.string.forgot_password), forgot.getText().toString());
        // at[1] receives the view's top edge in window coordinates.
        int[] at = new int[2];
        forgot.getLocationInWindow(at);
        // The height check keeps a view that was never laid out from passing; the bottom edge must
        // not pass the decor view's height.
        assertTrue("forgot password lies outside the window", forgot.getHeight() > 0
                && at[1] + forgot.getHeight() <= activity.getWindow().getDecorView().getHeight());
        // getTop and getBottom are relative to each view's parent.
        assertTrue(forgot.getTop() >= activity.findViewById(R.id.login_bt_login).getBottom());
    }
}
