/*
 * The final step of creating a group chat or a conference history session. It shows the members in
 * a five-column grid, led by an "Add" tile and the current user, and keeps a default group name
 * built from the members' names. Create either starts a chat through ChatManager when there is no
 * uuid, or, with a uuid, first asks IMSDK for group sessions with the same members. The list is
 * rebuilt from InviteCache on resume, on unhide and on an OK activity result. The Add tile reseeds
 * InviteCache before opening InviteContactActivity. Base-class callbacks then finish the activity
 * or switch ChatGroupCreateActivity to its other fragment.
 */
package com.cynonex.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.listener.OnViewGroupInterceptTouchListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.chat.ui.adapter.ChatGroupMemberAdapter;
import com.cynonex.chat.ui.component.ChatSendComponent;
import com.cynonex.chat.ui.widget.ClearEditText;
import com.cynonex.chat.ui.widget.TouchLinearLayout;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComparator;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat Select member for create new session
 *
 */
public class ChatGroupCreateDoneFragment extends ChatBaseFragment implements View.OnClickListener,
        OnItemClickListener, OnViewGroupInterceptTouchListener {

    private static final String TAG = "ChatGroupCreateDoneFragment";

    private TextView mCreateBtn;
    private RecyclerView recyclerView;
    private TextView tvNumbers;
    private ClearEditText edtGroupName;

    private ChatGroupMemberAdapter memberAdapter;
    /**
     * This is the adapter's backing list. After updateData it holds the "Add" tile at index 0, the
     * current user at index 1, then the sorted invitees, then the disabled accounts.
     */
    private final List<UCMContactAccount> accounts = new ArrayList<>();

    /**
     * Empty means a plain group chat; non-empty selects the conference-session path (see
     * isCreateConfSession).
     */
    private String uuid;
    private String mCurrentDefGroupName;
    ChatSendComponent sendComponent;

    public static ChatGroupCreateDoneFragment newInstance(ArrayList<UCMContactAccount> accounts, String uuid, String groupName) {
        ChatGroupCreateDoneFragment fragment = new ChatGroupCreateDoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", accounts);
        bundle.putString("uuid", uuid);
        bundle.putString("groupName", groupName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_create_group_done, container, false);
        immersionMode(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    /**
     * Builds a new adapter over the same accounts list and reseeds InviteCache from the fragment
     * arguments.
     */
    public void onNewIntent(){
        setupIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        updateData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d(TAG, "onHiddenChanged");
        if (!isAdded()) {
            L.d(TAG, "fragment is not add ");
            return;
        }
        // Hiding drops focus and the keyboard; showing refreshes the members, because the picker
        // may have changed InviteCache.
        if (hidden) {
            if (mActivity != null) {
                edtGroupName.clearFocus();
                Common.hiddenInputSoft(mActivity, edtGroupName);
            }
        } else {
            updateData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        L.i(TAG, "onPause");
        if (mActivity != null) {
            edtGroupName.clearFocus();
            Common.hiddenInputSoft(mActivity, edtGroupName);
        }
    }

    /**
     * Find view as name
     */
    private void findView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        tvNumbers = view.findViewById(R.id.tv_group_members_num);
        edtGroupName = view.findViewById(R.id.edt_group_name);
        mCreateBtn = view.findViewById(R.id.btn_create_group);
        mCreateBtn.setClickable(true);
        TextView tvTitle = view.findViewById(R.id.tv_actionbar_title);
        tvTitle.setText(mActivity.getString(R.string.chat_group_create));
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_create_group).setOnClickListener(this);

        TouchLinearLayout rootView = view.findViewById(R.id.rootView);
        rootView.setOnViewGroupInterceptTouchListener(this);
        // setupIntent writes to edtGroupName and recyclerView, so it must run after they are
        // bound.
        setupIntent();
        sendComponent = new ChatSendComponent(getActivity());
    }

    private void setupIntent() {
        L.d(TAG, "setupIntent ");
        memberAdapter = new ChatGroupMemberAdapter<>(mActivity, accounts, 0L);
        memberAdapter.setOnItemClickListener(this);

        GridLayoutManager linearLayoutManager = new GridLayoutManager(mActivity, 5);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(memberAdapter);

        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<UCMContactAccount> contactAccounts = arguments.getParcelableArrayList("data");
            String sessionName = arguments.getString("groupName", "");
            uuid = arguments.getString("uuid", "");

            edtGroupName.setText(sessionName);
            // The current user is taken out before InviteCache is seeded, so addMeAccount is the
            // only place that adds them to the list.
            contactAccounts.remove(ContactCache.newCache().getMeAccount());

            InviteCache.newCache().updateAccounts(contactAccounts);
        }
    }
    private void addEditAccount() {
        UCMContactAccount contactAccount = new UCMContactAccount();
        // The "Add" account type is the marker that onItemClick checks to recognise the tile.
        contactAccount.setAccount_type("Add");
        accounts.add(0, contactAccount);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            mActivity.onBackPressed();
        } else if (id == R.id.btn_create_group) {
            // With no uuid a chat is created at once. Otherwise the existing-session check runs,
            // and onSameGroupConversations acts on its result.
            if (TextUtils.isEmpty(uuid)) {
                createGroup();
            } else {
                checkExistSession();
            }
        }
    }

    /**
     * Check is same conversation
     *
     */
    private void checkExistSession() {
        ArrayList<Long> userIds = new ArrayList<>();
        for (UCMContactAccount account : accounts) {
            // Only accounts with a positive user id that are not the current user are sent for the
            // lookup.
            if (account.getUser_id() > 0 && !ContactHelper.isMe(account)) {
                userIds.add(account.getUser_id());
            }
        }
        IMSDK.instance(mActivity).getUserGroupSessionList(0, userIds);
    }

    private void relCreateConfSession() {
        // Unlike the lookup, this keeps every account with a positive id, including the current
        // user's.
        ArrayList<UCMContactAccount> userIds = new ArrayList<>();
        for (UCMContactAccount account : accounts) {
            if (account.getUser_id() > 0) {
                userIds.add(account);
            }
        }
        sendComponent.createConferenceHistorySession(userIds, uuid, getGroupName());
    }

    public String getGroupName() {
        Editable text = edtGroupName.getText();
        // A null or blank field falls back to a newly built default name.
        String groupName = text == null || TextUtils.isEmpty(text.toString().trim()) ? createDefGroupName() : text.toString().trim();
        return groupName;
    }

    /**
     * Create group chat conversation
     */
    private void createGroup() {
        // Makes the button unclickable so repeated taps cannot start a second create.
        mCreateBtn.setClickable(false);
        String groupName = "";
        if (edtGroupName.getText() != null) {
            groupName = edtGroupName.getText().toString().trim();
        }
        List<String> userIds = new ArrayList<>();
        for (UCMContactAccount account : accounts) {
            if (account.getUser_id() > 0 && !ContactHelper.isMe(account)) {
                userIds.add(String.valueOf(account.getUser_id()));
            }
        }
        // An empty field uses the default name saved by the last updateData.
        String finalName = TextUtils.isEmpty(groupName)
                ? mCurrentDefGroupName
                : groupName;
        L.d(TAG, "userIds size: %d", userIds.size());
        ChatManager.newInstance().createChat(mActivity, userIds, finalName);
    }

    /**
     * Each name is taken from ContactHelper.fullName, then from getFullname, then from the
     * extension. The current user comes first, and the loop skips them through isMe, so they
     * appear once. Every name is followed by a comma.
     */
    private String createDefGroupName() {
        StringBuilder sb = new StringBuilder();
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        if (meAccount != null) {
            String fullName = ContactHelper.fullName(mActivity, meAccount);
            if (TextUtils.isEmpty(fullName)) {
                fullName = meAccount.getFullname();
            }
            if (TextUtils.isEmpty(fullName)) {
                fullName = meAccount.getExtension();
            }
            sb.append(fullName).append(",");
        }
        for (UCMContactAccount account : accounts) {
            if (account.getUser_id() > 0) {
                if (!ChatManager.newInstance().isMe(account.getUser_id())) {
                    String fullName = ContactHelper.fullName(mActivity, account);
                    if (TextUtils.isEmpty(fullName)) {
                        fullName = account.getFullname();
                    }
                    if (TextUtils.isEmpty(fullName)) {
                        fullName = account.getExtension();
                    }
                    sb.append(fullName).append(",");
                }
            }
        }
        String fullName = sb.toString();
        // length - 1 drops the trailing comma of the trimmed text; an empty result stays empty.
        String trim = fullName.trim();
        // For example, "Ann,Bob,Cara," trims to 13 characters, min(12, 80) = 12, giving
        // "Ann,Bob,Cara". A 95-character list is cut to its first 80 characters.
        int length = Math.max(0, Math.min(trim.length() - 1, 80));
        return trim.substring(0, length);
    }

    @Override
    public void toChatConversation(int type, IMCreateSession createSession, long sessionId, boolean isNew, String sessionName, boolean isCreateSession) {
        super.toChatConversation(type, createSession, sessionId, isNew, sessionName, isCreateSession);
        // InviteCache is cleared so that the next pick starts empty; the result is set before the
        // activity finishes.
        InviteCache.newCache().clear();
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    public void onSameGroupConversations(int type, List<IMSession> sessionList) {
        super.onSameGroupConversations(type, sessionList);
        // If any session with the same members exists, the host takes the name and switches to
        // fragment 1. Otherwise the conference session is created, but only on the uuid path.
        if (sessionList.size() > 0 && mActivity != null) {
            ((ChatGroupCreateActivity) mActivity).updateGroupName(getGroupName());
            ((ChatGroupCreateActivity) mActivity).switchFragment(1);
        } else {
            if (isCreateConfSession()) {
                relCreateConfSession();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only a tap on the "Add" tile does anything; other member tiles ignore taps.
        final String account_type = accounts.get(position).getAccount_type();
        if ("Add".equals(account_type)) {
            // The copy is reduced by index to drop the tile, then by object to drop the current
            // user. In a current group, the disabled accounts are dropped as well.
            ArrayList<UCMContactAccount> selectedContactAccounts = new ArrayList<>(accounts);
            selectedContactAccounts.remove(position);
            selectedContactAccounts.remove(ContactCache.newCache().getMeAccount());
            if (isCurrentGroup()) {
                selectedContactAccounts.removeAll(InviteCache.newCache().getDisAccounts());
            }
            // Both stores are cleared before reseeding, so the picker starts from exactly this
            // selection.
            InviteCache.newCache().clear();
            InviteComponent.newInstance().clear();
            // set selected data
            InviteCache.newCache().updateAccounts(selectedContactAccounts);
            ArrayList<UCMContactAccount> disableContactAccounts = new ArrayList<>();
            // The current user is passed as disabled so the picker cannot toggle them.
            disableContactAccounts.add(ContactCache.newCache().getMeAccount());

            if (isCreateConfSession()) {
                InviteContactActivity.startChat(mActivity, false, disableContactAccounts, true);
            } else {
                InviteContactActivity.startChat(mActivity, true, disableContactAccounts, false);
            }
        }
    }

    private boolean isCurrentGroup() {
        IMSession session = ChatManager.newInstance()
                .getGroupConversation(ChatManager.newInstance().getsCurrentConversation());
        return session != null && session.getSessionId() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            if (resultCode == Activity.RESULT_OK) {
                updateData();
            }
        }
    }

    private void updateData() {
        L.d(TAG, "updateData ");
        L.d(TAG, "data size: %d", InviteCache.newCache().getAccounts().size());
        // A copy is sorted so the order of InviteCache's own list is left unchanged. The disabled
        // accounts are appended after it unsorted.
        ArrayList<UCMContactAccount> inviteAccounts = new ArrayList<>(InviteCache.newCache().getAccounts());
        Collections.sort(inviteAccounts, new ContactComparator());
        accounts.clear();
        accounts.addAll(inviteAccounts);
        accounts.addAll(InviteCache.newCache().getDisAccounts());

        // The current user is inserted at 0 and the tile is then inserted at 0 ahead of them,
        // which gives tile, self, others.
        addMeAccount();
        addEditAccount();

        memberAdapter.setOwnerId(ChatManager.newInstance().getUserId());
        memberAdapter.notifyDataSetChanged();

        // The count leaves out the tile. For example, the tile plus the user plus 3 invitees is 5
        // entries, shown as 4.
        tvNumbers.setText(String.format(mActivity.getString(R.string.chat_group_members), accounts.size() - 1));

        // This must run after the list is rebuilt, because the default name is read from accounts.
        checkIsNeedUpdateEditText();
    }

    private void checkIsNeedUpdateEditText() {
        Editable text = edtGroupName.getText();
        String topicName = createDefGroupName();
        // The field is replaced only if it is empty or still shows the previous default, so a
        // typed name survives member changes. For example, "Ann,Bob" becomes "Ann,Bob,Cara" when
        // Cara joins, but "Team" stays.
        if (text == null || TextUtils.isEmpty(text.toString()) || text.toString().equals(mCurrentDefGroupName)) {
            edtGroupName.setText(topicName);
        }
        mCurrentDefGroupName = topicName;
    }

    private void addMeAccount() {
        // One existing copy is removed before the insert, so a copy already in the cache lists is
        // not shown twice.
        accounts.remove(ContactCache.newCache().getMeAccount());
        accounts.add(0, ContactCache.newCache().getMeAccount());
    }

    @Override
    public void onInterceptTouchEvent(MotionEvent ev) {
        L.d(TAG, " ************** onInterceptTouchEvent");
        // Any touch-down inside the root hides the keyboard. The method returns nothing, so the
        // touch still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Common.hiddenInputSoft(mActivity, edtGroupName);
        }
    }

    @Override
    public void onCreateConfSession(int code, CreateConfSessionEntity entity) {
        super.onCreateConfSession(code, entity);
        // The activity finishes once the base class has handled the result, whatever the code.
        getActivity().finish();
    }

    private boolean isCreateConfSession() {
        return !TextUtils.isEmpty(uuid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The component is released and cleared so it is not used after destroy.
        if (sendComponent != null) {
            sendComponent.onDestroy();
            sendComponent = null;
        }
    }
}
