/*
 * Robolectric tests that open the dialer's voicemail tab and check its list, its play state, its
 * layout and the ways into it. Each test seeds calls or messages on support.server, logs in
 * through LoginTestSupport and opens home from that login. Most tests go through
 * openVoiceMailTabWithBobAndDave, then find the VoiceMailFragment by DialerFragment.TAG_VOICE_MAIL
 * in the dialer's child fragment manager. They poll with LoginTestSupport.idleUntil until the
 * adapter or its laid-out rows reach the state being asserted.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.call.DialerFragment;
import com.cynonex.wave.ucm.ui.call.calls.CallsAdapter;
import com.cynonex.wave.ucm.ui.call.calls.CallsButtonType;
import com.cynonex.wave.ucm.ui.call.calls.CallsData;
import com.cynonex.wave.ucm.ui.call.calls.CallsFragment;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The voicemail tab: the messages in the user's box, newest first; playing one marks it heard. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VoiceMailFragmentTest {

    /**
     * Maps a position in a calls row's button list to the view id of that button, so index i of
     * CallsData.getButtonList() is tapped through BUTTONS[i].
     */
    private static final int[] BUTTONS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4};

    /**
     * A new instance is made before each test and stopped after it, so the server and the messages
     * seeded on it belong to one test only.
     */
    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        // Stops what setUp started, so the next test begins with a fresh server.
        support.stop();
    }

    @Test
    public void voicemailTabListsTheMessagesAndPlayingOneMarksItHeard() {
        // The helper has already tapped the voicemail tab, so the fragment under TAG_VOICE_MAIL
        // exists once it returns.
        DialerFragment dialer = openVoiceMailTabWithBobAndDave();
        VoiceMailFragment voiceMail = (VoiceMailFragment) dialer.getChildFragmentManager()
                .findFragmentByTag(DialerFragment.TAG_VOICE_MAIL);
        RecyclerView list = voiceMail.getView().findViewById(R.id.recycler_view);
        VoiceMailAdapter adapter = (VoiceMailAdapter) list.getAdapter();
        // idleUntil runs the looper until the condition holds or 30 s pass, and returns whether it
        // held; assertTrue turns a timeout into a failure with this message.
        assertTrue("the messages did not show", LoginTestSupport.idleUntil(() -> adapter.getItemCount() == 2, 30_000));
        // With messages present, the view group disabled_group stays hidden.
        assertEquals(View.GONE, voiceMail.getView().findViewById(R.id.disabled_group).getVisibility());
        // Bob's message is 600 s old and Dave's is 60 s old, so newest first puts Dave at position
        // 0 and Bob at 1.
        assertEquals("Bob", adapter.getItem(1).getTitle());
        // Rows are laid out after the adapter fills, so the test waits for a child view before
        // reading the first row's title.
        LoginTestSupport.idleUntil(() -> list.getChildCount() > 0, 30_000);
        assertEquals("Dave", text(list.getChildAt(0), R.id.title_text_view));

        assertTrue(adapter.getItem(0).isUnread());
        // Tapping the top row plays Dave's message; the assertions then expect only that item to
        // lose its unread flag, while Bob's at position 1 stays unread.
        list.getChildAt(0).performClick();
        assertTrue("playing did not mark the message heard",
                LoginTestSupport.idleUntil(() -> !adapter.getItem(0).isUnread(), 30_000));
        assertTrue(adapter.getItem(1).isUnread());
    }

    /** A message played gets its sound from the server: the player takes its length, and the row plays it. */
    @Test
    public void playingAMessageGetsItsSoundFromTheServer() {
        // Called before the tab opens; the test then waits for the tapped item's load status to
        // become PLAYABLE.
        UiTestSupport.playersFetchTheirSources();
        DialerFragment dialer = openVoiceMailTabWithBobAndDave();
        VoiceMailFragment voiceMail = (VoiceMailFragment) dialer.getChildFragmentManager()
                .findFragmentByTag(DialerFragment.TAG_VOICE_MAIL);
        RecyclerView list = voiceMail.getView().findViewById(R.id.recycler_view);
        VoiceMailAdapter adapter = (VoiceMailAdapter) list.getAdapter();
        // Waits for both rows to exist as views, not only as adapter items, because the click
        // below needs the first row's view.
        assertTrue(LoginTestSupport.idleUntil(() -> list.getChildCount() == 2, 30_000));
        list.getChildAt(0).performClick();
        assertTrue("the message did not play", LoginTestSupport.idleUntil(
                () -> adapter.getItem(0).getLoadStatus() == VoiceMailLoadStatus.PLAYABLE, 30_000));
    }

    @Test
    public void voicemailTabListsTheMessagesAfterACallsRecordingsWereOpened() {
        // The server takes times in seconds, so the call is dated one hour back and the voicemail
        // one minute back.
        long now = System.currentTimeMillis() / 1000;
        support.server.addCall(LoginTestSupport.USER, "1002", "Bob", false, true, now - 3600, 65, "1002-call.wav");
        support.server.addVoiceMail(LoginTestSupport.USER, "1004", "Dave", now - 60, 5, true);
        HomeActivity home = UiTestSupport.openHome(support.login());
        // Tapping keyboard_layout brings up the dialer, which starts on its calls tab.
        home.findViewById(R.id.keyboard_layout).performClick();
        // The condition is never true, so this only runs the looper for 600 ms as a pause.
        LoginTestSupport.idleUntil(() -> false, 600);
        DialerFragment dialer = (DialerFragment) find(home, DialerFragment.class);
        CallsFragment calls = (CallsFragment) dialer.getChildFragmentManager().findFragmentByTag(DialerFragment.TAG_CALLS);
        RecyclerView history = calls.getView().findViewById(R.id.recycler_view);
        // Only one call was added, so the history has exactly one row.
        assertTrue("the history did not show", LoginTestSupport.idleUntil(() -> history.getChildCount() == 1, 30_000));
        history.getChildAt(0).performClick();
        LoginTestSupport.idleUntil(() -> false, 1_100); // the row's buttons drop taps within a second
        CallsData bob = ((CallsAdapter) history.getAdapter()).getItem(0);
        // Finds the index of the RECORD button in Bob's row and taps the view at that same index
        // through BUTTONS.
        for (int i = 0; i < bob.getButtonList().size(); i++) {
            if (bob.getButtonList().get(i).getType() == CallsButtonType.RECORD) {
                history.getChildAt(0).findViewById(BUTTONS[i]).performClick();
            }
        }
        LoginTestSupport.idleUntil(() -> false, 300);
        // Tapping the record button adds a RecordingFileFragment to home's fragment manager, found
        // here by its class.
        RecordingFileFragment recordings = (RecordingFileFragment) find(home, RecordingFileFragment.class);
        RecyclerView files = recordings.getView().findViewById(R.id.recycler_view);
        assertTrue("the recordings did not show", LoginTestSupport.idleUntil(() -> files.getChildCount() == 1, 30_000));
        ((UCMActionBar) recordings.getView().findViewById(R.id.action_bar)).getLeftParent().performClick();
        shadowOf(home).resetIsFinishing(); // Robolectric's back only finishes where the platform pops
        // Popping the back stack removes the recordings screen and returns to the dialer fetched
        // earlier.
        home.getFragmentManager().popBackStackImmediate();
        LoginTestSupport.idleUntil(() -> false, 600);

        // Switches the dialer to its voicemail tab after the trip through the recordings.
        dialer.getView().findViewById(R.id.tab_miss).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        VoiceMailFragment voiceMail = (VoiceMailFragment) dialer.getChildFragmentManager()
                .findFragmentByTag(DialerFragment.TAG_VOICE_MAIL);
        RecyclerView list = voiceMail.getView().findViewById(R.id.recycler_view);
        // Only Dave's voicemail exists, since Bob's entry is a call, so the tab must list one row.
        assertTrue("the messages did not show", LoginTestSupport.idleUntil(() -> list.getChildCount() == 1, 30_000));
        // The loading_group must be hidden once the row shows, after the detour through the
        // recordings.
        assertEquals(View.GONE, voiceMail.getView().findViewById(R.id.loading_group).getVisibility());
        assertEquals("Dave", text(list.getChildAt(0), R.id.title_text_view));
    }

    /**
     * The messages start right under the tabs; the tab's menu turns on selection, whose buttons
     * (select all, mark as read, delete) lie inside the window, the last two with their words.
     */
    @Test
    public void theListStartsUnderTheTabsAndSelectionButtonsHaveWords() {
        DialerFragment dialer = openVoiceMailTabWithBobAndDave();
        View screen = dialer.getChildFragmentManager().findFragmentByTag(DialerFragment.TAG_VOICE_MAIL).getView();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue("the messages did not show", LoginTestSupport.idleUntil(() -> list.getChildCount() == 2, 30_000));
        // getLocationInWindow fills index 0 with x and index 1 with y.
        int[] screenAt = new int[2];
        int[] listAt = new int[2];
        screen.getLocationInWindow(screenAt);
        list.getLocationInWindow(listAt);
        // Equal y values mean the list's top coincides with the tab screen's top, with nothing
        // placed above it.
        assertEquals("a band stands above the messages", screenAt[1], listAt[1]);

        // The dialer's ib_menu switches the tab into selection mode.
        dialer.getView().findViewById(R.id.ib_menu).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        assertTrue(UiTestSupport.showsInWindow(screen.findViewById(R.id.select_all_button)));
        // Both the read and the delete buttons must lie inside the window and carry non-empty
        // text.
        for (int id : new int[]{R.id.read_text_view, R.id.delete_text_view}) {
            assertTrue(UiTestSupport.showsInWindow(screen.findViewById(id)) && text(screen, id).length() > 0);
        }
    }

    /** Home opened to read missed calls (readMisscall) shows the dialer's voicemail tab. */
    @Test
    public void homeOpenedToReadMissedCallsShowsTheVoicemailTab() {
        // The readMisscall extra is set to true on the login intent before home opens.
        HomeActivity home = UiTestSupport.openHome(support.login().putExtra("readMisscall", true));
        LoginTestSupport.idleUntil(() -> false, 600);
        DialerFragment dialer = (DialerFragment) find(home, DialerFragment.class);
        Fragment voiceMail = dialer.getChildFragmentManager().findFragmentByTag(DialerFragment.TAG_VOICE_MAIL);
        // Both the dialer and its voicemail child must be visible; a null voiceMail fails the
        // assertion before isVisible is called.
        assertTrue("the voicemail tab is not shown", dialer.isVisible() && voiceMail != null && voiceMail.isVisible());
    }

    /** Bob's older and Dave's newer, urgent message on the server; home's dialer with its voicemail tab open. */
    private DialerFragment openVoiceMailTabWithBobAndDave() {
        // Seconds since the epoch, the unit the server's timestamps use.
        long now = System.currentTimeMillis() / 1000;
        // Bob's message is 600 s old and 12 long with the last flag false; Dave's is 60 s old and
        // 5 long with it true.
        support.server.addVoiceMail(LoginTestSupport.USER, "1002", "Bob", now - 600, 12, false);
        support.server.addVoiceMail(LoginTestSupport.USER, "1004", "Dave", now - 60, 5, true);
        HomeActivity home = UiTestSupport.openHome(support.login());
        home.findViewById(R.id.keyboard_layout).performClick();
        // A 600 ms pause lets the dialer attach before it is looked up.
        LoginTestSupport.idleUntil(() -> false, 600);
        DialerFragment dialer = (DialerFragment) find(home, DialerFragment.class);
        dialer.getView().findViewById(R.id.tab_miss).performClick();
        // A 300 ms pause lets the voicemail tab create its fragment before callers look it up.
        LoginTestSupport.idleUntil(() -> false, 300);
        return dialer;
    }

    /**
     * Returns the first fragment in home's manager that is an instance of the class, or null when
     * there is none; callers cast the result without checking it.
     */
    private static Fragment find(HomeActivity home, Class<?> type) {
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static String text(View item, int id) {
        // Assumes the view under the id is a TextView; any other view type throws
        // ClassCastException.
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
