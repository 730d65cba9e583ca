/*
 * Tests the QR scan screen MipcaCaptureActivity in two cases. The first opens it from the welcome
 * action bar and posts a decode_succeeded message, holding a GSWaveLogin code built from the
 * server address, user and password, straight to the scan handler. It then follows the started
 * LoginActivity and logs in until HomeActivity starts and account 0 registers. The second checks
 * that the photo icon starts one ACTION_GET_CONTENT picker, and that a plain white PNG brings up
 * an error dialog whose three texts each fit on one unclipped line. setUp creates the login
 * support, grants the camera and gives media a playing length; tearDown stops the support.
 */
package com.cynonex.wave.ucm.ui.welcome.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.login.LoginActivity;
import com.cynonex.wave.ucm.ui.welcome.WelcomeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.cynonex.wave.ucm.view.UCMActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Scanning a login code from the welcome screen. The camera frame is not decoded here (no QR
 * image is made); the scan handler gets the decoded text as its decode thread hands it on.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MipcaCaptureActivityTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        // The camera permission is granted before any activity is built, so the capture screen can
        // open without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the scan beep: Robolectric plays a sound only when told how long it is
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void aScannedLoginCodeFillsTheLoginFormAndLogsIn() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((UCMActionBar) welcome.findViewById(R.id.first_action_bar)).getLeftParent().performClick();
        Intent scan = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MipcaCaptureActivity.class.getName(), scan.getComponent().getClassName());

        MipcaCaptureActivity capture = Robolectric.buildActivity(MipcaCaptureActivity.class, scan).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // Robolectric's fake surface holder does not call its callbacks by itself, so each
        // registered callback is told the surface was created.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // the beep is prepared on a worker thread after onResume; a real frame comes later than that
        LoginTestSupport.idleUntil(() -> {
            // mediaPlayer is a private field read by reflection. The wait ends once the beep
            // player exists and is PREPARED, or after 30 seconds; its result is not asserted.
            MediaPlayer beep = ReflectionHelpers.getField(capture, "mediaPlayer");
            return beep != null && shadowOf(beep).getState() == ShadowMediaPlayer.State.PREPARED;
        }, 30_000);
        // The code carries host H, user U and password P as attributes, and the login form below
        // is checked for the first two.
        String code = "<GSWaveLogin H=\"" + support.server.address() + "\" U=\"" + LoginTestSupport.USER
                + "\" P=\"" + LoginTestSupport.PASSWORD + "\"/>";
        // Posting decode_succeeded with a zxing Result gives the handler the text as its decode
        // thread would, without decoding any frame.
        capture.getHandler().obtainMessage(R.id.decode_succeeded, new Result(code, null, null, BarcodeFormat.QR_CODE)).sendToTarget();
        // The capture screen finishes once it has handed the scanned code on.
        LoginTestSupport.idleUntil(capture::isFinishing, 30_000);

        Intent login;
        // Started intents with no component are skipped until one names an activity.
        do { // a permission request may come first
            login = shadowOf(capture).getNextStartedActivity();
        } while (login.getComponent() == null);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginActivity is built from the intent the capture screen started, so its fields show
        // what that intent passed on.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(support.server.address(), ((EditText) form.findViewById(R.id.login_server)).getText().toString());
        assertEquals(LoginTestSupport.USER, ((EditText) form.findViewById(R.id.login_account)).getText().toString());
        form.findViewById(R.id.login_bt_login).performClick();
        boolean[] home = {false};
        assertTrue("the scanned account did not log in", LoginTestSupport.idleUntil(() -> {
            // Each poll drains every intent the form has started so far, so home[0] stays true
            // once HomeActivity has appeared even though the queue is emptied as it is read.
            for (Intent next; (next = shadowOf(form).getNextStartedActivity()) != null; ) {
                home[0] |= next.getComponent() != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
            }
            // Login counts as done only when home was started and AccountService reports account 0
            // registered, within LOGIN_WAIT_MS.
            return home[0] && AccountService.isRegister(0);
        }, LoginTestSupport.LOGIN_WAIT_MS));
    }

    /**
     * The scan screen's photo icon opens one picker; a photo without a code answers with the
     * error dialog, whose title, reason and OK lie whole inside its window.
     */
    @Test
    public void thePhotoIconOpensOnePickerAndAPhotoWithoutACodeShowsTheWholeErrorDialog() throws Exception {
        // visible() lays out the window so the dialog's texts later have real widths and line
        // layouts to measure.
        MipcaCaptureActivity capture = Robolectric.buildActivity(MipcaCaptureActivity.class).setup().visible().get();
        ((UCMActionBar) capture.findViewById(R.id.qr_simple_option)).getRightParent().performClick();
        ShadowActivity.IntentForResult picker = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A second pop must return null, so a click that started two pickers fails here.
        assertEquals("a second picker opened", null, shadowOf(capture).getNextStartedActivityForResult());

        File photo = new File(capture.getCacheDir(), "no-code.png");
        Bitmap plain = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // A 120 by 120 bitmap filled with opaque white has no code to find, so decoding it must
        // fail.
        plain.eraseColor(0xFFFFFFFF);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            plain.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers RESULT_OK with the photo's file URI to the capture activity, as
        // if the user had picked it.
        shadowOf(capture).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // With a condition that is never true, idleUntil keeps idling for the full 100 ms, giving
        // the decode attempt time to show its dialog.
        LoginTestSupport.idleUntil(() -> false, 100);

        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue("no error dialog", error != null && error.isShowing());
        // The message, sub-message and OK texts must each show in the window, take exactly one
        // line, have no ellipsis and be no wider than their view.
        for (int id : new int[]{R.id.tv_dialog_message, R.id.tv_dialog_sub_message, R.id.tv_dialog_cancel}) {
            TextView words = error.findViewById(id);
            assertTrue(UiTestSupport.showsInWindow(words));
            assertTrue(words.getText() + " is cut", words.getLayout().getLineCount() == 1
                    && words.getLayout().getEllipsisCount(0) == 0 && words.getLayout().getLineWidth(0) <= words.getWidth());
        }
    }
}
