/*
 * Exercises the home screen after a real login against the test server. It covers the tab bar's
 * layout, order and switching, a long assistant number in the dial field, the placement of the
 * biometric tip dialog, and single-click delivery on a tab. setUp gives each test a fresh
 * LoginTestSupport, which tearDown stops. Each test opens home through UiTestSupport.openHome with
 * the login's intent, then runs idleUntil on a condition that is never true, which serves as a
 * timed wait for the main looper. shownText walks a view tree depth first to find a visible text
 * view holding the given words.
 */
package com.cynonex.wave.ucm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.call.DialerFragment;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.BiometricEnableTipDialog;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatTabFragment;
import com.cynonex.wave.ucm.ui.contact.UCMContactsTabFragment;
import com.cynonex.wave.ucm.ui.meeting.MeetingListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeActivityTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * After login home shows its tabs across the bar in the order of their numbers (chat, calls,
     * meetings, contacts), each with an icon; each tap shows that tab's screen alone and marks
     * that tab.
     */
    @Test
    public void homeShowsItsTabsAndSwitchesBetweenThem() {
        Intent home = support.login();
        HomeActivity activity = UiTestSupport.openHome(home);
        // A condition that never holds makes idleUntil run queued work for the full 100 ms, so
        // layout and late-added fragments settle before the views are read.
        LoginTestSupport.idleUntil(() -> false, 100);

        int[] tabs = {R.id.chat_layout, R.id.keyboard_layout, R.id.conference_layout, R.id.contacts_layout};
        int[] labels = {R.id.chat_text, R.id.keyboard_text, R.id.conference_text, R.id.contacts_text};
        Class<?>[] screens = {ChatTabFragment.class, DialerFragment.class, MeetingListFragment.class,
                UCMContactsTabFragment.class};
        int[] icons = {R.id.chat_view, R.id.keyboard_view, R.id.conference_view, R.id.contacts_view};
        View bar = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.length; i++) {
            View tab = activity.findViewById(tabs[i]);
            assertEquals(View.VISIBLE, tab.getVisibility());
            assertTrue("tab " + i + " has no word", ((TextView) activity.findViewById(labels[i])).getText().length() > 0);
            assertTrue("tab " + i + " has no icon", ((ImageView) activity.findViewById(icons[i])).getDrawable() != null);
            // Each tab's left edge must be at or past the previous tab's right edge, so the four
            // tabs lie left to right in array order; the first tab has nothing to compare against.
            assertTrue("tab " + i + " is out of order", i == 0 || tab.getLeft() >= activity.findViewById(tabs[i - 1]).getRight());
        }
        // The last tab's right edge must equal the bar's width, so the visible tabs fill the whole
        // bar even with the fifth tab hidden.
        assertEquals("the tabs do not fill the bar", bar.getWidth(), activity.findViewById(tabs[tabs.length - 1]).getRight());
        // The fifth tab, VPK, shows only for servers that support it; the stand-in reports an older one.
        assertEquals(View.GONE, activity.findViewById(R.id.vpk_layout).getVisibility());
        // Going from the last tab to the first, every tap lands on a tab other than the one just
        // tapped.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            LoginTestSupport.idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
            List<Class<?>> shown = new ArrayList<>();
            // A screen counts as shown only when it is added and not hidden; a hidden fragment
            // stays in the manager's list, so the isAdded check alone would let it through.
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (f.isAdded() && !f.isHidden()) {
                    shown.add(f.getClass());
                }
            }
            assertTrue(shown + " for tab " + i, shown.contains(screens[i]));
            for (Class<?> other : screens) {
                // For the tapped tab's own screen the expression is simply true; the screen of
                // every other tab must be absent from the shown list.
                assertTrue(other != screens[i] ? !shown.contains(other) : true);
            }
            assertTrue(activity.findViewById(labels[i]).isSelected());
            // The next label, wrapping with the modulus (after index 3 comes 0), stands for an
            // unselected tab whose text colour must differ from the selected tab's.
            TextView other = activity.findViewById(labels[(i + 1) % labels.length]);
            assertTrue("the selected tab is not marked",
                    ((TextView) activity.findViewById(labels[i])).getCurrentTextColor() != other.getCurrentTextColor());
        }
    }

    /** An assistant's number longer than the dial field holds (32 characters) is cut to fit. */
    @Test
    public void assistantNumberLongerThanTheDialFieldIsCutToFit() {
        // Forty digits; the field keeps the first 32, so the expected text is the digits 1 to 0
        // three times, followed by 12.
        String number = "1234567890123456789012345678901234567890";
        // The number reaches home on its start intent as the telephone extra, together with
        // voiceType 0.
        HomeActivity home = UiTestSupport.openHome(support.login().putExtra("voiceType", 0).putExtra("telephone", number));
        LoginTestSupport.idleUntil(() -> false, 600);
        assertEquals(number.substring(0, 32), ((TextView) home.findViewById(R.id.dial_address)).getText().toString());
    }

    /**
     * On a device with biometrics, home's first open offers biometric login: the tip's window
     * covers the screen as its dimmed layout does, and its title, message and buttons lie inside.
     */
    @Test
    public void theBiometricTipShowsItsTitleMessageAndButtonsInsideItsWindow() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // Biometrics were reported as available through the shadow manager just before, so home's
        // first open should add the tip dialog under its tag.
        HomeActivity activity = UiTestSupport.openHome(support.login());
        LoginTestSupport.idleUntil(() -> false, 100);

        DialogFragment tip = (DialogFragment) activity.getFragmentManager().findFragmentByTag(BiometricEnableTipDialog.TAG);
        // The dialog's decor view is compared in size with the activity's decor view, so the tip
        // must cover the whole screen.
        View window = tip.getDialog().getWindow().getDecorView();
        assertEquals(activity.getWindow().getDecorView().getWidth(), window.getWidth());
        assertEquals(activity.getWindow().getDecorView().getHeight(), window.getHeight());
        // Each of the two strings must be found as a shown text view within the dialog's tree and
        // must lie wholly inside its window.
        for (String words : new String[]{activity.getString(R.string.biometric_login), activity.getString(R.string.biometric_enable_tip)}) {
            assertTrue(words, UiTestSupport.showsInWindow(shownText(window, words)));
        }
        assertTrue(UiTestSupport.showsInWindow(window.findViewById(R.id.tv_dialog_cancel)));
        assertTrue(UiTestSupport.showsInWindow(window.findViewById(R.id.tv_dialog_ok)));
    }

    /** A click listener set on the chat tab runs once for one tap, not on the touch and again on the release. */
    @Test
    public void oneTapOnTheChatTabClicksItOnce() {
        HomeActivity activity = UiTestSupport.openHome(support.login());
        LoginTestSupport.idleUntil(() -> false, 100);
        View chat = activity.findViewById(R.id.chat_layout);
        // A one-element array serves as a counter the listener lambda can change.
        int[] clicks = {0};
        chat.setOnClickListener(v -> clicks[0]++);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at point (1,1), 50 ms apart, make one tap; a listener that fired on both
        // events would leave the count at 2.
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The view posts its click on release, so the looper must run before the clicks are
        // counted.
        LoginTestSupport.idleUntil(() -> false, 100);
        assertEquals(1, clicks[0]);
    }

    /**
     * Returns the first shown TextView whose text equals the words, searching depth first, or null
     * when none matches. The loop condition is false for any view that is not a group, so leaf
     * views end the search at once.
     */
    private static View shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
