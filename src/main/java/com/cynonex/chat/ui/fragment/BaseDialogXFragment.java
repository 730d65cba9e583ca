/*
 * Base dialog fragment that stretches its dialog window to the full screen width with a
 * transparent background, and reapplies this whenever it resumes and whenever the configuration
 * changes. It also offers an immersionMode helper that subclasses can call to extend dialog
 * content under the status bar.
 */
package com.cynonex.chat.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.Common;

public class BaseDialogXFragment extends DialogFragment {

    /**
     * 沉浸式状态栏，5.0以上内容延伸到状态栏下并将状态栏设为白色，4.4使用半透明状态栏
     */
    protected void immersionMode() {
        // Calls getDialog() with no null check, so this must run only after the dialog exists. The
        // two layout flags let the decor view draw under the status bar while keeping stable
        // insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getDialog().getWindow().getAttributes();
            // OR-ing keeps the window's existing flags. The change takes effect only when the
            // attributes are written back on the next line.
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            getDialog().getWindow().setAttributes(winParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getActivity() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Width becomes the screen width from Common, while the height is read back from
                // the current attributes, so only the width is forced.
                window.setLayout(Common.getScreenWidth(getActivity()), window.getAttributes().height);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Repeats the onResume sizing so the window follows the new screen width, for example
        // after rotation, before the change is passed to super.
        if (getDialog() != null && getActivity() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setLayout(Common.getScreenWidth(getActivity()), window.getAttributes().height);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        super.onConfigurationChanged(newConfig);
    }
}
