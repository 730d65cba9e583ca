package com.cynonex.wave.ucm.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;

import com.cynonex.wave.ucm.network.HttpManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Reading what the home, login, contact and settings screens show or start. */
public final class UiTestSupport {

    private UiTestSupport() {
    }

    /** The text of the last toast; the app's toasts carry their own text view. */
    public static String latestToastText() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Whether a toast with this text shows within a few seconds. */
    public static boolean toastShows(String expected) {
        return LoginTestSupport.idleUntil(() -> expected.equals(latestToastText()), 30_000);
    }

    /** Opens home from the intent that login started; home's "new function" notice counts as already seen. */
    public static HomeActivity openHome(Intent home) {
        Context app = RuntimeEnvironment.getApplication();
        SharePreferenceUtil.setFunctionVersion(app, Common.getAppFunctionVersion(app));
        return Robolectric.buildActivity(HomeActivity.class, home).setup().visible().get();
    }

    /** The class name of the next activity that the given one started, or null. */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Whether the view shows with a size of its own, wholly inside its window. */
    public static boolean showsInWindow(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        return at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth()
                && at[1] + view.getHeight() <= root.getHeight();
    }

    /** A dialog's title shows above each of its buttons, which show their words, all inside the dialog. */
    public static void assertTitleOnTopOfWordedButtons(Dialog dialog, int titleId, int... buttonIds) {
        TextView title = dialog.findViewById(titleId);
        assertTrue(title.getText().length() > 0 && showsInWindow(title));
        int[] titleAt = new int[2];
        title.getLocationInWindow(titleAt);
        for (int id : buttonIds) {
            TextView button = dialog.findViewById(id);
            assertTrue(button.getText().length() > 0 && showsInWindow(button));
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(titleAt[1] + title.getHeight() <= at[1]);
        }
    }

    /**
     * The device's media player, as a device's would: it fetches its source with the session's
     * cookie, as the app gives it, and prepares what comes as a WAV (8 kHz 16-bit mono), with its
     * length; anything else never prepares.
     */
    public static void playersFetchTheirSources() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            byte[] sound;
            try {
                Field uri = DataSource.class.getDeclaredField("dataSource");
                uri.setAccessible(true);
                URLConnection connection = new URL((String) uri.get(source)).openConnection();
                connection.setRequestProperty("Cookie", HttpManager.instance(RuntimeEnvironment.getApplication()).getCookie(0));
                try (InputStream in = connection.getInputStream()) {
                    sound = in.readAllBytes();
                }
            } catch (ReflectiveOperationException | IOException e) {
                sound = new byte[0];
            }
            boolean wav = sound.length > 44 && "RIFF".equals(new String(sound, 0, 4, StandardCharsets.US_ASCII));
            return new ShadowMediaPlayer.MediaInfo(wav ? (sound.length - 44) / 16 : 0, wav ? 0 : -1);
        });
    }

    /** Writes a picture of the view, as the screen draws it, to target/NAME.png. */
    public static void picture(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
