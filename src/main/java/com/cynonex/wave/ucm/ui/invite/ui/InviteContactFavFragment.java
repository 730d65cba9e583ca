/*
 * Shows the user's favourite contacts, read from ContactCache, for the invite flow, where contacts
 * can be picked one at a time or all at once, or handed to a transfer screen. onViewCreated reads
 * the arguments, then findView wires the views, listeners and adapter, and setupData fills mList.
 * onResume and onHiddenChanged re-sync the select-all checkbox and redraw the rows. Selection is
 * read and changed only through InviteComponent calls, and mList is shared by the adapter, the
 * select-all handler and the favourite callback.
 */
package com.cynonex.wave.ucm.ui.invite.ui;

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

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.contact.department.OnItemClickListener;
import com.cynonex.wave.ucm.ui.contact.department.adapter.UCMDepartmentAdapter;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class InviteContactFavFragment extends InviteContactBaseFragment implements OnItemClickListener<UCMContactAccount> {
    public static final String TAG = "InviteContactFavFragment";

    /**
     * The checkbox flag follows InviteComponent's multi-choice setting; transferMode is not put,
     * so parseArgs falls back to false.
     */
    public static InviteContactFavFragment newInstance() {
        InviteContactFavFragment fragment = new InviteContactFavFragment();
        Bundle args = new Bundle();
        args.putBoolean("checkable", InviteComponent.newInstance().isMultiChoice());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Transfer variant: rows have no checkboxes, and transferMode makes initData title the bar
     * with the transfer string.
     */
    public static InviteContactFavFragment newInstanceInTransfer() {
        InviteContactFavFragment fragment = new InviteContactFavFragment();
        Bundle args = new Bundle();
        args.putBoolean("checkable", false);
        args.putBoolean("transferMode", true);
        fragment.setArguments(args);
        return fragment;
    }

    View mActionBar;
    RecyclerView mRecyclerView;
    TextView mActionTitle;
    ImageButton mActionBack;
    ImageButton mActionClose;
    RecyclerView mLevelRecyclerView;
    TextView mNoDataView;
    UCMDepartmentAdapter<UCMContactAccount> mAccountAdapter;
    /**
     * The adapter is built over this same list object, so it is only cleared and refilled;
     * assigning a new list would leave the adapter drawing the old one.
     */
    List<UCMContactAccount> mList = new ArrayList<>();
    /**
     * The defaults of this field and mTransferMode hold only when no arguments were set, because
     * parseArgs returns early on a null bundle.
     */
    private boolean isMultiChoiceEnable = true;
    View mSelectAll;
    TextView mSelectAllTv;
    View mSelectAllBottomLine;
    /**
     * True when every listed contact is selected; recomputed by checkSelectAll and flipped by the
     * select-all click.
     */
    private boolean isSelectAll;
    private boolean mTransferMode = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_department, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before findView, because findView and initData read isMultiChoiceEnable and
        // mTransferMode.
        parseArgs();
        findView(view);
    }

    private void parseArgs() {
        Bundle bundle = getArguments();
        if (bundle == null) return;
        isMultiChoiceEnable = bundle.getBoolean("checkable", true);
        mTransferMode = bundle.getBoolean("transferMode", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d_debug(TAG, "onResume");
        // update uses mAccountAdapter, which initData creates during onViewCreated, before
        // onResume is called.
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d_debug(TAG, "onHiddenChanged");
        // Selection lives in InviteComponent rather than here, so rows and the checkbox are
        // re-read whenever the page becomes visible again while attached.
        if (isAdded() && !hidden) {
            update();
        }
    }

    private void update() {
        checkSelectAll();
        mAccountAdapter.notifyDataSetChanged();
    }

    private void findView(View view) {
        mActionBar = view.findViewById(R.id.action_bar);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mActionTitle = view.findViewById(R.id.actionbar_title);
        mActionBack = view.findViewById(R.id.actionbar_back);
        mActionClose = view.findViewById(R.id.actionbar_close);
        mLevelRecyclerView = view.findViewById(R.id.levelRecyclerView);
        mNoDataView = view.findViewById(R.id.tv_no_data);
        mSelectAll = view.findViewById(R.id.layout_select_all);
        mSelectAllTv = view.findViewById(R.id.tv_select_all);
        mSelectAllBottomLine = view.findViewById(R.id.line_select_bottom);
        // The select-all row appears only in multi-choice mode; its bottom line stays visible
        // either way.
        mSelectAll.setVisibility(isMultiChoiceEnable ? View.VISIBLE : View.GONE);
        mSelectAllBottomLine.setVisibility(View.VISIBLE);

        mLevelRecyclerView.setVisibility(View.GONE);
        // initData replaces this title when an activity is attached.
        mActionTitle.setText(getString(R.string.account_type_ldap));
        mActionClose.setVisibility(View.GONE);

        // The inline search bar is hidden and a button takes its place, opening search through
        // onSearchClick with the hint from InviteComponent.
        View searchBar = view.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.GONE);
        TextView searchBarBtn = view.findViewById(R.id.search_bar_btn);
        searchBarBtn.setVisibility(View.VISIBLE);
        searchBarBtn.setOnClickListener(v -> onSearchClick());
        searchBarBtn.setHint(InviteComponent.newInstance().getSearchHint(getActivity()));

        immersionMode(view, false);
        setupListener();
        initData();
    }

    private void initData() {
        if (getActivity() != null) {
            ContactComponent.newInstance().registerLdapSearchListener(this);

            DividerItemDecoration decoration = new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL);
            Drawable drawable = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_64);
            if (drawable != null) {
                decoration.setDrawable(drawable);
            }
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(RecyclerView.VERTICAL);

            // The adapter gets its click listener and display flags before it is attached to the
            // RecyclerView.
            mAccountAdapter = new UCMDepartmentAdapter<>(getActivity(), mList);
            mAccountAdapter.setOnItemClickListener(this);
            mAccountAdapter.setCheckable(isMultiChoiceEnable);
            mAccountAdapter.setFavorite(true);
            mAccountAdapter.setLdap(true);
            mAccountAdapter.setFavContacts(true);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.setAdapter(mAccountAdapter);

            if (mTransferMode) {
                mActionTitle.setText(R.string.transfer_to);
            } else {
                mActionTitle.setText(InviteComponent.newInstance().getActionTitle(getActivity()));
            }
        }
        setupData();
    }

    private void setupListener() {
        mSelectAllTv.setOnClickListener(v -> {
            // When not everything is selected, the chat limit is checked against a copy of the
            // whole list; the meeting limit is checked with the current state. If either limit is
            // hit, only a toast is shown and isSelectAll stays as it was; otherwise it flips and
            // is applied to every row.
            if (InviteComponent.newInstance().isChatReached(new ArrayList<>(mList)) && !isSelectAll) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
            } else if (InviteComponent.newInstance().isMeetingReached(mList, isSelectAll)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
            } else {
                isSelectAll = !isSelectAll;
                changeSelectAll();
            }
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
        // Refilled in place from the cache so the adapter's list reference stays the same.
        mList.clear();
        mList.addAll(ContactCache.newCache().getFavoriteAccounts());
        mAccountAdapter.notifyDataSetChanged();
        // The empty view follows the list size here and again when onFavoriteSuccess reloads it.
        if (mList.size() <= 0) {
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the list that the adapter shares when the fragment is destroyed.
        mList.clear();
    }

    @Override
    public void onItemClick(int position, UCMContactAccount ucmContactAccount, boolean b) {
        // Inside TransferActivity, any tap goes straight to askTransferType, whatever b says.
        if (getActivity() instanceof TransferActivity){
            ((TransferActivity) getActivity()).askTransferType(ucmContactAccount);
        } else if (b) {
            if (InviteComponent.newInstance().isChatReached(ucmContactAccount)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
            } else if (InviteComponent.newInstance().isMeetingReached(ucmContactAccount)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
            } else {
                InviteComponent.newInstance().changeSelectedContact(ucmContactAccount);
                mAccountAdapter.notifyDataSetChanged();
                // Run after the toggle, so that selecting the last unselected contact ticks
                // select-all and deselecting any one clears it.
                checkSelectAll();
            }
        } else {
            // With b false, the contact is returned through onResult when a host is being chosen;
            // otherwise its detail screen opens.
            if (InviteComponent.newInstance().isChoiceHost()){
                onResult(ucmContactAccount);
            } else {
                ContactDetailActivity.startContactDetail(getActivity(), ucmContactAccount);
            }
        }
    }

    @Override
    public void onFavoriteSuccess(int status) {
        super.onFavoriteSuccess(status);
        // Only status 1 reloads the favourites and the empty view; any other status leaves the
        // list as it is.
        if (status == 1) {
            mList.clear();
            mList.addAll(ContactCache.newCache().getFavoriteAccounts());
            mAccountAdapter.notifyDataSetChanged();
            mNoDataView.setVisibility(mList.size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> contactStatusLists) {
        super.onContactStatusChanged(contactStatusLists);
        if (isAdded()) {
            // Refresh the online status of the visible items only
            int[] range = ViewUtil.calculateNotifyRange(mRecyclerView);
            L.d(TAG, "firstPosition: %d, count: %d", range[0], range[1]);
            // range[0] is the first position and range[1] the count, as logged above; the payload
            // string is passed so the adapter gets a partial rebind of those rows rather than a
            // full one.
            mAccountAdapter.notifyItemRangeChanged(range[0], range[1], "notify_status_changed");
        }
    }

    private void checkSelectAll() {
        // An empty list never counts as all selected. For example, with no favourites, this is
        // false whatever isSelectAll returns, so the box shows unchecked.
        isSelectAll = InviteComponent.newInstance().isSelectAll(mList) && mList.size() > 0;
        updateSelectAllState();
    }

    private void changeSelectAll() {
        // Called after isSelectAll has flipped: the checkbox is redrawn first, then the new value
        // is applied to each contact, then a single bulk update gets a copy of the list.
        updateSelectAllState();
        long timestamp = System.currentTimeMillis();
        for (UCMContactAccount item : mList) {
            InviteComponent.newInstance().changeSelectedContact(item, false, isSelectAll);
        }
        InviteComponent.newInstance().updateMultiInviteBean(new ArrayList<>(mList), isSelectAll);
        // Logs how many milliseconds the per-item loop and the bulk update took.
        L.d(TAG, "select all use time: %d ms", (System.currentTimeMillis() - timestamp));
        L.d(TAG, "mList size: %d", mList.size());
        mAccountAdapter.notifyDataSetChanged();
    }

    private void updateSelectAllState() {
        Drawable drawable;
        if (isSelectAll) {
            drawable = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checked);
        } else {
            drawable = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checkable);
        }

        if (drawable != null) {
            // setCompoundDrawablesRelative draws with the drawable's current bounds, so they are
            // set to its intrinsic size here; a null drawable skips this and clears the start
            // icon.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mSelectAllTv.setCompoundDrawablesRelative(drawable, null, null, null);
    }
}
