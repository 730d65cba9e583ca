/*
 * Robolectric tests for the meeting side of the call screen. Two tests dial a number with
 * DialUtils, let queued work run, open the call screen that was started, and then read what it
 * shows. One of them also feeds a conference-state XML message to PhoneJNI's guiCallBack and
 * checks the countdown banner. The last two tests need no call: they build a UIViewPager2 and an
 * OnVideoTouchListener directly and drive them by hand. tearDown runs after each test so that no
 * test keeps a call up for the next one.
 */
package com.cynonex.wave.ucm.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.ui.phone.sfu2.OnVideoTouchListener;
import com.cynonex.wave.ucm.ui.phone.sfu2.UIViewPager2;
import com.cynonex.wave.ucm.ui.phone.sfu2.VideoModel2;
import com.cynonex.wave.ucm.ui.phone.sfu2.VideoPageEntity;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.CallTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/** Joining a video meeting room opens the meeting screen with the meeting's controls. */
@RunWith(RobolectricTestRunner.class)
public class MeetingViewTest {

    /**
     * Runs after every test, including one that failed, so a call left up cannot carry over into
     * the next test.
     */
    @After
    public void tearDown() {
        CallTestSupport.endCalls();
    }

    @Test
    public void videoMeetingRoomShowsTheMeetingControls() {
        Application app = CallTestSupport.registerAccount();
        // directDial must return true; otherwise no call screen would be started for the steps
        // below.
        assertTrue(DialUtils.directDial(false, app, "6300", 0, true, false));
        // Runs posted work so the effects of the dial are in place before the started screen is
        // looked up.
        CallTestSupport.idle();
        Intent intent = CallTestSupport.startedCallScreen();
        assertNotNull("the call screen was not started", intent);

        ActivityController<CallActivity> screen = CallTestSupport.open(intent);
        CallActivity activity = screen.get();
        // The first child of the call container decides the layout, and for a meeting room it must
        // be a MeetingView.
        assertTrue(((ViewGroup) activity.findViewById(R.id.call_container)).getChildAt(0) instanceof MeetingView);
        // All four sheet buttons (audio, video, members, end) must be visible for a meeting.
        for (int id : new int[]{R.id.sheet_audio_button, R.id.sheet_video_button, R.id.sheet_member_button,
                R.id.sheet_end_button}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // the point-to-point panel (hold, transfer) is for 1v1 calls only
        assertEquals(View.GONE, activity.findViewById(R.id.p2p_button_layout).getVisibility());
        // Takes the activity through the rest of its lifecycle so it is destroyed before tearDown
        // ends the call.
        screen.pause().stop().destroy();
    }

    /** The UC server's word that the meeting's time runs out shows on the meeting screen. */
    @Test
    public void meetingTimeoutFromTheServerShowsItsCountdown() {
        Application app = CallTestSupport.registerAccount();
        assertTrue(DialUtils.directDial(false, app, "6300", 0, true, false));
        CallTestSupport.idle();
        ActivityController<CallActivity> screen = CallTestSupport.open(CallTestSupport.startedCallScreen());
        CallActivity activity = screen.get();

        // The try/finally makes sure the screen is destroyed even when an assertion fails.
        try {
            // The conf-state item names conference 6300, the number dialed above, with Status
            // pending and Time 300. The expected text shows 300 read as seconds: 300 / 60 = 5 min.
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><items><item name=\"conf-state\">"
                    + "<Status>pending</Status><Type>conf</Type><Conf>6300</Conf><Time>300</Time></item></items>";
            // Reached by reflection with the callback name and an argument array whose third
            // element carries the XML.
            ReflectionHelpers.callInstanceMethod(PhoneJNI.instance(), "guiCallBack",
                    ClassParameter.from(String.class, "gs_state"),
                    ClassParameter.from(Object[].class, new Object[]{0, 0, xml}));
            // Lets the UI updates from the callback run before the views are read.
            CallTestSupport.idle();

            assertEquals(View.VISIBLE, activity.findViewById(R.id.meeting_countdown_layout_extend).getVisibility());
            assertEquals("The meeting time runs out in 5 min",
                    ((TextView) activity.findViewById(R.id.meeting_countdown_tv_extend_time)).getText().toString());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /** Ending a share in car mode takes away the shared page, not the car-mode page in front of it. */
    @Test
    public void sharedPageGoesAndCarModePageStaysWhenAShareEnds() {
        Application app = RuntimeEnvironment.getApplication();
        UIViewPager2 pager = new UIViewPager2(app);
        // The pages go in the order car mode, shared, videos, so the shared page sits between the
        // two pages that must stay.
        VideoPageEntity carMode = new VideoPageEntity(new View(app), VideoModel2.PAGE_INDEX_CAR_MODE, 3, null);
        VideoPageEntity shared = new VideoPageEntity(new View(app), VideoModel2.PAGE_INDEX_DEMO_VIDEO, 1, null);
        VideoPageEntity videos = new VideoPageEntity(new View(app), VideoModel2.PAGE_INDEX_FOCUS_OR_SPEAKER, 2, null);
        pager.notifyDataChanged(Arrays.asList(carMode, shared, videos));

        // Passing the shared page with true is the share-ended case, and only that page should
        // leave the pager.
        pager.updateSlideVideo(shared, true);

        // Three pages go in and two remain: the car-mode view keeps index 0 and the videos view
        // moves up to index 1.
        assertEquals(2, pager.getChildCount());
        assertSame(carMode.view, pager.getChildAt(0));
        assertSame(videos.view, pager.getChildAt(1));
    }

    /** A first quick tap on a video tile, with no move, is taken as a click. */
    @Test
    public void aQuickTapOnAVideoTileClicksIt() {
        // A one-element array lets the click lambda set a flag the test can read afterwards.
        boolean[] clicked = {false};
        View tile = new View(RuntimeEnvironment.getApplication());
        tile.setOnClickListener(v -> clicked[0] = true);
        // Only the click path matters here, so the first argument is a no-op and the second is
        // null.
        OnVideoTouchListener listener = new OnVideoTouchListener(user -> { }, null);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP come at the same point (50, 50), 50 ms apart. With no move and a short
        // press, the listener must turn them into the tile's click.
        listener.onTouch(tile, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        listener.onTouch(tile, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));

        assertTrue(clicked[0]);
    }
}
