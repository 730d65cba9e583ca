/*
 * Lists the LDAP directory accounts held in ContactCache and offers a search over them; when
 * checkable, it also lets the user select entries for an invite. onViewCreated reads the factory
 * arguments before it binds the views, because initData builds the title, the search hint, the
 * adapters and the visibility of each section from those flags. Each edit in the search box calls
 * the search component, and onResult fills a second list that is shown over the main one while
 * search mode is on. Item checks and select-all write to InviteComponent, and the select-all box
 * is recomputed from it on resume and after each change.
 */
package com.cynonex.wave.ucm.ui.contact.department;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.component.CharacterHelper;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.enums.SearchContactMode;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.listener.IBackPressedListener;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.contact.department.adapter.UCMDepartmentAdapter;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the item click listener for both adapters and as a back-press handler, so the host can
 * close an open search before leaving the screen.
 */
public class UCMLdapAccountFragment extends UCMBaseDepartmentFragment implements OnItemClickListener, IBackPressedListener {

    public static final String TAG = "UCMLdapAccountFragment";
    View mSearchBar;

    TextView mSearchCancel;

    ClearEditText mSearchEdit;

    View mSearchMaskView;

    TextView mSearchCount;

    View mSearchView;

    View mSearchLine;

    TextView mSearchNoResultView;

    RecyclerView mRecyclerView;

    RecyclerView mSearchRecyclerView;


    TextView mActionTitle;

    ImageButton mActionBack;

    ImageButton mActionClose;

    RecyclerView mLevelRecyclerView;
    TextView mNoDataView;

    View mSelectAll;
    TextView mSelectAllTv;
    View mSelectAllBottomLine;
    View mSelectAllTopLine;
    View mActionBar;
    /**
     * True while the search field has focus: the action bar is hidden and the search panel is
     * shown.
     */
    private boolean isSearchMode;

    /**
     * Set from the full text of the search field on every edit, so it is never stale when onResult
     * runs.
     */
    String mSearchKeyword;

    /**
     * Raw list of the main rows. It may hold UCMContactDepartment and UCMContactAccount objects,
     * which is why every consumer checks instanceof.
     */
    List mList = new ArrayList();
    /**
     * Rows shown by mSearchAdapter: the accounts from the last search result, plus at most one
     * synthetic "account_unknown" entry.
     */
    List mSearchList = new ArrayList();
    UCMDepartmentAdapter mSearchAdapter;
    UCMDepartmentAdapter mLdapAdapter;

    /**
     * The four flags below are copied from the arguments in parseArgs and keep their field
     * defaults when no arguments were set.
     */
    private boolean isCheckable;
    private boolean enableSearch;
    private boolean isSelectAll;
    private boolean mSearchInNewPage = false;
    private boolean isTransferMode;

    private View mSearchEditCoverView;

    public enum ShowMode {
        CONTACT,
        INVITE,
        TRANSFER,
        VPK;
    }

    /**
     * Stored in the arguments by ordinal and read back with values()[ordinal], so reordering the
     * constants changes how saved arguments are decoded.
     */
    private ShowMode mShowMode = ShowMode.CONTACT;

    /**
     * Plain contact or selection list: search stays on this page and CONTACT mode is used.
     */
    public static UCMLdapAccountFragment newInstance(boolean enableSearch, boolean isCheckable) {
        return newInstance(enableSearch, isCheckable, false, ShowMode.CONTACT);
    }

    /**
     * Invite variant: search enabled, rows checkable, and the search field opens a separate search
     * page.
     */
    public static UCMLdapAccountFragment newInstanceInInvite() {
        return newInstance(true, true, true, ShowMode.INVITE);
    }

    /**
     * The keys written here must match the ones read in parseArgs; showMode is stored as its
     * ordinal.
     */
    public static UCMLdapAccountFragment newInstance(boolean enableSearch, boolean isCheckable, boolean searchInNewPage, ShowMode showMode) {
        UCMLdapAccountFragment localAccountFragment = new UCMLdapAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableSearch", enableSearch);
        bundle.putBoolean("isCheckable", isCheckable);
        bundle.putBoolean("searchInNewPage", searchInNewPage);
        bundle.putInt("showMode", showMode.ordinal());
        localAccountFragment.setArguments(bundle);
        return localAccountFragment;
    }

