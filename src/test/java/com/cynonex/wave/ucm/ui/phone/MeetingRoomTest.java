package com.cynonex.wave.ucm.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatMessageActionsTest;
import com.cynonex.wave.ucm.ui.meeting.MeetingDetailActivity;
import com.cynonex.wave.ucm.ui.meeting.MeetingHistoryFragment;
import com.cynonex.wave.ucm.ui.phone.screenshare.ScreenRecorderService;
import com.cynonex.wave.ucm.ui.schedule.ScheduleMeetingActivityTest;
import com.cynonex.wave.ucm.ui.whiteboard.BaseJavascriptInterface;
import com.cynonex.wave.ucm.ui.whiteboard.ChooseFileRequest;
import com.cynonex.wave.ucm.ui.whiteboard.WebViewCache;
import com.cynonex.wave.ucm.view.dialog.InputDialog;
import com.cynonex.wave.ucm.view.dialog.InviteLinkPop;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.ucserver.RoomMember;

/**
 * The meeting room of a running meeting that the signed-in user joined from its detail screen,
 * against the UC server stand-in, whose SIP side tells the engine stand-in who is on the room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingRoomTest {

    private static final long WAIT_MS = 40_000;

    private LoginTestSupport mLogin;
    private HomeActivity mHome;
    private ActivityController<CallActivity> mScreen;
    private CallActivity mCall;
    private int mLine;
    /** The meeting that runs in room 6300, which the user booked and joined. */
    private String mMeeting;

    @Before
    public void setUp() throws Exception {
        CallTestSupport.allowCalls();
        mLogin = new LoginTestSupport();
        mLogin.server.addUser("bob", "secret-2", "1002", "Bob");
        mLogin.server.addUser("carol", "secret-3", "1003", "Carol");
        mLogin.server.addRoom("6300");
        mLogin.server.addDepartment(7, "Sales", 0); // Bob's, and Regional's within it: the user's and Carol's
        mLogin.server.addDepartment(8, "Regional", 7);
        mLogin.server.setDepartment("bob", 7);
        mLogin.server.setDepartment(LoginTestSupport.USER, 8);
        mLogin.server.setDepartment("carol", 8);
        mHome = UiTestSupport.openHome(mLogin.login());
        mHome.findViewById(R.id.conference_layout).performClick();
        LoginTestSupport.idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        joinFromDetail("Stand-up");
    }

    @After
    public void tearDown() {
        CallTestSupport.endCalls();
        if (mScreen != null) {
            mScreen.pause().stop().destroy();
        }
        mLogin.stop();
    }

    @Test
    public void participantsListShowsWhoIsOnTheRoom() throws Exception {
        ListView members = openParticipants();
        // the user alone, shown as "Me(name)", in a row of the panel that covers the call screen
        assertTrue(LoginTestSupport.idleUntil(() -> names(members).size() == 1
                && names(members).get(0).contains(LoginTestSupport.NAME), WAIT_MS));
        assertTrue(LoginTestSupport.idleUntil(() -> members.getChildCount() == 1 && members.getChildAt(0).getHeight() > 0, WAIT_MS));
        View panel = mCall.findViewById(R.id.meeting_layout_member);
        assertEquals(panel.getRootView().getHeight(), panel.getHeight());
        UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-participants");
    }

    /**
     * The meeting's host (the user booked it) is unmuted once the room names them host; Mic mutes,
     * unmutes and mutes, and the server's room follows.
     */
    @Test
    public void muteAndUnmuteReachTheServer() {
        View mic = mCall.findViewById(R.id.sheet_audio_button);
        assertTrue(LoginTestSupport.idleUntil(() -> line().isMeHost() && !line().isOnMute(), WAIT_MS));
        mic.performClick();
        assertTrue(line().isOnMute());
        assertTrue(LoginTestSupport.idleUntil(() -> line().getMe().isMuted(), WAIT_MS));
        mic.performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> !line().getMe().isMuted(), WAIT_MS));
        mic.performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> line().getMe().isMuted(), WAIT_MS));
    }

    /** A number invited from the participants list is called into the room by the server. */
    @Test
    public void numberInvitedFromTheRunningMeetingIsCalledIntoTheRoom() {
        ListView members = openParticipants();
        mCall.findViewById(R.id.member_action_bar).findViewById(R.id.action_bar_layout_right).performClick();
        CallTestSupport.idle();
        choose(17); // invite by number
        ((TextView) mCall.findViewById(R.id.address_view)).setText("1002");
        mCall.findViewById(R.id.invite_button).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> names(members).contains("Bob"), WAIT_MS));
    }

    /** A department's member picked on the invite picker inside the meeting (the room's seats bound the pick) is called into the room. */
    @Test
    public void contactPickedInsideTheMeetingIsCalledIntoTheRoom() throws Exception {
        ListView members = openParticipants();
        InviteContactActivity invite = openInvitePicker();
        salesRow(invite, "Bob").performClick();
        ScheduleMeetingActivityTest.invitePicked(invite, "1", "meeting-invite-picked");
        assertTrue(LoginTestSupport.idleUntil(() -> names(members).contains("Bob"), WAIT_MS));
    }

    /**
     * A chat group of three (the user, Bob and Carol) is a source of the invite picker inside the
     * meeting: its row counts its three members, and picked, its two others are called into the room.
     */
    @Test
    public void chatGroupPickedInsideTheMeetingCallsItsMembersIntoTheRoom() throws Exception {
        ImPeer carol = ImPeer.login(mLogin.server.address(), "carol", "secret-3");
        // Carol's group with Bob, to which she adds the user
        JsonObject add = new JsonObject();
        add.addProperty("action", "addSessionMember");
        add.addProperty("sessionId", carol.createGroup("Trio", "bob"));
        add.add("memberList", JsonParser.parseString("[{\"account\": \"" + LoginTestSupport.USER + "\"}]"));
        assertEquals(0, carol.ask(add).get("errorCode").getAsInt());
        carol.closeBlocking();
        // the picker offers chat groups only when one has reached the app by the time it opens
        assertTrue(LoginTestSupport.idleUntil(() -> !SessionCache.newCache().getAllGroupSession().isEmpty(), WAIT_MS));
        ListView members = openParticipants();
        InviteContactActivity invite = openInvitePicker();
        ScheduleMeetingActivityTest.openSource(invite, invite.getString(R.string.chat_search_tabs_2));
        RecyclerView groups = invite.getFragmentManager().findFragmentByTag(InviteContactActivity.TAG_OTHER).getView()
                .findViewById(R.id.recyclerView);
        assertTrue(LoginTestSupport.idleUntil(() -> groups.getChildCount() == 1, WAIT_MS));
        TextView size = groups.getChildAt(0).findViewById(R.id.tv_contact_extension);
        assertTrue(LoginTestSupport.idleUntil(() -> invite.getString(R.string.chat_group_members_size, "3")
                .contentEquals(size.getText()), WAIT_MS));
        groups.getChildAt(0).findViewById(R.id.layout_content).performClick();
        ScheduleMeetingActivityTest.invitePicked(invite, "2", "meeting-invite-group");
        assertTrue(LoginTestSupport.idleUntil(() -> names(members).contains("Bob") && names(members).contains("Carol"), WAIT_MS));
        UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-group-called");
    }

    /**
     * A department (Regional, within Sales) checked on the invite picker inside the meeting: its
     * members but the user, who is on the room already, are called into it.
     */
    @Test
    public void departmentCheckedInsideTheMeetingCallsItsOthersIntoTheRoom() throws Exception {
        ListView members = openParticipants();
        InviteContactActivity invite = openInvitePicker();
        salesRow(invite, invite.getString(R.string.contact_depart_display, "Regional", "2"))
                .findViewById(R.id.layout_department_content).performClick();
        ScheduleMeetingActivityTest.invitePicked(invite, "1", "meeting-invite-department");
        assertTrue(LoginTestSupport.idleUntil(() -> names(members).contains("Carol"), WAIT_MS));
        assertEquals(2, names(members).size());
    }

    /** The row that shows that text on the picker's page of Sales, the organization's department. */
    private static View salesRow(InviteContactActivity invite, String text) {
        RecyclerView company = invite.findViewById(R.id.orgRecyclerView);
        assertTrue(LoginTestSupport.idleUntil(() -> company.getChildCount() > 0, WAIT_MS));
        company.getChildAt(0).performClick(); // Sales
        CallTestSupport.idle();
        RecyclerView rows = invite.getFragmentManager().findFragmentByTag(InviteContactActivity.TAG_OTHER).getView()
                .findViewById(R.id.recyclerView);
        View[] row = new View[1];
        assertTrue(LoginTestSupport.idleUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                row[0] = holds(rows.getChildAt(i), text) ? rows.getChildAt(i) : row[0];
            }
            return row[0] != null;
        }, WAIT_MS));
        return row[0];
    }

    /** Opens the invite picker from the participants list's Invite → contacts. */
    private InviteContactActivity openInvitePicker() {
        mCall.findViewById(R.id.member_action_bar).findViewById(R.id.action_bar_layout_right).performClick();
        CallTestSupport.idle();
        choose(5); // invite contacts
        Intent intent = shadowOf(mCall).getNextStartedActivity();
        assertEquals(InviteContactActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InviteContactActivity.class, intent).setup().visible().get();
    }

    /** Whether the view or one under it shows that text. */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (holds(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The room supports the whiteboard, so the share menu offers it beside the screen and a
     * document; the whiteboard shared from it loads the server's whiteboard page.
     */
    @Test
    public void whiteboardLoadsTheServersPage() throws Exception {
        mCall.findViewById(R.id.sheet_share_row).performClick();
        CallTestSupport.idle();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(UiTestSupport.showsInWindow(menu.findViewById(R.id.btn_share_screen))
                && UiTestSupport.showsInWindow(menu.findViewById(R.id.btn_white_board))
                && UiTestSupport.showsInWindow(menu.findViewById(R.id.btn_share_doc)));
        UiTestSupport.picture(menu, "meeting-share-menu");
        menu.findViewById(R.id.btn_white_board).performClick();
        WebView page = sharedPage("/whiteboard/");
        // the page's whiteboard view fills the call screen (a WebView here takes no size of its own)
        assertTrue(UiTestSupport.showsInWindow((View) page.getParent()));
        UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-whiteboard");
    }

    /**
     * With two others on the room, the whiteboard that the host opens is shared once its page has
     * entered the whiteboard room: "Stop sharing" shows and stops it; the page closed then takes
     * its view away.
     */
    @Test
    public void whiteboardIsSharedStoppedAndClosed() throws Exception {
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002");
                RoomMember carol = new RoomMember(mLogin.server, "6300", "1003")) {
            assertTrue(LoginTestSupport.idleUntil(() -> line().getMemberCount() == 3 && line().isMeHost(), WAIT_MS));
            WebView page = openShared(R.id.btn_white_board, "/whiteboard/");
            post(page, "readyForAuth", "{}");
            post(page, "whiteboardRoomEntered", "{\"whiteboardRoomEntered\":true}");
            assertTrue(LoginTestSupport.idleUntil(() -> line().isShareWhiteboard(), WAIT_MS));
            stopSharing("meeting-whiteboard-shared");

            openShared(R.id.btn_white_board, "/whiteboard/");
            // the page's close, as its bridge hands it on (the bridge's own thread hop only prints what is thrown)
            WebViewCache.newCache().getEvent().onEvent(BaseJavascriptInterface.ACTION_CLOSED_UPLOAD, "{\"close\":true}");
            CallTestSupport.idle();
            assertTrue(LoginTestSupport.idleUntil(() -> findWebView(mCall.getWindow().getDecorView()) == null, WAIT_MS));
        }
    }

    /**
     * With two others on the room, the document page's file chooser opens the picker; the chosen
     * file goes to the page, whose document is shared once it has entered the room: "Stop sharing"
     * shows and stops it.
     */
    @Test
    public void chosenDocumentIsSharedAndStopped() throws Exception {
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002");
                RoomMember carol = new RoomMember(mLogin.server, "6300", "1003")) {
            assertTrue(LoginTestSupport.idleUntil(() -> line().getMemberCount() == 3 && line().isMeHost(), WAIT_MS));
            WebView page = openShared(R.id.btn_share_doc, "/sharedocument/");
            Uri[][] chosen = new Uri[1][];
            assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, null));
            ShadowActivity.IntentForResult pick = shadowOf(mCall).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            assertEquals(ChooseFileRequest.FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5, pick.requestCode);
            File document = new File(mCall.getCacheDir(), "agenda.pdf");
            Files.write(document.toPath(), "%PDF-1.4 agenda".getBytes(StandardCharsets.UTF_8));
            shadowOf(mCall).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
            assertTrue(LoginTestSupport.idleUntil(() -> chosen[0] != null, WAIT_MS));
            assertEquals(1, chosen[0].length);
            assertEquals(document.length(), new File(chosen[0][0].getPath()).length());

            post(page, "fileUploaded", "{\"ready\":true}");
            assertEquals("doc", Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("type"));
            post(page, "readyForAuth", "{}");
            post(page, "whiteboardRoomEntered", "{\"whiteboardRoomEntered\":true}");
            assertTrue(LoginTestSupport.idleUntil(() -> line().isShareDoc(), WAIT_MS));
            stopSharing("meeting-document-shared");
        }
    }

    /** The screen-capture grant starts the service that shares the screen, with the grant. */
    @Test
    public void screenShareStartsItsService() {
        mCall.findViewById(R.id.sheet_share_row).performClick();
        CallTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_screen).performClick();
        CallTestSupport.idle();
        Intent capture = shadowOf(mCall).getNextStartedActivityForResult().intent;
        Intent grant = new Intent();
        shadowOf(mCall).receiveResult(capture, Activity.RESULT_OK, grant);
        Intent service = shadowOf(mCall).getNextStartedService();
        while (service != null && !ScreenRecorderService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(mCall).getNextStartedService();
        }
        assertNotNull(service);
        assertEquals(Activity.RESULT_OK, service.getIntExtra("code", 0));
        assertSame(grant, service.getParcelableExtra("data"));
    }

    /** The meeting's time counts from the server's start of it; no error shows as members come and go. */
    @Test
    public void meetingTimeCountsAndNoErrorShowsAsMembersComeAndGo() throws Exception {
        TextView time = mCall.findViewById(R.id.meeting_action_bar_time);
        String start = time.getText().toString();
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002")) {
            assertTrue(LoginTestSupport.idleUntil(() -> line().getMemberCount() == 2, WAIT_MS));
        }
        assertTrue(LoginTestSupport.idleUntil(() -> line().getMemberCount() == 1, WAIT_MS));
        assertTrue(start, LoginTestSupport.idleUntil(() -> !start.contentEquals(time.getText())
                && time.getText().toString().matches("\\d\\d:\\d\\d"), WAIT_MS));
        String error = ErrorCode.getError(mCall, -1);
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            assertFalse(error, toast.getView() instanceof TextView && error.contentEquals(((TextView) toast.getView()).getText()));
        }
        UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-room-timer");
    }

    /**
     * The user, who booked the meeting, is its host: mutes one of three members on the room, then
     * all, and ends the meeting for everyone; each member's phone sees its state follow.
     */
    @Test
    public void hostMutesOneThenAllAndEndsTheMeetingForEveryone() throws Exception {
        mLogin.server.addUser("dave", "secret-4", "1004", "Dave");
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002");
                RoomMember carol = new RoomMember(mLogin.server, "6300", "1003");
                RoomMember dave = new RoomMember(mLogin.server, "6300", "1004")) {
            ListView members = openParticipants();
            assertTrue(LoginTestSupport.idleUntil(() -> names(members).size() == 4 && line().isMeHost(), WAIT_MS));
            assertTrue(carol.seesHost(LoginTestSupport.EXTENSION));

            tapMember(members, "Bob");
            UiTestSupport.picture(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "meeting-host-menu");
            choose(1); // the host's mute
            assertTrue(LoginTestSupport.idleUntil(() -> bob.seesMuted("1002") && carol.seesMuted("1002"), WAIT_MS));
            assertFalse(carol.seesMuted("1003"));

            mCall.findViewById(R.id.member_bt_mute).performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> carol.seesMuted("1003") && dave.seesMuted("1004")
                    && line().getConferenceInfo().getConferenceState().isMuted(), WAIT_MS));
            assertFalse(bob.seesMuted(LoginTestSupport.EXTENSION)); // not the host

            mCall.findViewById(R.id.sheet_end_button).performClick();
            CallTestSupport.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.leave_dialog_bt_end).performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> bob.isHungUp() && carol.isHungUp() && dave.isHungUp(), WAIT_MS));
        }
    }

    /** The host's End: its title above its three buttons, each with its word, inside the dialog. */
    @Test
    public void hostsEndDialogHasItsTitleOnTopAndItsButtonsWords() throws Exception {
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002")) {
            assertTrue(LoginTestSupport.idleUntil(() -> line().getMemberCount() == 2 && line().isMeHost(), WAIT_MS));
            mCall.findViewById(R.id.sheet_end_button).performClick();
            CallTestSupport.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            UiTestSupport.picture(dialog.getWindow().getDecorView(), "meeting-end-dialog");
            UiTestSupport.assertTitleOnTopOfWordedButtons(dialog, R.id.leave_dialog_title,
                    R.id.leave_dialog_bt_cancel, R.id.leave_dialog_bt_end, R.id.leave_dialog_bt_leave);
        }
    }

    /** The host's Invitees tab: a row for each invitee not on the room, and Invite all with its word. */
    @Test
    public void inviteesTabListsTheAbsentInviteesAndInviteAll() throws Exception {
        mLogin.server.addUser("dave", "secret-4", "1004", "Dave");
        try (RoomMember dave = new RoomMember(mLogin.server, "6300", "1004")) {
            assertTrue(LoginTestSupport.idleUntil(() -> line().getMemberCount() == 2, WAIT_MS));
            openParticipants();
            View tab = mCall.findViewById(R.id.layout_tab_right);
            assertTrue(LoginTestSupport.idleUntil(() -> tab.isShown(), WAIT_MS));
            tab.performClick();
            ListView invitees = mCall.findViewById(R.id.meeting_invitees_list);
            TextView inviteAll = mCall.findViewById(R.id.bt_invite_all);
            assertTrue(LoginTestSupport.idleUntil(() -> invitees.getChildCount() == 2 && inviteAll.isShown(), WAIT_MS));
            UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-invitees");
            assertTrue(inviteAll.getText().length() > 0 && UiTestSupport.showsInWindow(inviteAll));
            for (int i = 0; i < 2; i++) {
                View row = invitees.getChildAt(i);
                assertTrue(UiTestSupport.showsInWindow(row));
                TextView name = row.findViewById(R.id.meeting_invitees_tv_name);
                assertTrue(name.getText().length() > 0 && UiTestSupport.showsInWindow(name));
                int[] nameAt = new int[2];
                int[] inviteAt = new int[2];
                name.getLocationInWindow(nameAt);
                row.findViewById(R.id.meeting_invitees_iv_invite).getLocationInWindow(inviteAt);
                assertTrue(nameAt[0] < inviteAt[0]); // side by side, not stacked
            }
        }
    }

    /** Opens the share menu's whiteboard or document, whose page loads from the server at that path. */
    private WebView openShared(int button, String path) throws Exception {
        mCall.findViewById(R.id.sheet_share_row).performClick();
        CallTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return sharedPage(path);
    }

    /** The shared page on the call screen, once it has loaded the server's page at that path. */
    private WebView sharedPage(String path) throws Exception {
        WebView[] page = new WebView[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (page[0] = findWebView(mCall.getWindow().getDecorView())) != null
                && shadowOf(page[0]).getLastLoadedUrl() != null, WAIT_MS));
        String url = shadowOf(page[0]).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://" + mLogin.server.address() + path + "?"));
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        assertTrue(http.getContentType().startsWith("text/html"));
        return page[0];
    }

    /** The page posts a message to the app's bridge of that name, as its script does. */
    private static void post(WebView page, String bridge, String json) {
        ((BaseJavascriptInterface) shadowOf(page).getJavascriptInterface(bridge)).postMessage(json);
        CallTestSupport.idle();
    }

    /** "Stop sharing" shows while the user shares, and its dialog's end stops the share. */
    private void stopSharing(String picture) throws Exception {
        View stop = mCall.findViewById(R.id.meeting_bt_stop_share);
        assertTrue(LoginTestSupport.idleUntil(() -> UiTestSupport.showsInWindow(stop), WAIT_MS));
        UiTestSupport.picture(mCall.getWindow().getDecorView(), picture);
        stop.performClick();
        CallTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> !line().isLocalSharing() && !stop.isShown(), WAIT_MS));
    }

    /** The host removes Bob from the room: his call ends, and he is gone from Carol's and the host's list. */
    @Test
    public void hostRemovesAMemberWhoseCallEnds() throws Exception {
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002");
                RoomMember carol = new RoomMember(mLogin.server, "6300", "1003")) {
            ListView members = openParticipants();
            assertTrue(LoginTestSupport.idleUntil(() -> names(members).size() == 3 && line().isMeHost(), WAIT_MS));
            tapMember(members, "Bob");
            choose(2); // remove
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> bob.isHungUp() && !carol.seesName("1002", "Bob")
                    && names(members).size() == 2 && !names(members).contains("Bob"), WAIT_MS));
            assertFalse(carol.isHungUp());
            UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-participants-removed");
        }
    }

    /**
     * The host hands the host's role to Carol, whom the room then names host instead of the user;
     * once she has left, the user takes it back with the meeting's host code, asked for in a dialog
     * whose field says so.
     */
    @Test
    public void hostHandsTheRoleToAMemberAndTakesItBackWithTheHostCode() throws Exception {
        mLogin.server.setMeetingHostCode(mMeeting, "2468");
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002");
                RoomMember carol = new RoomMember(mLogin.server, "6300", "1003")) {
            ListView members = openParticipants();
            assertTrue(LoginTestSupport.idleUntil(() -> names(members).size() == 3 && line().isMeHost(), WAIT_MS));
            tapMember(members, "Carol");
            choose(0); // make host
            View take = mCall.findViewById(R.id.member_bt_host_meeting);
            assertTrue(LoginTestSupport.idleUntil(() -> bob.seesHost("1003") && !bob.seesHost(LoginTestSupport.EXTENSION)
                    && !line().isMeHost(), WAIT_MS));
            assertFalse(take.isShown()); // none but the host has the controls while there is one
            carol.close();
            assertTrue(LoginTestSupport.idleUntil(() -> names(members).size() == 2 && take.isShown(), WAIT_MS));
            take.performClick();
            Dialog[] dialog = new Dialog[1];
            assertTrue(LoginTestSupport.idleUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof InputDialog
                    && dialog[0].isShowing(), WAIT_MS));
            EditText code = dialog[0].findViewById(R.id.dialog_input_ed);
            assertEquals(mCall.getString(R.string.host_code), String.valueOf(code.getHint()));
            UiTestSupport.picture(dialog[0].getWindow().getDecorView(), "meeting-host-code-dialog");
            code.setText("2468");
            dialog[0].findViewById(R.id.dialog_input_bt_ok).performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> line().isMeHost() && bob.seesHost(LoginTestSupport.EXTENSION), WAIT_MS));
        }
    }

    /** The user renames themself from their own row; their list and the others show the new name. */
    @Test
    public void userRenamesThemselfAndTheOthersSeeIt() throws Exception {
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002");
                RoomMember carol = new RoomMember(mLogin.server, "6300", "1003")) {
            ListView members = openParticipants();
            assertTrue(LoginTestSupport.idleUntil(() -> names(members).size() == 3, WAIT_MS));
            tapMember(members, LoginTestSupport.NAME);
            choose(3); // rename
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText name = dialog.findViewById(R.id.dialog_input_ed);
            assertNull(name.getHint()); // the host code's hint is not the rename's
            name.setText("Alice Cooper");
            dialog.findViewById(R.id.dialog_input_bt_ok).performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> bob.seesName(LoginTestSupport.EXTENSION, "Alice Cooper")
                    && carol.seesName(LoginTestSupport.EXTENSION, "Alice Cooper")
                    && names(members).stream().anyMatch(n -> n.contains("Alice Cooper")), WAIT_MS));
            UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-participants-renamed");
        }
    }

    /** The host's Record starts the room's recording and, once confirmed, stops it; the bar and the room follow. */
    @Test
    public void hostStartsAndStopsTheRecording() throws Exception {
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002")) {
            assertTrue(LoginTestSupport.idleUntil(() -> line().getMemberCount() == 2 && line().isMeHost(), WAIT_MS));
            View record = mCall.findViewById(R.id.sheet_record_row);
            TextView word = mCall.findViewById(R.id.sheet_record_row_text_view);
            record.performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> line().isRecord() && bob.seesRecording()
                    && mCall.getString(R.string.stop_audio_record).contentEquals(word.getText()), WAIT_MS));
            UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-recording");
            record.performClick();
            CallTestSupport.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> !line().isRecord() && !bob.seesRecording()
                    && mCall.getString(R.string.audio_record).contentEquals(word.getText()), WAIT_MS));
        }
    }

    /** Camera turns the user's video on and off in the room, as the others on it see. */
    @Test
    public void cameraTurnsTheUsersVideoOnAndOffAsTheOthersSee() throws Exception {
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002")) {
            assertTrue(LoginTestSupport.idleUntil(() -> line().getMemberCount() == 2, WAIT_MS));
            View camera = mCall.findViewById(R.id.sheet_video_button);
            camera.performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> bob.seesVideo(LoginTestSupport.EXTENSION)
                    && line().isCameraSharing() && camera.isEnabled(), WAIT_MS));
            UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-camera-on");
            camera.performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> !bob.seesVideo(LoginTestSupport.EXTENSION)
                    && !line().isCameraSharing() && camera.isEnabled(), WAIT_MS));
        }
    }

    /**
     * The host locks the meeting from the participants' More: the lock shows and a new caller is
     * refused; unlocked, the next one gets in.
     */
    @Test
    public void hostLocksTheMeetingAndANewCallerIsRefused() throws Exception {
        mLogin.server.addUser("dave", "secret-4", "1004", "Dave");
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002");
                RoomMember carol = new RoomMember(mLogin.server, "6300", "1003")) {
            openParticipants();
            assertTrue(LoginTestSupport.idleUntil(() -> line().getMemberCount() == 3 && line().isMeHost(), WAIT_MS));
            moreRow(R.id.row_lock_room);
            View lock = mCall.findViewById(R.id.meeting_action_bar_lock);
            assertTrue(LoginTestSupport.idleUntil(() -> line().isRoomLock() && bob.seesLocked() && lock.getVisibility() == View.VISIBLE, WAIT_MS));
            mCall.findViewById(R.id.member_action_bar).findViewById(R.id.action_bar_layout_left).performClick(); // back to the room
            CallTestSupport.idle();
            UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-locked");
            openParticipants();
            try (RoomMember dave = new RoomMember(mLogin.server, "6300", "1004")) {
                assertTrue(LoginTestSupport.idleUntil(dave::isHungUp, WAIT_MS));
            }
            assertEquals(3, line().getMemberCount());
            moreRow(R.id.row_lock_room);
            assertTrue(LoginTestSupport.idleUntil(() -> !line().isRoomLock() && !carol.seesLocked(), WAIT_MS));
            try (RoomMember dave = new RoomMember(mLogin.server, "6300", "1004")) {
                assertTrue(LoginTestSupport.idleUntil(() -> line().getMemberCount() == 4, WAIT_MS));
                assertFalse(dave.isHungUp());
            }
        }
    }

    /**
     * The host forbids participants to unmute, allows it, and forbids it again, as the others see;
     * handed the host's role to Carol, the user mutes and can't unmute on the room.
     */
    @Test
    public void hostForbidsUnmutingAndAParticipantsUnmuteIsRefused() throws Exception {
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002");
                RoomMember carol = new RoomMember(mLogin.server, "6300", "1003")) {
            ListView members = openParticipants();
            assertTrue(LoginTestSupport.idleUntil(() -> names(members).size() == 3 && line().isMeHost(), WAIT_MS));
            assertTrue(line().isAllowUnmute());
            moreRow(R.id.row_allow_user_unmute);
            assertTrue(LoginTestSupport.idleUntil(() -> !line().isAllowUnmute() && !bob.seesUnmuteAllowed(), WAIT_MS));
            moreRow(R.id.row_allow_user_unmute);
            assertTrue(LoginTestSupport.idleUntil(() -> line().isAllowUnmute() && bob.seesUnmuteAllowed(), WAIT_MS));
            moreRow(R.id.row_allow_user_unmute);
            assertTrue(LoginTestSupport.idleUntil(() -> !line().isAllowUnmute(), WAIT_MS));

            tapMember(members, "Carol");
            choose(0); // make host
            assertTrue(LoginTestSupport.idleUntil(() -> !line().isMeHost() && bob.seesHost("1003"), WAIT_MS));
            View mic = mCall.findViewById(R.id.sheet_audio_button);
            mic.performClick();
            assertTrue(LoginTestSupport.idleUntil(() -> carol.seesMuted(LoginTestSupport.EXTENSION), WAIT_MS));
            mic.performClick();
            LoginTestSupport.idleUntil(() -> false, 2_000);
            assertTrue(carol.seesMuted(LoginTestSupport.EXTENSION) && line().getMe().isMuted());
        }
    }

    /** The host focuses the room on Bob's video and cancels it; the others' conference state shows it. */
    @Test
    public void hostFocusesOnAMembersVideoAndCancelsIt() throws Exception {
        try (RoomMember bob = new RoomMember(mLogin.server, "6300", "1002");
                RoomMember carol = new RoomMember(mLogin.server, "6300", "1003")) {
            ListView members = openParticipants();
            assertTrue(LoginTestSupport.idleUntil(() -> names(members).size() == 3 && line().isMeHost(), WAIT_MS));
            tapMember(members, "Bob");
            choose(10); // focus on this video
            assertTrue(LoginTestSupport.idleUntil(() -> carol.seesFocus("1002") && bob.seesFocus("1002"), WAIT_MS));
            tapMember(members, "Bob");
            UiTestSupport.picture(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "meeting-host-menu-focused");
            choose(11); // cancel the focus
            assertTrue(LoginTestSupport.idleUntil(() -> !carol.seesFocus("1002") && !bob.seesFocus("1002"), WAIT_MS));
        }
    }

    /**
     * Bob writes in the meeting's chat; the host ends the meeting and, from its history detail,
     * forwards the meeting's chat history to Carol, who gets its messages.
     */
    @Test
    public void endedMeetingsChatHistoryIsForwardedToCarol() throws Exception {
        ImPeer carol = ImPeer.login(mLogin.server.address(), "carol", "secret-3");
        ImPeer bob = null;
        try {
            carol.sendText(carol.createSession(LoginTestSupport.USER), "hello");
            assertTrue(LoginTestSupport.idleUntil(() -> IMSDK.instance(mCall).isLoginSuccess(IMSDK.ACCOUNT_CONF), WAIT_MS));
            bob = ImPeer.joinMeeting(mLogin.server.address(), "bob", "secret-2", line().getUUID());
            bob.sendText(bob.firstSession(), "ship on friday");
            MeetingDetailActivity detail = endAndOpenHistoryDetail();
            View forward = detail.findViewById(R.id.action_bar).findViewById(R.id.action_bar_layout_right);
            UiTestSupport.picture(detail.getWindow().getDecorView(), "meeting-history-forward");
            // the icon says "no chat history" until the server has counted the meeting's chat
            Intent[] pick = new Intent[1];
            assertTrue(LoginTestSupport.idleUntil(() -> {
                forward.performClick();
                ShadowActivity.IntentForResult started;
                while ((started = shadowOf(detail).getNextStartedActivityForResult()) != null) {
                    if (started.intent.getComponent() != null
                            && ChatForwardActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                        pick[0] = started.intent;
                    }
                }
                return pick[0] != null;
            }, WAIT_MS));
            ChatForwardActivity picker = ChatMessageActionsTest.pickCarol(pick[0], "hello");
            picker.findViewById(R.id.btn_send).performClick();
            JsonObject merged = ChatTestSupport.awaitMessage(carol, im -> im.get("msgType").getAsInt() == 5);
            assertTrue(merged.toString(), merged.get("msgBody").getAsString().contains("ship on friday"));
            // The picker finished itself; a device destroys it, which takes the invite component
            // (one per process, as the later tests' invite pickers use it) out of its forward mode.
            assertTrue(picker.isFinishing());
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(picker);
        } finally {
            carol.closeBlocking();
            if (bob != null) {
                bob.closeBlocking();
            }
        }
    }

    /** Tapping the meeting's title shows its network status with the call's figures: its audio's loss each way. */
    @Test
    public void networkStatusShowsTheCallsFigures() throws Exception {
        assertTrue(LoginTestSupport.idleUntil(() -> line().isMeHost() && !line().isOnMute(), WAIT_MS));
        mCall.findViewById(R.id.meeting_layout_title_parent).performClick();
        CallTestSupport.idle();
        Dialog status = ShadowDialog.getLatestDialog();
        TextView up = status.findViewById(R.id.network_tv_audio_up);
        TextView down = status.findViewById(R.id.network_tv_audio_down);
        assertTrue(LoginTestSupport.idleUntil(() -> "0.00%".contentEquals(up.getText()) && "0.00%".contentEquals(down.getText()), WAIT_MS));
        UiTestSupport.picture(status.getWindow().getDecorView(), "meeting-network-status");
    }

    /** The ended meeting's chat icon makes a group chat with its invitees. */
    @Test
    public void endedMeetingsDetailMakesAChatWithItsInvitees() throws Exception {
        MeetingDetailActivity detail = endAndOpenHistoryDetail();
        View chat = detail.findViewById(R.id.action_bar_ib_right);
        assertTrue(LoginTestSupport.idleUntil(chat::isShown, WAIT_MS));
        chat.performClick();
        ChatGroupCreateActivity create = Robolectric.buildActivity(ChatGroupCreateActivity.class,
                ChatTestSupport.nextStarted(detail, ChatGroupCreateActivity.class)).setup().visible().get();
        String members = ChatTestSupport.screenText(create.getWindow().getDecorView());
        UiTestSupport.picture(create.getWindow().getDecorView(), "meeting-chat-invitees");
        assertTrue(members, members.contains("Bob") && members.contains("Carol"));
    }

    /** The host ends the meeting (alone on the room) and opens its detail from the meetings history. */
    private MeetingDetailActivity endAndOpenHistoryDetail() {
        assertTrue(LoginTestSupport.idleUntil(() -> line().isMeHost(), WAIT_MS));
        mCall.findViewById(R.id.sheet_end_button).performClick();
        CallTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(LoginTestSupport.idleUntil(() -> CallTestSupport.startedCallScreen() == null && mCall.isFinishing(), WAIT_MS));

        mHome.findViewById(R.id.meeting_list_history).performClick();
        MeetingHistoryFragment history = (MeetingHistoryFragment) mHome.getFragmentManager().findFragmentByTag("other");
        ListView ended = history.getView().findViewById(R.id.meeting_list_listview);
        assertTrue(LoginTestSupport.idleUntil(() -> ended.getCount() == 1, WAIT_MS));
        ended.performItemClick(ended.getAdapter().getView(0, null, ended), 0, 0);
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        while (!MeetingDetailActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(mHome).getNextStartedActivity();
        }
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().visible().get();
        TextView subject = detail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> "Stand-up".contentEquals(subject.getText()), WAIT_MS));
        return detail;
    }

    /** Opens the participants' More and taps that row; a second tap within a second would be dropped. */
    private void moreRow(int row) {
        LoginTestSupport.idleUntil(() -> false, 1_100);
        mCall.findViewById(R.id.member_bt_more).performClick();
        CallTestSupport.idle();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(UiTestSupport.showsInWindow(more.findViewById(row)));
        more.findViewById(row).performClick();
        CallTestSupport.idle();
    }

    /** Invite → Invite link shows the room's pop-up with its number and password; its copy holds the join address. */
    @Test
    public void inviteLinkShowsTheRoomsNumberPasswordAndJoinAddress() throws Exception {
        mLogin.server.setMeetingPassword(mMeeting, "1357");
        openParticipants();
        mCall.findViewById(R.id.member_action_bar).findViewById(R.id.action_bar_layout_right).performClick();
        CallTestSupport.idle();
        choose(4); // invite link
        Dialog[] pop = new Dialog[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (pop[0] = ShadowDialog.getLatestDialog()) instanceof InviteLinkPop
                && pop[0].isShowing(), WAIT_MS));
        assertEquals("1357", ((TextView) pop[0].findViewById(R.id.invite_link_tv_password)).getText().toString());
        assertEquals("6300", ((TextView) pop[0].findViewById(R.id.invite_link_tv_conf_number)).getText().toString());
        UiTestSupport.picture(pop[0].getWindow().getDecorView(), "meeting-invite-link");
        pop[0].findViewById(R.id.invite_link_layout_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) mCall.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("https://" + mLogin.server.address() + "/gswave/#/join/anonymous/6300/" + mMeeting + "/0")
                && copied.contains("1357"));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Books a meeting of the user's that runs now in room 6300, with Bob and Carol invited, joins it
     * from its detail and opens the call screen.
     */
    private void joinFromDetail(String subject) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        mMeeting = mLogin.server.addMeeting(LoginTestSupport.USER, subject, utc.format(now - 600_000), utc.format(now + 3_600_000));
        mLogin.server.inviteToMeeting(mMeeting, "1002", "1003");
        SmartRefreshLayout refresh = mHome.findViewById(R.id.meeting_list_refresh);
        ListView list = mHome.findViewById(R.id.meeting_list_listview);
        // pulled again until it lists the meeting: a pull while the tab's first load runs is ignored
        assertTrue(LoginTestSupport.idleUntil(() -> {
            if (list.getAdapter() != null && list.getAdapter().getCount() == 1) {
                return true;
            }
            if (refresh.getState() == RefreshState.None) {
                refresh.autoRefresh();
            }
            return false;
        }, WAIT_MS));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        while (!MeetingDetailActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(mHome).getNextStartedActivity();
        }
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
        View join = detail.findViewById(R.id.meeting_detail_bt_join);
        TextView shown = detail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> join.getVisibility() == View.VISIBLE
                && subject.contentEquals(shown.getText()), WAIT_MS));
        LoginTestSupport.idleUntil(() -> false, 1_100);
        join.performClick();
        Intent[] call = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, WAIT_MS));
        mLine = call[0].getIntExtra("line", -1);
        mScreen = CallTestSupport.open(call[0]);
        mCall = mScreen.get();
        // the room's conference information has come
        assertTrue(LoginTestSupport.idleUntil(() -> line().getConferenceInfo() != null, WAIT_MS));
    }

    private LineObj line() {
        return LineStatusBase.instance().getLineObj(mLine);
    }

    private ListView openParticipants() {
        mCall.findViewById(R.id.sheet_member_button).performClick();
        CallTestSupport.idle();
        return mCall.findViewById(R.id.member_list);
    }

    /** Opens the host's menu on the member whose row's name holds that text. */
    private static void tapMember(ListView members, String name) {
        List<String> names = names(members);
        for (int row = 0; row < names.size(); row++) {
            if (names.get(row).contains(name)) {
                members.performItemClick(members.getAdapter().getView(row, null, members), row, row);
            }
        }
        CallTestSupport.idle();
    }

    /** Taps the row of that type (its member_item tag) in the menu shown last. */
    private static void choose(int type) {
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.host_control_listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (Integer.valueOf(type).equals(item.getTag(R.id.member_item))) {
                menu.performItemClick(item, i, i);
            }
        }
        CallTestSupport.idle();
    }

    private static List<String> names(ListView members) {
        List<String> names = new ArrayList<>();
        for (int i = 0; members.getAdapter() != null && i < members.getAdapter().getCount(); i++) {
            Object item = members.getAdapter().getItem(i);
            if (item instanceof User) {
                names.add(((TextView) members.getAdapter().getView(i, null, members)
                        .findViewById(R.id.member_item_tv_name)).getText().toString());
            }
        }
        return names;
    }

    /** The screen-share service killed by the system is not restarted with a null intent: its grant went with it. */
    @Test
    public void screenShareServiceIsNotRestartedWithoutItsGrant() {
        ScreenRecorderService service = Robolectric.buildService(ScreenRecorderService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
    }
}
