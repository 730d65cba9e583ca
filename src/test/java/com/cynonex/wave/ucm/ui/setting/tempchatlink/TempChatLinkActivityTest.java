package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TempChatLinkActivityTest {

    /**
     * The server and logged-in session for one test, made in setUp and stopped in tearDown.
     */
    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        // Set before any screen opens, and switchedOn requires the Me row to be VISIBLE.
        support.server.offerLiveChat();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Me, temporary chat link, switch on: the server makes a link, shown under its web address with a QR code. */
    @Test
    public void switchingOnShowsANewLinkAndItsQrCode() {
        TempChatLinkActivity activity = switchedOn();
        // The link area is GONE before the switch and must now be VISIBLE with a real bitmap; the
        // cast fails if the image holds any other kind of drawable.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.temp_chat_link_layout).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.temp_chat_link_qr_code_image_view))
                .getDrawable()).getBitmap());
    }

    /**
     * Edit, custom link, "team-desk" (previewed, with Save inside the window), OK: the link becomes
     * that one, and it is still the link when the screen is opened again.
     */
    @Test
    public void aCustomLinkIsKept() throws Exception {
        TempChatLinkActivity activity = switchedOn();
        activity.findViewById(R.id.temp_chat_link_edit_button).performClick();
        // A pause so the edit menu fragment is attached before findFragmentByTag looks it up by
        // its TAG.
        LoginTestSupport.idleUntil(() -> false, 300);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(TempChatLinkEditOperationFragment.TAG))
                .getDialog().findViewById(R.id.custom_button).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        ((EditText) activity.findViewById(R.id.link_edit_text)).setText("team-desk");
        LoginTestSupport.idleUntil(() -> false, 100);
        TextView preview = activity.findViewById(R.id.preview_text_view);
        // The preview must end with #team-desk, and showsInWindow checks that it and Save fall
        // inside the window and are not pushed out of it.
        assertTrue(preview.getText().toString().endsWith("#team-desk") && UiTestSupport.showsInWindow(preview));
        assertTrue(UiTestSupport.showsInWindow(activity.findViewById(R.id.confirm_button)));
        UiTestSupport.picture(activity.getWindow().getDecorView(), "temp-chat-link-custom-edit");
        activity.findViewById(R.id.confirm_button).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        // The confirmation is a DefaultDialog fragment with no known tag, so every fragment is
        // checked and OK is pressed on each DefaultDialog found.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DefaultDialog) {
                ((DefaultDialog) f).getDialog().findViewById(R.id.tv_dialog_ok).performClick();
            }
        }
        String custom = "https://" + support.server.address() + "/userChat#team-desk";
        TextView link = activity.findViewById(R.id.temp_chat_link_text_view);
        // Waits for both the new text and an empty back stack, so the editor has been popped; the
        // failure message is the link's current text.
        assertTrue(link.getText().toString(), LoginTestSupport.idleUntil(() -> custom.contentEquals(link.getText())
                && activity.getFragmentManager().getBackStackEntryCount() == 0, 30_000));
        // The screen is finished and a new one is built, so the second check reads the stored link
        // and not the old screen's text.
        activity.finish();

        TempChatLinkActivity again = Robolectric.buildActivity(TempChatLinkActivity.class).setup().get();
        TextView reopened = again.findViewById(R.id.temp_chat_link_text_view);
        assertTrue(LoginTestSupport.idleUntil(() -> custom.contentEquals(reopened.getText()), 30_000));
        UiTestSupport.picture(again.getWindow().getDecorView(), "temp-chat-link-custom");
    }

    /** The screen turns while a custom link's confirmation shows: no blank confirmation that cannot be closed is left. */
    @Test
    public void aTurnWhileTheConfirmationShowsLeavesNoBlankOne() {
        TempChatLinkActivity activity = switchedOn();
        activity.findViewById(R.id.temp_chat_link_edit_button).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(TempChatLinkEditOperationFragment.TAG))
                .getDialog().findViewById(R.id.custom_button).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        ((EditText) activity.findViewById(R.id.link_edit_text)).setText("team-desk");
        activity.findViewById(R.id.confirm_button).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
        // The activity is recreated, as on a screen turn, while the confirmation is up.
        activity.recreate();
        LoginTestSupport.idleUntil(() -> false, 300);
        // Any dialog still showing with an empty message counts as blank; dialogs with no
        // tv_dialog_message view are passed over.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.tv_dialog_message);
            assertFalse("a blank confirmation stays", d.isShowing() && message != null && message.getText().length() == 0);
        }
    }

    /** From Me, the temporary chat link screen with its switch turned on, once it shows the new link. */
    private TempChatLinkActivity switchedOn() {
        // Opens Me on the home screen of the logged-in support session.
        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        View row = me.getView().findViewById(R.id.row_me_temp_chat_link);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // The Intent the Me row started is replayed into a real activity.
        Intent open = shadowOf(home).getNextStartedActivity();
        TempChatLinkActivity activity = Robolectric.buildActivity(TempChatLinkActivity.class, open).setup().get();
        // A pause for the screen's first load; with the switch still off, the link area must be
        // GONE.
        LoginTestSupport.idleUntil(() -> false, 500);
        assertEquals(View.GONE, activity.findViewById(R.id.temp_chat_link_layout).getVisibility());

        ((CompoundButton) activity.findViewById(R.id.temp_chat_link_switch)).setChecked(true);
        TextView link = activity.findViewById(R.id.temp_chat_link_text_view);
        // The link must be strictly longer than this prefix, so a bare prefix with nothing after #
        // does not pass.
        String prefix = "https://" + support.server.address() + "/userChat#";
        assertTrue(LoginTestSupport.idleUntil(() -> link.getText().toString().startsWith(prefix)
                && link.getText().length() > prefix.length(), 30_000));
        return activity;
    }
}