    /**
     * Transfer variant: rows are not checkable, search opens a separate page, and "transferMode"
     * is set. That key is written only here, so only this factory makes search() ask for all
     * numbers.
     */
    public static UCMLdapAccountFragment newInstanceTransfer() {
        UCMLdapAccountFragment fragment = new UCMLdapAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableSearch", true);
        bundle.putBoolean("isCheckable", false);
        bundle.putBoolean("transferMode", true);
        bundle.putInt("showMode", ShowMode.TRANSFER.ordinal());
        bundle.putBoolean("searchInNewPage", true);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_department, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArgs();
        findView(view);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds the views, then applies the status bar padding, the listeners and the data, in that
     * order. The level list and the top select-all divider are always hidden on this screen.
     */
    private void findView(View view) {
        mActionBar = view.findViewById(R.id.action_bar);
        mSearchBar = view.findViewById(R.id.layout_search_bar);
        mSearchView = view.findViewById(R.id.layout_search);

        mSearchCancel = view.findViewById(R.id.tv_cancel_search);
        mSearchEdit = view.findViewById(R.id.edit_search);

        mSearchMaskView = view.findViewById(R.id.search_mask);
        mSearchCount = view.findViewById(R.id.tv_search_count);
        mSearchLine = view.findViewById(R.id.line_search_divider);
        mSearchNoResultView = view.findViewById(R.id.no_search_result);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mSearchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        mActionTitle = view.findViewById(R.id.actionbar_title);
        mActionBack = view.findViewById(R.id.actionbar_back);
        mActionClose = view.findViewById(R.id.actionbar_close);
        mLevelRecyclerView = view.findViewById(R.id.levelRecyclerView);
        mNoDataView = view.findViewById(R.id.tv_no_data);
        mSelectAll = view.findViewById(R.id.layout_select_all);
        mSelectAllTv = view.findViewById(R.id.tv_select_all);
        mSelectAllBottomLine = view.findViewById(R.id.line_select_bottom);
        mSelectAllTopLine = view.findViewById(R.id.line_select_top);
        mSearchEditCoverView = view.findViewById(R.id.search_edit_cover_view);

        mSelectAllBottomLine.setVisibility(View.VISIBLE);
        mSelectAllTopLine.setVisibility(View.GONE);
        mLevelRecyclerView.setVisibility(View.GONE);

        immersionMode(view, false);
        setupListener();
        initData();
    }

    /**
     * Missing keys fall back to defaults: search on, not checkable, CONTACT mode (ordinal 0),
     * search in page, not transfer.
     */
    private void parseArgs() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        isCheckable = bundle.getBoolean("isCheckable", false);
        enableSearch = bundle.getBoolean("enableSearch", true);
        // An ordinal outside the enum range would throw here, so the stored value must come from
        // ShowMode.ordinal().
        mShowMode = ShowMode.values()[bundle.getInt("showMode", 0)];
        mSearchInNewPage = bundle.getBoolean("searchInNewPage", false);
        isTransferMode = bundle.getBoolean("transferMode", false);
    }


