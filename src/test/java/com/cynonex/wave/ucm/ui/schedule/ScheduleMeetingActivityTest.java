/*
 * Exercises the meeting scheduling screens of a logged-in user against a server that each setUp
 * fills with extra users, a three-member chat group and an LDAP entry. MeetingListFragment is
 * hosted alone in a bare Activity. Each screen it starts is rebuilt from the intent recorded on a
 * Robolectric shadow, and screen results are handed back with receiveResult. The shared helpers
 * open the schedule form, pick the first free time slot, save, pull the list until the meeting
 * shows, and open the detail of row 0. Asynchronous work is awaited with
 * LoginTestSupport.idleUntil, bounded by WAIT_MS. setUp moves the default time zone and tearDown
 * restores it.
 */
package com.cynonex.wave.ucm.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.contact.ContactsTestSupport;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.view.SearchView;
import com.cynonex.wave.ucm.ui.meeting.MeetingDetailActivity;
import com.cynonex.wave.ucm.ui.meeting.MeetingListFragment;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoReservationIdEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeEntity;
import com.cynonex.wavesdk.R;
import com.google.gson.Gson;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The meetings list of a signed-in user against the UC server stand-in: a meeting scheduled from
 * the list's schedule screen shows in the list, opens its detail, and cancelled there leaves it;
 * a contact picked on the invite screen is invited with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleMeetingActivityTest {

    /**
     * Upper bound in milliseconds for each idleUntil wait in this class, including the polling in
     * pulledUntil.
     */
    private static final long WAIT_MS = 40_000;

    /**
     * Read when JUnit creates the test instance, before setUp changes the default zone, so
     * tearDown can restore the zone the run began with.
     */
    private final TimeZone mDeviceZone = TimeZone.getDefault();
    private LoginTestSupport mLogin;
    /**
     * A bare Activity hosting only MeetingListFragment; the screens the list starts are read from
     * this activity's shadow.
     */
    private Activity mHome;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        // The schedule screen offers the slots of today in the device's zone: a zone where it is
        // morning now leaves free slots today, whatever the time of the run.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks an offset that makes the local hour 8. For example, at 14:xx UTC east is 8 − 14 =
        // −6, which gives UTC−6 and 08:xx local. At 22:xx UTC east is 32 − 22 = 10, which gives
        // UTC+10 and 08:xx the next day. Hours above 20 take the second form because 8 − 21 = −13
        // would fall outside the Etc zones' offsets.
        int east = hour <= 20 ? 8 - hour : 32 - hour;
        // Etc/GMT zone names carry the offset with the opposite sign, hence -east, so east = −6
        // formats as Etc/GMT+6. "%+d" always writes the sign, and an offset of 0 uses plain
        // Etc/GMT.
        TimeZone.setDefault(TimeZone.getTimeZone(east == 0 ? "Etc/GMT" : String.format("Etc/GMT%+d", -east)));
        mLogin = new LoginTestSupport();
        mLogin.server.addUser("bob", "secret-2", "1002", "Bob");
        mLogin.server.addUser("carol", "secret-3", "1003", "Carol");
        mLogin.server.setImApiVersion(1.3); // an IM server that makes meetings' chats
        // a chat group of three, there before the login (Bob, whom other tests search for, is not in it)
        mLogin.server.addUser("dan", "secret-4", "1004", "Dan");
        // A second client logs in as the 1003 user to create the group with alice and dan, then
        // disconnects, all before the app's own login.
        ImPeer carol = ImPeer.login(mLogin.server.address(), "carol", "secret-3");
        carol.createGroup("Trio", "alice", "dan");
        carol.closeBlocking();
        mLogin.server.addLdapEntry("5005", "Dana Lee"); // the LDAP phonebook's entry
        // Login comes last, after every user, group and LDAP entry exists on the server, so they
        // are all there when the app first asks.
        mLogin.login();
        // The meetings tab of the home screen, on its own.
        mHome = Robolectric.buildActivity(Activity.class).setup().get();
        mHome.getFragmentManager().beginTransaction().add(android.R.id.content, new MeetingListFragment()).commit();
        // Runs the add now rather than on a later loop pass, so the fragment's view is attached
        // and the list can be found on the next line.
        mHome.getFragmentManager().executePendingTransactions();
        mList = mHome.findViewById(R.id.meeting_list_listview);
    }

    @After
    public void tearDown() {
        mLogin.stop();
        TimeZone.setDefault(mDeviceZone);
    }

    @Test
    public void scheduledMeetingShowsInTheListAndOpensItsDetail() {
        scheduleMeeting("Weekly review");
        // Exactly one row, the meeting just scheduled.
        assertEquals(1, mList.getAdapter().getCount());

        MeetingDetailActivity detail = openDetail();
        TextView subject = detail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> "Weekly review".contentEquals(subject.getText()), WAIT_MS));
    }

    @Test
    public void cancellingAMeetingFromItsDetailRemovesItFromTheList() {
        scheduleMeeting("Retro");
        MeetingDetailActivity detail = openDetail();
        // the detail is loaded when its subject shows; delete acts on it
        TextView subject = detail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> "Retro".contentEquals(subject.getText()), WAIT_MS));
        detail.findViewById(R.id.meeting_detail_bt_delete).performClick();
        // Lets the delete confirmation show before its OK button is looked up in the detail's
        // window.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.ok_button).performClick();
        // The detail closes once the cancellation has gone through.
        assertTrue(LoginTestSupport.idleUntil(detail::isFinishing, WAIT_MS));

        View noData = mHome.findViewById(R.id.meeting_list_layout_no_data);
        // The list only updates when pulled, so it is pulled until its empty-state view shows; the
        // row count is then checked to be zero.
        assertTrue(pulledUntil(() -> noData.getVisibility() == View.VISIBLE));
        assertEquals(0, mList.getAdapter().getCount());
    }

    /** One occurrence of a daily meeting cancelled from its detail: the meeting goes on from the next one. */
    @Test
    public void cancellingOneOccurrenceOfADailyMeetingLeavesTheNextOne() {
        ScheduleMeetingActivity schedule = openSchedule("Daily sync");
        schedule.findViewById(R.id.row_meeting_repeat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The repeat choices open in a dialog, and the latest dialog shown is the one used.
        ListView cycles = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        cycles.performItemClick(cycles.getAdapter().getView(1, null, cycles), 1, 1); // every day
        saveSchedule(schedule);
        MeetingDetailActivity detail = openDetail();
        TextView start = detail.findViewById(R.id.meeting_detail_tv_start_date);
        TextView subject = detail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> "Daily sync".contentEquals(subject.getText()), WAIT_MS));
        // The first occurrence's start date, kept to compare with the detail opened after the
        // cancellation.
        String first = start.getText().toString();

        detail.findViewById(R.id.meeting_detail_bt_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.host_control_listview);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0); // this occurrence
        shadowOf(Looper.getMainLooper()).idle();
        // The final confirmation is a DefaultDialog fragment on the detail, and each one found
        // there gets its OK tapped.
        for (Fragment f : detail.getFragmentManager().getFragments()) {
            if (f instanceof DefaultDialog) {
                ((DefaultDialog) f).getDialog().findViewById(R.id.tv_dialog_ok).performClick();
            }
        }
        assertTrue(LoginTestSupport.idleUntil(detail::isFinishing, WAIT_MS));

        MeetingDetailActivity next = openDetail();
        TextView nextStart = next.findViewById(R.id.meeting_detail_tv_start_date);
        // Waits for a start date that is shown and differs from the cancelled one.
        assertTrue(LoginTestSupport.idleUntil(() -> nextStart.getText().length() > 0
                && !first.contentEquals(nextStart.getText()), WAIT_MS));
        // Still one row: cancelling a single occurrence keeps the meeting in the list.
        assertEquals(1, mList.getAdapter().getCount());
    }

    @Test
    public void contactInvitedFromTheScheduleScreenIsInvitedToTheMeeting() {
        ScheduleMeetingActivity schedule = openSchedule("Planning");
        schedule.findViewById(R.id.row_meeting_invitees).performClick();
        // The invitees row starts the invite screen, and its recorded intent is used to build that
        // screen.
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        assertEquals(InviteContactActivity.class.getName(), intent.getComponent().getClassName());
        InviteContactActivity invite = Robolectric.buildActivity(InviteContactActivity.class, intent).setup().get();
        invite.findViewById(R.id.search_bar_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) invite.findViewById(R.id.search_edit)).setText("Bob");
        SearchView results = invite.findViewById(R.id.searchViewInvite);
        RecyclerView rows = results.findViewById(R.id.recyclerView);
        // Search results arrive asynchronously, so the test waits until the adapter exists and has
        // at least one row.
        assertTrue(LoginTestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0, WAIT_MS));
        results.onItemClick(0, true);
        invite.findViewById(R.id.btn_invite).performClick();
        assertTrue(invite.isFinishing());
        // Hands the invite screen's result code and intent back to the form, as the platform would
        // on return.
        shadowOf(schedule).receiveResult(intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The form's invitee count reads 1 for the single pick.
        assertEquals("1", ((TextView) schedule.findViewById(R.id.edit_conference_invitees)).getText().toString());

        saveSchedule(schedule);
        MeetingDetailActivity detail = openDetail();
        TextView invited = detail.findViewById(R.id.meeting_detail_tv_invite_count);
        assertTrue(LoginTestSupport.idleUntil(() -> invited.getText().toString().contains("1"), WAIT_MS));
    }

    /** A meeting booked on the server itself is edited from its detail and saved; its time, untouched, stays. */
    @Test
    public void meetingHeldByTheServerIsEditedFromItsDetail() {
        MeetingDetailActivity detail = openServerMeetingDetail();
        // Duration and end time are captured before the edit, so the saved meeting can be checked
        // for an unchanged time.
        String duration = ((TextView) detail.findViewById(R.id.meeting_detail_tv_duration)).getText().toString();
        String end = ((TextView) detail.findViewById(R.id.meeting_detail_tv_end_time)).getText().toString();
        detail.findViewById(R.id.meeting_detail_bt_edit).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ScheduleMeetingActivity.class.getName(), intent.getComponent().getClassName());
        ScheduleMeetingActivity schedule = Robolectric.buildActivity(ScheduleMeetingActivity.class, intent).setup().get();
        ((EditText) schedule.findViewById(R.id.edit_conference_theme)).setText("Board review");
        // Saved with only the subject changed; no slot is picked on the edit form.
        schedule.findViewById(R.id.btn_schedule).performClick();
        assertTrue(LoginTestSupport.idleUntil(schedule::isFinishing, WAIT_MS));

        MeetingDetailActivity editedDetail = openDetail();
        TextView edited = editedDetail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> "Board review".contentEquals(edited.getText()), WAIT_MS));
        assertEquals(duration, ((TextView) editedDetail.findViewById(R.id.meeting_detail_tv_duration)).getText().toString());
        assertEquals(end, ((TextView) editedDetail.findViewById(R.id.meeting_detail_tv_end_time)).getText().toString());
    }

    /** An invitee whose number no contact has stays invited when the meeting's invitee list was looked at in an edit. */
    @Test
    public void inviteeUnknownToTheContactsStaysInvitedAfterAnEdit() {
        // 1099 is the single invitee, and no contact with that number is set up.
        MeetingDetailActivity detail = openServerMeetingDetail("1099");
        detail.findViewById(R.id.meeting_detail_bt_edit).performClick();
        ScheduleMeetingActivity edit = Robolectric.buildActivity(ScheduleMeetingActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.row_meeting_invitees).performClick(); // the form's own invitee list
        shadowOf(Looper.getMainLooper()).idle();
        // The invitee list is opened and left with back, unchanged, before the save.
        edit.onBackPressed();
        edit.findViewById(R.id.btn_schedule).performClick();
        assertTrue(LoginTestSupport.idleUntil(edit::isFinishing, WAIT_MS));
        TextView invited = openDetail().findViewById(R.id.meeting_detail_tv_invite_count);
        // The saved meeting must still count exactly one invitee.
        assertTrue(LoginTestSupport.idleUntil(() -> "1".contentEquals(invited.getText()), WAIT_MS));
    }

    /**
     * An invitee added while editing a meeting counts on the edit form; a meeting scheduled after
     * it starts with no one selected and is sent with its own invitee only.
     */
    @Test
    public void meetingScheduledAfterAnEditedOneHasOnlyItsOwnInvitees() {
        MeetingDetailActivity detail = openServerMeetingDetail();
        detail.findViewById(R.id.meeting_detail_bt_edit).performClick();
        // Kept as a controller because invite() pauses and resumes the form around the invite
        // screen.
        ActivityController<ScheduleMeetingActivity> editing = Robolectric.buildActivity(ScheduleMeetingActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        ScheduleMeetingActivity edit = editing.get();
        invite(editing, "Bob");
        assertEquals("1", ((TextView) edit.findViewById(R.id.edit_conference_invitees)).getText().toString());
        edit.findViewById(R.id.btn_schedule).performClick();
        assertTrue(LoginTestSupport.idleUntil(edit::isFinishing, WAIT_MS));

        mHome.findViewById(R.id.meeting_list_layout_schedule).performClick();
        ActivityController<ScheduleMeetingActivity> scheduling = Robolectric.buildActivity(ScheduleMeetingActivity.class,
                shadowOf(mHome).getNextStartedActivity()).setup();
        ScheduleMeetingActivity schedule = scheduling.get();
        ((EditText) schedule.findViewById(R.id.edit_conference_theme)).setText("Planning");
        // A new form starts at zero invitees, even after the edit form had one.
        assertEquals("0", ((TextView) schedule.findViewById(R.id.edit_conference_invitees)).getText().toString());
        invite(scheduling, "Carol");
        assertEquals("1", ((TextView) schedule.findViewById(R.id.edit_conference_invitees)).getText().toString());
        saveSchedule(schedule);
        // Both meetings, the server's and the new one, must be listed.
        assertTrue(pulledUntil(() -> mList.getAdapter().getCount() == 2));
        for (int row = 0; row < 2; row++) {
            // Opens each row's detail in turn; the subject is used as the assert message, so a
            // failure names its meeting.
            mList.performItemClick(mList.getAdapter().getView(row, null, mList), row, row);
            MeetingDetailActivity shown = Robolectric.buildActivity(MeetingDetailActivity.class,
                    shadowOf(mHome).getNextStartedActivity()).setup().get();
            TextView title = shown.findViewById(R.id.meeting_detail_tv_subject);
            TextView invited = shown.findViewById(R.id.meeting_detail_tv_invite_count);
            // Subject and invite count both load asynchronously, so the test waits until both are
            // non-empty before comparing.
            assertTrue(LoginTestSupport.idleUntil(() -> title.getText().length() > 0 && invited.getText().length() > 0, WAIT_MS));
            assertEquals(title.getText().toString(), "1", invited.getText().toString());
        }
    }

    /** The zone list, under its top bar, is scrolled to a zone, which is picked and kept on the form. */
    @Test
    public void zonePickedInTheTimeZonePickerShowsOnTheForm() throws Exception {
        ScheduleMeetingActivity schedule = openSchedule("Zones");
        TextView zone = schedule.findViewById(R.id.edit_conference_time_zone);
        // Waits for the form to fill in its zone before the picker is opened.
        assertTrue(LoginTestSupport.idleUntil(() -> zone.getText().length() > 0, WAIT_MS));
        schedule.findViewById(R.id.row_meeting_time_zone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The zone picker is a fragment tagged time_zone on the form's fragment manager.
        View picker = schedule.getFragmentManager().findFragmentByTag("time_zone").getView();
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        assertTopBarOverContent(picker, rows);
        View[] kolkata = new View[1];
        // A RecyclerView only lays out rows near its scrolled position, so each position is
        // scrolled to and awaited before its row is read. The loop stops at the first match.
        for (int i = 0; i < rows.getAdapter().getItemCount() && kolkata[0] == null; i++) {
            // Copied because the lambda below can only capture effectively final locals.
            int at = i;
            rows.scrollToPosition(at);
            assertTrue(LoginTestSupport.idleUntil(() -> rows.getLayoutManager().findViewByPosition(at) != null, WAIT_MS));
            View row = rows.getLayoutManager().findViewByPosition(at);
            // A row that does not match leaves the slot null, so the loop goes on.
            kolkata[0] = "Asia/Kolkata".contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText()) ? row : null;
        }
        assertTrue(UiTestSupport.showsInWindow(kolkata[0]));
        kolkata[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UiTestSupport.picture(picker.getRootView(), "schedule-time-zone");
        // The top bar's menu button confirms the picked zone and returns to the form.
        picker.findViewById(R.id.actionbar_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asia/Kolkata", zone.getText().toString());
    }

    /** The camera and join-early rows of the advanced settings switch their switches, which the form keeps. */
    @Test
    public void cameraAndJoinEarlyRowsSwitchAndAreKept() {
        ScheduleMeetingActivity schedule = openSchedule("Switches");
        schedule.findViewById(R.id.tv_schedule_advanced_setting).performClick();
        // Each pair holds a row to tap and the switch that row should flip.
        for (int[] row : new int[][]{{R.id.row_meeting_camera, R.id.switch_conference_camera},
                {R.id.row_meeting_join_early, R.id.switch_conference_join_early}}) {
            android.widget.Switch toggle = schedule.findViewById(row[1]);
            boolean was = toggle.isChecked();
            schedule.findViewById(row[0]).performClick();
            assertEquals(!was, toggle.isChecked());
        }
        // The taps must leave both flags on, read back through ScheduleParameter.newInstance().
        assertTrue(ScheduleParameter.newInstance().isAutoCamera() && ScheduleParameter.newInstance().isJoinEarly());
    }

    /** The form turned with the device comes back as one form that keeps what was set on it. */
    @Test
    public void formRecreatedByARotationIsOneFormAndKeepsItsSettings() {
        mHome.findViewById(R.id.meeting_list_layout_schedule).performClick();
        ActivityController<ScheduleMeetingActivity> form = Robolectric.buildActivity(ScheduleMeetingActivity.class,
                shadowOf(mHome).getNextStartedActivity()).setup();
        form.get().findViewById(R.id.tv_schedule_advanced_setting).performClick();
        form.get().findViewById(R.id.row_meeting_camera).performClick();
        // The camera setting after the tap, kept to compare once the activity is recreated.
        boolean camera = ScheduleParameter.newInstance().isAutoCamera();
        form.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one ScheduleMeetingFragment: if the activity added a fresh fragment on top of
        // the one restored from saved state, there would be two.
        assertEquals(1, form.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ScheduleMeetingFragment).count());
        assertEquals(camera, ScheduleParameter.newInstance().isAutoCamera());
    }

    /** Camera and join early turned on and kept at a save show on in the next form, and its save keeps them on. */
    @Test
    public void cameraAndJoinEarlyKeptOnShowOnInTheNextFormAndStayOnAtItsSave() {
        int[][] rows = {{R.id.row_meeting_camera, R.id.switch_conference_camera},
                {R.id.row_meeting_join_early, R.id.switch_conference_join_early}};
        ScheduleMeetingActivity first = openSchedule("Cameras");
        first.findViewById(R.id.tv_schedule_advanced_setting).performClick();
        for (int[] row : rows) {
            // Only switches that are off get tapped, so both end up on whatever they started as.
            if (!((android.widget.Switch) first.findViewById(row[1])).isChecked()) {
                first.findViewById(row[0]).performClick();
            }
        }
        first.findViewById(R.id.btn_schedule).performClick(); // no time yet: the settings are kept, the form stays
        shadowOf(Looper.getMainLooper()).idle();
        // Closes the first form so that the next one opens on its own.
        first.finish();

        ScheduleMeetingActivity next = openSchedule("Cameras again");
        for (int[] row : rows) {
            // The next form must open with both switches already on.
            assertTrue(((android.widget.Switch) next.findViewById(row[1])).isChecked());
        }
        next.findViewById(R.id.btn_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its save attempt must leave both flags on.
        assertTrue(ScheduleParameter.newInstance().isAutoCamera() && ScheduleParameter.newInstance().isJoinEarly());
        // turned off again: the next form shows them as this one leaves them
        for (int[] row : rows) {
            next.findViewById(row[0]).performClick();
        }
    }

    /**
     * The time screen reads its top bar (back with its picture, title, OK), then the date and the
     * slots; the repeat list its title, its rows with the chosen one's check, then Cancel.
     */
    @Test
    public void theTimeScreenAndTheRepeatListReadTopToBottom() throws Exception {
        ScheduleMeetingActivity schedule = openSchedule("Screens");
        schedule.findViewById(R.id.row_meeting_repeat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog repeat = ShadowDialog.getLatestDialog();
        ListView cycles = repeat.findViewById(R.id.listView);
        // Waits for the repeat list to lay out its rows.
        assertTrue(LoginTestSupport.idleUntil(() -> cycles.getChildCount() > 0, WAIT_MS));
        android.widget.ImageView check = cycles.getChildAt(0).findViewById(R.id.iv_checkbox);
        // The first row's check must have a picture and show in the window.
        assertTrue(check.getDrawable() != null && UiTestSupport.showsInWindow(check));
        UiTestSupport.picture(repeat.getWindow().getDecorView(), "schedule-repeat");
        UiTestSupport.assertTitleOnTopOfWordedButtons(repeat, R.id.tv_title, R.id.tv_cancel);
        // Top-to-bottom order: title, then rows, then Cancel.
        assertTrue(below(cycles, repeat.findViewById(R.id.tv_title)) && below(repeat.findViewById(R.id.tv_cancel), cycles));
        repeat.findViewById(R.id.tv_cancel).performClick();

        // The first time row opens the time screen, a fragment tagged time.
        schedule.findViewById(R.id.row_meeting_public_sub_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View time = schedule.getFragmentManager().findFragmentByTag("time").getView();
        ListView slots = time.findViewById(R.id.listView);
        assertTrue(LoginTestSupport.idleUntil(() -> slots.getChildCount() > 0, WAIT_MS));
        // The date sits under the top bar, and the slot list under the date.
        assertTopBarOverContent(time, time.findViewById(R.id.tv_meeting_date));
        assertTrue(below(slots, time.findViewById(R.id.tv_meeting_date)) && UiTestSupport.showsInWindow(slots));
        UiTestSupport.picture(time.getRootView(), "schedule-time");
    }

    /** The screen's back (with its picture), title and menu show inside the window, above its content. */
    private static void assertTopBarOverContent(View screen, View content) {
        android.widget.ImageButton back = screen.findViewById(R.id.actionbar_back);
        // Heights of zero mean layout has not run yet, and window positions only mean something
        // once both views are measured.
        assertTrue(LoginTestSupport.idleUntil(() -> content.getHeight() > 0 && back.getHeight() > 0, WAIT_MS));
        assertTrue(back.getDrawable() != null && UiTestSupport.showsInWindow(back)
                && back.getWidth() < screen.getWidth() / 4);
        // Each top-bar view must show and end at or above the top of the content.
        for (int id : new int[]{R.id.actionbar_back, R.id.actionbar_title, R.id.actionbar_menu}) {
            View bar = screen.findViewById(id);
            assertTrue(UiTestSupport.showsInWindow(bar) && below(content, bar));
        }
    }

    /** Whether the lower view starts at or below the upper one's bottom, in the window. */
    private static boolean below(View lower, View upper) {
        int[] l = new int[2];
        int[] u = new int[2];
        lower.getLocationInWindow(l);
        upper.getLocationInWindow(u);
        // Compares window y positions. With upper at y = 100 and 56 high, lower must start at y ≥
        // 156; touching edges count as below.
        return l[1] >= u[1] + upper.getHeight();
    }

    /**
     * A physical room picked on the room screen: a time that Bob books meanwhile is refused, another
     * is booked; a later form shows both times taken in that room.
     */
    @Test
    public void physicalRoomIsBookedFromItsRoomScreenAndAClashIsRefused() throws Exception {
        // Two rooms are added, so the room screen has to find the named one among several; only
        // Lakeview is given a facility.
        mLogin.server.addPhysicalRoom("Lakeview", "North wing", "3", 12, "FACILITY_PROJECTOR");
        mLogin.server.addPhysicalRoom("Harbor", "South wing", "1", 6);
        ScheduleMeetingActivity schedule = openSchedule("Design review");
        ListView slots = physicalRoomTimes(schedule, "Lakeview");
        // For example, with statuses 0, 1, 1, … from index 0, the inner call returns 1 and the
        // outer search starts at 2, giving 2.
        int free = firstFree(slots, firstFree(slots, 0) + 1); // not the first, which may pass while the test runs
        TimeEntity taken = (TimeEntity) slots.getAdapter().getItem(free);
        // The booking is sent as UTC text in this pattern, so it names the same instants the slot
        // holds.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The 1002 user books the slot after the screen listed it as free, so the form still
        // offers it.
        mLogin.server.bookPhysicalRoom("bob", "Lakeview", utc.format(taken.getStartTime()), utc.format(taken.getEndTime()));
        pickSlot(schedule, slots, free);
        schedule.findViewById(R.id.btn_schedule).performClick();
        // Saving over the clash shows the occupied hint naming the booker with their number, and
        // the form stays open.
        assertTrue(UiTestSupport.toastShows(schedule.getString(R.string.schedule_time_occupied_hint, "Bob(1002)")));
        assertTrue(!schedule.isFinishing());

        schedule.findViewById(R.id.row_meeting_public_sub_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The time screen's list is looked up again after the row reopens it.
        ListView again = schedule.getFragmentManager().findFragmentByTag("time").getView().findViewById(R.id.listView);
        // Waits until the refused slot shows status 3, the status the later form checks for both
        // booked slots.
        assertTrue(LoginTestSupport.idleUntil(() -> again.getAdapter() != null
                && ((TimeEntity) again.getAdapter().getItem(free)).getStatus() == 3, WAIT_MS));
        // The next free slot after the refused one is booked instead.
        int booked = firstFree(again, free + 1);
        pickSlot(schedule, again, booked);
        schedule.findViewById(R.id.btn_schedule).performClick();
        assertTrue(LoginTestSupport.idleUntil(schedule::isFinishing, WAIT_MS));

        ListView later = physicalRoomTimes(openSchedule("Retro"), "Lakeview");
        // A fresh form for the same room must show both the refused slot and the booked one with
        // status 3.
        assertTrue(LoginTestSupport.idleUntil(() -> ((TimeEntity) later.getAdapter().getItem(free)).getStatus() == 3
                && ((TimeEntity) later.getAdapter().getItem(booked)).getStatus() == 3, WAIT_MS));
        UiTestSupport.picture(later.getRootView(), "schedule-physical-times");
    }

    /** Physical meeting room as the form's room type, the named room picked on its room screen: the time screen's slots. */
    private ListView physicalRoomTimes(ScheduleMeetingActivity schedule, String room) throws Exception {
        ListView[] offered = new ListView[1];
        assertTrue(LoginTestSupport.idleUntil(() -> { // the room types offered once the server's rooms came
            // Each retry first cancels the dialog the previous try opened, then opens the room
            // types again, until more than one type is offered.
            if (offered[0] != null) {
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
            }
            schedule.findViewById(R.id.row_meeting_public).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            offered[0] = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
            return offered[0].getAdapter().getCount() > 1;
        }, WAIT_MS));
        ListView types = offered[0];
        // The physical room type is taken as the last entry, and its label is checked before it is
        // picked.
        int physical = types.getAdapter().getCount() - 1;
        assertEquals(schedule.getString(R.string.offline_meeting_room),
                ((TextView) types.getAdapter().getView(physical, null, types).findViewById(R.id.tv_name)).getText().toString());
        types.performItemClick(types.getAdapter().getView(physical, null, types), physical, physical);
        shadowOf(Looper.getMainLooper()).idle();
        schedule.findViewById(R.id.row_meeting_public_sub_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The room list is a fragment tagged offline_rooms.
        View screen = schedule.getFragmentManager().findFragmentByTag("offline_rooms").getView();
        RecyclerView rooms = screen.findViewById(R.id.recyclerView);
        assertTopBarOverContent(screen, rooms);
        View[] row = new View[1];
        // Scans the laid-out rows for the room's name; a later match replaces an earlier one.
        assertTrue(LoginTestSupport.idleUntil(() -> {
            for (int i = 0; i < rooms.getChildCount(); i++) {
                TextView name = rooms.getChildAt(i).findViewById(R.id.tv_meeting_name);
                row[0] = room.contentEquals(name.getText()) ? rooms.getChildAt(i) : row[0];
            }
            return row[0] != null;
        }, WAIT_MS));
        UiTestSupport.picture(screen.getRootView(), "schedule-physical-rooms");
        row[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the room leads to the time screen, whose slot list is returned once it has
        // loaded.
        ListView slots = schedule.getFragmentManager().findFragmentByTag("time").getView().findViewById(R.id.listView);
        assertTrue(LoginTestSupport.idleUntil(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0, WAIT_MS));
        return slots;
    }

    /** The first slot from that one on that can be booked. */
    private static int firstFree(ListView slots, int from) {
        int free = from;
        // Status 1 marks a bookable slot, and the scan walks forward from the given index until it
        // finds one. For example, statuses 3, 3, 1 from 0 give 2.
        while (((TimeEntity) slots.getAdapter().getItem(free)).getStatus() != 1) {
            free++;
        }
        return free;
    }

    /** Picks that slot on the time screen and confirms it. */
    private static void pickSlot(ScheduleMeetingActivity schedule, ListView slots, int slot) {
        // Builds the slot's row view from the adapter and taps it, then confirms with the time
        // screen's menu button.
        slots.getAdapter().getView(slot, null, slots).performClick();
        schedule.getFragmentManager().findFragmentByTag("time").getView().findViewById(R.id.actionbar_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two e-mail addresses added one after the other on the invite picker count as two and are scheduled. */
    @Test
    public void twoEmailAddressesAreInvitedOneAfterTheOther() throws Exception {
        ScheduleMeetingActivity schedule = openSchedule("Mailed");
        schedule.findViewById(R.id.row_meeting_invitees).performClick();
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        InviteContactActivity invite = Robolectric.buildActivity(InviteContactActivity.class, intent).setup().visible().get();
        for (String address : new String[]{"ann@example.com", "dan@example.com"}) {
            // The e-mail source is opened afresh for each address, since confirming one closes its
            // page.
            openSource(invite, invite.getString(R.string.schedule_invite_email));
            // The e-mail page is found by the picker's TAG_OTHER fragment tag.
            View page = invite.getFragmentManager().findFragmentByTag(InviteContactActivity.TAG_OTHER).getView();
            ((EditText) page.findViewById(R.id.edt_email)).setText(address);
            page.findViewById(R.id.actionbar_menu).performClick();
            assertTrue(ContactsTestSupport.completeBack(invite)); // the platform's pop, within the tap
            // The page counts as closed once it is no longer shown, and only then is the next
            // address entered.
            assertTrue(LoginTestSupport.idleUntil(() -> !page.isShown(), WAIT_MS));
        }
        invitePicked(invite, "2", "invite-emails");
        shadowOf(schedule).receiveResult(intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) schedule.findViewById(R.id.edit_conference_invitees)).getText().toString());
        saveSchedule(schedule);
        MeetingDetailActivity detail = openDetail();
        TextView invited = detail.findViewById(R.id.meeting_detail_tv_invite_count);
        assertTrue(LoginTestSupport.idleUntil(() -> invited.getText().toString().contains("2"), WAIT_MS));
    }

    /** A chat group's row tells its three members; picked, its two others are the meeting's invitees. */
    @Test
    public void chatGroupsMembersAreInvited() throws Exception {
        ScheduleMeetingActivity schedule = openSchedule("Trio sync");
        schedule.findViewById(R.id.row_meeting_invitees).performClick();
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        InviteContactActivity invite = Robolectric.buildActivity(InviteContactActivity.class, intent).setup().visible().get();
        openSource(invite, invite.getString(R.string.chat_search_tabs_2));
        RecyclerView groups = invite.getFragmentManager().findFragmentByTag(InviteContactActivity.TAG_OTHER).getView()
                .findViewById(R.id.recyclerView);
        assertTrue(LoginTestSupport.idleUntil(() -> groups.getChildCount() > 0, WAIT_MS));
        // The group's member count shows in the row's extension text.
        TextView size = groups.getChildAt(0).findViewById(R.id.tv_contact_extension);
        assertEquals(invite.getString(R.string.chat_group_members_size, "3"), size.getText().toString());
        // Tapping the row's content picks the whole group.
        groups.getChildAt(0).findViewById(R.id.layout_content).performClick();
        invitePicked(invite, "2", "invite-group");
        shadowOf(schedule).receiveResult(intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) schedule.findViewById(R.id.edit_conference_invitees)).getText().toString());
        saveSchedule(schedule);
        TextView invited = openDetail().findViewById(R.id.meeting_detail_tv_invite_count);
        assertTrue(LoginTestSupport.idleUntil(() -> invited.getText().toString().contains("2"), WAIT_MS));
    }

    /** The server's LDAP phonebook is a source of the picker: its entry picked is the meeting's invitee. */
    @Test
    public void ldapEntryIsInvited() throws Exception {
        ScheduleMeetingActivity schedule = openSchedule("Front desk");
        schedule.findViewById(R.id.row_meeting_invitees).performClick();
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        InviteContactActivity invite = Robolectric.buildActivity(InviteContactActivity.class, intent).setup().visible().get();
        openSource(invite, invite.getString(R.string.account_type_ldap));
        RecyclerView entries = invite.getFragmentManager().findFragmentByTag(InviteContactActivity.TAG_OTHER).getView()
                .findViewById(R.id.recyclerView);
        View[] dana = new View[1];
        assertTrue(LoginTestSupport.idleUntil(() -> {
            for (int i = 0; i < entries.getChildCount(); i++) {
                // Matches the row whose text holds the entry's name in brackets; a later match
                // replaces an earlier one.
                dana[0] = ChatTestSupport.screenText(entries.getChildAt(i)).contains("[Dana Lee]") ? entries.getChildAt(i) : dana[0];
            }
            return dana[0] != null;
        }, WAIT_MS));
        dana[0].performClick();
        invitePicked(invite, "1", "invite-ldap");
        shadowOf(schedule).receiveResult(intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) schedule.findViewById(R.id.edit_conference_invitees)).getText().toString());
        saveSchedule(schedule);
        TextView invited = openDetail().findViewById(R.id.meeting_detail_tv_invite_count);
        assertTrue(LoginTestSupport.idleUntil(() -> invited.getText().toString().contains("1"), WAIT_MS));
    }

    /** Once the invite picker counts this many selected, takes its picture and taps Invite. */
    public static void invitePicked(InviteContactActivity invite, String selected, String picture) throws IOException {
        TextView count = invite.findViewById(R.id.tv_invite_count);
        // The expected text comes from the app's own invite_checked_count string, so the check
        // holds in any language.
        assertTrue(LoginTestSupport.idleUntil(() -> invite.getString(R.string.invite_checked_count, selected)
                .contentEquals(count.getText()), WAIT_MS));
        UiTestSupport.picture(invite.getWindow().getDecorView(), picture);
        invite.findViewById(R.id.btn_invite).performClick();
    }

    /** Taps the invite picker's source row of that name. */
    public static void openSource(InviteContactActivity invite, String name) {
        RecyclerView sources = invite.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        assertTrue(LoginTestSupport.idleUntil(() -> {
            for (int i = 0; i < sources.getChildCount(); i++) {
                TextView label = sources.getChildAt(i).findViewById(R.id.tv_invite_name);
                // Rows without a tv_invite_name label are passed over, and a later match replaces
                // an earlier one.
                row[0] = label != null && name.contentEquals(label.getText()) ? sources.getChildAt(i) : row[0];
            }
            return row[0] != null;
        }, WAIT_MS));
        row[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A meeting scheduled with "Create a meeting chat" has its chat: its detail's chat icon names it. */
    @Test
    public void meetingScheduledWithItsChatHasIt() {
        mHome.findViewById(R.id.meeting_list_layout_schedule).performClick();
        ActivityController<ScheduleMeetingActivity> scheduling = Robolectric.buildActivity(ScheduleMeetingActivity.class,
                shadowOf(mHome).getNextStartedActivity()).setup();
        ScheduleMeetingActivity schedule = scheduling.get();
        ((EditText) schedule.findViewById(R.id.edit_conference_theme)).setText("Kick-off");
        schedule.findViewById(R.id.tv_schedule_advanced_setting).performClick();
        android.widget.Switch chat = schedule.findViewById(R.id.switch_conference_create_session);
        // Only an off switch gets tapped, so the chat option ends up on.
        if (!chat.isChecked()) {
            schedule.findViewById(R.id.row_meeting_create_session).performClick();
        }
        invite(scheduling, "Bob");
        // an hour on: a meeting about to begin gets a new chat from its icon, one not begun names its bound chat
        saveSchedule(schedule, 4);
        MeetingDetailActivity detail = openDetail();
        View chatIcon = detail.findViewById(R.id.action_bar_ib_right);
        // The chat icon shows once the detail has loaded.
        assertTrue(LoginTestSupport.idleUntil(() -> chatIcon.getVisibility() == View.VISIBLE, WAIT_MS));
        chatIcon.performClick();
        // Tapping it reports that the meeting's chat already exists, naming it by the subject.
        assertTrue(UiTestSupport.toastShows(detail.getString(R.string.meeting_conf_session_exist, "Kick-off")));
    }

    /** A device zone that the zone list lacks is shown as the list's GMT zone of its offset. */
    @Test
    public void deviceZoneMissingFromTheListIsShownAsTheGmtZoneOfItsOffset() {
        // A fixed-offset zone id. The list's entry for UTC−7 is Etc/GMT+7, as Etc names invert the
        // sign.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-07:00"));
        ScheduleMeetingActivity schedule = openSchedule("Offsets");
        TextView zone = schedule.findViewById(R.id.edit_conference_time_zone);
        assertTrue(LoginTestSupport.idleUntil(() -> "Etc/GMT+7".contentEquals(zone.getText()), WAIT_MS));
    }

    /** Picks the named contact on the invite screen that the form's invitees row opens, the form paused meanwhile. */
    private static void invite(ActivityController<ScheduleMeetingActivity> form, String name) {
        ScheduleMeetingActivity schedule = form.get();
        schedule.findViewById(R.id.row_meeting_invitees).performClick();
        // The form is paused while the invite screen is up, as it would be behind it.
        form.pause();
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        assertEquals(InviteContactActivity.class.getName(), intent.getComponent().getClassName());
        InviteContactActivity invite = Robolectric.buildActivity(InviteContactActivity.class, intent).setup().get();
        invite.findViewById(R.id.search_bar_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) invite.findViewById(R.id.search_edit)).setText(name);
        SearchView results = invite.findViewById(R.id.searchViewInvite);
        RecyclerView rows = results.findViewById(R.id.recyclerView);
        assertTrue(LoginTestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0, WAIT_MS));
        results.onItemClick(0, true);
        invite.findViewById(R.id.btn_invite).performClick();
        // The result is delivered before the form resumes, the order the platform uses when
        // returning to the form.
        shadowOf(schedule).receiveResult(intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        form.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The form draws its time, zone and invitee rows and its schedule button inside the window. */
    @Test
    public void formDrawsItsRowsAndButtonInsideTheWindow() {
        ScheduleMeetingActivity schedule = openSchedule("Layout");
        TextView zone = schedule.findViewById(R.id.edit_conference_time_zone);
        assertTrue(LoginTestSupport.idleUntil(() -> zone.getText().length() > 0, WAIT_MS));
        for (int id : new int[]{R.id.row_meeting_public_sub_1, R.id.row_meeting_time_zone, R.id.row_meeting_invitees,
                R.id.btn_schedule}) {
            View row = schedule.findViewById(id);
            Rect shown = new Rect();
            assertTrue(row.getGlobalVisibleRect(shown));
            // More than half of each view's height must be visible, and its visible bottom must
            // lie within the root view's height.
            assertTrue(shown.height() > row.getHeight() / 2 && shown.bottom <= row.getRootView().getHeight());
        }
        assertEquals(schedule.getString(R.string.schedule_ok),
                ((TextView) schedule.findViewById(R.id.btn_schedule)).getText().toString());
    }

    /** Schedule button, subject, the first free time slot, save; then the list is pulled. */
    private void scheduleMeeting(String subject) {
        saveSchedule(openSchedule(subject));
    }

    /**
     * Taps the list's schedule row, builds the started form with visible() so window layout and
     * pictures work, and types the subject.
     */
    private ScheduleMeetingActivity openSchedule(String subject) {
        mHome.findViewById(R.id.meeting_list_layout_schedule).performClick();
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        assertEquals(ScheduleMeetingActivity.class.getName(), intent.getComponent().getClassName());
        ScheduleMeetingActivity schedule = Robolectric.buildActivity(ScheduleMeetingActivity.class, intent).setup().visible().get();
        ((EditText) schedule.findViewById(R.id.edit_conference_theme)).setText(subject);
        return schedule;
    }

    private void saveSchedule(ScheduleMeetingActivity schedule) {
        // Takes the first free slot.
        saveSchedule(schedule, 0);
    }

    /** Schedules at the first free slot that many slots after the first free one. */
    private void saveSchedule(ScheduleMeetingActivity schedule, int slotsOn) {
        // Opens the time screen, whose slots load asynchronously.
        schedule.findViewById(R.id.row_meeting_public_sub_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView slots = schedule.findViewById(R.id.listView);
        assertTrue(LoginTestSupport.idleUntil(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0, WAIT_MS));
        // For example, with statuses 1, 1, 1, 0, 1, 1 and slotsOn 4, the first free slot is 0 and
        // the search from 4 gives 4; with slotsOn 3 it starts at 3 and moves on to 4.
        int free = firstFree(slots, firstFree(slots, 0) + slotsOn);
        slots.getAdapter().getView(free, null, slots).performClick();
        schedule.getFragmentManager().findFragmentByTag("time").getView().findViewById(R.id.actionbar_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The save must close the form, and the list is then pulled until the meeting shows.
        schedule.findViewById(R.id.btn_schedule).performClick();
        assertTrue(LoginTestSupport.idleUntil(schedule::isFinishing, WAIT_MS));
        assertTrue(pulledUntil(() -> mList.getAdapter().getCount() > 0));
    }

    /** Pulls the list until done holds; a pull is ignored while another (the first load) goes on. */
    private boolean pulledUntil(java.util.function.BooleanSupplier done) {
        SmartRefreshLayout refresh = mHome.findViewById(R.id.meeting_list_refresh);
        return LoginTestSupport.idleUntil(() -> {
            // Called on each poll, so a pull dropped during an earlier load is tried again.
            refresh.autoRefresh();
            return done.getAsBoolean();
        }, WAIT_MS);
    }

    /** Books "Board" on the server, an hour from the next full hour on, with those invitees, and opens its detail from the list. */
    private MeetingDetailActivity openServerMeetingDetail(String... invitees) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Rounds the current time down to the hour and adds two hours. For example, at 10:40 UTC
        // the meeting runs from 12:00 to 13:00.
        long start = System.currentTimeMillis() / 3_600_000 * 3_600_000 + 7_200_000;
        // a day's last slot ends at 23:59 on the form: the meeting keeps clear of UTC midnight
        start += (start + 3_600_000) % 86_400_000 == 0 ? 3_600_000 : 0;
        // Created on the server for the signed-in user; the returned id is used for the
        // invitations.
        String id = mLogin.server.addMeeting(LoginTestSupport.USER, "Board", utc.format(start), utc.format(start + 3_600_000));
        if (invitees.length > 0) {
            mLogin.server.inviteToMeeting(id, invitees);
        }
        // A meeting made on the server only shows after the list is pulled.
        assertTrue(pulledUntil(() -> mList.getAdapter().getCount() > 0));
        MeetingDetailActivity detail = openDetail();
        TextView subject = detail.findViewById(R.id.meeting_detail_tv_subject);
        assertTrue(LoginTestSupport.idleUntil(() -> "Board".contentEquals(subject.getText()), WAIT_MS));
        return detail;
    }

    private MeetingDetailActivity openDetail() {
        // Always opens row 0, and the intent it starts builds the detail.
        mList.performItemClick(mList.getAdapter().getView(0, null, mList), 0, 0);
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
    }

    /** A meeting with its room's facilities, handed on in a parcel (as to the edit screen), keeps them. */
    @Test
    public void meetingHandedOnInAParcelKeepsItsRoomsFacilities() {
        // The meeting is read through Gson from JSON with one facility.
        VideoReservationIdEntity meeting = new Gson().fromJson("{\"conf_name\":\"Lakeview\","
                + "\"facilities\":[{\"conf_facility_code\":\"FACILITY_PROJECTOR\"}]}", VideoReservationIdEntity.class);
        Parcel parcel = Parcel.obtain();
        meeting.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts where writing began.
        parcel.setDataPosition(0);
        VideoReservationIdEntity copy = VideoReservationIdEntity.CREATOR.createFromParcel(parcel);
        // Returns the parcel to the pool once it has been read.
        parcel.recycle();
        assertEquals("FACILITY_PROJECTOR", copy.getFacilities().get(0).getConf_facility_code());
    }

    /** The meeting date picker offers this year and the coming ones. */
    @Test
    public void meetingDatePickerOffersTheComingYears() {
        ScheduleMeetingDateDialog picker = ScheduleMeetingDateDialog.newInstance(System.currentTimeMillis());
        picker.show(mHome.getFragmentManager(), ScheduleMeetingDateDialog.TAG);
        // Runs the show transaction now, so the dialog's content is built before its year list is
        // read.
        mHome.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The first year offered is the current one, and the second is the year after.
        assertEquals(year, picker.mYearList.get(0).getValue());
        assertEquals(year + 1, picker.mYearList.get(1).getValue());
    }
}
