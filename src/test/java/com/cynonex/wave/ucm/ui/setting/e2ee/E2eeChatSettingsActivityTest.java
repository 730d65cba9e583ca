/*
 * Checks the end-to-end encryption settings screen under Robolectric, which openSettings reaches
 * from the me screen through settings. The first test opens it on a device that was never given a
 * key and expects the synchronize prompt plus a QR code that decodes to an importable key. The
 * second test registers a key for the same user from a second ImPeer login and writes that key
 * into an export file in the cache directory. It then walks the synchronize button, the import
 * dialog, an answered file-picker result and the detail dialog until the secret is enabled. Each
 * test gets a fresh LoginTestSupport from setUp, which tearDown stops.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;
import com.google.gson.JsonObject;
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

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        E2eeChatSettingsActivity activity = openSettings();

        TextView generated = activity.findViewById(R.id.tv_e2ee_secret_generate_time);
        String loaded = activity.getString(R.string.chat_e2ee_secret_newest); // set once the key is looked up
        // Waits up to 30 seconds for the label that the lookup sets; contentEquals compares
        // against the CharSequence the TextView holds.
        assertTrue(LoginTestSupport.idleUntil(() -> loaded.contentEquals(generated.getText()), 30_000));
        // With no secret on this device, the synchronize tip shows and the button reads
        // synchronize, while the generate-time label itself stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_e2ee_secret_synchronize_tip).getVisibility());
        assertEquals(activity.getString(R.string.chat_e2ee_button_synchronize),
                ((TextView) activity.findViewById(R.id.btn_e2ee_synchronize)).getText().toString());
        assertEquals(View.GONE, generated.getVisibility());

        // The QR image is a BitmapDrawable whose pixels are copied out row by row, with stride
        // equal to the width, for ZXing's RGB luminance source.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_e2ee_secret_key_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // the code is drawn with no quiet zone (margin "0"): read it as the pure image it is
        String shown = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text must parse back into a key whose key part is non-empty, so the code
        // carries an importable key.
        assertFalse(ChatHelper.importE2eeKey(shown).getE2eeKey().isEmpty());
    }

    /**
     * With encryption on and the key of alice's other device registered, this device syncs that
     * key from the file it was exported to: the key's own fields show, and it becomes this
     * device's, the server's newest.
     */
    @Test
    public void aKeyExportedFromAnotherDeviceSyncs() throws Exception {
        support.server.enableE2ee();
        // p is 2^61 − 1 and the public value is 3^priv mod p. Because that value is below p, it
        // fits in the 16 hex digits of %016x, and the private value pads to 0123456789abcdef.
        BigInteger p = BigInteger.ONE.shiftLeft(61).subtract(BigInteger.ONE);
        BigInteger priv = BigInteger.valueOf(0x123456789abcdefL);
        String pub = String.format("%016x", BigInteger.valueOf(3).modPow(priv, p));
        String uuid = "0f6c2a8e-5d1b-4c3a-9e7f-2b8d4a6c1e90";
        // A second login of the same user plays the other device and registers the public line:
        // the uuid, then 77 and 1 as they stand, then the public hex.
        ImPeer phone = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        // Registration has to answer errorCode 0 before the app opens its settings.
        assertEquals(0, phone.registerKey(uuid + " 77 1 " + pub).get("errorCode").getAsInt());
        // Closes the second connection, so the app's own session is the only one left open.
        phone.closeBlocking();

        E2eeChatSettingsActivity activity = openSettings();
        TextView sync = activity.findViewById(R.id.btn_e2ee_synchronize);
        assertEquals(activity.getString(R.string.chat_e2ee_button_synchronize), sync.getText().toString());
        JsonObject export = new JsonObject();
        // The exported e2eeKey is the registered line followed by a space and the private hex.
        // serverId and userId are copied from the app's own values.
        export.addProperty("e2eeKey", uuid + " 77 1 " + pub + " " + String.format("%016x", priv));
        export.addProperty("serverId", ChatHelper.getImServerId(activity));
        export.addProperty("userId", String.valueOf(ChatManager.newInstance().getUserId()));
        export.addProperty("uuid", uuid);
        File file = new File(activity.getCacheDir(), "alice.key");
        Files.write(file.toPath(), export.toString().getBytes(StandardCharsets.UTF_8));
        // The click adds the import dialog as a fragment, and idling the main looper commits it
        // before it is looked up by tag.
        sync.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        E2eeBundleImportDialog pick = (E2eeBundleImportDialog) activity.getSupportFragmentManager().findFragmentByTag(E2eeComponent.TAG);
        pick.getView().findViewById(R.id.btn_chat_e2ee_secret_file).performClick();
        // Answers the picker intent that the dialog started with RESULT_OK and the export file's
        // URI, as a chosen file would come back.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Fragment[] detail = new Fragment[1];
        // The detail dialog reuses the same tag, so the wait is for the fragment under that tag to
        // become an E2eeBundleDetailDialog with a view.
        assertTrue(LoginTestSupport.idleUntil(() -> (detail[0] = activity.getSupportFragmentManager()
                .findFragmentByTag(E2eeComponent.TAG)) instanceof E2eeBundleDetailDialog && detail[0].getView() != null, 30_000));
        TextView key = detail[0].getView().findViewById(R.id.tv_e2ee_detail_dialog_message);
        // Shows the public hex joined directly to the private hex with no separator, for example
        // pub followed by 0123456789abcdef.
        assertEquals(pub + String.format("%016x", priv), key.getText().toString());
        detail[0].getView().findViewById(R.id.tv_e2ee_detail_dialog_ok).performClick();
        // Pressing OK must end with the secret enabled for this device; the check is polled for up
        // to 30 seconds.
        assertTrue(LoginTestSupport.idleUntil(() -> ChatHelper.enableE2eeSecret(activity), 30_000));
        assertTrue(UiTestSupport.toastShows(activity.getString(R.string.chat_e2ee_secret_synchronize_success)));
    }

    /** Me, settings, end-to-end encryption, from login. */
    private E2eeChatSettingsActivity openSettings() {
        // Opens settings from the me row and then the E2EE row of the SettingsFragment shown on
        // home. That row only records an intent, which is checked for the right class and used to
        // build the activity.
        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        me.getView().findViewById(R.id.row_me_settings).performClick();
        SettingsTestSupport.shown(home, SettingsFragment.class).getView()
                .findViewById(R.id.row_settings_e2ee).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(E2eeChatSettingsActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(E2eeChatSettingsActivity.class, open).setup().get();
    }
}