    /**
     * Chooses the title by mode. TRANSFER and VPK have fixed titles; other modes use the invite
     * title when checkable and the LDAP account title otherwise. The hint has its own switch,
     * where CONTACT and VPK share the company hint.
     */
    private void initData() {
        // 根据企业联系人是否能够搜索显示搜索栏
        mSearchBar.setVisibility(enableSearch ? View.VISIBLE : View.GONE);
        mSelectAll.setVisibility(isCheckable ? View.VISIBLE : View.GONE);
        if (mShowMode == ShowMode.TRANSFER) {
            mActionTitle.setText(R.string.transfer_to);
        } else if (mShowMode == ShowMode.VPK) {
            mActionTitle.setText(R.string.invite_chat_title);
        } else {
            mActionTitle.setText(isCheckable ? getString(R.string.chat_invite_ldap_contact_title) : getString(R.string.account_type_ldap));
        }
        switch (mShowMode) {
            case INVITE:
                mSearchEdit.setHint(R.string.chat_schedule_search_hint);
                break;
            case TRANSFER:
                mSearchEdit.setHint(R.string.chat_contact_search_hint);
                break;
            default:
                mSearchEdit.setHint(R.string.contact_search_company);
                break;
        }

        // When searching happens on another page, the cover view takes the taps on the search
        // field and asks the host activity to open that page. Hosts of any other type ignore the
        // tap.
        if (mSearchInNewPage) {
            mSearchEditCoverView.setVisibility(View.VISIBLE);
            mSearchEditCoverView.setOnClickListener(vi -> {
                if (getActivity() instanceof InviteContactActivity) {
                    ((InviteContactActivity) getActivity()).toSearch(SearchContactMode.NORMAL);
                } else if (getActivity() instanceof TransferActivity) {
                    ((TransferActivity) getActivity()).toSearch();
                }
            });
        }

        // Adapters are created only while attached to an activity. Later calls to mLdapAdapter or
        // mSearchAdapter depend on this block having run.
        if (getActivity() != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            // If the divider drawable cannot be loaded, the decoration keeps its default divider.
            Drawable dividerDrawable = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_64);
            if (dividerDrawable != null) {
                dividerItemDecoration.setDrawable(dividerDrawable);
            }
            LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
            linearLayout.setOrientation(DividerItemDecoration.VERTICAL);
            mLdapAdapter = new UCMDepartmentAdapter<Object>(getActivity(), mList);
            mLdapAdapter.setOnItemClickListener(this);
            mLdapAdapter.setCheckable(isCheckable);
            mLdapAdapter.setLdap(true);
            mRecyclerView.setLayoutManager(linearLayout);
            mRecyclerView.addItemDecoration(dividerItemDecoration);
            mRecyclerView.setAdapter(mLdapAdapter);



            LinearLayoutManager nLayoutManager = new LinearLayoutManager(getActivity());
            nLayoutManager.setOrientation(DividerItemDecoration.VERTICAL);

            mSearchAdapter = new UCMDepartmentAdapter<Object>(getActivity(),mSearchList);
            mSearchAdapter.setOnItemClickListener(this);
            mSearchAdapter.setCheckable(isCheckable);
            mSearchRecyclerView.setLayoutManager(nLayoutManager);
            // The same decoration instance is added to both lists, so both draw the same divider.
            mSearchRecyclerView.addItemDecoration(dividerItemDecoration);
            mSearchRecyclerView.setAdapter(mSearchAdapter);


            mList.clear();
            // getAccounts returns its argument unchanged, so mList gets the cached LDAP accounts
            // as they are.
            mList.addAll(getAccounts(ContactCache.newCache().getLdapAccounts()));
            mLdapAdapter.notifyDataSetChanged();

            // With no accounts there is nothing to search or select, so the search bar and
            // select-all are hidden and the empty message is shown. This overrides the visibility
            // set at the top of this method.
            if (mList.size() == 0) {
                mSearchBar.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mSelectAll.setVisibility(View.GONE);
            }
        }

