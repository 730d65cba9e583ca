/*
 * Exercises the link dialog that HomeActivity shows on its first start after login, found by its
 * fragment tag "URLLink". Each test builds home, waits for the dialog's view and drives its
 * WebView by calling the clients that Robolectric's shadow captured. These cover a load error, a
 * file chooser, a permission request and an SSL error. Each test then checks what the dialog did:
 * the Reload button, the answer sent back to the page, the grant or the cancel, and the menu.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The link dialog, as home's first start opens it with what is new. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class URLLinkDialogTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        // A fresh login support for each test, stopped in tearDown.
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /** Offline the page can't load: the dialog shows Reload, and its own back closes it. */
    @Test
    public void showsReloadWhenThePageCantLoadAndClosesByItsBack() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, support.login()).setup().visible().get();
        URLLinkDialog[] dialog = new URLLinkDialog[1];
        // Waits until the dialog is found, has a view and its content frame has height, meaning it
        // has been laid out.
        assertTrue(idleUntil(() -> (dialog[0] = (URLLinkDialog) home.getFragmentManager().findFragmentByTag("URLLink")) != null
                && dialog[0].getView() != null && dialog[0].getView().findViewById(R.id.content_frame).getHeight() > 0, 30_000));
        View screen = dialog[0].getDialog().getWindow().getDecorView();
        WebView page = screen.findViewById(R.id.webView);
        TextView reload = screen.findViewById(R.id.btn_reload);
        // Reload stays hidden until an error is reported.
        assertFalse(reload.isShown());

        // the WebView tells its client that the page's own document failed, as it does offline
        shadowOf(page).getWebViewClient().onReceivedError(page, mainFrame(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_INTERNET_DISCONNECTED";
            }
        });
        // Reload must show once the main document fails.
        assertTrue(idleUntil(() -> UiTestSupport.showsInWindow(reload), 5_000));
        assertEquals(home.getString(R.string.chat_read_list_reload), reload.getText().toString());
        View back = screen.findViewById(R.id.back_button);
        // The dialog's back and menu buttons stay on screen next to Reload.
        assertTrue(UiTestSupport.showsInWindow(back) && UiTestSupport.showsInWindow(screen.findViewById(R.id.menu_button)));
        UiTestSupport.picture(screen, "link-dialog-offline");

        back.performClick();
        // Its back must remove the dialog fragment, not just hide the page.
        assertTrue(idleUntil(() -> home.getFragmentManager().findFragmentByTag("URLLink") == null, 5_000));
    }

    /** A page's file input: the chooser's answer goes back to the page (here none, as it is closed). */
    @Test
    public void theFileChooserAnswersThePage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, support.login()).setup().visible().get();
        WebView page = pageOfLinkDialog(home);
        // A one-slot flag the callback can set from inside the lambda.
        boolean[] answered = new boolean[1];
        // The callback records that the page got an answer, whatever the uris are.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> answered[0] = true, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        });
        Intent chooser;
        // Skips any activities home started earlier until the chooser intent is reached.
        do {
            chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // A cancel with no data; the dialog must still pass an answer back to the callback.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
    }

    /** A page asks for microphone and camera while the app holds the microphone alone: the camera is not granted with it. */
    @Test
    public void aPageAskingForMicrophoneAndCameraIsNotGrantedTheCameraUnheld() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, support.login()).setup().visible().get();
        WebView page = pageOfLinkDialog(home);
        // The app holds the microphone permission but not the camera.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        List<String> granted = new ArrayList<>();
        shadowOf(page).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://release.vendor.example/"); }
            public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE}; }
            // Records whatever the dialog grants.
            public void grant(String[] resources) { granted.addAll(Arrays.asList(resources)); }
            public void deny() { }
        });
        // Runs any work the dialog posted before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is granted, not even the microphone, since the request also asked for the
        // camera.
        assertEquals(Collections.emptyList(), granted);
    }

    /** The page's server shows a certificate that is not trusted: the load is cancelled, never continued. */
    @Test
    public void anUntrustedCertificateCancelsThePage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, support.login()).setup().visible().get();
        WebView page = pageOfLinkDialog(home);
        List<String> answers = new ArrayList<>();
        // The handler records each answer so both a proceed and a cancel would show.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://release.vendor.example/"));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one answer, a cancel, and no proceed.
        assertEquals(Collections.singletonList("cancel"), answers);
    }

    /** Open in browser with no installed app for the link: the menu closes and the app carries on. */
    @Test
    public void openInBrowserWithNoAppForTheLinkClosesTheMenu() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, support.login()).setup().visible().get();
        // The WebView's root view also holds the menu button.
        View screen = pageOfLinkDialog(home).getRootView();
        screen.findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is expected to be the latest dialog shown, of type LinkMenuPop.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof LinkMenuPop && menu.isShowing());
        // no app on this device resolves a viewed link, so starting one is refused as on a device without a browser
        shadowOf(home.getApplication()).checkActivities(true);

        menu.findViewById(R.id.link_browser_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu must close even though no app could open the link.
        assertFalse(menu.isShowing());
    }

    /** The page of the link dialog that home shows, once the dialog's view is made. */
    private static WebView pageOfLinkDialog(HomeActivity home) {
        // A one-slot array lets the lambda keep the dialog it found; unlike the first test, this
        // does not wait for layout.
        URLLinkDialog[] dialog = new URLLinkDialog[1];
        assertTrue(idleUntil(() -> (dialog[0] = (URLLinkDialog) home.getFragmentManager().findFragmentByTag("URLLink")) != null
                && dialog[0].getView() != null, 30_000));
        return dialog[0].getView().findViewById(R.id.webView);
    }

    private static WebResourceRequest mainFrame() {
        // A request for the page's top document: a GET that is not a redirect, has no gesture and
        // no headers, and reports itself as the main frame.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse("https://release.vendor.example/");
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
