/*
 * Shows the forward targets currently selected in the shared InviteComponent and lets the user
 * drop them before finishing. The rows are a local copy, allSelected, which the adapter reads
 * directly. setupData refills that copy from InviteComponent and refreshes the title each time the
 * view is created, resumed or unhidden. Removing a row updates both the copy and the component's
 * selection, recomputes the title count through ForwardHelper, and leaves the screen once the copy
 * is empty. When the fragment is hosted by ChatForwardActivity, the done menu hands control to
 * that activity's leave-message dialog.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.forward.ForwardHelper;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactSelectedAdapter;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ChatForwardSelectedFragment extends ChatBaseFragment {
    private RecyclerView recyclerView;
    private TextView tvActionBar;
    private TextView mActionMenu;
    /**
     * Final because the adapter is built on this same list instance; it is refilled in place,
     * never replaced, so notifyDataSetChanged sees the new rows.
     */
    private final List<InviteBean> allSelected = new ArrayList<>();
    private InviteContactSelectedAdapter mSelectedAdapter;

    public static ChatForwardSelectedFragment newInstance() {
        return new ChatForwardSelectedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_forward_selected, container, false);
        immersionMode(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    private void findView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        tvActionBar = view.findViewById(R.id.tv_actionbar_title);
        mActionMenu = view.findViewById(R.id.tv_menu);
        // Outside a ChatForwardActivity the done menu does nothing.
        mActionMenu.setOnClickListener(v -> {
            if (getActivity() instanceof ChatForwardActivity) {
                ((ChatForwardActivity) getActivity()).showForwardLeaveMessageDialog();
            }
        });
        View mBtnBack = view.findViewById(R.id.btn_back);

        mBtnBack.setOnClickListener(v -> {
            mActivity.onBackPressed();
        });
        setupRecyclerView();
        setupData();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.divider_start_60);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        mSelectedAdapter = new InviteContactSelectedAdapter(mActivity, allSelected);
        mSelectedAdapter.setForward(true);
        // Row removal arrives here as an adapter index into allSelected.
        mSelectedAdapter.setOnItemRemoveClickListener(this::remove);
        recyclerView.setAdapter(mSelectedAdapter);


    }

    private void setupData() {
        // Clearing first keeps repeated calls from onResume and onHiddenChanged from duplicating
        // rows.
        allSelected.clear();
        allSelected.addAll(InviteComponent.newInstance().getInviteBeans());
        mSelectedAdapter.notifyDataSetChanged();
        // The title count comes from ForwardHelper over the component's beans rather than from
        // allSelected.size(), so the two are computed independently.
        int count = ForwardHelper.computeSelectedCount(InviteComponent.newInstance().getInviteBeans());
        tvActionBar.setText(String.format(mActivity.getString(R.string.chat_forward_selected), count));
        mActionMenu.setVisibility(View.VISIBLE);
        mActionMenu.setText(getString(R.string.chat_done));

    }

    @Override
    public void onResume() {
        super.onResume();
        setupData();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Skips the refresh when the fragment is not attached, since setupData reads resources
        // through mActivity and writes to the views.
        if (!this.isAdded()) {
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

    private void remove(int index) {
        // The removed entry's type picks how it is deselected in InviteComponent: type 0 by
        // account, 4 by session id, 5 by department id; any other type is only removed from the
        // local list.
        InviteBean remove = allSelected.remove(index);
        if (remove.getType() == 0) {
            InviteComponent.newInstance().changeSelectedContact(remove.getAccount());
        } else if (remove.getType() == 4) {
            InviteComponent.newInstance().changeSelectedSession(remove.getSession().getSessionId());
        } else if (remove.getType() == 5) {
            InviteComponent.newInstance().changeSelectedDepartment(remove.getDepartment().getId(), true, false);
        }
        // When the last row goes, the host's back handling runs; the adapter and title below are
        // still updated afterwards.
        if (allSelected.size() == 0) {
            ((ChatForwardActivity) mActivity).onBackPressed();
        }
        mSelectedAdapter.notifyDataSetChanged();
        int count = ForwardHelper.computeSelectedCount(InviteComponent.newInstance().getInviteBeans());
        tvActionBar.setText(String.format(mActivity.getString(R.string.chat_forward_selected), count));
    }
}