        // In the invite activity the close button is hidden; its listener would finish only that
        // activity anyway.
        if (getActivity() instanceof InviteContactActivity) {
            mActionClose.setVisibility(View.GONE);
        }
    }


    private void setupListener() {
        // Toggles the local flag first, because changeSelectAll pushes that value to every row.
        mSelectAllTv.setOnClickListener(v -> {
            isSelectAll = !isSelectAll;
            changeSelectAll();
        });

        mSearchCancel.setOnClickListener(v -> closeSearch());

        mSearchMaskView.setOnClickListener(v -> closeSearch());

        mActionBack.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        mActionClose.setOnClickListener(v -> {
            if (getActivity() instanceof InviteContactActivity) {
                getActivity().finish();
            }
        });

        // Focus drives search mode: gaining focus enters it, losing focus leaves it. Each text
        // change rebuilds the keyword and starts a new search.
        mSearchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                L.i(TAG, "hasFocus: %s", hasFocus);
                if (hasFocus) {
                    changeMode(true);
                } else {
                    mSearchEdit.clearFocus();
                    changeMode(false);
                }
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                mSearchKeyword = s.toString();
                search();
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Returning true for the Enter key consumes it, so pressing Enter in the search field does
        // nothing.
        mSearchEdit.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);

    }

    @Override
    public boolean onBackPressed() {
        if (isSearchMode) {
            closeSearch();
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        L.d(TAG, "onResume");
        // Selections may have changed while this screen was paused, so the select-all box is
        // recomputed from InviteComponent.
        if (isCheckable) {
            checkSelectAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        // Restores the home tab bar when this view goes away in HomeActivity.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setTableBarVisibility(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties both lists and destroys the search component so that no late result is
        // delivered.
        clear();
    }

    /**
     * Swaps the action bar for the search panel. The action bar carried the status bar padding, so
     * the search bar takes that top padding while the action bar is hidden and drops it on exit.
     */
    private void changeMode(boolean isSearchMode) {
        this.isSearchMode = isSearchMode;
        mSearchBar.setFocusable(true);
        mSearchBar.setFocusableInTouchMode(true);
        mActionBar.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        mSearchView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        mSearchCancel.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSearchBar.setPadding(0, isSearchMode ? StatusBarUtil.statusBarHeight(getActivity()) : 0, 0, 0);
        }
        Common.setStatusBar(getActivity(), false);
    }

    /**
     * Hides the keyboard, empties the field so the keyword and the results are cleared, then drops
     * focus, which the focus listener above turns into changeMode(false).
     */
    private void closeSearch() {
        L.i(TAG, "closeSearch ");
        Common.hiddenInputSoft(getActivity(), mSearchEdit);
        mSearchEdit.setText("");
        mSearchEdit.clearFocus();
    }

    /**
     * Pads the action bar by the status bar height so its content starts below the status bar; the
     * padding is applied only from KitKat on.
     */
    protected void immersionMode(View topView, boolean light) {
        StatusBarUtil.setStatusBar(getActivity(), light);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View actionBar = (topView.findViewById(R.id.action_bar));
            if (actionBar != null) {
                actionBar.setPadding(0, StatusBarUtil.statusBarHeight(getActivity()), 0, 0);
            }
        }
    }


    @Override
    public void onItemClick(int position, Object o, boolean isCheckedClick) {
        if (isCheckedClick) {
            changeCheckedObj(o);
        } else {
            if (getActivity() instanceof TransferActivity) {
                if (o instanceof UCMContactAccount)
                    ((TransferActivity) getActivity()).askTransferType((UCMContactAccount) o);
            } else if (o instanceof UCMContactAccount) {
                UCMContactAccount account = (UCMContactAccount) o;
                ContactDetailActivity.startContactDetail(getActivity(), account);
            }
        }
    }

    /**
     * Accounts are toggled by object and departments by id. Both adapters are refreshed because
     * the same row can be visible in the main list and in the search list.
     */
    private void changeCheckedObj(Object o) {
        if (o instanceof UCMContactAccount) {
            InviteComponent.newInstance().changeSelectedContact(o);
        } else if (o instanceof UCMContactDepartment) {
            UCMContactDepartment ucmDepartment = ((UCMContactDepartment) o);
            InviteComponent.newInstance().changeSelectedDepartment(ucmDepartment.getId());
        }
        mLdapAdapter.notifyDataSetChanged();
        mSearchAdapter.notifyDataSetChanged();
        if (isCheckable) {
            checkSelectAll();
        }
    }


    /**
     * An empty keyword clears and hides the results and cancels the pending search. The search
     * call below still runs in every case, with a rule that always includes LDAP accounts.
     */
    private void search() {
        L.i(TAG, "searchKeyword: %s", mSearchKeyword);
        if (TextUtils.isEmpty(mSearchKeyword)) {
            mSearchList.clear();
            mSearchAdapter.notifyDataSetChanged();

            mSearchRecyclerView.setVisibility(View.GONE);
            mSearchComponent.cancel();
        }

        mSearchComponent.search(mSearchKeyword, SearchRule.newBuilder()
                .searchUCMAccount(isSearchUCMAccount())
                .searchLdapAccount(true)
                .searchShowAllNumbers(isTransferMode)
                .searchEmail(isSearchEmail())
                .build());
    }

    /**
     * UCM accounts and emails are searched only when the host is HomeActivity.
     */
    private boolean isSearchUCMAccount() {
        return getActivity() instanceof HomeActivity;
    }

    private boolean isSearchEmail(){
        return getActivity() instanceof HomeActivity;
    }

    private void clear() {
        mList.clear();
        mSearchList.clear();
        if (mSearchComponent != null) {
            mSearchComponent.destroy();
        }
    }

    /**
     * The count uses the raw results, taken before the synthetic entry is added, while visibility
     * uses mSearchList. Example: the keyword "1005" with no matches hides the count but shows one
     * unknown row with name and extension "1005" in place of the no-result view.
     */
    @Override
    public void onResult(Result result) {
        super.onResult(result);
        L.d(TAG, "onResult: ");
        mSearchList.clear();
        mSearchList.addAll(result.getSearchAccounts());

        changeSearchCount(result.getSearchAccounts());

        addUnknownAccount(result.getSearchAccounts());

        changeSearchViewVisible(mSearchList);
        mSearchAdapter.setSearchMode(isSearchMode);
        mSearchAdapter.setKeyword(mSearchKeyword);
        mSearchAdapter.setMatchRangeMap(result.getSearchMatchRange());

        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * With an empty keyword, the count, the no-result view and the result list are all hidden,
     * whatever the list holds. The divider line is changed only in the non-empty branch.
     */
    private void changeSearchViewVisible(List<UCMContactAccount> accounts) {
        boolean showResult = accounts.size() > 0;
        if (TextUtils.isEmpty(mSearchKeyword)) {
            mSearchCount.setVisibility(View.GONE);
            mSearchNoResultView.setVisibility(View.GONE);
            mSearchRecyclerView.setVisibility(View.GONE);
        } else {
            mSearchRecyclerView.setVisibility(showResult?View.VISIBLE:View.GONE);
            mSearchLine.setVisibility(showResult?View.VISIBLE:View.GONE);
            mSearchNoResultView.setVisibility(showResult?View.GONE:View.VISIBLE);

        }
    }

    /**
     * Adds a dialable "account_unknown" row for the typed text, but only when the keyword is
     * non-empty, passes CharacterHelper.containsNumber, and no returned account matches it under
     * ContactHelper.match.
     */
    private void addUnknownAccount(List<UCMContactAccount> accounts) {
        if (TextUtils.isEmpty(mSearchKeyword)) {
            return;
        }
        if (!CharacterHelper.containsNumber(mSearchKeyword)) {
            return;
        }

        for (UCMContactAccount account : accounts) {
            if (ContactHelper.match(account, mSearchKeyword)) {
                return;
            }
        }

        UCMContactAccount ucmContactAccount = new UCMContactAccount();
        ucmContactAccount.setAccount_type("account_unknown");
        ucmContactAccount.setFullname(mSearchKeyword);
        ucmContactAccount.setExtension(mSearchKeyword);
        mSearchList.add((ucmContactAccount));
    }

    /**
     * The count text is filled with the result size as a string; it is hidden when there are no
     * results or no keyword.
     */
    private void changeSearchCount(List<UCMContactAccount> list) {
        if (TextUtils.isEmpty(mSearchKeyword)) {
            mSearchCount.setVisibility(View.GONE);
        } else {

            mSearchCount.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            mSearchCount.setText(String.format(getString(R.string.contact_search_count), "" + list.size()));

        }

    }

    /**
     * Updates the icon first, then writes the new state for each department and account in mList.
     * It finishes with one updateMultiInviteBean call on a copy of mList, and the elapsed time is
     * logged.
     */
    private void changeSelectAll() {
        updateSelectAllState();
        long startTime = System.currentTimeMillis();

        for (Object datum : mList) {
            if (datum instanceof UCMContactDepartment) {
                InviteComponent.newInstance().changeSelectedDepartment(((UCMContactDepartment) datum).getId(), false, isSelectAll);
            } else if (datum instanceof UCMContactAccount) {
                InviteComponent.newInstance().changeSelectedContact(datum, false, isSelectAll);
            }
        }

        InviteComponent.newInstance().updateMultiInviteBean(new ArrayList<>(mList), isSelectAll);
        L.d(TAG, "select all use time: %d ms", System.currentTimeMillis() - startTime);
        mLdapAdapter.notifyDataSetChanged();
    }


    /**
     * Sets the checked or unchecked checkbox as the start drawable of the select-all text. Bounds
     * must be set because setCompoundDrawablesRelative draws the drawable at those bounds.
     */
    private void updateSelectAllState() {
        Drawable checkableImg = null;
        if (isSelectAll) {
            checkableImg = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checked);
        } else {
            checkableImg = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checkable);
        }

        if (checkableImg != null) {
            checkableImg.setBounds(0, 0, checkableImg.getIntrinsicWidth(), checkableImg.getIntrinsicHeight());
        }
        mSelectAllTv.setCompoundDrawablesRelative(checkableImg, null, null, null);
    }

    private void checkSelectAll() {
        // An empty list never counts as all selected, whatever InviteComponent returns for it.
        isSelectAll = InviteComponent.newInstance().isSelectAll(mList) && mList.size() > 0;
        updateSelectAllState();
    }


    private List<UCMContactAccount> getAccounts(List<UCMContactAccount> data) {
        return data;
    }


}
