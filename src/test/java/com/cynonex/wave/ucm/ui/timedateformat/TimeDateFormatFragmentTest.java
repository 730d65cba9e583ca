/*
 * Hosts TimeDateFormatFragment in a plain Activity to test its 24-hour row, and calls TimeUtils
 * directly for the time and date formats that the stored settings give. Every case formats the
 * same instant, AFTERNOON, in UTC, so the results do not depend on the machine's zone. The hour
 * row test also registers a DateFormatListenerManager listener to count change events, and it
 * unregisters it in finally because the manager is a shared instance.
 */
package com.cynonex.wave.ucm.ui.timedateformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.view.AppSwitch;
import com.cynonex.wavesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The time and date format settings screen, and the 12/24-hour and date pattern rules that the
 * app's times and dates are shown with.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeDateFormatFragmentTest {

    private static final String UTC = "UTC";
    /** 2024-03-05 13:07 UTC. */
    private static final long AFTERNOON = 1709644020000L;

    private Activity mActivity;
    private TimeDateFormatFragment mFragment;

    private void openScreen() {
        // The fragment is added to a bare Activity's content view, which keeps the rest of the app
        // out of the test.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mFragment = TimeDateFormatFragment.newInstance();
        mActivity.getFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        // The add is executed at once and the looper idled, so the fragment's views exist before
        // findViewById runs.
        mActivity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hourRowSwitchesBetween12And24HourTimes() {
        openScreen();
        // A one-element array lets the lambda count, since a captured local must be effectively
        // final.
        int[] events = {0};
        DateFormatListenerManager.InnerListener listener = () -> events[0]++;
        DateFormatListenerManager.getInstance().register(listener);
        try {
            AppSwitch hour24 = mFragment.findViewById(R.id.hour_24_switch);
            assertFalse(hour24.isChecked());
            // The default is the 12-hour form, in which 13:07 UTC shows as 1:07 PM.
            assertEquals("1:07 PM", TimeUtils.formatTime(mActivity, AFTERNOON, UTC));

            mFragment.findViewById(R.id.hour_24_layout).performClick();
            assertTrue(hour24.isChecked());
            assertEquals(TimeSystemType.HOUR_24, SharePreferenceUtil.getTimeSystem24Hour(mActivity));
            assertEquals("13:07", TimeUtils.formatTime(mActivity, AFTERNOON, UTC));
            // Each click sends one event: 1 after turning it on, and 2 after turning it off.
            assertEquals(1, events[0]);

            mFragment.findViewById(R.id.hour_24_layout).performClick();
            assertEquals(TimeSystemType.HOUR_12, SharePreferenceUtil.getTimeSystem24Hour(mActivity));
            assertEquals("1:07 PM", TimeUtils.formatTime(mActivity, AFTERNOON, UTC));
            assertEquals(2, events[0]);
        } finally {
            DateFormatListenerManager.getInstance().unregister(listener);
        }
    }

    @Test
    public void datePatternsFollowTheStoredFormat() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar date = march5();
        String[][] cases = {
                // stored format, with year, without year
                {"0", "2024/03/05", "03/05"},
                {"1", "05/03/2024", "05/03"},
                {"2", "03/05/2024", "03/05"},
        };
        for (String[] c : cases) {
            SharePreferenceUtil.setDateFormat(context, Integer.parseInt(c[0]));
            // The stored format is the failure message, so a failure names its case.
            assertEquals(c[0], c[1], TimeUtils.formatDate(context, date, true, UTC));
            assertEquals(c[0], c[2], TimeUtils.formatDate(context, date, false, UTC));
        }
    }

    @Test
    @Config(qualifiers = "zh")
    public void followingTheLanguageGives24HourTimeOnlyForChinese() {
        Context context = RuntimeEnvironment.getApplication();
        // Under the zh qualifier nothing has been chosen, so the setting follows the language, and
        // that gives 24-hour times.
        assertEquals(TimeSystemType.FOLLOW_LANGUAGE, SharePreferenceUtil.getTimeSystem24Hour(context));
        assertTrue(TimeUtils.use24HourFormat(context));
        // The server's choice stands until the user picks one.
        SharePreferenceUtil.setUcmTimeSystem24Hour(context, TimeSystemType.HOUR_12);
        assertFalse(TimeUtils.use24HourFormat(context));
        // The user's own choice then overrides the server's 12-hour one.
        SharePreferenceUtil.setTimeSystem24Hour(context, TimeSystemType.HOUR_24);
        assertTrue(TimeUtils.use24HourFormat(context));
    }

    private static Calendar march5() {
        // A UTC calendar at AFTERNOON, so its fields are those of 13:07 UTC on March 5 and not
        // those of the local zone.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        date.setTimeInMillis(AFTERNOON);
        return date;
    }
}
