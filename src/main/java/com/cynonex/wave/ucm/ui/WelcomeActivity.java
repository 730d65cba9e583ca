/*
 * Shows a welcome screen with a looping carousel of four intro pages and a row of indicator bars,
 * and makes app entry depend on runtime permissions and the draw-over-other-apps permission.
 * onCreate runs setPermissions, which requests any missing permissions. The results come back
 * through onRequestPermissionsResult and onActivityResult. These either show a dialog that sends
 * the user to system settings or call handleMain, which opens HomeActivity only when a saved
 * cookie exists. mHandler scrolls the carousel one page at a time. Each step is cancelled and
 * re-armed by the pager's scroll-state listener and by onPause and onResume. The join, login and
 * scan buttons open their screens only once the needed permissions are held.
 */
package com.cynonex.wave.ucm.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.push.UCMPushManager;
import com.cynonex.wave.ucm.ui.me.ExportLogActivity;
import com.cynonex.wave.ucm.ui.view.WrapViewPager;
import com.cynonex.wave.ucm.ui.welcome.WelcomeAdapter;
import com.cynonex.wave.ucm.ui.welcome.WelcomeSubData;
import com.cynonex.wave.ucm.ui.welcome.WelcomeSubFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.BaseTitleDialog;
import com.fenletro.app.zxing.ui.MipcaCaptureActivity;
import com.garnelio.common.Log;
import com.garnelio.common.PermissionUtil;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.manager.SystemManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WelcomeActivity";

	/**
	 * Message code for one auto-scroll step. startAutoScrollViewPager posts it and
	 * stopAutoScrollViewPager removes it.
	 */
	private static final int MSG_SCROLL_VIEW_PAGER = 1000;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_OK = 1;
	/**
	 * Request code for the app-details settings screen opened from showPermissionDialog; returning
	 * from it re-runs setPermissions.
	 */
	private static final int CODE_REQUEST_APP_PERMISSION = 2000;
	public static final int PERMISSION_OVERLAY_GRANTED_OK = 1000100;
	public static final int PERMISSION_MANGE_STORAGE = 2001;

	private WrapViewPager mViewPager;
	/**
	 * Each scroll message moves one page in reading direction, wrapping at the ends. It does not
	 * reschedule itself; the next message is posted when the pager's scroll-state listener sees
	 * the resulting scroll settle to idle.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SCROLL_VIEW_PAGER) {
				PagerAdapter adapter = mViewPager.getAdapter();
				if (adapter == null) {
					return;
				}

				int currPosition = mViewPager.getCurrentItem();
				if (isLayoutLtr()) {
					++currPosition;
					if (currPosition >= adapter.getCount()) {
						currPosition = 0;
					}
				} else {
					--currPosition;
					if (currPosition < 0) {
						currPosition = adapter.getCount() - 1;
					}
				}
				mViewPager.setCurrentItem(currPosition);
			}
		}
	};
	private UCMActionBar mBar;
	private TextView tvCopyRight;
	/**
	 * Index of the highlighted indicator, 0 to 3. It starts at 0, matching the first indicator,
	 * which initViewPager draws as selected.
	 */
	private int mCurrentPosition;
	/**
	 * Both indicator drawables are built lazily once and shared by every indicator view.
	 */
	private Drawable mSelectedIndicatorDrawable;
	private Drawable mUnselectedIndicatorDrawable;

	@SuppressLint("ResourceType")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucm_welcome);
		UCMLog.d(TAG, "onCreate");
		initView();
	}

	private void initView() {
		Button mJoinMeeting = findViewById(R.id.join_meeting);
		Button mLogin = findViewById(R.id.login);
		mJoinMeeting.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mBar = findViewById(R.id.first_action_bar);
		mBar.setRightOption(R.mipmap.top_set, v ->{
			Intent intent = new Intent(this, ExportLogActivity.class);
			intent.putExtra("showVersion", true);
			startActivity(intent);
		});
		mBar.setLeftOption(R.mipmap.top_scan, v -> toClass(MipcaCaptureActivity.class));

		setSpace();
		// With true, setPermissions may use the larger permission list and, if nothing is missing,
		// calls toMain without delay.
		setPermissions(true);
		tvCopyRight = findViewById(R.id.tv_copyright);

		String txt = String.format(getString(R.string.copy_right), String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
		tvCopyRight.setText(txt);

		adapterFullScreen(getResources().getConfiguration());

		initViewPager();
	}

	private void initViewPager() {
		mViewPager = findViewById(R.id.view_pager);
		List<WelcomeSubData> welcomeSubFragmentData = new ArrayList<>();
		WelcomeSubData brand = WelcomeSubData.newBuilder()
				.title(getString(R.string.app_name).toUpperCase())
				.subtitle(R.string.connect_anywhere_at_anytime)
				.picResId(R.mipmap.welcome_img_1)
				.build();
		welcomeSubFragmentData.add(brand);
		welcomeSubFragmentData.add(WelcomeSubData.newBuilder()
				.title(this, R.string.conferences)
				.subtitle(R.string.start_face_to_face_video_calls_and_meetings_anywhere)
				.picResId(R.mipmap.welcome_img_2)
				.build());
		welcomeSubFragmentData.add(WelcomeSubData.newBuilder()
				.title(this, R.string.instant_message)
				.subtitle(R.string.chat_and_share_files_with_your_colleagues)
				.picResId(R.mipmap.welcome_img_3)
				.build());
		WelcomeSubData remoteWork = WelcomeSubData.newBuilder()
				.title(this, R.string.remote_work)
				.subtitle(R.string.remote_connect_proxy_service_with_ucmrc)
				.picResId(R.mipmap.welcome_img_4)
				.build();
		welcomeSubFragmentData.add(remoteWork);

		//Pad both ends with the opposite edge page so the pager can wrap around.
		welcomeSubFragmentData.add(0, remoteWork);
		welcomeSubFragmentData.add(brand);

		//In RTL layouts the pages are added in reverse order.
		List<WelcomeSubFragment> welcomeSubFragments = new ArrayList<>();
		if (isLayoutLtr()) {
			for (WelcomeSubData data : welcomeSubFragmentData) {
				welcomeSubFragments.add(WelcomeSubFragment.newInstance(data));
			}
		} else {
			// In RTL the list becomes [brand, remoteWork, instant message, conferences, brand,
			// remoteWork], so brand's real page sits at index 4.
			for (int i = welcomeSubFragmentData.size() - 1; i >= 0; --i) {
				welcomeSubFragments.add(WelcomeSubFragment.newInstance(welcomeSubFragmentData.get(i)));
			}
		}

		WelcomeAdapter adapter = new WelcomeAdapter(getFragmentManager());
		adapter.setList(welcomeSubFragments);
		mViewPager.setAdapter(adapter);
		// A limit of 5 with six pages keeps every page attached, including the edge copies used
		// for the silent jumps.
		mViewPager.setOffscreenPageLimit(5);

		if (isLayoutLtr()) {
			// Both start items are the real brand page: index 1 in LTR and index 4 in the reversed
			// RTL list.
			mViewPager.setCurrentItem(1, false);
		} else {
			mViewPager.setCurrentItem(4, false);
		}

		LinearLayout indicatorLayout = findViewById(R.id.indicator_layout);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int position) {
				// Converts a pager index to an indicator index. Edge copies map to their real
				// page, then the result shifts to 0 to 3 and is mirrored in RTL. With count 6 in
				// LTR, position 5 becomes 1, then 0, the brand indicator. In RTL, position 4
				// becomes 3, then 3 minus 3, which is 0.
				int count = adapter.getCount();
				if (position == count - 1) {
					position = 1;
				} else if (position == 0) {
					position = count - 2;
				}
				--position;
				if (!isLayoutLtr()) {
					position = 3 - position;
				}

				final int len = indicatorLayout.getChildCount();
				// Nothing is redrawn when the indicator is unchanged, for example when the silent
				// edge jump lands on the page already marked.
				if (position == mCurrentPosition) {
					return;
				}
				if (position < len) {
					indicatorLayout.getChildAt(position).setBackground(getSelectedIndicator());
				}
				if (mCurrentPosition < len) {
					indicatorLayout.getChildAt(mCurrentPosition).setBackground(getUnselectedIndicator());
				}
				mCurrentPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any state change cancels the pending auto-scroll, so a drag is not cut short.
				// Only on idle is an edge copy swapped for its real page without animation and a
				// fresh 5-second timer started.
				stopAutoScrollViewPager();
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int item = mViewPager.getCurrentItem();
					int count = adapter.getCount();
					if (item == count - 1) {
						mViewPager.setCurrentItem(1, false);
					} else if (item == 0) {
						mViewPager.setCurrentItem(count - 2, false);
					}
					startAutoScrollViewPager();
				}
			}
		});

		// len is 6 minus 1, which is 5, so the loop makes four indicators for i from 1 to 4.
		// Tapping one jumps the pager to item i.
		final int len = welcomeSubFragmentData.size() - 1;
		for (int i = 1; i < len; ++i) {
			View indicator = new View(this);
			final int position = i;
			indicator.setOnClickListener(v -> mViewPager.setCurrentItem(position));
			int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.size_16);
			int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.size_3);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
			// Only the first indicator has no start margin and starts selected.
			if (i != 1) {
				layoutParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.size_6));
				indicator.setBackground(getUnselectedIndicator());
			} else {
				indicator.setBackground(getSelectedIndicator());
			}
			indicatorLayout.addView(indicator, layoutParams);
		}
		startAutoScrollViewPager();
	}

	private boolean isLayoutLtr() {
		// Any direction other than RTL is treated as LTR.
		return getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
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
	 * Builds a rounded bar in the given color. Its intrinsic size is size_16 wide and as tall as
	 * the rounded corner radius, size_3. The layout params set in initViewPager decide the size
	 * shown on screen.
	 */
	private Drawable getIndicatorDrawable(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(ContextCompat.getColor(this, color));

		float radiusF = getResources().getDimension(R.dimen.size_3);
		drawable.setCornerRadius(radiusF);

		int radius = Math.round(radiusF);
		int width = getResources().getDimensionPixelSize(R.dimen.size_16);
		drawable.setSize(width, radius);

		return drawable;
	}

	@Override
	protected void onPause() {
		super.onPause();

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

	/**
	 * Posts one scroll step to run 5000 ms later.
	 */
	private void startAutoScrollViewPager() {
		mHandler.sendEmptyMessageDelayed(MSG_SCROLL_VIEW_PAGER, 1000 * 5);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears every pending scroll message so mHandler no longer touches mViewPager after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * When immediate is false, toMain runs 500 ms later on a new Handler bound to the calling
	 * thread's looper.
	 */
	private void handleMain(boolean immediate) {
		if (immediate) {
			toMain();
		} else {
			new Handler().postDelayed(this::toMain, 500);
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adapterFullScreen(newConfig);
	}

	/**
	 * Called from initView and on every configuration change. On a full-screen device in portrait,
	 * the pager guideline sits at 18% of the height and the bottom space takes 12%. In every other
	 * case they are 12% and 7%.
	 */
	private void adapterFullScreen(@NonNull Configuration newConfig) {
		View guideline = findViewById(R.id.view_pager_guide_line);
		View bottomSpaceView = findViewById(R.id.bottom_space);
		ConstraintLayout.LayoutParams guidelineLP = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
		ConstraintLayout.LayoutParams bottomSpaceLP = (ConstraintLayout.LayoutParams) bottomSpaceView.getLayoutParams();
		if (ScreenUtils.isFullScreenDevice(this) && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			guidelineLP.guidePercent = 0.18f;
			bottomSpaceLP.matchConstraintPercentHeight = 0.12f;
		} else {
			guidelineLP.guidePercent = 0.12f;
			bottomSpaceLP.matchConstraintPercentHeight = 0.07f;
		}
		guideline.setLayoutParams(guidelineLP);
		bottomSpaceView.setLayoutParams(bottomSpaceLP);
	}

	private void toMain() {
		// Without a stored cookie this returns and the user stays here to use join or login. The
		// linebusy extra tells HomeActivity a line was busy at launch.
		String cookie = SharePreferenceUtil.getUCMCookie(this);
		if (TextUtils.isEmpty(cookie)) {
			return;
		}
		Intent intent = new Intent(this, HomeActivity.class);
		if (LineStatusBase.instance().isAnyLineBusy()) {
			intent.putExtra("linebusy", true);
		}
		startActivity(intent);
	}

	/**
	 * Checks in order: runtime permissions, then overlay permission, then log setup and
	 * navigation. Missing runtime permissions are requested after 1 second and the method returns;
	 * the flow continues in onRequestPermissionsResult. Without overlay permission it shows the
	 * overlay dialog instead of navigating.
	 */
	@SuppressLint("NewApi")
	private void setPermissions(boolean delay) {
		//6.0↑
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
			String ssid = SharePreferenceUtil.getSaveWifiSSID(this);
			String[] listPer = PermissionUtil.PERMISSION_ALL_23;
			// The larger list applies only on API 27 and up, only on the initial call where delay
			// is true, and only when a Wi-Fi SSID has been saved.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && delay && !TextUtils.isEmpty(ssid)) {
				listPer = PermissionUtil.PERMISSION_ALL_27;
			}
			ArrayList<String> perMissionList = new ArrayList<>();
			for (String per : listPer) {
				if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
					perMissionList.add(per);
				}
			}
			if (perMissionList.size() > 0) {
				String[] perMissions = new String[perMissionList.size()];
				for (int i = 0; i < perMissionList.size(); i++) {
					perMissions[i] = perMissionList.get(i);
				}
				new Handler().postDelayed(() -> {
					Log.d("MyService kkkkkkkkkkkkkkkkkkk");
					requestPermissions(perMissions, PERMISSION_OK);
				}, 1000);
				return;
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && !Settings.canDrawOverlays(this)) {
			showOverlayDialog();
			return;
		}
		if (PermissionUtil.hasWriteExternalPermission(this)) {
			Common.setAVSLog(this, SharePreferenceUtil.isSaveLog(this));
		}
		handleMain(delay);

	}

	private void requestOverlayPermission(int requestCode) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @Nullable String[] permissions, @Nullable int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_OK:{
				ArrayList<String> perList = new ArrayList<>();
				ArrayList<String> per_list_ok = new ArrayList<>();
				for (String per : permissions) {
					if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
						perList.add(per);
					} else {
						per_list_ok.add(per);
					}
				}
				// Contacts permissions are dropped from the denied list, so refusing them alone
				// never raises the permission dialog.
				perList.remove(Manifest.permission.READ_CONTACTS);
				perList.remove(Manifest.permission.WRITE_CONTACTS);

				// Logging is enabled only when both storage permissions came back granted.
				if (per_list_ok.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && per_list_ok.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					Common.setAVSLog(this, SharePreferenceUtil.isSaveLog(this));
				}
				if (perList.size() > 0) {
					showPermissionDialog();
				} else {
					// Push setup runs only once every non-contact permission is held. After that,
					// the overlay check still decides between the dialog and opening the home
					// screen after 500 ms.
					UCMPushManager.init(this);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && !Settings.canDrawOverlays(this)) {
						showOverlayDialog();
					} else {
						handleMain(false);
					}
				}
			}
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Returning from the app-details screen repeats the whole check with delay false. The
			// API 23 list is used, and navigation waits 500 ms.
			case CODE_REQUEST_APP_PERMISSION:
				setPermissions(false);
				break;
			case PERMISSION_OVERLAY_GRANTED_OK:
				// The overlay state is re-checked after 500 ms. If it is still missing, the dialog
				// is shown again, so the user returns to it until the permission is granted.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (Settings.canDrawOverlays(WelcomeActivity.this)) {
							handleMain(false);
						} else {
							showOverlayDialog();
						}
					}
				}, 500);
				break;
			// Same overlay decision as above, made at once without the 500 ms wait.
			case PERMISSION_MANGE_STORAGE:
				if (Settings.canDrawOverlays(this)) {
					handleMain(false);
				} else {
					showOverlayDialog();
				}
				break;
			default:
				break;
		}
	}

	private void showPermissionDialog() {
		// The positive button opens this app's details screen, ignoring fast double taps, and the
		// result arrives as CODE_REQUEST_APP_PERMISSION. The negative button exits through
		// SystemManager.
		DefaultDialog dialog = new DefaultDialog.Builder(this)
				.setSubMessage(getString(R.string.promt_permission))
				.setMessage(getString(R.string.access_denied))
				.setPositiveButtonText(getString(R.string.open_permission), (view, which) -> {
					if (!Utils.isFastDoubleClick()) {
						Uri packageUri = Uri.parse("package:" + getPackageName());
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
						startActivityForResult(intent, CODE_REQUEST_APP_PERMISSION);
					}
				})
				.setNegativeButtonText(getString(R.string.exit), (view, which) -> SystemManager.instance(WelcomeActivity.this).exitSystem()).build();
		// The dialog is shown after 500 ms, and only if the activity has not been destroyed
		// meanwhile.
		new Handler().postDelayed(() -> {
			if (!isDestroyed()) {
				dialog.show();
			}
		}, 500);

	}

	private void showOverlayDialog() {
		BaseTitleDialog dialog = new BaseTitleDialog(this);
		dialog.setTitle(R.string.call_reminder_settings);
		dialog.setContent(R.string.promt_overlay_permission, Gravity.START);
		// Outside touches do not close the dialog, so leaving it needs the settings button. That
		// button opens overlay settings, and the result arrives as PERMISSION_OVERLAY_GRANTED_OK.
		dialog.setOutsideTouchable(false);
		dialog.setSureEvent(false, R.string.to_setting, v1 -> {
			dialog.dismiss();
			requestOverlayPermission(PERMISSION_OVERLAY_GRANTED_OK);
		});
		// Shown after 500 ms at the bottom of the window that holds the action bar.
		new Handler().postDelayed(() -> dialog.showAtLocation(mBar, Gravity.BOTTOM, 0, 0), 500);
	}

	private void toClass(Class<?> target) {
		// On API 23 and up, navigation is silently refused, only logged, if any permission from
		// the no-contacts list or the overlay permission is missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String per : PermissionUtil.PERMISSION_ALL_23_NO_CONTACT) {
				if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
					UCMLog.d(TAG, "has no permission cannot to class :" + per);
					return;
				}
			}
			if (!Settings.canDrawOverlays(this)) {
				UCMLog.d(TAG, "has no overlay permission cannot to class");
				return;
			}
		}

		startActivity(new Intent(this, target));
	}

	@Override
	public void onClick(View v) {
		// Only the join and login buttons are handled; clicks from any other view are ignored.
		int id = v.getId();
		if (id == R.id.join_meeting) {
			toClass(JoinActivity.class);
		} else if (id == R.id.login) {
			toClass(LoginActivity.class);
		}

	}
}
