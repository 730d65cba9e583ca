/*
 * Shows the welcome screen, or skips it and opens the home screen when storage is not low and a
 * saved login cookie exists. Otherwise it shows a looping carousel of four intro pages with a dot
 * indicator, plus buttons for joining a meeting, logging in, scanning and exporting logs. The
 * carousel pads the page list with one copy at each end. The scroll listener jumps from those
 * copies back to the real pages without animation, and the page-selected listener converts pager
 * indices to dot indices. A main-looper handler advances a page every 5 seconds; the timer is
 * stopped on pause or any scroll and restarted on resume or idle.
 */
package com.cynonex.wave.ucm.ui.welcome;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.login.LoginActivity;
import com.cynonex.wave.ucm.ui.meeting.JoinUrlActivity;
import com.cynonex.wave.ucm.ui.setting.ExportLogActivity;
import com.cynonex.wave.ucm.ui.view.WrapViewPager;
import com.cynonex.wave.ucm.ui.welcome.scan.MipcaCaptureActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.manager.AvailableSpaceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WelcomeActivity";

    /**
     * The only message code handled by mHandler; each one asks for one auto-scroll step.
     */
    private static final int MSG_SCROLL_VIEW_PAGER = 1000;

    private WrapViewPager mViewPager;

    /**
     * Index of the highlighted dot (0 to 3), not a pager index. It starts at 0 to match the first
     * dot, which initViewPager draws as selected.
     */
    private int mCurrentPosition;

    /**
     * Built lazily by getSelectedIndicator and shared by every dot that is selected in turn.
     */
    private Drawable mSelectedIndicatorDrawable;

    private Drawable mUnselectedIndicatorDrawable;

    /**
     * Moves the pager one page forward in reading order, wrapping at the ends, but never re-posts
     * itself. The next step is queued by onPageScrollStateChanged once the smooth scroll reaches
     * idle. Example, LTR with 6 pages: item 4 goes to 5, and item 5 goes to 0.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SCROLL_VIEW_PAGER) {
                PagerAdapter pagerAdapter = mViewPager.getAdapter();
                if (pagerAdapter == null) {
                    return;
                }
                int current = mViewPager.getCurrentItem();
                // In RTL the fragment list is reversed, so a lower index is the next page
                // visually. Example: item 0 wraps to 5.
                if (isLayoutLtr()) {
                    current += 1;
                    int count = pagerAdapter.getCount();
                    if (current >= count) {
                        current = 0;
                    }
                } else {
                    current -= 1;
                    if (current < 0) {
                        current = pagerAdapter.getCount() - 1;
                    }
                }
                mViewPager.setCurrentItem(current);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-in user is sent straight on. finish() keeps this screen off the back stack, and
        // the return skips layout, bus registration and logging.
        if (toMain()) {
            finish();
            return;
        }
        setContentView(R.layout.ucm_welcome);
        // Lets the "clear_activity_for_chat_transition" event close this screen; onDestroy
        // unregisters it.
        MessageBus.getDefault().register(this);
        initView();
        logGoogleAssistantIntent(getIntent());
    }

    private void initView() {
        Button btnJoinMeeting = findViewById(R.id.join_meeting);
        Button btnLogin = findViewById(R.id.login);
        btnJoinMeeting.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        UCMActionBar firstOfActionBar = findViewById(R.id.first_action_bar);

        firstOfActionBar.setRightOption(R.mipmap.top_set, v -> {
            Intent intent = new Intent(this, ExportLogActivity.class);
            intent.putExtra("showVersion", true);
            startActivity(intent);
        });

        // If the camera permission is missing, hasCameraPermission is given a callback that opens
        // the scanner once it gets a non-empty result. If the permission is already held, the
        // scanner opens here directly.
        firstOfActionBar.setLeftOption(Integer.valueOf(R.mipmap.top_scan), v -> {
            if (!PermissionManage.instance().hasCameraPermission(this, result -> {
                if (!result.isEmpty()) {
                    toClass(MipcaCaptureActivity.class);
                }
            })) {
                return;
            }
            toClass(MipcaCaptureActivity.class);
        });

        setSpace();

        TextView tvCopyRight = findViewById(R.id.tv_copyright);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        tvCopyRight.setText(String.format(getString(R.string.copy_right), String.valueOf(year)));

        adapterFullScreen(getResources().getConfiguration());

        initViewPager();

        // With low storage the app cannot be used. The dialog cannot be dismissed, and its single
        // button kills the whole process.
        if (AvailableSpaceManager.getInstance().isSpaceLow()) {
            // 存储空间过低
            new DefaultDialog.Builder(this).setMessage(getString(R.string.available_space_low, "50M"))
                    .setSubMessage(getString(R.string.can_not_use_wave_clear_up_please))
                    .setSingle(true).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButtonText(getText(R.string.quit_wave), (dialog1, which) -> android.os.Process.killProcess(android.os.Process.myPid()))
                    .build().show();
        } else {
            toMain();
        }
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.view_pager);
        List<WelcomeSubData> list = new ArrayList<>();

        WelcomeSubData d1 = WelcomeSubData.newBuilder().title(R.string.app_name).subtitle(R.string.connect_anywhere_at_anytime)
                .picResId(R.mipmap.welcome_img_1).titleUpperCaps(true).build();
        list.add(d1);

        WelcomeSubData d2 = WelcomeSubData.newBuilder().title(R.string.conferences).subtitle(R.string.start_face_to_face_video_calls_and_meetings_anywhere)
                .picResId(R.mipmap.welcome_img_2).build();
        list.add(d2);

        WelcomeSubData d3 = WelcomeSubData.newBuilder().title(R.string.instant_message).subtitle(R.string.chat_and_share_files_with_your_colleagues)
                .picResId(R.mipmap.welcome_img_3).build();
        list.add(d3);

        WelcomeSubData d4 = WelcomeSubData.newBuilder().title(R.string.remote_work).subtitle(R.string.remote_connect_proxy_service_with_ucmrc)
                .picResId(R.mipmap.welcome_img_4).build();
        list.add(d4);

        // Pads the list to d4, d1, d2, d3, d4, d1: six pages, with the real ones at indices 1 to
        // 4. Index 0 copies the last real page and index 5 copies the first, so a swipe past
        // either end lands on a matching copy before the silent jump.
        list.add(0, d4);
        list.add(d1);

        List<WelcomeSubFragment> fragments = new ArrayList<>();

        // In RTL the pages are reversed to d1, d4, d3, d2, d1, d4, so the real pages still sit at
        // indices 1 to 4.
        if (isLayoutLtr()) {
            for (WelcomeSubData welcomeSubData : list) {
                fragments.add(WelcomeSubFragment.newInstance(welcomeSubData));
            }
        } else {
            for (int i = list.size() - 1; i >= 0; i--) {
                fragments.add(WelcomeSubFragment.newInstance(list.get(i)));
            }
        }

        WelcomeAdapter welcomeAdapter = new WelcomeAdapter(getFragmentManager());
        welcomeAdapter.setList(fragments);
        mViewPager.setAdapter(welcomeAdapter);
        // A limit of 5 keeps all six pages alive, so the silent jump between a copy and its real
        // page never needs a rebuild.
        mViewPager.setOffscreenPageLimit(5);
        // Opens on the real d1 page: index 1 in LTR, index 4 of the reversed list in RTL.
        if (isLayoutLtr()) {
            mViewPager.setCurrentItem(1, false);
        } else {
            mViewPager.setCurrentItem(4, false);
        }

        LinearLayout indicatorLayout = findViewById(R.id.indicator_layout);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the end copies to their real pages (last to 1, first to 4), then shifts
                // down by 1 to get 0 to 3, and mirrors in RTL. Example RTL: position 3 holds d2,
                // so 3-1 = 2, then 3-2 = 1, which is d2's dot.
                final int totalSize = welcomeAdapter.getCount();
                if (position == totalSize - 1) {
                    position = 1;
                } else if (position == 0) {
                    position = totalSize - 2;
                }
                position -= 1;
                if (!isLayoutLtr()) {
                    position = 3 - position;
                }
                int childCount = indicatorLayout.getChildCount();
                // Reaching the same dot again, for example through the silent jump from a copy,
                // changes nothing.
                if (position == mCurrentPosition) {
                    return;
                }
                // Only repaints indices that exist among the indicator children.
                if (position < childCount) {
                    indicatorLayout.getChildAt(position).setBackground(getSelectedIndicator());
                }
                if (mCurrentPosition < childCount) {
                    indicatorLayout.getChildAt(mCurrentPosition).setBackground(getUnselectedIndicator());
                }
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state change cancels the pending auto step, so a manual swipe restarts the
                // 5-second countdown. At idle the pager leaves a copy page without animation, for
                // example item 5 to item 1, then queues the next step.
                stopAutoScrollViewPager();
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentItem = mViewPager.getCurrentItem();
                    int pageSum = welcomeAdapter.getCount();
                    if (currentItem == pageSum - 1) {
                        mViewPager.setCurrentItem(1, false);
                    } else if (currentItem == 0) {
                        mViewPager.setCurrentItem(welcomeAdapter.getCount() - 2, false);
                    }
                    startAutoScrollViewPager();
                }
            }
        });

        // With six pages this gives 5, so i runs from 1 to 4 and creates four dots. Dot i-1
        // matches pager item i in LTR and item 5-i in RTL. Example, RTL: the first dot goes to
        // item 4, the reversed d1.
        int childCount = list.size() - 1;
        for (int i = 1; i < childCount; i++) {
            View view = new View(this);
            int finalI = i;
            view.setOnClickListener(v -> {
                mViewPager.setCurrentItem(isLayoutLtr() ? finalI : childCount - finalI);
            });
            int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.size_16);
            int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.size_3);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            // The first dot starts selected, matching mCurrentPosition = 0. The others get a start
            // margin so there is a gap between dots.
            if (i != 1) {
                params.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.size_6));
                view.setBackground(getUnselectedIndicator());
            } else {
                view.setBackground(getSelectedIndicator());
            }
            indicatorLayout.addView(view, params);
        }

        startAutoScrollViewPager();
    }

    /**
     * Any direction other than RTL is treated as LTR.
     */
    private boolean isLayoutLtr() {
        return getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
    }

    @Subscribe(action = "clear_activity_for_chat_transition")
    public void onReceiveFinishLoginActivity() {
        finish();
    }

    private Drawable getSelectedIndicator() {
        if (mSelectedIndicatorDrawable == null) {
            mSelectedIndicatorDrawable = getIndicatorDrawable(R.color.color_3890FF);
        }
        return mSelectedIndicatorDrawable;

    }

    private Drawable getUnselectedIndicator() {
        if (mUnselectedIndicatorDrawable == null) {
            mUnselectedIndicatorDrawable = getIndicatorDrawable(R.color.color_EBEBEB);
        }
        return mUnselectedIndicatorDrawable;
    }

    /**
     * Builds a rounded bar in the given color. The corner radius is the size_3 dimension, the
     * height is that radius rounded to pixels, and the width is size_16.
     */
    private Drawable getIndicatorDrawable(int colorResId) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(this, colorResId));
        float cornerRadius = getResources().getDimension(R.dimen.size_3);
        drawable.setCornerRadius(cornerRadius);
        int size = Math.round(cornerRadius);

        drawable.setSize(getResources().getDimensionPixelSize(R.dimen.size_16), size);

        return drawable;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops auto scrolling while the screen is not visible; onResume starts it again.
        stopAutoScrollViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAutoScrollViewPager();
    }

    private void stopAutoScrollViewPager() {
        mHandler.removeMessages(MSG_SCROLL_VIEW_PAGER);
    }

    private void startAutoScrollViewPager() {
        mHandler.sendEmptyMessageDelayed(MSG_SCROLL_VIEW_PAGER, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending message so the handler cannot move the pager after the screen is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        MessageBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapterFullScreen(newConfig);
    }

    /**
     * 适配全面屏机型
     */
    private void adapterFullScreen(Configuration newConfig) {
        View guidelineTitleLine = findViewById(R.id.view_pager_guide_line);
        View divider = findViewById(R.id.bottom_space);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guidelineTitleLine.getLayoutParams();
        ConstraintLayout.LayoutParams dividerLayoutParams = (ConstraintLayout.LayoutParams) divider.getLayoutParams();
        if (ScreenUtils.isFullScreenDevice(this) && (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            layoutParams.guidePercent = 0.18f;
            dividerLayoutParams.matchConstraintPercentHeight = 0.12f;
        } else {
            layoutParams.guidePercent = 0.12f;
            dividerLayoutParams.matchConstraintPercentHeight = 0.07f;
        }

        // Setting the params again makes the new percentages take effect on the next layout.
        guidelineTitleLine.setLayoutParams(layoutParams);
        divider.setLayoutParams(dividerLayoutParams);
    }

    /**
     * Returns true only when storage is not low and a cookie is saved, after starting
     * HomeActivity. The incoming extras are passed on, and "linebusy" is added when any line is
     * busy.
     */
    private boolean toMain() {
        if (AvailableSpaceManager.getInstance().isSpaceLow()) {
            return false;
        }
        String cookie = SharePreferenceUtil.getUCMCookie(this);
        if (!TextUtils.isEmpty(cookie)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtras(buildGoogleAssistantExtras());
            if (LineStatusBase.instance().isAnyLineBusy()) {
                intent.putExtra("linebusy", true);
            }
            startActivity(intent);
            return true;
        }
        return false;
    }

    private Bundle buildGoogleAssistantExtras() {
        // Never returns null: it falls back to an empty bundle when the launch intent has no
        // extras.
        Bundle bundle = Optional.ofNullable(getIntent().getExtras()).orElse(new Bundle());
        L.d(TAG, "buildExtras: %s", bundle.toString());
        return bundle;
    }

    private void toClass(Class<?> clz) {
        Intent intent = new Intent(this, clz);
        startActivity(intent);
    }

    /**
     * Only the join-meeting and login buttons open a screen; any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Class<?> aClass = null;
        if (id == R.id.join_meeting) {
            aClass = JoinUrlActivity.class;
        } else if (id == R.id.login) {
            aClass = LoginActivity.class;
        }
        if (aClass != null) {
            toClass(aClass);
        }
    }

    /**
     * Logs every extra of the launch intent as a key and value pair, skipping a null intent or one
     * with no extras.
     */
    private void logGoogleAssistantIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    L.d(TAG, "logIntent: key=%s, value=%s", key, extras.get(key));
                }
            }
        }
    }

}
