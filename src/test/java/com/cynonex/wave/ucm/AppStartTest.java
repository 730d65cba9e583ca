/*
 * Starts the application named in the manifest and checks that it is the app-wide context. It then
 * checks that the package's launcher intent resolves to WelcomeActivity and brings that screen up
 * created and visible. The visible text of the view tree is gathered depth-first, printed and
 * expected to include the login string. The decor view is then drawn into a bitmap and saved as a
 * PNG. Drawing depends on the NATIVE graphics mode set on the class.
 */
package com.cynonex.wave.ucm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the application that the manifest names is created and its launcher screen shows.
 * Run alone (mvn test -Dtest=AppStartTest) it is the program's start in its host: it prints the
 * text that the screen shows and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsTheApplicationAndShowsTheWelcomeScreen() throws Exception {
        // The cast throws ClassCastException if the manifest names a different application class.
        PhoneApplication application = (PhoneApplication) RuntimeEnvironment.getApplication();
        assertSame(application, PhoneApplication.getContext());
        // getLaunchIntentForPackage returns null when no launcher activity is declared; the test
        // then fails with a NullPointerException on the next line.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertTrue(WelcomeActivity.class.getName().equals(launch.getComponent().getClassName()));

        // visible() attaches the window so the views get laid out. The width and height used for
        // the bitmap below depend on that.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().visible().get();
        assertFalse(activity.isFinishing());
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Screen text:" + text);
        assertTrue(text.toString().contains(activity.getString(com.cynonex.wave.R.string.login)));

        // createBitmap throws IllegalArgumentException for a zero width or height, so an
        // unlaid-out view fails here. ARGB_8888 uses four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory. FileOutputStream throws
        // FileNotFoundException if target does not exist there.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first. Buttons and edit fields are TextView subclasses, so their text
     * is collected too. Two visible labels "A" then "B" give " [A] [B]".
     */
    private static void collectText(View view, StringBuilder text) {
        // INVISIBLE and GONE both stop here, skipping the view's whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
