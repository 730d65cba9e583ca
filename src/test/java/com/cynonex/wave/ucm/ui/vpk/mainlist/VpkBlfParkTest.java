package com.cynonex.wave.ucm.ui.vpk.mainlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder.VpkMainItemHolder;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.ucserver.SipPhones;

/** The VPK list's BLF and park keys, with the other users' phones on the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VpkBlfParkTest {

    private LoginTestSupport support;

    @After
    public void tearDown() {
        CallTestSupport.endCalls();
        if (support != null) {
            support.stop();
        }
    }

    /**
     * BLF keys for two extensions and a BLF group show each extension's state as it rings (another
     * user calls it), talks (the user's own call from a key) and goes idle again; the group's
     * members follow each change.
     */
    @Test
    public void blfKeysAndAGroupsMembersFollowEachExtensionsState() throws Exception {
        HomeActivity home = start("[{\"seq\":0,\"name\":\"Bob\",\"value\":\"1002\",\"type\":1},"
                + "{\"seq\":1,\"name\":\"Carol\",\"value\":\"1003\",\"type\":1},"
                + "{\"seq\":2,\"name\":\"Sales\",\"value\":\"sales\",\"type\":2}]");
        SipPhones phones = support.server.phones();
        phones.addEventList("sales", "1002", "1003");
        VpkMainListFragment list = VpkMainListFragmentTest.switchOn(home);
        awaitLamps(list, "Bob=ONLINE_IDLE Carol=ONLINE_IDLE +Bob=ONLINE_IDLE +Carol=ONLINE_IDLE");

        phones.dial("1004", "1002");
        awaitLamps(list, "Bob=ONLINE_RINGING_INCOMING Carol=ONLINE_IDLE +Bob=ONLINE_RINGING_INCOMING +Carol=ONLINE_IDLE");
        phones.answer("1002");
        tap(list, "Carol");
        awaitLamps(list, "Bob=ONLINE_BUSY Carol=ONLINE_BUSY +Bob=ONLINE_BUSY +Carol=ONLINE_BUSY");
        UiTestSupport.picture(list.getView(), "vpk-blf-lamps");

        phones.hangUp("1004");
        CallTestSupport.endCalls();
        awaitLamps(list, "Bob=ONLINE_IDLE Carol=ONLINE_IDLE +Bob=ONLINE_IDLE +Carol=ONLINE_IDLE");
    }

    /**
     * A call parked on 701 waits there, lit on the Park 701 key, with no word of the other side
     * ending it; the same key picks it up again. Parking on the taken orbit fails and the call goes
     * on; another user dialling 701 picks the parked call up; dialling the empty 702 connects to
     * no call.
     */
    @Test
    public void aCallParkedOnAnOrbitWaitsThereAndIsPickedUpFromIt() throws Exception {
        HomeActivity home = start("[{\"seq\":0,\"name\":\"Bob\",\"value\":\"1002\",\"type\":1},"
                + "{\"seq\":1,\"name\":\"Carol\",\"value\":\"1003\",\"type\":1},"
                + "{\"seq\":2,\"name\":\"Park 701\",\"value\":\"701\",\"type\":4},"
                + "{\"seq\":3,\"name\":\"Park 702\",\"value\":\"702\",\"type\":4}]");
        SipPhones phones = support.server.phones();
        VpkMainListFragment list = VpkMainListFragmentTest.switchOn(home);
        awaitLamps(list, "Bob=ONLINE_IDLE Carol=ONLINE_IDLE Park 701=ONLINE_IDLE Park 702=ONLINE_IDLE");

        tap(list, "Bob");
        assertTrue(LoginTestSupport.idleUntil(() -> "1002".equals(phones.talkingTo("1001")), 30_000));
        tap(list, "Park 701");
        awaitLamps(list, "Bob=ONLINE_BUSY Carol=ONLINE_IDLE Park 701=ONLINE_BUSY Park 702=ONLINE_IDLE");
        assertEquals("1002", phones.parkedOn("701"));
        assertTrue(LoginTestSupport.idleUntil(() -> LineStatusBase.instance().getSpeakingLine() == null, 30_000));
        String toast = UiTestSupport.latestToastText();
        assertTrue(toast, toast == null || !toast.contains("ended the call"));
        UiTestSupport.picture(list.getView(), "vpk-parked");

        // the same key, with no call going, picks the parked call up
        tap(list, "Park 701");
        assertTrue(LoginTestSupport.idleUntil(() -> "1002".equals(phones.talkingTo("1001")), 30_000));
        awaitLamps(list, "Bob=ONLINE_BUSY Carol=ONLINE_IDLE Park 701=ONLINE_IDLE Park 702=ONLINE_IDLE");
        tap(list, "Park 701");
        assertTrue(LoginTestSupport.idleUntil(() -> "1002".equals(phones.parkedOn("701")), 30_000));

        // 701 is taken: parking Carol's call there fails, and the call goes on
        tap(list, "Carol");
        assertTrue(LoginTestSupport.idleUntil(() -> "1003".equals(phones.talkingTo("1001")), 30_000));
        tap(list, "Park 701");
        assertTrue(UiTestSupport.latestToastText(), UiTestSupport.toastShows("Transfer failed"));
        assertEquals("1003", phones.talkingTo("1001"));
        assertTrue(LineStatusBase.instance().isAnyLineBusy());
        CallTestSupport.endCalls();

        // Carol dials 701 and talks to Bob
        phones.dial("1003", "701");
        assertEquals("1002", phones.talkingTo("1003"));
        awaitLamps(list, "Bob=ONLINE_BUSY Carol=ONLINE_BUSY Park 701=ONLINE_IDLE Park 702=ONLINE_IDLE");

        // nobody waits on 702: its call is hung up
        tap(list, "Park 702");
        assertTrue(LoginTestSupport.idleUntil(() -> LineStatusBase.instance().getSpeakingLine() == null
                && !LineStatusBase.instance().isAnyLineBusy(), 30_000));
        assertNull(phones.talkingTo("1001"));
    }

    /** Logs in with Bob, Carol and Dave on the server and the user's keys, and opens home. */
    private HomeActivity start(String keys) throws Exception {
        support = new LoginTestSupport();
        support.server.setImApiVersion(1.9); // VPK comes with IM API 1.9
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
        support.server.addUser("carol", "pw-carol", "1003", "Carol");
        support.server.addUser("dave", "pw-dave", "1004", "Dave");
        support.server.setVpkKeys(LoginTestSupport.USER, keys);
        HomeActivity home = UiTestSupport.openHome(support.login());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return home;
    }

    /** Each row's name and lamp state, a BLF group's member rows marked "+". */
    private static String lamps(VpkMainListFragment list) {
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        StringBuilder text = new StringBuilder();
        for (VpkListData row : ((VpkMainListAdapter) rows.getAdapter()).getDataList()) {
            text.append(text.length() == 0 ? "" : " ").append(row.isBlfGroupMem() ? "+" : "")
                    .append(row.getModel().getName()).append('=').append(row.getStatus());
        }
        return text.toString();
    }

    private static void awaitLamps(VpkMainListFragment list, String expected) {
        LoginTestSupport.idleUntil(() -> expected.equals(lamps(list)), 30_000);
        assertEquals(expected, lamps(list));
    }

    /** Taps the key of that name, as the user does (taps within a second are dropped). */
    private static void tap(VpkMainListFragment list, String name) {
        LoginTestSupport.idleUntil(() -> false, 1_100);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        VpkMainListAdapter adapter = (VpkMainListAdapter) rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(adapter.getDataList().get(i).getModel().getName())) {
                ((VpkMainItemHolder) rows.findViewHolderForAdapterPosition(i)).getBgView().performClick();
                CallTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no key " + name + ": " + lamps(list));
    }
}
