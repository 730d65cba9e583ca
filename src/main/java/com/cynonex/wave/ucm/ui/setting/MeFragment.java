/*
 * Builds the "Me" tab: it inflates the layout, wires each row to a handler, and fills the profile
 * header and status rows from stored preferences, the IM SDK and the contact cache. Data reaches
 * the same views along three paths: a chat message listener registered with ChatManager,
 * MessageBus subscriptions registered in onViewCreated, and two asynchronous HttpManager requests
 * for the latest version and the company logo. Most navigation rows hide the host's tab bar and
 * push a fragment onto HomeActivity; others open an activity or show a dialog. Both the listener
 * and the subscriptions are removed in onDestroyView.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.bean.json.CompanyInfo;
import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.LoginIMCommon;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.model.WavePrivilegeChangedData;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.cynonex.wave.ucm.ui.setting.plugins.PluginApplicationsFragment;
import com.cynonex.wave.ucm.ui.setting.securecenter.SecureCenterActivity;
import com.cynonex.wave.ucm.ui.setting.tempchatlink.TempChatLinkActivity;
import com.cynonex.wave.ucm.ui.setting.tempchatlink.TempChatLinkEntityHolder;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.TroubleshootActivity;
import com.cynonex.wave.ucm.ui.setting.vpkswitch.VpkSwitchActivity;
import com.cynonex.wave.ucm.ui.vote.VoteFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;
import com.garnelio.settings.Settings;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so most rows share the single onClick dispatcher; rows given lambda
 * listeners in initRes bypass it.
 */
public class MeFragment extends UCMBaseFragment implements View.OnClickListener {

    private static final String TAG = "MeFragment";

    /**
     * Opened in the browser by the remote-connect row, which initRes hides for cloud UCM users.
     */
    private static final String URI_UCM_REMOTE_CONNECT = "https://cloud.vendor.example";
    private static final String URI_QUICK_SDK = "https://docs.vendor.example/WAVE-SDK/EN/#api-Quick%20Start-Overview";

    /**
     * Set to the host activity in initRes. Later code casts it to HomeActivity and Activity, so
     * under any other host those casts throw ClassCastException.
     */
    private Context mContext;
    private TextView mCompanyTv;
    private TextView mUsernameTv;
    private TextView mExtensionTv;
    private AvatarView mAvatarView;
    private ImageView mNewVersionIv;
    private AvatarStatusView ivStatus;
    private ImageView LogoImage;
    private TextView mAccountStatusTv;
    private TextView mWorkStatusTv;
    private View mAccountStatusButton;
    private View mWorkStatusButton;
    private View mCompanyView;
    private View logoLayout;
    private View mSmartDeviceButton;
    private TextView mVpkStateTv;
    private View mVpkButton;

    private TextView mTempChatLinkTextView;
    private View mTempChatLinkButton;
    private TextView mSilentStateTv;

    private boolean isFP14B;

    /**
     * Recomputed from the stored logo string in updateFullNameView, set by showLogo and cleared
     * when the server reports no custom logo; the company row stays visible while either this flag
     * or a company name holds.
     */
    private boolean hasLogo;
    private boolean mIsOnDestroy = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UCMLog.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.ucm_me, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UCMLog.d(TAG, "onCreate");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UCMLog.d(TAG, "onViewCreated");
        isFP14B = HttpManager.instance(getActivity()).isUCMFp14();
        // initRes runs before the listener and bus registration, so every view field is assigned
        // before any callback can write to it.
        initRes(view);

        registerChatMessageListener();
        MessageBus.getDefault().register(this);

