/*
 * Shows, edits and saves the list of meeting invitees while a meeting is being scheduled, edited
 * from its detail screen, or used for an immediate invite. On resume or when the fragment is shown
 * again, updateMemberList turns the members held by ScheduleManager into accounts and phone
 * contacts using ContactCache lookups. updateInviteBean then turns those into InviteBeans and
 * stores them in InviteCache, and update copies InviteCache back into mInviteBeans for the
 * adapter. Removing an invitee or editing its email writes back to InviteCache, and then to
 * ScheduleManager or the rebuilt InviteCache lists. The chat listener is registered in
 * onViewCreated and unregistered in onDestroy.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactSelectedAdapter;
import com.cynonex.wave.ucm.ui.meeting.MeetingDetailActivity;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleResult;
import com.cynonex.wave.ucm.ui.schedule.model.IScheduleMeetingView;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.schedule.util.ScheduleHelper;
import com.cynonex.wave.ucm.ui.schedule.widget.EditEmailDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Also receives the adapter's remove and edit callbacks and the email dialog's result, and all of
 * them change mInviteBeans by position.
 */
public class ScheduleInviteesFragment extends ScheduleBaseFragment implements EditEmailDialog.OnEditListener
                                                                             , InviteContactSelectedAdapter.OnItemRemoveClickListener
                                                                             , InviteContactSelectedAdapter.OnItemEditClickListener {

    /**
     * Shown when at least one invitee's email fails ScheduleHelper.checkEmailFormat, and hidden
     * otherwise.
     */
    TextView mEmailErrorReminderTv;

    private static final String TAG = "ScheduleInviteesFragment";
    /**
     * Passed to the adapter's constructor, and afterwards only changed in place by clear, addAll
     * and remove rather than replaced. Positions in it are the positions the adapter's callbacks
     * report.
     */
    List<InviteBean> mInviteBeans = new ArrayList<>();
    InviteContactSelectedAdapter mSelectedAdapter;
    RecyclerView recyclerView;
    /**
     * Index of the bean whose email dialog is open. onItemEdit sets it and onEditEmail reads it.
     * It stays -1 until the first edit.
     */
    private int sCurrentPosition = -1;

    private UCMLoading mLoading;

    /**
     * True when the host is ScheduleMeetingActivity or MeetingDetailActivity, and it controls
     * whether the add controls are shown.
     */
    private boolean isSchedule = false;

    /**
     * True only when the host is MeetingDetailActivity. Save then goes to the server instead of
     * just returning, and an empty list does not close the screen.
     */
    private boolean isMeetingDetailEdit = false;

    private EditEmailDialog editEmailDialog;

    /**
     * Read from the fragment arguments in setupArgs, so it is false for the no-argument factory.
     */
    private boolean isNowInvite = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Decided here from the host activity's type so the flags are ready before findView sets
        // visibilities.
        isMeetingDetailEdit = (activity instanceof MeetingDetailActivity);
        isSchedule = (activity instanceof ScheduleMeetingActivity || isMeetingDetailEdit);
        Log.i(TAG,"onAttach: "+isSchedule);
    }


    public static ScheduleInviteesFragment newInstance() {
        return new ScheduleInviteesFragment();
    }

    /**
     * Stores the flag under the key "isNowInvite", which setupArgs reads back with a default of
     * false.
     */
    public static ScheduleInviteesFragment newInstance(boolean isNowInvite){
        ScheduleInviteesFragment fragment = new ScheduleInviteesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNowInvite",isNowInvite);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_schedule_invitee, container, false);

        setSpace(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before findView, because the visibility of the add button and the selected
        // label depends on isNowInvite.
        setupArgs();

        // findView later replaces this menu text with the save string and makes the menu visible.
        initActionBar(view, mActivity.getString(R.string.schedule_meeting_invitees), mActivity.getString(R.string.ok));

        findView(view);
    }

    private void findView(@NonNull View view) {

        mEmailErrorReminderTv = view.findViewById(R.id.tv_email_error_reminder);

        recyclerView = view.findViewById(R.id.recyclerView);
        TextView addInviteeTv = view.findViewById(R.id.btn_add_invitee);
        TextView selectedTv = view.findViewById(R.id.tv_selected);
        TextView actionBarMenu = view.findViewById(R.id.actionbar_menu);
        actionBarMenu.setText(R.string.save);

        // The loading dialog is shown and dismissed by the save callbacks in
        // saveEditMeetingDetail.
        mLoading = new UCMLoading(mActivity,null);

        actionBarMenu.setVisibility(View.VISIBLE);

        addInviteeTv.setOnClickListener(this);
        // The add button and the selected label appear only when scheduling, editing from meeting
        // detail, or inviting immediately.
        addInviteeTv.setVisibility((isSchedule||isNowInvite) ? View.VISIBLE : View.GONE);

        selectedTv.setVisibility((isSchedule||isNowInvite) ? View.VISIBLE : View.GONE);

        editEmailDialog = new EditEmailDialog(mActivity);

        // The dialog window may be null, so the transparent background is set only when a window
        // exists.
        if (editEmailDialog.getWindow() != null) {
            editEmailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        editEmailDialog.setOnEditListener(this);

        mSelectedAdapter = new InviteContactSelectedAdapter(mActivity, mInviteBeans);
        mSelectedAdapter.setOnItemRemoveClickListener(this);
        mSelectedAdapter.setOnItemEditClickListener(this);
        mSelectedAdapter.setEditEmail(true);
        mSelectedAdapter.setShowWorkStatus(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);

        // Falls back to the decoration's default divider if this drawable cannot be loaded.
        Drawable divider = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_60);
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(mSelectedAdapter);
    }

    private void setupArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isNowInvite = bundle.getBoolean("isNowInvite",false);

            L.d(TAG,"isNowInvite: %b",isNowInvite);
        }

        // This registration is paired with the unregister call in onDestroy.
        ChatManager.newInstance().registerChatMessageListener(messageListener);
    }


    @Override
    protected void onActionBarMenuClick() {
        super.onActionBarMenuClick();

        L.d_debug(TAG,"isMeetingDetailEdit: %b",isMeetingDetailEdit);

        L.d_debug(TAG, "onActionBarMenuClick: %d"
                , InviteCache.newCache().getEditEmailMap().size());

        // Only when editing from meeting detail are changes sent to the server right away.
        // Otherwise going back leaves them in ScheduleManager and InviteCache for the host
        // activity.
        if (isMeetingDetailEdit) {

            // Clearing first means ScheduleManager's edited emails end up exactly equal to
            // InviteCache's map, and keys removed in the cache do not survive.
            ScheduleManager.newInstance().getEditEmail().clear();
            ScheduleManager.newInstance().updateEditEmails(InviteCache.newCache().getEditEmailMap());
            saveEditMeetingDetail();

        } else {
            getActivity().onBackPressed();
        }
    }

    private void saveEditMeetingDetail(){
        L.d_debug(TAG,"edit meeting detail ");
        // Only the success, loading and failure callbacks matter here, so the two meeting room
        // callbacks are left empty.
        ScheduleComponent.save(mActivity, new IScheduleMeetingView() {
            @Override
            public void onUpdateOfflineMeetingRooms(List<OfflineConferenceTime.OfflineTimeEntity> offlineTime) {

            }

            @Override
            public void onUpdateMeetingRooms(AllConferenceExtensionEntity extension) {

            }

            @Override
            public void onScheduleSuccess(ScheduleResult message) {
                // The save is asynchronous, so the activity may already be gone when the result
                // arrives, and touching the dialog or views then is skipped.
                if (mActivity == null || mActivity.isDestroyed()) {
                    return;
                }
                mLoading.dismiss();

                ((MeetingDetailActivity)mActivity).notifyMeetingDetailChange();

                mActivity.onBackPressed();
            }

            @Override
            public void showLoading() {
                mLoading.show();
            }

            @Override
            public void onFailed(String error, int errorCode) {
                if (mActivity == null || mActivity.isDestroyed()) {
                    return;
                }
                mLoading.dismiss();
                // The numeric error code is turned into a message through ErrorCode before it is
                // shown.
                showToat(ErrorCode.getError(mActivity, errorCode));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.btn_add_invitee) {
            addInvitee();

        }
    }

    private void addInvitee() {
        // Hands InviteCache a copy of the current beans before the picker starts, so the picker
        // and this screen share the same selection.
        InviteCache.newCache().updateInviteBeans(new ArrayList(mInviteBeans));
        // Mode 4 is used for an immediate invite and mode 3 otherwise.
        InviteData inviteData = new InviteData.Builder().mode(isNowInvite?4:3).build();
        InviteContactActivity.start(getActivity(), inviteData);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on resume picks up whatever the picker left in InviteCache after returning
        // from InviteContactActivity.
        updateMemberList();
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // This callback can arrive while the fragment is detached, when the views and adapter may
        // not be usable.
        if (!isAdded()){
            L.d(TAG,"fragment is not add ");
            return;
        }

        if (!hidden){
            updateMemberList();
            update();
        }
    }

    private void updateMemberList() {

        // The conversion runs only while ScheduleManager holds no accounts and no contacts. Each
        // run appends to those lists, so a second run would duplicate every invitee.
        if (ScheduleManager.newInstance().getAccounts().size() > 0 || ScheduleManager.newInstance().getContacts().size() > 0) {
            Log.i(TAG,"has already match UCM account or phone contact (〃'▽'〃)");
            return;
        }

        if (isNowInvite){
            L.w(TAG,"this is now invite");
            return;
        }

        // A working copy that the loop drains from the front. It is always empty afterwards, so
        // the final updateScheduleMembers call receives an empty list.
        List<MembersEntity> remains = new ArrayList<>(ScheduleManager.newInstance().getScheduleMembers());
        // parse members to ucm contact account

        L.i(TAG, "updateMemberList ");

        // When editing from meeting detail, earlier invite state is dropped so the beans built
        // below are the only ones.
        if (isMeetingDetailEdit){
            InviteCache.newCache().clear();
        }

        ArrayList<UCMContactAccount> accountList = new ArrayList<>();
        ArrayList<UCMContactInfo> contactInfos = new ArrayList<>();

        // Snapshot copies of the ContactCache maps, so later changes to the cache do not affect
        // this pass.
        Map<String, UCMContactInfo> contactMap = new HashMap<>(ContactCache.newCache().getContactMap());
        Map<String, UCMContactAccount> ucmAccountMap = new HashMap<>(ContactCache.newCache().getUcmAccountMap());
        Map<String, UCMContactAccount> ucmPhoneNumbersMap = new HashMap<>(ContactCache.newCache().getUcmAccountPhoneNumbers());
        Map<String, UCMContactAccount> LDapMap = new HashMap<>(ContactCache.newCache().getLDAPMap());
        Map<String, UCMContactAccount> personalPhones = new HashMap<>(ContactCache.newCache().getPersonalPhoneMap());
        // Family numbers are merged into the personal map; on a shared number the family entry
        // wins because putAll overwrites.
        personalPhones.putAll(ContactCache.newCache().getPersonalFamilyMap());

        while (remains.size() > 0) {
            MembersEntity entity = remains.remove(0);
            String number = entity.getMember_extension();
            UCMContactAccount account;
            String location = entity.getLocation();
            // Each location picks its own lookup: "local" tries UCM accounts, then UCM phone
            // numbers; "remote" tries LDAP, then UCM accounts; "personal" tries personal phone and
            // family numbers. Unmatched local, remote and personal members are kept as external accounts.
            if ("local".equals(location)) {
                account = ucmAccountMap.get(number);

                if (account == null) {
                    account = ucmPhoneNumbersMap.get(number);
                }

                if (account != null) {
                    // Works on a clone, so setting the number type and email does not change the
                    // account held in the ContactCache map.
                    UCMContactAccount contactAccount = account.clone();
                    contactAccount.setNumberType(ContactHelper.getNumberType(contactAccount, number));
                    addCheckedAccount(entity, contactAccount, accountList);
                } else {
                    addCheckedAccount(entity, null, accountList);
                }

            } else if ("remote".equals(location)) {
                account = LDapMap.get(number);
                if (account == null) {
                    account = ucmAccountMap.get(number);
                }
                if (account != null) {
                    UCMContactAccount contactAccount = account.clone();
                    contactAccount.setNumberType(ContactHelper.getNumberType(contactAccount, number));
                    addCheckedAccount(entity, contactAccount, accountList);
                } else {
                    addCheckedAccount(entity, null, accountList);
                }

            } else if ("personal".equals(location)) {
                account = personalPhones.get(number);

                if (account != null) {
                    UCMContactAccount contactAccount = account.clone();
                    contactAccount.setNumberType(ContactHelper.getNumberType(contactAccount, number));
                    addCheckedAccount(entity, contactAccount, accountList);
                } else {
                    addCheckedAccount(entity, null, accountList);
                }
            } else if ("special".equals(location)) {
                // Special members are looked up among phone contacts by their number.
                UCMContactInfo contactInfo = contactMap.get(number);
                if (contactInfo != null) {
                    L.i(TAG, "info: %s", contactInfo.toString());
                    contactInfo = contactInfo.clone();
                    String name = ContactHelper.fullName(entity.getFirst_name(), entity.getLast_name());
                    if (!TextUtils.isEmpty(name)) {
                        contactInfo.setDisplayName(name);
                    }
                    contactInfo.setEmail(entity.getEmail());
                    // findContact matches by contact id. If this contact is already listed,
                    // another clone carrying this member's number is added. For example, contact
                    // id 7 arriving with numbers A and then B yields two entries, the second with
                    // its phone number set to B.
                    if (!findContact(contactInfo)) {
                        ScheduleManager.newInstance().getContacts().add(contactInfo);
                        contactInfos.add(contactInfo);
                    } else {
                        UCMContactInfo clone = contactInfo.clone();
                        clone.setPhoneNumber(number);
                        ScheduleManager.newInstance().getContacts().add(clone);
                        contactInfos.add(clone);
                    }
                } else {
                    // A special member with no matching phone contact becomes an account_unknown
                    // account that keeps the member's name, extension and email.
                    UCMContactAccount contactAccount = new UCMContactAccount();
                    contactAccount.setFirstName(entity.getMember_name());
                    contactAccount.setSection("#");
                    contactAccount.setExtension(entity.getMember_extension());
                    contactAccount.setAccount_type("account_unknown");
                    contactAccount.setEmail(entity.getEmail());
                    ScheduleManager.newInstance().getAccounts().add(contactAccount);
                    accountList.add(contactAccount);
                }
            } else {
                // Members with any other location get the same account_unknown treatment as
                // unmatched special members.
                UCMContactAccount contactAccount = new UCMContactAccount();
                contactAccount.setFirstName(entity.getMember_name());
                contactAccount.setSection("#");
                contactAccount.setExtension(entity.getMember_extension());
                contactAccount.setAccount_type("account_unknown");
                contactAccount.setEmail(entity.getEmail());

                ScheduleManager.newInstance().getAccounts().add(contactAccount);

                accountList.add(contactAccount);
            }
        }

        // Email-only invitees from ScheduleManager are appended after the accounts and contacts.
        updateInviteBean(accountList, contactInfos, new ArrayList<>(ScheduleManager.newInstance().getEmailEntities()));
        ScheduleManager.newInstance().updateScheduleMembers(remains);
    }

    /**
     * Linear scan of ScheduleManager's contacts, comparing contact ids; an empty list returns
     * false.
     */
    private boolean findContact(UCMContactInfo contactInfo) {
        List<UCMContactInfo> cacheInfos = ScheduleManager.newInstance().getContacts();
        for (UCMContactInfo cacheInfo : cacheInfos) {
            if (cacheInfo.getContactId() == contactInfo.getContactId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A matched account gets the member's email and is added to both ScheduleManager and the local
     * list. A null account becomes an external entry with an empty full name, the member's
     * extension and the member's email.
     */
    private void addCheckedAccount(MembersEntity entity, UCMContactAccount contactAccount, ArrayList<UCMContactAccount> accounts) {
        if (contactAccount != null) {
            contactAccount.setEmail(entity.getEmail());
            ScheduleManager.newInstance().getAccounts().add(contactAccount);
            accounts.add(contactAccount);

            // Only the first admin member ("yes") seen while ScheduleParameter has no host account
            // becomes host. For example, with admins X then Y and no host, X is chosen, as long as
            // the host account is in place when Y is checked.
            if ("yes".equals(entity.getIs_admin()) && ScheduleParameter.newInstance().getHostAccount() == null) {
                ScheduleManager.newInstance().updateHostAccount(contactAccount);
            }
        } else {
            UCMContactAccount account1 = new UCMContactAccount();
            account1.setFullname("");
            account1.setSection("#");
            account1.setExtension(entity.getMember_extension());
            account1.setEmail(entity.getEmail());
            account1.setExternal(true);
            ScheduleManager.newInstance().getAccounts().add(account1);
            accounts.add(account1);
        }
    }


    /**
     * Rebuilds the beans in a fixed order: accounts as type 0, contacts as type 1, then emails as
     * type 2. A copy is stored in InviteCache, and update reads it back from there.
     */
    private void updateInviteBean(ArrayList<UCMContactAccount> accounts, ArrayList<UCMContactInfo> contactInfos, ArrayList<EmailEntity> emails) {
        mInviteBeans.clear();

        for (UCMContactAccount acc : accounts) {
            mInviteBeans.add(new InviteBean(0,acc));
        }

        for (UCMContactInfo info : contactInfos) {
            mInviteBeans.add(new InviteBean(1,info));
        }

        for (EmailEntity emailEntity : emails) {
            mInviteBeans.add(new InviteBean(2,emailEntity));
        }

        InviteCache.newCache().updateInviteBeans(new ArrayList<>(mInviteBeans));
    }

    private void update(){

        // InviteCache is the source for the displayed list; it is rebuilt from ScheduleManager
        // only when empty, and then copied into mInviteBeans.
        if (InviteCache.newCache().getInviteBeans().size()==0){
            updateInviteBean(new ArrayList<>(ScheduleManager.newInstance().getAccounts())
                , new ArrayList<>(ScheduleManager.newInstance().getContacts())
                , new ArrayList<>(ScheduleManager.newInstance().getEmailEntities()));
        }

        mInviteBeans.clear();
        mInviteBeans.addAll(InviteCache.newCache().getInviteBeans());

        mSelectedAdapter.notifyDataSetChanged();

        showEmailErrorReminder();
    }

    private void showEmailErrorReminder(){
        boolean correct = checkAllContactEmail();

        mEmailErrorReminderTv.setVisibility(correct?View.GONE:View.VISIBLE);
    }

    private boolean checkAllContactEmail(){
        boolean correct = true;

        for (InviteBean inviteBean : mInviteBeans) {
            int type = inviteBean.getType();
            // Only account, contact and email beans are checked, and other types are ignored.
            if (type == 0 || 1 == type || 2 == type) {
                String email = inviteBean.getEditEmail();
                if (TextUtils.isEmpty(email)) {
                    if (inviteBean.getAccount() != null) {
                        email = inviteBean.getAccount().getEmail();
                    } else if (inviteBean.getContact() != null) {
                        email = inviteBean.getContact().getEmail();
                    } else if (inviteBean.getEmail() != null) {
                        email = inviteBean.getEmail().getEmail();
                    }
                }
                if (!ScheduleHelper.checkEmailFormat(email)) {
                    correct = false;
                    break;
                }
            }
        }

        L.d_debug(TAG,"checkAllContactEmail: %b",correct);


        return correct;
    }

    /**
     * Kept in a field so the same instance can be unregistered in onDestroy.
     */
    AbstractChatMessageListenerImpl messageListener = new AbstractChatMessageListenerImpl() {

        @Override
        public void onAccountStatusChanged() {
            super.onAccountStatusChanged();

            L.d(TAG, "onAccountStatusChanged");

            updateAccountStatus();
        }

        @Override
        public void onAccountsChanged() {
            super.onAccountsChanged();

            updateAccounts();
        }
    };

    private void updateAccountStatus() {

        Activity a = getActivity();
        if (a == null || a.isDestroyed()) {
            //此时Activity已释放资源(回收)
            return;
        }

        // Only the visible range is rebound, and the payload lets the adapter refresh just the
        // status part of each row.
        int[] range = ViewUtil.calculateNotifyRange(recyclerView);
        mSelectedAdapter.notifyItemRangeChanged(range[0], range[1], "notify_status_changed");
    }

    private void updateAccounts() {

        // Accounts no longer found in ContactCache are downgraded to account_unknown with their
        // department and title cleared. Personal accounts are checked against personal contacts,
        // and others against all accounts. This runs before the activity check, so the data
        // changes even when nothing can be redrawn.
        for (InviteBean inviteBean : mInviteBeans) {

            if (inviteBean.getType() == 0) {
                if (ContactHelper.isPersonal(inviteBean.getAccount())) {
                    if (!ContactCache.newCache().getPersonalContacts().contains(inviteBean.getAccount())) {
                        inviteBean.getAccount().setAccount_type("account_unknown");
                        inviteBean.getAccount().setDeptId(-1L);
                        inviteBean.getAccount().setTitle("");
                        inviteBean.getAccount().setDepartment("");
                    }
                } else {

                    if (!ContactCache.newCache().getAllAccounts().contains(inviteBean.getAccount())) {
                        inviteBean.getAccount().setAccount_type("account_unknown");
                        inviteBean.getAccount().setDeptId(-1L);
                        inviteBean.getAccount().setTitle("");
                        inviteBean.getAccount().setDepartment("");
                    }
                }
            }
        }

        Activity a = getActivity();
        if (a == null || a.isDestroyed()) {
            //此时Activity已释放资源(回收)
            return;
        }
        mSelectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ChatManager.newInstance().unregisterChatMessageListener(messageListener);
    }

    private void updateAdapter(){
        mSelectedAdapter.notifyDataSetChanged();

        // Removing the last invitee closes the screen, except when editing from meeting detail,
        // where an empty list can still be saved.
        if (mSelectedAdapter.getItemCount()==0&&!isMeetingDetailEdit){
            getActivity().onBackPressed();
        }
        showEmailErrorReminder();
    }

    private void showEditEmailDialog(String email) {
        editEmailDialog.setEdtEmail(email);
        editEmailDialog.show();
    }

    @Override
    public void onEditEmail(String email) {

        if (editEmailDialog != null){
            editEmailDialog.dismiss();
        }
        // The position comes from the preceding onItemEdit. Account and contact edits are recorded
        // in InviteCache's edit map under their unique keys. An email entity is changed directly
        // and gets no map entry.
        int type = mInviteBeans.get(sCurrentPosition).getType();
        if (type==0){
            mInviteBeans.get(sCurrentPosition).setEditEmail(email);
            InviteCache.newCache().updateEditEmail(ContactHelper.uniqueKey(mInviteBeans.get(sCurrentPosition).getAccount()),email);

        }else if (type == 1) {
            mInviteBeans.get(sCurrentPosition).setEditEmail(email);
            InviteCache.newCache().updateEditEmail(ContactHelper.uniqueContactId(mInviteBeans.get(sCurrentPosition).getContact()),email);
        } else if (type == 2){
            mInviteBeans.get(sCurrentPosition).getEmail().setEmail(email);
        }

        L.d_debug(TAG,"onEditEmail: %s",email);

        updateAdapter();
    }

    @Override
    public void onCancel() {
        if (editEmailDialog != null){
            editEmailDialog.dismiss();
        }
    }

    private String oldEmail;
    private boolean isEditCustom = false;

    /**
     * Called by the dialog to reject duplicate emails. It reports a clash only with another
     * email-type bean and only after an email-type bean has been opened for editing. Retyping the
     * email being edited does not count: editing "a@x" and entering "a@x" returns false.
     */
    @Override
    public boolean isContains(String email) {

        if (isEditCustom){
            for (InviteBean inviteBean : mInviteBeans) {
                if (inviteBean.getType() == 2){
                    if (email.equals(inviteBean.getEmail().getEmail()) && !email.equals(oldEmail)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onItemRemove(int position) {
        // The bean is removed from both this list and InviteCache, so the two stay aligned.
        InviteBean inviteBean = mInviteBeans.remove(position);
        InviteCache.newCache().remove(inviteBean);

        // An immediate invite rebuilds InviteCache's typed lists from the beans. Otherwise
        // ScheduleManager is synced from the cache's lists and edited-email map.
        if (isNowInvite){
            updateInviteCache();
        }else {
            ScheduleManager.newInstance().updateCheckedAccounts(InviteCache.newCache().getAccounts());
            ScheduleManager.newInstance().updateCheckedContacts(InviteCache.newCache().getContacts());
            ScheduleManager.newInstance().updateEmails(InviteCache.newCache().getEmails());
            ScheduleManager.newInstance().updateEditEmails(InviteCache.newCache().getEditEmailMap());
        }

        updateAdapter();
    }

    @Override
    public void onItemEdit(int position) {
        sCurrentPosition = position;
        InviteBean bean = mInviteBeans.get(position);
        String email = "";
        if (bean.getType() == 0) {
            email = ScheduleHelper.getEmail(bean.getAccount());
        } else if (bean.getType() == 1) {
            email = ScheduleHelper.getEmail(bean.getContact());
        } else if (bean.getType() == 2) {

            email = bean.getEmail().getEmail();
            oldEmail = bean.getEmail().getEmail();
            isEditCustom = true;
        }
        showEditEmailDialog(email);
    }

    /**
     * Flattens the beans into typed lists. Department beans (type 5) expand into that department's
     * child accounts, and group session beans (type 4) expand into the group's member accounts.
     */
    private void updateInviteCache(){
        ArrayList<UCMContactAccount> accounts = new ArrayList<>();
        ArrayList<UCMContactInfo> contacts = new ArrayList<>();
        ArrayList<EmailEntity> emails = new ArrayList<>();
        for (InviteBean inviteBean : mInviteBeans) {

            if (inviteBean.getType()==0){
                accounts.add(inviteBean.getAccount());
            }else if (inviteBean.getType()==1){
                contacts.add(inviteBean.getContact());
            }else if (inviteBean.getType()==2){
                emails.add(inviteBean.getEmail());
            }else if (inviteBean.getType()==5){
                long departmentId = inviteBean.getDepartment().getId();
                List<UCMContactAccount> dcAccounts = ContactCache.newCache().getDepartmentChildrenAccounts(departmentId);
                accounts.addAll(dcAccounts);
            }else if (inviteBean.getType()==4){
                List<UCMContactAccount> groupAccounts = SessionCache.newCache().getGroupMembersAccountList(inviteBean.getSession().getSessionId());
                accounts.addAll(groupAccounts);
            }
        }

        // Duplicates are dropped through a HashSet, which also loses the original order. For
        // example, an account picked directly and again through a group appears once.
        HashSet set = new HashSet(accounts);
        accounts.clear();
        accounts.addAll(set);

        InviteCache.newCache().updateAccounts(accounts);
        InviteCache.newCache().updateContacts(contacts);
        InviteCache.newCache().updateEmails(emails);


        L.d(TAG,"update invite cache ");
    }

    private void showToat(String msg) {
        // Uses the application context, so the toast does not depend on the fragment's activity
        // still being alive.
        Toast.makeText(UCMConfig.instance().getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
