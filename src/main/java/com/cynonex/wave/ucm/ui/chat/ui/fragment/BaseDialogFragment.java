package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;

/**
 * Base for the chat's full-screen dialogs: the window covers the screen with a transparent
 * background and the layout draws its own dimmed area, which dismisses on click.
 */
public class BaseDialogFragment extends DialogFragment {
    /**
     * The view returned by onCreateView, when a subclass stores it; findViewById looks up in it.
     */
    protected View mBaseView;

    public <T extends View> T findViewById(@IdRes int id) {
        if (id != View.NO_ID && mBaseView != null) {
            return mBaseView.findViewById(id);
        }
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Lets the dialog window draw under the status bar and the display cutout.
     */
    protected void immersionMode() {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sizes the dialog window to the whole screen with a transparent background; called from
     * onResume, once the window exists.
     */
    protected void measureWindow(Context context) {
        Dialog dialog = getDialog();
        if (dialog == null || context == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        window.setLayout(dm.widthPixels, dm.heightPixels);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
