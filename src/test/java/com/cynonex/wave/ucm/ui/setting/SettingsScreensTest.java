/*
 * Robolectric tests that walk from Settings into the screens its rows open: call settings, time
 * and date format, dial plan and ringtone. setUp logs in, opens Me and taps its settings row, so
 * each test begins with SettingsFragment on top of the shared home activity. Screens are found
 * with SettingsTestSupport.shown and checked for labels and window placement; taps change stored
 * preferences, which are then read back with SharePreferenceUtil.
 */
package com.cynonex.wave.ucm.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.setting.dialplan.DialPlanRuleSettingsFragment;
import com.cynonex.wave.ucm.ui.setting.dialplan.DialPlanSettingsFragment;
import com.cynonex.wave.ucm.ui.setting.ringtone.RingtoneFragment;
import com.cynonex.wave.ucm.ui.setting.ringtone.RingtoneListUtils;
import com.cynonex.wave.ucm.ui.timedateformat.DateFormatDialog;
import com.cynonex.wave.ucm.ui.timedateformat.TimeDateFormatFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Me, Settings and the screens its rows open: each control shows its word and takes its tap. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

    /**
     * Holds the test server and login session for one test.
     */
    private LoginTestSupport support;
    /**
     * The home activity that setUp reaches; every screen in a test is looked up on it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // A new login support is made for each test, so no test reuses another's session.
        support = new LoginTestSupport();
        MeFragment me = SettingsTestSupport.openMe(support);
        home = (HomeActivity) me.getActivity();
        // Opening Settings here means each test can take SettingsFragment as the top screen.
        me.getView().findViewById(R.id.row_me_settings).performClick();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * The call settings' switch is labelled; the time and date format screen's rows show their
     * labels, and the date format opens by a tap and keeps the format picked; there is no PC
     * inactive timeout row.
     */
    @Test
    public void callAndDateFormatRowsAreLabelledAndTheDateFormatOpensByATap() throws Exception {
        // The settings view is kept and tapped again after going back, so it must stay attached
        // while the other screens are opened and closed.
        View settings = SettingsTestSupport.shown(home, SettingsFragment.class).getView();
        // Passes only if no shown text anywhere in the settings tree reads the PC inactive timeout
        // words.
        assertTrue(noRowReads(settings, home.getString(R.string.pc_inactive_timeout)));
        settings.findViewById(R.id.row_settings_call).performClick();
        View call = SettingsTestSupport.shown(home, CallSettingFragment.class).getView();
        LoginTestSupport.idleUntil(() -> false, 300);
        TextView drivingMode = call.findViewById(R.id.car_mode_on_off);
        assertEquals(home.getString(R.string.call_setting_car_mode_label), drivingMode.getText().toString());
        assertTrue(UiTestSupport.showsInWindow(drivingMode));
        // Going back closes call settings, so settings is on top again for the next row.
        home.onBackPressed();

        settings.findViewById(R.id.row_settings_time_date_format).performClick();
        View format = SettingsTestSupport.shown(home, TimeDateFormatFragment.class).getView();
        LoginTestSupport.idleUntil(() -> false, 300);
        assertLabelled(format, R.id.hour_24_layout, R.string.settings_hour_24);
        assertLabelled(format, R.id.date_format_layout, R.string.settings_row_dmy_order);
        // tapInside also checks the row is shown inside the window, which a bare performClick
        // would not.
        tapInside(format.findViewById(R.id.date_format_layout));
        DateFormatDialog dialog = SettingsTestSupport.shown(home, DateFormatDialog.class);
        RecyclerView formats = dialog.getView().findViewById(R.id.recycler_view);
        // The format list fills in asynchronously; the test waits up to five seconds for its three
        // rows to be laid out.
        assertTrue(LoginTestSupport.idleUntil(() -> formats.getChildCount() == 3, 5_000));
        // Picks the second row, so both the stored index and the shown text should match entry 1.
        formats.getChildAt(1).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        // The stored value is the index in the date format array, and the label shows that array
        // entry.
        assertEquals(1, SharePreferenceUtil.getDateFormat(home));
        assertEquals(home.getResources().getStringArray(R.array.date_format)[1],
                ((TextView) format.findViewById(R.id.date_format_text_view)).getText().toString());
        UiTestSupport.picture(format.getRootView(), "time-date-format");
    }

    /**
     * Dial plan: the switch turns the plan on and shows the rule row, which opens the rule editor; a
     * rule that isn't valid is refused with its message, a valid one is saved.
     */
    @Test
    public void aDialPlanRuleIsTypedAndSavedAndAWrongOneIsRefused() throws Exception {
        SettingsTestSupport.shown(home, SettingsFragment.class).getView()
                .findViewById(R.id.row_settings_dial_plan).performClick();
        View plan = SettingsTestSupport.shown(home, DialPlanSettingsFragment.class).getView();
        LoginTestSupport.idleUntil(() -> false, 300);
        assertLabelled(plan, R.id.enabled_layout, R.string.settings_dial_plan_enabled);
        CompoundButton enabled = plan.findViewById(R.id.enabled_switch);
        // The row toggles the switch, so it is tapped only when the plan is off; a tap on an
        // enabled plan would turn it off and hide the rule row.
        if (!enabled.isChecked()) {
            tapInside(plan.findViewById(R.id.enabled_layout));
        }
        // Idles so that the rows shown by enabling the plan are laid out before they are checked.
        LoginTestSupport.idleUntil(() -> false, 300);
        assertLabelled(plan, R.id.rule_layout, R.string.settings_dial_plan_rule);
        assertLabelled(plan, R.id.dial_out_of_rule_layout, R.string.settings_dial_out_of_rule);
        // The tip under the out-of-rule row must be shown in the window as well.
        assertTrue(UiTestSupport.showsInWindow(plan.findViewById(R.id.dial_out_of_rule_tip_text_view)));
        UiTestSupport.picture(plan.getRootView(), "dial-plan");

        tapInside(plan.findViewById(R.id.rule_layout));

        View editor = SettingsTestSupport.shown(home, DialPlanRuleSettingsFragment.class).getView();
        LoginTestSupport.idleUntil(() -> false, 300);
        EditText rule = editor.findViewById(R.id.edit_text);
        View save = editor.findViewById(R.id.action_bar_layout_right);
        // An expression the editor must refuse; saving it should raise the grammar-illegal toast.
        rule.setText("x+|(");
        save.performClick();
        // The latest toast text is the failure message, so a wrong or missing toast can be read
        // from the report.
        assertTrue(UiTestSupport.latestToastText(), UiTestSupport.toastShows(home.getString(R.string.grammar_illegal)));
        UiTestSupport.picture(editor.getRootView(), "dial-plan-rule");

        // A valid rule; it is stored wrapped in braces, so 9x+|x+ should be read back as {9x+|x+}.
        rule.setText("9x+|x+");
        save.performClick();
        // The save is polled for up to five seconds, and the stored rule is the failure message.
        assertTrue(SharePreferenceUtil.getDialPlanRule(home), LoginTestSupport.idleUntil(
                () -> "{9x+|x+}".equals(SharePreferenceUtil.getDialPlanRule(home)), 5_000));
    }

    /** Ringtone, on a device with no default ringtone: the follow-system row (the second) is chosen by a tap. */
    @Test
    public void followTheSystemRingtoneIsChosenWithNoDefaultRingtone() {
        SettingsTestSupport.shown(home, SettingsFragment.class).getView()
                .findViewById(R.id.row_settings_ringtone).performClick();
        RecyclerView list = SettingsTestSupport.shown(home, RingtoneFragment.class).getView().findViewById(R.id.recyclerView);
        SettingsTestSupport.layOut(list);
        // The second row is tapped through its inner item layout, which is the view that takes the
        // click.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_layout).performClick();
        assertEquals(RingtoneListUtils.FOLLOW_THE_SYSTEM_RINGTONE_INDEX, SharePreferenceUtil.getCallRingtone(home));
    }

    /** Ringtone: the custom row (the last) opens the ringtone picker, and cancelling it keeps the custom ringtone stored before. */
    @Test
    public void cancellingTheCustomRingtonePickerKeepsTheStoredRingtone() {
        String stored = "content://media/internal/audio/media/7";
        SharePreferenceUtil.setRingtoneUri(home, stored);
        SettingsTestSupport.shown(home, SettingsFragment.class).getView()
                .findViewById(R.id.row_settings_ringtone).performClick();
        RecyclerView list = SettingsTestSupport.shown(home, RingtoneFragment.class).getView().findViewById(R.id.recyclerView);
        // The custom entry is the last row, so its position is the item count minus one.
        int custom = list.getAdapter().getItemCount() - 1;
        // The last row may lie off screen; scrolling to it and laying the list out again binds its
        // holder.
        list.scrollToPosition(custom);
        SettingsTestSupport.layOut(list);
        list.findViewHolderForAdapterPosition(custom).itemView.findViewById(R.id.item_layout).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Cancelling returns no data, which must leave the stored ringtone as it was.
        shadowOf(home).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // The Uri stored before opening the list is still the stored one.
        assertEquals(stored, SharePreferenceUtil.getRingtoneUri(home));
    }

    /** The row shows inside the window with its label (its first child) reading the given words. */
    private static void assertLabelled(View screen, int rowId, int labelId) {
        // Fails if the row is not shown inside the window, before its label is read.
        ViewGroup row = screen.findViewById(rowId);
        assertTrue(UiTestSupport.showsInWindow(row));
        // Expects the row's first child to be a TextView; any other view there fails the test with
        // a ClassCastException.
        TextView label = (TextView) row.getChildAt(0);
        assertTrue(UiTestSupport.showsInWindow(label));
        assertEquals(screen.getContext().getString(labelId), label.getText().toString());
    }

    /** A tap where the user's finger lands: the row must have a size to take it. */
    private static void tapInside(View row) {
        // performClick works on a view of any size, so the test first asserts the row is shown
        // inside the window, as a real finger would need.
        assertTrue(UiTestSupport.showsInWindow(row));
        row.performClick();
    }

    /**
     * Walks the view tree depth first and returns false as soon as one shown TextView reads the
     * given words.
     */
    private static boolean noRowReads(View view, String text) {
        if (view instanceof TextView) {
            // A TextView passes if its text differs or it is not shown, so hidden text with these
            // words still passes.
            return !text.contentEquals(((TextView) view).getText()) || !view.isShown();
        }
        // A group passes only if every child passes; one shown match anywhere beneath it makes the
        // whole tree fail.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!noRowReads(((ViewGroup) view).getChildAt(i), text)) {
                    return false;
                }
            }
        }
        // Views that are neither text views nor groups cannot show the words, so they pass.
        return true;
    }
}
