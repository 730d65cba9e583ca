/*
 * Lists the accounts currently selected in the hosting ChatDetailActivity and lets the user take
 * them out one at a time. Each resume or unhide copies the activity's selection into accounts,
 * refreshes the editable adapter and shows the count in the title. A removal comes through the
 * adapter's kick-out callback, is sent to the activity, and is followed by the same refresh. Once
 * the selection is empty the screen closes itself through onBackPressed.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatUserKickOutListener;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatDetailActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatGroupConferenceMemberAdapter;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupMemberSelectedFragment extends ChatBaseFragment implements View.OnClickListener, OnChatUserKickOutListener {
    public static final String TAG = "ChatGroupMemberSelectedFragment";

    //view
    private RecyclerView recyclerView;
    private TextView tvActionTitle;

    //adapter
    private ChatGroupConferenceMemberAdapter memberAdapter;

    //data
    private final ArrayList<UCMContactAccount> accounts = new ArrayList<>();

    public static ChatGroupMemberSelectedFragment newInstance(long conversationId) {
        Bundle args = new Bundle();
        args.putLong("conversationId", conversationId);
        ChatGroupMemberSelectedFragment fragment = new ChatGroupMemberSelectedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_selected_account, container, false);
        immersionMode(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    private void findView(View view) {
        //group member list
        recyclerView = view.findViewById(R.id.recyclerView);
        tvActionTitle = view.findViewById(R.id.tv_actionbar_title);

        ImageButton btnBack = view.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(this);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable divider = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        if (null != divider) {
            itemDecoration.setDrawable(divider);
        }


        // Editable mode reports removals to onChatUserKickOut. No item click listener is set, so
        // tapping a row does not change the selection.
        memberAdapter = new ChatGroupConferenceMemberAdapter(mActivity, accounts);
        memberAdapter.setAccountUser(true);
        memberAdapter.setEditable(true);
        memberAdapter.setOnChatUserKickOutListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(memberAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    /**
     * Copies the activity's list instead of sharing it, so the adapter's list changes only here.
     * For example, with 3 selected the title is invite_selected formatted with 3. At 0, including
     * on resume, the fragment backs out.
     */
    private void updateData() {
        accounts.clear();
        accounts.addAll(getSelectedAccounts());
        memberAdapter.setSelectIds(getSelectIds());
        memberAdapter.notifyDataSetChanged();
        int size = accounts.size();
        tvActionTitle.setText(String.format(getString(R.string.invite_selected), size));
        if (size == 0 && null != mActivity) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A detached fragment cannot reach the activity's selection, so the update is skipped.
        if (!isAdded()) {
            L.d(TAG, "fragment is not add ");
            return;
        }
        if (!hidden) {
            updateData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            if (null != mActivity)
                mActivity.onBackPressed();
        }
    }

    /**
     * Returns the activity's live list. updateData copies it before the adapter uses it.
     */
    private List<UCMContactAccount> getSelectedAccounts() {
        if (mActivity instanceof ChatDetailActivity) {
            return ((ChatDetailActivity) mActivity).selectAccounts;
        }
        return new ArrayList<>();
    }

    private List<String> getSelectIds() {
        if (mActivity instanceof ChatDetailActivity) {
            return ((ChatDetailActivity) mActivity).selectAccountIds;
        }
        return new ArrayList<>();
    }

    private void updateSelectedAccounts(UCMContactAccount account) {
        if (mActivity instanceof ChatDetailActivity) {
            ((ChatDetailActivity) mActivity).updateSelectedAccounts(account);
        }
    }

    @Override
    public void onChatUserKickOut(View view, int position) {
        UCMContactAccount account = null;
        if (position < accounts.size()) {
            account = accounts.get(position);
        }
        if (ContactHelper.isMe(account)) return;

        updateSelectedAccounts(account);
        updateData();
    }
}
