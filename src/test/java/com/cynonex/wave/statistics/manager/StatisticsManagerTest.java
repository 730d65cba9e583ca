package com.cynonex.wave.statistics.manager;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynonex.wave.statistics.common.StatisticsDBCommon;
import com.cynonex.wave.statistics.db.bean.StatisticsEntity;
import com.cynonex.wave.ucm.LoginTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Usage events are counted in the statistics database under the server, device and account. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    @Test
    public void eventsAreCountedForTheLoggedInAccount() {
        Context context = RuntimeEnvironment.getApplication();
        StatisticsManager manager = StatisticsManager.instance(context);
        // as HttpManager.saveUserLoginData and the IM login hand them on
        manager.updateLoginInfo("000b82a1b2c3", "alice");
        manager.setServerId("server-1");

        manager.callVideo();
        manager.callVideo();

        assertTrue(LoginTestSupport.idleUntil(() -> {
            for (StatisticsEntity e : StatisticsDBCommon.getStatisticsList(context, "server-1", "000b82a1b2c3", "alice")) {
                if ("p2p".equals(e.getMode()) && "video".equals(e.getKey()) && "2".equals(e.getValue())) {
                    return true;
                }
            }
            return false;
        }, 30_000));
    }
}
