/*
 * A two-tab switcher with a left and a right tab plus an optional menu button, inflated from a
 * fixed layout. Clicking a tab records which side is current, toggles each tab's indicator and
 * selected label, and then notifies the registered listener; the left tab starts selected. The
 * unread text views are exposed to subclasses but not driven here.
 */
package com.cynonex.wave.ucm.view;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class UCMTabView extends LinearLayout {

    protected View mCallAllView;
    private View mCallAllCheckedView;
    private TextView mCallAllTextView;

    protected View mCallMissedView;
    private View mCallMissedCheckedView;
    protected TextView  mCallMissTextView;

    protected TextView mRightUnreadTextView;
    protected TextView mLeftUnreadTextView;

    private OnUCMTabClickListener mOnTabClickListener;

    /**
     * False means the left tab; it starts false to match the selection made in the constructor and
     * changes only on a tab click.
     */
    private boolean mCurrentTabRight;

    private ImageButton moreMenuBtn;

    public UCMTabView(Context context) {
        this(context, null);
    }

    public UCMTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCMTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ucm_tab_layout, this, true);

        mCallAllView = findViewById(R.id.tab_all);
        mCallAllCheckedView = findViewById(R.id.tab_all_iv);
        mCallAllTextView = findViewById(R.id.tab_all_tv);

        mCallMissedView = findViewById(R.id.tab_miss);
        mCallMissedCheckedView = findViewById(R.id.tab_miss_iv);
        mCallMissTextView = findViewById(R.id.tab_miss_tv);
        mRightUnreadTextView = findViewById(R.id.right_unread_text_view);
        mLeftUnreadTextView = findViewById(R.id.left_unread_text_view);
        moreMenuBtn = findViewById(R.id.ib_menu);

        // The left tab is selected before any listener can be registered, so no callback fires for
        // the initial state.
        onTableChecked(true, false);

        mCallAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the listener runs, so isCurrentRight already reports the
                // new tab inside onTabLeft; clicking the current tab again still notifies.
                mCurrentTabRight = false;
                onTableChecked(true, true);
                if (mOnTabClickListener != null) {
                    mOnTabClickListener.onTabLeft();
                }
            }
        });

        mCallMissedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentTabRight = true;
                onTableChecked(false, true);
                if (mOnTabClickListener != null) {
                    mOnTabClickListener.onTabRight();
                }
            }
        });
    }

    /**
     * Exactly one indicator is visible and one label selected at a time. Subclasses can override
     * this to restyle tabs, and it runs from the constructor and from both click handlers.
     */
    protected void onTableChecked(boolean isAll, boolean animte) {
        mCallAllCheckedView.setVisibility(isAll ? View.VISIBLE : GONE);
        mCallAllTextView.setSelected(isAll);

        mCallMissedCheckedView.setVisibility(isAll ? GONE : VISIBLE);
        mCallMissTextView.setSelected(!isAll);
    }

    public void setLeftTitle(int resId) {
        mCallAllTextView.setText(resId);
    }

    public void setRightTitle(int resId) {
        mCallMissTextView.setText(resId);
    }

    public void setFragment(Fragment fragment) {
    }

    public boolean isCurrentRight() {
        return mCurrentTabRight;
    }

    public void setOnTabClickListener(OnUCMTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The menu button is independent of tab selection; these setters only change its visibility,
     * image, alpha, enabled state and listener.
     */
    public void setMoreMenu(boolean visible) {
        moreMenuBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMoreMenuImageRes(int resId) {
        moreMenuBtn.setImageResource(resId);
    }

    public void setMoreMenuAlpha(float alpha) {
        moreMenuBtn.setAlpha(alpha);
    }

    public void setMoreMenuEnable(boolean enable) {
        moreMenuBtn.setEnabled(enable);
    }

    public void setMenuMoreListener(OnClickListener l) {
        moreMenuBtn.setOnClickListener(l);
    }

    public interface OnUCMTabClickListener {
        void onTabLeft();

        void onTabRight();
    }
}
