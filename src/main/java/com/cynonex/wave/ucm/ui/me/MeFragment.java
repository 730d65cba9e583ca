/*
 * Builds the "me" tab, which shows the signed-in account's name, extension, avatar, presence icon,
 * account and work status, company name and logo, and a badge when a newer app version is
 * published. Setup first fills the views from shared preferences, NVRAM and the contact cache. It
 * then starts server requests for user config, app version and company info, whose results redraw
 * the same views. A chat message listener and a broadcast receiver, both registered when the view
 * is created and removed in onDestroy, keep the header and status rows current. Row taps open a
 * status dialog or push a fragment onto HomeActivity; the test button opens a language picker that
 * restarts HomeActivity.
 */
package com.cynonex.wave.ucm.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.gds.ui.fragment.GdsListFragment;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.entity.json.CompanyInfo;
import com.cynonex.wave.ucm.entity.json.VersionInfo;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UCMBaseFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.garnelio.settings.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initRes as the click listener for the menu rows; the logout, test and back buttons
 * use their own listeners instead.
 */
public class MeFragment extends UCMBaseFragment implements View.OnClickListener {
    private static final String TAG = "UCMSettingFragment";
    private AvatarStatusView ivStatus;
    private TextView mAccountStatusTv, mWorkStatusTv;
    private TextView mUsernameTv, mExtensionTv;
    private TextView mCompanyTv;
    private AvatarView mAvatarView;
    private View row_me_company;
    private ImageView mNewVersionIv;
    /**
     * Set to the hosting activity in initRes and cast to HomeActivity or Activity in several
     * places, so it must be that activity and not some other Context.
     */
    private Context mContext;
    private UCMActionBar mActionbar;
    private Button mTest, mLogout;
    /**
     * Kept in a field so the language dialog's button listeners can dismiss it; each call to
     * showSingleAlertDialog replaces it.
     */
    private AlertDialog mAlertDialog;
    private ImageView LogoImage;
    private View logoLayout;
    /**
     * True while a company logo URL is stored or shown; combined with the company name to decide
     * whether the company row is visible, in updateFullNameView, showLogo, getCompanyInfo and
     * onUpdateCompanyName.
     */
    private boolean has_logo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ucm_me, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the chat listener is registered, because its callbacks write to
        // views that initRes looks up.
        initRes(view);
        registerChatMessageListener();
    }

    /**
     * Binds every view field, wires the click handlers, then renders the cached data and starts
     * the refresh requests; the view lookups must come first because each later step writes to
     * those fields.
     */
    private void initRes(View view) {
        mContext = getActivity();
        setSpace(view);
        mActionbar = view.findViewById(R.id.setting_action_bar);
        mActionbar.setTitle(R.string.tab_me);
        mUsernameTv = view.findViewById(R.id.tv_username);
        mExtensionTv = view.findViewById(R.id.tv_account);
        mAvatarView = view.findViewById(R.id.tv_avatar);
        mCompanyTv = view.findViewById(R.id.tv_company);
        ivStatus = view.findViewById(R.id.iv_status);
        row_me_company = view.findViewById(R.id.row_me_company);
        logoLayout = view.findViewById(R.id.layout_logo);
        LogoImage = view.findViewById(R.id.iv_company_logo);
        mNewVersionIv = view.findViewById(R.id.about_iv_new);
        mLogout = view.findViewById(R.id.me_info_bt_logout);
        mTest = view.findViewById(R.id.me_info_bt_test);
        mAccountStatusTv = view.findViewById(R.id.tv_account_status);
        mWorkStatusTv = view.findViewById(R.id.tv_work_status);
        mAvatarView.setTextSize(25f);
        view.findViewById(R.id.row_me_about).setOnClickListener(this);
        view.findViewById(R.id.row_me_info).setOnClickListener(this);
        view.findViewById(R.id.row_me_account_status).setOnClickListener(this);
        view.findViewById(R.id.row_me_work_status).setOnClickListener(this);
        view.findViewById(R.id.row_me_computer_login).setOnClickListener(this);
        view.findViewById(R.id.row_me_settings).setOnClickListener(this);
        view.findViewById(R.id.row_me_gds).setOnClickListener(this);
        view.findViewById(R.id.row_me_help).setOnClickListener(this);

        // The receiver is registered on the activity and removed again in onDestroy;
        // updateFullNameView is called straight after so the first render does not wait for a
        // broadcast.
        IntentFilter intentFilter = new IntentFilter("com.cynonex.ucm.action.account.changed");
        getActivity().registerReceiver(mAccountStatusChangedBroadcastReceiver, intentFilter);
        updateFullNameView();

        mActionbar.setBrightTheme();
        mActionbar.setDividerVisible(true);
        mActionbar.setLeftOption(R.mipmap.icon_back_black, v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        mTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSingleAlertDialog();
            }
        });
        mLogout.setOnClickListener(v -> {
            showLogoutDialog();
        });
        // check version
        checkVersion();
        // The chat listener's onUpdateUserConfig runs updateAccountWorkStatus again whenever a
        // user config update is delivered, while the direct call below shows the stored values
        // straight away.
        updateUserConfig();
        updateAccountWorkStatus();
        getCompanyInfo();
    }

    private void updateUserConfig() {
        // Account index 0 is the one every request in this fragment uses: getCompanyName,
        // getFWVersion, getCompanyInfo and getServer all pass 0 too.
        IMSDK.instance(mContext).getUserConfig(0);
    }

    private void showLogoutDialog() {
        // Only the confirm button is set up here; confirming calls HomeActivity.doLogout with
        // null, false and -1, and leaving the dialog any other way does nothing.
        DefaultDialog.Builder builder = new DefaultDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.logout_title))
                .setPositiveButtonTextColor(ActivityCompat.getColor(getActivity(), R.color.color_FF311C))
                .setPositiveButtonText(getString(R.string.logout), (dialog, which) -> {
                    UCMLog.d(TAG, "onclick logout!");
                    ((HomeActivity) mContext).doLogout(null, false, -1);
                }).build().show();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Turns each stored status id into a position in ContactHelper's id array, then reads the
     * display name at that same position in the matching resource array, so each id array and name
     * array must stay parallel. For example, with ids {"0","1","2"} and stored "2", index 2
     * selects the third name. A stored id that is not in the array keeps the "0" index and is left
     * as it is. Only an empty stored value is overwritten with "0".
     */
    private void updateAccountWorkStatus() {
        String[] account_status_name = mContext.getResources().getStringArray(R.array.all_account_status);
        String[] work_status_name = mContext.getResources().getStringArray(R.array.all_work_status);

        List list = Arrays.asList(ContactHelper.accountStatusIds);
        String accountStatus = SharePreferenceUtil.getMeAccountStatus(mContext);
        // Requires ContactHelper.accountStatusIds to contain "0", because its position is the
        // fallback index into the name array.
        int accountIndex = list.indexOf("0");
        L.i(TAG, "accountStatus: %s, accountStatusIndex: %d", accountStatus, accountIndex);
        if (!TextUtils.isEmpty(accountStatus)) {
            // A stored status that is one of ContactHelper.accountStatusIds replaces the default
            // index, so the name lookup below lines up with R.array.all_account_status.
            if (list.contains(accountStatus)) accountIndex = list.indexOf(accountStatus);
        } else {
            SharePreferenceUtil.setMeAccountStatus(mContext, "0");
        }
        mAccountStatusTv.setText(account_status_name[accountIndex]);


        String workStatus = SharePreferenceUtil.getMeWorkStatus(mContext);
        list = Arrays.asList(ContactHelper.workStatusIds);
        // Same lookup for work status; the "0" position is the fallback index into
        // R.array.all_work_status.
        int wordIndex = list.indexOf("0");
        L.i(TAG, "meWorkStatus: %s, workStatusIndex: %d", workStatus, wordIndex);
        if (!TextUtils.isEmpty(workStatus)) {
            if (list.contains(workStatus)) wordIndex = list.indexOf(workStatus);
        } else {
            SharePreferenceUtil.setMeWorkStatus(mContext, "0");
        }
        // "6" is the custom work status, shown with the user's own text
        if ("6".equals(workStatus)) {
            mWorkStatusTv.setText(SharePreferenceUtil.getCustomWorkStatus(mContext));
        } else {
            mWorkStatusTv.setText(work_status_name[wordIndex]);
        }

        // Every config update also redraws the presence icon, not just the two text rows.
        updateAccountStatus();
    }

    private void updateAccountStatus() {
        // The icon resource comes from ContactHelper.statusRes for the own account held by
        // ContactCache.
        ivStatus.setImageResource(ContactHelper.statusRes(mContext, ContactCache.newCache().getMeAccount()));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mAccountStatusChangedBroadcastReceiver);
        ((HomeActivity)mContext).setTableBarVisibility(true);
        unregisterChatMessageListener();
    }

    /**
     * Recomputes has_logo from the stored logo before deciding row visibility. The display name is
     * the contact's full name when that is non-empty, and the NVRAM username otherwise. With no
     * own contact account, only the name and extension are set; the avatar still gets a config,
     * and the company row and icon keep their current state.
     */
    private void updateFullNameView() {
        has_logo = !TextUtils.isEmpty(SharePreferenceUtil.getCompanyLogo(mContext));
        IMSDK ims = IMSDK.instance(mContext);
        String imCompany = ims.getCompanyName(0);
        L.i(TAG, "companyName: %s", imCompany);
        String username = Settings.getNvram(AccountService.ACCOUNT_NVRAM[0][8]);
        String extension = SharePreferenceUtil.getUCMAccount(mContext);
        UCMContactAccount contactAccount = ContactCache.newCache().getMeAccount();
        mAvatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, contactAccount));
        if (contactAccount != null) {
            L.i(TAG, "account: %s", contactAccount.toString());
            String last_name = ContactHelper.fullName(mContext, contactAccount);
            mUsernameTv.setText(!TextUtils.isEmpty(last_name) ? last_name : username);
            mExtensionTv.setText(extension);
            boolean hasCompany = !TextUtils.isEmpty(imCompany);
            L.i(TAG, "hasLogo: %b,hasCompany: %b", has_logo, hasCompany);
            // The row is hidden only when both are missing; for example, an empty company name
            // with a stored logo URL keeps it visible.
            row_me_company.setVisibility(!hasCompany && !has_logo ? View.GONE : View.VISIBLE);
            mCompanyTv.setText(imCompany);

            updateAccountStatus();
        } else {
            mUsernameTv.setText(username);
            mExtensionTv.setText(extension);
        }
    }


    /**
     * Hides the tab bar, then pushes MeInfoFragment with the displayed name, trimmed, under the
     * "name" argument.
     */
    private void doInfo() {
        ((HomeActivity)mContext).setTableBarVisibility(false);
        if (!(mContext instanceof HomeActivity)) {
            return;
        }
        MeInfoFragment infoFragment = new MeInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putString("name", mUsernameTv.getText().toString().trim());
        infoFragment.setArguments(bundle);
        ((HomeActivity) getActivity()).startFragment(infoFragment, true);
    }

    /**
     * Compares the installed version name with the latest Android version the server reports, and
     * shows the badge only when compareVersion returns a negative value, which is read as the
     * installed version being older. The callback checks the context, the badge view and the
     * activity state before touching the view, and ignores nonzero error codes and null data.
     * Request errors are ignored, so the badge keeps its layout state.
     */
    private void checkVersion() {
        final String appVersion = Common.getVersionName(mContext);
        HttpManager.instance(mContext).getFWVersion(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object data, int errorCode) {
                if (mContext == null) {
                    return;
                }
                if (mNewVersionIv == null) {
                    return;
                }
                if (((Activity) mContext).isDestroyed() || errorCode != 0){
                    return;
                }
                VersionInfo versionInfo = (VersionInfo) data;
                if (versionInfo == null) {
                    return;
                }
                int result = Common.compareVersion(appVersion, versionInfo.getAndroid_latest());
                boolean isNew = result < 0;
                UCMLog.d(TAG, "getFWVersion :" + isNew);
                mNewVersionIv.setVisibility(!isNew ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onRequestError(String msg) {
            }
        });
    }

    /**
     * Like doSetting and doGds: the tab bar is hidden before the fragment is pushed, and onDestroy
     * shows it again.
     */
    private void doAbout() {
        ((HomeActivity)mContext).setTableBarVisibility(false);
        if (!(mContext instanceof HomeActivity)) {
            return;
        }
        AboutFragment aboutFragment = new AboutFragment();
        ((HomeActivity) getActivity()).startFragment(aboutFragment, true);
    }

    private void doSetting() {
        ((HomeActivity)mContext).setTableBarVisibility(false);
        if (!(mContext instanceof HomeActivity)) {
            return;
        }
        SettingsFragment settingsFragment = new SettingsFragment();
        ((HomeActivity) getActivity()).startFragment(settingsFragment, true);
    }

    private void doGds() {
        ((HomeActivity) mContext).setTableBarVisibility(false);
        if (!(mContext instanceof HomeActivity)) {
            return;
        }
        ((HomeActivity) mContext).startFragment(GdsListFragment.newInstance(), true);
    }

    /**
     * The two status rows open StatusDialog in the child fragment manager under TAG, with 0 for
     * account status and 1 for work status.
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
            StatusDialog.newInstance(0)
                    .show(getChildFragmentManager(), TAG);
        } else if (id == R.id.row_me_work_status) {
            StatusDialog.newInstance(1)
                    .show(getChildFragmentManager(), TAG);
        } else if (id == R.id.row_me_gds) {
            doGds();
        } else if (id == R.id.row_me_help) {
            doHelp();
        }

    }

    private void doHelp() {
        // The screen title is passed as the "title" extra and is not hard-coded in
        // ExportLogActivity.
        Intent intent = new Intent(getActivity(), ExportLogActivity.class);
        intent.putExtra("title", getString(R.string.help_feedback));
        startActivity(intent);
    }

    /**
     * Changes both the JVM default locale and the resources' configuration, then finishes the
     * current activity and starts HomeActivity with NEW_TASK and CLEAR_TASK, so the whole task is
     * rebuilt and its screens reload their strings.
     */
    public void switchLanguage(Locale locale) {
        Resources resources = mContext.getResources(); // 获得res资源对象
        Locale.setDefault(locale);
        Configuration config = resources.getConfiguration(); // 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
        config.locale = locale;
        resources.updateConfiguration(config, dm); // 语言更换生效的代码!
        getActivity().finish();
        //重启
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * The position chosen in R.array.language maps to a locale by the switch below, so the order
     * of that array must match the cases. A position above 6 changes nothing, but the dialog is
     * still dismissed.
     */
    public void showSingleAlertDialog() {

        final String[] items = mContext.getResources().getStringArray(R.array.language);
        // Held in an array so the anonymous listeners can change it; it starts at 0 like the item
        // the list preselects, so pressing OK without a tap picks case 0.
        final int[] click = {0};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setTitle("语言选择"); //设置标题
        alertBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                click[0] = which;
            }
        });
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, tapping the third item stores 2 in click[0], and OK then calls
                // switchLanguage with Locale.FRENCH.
                switch (click[0]) {
                    case 0:
                        switchLanguage(Locale.ENGLISH);
                        break;
                    case 1:
                        switchLanguage(Locale.SIMPLIFIED_CHINESE);
                        break;
                    case 2:
                        switchLanguage(Locale.FRENCH);
                        break;
                    case 3:
                        Locale arabic = new Locale("ar");
                        switchLanguage(arabic);
                        break;
                    case 4:
                        switchLanguage(Locale.ITALIAN);
                        break;
                    case 5:
                        Locale spanish = new Locale("es");
                        switchLanguage(spanish);
                        break;
                    case 6:
                        Locale greek = new Locale("el");
                        switchLanguage(greek);
                        break;

                }
                // Runs after switchLanguage has already finished the activity, and closes the
                // dialog either way.
                mAlertDialog.dismiss();
            }
        });
        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog = alertBuilder.create(); //创建对话框
        mAlertDialog.show(); //显示对话框
    }

    private void registerChatMessageListener() {
        // Paired with unregisterChatMessageListener in onDestroy, which passes the same listener
        // instance.
        ChatManager.newInstance().registerChatMessageListener(chatMessageListener);
    }

    private void unregisterChatMessageListener() {
        ChatManager.newInstance().unregisterChatMessageListener(chatMessageListener);
    }

    /**
     * Each override calls super first and then redraws only the part of the screen the event
     * affects. Config updates rerun the status rows, account-status lists redraw the icon only
     * when the own user appears, company-name updates reuse has_logo, and account changes rebuild
     * the header.
     */
    private final AbstractChatMessageListenerImpl chatMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onUpdateUserConfig(int account, UserConfigEntity userConfigEntity) {
            super.onUpdateUserConfig(account, userConfigEntity);
            updateAccountWorkStatus();
        }

        @Override
        public void onUpdateModifyUserConfig(int account, UserConfigEntity userConfigEntity) {
            super.onUpdateModifyUserConfig(account, userConfigEntity);
            updateAccountWorkStatus();
        }

        @Override
        public void onUpdateAccountStatus(int i, List<ExtensionStatusList.ContactStatusList> list) {
            super.onUpdateAccountStatus(i, list);
            // Stops at the first entry whose user id matches the own account, since one icon
            // refresh covers it; lists without a match leave the icon unchanged.
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getU() == ContactCache.newCache().getMeAccount().getUser_id()) {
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
        public void onUpdateCompanyName(int accountId, String imCompany) {
            super.onUpdateCompanyName(accountId, imCompany);
            boolean hasCompany = !TextUtils.isEmpty(imCompany);
            mCompanyTv.setText(imCompany);
            // Uses the same rule as updateFullNameView: the row is hidden only when both the name
            // and the logo are absent.
            row_me_company.setVisibility(!hasCompany && !has_logo ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onAccountsChanged() {
            super.onAccountsChanged();
            L.i(TAG, " accounts changed ");
            updateFullNameView();
        }
    };

    private BroadcastReceiver mAccountStatusChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again inside onReceive, even though the filter registered in
            // initRes only matches this action.
            if ("com.cynonex.ucm.action.account.changed".equals(action)) {
                updateFullNameView();
            }
        }
    };

    /**
     * Shows any cached logo straight away, then asks the server for company info and reads the
     * first element of response.logo_info into CompanyInfo with Gson. A nonzero result code, a
     * missing response or an empty array returns early and leaves the view as it is. An empty or
     * "default" icon name clears the stored logo and hides it. Any other name is turned into a URL
     * and loaded.
     */
    private void getCompanyInfo() {
        String logo = SharePreferenceUtil.getCompanyLogo(mContext);
        if (!TextUtils.isEmpty(logo)) {
            L.i(TAG, "loading local company logo");
                        showLogo(logo);
        }
        HttpManager.instance(mContext).getCompanyInfo(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                L.e(TAG, "get company info failed: " + msg);
            }

            @Override
            public void onRequestSuccess(Object object, int result) {
                L.i(TAG, "get company code: " + result);
                if (result != 0) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(object.toString()).optJSONObject("response");
                    if (response == null) {
                        L.e(TAG, "response is null");
                        return;
                    }
                    JSONArray logoInfo = response.optJSONArray("logo_info");
                    if (logoInfo == null) {
                        L.e(TAG, "logoInfo array is null");
                        return;
                    }
                    if (logoInfo.length() <= 0) {
                        L.e(TAG, "logoInfo is null");
                        return;
                    }
                    // Only the first logo entry is used; any others are ignored.
                    JSONObject json = logoInfo.getJSONObject(0);
                    CompanyInfo companyInfo = new Gson().fromJson(json.toString(), CompanyInfo.class);
                    String logo_icon = companyInfo.getLogo_icon();
                    L.i(TAG, "logo : %s", logo_icon);
                    if (!TextUtils.isEmpty(logo_icon) && !"default".equalsIgnoreCase(logo_icon)) {
                        String server = HttpManager.instance(mContext).getServer(0);
                        if (TextUtils.isEmpty(server)) {
                            L.e(TAG, "the server address is null");
                        } else {
                            String url;
                            if (server.startsWith("https://") || server.startsWith("http://")) {
                                url = server + "/images/logo/" + logo_icon;
                            } else {
                                url = "https://" + server + "/images/logo/" + logo_icon;
                            }
                            String timeParam = companyInfo.getLogo_icon_time();
                            if (!TextUtils.isEmpty(timeParam)) {
                                url = url + "?time=" + timeParam;
                            }
                            L.i(TAG, "company logo url: %s", url);
                            // showLogo hands mContext to Glide, which rejects loads for a
                            // destroyed activity, so the fragment's state is checked first.
                            if (getActivity() == null || getActivity().isDestroyed() || mContext == null) {
                                L.w(TAG, "the Context or activity is destroyed ");
                                return;
                            }
                            showLogo(url);
                        }
                    } else {
                        SharePreferenceUtil.setCompanyLogo(mContext, "");
                        logoLayout.setVisibility(View.GONE);
                        has_logo = false;
                        // With no logo, the row now depends only on whether the company text is
                        // set.
                        row_me_company.setVisibility(TextUtils.isEmpty(mCompanyTv.getText()) ? View.GONE : View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error is only printed, so the views keep what was shown before.
                    e.printStackTrace();
                }
            }
        });
    }

    private void showLogo(String url) {
        // Stores the URL each time, including the cached one, so the next time the screen opens it
        // can show the logo before the request returns. The image is loaded with center-inside
        // scaling and 5-pixel rounded corners, then the logo and the company row are made visible
        // and has_logo is set.
        SharePreferenceUtil.setCompanyLogo(mContext,url);
        Glide.with(mContext).load(url).apply(new RequestOptions().transform(new CenterInside(), new RoundedCorners(5))).into(LogoImage);
        logoLayout.setVisibility(View.VISIBLE);
        has_logo = true;
        if (row_me_company.getVisibility() != View.VISIBLE) {
            row_me_company.setVisibility(View.VISIBLE);
        }
    }

}
