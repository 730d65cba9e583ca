package com.cynonex.wave.ucm.ui.vpk.mainlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import standin.ucserver.SipPhones;

/** The VPK list's park keys, with the other users' phones on the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VpkParkTest {

    private LoginTestSupport support;

    @After
    public void tearDown() {
        CallTestSupport.endCalls();
        if (support != null) {
            support.stop();
        }
    }

    /**
     * A call parked on 701 waits there, lit on the Park 701 key, with no word of the other side
     * ending it; the same key picks it up again. Parking on the taken orbit fails and the call goes
     * on; another user dialling 701 picks the parked call up; dialling the empty 702 connects to
     * no call.
     */
    @Test
    public void aCallParkedOnAnOrbitWaitsThereAndIsPickedUpFromIt() throws Exception {
        support = new LoginTestSupport();
        HomeActivity home = VpkBlfTest.start(support, "[{\"seq\":0,\"name\":\"Bob\",\"value\":\"1002\",\"type\":1},"
                + "{\"seq\":1,\"name\":\"Carol\",\"value\":\"1003\",\"type\":1},"
                + "{\"seq\":2,\"name\":\"Park 701\",\"value\":\"701\",\"type\":4},"
                + "{\"seq\":3,\"name\":\"Park 702\",\"value\":\"702\",\"type\":4}]");
        SipPhones phones = support.server.phones();
        VpkMainListFragment list = VpkMainListFragmentTest.switchOn(home);
        VpkBlfTest.awaitLamps(list, "Bob=ONLINE_IDLE Carol=ONLINE_IDLE Park 701=ONLINE_IDLE Park 702=ONLINE_IDLE");

        VpkBlfTest.tap(list, "Bob");
        assertTrue(LoginTestSupport.idleUntil(() -> "1002".equals(phones.talkingTo("1001")), 30_000));
        VpkBlfTest.tap(list, "Park 701");
        VpkBlfTest.awaitLamps(list, "Bob=ONLINE_BUSY Carol=ONLINE_IDLE Park 701=ONLINE_BUSY Park 702=ONLINE_IDLE");
        assertEquals("1002", phones.parkedOn("701"));
        assertTrue(LoginTestSupport.idleUntil(() -> LineStatusBase.instance().getSpeakingLine() == null, 30_000));
        String toast = UiTestSupport.latestToastText();
        assertTrue(toast, toast == null || !toast.contains("ended the call"));
        UiTestSupport.picture(list.getView(), "vpk-parked");

        // the same key, with no call going, picks the parked call up
        VpkBlfTest.tap(list, "Park 701");
        assertTrue(LoginTestSupport.idleUntil(() -> "1002".equals(phones.talkingTo("1001")), 30_000));
        VpkBlfTest.awaitLamps(list, "Bob=ONLINE_BUSY Carol=ONLINE_IDLE Park 701=ONLINE_IDLE Park 702=ONLINE_IDLE");
        VpkBlfTest.tap(list, "Park 701");
        assertTrue(LoginTestSupport.idleUntil(() -> "1002".equals(phones.parkedOn("701")), 30_000));

        // 701 is taken: parking Carol's call there fails, and the call goes on
        VpkBlfTest.tap(list, "Carol");
        assertTrue(LoginTestSupport.idleUntil(() -> "1003".equals(phones.talkingTo("1001")), 30_000));
        VpkBlfTest.tap(list, "Park 701");
        assertTrue(UiTestSupport.latestToastText(), UiTestSupport.toastShows("Transfer failed"));
        assertEquals("1003", phones.talkingTo("1001"));
        assertTrue(LineStatusBase.instance().isAnyLineBusy());
        CallTestSupport.endCalls();

        // Carol dials 701 and talks to Bob
        phones.dial("1003", "701");
        assertEquals("1002", phones.talkingTo("1003"));
        VpkBlfTest.awaitLamps(list, "Bob=ONLINE_BUSY Carol=ONLINE_BUSY Park 701=ONLINE_IDLE Park 702=ONLINE_IDLE");

        // nobody waits on 702: its call is hung up
        VpkBlfTest.tap(list, "Park 702");
        assertTrue(LoginTestSupport.idleUntil(() -> LineStatusBase.instance().getSpeakingLine() == null
                && !LineStatusBase.instance().isAnyLineBusy(), 30_000));
        assertNull(phones.talkingTo("1001"));
    }
}
