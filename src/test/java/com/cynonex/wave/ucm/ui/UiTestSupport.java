package com.cynonex.wave.ucm.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /**
     * Draws the view (an activity's window: its decor view) into target/NAME.png, to be looked at;
     * a view not laid out is laid out at 360x640 dp first. The drawing is Robolectric's native
     * graphics where the test runs with them.
     */
    public static void picture(View root, String name) throws IOException {
        if (root.getWidth() == 0) {
            float density = root.getResources().getDisplayMetrics().density;
            root.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * density), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (640 * density), View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The class name of the next activity that the given one started, or null. */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
