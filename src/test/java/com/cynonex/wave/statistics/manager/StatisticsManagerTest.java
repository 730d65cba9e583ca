/*
 * Checks that usage events handed to StatisticsManager end up as rows in the statistics database,
 * found by server id, MAC and account. The first two tests feed login info and the server id to
 * the manager directly and then trigger events. The third test goes through a real login and reads
 * the MAC from preferences. Each test polls the database with LoginTestSupport.idleUntil, which
 * runs the main looper between reads, because the rows are not checked as written at once.
 */
package com.cynonex.wave.statistics.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynonex.wave.statistics.common.StatisticsDBCommon;
import com.cynonex.wave.statistics.db.bean.StatisticsEntity;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Usage events are counted in the statistics database under the server, device and account. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StatisticsManagerTest {

    /**
     * Two calls must end up as one counted entry: the test passes only when some p2p/video row
     * holds the value "2".
     */
    @Test
    public void eventsAreCountedForTheLoggedInAccount() {
        Context context = RuntimeEnvironment.getApplication();
        // The manager comes from a static instance(context) accessor, so the login info set below
        // is held by the object any later call to instance receives.
        StatisticsManager manager = StatisticsManager.instance(context);
        // as HttpManager.saveUserLoginData and the IM login hand them on
        manager.updateLoginInfo("000b82a1b2c3", "alice");
        // The server id is the first key of the database lookup below. Without it the rows would
        // not be found under "server-1".
        manager.setServerId("server-1");

        manager.callVideo();
        manager.callVideo();

        // idleUntil returns false once 30 seconds pass without a match, and the assertion then
        // fails.
        assertTrue(LoginTestSupport.idleUntil(() -> {
            for (StatisticsEntity e : StatisticsDBCommon.getStatisticsList(context, "server-1", "000b82a1b2c3", "alice")) {
                // Mode, key and value are all compared as strings, so the count is matched as the
                // text "2".
                if ("p2p".equals(e.getMode()) && "video".equals(e.getKey()) && "2".equals(e.getValue())) {
                    return true;
                }
            }
            return false;
        }, 30_000));
    }
    /** A login from another device (a new MAC) records the personal contacts state again, under that MAC. */
    @Test
    public void aNewMacRecordsThePersonalContactsStateAgain() {
        Context context = RuntimeEnvironment.getApplication();
        StatisticsManager manager = StatisticsManager.instance(context);
        // The first MAC records the contacts state set below. Only the second MAC's rows are
        // searched, so the test depends on that state being written again.
        manager.updateLoginInfo("000b82a1b2c4", "alice");
        manager.setServerId("server-2");
        manager.setPersonalContactsState(1);

        // The account stays the same and only the MAC changes; that alone must record the state
        // again.
        manager.updateLoginInfo("000b82a1b2c5", "alice");

        assertTrue(LoginTestSupport.idleUntil(() -> {
            // The lookup uses the new MAC. A row found here cannot be the one written for the
            // earlier MAC.
            for (StatisticsEntity e : StatisticsDBCommon.getStatisticsList(context, "server-2", "000b82a1b2c5", "alice")) {
                if ("contact".equals(e.getMode()) && "personal".equals(e.getKey()) && "1".equals(e.getValue())) {
                    return true;
                }
            }
            return false;
        }, 10_000));
    }

    /** From login: the server's MAC and the IM server's id reach the statistics, which record the dial-rule state. */
    @Test
    public void aLoginRecordsItsEventsUnderTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginTestSupport support = new LoginTestSupport();
        try {
            // A full login through the login screen. Nothing is set on StatisticsManager by hand,
            // so the MAC and server id must arrive through the app's own login path.
            support.login();
            String mac = SharePreferenceUtil.getUCMMac(context);
            // Checked before polling, so an empty MAC fails with its own message instead of a
            // 30-second timeout.
            assertFalse("the server gave no MAC", mac.isEmpty());
            assertTrue("nothing was recorded", LoginTestSupport.idleUntil(() -> {
                // "standin" is the server id the login is expected to pass on.
                for (StatisticsEntity e : StatisticsDBCommon.getStatisticsList(context, "standin", mac, LoginTestSupport.USER)) {
                    // Only mode and key are matched; any value of the dial-rule state passes.
                    if ("p2p".equals(e.getMode()) && "rule".equals(e.getKey())) {
                        return true;
                    }
                }
                return false;
            }, 30_000));
        } finally {
            // Stopping in finally logs out IM and stops the server even when an assertion above
            // has failed.
            support.stop();
        }
    }
}
