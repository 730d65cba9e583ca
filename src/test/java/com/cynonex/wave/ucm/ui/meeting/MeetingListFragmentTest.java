package com.cynonex.wave.ucm.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.call.DialerFragment;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wave.ucm.view.dialog.InputDialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import standin.ucserver.RoomMember;

/** Meetings started and ended from the meetings tab of a signed-in user, against the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingListFragmentTest {

    private static final long WAIT_MS = 40_000;

    private LoginTestSupport mLogin;
    private HomeActivity mHome;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        mLogin = new LoginTestSupport();
        mHome = UiTestSupport.openHome(mLogin.login());
        LoginTestSupport.idleUntil(() -> false, 600); // it drops a tap within 500 ms (real time) of the last, the login's
        mHome.findViewById(R.id.conference_layout).performClick();
        LoginTestSupport.idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
    }

    @After
    public void tearDown() {
        CallTestSupport.endCalls();
        mLogin.stop();
    }

    /** Instant meeting: the screen offers the server's free room; joining it dials the room. */
    @Test
    public void instantMeetingJoinsTheOfferedRoomAndOpensTheCallScreen() {
        mLogin.server.addRoom("6300");
        mHome.findViewById(R.id.meeting_list_layout_instant_meeting).performClick();
        TextView room = mHome.findViewById(R.id.instant_tv_room);
        assertTrue(LoginTestSupport.idleUntil(() -> "6300".contentEquals(room.getText()), WAIT_MS));
        LoginTestSupport.idleUntil(() -> false, 1_100); // a tap within 1 s of the last is dropped
        assertWholeInWindow(room);
        assertWholeInWindow(mHome.findViewById(R.id.instant_bt_join));

        mHome.findViewById(R.id.instant_bt_join).performClick();
        Intent[] call = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, WAIT_MS));
        int line = call[0].getIntExtra("line", -1);
        assertEquals("6300", LineStatusBase.instance().getLineObj(line).getCallerNumber());
    }

    /** With no rooms on the server, instant meeting asks for its audio rooms too and says there are none. */
    @Test
    public void instantMeetingWithNoRoomsSaysSo() {
        bookMeeting("Planning", 3_600_000, 7_200_000);
        bookMeeting("Review", 10_800_000, 14_400_000);
        mHome.findViewById(R.id.meeting_list_layout_instant_meeting).performClick();
        assertTrue(UiTestSupport.toastShows(mHome.getString(R.string.conf_no_type)));
        assertTrue(UiTestSupport.showsInWindow(mHome.findViewById(R.id.instant_bt_join)));
    }

    /** A room list refused while the app logs in again: instant meeting closes its loader and says why. */
    @Test
    public void instantMeetingSaysWhyWhenTheRoomListIsRefused() {
        mLogin.server.addRoom("6300");
        LoginTestSupport.awaitSettled();
        PingManage.instance(RuntimeEnvironment.getApplication()).setCanReLogin(0, false); // answered -10001
        mHome.findViewById(R.id.meeting_list_layout_instant_meeting).performClick();
        assertTrue(UiTestSupport.toastShows(mHome.getString(R.string.error_im_422)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PingManage.instance(RuntimeEnvironment.getApplication()).setCanReLogin(0, true);
    }

    /** With an audio room only, instant meeting offers it as Audio; joining it puts the user on it with Bob. */
    @Test
    public void instantAudioMeetingJoinsTheAudioRoom() throws Exception {
        mLogin.server.addUser("bob", "secret-2", "1002", "Bob");
        mLogin.server.addAudioRoom("6500");
        try (RoomMember bob = new RoomMember(mLogin.server, "6500", "1002")) {
            mHome.findViewById(R.id.meeting_list_layout_instant_meeting).performClick();
            TextView room = mHome.findViewById(R.id.instant_tv_room);
            assertTrue(LoginTestSupport.idleUntil(() -> "6500".contentEquals(room.getText()), WAIT_MS));
            assertTrue(mHome.findViewById(R.id.instant_layout_audio).isSelected());
            LoginTestSupport.idleUntil(() -> false, 1_100); // a tap within 1 s of the last is dropped
            mHome.findViewById(R.id.instant_bt_join).performClick();
            assertOnTheAudioRoomWithBob("meeting-audio-instant");
        }
    }

    /** An audio room's number dialled on the dial pad joins the room, where Bob is. */
    @Test
    public void dialledAudioRoomNumberJoinsTheRoom() throws Exception {
        mLogin.server.addUser("bob", "secret-2", "1002", "Bob");
        mLogin.server.addAudioRoom("6500");
        try (RoomMember bob = new RoomMember(mLogin.server, "6500", "1002")) {
            mHome.findViewById(R.id.keyboard_layout).performClick();
            LoginTestSupport.idleUntil(() -> false, 1_100); // the tab bar and the dial pad drop early taps
            View dialer = null;
            for (Fragment f : mHome.getFragmentManager().getFragments()) {
                dialer = f instanceof DialerFragment ? f.getView() : dialer;
            }
            ((TextView) dialer.findViewById(R.id.dial_address)).setText("6500");
            dialer.findViewById(R.id.dial_layout_audio_call).performClick();
            assertOnTheAudioRoomWithBob("meeting-audio-dialled");
        }
    }

    /** A room whose running meeting has a password asks for it and is dialled only with the right one. */
    @Test
    public void instantMeetingDialsARoomWithAPasswordOnlyWithTheRightOne() {
        mLogin.server.addRoom("6300");
        mLogin.server.setMeetingPassword(bookRunningMeeting("Board"), "4321");
        mHome.findViewById(R.id.meeting_list_layout_instant_meeting).performClick();
        View passwordRow = mHome.findViewById(R.id.instant_layout_password);
        assertTrue(LoginTestSupport.idleUntil(() -> passwordRow.getVisibility() == View.VISIBLE, WAIT_MS));

        EditText password = mHome.findViewById(R.id.instant_ed_password);
        password.setText("1111");
        LoginTestSupport.idleUntil(() -> false, 1_100);
        mHome.findViewById(R.id.instant_bt_join).performClick();
        LoginTestSupport.idleUntil(() -> false, 1_500); // the answer comes; a tap within 1 s is dropped
        assertNull(CallTestSupport.startedCallScreen());

        password.setText("4321");
        mHome.findViewById(R.id.instant_bt_join).performClick();
        Intent[] call = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, WAIT_MS));
    }

    /** A meeting of the user's running on the server: the list's join button dials it. */
    @Test
    public void joiningARunningMeetingFromTheListOpensTheCallScreen() {
        ListView list = runningMeeting("Stand-up");
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.meeting_item_bt_join).performClick();
        Intent[] call = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, WAIT_MS));
        int line = call[0].getIntExtra("line", -1);
        assertEquals("6300", LineStatusBase.instance().getLineObj(line).getCallerNumber());
    }

    /** Its creator ends a running meeting from its detail; it leaves the list by itself (the server's notice). */
    @Test
    public void endingARunningMeetingFromItsDetailTakesItOffTheList() {
        ListView list = runningMeeting("Retro");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = startedDetail();
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
        View end = detail.findViewById(R.id.meeting_detail_bt_end);
        TextView subject = detail.findViewById(R.id.meeting_detail_tv_subject);
        // the detail is loaded when its subject shows; ending acts on it
        assertTrue(LoginTestSupport.idleUntil(() -> end.getVisibility() == View.VISIBLE
                && "Retro".contentEquals(subject.getText()), WAIT_MS));
        end.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : detail.getFragmentManager().getFragments()) {
            if (f instanceof DefaultDialog) {
                ((DefaultDialog) f).getDialog().findViewById(R.id.tv_dialog_ok).performClick();
            }
        }

        View noData = mHome.findViewById(R.id.meeting_list_layout_no_data);
        assertTrue(LoginTestSupport.idleUntil(() -> noData.getVisibility() == View.VISIBLE, WAIT_MS));
    }

    /**
     * A meeting that Bob schedules and invites the user to appears in the user's list by itself;
     * one the user cancels from its detail leaves it by itself (the server's notices).
     */
    @Test
    public void theListFollowsAMeetingScheduledByAnotherUserAndOneCancelled() throws Exception {
        mLogin.server.addUser("bob", "secret-2", "1002", "Bob");
        bookMeeting("Design review", 3_600_000, 7_200_000);
        ListView list = listed();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, startedDetail()).setup().get();
        TextView subject = detail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> "Design review".contentEquals(subject.getText()), WAIT_MS));

        mLogin.server.inviteToMeeting(bookMeeting("bob", "Budget", 7_200_000, 10_800_000), LoginTestSupport.EXTENSION);
        assertTrue(LoginTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2, WAIT_MS));
        UiTestSupport.picture(mHome.getWindow().getDecorView(), "meeting-list-followed");

        detail.findViewById(R.id.meeting_detail_bt_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.ok_button).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1, WAIT_MS));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Budget", ((TextView) row.findViewById(R.id.meeting_item_tv_subject)).getText().toString());
    }

    /** The tab draws a row per meeting, and a meeting's detail draws its fields. */
    @Test
    public void theTabDrawsItsMeetingsAndTheDetailItsFields() {
        bookRunningMeeting("Stand-up");
        bookRunningMeeting("Retro");
        ((SmartRefreshLayout) mHome.findViewById(R.id.meeting_list_refresh)).autoRefresh();
        ListView list = mHome.findViewById(R.id.meeting_list_listview);
        // as many rows as the screen holds are drawn, below the tabs
        assertTrue(LoginTestSupport.idleUntil(() -> list.getCount() == 2 && list.getChildCount() > 0
                && list.getChildAt(0).getHeight() > 0, WAIT_MS));
        View tab = mHome.findViewById(R.id.tab_tv_2);
        assertWholeInWindow(tab);
        int[] tabAt = new int[2];
        int[] listAt = new int[2];
        tab.getLocationInWindow(tabAt);
        list.getLocationInWindow(listAt);
        assertTrue(tabAt[1] + tab.getHeight() <= listAt[1]);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = startedDetail();
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().visible().get();
        TextView subject = detail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> subject.getText().length() > 0 && subject.getHeight() > 0, WAIT_MS));
        // the running meeting's Join and End buttons show their words inside the window
        for (int id : new int[]{R.id.meeting_detail_bt_join, R.id.meeting_detail_bt_end}) {
            TextView button = detail.findViewById(id);
            assertTrue(button.getText().length() > 0);
            assertWholeInWindow(button);
        }
    }

    /** A video meeting's detail shows the video type icon. */
    @Test
    public void aVideoMeetingsDetailShowsTheVideoIcon() {
        bookMeeting("Design review", 3_600_000, 7_200_000);
        ListView list = listed();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<MeetingDetailActivity> detail = Robolectric.buildActivity(MeetingDetailActivity.class, startedDetail()).setup().visible();
        ImageView type = detail.get().findViewById(R.id.meeting_detail_iv_type);
        assertEquals(R.mipmap.meeting_type_video, shadowOf(type.getDrawable()).getCreatedFromResId());
        detail.pause().stop().destroy(); // its chat listener goes with it, before its detail has come
    }

    /** The history lists the user's ended meetings, a row each. */
    @Test
    public void theHistoryDrawsTheEndedMeetings() {
        bookMeeting("Kick-off", -7_200_000, -3_600_000);
        bookMeeting("Review", -5_400_000, -1_800_000);
        mHome.findViewById(R.id.meeting_list_history).performClick();
        MeetingHistoryFragment history = (MeetingHistoryFragment) mHome.getFragmentManager().findFragmentByTag("other");
        ListView list = history.getView().findViewById(R.id.meeting_list_listview);
        assertTrue(LoginTestSupport.idleUntil(() -> list.getCount() == 2 && list.getChildCount() > 0
                && list.getChildAt(0).getHeight() > 0, WAIT_MS));
    }

    /** The history's search finds the ended meetings whose subject holds the words. */
    @Test
    public void historySearchFindsAnEndedMeetingBySubject() throws Exception {
        bookMeeting("Kick-off", -7_200_000, -3_600_000);
        bookMeeting("Budget review", -5_400_000, -1_800_000);
        mHome.findViewById(R.id.meeting_list_history).performClick();
        MeetingHistoryFragment history = (MeetingHistoryFragment) mHome.getFragmentManager().findFragmentByTag("other");
        ListView list = history.getView().findViewById(R.id.meeting_list_listview);
        assertTrue(LoginTestSupport.idleUntil(() -> list.getCount() == 2, WAIT_MS));
        ((EditText) history.getView().findViewById(R.id.meeting_history_search)).setText("review");
        assertTrue(LoginTestSupport.idleUntil(() -> list.getCount() == 1 && list.getChildCount() == 1, WAIT_MS));
        TextView subject = list.getChildAt(0).findViewById(R.id.meeting_item_tv_subject);
        assertTrue(subject.getText().toString().contains("review"));
        UiTestSupport.picture(mHome.getWindow().getDecorView(), "meeting-history-search");
    }

    /** A row of the history opens the ended meeting's detail. */
    @Test
    public void aHistoryRowOpensTheEndedMeetingsDetail() throws Exception {
        bookMeeting("Kick-off", -7_200_000, -3_600_000);
        bookMeeting("Review", -5_400_000, -1_800_000);
        mHome.findViewById(R.id.meeting_list_history).performClick();
        MeetingHistoryFragment history = (MeetingHistoryFragment) mHome.getFragmentManager().findFragmentByTag("other");
        ListView list = history.getView().findViewById(R.id.meeting_list_listview);
        assertTrue(LoginTestSupport.idleUntil(() -> list.getCount() == 2, WAIT_MS));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // the older one
        Intent intent = startedDetail();
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().visible().get();
        TextView subject = detail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> "Kick-off".contentEquals(subject.getText()), WAIT_MS));
        UiTestSupport.picture(detail.getWindow().getDecorView(), "meeting-history-detail");
        // an ended meeting offers no End, and shows no running-state badge
        assertFalse(detail.findViewById(R.id.meeting_detail_bt_end).isShown());
        assertFalse(detail.findViewById(R.id.meeting_detail_tv_status).isShown());
    }

    /**
     * Become host on a running meeting the user was invited to asks for its host code; a wrong one
     * is asked again with its error, under the dialog's title and above its worded buttons.
     */
    @Test
    public void becomeHostAsksForTheHostCodeAgainAfterAWrongOne() throws Exception {
        mLogin.server.addUser("bob", "secret-2", "1002", "Bob");
        String id = bookMeeting("bob", "Board", -600_000, 3_600_000);
        mLogin.server.inviteToMeeting(id, LoginTestSupport.EXTENSION);
        mLogin.server.setMeetingHostCode(id, "2468");
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002")) {
            ListView list = listed();
            list.getAdapter().getView(0, null, list).findViewById(R.id.meeting_item_bt_join).performClick();
            Intent[] call = new Intent[1];
            assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, WAIT_MS));
            ActivityController<CallActivity> screen = CallTestSupport.open(call[0]);
            LineObj line = LineStatusBase.instance().getLineObj(call[0].getIntExtra("line", -1));
            assertTrue(LoginTestSupport.idleUntil(() -> line.getMemberCount() == 2, WAIT_MS));
            screen.get().findViewById(R.id.sheet_member_button).performClick();
            View becomeHost = screen.get().findViewById(R.id.member_bt_host_meeting);
            assertTrue(LoginTestSupport.idleUntil(becomeHost::isShown, WAIT_MS));
            becomeHost.performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof InputDialog
                    && ShadowDialog.getLatestDialog().isShowing(), WAIT_MS));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_input_ed)).setText("1111");
            dialog.findViewById(R.id.dialog_input_bt_ok).performClick();
            View error = dialog.findViewById(R.id.dialog_input_tv_error);
            assertTrue(LoginTestSupport.idleUntil(() -> dialog.isShowing() && error.isShown(), WAIT_MS));
            UiTestSupport.picture(dialog.getWindow().getDecorView(), "meeting-host-code");
            UiTestSupport.assertTitleOnTopOfWordedButtons(dialog, R.id.dialog_input_title,
                    R.id.dialog_input_bt_ok, R.id.dialog_input_bt_cancel, R.id.dialog_input_tv_error);
            screen.pause().stop().destroy();
        }
    }

    /**
     * The creator's running meeting with Bob and Carol invited: its detail offers the share icon,
     * whose invitation names the host and carries the join link; its invitee rows show no
     * join/leave button. Bob and Carol come and leave, the creator ends it, and its history detail
     * lists them as attendees with their times.
     */
    @Test
    public void creatorSharesTheMeetingAndItsHistoryListsWhoCame() throws Exception {
        mLogin.server.addUser("bob", "secret-2", "1002", "Bob");
        mLogin.server.addUser("carol", "secret-3", "1003", "Carol");
        String id = bookRunningMeeting("Retro");
        mLogin.server.inviteToMeeting(id, "1002", "1003");
        ListView list = listed();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, startedDetail()).setup().visible().get();
        View share = detail.findViewById(R.id.action_bar).findViewById(R.id.action_bar_layout_right);
        TextView subject = detail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> share.isShown() && "Retro".contentEquals(subject.getText()), WAIT_MS));
        share.performClick();
        Dialog[] shown = new Dialog[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null
                && shown[0].findViewById(R.id.invite_link_layout_copy) != null, WAIT_MS));
        Dialog pop = shown[0];
        UiTestSupport.picture(pop.getWindow().getDecorView(), "meeting-detail-share");
        pop.findViewById(R.id.invite_link_layout_copy).performClick();
        String copied = ((android.content.ClipboardManager) detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith(detail.getString(R.string.invite_sb_invite, LoginTestSupport.NAME))
                && copied.contains("https://" + mLogin.server.address() + "/gswave/#/join/anonymous/6300/" + id + "/0"));
        pop.dismiss();
        detail.findViewById(R.id.meeting_detail_layout_invitees).performClick();
        ListView invitees = detail.findViewById(R.id.meeting_detail_invitees_listView);
        assertTrue(LoginTestSupport.idleUntil(() -> invitees.getChildCount() == 2, WAIT_MS));
        assertFalse(invitees.getChildAt(0).findViewById(R.id.info_button).isShown());

        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002");
                RoomMember carol = new RoomMember(mLogin.server, "6300", "1003")) {
            LoginTestSupport.idleUntil(() -> false, 1_100);
        }
        detail.finish();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        detail = Robolectric.buildActivity(MeetingDetailActivity.class, startedDetail()).setup().visible().get();
        View end = detail.findViewById(R.id.meeting_detail_bt_end);
        assertTrue(LoginTestSupport.idleUntil(() -> end.getVisibility() == View.VISIBLE, WAIT_MS));
        end.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : detail.getFragmentManager().getFragments()) {
            if (f instanceof DefaultDialog) {
                ((DefaultDialog) f).getDialog().findViewById(R.id.tv_dialog_ok).performClick();
            }
        }
        SmartRefreshLayout refresh = mHome.findViewById(R.id.meeting_list_refresh);
        View noData = mHome.findViewById(R.id.meeting_list_layout_no_data);
        assertTrue(LoginTestSupport.idleUntil(() -> {
            refresh.autoRefresh(); // ignored while a pull is going on
            return noData.getVisibility() == View.VISIBLE;
        }, WAIT_MS));

        mHome.findViewById(R.id.meeting_list_history).performClick();
        MeetingHistoryFragment history = (MeetingHistoryFragment) mHome.getFragmentManager().findFragmentByTag("other");
        ListView ended = history.getView().findViewById(R.id.meeting_list_listview);
        assertTrue(LoginTestSupport.idleUntil(() -> ended.getCount() == 1, WAIT_MS));
        ended.performItemClick(ended.getAdapter().getView(0, null, ended), 0, 0);
        MeetingDetailActivity log = Robolectric.buildActivity(MeetingDetailActivity.class, startedDetail()).setup().visible().get();
        TextView count = log.findViewById(R.id.meeting_detail_tv_attendee_count);
        assertTrue(LoginTestSupport.idleUntil(() -> "2".contentEquals(count.getText()), WAIT_MS));
        log.findViewById(R.id.meeting_detail_layout_attendee).performClick();
        ListView[] attendees = new ListView[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (attendees[0] = log.findViewById(R.id.meeting_detail_invitee_listView)) != null
                && attendees[0].getAdapter() != null && attendees[0].getAdapter().getCount() == 2, WAIT_MS));
        UiTestSupport.picture(log.getWindow().getDecorView(), "meeting-history-attendees");
        TextView times = attendees[0].getAdapter().getView(0, null, attendees[0]).findViewById(R.id.tv_time);
        assertTrue(times.getText().toString(), times.getVisibility() == View.VISIBLE && times.getText().toString().matches(".*\\d.*-.*\\d.*"));
    }

    /** A meeting of the user's about to begin: its detail shows Join, which puts the user on its room. */
    @Test
    public void aMeetingAboutToBeginIsJoinedFromItsDetail() throws Exception {
        bookMeeting("Sync", 300_000, 3_900_000);
        ListView list = listed();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, startedDetail()).setup().visible().get();
        View join = detail.findViewById(R.id.meeting_detail_bt_join);
        TextView status = detail.findViewById(R.id.meeting_detail_tv_status);
        assertTrue(LoginTestSupport.idleUntil(() -> join.isShown()
                && detail.getString(R.string.status_will_to_start).contentEquals(status.getText()), WAIT_MS));
        UiTestSupport.picture(detail.getWindow().getDecorView(), "meeting-about-to-begin");
        LoginTestSupport.idleUntil(() -> false, 1_100); // a tap within 1 s of the last is dropped
        join.performClick();
        Intent[] call = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, WAIT_MS));
        LineObj line = LineStatusBase.instance().getLineObj(call[0].getIntExtra("line", -1));
        ActivityController<CallActivity> screen = CallTestSupport.open(call[0]);
        assertTrue(LoginTestSupport.idleUntil(() -> line.getConferenceInfo() != null && line.isMeHost(), WAIT_MS));
        screen.pause().stop().destroy();
    }

    /** Join by link, signed in: its title on top, its fields' hints and its Join button's word inside the window. */
    @Test
    public void joinByLinkShowsItsTitleHintsAndJoinWord() throws Exception {
        // The app keeps its first Application for the whole JVM and stored the session there; a
        // device has the one application, where this screen reads it.
        SharePreferenceUtil.setUCMCookie(RuntimeEnvironment.getApplication(),
                SharePreferenceUtil.getUCMCookie(UCMConfig.instance().getAppContext()));
        mHome.findViewById(R.id.meeting_list_layout_link).performClick();
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        assertEquals(JoinUrlActivity.class.getName(), intent.getComponent().getClassName());
        JoinUrlActivity join = Robolectric.buildActivity(JoinUrlActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        UiTestSupport.picture(join.getWindow().getDecorView(), "meeting-join-link");
        TextView title = join.findViewById(R.id.link_action_bar).findViewById(R.id.action_bar_tv_title);
        assertTrue(title.getText().length() > 0 && UiTestSupport.showsInWindow(title));
        int[] titleAt = new int[2];
        title.getLocationInWindow(titleAt);
        for (int id : new int[]{R.id.link_url, R.id.link_fullname, R.id.link_password, R.id.link_bt_join}) {
            TextView field = join.findViewById(id);
            CharSequence word = id == R.id.link_bt_join ? field.getText() : field.getHint();
            assertTrue(word != null && word.length() > 0 && UiTestSupport.showsInWindow(field));
            int[] at = new int[2];
            field.getLocationInWindow(at);
            assertTrue(titleAt[1] + title.getHeight() <= at[1]);
        }
    }

    /** The room tab draws a row per set-up room. */
    @Test
    public void theRoomTabDrawsTheRooms() throws Exception {
        mLogin.server.addRoom("6300");
        mLogin.server.addRoom("6400");
        // A tap while the app logs in again (as after an IM socket's reconnect) is answered at
        // once with -10001, and the tab shows its load error until Reload is tapped.
        LoginTestSupport.awaitSettled();
        mHome.findViewById(R.id.tab_2).performClick();
        RecyclerView rooms = mHome.findViewById(R.id.public_meeting_listview);
        // as many rows as the screen holds are drawn
        boolean drawn = LoginTestSupport.idleUntil(() -> rooms.getAdapter().getItemCount() == 2 && rooms.getChildCount() > 0
                && rooms.getChildAt(0).getHeight() > 0, WAIT_MS);
        assertTrue("rows: " + rooms.getAdapter().getItemCount() + ", load error shown: "
                + mHome.findViewById(R.id.public_meeting_layout_error).isShown(), drawn);
        UiTestSupport.picture(mHome.getWindow().getDecorView(), "meeting-rooms");
        // the date opens its picker, with its Cancel and OK
        View drop = mHome.findViewById(R.id.meeting_drop_layout);
        ((View) drop.getParent()).findViewById(R.id.tv_date).performClick();
        for (int id : new int[]{R.id.tv_cancel, R.id.tv_confirm}) {
            TextView button = drop.findViewById(id);
            assertTrue(button.getText().length() > 0 && LoginTestSupport.idleUntil(() -> UiTestSupport.showsInWindow(button), WAIT_MS));
        }
        UiTestSupport.picture(mHome.getWindow().getDecorView(), "meeting-rooms-date");
    }

    /** A physical room's row, after the online room, shows its detail button; it opens the room's detail, whose OK closes it. */
    @Test
    public void aPhysicalRoomsDetailButtonOpensItsDetail() throws Exception {
        mLogin.server.addRoom("6300");
        mLogin.server.addPhysicalRoom("Lakeview", "North wing", "3", 12, "FACILITY_PROJECTOR");
        LoginTestSupport.awaitSettled();
        mHome.findViewById(R.id.tab_2).performClick();
        RecyclerView rooms = mHome.findViewById(R.id.public_meeting_listview);
        View[] row = new View[1];
        assertTrue(LoginTestSupport.idleUntil(() -> rooms.getAdapter().getItemCount() == 2
                && (row[0] = rooms.getLayoutManager().findViewByPosition(1)) != null
                && UiTestSupport.showsInWindow(row[0].findViewById(R.id.btn_meeting_detail)), WAIT_MS));
        UiTestSupport.picture(mHome.getWindow().getDecorView(), "meeting-rooms-physical");
        row[0].findViewById(R.id.btn_meeting_detail).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), WAIT_MS));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Lakeview", ((TextView) detail.findViewById(R.id.tv_meeting_name)).getText().toString());
        View ok = detail.findViewById(R.id.btn_known);
        assertTrue(UiTestSupport.showsInWindow(ok));
        UiTestSupport.picture(detail.getWindow().getDecorView(), "meeting-room-physical-detail");
        ok.performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> !detail.isShowing(), WAIT_MS));
    }

    /** A load refused while the app logs in again shows Reload on the history and the room tab; Reload loads them. */
    @Test
    public void theHistoryAndTheRoomTabShowReloadOnALoadError() throws Exception {
        bookMeeting("Kick-off", -7_200_000, -3_600_000);
        mLogin.server.addRoom("6300");
        PingManage ping = PingManage.instance(RuntimeEnvironment.getApplication());
        LoginTestSupport.awaitSettled();
        ping.setCanReLogin(0, false); // requests are answered -10001 meanwhile
        mHome.findViewById(R.id.tab_2).performClick();
        RecyclerView rooms = mHome.findViewById(R.id.public_meeting_listview);
        assertReloadLoads(mHome.findViewById(R.id.public_meeting_reload), () -> rooms.getAdapter().getItemCount() == 1
                && rooms.isShown(), "meeting-rooms-reload");

        ping.setCanReLogin(0, false);
        mHome.findViewById(R.id.meeting_list_history).performClick();
        View history = mHome.getFragmentManager().findFragmentByTag("other").getView();
        ListView meetings = history.findViewById(R.id.meeting_list_listview);
        assertReloadLoads(history.findViewById(R.id.meeting_list_reload), () -> meetings.getCount() == 1, "meeting-history-reload");
    }

    /** Reload shows its word on the load error, with no empty strip beside it; once the app may send again, it loads. */
    private void assertReloadLoads(TextView reload, java.util.function.BooleanSupplier loaded, String picture) throws Exception {
        assertTrue(LoginTestSupport.idleUntil(() -> UiTestSupport.showsInWindow(reload), WAIT_MS));
        assertEquals(mHome.getString(R.string.layout_meeting_reload), reload.getText().toString());
        UiTestSupport.picture(mHome.getWindow().getDecorView(), picture);
        PingManage.instance(RuntimeEnvironment.getApplication()).setCanReLogin(0, true);
        reload.performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> loaded.getAsBoolean() && !reload.isShown(), WAIT_MS));
    }

    /** A meeting's invitees, edited from its detail: the screen shows its back and Add invitees, which opens the picker. */
    @Test
    public void theInviteesScreenShowsItsBackAndAddWhichOpensThePicker() throws Exception {
        bookMeeting("Design review", 3_600_000, 7_200_000);
        ListView list = listed();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = startedDetail();
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().visible().get();
        View invitees = detail.findViewById(R.id.meeting_detail_layout_invitees);
        assertTrue(LoginTestSupport.idleUntil(invitees::isShown, WAIT_MS));
        invitees.performClick();
        detail.findViewById(R.id.layout_invite).findViewById(R.id.action_bar_layout_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView add = detail.findViewById(R.id.btn_add_invitee);
        ImageButton back = detail.findViewById(R.id.actionbar_back);
        assertTrue(LoginTestSupport.idleUntil(() -> UiTestSupport.showsInWindow(add) && UiTestSupport.showsInWindow(back), WAIT_MS));
        assertEquals(detail.getString(R.string.controls_call_invitees_picker), add.getText().toString());
        assertTrue(back.getDrawable() != null && back.getWidth() < back.getRootView().getWidth() / 4);
        UiTestSupport.picture(detail.getWindow().getDecorView(), "meeting-invitees");

        add.performClick();
        assertEquals(InviteContactActivity.class.getName(), UiTestSupport.nextStarted(detail));
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isShown());
    }


    /** The call screen that was started, on room 6500 with the user and Bob. */
    private void assertOnTheAudioRoomWithBob(String picture) throws Exception {
        Intent[] call = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, WAIT_MS));
        ActivityController<CallActivity> screen = CallTestSupport.open(call[0]);
        LineObj line = LineStatusBase.instance().getLineObj(call[0].getIntExtra("line", -1));
        assertEquals("6500", line.getCallerNumber());
        assertTrue(LoginTestSupport.idleUntil(() -> line.getMemberCount() == 2, WAIT_MS));
        UiTestSupport.picture(screen.get().getWindow().getDecorView(), picture);
        screen.pause().stop().destroy();
    }

    /**
     * The chat icon of a meeting not yet begun asks whether a chat was made for it (getConfSession),
     * then makes the meeting's group chat, which opens.
     */
    @Test
    public void aMeetingsDetailOpensItsChat() throws Exception {
        bookMeeting("Design review", 3_600_000, 7_200_000);
        ListView list = listed();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = startedDetail();
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().visible().get();
        View chat = detail.findViewById(R.id.action_bar_ib_right);
        assertTrue(LoginTestSupport.idleUntil(() -> chat.getVisibility() == View.VISIBLE, WAIT_MS));
        chat.performClick();

        ChatGroupCreateActivity create = Robolectric.buildActivity(ChatGroupCreateActivity.class,
                ChatTestSupport.nextStarted(detail, ChatGroupCreateActivity.class)).setup().visible().get();
        create.findViewById(R.id.btn_create_group).performClick();
        ChatActivity group = Robolectric.buildActivity(ChatActivity.class,
                ChatTestSupport.nextStarted(create, ChatActivity.class)).setup().visible().get();
        assertTrue(LoginTestSupport.idleUntil(() -> group.findViewById(R.id.message_input).isShown(), WAIT_MS));
        UiTestSupport.picture(group.getWindow().getDecorView(), "meeting-chat");
    }

    private static void assertWholeInWindow(View view) {
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        assertEquals(view.getHeight(), shown.height());
        assertTrue(shown.bottom <= view.getRootView().getHeight());
    }

    /** Books a meeting of the user's on the server from and to those offsets from now; returns its id. */
    private String bookMeeting(String subject, long fromMs, long toMs) {
        return bookMeeting(LoginTestSupport.USER, subject, fromMs, toMs);
    }

    /** Books a meeting of that user's on the server from and to those offsets from now; returns its id. */
    private String bookMeeting(String user, String subject, long fromMs, long toMs) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        return mLogin.server.addMeeting(user, subject, utc.format(now + fromMs), utc.format(now + toMs));
    }

    /** Books a meeting of the user's on the server that began ten minutes ago; returns its id. */
    private String bookRunningMeeting(String subject) {
        return bookMeeting(subject, -600_000, 3_600_000);
    }

    /** A running meeting as the list shows it. */
    private ListView runningMeeting(String subject) {
        bookRunningMeeting(subject);
        return listed();
    }

    /** The intent of the next meeting detail that home started, past the screens it started before it. */
    private Intent startedDetail() {
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        while (!MeetingDetailActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(mHome).getNextStartedActivity();
        }
        return intent;
    }

    /** The list pulled again, once it shows its one meeting. */
    private ListView listed() {
        ((SmartRefreshLayout) mHome.findViewById(R.id.meeting_list_refresh)).autoRefresh();
        ListView list = mHome.findViewById(R.id.meeting_list_listview);
        assertTrue(LoginTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, WAIT_MS));
        return list;
    }
}
