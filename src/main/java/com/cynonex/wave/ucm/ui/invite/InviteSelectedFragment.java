/*
 * A screen that lists every account, contact and remote meeting currently checked in
 * InviteManager, together with the total checked count. Its local lists are cleared and refilled
 * from InviteManager on resume, whenever it becomes visible, and after each check change reported
 * by the adapter. The adapter then redraws from those copies. When the count InviteManager reports
 * drops to zero, the screen backs out on its own.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the payload of the adapter's check-change callback, which is handed to updateInviteChecked
 * before the lists are rebuilt.
 */
public class InviteSelectedFragment<T> extends InviteBaseFragment implements IInviteChangeListener<T>, View.OnClickListener {
    private static final String TAG = "InviteSelectedFragment";
    private Activity act;
    /**
     * A local snapshot of InviteManager's remote meetings, replaced wholesale on each setupView.
     */
    private List<RemoteMeeting> remoteMeetings = new ArrayList<>();
    private InviteAdapter adapter;
    private TextView tvCount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.act = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_checked, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        TextView btnInvite = view.findViewById(R.id.btn_invite);
        ListView listView = view.findViewById(R.id.listView);
        tvCount = view.findViewById(R.id.tv_invite_count);
        adapter = new InviteAdapter(act);
        adapter.setSearchMode(1);
        adapter.setSearchKey("");
        // Remove buttons and the newer divider drawable are both chosen only for a chat invite.
        adapter.setRemoveButton(InviteManager.newInstance().isChat());
        adapter.setInviteChangeListener(this);
        listView.setAdapter(adapter);
        listView.setDivider(InviteManager.newInstance().isChat() ? ActivityCompat.getDrawable(mActivity, R.drawable.divider_schedule_invitee_new) : ActivityCompat.getDrawable(mActivity, R.drawable.divider_schedule_invitee));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.margin_half));
        btnInvite.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setupView();
        }
    }

    private void setupView() {
        // Each list is cleared before refilling, so entries unchecked elsewhere disappear rather
        // than accumulating.
        allAccounts.clear();
        allAccounts.addAll(InviteManager.newInstance().getCheckedAccounts());
        allContacts.clear();
        allContacts.addAll(InviteManager.newInstance().getCheckedContacts());
        remoteMeetings.clear();
        remoteMeetings.addAll(InviteManager.newInstance().getRemoteMeetings());
        update();
    }

    private void update() {
        try {
            boolean external = false;
            // external becomes true as soon as any checked account is external. For example, one
            // external account among three makes setHasKey receive false.
            for (UCMContactAccount contact : allAccounts) {
                if (contact.isExternal()) {
                    external = contact.isExternal();
                    break;
                }
            }
            Log.d(TAG, "update: " + external);
            // The adapter may still be null if this runs before onViewCreated, so only the count
            // is updated in that case.
            if (adapter != null) {
                adapter.setHasKey(!external);
                adapter.setSelected(true);
                adapter.notifyDataSetChanged(allAccounts, allContacts, remoteMeetings);
            }
            // The count comes from InviteManager rather than the local list sizes. Zero or less
            // triggers a back press, closing the screen once nothing is selected.
            int count = InviteManager.newInstance().allCheckedCount();
            tvCount.setText(String.format(getString(R.string.invite_selected), count));
            if (count <= 0) {
                mActivity.onBackPressed();
            }
        } catch (Exception e) {
            // Any failure during the refresh is only printed, leaving the list and count as they
            // were.
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChange(T accounts) {
        // The change is applied first so that the following rebuild reads the updated checked
        // state.
        updateInviteChecked(accounts);
        setupView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                act.onBackPressed();
                break;
            case R.id.btn_invite:
                inviteContacts();
                break;
        }
    }

    private void inviteContacts() {
    }


}
