package com.cynonex.wave.ucm.ui.setting.gds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Me, Smart devices, door devices: the user's devices are added, listed, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GdsListFragmentTest {

    private LoginTestSupport support;
    private HomeActivity home;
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
        View me = SettingsTestSupport.openMe(support).getView();
        home = (HomeActivity) me.getContext();
        me.findViewById(R.id.row_me_smart_device).performClick();
        SettingsTestSupport.shown(home, SmartDeviceFragment.class).getView().findViewById(R.id.row_smart_device_gds).performClick();
        list = SettingsTestSupport.shown(home, GdsListFragment.class).getView();
        assertTrue(ChatTestSupport.screenText(list), LoginTestSupport.idleUntil(
                () -> list.findViewById(R.id.empty_image_view).isShown(), 30_000));

        add("Front gate", "8001");
        add("Back gate", "8002");
        assertTrue(ChatTestSupport.screenText(list), LoginTestSupport.idleUntil(() -> ChatTestSupport.screenText(list)
                .matches(".*\\[Front gate]\\[8001].*\\[Back gate]\\[8002].*"), 30_000));
        UiTestSupport.picture(list.getRootView(), "gds-list");

        // a row opens the device; its edit icon makes it editable
        tapRow("Front gate");
        View detail = SettingsTestSupport.shown(home, GdsAddFragment.class).getView();
        assertFalse(detail.findViewById(R.id.device_name_edit_text).isEnabled());
        detail.findViewById(R.id.action_bar_layout_right).performClick();
        ((EditText) detail.findViewById(R.id.device_name_edit_text)).setText("Main gate");
        save(detail);
        assertTrue(ChatTestSupport.screenText(list), LoginTestSupport.idleUntil(() -> ChatTestSupport.screenText(list)
                .matches(".*\\[Main gate]\\[8001].*\\[Back gate]\\[8002].*"), 30_000));

        // the top bar's delete icon, then a row, then Delete and its prompt
        list.findViewById(R.id.action_bar_layout_right).performClick();
        tapRow("Back gate");
        UiTestSupport.picture(list.getRootView(), "gds-select");
        list.findViewById(R.id.delete_text_view).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(ChatTestSupport.screenText(list), LoginTestSupport.idleUntil(() -> !ChatTestSupport.screenText(list)
                .contains("Back gate") && ChatTestSupport.screenText(list).contains("[Main gate]"), 30_000));
    }

    /** The add button, the device's name and number and one entrance, then Save. */
    private void add(String name, String number) throws Exception {
        list.findViewById(R.id.add_image_view).performClick();
        View add = SettingsTestSupport.shown(home, GdsAddFragment.class).getView();
        ((EditText) add.findViewById(R.id.device_name_edit_text)).setText(name);
        ((EditText) add.findViewById(R.id.device_number_edit_text)).setText(number);
        ((EditText) add.findViewById(R.id.display_name_1_edit_text)).setText("Gate");
        ((EditText) add.findViewById(R.id.pwd_1_edit_text)).setText("1234");
        UiTestSupport.picture(add.getRootView(), "gds-add");
        save(add);
    }

    /**
     * Taps Save and waits for the screen to close; under Robolectric home's back press finishes
     * home instead of popping its fragment back stack, so that pop is done here.
     */
    private void save(View screen) {
        screen.findViewById(R.id.action_bar_layout_right).performClick();
        assertTrue(ChatTestSupport.screenText(screen), LoginTestSupport.idleUntil(() -> home.isFinishing(), 30_000));
        shadowOf(home).resetIsFinishing();
        home.getFragmentManager().popBackStackImmediate();
        LoginTestSupport.idleUntil(() -> false, 300);
    }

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
