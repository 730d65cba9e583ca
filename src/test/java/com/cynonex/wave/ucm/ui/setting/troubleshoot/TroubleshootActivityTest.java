/*
 * Runs a full troubleshooting detection against the test server, opening the screen from the Me
 * row, and then reads the server row's guide. The run has ended when the detect button shows the
 * restart label. Each failure string is cut at its first %, so only its fixed text is searched for
 * in the joined guide.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TroubleshootActivityTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Me, troubleshooting, detect: the run completes, and its server row finds the SIP, IM and CGI links up. */
    @Test
    public void detectionCompletesWithTheServerReachable() {
        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        me.getView().findViewById(R.id.row_troubleshoot).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        TroubleshootActivity activity = Robolectric.buildActivity(TroubleshootActivity.class, open).setup().get();

        TextView detect = activity.findViewById(R.id.detect_button);
        detect.performClick();
        String restart = activity.getString(R.string.troubleshoot_restart_detect);
        assertTrue(LoginTestSupport.idleUntil(() -> restart.contentEquals(detect.getText()), 30_000));
        // The exit banner must stay GONE after the run.
        assertEquals(View.GONE, activity.findViewById(R.id.exit_banner_text_view).getVisibility());

        // The server row comes last, before the summary.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // With N items, the server row is at N-2: for example, 8 items put it at position 6, with
        // the summary at 7.
        int server = list.getAdapter().getItemCount() - 2;
        list.scrollToPosition(server);
        // Laying out after the scroll makes the view holder at that position exist; otherwise
        // findViewHolderForAdapterPosition returns null.
        SettingsTestSupport.layOut(list);
        View row = list.findViewHolderForAdapterPosition(server).itemView;
        assertEquals(activity.getString(R.string.troubleshoot_ucm_network),
                ((TextView) row.findViewById(R.id.title_text_view)).getText().toString());
        // The guide under the row names each link that failed; SIP, IM and CGI reach the server.
        StringBuilder guide = new StringBuilder();
        ViewGroup guides = row.findViewById(R.id.guide_layout);
        // Only TextView children are joined, with no separator between them; other views in the
        // guide layout are skipped.
        for (int i = 0; i < guides.getChildCount(); i++) {
            if (guides.getChildAt(i) instanceof TextView) {
                guide.append(((TextView) guides.getChildAt(i)).getText());
            }
        }
        for (int failure : new int[]{R.string.troubleshoot_network_connect_error_sip, R.string.troubleshoot_network_connect_error_im,
                R.string.troubleshoot_network_connect_error_cgi, R.string.troubleshoot_network_cgi_timeout,
                R.string.troubleshoot_network_cgi_deley_high}) {
            // split("%")[0] keeps only the text before any format specifier, so "abc %1$s" gives
            // "abc ", while a string without % is kept whole.
            String named = activity.getResources().getString(failure).split("%")[0];
            assertFalse(guide.toString(), guide.toString().contains(named));
        }
    }
}
