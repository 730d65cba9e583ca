/*
 * The popup fills the screen, takes focus and closes on outside touches. setBackgroundAlpha dims
 * an activity and remembers it. The one listener set on the superclass restores that activity to
 * full alpha on dismiss, then calls the caller's listener.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Full-screen popup that dims the activity behind it and brings the activity back to full
 * brightness when it is dismissed.
 */
public class BasePopupWindow extends PopupWindow {
    private Activity mDimmedActivity;
    private OnDismissListener mOnDismissListener;

    public BasePopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Caller listeners go through the override below into a field, so they can never replace
        // this restoring listener.
        super.setOnDismissListener(() -> {
            if (mDimmedActivity != null) {
                setWindowAlpha(mDimmedActivity, 1f);
                // The activity is cleared so a later dismiss without fresh dimming leaves it
                // alone.
                mDimmedActivity = null;
            }
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        });
    }

    /**
     * Dims the activity's window to alpha (0 to 1) until this popup is dismissed.
     */
    public void setBackgroundAlpha(Activity activity, float alpha) {
        if (activity == null) return;
        mDimmedActivity = activity;
        setWindowAlpha(activity, alpha);
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    private static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