        // The same action is posted again in onDestroyView, so subscribers get it both when this
        // screen's view appears and when it goes away.
        MessageBus.getDefault().post("show_message_reminder_overdue");
    }

    /**
     * Binds every view field, installs click handlers and does the first fill of each state row.
     * The trailing calls start the version check, the SDK user-config fetch and the company-logo
     * request, whose answers arrive later through callbacks.
     */
    private void initRes(View view) {
        mContext = getActivity();
        setSpace(view);
        UCMActionBar bar = view.findViewById(R.id.setting_action_bar);
        bar.setTitle(R.string.tab_me);
        mUsernameTv = view.findViewById(R.id.tv_username);
        mExtensionTv = view.findViewById(R.id.tv_account);
        mAvatarView = view.findViewById(R.id.tv_avatar);
        mCompanyTv = view.findViewById(R.id.tv_company);
        ivStatus = view.findViewById(R.id.iv_status);
        mCompanyView = view.findViewById(R.id.row_me_company);
        logoLayout = view.findViewById(R.id.layout_logo);
        LogoImage = view.findViewById(R.id.iv_company_logo);
        mNewVersionIv = view.findViewById(R.id.about_iv_new);
        Button logoutButton = view.findViewById(R.id.me_info_bt_logout);
        mAccountStatusTv = view.findViewById(R.id.tv_account_status);
        mWorkStatusTv = view.findViewById(R.id.tv_work_status);

        mAvatarView.setTextSize(25.0F);

        view.findViewById(R.id.row_me_about).setOnClickListener(this);
        view.findViewById(R.id.row_me_info).setOnClickListener(this);
        mAccountStatusButton = view.findViewById(R.id.row_me_account_status);
        mAccountStatusButton.setOnClickListener(this);
        mWorkStatusButton = view.findViewById(R.id.row_me_work_status);
        mWorkStatusButton.setOnClickListener(this);

        mTempChatLinkTextView = view.findViewById(R.id.tv_temp_chat_link);
        // Called right after the text view is bound, because the handler writes to it. The row's
        // visibility is then taken from the plan's live-chat support and can change later through
        // onLiveChatSupport.
        onTempChatLinkEnabledChanged();
        mTempChatLinkButton = view.findViewById(R.id.row_me_temp_chat_link);
        mTempChatLinkButton.setVisibility(IMSDK.instance(mContext).isPlanSupportLiveChat(0) ? View.VISIBLE : View.GONE);
        mTempChatLinkButton.setOnClickListener(this);

        view.findViewById(R.id.row_me_settings).setOnClickListener(this);
        view.findViewById(R.id.background_mode).setOnClickListener(this);
        view.findViewById(R.id.row_me_help).setOnClickListener(this);
        view.findViewById(R.id.row_me_sdk).setOnClickListener(v -> Common.openBrowser(mContext, URI_QUICK_SDK));
        final View ucmRemoteRow = view.findViewById(R.id.row_me_ucm_remote);
        ucmRemoteRow.setOnClickListener(v -> Common.openBrowser(mContext, URI_UCM_REMOTE_CONNECT));
        final View ucmRemoteDivider = view.findViewById(R.id.divider_me_ucm_remote);
        // Cloud UCM users get neither the remote-connect row nor its divider; both are toggled
        // together so no lone divider is left behind.
        if (LoginIMCommon.isUserCloudUCM()){
            ucmRemoteRow.setVisibility(View.GONE);
            ucmRemoteDivider.setVisibility(View.GONE);
        }else {
            ucmRemoteRow.setVisibility(View.VISIBLE);
            ucmRemoteDivider.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.row_me_vote).setOnClickListener(this);
        view.findViewById(R.id.row_me_questionnaire).setOnClickListener(this);
        view.findViewById(R.id.row_secure_center).setOnClickListener(this);
        view.findViewById(R.id.row_me_application).setOnClickListener(this);
        // The poll layout is kept only when the server reports Fp11 support.
        if (!HttpManager.instance(mContext).isUCMFp11()) {
            view.findViewById(R.id.poll_layout).setVisibility(View.GONE);
        }
        mSilentStateTv = view.findViewById(R.id.row_me_silent_mode_state);
        // Reflects the stored silent-mode flag; doSilentMode updates this text whenever the flag
        // is flipped.
        mSilentStateTv.setText(SharePreferenceUtil.isSilentMode(getActivity()) ? R.string.button_open : R.string.button_close);
        view.findViewById(R.id.row_me_silent_mode)
                .setOnClickListener(v -> doSilentMode());
        view.findViewById(R.id.row_troubleshoot).setOnClickListener(v -> TroubleshootActivity.toTroubleshoot(mContext));
        mSmartDeviceButton = view.findViewById(R.id.row_me_smart_device);
        mSmartDeviceButton.setOnClickListener(this);

        mVpkButton = view.findViewById(R.id.row_me_vpk);
        mVpkStateTv = view.findViewById(R.id.tv_vpk_state);
        // These are the same methods the vpk_support_changed and vpk_enabled_changed subscriptions
        // call, so the initial state and later changes go through one path.
        updateVpkButton();
        onVpkEnabledChanged();
        mVpkButton.setOnClickListener(this);

        // Null is acceptable because onUpdateWavePrivilege ignores its argument; getView() already
        // returns the inflated view by the time onViewCreated runs.
        onUpdateWavePrivilege(null);

        updateFullNameView();

        bar.setBrightTheme();
        bar.setDividerVisible(true);
        bar.setLeftOption(R.mipmap.icon_back_black, v -> {
            // A second tap within 500 ms is ignored, so a double tap does not trigger two back
            // presses.
            if (Utils.isFastDoubleClick(500L)) {
                return;
            }
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        logoutButton.setOnClickListener(v -> showLogoutDialog());

        // checkVersion and getCompanyInfo answer asynchronously. updateAccountWorkStatus fills the
        // status rows from stored values right away and runs again when the SDK user-config
        // callbacks arrive.
        checkVersion();
        updateUserConfig();
        updateAccountWorkStatus();
        getCompanyInfo();
    }

    /**
     * Shows the VPK row only when the stored support flag is set; also run on the
     * vpk_support_changed event.
     */
    private void updateVpkButton() {
        boolean vpkSupport = SharePreferenceUtil.isVpkSupport(mContext);
        mVpkButton.setVisibility(vpkSupport ? View.VISIBLE : View.GONE);
    }

    /**
     * Silent mode is offered only when ringing goes through FCM push; otherwise a long toast says
     * it is unsupported. The dialog's title, tip and button text all depend on the current state,
     * and confirming flips that state.
     */
    private void doSilentMode() {
        if (!RingNotificationManage.instance().isFCMPush()) {
            Toast.makeText(mContext, R.string.silent_mode_not_support, Toast.LENGTH_LONG, true).show();
            return;
        }
        // Captured once, so the dialog toggles relative to the state when it opened. Example:
        // false here stores true, calls setSilent(true), shows button_open and creates the silent
        // channel.
        final boolean isSilentMode = SharePreferenceUtil.isSilentMode(getActivity());
        DefaultDialog dialog = new DefaultDialog.Builder(getActivity())
                .setMessage(getString(isSilentMode ? R.string.close_silent_mode_title : R.string.open_silent_mode_title))
                .setSubMessage(getString(isSilentMode ? R.string.close_silent_mode_tip : R.string.open_silent_mode_tip))
                .setPositiveButtonText(getString(isSilentMode ? R.string.chat_ok : R.string.opened), (view, which) -> {
                    // The preference, the connection manager and the row text all receive the same
                    // negated value. The silent channel is created only when switching on.
                    SharePreferenceUtil.setSilentMode(getActivity(), !isSilentMode);
                    SipIMConnectManager.instance().setSilent(!isSilentMode);
                    mSilentStateTv.setText(!isSilentMode ? R.string.button_open : R.string.button_close);
                    if (!isSilentMode) RingNotificationManage.instance().createSilentChannel();
                }).build();
        dialog.show();
    }

    /**
     * Requests the config for account 0 only. The answer comes back through
     * chatMessageListener.onUpdateUserConfig, which refreshes the status rows.
     */
    private void updateUserConfig() {
        IMSDK.instance(mContext).getUserConfig(0);
    }

    /**
     * The positive button is tinted and calls doLogout on the host; the cast relies on mContext
     * being the HomeActivity set in initRes.
     */
    private void showLogoutDialog() {
        DefaultDialog dialog = new DefaultDialog.Builder(getActivity())
                .setMessage(getString(R.string.logout_title))
                .setPositiveButtonTextColor(ActivityCompat.getColor(getActivity(), R.color.color_FF311C))
                .setPositiveButtonText(getString(R.string.logout), (view, which) -> {
                    UCMLog.d(TAG, "onclick logout!");
                    ((HomeActivity) mContext).doLogout(null, false, -1);
                }).build();
        dialog.show();
    }

    /**
     * Runs when MessageBus delivers the action, after registration in onViewCreated and until
     * unregistration in onDestroyView.
     */
    @Subscribe(action = "vpk_support_changed")
    public void onVpkSupportChanged() {
        updateVpkButton();
    }

    @Subscribe(action = "vpk_enabled_changed")
    public void onVpkEnabledChanged() {
        if (SharePreferenceUtil.isVpkEnabled(mContext)) {
            mVpkStateTv.setText(R.string.enabled);
        } else {
            mVpkStateTv.setText(R.string.disabled);
        }
    }

    /**
     * Refreshes the avatar, name, extension and company row from the current cached account.
     */
    @Subscribe(action = "account_changed")
    public void onReceiverAccountChanged() {
        L.d(TAG, "onReceiverAccountChanged: ");
        updateFullNameView();
    }

    /**
     * Returns early when no view exists. Otherwise the account and work status rows and their
     * dividers follow one custom-state check for account 0, and the smart-device row shows when
     * either GDS or monitor is enabled.
     */
    @Subscribe(action = "update_wave_privilege")
    public void onUpdateWavePrivilege(WavePrivilegeChangedData changedData) {
        final View view = getView();
        if (view == null) return;

        if (WavePrivilegeHelper.enableCustomState(0)) {
            view.findViewById(R.id.divider_account_status).setVisibility(View.VISIBLE);
            view.findViewById(R.id.divider_work_status).setVisibility(View.VISIBLE);
            mAccountStatusButton.setVisibility(View.VISIBLE);
            mWorkStatusButton.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.divider_account_status).setVisibility(View.GONE);
            view.findViewById(R.id.divider_work_status).setVisibility(View.GONE);
            mAccountStatusButton.setVisibility(View.GONE);
            mWorkStatusButton.setVisibility(View.GONE);
        }

        if (WavePrivilegeHelper.enableGds(0) || WavePrivilegeHelper.enableMonitor(0)) {
            mSmartDeviceButton.setVisibility(View.VISIBLE);
        } else {
            mSmartDeviceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows enabled or disabled only after the holder reports success; otherwise the text is
     * cleared so no stale state is shown.
     */
    @Subscribe(action = "temp_chat_link_enabled_changed")
    public void onTempChatLinkEnabledChanged() {
        if (TempChatLinkEntityHolder.getInstance().isSuccess()) {
            mTempChatLinkTextView.setText(TempChatLinkEntityHolder.getInstance().isEnabled()
                    ? R.string.enabled : R.string.disabled);
        } else {
            mTempChatLinkTextView.setText(null);
        }
    }

    /**
     * Maps stored status ids to labels by position. ContactHelper's id arrays and the resource
     * string arrays must match in order and length, because an index found in one is used on the
     * other. The lookup also needs "0" in each id array, since indexOf returns -1 otherwise. An
     * empty stored value is written back as "0".
     */
    private void updateAccountWorkStatus() {
        String[] allAccountStatus = mContext.getResources().getStringArray(R.array.all_account_status);
        String[] allWorkStatus = mContext.getResources().getStringArray(R.array.all_work_status);
        List<String> accountStatusIds = Arrays.asList(ContactHelper.accountStatusIds);
        String accountStatus = SharePreferenceUtil.getMeAccountStatus(mContext);
        // Default to the index of status "0". If the stored status is not in accountStatusIds,
        // the default index is kept.
        int accountStatusIndex = accountStatusIds.indexOf("0");
        L.i(TAG, "accountStatus: %s, accountStatusIndex: %d", accountStatus, accountStatusIndex);
        if (!TextUtils.isEmpty(accountStatus)) {
            if (accountStatusIds.contains(accountStatus)) accountStatusIndex = accountStatusIds.indexOf(accountStatus);
        } else {
            SharePreferenceUtil.setMeAccountStatus(mContext, "0");
        }
        mAccountStatusTv.setText(allAccountStatus[accountStatusIndex]);
        String workStatus = SharePreferenceUtil.getMeWorkStatus(mContext);
        List<String> workStatusIds = Arrays.asList(ContactHelper.workStatusIds);
        // Same defaulting as for the account status. An unknown non-empty workStatus keeps the
        // default index.
        int workStatusIndex = workStatusIds.indexOf("0");
        L.i(TAG, "meWorkStatus: %s, workStatusIndex: %d", workStatus, workStatusIndex);
        if (!TextUtils.isEmpty(workStatus)) {
            if (workStatusIds.contains(workStatus)) workStatusIndex = workStatusIds.indexOf(workStatus);
        } else {
            SharePreferenceUtil.setMeWorkStatus(mContext, "0");
        }
        // "6" is the custom work status, whose text is stored separately
        if ("6".equals(workStatus)) {
            mWorkStatusTv.setText(SharePreferenceUtil.getCustomWorkStatus(mContext));
        } else {
            mWorkStatusTv.setText(allWorkStatus[workStatusIndex]);
        }
        // Ends by refreshing the status icon, so each path that updates the labels also updates
        // the icon.
        updateAccountStatus();
    }

    /**
     * Registered in onViewCreated and removed in onDestroyView. All overrides except
     * onLiveChatSupport call the superclass first, then update this screen's views.
     */
    private final AbstractChatMessageListenerImpl chatMessageListener = new AbstractChatMessageListenerImpl() {

        @Override
        public void onUpdateUserConfig(int accountId, UserConfigEntity userConfigEntity) {
            super.onUpdateUserConfig(accountId, userConfigEntity);
            updateAccountWorkStatus();
        }

        @Override
        public void onUpdateModifyUserConfig(int accountId, UserConfigEntity userConfigEntity) {
            super.onUpdateModifyUserConfig(accountId, userConfigEntity);
            updateAccountWorkStatus();
        }

        @Override
        public void onUpdateAccountStatus(int accountId, List<ExtensionStatusList.ContactStatusList> contactStatusLists) {
            super.onUpdateAccountStatus(accountId, contactStatusLists);
            // Refreshes the icon only if the batch contains this user, comparing getU() with the
            // cached account's user id. The loop stops at the first match because one refresh
            // covers it.
            for (int i = 0; i < contactStatusLists.size(); i++) {
                if (contactStatusLists.get(i).getU() == ContactCache.newCache().getMeAccount().getUser_id()) {
                    updateAccountStatus();
                    break;
                }
            }
        }

        @Override
        public void onAccountStatusChanged() {
            super.onAccountStatusChanged();
            L.i(TAG, "onAccountStatusChanged ");
            updateAccountStatus();
        }

        @Override
        public void onChangeConfig(int accountId, ChangeConfigEntity pChangeConfigEntity) {
            super.onChangeConfig(accountId, pChangeConfigEntity);
            // The company row stays visible if either a name arrived or a logo is shown, so an
            // empty name does not hide a displayed logo.
            boolean hasCompany = !TextUtils.isEmpty(pChangeConfigEntity.getEnterpriseName());
            mCompanyTv.setText(pChangeConfigEntity.getEnterpriseName());
            mCompanyView.setVisibility(hasCompany || hasLogo ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onAccountsChanged() {
            super.onAccountsChanged();
            L.i(TAG, " accounts changed ");
            updateFullNameView();
        }

        @Override
        public void onLiveChatSupport(int accountId, boolean isLiveChatSupport) {
            mTempChatLinkButton.setVisibility(isLiveChatSupport ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Picks the icon resource from ContactHelper for the cached account, so it shows whatever
     * status the cache holds at call time.
     */
    private void updateAccountStatus() {
        ivStatus.setImageResource(ContactHelper.statusRes(mContext, ContactCache.newCache().getMeAccount()));
    }

    /**
     * Restores the host's tab bar, which the navigation handlers hide before pushing a child
     * screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UCMLog.d(TAG, "onDestroy");
        mIsOnDestroy = true;
        ((HomeActivity) mContext).setTableBarVisibility(true);

    }

    /**
     * Removing the listener and the subscription here pairs them with onViewCreated, so both
     * follow the view's lifetime rather than the fragment's.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UCMLog.d(TAG, "onDestroyView");
        unregisterChatMessageListener();
        MessageBus.getDefault().post("show_message_reminder_overdue");
        MessageBus.getDefault().unregister(this);
    }

    /**
     * The avatar is set even when no cached account exists. The name falls back from the contact's
     * full name to the username read from NVRAM, and the extension always comes from preferences.
     * The company row and status icon change only when the cached account exists.
     */
    private void updateFullNameView() {
        hasLogo = !TextUtils.isEmpty(SharePreferenceUtil.getCompanyLogo(mContext));
        String company = IMSDK.instance(mContext).getCompanyName(0);
        L.i(TAG, "companyName: %s", company);
        String meUsername = Settings.getNvram(AccountService.ACCOUNT_NVRAM[0][8]);
        String meAccountNumber = SharePreferenceUtil.getUCMAccount(mContext);
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();

        mAvatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, meAccount));
        if (meAccount != null) {
            L.i(TAG, "account: %s", meAccount.toString());
            String fullName = ContactHelper.fullName(mContext, meAccount);
            mUsernameTv.setText(!TextUtils.isEmpty(fullName) ? fullName : meUsername);
            mExtensionTv.setText(meAccountNumber);
            final boolean companyEmpty = TextUtils.isEmpty(company);
            L.i(TAG, "hasLogo: %b,hasCompany: %b", hasLogo, !companyEmpty);
            mCompanyView.setVisibility(companyEmpty && !hasLogo ? View.GONE : View.VISIBLE);
            mCompanyTv.setText(company);
            updateAccountStatus();
        } else {
            mUsernameTv.setText(meUsername);
            mExtensionTv.setText(meAccountNumber);
        }
    }

    /**
     * Hides the tab bar, then pushes MeInfoFragment with the displayed name, trimmed, as its
     * "name" argument.
     */
    private void doInfo() {
        ((HomeActivity) mContext).setTableBarVisibility(false);
        if (mContext instanceof HomeActivity) {
            MeInfoFragment infoFragment = new MeInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("name", mUsernameTv.getText().toString().trim());
            infoFragment.setArguments(bundle);
            ((HomeActivity) getActivity()).startFragment(infoFragment, true);
        }
    }

    /**
     * Compares the installed version name with the server's latest Android version. The badge
     * shows only when compareVersion(installed, latest) is negative. Errors are ignored and leave
     * the badge as the layout set it.
     */
    private void checkVersion() {
        String lastVersion = Common.getVersionName(mContext);
        HttpManager.instance(mContext).getFWVersion(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object results, int responseCode) {
                // The callback can arrive after the screen is gone, so it stops for a missing
                // context or badge, a destroyed activity, a non-zero code or a null result before
                // touching the view.
                if (mContext == null || mNewVersionIv == null) {
                    return;
                }
                if (((Activity) mContext).isDestroyed()) {
                    return;
                }
                if (responseCode != 0) {
                    return;
                }
                VersionInfo version = (VersionInfo) results;
                if (version == null) {
                    return;
                }
                boolean newVersion = Common.compareVersion(lastVersion, version.getAndroid_latest()) < 0;
                UCMLog.d(TAG, "getFWVersion :" + newVersion);
                mNewVersionIv.setVisibility(newVersion ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRequestError(String error) {
            }
        });
    }

    /**
     * Same pattern as doInfo: hide the tab bar, then push AboutFragment onto the host.
     */
    private void doAbout() {
        ((HomeActivity) mContext).setTableBarVisibility(false);
        if (mContext instanceof HomeActivity) {
            AboutFragment aboutFragment = new AboutFragment();
            ((HomeActivity) getActivity()).startFragment(aboutFragment, true);
        }
    }

    private void doSetting() {
        ((HomeActivity) mContext).setTableBarVisibility(false);
        if (mContext instanceof HomeActivity) {
            SettingsFragment settingsFragment = new SettingsFragment();
            ((HomeActivity) getActivity()).startFragment(settingsFragment, true);
        }
    }

    private void doBackgroundMode() {
        ((HomeActivity) mContext).setTableBarVisibility(false);
        if (mContext instanceof HomeActivity) {
            BackgroundModeFragment backgroundFragment = new BackgroundModeFragment();
            ((HomeActivity) getActivity()).startFragment(backgroundFragment, true);
        }
    }

    private void doSmartDevice() {
        ((HomeActivity) mContext).setTableBarVisibility(false);

        if (mContext instanceof HomeActivity) {
            ((HomeActivity) mContext).startFragment(new SmartDeviceFragment(), true);
        }
    }

    /**
     * Dispatches by view id. The two status rows open StatusDialog with 0 for the account row and
     * 1 for the work row, and the temp-chat-link, VPK and secure-center rows start activities.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.row_me_info) {
            doInfo();

        } else if (id == R.id.row_me_about) {
            doAbout();

        } else if (id == R.id.row_me_settings) {
            doSetting();
        } else if (id == R.id.row_me_account_status) {
            StatusDialog.newInstance(0).show(getChildFragmentManager(), TAG);
        } else if (id == R.id.row_me_work_status) {
            StatusDialog.newInstance(1).show(getChildFragmentManager(), TAG);
        } else if (id == R.id.row_me_smart_device) {
            doSmartDevice();
        } else if (id == R.id.row_me_help) {
            doHelp();
        } else if (id == R.id.row_me_vote) {
            doVote();
        } else if (id == R.id.row_me_questionnaire) {
            doQuestionnaire();
        } else if (id == R.id.background_mode) {
            doBackgroundMode();
        } else if (id == R.id.row_me_application) {
            pluginApplications();
        } else if (id == R.id.row_me_temp_chat_link) {
            TempChatLinkActivity.toTempChatLink(mContext);
        } else if (id == R.id.row_me_vpk) {
            VpkSwitchActivity.toVpkSwitch(mContext);
        } else if (id == R.id.row_secure_center) {
            SecureCenterActivity.toSwitch(mContext);
        }
    }

    /**
     * Hides the tab bar and pushes the plugin applications list onto the host.
     */
    private void pluginApplications() {
        ((HomeActivity) mContext).setTableBarVisibility(false);
        if (mContext instanceof HomeActivity) {
            PluginApplicationsFragment pluginApplicationsFragment = new PluginApplicationsFragment();
            ((HomeActivity) getActivity()).startFragment(pluginApplicationsFragment, true);
        }
    }

    /**
     * Opens ExportLogActivity with the help-and-feedback string as its "title" extra.
     */
    private void doHelp() {
        Intent intent = new Intent(getActivity(), ExportLogActivity.class);
        intent.putExtra("title", getString(R.string.help_feedback));
        startActivity(intent);
    }

    /**
     * Also posts hidden_personal_center_settings as false. The unregister counterpart posts true,
     * so the flag tracks whether this screen's listener is active.
     */
    private void registerChatMessageListener() {
        ChatManager.newInstance().registerChatMessageListener(chatMessageListener);
        L.d_debug(TAG, "registerChatMessageListener: ");
        MessageBus.getDefault().post("hidden_personal_center_settings", false);
        L.d(TAG, "registerChatMessageListener: post hidden personal center false");
    }

    private void unregisterChatMessageListener() {
        ChatManager.newInstance().unregisterChatMessageListener(chatMessageListener);
        L.d_debug(TAG, "unregisterChatMessageListener: ");
        MessageBus.getDefault().post("hidden_personal_center_settings", true);
        L.d(TAG, "unregisterChatMessageListener: post hidden personal center true");
    }

    /**
     * Shows the cached logo at once, then asks the server. On code 0 it parses
     * response.logo_info[0] into CompanyInfo, and either builds a URL and shows it, or, for an
     * empty or "default" logo name, clears the cache and hides the logo area. Missing objects or
     * an empty array are logged and end the callback; JSON errors are only logged.
     */
    private void getCompanyInfo() {
        String logo = SharePreferenceUtil.getCompanyLogo(mContext);
        if (!TextUtils.isEmpty(logo)) {
            L.i(TAG, "loading local company logo");
            showLogo(logo);
        }

        HttpManager.instance(mContext).getCompanyInfo(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                L.e(TAG, "get company info failed: " + error);
            }

            @Override
            public void onRequestSuccess(Object response, int code) {
                L.i(TAG, "get company code: " + code);
                if (code == 0) {
                    try {
                        JSONObject responseJsonObj = new JSONObject(response.toString());
                        JSONObject responseObj = responseJsonObj.optJSONObject("response");
                        if (responseObj == null) {
                            L.e(TAG, "response is null");
                            return;
                        }
                        JSONArray logoInfoArray = responseObj.optJSONArray("logo_info");
                        if (logoInfoArray == null) {
                            L.e(TAG, "logoInfo array is null");
                            return;
                        }
                        if (logoInfoArray.length() <= 0) {
                            L.e(TAG, "logoInfo is null");
                            return;
                        }
                        String logoInfoStr = logoInfoArray.getJSONObject(0).toString();
                        CompanyInfo companyInfo = IMJSONHelper.parseGson(logoInfoStr, CompanyInfo.class);
                        String logo = companyInfo.getLogo_icon();
                        L.i(TAG, "logo : %s", logo);
                        if (!TextUtils.isEmpty(logo) && !"default".equalsIgnoreCase(logo)) {

                            String server = HttpManager.instance(mContext).getServer(0);
                            if (!TextUtils.isEmpty(server)) {
                                String logoUrl;
                                if (server.startsWith("https://") || server.startsWith("http://")) {
                                    logoUrl = server + "/images/logo/" + logo;
                                } else {
                                    logoUrl = "https://" + server + "/" + "images/logo/" + logo;
                                }
                                if (!TextUtils.isEmpty(companyInfo.getLogo_icon_time())) {
                                    logoUrl = logoUrl + "?time=" + companyInfo.getLogo_icon_time();
                                }
                                L.i(TAG, "company logo url: %s", logoUrl);
                                // The request finishes after an unknown delay, so the activity is
                                // checked again just before Glide and the views are used.
                                if (getActivity() == null || getActivity().isDestroyed() || mContext == null) {
                                    L.w(TAG, "the Context or activity is destroyed ");
                                    return;
                                }
                                showLogo(logoUrl);
                            } else {
                                L.e(TAG, "the server address is null");
                            }
                        } else {
                            SharePreferenceUtil.setCompanyLogo(getActivity(), "");
                            logoLayout.setVisibility(View.GONE);
                            hasLogo = false;
                        }
                    } catch (JSONException e) {
                        UCMLog.printErrorLog(TAG, "get company info failed", e);
                    }
                }
            }
        });
    }

    /**
     * Stores the given string as the cached logo, so a server URL shown here is what the next
     * getCompanyInfo shows first. Glide loads it center-inside with corners rounded by 5 pixels.
     * The flag is set and the company row forced visible even without a company name.
     */
    private void showLogo(String logo) {
        SharePreferenceUtil.setCompanyLogo(mContext, logo);
        Glide.with(mContext).load(logo)
                .apply(new RequestOptions()
                        .transform(new CenterInside(), new RoundedCorners(5))).into(LogoImage);
        logoLayout.setVisibility(View.VISIBLE);
        hasLogo = true;
        if (mCompanyView.getVisibility() != View.VISIBLE) {
            mCompanyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a VoteFragment only when no earlier one is still showing. The local strong reference
     * keeps get() non-null for the two calls that follow. Passes 1 to openVoteList where
     * doQuestionnaire passes 2.
     */
    private void doVote() {
        ((HomeActivity) mContext).setTableBarVisibility(false);
        if (mContext instanceof HomeActivity && canShowVoteFragment()) {
            VoteFragment voteFragment = VoteFragment.setup(0, 0);
            mVoteFragment = new WeakReference<>(voteFragment);
            mVoteFragment.get().openVoteList(0L, 1, false);
            mVoteFragment.get().show(getFragmentManager(), "vote");
        }
    }

    /**
     * Identical to doVote except for the 2 given to openVoteList; both share mVoteFragment, so
     * only one of the two dialogs can be open at a time.
     */
    private void doQuestionnaire() {
        ((HomeActivity) mContext).setTableBarVisibility(false);
        if (mContext instanceof HomeActivity && canShowVoteFragment()) {
            VoteFragment voteFragment = VoteFragment.setup(0, 0);
            mVoteFragment = new WeakReference<>(voteFragment);
            mVoteFragment.get().openVoteList(0L, 2, false);
            mVoteFragment.get().show(getFragmentManager(), "vote");
        }
    }

    /**
     * Only logs; the screen refreshes through callbacks and bus events rather than on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        UCMLog.debug(TAG, "onResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        UCMLog.debug(TAG, "onHiddenChanged :" + hidden);
    }

    /**
     * Resolves the confirm-login activity by class name at run time, so an absent class only logs
     * an error. It is started with isLogin false and the given qrId.
     */
    private void doLogoutPc(String qrId) {
        try {
            Intent intent = new Intent(getActivity(), Class.forName("com.cynonex.wave.ucm.ui.welcome.scan.ConfirmLoginActivity"));
            intent.putExtra("isLogin", false);
            intent.putExtra("qrId", qrId);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            UCMLog.e(TAG, "doLogoutPc", e);
        }
    }

    /**
     * Holds the last vote dialog weakly, so checking it does not keep a dismissed fragment in
     * memory.
     */
    private WeakReference<VoteFragment> mVoteFragment;

    /**
     * True when no dialog was ever created, the last one has been collected, or it is not showing.
     */
    private boolean canShowVoteFragment() {
        return null == mVoteFragment || null == mVoteFragment.get() || !mVoteFragment.get().isShowing();
    }

    /**
     * Pushes LoginDeviceListFragment only under HomeActivity. Unlike the other navigation
     * handlers, it leaves the tab bar visible.
     */
    private void doLoginDeviceList() {
        if (mContext instanceof HomeActivity) {
            ((HomeActivity) mContext).startFragment(new LoginDeviceListFragment(), true);
        }
    }

}
