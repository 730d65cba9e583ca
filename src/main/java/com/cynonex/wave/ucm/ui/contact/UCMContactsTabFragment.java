/*
 * Hosts the contacts tab, whose left side shows the enterprise contacts child fragment and whose
 * right side shows either personal or phone contacts, depending on whether the SDK enables
 * personal contacts for account 0. Child fragments are created lazily and swapped by hiding the
 * current one and showing or adding the target in the container. The cached personal flag is
 * re-read on resume, on unhide and from chat-listener callbacks; each re-read relabels the right
 * tab and may swap the shown child. Tab, import-button and chat listeners live only between
 * onFragmentResume and onFragmentPause and hold the fragment weakly, while the registrations made
 * in initData are undone in onDestroy.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.packageexpired.PackageExpiredDialogCtrl;
import com.cynonex.wave.ucm.common.permission.PermissionUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponent;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.view.NetWorkErrorView;
import com.cynonex.wave.ucm.view.UCMTabView;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class UCMContactsTabFragment extends AbstractContactsFragment implements ContactsCache.OnSearchModeChangeListener {
    public static final String TAG = "UCMContactsTabFragment";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored there.
     */
    public static final int REQUEST_READ_CONTACTS_PERMISSION = 1001;
    /**
     * Positions understood by switchTab; any other value makes switchTab do nothing.
     */
    public static final int TAB_ENTERPRISE = 0;
    public static final int TAB_PERSONAL = 1;
    public static final int TAB_PHONE = 2;

    private View mActionBar;
    private UCMTabView mTabView;
    private NetWorkErrorView mNetWorkErrorView;

    /**
     * Child shown now; the next switchFragment hides it before showing the target.
     */
    private Fragment mCurrentFragment;
    private UCMContactsFragment mUCMContactsFragment;
    private PersonalContactsFragment mPersonalContactsFragment;
    private PhoneContactsFragment mPhoneContactsFragment;

    /**
     * Cached result of enablePersonal(0); decides whether the right tab means personal or phone
     * contacts, and is compared with fresh values to detect a change, so it should be written only
     * through checkPersonalPermission.
     */
    boolean hasPersonalPermission;

    /**
     * Kept so unregisterTabViewClickListener can detach and clear them; they are null between a
     * pause and the next resume.
     */
    OnTabClickImpl mOnTabClick;
    OnTabMoreClickImpl mOnTabMoreClick;
    MessageListenerImpl mMessageListener;

    public UCMContactsTabFragment() {
        this.hasPersonalPermission = false;
    }

    @Override
    public void callBack(boolean[] networkStatus) {
        super.callBack(networkStatus);
        // Skips the status update when the activity is gone or destroyed or the fragment is
        // detached, so late connection callbacks do nothing.
        if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
            UCMLog.d(TAG, "callBack the activity is null or destroyed, the fragment is not added ");
            return;
        }
        mNetWorkErrorView.updateStatus(networkStatus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_contacts_base, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSpace(view);
        // findView must run before initData, which uses mTabView and calls callBack, which updates
        // mNetWorkErrorView.
        findView(view);
        initData();
    }

    private void findView(View view) {
        mActionBar = view.findViewById(R.id.contact_fragment_top);
        mNetWorkErrorView = view.findViewById(R.id.no_network);
        mTabView = view.findViewById(R.id.contact_table_view);
        mTabView.setMoreMenuImageRes(R.mipmap.ic_personal_contacts_import);


        mNetWorkErrorView.setOnHorizontalLoadingCallback(()->true);

        // Sets the import button state once the views exist, before any tab is switched.
        updateImportVisible();
    }

    /**
     * 更新导入按钮可见性
     */
    private void updateImportVisible() {
        boolean enablePersonal = IMSDK.instance(mContext).enablePersonal(0);
        boolean reachMax = isReachMaxPersonalValue(false);
        // The import button is shown only when personal contacts are enabled and the right tab is
        // selected; at the limit it stays visible but is dimmed to 0.4 alpha and disabled.
        mTabView.setMoreMenu(enablePersonal && mTabView.isCurrentRight());
        mTabView.setMoreMenuAlpha(reachMax ? 0.4F : 1F);
        mTabView.setMoreMenuEnable(!reachMax);
    }

    /**
     * 检查是否达到个人联系人最大值
     */
    private boolean isReachMaxPersonalValue(boolean showToastTips) {
        IMInfoEntity info = IMSDK.instance(mContext).getInfo(0);
        // With no info the limit is 0, so even an empty list counts as reached (0 >= 0); with a
        // limit of 200, the 200th contact already reaches it.
        int max = info == null? 0 : info.getPersonalContactMax();
        boolean isReachedMax = ContactCache.newCache().getPersonalContacts().size() >= max;
        if (isReachedMax && showToastTips) {
            Toast.makeText(mContext, getString(R.string.personal_contacts_reached_max_value), Toast.LENGTH_SHORT).show();
        }

        return isReachedMax;
    }

    private boolean checkReadContactsPermission() {
        // Returns the current grant state; when not granted it starts the system request and
        // returns false, and the import resumes later from onRequestPermissionsResult.
        boolean granted = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_READ_CONTACTS_PERMISSION);
        }
        return granted;
    }

    private void toImportPhoneContacts() {
        PhoneContactsActivity.start(mContext);
    }

    public void onTabLeft() {
        updateImportVisible();
        // The left tab always shows the enterprise child regardless of the personal flag.
        switchTab(TAB_ENTERPRISE);
    }

    public void onTabRight() {
        updateImportVisible();
        switchTab(hasPersonalPermission ? TAB_PERSONAL : TAB_PHONE);
    }

    private void onTabMoreClick() {
        // The limit check runs first and may show its toast, so the permission request is made
        // only while below the limit.
        if (!isReachMaxPersonalValue(true) && checkReadContactsPermission()) {
            toImportPhoneContacts();
        }
    }

    private void initData() {
        checkTabView();
        checkPersonalPermission();
        // The fragment always opens on the enterprise tab.
        switchTab(TAB_ENTERPRISE);

        // These three registrations are undone in onDestroy.
        ContactsCache.newCache().registerSearchModeChangeListener(this);
        // Applies the current connection state at once instead of waiting for the first listener
        // callback.
        callBack(SipIMConnectManager.instance().getResumeConnectedState());
        SipIMConnectManager.instance().addSipIMConnectListener(this);

        MessageBus.getDefault().register(this);
    }

    protected void switchTab(int position) {
        L.d(TAG, "switchTab tab: %d", position);
        if (position == TAB_ENTERPRISE) {//UCM
            switchFragment(getUCMContactsFragment());
        } else if (position == TAB_PERSONAL) {//个人
            switchFragment(getPersonalContactsFragment());
        } else if (position == TAB_PHONE) {//手机
            switchFragment(getPhoneContactsFragment());
        }
    }

    private PersonalContactsFragment getPersonalContactsFragment() {
        // Lazy creation; the same instance is reused so its state survives tab switches.
        if (mPersonalContactsFragment == null) {
            mPersonalContactsFragment = PersonalContactsFragment.newInstance();
        }
        return mPersonalContactsFragment;
    }

    private PhoneContactsFragment getPhoneContactsFragment() {
        if (mPhoneContactsFragment == null) {
            mPhoneContactsFragment = PhoneContactsFragment.newInstance();
        }
        return mPhoneContactsFragment;
    }

    private UCMContactsFragment getUCMContactsFragment() {
        if (mUCMContactsFragment == null) {
            mUCMContactsFragment = UCMContactsFragment.newInstance();
        }
        return mUCMContactsFragment;
    }

    /**
     * Hiding and showing instead of replacing keeps each child's view and state alive;
     * commitAllowingStateLoss lets a switch run even after state is saved, at the cost of that
     * transaction possibly not being restored.
     */
    private void switchFragment(Fragment targetFragment) {
        if (targetFragment == null) {
            L.e(TAG, "the target fragment cannot null !!!");
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        // Adding a fragment that is already added throws an IllegalStateException, so a child seen
        // before is only shown again.
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);
        } else {
            transaction.add(R.id.container, targetFragment);
        }
        transaction.commitAllowingStateLoss();
        // Recorded right after commit, which runs asynchronously, so the next switch hides this
        // target even if the transaction has not executed yet.
        mCurrentFragment = targetFragment;
    }

    /**
     * 个人权限改变在联系人里体现 更新Tab
     * 可以统一刷新 不管有无权限
     */
    private void personalContactPermissionChanged() {
        // Refreshes the flag and titles unconditionally; the shown child is swapped only when the
        // right tab is selected, since the left tab does not depend on the flag.
        checkPersonalPermission();
        checkTabView();
        if (mTabView.isCurrentRight()) {
            switchTab(hasPersonalPermission ? TAB_PERSONAL : TAB_PHONE);
        }

        updateImportVisible();
    }

    /**
     * Re-reads the permission after the change callbacks may have been missed, and switches the
     * shown right-hand child as personalContactPermissionChanged would when it differs.
     */
    private void recheckPersonalPermission() {
        // Unlike personalContactPermissionChanged, it switches only when the flag really changed,
        // so an unchanged resume runs no transaction; callers refresh the import button
        // themselves.
        boolean last = hasPersonalPermission;
        checkPersonalPermission();
        checkTabView();
        if (last != hasPersonalPermission && mTabView.isCurrentRight()) {
            switchTab(hasPersonalPermission ? TAB_PERSONAL : TAB_PHONE);
        }
    }

    private void checkPersonalPermission() {
        // Uses the application context, so the lookup does not hold the activity.
        hasPersonalPermission = IMSDK.instance(mContext.getApplicationContext())
                .enablePersonal(0);
    }

    private void checkTabView() {
        mTabView.setLeftTitle(R.string.chat_contact_company_1);
        mTabView.setRightTitle(hasPersonalPermission ?
                R.string.chat_contact_personal_1 : R.string.phone_contact);
    }

    public boolean onBackPressed() {
        // Back handling goes to the child that matches the selected tab and the current flag, and
        // the child's return value is passed through unchanged.
        if (mTabView.isCurrentRight()) {
            if (hasPersonalPermission) {
                return getPersonalContactsFragment().onChildBackPressed();
            }

            return getPhoneContactsFragment().onChildBackPressed();
        } else {
            return getUCMContactsFragment().onChildBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag may have changed while the fragment was not resumed, so it is re-read before
        // the import button is refreshed.
        recheckPersonalPermission();
        updateImportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Work done only when the fragment becomes visible again: restore the bottom tab bar,
        // refresh the import button and flag, and reload contacts.
        if (!hidden) {
            updateImportVisible();
            visibleMainTab();
            recheckPersonalPermission();
            loadLdapAccounts();
        }
    }

    private void loadLdapAccounts() {
        L.d_debug(TAG, "load ldap account");
        // Runs every time the fragment is unhidden, so contacts are reloaded on each return to
        // this tab.
        ContactComponent.newInstance().loadAllLDAPContact(mContext);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        L.d(TAG, "onFragmentResume: ");
        visibleMainTab();
        // Listeners exist only while resumed; onFragmentPause removes them again.
        registerTabViewClickListener();
        PackageExpiredDialogCtrl.getInstance().onFragmentResumeChanged(mContext, TAG, true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        L.d(TAG, "onFragmentPause: ");
        unregisterTabViewClickListener();
        PackageExpiredDialogCtrl.getInstance().onFragmentResumeChanged(mContext, TAG, false);
    }

    private void registerTabViewClickListener() {
        // A new search component is built on each resume with this fragment as its result
        // callback.
        mSearchComponent = new SearchComponent(mContext).setOnResultCallback(this);
        // The assignment inside the call keeps the reference so the pause path can clear it.
        mTabView.setOnTabClickListener(mOnTabClick = new OnTabClickImpl(this));
        mTabView.setMenuMoreListener(mOnTabMoreClick = new OnTabMoreClickImpl(this));

        ChatManager.newInstance().registerChatMessageListener(mMessageListener = new MessageListenerImpl(this));
    }

    private void unregisterTabViewClickListener() {
        mTabView.setOnTabClickListener(null);
        // Clearing the weak reference turns any callback still queued on the old listener into a
        // no-op.
        mOnTabClick.clear();
        mOnTabClick = null;

        mTabView.setMenuMoreListener(null);
        mOnTabMoreClick.clear();
        mOnTabMoreClick = null;

        ChatManager.newInstance().unregisterChatMessageListener(mMessageListener);
        mMessageListener.clear();
        mMessageListener = null;
    }

    private void visibleMainTab() {
        // The host activity is cast to HomeActivity, so this fragment must be hosted by it.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setTableBarVisibility(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactsCache.newCache().unregisterSearchModeChangeListener(this);
        SipIMConnectManager.instance().removeSipIMConnectListener(this);
        MessageBus.getDefault().unregister(this);
    }

    @Override
    public void onSearchModeChanged(boolean searchMode) {
        changeActionBarVisible(searchMode);
    }

    private void changeActionBarVisible(boolean searchMode) {
        // Search mode hides the tab strip and turns the action bar white; leaving it restores the
        // blue background drawable.
        mTabView.setVisibility(searchMode ? View.GONE : View.VISIBLE);
        if (searchMode) {
            mActionBar.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.white));
        } else {
            mActionBar.setBackgroundResource(R.drawable.ucm_action_bar_blue_bg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again directly instead of reading grantResults.
        if (REQUEST_READ_CONTACTS_PERMISSION == requestCode) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                // 如果权限已授予，进入导入通讯录页面
                toImportPhoneContacts();
            } else {
                // boolean配备判断用户是否勾选了不再提醒
                boolean show = ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                        Manifest.permission.READ_CONTACTS);
                L.d_debug(TAG, "show: %b", show);
                // 如果已经勾选了不再提醒
                if (!show) {
                    // 弹窗提示
                    showRequestReadContactsPermissionDialog();
                }
            }
        }
    }

    private void showRequestReadContactsPermissionDialog() {
        // The negative button only dismisses; the positive one opens the app's permission
        // settings, and failures from that call are printed and swallowed.
        DefaultDialog dialog = new DefaultDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.phone_contact_permission_warning))
                .setSubMessage(mContext.getString(R.string.phone_contact_permission_settings))
                .setNegativeButtonText(mContext.getString(R.string.phone_contact_permission_settings_not)
                        , (dLg, which) -> {
                        })
                .setPositiveButtonText(mContext.getString(R.string.phone_contact_permission_settings_go)
                        , (dLg, which) -> {
                            try {
                                PermissionUtils.toPermissionSetting(mContext);
                            } catch (NoSuchFieldException | IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }).build();
        dialog.show();

    }

    /**
     * Message-bus handler for network changes; it reuses the same connection-state path as
     * initData.
     */
    @Subscribe(action = "network_changed")
    public void onNetworkConnectedChanged() {
        // Uses getContext here, while the rest of the class uses mContext.
        L.d(TAG, "onNetworkConnectedChanged available: %b", NetWorkStatusHelper.isNetAvailable(getContext()));
        callBack(SipIMConnectManager.instance().getResumeConnectedState());
    }

    /**
     * Static nested classes hold the fragment through a WeakReference, so the tab view or chat
     * manager does not keep it alive; every callback is a no-op once cleared or collected.
     */
    private static class OnTabClickImpl implements UCMTabView.OnUCMTabClickListener {
        WeakReference<UCMContactsTabFragment> reference;

        public OnTabClickImpl(UCMContactsTabFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onTabLeft() {
            if (reference != null) {
                UCMContactsTabFragment fragment = reference.get();
                if (fragment != null) {
                    fragment.onTabLeft();
                }
            }
        }

        @Override
        public void onTabRight() {
            if (reference != null) {
                UCMContactsTabFragment fragment = reference.get();
                if (fragment != null) {
                    fragment.onTabRight();
                }
            }
        }

        public void clear() {
            if (reference != null) {
                reference.clear();
            }
        }
    }

    private static class OnTabMoreClickImpl implements View.OnClickListener {
        WeakReference<UCMContactsTabFragment> reference;

        public OnTabMoreClickImpl(UCMContactsTabFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
            if (reference != null) {
                UCMContactsTabFragment fragment = reference.get();
                if (fragment != null) {
                    fragment.onTabMoreClick();
                }
            }
        }

        public void clear() {
            if (reference != null) {
                reference.clear();
            }
        }
    }

    private static class MessageListenerImpl extends AbstractChatMessageListenerImpl {
        WeakReference<UCMContactsTabFragment> reference;

        public MessageListenerImpl(UCMContactsTabFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onChangeConfig(int accountId, ChangeConfigEntity entity) {
            super.onChangeConfig(accountId, entity);
            L.d(TAG, "onChangeConfig: %s", entity);
            if (reference == null) {
                return;
            }
            UCMContactsTabFragment fragment = reference.get();
            if (fragment == null) {
                return;
            }
            boolean last = fragment.hasPersonalPermission;
            L.d(TAG, "hasPersonalPermission: %b", last);
            // A personal-contact limit above 0 counts as having personal permission; for example,
            // cached false with a new limit of 50 differs, so the refresh runs, and it then
            // re-reads the flag from the SDK rather than from this entity.
            if (last != (entity.getPersonalContactMax() > 0)) {
                fragment.personalContactPermissionChanged();
            }
        }

        @Override
        public void onLoginSuccess(int accountId, boolean isConnected) {
            super.onLoginSuccess(accountId, isConnected);
            // Only account 0 matters, matching the enablePersonal(0) calls used elsewhere.
            if (accountId != 0) {
                return;
            }
            if (reference == null) {
                return;
            }
            UCMContactsTabFragment fragment = reference.get();
            if (fragment == null) {
                return;
            }
            boolean last = fragment.hasPersonalPermission;
            // Compares the cached flag with a fresh SDK value after login, so a permission change
            // made while offline is picked up.
            if (last != IMSDK.instance(fragment.mContext).enablePersonal(accountId)) {
                fragment.personalContactPermissionChanged();
            }
        }

        @Override
        public void onPersonalContactsList(int accountId, int count, List<UCMContactAccount> list) {
            super.onPersonalContactsList(accountId, count, list);
            if (reference == null) {
                return;
            }
            UCMContactsTabFragment fragment = reference.get();
            if (fragment == null) {
                return;
            }

            // A new personal list changes the contact count, so the import button's dimmed or
            // disabled state is recomputed.
            fragment.updateImportVisible();
        }

        /**
         * Called from unregisterTabViewClickListener after the listener is unregistered from the
         * chat manager.
         */
        public void clear() {
            if (reference != null) {
                reference.clear();
            }
        }
    }
}
