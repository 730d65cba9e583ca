package com.cynonex.wave.ucm.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The account and work status of Me, drawn at xhdpi, where the status mark beside the avatar shows.
 * One test only: the chat manager keeps the first test's application, and with it the preferences
 * it writes the status to.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class StatusDialogTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * The status alice set on another login (do not disturb, a custom work status) shows on Me at
     * login; Busy and In a meeting, chosen there, then show instead, and reach bob and that login.
     */
    @Test
    public void theStatusIsKeptAcrossLoginsAndAChosenOneReachesOtherUsers() throws Exception {
        ImPeer phone = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        JsonObject modify = new JsonObject();
        modify.addProperty("action", "modifyUserConfig");
        modify.addProperty("as", "3");
        modify.addProperty("ws", "6");
        modify.addProperty("wb", "Travelling");
        phone.ask(modify);

        MeFragment me = SettingsTestSupport.openMe(support);
        assertShows(me, "Do not disturb", "Travelling", R.mipmap.ic_status_dont_disturb);

        ImPeer bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        choose(me, R.id.row_me_account_status, 1);
        choose(me, R.id.row_me_work_status, 0);
        assertShows(me, "Busy", "In a meeting", R.mipmap.ic_status_busy);
        UiTestSupport.picture(me.getView().getRootView(), "me-status-busy");

        assertEquals("2", bob.next("getExtensionStatusList").getAsJsonArray("statusList").get(0).getAsJsonObject().get("s").getAsString());
        assertEquals("1", bob.next("modifyContactUser").getAsJsonArray("contactList").get(0).getAsJsonObject().get("ws").getAsString());
        assertEquals("2", phone.next("modifyUserConfig").get("as").getAsString());
        bob.close();
        phone.close();
    }

    /** Waits until Me's rows show the status and work status, and its mark the status's icon. */
    private static void assertShows(MeFragment me, String status, String work, int icon) {
        TextView statusRow = me.getView().findViewById(R.id.tv_account_status);
        TextView workRow = me.getView().findViewById(R.id.tv_work_status);
        assertTrue(statusRow.getText() + ", " + workRow.getText(), LoginTestSupport.idleUntil(() ->
                status.equals(statusRow.getText().toString()) && work.equals(workRow.getText().toString())
                        && ContactHelper.statusRes(me.getActivity(), ContactCache.newCache().getMeAccount()) == icon, 30_000));
    }

    /** Taps the Me row that opens the status sheet and picks the entry at this position. */
    private static void choose(MeFragment me, int row, int position) {
        me.getView().findViewById(row).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        DialogFragment sheet = (DialogFragment) me.getChildFragmentManager().findFragmentByTag("MeFragment");
        RecyclerView list = sheet.getDialog().findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
    }
}
