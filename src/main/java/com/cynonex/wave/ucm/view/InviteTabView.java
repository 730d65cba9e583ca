/*
 * A two-tab switch inflated from tab_invitees, with the left tab checked at start. Clicking a side
 * updates mCurrentTabRight, shows that side's background, selects its text and hides the other
 * side's background. The listener is then told which side was clicked, with true meaning left.
 * resetView uses the stored state to return to the left tab.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class InviteTabView extends LinearLayout {

    private View mLeftLayout;
    private View mRightLayout;
    private TextView mLeftTv;
    private TextView mRightTv;
    private View mLeftBg;
    private View mRightBg;

    public interface OnUCMTabClickListener {
        void onTabClick(boolean leftChecked);
    }

    private OnUCMTabClickListener mOnTabClickListener;

    /**
     * Tracks whether the right tab is currently checked; updated on every tab click.
     */
    private boolean mCurrentTabRight = false;

    public InviteTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.tab_invitees, this, true);

        mLeftLayout = findViewById(R.id.layout_tab_left);
        mRightLayout = findViewById(R.id.layout_tab_right);

        mLeftTv = (TextView) findViewById(R.id.tab_tv_left);
        mRightTv = (TextView) findViewById(R.id.tab_tv_right);

        mLeftBg = findViewById(R.id.tab_bg_left);
        mRightBg = findViewById(R.id.tab_bg_right);

        // The initial left check only updates visuals and does not notify any listener.
        onTableChecked(true);

        mLeftLayout.setOnClickListener(v -> onTableClick(true));

        mRightLayout.setOnClickListener(v -> onTableClick(false));
    }

    public InviteTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteTabView(Context context) {
        this(context, null);
    }
    
    /**
     * State is updated first, then the visuals, then the listener, so a listener that calls
     * resetView sees the new side.
     */
    private void onTableClick(boolean left) {
        mCurrentTabRight = !left;
        onTableChecked(left);

        if (mOnTabClickListener != null) {
            mOnTabClickListener.onTabClick(left);
        }

    }

    /**
     * Exactly one background is visible and exactly one title is selected, mirroring each other
     * for left and right.
     */
    protected void onTableChecked(boolean left) {

        mLeftBg.setVisibility(left ? View.VISIBLE : View.GONE);
        mLeftTv.setSelected(left);

        mRightBg.setVisibility(left ? View.GONE : View.VISIBLE);
        mRightTv.setSelected(!left);
    }

    public void setLeftTitle(String text) {
        mLeftTv.setText(text);
    }

    public void setRightTitle(String text) {
        mRightTv.setText(text);
    }

    private boolean isCurrentRight() {
        return mCurrentTabRight;
    }

    /**
     * Acts only when the right tab is current. It then simulates a left click, which also calls
     * the listener with true. When the left tab is already current, nothing happens and nothing is
     * reported.
     */
    public void resetView() {
        if (mCurrentTabRight) {
            onTableClick(true);
        }
    }

    public void setOnTabClickListener(OnUCMTabClickListener listener) {
        mOnTabClickListener = listener;
    }
}
