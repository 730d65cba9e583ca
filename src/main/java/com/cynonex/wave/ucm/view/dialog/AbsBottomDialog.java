package com.cynonex.wave.ucm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.cynonex.wavesdk.R;

/**
 * BottomDialog
 */

public abstract class AbsBottomDialog extends Dialog {

    /**
     * Creates a dialog window that uses the default dialog theme.
     * <p>
     * The supplied {@code context} is used to obtain the window manager and
     * base theme used to present the dialog.
     *
     * @param context the context in which the dialog should run
     */
    public AbsBottomDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        init();
    }

    /**
     * Creates a dialog window that uses a custom dialog style.
     * <p>
     * The supplied {@code context} is used to obtain the window manager and
     * base theme used to present the dialog.
     * <p>
     * The supplied {@code themeResId} is applied on top of the context's theme.
     *
     * @param context  the context in which the dialog should run
     * @param themeResId a style resource describing the theme to use for the
     *                 window, or {@code 0} to use the default dialog theme
     */
    public AbsBottomDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * Empty hook; both constructors call it right after the theme is applied, so any setup added
     * here runs before a subclass constructor body.
     */
    private void init() {

    }

    /**
     * Every setContentView overload re-applies bottom gravity and width, so a dialog stays
     * bottom-aligned whichever overload a subclass uses.
     */
    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        setupWindowBottom();
    }


    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        setupWindowBottom();
    }


    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupWindowBottom();
    }

    /**
     * Set the dialog at the window bottom
     */
    @CallSuper
    private void setupWindowBottom() {
        // Assumes a window exists; a Dialog built with a valid context has one, and the null check
        // in show() is not repeated here.
        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Height always wraps content; only the width changes with orientation, e.g. MATCH_PARENT
        // in portrait and the size_375 dimension in landscape.
        window.setLayout(getWindowWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Update the dialog width for the current orientation
     */
    public void updateOrientation() {
        Configuration configuration = getContext().getResources().getConfiguration();
        // Any orientation other than portrait or landscape (such as undefined) leaves the current
        // window width unchanged.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateOrientation(false);
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateOrientation(true);
        }
    }

    /**
     * Determine if the dialog is currently landscape
     *
     * @return if it is landscape
     */
    public boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Update the dialog width for the given orientation
     *
     * @param isLandscape If the orientation is Landscape
     */
    public void updateOrientation(boolean isLandscape) {
        Window window = getWindow();
        window.setLayout(getWindowWidth(isLandscape), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Get the dialog window width
     *
     * @return window width
     * @see #getWindowWidth(boolean)
     */
    public int getWindowWidth() {
        return getWindowWidth(isLandscape());
    }

    /**
     * Get the dialog window width
     *
     * @param isLandscape If the orientation is Landscape
     * @return window width
     */
    public int getWindowWidth(boolean isLandscape) {
        return isLandscape ? getLandscapeWindowWidth() : getPortraitWindowWidth();
    }

    /**
     * Get the dialog window width
     * Only for the portrait mode
     *
     * @return window width
     */
    public int getPortraitWindowWidth() {
        // Portrait fills the screen width; subclasses may override either width getter to change
        // the layout.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Get the dialog window width
     * Only for the landscape mode
     *
     * @return window width
     */
    public int getLandscapeWindowWidth() {
        // Converted to pixels for the current density, so the landscape width is fixed whatever
        // the screen width is.
        return getContext().getResources().getDimensionPixelSize(R.dimen.size_375);
    }

    @CallSuper
    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            // The exit and enter animations are set here, not in the constructor, so they still
            // apply after a subclass has changed the window.
            window.setWindowAnimations(R.style.BottomDialogWindowStyle);
            // The cutout mode field exists only from API 28; on older versions the window keeps
            // its default cutout behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        }
        // The width is recomputed on every show, so a dialog built in one orientation and shown in
        // another still gets the right size.
        updateOrientation();
        super.show();
    }
}
