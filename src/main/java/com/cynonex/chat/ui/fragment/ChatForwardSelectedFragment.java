/*
 * Shows the contacts, sessions and departments picked for forwarding as a vertical list with a
 * remove action on each row, and keeps the title count current. The list is refilled from
 * InviteComponent's selection when the view is created, resumed or unhidden. Removing a row
 * unselects it in InviteComponent according to its type, asks the host to update its count, and
 * goes back once the list is empty. The host must be a ChatForwardActivity, because back
 * navigation, the count and the title all go through casts to it.
 */
package com.cynonex.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatForwardActivity;
import com.cynonex.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactSelectedAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatForwardSelectedFragment extends ChatBaseFragment {

    private InviteContactSelectedAdapter mSelectedAdapter;
    /**
     * The adapter is built over this exact list, so it is cleared and refilled in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private final List<InviteBean> allSelected = new ArrayList<>();
    private TextView tvActionBar;
    private RecyclerView recyclerView;

    public static ChatForwardSelectedFragment newInstance() {
        return new ChatForwardSelectedFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_forward_selected, container, false);
        immersionMode(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    private void findView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        tvActionBar = view.findViewById(R.id.tv_actionbar_title);
        view.findViewById(R.id.btn_back).setOnClickListener(v -> ((ChatForwardActivity)mActivity).onBackPressed());
        setupRecyclerView();
        setupData();
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        final DividerItemDecoration decoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        // If the drawable lookup returns null, the decoration keeps its default divider.
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.divider_start_60);
        if (drawable != null) {
            decoration.setDrawable(drawable);
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(decoration);
        mSelectedAdapter = new InviteContactSelectedAdapter(mActivity, allSelected);
        // The adapter reports the row position, which remove uses as an index into allSelected.
        mSelectedAdapter.setOnItemRemoveClickListener(this::remove);
        recyclerView.setAdapter(mSelectedAdapter);
    }

    private void setupData() {
        // This runs from findView, onResume and onHiddenChanged, so it runs twice on first
        // display; clearing first keeps those calls from duplicating rows.
        allSelected.clear();
        allSelected.addAll(InviteComponent.newInstance().getInviteBeans());
        mSelectedAdapter.notifyDataSetChanged();

        // The title count is read from the activity, not from allSelected.size().
        int selectedSize = ((ChatForwardActivity)mActivity).selectedSize();
        tvActionBar.setText(String.format(mActivity.getString(R.string.chat_forward_selected), selectedSize));
    }

    @Override
    public void onResume() {
        super.onResume();
        setupData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden state can change while the fragment is detached, when mActivity and the views
        // are not usable, so it only logs and returns.
        if (!isAdded()) {
            L.d("CHAT", "fragment is not add ");
            return;
        }
        if (!hidden) {
            setupData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * remove item
     */
    private void remove(int position) {
        // The position must be a valid index. Types 0, 4 and 5 update InviteComponent. A bean of
        // any other type is dropped from this list only, and the shared selection keeps it.
        InviteBean inviteBean = allSelected.remove(position);
        if (inviteBean.getType() == 0) {// account
            InviteComponent.newInstance().changeSelectedContact(inviteBean.getAccount());
        } else if (inviteBean.getType() == 4) {// session
            InviteComponent.newInstance().changeSelectedSession(inviteBean.getSession().getSessionId());
        } else if (inviteBean.getType() == 5) {// department
            InviteComponent.newInstance().changeSelectedDepartment(inviteBean.getDepartment().getId(), true, false);
        }
        ((ChatForwardActivity)mActivity).updateSelectedCount();
        // Removing the last row goes back, but the code below still runs afterwards and refreshes
        // the adapter and title.
        if (allSelected.size() == 0) {
            ((ChatForwardActivity)mActivity).onBackPressed();
        }

        mSelectedAdapter.notifyDataSetChanged();

        int selectedSize = ((ChatForwardActivity)mActivity).selectedSize();
        tvActionBar.setText(String.format(mActivity.getString(R.string.chat_forward_selected), selectedSize));
    }
}
