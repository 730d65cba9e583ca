/*
 * Full-width popup menu with a delete action and an empty area, dropped below an anchor, that
 * restores the host activity window's alpha when it closes. setBackgroundAlpha changes the
 * activity window's alpha, and dismiss resets it to 1.0. A caller that dims the screen before
 * showing therefore gets full opacity back on any close path. Clicks on either view dismiss the
 * popup, and only the delete view reaches the OnMenuClickListener.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cynonex.wavesdk.R;

public class DialerMenuPopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity act;
    private OnMenuClickListener onMenuClickListener;

    public DialerMenuPopupWindow(Activity act, OnMenuClickListener onMenuClickListener) {
        super(act);
        this.act = act;
        this.onMenuClickListener = onMenuClickListener;

        View view = LayoutInflater.from(act).inflate(R.layout.dialog_dialer_menu, null);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // An empty background drawable is set so that outside touches can dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(true);

        view.findViewById(R.id.btn_delete).setOnClickListener(this);
        view.findViewById(R.id.empty).setOnClickListener(this);
    }

    public void setBackgroundAlpha(float f) {
        Window window = act.getWindow();
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = f;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and up the height is cut to the space from the anchor's visible bottom to the
        // screen bottom, e.g. 2000 − 300 = 1700 px for an anchor ending at 300.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Same height rule as the one-argument overload; the offsets are passed on unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void onClick(View v) {
        // Both views close the menu, but only the delete view notifies the listener.
        if (v.getId() == R.id.btn_delete) {
            if (onMenuClickListener != null) {
                onMenuClickListener.onDeleteMenuClick();
            }
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, from a click or an outside touch, so the activity window
        // returns to full opacity.
        setBackgroundAlpha(1.0f);
    }

    public interface OnMenuClickListener {
        void onDeleteMenuClick();
    }
}
