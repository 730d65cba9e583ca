/*
 * Lists the device's phone contacts for choosing invitees, or, in transfer mode, for picking one
 * contact to transfer to. Views are found in onViewCreated. The adapter, the click handlers and
 * the first contact load are set up in onActivityCreated. Contacts arrive through
 * onPhoneContactChanged, which keeps only entries with a phone number. Selection state is held by
 * InviteComponent. Check marks are refreshed by notifying only the range computed by ViewUtil,
 * with a payload, instead of rebinding the whole list.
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
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactAdapter;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactBaseAdapter;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class InviteContactPhoneFragment extends InviteContactBaseFragment implements InviteContactBaseAdapter.OnChoiceItemClickListener {
    public static final String TAG = "InviteContactPhoneFragment";

    /**
     * Shared with the adapter by reference and positions match adapter positions, which
     * onItemClick relies on.
     */
    List<UCMContactInfo> mList = new ArrayList<>();

    //--------view-----
    View mActionBar;
    ImageButton mActionBack, mActionClose;
    TextView mActionTitle, mNoDataView;
    View mSelectAll, mSelectAllBottomLine, mSelectAllTopLine;
    TextView mSelectAllTv;
    RecyclerView mRecyclerView, mLevelRecyclerView;
    //-----------------
    private InviteContactAdapter<UCMContactInfo> mContactAdapter;
    /**
     * 列表是否全选
     */
    private boolean isSelectAll;

    private boolean mCheckable = true;
    private boolean mTransferMode = false;

    public static InviteContactPhoneFragment newInstance() {
        return new InviteContactPhoneFragment();
    }

    /**
     * Turns off multi-choice and selects the transfer title; parseArgs reads the flags back.
     */
    public static InviteContactPhoneFragment newInstanceInTransfer() {
        InviteContactPhoneFragment instance = new InviteContactPhoneFragment();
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
        parseArgs();
        findView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        setupClickListener();
        initData();
    }

    private void parseArgs() {
        Bundle bundle = getArguments();
        if (bundle == null) return;

        mCheckable = bundle.getBoolean("checkable", true);
        mTransferMode = bundle.getBoolean("transferMode", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list after a return triggers a reload; a loaded list is kept and only its check
        // marks are refreshed.
        if (mList.size() < 1) {
            ContactComponent.newInstance().loadPhoneContact(getActivity());
        }
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Selection may change while hidden, so check marks are re-read when shown again and still
        // attached.
        if (!isAdded() || hidden) {
            return;
        }
        update();
    }

    private void update() {
        checkSelectAll();
        notifyItemCheckedChanged();
    }

    private void findView(View v) {
        mActionBar = v.findViewById(R.id.action_bar);
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mActionTitle = v.findViewById(R.id.actionbar_title);
        mActionBack = v.findViewById(R.id.actionbar_back);
        mActionClose = v.findViewById(R.id.actionbar_close);
        mLevelRecyclerView = v.findViewById(R.id.levelRecyclerView);
        mNoDataView = v.findViewById(R.id.tv_no_data);
        mLevelRecyclerView.setVisibility(View.GONE);
        mSelectAll = v.findViewById(R.id.layout_select_all);
        mSelectAllTv = v.findViewById(R.id.tv_select_all);
        mSelectAllBottomLine = v.findViewById(R.id.line_select_bottom);
        mSelectAllTopLine = v.findViewById(R.id.line_select_top);
        // The select-all row starts visible for checkable instances; onPhoneContactChanged hides
        // it again while the list is empty.
        mSelectAll.setVisibility(mCheckable ? View.VISIBLE : View.GONE);
        mSelectAllBottomLine.setVisibility(View.VISIBLE);
        mSelectAllTopLine.setVisibility(View.GONE);
        // Title priority: transfer mode, then VPK, else the phone-contact invite title.
        if (mTransferMode) {
            mActionTitle.setText(R.string.transfer_to);
        } else if (InviteComponent.newInstance().isVpk()) {
            mActionTitle.setText(getString(R.string.invite_chat_title));
        } else {
            mActionTitle.setText(getString(R.string.chat_invite_phone_contact_title));
        }

        v.findViewById(R.id.search_bar).setVisibility(View.GONE);
        View searchBtn = v.findViewById(R.id.search_bar_btn);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(view -> {
            onSearchClick();
        });
        immersionMode(v, false);
    }

    private void setupRecyclerView() {
        if (getActivity() != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            Drawable drawable = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_64);
            if (drawable != null) {
                dividerItemDecoration.setDrawable(drawable);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mContactAdapter = new InviteContactAdapter<>(getActivity(), mList);
            mContactAdapter.setOnChoiceItemClickListener(this);
            mContactAdapter.setMultiChoice(mCheckable);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(dividerItemDecoration);
            mRecyclerView.setAdapter(mContactAdapter);
        }
    }

    private void setupClickListener() {
        mSelectAllTv.setOnClickListener(v -> {
            // Only the meeting limit is checked here, with the state from before the toggle; a
            // refused tap leaves the flag and selections unchanged.
            if (InviteComponent.newInstance().isMeetingReached(mList, isSelectAll)) {
                Toast.makeText(getActivity(), getString(R.string.chat_forward_limit_reached), Toast.LENGTH_SHORT).show();
                return;
            }
            isSelectAll = !isSelectAll;
            changeSelectAll();
        });
        mActionBack.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        // The close button is hidden, so its listener only matters if something shows it again.
        mActionClose.setVisibility(View.GONE);
        mActionClose.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
    }

    private void initData() {
        ContactComponent.newInstance().loadPhoneContact(getActivity());
    }

    @Override
    public void onPhoneContactChanged(List<UCMContactInfo> ucmContactInfoList) {
        super.onPhoneContactChanged(ucmContactInfoList);
        L.d(TAG, "contacts size: %d", ucmContactInfoList.size());
        ArrayList<UCMContactInfo> ucmContactInfos = new ArrayList<>(ucmContactInfoList);
        filter(ucmContactInfos);
        mList.clear();
        mList.addAll(ucmContactInfos);
        mContactAdapter.notifyDataSetChanged();
        mNoDataView.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
        mSelectAll.setVisibility(mList.size() > 0 && mCheckable ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes in place each contact whose phone number is empty; stepping i back re-checks the
     * element that shifted into the freed slot.
     */
    private void filter(List<UCMContactInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            UCMContactInfo contactInfo = list.get(i);
            if (TextUtils.isEmpty(contactInfo.getPhoneNumber())) {
                list.remove(i);
                i--;
            }
        }
    }

    @Override
    public void onItemClick(int position, boolean selected) {
        UCMContactInfo contactInfo = mList.get(position);

        if (getActivity() instanceof TransferActivity) {
            ((TransferActivity) getActivity()).askTransferType(contactInfo);
            return;
        }

        if (InviteComponent.newInstance().isMeetingReached(contactInfo)) {
            Toast.makeText(getActivity(), getString(R.string.chat_forward_limit_reached), Toast.LENGTH_SHORT).show();
            return;
        }

        InviteComponent.newInstance().changeSelectedContact(contactInfo);
        notifyItemCheckedChanged();
        checkSelectAll();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mList.clear();
    }

    private void checkSelectAll() {
        // The size check keeps an empty list from showing as fully selected.
        isSelectAll = InviteComponent.newInstance().isSelectAll(mList) && mList.size() > 0;
        updateSelectAllState();
    }

    /**
     * Updates the icon from the already flipped flag, sets each contact to that state one by one,
     * passes a copy of the list to updateMultiInviteBean, then refreshes only the visible check
     * marks.
     */
    private void changeSelectAll() {
        updateSelectAllState();
        long start = System.currentTimeMillis();
        for (UCMContactInfo contactInfo : mList) {
            InviteComponent.newInstance().changeSelectedContact(contactInfo, false, isSelectAll);
        }
        InviteComponent.newInstance().updateMultiInviteBean(new ArrayList<>(mList), isSelectAll);
        L.d(TAG, "select all use time: %d ms", System.currentTimeMillis() - start);
        notifyItemCheckedChanged();
    }

    private void notifyItemCheckedChanged() {
        // range[0] is the start position and range[1] the item count, as notifyItemRangeChanged
        // expects. The payload lets the adapter rebind just the check state instead of whole rows.
        int[] range = ViewUtil.calculateNotifyRange(mRecyclerView);
        mContactAdapter.notifyItemRangeChanged(range[0], range[1], "notify_status_checked");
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
            // setCompoundDrawablesRelative uses the drawable's current bounds, which start empty,
            // so they are set to its intrinsic size or the icon would not be drawn.
            selectedAllDrawable.setBounds(0, 0, selectedAllDrawable.getIntrinsicWidth(), selectedAllDrawable.getIntrinsicHeight());
        }
        mSelectAllTv.setCompoundDrawablesRelative(selectedAllDrawable, null, null, null);
    }

}
