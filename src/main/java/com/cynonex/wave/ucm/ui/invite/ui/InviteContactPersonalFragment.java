/*
 * Shows the personal contact list as a selectable list for choosing invitees, or, in transfer
 * mode, as a plain list that hands one contact to the transfer screen. The view is inflated and
 * wired in onViewCreated. Contacts come from the contact cache and later from
 * onPersonalContactsChanged. Both paths drop contacts that have no phone, family number or email
 * before filling mList. Which contacts are selected is held by InviteComponent, not here, so the
 * list and the select-all icon are re-read from it on resume, on re-show and after each change.
 */
package com.cynonex.wave.ucm.ui.invite.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.contact.department.OnItemClickListener;
import com.cynonex.wave.ucm.ui.contact.department.adapter.UCMDepartmentAdapter;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class InviteContactPersonalFragment extends InviteContactBaseFragment implements OnItemClickListener<UCMContactAccount> {
    public static final String TAG = "InviteContactPersonalFragment";
    /**
     * Whether rows show check boxes and the select-all row; false only when the "checkable"
     * argument says so.
     */
    private boolean mCheckable = true;
    /**
     * Chooses the transfer title over the invite titles in initData.
     */
    private boolean mTransferMode = false;

    /**
     * Backing list shared with the adapter by reference, so it is cleared and refilled in place,
     * never replaced.
     */
    List<UCMContactAccount> mList = new ArrayList<>();
    UCMDepartmentAdapter<UCMContactAccount> mAccountAdapter;

    //--------view-----
    View mActionBar;
    ImageButton mActionBack, mActionClose;
    TextView mActionTitle, mNoDataView;
    View mSelectAll, mSelectAllBottomLine;
    TextView mSelectAllTv;
    RecyclerView mRecyclerView, mLevelRecyclerView;
    //-----------------

    /**
     * 列表是否全选
     */
    private boolean isSelectAll;

    public static InviteContactPersonalFragment newInstance() {
        return new InviteContactPersonalFragment();
    }

    /**
     * Transfer instances get no check boxes and the transfer title; parseArgs reads both flags
     * back.
     */
    public static InviteContactPersonalFragment newInstanceInTransfer() {
        InviteContactPersonalFragment instance = new InviteContactPersonalFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("checkable", false);
        bundle.putBoolean("transferMode", true);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_department, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are parsed before findView because findView and initData read mCheckable and
        // mTransferMode.
        parseArgs();
        findView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d_debug(TAG, "onResume");
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d_debug(TAG, "onHiddenChanged");
        // Selection may change while this fragment is hidden, so the list is re-read only when it
        // becomes visible again and is still attached.
        if (!isAdded() || hidden) {
            return;
        }
        update();
    }

    private void update() {
        checkSelectAll();
        mAccountAdapter.notifyDataSetChanged();
    }

    private void findView(View v) {
        mActionBar = v.findViewById(R.id.action_bar);
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mActionTitle = v.findViewById(R.id.actionbar_title);
        mActionBack = v.findViewById(R.id.actionbar_back);
        mActionClose = v.findViewById(R.id.actionbar_close);
        mLevelRecyclerView = v.findViewById(R.id.levelRecyclerView);
        mNoDataView = v.findViewById(R.id.tv_no_data);
        mSelectAll = v.findViewById(R.id.layout_select_all);
        mSelectAllTv = v.findViewById(R.id.tv_select_all);
        mSelectAllBottomLine = v.findViewById(R.id.line_select_bottom);

        mSelectAll.setVisibility(mCheckable ? View.VISIBLE : View.GONE);
        mSelectAllBottomLine.setVisibility(View.VISIBLE);

        mLevelRecyclerView.setVisibility(View.GONE);
        // Placeholder title; initData replaces it whenever an activity is attached.
        mActionTitle.setText(getString(R.string.account_type_ldap));
        mActionClose.setVisibility(View.GONE);

        v.findViewById(R.id.search_bar).setVisibility(View.GONE);
        View searchBtn = v.findViewById(R.id.search_bar_btn);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(view -> {
            onSearchClick();
        });
        immersionMode(v, false);
        setupListener();

        initData();
    }

    /**
     * Registers for contact updates, builds the adapter over mList with checkable, favorite and
     * LDAP modes on, then picks the title by priority: transfer, then VPK, then chat (add member
     * or new chat), else participant. The list is filled last, once the adapter exists.
     */
    private void initData() {
        if (getActivity() != null) {
            // 监听数据变化
            ContactComponent.newInstance().registerLdapSearchListener(this);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            Drawable drawable = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_64);
            if (drawable != null) {
                itemDecoration.setDrawable(drawable);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mAccountAdapter = new UCMDepartmentAdapter<>(getActivity(), mList);
            mAccountAdapter.setOnItemClickListener(this);
            mAccountAdapter.setCheckable(mCheckable);
            mAccountAdapter.setFavorite(true);
            mAccountAdapter.setLdap(true);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(itemDecoration);
            mRecyclerView.setAdapter(mAccountAdapter);

            if (mTransferMode) {
                mActionTitle.setText(R.string.transfer_to);
            } else if (InviteComponent.newInstance().isVpk()) {
                mActionTitle.setText(getString(R.string.invite_chat_title));
            } else {
                mActionTitle.setText(InviteComponent.newInstance().isChat() ? getString(InviteComponent.newInstance().isChatGroup()
                        ? R.string.invite_chat_title_add_member : R.string.invite_chat_title_new) : getString(R.string.invite_participant));
            }
        }

        setupData();
    }

    private void parseArgs() {
        Bundle bundle = getArguments();
        if (bundle == null) return;

        // Missing keys fall back to the defaults of a plain invite instance.
        mCheckable = bundle.getBoolean("checkable", true);
        mTransferMode = bundle.getBoolean("transferMode", false);
    }

    private void setupListener() {
        mSelectAllTv.setOnClickListener(v -> {
            // The chat limit is checked only when turning select-all on. The meeting check gets
            // the state from before the toggle.
            if (InviteComponent.newInstance().isChatReached(new ArrayList<>(mList)) && !isSelectAll) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
                return;
            }
            if (InviteComponent.newInstance().isMeetingReached(mList, isSelectAll)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
                return;
            }
            // The flag is flipped only after both limit checks pass, so a refused tap leaves the
            // icon and selections unchanged.
            isSelectAll = !isSelectAll;
            changeSelectAll();
        });

        mActionBack.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        mActionClose.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
    }

    private void setupData() {
        // Copies the cached list so the removals in filterEmptyNumber do not touch the cache's own
        // list.
        ArrayList<UCMContactAccount> accountList = new ArrayList<>(ContactCache.newCache().getPersonalContacts());
        filterEmptyNumber(accountList);
        mList.clear();
        mList.addAll(getAccounts(accountList));
        mAccountAdapter.notifyDataSetChanged();
        // The no-data view is shown here for an empty list. onPersonalContactsChanged updates it
        // to match later lists.
        if (mList.size() <= 0) mNoDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mList.clear();
    }

    @Override
    public void onItemClick(int position, UCMContactAccount parcelable, boolean doubleClick) {
        if (getActivity() instanceof TransferActivity) {
            ((TransferActivity) getActivity()).askTransferType(parcelable);
            return;
        }
        if (doubleClick) {
            if (InviteComponent.newInstance().isChatReached(parcelable)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
                return;
            }
            if (InviteComponent.newInstance().isMeetingReached(parcelable)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
                return;
            }
            InviteComponent.newInstance().changeSelectedContact(parcelable);
            mAccountAdapter.notifyDataSetChanged();
            // A single toggle can complete or break the full selection, so the select-all icon is
            // recomputed.
            checkSelectAll();
        } else {
            ContactDetailActivity.startContactDetail(getActivity(), parcelable);
        }
    }

    @Override
    public void onPersonalContactsChanged(List<UCMContactAccount> contactAccountList) {
        super.onPersonalContactsChanged(contactAccountList);
        // Updates can arrive after the fragment is detached, when its views and resources can no
        // longer be used.
        if (!isAdded()) {
            return;
        }
        filterEmptyNumber(contactAccountList);
        mList.clear();
        mList.addAll(contactAccountList);
        mAccountAdapter.notifyDataSetChanged();
        // Unlike setupData, this sets the no-data view both ways, so it hides again once contacts
        // arrive.
        mNoDataView.setVisibility(mList.size() <= 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes in place the accounts where phone, family number and email are all empty.
     */
    private void filterEmptyNumber(List<UCMContactAccount> accountList) {
        for (int i = 0; i < accountList.size(); i++) {
            UCMContactAccount account = accountList.get(i);
            if (TextUtils.isEmpty(account.getPhoneNumber())
                    && TextUtils.isEmpty(account.getFamilyNumber())
                    && TextUtils.isEmpty(account.getEmail())) {
                accountList.remove(i);
                // Stepping back re-checks the element that shifted into slot i. For [A, B, C] with
                // A and B empty: A is removed at i=0, i goes to -1 then 0, B is now at 0 and
                // removed, and C is kept.
                i--;
            }
        }
    }

    private void checkSelectAll() {
        // The size check keeps an empty list from showing as fully selected.
        isSelectAll = InviteComponent.newInstance().isSelectAll(mList) && mList.size() > 0;
        updateSelectAllState();
    }

    /**
     * Sets every listed account to the new isSelectAll state one by one, then passes a copy of the
     * list to updateMultiInviteBean, and redraws all rows. The icon is updated first, from the
     * already flipped flag.
     */
    private void changeSelectAll() {
        updateSelectAllState();
        long start = System.currentTimeMillis();
        for (UCMContactAccount account : mList) {
            InviteComponent.newInstance().changeSelectedContact(account, false, isSelectAll);
        }
        InviteComponent.newInstance().updateMultiInviteBean(new ArrayList<>(mList), isSelectAll);
        L.d(TAG, "select all use time: %d ms", System.currentTimeMillis() - start);
        L.d(TAG, "mList size: %d", mList.size());
        mAccountAdapter.notifyDataSetChanged();
    }

    /**
     * 更新全选按钮状态
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateSelectAllState() {
        Drawable selectedAllDrawable;
        if (isSelectAll) {
            selectedAllDrawable = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checked);
        } else {
            selectedAllDrawable = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checkable);
        }
        if (selectedAllDrawable != null) {
            // setCompoundDrawablesRelative draws with the drawable's own bounds, which start
            // empty, so without this the check box would not show.
            selectedAllDrawable.setBounds(0, 0, selectedAllDrawable.getIntrinsicWidth(), selectedAllDrawable.getIntrinsicHeight());
        }
        mSelectAllTv.setCompoundDrawablesRelative(selectedAllDrawable, null, null, null);
    }

    private List<UCMContactAccount> getAccounts(ArrayList<UCMContactAccount> accountArrayList) {
        // Returns the same list, so mList receives the filtered accounts unchanged.
        return accountArrayList;
    }
}
