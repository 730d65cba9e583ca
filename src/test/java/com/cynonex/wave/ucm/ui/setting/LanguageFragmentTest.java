/*
 * Robolectric test of the language screen, reached from Me through Settings. It taps one language
 * row, waits for the rebuilt activity reported by an application lifecycle callback, and then
 * checks that activity's locale and the ticks on a freshly opened list. The locale stays changed
 * until tearDown puts the stored language and the locale manager back before the login support
 * stops.
 */
package com.cynonex.wave.ucm.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.LocaleManage;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LanguageFragmentTest {

    /**
     * Owns the test server and login session; created before each test and stopped after it.
     */
    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        // The preference and the locale manager are both reset, so French picked here does not
        // carry into the next test's app or locale.
        SharePreferenceUtil.setLanguage(RuntimeEnvironment.getApplication(), "");
        LocaleManage.instance().setLocal("");
        support.stop();
    }

    /** Me, settings, language: picking French rebuilds home in French; the list then ticks French. */
    @Test
    public void pickingALanguageRebuildsTheScreenInIt() {
        // The list is fully laid out by openLanguages, so view holders exist for the rows tapped
        // and checked below.
        RecyclerView list = openLanguages(SettingsTestSupport.openMe(support));
        Activity[] rebuilt = new Activity[1];
        // Registered after the list is open, so only activities created by the language change are
        // recorded; the one-element array lets the anonymous class write the result back.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                rebuilt[0] = activity;
            }
        });
        list.findViewHolderForAdapterPosition(4).itemView.performClick(); // "fr"
        // The tap rebuilds the activity later, so the test polls for up to 30 seconds until the
        // callback has stored the new instance.
        LoginTestSupport.idleUntil(() -> rebuilt[0] != null, 30_000);

        // The views opened before the tap belong to the replaced activity, so everything that
        // follows is read from the rebuilt one.
        HomeActivity french = (HomeActivity) rebuilt[0];
        assertEquals("fr", french.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Me, Settings and the language list are opened again inside the rebuilt activity, so the
        // ticks are read from fresh views.
        RecyclerView again = openLanguages(SettingsTestSupport.openMe(french));
        assertEquals(View.VISIBLE, check(again, 4));
        // Only the chosen row shows its tick; the first row's tick is hidden but still takes its
        // space.
        assertEquals(View.INVISIBLE, check(again, 0));
    }

    /**
     * Follows the taps a user makes: Me's settings row, then Settings' language row.
     * SettingsTestSupport.shown fails the test if either screen is not on top.
     */
    private static RecyclerView openLanguages(MeFragment me) {
        HomeActivity home = (HomeActivity) me.getActivity();
        me.getView().findViewById(R.id.row_me_settings).performClick();
        SettingsTestSupport.shown(home, SettingsFragment.class).getView()
                .findViewById(R.id.row_settings_language).performClick();
        RecyclerView list = SettingsTestSupport.shown(home, LanguageFragment.class).getView()
                .findViewById(R.id.language_recycler_view);
        // Without this explicit layout the list has no height, no holders are bound, and
        // findViewHolderForAdapterPosition returns null.
        SettingsTestSupport.layOut(list);
        return list;
    }

    /**
     * Reads the visibility of the tick image in a bound row; the row must already be laid out, or
     * the holder lookup returns null.
     */
    private static int check(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.language_check_image_view).getVisibility();
    }

    /**
     * Leaves onActivityCreated abstract and gives the other callbacks empty bodies, so the
     * anonymous subclass in the test only has to implement that one.
     */
    private abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
