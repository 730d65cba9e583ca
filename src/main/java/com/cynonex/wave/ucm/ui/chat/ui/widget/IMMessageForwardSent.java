/*
 * Builds, entirely in code, a badge on a background drawable with a done icon stacked above a
 * white confirmation text, both centred horizontally. The children are added first and then
 * positioned with a ConstraintSet cloned from this layout. show and hide only toggle visibility.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cynonex.wave.chat.R;

public class IMMessageForwardSent extends androidx.constraintlayout.widget.ConstraintLayout {

    ImageView   mSentSuccessIv;
    TextView    mSentSuccessTv;

    public IMMessageForwardSent(@NonNull Context context) {
        this(context, null);
    }

    public IMMessageForwardSent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageForwardSent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.chat_forward_sent_background);

        mSentSuccessIv = new ImageView(context);
        // The ConstraintSet connects views by id, so both children need ids; resource ids keep
        // them distinct from each other.
        mSentSuccessIv.setId(R.id.iv_message_forward_sent_success);
        mSentSuccessIv.setImageResource(R.mipmap.ic_chat_forward_sent_done);

        mSentSuccessTv = new TextView(context);
        mSentSuccessTv.setId(R.id.tv_message_forward_sent_success);
        // TextView.setTextSize(float) uses scaled pixels, so this is 16sp.
        mSentSuccessTv.setTextSize(16);
        mSentSuccessTv.setTextColor(ViewUtil.color(context, R.color.white));
        mSentSuccessTv.setText(context.getString(R.string.chat_forward_sent_success));

        addView(mSentSuccessIv);
        addView(mSentSuccessTv);

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning after both addView calls ensures the set already contains constraints for the
        // two children before they are connected.
        constraintSet.clone(this);
        
        // 图标与背景上部对齐
        constraintSet.connect(mSentSuccessIv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mSentSuccessIv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mSentSuccessIv.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // The icon's bottom linked to the text's top, together with the text's top linked back to
        // the icon's bottom, forms a vertical chain between the parent's top and bottom edges.
        constraintSet.connect(mSentSuccessIv.getId(), ConstraintSet.BOTTOM, mSentSuccessTv.getId(), ConstraintSet.TOP);
        // 文本与图标下侧对齐，占满背景
        constraintSet.connect(mSentSuccessTv.getId(), ConstraintSet.TOP, mSentSuccessIv.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mSentSuccessTv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mSentSuccessTv.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mSentSuccessTv.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // Nothing above takes effect until the set is applied to this layout.
        constraintSet.applyTo(this);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the badge takes no space in its parent while hidden.
        setVisibility(GONE);
    }
}
