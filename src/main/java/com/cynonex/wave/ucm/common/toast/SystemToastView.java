/*
 * Builds a system toast whose view is a rounded, dark text label, so text can be set on it
 * directly. It also carries the alwaysShow mark given by the caller.
 */
package com.cynonex.wave.ucm.common.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A system toast with its own text view, so setText works on a toast not built by makeText.
 */
public class SystemToastView extends android.widget.Toast {

    private final TextView mTextView;
    private final boolean mAlwaysShow;

    public SystemToastView(Context context, boolean alwaysShow, int duration) {
        super(context);
        mAlwaysShow = alwaysShow;
        mTextView = new TextView(context);
        // 12dp in pixels gives the side padding and the corner radius. Half of it gives the top
        // and bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        mTextView.setPadding(padding, padding / 2, padding, padding / 2);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        // An ARGB colour: black with alpha 0xCC, so the background is partly see-through.
        background.setColor(0xCC000000);
        background.setCornerRadius(padding);
        mTextView.setBackground(background);
        setView(mTextView);
        // Any duration other than LENGTH_LONG becomes LENGTH_SHORT.
        setDuration(duration == LENGTH_LONG ? LENGTH_LONG : LENGTH_SHORT);
    }

    public boolean isAlwaysShow() {
        return mAlwaysShow;
    }

    @Override
    public void setText(CharSequence s) {
        mTextView.setText(s);
    }
}
