/*
 * Exercises the smart-devices screens under Robolectric: door devices are added, renamed and
 * deleted through GdsListFragment and GdsAddFragment. A door device's incoming call offers an
 * open-door choice, and monitors added on the server are listed and called. openDevices and
 * openDoorDevices set the shared home and list fields that the add, save and tapRow helpers read,
 * so one of them has to run first in each test. Screen contents are read through
 * ChatTestSupport.screenText, whose bracketed texts the regexes match in order, and every wait
 * polls with LoginTestSupport.idleUntil.
 */
package com.cynonex.wave.ucm.ui.setting.gds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;
import com.cynonex.wave.ucm.ui.setting.SmartDeviceFragment;
import com.cynonex.wave.ucm.ui.setting.gds.ui.fragment.GdsAddFragment;
import com.cynonex.wave.ucm.ui.setting.gds.ui.fragment.GdsListFragment;
import com.cynonex.wave.ucm.ui.setting.ipc.ui.fragment.MonitorListFragment;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;

/** Me, Smart devices: door devices are added, listed, edited and deleted, and open from their calls; monitors are listed and called. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GdsListFragmentTest {

    private LoginTestSupport support;
    /**
     * Set by openDevices and read by save to catch the back press and pop the fragment.
     */
    private HomeActivity home;
    /**
     * The door-device list's view, set by openDoorDevices and searched by add and tapRow.
     */
    private View list;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void devicesAreAddedListedEditedAndDeleted() throws Exception {
        openDoorDevices();

        add("Front gate", "8001");
        add("Back gate", "8002");
        // The regex needs both rows in this order, each name followed by its number; the screen
        // text also serves as the failure message.
        assertTrue(ChatTestSupport.screenText(list), LoginTestSupport.idleUntil(() -> ChatTestSupport.screenText(list)
                .matches(".*\\[Front gate]\\[8001].*\\[Back gate]\\[8002].*"), 30_000));
        UiTestSupport.picture(list.getRootView(), "gds-list");

        // a row opens the device; its edit icon makes it editable
        tapRow("Front gate");
        // A tapped row opens GdsAddFragment for viewing, with the name field disabled until the
        // edit icon is pressed.
        View detail = SettingsTestSupport.shown(home, GdsAddFragment.class).getView();
        assertFalse(detail.findViewById(R.id.device_name_edit_text).isEnabled());
        detail.findViewById(R.id.action_bar_layout_right).performClick();
        ((EditText) detail.findViewById(R.id.device_name_edit_text)).setText("Main gate");
        // The save keeps number 8001 and replaces only the name, so the list should read Main
        // gate, then Back gate.
        save(detail);
        assertTrue(ChatTestSupport.screenText(list), LoginTestSupport.idleUntil(() -> ChatTestSupport.screenText(list)
                .matches(".*\\[Main gate]\\[8001].*\\[Back gate]\\[8002].*"), 30_000));

        // the top bar's delete icon, then a row, then Delete and its prompt
        list.findViewById(R.id.action_bar_layout_right).performClick();
        // In selection mode the tap marks Back gate instead of opening it.
        tapRow("Back gate");
        UiTestSupport.picture(list.getRootView(), "gds-select");
        list.findViewById(R.id.delete_text_view).performClick();
        // Idles so the confirming dialog exists before it is fetched as the latest dialog.
        LoginTestSupport.idleUntil(() -> false, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // Back gate must be gone while Main gate stays.
        assertTrue(ChatTestSupport.screenText(list), LoginTestSupport.idleUntil(() -> !ChatTestSupport.screenText(list)
                .contains("Back gate") && ChatTestSupport.screenText(list).contains("[Main gate]"), 30_000));
    }

    /**
     * A door device the user added calls: the ringing screen offers Open door, which shows the
     * door's two entrances; the one chosen is opened with the secret the server holds for it.
     */
    @Test
    public void aDoorThatCallsIsOpenedFromTheRingingScreen() throws Exception {
        openDoorDevices();
        // The device has two entrances: Main gate with secret 1111 and Side gate with 2222.
        add("Front gate", "8001", "Main gate", "1111", "Side gate", "2222");
        assertTrue(ChatTestSupport.screenText(list), LoginTestSupport.idleUntil(() -> ChatTestSupport.screenText(list)
                .contains("[Front gate][8001]"), 30_000));
        // Grants audio, phone-state and own-call permissions on the application before the call
        // screen starts.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        // Every media source reports a 1000 ms duration with no preparation delay, so ringing
        // sounds can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        // An incoming door call from 8001, the number of the device added above.
        CallTestSupport.doorCall("8001", 0);
        Intent intent = CallTestSupport.startedCallScreen();
        assertNotNull("the call screen was not started", intent);
        // The call-screen intent carries the line index, and -1 stands for its absence.
        LineObj line = LineStatusBase.instance().getLineObj(intent.getIntExtra("line", -1));
        // the door's device is looked up as the call rings, before its screen shows (as on a device)
        assertTrue(LoginTestSupport.idleUntil(() -> line.mGSDEntity != null, 30_000));
        ActivityController<CallActivity> screen = CallTestSupport.open(intent);
        View openDoor = screen.get().findViewById(R.id.ring_open_door);
        // The Open door button shows only once the ringing line has its door device.
        assertTrue(openDoor.isShown());
        UiTestSupport.picture(screen.get().getWindow().getDecorView(), "gds-ringing");
        openDoor.performClick();
        CallTestSupport.idle();
        Dialog entrances = ShadowDialog.getLatestDialog();
        ListView rows = entrances.findViewById(R.id.host_control_listview);
        // The entrance rows are laid out after the dialog shows, so the wait is for exactly two.
        assertTrue(LoginTestSupport.idleUntil(() -> rows.getChildCount() == 2, 10_000));
        assertEquals("[Main gate][Side gate]", ChatTestSupport.screenText(rows));
        UiTestSupport.picture(entrances.getWindow().getDecorView(), "gds-open-door");
        // Row index 1 is Side gate, so the server should record the opening as "8001 Side gate".
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(LoginTestSupport.idleUntil(() -> support.server.phones().doorsOpened().contains("8001 Side gate"), 30_000));
        // Exactly one opening is recorded, which rules out the other entrance opening as well.
        assertEquals(1, support.server.phones().doorsOpened().size());
        // Runs the call screen through pause, stop and destroy and ends every call, so no line
        // stays live.
        screen.pause().stop().destroy();
        CallTestSupport.endCalls();
    }

    /** The monitors the server gives the user are listed; a monitor's call button calls it, named as it. */
    @Test
    public void monitorsAreListedAndCalled() throws Exception {
        // Both monitors are put on the server for the user before the app loads the list.
        support.server.addMonitor(LoginTestSupport.USER, "Lobby camera", "9001");
        support.server.addMonitor(LoginTestSupport.USER, "Garage camera", "9002");
        View devices = openDevices();
        // Allows calls before the monitor list opens.
        CallTestSupport.allowCalls();
        devices.findViewById(R.id.row_smart_device_ipc).performClick();
        View monitors = SettingsTestSupport.shown(home, MonitorListFragment.class).getView();
        RecyclerView rows = monitors.findViewById(R.id.recycler_view);
        // The rows must read exactly in server order, each name followed by its number.
        assertTrue(ChatTestSupport.screenText(monitors), LoginTestSupport.idleUntil(() -> ChatTestSupport.screenText(rows)
                .equals("[Lobby camera][9001][Garage camera][9002]"), 30_000));
        UiTestSupport.picture(monitors.getRootView(), "ipc-list");

        // Calls on the monitor list's call button wait out this one-second window.
        LoginTestSupport.idleUntil(() -> false, 1_100); // taps within a second are dropped
        // The second row's call button belongs to Garage camera, 9002.
        rows.getChildAt(1).findViewById(R.id.call_button).performClick();
        Intent[] call = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, 30_000));
        ActivityController<CallActivity> screen = CallTestSupport.open(call[0]);
        LineObj line = LineStatusBase.instance().getLineObj(call[0].getIntExtra("line", -1));
        // The outgoing line's number is the monitor's number.
        assertEquals("9002", line.mCallerNumber);
        // The call screen names the callee by the monitor's name rather than by its number.
        assertTrue(ChatTestSupport.screenText(screen.get().getWindow().getDecorView()), LoginTestSupport.idleUntil(() ->
                ChatTestSupport.screenText(screen.get().getWindow().getDecorView()).contains("[Garage camera]"), 30_000));
        UiTestSupport.picture(screen.get().getWindow().getDecorView(), "ipc-call");
        screen.pause().stop().destroy();
        CallTestSupport.endCalls();
    }

    /** Me, then Smart devices; its view. */
    private View openDevices() {
        // openMe logs in and shows the me fragment, and home is taken from that view's context for
        // the other helpers.
        View me = SettingsTestSupport.openMe(support).getView();
        home = (HomeActivity) me.getContext();
        me.findViewById(R.id.row_me_smart_device).performClick();
        return SettingsTestSupport.shown(home, SmartDeviceFragment.class).getView();
    }

    /** Smart devices' door devices, empty. */
    private void openDoorDevices() {
        // Opens the door devices and waits for the empty image, so the list has loaded with no
        // devices.
        openDevices().findViewById(R.id.row_smart_device_gds).performClick();
        list = SettingsTestSupport.shown(home, GdsListFragment.class).getView();
        assertTrue(ChatTestSupport.screenText(list), LoginTestSupport.idleUntil(
                () -> list.findViewById(R.id.empty_image_view).isShown(), 30_000));
    }

    private void add(String name, String number) throws Exception {
        // Uses a single entrance named Gate with secret 1234 for tests that never open a door.
        add(name, number, "Gate", "1234");
    }

    /** The add button, the device's name and number and its entrances (name, secret; one or two), then Save. */
    private void add(String name, String number, String... entrances) throws Exception {
        list.findViewById(R.id.add_image_view).performClick();
        View add = SettingsTestSupport.shown(home, GdsAddFragment.class).getView();
        ((EditText) add.findViewById(R.id.device_name_edit_text)).setText(name);
        ((EditText) add.findViewById(R.id.device_number_edit_text)).setText(number);
        ((EditText) add.findViewById(R.id.display_name_1_edit_text)).setText(entrances[0]);
        ((EditText) add.findViewById(R.id.pwd_1_edit_text)).setText(entrances[1]);
        // More than two values fill the second entrance from elements 2 and 3.
        if (entrances.length > 2) {
            ((EditText) add.findViewById(R.id.display_name_2_edit_text)).setText(entrances[2]);
            ((EditText) add.findViewById(R.id.pwd_2_edit_text)).setText(entrances[3]);
        }
        UiTestSupport.picture(add.getRootView(), "gds-add");
        save(add);
    }

    /**
     * Taps Save and waits for the screen to close; under Robolectric home's back press finishes
     * home instead of popping its fragment back stack, so that pop is done here.
     */
    private void save(View screen) {
        // Save is the action bar's right button, the same view that turns on editing.
        screen.findViewById(R.id.action_bar_layout_right).performClick();
        // Under Robolectric the save shows up as home finishing, so the wait is for that flag.
        assertTrue(ChatTestSupport.screenText(screen), LoginTestSupport.idleUntil(() -> home.isFinishing(), 30_000));
        // Clears the flag so home stays usable, then pops the fragment the back press would have
        // removed.
        shadowOf(home).resetIsFinishing();
        home.getFragmentManager().popBackStackImmediate();
        // Gives the list time to refresh after the pop.
        LoginTestSupport.idleUntil(() -> false, 300);
    }

    /**
     * Clicks the first laid-out row whose text contains the bracketed name, then idles 300 ms.
     * Only attached children are searched, and a missing name fails with the whole screen text.
     */
    private void tapRow(String name) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (ChatTestSupport.screenText(rows.getChildAt(i)).contains("[" + name + "]")) {
                rows.getChildAt(i).performClick();
                LoginTestSupport.idleUntil(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("no row " + name + ": " + ChatTestSupport.screenText(list));
    }
}
