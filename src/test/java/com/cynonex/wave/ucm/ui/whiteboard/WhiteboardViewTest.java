/*
 * Logs in a test user through LoginTestSupport, then puts a WhiteboardView into a bare Robolectric
 * activity and asks it to load the whiteboard. It then searches the view tree for the WebView and
 * reads the last URL that WebView's shadow recorded. The test passes when that URL's scheme, host
 * and path point at the whiteboard path of the test server's address, and its type query parameter
 * is "whiteboard". The server is stopped after each test.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynonex.wave.ucm.LoginTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The meeting whiteboard of a signed-in user loads the whiteboard page of the user's server. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardViewTest {

    /**
     * A new instance is made before each test and stopped after it, so no server or session
     * carries over between tests.
     */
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
    public void whiteboardLoadsTheServersWhiteboardPage() {
        mLogin.login();
        Activity call = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteboardView whiteboard = new WhiteboardView(call);
        // The arguments 0 and 1 are passed as they stand; only the WHITEBOARD type is checked
        // afterwards, through the type query parameter.
        whiteboard.loadUrl(0, WhiteboardView.Enums.WHITEBOARD, 1);
        call.setContentView(whiteboard);

        WebView page = findWebView(whiteboard);
        assertNotNull(page);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("https://" + mLogin.server.address() + "/whiteboard/", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals("whiteboard", url.getQueryParameter("type"));
    }

    /**
     * Depth-first search that checks a view before its children and visits children in index
     * order. It returns the first WebView found, or null when the tree holds none or the view is
     * neither a WebView nor a ViewGroup.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
