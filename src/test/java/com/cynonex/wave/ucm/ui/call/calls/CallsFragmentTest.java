/*
 * Drives home's calls tab against calls planted on the test server. It covers the history list
 * with its rows, menu and dial pad, the recordings of a call and their deletion, multi-select
 * deletion, playback of a recording, and a call placed from the dial pad showing up in the list.
 * Each test plants calls with addCall, using times in seconds relative to now, then logs in, opens
 * home, switches to the dialer tab and reaches the CallsFragment through the dialer's child
 * fragment manager. The helpers find fragments by class, open a row's recordings through its
 * record button, and read row texts. tearDown ends any calls before stopping the server.
 */
package com.cynonex.wave.ucm.ui.call.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.call.DialerFragment;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileAdapter;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileFragment;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailLoadStatus;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.garnelio.phone.CallTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calls tab: the call history the server keeps, newest first, under the dial pad, and the
 * recordings of a call, which the user can delete.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallsFragmentTest {

    /**
     * Ids of a row's action buttons in position order; openRecordings indexes this array with the
     * position of the RECORD entry in the row's button list, so the order here must match the
     * order the row lays its buttons out in.
     */
    private static final int[] BUTTONS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4};

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        // Calls are ended before the server stops, so no call is still running against a stopped
        // server.
        CallTestSupport.endCalls();
        support.stop();
    }

    @Test
    public void callsTabListsTheHistoryAndACallsRecordingsWhichDelete() {
        // The millisecond clock is divided by 1000 because the planted call times are given in
        // seconds, such as now - 3600 for one hour ago.
        long now = System.currentTimeMillis() / 1000;
        support.server.addCall(LoginTestSupport.USER, "1002", "Bob", false, true, now - 3600, 65, "1002-call.wav");
        support.server.addCall(LoginTestSupport.USER, "1003", "", true, false, now - 60, 0);
        HomeActivity home = UiTestSupport.openHome(support.login());
        home.findViewById(R.id.keyboard_layout).performClick();
        LoginTestSupport.idleUntil(() -> false, 600);
        DialerFragment dialer = (DialerFragment) find(home, DialerFragment.class);
        CallsFragment calls = (CallsFragment) dialer.getChildFragmentManager().findFragmentByTag(DialerFragment.TAG_CALLS);
        RecyclerView list = calls.getView().findViewById(R.id.recycler_view);
        assertTrue("the history did not show", LoginTestSupport.idleUntil(() -> list.getChildCount() == 2, 30_000));
        // The call from a minute ago is listed before the call from an hour ago, so rows run
        // newest first; that call was planted with an empty name and shows its number instead.
        assertEquals("1003", text(list.getChildAt(0), R.id.name_text_view));
        assertEquals("Bob", text(list.getChildAt(1), R.id.name_text_view));
        // Only the older call was planted with a recording file, so only its row shows the record
        // marker.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.record_image_view).getVisibility());
        // the tab bar's menu, which picks calls to delete, shows its picture
        ImageView menu = dialer.getView().findViewById(R.id.ib_menu);
        assertTrue(UiTestSupport.showsInWindow(menu) && menu.getDrawable() != null);
        // a row's name and the call's time sit on one line
        int[] name = new int[2];
        int[] date = new int[2];
        list.getChildAt(1).findViewById(R.id.name_text_view).getLocationInWindow(name);
        list.getChildAt(1).findViewById(R.id.date_text_view).getLocationInWindow(date);
        // Vertical positions that differ by less than the name's height mean the two texts share
        // one line.
        assertTrue("name at " + name[1] + ", time at " + date[1], Math.abs(name[1] - date[1])
                < list.getChildAt(1).findViewById(R.id.name_text_view).getHeight());
        // the dial pad shows each key's digit inside the window, and the call button its word
        String digits = "0123456789*#";
        int[] keys = {R.id.Digit0, R.id.Digit1, R.id.Digit2, R.id.Digit3, R.id.Digit4, R.id.Digit5, R.id.Digit6,
                R.id.Digit7, R.id.Digit8, R.id.Digit9, R.id.DigitStar, R.id.DigitSharp};
        for (int i = 0; i < keys.length; i++) {
            View key = dialer.getView().findViewById(keys[i]);
            // Each key's first child holds its digit, which is matched against the character at
            // the same index of digits, for example index 10 against "*".
            assertEquals(String.valueOf(digits.charAt(i)), ((TextView) ((ViewGroup) key).getChildAt(0)).getText().toString());
            assertTrue("key " + digits.charAt(i) + " lies outside the window", UiTestSupport.showsInWindow(key));
        }
        View audioCall = dialer.getView().findViewById(R.id.dial_layout_audio_call);
        assertTrue(UiTestSupport.showsInWindow(audioCall));
        // The call button's second child carries its word.
        assertEquals(home.getString(R.string.audio_call), ((TextView) ((ViewGroup) audioCall).getChildAt(1)).getText().toString());

        RecordingFileFragment recordings = openRecordings(home, list, 1);
        RecyclerView files = recordings.getView().findViewById(R.id.recycler_view);
        assertEquals("1002-call.wav", text(files.getChildAt(0), R.id.title_text_view));

        // A long press asks for confirmation; after a short wait, OK on the latest dialog confirms
        // the deletion.
        files.getChildAt(0).performLongClick();
        LoginTestSupport.idleUntil(() -> false, 200);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue("the recording was not deleted",
                LoginTestSupport.idleUntil(() -> files.getAdapter().getItemCount() == 0, 30_000));
        assertEquals(View.VISIBLE, recordings.getView().findViewById(R.id.empty_group).getVisibility());
    }

    /**
     * Selecting calls from the tab bar's menu: two rows picked read "Selected: 2", Delete asks, and
     * both go from the list and the server; the emptied list leaves selection mode, shows its
     * words and no delete control or count.
     */
    @Test
    public void twoPickedCallsAreDeletedAndTheEmptiedListSaysSo() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        support.server.addCall(LoginTestSupport.USER, "1002", "Bob", false, true, now - 3600, 65);
        support.server.addCall(LoginTestSupport.USER, "1003", "Carol", true, true, now - 60, 20);
        HomeActivity home = UiTestSupport.openHome(support.login());
        RecyclerView list = callsList(home);
        assertTrue("the history did not show", LoginTestSupport.idleUntil(() -> list.getChildCount() == 2, 30_000));
        DialerFragment dialer = (DialerFragment) find(home, DialerFragment.class);
        View screen = dialer.getChildFragmentManager().findFragmentByTag(DialerFragment.TAG_CALLS).getView();
        // The menu button puts the list into selection mode; after that, each row click ticks that
        // row's check box instead of opening it.
        dialer.getView().findViewById(R.id.ib_menu).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        // The count text is chat_forward_count formatted with "2", the number of rows picked.
        assertEquals(home.getString(R.string.chat_forward_count, "2"), text(screen, R.id.selected_num_text_view));
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.select_check_box)).isChecked()
                && ((CheckBox) list.getChildAt(1).findViewById(R.id.select_check_box)).isChecked());
        assertTrue(UiTestSupport.showsInWindow(screen.findViewById(R.id.delete_text_view))
                && text(screen, R.id.delete_text_view).length() > 0);
        // Writes a PNG of the screen under target/ for inspection; it asserts nothing.
        UiTestSupport.picture(home.getWindow().getDecorView(), "calls-two-selected");
        screen.findViewById(R.id.delete_text_view).performClick();
        LoginTestSupport.idleUntil(() -> false, 200);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue("the calls were not deleted", LoginTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 0, 30_000));
        // The server's own count is checked as well, so the deletion reached the server and did
        // not only empty the list.
        assertEquals(0, support.server.callCount(LoginTestSupport.USER));
        assertTrue(UiTestSupport.showsInWindow(screen.findViewById(R.id.calls_empty_text)));
        assertFalse(screen.findViewById(R.id.delete_text_view).isShown());
        assertFalse(screen.findViewById(R.id.selected_num_text_view).isShown());
        UiTestSupport.picture(home.getWindow().getDecorView(), "calls-emptied");
    }

    /** A call's recording played gets its sound from the server: the player takes it, and the row plays it. */
    @Test
    public void aCallsRecordingPlaysWhatTheServerSends() {
        // Installs the media player behaviour that fetches each source over HTTP with the session
        // cookie, so playback depends on what the server actually sends.
        UiTestSupport.playersFetchTheirSources();
        long now = System.currentTimeMillis() / 1000;
        support.server.addCall(LoginTestSupport.USER, "1002", "Bob", false, true, now - 3600, 65, "1002-call.wav", "1002-more.wav");
        HomeActivity home = UiTestSupport.openHome(support.login());
        RecyclerView list = callsList(home);
        assertTrue("the history did not show", LoginTestSupport.idleUntil(() -> list.getChildCount() == 1, 30_000));
        RecordingFileFragment recordings = openRecordings(home, list, 0);
        RecyclerView files = recordings.getView().findViewById(R.id.recycler_view);
        // Two recording files were planted with the call, so two rows are awaited.
        assertTrue(LoginTestSupport.idleUntil(() -> files.getChildCount() == 2, 30_000));
        files.getChildAt(0).performClick();
        RecordingFileAdapter adapter = (RecordingFileAdapter) files.getAdapter();
        assertTrue("the recording did not play", LoginTestSupport.idleUntil(
                () -> adapter.getItem(0).getLoadStatus() == VoiceMailLoadStatus.PLAYABLE, 30_000));
    }

    /**
     * A call dialled here and hung up is kept by the server (for both users; here the caller's
     * side), which tells the app: it shows at the top of the open Calls list.
     */
    @Test
    public void aCallMadeAndEndedHereShowsInTheOpenCallsList() throws Exception {
        // The number dialled later, 1002, belongs to this added user, so the call has someone to
        // reach and the name to show.
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
        long now = System.currentTimeMillis() / 1000;
        support.server.addCall(LoginTestSupport.USER, "1003", "Carol", false, true, now - 3600, 65);
        support.server.addCall(LoginTestSupport.USER, "1004", "Dave", false, true, now - 60, 20);
        Intent login = support.login();
        // Called before home opens, since the call is placed from home's dialer.
        CallTestSupport.allowCalls();
        HomeActivity home = UiTestSupport.openHome(login);
        RecyclerView mine = callsList(home);
        assertTrue("the history did not show", LoginTestSupport.idleUntil(() -> mine.getChildCount() == 2, 30_000));
        LoginTestSupport.idleUntil(() -> false, 1_100); // taps within a second are dropped
        View dialer = find(home, DialerFragment.class).getView();
        ((TextView) dialer.findViewById(R.id.dial_address)).setText("1002");
        dialer.findViewById(R.id.dial_layout_audio_call).performClick();
        Intent[] call = new Intent[1];
        // The assignment inside the condition keeps the intent of the call screen once one has
        // started.
        assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, 30_000));
        ActivityController<CallActivity> screen = CallTestSupport.open(call[0]);
        LoginTestSupport.idleUntil(() -> false, 1_100); // a call of a second
        // Ending the call brings up a confirmation whose OK is then pressed; CallTestSupport.idle
        // runs the pending work after each of these steps.
        screen.get().findViewById(R.id.sheet_end_button).performClick();
        CallTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        CallTestSupport.idle();
        // Takes the call screen through pause, stop and destroy, as leaving it would, before the
        // list is checked.
        screen.pause().stop().destroy();

        // Two planted calls plus the new one make three; the new call tops the list, ahead of the
        // call from a minute ago.
        assertTrue("the call did not show", LoginTestSupport.idleUntil(() -> mine.getChildCount() == 3, 30_000));
        assertEquals("Bob", text(mine.getChildAt(0), R.id.name_text_view));
        assertEquals("Dave", text(mine.getChildAt(1), R.id.name_text_view));
    }

    /** The recordings of the call in that row of the Calls list, opened by its record button. */
    private static RecordingFileFragment openRecordings(HomeActivity home, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        LoginTestSupport.idleUntil(() -> false, 1_100); // the row's buttons drop taps within a second
        // The row's data lists its buttons; the loop keeps the last index whose type is RECORD, or
        // -1 when there is none.
        CallsData call = ((CallsAdapter) list.getAdapter()).getItem(row);
        int record = -1;
        for (int i = 0; i < call.getButtonList().size(); i++) {
            if (call.getButtonList().get(i).getType() == CallsButtonType.RECORD) {
                record = i;
            }
        }
        // That index picks the matching view id from BUTTONS inside the row's view holder.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(BUTTONS[record]).performClick();
        LoginTestSupport.idleUntil(() -> false, 200);
        // The recordings screen is looked up in home's own fragment manager, so it must open as a
        // fragment of home.
        RecordingFileFragment recordings = (RecordingFileFragment) find(home, RecordingFileFragment.class);
        assertNotNull("the recordings did not open", recordings);
        RecyclerView files = recordings.getView().findViewById(R.id.recycler_view);
        // Waits for at least one file row before handing the screen back.
        assertTrue(LoginTestSupport.idleUntil(() -> files.getChildCount() > 0, 30_000));
        return recordings;
    }

    /** Home's Calls list, opened from the dialer tab. */
    private static RecyclerView callsList(HomeActivity home) {
        home.findViewById(R.id.keyboard_layout).performClick();
        LoginTestSupport.idleUntil(() -> false, 600);
        DialerFragment dialer = (DialerFragment) find(home, DialerFragment.class);
        CallsFragment calls = (CallsFragment) dialer.getChildFragmentManager().findFragmentByTag(DialerFragment.TAG_CALLS);
        return calls.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Returns the first fragment in home's top-level manager that is an instance of the given
     * type, or null; child fragments such as CallsFragment are not searched.
     */
    private static Fragment find(HomeActivity home, Class<?> type) {
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Reads the text of the TextView with that id under the given view.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
