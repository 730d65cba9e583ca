/*
 * Lists the accounts currently selected in the host activity and lets the user remove them one by
 * one. The list holds no state of its own: it is copied from the activity's selection on every
 * resume, every unhide and every removal, and removals are sent back through the activity's
 * updateSelectedAccounts. Once the selection is empty, the screen backs out by itself.
 */
package com.cynonex.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.cynonex.chat.listener.OnChatUserKickOutListener;
import com.cynonex.chat.ui.activity.ChatDetailActivity;
import com.cynonex.chat.ui.activity.ChatGroupConferenceActivity;
import com.cynonex.chat.ui.adapter.ChatGroupConferenceMemberAdapter;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupMemberSelectedFragment extends ChatBaseFragment implements View.OnClickListener, OnChatUserKickOutListener {

    public static final String TAG = ChatGroupMemberSelectedFragment.class.getSimpleName();

    /**
     * Local copy of the host activity's selected accounts, refilled by updateData; it also serves
     * as memberAdapter's backing list.
     */
    private final ArrayList<UCMContactAccount> accounts = new ArrayList<>();

    private RecyclerView recyclerView;
    private ChatGroupConferenceMemberAdapter memberAdapter;
    private TextView tvActionTitle;

    public static ChatGroupMemberSelectedFragment newInstance(long conversationId) {
        Bundle args = new Bundle();
        args.putLong("conversationId", conversationId);

        ChatGroupMemberSelectedFragment fragment = new ChatGroupMemberSelectedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_selected_account, container, false);
        immersionMode(parent);
        return parent;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    private void findView(View parent) {
        recyclerView = parent.findViewById(com.cynonex.chat.ui.R.id.recyclerView);
        tvActionTitle = parent.findViewById(com.cynonex.chat.ui.R.id.tv_actionbar_title);
        ImageButton btnBack = parent.findViewById(com.cynonex.chat.ui.R.id.btn_back);

        btnBack.setOnClickListener(this);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, com.cynonex.chat.ui.R.drawable.chat_list_divider_members);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }

        // Editable rows show a remove control. Those taps arrive in onChatUserKickOut instead of
        // an item click listener.
        memberAdapter = new ChatGroupConferenceMemberAdapter(mActivity, accounts);
        memberAdapter.setAccountUser(true);
        memberAdapter.setEditable(true);
        memberAdapter.setOnChatUserKickOutListener(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(memberAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    /**
     * The title is formatted from the invite_selected string with the current count, for example 3
     * selected accounts give that string filled with 3. When the count reaches 0, the fragment
     * backs out, so an empty selection screen is never left on display.
     */
    private void updateData() {
        accounts.clear();
        accounts.addAll(getSelectedAccounts());
        memberAdapter.setSelectIds(getSelectIds());
        memberAdapter.notifyDataSetChanged();
        int size = accounts.size();
        tvActionTitle.setText(String.format(getString(R.string.invite_selected), size));
        if (size == 0 && mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
        int id = v.getId();
        if (id == com.cynonex.chat.ui.R.id.btn_back) {
            if (mActivity != null) {
                mActivity.onBackPressed();
            }
        }
    }

    /**
     * The same lookup as in ChatGroupMemberSelectFragment; any other host yields an empty list,
     * which makes updateData close the screen at once.
     */
    private List<UCMContactAccount> getSelectedAccounts() {
        if (mActivity instanceof ChatGroupConferenceActivity) {
            return ((ChatGroupConferenceActivity) mActivity).selectAccounts;
        }

        if (mActivity instanceof ChatDetailActivity) {
            return ((ChatDetailActivity) mActivity).selectAccounts;
        }

        return new ArrayList<>();
    }

    private List<String> getSelectIds() {
        if (mActivity instanceof ChatGroupConferenceActivity) {
            return ((ChatGroupConferenceActivity) mActivity).selectAccountIds;
        }

        if (mActivity instanceof ChatDetailActivity) {
            return ((ChatDetailActivity) mActivity).selectAccountIds;
        }

        return new ArrayList<>();
    }

    /**
     * The account goes to the host activity, which owns the selection; this fragment only re-reads
     * the selection afterwards.
     */
    private void updateSelectedAccounts(UCMContactAccount account) {
        if (mActivity instanceof ChatGroupConferenceActivity) {
            ((ChatGroupConferenceActivity) mActivity).updateSelectedAccounts(account);
        }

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
        if (ContactHelper.isMe(account)) {
            return;
        }

        updateSelectedAccounts(account);
        updateData();
    }
}
