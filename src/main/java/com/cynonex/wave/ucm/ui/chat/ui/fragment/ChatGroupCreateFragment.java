/*
 * Lists existing group chats that already contain the invited contacts, so the user can open one
 * instead of creating a new group. onViewCreated runs setupIntent, which gathers contacts from
 * InviteCache and copies conference fields from the hosting ChatGroupCreateActivity. It then
 * queries the IM SDK for group sessions containing those users; the response fills the shared
 * groups list behind the adapter. The create button either starts a conference session through a
 * lazily built send component or switches the activity to fragment 2. The SDK callbacks for a
 * created conference session or a forwarded history then close the activity.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.ForwardConfHistoryEntity;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.factory.ExtraFactory;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatGroupAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatSendComponentFP11;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupCreateFragment extends ChatBaseFragment implements View.OnClickListener, OnItemClickListener {

    public static final String TAG = "ChatGroupCreateFragment";

    private RecyclerView recyclerView;
    private TextView tvSameGroupTip;
    private ChatGroupAdapter groupAdapter;
    /**
     * Backing list handed to ChatGroupAdapter; it is cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the same instance.
     */
    private final List<IMSession> groups = new ArrayList<>();

    /**
     * Invited accounts plus the getDisAccounts entries, rebuilt from scratch on every setupIntent
     * call.
     */
    private final List<UCMContactAccount> accounts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_create_group, container, false);
        immersionMode(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupIntent();
        findView(view);
    }

    /**
     * Only positive user ids that are not the current user go into the query; for example,
     * accounts with ids 0, 5 (me) and 7 yield [7].
     */
    private void setupIntent() {
        accounts.clear();
        accounts.addAll(InviteCache.newCache().getAccounts());
        accounts.addAll(InviteCache.newCache().getDisAccounts());
        ArrayList<Long> accountIds = new ArrayList<>();
        for (UCMContactAccount account : accounts) {
            if (account.getUser_id() > 0 && !ChatManager.newInstance().isMe(account.getUser_id())) {
                accountIds.add(account.getUser_id());
            }
        }
        // The conference fields stay at their defaults (null or false) when hosted by any other
        // activity, which makes isCreateConfSession false.
        if (getActivity() instanceof ChatGroupCreateActivity) {
            ChatGroupCreateActivity activity = (ChatGroupCreateActivity) getActivity();
            uuid = activity.getUuid();
            groupName = activity.getGroupName();
            reservationId = activity.getReservationId();
            hasHistory = activity.isHasHistory();
            enableBindSession = activity.isEnableBindSession();
            confTheme = groupName;
            L.d(TAG, "setupIntent uuid: %s, reservationId: %s", uuid, reservationId);
        }
        checkSameGroupSession(accountIds);
    }

    private void findView(View view) {
        tvSameGroupTip = view.findViewById(R.id.tv_same_group_tip);
        recyclerView = view.findViewById(R.id.recyclerView);

        TextView tvTitle = view.findViewById(R.id.tv_actionbar_title);
        // enableBindSession is set in setupIntent, which is why onViewCreated calls setupIntent
        // before findView; in the other order the title would always use the default.
        tvTitle.setText(getString(enableBindSession ? R.string.chat_create_meeting_group :
          R.string.chat_group_title));
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_create_group).setOnClickListener(this);
        view.findViewById(R.id.layout_create_group).setOnClickListener(this);

        setupRecyclerView();

    }

    private void setupRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider);
        if (dividerDrawable != null) {
            divider.setDrawable(dividerDrawable);
        }
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(divider);
        groupAdapter = new ChatGroupAdapter(mActivity, groups);
        groupAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(groupAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // Without both identifiers the activity is finished outright; with both, the
            // activity's own back handling decides what happens.
            if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(reservationId)) {
                mActivity.finish();
            } else {
                mActivity.onBackPressed();
            }
        } else if (id == R.id.btn_create_group || id == R.id.layout_create_group) {
            if (isCreateConfSession()) {
                UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
                // A copy, so adding the current user does not change the field; contains depends
                // on UCMContactAccount's equals.
                List<UCMContactAccount> accounts = new ArrayList<>(this.accounts);
                if (!accounts.contains(meAccount)) {
                    accounts.add(meAccount);
                }
                // A reservation id selects the full conference session call with theme and flags;
                // otherwise only uuid is set and a conference history session is created.
                if (!TextUtils.isEmpty(reservationId)) {
                    ChatSendComponentFP11 sendComponent = getSendComponent();
                    sendComponent.createConferenceSession(new ArrayList<>(accounts), uuid, reservationId, confTheme, groupName,
                      hasHistory, enableBindSession);
                } else {
                    getSendComponent().createConferenceHistorySession(accounts, uuid, groupName);
                }
            } else {
                ChatGroupCreateActivity activity = (ChatGroupCreateActivity) mActivity;
                // Plain group creation is delegated to the activity's fragment 2, the same switch
                // made when no matching group is found.
                activity.switchFragment(2);
            }
        }
    }

    /**
     * Filled from ChatGroupCreateActivity in setupIntent; a non-empty uuid or reservationId
     * switches the create button to the conference flow.
     */
    String uuid;
    String reservationId;
    String groupName;

    boolean hasHistory;
    boolean enableBindSession;
    /**
     * Copied from groupName only inside setupIntent, so a later updateGroupName changes groupName
     * but leaves the theme as it was.
     */
    String confTheme;

    @Override
    public void onItemClick(View v, int position) {
        // Ignores a position past the end of the list, which can happen if a click arrives for a
        // row that is no longer in groups.
        if (position < groups.size()) {
            IMSession group = groups.get(position);
            ChatActivity.toChat(mActivity, ExtraFactory.newExtra(group.getSessionId()));
            // RESULT_OK is set before finish so the caller learns an existing chat was opened.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    private void checkSameGroupSession(ArrayList<Long> accountIds) {
        // Account 0 is used for both the request and the follow-up sequence query below.
        new IMRequest.Builder<IMSessionListEntity>()
          .with(mActivity)
          .account(0)
          .action("getUserGroupSessionList")
          .response(IMSessionListEntity.class)
          .onRequestCallback(() -> IMSDK.instance(mActivity).getUserGroupSessionList(0, accountIds))
          .onResponseCallback((isOk, response) -> {
              L.d(TAG, "checkSameGroupSession onResponse: %b", isOk);
              List<IMSession> data = new ArrayList<>();
              // A failed call or a null body leaves data empty, which hides the list and moves to
              // fragment 2 below.
              if (isOk) {
                  IMSessionListEntity body = response.getResult();
                  if (body != null) {
                      data.addAll(body.getSessionList());
                  }
              }
              L.d(TAG, "checkSameGroupSession data: %d", data.size());

              // The old rows are announced as removed once the backing list is replaced, then
              // the new rows are announced as inserted.
              int oldCount = groupAdapter.getItemCount();
              groups.clear();
              groups.addAll(data);
              groupAdapter.notifyItemRangeRemoved(0, oldCount);
              groupAdapter.notifyItemRangeInserted(0, groupAdapter.getItemCount());
              tvSameGroupTip.setVisibility(groups.size() > 0 ? View.VISIBLE : View.GONE);
              recyclerView.setVisibility(groups.size() > 0 ? View.VISIBLE : View.GONE);

              // Despite the name, this collects session ids, only for groups whose icon list in
              // SessionCache is non-empty; no request is sent when none qualify.
              ArrayList<String> memberIds = new ArrayList<>();
              for (IMSession group : groups) {
                  if (!SessionCache.newCache().getGroupIconList(group.getSessionId()).isEmpty()) {
                      memberIds.add(String.valueOf(group.getSessionId()));
                  }
              }

              if (memberIds.size() > 0) {
                  IMSDK.instance(mActivity).getSessionLastMsgSeq(0, memberIds, false);
              }
              // The getActivity check skips the switch once the fragment is detached; the cast
              // assumes the host is ChatGroupCreateActivity.
              if (groups.size() == 0 && getActivity() != null) {
                  ChatGroupCreateActivity cca = (ChatGroupCreateActivity) getActivity();
                  cca.switchFragment(2);
              }
          })
          .build()
          .send();
    }

    @Override
    public void onUpdateGroupsIcon(int accountId, SessionLasSeq result) {
        // Refreshes every row rather than the one affected, so any icon change in the list is
        // redrawn.
        super.onUpdateGroupsIcon(accountId, result);
        if (groupAdapter != null) {
            groupAdapter.notifyItemRangeChanged(0, groupAdapter.getItemCount());
        }
    }

    @Override
    public void onForwardConfHistory(int requestId, ForwardConfHistoryEntity entity) {
        super.onForwardConfHistory(requestId, entity);
        // A forwarded conference history ends this screen after a short confirmation toast.
        if (mActivity != null) {
            Toast.makeText(mActivity, mActivity.getString(R.string.chat_forward_sent_success),
              Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }
    }

    @Override
    public void onCreateConfSession(int requestId, CreateConfSessionEntity entity) {
        super.onCreateConfSession(requestId, entity);
        // Creating the conference session also ends the screen; there is nothing left to choose.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public static ChatGroupCreateFragment newInstance() {
        ChatGroupCreateFragment fragment = new ChatGroupCreateFragment();
        // The arguments bundle stays empty; all state comes from the caches and the hosting
        // activity in setupIntent.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Either identifier alone is enough to take the conference path in onClick.
     */
    private boolean isCreateConfSession() {
        return !TextUtils.isEmpty(uuid) || !TextUtils.isEmpty(reservationId);
    }

    ChatSendComponentFP11 sendComponent;

    /**
     * Built on first use and reused until onDestroy releases it, so both create calls share one
     * component.
     */
    public ChatSendComponentFP11 getSendComponent() {
        if (sendComponent == null) {
            sendComponent = new ChatSendComponentFP11(mActivity);
        }
        return sendComponent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field lets a later getSendComponent build a fresh component instead of
        // reusing a destroyed one.
        if (sendComponent != null) {
            sendComponent.onDestroy();
            sendComponent = null;
        }
    }

    /**
     * Only groupName changes; confTheme keeps the value captured in setupIntent.
     */
    public void updateGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG, "onActivityResult: ");
        // After another activity returns, accounts and conference fields are re-read and the
        // matching-group query runs again.
        setupIntent();
    }

}
