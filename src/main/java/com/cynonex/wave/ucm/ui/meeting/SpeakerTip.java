/*
 * A draggable name tag that sits inside a RelativeLayout parent and positions itself only through
 * the leftMargin and bottomMargin of its RelativeLayout.LayoutParams. A press re-anchors the
 * layout to the left edge on the first touch, each real move shifts the margins by the finger's
 * offset, and the release animates the tip to the nearer side edge. Orientation updates re-read
 * the parent size, put the tip on the right edge and rescale its height so it keeps the same
 * relative position. The layout params, the measured name width and the parent size are shared by
 * all of these paths.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.im.sdk.common.ValueUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

/**
 * Top right corner dialog box to prompt the current speaker name, can be dragged
 */

public class SpeakerTip extends LinearLayout {

    private static final String TAG = "SpeakerTip";


    /**
     * Natural width of the tip measured in setName; it stays 0 until a name is set, and
     * getFinalWidth then falls back to the laid-out width.
     */
    private int mNameWidth;

    private int mParentWidth;
    private int mParentHeight;

    /**
     * Parent height before the latest updateOrientation call; 0 means there is no earlier value,
     * so the bottom margin is not rescaled.
     */
    private int mPreParentHeight;

    private int mStatusBarHeight;
    /**
     * Vertical position kept across drags and rotations, always clamped between size_92 and the
     * room left below the top bars.
     */
    private int mBottomMargin;

    private boolean mIsLand = false;
    // Whether in the drag and drop processing
    private boolean mIsTouch = false;
    // Whether the first touch still has to re-anchor the layout to the left edge
    private boolean mFirstTouch = true;
    // Currently close to orientation
    private boolean mIsRight = true;

    /**
     * Start is the view-local touch point at press time, and curr is the latest event point; their
     * difference is the distance to move the margins.
     */
    private float mStartX, mStartY;
    private float mCurrX, mCurrY;
    /**
     * Raw screen position at press time, used to ignore move events that report no motion.
     */
    private float mDownX, mDownY;

    /**
     * Set only by a real move, so a plain tap never triggers the edge snap.
     */
    private boolean mIsMoved = false;
    private Context mContext;

    /**
     * Cast from getLayoutParams, so the parent must be a RelativeLayout; it stays null until the
     * first touch or setName fetches it.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private TextView mSpeakerNameTv;

    private String mCurrName;

    private TouchCallBack mTouchCallBack;

    public SpeakerTip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        setup(context);
    }

    public SpeakerTip(Context context) {
        this(context, null);
    }

    public SpeakerTip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeakerTip(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * One-time setup when first initialised - called from constructor
     *
     * @param context The context for the view
     */
    public void setup(Context context) {
        // Passing this as the root attaches the inflated children to this view, so the returned
        // view is this layout.
        View root = inflate(context, R.layout.speaker_tip, this);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.speaker_tip_background);

        // Only added to the top gap in portrait; see updatePosition.
        mStatusBarHeight = Common.getStatusHeight(mContext);

