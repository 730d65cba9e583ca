package com.cynonex.wave.ucm.ui.vpk.mainlist;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder.VpkMainItemHolder;
import com.garnelio.phone.CallTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import standin.ucserver.SipPhones;

/**
 * The VPK list's BLF keys, with the other users' phones on the UC server stand-in (also used by
 * VpkParkTest; a test a class, since the app's singletons keep the first test's application).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VpkBlfTest {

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
        support = new LoginTestSupport();
        HomeActivity home = start(support, "[{\"seq\":0,\"name\":\"Bob\",\"value\":\"1002\",\"type\":1},"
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

    /** Logs in with Bob, Carol and Dave on the server and the user's keys, and opens home. */
    static HomeActivity start(LoginTestSupport support, String keys) {
        support.server.setImApiVersion(1.9); // VPK comes with IM API 1.9
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
        support.server.addUser("carol", "pw-carol", "1003", "Carol");
        support.server.addUser("dave", "pw-dave", "1004", "Dave");
        support.server.setVpkKeys(LoginTestSupport.USER, keys);
        HomeActivity home = UiTestSupport.openHome(support.login());
        CallTestSupport.allowCalls();
        return home;
    }

    /** Each row's name and lamp state, a BLF group's member rows marked "+". */
    static String lamps(VpkMainListFragment list) {
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        StringBuilder text = new StringBuilder();
        for (VpkListData row : ((VpkMainListAdapter) rows.getAdapter()).getDataList()) {
            text.append(text.length() == 0 ? "" : " ").append(row.isBlfGroupMem() ? "+" : "")
                    .append(row.getModel().getName()).append('=').append(row.getStatus());
        }
        return text.toString();
    }

    static void awaitLamps(VpkMainListFragment list, String expected) {
        LoginTestSupport.idleUntil(() -> expected.equals(lamps(list)), 30_000);
        assertEquals(expected, lamps(list));
    }

    /** Taps the key of that name, as the user does (taps within a second are dropped). */
    static void tap(VpkMainListFragment list, String name) {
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
