/*
 * Builds the root screen of a contact-invite flow, with one list of invite sources and one list of
 * organization departments. onViewCreated binds the views, registers with ChatManager and
 * MessageBus, and attaches two RecyclerViews to mInviteItems and mDepartments. It then reads the
 * arguments and checks the contacts permission. updateOptions and updateOrganization clear and
 * refill those shared lists, then notify the adapters. Resume, becoming visible, enterprise
 * contact changes, line-state events, config changes and a permission grant all trigger these
 * rebuilds. Taps either push a sub-fragment onto InviteContactActivity or switch it to a
 * department, and the listeners registered at view creation are removed in onDestroy.
 */
package com.cynonex.wave.ucm.ui.invite.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.department.UCMLdapAccountFragment;
import com.cynonex.wave.ucm.ui.invite.InviteEmailFragment;
import com.cynonex.wave.ucm.ui.invite.bean.InviteItem;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.bean.LineInviteInfo;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactMainAdapter;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

public class InviteContactMainFragment extends InviteContactBaseFragment {

    public static final String TAG = "InviteContactMainFragment";
    private TextView mActionBarTitle, mOrganizationTitle;
    private ImageButton mActionBarBack, mActionBarClose;
    private RecyclerView mRecyclerView;
    private RecyclerView mOrgRecyclerView;

    /**
     * Defaults to true and is overwritten from the "isChat" argument in initData. While true, the
     * personal, phone, LDAP, second chats and email entries are left out of the options list.
     */
    private boolean isChat = true;

    /**
     * Holds the last enablePersonal(0) result stored by updateOptions. updateConfig compares a
     * fresh result against it so the list is rebuilt only when the value differs.
     */
    private boolean hasPersonalContactsPermission = false;

    /**
     * The adapters hold these same list instances, so rebuilds clear and refill them in place
     * rather than replacing them, and each rebuild must call notifyDataSetChanged.
     */
    List<InviteItem> mInviteItems = new ArrayList<>();
    List<UCMContactDepartment> mDepartments = new ArrayList<>();

    InviteContactMainAdapter<InviteItem> mMainAdapter;
    InviteContactMainAdapter<UCMContactDepartment> mDepartAdapter;