        mSpeakerNameTv = root.findViewById(R.id.tv_speaker_name);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCurrX = event.getX();
                mCurrY = event.getY();
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        checkFirstTouch();
                        mStartX = event.getX();
                        mStartY = event.getY();
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        if (null != mTouchCallBack) {
                            mTouchCallBack.onTouch();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move event at exactly the raw press position starts no drag, which
                        // keeps taps from setting mIsMoved.
                        if (event.getRawX() == mDownX && event.getRawY() == mDownY) {
                            return true;
                        }
                        mIsTouch = true;
                        mIsMoved = true;
                        updatePosition(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mStartX = mStartY = 0;
                        if (mIsMoved) {
                            autoWelt();
                            mIsMoved = false;
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Converts a right-aligned layout into a left-aligned one, so drag math only has to handle
     * leftMargin. The flag is cleared before the checks, so the conversion is attempted only on
     * the first press.
     */
    private void checkFirstTouch() {
        if (!mFirstTouch) {
            return;
        }
        mFirstTouch = false;
        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        if (0 == getFinalWidth()) {
            return;
        }
        // With a parent width of 1080 and a tip width of 300, leftMargin becomes 780, which keeps
        // the tip flush with the right edge.
        layoutParams.leftMargin = mParentWidth - getFinalWidth();
        layoutParams.rightMargin = 0;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(layoutParams);
    }

    private int getFinalWidth() {
        return mNameWidth <= 0 ? getWidth() : mNameWidth;
    }

    private int getMaxHorizontalMargin() {
        return mParentWidth - getFinalWidth();
    }

    /**
     * @param isOrientationChange Whether the screen orientation onChange
     */
    private void updatePosition(boolean isOrientationChange) {
        if (layoutParams == null) {
            return;
        }

        if (0 == getFinalWidth()) {
            return;
        }
        int maxHorizentalMargin;
        // Any exception thrown during the calculation is caught, and the layout params are then
        // left untouched.
        try {
            maxHorizentalMargin = getMaxHorizontalMargin();

            int oldLeftMargin = layoutParams.leftMargin;
            UCMLog.d(TAG, "updatePosition: input leftMargin: " + oldLeftMargin + ", maxHorizentalMargin: " + maxHorizentalMargin);

            // For a drag with an old margin of 500, a start x of 40 and a current x of 70, the new
            // margin is 530. It is then clamped to the range 0 to 780 for the sizes above.
            int leftMargin = isOrientationChange ? maxHorizentalMargin : (int) (oldLeftMargin + mCurrX - mStartX);
            leftMargin = ValueUtils.limit(leftMargin, 0, maxHorizentalMargin);

            // Space reserved at the top: the action bar, the call action bar gap and, in portrait
            // only, the status bar.
            int topGap = getResources().getDimensionPixelSize(R.dimen.meeting_action_bar_height) +
                    Common.getCallActionBarTopGap(getContext(), mIsLand) + (mIsLand ? 0 : mStatusBarHeight);

            int min_bottom = getResources().getDimensionPixelSize(R.dimen.size_92);
            int max_bottom = mParentHeight - topGap - getHeight();

            if (!isOrientationChange) {
                // Screen y grows downward, so moving the finger down (curr greater than start)
                // lowers the bottom margin.
                mBottomMargin = (int) (layoutParams.bottomMargin - mCurrY + mStartY);
            } else {
                if (0 != mPreParentHeight) {
                    // Recomputes the top gap for the previous orientation (the opposite of
                    // mIsLand), so the old usable range can be measured.
                    int pre_topGap = getResources().getDimensionPixelSize(R.dimen.meeting_action_bar_height) +
                            Common.getCallActionBarTopGap(getContext(), mIsLand ? false : true) + (mIsLand ? mStatusBarHeight : 0);
                    int pre_max_bottom = mPreParentHeight - pre_topGap - getHeight();
                    int pre_delt = pre_max_bottom - min_bottom;
                    int delt = max_bottom - min_bottom;
                    // Maps the margin proportionally from the old range to the new one. With a
                    // minimum of 92, an old maximum of 1500 and a margin of 796, the tip sits
                    // halfway. A new maximum of 900 then gives 0.5 × 808 + 92 = 496.
                    mBottomMargin = Math.round(1f * (mBottomMargin - min_bottom) / pre_delt * delt + min_bottom);
                }
            }

            // The minimum is applied first, so when max_bottom is below min_bottom the maximum
            // wins.
            mBottomMargin = Math.max(mBottomMargin, min_bottom);
            mBottomMargin = Math.min(mBottomMargin, max_bottom);

            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = mBottomMargin;
            layoutParams.topMargin = 0;

            setLayoutParams(layoutParams);
        } catch (Exception e) {

        }
    }


    /**
     * Update the screen orientation
     *
     * @param orientation Whether the screen is in landscape
     */
    public void updateOrientation(boolean orientation) {
        mIsLand = orientation;
        // Saved before mParentHeight is overwritten, so updatePosition can rescale from the old
        // height.
        mPreParentHeight = mParentHeight;

        if (null != getParent()) {
            mParentWidth = ((ViewGroup) getParent()).getWidth();
        } else {
            mParentWidth = ScreenUtils.getDisplayWidth(mContext);
        }
        UCMLog.d(TAG, "zzzzz mParentWidth :" + mParentWidth);
        // Height always comes from the display, while width prefers the parent's current width.
        mParentHeight = ScreenUtils.getDisplayHeight(mContext);
        UCMLog.d(TAG, "zzzzz mParentHeight :" + mParentHeight);

        updatePosition(true);
    }

    private ViewTreeObserver mParentTreeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ViewParent p = getParent();
        if (!(p instanceof ViewGroup)) {
            return;
        }
        ViewGroup vp = (ViewGroup) p;
        // When the parent's width changes after layout, the position is re-applied unless a drag
        // or snap is in progress. A width of 0 or less means updateOrientation has not run yet.
        mOnGlobalLayoutListener = () -> {
            if (mParentWidth <= 0) {
                return;
            }

            if (mParentWidth == vp.getWidth()) {
                return;
            }

            mParentWidth = vp.getWidth();

            if (mIsTouch) {
                return;
            }

            // Making curr equal to start zeroes the drag offset, so updatePosition only re-clamps
            // the current margins to the new width.
            mCurrX = mStartX;
            mCurrY = mStartY;
            updatePosition(false);
        };
        mParentTreeObserver = vp.getViewTreeObserver();
        mParentTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (null != mOnGlobalLayoutListener && null != mParentTreeObserver) {
            // The listener is removed from the same observer it was added to, because the parent's
            // observer may differ after detaching.
            mParentTreeObserver.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        mParentTreeObserver = null;
        mOnGlobalLayoutListener = null;
    }

    /**
     * Set the speaker name
     *
     * @param name The name to show
     */
    public void setName(String name) {
        if (null == mSpeakerNameTv) {
            return;
        }

        // Skips the remeasure when the name is unchanged, null included.
        if (TextUtils.equals(name, mCurrName)) {
            return;
        }

        mCurrName = name;

        mSpeakerNameTv.setText(name);
        // An UNSPECIFIED measure gives the width needed for the full name, without any limit from
        // the parent.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mNameWidth = getMeasuredWidth();

        // While docked on the right, the left margin is recomputed so the right edge stays in
        // place when the name's width changes.
        if (mIsRight) {
            if (layoutParams == null) {
                layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            }

            layoutParams.leftMargin = getMaxHorizontalMargin();
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Animate the tip so it snaps to the nearest horizontal edge
     */
    public void autoWelt() {
        // The side is chosen by comparing the tip's centre with half the parent width.
        int half = mParentWidth / 2;
        int leftMargin = layoutParams.leftMargin;
        mIsRight = leftMargin + getFinalWidth() / 2 > half;

        ValueAnimator valueAnimator;
        if (mIsRight) {
            int rightMargin = getMaxHorizontalMargin();
            valueAnimator = ValueAnimator.ofInt(leftMargin, rightMargin);
            // Duration is 500 ms per half parent width travelled. With a parent of 1080, a margin
            // of 300 and a width of 300, the centre is 450 < 540, so the tip snaps left in about
            // 278 ms.
            valueAnimator.setDuration(Math.round(500 * Math.abs(leftMargin - rightMargin) / (1f * half)));
        } else {
            valueAnimator = ValueAnimator.ofInt(leftMargin, 0);
            valueAnimator.setDuration(Math.round(500 * Math.abs(leftMargin) / (1f * half)));
        }
        valueAnimator.addUpdateListener(animation -> {
            // Each animation frame writes the interpolated margin back through the shared layout
            // params.
            layoutParams.leftMargin = (Integer) animation.getAnimatedValue();
            try {
                setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Ends the touch state started by the first real move, so global layout changes
                // can reposition the tip again.
                mIsTouch = false;

                if (null != mTouchCallBack) {
                    mTouchCallBack.onAfterMoved();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        valueAnimator.start();
    }

    /**
     * True from the first real move until the snap animation ends.
     */
    public boolean isTouch() {
        return mIsTouch;
    }

    public void setTouchCallBack(TouchCallBack touchCallBack) {
        mTouchCallBack = touchCallBack;
    }

    /**
     * onTouch fires on every press, and onAfterMoved fires once the snap to an edge has finished.
     */
    public interface TouchCallBack {
        void onTouch();

        void onAfterMoved();
    }
}
