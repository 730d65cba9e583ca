/*
 * Stretches the dialog window to the screen size with a transparent background each time the
 * fragment resumes or its configuration changes, and offers immersionMode so subclasses can let
 * the dialog draw under the status bar and display cutout. Every window change is applied only
 * when both the dialog and its window exist, so calling either path before the dialog is created
 * does nothing.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wavesdk.R;

public class BaseDialogXFragment extends DialogFragment {
    /**
     * Branches on API level. From 28 it allows layout beyond the screen limits into short-edge
     * cutouts, and adds the fullscreen layout flags only when isFullScreen returns false. From 21
     * to 27 it uses the fullscreen layout flags with a white status bar. On 19 and 20 it only ORs
     * the translucent status flag into the window attributes.
     */
    protected void immersionMode() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes);
                    if (!isFullScreen()) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //5.0全透明实现
                    window.getDecorView().
                            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    //设置状态栏底色白色
                    window.setStatusBarColor(getResources().getColor(R.color.white));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //4.4半透明
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                }
            }
        }
    }

    private boolean isFullScreen() {
        Context context = getContext();
        if (context != null) {
            return ScreenUtils.isFullScreenDevice(context);
        }
        // With no attached context the device is treated as full-screen, which makes immersionMode
        // skip the fullscreen layout flags.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupWindowSize();
    }

    private void setupWindowSize() {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        // Width comes from Common.getScreenWidth and height from ScreenUtils.getDisplayHeight.
        // Because this runs again on every resume and configuration change, the size follows
        // rotation.
        window.setLayout(Common.getScreenWidth(activity), ScreenUtils.getDisplayHeight(activity, 0, 1));
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//背景透明
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        setupWindowSize();
        super.onConfigurationChanged(newConfig);
    }
}
