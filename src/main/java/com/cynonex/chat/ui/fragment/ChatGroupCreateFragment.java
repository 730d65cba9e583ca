/*
 * Lists the group sessions the IM SDK reports for the invited contacts, and lets the user open one
 * of them or start a new group. When a non-empty uuid argument is given, the same taps instead
 * create a conference history session or forward that history into the chosen group. On view
 * creation it gathers the invited accounts from InviteCache and sends their ids to IMSDK. The
 * reply arrives in onSameGroupConversations, which refills the groups list that the adapter draws.
 * The forward and create callbacks close the host activity.
 */
package com.cynonex.chat.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatActivity;
import com.cynonex.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.chat.ui.adapter.ChatGroupAdapter;
import com.cynonex.chat.ui.component.ChatSendComponent;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.ForwardConfHistoryEntity;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatGroupCreateFragment extends ChatBaseFragment implements View.OnClickListener, OnItemClickListener {

    private RecyclerView recyclerView;
    private ChatGroupAdapter groupAdapter;
    /**
     * Handed to the adapter at construction and refilled in place, never reassigned.
     */
    private final List<IMSession> groups = new ArrayList<>();
    private TextView tvSameGroupTip;
    /**
     * Invited accounts plus the getDisAccounts ones; feeds both the SDK query and the conference
     * member list.
     */
    private final List<UCMContactAccount> accounts = new ArrayList<>();

    ChatSendComponent sendComponent;

    /**
     * A non-empty value switches clicks and item taps into conference mode (see
     * isCreateConfSession).
     */
    String uuid;

    String groupName;

    /**
     * The keys "uuid" and "groupName" must match those read in setupIntent.
     */
    public static ChatGroupCreateFragment newInstance(String uuid, String groupName) {
        ChatGroupCreateFragment fragment = new ChatGroupCreateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("groupName", groupName);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_create_group, container, false);
        immersionMode(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onSameGroupConversations uses groupAdapter and tvSameGroupTip without a null check, so
        // findView must have run before the SDK reply is delivered.
        setupIntent();
        findView(view);
    }

    private void setupIntent() {
        // Clearing first keeps a re-created view from adding the same accounts twice.
        accounts.clear();
        accounts.addAll(InviteCache.newCache().getAccounts());
        accounts.addAll(InviteCache.newCache().getDisAccounts());
        ArrayList<Long> userIds = new ArrayList<>();
        for (UCMContactAccount account : accounts) {
            // The local user is left out of the ids sent in the group query.
            if (!ChatManager.newInstance().isMe(account.getUser_id())) {
                userIds.add(Long.valueOf(account.getUser_id()));
            }
        }
        IMSDK.instance(mActivity).getUserGroupSessionList(0, userIds);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "" default and a null bundle both leave uuid empty or null; TextUtils.isEmpty
            // treats either as normal mode.
            uuid = bundle.getString("uuid", "");
            groupName = bundle.getString("groupName", "");
        }

    }

    private void findView(@NonNull View view) {
        tvSameGroupTip = view.findViewById(R.id.tv_same_group_tip);
        recyclerView = view.findViewById(R.id.recyclerView);
        TextView tvTitle = view.findViewById(R.id.tv_actionbar_title);
        tvTitle.setText(getString(R.string.chat_group_title));
        View backView = view.findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        view.findViewById(R.id.btn_create_group).setOnClickListener(this);
        view.findViewById(R.id.layout_create_group).setOnClickListener(this);
        setupRecyclerView();
        // Released and nulled in onDestroy.
        sendComponent = new ChatSendComponent(mActivity);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider);
        // If the resource is missing, the decoration keeps its default divider.
        if (drawable != null) {
            divider.setDrawable(drawable);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(divider);
        groupAdapter = new ChatGroupAdapter(mActivity, groups);
        groupAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(groupAdapter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            // In normal mode back closes the whole activity; in conference mode the activity's own
            // back handling decides.
            if (TextUtils.isEmpty(uuid)) {
                mActivity.finish();
            } else {
                mActivity.onBackPressed();
            }
        } else if (viewId == R.id.btn_create_group || viewId == R.id.layout_create_group) {
            // Conference mode copies accounts so the field is not changed, then adds self only if
            // equals finds no match, e.g. [A, B] becomes [A, B, me] while [A, me] stays as is.
            // Otherwise the host activity is asked to switch to fragment 2.
            if (isCreateConfSession()) {
                UCMContactAccount me = ContactCache.newCache().getMeAccount();
                ArrayList<UCMContactAccount> temp = new ArrayList<>(accounts);
                if (!temp.contains(me)) {
                    temp.add(me);
                }
                sendComponent.createConferenceHistorySession(temp, uuid, groupName);
            } else {
                ((ChatGroupCreateActivity) mActivity).switchFragment(2);
            }
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // Ignores positions outside the current list, since the list is refilled by later SDK
        // replies.
        if (position < groups.size()) {
            if (isCreateConfSession()) {
                ArrayList<InviteBean> inviteBeans = new ArrayList<>();
                // The single chosen session is wrapped as an InviteBean and the uuid history
                // forwarded to it; onForwardConfHistory then closes the activity.
                inviteBeans.add(new InviteBean(4, groups.get(position)));
                sendComponent.forwardMultiConferenceHistoryMessages(uuid, inviteBeans, "", true);
            } else {
                IMSession session = groups.get(position);
                // A last sequence below 1 becomes -1, e.g. 0 gives -1 and 15 gives 15. If
                // ChatManager holds the session in its group conversations, that entry's sequence
                // is used instead.
                long currentSeq = session.getLastMsgSeq() < 1 ? -1 : session.getLastMsgSeq();
                IMSession groupSession = (IMSession) ChatManager.newInstance().getGroupConversations().get(session.getSessionId());
                long sdkMaxLoadSeq = groupSession != null ? groupSession.getLastMsgSeq() : currentSeq;
                // open the group chat.
                ChatActivity.toChatGroup(mActivity,
                        session.getSessionId(),
                        sdkMaxLoadSeq,
                        session.getGroupName(),
                        false);
                // Reports success to the caller before closing.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        }
    }

    @Override
    public void onSameGroupConversations(int seq, List<IMSession> datas) {
        super.onSameGroupConversations(seq, datas);
        L.d("CHAT", "data size: %d", datas.size());
        // Old rows are announced as removed once the list is refilled; the insert notice that
        // follows covers the new item count.
        int oldCount = groupAdapter.getItemCount();
        groups.clear();
        groups.addAll(datas);
        // With 3 old rows and 5 new sessions, rows 0 to 2 are announced removed and then rows 0 to
        // 4 announced inserted.
        groupAdapter.notifyItemRangeRemoved(0, oldCount);
        groupAdapter.notifyItemRangeInserted(0, groupAdapter.getItemCount());
        // The tip and list are hidden together when no shared group exists.
        tvSameGroupTip.setVisibility(groups.size() > 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(groups.size() > 0 ? View.VISIBLE : View.GONE);
        ArrayList<String> sessionIds = new ArrayList<>();
        Map<Long, List<Integer>> maps = ChatManager.newInstance().getGroupConversationIcons();
        for (IMSession session : groups) {
            // Only sessions without an entry in the icon map are queried, and only when at least
            // one is found; the reply arrives in onUpdateGroupsIcon.
            if (!maps.containsKey(session.getSessionId())) {
                sessionIds.add(String.valueOf(session.getSessionId()));
            }
        }
        if (sessionIds.size() > 0) {
            IMSDK.instance(mActivity).getSessionLastMsgSeq(0, sessionIds, false);
        }
        // An empty result goes straight to fragment 2; the getActivity check skips this once the
        // fragment is detached.
        if (groups.size() == 0 && getActivity() != null) {
            ((ChatGroupCreateActivity) getActivity()).switchFragment(2);
        }
    }

    @Override
    public void onUpdateGroupsIcon(int seq, SessionLasSeq sessionLasSeq) {
        super.onUpdateGroupsIcon(seq, sessionLasSeq);
        // The adapter is null if this reply comes before setupRecyclerView has run.
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onForwardConfHistory(int seq, ForwardConfHistoryEntity entity) {
        super.onForwardConfHistory(seq, entity);
        // mActivity is checked because the reply can come after the fragment has lost its
        // activity.
        if (mActivity != null) {
            Toast.makeText(mActivity, mActivity.getString(R.string.chat_forward_sent_success), 0).show();
            mActivity.finish();
        }
    }

    @Override
    public void onCreateConfSession(int seq, CreateConfSessionEntity entity) {
        super.onCreateConfSession(seq, entity);
        // Creating the conference session ends this screen once the SDK confirms it.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    private boolean isCreateConfSession() {
        return !TextUtils.isEmpty(uuid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field makes a second onDestroy do nothing.
        if (sendComponent != null) {
            sendComponent.onDestroy();
            sendComponent = null;
        }
    }

    /**
     * Later taps on create-group pass this updated name to createConferenceHistorySession.
     */
    public void updateGroupName(String groupName) {
        this.groupName = groupName;
    }
}
