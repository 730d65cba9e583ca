/*
 * Action bar for a one-to-one call screen. It inflates its own layout into the base action bar,
 * looks up the title, network, timer, lock, camera and left, back and right option views, and
 * exposes setters that change their visibility, icons and click listeners. Callers configure it
 * one setter at a time. Each setter touches only its own views, except setP2PTime, which switches
 * between the accept-time text and a running timer and also toggles the network icon.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class P2PActionBar extends BaseCallActionBar {
    private RelativeLayout mTitleParentView;
    private ImageView mLeftImageView;
    private RelativeLayout mLeftParent;
    private RelativeLayout mBackParent;
    private ImageView mBackView;
    private TextView mTitleText;
    private LinearLayout mTitleTextLayout;
    private ImageView mNetworkView;
    private ImageView mChangeCamera;
    private View mChangeCameraView;
    private Chronometer mTimeView;
    private TextView mAcceptTime;
    private ImageView mLockView;
    private View mRightParent;
    private ImageView mRightImageView;

    public P2PActionBar(Context context) {
        this(context, null);
    }

    public P2PActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public P2PActionBar(Context context, AttributeSet attrs, int defStyle) {
        // Base-class setup runs right after inflation, and the inherited mContentView field is
        // bound to the bar's background view last.
        super(context, attrs, defStyle);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.p2p_actionbar, this, true);
        initBg();
        setupSpaceView();
        mTitleParentView = findViewById(R.id.layout_title_parent);
        mLeftImageView = findViewById(R.id.p2p_action_bar_iv_left);
        mLeftParent = findViewById(R.id.p2p_action_bar_layout_left);
        mBackParent = findViewById(R.id.p2p_action_bar_layout_back);
        mBackView = findViewById(R.id.p2p_action_bar_iv_back);
        mTitleText = findViewById(R.id.p2p_action_bar_title);
        mTitleTextLayout = findViewById(R.id.layout_title);
        mNetworkView = findViewById(R.id.p2p_action_bar_network);
        mChangeCamera = findViewById(R.id.p2p_action_bar_iv_second);
        mChangeCameraView = findViewById(R.id.p2p_action_bar_layout_second);
        mTimeView = findViewById(R.id.p2p_action_bar_time);
        mAcceptTime = findViewById(R.id.p2p_action_time);
        mLockView = findViewById(R.id.p2p_action_bar_lock);
        mRightParent = findViewById(R.id.action_bar_layout_right);
        mRightImageView = findViewById(R.id.action_bar_iv_right);
        mContentView = findViewById(R.id.p2p_action_bar_bg);
    }

    public void setNetworkListener(OnClickListener listener) {
        // The listener goes on the whole title parent, so a tap anywhere in the title area fires
        // it.
        mTitleParentView.setOnClickListener(listener);
    }

    public void setNetWorkOption(int res) {
        // A network icon shown here is hidden again by a later setP2PTime(true).
        mNetworkView.setVisibility(VISIBLE);
        mNetworkView.setImageResource(res);
    }

    public void setP2PTime(boolean accept, long baseTime) {
        // accept=true shows only the accept-time text and hides the timer and the network icon;
        // accept=false shows the timer and the network icon and starts the Chronometer from
        // baseTime, which Chronometer measures against SystemClock.elapsedRealtime.
        mAcceptTime.setVisibility(accept ? View.VISIBLE : View.GONE);
        mTimeView.setVisibility(accept ? View.GONE : View.VISIBLE);
        mNetworkView.setVisibility(accept ? View.GONE : View.VISIBLE);
        if (!accept) {
            mTimeView.setBase(baseTime);
            mTimeView.start();
        }
    }

    public void setMeetingLock(boolean show) {
        mLockView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCameraOption(Integer res) {
        // A null resource hides the whole camera area; the click listener from setCameraListener
        // sits on that area, not on the icon.
        mChangeCameraView.setVisibility(res == null ? GONE : VISIBLE);
        if (res != null) {
            mChangeCamera.setImageResource(res);
        }
    }

    public void setCameraListener(OnClickListener listener) {
        mChangeCameraView.setOnClickListener(listener);
    }

    public void setLeftOption(int res) {
        // Any non-positive id, such as 0, hides the left area instead of loading an image.
        if (res > 0) {
            mLeftParent.setVisibility(VISIBLE);
            mLeftImageView.setImageResource(res);
        } else {
            mLeftParent.setVisibility(GONE);
        }
    }

    public void setLeftListener(OnClickListener listener) {
        mLeftParent.setOnClickListener(listener);
    }

    public void setBackListener(int res, OnClickListener listener) {
        // Unlike the left option, the listener is set on the back icon itself, and the back area
        // is only made visible here, never hidden.
        mBackParent.setVisibility(VISIBLE);
        mBackView.setImageResource(res);
        mBackView.setOnClickListener(listener);
    }

    public void setTitleVisibility(boolean show) {
        if (show) {
            // With the title shown, the title parent aligns its children to the top; with the
            // title hidden, it centers them vertically.
            mTitleParentView.setVerticalGravity(Gravity.TOP);
            mTitleTextLayout.setVisibility(VISIBLE);
        } else {
            mTitleParentView.setVerticalGravity(Gravity.CENTER_VERTICAL);
            mTitleTextLayout.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    public void setRightOption(int res, OnClickListener listener) {
        setRightOption(res);
        setRightListener(listener);
    }

    public void setRightListener(OnClickListener listener) {
        mRightParent.setOnClickListener(listener);
    }

    public void setRightOption(int res) {
        mRightImageView.setImageResource(res);
    }

    public void setRightOptionVisibility(boolean visibility) {
        // INVISIBLE rather than GONE keeps the right area's space, so the rest of the bar does not
        // shift.
        mRightParent.setVisibility(visibility ? VISIBLE : INVISIBLE);
    }
}
