package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TempChatLinkActivityTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.server.offerLiveChat();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Me, temporary chat link, switch on: the server makes a link, shown under its web address with a QR code. */
    @Test
    public void switchingOnShowsANewLinkAndItsQrCode() {
        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        View row = me.getView().findViewById(R.id.row_me_temp_chat_link);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        TempChatLinkActivity activity = Robolectric.buildActivity(TempChatLinkActivity.class, open).setup().get();
        LoginTestSupport.idleUntil(() -> false, 500);
        assertEquals(View.GONE, activity.findViewById(R.id.temp_chat_link_layout).getVisibility());

        ((CompoundButton) activity.findViewById(R.id.temp_chat_link_switch)).setChecked(true);
        TextView link = activity.findViewById(R.id.temp_chat_link_text_view);
        String prefix = "https://" + support.server.address() + "/userChat#";
        assertTrue(LoginTestSupport.idleUntil(() -> link.getText().toString().startsWith(prefix)
                && link.getText().length() > prefix.length(), 30_000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.temp_chat_link_layout).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.temp_chat_link_qr_code_image_view))
                .getDrawable()).getBitmap());
    }
}
