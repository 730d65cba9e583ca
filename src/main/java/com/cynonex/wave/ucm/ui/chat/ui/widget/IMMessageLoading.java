/*
 * Shows a loading spinner over a chat message area: a light-background ConstraintLayout holding
 * one indeterminate ProgressBar that is built in code and centred by constraints to the parent.
 * The constructor builds the child first and only then applies the constraints. show, hide and
 * isShowing work only on this view's own visibility, so callers toggle the whole overlay at once.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;

/**
 * 消息内容中间的 loading
 */
public class IMMessageLoading extends ConstraintLayout {

    ProgressBar mProgressBar;

    public IMMessageLoading(@NonNull Context context) {
        this(context, null);
    }

    public IMMessageLoading(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageLoading(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(R.color.color_F5F7FA);

        initChildViews(context);

        // The bar must already be added by initChildViews, because clone only copies constraints
        // for existing children. Linking top with bottom and start with end to the parent centres
        // it on both axes.
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.connect(mProgressBar.getId(), ConstraintSet.TOP
                , ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mProgressBar.getId(), ConstraintSet.BOTTOM
                , ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mProgressBar.getId(), ConstraintSet.START
                , ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(mProgressBar.getId(), ConstraintSet.END
                , ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.applyTo(this);
    }


    /**
     * The id is set before addView so the ConstraintSet in the constructor can address the bar by
     * id.
     */
    private void initChildViews(Context context) {
        final int size = ViewUtil.dimensionPixelSize(context, R.dimen.margin_40);

        mProgressBar = new ProgressBar(context);
        mProgressBar.setId(R.id.pb_message_loading);
        LayoutParams layoutParams = new LayoutParams(size, size);
        mProgressBar.setLayoutParams(layoutParams);
        // Replaces the platform spinner graphic with the chat_loading drawable, which is animated
        // as the indeterminate progress.
        mProgressBar.setIndeterminateDrawable(ActivityCompat.getDrawable(context, R.drawable.chat_loading));
        addView(mProgressBar);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Reads only this view's own flag: INVISIBLE and GONE both give false, and a VISIBLE view
     * inside a hidden parent still gives true.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
