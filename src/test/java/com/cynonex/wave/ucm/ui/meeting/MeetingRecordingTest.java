/*
 * Robolectric UI tests of meeting recording, run against the fake server behind LoginTestSupport.
 * Each test books a running meeting for the signed-in user and invites Bob. recordAndEnd then
 * joins it from the home meeting list, waits until Bob's RoomMember is in the room and the user is
 * host, records the given number of takes and ends the meeting. recordings() opens the history
 * detail's recordings tab, and the test checks its rows, playback and download. Every detail
 * opened through openDetail is kept in mScreens so tearDown can destroy it before calls end and
 * the server stops.
 */
package com.cynonex.wave.ucm.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileAdapter;
import com.cynonex.wave.ucm.ui.call.videoplayer.VideoPlayerActivity;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailLoadStatus;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.ucserver.RoomMember;

/**
 * A meeting that its host (the user, who booked it) records in its room with Bob on it, then
 * ends: the meeting's history detail holds what was recorded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingRecordingTest {

    /**
     * Upper bound for each idleUntil wait that must succeed (40 s); a wait that hits it returns
     * false and fails its assertTrue.
     */
    private static final long WAIT_MS = 40_000;

    /**
     * Owns the fake server and the login; stopped last in tearDown.
     */
    private LoginTestSupport mLogin;
    private HomeActivity mHome;
    /** The details opened, closed after each test (their recording lists listen on shared listeners). */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CallTestSupport.allowCalls();
        mLogin = new LoginTestSupport();
        // Bob's number 1002 is the one both tests invite and the one RoomMember joins the room as.
        mLogin.server.addUser("bob", "secret-2", "1002", "Bob");
        mHome = UiTestSupport.openHome(mLogin.login());
        // Opens the conference tab so mHome holds the meeting list views that recordAndEnd looks
        // up.
        mHome.findViewById(R.id.conference_layout).performClick();
        // The condition never holds, so this just runs the idle loop for the full 600 ms.
        LoginTestSupport.idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
    }

    @After
    public void tearDown() {
        // Details are torn down before endCalls and mLogin.stop, while the shared listeners they
        // use still exist.
        for (ActivityController<?> screen : mScreens) {
            screen.pause().stop().destroy();
        }
        CallTestSupport.endCalls();
        mLogin.stop();
    }

    /**
     * A video meeting recorded twice (stopped, then ended while recording) shows both recordings,
     * each with its length; one opens the video player, whose Download saves its file.
     */
    @Test
    public void videoMeetingsTwoRecordingsShowAndOneIsPlayedAndDownloaded() throws Exception {
        mLogin.server.addRoom("6300");
        // Starts ten minutes ago and ends in an hour, so the meeting is running and joinable now.
        String id = mLogin.server.addMeeting(LoginTestSupport.USER, "Stand-up", utc(-600_000), utc(3_600_000));
        mLogin.server.inviteToMeeting(id, "1002");
        // Two takes: the first is stopped, the second is still recording when the meeting ends.
        recordAndEnd("6300", 2);

        RecyclerView files = recordings();
        assertTrue(LoginTestSupport.idleUntil(() -> files.getChildCount() == 2, WAIT_MS));
        for (int i = 0; i < 2; i++) {
            TextView length = files.getChildAt(i).findViewById(R.id.duration_text_view);
            // Expects a length such as "2s", digits followed by non-digits; the text itself is the
            // failure message.
            assertTrue(length.getText().toString(), length.getText().toString().matches("\\d+\\D+"));
        }
        // Different titles show the two rows are separate recordings, not one shown twice.
        assertNotEquals(text(files.getChildAt(0), R.id.title_text_view), text(files.getChildAt(1), R.id.title_text_view));
        UiTestSupport.picture(files.getRootView(), "meeting-recordings");

        String title = text(files.getChildAt(0), R.id.title_text_view);
        files.getChildAt(0).performClick();
        // Tapping a row starts the player activity instead of playing inline, so its intent is
        // read from the detail that hosts the list.
        Intent intent = shadowOf((Activity) files.getContext()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the player is built by hand from that
        // intent.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().visible().get();
        assertEquals(title, text(player.getWindow().getDecorView(), R.id.title_text_view));
        TextView length = player.findViewById(R.id.exo_duration);
        // Each take is held 1.5 s after recording shows; the duration must read 00:02 once the
        // media loads.
        assertTrue(LoginTestSupport.idleUntil(() -> "00:02".equals(length.getText().toString()), WAIT_MS));
        UiTestSupport.picture(player.getWindow().getDecorView(), "meeting-recording-player");
        player.findViewById(R.id.download_button).performClick();
        File saved = FileTaskHelper.getDownloadFile(player, title);
        // Done once the download is a regular file of more than 44 bytes.
        assertTrue(LoginTestSupport.idleUntil(() -> saved.isFile() && saved.length() > 44, WAIT_MS));
    }

    /** An audio meeting's recording plays from its history detail, with what the server sends. */
    @Test
    public void audioMeetingsRecordingPlaysFromItsDetail() throws Exception {
        mLogin.server.addAudioRoom("6500");
        String id = mLogin.server.addAudioMeeting(LoginTestSupport.USER, "6500", "Sync", utc(-600_000), utc(3_600_000));
        mLogin.server.inviteToMeeting(id, "1002");
        recordAndEnd("6500", 1);
        // Done before the recordings list is opened, so the play tap below has a source to fetch.
        UiTestSupport.playersFetchTheirSources();

        RecyclerView files = recordings();
        assertTrue(LoginTestSupport.idleUntil(() -> files.getChildCount() == 1, WAIT_MS));
        files.getChildAt(0).findViewById(R.id.play_button).performClick();
        RecordingFileAdapter adapter = (RecordingFileAdapter) files.getAdapter();
        // Item 0 must be both loaded and asked to play, not just one of the two.
        assertTrue(LoginTestSupport.idleUntil(() -> adapter.getItem(0).getLoadStatus() == VoiceMailLoadStatus.PLAYABLE
                && adapter.getItem(0).isRequestPlay(), WAIT_MS));
        UiTestSupport.picture(files.getRootView(), "meeting-audio-recording-playing");
    }

    /**
     * Joins the user's running meeting in that room from its detail, with Bob on the room; records
     * as many takes (each a second or more, all but the last stopped) and ends the meeting while
     * the last one records.
     */
    private void recordAndEnd(String room, int takes) throws Exception {
        ((SmartRefreshLayout) mHome.findViewById(R.id.meeting_list_refresh)).autoRefresh();
        ListView list = mHome.findViewById(R.id.meeting_list_listview);
        // The refreshed list must hold exactly the one booked meeting.
        assertTrue(LoginTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, WAIT_MS));
        MeetingDetailActivity detail = openDetail(list);
        View join = detail.findViewById(R.id.meeting_detail_bt_join);
        assertTrue(LoginTestSupport.idleUntil(() -> join.getVisibility() == View.VISIBLE, WAIT_MS));
        LoginTestSupport.idleUntil(() -> false, 1_100); // a tap within 1 s of the last is dropped
        join.performClick();
        // One-slot array so the lambda can store the intent it finds.
        Intent[] call = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, WAIT_MS));
        ActivityController<CallActivity> screen = CallTestSupport.open(call[0]);
        CallActivity callScreen = screen.get();
        // The call screen's line comes from the intent's "line" extra (-1 if absent).
        LineObj line = LineStatusBase.instance().getLineObj(call[0].getIntExtra("line", -1));
        // Try-with-resources takes Bob out of the room even if a wait below fails.
        try (RoomMember bob = new RoomMember(mLogin.server, room, "1002")) {
            // Recording is tried only once both members are on and the user is host.
            assertTrue(LoginTestSupport.idleUntil(() -> line.getMemberCount() == 2 && line.isMeHost(), WAIT_MS));
            View record = callScreen.findViewById(R.id.sheet_record_row);
            for (int take = 1; take <= takes; take++) {
                record.performClick();
                assertTrue(LoginTestSupport.idleUntil(() -> line.isRecord() && bob.seesRecording(), WAIT_MS));
                // Holds each take 1.5 s, which gives every recording its second or more.
                LoginTestSupport.idleUntil(() -> false, 1_500);
                // Every take but the last is stopped; the last keeps recording while the meeting
                // ends.
                if (take < takes) {
                    record.performClick();
                    CallTestSupport.idle();
                    // Stopping needs its confirm dialog accepted; both the line and Bob must then
                    // see recording off.
                    ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
                    assertTrue(LoginTestSupport.idleUntil(() -> !line.isRecord() && !bob.seesRecording(), WAIT_MS));
                }
            }
            callScreen.findViewById(R.id.sheet_end_button).performClick();
            CallTestSupport.idle();
            // The leave dialog's end button ends the meeting, which hangs Bob up.
            ShadowDialog.getLatestDialog().findViewById(R.id.leave_dialog_bt_end).performClick();
            assertTrue(LoginTestSupport.idleUntil(bob::isHungUp, WAIT_MS));
        }
        // The call screen is not in mScreens, so it is destroyed here.
        screen.pause().stop().destroy();
    }

    /** The history's one meeting's detail, on its recordings tab: their list. */
    private RecyclerView recordings() {
        mHome.findViewById(R.id.meeting_list_history).performClick();
        // The history list lives in the fragment tagged "other".
        MeetingHistoryFragment history = (MeetingHistoryFragment) mHome.getFragmentManager().findFragmentByTag("other");
        ListView list = history.getView().findViewById(R.id.meeting_list_listview);
        assertTrue(LoginTestSupport.idleUntil(() -> list.getCount() == 1, WAIT_MS));
        MeetingDetailActivity detail = openDetail(list);
        View tab = detail.findViewById(R.id.recording_files_tab);
        // The recordings tab is clicked only once it is shown.
        assertTrue(LoginTestSupport.idleUntil(tab::isShown, WAIT_MS));
        tab.performClick();
        CallTestSupport.idle();
        return detail.findViewById(R.id.recycler_view);
    }

    /** The detail that the list's first row opens. */
    private MeetingDetailActivity openDetail(ListView list) {
        // Clicks row 0 with its own row view, at position 0 and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        // Home may start other activities first; intents are skipped until the detail's.
        while (!MeetingDetailActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(mHome).getNextStartedActivity();
        }
        ActivityController<MeetingDetailActivity> screen = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().visible();
        // Kept so tearDown destroys it.
        mScreens.add(screen);
        return screen.get();
    }

    private static String text(View parent, int id) {
        // Reads the text of the TextView with that id under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The UTC time that far from now, as the server's meetings keep it. */
    private static String utc(long fromNowMs) {
        // Minute precision in UTC; for example utc(3_600_000) gives the current UTC minute plus
        // one hour.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(System.currentTimeMillis() + fromNowMs);
    }
}
