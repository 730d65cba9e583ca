/*
 * Lists the invitees selected so far and lets the user remove them, edit their emails and confirm
 * the invite. setupData rebuilds mList from InviteComponent.getInviteBeans, and in mode 9 it also
 * appends a non-removable entry for the current line's caller. Removals are reported back through
 * changeSelectedObj, and the title shows InviteComponent's member count. Email edits go through
 * EditEmailDialog: onItemEdit records the row, then the dialog calls back onEditEmail to store the
 * value, or isContains to reject duplicate custom emails. The Done button hands off to
 * InviteContactActivity.doInvite.
 */
package com.cynonex.wave.ucm.ui.invite.ui;

import android.graphics.drawable.ColorDrawable;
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
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactSelectedAdapter;
import com.cynonex.wave.ucm.ui.schedule.util.ScheduleHelper;
import com.cynonex.wave.ucm.ui.schedule.widget.EditEmailDialog;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

public class InviteContactSelectedFragment extends InviteContactBaseFragment implements InviteContactSelectedAdapter.OnItemRemoveClickListener, InviteContactSelectedAdapter.OnItemEditClickListener, EditEmailDialog.OnEditListener {
    public static final String TAG = "InviteContactSelectedFragment";

    private RecyclerView mRecyclerView;
    private ImageButton mActionBarBack;
    private TextView mActionBarTitle;
    private TextView mActionBarSelect;

    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    List<InviteBean> mList = new ArrayList<>();
    InviteContactSelectedAdapter mAdapter;
    private EditEmailDialog editEmailDialog;

