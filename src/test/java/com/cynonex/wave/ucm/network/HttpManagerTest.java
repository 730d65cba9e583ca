/*
 * A user is logged in before each test. The test then drops that user's sessions on the server and
 * sends a schedule-meetings request. The request must still succeed with status 0, and the server
 * must hold a new session for the user.
 */
package com.cynonex.wave.ucm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.cynonex.wave.ucm.LoginTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests to the UC server stand-in for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.login();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void expiredSessionLogsInAgainAndResendsTheRequest() {
        Context context = RuntimeEnvironment.getApplication();
        support.server.expireSessions(LoginTestSupport.USER);
        // Slot 0 takes the response and slot 1 takes the status (an Integer) or the error text (a
        // String). An array is used because the anonymous callback can only write to an
        // effectively final variable.
        Object[] answer = new Object[2];

        HttpManager.instance(context).getScheduleMeetings(0, 1, 20, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object response, int status) {
                answer[0] = response;
                answer[1] = status;
            }

            @Override
            public void onRequestError(String error) {
                answer[1] = error;
            }
        });

        // A non-null slot 1 means either callback ran.
        assertTrue(LoginTestSupport.idleUntil(() -> answer[1] != null, 30_000));
        // An error string in slot 1 is not equal to 0, so a failed request fails here and shows
        // its text.
        assertEquals(0, answer[1]);
        assertNotNull(answer[0]);
        // The session dropped above exists again, so the request went through a new login.
        assertTrue(support.server.hasSession(LoginTestSupport.USER));
    }
}
