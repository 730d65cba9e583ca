package com.cynonex.wave.ucm.ui.phone;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatConfActivity;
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

import java.util.ArrayList;
import java.util.List;

/** The chat of a running meeting, joined from the meetings tab, with another participant (bob) in the room. */
@RunWith(RobolectricTestRunner.class)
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
        chat.getFragmentManager().executePendingTransactions();
        VoteFragment page = (VoteFragment) chat.getFragmentManager().findFragmentByTag(VoteFragment.VOTE_FRAGMENT_TAG);
        VoteView view = page.getView().findViewById(R.id.vote_view);
        // The page tells the app it has loaded; the app then takes it to this poll's voting.
        view.onEvent("{\"type\":\"" + VoteView.MESSAGE_VOTE_LOADED + "\"}");
        CallTestSupport.idle();
        String script = shadowOf(view.getVoteWebView()).getLastLoadedUrl();
        assertTrue(script, script.contains("voting") && script.replace("\\", "").contains("\"pollId\":" + pollId));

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

    /** Bob makes the poll "Lunch?" (Pizza, Sushi) in the meeting, as the server's poll page does; gives its id. */
    private int createLunchPoll() throws Exception {
        JsonObject poll = new JsonObject();
        poll.addProperty("action", "createPoll");
        poll.addProperty("subject", "Lunch?");
        JsonArray options = new JsonArray();
        options.add("Pizza");
        options.add("Sushi");
        poll.add("options", options);
        return mBob.ask(poll).get("pollId").getAsInt();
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
