/*
 * A Robolectric test that opens the Me screen through a fresh LoginTestSupport, goes to settings
 * and then to the do-not-disturb screen, and checks both of its time rows. For each row it checks
 * the label, sets a time in the row's TimePickerDialog and reads back the text the row shows.
 * setUp builds a new support object before each test and tearDown stops it afterwards, so no state
 * carries over between tests.
 */
package com.cynonex.wave.ucm.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode has Robolectric really draw the views, so the picture of the screen taken
 * at the end of the test holds real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisturbTimeFragmentTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Me, settings, do not disturb: a start and an end time row, each labelled, set from its picker. */
    @Test
    public void theStartAndEndRowsAreLabelledAndTakeThePickedTimes() throws Exception {
        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        me.getView().findViewById(R.id.row_me_settings).performClick();
        SettingsTestSupport.shown(home, SettingsFragment.class).getView()
                .findViewById(R.id.row_settings_disturb_time).performClick();
        View screen = SettingsTestSupport.shown(home, DisturbTimeFragment.class).getView();
        // The condition is never true, so this only lets the looper run for the whole 300 ms,
        // giving the new fragment time to settle before its rows are read.
        LoginTestSupport.idleUntil(() -> false, 300);

        // The expected text keeps two minute digits but no leading zero on the hour, so 7 and 45
        // show as "7:45" rather than "07:45".
        assertEquals("22:30", pick(screen, R.id.star_disturb_time, R.string.disturb_start_time, 22, 30));
        assertEquals("7:45", pick(screen, R.id.end_disturb_time, R.string.disturb_end_time, 7, 45));
        UiTestSupport.picture(screen.getRootView(), "disturb-time");
    }

    /** Checks the row's label, taps its value, picks the time; returns what the row then shows. */
    private static String pick(View screen, int valueId, int labelId, int hour, int minute) {
        TextView value = screen.findViewById(valueId);
        // This relies on the layout placing the label as the first child of the value's parent.
        TextView label = (TextView) ((ViewGroup) value.getParent()).getChildAt(0);
        assertTrue(UiTestSupport.showsInWindow(value) && UiTestSupport.showsInWindow(label));
        assertEquals(screen.getContext().getString(labelId), label.getText().toString());
        value.performClick();
        LoginTestSupport.idleUntil(() -> false, 100);
        // The cast holds only if the tap on the value opened a TimePickerDialog as the newest
        // dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The row's text changes only when the positive button is pressed, so the check reads the
        // value after this click and the short idle that follows.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginTestSupport.idleUntil(() -> false, 100);
        return value.getText().toString();
    }
}
