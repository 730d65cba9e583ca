/*
 * Shows toast-style text inside an activity's own content view rather than as a system toast.
 * makeText reuses one cached instance per activity, hides the soft keyboard, sets the hide delay
 * and fills a text view, and the caller then calls show. show fades the container in over 600 ms
 * and posts a runnable that hides it after the delay. Calling show while visible only restarts
 * that timer, and cancel hides it at once.
 */
package com.cynonex.wave.ucm.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

import java.lang.ref.WeakReference;

public class ActivityToast {
    private static final String TAG = "ActivityToast";

    private final int ANIMATION_DURATION = 600;
    /**
     * makeText always overwrites this before returning the instance, since the constructor and
     * getInstance are private and only makeText hands an instance out.
     */
    private int HIDE_DELAY = 2000;

    /**
     * 显示的时常
     */
    public final static int LENGTH_SHORT = 0;
    /**
     * 显示的时常
     */
    public final static int LENGTH_LONG = 1;

    private boolean isShow = false;

    private WeakReference<Activity> mReference;

    /**
     * Weak so neither reference keeps a finished activity alive; once the toast is collected,
     * getInstance builds a new one.
     */
    private static WeakReference<Activity> mActivity;
    private static WeakReference<ActivityToast> mToast;

    /**
     * 根布局view
     */
    private View mView;
    private View mLayout;

    private TextView mTextView;
    private TextView mDownTextView;

    private AlphaAnimation mFadeInAnimation;
    private AlphaAnimation mFadeOutAnimation;

    private ActivityToast(Activity activity) {
        mReference = new WeakReference<>(activity);

        // 已添加过toast布局时复用，否则加载到content中
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        // inflate with a root attaches the layout and returns the root, so the tag lands on the
        // content view itself; findViewWithTag also checks the view it is called on, so a second
        // toast in the same activity finds it and skips inflating again.
        View toastView = contentView.findViewWithTag("ActivityToast");
        if (toastView == null) {
            mView = activity.getLayoutInflater().inflate(R.layout.ucm_activity_toast, contentView);
            mView.setTag("ActivityToast");
        } else {
            mView = toastView;
        }

        mLayout = mView.findViewById(R.id.toast_container);
        mLayout.setVisibility(View.GONE);
        mTextView = mView.findViewById(R.id.toast_message);
        mDownTextView = mView.findViewById(R.id.toast_message_down);
    }

    private static ActivityToast getInstance(Activity activity) {
        ActivityToast toast = mToast == null ? null : mToast.get();
        if (toast == null) {
            toast = new ActivityToast(activity);
            mToast = new WeakReference<>(toast);
        }

        return toast;
    }

    public static ActivityToast makeText(Context context, CharSequence text, int duration, boolean downText) {
        if (context instanceof Activity) {

            Activity activity = (Activity) context;
            // A different activity invalidates the cached toast, whose views belong to the old
            // activity's window, so getInstance builds a fresh one.
            if (mActivity == null || activity != mActivity.get()) {
                mToast = null;
            }
            mActivity = new WeakReference<>(activity);
            ActivityToast toast = getInstance(activity);
            hideSoft(activity);
            // LENGTH_LONG gives 3000 ms, so after the 600 ms fade-in the text stays fully shown
            // for about 2400 ms; LENGTH_SHORT or any other value gives 1500 ms.
            if (duration == LENGTH_LONG) {
                toast.HIDE_DELAY = 3000;
            } else {
                toast.HIDE_DELAY = 1500;
            }
            toast.setText(text, downText);
            return toast;
        }
        // Non-activity contexts get null, so callers must check before calling show.
        return null;
    }

    public static ActivityToast makeText(Context context, int resId, int duration, boolean downText) {
        return makeText(context, context.getText(resId), duration, downText);
    }

    public static void hideSoft(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // 当前无焦点时会抛出异常，忽略即可
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignore) {
        }
    }


    /**
     * With window focus the container fades out and the animation listener hides it at the end;
     * without focus it is hidden directly unless the activity is finishing. isShow is cleared
     * either way.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (mReference.get().hasWindowFocus()) {
                mLayout.startAnimation(mFadeOutAnimation);
            } else if (!mReference.get().isFinishing()) {
                mLayout.setVisibility(View.GONE);
            }

            isShow = false;
        }
    };

    public void show() {

        // 正在显示时只重新计时隐藏
        if (isShow) {
            mLayout.removeCallbacks(mHideRunnable);
            mLayout.postDelayed(mHideRunnable, HIDE_DELAY);
            return;
        }

        isShow = true;

        mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

        mFadeOutAnimation.setDuration(ANIMATION_DURATION);
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mReference.get().isFinishing()) {
                    mLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mLayout.setVisibility(View.VISIBLE);
        mFadeInAnimation.setDuration(ANIMATION_DURATION);
        mLayout.startAnimation(mFadeInAnimation);
        mLayout.postDelayed(mHideRunnable, HIDE_DELAY);
    }

    public void cancel() {
        if (isShow) {
            isShow = false;
            mLayout.setVisibility(View.GONE);
            mLayout.removeCallbacks(mHideRunnable);
        }
    }

    public void setText(CharSequence s, boolean downText) {

        if (mView == null) {
            return;
        }
        // Only one text view is visible: the lower one when downText is true, the main one
        // otherwise.
        mDownTextView.setVisibility(downText ? View.VISIBLE : View.GONE);
        mTextView.setVisibility(downText ? View.GONE : View.VISIBLE);

        if (downText) {
            mDownTextView.setText(s);
        } else {
            mTextView.setText(s);
        }

    }

    public void setText(int resId, boolean downText) {
        setText(mReference.get().getText(resId), downText);
    }

}
