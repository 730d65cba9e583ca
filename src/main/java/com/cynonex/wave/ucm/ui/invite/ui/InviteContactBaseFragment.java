/*
 * A base class for the invite screens' fragments. It subscribes to ContactComponent's
 * contact-change and LDAP search callbacks when its activity is created and unsubscribes in
 * onDestroy. Its handlers are empty, and subclasses override only the events they use. It also
 * provides shared helpers: handing a chosen host to ScheduleManager, padding the action bar below
 * the status bar, and opening search in whichever activity hosts the fragment.
 */
package com.cynonex.wave.ucm.ui.invite.ui;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactChangedListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactFavoriteListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseFavoriteContactChangedListener;
import com.cynonex.wave.ucm.contact.OnLdapSearchListener;
import com.cynonex.wave.ucm.contact.OnPersonalContactsChangeListener;
import com.cynonex.wave.ucm.contact.OnPhoneContactChangedListener;
import com.cynonex.wave.ucm.contact.OnPhoneNumberChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.ContactNumber;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wavesdk.R;

import java.util.List;
import java.util.Map;

public class InviteContactBaseFragment extends Fragment implements OnLdapSearchListener,
        OnEnterpriseContactFavoriteListener, OnPhoneNumberChangedListener,
        OnPhoneContactChangedListener, OnEnterpriseContactChangedListener,
        OnEnterpriseFavoriteContactChangedListener, OnPersonalContactsChangeListener {
    public static final String TAG = "InviteContactBaseFragment";

    /**
     * A flag for subclasses. It is volatile, so a write made on one thread is seen by others.
     */
    protected volatile boolean isInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the default from Fragment, which is null unless a subclass overrides this
        // method.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registration waits for the activity to exist and stays until onDestroy, so callbacks can
        // still arrive after onDestroyView or while the fragment is hidden under a pushed one.
        super.onActivityCreated(savedInstanceState);
        registerContactListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterContactListener();
    }

    /**
     * Sets the chosen account as host in ScheduleManager and closes the whole activity, not just
     * this fragment.
     */
    protected void onResult(UCMContactAccount account) {
        ScheduleManager.newInstance().updateHostAccount(account);
        getActivity().finish();
    }

    /**
     * Applies the status-bar style, then pads action_bar_invite, or action_bar if that is absent,
     * by the status-bar height so the content starts below it. Below KitKat no padding is added.
     */
    protected void immersionMode(View view, boolean isDarkTheme) {
        StatusBarUtil.setStatusBar(getActivity(), isDarkTheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View inviteActionBar = view.findViewById(R.id.action_bar_invite);
            if (inviteActionBar != null) {
                inviteActionBar.setPadding(0, StatusBarUtil.statusBarHeight(getActivity()), 0, 0);
            } else {
                View actionBar = view.findViewById(R.id.action_bar);
                if (actionBar != null) {
                    actionBar.setPadding(0, StatusBarUtil.statusBarHeight(getActivity()), 0, 0);
                }
            }
        }
    }

    /**
     * 注册通讯录监听
     */
    private void registerContactListener() {
        // Each register call here has a matching unregister in unregisterContactListener; a
        // listener added without one would stay attached after onDestroy.
        ContactComponent.newInstance().registerEnterpriseContactFavoriteListener(this);
        ContactComponent.newInstance().registerPhoneContactChangedListener(this);
        ContactComponent.newInstance().registerEnterpriseContactChangedListener(this);
        ContactComponent.newInstance().registerEnterpriseFavoriteContactChangedListener(this);
        ContactComponent.newInstance().registerOnPersonalContactsChangedListener(this);
        registerContactSearchListener();
        L.d_debug(TAG, "register contact listener");
    }

    /**
     * The LDAP search listener is registered in its own method, paired with
     * unregisterContactSearchListener.
     */
    private void registerContactSearchListener() {
        ContactComponent.newInstance().registerLdapSearchListener(this);
    }

    private void unregisterContactSearchListener() {
        ContactComponent.newInstance().unregisterLdapSearchListener(this);
    }

    /**
     * 移除监听通讯录监听
     */
    private void unregisterContactListener() {
        ContactComponent.newInstance().unregisterEnterpriseContactFavoriteListener(this);
        ContactComponent.newInstance().unregisterPhoneContactChangedListener(this);
        ContactComponent.newInstance().unregisterEnterpriseContactChangedListener(this);
        ContactComponent.newInstance().unregisterEnterpriseFavoriteContactChangedListener(this);
        ContactComponent.newInstance().unregisterOnPersonalContactsChangedListener(this);
        unregisterContactSearchListener();
        L.d_debug(TAG, "unregister contact listener");
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> enterpriseAccounts) {
    }

    @Override
    public void onPhoneContactChanged(List<UCMContactInfo> contactInfos) {
    }

    @Override
    public void onFavoriteSuccess(int state) {
    }

    @Override
    public void onEnterpriseFavoriteContactChanged(List<UCMContactAccount> favoriteAccounts) {
    }

    @Override
    public void onPersonalContactsChanged(List<UCMContactAccount> personalContactsAccounts) {
    }

    @Override
    public void onFailed(int failed, String message) {
    }

    @Override
    public void phoneContactNumbers(List<ContactNumber> numbers) {
    }

    @Override
    public void onLdapSearch(List<UCMContactAccount> list, Map<String, int[]> searchMap) {
    }

    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> dataList) {

    }

    protected void onSearchClick() {
        // Mode 11 maps to search mode 3, mode 10 to 4, and any other mode to 1; for example, mode
        // 9 searches with 1. A TransferActivity host uses its own search without a mode, and any
        // other host does nothing.
        if (getActivity() instanceof InviteContactActivity) {
            int searchContactMode = 1;
            if (InviteComponent.newInstance().getMode() == 11) {
                searchContactMode = 3;
            } else if (InviteComponent.newInstance().getMode() == 10) {
                searchContactMode = 4;
            }
            ((InviteContactActivity) getActivity()).toSearch(searchContactMode);
        } else if (getActivity() instanceof TransferActivity) {
            ((TransferActivity) getActivity()).toSearch();
        }
    }
}
