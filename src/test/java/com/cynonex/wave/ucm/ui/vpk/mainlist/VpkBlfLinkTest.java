package com.cynonex.wave.ucm.ui.vpk.mainlist;

import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.garnelio.phone.CallTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The VPK list's BLF keys when the link to the SIP server drops (a class of its own, as
 * VpkBlfTest's keys need a test a class).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VpkBlfLinkTest {

    private LoginTestSupport support;

    @After
    public void tearDown() {
        CallTestSupport.endCalls();
        if (support != null) {
            support.stop();
        }
    }

    /**
     * When the link to the SIP server drops, the BLF keys go back to the default state and the
     * group's members, whose states are gone, are no longer shown.
     */
    @Test
    public void lostSipLinkClearsTheKeysAndTheGroupsMembers() throws Exception {
        support = new LoginTestSupport();
        HomeActivity home = VpkBlfTest.start(support, "[{\"seq\":0,\"name\":\"Bob\",\"value\":\"1002\",\"type\":1},"
                + "{\"seq\":1,\"name\":\"Carol\",\"value\":\"1003\",\"type\":1},"
                + "{\"seq\":2,\"name\":\"Sales\",\"value\":\"sales\",\"type\":2}]");
        support.server.phones().addEventList("sales", "1002", "1003");
        VpkMainListFragment list = VpkMainListFragmentTest.switchOn(home);
        VpkBlfTest.awaitLamps(list, "Bob=ONLINE_IDLE Carol=ONLINE_IDLE +Bob=ONLINE_IDLE +Carol=ONLINE_IDLE");

        // the phone engine's report that account 0 lost its SIP server
        ReflectionHelpers.callInstanceMethod(PhoneJNI.instance(), "guiCallBack",
                ClassParameter.from(String.class, "sip_conn_stats"),
                ClassParameter.from(Object[].class,
                        new Object[]{"{\"type\":\"network\",\"acct\":\"0\",\"status\":\"disconnected\"}"}));
        VpkBlfTest.awaitLamps(list, "Bob=DEFAULT Carol=DEFAULT");
    }
}
