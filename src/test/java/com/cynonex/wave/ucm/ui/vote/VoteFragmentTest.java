/*
 * Logs a user in through LoginTestSupport, shows VoteFragment by its tag on a bare Activity, and
 * checks that its web view loads the /vote/ page of the logged-in server. Once the page reports it
 * has loaded, the test checks that the view is sent a script asking for the vote list. setUp
 * creates a fresh support for each test, and tearDown stops it.
 */
package com.cynonex.wave.ucm.ui.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The polls list of a signed-in user: the poll page of the user's server, asked for its vote list. */
@RunWith(RobolectricTestRunner.class)
public class VoteFragmentTest {

    private LoginTestSupport mLogin;

    @Before
    public void setUp() throws Exception {
        mLogin = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        mLogin.stop();
    }

    @Test
    public void voteListOpensTheServersPollPageAtItsVoteList() {
        mLogin.login();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        VoteFragment votes = VoteFragment.setup(0, 0);
        votes.openVoteList(0L, 1, false);
        votes.show(home.getFragmentManager(), VoteFragment.VOTE_FRAGMENT_TAG);
        // show only schedules a transaction, and executePendingTransactions runs it now so getView
        // below is not null. Idling the main looper then lets the view load its page.
        home.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        VoteView view = votes.getView().findViewById(R.id.vote_view);
        Uri page = Uri.parse(shadowOf(view.getVoteWebView()).getLastLoadedUrl());
        // Only the scheme, authority and path are compared, so query parameters on the page URL do
        // not affect the check.
        assertEquals("https://" + mLogin.server.address() + "/vote/", page.getScheme() + "://" + page.getAuthority() + page.getPath());

        // The page tells the app it has loaded; the app then asks it for the vote list.
        view.onEvent("{\"type\":\"" + VoteView.MESSAGE_VOTE_LOADED + "\"}");
        // Idling runs the reply to the loaded message, so the shadow's last loaded URL is now the
        // javascript: call and no longer the page URL read above.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(view.getVoteWebView()).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:postMsgForApp(") && script.contains("voteList"));
    }
}
