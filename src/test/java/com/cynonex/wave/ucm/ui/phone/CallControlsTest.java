package com.cynonex.wave.ucm.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.phone.video.LocalCameraManger;
import com.cynonex.wave.ucm.view.dialog.InviteVideoDialog;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.ucserver.CalledPhone;

/**
 * A two-party call dialled from the home screen's keypad after login, to Bob, whose side the UC
 * server stand-in's SIP side plays: the call screen's transfer, hold, camera and keypad, a call
 * that rings during it, and Bob's own requests (video, hold).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallControlsTest {

    private static final long WAIT_MS = 30_000;

    private LoginTestSupport mLogin;
    private HomeActivity mHome;
    private ActivityController<CallActivity> mScreen;
    private CallActivity mCall;
    private LineObj mLine;
    private CalledPhone mBob;

    @Before
    public void setUp() throws Exception {
        CallTestSupport.allowCalls();
        mLogin = new LoginTestSupport();
        mLogin.server.addUser("bob", "secret-2", "1002", "Bob");
        mLogin.server.addUser("carol", "secret-3", "1003", "Carol");
        mLogin.server.addUser("dave", "secret-4", "1004", "Dave");
        mHome = UiTestSupport.openHome(mLogin.login());
        mHome.findViewById(R.id.keyboard_layout).performClick();
        LoginTestSupport.idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        Intent call = DialAfterTransferTest.dial(mHome, "1002");
        assertNotNull("the call screen was not started", call);
        mLine = LineStatusBase.instance().getLineObj(call.getIntExtra("line", -1));
        mScreen = CallTestSupport.open(call);
        mCall = mScreen.get();
        mBob = new CalledPhone(mLogin.server, "1002");
        assertTrue(LoginTestSupport.idleUntil(() -> mBob.isOnCall(), WAIT_MS));
    }

    @After
    public void tearDown() {
        CallTestSupport.endCalls();
        if (mScreen != null) {
            mScreen.pause().stop().destroy();
        }
        mLogin.stop();
    }

    /**
     * Attended transfer holds Bob and calls Carol: the consult shows both with Transfer and Cancel;
     * Cancel returns to Bob; the second time, Transfer hands Bob on to Dave and both calls end.
     */
    @Test
    public void attendedTransferShowsTheConsultWhoseCancelReturnsAndWhoseTransferHandsOn() throws Exception {
        transfer("1003");
        assertTrue(LoginTestSupport.idleUntil(() -> shown() instanceof UCMCallingView
                && UiTestSupport.showsInWindow(mCall.findViewById(R.id.calling_imm_transfer)), WAIT_MS));
        assertTrue(UiTestSupport.showsInWindow(mCall.findViewById(R.id.calling_cancel_transfer)));
        assertEquals("Carol(1003)", ((TextView) mCall.findViewById(R.id.transfer_to_name_text_view)).getText().toString());
        assertEquals(LineStatusBase.STATUS_ONHOLD, mLine.getState());
        UiTestSupport.picture(mCall.getWindow().getDecorView(), "call-attended-consult");
        mCall.findViewById(R.id.calling_cancel_transfer).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> mLine.getState() == LineStatusBase.STATUS_CONNECTED
                && shown() instanceof MeetingView && busyLines() == 1, WAIT_MS));

        transfer("1004");
        assertTrue(LoginTestSupport.idleUntil(() -> shown() instanceof UCMCallingView, WAIT_MS));
        mCall.findViewById(R.id.calling_imm_transfer).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> busyLines() == 0 && mCall.isFinishing(), WAIT_MS));
        assertEquals(LineStatusBase.STATUS_TRANSFERED, mLine.getPreState()); // handed on, not hung up
    }

    /** New call on the hold panel leaves the call screen; the number dialled then is called while Bob stays held. */
    @Test
    public void newCallWhileOneIsHeldKeepsTheHeldCall() throws Exception {
        mCall.findViewById(R.id.bt_p2p_hold).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> mLine.getState() == LineStatusBase.STATUS_ONHOLD, WAIT_MS));
        // the login's cookie went to the context the app's HTTP singleton was first given (an
        // earlier test's application when tests share a JVM); New call reads it from the screen's
        SharePreferenceUtil.setUCMCookie(mCall, SharePreferenceUtil.getUCMCookie(UCMConfig.instance().getAppContext()));
        mCall.findViewById(R.id.hold_new_call_button).performClick();
        CallTestSupport.idle();
        assertTrue(mCall.isFinishing());
        mScreen.pause().stop().destroy();
        mScreen = null;
        LoginTestSupport.idleUntil(() -> false, 1_100);
        assertEquals(LineStatusBase.STATUS_ONHOLD, mLine.getState());

        Intent next = DialAfterTransferTest.dial(mHome, "1003");
        assertNotNull("no call screen for the new call", next);
        LineObj second = LineStatusBase.instance().getLineObj(next.getIntExtra("line", -1));
        assertEquals(LineStatusBase.STATUS_CONNECTED, second.getState());
        assertEquals("1003", second.getCallerNumber());
        assertEquals(LineStatusBase.STATUS_ONHOLD, mLine.getState());
        assertTrue(new CalledPhone(mLogin.server, "1003").isOnCall() && mBob.isOnCall());
        mScreen = CallTestSupport.open(next);
        UiTestSupport.picture(mScreen.get().getWindow().getDecorView(), "call-new-call-while-held");
    }

    /**
     * A call ringing during Bob's shows Accept and Reject over it: Reject ends it and Bob's call
     * goes on; the next one's Accept holds Bob and answers it, which the screen then shows.
     */
    @Test
    public void waitingCallShowsAcceptAndRejectOverTheCall() throws Exception {
        CallTestSupport.incomingCall("1003", "Carol");
        Dialog ringing = ShadowDialog.getLatestDialog();
        assertTrue(ringing instanceof RingingAlertDialog && ringing.isShowing());
        assertTrue(UiTestSupport.showsInWindow(ringing.findViewById(R.id.accept_audio))
                && UiTestSupport.showsInWindow(ringing.findViewById(R.id.reject)));
        UiTestSupport.picture(ringing.getWindow().getDecorView(), "call-waiting");
        ringing.findViewById(R.id.reject).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> !ringing.isShowing() && busyLines() == 1, WAIT_MS));
        assertEquals(LineStatusBase.STATUS_CONNECTED, mLine.getState());

        CallTestSupport.incomingCall("1004", "Dave");
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next instanceof RingingAlertDialog && next.isShowing());
        next.findViewById(R.id.accept_audio).performClick();
        TextView title = mCall.findViewById(R.id.meeting_action_bar_title);
        assertTrue(LoginTestSupport.idleUntil(() -> !next.isShowing() && mLine.getState() == LineStatusBase.STATUS_ONHOLD
                && busyLines() == 2 && mCall.findViewById(R.id.meeting_action_bar_title) != title, WAIT_MS));
        assertTrue(((TextView) mCall.findViewById(R.id.meeting_action_bar_title)).getText().toString().contains("Dave"));
    }

    /** Camera turns the call to video and back; Bob's side is told each time. */
    @Test
    public void cameraTurnsVideoOnAndOff() throws Exception {
        View camera = mCall.findViewById(R.id.sheet_video_button);
        camera.performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> mLine.isVideo() && camera.isEnabled()
                && mBob.heard().contains("VIDEO 1"), WAIT_MS));
        UiTestSupport.picture(mCall.getWindow().getDecorView(), "call-camera-on");
        camera.performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> !mLine.isVideo() && camera.isEnabled()
                && mBob.heard().contains("VIDEO 0"), WAIT_MS));
    }

    /**
     * On a phone whose only camera faces the front, the call's own picture is turned for that
     * camera: a front sensor at 270 on an upright screen shows at 90. The preview's surface is
     * handed over as the call screen's camera view hands it once the surface appears.
     */
    @Test
    public void theOnlyCameraFacingTheFrontTurnsThePreviewForItself() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        SurfaceTexture surface = new SurfaceTexture(0);
        try {
            LocalCameraManger.instance().setOrientation(Surface.ROTATION_0);
            LocalCameraManger.instance().onLocalTextureAvailable(mLine.mLineId, surface, false);
            assertTrue(LoginTestSupport.idleUntil(() -> previewCamera() != null && shadowOf(previewCamera()).isPreviewing(), WAIT_MS));
            assertEquals(90, shadowOf(previewCamera()).getDisplayOrientation());
        } finally {
            LocalCameraManger.instance().onLocalTextureDestroyed(mLine.mLineId, surface);
            ShadowCamera.clearCameraInfo();
        }
    }

    /** The camera the call's own picture is taken with, or null. */
    private static Camera previewCamera() {
        return ReflectionHelpers.getField(LocalCameraManger.instance(), "mCamera");
    }

    /** The keypad's digits reach Bob's side. */
    @Test
    public void keypadDigitsReachTheOtherSide() throws Exception {
        mCall.findViewById(R.id.bt_p2p_keypad).performClick();
        CallTestSupport.idle();
        Dialog keypad = ShadowDialog.getLatestDialog();
        UiTestSupport.picture(keypad.getWindow().getDecorView(), "call-keypad");
        for (int key : new int[]{R.id.Digit5, R.id.DigitSharp}) {
            press(keypad.findViewById(key));
        }
        assertTrue(LoginTestSupport.idleUntil(() -> mBob.heard().contains("DTMF 5") && mBob.heard().contains("DTMF #"), WAIT_MS));
    }

    /** Bob asks for video: Accept turns the call to video, Reject keeps it audio, and a request left alone declines itself. */
    @Test
    public void otherSidesVideoRequestIsAcceptedRejectedOrDeclinedByItself() throws Exception {
        Dialog invite = askForVideo();
        UiTestSupport.picture(invite.getWindow().getDecorView(), "call-video-request");
        invite.findViewById(R.id.invite_video_bt_accept).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> !invite.isShowing() && mLine.isVideo()
                && mBob.heard().contains("VIDEO 1"), WAIT_MS));
        mCall.findViewById(R.id.sheet_video_button).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> !mLine.isVideo(), WAIT_MS));

        askForVideo().findViewById(R.id.invite_video_bt_reject).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> mBob.heard().lastIndexOf("VIDEO 0") > mBob.heard().lastIndexOf("VIDEO 1") + 1, WAIT_MS));
        assertFalse(mLine.isVideo());

        int answers = mBob.heard().size();
        Dialog alone = askForVideo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(LoginTestSupport.idleUntil(() -> !alone.isShowing() && mBob.heard().size() == answers + 1, WAIT_MS));
        assertEquals("VIDEO 0", mBob.heard().get(answers));
        assertFalse(mLine.isVideo());
    }

    /** Bob holds the call: the screen says so, with no Resume of the user's; his resume takes it away. */
    @Test
    public void otherSideHoldsAndResumes() throws Exception {
        mBob.hold(true);
        TextView[] said = new TextView[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (said[0] = mCall.findViewById(R.id.hold_text_view)) != null
                && UiTestSupport.showsInWindow(said[0]), WAIT_MS));
        assertEquals(mCall.getString(R.string.call_held_by_other), said[0].getText().toString());
        assertFalse(mCall.findViewById(R.id.hold_resume_button).isShown());
        UiTestSupport.picture(mCall.getWindow().getDecorView(), "call-held-by-other");
        mBob.hold(false);
        assertTrue(LoginTestSupport.idleUntil(() -> !said[0].isShown(), WAIT_MS));
        assertEquals(LineStatusBase.STATUS_CONNECTED, mLine.getState());
    }

    /** Bob asks for video; the request's dialog, once it shows. */
    private Dialog askForVideo() {
        mBob.askForVideo();
        Dialog[] dialog = new Dialog[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof InviteVideoDialog
                && dialog[0].isShowing(), WAIT_MS));
        return dialog[0];
    }

    /** Transfer → the number → Attended, as the transfer screen hands it back to the call screen. */
    private void transfer(String number) {
        mCall.findViewById(R.id.bt_p2p_transfer).performClick();
        Intent pick = shadowOf(mCall).getNextStartedActivityForResult().intent;
        ActivityController<TransferActivity> screen = Robolectric.buildActivity(TransferActivity.class, pick).setup();
        ((EditText) screen.get().findViewById(R.id.Adress)).setText(number);
        screen.get().findViewById(R.id.transfer_attended).performClick();
        screen.pause(); // as on a device: the finishing screen pauses before the call screen has its result
        shadowOf(mCall).receiveResult(pick, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        screen.stop().destroy();
        CallTestSupport.idle();
    }

    /** Presses and releases a key, as a finger does. */
    private static void press(View key) {
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        CallTestSupport.idle();
    }

    private View shown() {
        return ((ViewGroup) mCall.findViewById(R.id.call_container)).getChildAt(0);
    }

    private static int busyLines() {
        int busy = 0;
        for (int i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
            int state = LineStatusBase.instance().getLineObj(i).getState();
            busy += state != LineStatusBase.STATUS_IDLE && state != LineStatusBase.STATUS_ENDING ? 1 : 0;
        }
        return busy;
    }
}
