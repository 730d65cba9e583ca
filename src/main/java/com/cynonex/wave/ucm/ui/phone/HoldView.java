package com.cynonex.wave.ucm.ui.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

/**
 * The panel shown over a call on hold: who holds it, and buttons to resume, hang up, start a new
 * call and pick the audio route.
 */
public class HoldView extends LinearLayout {
    private final int mLineId;
    private final TextView mHoldTextView;
    private final View mResumeButton;
    private final ImageView mHeadsetButton;
    private final View mSpace;

    public HoldView(Context context, int lineId, OnClickListener holdClick, OnClickListener exitClick,
                    OnClickListener newCallClick) {
        super(context);
        mLineId = lineId;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.hold_view, this, true);
        mHoldTextView = findViewById(R.id.hold_text_view);
        mResumeButton = findViewById(R.id.hold_resume_button);
        mHeadsetButton = findViewById(R.id.hold_headset_button);
        mSpace = findViewById(R.id.hold_space);
        mResumeButton.setOnClickListener(holdClick);
        findViewById(R.id.hold_end_button).setOnClickListener(exitClick);
        findViewById(R.id.hold_new_call_button).setOnClickListener(newCallClick);
    }

    public int getLineId() {
        return mLineId;
    }

    public void setHeadsetClick(OnClickListener listener) {
        mHeadsetButton.setOnClickListener(listener);
    }

    public void setHeadsetRes(int resId) {
        mHeadsetButton.setImageResource(resId);
    }

    /**
     * isHeld: the other side holds the call, so only they can resume it.
     */
    public void updateHold(boolean isHeld, boolean isLand) {
        mHoldTextView.setText(isHeld ? R.string.call_held_by_other : R.string.call_on_hold);
        mResumeButton.setVisibility(isHeld ? GONE : VISIBLE);
        updateHoldSpace(isLand);
    }

    /**
     * Less room above the buttons in landscape.
     */
    public void updateHoldSpace(boolean isLand) {
        mSpace.setVisibility(isLand ? GONE : VISIBLE);
    }
}
