package com.cynonex.wave.ucm.ui.phone;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatConfActivity;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatVotingListDialog;
import com.cynonex.wave.ucm.ui.vote.VoteFragment;
import com.cynonex.wave.ucm.ui.vote.VoteView;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The chat of a running meeting, joined from the meetings tab, with another participant (bob) in the room. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingChatTest {

    private static final long WAIT_MS = 40_000;

    private LoginTestSupport mLogin;
    private ImPeer mBob;
    private ImPeer mPage;
    private CallActivity mCall;
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mCall = joinInstantMeeting();
        mBob = ImPeer.joinMeeting(mLogin.server.address(), "bob", ChatTestSupport.BOB_PASSWORD, mLineConf);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : mScreens) {
            screen.pause().stop().destroy(); // the next test's meeting opens its own
        }
        CallTestSupport.endCalls();
        if (mBob != null) {
            mBob.closeBlocking();
        }
        if (mPage != null) {
            mPage.closeBlocking();
        }
        if (mLogin != null) {
            mLogin.stop();
        }
    }

    /** The meeting's chat: a text goes out to another participant, and one of theirs shows. */
    @Test
    public void meetingChatReachesTheOtherParticipantAndShowsTheirs() throws Exception {
        long session = mBob.firstSession();
        ChatConfActivity chat = openMeetingChat();

        ChatTestSupport.send(chat, "Slides are up");
        assertEquals(session, ChatTestSupport.awaitMessage(mBob,
                im -> "Slides are up".equals(im.get("msgBody").getAsString())).get("sessionId").getAsLong());

        mBob.sendText(session, "Thanks, looking now");
        assertTrue(ChatTestSupport.screenText(chat), idleUntil(() ->
                ChatTestSupport.screenText(chat).contains("[Thanks, looking now]"), WAIT_MS));
    }

    /** A text of bob's in the meeting's chat counts on the meeting screen's Chat button, until the chat is opened. */
    @Test
    public void aTextInTheMeetingChatCountsOnTheChatButtonUntilTheChatIsOpened() throws Exception {
        TextView count = mCall.findViewById(R.id.sheet_chat_unread_text_view);
        mBob.sendText(mBob.firstSession(), "Can you hear me?");
        assertTrue(idleUntil(() -> count.isShown() && "1".contentEquals(count.getText()), WAIT_MS));
        UiTestSupport.picture(mCall.getWindow().getDecorView(), "meeting-chat-unread");

        ChatConfActivity chat = openMeetingChat();
        assertTrue(idleUntil(() -> ChatTestSupport.screenText(chat).contains("[Can you hear me?]") && !count.isShown(), WAIT_MS));
        chat.onBackPressed();
        assertFalse(count.isShown());
    }

    /**
     * A poll in the meeting: bob makes one; its card in alice's meeting chat opens the poll page at
     * it, where she votes; when bob ends it, the result shows.
     */
    @Test
    public void meetingPollIsVotedAndItsResultShows() throws Exception {
        int pollId = createLunchPoll();

        ChatConfActivity chat = openMeetingChat();
        // the card's button reads the poll's state, which the meeting's session brought (open, not voted):
        // the vote label without its brackets
        String voteLabel = chat.getString(R.string.chat_message_type_vote).replace("[", "").replace("]", "");
        assertTrue(ChatTestSupport.screenText(chat), idleUntil(() ->
                ChatTestSupport.screenText(chat).contains("[Lunch?][1.Pizza][2.Sushi][" + voteLabel + "]"), WAIT_MS));
        chat.findViewById(R.id.btn_vote).performClick();
        VoteFragment page = openedPage(chat, VoteFragment.VOTE_FRAGMENT_TAG, "voting", pollId);

        // The page votes over its own meeting login, as the user's choice; bob ends the poll.
        mPage = ImPeer.joinMeeting(mLogin.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD, mLineConf);
        JsonObject vote = new JsonObject();
        vote.addProperty("action", "submitPoll");
        vote.addProperty("pollId", pollId);
        vote.addProperty("answer", 0);
        assertEquals(0, mPage.ask(vote).get("errorCode").getAsInt());
        JsonObject end = new JsonObject();
        end.addProperty("action", "endPoll");
        end.addProperty("pollId", pollId);
        mBob.ask(end);
        page.dismiss();
        assertTrue(ChatTestSupport.screenText(chat), idleUntil(() -> ChatTestSupport.screenText(chat).contains(
                "[Lunch?][1.Pizza (100%)][2.Sushi (0%)][" + chat.getString(R.string.chat_view_vote_result) + "]"), WAIT_MS));
    }

    /** The chip above the meeting chat's input says a poll is going while one is open, and leaves once it ends. */
    @Test
    public void pollChipShowsWhileAPollIsOpen() throws Exception {
        int pollId = createLunchPoll();

        ChatConfActivity chat = openMeetingChat();
        TextView chip = chat.findViewById(R.id.tv_message_input_expand_shortcut_vote);
        assertTrue(idleUntil(() -> chip.isShown(), WAIT_MS));
        assertEquals(chat.getString(R.string.chat_vote_going), chip.getText().toString());

        JsonObject end = new JsonObject();
        end.addProperty("action", "endPoll");
        end.addProperty("pollId", pollId);
        mBob.ask(end);
        assertTrue(idleUntil(() -> !chip.isShown(), WAIT_MS));
    }

    /**
     * A questionnaire of bob's shows the questionnaire chip (not the poll chip) with its count; the
     * chip lists the open questionnaires, and the one picked opens on the poll page to be filled in.
     */
    @Test
    public void questionnaireChipOpensTheOpenQuestionnaire() throws Exception {
        int pollId = createPoll(mBob, 2, "Feedback?");

        ChatConfActivity chat = openMeetingChat();
        TextView chip = chat.findViewById(R.id.tv_message_input_expand_shortcut_qa);
        TextView count = chat.findViewById(R.id.tv_message_input_expand_shortcut_qa_dot);
        assertTrue(idleUntil(() -> chip.isShown() && count.isShown(), WAIT_MS));
        assertEquals("1", count.getText().toString());
        assertFalse(chat.findViewById(R.id.tv_message_input_expand_shortcut_vote).isShown());
        UiTestSupport.picture(chat.getWindow().getDecorView(), "meeting-chat-questionnaire-chip");

        chip.performClick();
        CallTestSupport.idle();
        ChatVotingListDialog list = (ChatVotingListDialog) chat.getSupportFragmentManager().findFragmentByTag(ChatVotingListDialog.TAG);
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        assertEquals(chat.getString(R.string.chat_questionnaire_going),
                ((TextView) list.getView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(ChatTestSupport.screenText(rows), ChatTestSupport.screenText(rows).contains("[Feedback?]"));
        rows.getChildAt(0).performClick();
        openedPage(chat, "ChatVotingListDialog", "qnaire", pollId);
    }

    /** With more open questionnaires than the list shows, it opens on the newest, the last one. */
    @Test
    public void theQuestionnaireListShowsTheNewest() throws Exception {
        for (int i = 1; i <= 12; i++) {
            createPoll(mBob, 2, "Survey " + i);
        }
        ChatConfActivity chat = openMeetingChat();
        TextView chip = chat.findViewById(R.id.tv_message_input_expand_shortcut_qa);
        assertTrue(idleUntil(() -> chip.isShown(), WAIT_MS));
        chip.performClick();
        CallTestSupport.idle();
        ChatVotingListDialog list = (ChatVotingListDialog) chat.getSupportFragmentManager().findFragmentByTag(ChatVotingListDialog.TAG);
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        assertTrue(ChatTestSupport.screenText(rows), idleUntil(() -> ChatTestSupport.screenText(rows).contains("[Survey 12]"), WAIT_MS));
    }

    /**
     * alice's own questionnaire and poll: her card opens their results, so her message menu fills
     * them in (Fill in, Vote) and gives the questionnaire's detail, where its link is copied.
     */
    @Test
    public void sendersMenuFillsInTheirQuestionnaireAndPoll() throws Exception {
        mPage = ImPeer.joinMeeting(mLogin.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD, mLineConf);
        int questionnaire = createPoll(mPage, 2, "Feedback?");
        int poll = createPoll(mPage, 1, "Lunch?");
        ChatConfActivity chat = openMeetingChat();
        String result = "[" + chat.getString(R.string.chat_view_vote_result) + "]";
        assertTrue(ChatTestSupport.screenText(chat), idleUntil(() -> ChatTestSupport.screenText(chat).contains(
                "[Feedback?][1.Feedback?]" + result) && ChatTestSupport.screenText(chat).contains("[Lunch?][1.Pizza][2.Sushi]" + result), WAIT_MS));

        ChatTestSupport.menu(chat, "Feedback?", "Fill in");
        openedPage(chat, VoteFragment.VOTE_FRAGMENT_TAG, "qnaire", questionnaire).dismiss();
        ChatTestSupport.menu(chat, "Feedback?", "Copy link");
        openedPage(chat, VoteFragment.VOTE_FRAGMENT_TAG, "qnaireDetail", questionnaire).dismiss();
        ChatTestSupport.menu(chat, "Lunch?", "Vote");
        openedPage(chat, VoteFragment.VOTE_FRAGMENT_TAG, "voting", poll).dismiss();
        chat.findViewById(R.id.btn_vote).performClick(); // her questionnaire's card: its result
        openedPage(chat, VoteFragment.VOTE_FRAGMENT_TAG, "qnaireDetail", questionnaire);
    }

    /**
     * The poll page shown under this tag, once loaded, taken to the page for the poll (its script
     * names the page and the poll).
     */
    private VoteFragment openedPage(ChatConfActivity chat, String tag, String toPage, int pollId) {
        chat.getFragmentManager().executePendingTransactions();
        VoteFragment page = (VoteFragment) chat.getFragmentManager().findFragmentByTag(tag);
        VoteView view = page.getView().findViewById(R.id.vote_view);
        // The page tells the app it has loaded; the app then takes it to the poll.
        view.onEvent("{\"type\":\"" + VoteView.MESSAGE_VOTE_LOADED + "\"}");
        CallTestSupport.idle();
        String script = shadowOf(view.getVoteWebView()).getLastLoadedUrl().replace("\\", "");
        assertTrue(script, script.contains("\"toPage\":\"" + toPage + "\"") && script.contains("\"pollId\":" + pollId));
        return page;
    }

    /** Bob makes the poll "Lunch?" (Pizza, Sushi) in the meeting, as the server's poll page does; gives its id. */
    private int createLunchPoll() throws Exception {
        return createPoll(mBob, 1, "Lunch?");
    }

    /** The login makes a poll (type 1) or questionnaire (2) with this subject and options Pizza and Sushi. */
    private static int createPoll(ImPeer by, int type, String subject) throws Exception {
        JsonObject poll = new JsonObject();
        poll.addProperty("action", "createPoll");
        poll.addProperty("pollType", type);
        poll.addProperty("subject", subject);
        JsonArray options = new JsonArray();
        options.add("Pizza");
        options.add("Sushi");
        poll.add("options", options);
        return by.ask(poll).get("pollId").getAsInt();
    }

    /** Taps Chat on the meeting screen once the meeting's IM login has named its chat session. */
    private ChatConfActivity openMeetingChat() {
        Application app = RuntimeEnvironment.getApplication();
        // until then Chat answers "The meeting is still starting; try again in a moment"
        assertTrue(idleUntil(() -> IMSDK.instance(app).getMeetingSession() != null, WAIT_MS));
        mCall.findViewById(R.id.sheet_chat_button).performClick();
        ActivityController<ChatConfActivity> chat = Robolectric.buildActivity(ChatConfActivity.class,
                ChatTestSupport.nextStarted(mCall, ChatConfActivity.class)).setup().visible();
        mScreens.add(0, chat);
        return chat.get();
    }

    /** The conference id of the meeting line, which a second participant's meeting login names too. */
    private String mLineConf;

    /** alice logs in and joins room 6300 from the meetings tab. */
    private CallActivity joinInstantMeeting() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        mLogin = new LoginTestSupport();
        mLogin.server.addUser("bob", ChatTestSupport.BOB_PASSWORD, "1002", "Bob");
        mLogin.server.addRoom("6300");
        HomeActivity home = UiTestSupport.openHome(mLogin.login());
        home.findViewById(R.id.conference_layout).performClick();
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(R.id.meeting_list_layout_instant_meeting).performClick();
        TextView room = home.findViewById(R.id.instant_tv_room);
        assertTrue(idleUntil(() -> "6300".contentEquals(room.getText()), WAIT_MS));
        idleUntil(() -> false, 1_100); // a tap within 1 s of the last is dropped
        home.findViewById(R.id.instant_bt_join).performClick();
        Intent[] intent = new Intent[1];
        assertTrue(idleUntil(() -> (intent[0] = CallTestSupport.startedCallScreen()) != null, WAIT_MS));
        ActivityController<CallActivity> screen = CallTestSupport.open(intent[0]);
        mScreens.add(screen);
        CallActivity call = screen.get();
        int line = intent[0].getIntExtra("line", -1);
        LineObj lineObj = LineStatusBase.instance().getLineObj(line);
        // the engine reports the room's conference information, which names the conference
        assertTrue(idleUntil(() -> lineObj.getConferenceInfo() != null, WAIT_MS));
        mLineConf = lineObj.getUUID();
        return call;
    }
}
