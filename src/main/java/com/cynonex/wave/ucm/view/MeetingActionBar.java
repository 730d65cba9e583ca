/*
 * Top bar of a meeting or call screen, inflated from meeting_actionbar on top of
 * BaseCallActionBar. Its setters show, hide, fill and wire the parts of the bar: left option, back
 * button, title area with network icon, timer, lock icon, right option and member count. The timer
 * is a Chronometer whose base is placed on the elapsed-realtime clock, either from a duration or
 * from a ready base.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wavesdk.R;

public class MeetingActionBar extends BaseCallActionBar  {

    private ImageView mLeftImageView;

    private RelativeLayout mLeftParent;
    private RelativeLayout mBackParent;

    private ImageView mBackView;
    private TextView mTitleText;
    private ImageView mNetworkView;

    private RelativeLayout mRightParent;
    private ImageView mRightText;
    private TextView mCountText;
    private Chronometer mTimeView;
    private ImageView mLockView;

    private View mTitleParentView;

    /**
     * Set in the constructor, true only for one specific brand and model. When true, an unlocked
     * meeting hides the lock icon with INVISIBLE instead of GONE, so the icon keeps its space in
     * the layout.
     */
    private boolean isLockError = false;



    public MeetingActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.meeting_actionbar, this, true);
        setBackgroundResource(R.drawable.meeting_action_bar_bg);
        initBg();
        setupSpaceView();

        isLockError = "xiaomi".equals(android.os.Build.BRAND) && "Redmi 5 Plus".equals(Build.MODEL);

        mTitleParentView = findViewById(R.id.meeting_layout_title_parent);

        mLeftImageView = (ImageView) findViewById(R.id.meeting_action_bar_iv_left);
        mLeftParent = (RelativeLayout) findViewById(R.id.meeting_action_bar_layout_left);

        mBackParent = (RelativeLayout) findViewById(R.id.meeting_action_bar_layout_back);
        mBackView = (ImageView) findViewById(R.id.meeting_action_bar_iv_back);

        mTitleText = (TextView) findViewById(R.id.meeting_action_bar_title);
        mNetworkView = (ImageView) findViewById(R.id.meeting_action_bar_network);

        mRightParent = (RelativeLayout) findViewById(R.id.meeting_action_bar_layout_right);
        mRightText = (ImageView) findViewById(R.id.meeting_action_bar_iv_right);

        mTimeView = (Chronometer) findViewById(R.id.meeting_action_bar_time);

        mLockView = (ImageView) findViewById(R.id.meeting_action_bar_lock);
        mCountText = (TextView) findViewById(R.id.meeting_action_bar_tv_count);

        mContentView = findViewById(R.id.meeting_action_bar_bg);
    }

    public MeetingActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetingActionBar(Context context) {
        this(context, null);
    }


    /**
     * The listener is attached to the whole title parent, not only to the network icon.
     */
    public void setNetworkListener(OnClickListener listener){
        mTitleParentView.setOnClickListener(listener);
    }

    public void setNetWorkOption(int res){
        mNetworkView.setVisibility(VISIBLE);
        mNetworkView.setImageResource(res);
    }

    /**
     * time is a duration in milliseconds. Setting the base to now minus time makes the timer start
     * from that elapsed value, so 90000 shows 01:30 and counts on from there.
     */
    public void setTime(long time){
         mTimeView.setBase(SystemClock.elapsedRealtime()-time);
         mTimeView.start();
    }

    /**
     * base must already be on the elapsedRealtime clock, because the chronometer measures from it
     * directly.
     */
    public void setP2PTime(long base){
        mTimeView.setBase(base);
        mTimeView.start();
    }

    public void setTitleParentVisibility(boolean isVisible){
        mTitleParentView.setVisibility(isVisible?VISIBLE:GONE);
    }

    public void setMeetingLock(boolean isLock){
        mLockView.setVisibility(isLock?VISIBLE:(isLockError?INVISIBLE:GONE));
    }

    /**
     * A positive res is used as the image resource and shows the left area. Zero or a negative
     * value hides the area.
     */
    public void setLeftOption(int res){
        if(res>0){
            mLeftImageView.setImageResource(res);
            mLeftParent.setVisibility(VISIBLE);
        }else{
            mLeftParent.setVisibility(GONE);
        }
    }

    public void setLeftListener(OnClickListener listener){
         mLeftParent.setOnClickListener(listener);
    }

    /**
     * Shows the back area and sets its image. The listener goes on the back image itself, not on
     * its parent layout.
     */
    public void setBackListener(int res,OnClickListener listener){
        mBackParent.setVisibility(VISIBLE);
        mBackView.setImageResource(res);
        mBackView.setOnClickListener(listener);
    }

    /**
     * The timer and the title are shown or hidden together.
     */
    public void setTitleLayoutVisibility(boolean isVisible){
        mTimeView.setVisibility(isVisible?VISIBLE:GONE);
        mTitleText.setVisibility(isVisible?VISIBLE:GONE);
    }

    /**
     * Always makes the title visible, which undoes setTitleLayoutVisibility(false) for the title
     * but not for the timer.
     */
    public void setTitle(String title){
        mTitleText.setText(title);
        mTitleText.setVisibility(VISIBLE);

    }

    public void setRightOption(int res, OnClickListener listener){
        setRightOption(res);
        setRightListener(listener);
    }

    public void setRightListener(OnClickListener listener){
        mRightParent.setOnClickListener(listener);
    }

    public void setRightOption(int res){
        mRightText.setImageResource(res);
    }



    /**
     * Hiding uses INVISIBLE, so the right area keeps its space in the layout.
     */
    public void setRightOptionVisibility(boolean isVisible){
        mRightParent.setVisibility(isVisible?VISIBLE:INVISIBLE);
    }

    /**
     * When chat is not allowed, the count is always hidden. Otherwise, zero or a negative count
     * hides it, 1 to 99 shows the number, and more than 99 shows "99+".
     */
    public void setMemberCount(long memberCount) {
        if(!WavePrivilegeHelper.enableChat(0)){
            mCountText.setVisibility(View.GONE);
            return;
        }

        if(memberCount>0) {
            mCountText.setText(memberCount>99?"99+":String.valueOf(memberCount));
            mCountText.setVisibility(VISIBLE);
        }else{
            mCountText.setVisibility(GONE);
        }
    }

}
