package com.cynonex.wave.ucm.ui.setting.e2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class E2eeChatSettingsActivityTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Me, settings, end-to-end encryption: the screen opens and, once this device's key is looked
     * up, asks to synchronize the newest secret key (this device was never given it) and shows
     * this device's own key as a QR code.
     */
    @Test
    public void asksToSynchronizeTheSecretKey() throws Exception {
        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        me.getView().findViewById(R.id.row_me_settings).performClick();
        SettingsTestSupport.shown(home, SettingsFragment.class).getView()
                .findViewById(R.id.row_settings_e2ee).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(E2eeChatSettingsActivity.class.getName(), open.getComponent().getClassName());
        E2eeChatSettingsActivity activity = Robolectric.buildActivity(E2eeChatSettingsActivity.class, open).setup().get();

        TextView generated = activity.findViewById(R.id.tv_e2ee_secret_generate_time);
        String loaded = activity.getString(R.string.chat_e2ee_secret_newest); // set once the key is looked up
        assertTrue(LoginTestSupport.idleUntil(() -> loaded.contentEquals(generated.getText()), 30_000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_e2ee_secret_synchronize_tip).getVisibility());
        assertEquals(activity.getString(R.string.chat_e2ee_button_synchronize),
                ((TextView) activity.findViewById(R.id.btn_e2ee_synchronize)).getText().toString());
        assertEquals(View.GONE, generated.getVisibility());

        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_e2ee_secret_key_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // the code is drawn with no quiet zone (margin "0"): read it as the pure image it is
        String shown = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertFalse(ChatHelper.importE2eeKey(shown).getE2eeKey().isEmpty());
    }
}