    /**
     * Receives config changes through ChatManager; it is registered in setupListener and removed
     * in unregisterListener.
     */
    AbstractChatMessageListenerImpl messageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onChangeConfig(int type, ChangeConfigEntity changeConfigEntity) {
            super.onChangeConfig(type, changeConfigEntity);
            updateConfig(type);
        }
    };

    /**
     * Does nothing once the activity is gone or destroyed, and acts only for type 0. Because type
     * is 0 there, enablePersonal(type) is the same query updateOptions makes. For example, if the
     * stored flag is false and the SDK now returns true, the list is rebuilt and can gain the
     * personal-contacts entry.
     */
    private void updateConfig(int type) {
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
         if (type == 0) {
            boolean personalBool = IMSDK.instance(activity).enablePersonal(type);
            L.d(TAG, "hasPersonalMax: %b", personalBool);
             if (personalBool != hasPersonalContactsPermission) {
                updateOptions();
            }
        }
    }

    /**
     * Stores the chat flag in the arguments bundle, where initData reads it back.
     */
    public static InviteContactMainFragment newInstance(boolean chat) {
        InviteContactMainFragment fragment = new InviteContactMainFragment();
        Bundle args = new Bundle();
        args.putBoolean("isChat", chat);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_contact_main, container, false);
        immersionMode(view, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findView(view);

        setupListener();

        setupRecyclerView();

        initData();
    }

    private void findView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mOrgRecyclerView = view.findViewById(R.id.orgRecyclerView);
        mActionBarTitle = view.findViewById(R.id.actionbar_title);
        mActionBarBack = view.findViewById(R.id.actionbar_back);
        mActionBarClose = view.findViewById(R.id.actionbar_close);
        mOrganizationTitle = view.findViewById(R.id.tv_organization);
        L.d(TAG, "findView ");
        TextView mSearchButton = view.findViewById(R.id.search_bar_btn);

        mSearchButton.setHint(InviteComponent.newInstance().getSearchHint(getActivity()));
        // Tapping the search bar only delegates to onSearchClick.
        mSearchButton.setOnClickListener(view1 -> {
            onSearchClick();
        });
        // Marks the views as bound; onHiddenChanged refuses to refresh until this is set.
        isInit = true;
    }

    private void setupListener() {
        // The back button shows a close icon but still performs an ordinary back press on the
        // activity.
        mActionBarBack.setImageResource(R.mipmap.ic_close);
        mActionBarBack.setOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        mActionBarClose.setOnClickListener(view -> exit());

        // These two registrations pair with unregisterListener, which onDestroy calls.
        ChatManager.newInstance().registerChatMessageListener(messageListener);
        MessageBus.getDefault().register(this);
    }

    private void setupRecyclerView() {
        if (getActivity() != null) {
            // One decoration instance is added to both RecyclerViews, so both lists show the same
            // divider drawable.
            DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            Drawable drawable = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_60);
            if (drawable != null)
                decoration.setDrawable(drawable);

            mMainAdapter = new InviteContactMainAdapter<>(getActivity(), mInviteItems);
            // Positions index directly into mInviteItems because it is the adapter's own list,
            // divider rows included.
            mMainAdapter.setOnItemClickListener(position -> {
                next(mInviteItems.get(position));
            });

            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(RecyclerView.VERTICAL);

            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.setAdapter(mMainAdapter);
            mRecyclerView.setNestedScrollingEnabled(true);


            mDepartAdapter = new InviteContactMainAdapter<>(getActivity(), mDepartments);
            // A department tap hands its id to the activity through nextDepartment.
            mDepartAdapter.setOnItemClickListener(position -> {
                nextDepartment(mDepartments.get(position));
            });
            LinearLayoutManager orgManager = new LinearLayoutManager(getActivity());
            orgManager.setOrientation(RecyclerView.VERTICAL);

            mOrgRecyclerView.setLayoutManager(orgManager);
            mOrgRecyclerView.addItemDecoration(decoration);
            mOrgRecyclerView.setAdapter(mDepartAdapter);
            mOrgRecyclerView.setNestedScrollingEnabled(true);
        }
    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Falls back to true when the key is absent, matching the field default.
            isChat = arguments.getBoolean("isChat", true);
        }

        mActionBarTitle.setText(InviteComponent.newInstance().getActionTitle(getActivity()));

        checkUserPermission();
    }

    public void unregisterListener() {
        ChatManager.newInstance().unregisterChatMessageListener(messageListener);
        MessageBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are rebuilt on every resume so they reflect cache changes made while the
        // fragment was paused.
        updateOptions();
        updateOrganization();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d(TAG, "isAdd %b, hidden %b, isInit: %b", isAdded(), hidden, isInit);
        // Before findView has run the views are null, so hidden-state changes are ignored until
        // isInit is set.
        if (!isAdded() || !isInit) {
            L.d(TAG, "fragment is not add ");
            return;
        }
        if (!hidden) {
            updateOptions();
            updateOrganization();
        }
    }

    /**
     * Rebuilds the department list from the root department's tree and filters it through
     * enableDepartment. In mode 11 it also drops departments whose device id differs from the
     * local one.
     */
    private void updateOrganization() {
        mDepartments.clear();
        long deviceId = IMContactCache.instance().getLocalDeviceId();
        long departId = ContactCache.newCache().getRootDepartId();
        ArrayList<UCMContactDepartment> departmentTree = ContactCache.newCache().getDepartmentTree(departId);

        // An empty tree yields one placeholder department with id and device id -1. The
        // organization section therefore stays visible, and tapping the placeholder passes -1 to
        // switchDepartment.
        if (departmentTree.isEmpty()) {
            UCMContactDepartment department = new UCMContactDepartment();
            department.setDeviceId(-1L);
            department.setId(-1L);
            mDepartments.add(department);
        }else {
            for (UCMContactDepartment department : departmentTree) {
                if (enableDepartment(department, deviceId)){
                    // in mode 11 only departments of the local device are listed
                    if (InviteComponent.newInstance().getMode() == 11) {
                        // getDeviceId returns a boxed Long, so longValue forces a numeric
                        // comparison rather than a reference one.
                        if (department.getDeviceId().longValue() == deviceId) {
                            mDepartments.add(department);
                        }
                    }else {
                        mDepartments.add(department);
                    }
                }

            }
        }



        // The section title and list are hidden together, which happens only when a non-empty tree
        // is filtered down to nothing.
        mOrganizationTitle.setVisibility(mDepartments.isEmpty() ? View.GONE : View.VISIBLE);
        mOrgRecyclerView.setVisibility(mDepartments.isEmpty() ? View.GONE : View.VISIBLE);
        if (mDepartAdapter != null) {
            mDepartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Decides visibility by the strategy code from ContactHelper. An empty code or "1" shows every
     * department, and "4" shows only departments on the given device. "3" shows the user's own
     * department or one that lists it among its children. "5" shows custom-listed departments,
     * departments with child accounts, or those ContactHelper.isContainsDepartment accepts. Any
     * other code hides the department. For example, with strategy "4", deviceId 5 and a department
     * on device 7, the result is false.
     */
    private boolean enableDepartment(UCMContactDepartment department, long deviceId) {
        UCMContactAccount account = ContactCache.newCache().getMeAccount();
        // This block only logs when the user's own account has contacts disabled; it does not
        // affect the return value.
        if (department.getDeviceId() == deviceId) {
            if (account.getEnableContact() == 0) {
                L.d(TAG, "my account is enableWave is disabled");
            }
        }

        //departStrategy refer ContactHelper
        String departStrategy = ContactHelper.departmentStrategy(getActivity());
        if (TextUtils.isEmpty(departStrategy)) {
            return true;
        }

        if ("1".equals(departStrategy)) {
            return true;
        }else if ("4".equals(departStrategy)) {
            return deviceId == department.getDeviceId();
        }else if ("3".equals(departStrategy)) {
            long deptId = account.getDeptId();
            UCMContactDepartment myDepart = ContactCache.newCache().getDepartment(deptId);
            // A direct match on the user's own department id shows it without looking at children.
            if (department.getId() == deptId) {
                return true;
            }
            // department is children
            List<UCMContactDepartment> departmentChildren = ContactCache.newCache().getDepartmentChildren(department.getId());
            // Here a parent department is shown because the user's department is one of its
            // children.
            if (departmentChildren.contains(myDepart)) {
                return true;
            }
        }else if ("5".equals(departStrategy)) {
            List<Long> customDepartIds = ContactHelper.visibleDepartmentIds(getActivity());
            if (customDepartIds.contains(department.getId())) {
                L.d(TAG, "custom departIds contains the departId ");
                return true;
            }
            //check department can show or not
            List<UCMContactAccount> departHasEnableAccount = ContactCache.newCache().getDepartmentChildrenAccounts(department.getId());

            // A department with any child accounts is shown even when it is not in the custom
            // list.
            if (!departHasEnableAccount.isEmpty()) {
                L.d(TAG, "the department has enable contacts ");
                return true;
            }

            return ContactHelper.isContainsDepartment(department, customDepartIds);
        }

        return false;
    }

    /**
     * Rebuilds the options list in this order: call lines, personal contacts, phone contacts,
     * favorites, chats, LDAP, second chats, email, then an optional divider. personalContactIndex
     * records how many call-line rows lead the list, so the divider can be inserted right after
     * them.
     */
    private void updateOptions() {
        int personalContactIndex = -1;
        boolean hasContactPermission = hasReadContactPermission();
        L.d(TAG, "updateOptions: %b", hasContactPermission);
        mInviteItems.clear();
        if (InviteComponent.newInstance().isShowCallLine()) {
            // One row of type 7 is made for each N-way line of the current line id. next has no
            // case for 7, so tapping these rows does nothing here.
            List<LineObj> linesObjs = LineStatusBase.instance().getNWayLines(InviteComponent.newInstance().getLineId());
            for (LineObj lineObj : linesObjs) {
                InviteItem item = new InviteItem(lineObj.getCallerName(), R.mipmap.ic_nway_call_line, 7);
                item.setCallerNumber(lineObj.getCallerNumber());
                item.setViewType(3);
                LineInviteInfo inviteInfo = LineInviteInfo.newBuilder()
                        .lineId(lineObj.getLineId())
                        .callerName(lineObj.getCallerName())
                        .callerNumber(item.getCallerNumber())
                        .connectingTimestamp(lineObj.getConnectingTimestamp())
                        .account(lineObj.mCompanyContact)
                        .contact(lineObj.getContactInfo())
                        .isLiveChat(lineObj.isLiveChat())
                        .build();
                item.setInviteInfo(inviteInfo);
                mInviteItems.add(item);
            }
            if (!mInviteItems.isEmpty()) {
                // Negating Long.compare sorts newest connection first; timestamps 100, 300 and 200
                // end up ordered 300, 200, 100.
                mInviteItems.sort((left, right) -> -Long.compare(left.getInviteInfo().getConnectingTimestamp(),
                        right.getInviteInfo().getConnectingTimestamp()));
                personalContactIndex = mInviteItems.size();
            } else {
                personalContactIndex = -1;
            }
        }

        //only show favorites
        if (InviteComponent.newInstance().isChoiceHost()) {
            if (!ContactCache.newCache().getFavoriteAccounts().isEmpty()) {
                InviteItem inviteItem1 = new InviteItem(getString(R.string.chat_contact_favorites), R.mipmap.ic_contact_icon_favorites, 1);
                mInviteItems.add(inviteItem1);
            }
        } else {
            if (!isChat && InviteComponent.newInstance().getMode() != 11) {
                hasPersonalContactsPermission = IMSDK.instance(getActivity()).enablePersonal(0);
                boolean contactsNotEmpty = !ContactCache.newCache().getPersonalContacts().isEmpty();
                // The personal entry needs both the SDK permission and at least one cached
                // personal contact.
                if (hasPersonalContactsPermission && contactsNotEmpty) {
                    InviteItem inviteItem = new InviteItem(getString(R.string.chat_contact_personal),
                            R.mipmap.ic_invite_personal_contact, 6);
                    mInviteItems.add(inviteItem);
                }

                if (hasContactPermission) {
                    InviteItem item = new InviteItem(getString(R.string.phone_contact), 
                            R.mipmap.ic_invite_phone, 3);
                    mInviteItems.add(item);
                }
            }

            if (!ContactCache.newCache().getFavoriteAccounts().isEmpty()) {
                InviteItem inviteItem1 = new InviteItem(getString(R.string.chat_contact_favorites), R.mipmap.ic_contact_icon_favorites, 1);
                mInviteItems.add(inviteItem1);
            }

            // Modes 0, 1 and 6 add a chats entry when any group session exists, whatever isChat
            // is.
            if (InviteComponent.newInstance().getMode() == 1 ||
                    InviteComponent.newInstance().getMode() == 0 ||
                    InviteComponent.newInstance().getMode() == 6) {
                if (!SessionCache.newCache().getAllGroupSession().isEmpty()) {
                    InviteItem chatItem = new InviteItem(getString(R.string.chat_search_tabs_2), R.mipmap.ic_contact_icon_chat, 4);
                    mInviteItems.add(chatItem);
                }
            }


            if (!isChat && InviteComponent.newInstance().getMode() != 11) {
                if (!ContactCache.newCache().getLdapAccounts().isEmpty()) {
                    InviteItem ladpContactsItem = new InviteItem(getString(R.string.account_type_ldap), R.mipmap.ic_contact_ladp, 2);
                    mInviteItems.add(ladpContactsItem);
                }

                if (!SessionCache.newCache().getAllGroupSession().isEmpty()) {
                    InviteItem chatItem = new InviteItem(getString(R.string.chat_search_tabs_2), R.mipmap.ic_contact_icon_chat, 4);
                    mInviteItems.add(chatItem);
                }

                if (allowEmailInvite()) {
                    InviteItem emailItem = new InviteItem(getString(R.string.schedule_invite_email), R.mipmap.ic_schedule_invite_email, 5);
                    mInviteItems.add(emailItem);
                }
            }
        }
        // divider between the call lines and the other options
        if (mInviteItems.size() > personalContactIndex && personalContactIndex > 0) {
            InviteItem inviteItem = new InviteItem();
            inviteItem.setViewType(2);
            mInviteItems.add(personalContactIndex, inviteItem);
        }

        // Required because the adapter's list was changed in place.
        mMainAdapter.notifyDataSetChanged();
    }

    /**
     * A Vpk component never allows email invites. Mode 9 allows them even during a meeting, and
     * other modes allow them only outside a meeting.
     */
    private boolean allowEmailInvite() {
        int mode = InviteComponent.newInstance().getMode();
        if (InviteComponent.newInstance().isVpk()) {
            return false;
        }

        if (mode == 9) {
            return true;
        }


        return !InviteComponent.newInstance().inMeeting();
    }

    /**
     * Opens a sub-fragment by item type: 2 LDAP (a VPK variant when isVpk), 3 phone, 5 email, 1
     * favorites, 4 chats and 6 personal. Any other type, such as call lines or the divider, falls
     * through the switch with no action.
     */
    private void next(InviteItem item) {
         if (getActivity() == null || !(getActivity() instanceof InviteContactActivity))
             return;
        InviteContactActivity activity = (InviteContactActivity) getActivity();
        switch (item.getType()) {
            case 2:
                if (InviteComponent.newInstance().isVpk()){
                    activity.push(UCMLdapAccountFragment.
                            newInstance(true, true, true, UCMLdapAccountFragment.ShowMode.VPK),true);
                }else {
                    activity.push(UCMLdapAccountFragment.
                            newInstanceInInvite(), true);
                }
                break;
            case 3:
                activity.push(InviteContactPhoneFragment.newInstance(), true);
                break;
            case 5:
                activity.push(new InviteEmailFragment(), true);
                break;
            case 1:
                activity.push(InviteContactFavFragment.newInstance(), true);
                break;
            case 4:
                // -1L is passed as the chat fragment's argument.
                activity.push(InviteContactChatFragment.newInstance(-1L), true);
                break;
            case 6:
                activity.push(InviteContactPersonalFragment.newInstance(), true);
                break;
        }
    }

    private void exit() {

    }

    /**
     * Asks PermissionManage about READ_CONTACTS. The callback rebuilds the options only when every
     * requested permission comes back, here exactly one. updateOptions then reads the grant itself
     * through hasReadContactPermission.
     */
    private void checkUserPermission() {
        ArrayList<String> permissions = new ArrayList<>();

        permissions.add(Manifest.permission.READ_CONTACTS);

        PermissionManage.instance().hasPermission(getActivity(), permissions,
                (permissionList) -> {
                    L.d(TAG, "onPermissionGrand: ");
                    if (permissionList.size() == permissions.size()) {
                        updateOptions();
                    }
                });
    }

    /**
     * Queries the platform directly, so it reflects the current grant regardless of what
     * PermissionManage reported.
     */
    private boolean hasReadContactPermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hands the department id to the activity, which switches its view; the placeholder department
     * passes -1.
     */
    private void nextDepartment(UCMContactDepartment department) {
        if (getActivity() != null) {
            InviteContactActivity activity = (InviteContactActivity) getActivity();
            activity.switchDepartment(department.getId());
        }
    }

    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> changeAccounts) {
        super.onEnterpriseContactChanged(changeAccounts);
        updateOptions();
        updateOrganization();
    }

    /**
     * Triggered by the "line_state_changed" action posted on MessageBus. Only the options list is
     * rebuilt, since the call-line rows live there.
     */
    @Subscribe(action = "line_state_changed")
    public void onReceiveLineStateChanged() {
        L.d(TAG, "onReceiveLineStateChanged: ");
        updateOptions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterListener();
    }
}