    public static InviteContactSelectedFragment newInstance() {
        return new InviteContactSelectedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_contacts_selected, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode(view, false);
        findView(view);
        // The adapter and dialog must exist before setupData calls notifyDataSetChanged and before
        // rows can be edited.
        setupRecyclerView();
        setupClickListener();
        setupData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isAdded()) {
            L.d(TAG, "fragment is not add ");
            return;
        }
        // Refills the list from InviteComponent each time the fragment becomes visible again.
        if (!hidden) {
            setupData();
        }
    }

    private void findView(View view) {
        mActionBarBack = view.findViewById(R.id.actionbar_back);
        mActionBarTitle = view.findViewById(R.id.actionbar_title);
        mActionBarSelect = view.findViewById(R.id.actionbar_select);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mActionBarSelect.setText(getString(R.string.chat_done));
        mActionBarSelect.setVisibility(View.VISIBLE);
    }

    private void setupRecyclerView() {
        if (getActivity() == null) {
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_60);
        // If the drawable lookup returns null, the default divider is kept.
        if (dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable);
        }
        boolean isChat = InviteComponent.newInstance().isChat();
        final boolean inMeeting = InviteComponent.newInstance().inMeeting();
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mAdapter = new InviteContactSelectedAdapter(getActivity(), mList);
        mAdapter.setOnItemRemoveClickListener(this);
        mAdapter.setOnItemEditClickListener(this);
        mAdapter.setShowWorkStatus(isChat);
        // Email editing is allowed only outside chat, meetings and VPK. For example, a non-chat
        // invite outside a meeting and outside VPK gives true.
        boolean editEmail = !(isChat || inMeeting || InviteComponent.newInstance().isVpk());

        mAdapter.setEditEmail(editEmail);
        mRecyclerView.setAdapter(mAdapter);

        editEmailDialog = new EditEmailDialog(getActivity());
        if (editEmailDialog.getWindow() != null) {
            // Makes the dialog window background transparent so only the dialog's own layout is
            // drawn.
            editEmailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        editEmailDialog.setOnEditListener(this);
    }

    private void setupClickListener() {
        mActionBarBack.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        // Done works only when the host is InviteContactActivity; otherwise the tap does nothing.
        mActionBarSelect.setOnClickListener(v->{
            if (getActivity() instanceof InviteContactActivity){
                ((InviteContactActivity) getActivity()).doInvite();
            }
        });
    }

    private void setupData() {
        // Clearing first keeps repeated calls from onHiddenChanged from duplicating rows.
        mList.clear();
        ArrayList<InviteBean> list = InviteComponent.newInstance().getInviteBeans();
        if (InviteComponent.newInstance().getMode() == 9) {
            LineObj lineObj = InviteComponent.newInstance().getCurrentLineObj();
            if (lineObj != null) {
                InviteBean selectCurrentUser;
                // Source order for the caller's entry: the company contact as type 0, else the
                // contact info as type 1, else a placeholder account of type "account_unknown"
                // built from the caller number and name, also as type 0.
                if (lineObj.mCompanyContact != null) {
                    selectCurrentUser = new InviteBean(0, lineObj.mCompanyContact);
                } else if (lineObj.getContactInfo() != null) {
                    selectCurrentUser = new InviteBean(1, lineObj.getContactInfo());
                } else {
                    UCMContactAccount account = new UCMContactAccount();
                    account.setAccount_type("account_unknown");
                    account.setExtension(lineObj.getCallerNumber());
                    account.setFirstName(lineObj.getCallerName());
                    selectCurrentUser = new InviteBean(0, account);
                }
                // Marks the caller's entry as one that cannot be removed from the list.
                selectCurrentUser.setCannotRemove(true);
                list.add(selectCurrentUser);
            }
        }
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mList.clear();
    }


    @Override
    public void onItemRemove(int position) {
        // The removed bean goes to InviteComponent so the shared selection and the title count
        // follow the list.
        InviteBean psBean = mList.remove(position);
        InviteComponent.newInstance().changeSelectedObj(psBean);
        mAdapter.notifyDataSetChanged();
        updateTitle();
        L.d(TAG, "mList size: %d", mList.size());
        // Removing the last row leaves the screen through the activity's back handling.
        if (mList.size() == 0 && getActivity() != null) {
            L.d(TAG, "onBackPressed");
            getActivity().onBackPressed();
        }
    }

    private void updateTitle() {
        // The count comes from InviteComponent, not from mList.size.
        int size = InviteComponent.newInstance().countInviteMembers();
        mActionBarTitle.setText(String.format(getString(R.string.chat_forward_selected), size));
    }

    /**
     * Row under edit, saved by onItemEdit and read by onEditEmail; the list must not change in
     * between.
     */
    private int sCurrentPosition;
    /**
     * Email of a custom (type 2) row before editing, used by isContains to allow an unchanged
     * value.
     */
    private String oldEmail;
    /**
     * True only while a type 2 row is being edited, which limits the duplicate check to custom
     * emails.
     */
    private boolean isEditCustom;

    @Override
    public void onItemEdit(int position) {
        sCurrentPosition = position;
        isEditCustom = false;
        InviteBean invite = mList.get(position);
        String email = "";
        // Type 0 (account) and type 1 (contact) are looked up with the edit-email map so earlier
        // edits show; type 2 shows its own email directly.
        if (invite.getType() == 0) {
            email = ScheduleHelper.getEmail(invite.getAccount(), InviteComponent.newInstance().getEditEmailMap());
        } else if (invite.getType() == 1) {
            email = ScheduleHelper.getEmail(invite.getContact(), InviteComponent.newInstance().getEditEmailMap());
        } else if (invite.getType() == 2) {
            email = invite.getEmail().getEmail();
            oldEmail = invite.getEmail().getEmail();
            isEditCustom = true;
        }
        showEditEmailDialog(email);
    }

    private void showEditEmailDialog(String email) {
        editEmailDialog.setEdtEmail(email);
        editEmailDialog.show();
    }

    @Override
    public void onEditEmail(String editEmail) {
        if (editEmailDialog != null) {
            editEmailDialog.dismiss();
        }
        int type = mList.get(sCurrentPosition).getType();
        if (type == 0) {
            mList.get(sCurrentPosition).setEditEmail(editEmail);
            UCMContactAccount account = mList.get(sCurrentPosition).getAccount();
            // Account edits are cached under ContactHelper.uniqueKey so InviteCache keeps them.
            InviteCache.newCache().updateEditEmail(ContactHelper.uniqueKey(account), editEmail);
        } else if (type == 1) {
            mList.get(sCurrentPosition).setEditEmail(editEmail);
            InviteCache.newCache().updateEditEmail(ContactHelper.uniqueContactId(mList.get(sCurrentPosition).getContact()), editEmail);
        } else if (type == 2) {
            // A custom email is changed on the bean's email object only, with no cache entry.
            mList.get(sCurrentPosition).getEmail().setEmail(editEmail);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel() {
        if (editEmailDialog != null) {
            editEmailDialog.dismiss();
        }
    }

    @Override
    public boolean isContains(String e) {
        // Returns true when another custom row already has e. Example: with rows a@x and b@x,
        // editing a@x to b@x returns true, while keeping a@x returns false because it equals
        // oldEmail.
        if (isEditCustom) {
            for (InviteBean bean : mList) {
                if (bean.getType() == 2 && e.equals(bean.getEmail().getEmail())) {
                    if (!e.equals(oldEmail)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
