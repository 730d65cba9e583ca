/*
 * Runs the app's main tabbed screen. Tab positions 0 to 4 show chat, dialer, meetings, contacts
 * and a lazily created list fragment, all in one container and switched by hiding and showing
 * rather than replacing. onCreate builds the tab bar, then restores or creates the tab fragments
 * by tag, then acts on the launching intent: logout prompts, meeting URIs, dial requests and
 * notification taps. onNewIntent repeats the same intent checks. Unread call and voicemail counts
 * arrive through listener callbacks and are summed into one missed-call count for the tab view.
 * Message-bus actions, secondary fragments stacked under one shared tag, and one-time prompts are
 * layered on top.
 */
package com.cynonex.wave.ucm.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.manager.CdrSeqManager;
import com.cynonex.remind.RemindCache;
import com.cynonex.wave.ucm.bean.LocalVersionUpdate;
import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.bean.json.VoiceMailModel;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.DBCommon;
import com.cynonex.wave.ucm.common.LinkAuth;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.call.DialerFragment;
import com.cynonex.wave.ucm.ui.call.calls.CallsListenerManager;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailListenerManager;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailMarkReadApiModel;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatSavedMessageActivity;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.BiometricEnableTipDialog;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.URLLinkDialog;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatTabFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.ChatTransCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareData;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareIntentHelper;
import com.cynonex.wave.ucm.ui.contact.UCMContactDetailFragment;
import com.cynonex.wave.ucm.ui.contact.UCMContactsTabFragment;
import com.cynonex.wave.ucm.ui.contact.department.UCMDepartmentFragment;
import com.cynonex.wave.ucm.ui.contact.department.UCMLdapAccountFragment;
import com.cynonex.wave.ucm.ui.contact.favorite.ContactContactFavoriteAddFragment;
import com.cynonex.wave.ucm.ui.contact.favorite.ContactFavoriteFragment;
import com.cynonex.wave.ucm.ui.meeting.InstFragment;
import com.cynonex.wave.ucm.ui.meeting.JoinUrlActivity;
import com.cynonex.wave.ucm.ui.meeting.MeetingListFragment;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wave.ucm.ui.setting.AboutFragment;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.MeInfoFragment;
import com.cynonex.wave.ucm.ui.setting.gds.ui.fragment.GdsListFragment;
import com.cynonex.wave.ucm.ui.setting.ringtone.RingtoneFragment;
import com.cynonex.wave.ucm.ui.setting.securecenter.BiometricSpUtils;
import com.cynonex.wave.ucm.ui.setting.securecenter.BiometricUtils;
import com.cynonex.wave.ucm.ui.vote.VoteFragment;
import com.cynonex.wave.ucm.ui.vpk.addlist.VpkAddListFragment;
import com.cynonex.wave.ucm.ui.vpk.mainlist.VpkMainListFragment;
import com.cynonex.wave.ucm.view.HomeTabView;
import com.cynonex.wave.ucm.view.dialog.NoSameServerDialog;
import com.cynonex.wave.ucm.view.dialog.UpdateVersionDialog;
import com.cynonex.wavesdk.R;
import com.garnelio.common.PermissionUtil;
import com.garnelio.common.ThreadManager;
import com.garnelio.common.Utils;
import com.garnelio.phone.manager.PhoneService;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class HomeActivity extends BaseActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback, DialerFragment.CallBack, CallsListenerManager.InnerListener, VoiceMailListenerManager.InnerListener, HomeTabView.IHomeTabCallBack {
	private static final String TAG = "HomeActivity";
	/**
	 * Tags let createViewsAndFragments find fragments the FragmentManager already holds after
	 * recreation. Several secondary fragments can carry OTHER_TAG at once, and a lookup by that
	 * tag returns just one of them.
	 */
	private static final String CONTACTS_TAG = "contacts";
	private static final String CONFERENCE_TAG = "conferences";
	private static final String DIAL_TAG = "dial";
	private static final String MESSAGES_TAG = "messages";
	private static final String OTHER_TAG = "other";
	private static final String VPK_TAG = "vpk";

	private HomeTabView mTabView;
	private DialerFragment mDialerFragment;
	private UCMContactsTabFragment mUCMContactsTabFragment;
	private MeetingListFragment mConferenceFragment;
	private VpkMainListFragment mVpkListFragment;
	private ChatTabFragment mChatTabFragment;
    private View mTableBar;
	private Activity mContext;
	/**
	 * Holds the last dialer input reported with save set to true. OnKeyBoardShow reports this
	 * value again without overwriting it.
	 */
	private CharSequence mInputText;
	/**
	 * Seeded from CdrSeqManager in onCreate, then kept current by the calls listener callbacks. It
	 * is summed with mUnreadVoiceMailNum in updateMissedCallNumbers.
	 */
	private long mUnreadCallsNum;
	private NoSameServerDialog mNoSameServerDialog;
	private int mUnreadVoiceMailNum;
	private final Handler mHandler = new Handler();
	/**
	 * Filled by doLogout when no activity is active, so that onResume can replay the same logout
	 * once the screen is back.
	 */
	private LogoutParams mLogoutParam = null;
	/**
	 * Double-back-to-exit flag. The first finish() sets it, and a background thread clears it 2
	 * seconds later; finishDirect sets it so that finishing is not intercepted.
	 */
	private boolean mIsExit = false;
	/**
	 * Set when a second back press moves the task to the background. onStart then consumes it and
	 * reloads the dialer's contact info.
	 */
	private boolean mIsMoveToBack = false;

	/**
	 * Static, so other classes can read it. onNotificationClicked sets it to true for any non-null
	 * intent, and type to the intent's subMessageType, or -1 when absent.
	 */
	public static boolean isNotificationClick;
	public static int type;
	private DefaultDialog mPackageExpiredDialog;
	/**
	 * Read from the launch intent in checkIntent. isMainTab consumes it once, so the first
	 * reminder check after an input login counts as being on a main tab.
	 */
	private boolean isInputLogin;

	/**
	 * The intent currently being handled. onNewIntent replaces it, and checkRingingLine and
	 * checkDial modify its extras so they do not act twice on the same request.
	 */
	private Intent mIntent;

	/**
	 * 直接打开聊天
	 */
	public static void showChatList(Context context) {
		// subMessageType 16 is the value onNotificationClicked treats as "switch to the chat tab".
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("subMessageType", 16);
		context.startActivity(intent);
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate inflates anything, and only below Android
		// 10 (Q).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			setTheme(R.style.whiteAppTheme);
		super.onCreate(savedInstanceState);
		UCMLog.i(TAG, "onCreate");
		mContext = HomeActivity.this;
		mIntent = getIntent();
		// mIntent is assigned first because checkRingingLine reads its linebusy extra.
		checkRingingLine();

		setContentView(R.layout.ucm_main);

		Common.setStatusBar(HomeActivity.this, false);
		// initRes must run before createViewsAndFragments, which calls mTabView.selectTab; a null
		// tab view there would throw.
		initRes();
		createViewsAndFragments();
		// Runs checkDial now if the dialer fragment has reached onCreate, otherwise 500 ms later.
		delayCheckDial();
		checkIntent();
		checkPushRegister();

		// The counts are seeded before the listeners register, so the first badge shows stored
		// values even before any callback arrives.
		mUnreadVoiceMailNum = VoiceMailListenerManager.getUnreadNum();
		mUnreadCallsNum = CdrSeqManager.getUnread();
		updateMissedCallNumbers();
		CallsListenerManager.getInstance().register(this);
		VoiceMailListenerManager.getInstance().register(this);
		// This runs after the fragments are committed, because it calls
		// mChatTabFragment.isHidden() and showFragment.
		onNotificationClicked(mIntent);
		doRememberServer();
		showRingNotification();
		// The action is posted before this activity registers, so it is not yet a subscriber when
		// finishActivity goes out.
		MessageBus.getDefault().post("finishActivity");
		MessageBus.getDefault().register(this);
		showNewFunction();
		showEnableBiometricLogin();
		UCMLog.d(TAG, "onCreate over");

		checkFullScreenIntentPermission();

	}

	/**
	 * 检查全屏权限
	 */
	private void checkFullScreenIntentPermission() {
		// The stored counter tracks how many times the prompt has appeared. It is reset to 0 as
		// soon as full-screen intents are usable; onResume does the same reset.
		int times = SharePreferenceUtil.getFullscreenPermissionTipTimes(this);
		if (NotificationUtils.canUseFullScreenIntent(this)) {
			if (times > 0) {
				SharePreferenceUtil.setFullscreenPermissionTipTimes(this, 0);
			}
			return;
		}

		//最多提示3次
		if (times >= 3) {
			return;
		}

		// The counter is saved before the dialog shows, so a prompt counts even if it is
		// dismissed. With stored 0, 1 and 2 the dialog appears, then stored 3 stops it.
		times++;
		SharePreferenceUtil.setFullscreenPermissionTipTimes(this, times);
		new DefaultDialog.Builder(this)
				.setMessage(getString(R.string.chat_tip_title))
				.setSubMessage(getString(R.string.enable_fullscreen_notification_tip))
				.setNegativeButtonText(getText(R.string.phone_contact_permission_settings_not), (v, id) -> {
				})
				.setPositiveButtonText(getText(R.string.sure), (v, id) -> {
					// 打开有 “设置全屏通知” 等开关
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
						// On Android 14 (UPSIDE_DOWN_CAKE) and later, this opens the system page
						// for this package's full-screen intent setting.
						Intent intent = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT");
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivity(intent);
					} else {
						// On older versions this asks for the permission at runtime with request
						// code 100. The result arrives in onRequestPermissionsResult.
						String[] permissions = new String[]{"android.permission.USE_FULL_SCREEN_INTENT"};
						ActivityCompat.requestPermissions(this,
								permissions,
								100);
					}
				}).build().show();
	}

	@Subscribe(action = "show_vpk_list")
	public void onShowVpkList() {
		L.d(TAG, "onShowVpkList: ");
		mTabView.selectTab(4);
		onHomeTabClick(4);
	}

	@Subscribe(action = "vpk_enabled_changed")
	public void onVpkEnabledChanged() {
		L.d(TAG, "onVpkEnabledChanged: ");

		if (SharePreferenceUtil.isVpkEnabled(mContext)) {
			return;
		}

		disableVpk();
	}

	@Subscribe(action = "vpk_support_changed")
	public void onVpkSupportChanged() {
		if (SharePreferenceUtil.isVpkSupport(this)) {
			return;
		}

		disableVpk();
	}

	@Subscribe(action = "show_expired_dialog")
	public void onShowPackageExpiredDialog() {
		L.d(TAG, "onShowPackageExpiredDialog: ");
		mPackageExpiredDialog = new DefaultDialog.Builder(this)
				.setMessage(getString(R.string.chat_tip_title))
				.setSubMessage(getString(R.string.package_expired_tip))
				.setPositiveButtonText(getText(R.string.chat_i_know), (v, id) -> {
				})
				.setSingle(true)
				.build();
		mPackageExpiredDialog.show();
	}

	@Subscribe(action = "dismiss_expired_dialog")
	public void onDismissPackageExpiredDialog() {
		if (mPackageExpiredDialog == null) {
			return;
		}

		if (mPackageExpiredDialog.isDialogFragmentShowing()) {
			mPackageExpiredDialog.dismiss();
		}
		mPackageExpiredDialog = null;
	}

	@Subscribe(action = "show_message_reminder_overdue")
	public void onShowMessageReminderOverdue() {
		checkMessageReminderOverdue();
	}

	/**
	 * If the VPK list is on screen, the chat tab (0) is shown first so that the container is not
	 * left empty. Then the fragment is removed and its field nulled, so a later tab 4 click
	 * creates a new instance.
	 */
	private void disableVpk() {
		if (mVpkListFragment != null && mVpkListFragment.isSupportVisible()) {
			mTabView.selectTab(0);
			onHomeTabClick(0);
		}
		removeVpkFragment();
	}

	/**
	 * Shows the new-function page once per function version. The stored version is compared with
	 * the app's; when they are equal, nothing happens.
	 */
	private void showNewFunction() {
		String title = getString(R.string.new_function);
		String functionVersion = Common.getAppFunctionVersion(mContext);
		String localVersion = SharePreferenceUtil.getFunctionVersion(mContext);
		if (functionVersion.equals(localVersion)) {
			return;
		}

		URLLinkDialog dialog = URLLinkDialog.newInstance(title);
		String urlLink = String.format("https://release.vendor.example/wave/release/version?version=%s&type=android", functionVersion);
		// The stored version is updated only inside the delayed task. onDestroy clears mHandler,
		// so if the activity is destroyed within 500 ms the page shows again on the next launch.
		mHandler.postDelayed(() -> {
			dialog.loadURLLink(this, urlLink);
			SharePreferenceUtil.setFunctionVersion(mContext, functionVersion);
		}, 500);
	}

	/**
	 * The tip dialog shows only when biometric login is off, the device supports it, and the tip
	 * has not been shown before. It is checked after stale entries for other accounts are cleared.
	 */
	private void showEnableBiometricLogin() {
		// 清理其他账户的
		BiometricSpUtils.clearOtherAccount(this);
		if (SharePreferenceUtil.isEnableBiometricLogin(this)) {
			return;
		}

		if (!BiometricUtils.isSupportBiometric(this)) {
			return;
		}

		if (BiometricSpUtils.isTipShowed(this)) {
			return;
		}

		L.d(TAG, "showEnableBiometricLogin: ");
		BiometricEnableTipDialog.newInstance().show(getFragmentManager(), BiometricEnableTipDialog.TAG);
	}

	/**
	 * The tab bar is hidden while the ringtone screen is open. The isFromHome argument tells
	 * onBackPressed to show the bar again when leaving that fragment.
	 */
	private void toRingFragment() {
		setTableBarVisibility(false);
		RingtoneFragment ringtoneFragment = new RingtoneFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFromHome", true);
		ringtoneFragment.setArguments(bundle);
		startFragment(ringtoneFragment, true);
	}

	/**
	 * The flag is cleared right after show(), so the dialog appears at most once whether or not
	 * the button is tapped.
	 */
	private void showRingNotification() {
		if (!SharePreferenceUtil.needShowRingNotification(this))
			return;
		DefaultDialog defaultDialog = new DefaultDialog.Builder(this)
				.setSubMessage(getString(R.string.notification_content))
				.setMessage(getString(R.string.notification_title))
				.setPositiveButtonText(getString(R.string.go_setting), (v, id) -> {
					toRingFragment();
				})
				.build();

		defaultDialog.show();
		SharePreferenceUtil.setNeedShowRingNotification(mContext, false);
	}

	/**
	 * Remembered tab is 0 for chat and 1 for every other position, so createViewsAndFragments can
	 * only reopen chat or the dialer. For example, clicking meetings (2) stores 1, and the next
	 * launch opens the dialer.
	 */
	@Override
	public void onHomeTabClick(int position) {
		switch (position) {
			case 0:
				showFragment(mChatTabFragment);
				SharePreferenceUtil.setAppTabMemory(mContext, 0);
				break;
			case 1:
				// The dialer branch acts only when the dialer is hidden, so a repeat tap on the
				// dialer tab does not re-run the show transaction.
				if (mDialerFragment.isHidden()) {
					mTabView.selectTab(1);
					showFragment(mDialerFragment);
					SharePreferenceUtil.setAppTabMemory(mContext, 1);
				}
				break;
			case 2:
				showFragment(mConferenceFragment);
				SharePreferenceUtil.setAppTabMemory(mContext, 1);
				break;
			case 3:
				showFragment(mUCMContactsTabFragment);
				SharePreferenceUtil.setAppTabMemory(mContext, 1);
				break;
			case 4:
				// The VPK list is created on first use; showFragment adds it to the container
				// under VPK_TAG.
				if (mVpkListFragment == null) {
					mVpkListFragment = VpkMainListFragment.newInstance();
				}
				showFragment(mVpkListFragment);
				SharePreferenceUtil.setAppTabMemory(mContext, 1);
				break;
		}
		// Any position other than 1 resets the dialer's state, including positions no case
		// handles.
		if (position != 1)
			mDialerFragment.resetStatus();

		if (position == 0 && mChatTabFragment != null && mChatTabFragment.isAdded()) {
			mChatTabFragment.onFocusChanged();
		}
	}

	@Override
	public void onChatTabDoubleClick() {
		if (mChatTabFragment != null && mChatTabFragment.isAdded()) {
			mChatTabFragment.onDoubleClick();
		}
	}

	private void checkPushRegister() {
		// Caches the local prefix of account 0 on the ChatManager instance for later chat use.
		ChatManager.newInstance().prefix = HttpManager.instance(mContext).getLocalPrefix(0);
		L.d(TAG, "init my prefix: " + ChatManager.newInstance().prefix);
	}

	@Override
	public void onReceiveCallsUnreadUpdate(long syncSeq, long unread) {
		// syncSeq is not used; only the new unread total feeds the badge.
		mUnreadCallsNum = unread;
		updateMissedCallNumbers();
	}

	@Override
	public void onCallsLocalRead() {
		// A local read zeroes the call part of the badge, while the voicemail part stays.
		mUnreadCallsNum = 0;
		updateMissedCallNumbers();
	}

	@Override
	public void onReceiveVoiceMailAdd(long seq, List<VoiceMailModel> voiceMails) {

	}

	@Override
	public void onReceiveVoiceMailDelete(long seq, Set<String> voiceMails) {

	}

	@Override
	public void onReceiveVoiceMailRead(long seq, List<VoiceMailMarkReadApiModel> voiceMails) {

	}

	@Override
	public void onReceiveVoiceMailUnreadUpdate(long seq, int newUnreadCount) {
		// Voicemail add, delete and read events are handled elsewhere. Only the unread total
		// matters here, and it goes straight into the badge sum.
		mUnreadVoiceMailNum = newUnreadCount;
		updateMissedCallNumbers();
	}

	@Subscribe(action = "change_home_chat_tab")
	public void onChangeChatTab() {
		L.d(TAG, "onChangeChatTab: ");
		mTabView.selectTab(0);
		onHomeTabClick(0);
	}

	/**
	 * Logs out account 0 before anything else. If no activity is active, the arguments are stored
	 * for onResume to replay. Otherwise, a non-empty link opens the join page and an empty one
	 * opens the login screen; finishDirect closes this screen without the double-back prompt.
	 */
	public void doLogout(String link, boolean needToast, int errorCode) {
		HttpManager.instance(mContext).logoutBase(0);
		HttpManager.instance(HomeActivity.this).logout(0, null);
		if (ActivityManage.activeCount <= 0) {
			UCMLog.d(TAG, "doLogout return!");
			mLogoutParam = new LogoutParams();
			mLogoutParam.url = link;
			mLogoutParam.needToast = needToast;
			mLogoutParam.errorCode = errorCode;
			return;
		}

		boolean backJoin = !TextUtils.isEmpty(link);
		UCMLog.d(TAG, "backJoin :" + backJoin);
		try {
			Intent intent;
			if (backJoin) {
				intent = new Intent(HomeActivity.this, JoinUrlActivity.class);
				intent.putExtra("join_link", link);
			} else {
				// The login activity is looked up by class name at runtime. If that throws
				// ClassNotFoundException, the error is only logged and this screen stays open.
				intent = new Intent(HomeActivity.this, Class.forName("com.cynonex.wave.ucm.ui.login.LoginActivity"));
				intent.putExtra("needToast", needToast);
				intent.putExtra("errorCode", errorCode);
				intent.putExtra("auto_biometric", false);
			}

			startActivity(intent);
			finishDirect();
		} catch (ClassNotFoundException e) {
			UCMLog.printErrorLog(TAG, "doLogout", e);
		}
	}

	/**
	 * A needLogout intent shows the server-mismatch dialog and stops there. Otherwise an isUri
	 * intent starts a meeting-link authorization; the anonymous and the account path both end by
	 * dialing conf_number through the dialer on account 0.
	 */
	private void checkIntent() {
		isInputLogin = mIntent.getBooleanExtra("isInputLogin", false);
		boolean needLogout = mIntent.getBooleanExtra("needLogout", false);
		String link = mIntent.getStringExtra("join_link");
		UCMLog.d(TAG, "needLogout :" + needLogout + " join_link : " + link);
		UCMLog.d(TAG, "isInputLogin :" + isInputLogin);
		if (needLogout) {
			// Any earlier mismatch dialog is dismissed and replaced, so only one is tied to
			// mNoSameServerDialog.
			if (mNoSameServerDialog != null && mNoSameServerDialog.isShowing()) {
				mNoSameServerDialog.dismiss();
			}
			mNoSameServerDialog = new NoSameServerDialog(this, new LogoutListener(link));
			if (!mNoSameServerDialog.isShowing()) {
				// The dialog is anchored to the bottom of the tab bar after 1000 ms. This uses a
				// new Handler, not mHandler, so onDestroy does not cancel it.
				new Handler().postDelayed(() -> mNoSameServerDialog.showAtLocation(mTableBar, Gravity.BOTTOM, 0, 0), 1000);
			}
			return;
		}

		boolean isUri = mIntent.getBooleanExtra("isUri", false);
		UCMLog.d(TAG, "isUri :" + isUri);
		if (isUri) {
			String password = mIntent.getStringExtra("password");
			String conf_number = mIntent.getStringExtra("conf_number");
			String schedule_id = mIntent.getStringExtra("schedule_id");
			String account = mIntent.getStringExtra("account");
			String identification = mIntent.getStringExtra("identification");
			String related_info = mIntent.getStringExtra("related_info");
			String join_meeting = mIntent.getStringExtra("join_meeting");
			// Only whether a password is present is logged, never its value.
			UCMLog.d(TAG, "password :" + (password == null ? null : "***") + ",conf_number :" + conf_number);
			UCMLog.d(TAG, "account :" + account + ",schedule_id :" + schedule_id + ",identification : " + identification);

			String server = HttpManager.instance(HomeActivity.this).getServer(0);
			if ("anonymous".equals(account)) {
				// The callback ignores every result flag and always dials conf_number once
				// authorization returns.
				LinkAuth.getMCMAnonymousAuth(this, server, conf_number, null, schedule_id, related_info, join_meeting, null, (isSameServer, isSuc, isJoined, isMeeting, isConfEnded, joinConfAuth, mcmJoinConfAuth) -> {
					mDialerFragment.doLinkCall(conf_number, 0, false);
				});
			} else {
				LinkAuth.getMcmAccountAuthByUri(this, server, conf_number, account, schedule_id, identification, "", related_info, true, null, (isSameServer, isSuc, isJoined, isMeeting, isConfEnded, joinConfAuth, mcmJoinConfAuth) -> {
					mDialerFragment.doLinkCall(conf_number, 0, false);
				});
			}
		}
	}

	/**
	 * Holds doLogout's arguments between a deferred call and its replay in onResume.
	 */
	private static class LogoutParams {
		String url;
		boolean needToast;
		int errorCode;
	}

	/**
	 * Click handler for the mismatch dialog. It closes the dialog and logs out with no toast and
	 * error code -1, passing the link so a non-empty one leads to the join page.
	 */
	private class LogoutListener implements View.OnClickListener {

		private final String link;

		public LogoutListener(String link) {
			super();
			this.link = link;
			UCMLog.d(TAG, "LogoutListener : " + link);
		}

		@Override
		public void onClick(View v) {
			mNoSameServerDialog.dismiss();
			UCMLog.d(TAG, "onClick LogoutListener" + link);
			doLogout(link, false, -1);
		}
	}

	private void checkRingingLine() {
		// The extra is reset on the held intent so a later reuse of mIntent does not open the call
		// screen again. The new-task flag starts CallActivity in its own task.
		if (mIntent.getBooleanExtra("linebusy", false)) {
			mIntent.putExtra("linebusy", false);
            Intent intent = new Intent(this, CallActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
		}
	}

	/**
	 * Handles the voice-assistant request first. The dial extra is then removed, so a second pass
	 * from onNewIntent or the delayed retry does not dial twice. The keypad is opened when the
	 * dialer is hidden or its keyboard is down, and a number is dialed only when non-empty; the
	 * dialer tab and calls list are shown either way.
	 */
	private void checkDial() {
		callByAssistant();
		if (!mIntent.getBooleanExtra("dial", false))
			return;
		mIntent.removeExtra("dial");
		if (mDialerFragment != null && (mDialerFragment.isHidden() || !mDialerFragment.isKeyboardShow())) {
			doKeyPadClick();
		}
		String dialNumber = mIntent.getStringExtra("dialnumber");
		boolean needDialPlan = mIntent.getBooleanExtra("needdialplan", false);
		boolean isVideo = mIntent.getBooleanExtra("isVideo", false);
		// -1 is passed through unchanged when the intent names no account.
		int accountId = mIntent.getIntExtra("accountid", -1);

		if (!TextUtils.isEmpty(dialNumber) && mDialerFragment != null) {
			Log.i(TAG, "  checkDial number:" + dialNumber);
			mDialerFragment.dialIndirect(dialNumber, accountId, needDialPlan, isVideo);
		}
		mTabView.selectTab(1);
		showDialCalls();
	}

	@Override
	public void checkReadMisscall() {
		Intent intent = getIntent();
		if (intent.getBooleanExtra("readMisscall", false)) {
			intent.putExtra("readMisscall", false);
			if (mDialerFragment.isHidden()) {
				mTabView.selectTab(-1);
				showFragment(mDialerFragment);
			}
			showDialVoiceMail();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		UCMLog.i("HomeActivity  onNewIntent");
		super.onNewIntent(intent);
		// mIntent and setIntent are both updated before the checks. checkReadMisscall and
		// callByAssistant read getIntent(), while the others read mIntent.
		this.mIntent = intent;
		onNotificationClicked(mIntent);
		this.setIntent(intent);
		checkReadMisscall();
		checkIntent();
		delayCheckDial();
	}

	private void delayCheckDial() {
		// If the dialer is not created yet, the check is retried once after 500 ms. The retry runs
		// checkDial regardless of the dialer's state then.
		if (mDialerFragment != null && mDialerFragment.isOnCreated()) {
			UCMLog.d(TAG, "delayCheckDial  not checkt");
			checkDial();
		} else {
			UCMLog.d(TAG, "delayCheckDial  nedd checkt");
			new Handler().postDelayed(this::checkDial, 500);
		}
	}

	/**
	 * After recreation the tab fragments come back by tag. Only the contacts fragment is
	 * null-checked, and all four are created and added together. The one to show is chosen from
	 * the launch intent and the remembered tab, and the rest are hidden in the same transaction.
	 */
	private void createViewsAndFragments() {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		this.mUCMContactsTabFragment = (UCMContactsTabFragment) manager.findFragmentByTag(CONTACTS_TAG);
		this.mDialerFragment = (DialerFragment) manager.findFragmentByTag(DIAL_TAG);
		this.mConferenceFragment = (MeetingListFragment) manager.findFragmentByTag(CONFERENCE_TAG);
		this.mChatTabFragment = (ChatTabFragment) manager.findFragmentByTag(MESSAGES_TAG);

		if (mUCMContactsTabFragment == null) {
			UCMLog.i(TAG, "createViewsAndFragments");
			mUCMContactsTabFragment = new UCMContactsTabFragment();
			mConferenceFragment = new MeetingListFragment();
			mDialerFragment = new DialerFragment();
			mChatTabFragment = new ChatTabFragment();

			transaction.add(R.id.fragment_content, mUCMContactsTabFragment, CONTACTS_TAG);
			transaction.add(R.id.fragment_content, mConferenceFragment, CONFERENCE_TAG);
			transaction.add(R.id.fragment_content, mDialerFragment, DIAL_TAG);
			transaction.add(R.id.fragment_content, mChatTabFragment, MESSAGES_TAG);
		}

		// The order of the two extras matters. A notification click first stores 1 (dialer);
		// isChatNotificationBack then overwrites it with 0, so when both are set, chat wins.
		if (mIntent.getBooleanExtra("isNotificationClick", false)) {
			UCMLog.d(TAG, "It's notification click");
			SharePreferenceUtil.setAppTabMemory(mContext, 1);
		}
		if (mIntent.getBooleanExtra("isChatNotificationBack", false)) {
			SharePreferenceUtil.setAppTabMemory(mContext, 0);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		} else {
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}

		boolean isFromJoinMeeting = mIntent.getBooleanExtra("isFromJoinMeeting", false);
		// Coming from a meeting join leaves only the meetings fragment visible and selects tab 2.
		if (isFromJoinMeeting) {
			transaction.hide(mUCMContactsTabFragment);
			transaction.hide(mDialerFragment);
			transaction.hide(mChatTabFragment);
			if (mVpkListFragment != null) {
				transaction.hide(mVpkListFragment);
			}
			mTabView.selectTab(2);
		} else {
			int tabMemory = SharePreferenceUtil.getAppTabMemory(mContext);
			switch (tabMemory) {
				case 0:
					transaction.hide(mUCMContactsTabFragment);
					transaction.hide(mDialerFragment);
					transaction.hide(mConferenceFragment);
					if (mVpkListFragment != null) {
						transaction.hide(mVpkListFragment);
					}
					mTabView.selectTab(0);
					break;
				case 1:
					transaction.hide(mUCMContactsTabFragment);
					transaction.hide(mChatTabFragment);
					transaction.hide(mConferenceFragment);
					if (mVpkListFragment != null) {
						transaction.hide(mVpkListFragment);
					}
					mTabView.selectTab(1);
					break;
			}
		}
		// executePendingTransactions attaches the fragments at once. Later onCreate steps call
		// isHidden and showFragment on them right away.
		transaction.commitAllowingStateLoss();
		manager.executePendingTransactions();
	}

	/**
	 * Back is offered first to the contacts and chat tabs, then to the fragment under OTHER_TAG,
	 * chosen by its type. The dialer and VPK list get a turn only when that fragment matches none
	 * of the listed types. Anything not consumed goes to super, which pops the back stack or calls
	 * the overridden finish().
	 */
	@Override
	public void onBackPressed() {

		if (mUCMContactsTabFragment != null && mUCMContactsTabFragment.onBackPressed()) {
			return;
		}

		if (mChatTabFragment != null && mChatTabFragment.onBackPressed()) {
			return;
		}

		FragmentManager fm = getFragmentManager();
		Fragment fragment = fm.findFragmentByTag(OTHER_TAG);
		if (fragment instanceof AboutFragment) {
			if (((AboutFragment) fragment).onBackPressed()) {
				return;
			}
		} else if (fragment instanceof ContactFavoriteFragment) {
			if (((ContactFavoriteFragment) fragment).onBackPressed()) {
				return;
			}
		} else if (fragment instanceof ContactContactFavoriteAddFragment) {
			if (((ContactContactFavoriteAddFragment) fragment).onBackPressed()) {
				return;
			}
		} else if (fragment instanceof GdsListFragment) {
			if (((GdsListFragment) fragment).onBackPressed()) {
				return;
			}
		} else if (fragment instanceof UCMDepartmentFragment) {
			if (((UCMDepartmentFragment) fragment).onBackPressed()) {
				return;
			}
		} else if (fragment instanceof UCMLdapAccountFragment) {
			if (((UCMLdapAccountFragment) fragment).onBackPressed()) {
				return;
			}
		} else if (fragment instanceof InstFragment) {
			((InstFragment) fragment).onBackPressed();
		} else if (fragment instanceof UCMContactDetailFragment) {
			// do nothing
		} else if (fragment instanceof MeFragment) {
			if (fm.getBackStackEntryCount() > 0) {
				// 有返回栈时交给默认的返回处理
			} else {
				// MeFragment without a back stack entry is removed by hand and chat is shown,
				// because super would have nothing to pop and would reach finish().
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.remove(fragment);
				transaction.show(mChatTabFragment);
				transaction.commitAllowingStateLoss();
				return;
			}
		} else if (fragment instanceof RingtoneFragment) {
			if (((RingtoneFragment) fragment).isFromHome()) {
				// Restores the tab bar hidden by toRingFragment; this is done only when the
				// ringtone screen was opened from here.
				setTableBarVisibility(true);
			}
		} else if (fragment instanceof VpkAddListFragment) {
			if (((VpkAddListFragment) fragment).onBackPressed()) {
				return;
			}
		} else {
			boolean result = false;
			if (null != mDialerFragment) {
				result = mDialerFragment.onBackPressed();
				if (result)
					return;
			}

			if (null != mVpkListFragment) {
				result = mVpkListFragment.onBackPressed();
				if (result) {
					return;
				}
			}
		}
		Common.hideSoft(mContext);
		super.onBackPressed();
		return;
	}

	/**
	 * Sets mIsExit so that a later override call takes the move-to-back branch, then finishes
	 * through the base class directly.
	 */
	public void finishDirect() {
		mIsExit = true;
		super.finish();
	}

	/**
	 * Back-to-exit behavior: the first call shows a toast and arms the flag for 2 seconds. A
	 * second call inside that window moves the task to the background instead of finishing. For
	 * example, presses at 0 s and 1.5 s move the task back, while presses at 0 s and 3 s each show
	 * the toast.
	 */
	@Override
	public void finish() {
		if (!this.mIsExit) {
			this.mIsExit = true;
			new Thread(() -> {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					UCMLog.printErrorLog(TAG, "finish", e);
				}

				mIsExit = false;
			}).start();//延时重置标记
			showToast(R.string.exit_toast);
		} else {
			moveTaskToBack(true);
			mIsMoveToBack = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		// Runs once after a move-to-back, so the dialer's contact info is fresh when the user
		// returns.
		if (mIsMoveToBack) {
			mIsMoveToBack = false;
			if (mDialerFragment != null) {
				mDialerFragment.reloadContactInfo();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		UCMLog.d(TAG, "onResume");
		// From Android 6 (M) on, the call screen reopens when PhoneService reports that the call
		// line needs to be shown in a window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (PhoneService.instance().isNeedAddCallLineToWindow()) {
				startActivity(new Intent(this, CallActivity.class));
			}
		}

		// Permission may have been granted in system settings while the app was away, so the
		// prompt counter is reset here too.
		if (NotificationUtils.canUseFullScreenIntent(this) && SharePreferenceUtil.getFullscreenPermissionTipTimes(this) > 0) {
			SharePreferenceUtil.setFullscreenPermissionTipTimes(this,0);
		}

		checkVersion();
		// Replays a logout that doLogout deferred while no activity was active.
		if (mLogoutParam != null) {
			UCMLog.d(TAG, "onResume doLogout !");
			doLogout(mLogoutParam.url, mLogoutParam.needToast, mLogoutParam.errorCode);
		}
		UCMLog.d(TAG, "onResume over");

		checkMessageReminderOverdue();
	}

	public void setTableBarVisibility(boolean visibility) {
		mTableBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	private void initRes() {
		mTableBar = findViewById(R.id.main_table_bar);
		// The tab view gets this activity as both context and tab callback, so its clicks arrive
		// in onHomeTabClick and onChatTabDoubleClick.
		mTabView = new HomeTabView(this, this);
		((LinearLayout) findViewById(R.id.tab_layout)).addView(mTabView);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The result is forwarded to the contacts tab and then to PermissionUtil, including the
		// request code 100 used for the full-screen prompt.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mUCMContactsTabFragment != null) {
			mUCMContactsTabFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		PermissionUtil.checkSelfPermission(permissions, this);
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
		if (!Utils.isFastDoubleClick()) {
			startFragment(Fragment.instantiate(this, preference.getFragment(), preference.getExtras()), true);
		}
		return false;
	}

	/**
	 * Show settings fragments
	 */
	public void showSettingsTab() {
		L.i(TAG, " " + "show user settings" + " ");
		setTableBarVisibility(false);
		startFragment(new MeFragment(), true);
	}

	/**
	 * The app badge is refreshed even before the tab view exists. When the dialer's calls list is
	 * on screen and CDR is enabled for account 0, unread calls are left out. For example, 3 calls
	 * and 2 voicemails give 5, or 2 while the calls list is showing.
	 */
	public void updateMissedCallNumbers() {
		UCMLog.i(TAG, "updateMissedCallNumbers calls:" + mUnreadCallsNum + ", mail:" + mUnreadVoiceMailNum);
		NotificationUtils.setBadgeNumber(this);
		if (mTabView == null) return;
		long callNum = mUnreadCallsNum;
		if (mDialerFragment.isSupportVisible() && mDialerFragment.isCallsFragmentShow() && WavePrivilegeHelper.enableCdr(0)) {
			UCMLog.i(TAG, "updateMissedCallNumbers: calls fragment invisible");
			callNum = 0;
		}

		long missCall = callNum + mUnreadVoiceMailNum;
		UCMLog.i(TAG, "updateMissedCallNumbers: " + missCall);
		mTabView.updateMissCall(missCall);
	}

	public void doKeyPadClick() {
		mDialerFragment.doKeyPadClick();
	}

	public void updateDialTone(boolean mute) {
		if (mDialerFragment != null)
			mDialerFragment.updateDialTone(mute);
	}

	@Override
	public void OnKeyBoardShow() {
		Log.i(TAG, "OnKeyBoardShow");
		// The saved input is reported again with save set to false, so mInputText stays as it was.
		OnDialInputChange(mInputText, false);
	}

	@Override
	public void OnKeyBoardHide() {
		Log.i(TAG, "OnKeyBoardHide");
		OnDialInputChange("", false);
	}

	@Override
	public void onHidden() {
		if (mTabView != null) {
			mTabView.onCallTabHidden();
		}
		// The dialer tab going hidden clears the reported input, but mInputText keeps its saved
		// value.
		OnDialInputChange("", false);
	}

	@Override
	public void OnDialInputChange(CharSequence s, boolean save) {
		// Only save set to true overwrites the stored text; otherwise the value is just logged.
		if (save) {
			mInputText = s;
		}
		if (TextUtils.isEmpty(s)) {
			Log.i(TAG, "OnDialInputChange empty s");
		} else {
			Log.i(TAG, "OnDialInputChange s:" + s);

		}
	}

	private void showDialVoiceMail() {
		if (mDialerFragment != null) {
			mDialerFragment.showVoiceMail();
		}
	}

	private void showDialCalls() {
		if (mDialerFragment != null) {
			mDialerFragment.showCalls();
		}
	}

	/**
	 * Queues hide operations into the caller's transaction for the one OTHER_TAG fragment found
	 * and every tab fragment still showing. The caller then shows its target in the same commit.
	 */
	private void hideFragment(FragmentManager fm, FragmentTransaction ft) {
		Fragment fragment = fm.findFragmentByTag(OTHER_TAG);

		if (fragment != null) {
			ft.hide(fragment);
		}
		if (mUCMContactsTabFragment != null && !mUCMContactsTabFragment.isHidden()) {
			ft.hide(mUCMContactsTabFragment);
		}

		if (mDialerFragment != null && !mDialerFragment.isHidden()) {
			ft.hide(mDialerFragment);
		}

		if (mConferenceFragment != null && !mConferenceFragment.isHidden()) {
			ft.hide(mConferenceFragment);
		}
		if (mChatTabFragment != null && !mChatTabFragment.isHidden()) {
			ft.hide(mChatTabFragment);
		}
		if (mVpkListFragment != null && !mVpkListFragment.isHidden()) {
			ft.hide(mVpkListFragment);
		}
	}

	@Override
	public void showFragment(Fragment fragment) {
		if (null == fragment) {
			UCMLog.d(TAG, "showFragment fragment is null!");
			return;
		}
		FragmentManager fm = getFragmentManager();
		// The whole back stack is popped, one entry per iteration, before switching tabs. The
		// first failing pop stops the loop, and any entries left stay on the stack.
		int cnt = fm.getBackStackEntryCount();
		for (int i = 0; i < cnt; ++i) {
			try {
				fm.popBackStackImmediate();
			} catch (Exception e) {
				UCMLog.printErrorLog(TAG, "showFragment", e);
				break;
			}
		}

		try {
			FragmentTransaction ft = fm.beginTransaction();
			hideFragment(fm, ft);
			// The VPK list is the only tab fragment not added in createViewsAndFragments, so it is
			// added here under VPK_TAG the first time it is shown.
			if (mVpkListFragment != null
					&& mVpkListFragment == fragment) {
				if (!mVpkListFragment.isAdded()) {
					ft.add(R.id.fragment_content, mVpkListFragment, VPK_TAG);
				}
			}
			ft.show(fragment);
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		} catch (Exception e) {
			UCMLog.printErrorLog(TAG, "showFragment1", e);
		}
	}

	public void startFragment(Fragment fragment) {
		startFragment(fragment, false);
	}

	@Override
	public void startFragment(Fragment fragment, boolean backstack) {
		startFragment(fragment, backstack, false);
	}

	/**
	 * When returnBack is true, the top back stack entry is popped first, so the new fragment takes
	 * its place. The fragment is added under OTHER_TAG if not already added, then shown over
	 * hidden tabs. The method returns false only when the transaction throws
	 * IllegalStateException.
	 */
	public boolean startFragment(Fragment fragment, boolean backstack, boolean returnBack) {
		try {
			FragmentManager fm = getFragmentManager();
			if (returnBack) fm.popBackStackImmediate();
			FragmentTransaction ft = fm.beginTransaction();
			// The four animations are, in order, for entering, exiting, entering on pop, and
			// exiting on pop.
			ft.setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out);
			UCMLog.i(TAG, "startFragment: " + fragment + ", addToback=" + backstack);
			if (backstack) {
				ft.addToBackStack(null);
			}
			hideFragment(fm, ft);
			if (!fragment.isAdded()) {
				ft.add(R.id.fragment_content, fragment, OTHER_TAG);
			}
			ft.show(fragment);
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		} catch (IllegalStateException e) {
			UCMLog.printErrorLog(TAG, "startFragment2", e);
			return false;
		}

		return true;
	}

	/**
	 * The field is nulled only after the commit succeeds, so a later tab 4 click builds a new
	 * fragment. If the transaction throws, the old reference is kept.
	 */
	public void removeVpkFragment() {
		if (mVpkListFragment == null) {
			return;
		}
		try {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (mVpkListFragment != null && mVpkListFragment.isAdded()) {
				ft.remove(mVpkListFragment);
			}
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
			mVpkListFragment = null;
		} catch (Exception e) {
			UCMLog.printErrorLog(TAG, "removeVpkFragment", e);
		}
	}

	/**
	 * Unlike startFragment, nothing is hidden first. The fragment always goes on the back stack
	 * and is shown over whatever is visible.
	 */
	public boolean startVpkFragment(Fragment fragment) {
		try {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out);
			ft.addToBackStack(null);
			if (!fragment.isAdded()) {
				ft.add(R.id.fragment_content, fragment, OTHER_TAG);
			}
			ft.show(fragment);
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		} catch (IllegalStateException e) {
			UCMLog.printErrorLog(TAG, "startFragment3", e);
			return false;
		}
		return true;
	}

	private UpdateVersionDialog mUpdatePop;
	/**
	 * Skipped while the update dialog is showing or when the config says no check is needed. On
	 * success the app version is compared with the server's earliest and latest versions. For
	 * example, app 1.2.0, latest 1.3.0 and stored 1.2.5 give a dialog, while stored 1.3.0 gives
	 * none.
	 */
	private void checkVersion() {
		if (null != mUpdatePop && mUpdatePop.isDialogFragmentShowing()) {
			return;
		}
		boolean needCheck = UCMConfig.instance().needCheckVersion(this.mContext);
		if (!needCheck) return;
		HttpManager.instance(mContext).getFWVersion(0, new HttpManager.ObjectRequestResult() {
			@Override
			public void onRequestSuccess(Object responseObject, int responseId) {
				// The response can arrive after the activity is destroyed, and then it is dropped.
				if (mContext == null || mContext.isDestroyed()) return;
				VersionInfo version = (VersionInfo) responseObject;
				if (null == version) {
					return;
				}
				UCMLog.d(TAG, "checkVersion :" + version);
				// newServer is true when the app's version compares below the earliest version the
				// server accepts. Only when it is false is the local record stamped with the
				// current server and time.
				boolean newServer = Common.compareVersion(Common.getVersionName(mContext), version.getAndroid_earliest()) < 0;
				LocalVersionUpdate lvu = UCMConfig.instance().getLocalVersionUpdate(mContext);
				if (!newServer) {
					lvu.setServer(SharePreferenceUtil.getUCMServer(mContext));
					UCMConfig.instance().setLocalVersionUpdate(mContext, lvu);
					lvu.setTime(System.currentTimeMillis());
				}

				boolean hasLessVersion = Common.compareVersion(Common.getVersionName(mContext), version.getAndroid_latest()) < 0;
				boolean hasLastestVersion = lvu.getVersion().equals(version.getAndroid_latest());

				if (hasLessVersion && !hasLastestVersion) {
					mUpdatePop = new UpdateVersionDialog.Builder(mContext).setVersionInfo(version).setHome(true).build();
					mUpdatePop.show();
				}

				// Both tabs re-check version support after each successful response, whether or
				// not a dialog was shown.
				if (mChatTabFragment != null && mChatTabFragment.isAdded()) {
					mChatTabFragment.checkSupportVersion();
				}

				if (mConferenceFragment != null && mConferenceFragment.isAdded()) {
					mConferenceFragment.checkSupportVersion();
				}
			}

			@Override
			public void onRequestError(String msg) {
			}
		});
	}

	/**
	 * Results go to the meetings and chat tabs whenever they exist, and to any fragment tagged
	 * "vote". They also go to the fragment under OTHER_TAG when its type is one of the listed
	 * ones.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, "requestCode==" + requestCode + "  resultCode== " + resultCode);
		if (mConferenceFragment != null) {
			mConferenceFragment.onActivityResult(requestCode, resultCode, data);
		}
		Fragment voteFragment = getFragmentManager().findFragmentByTag("vote");
		if (voteFragment != null) {
			voteFragment.onActivityResult(requestCode, resultCode, data);
		}
		Fragment fragment = getFragmentManager().findFragmentByTag(OTHER_TAG);
		if (fragment instanceof InstFragment) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		if (mChatTabFragment != null) {
			mChatTabFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (fragment instanceof MeInfoFragment) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		if (fragment instanceof VoteFragment) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		if (fragment instanceof RingtoneFragment) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		if (fragment instanceof VpkAddListFragment) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UCMLog.d(TAG, "onDestroy!");
		// Clears the delayed new-function task and any other mHandler messages, so they do not run
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
		CallsListenerManager.getInstance().unregister(this);
		VoiceMailListenerManager.getInstance().unregister(this);
		// Clears the static work-status cache held by ContactHelper along with this screen.
		ContactHelper.workStatuses = null;
		MessageBus.getDefault().unregister(this);
		if (mPackageExpiredDialog != null && mPackageExpiredDialog.isDialogFragmentShowing()) {
			mPackageExpiredDialog.dismiss();
			mPackageExpiredDialog = null;
		}
	}

	public void updateUnreadMessage() {
		if (mTabView != null) {
			mTabView.updateUnreadMessage();
		}
	}

	/**
	 * A share-export action is handled on its own and always clears the transfer cache. Type 16
	 * switches to the chat tab and type 1 or 2 to the dialer; each switch happens only when that
	 * tab is hidden. The unknown-session toast shows only on an actual switch to chat; sessionId
	 * defaults to -1.
	 */
	public void onNotificationClicked(Intent intent) {
		if (intent == null) {
			return;
		}
		L.d(TAG, "intent: " + intent.getExtras());
		String action = intent.getAction();
		isNotificationClick = true;
		type = intent.getIntExtra("subMessageType", -1);
		long sessionId = intent.getLongExtra("sessionId", -1);
		L.d(TAG, "type: %d, sessionId: %d", type, sessionId);
		if ("action.export.share".equals(action)) {
			if (ChatTransCache.newCache().isExportShare()) {
				handleShareFile();
			}
			ChatTransCache.newCache().clear();
			return;
		}
		if (type == 16) {
			// Asks PhoneService to add the call line to the window before switching to chat.
			PhoneService.instance().addCallLineToWindow();
			if (mChatTabFragment.isHidden()) {
				if (mTabView != null) {
					mTabView.selectTab(0);
				}
				showFragment(mChatTabFragment);
				IMSession session = SessionCache.newCache().getSession(sessionId);
				if (session != null && ChatHelper.isUnknownSession(session)) {
					Toast.makeText(HomeActivity.this, R.string.chat_unknown_message, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (type == 1 || type == 2) {
			if (mDialerFragment.isHidden()) {
				if (mTabView != null) {
					mTabView.selectTab(1);
				}
				showFragment(mDialerFragment);
			}
		}
	}

	private void handleShareFile() {
		// The share data comes from the same cache that onNotificationClicked clears right after
		// this returns.
		ShareData shareData = ChatTransCache.newCache().getShareData();
		if (shareData != null) {
			UCMLog.i(TAG, "handleShareFile: start");
			ShareIntentHelper sih = new ShareIntentHelper(this, shareData);
			sih.setShowLoading(true);
			sih.gotoShare();
		} else {
			UCMLog.i(TAG, "handleShareFile: null");
		}
	}

	private void doRememberServer() {
		// The server is read on the calling thread; the database insert runs on a worker thread
		// and is skipped when the server is empty.
		String server = SharePreferenceUtil.getUCMServer(mContext);
		ThreadManager.execute(() -> {
			if (!TextUtils.isEmpty(server)){
				DBCommon.insertLocalServer(server);
			}
		});
	}

	/**
	 * Only voiceType 0 is handled. The name is dialed when the telephone is empty, and a
	 * callFormat of "Video" in any case gives a video call.
	 */
	private void callByAssistant() {
		Intent intent = getIntent();
		Bundle bundle = Optional.ofNullable(intent.getExtras()).orElse(new Bundle());
		UCMLog.d(TAG, "callByAssistant bundle:" +printBundle(bundle));
		int voiceType = intent.getIntExtra("voiceType", -1);
		UCMLog.d(TAG, "callByAssistant voiceType:" + voiceType);
		switch (voiceType) {
			case 0:
				onHomeTabClick(1);
				showDialCalls();
				String telephone = bundle.getString("telephone");
				String name = bundle.getString("name");
				String callFormat = bundle.getString("callFormat");
				UCMLog.d(TAG, "callFormats :" + callFormat + ",name :" + name + "phone," + telephone);
				HomeActivity.this.onHomeTabClick(1);
				showDialCalls();
				if (mDialerFragment != null) {
					String phone = "";
					if (TextUtils.isEmpty(telephone)) {
						phone = name;
					} else {
						phone = telephone;
					}
					boolean isCallVideo = "Video".equalsIgnoreCase(callFormat);
					mDialerFragment.callByVoiceAssistant(phone, isCallVideo);
				}
				break;
		}
	}

	/**
	 * Formats every key and value of the bundle one per line for the log; a null bundle gives an
	 * empty builder.
	 */
	private StringBuilder printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				sb.append("key: ").append(key).append(" ,value: ").append(bundle.get(key)).append("\n");
			}
		}

		return sb;
	}

	/**
	 * The overdue-reminder dialog needs chat enabled on account 0 and ChatHelper.isFP14 to pass.
	 * The app must also be in the foreground with a main tab on top.
	 */
	private void checkMessageReminderOverdue() {
		if (!WavePrivilegeHelper.enableChat(0) || !ChatHelper.isFP14(this)) {
			UCMLog.d(TAG, "checkMessageReminderOverdue: not enableChat");
			return;
		}

		if (ActivityManage.isBackgroundRunning()) {
			UCMLog.d(TAG, "checkMessageReminderOverdue: isBackgroundRunning");
			return;
		}

		List<Fragment> fragments = getFragmentManager().getFragments();
		// An empty list short-circuits, so isMainTab is not called and isInputLogin is not
		// consumed in that case.
		boolean checkIfMainTab = fragments.isEmpty() || isMainTab(fragments);
		if (checkIfMainTab) {
			List<MsgFavoriteList.MsgFavoriteItem> expiredRemindList =
					RemindCache.instance(UCMConfig.instance().getAppContext()).getExpiredRemindList();
			showReminderOverdueMessage(expiredRemindList);
		} else {
			UCMLog.d(TAG, "checkMessageReminderOverdue: not main tab");
		}
	}

	/**
	 * The first call after an input login returns true and clears the flag. Otherwise the last
	 * fragment in the manager's list must be a tab fragment or the URLLinkDialog.
	 */
	private boolean isMainTab(List<Fragment> fragments) {
		if (isInputLogin) {
			isInputLogin = false;
			return true;
		}

		if (fragments.isEmpty()) {
			return true;
		}
		Fragment fragment = fragments.get(fragments.size() - 1);
		return (fragment instanceof UCMContactsTabFragment)
				|| (fragment instanceof DialerFragment)
				|| (fragment instanceof MeetingListFragment)
				|| (fragment instanceof ChatTabFragment)
				|| (fragment instanceof VpkMainListFragment)
				|| (fragment instanceof URLLinkDialog);
	}

	private void showReminderOverdueMessage(List<MsgFavoriteList.MsgFavoriteItem> expiredRemindList) {
		if (expiredRemindList.isEmpty()) {
			UCMLog.d(TAG, "showReminderOverdueMessage: expiredRemindList is empty");
			return;
		}
		int size = expiredRemindList.size();
		// The count of expired reminders is inserted into the dialog text.
		String content = String.format(getString(R.string.chat_message_reminder_overdue_dialog_content), size);
		new DefaultDialog.Builder(this)
				.setMessage(getString(R.string.chat_message_reminder_title))
				.setSubMessage(content)
				.setPositiveButtonText(getString(R.string.chat_go_to), (v, id) ->
						startActivity(new Intent(this, ChatSavedMessageActivity.class)))
				.build()
				.show();

		// The reminders are marked right after the dialog shows, whether or not the user taps
		// through to the saved-message screen.
		markReminderMessage(expiredRemindList);
	}

	private void markReminderMessage(List<MsgFavoriteList.MsgFavoriteItem> expiredRemindList) {
		// Only the favorite IDs are sent to RemindCache to mark the reminders.
		List<Long> favoriteIds =
				expiredRemindList.stream()
						.map(MsgFavoriteList.MsgFavoriteItem::getFavoriteId)
						.collect(Collectors.toList());

		RemindCache.instance(UCMConfig.instance().getAppContext()).markRemindMsg(favoriteIds);
	}
}
