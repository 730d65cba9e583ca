/*
 * Lets the user pick enterprise contacts and add them to favorites in one request. Contact lists
 * arrive through the ContactComponent callbacks and fill allAccounts for the main list, while
 * SearchComponent results fill searchAccounts for a second list. Ticking a row in either list goes
 * through updateChecked, which keeps checkedAccounts and checkedAccountIds in step and pushes the
 * ids to both adapters. The selection can be reviewed and pruned on a separate checked board, then
 * sent by commitAddFavorite. The chat listener closes the screen when the server reports success.
 * Listeners registered while the view is built are removed in onDestroy.
 */
package com.cynonex.wave.ucm.ui.contact.favorite;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactChangedListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactFavoriteListener;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingData;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponent;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponentView;
import com.cynonex.wave.ucm.ui.chat.ui.LettersSelectionBar;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as click handler for the search and count controls, as the view that receives
 * SearchComponent results, and as the listener for enterprise contact lists, status changes and
 * favorite outcomes.
 */
public class FavoriteAddFragment extends FavoriteBaseFragment
        implements View.OnClickListener, SearchComponentView,
                   OnEnterpriseContactChangedListener, OnEnterpriseContactFavoriteListener {
    
    private static final String TAG = "FavoriteAddFragment";
    
    /**
     * Selects the branch in setupNoData: NO_DATA empties the main list and keeps the search bar
     * hidden, while NO_SEARCH keeps the search bar visible.
     */
    private static final int NO_DATA   = 1;
    private static final int NO_SEARCH = 2;
    
    private Activity act;
    
    private LettersSelectionBar sideBar;
    private TextView            tvAllCount;
    private TextView            tvActionTitle;
    private TextView            tvOk;
    
    private View                mainView;
    private View                checkedView;
    private View                actionBar;
    private View                checkedActionBar;
    private RecyclerView        mCheckedRecyclerView;
    private FavoriteAdapter     mCheckedAdapter;
    private RecyclerView        mRecyclerView;
    private RecyclerView        mSearchRecyclerView;
    private FavoriteAddAdapter  mAdapter;
    private FavoriteAddAdapter  mSearchAdapter;
    
    private View                searchMask;
    private View                searchLayout;
    private View                searchResultLayout;
    private TextView            searchNoView;
    private TextView            searchCount;
    private View                decorView;
    private ClearEditText       searchView;
    private TextView            btnSearchCancel;
    
    private           String      key;
    private           boolean     isSearchMode;
    /**
     * Positions reported by mAdapter index into this list, so it must hold exactly what mAdapter
     * was last given.
     */
    private final     List<UCMContactAccount> allAccounts      = new ArrayList<>();
    /**
     * Positions reported by mSearchAdapter index into this list, never into allAccounts.
     */
    private final     List<UCMContactAccount> searchAccounts   = new ArrayList<>();
    /**
     * The selection sent by commitAddFavorite and shown on the checked board; it changes only
     * together with checkedAccountIds.
     */
    private final     List<UCMContactAccount> checkedAccounts  = new ArrayList<>();
    /**
     * User ids of checkedAccounts, used for the membership test in updateChecked and handed to
     * both list adapters to mark ticked rows.
     */
    private final     List<Long>              checkedAccountIds  = new ArrayList<>();
    /**
     * Set when the main list stops scrolling to the first visible adapter position, which may be
     * -1 on an empty list.
     */
    private  int     visiblePosition;
    /**
     * Created in setupSearchView with this fragment as its view, so results come back through
     * onSearchResult.
     */
    SearchComponent mSearchComponent;
    
    /**
     * Opens this screen only when the caller is a HomeActivity; any other activity gets no effect.
     */
    public static void toAddFavorite(Activity activity) {
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.startFragment(new FavoriteAddFragment(), true);
        }
    }
    
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        act = activity;
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_add_contacts, container, false);
        setSpace(view);
        return view;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i(TAG, "onViewCreated *************  ");
        this.findView(view);
        this.registerSoftInputReviseLayout();
    }
    
    /**
     * Besides binding views, registers the contact, favorite and chat listeners that onDestroy
     * removes. setupListView must run before any checking, because updateChecked uses both
     * adapters. The closing updateCheckedCount gives the OK button its disabled look for the empty
     * selection.
     */
    private void findView(View view) {
        mainView = view.findViewById(R.id.mainView);
        checkedView = view.findViewById(R.id.checkedView);
        checkedActionBar = view.findViewById(R.id.action_bar);
        tvActionTitle = view.findViewById(R.id.tv_actionbar_title);
        
        searchMask = view.findViewById(R.id.search_mask);
        searchLayout = view.findViewById(R.id.layout_search);
        searchResultLayout = view.findViewById(R.id.layout_search_result);
        searchNoView = view.findViewById(R.id.no_search_result);
        searchCount = view.findViewById(R.id.tv_search_title);
        searchView = view.findViewById(R.id.search_input);
        btnSearchCancel = view.findViewById(R.id.btn_cancel_search);
        mRecyclerView = view.findViewById(R.id.listView);
        mSearchRecyclerView = view.findViewById(R.id.searchListView);
        sideBar = view.findViewById(R.id.inviteSideBar);
        mCheckedRecyclerView = view.findViewById(R.id.recyclerView);
        
        actionBar = view.findViewById(R.id.actionBar);
        tvAllCount = view.findViewById(R.id.tv_checked_count);
        tvOk = view.findViewById(R.id.btn_ok);
        tvOk.setOnClickListener(v -> commitAddFavorite());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> act.onBackPressed());
        // Returns from the checked board to the main list without changing the selection.
        view.findViewById(R.id.btn_back).setOnClickListener(v -> showCheckedBoardView(false));
        
        setupCheckedActionbar();
        
        btnSearchCancel.setOnClickListener(this);
        searchMask.setOnClickListener(this);
        tvAllCount.setOnClickListener(this);
        
        ContactComponent.newInstance().registerEnterpriseContactChangedListener(this);
        ContactComponent.newInstance().registerEnterpriseContactFavoriteListener(this);
        ChatManager.newInstance().registerChatMessageListener(listener);
        
        setupSearchView();
        setupListView();
        setupSideBar();

        updateCheckedCount();
        updateActionBarTitle();
    }
    
    private void setupCheckedActionbar() {
        // Pads the board's action bar by the status bar height so its content sits below the
        // status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            checkedActionBar.setPadding(0, Common.getStatusHeight(getActivity()), 0, 0);
        }
        // The adapter is built over checkedAccounts; the click handler below removes from that
        // list by position and then notifies the adapter of that position.
        mCheckedAdapter = new FavoriteAdapter(mActivity, checkedAccounts);
        mCheckedAdapter.setDelete(true);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(RecyclerView.VERTICAL);
        mCheckedRecyclerView.setLayoutManager(manager);
        mCheckedRecyclerView.setAdapter(mCheckedAdapter);
        mCheckedAdapter.setOnItemClickListener(position -> {
            // updateChecked still finds this account's id, so it drops the id and refreshes both
            // lists; its own remove finds the account already gone.
            updateChecked(checkedAccounts.remove(position));
            updateCheckedCount();
            // Rebinds the visible rows of the main list so the unticked account loses its check
            // mark there.
            notifyAdapterDataChanged(mRecyclerView, mAdapter);
            mCheckedAdapter.notifyItemRemoved(position);
            // Rows below shift up; they are rebound so their click listeners get the new positions.
            mCheckedAdapter.notifyItemRangeChanged(position, mCheckedAdapter.getItemCount() - position);
            // Removing the last selected account leaves nothing to show, so the board closes.
            if (checkedAccounts.size() == 0) {
                showCheckedBoardView(false);
            }
        });
    }
    
    /**
     * ViewUtil.calculateNotifyRange gives the start in index 0 and the count in index 1, so only
     * that range of rows is rebound, here with no payload.
     */
    private void notifyAdapterDataChanged(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        int[] ints = ViewUtil.calculateNotifyRange(recyclerView);
        L.d_debug(TAG, "first: %d, count: %d", ints[0], ints[1]);
        adapter.notifyItemRangeChanged(ints[0], ints[1]);
    }
    
    /**
     * invite_checked_count receives the count as a String and favorite_checked receives it as an
     * int, so each format string must use a matching specifier. With three accounts ticked, both
     * labels show 3 and the OK button becomes enabled.
     */
    private void updateActionBarTitle() {
        boolean enable = checkedAccounts.size() > 0;
        String labelSelectedCount = String.format(mActivity.getString(R.string.invite_checked_count),
                checkedAccounts.size() + "");
        tvAllCount.setText(labelSelectedCount);

        String titleCount = String.format(mActivity.getString(R.string.favorite_checked), checkedAccounts.size());
        tvActionTitle.setText(titleCount);
        tvOk.setBackgroundResource(enable ? R.drawable.shape_invite_button_enable_background:
                R.drawable.shape_invite_button_disable_background);
        tvOk.setEnabled(enable);
        tvOk.setClickable(enable);
    }

    /**
     * Sets up two lists with the same adapter class. Each check listener maps the position back
     * into its own list, allAccounts or searchAccounts, before toggling through updateChecked.
     * checkedCount lets an adapter read the current selection size.
     */
    private void setupListView() {
        LinearLayoutManager manager = new LinearLayoutManager(act);
        manager.setOrientation(RecyclerView.VERTICAL);
        mAdapter = new FavoriteAddAdapter(act);
        mAdapter.setOnItemCheckedChangeListener(new FavoriteAddAdapter.OnItemCheckedChangeListener() {
            @Override
            public void onCheckedChange(int position) {
                FavoriteAddFragment.this.updateChecked(allAccounts.get(position));
                updateCheckedCount();
            }
    
            @Override
            public int checkedCount() {
                return checkedAccounts.size();
            }
        });
        mRecyclerView.setLayoutManager(manager);
        // With no item animator, range-change notifications rebind rows in place without a
        // cross-fade.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);
        
        mSearchAdapter = new FavoriteAddAdapter(act);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(act);
        searchLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mSearchRecyclerView.setLayoutManager(searchLayoutManager);
        mSearchRecyclerView.setItemAnimator(null);
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        mSearchAdapter.setOnItemCheckedChangeListener(new FavoriteAddAdapter.OnItemCheckedChangeListener() {
            @Override
            public void onCheckedChange(int position) {
                FavoriteAddFragment.this.updateChecked(searchAccounts.get(position));
                updateCheckedCount();
            }
    
            @Override
            public int checkedCount() {
                return checkedAccounts.size();
            }
        });
        
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only on idle does the side bar follow the list. For example, if row 12 is first
                // on screen and its section is M, M is highlighted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        visiblePosition = layoutManager.findFirstVisibleItemPosition();
                        // findFirstVisibleItemPosition returns -1 when nothing is laid out, and
                        // the list may have been replaced since layout, hence the range check.
                        if (visiblePosition >= 0 && visiblePosition < allAccounts.size()) {
                            String key = allAccounts.get(visiblePosition).getSection();
                            sideBar.setCurrentSectionHeader(key);
                        }
                    }
                }
            }
        });
    }
    
    private void setupSearchView() {
        mSearchComponent = new SearchComponent(mActivity, this);
        // Returning true for ENTER consumes both its down and up events, so the key adds nothing
        // to the field.
        searchView.setOnKeyListener((v, key, event) -> (key == KeyEvent.KEYCODE_ENTER));
        searchView.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onBeforeTextChanged(CharSequence sequence, int start,
                                            int count, int after) {
            
            }
        
            @Override
            public void onTextKeyChanged(CharSequence sequence, int start, int before, int count) {
            
            }
        
            @Override
            public void onFocusChange(View view, boolean is) {
                L.d(TAG, "hasFocus: %s", is);
                // Gaining focus enters search mode; losing focus only hides the mask and leaves
                // search mode on until cancel, mask tap or back.
                if (is) {
                    changeSearchMode(true);
                } else {
                    searchMask.setVisibility(View.GONE);
                    searchView.clearFocus();
                }
            }
        
            @Override
            public void onAfterTextChanged(Editable editable) {
                Log.i(TAG, "onAfterTextChanged: " + editable);
                // The key is trimmed, so "  ab " searches for "ab" and input made only of spaces
                // counts as empty.
                key = editable.toString().trim();
                if (isSearchMode) {
                    searchResultLayout.setVisibility(TextUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
                }
                
                // An empty key in search mode drops any pending search and shows the mask again.
                // An empty key outside search mode, such as the setText("") in
                // changeSearchMode(false), does nothing here.
                if (TextUtils.isEmpty(key) && isSearchMode) {
                    searchNoView.setVisibility(View.GONE);
                    searchMask.setVisibility(View.VISIBLE);
                    mSearchComponent.cancelSearch();
                } else if (!TextUtils.isEmpty(key)) {
                    // Every non-empty edit starts a fresh search; the adapter is given the key
                    // before the results arrive.
                    mSearchAdapter.setSearchKey(key);
                    searchContact();
                }
            }
        });
        mSearchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                
                // Dragging or flinging the results hides the keyboard so more rows are visible.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Common.hideSoft(FavoriteAddFragment.this.act);
                }
            }
        });
    }
    
    private void setupSideBar() {
        sideBar.setOnTouchingLetterChangedListener(new LettersSelectionBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(final int pos, float v, float v1) {
                // pos is the letter index on the bar; the jump itself is done by
                // fastEnterpriseSection.
                fastEnterpriseSection(pos);
            }
        
            @Override
            public void onTouchingLetterEnd() {
            
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Reloads contacts each time the screen resumes; results come back through onPrepare and
        // onEnterpriseContactChanged.
        ContactComponent.newInstance().loadEnterpriseContact(false);
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: " + hidden);
        // A hide or show while detached is ignored; becoming visible again reloads the contacts.
        if (!isAdded()) {
            L.d(TAG, "fragment is not add ");
            return;
        }

        if (!hidden) {
            ContactComponent.newInstance().loadEnterpriseContact(false);
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the cancel button and the mask leave search mode.
        if (id == R.id.btn_cancel_search || id == R.id.search_mask) {
            changeSearchMode(false);
        } else if (id == R.id.tv_sub_title) {
            if (!isSearchMode) {
                act.onBackPressed();
            }
        } else if (id == R.id.tv_checked_count) {
            showSelected();
        }
    }

    /**
     * Shows the board first, then rebinds its visible rows so they reflect the current selection
     * and contact status.
     */
    private void showSelected() {
        showCheckedBoardView(true);
        notifyAdapterDataChanged(mCheckedRecyclerView, mCheckedAdapter);
    }

    private void showCheckedBoardView(boolean show) {
        mainView.setVisibility(show ? View.GONE : View.VISIBLE);
        checkedView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateSearchCount(int useCount) {
        // getString needs an attached fragment and throws otherwise, hence the isAdded guard; the
        // count is passed as a String.
        if (!isAdded()) {
            return;
        }
        searchCount.setText(String.format(getString(R.string.contact_search_count), useCount + ""));
    }
    
    /**
     * isSearchMode is changed before setText(""), so the text listener sees search mode already
     * off and does not cancel a search or show the mask. Entering hides the action bar and shows
     * the cancel button; leaving also hides the keyboard and results and clears the key.
     */
    private void changeSearchMode(boolean isAble) {
        Log.i(TAG, "changeSearchMode: " + isAble);
        isSearchMode = isAble;
        searchMask.setVisibility(isAble ? View.VISIBLE : View.GONE);
        actionBar.setVisibility(isAble ? View.GONE : View.VISIBLE);
        btnSearchCancel.setVisibility(!isAble ? View.GONE : View.VISIBLE);
        if (!isAble) {
            Common.hideSoft(act);
            searchResultLayout.setVisibility(View.GONE);
            searchNoView.setVisibility(View.GONE);
            searchView.clearFocus();
            searchView.setText("");
            key = "";
        }
    }

    /**
     * Scans allAccounts for the first account whose section equals the letter, ignoring case. For
     * sections A, A, B, C, C and the letter "c", index 3 is scrolled to the top with offset 0.
     * With no match, neither the list nor the bar changes.
     */
    private void fastEnterpriseSection(int position) {
        String letter = LettersSelectionBar.getLetterBychoose(position);
        L.d(TAG, "position: %d, letter: %s", position, letter);
        int wantIndex = -1;
        for (int i = 0; i < allAccounts.size(); i++) {
            UCMContactAccount account = allAccounts.get(i);
            if (letter.equalsIgnoreCase(account.getSection())) {
                wantIndex = i;
                break;
            }
        }
        if (wantIndex != -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(wantIndex >= allAccounts.size() ?
                        allAccounts.size() - 1 : wantIndex, 0);
            }
            if (sideBar != null) {
                sideBar.setCurrentSectionHeader(position);
            }
        }
    }

    /**
     * Uses a default-built rule with the current key; the answer arrives asynchronously in
     * onSearchResult.
     */
    private void searchContact() {
        SearchRule rule = SearchRule.newBuilder().build();
        mSearchComponent.search(key, rule);
    }
    
    /**
     * Picks the empty-state image and text for the given type. The text stays empty when the
     * fragment is detached, because getString needs an attached fragment. For NO_DATA the text
     * depends on whether the network is available.
     */
    private void setupNoData(int error_type) {
        Drawable drawable;
        if (error_type == NO_SEARCH) {
            drawable = ActivityCompat.getDrawable(act, R.mipmap.img_no_search_results);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            drawable = ActivityCompat.getDrawable(act, R.mipmap.img_no_data_contacts);
            searchLayout.setVisibility(View.GONE);
        }
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            searchNoView.setCompoundDrawablesRelative(null, drawable, null, null);
        }
        String displayText = "";
        if (isAdded()) {
            if (error_type == NO_SEARCH) {
                displayText = getString(R.string.no_search_contact_results);
            } else {
                displayText = getString(NetWorkStatusHelper.isNetAvailable(mActivity) ?
                                                R.string.no_contacts : R.string.no_account_register);
            }
        }
        if (error_type == NO_DATA) {
            // clear the old account list
            allAccounts.clear();
            mAdapter.notifyDataChanged(allAccounts);
            // Also rebinds the rows that were on screen, so no stale contact stays drawn.
            notifyAdapterDataChanged(mRecyclerView, mAdapter);
        }
        searchNoView.setVisibility(View.VISIBLE);
        searchNoView.setText(displayText);
    }

    /**
     * The search field is cleared even when nothing is selected. The update is posted 100 ms later
     * on a Handler bound to the calling thread's looper, after the keyboard is told to hide. The
     * whole checkedAccounts list is sent, and the outcome comes back in
     * listener.updateFavoriteContact.
     */
    private void commitAddFavorite() {
        searchView.clearFocus();
        searchView.setText("");
        if (checkedAccounts.size() <= 0) {
            UCMLog.w(TAG, "please select some account, then commit !!");
            return;
        }
        Common.hiddenInputSoft(act, searchView);
        new Handler().postDelayed(() -> ContactComponent.newInstance().updateFavoriteEnterpriseContact(mActivity,
                checkedAccounts, true), 100);
    }
    
    /**
     * Refreshes both count labels and the OK button after any change to the selection.
     */
    private void updateCheckedCount() {
        updateActionBarTitle();
        boolean enable = checkedAccounts.size() > 0;
        tvOk.setEnabled(enable);
        tvOk.setClickable(enable);
        tvOk.setBackgroundResource(enable ? R.drawable.shape_invite_button_enable_background :
                R.drawable.shape_invite_button_disable_background);
    }
    
    /**
     * Toggles by user id: for id 42 not yet selected, the account and the id are added; a second
     * toggle removes both. Long.valueOf makes the id removal call List.remove(Object), removing by
     * value rather than by index. Both adapters then get the ids and rebind their visible rows
     * with the checked payload.
     */
    private void updateChecked(UCMContactAccount account) {
        if (checkedAccountIds.contains(account.getUser_id())) {
            checkedAccountIds.remove(Long.valueOf(account.getUser_id()));
            checkedAccounts.remove(account);
        } else {
            checkedAccounts.add(account);
            checkedAccountIds.add(Long.valueOf(account.getUser_id()));
        }
        mAdapter.setCheckedAccountIds(checkedAccountIds);
        notifyAdapterDataChanged(mRecyclerView, mAdapter, "notify_status_checked");
        mSearchAdapter.setCheckedAccountIds(checkedAccountIds);
        notifyAdapterDataChanged(mSearchRecyclerView, mSearchAdapter, "notify_status_checked");
    }
    
    /**
     * Removes the keyboard layout listener and every listener registered while the view was built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(TAG, "****************  unregister listener  ****************** ");
        unregisterSoftInputReviseLayout();
        ChatManager.newInstance().unregisterChatMessageListener(listener);
        ContactComponent.newInstance().unregisterEnterpriseContactChangedListener(this);
        ContactComponent.newInstance().unregisterEnterpriseContactFavoriteListener(this);
    }
    
    /**
     * The loading indicator shown here is dismissed by the contact, search, failure and
     * favorite-success callbacks.
     */
    @Override
    public void onPrepare() {
        showLoading();
    }
    
    /**
     * Replaces the main list. Old rows are reported removed before the new list is handed over,
     * and the previous empty view is hidden with the search bar restored. An empty list switches
     * to the NO_DATA state.
     */
    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> accounts) {
        Log.i(TAG, "onCompanyAccount: " + accounts.size());
        dismissLoading();
        mAdapter.notifyItemRangeRemoved(0, mAdapter.getItemCount());
        searchNoView.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        
        allAccounts.clear();
        allAccounts.addAll(accounts);
        mAdapter.setSearch(false);
        mAdapter.notifyDataChanged(allAccounts);
        mAdapter.notifyItemRangeChanged(0, accounts.size());
        if (accounts.size() == 0) {
            setupNoData(NO_DATA);
        }
    }
    
    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> contactStatusList) {
        // Rebinds the visible rows of all three lists with a status payload, but only while
        // attached.
        if (isAdded()) {
            notifyAdapterDataChanged(mRecyclerView, mAdapter, "notify_status_changed");
            notifyAdapterDataChanged(mSearchRecyclerView, mSearchAdapter, "notify_status_changed");
            notifyAdapterDataChanged(mCheckedRecyclerView, mCheckedAdapter, "notify_status_changed");
        }
    }

    /**
     * Same range as the overload without a payload, but the payload object reaches the adapter's
     * onBindViewHolder payload list.
     */
    private void notifyAdapterDataChanged(RecyclerView recyclerView, RecyclerView.Adapter adapter, Object payload) {
        int[] ints = ViewUtil.calculateNotifyRange(recyclerView);
        L.d_debug(TAG, "first: %d, count: %d", ints[0], ints[1]);
        adapter.notifyItemRangeChanged(ints[0], ints[1], payload);
    }
    
    /**
     * Only stops the loading indicator; errorCode and errorInfo are not shown to the user.
     */
    @Override
    public void onFailed(int errorCode, String errorInfo) {
        dismissLoading();
    }
    
    @Override
    public void onFavoriteSuccess(int errorCode) {
        dismissLoading();
    }
    
    /**
     * Returns true when the press was used here: first to close the checked board, then to leave
     * search mode. false means there was nothing to undo.
     */
    public boolean onBackPressed() {
        if (mainView.getVisibility() != View.VISIBLE) {
            showCheckedBoardView(false);
            return true;
        }
        if (isSearchMode) {
            changeSearchMode(false);
            return true;
        }
        return false;
    }
    
    /**
     * Reused on every layout pass to receive the visible window frame.
     */
    Rect outRect = new Rect();
    /**
     * Kept in a final field so unregisterSoftInputReviseLayout removes the same instance that was
     * added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener softInputLayoutListener = this::resizeSoftInputLayoutV2;
    private void registerSoftInputReviseLayout() {
        if (mActivity == null) {
            return;
        }
        decorView = mActivity.getWindow().getDecorView();
        // The same listener instance is added here and removed in unregisterSoftInputReviseLayout.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(softInputLayoutListener);
    }
    
    private void unregisterSoftInputReviseLayout() {
        if (mActivity == null) {
            return;
        }
        decorView = mActivity.getWindow().getDecorView();
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(softInputLayoutListener);
    }
    
    // Pads the content view by the height hidden under the soft keyboard
    private void resizeSoftInputLayoutV2() {
        // heightDifference is the content height minus the bottom of the visible frame. With
        // content 1920 px tall and a keyboard leaving the frame bottom at 1100, the bottom padding
        // becomes 820; once the keyboard closes the difference is 0 and the padding returns to 0.
        if (mActivity == null) {
            return;
        }
        decorView.getWindowVisibleDisplayFrame(outRect);
        View conteTopView = mActivity.findViewById(android.R.id.content);
        int screenHeight = conteTopView.getHeight();
    
        int heightDifference = screenHeight - outRect.bottom;
    
        if (isAdded()) {
            if (0 != heightDifference) {
                // setPadding requests a new layout, which fires this listener again, so padding is
                // set only when the value actually changes.
                if (conteTopView.getPaddingBottom() != heightDifference) {
                    conteTopView.setPadding(0, 0, 0, heightDifference);
                }
            } else if (conteTopView.getPaddingBottom() != 0) {
                conteTopView.setPadding(0, 0, 0, 0);
            }
        } else {
            // While detached the padding is reset to 0, since the listener stays on the decor view
            // until onDestroy.
            conteTopView.setPadding(0,0,0,0);
        }
    }
    
    @Override
    public void onSearchResult(List<UCMContactAccount> accountList, List<IMSession> imSessionList, List<UCMContactInfo> contactInfoList, List<MeetingData> meetingDataList, Map<String, int[]> accountMapIndex) {
        L.i(TAG, "onSearchCompanyAccount: " + accountList.size());
        dismissLoading();
        
        int useCount = accountList.size();
        mSearchAdapter.notifyItemRangeRemoved(0, mSearchAdapter.getItemCount());
        searchAccounts.clear();
        searchAccounts.addAll(accountList);
        mSearchAdapter.setSearch(true);
        mSearchAdapter.setAccountIndexMap(accountMapIndex);
        mSearchAdapter.notifyDataChanged(searchAccounts);
        mSearchAdapter.notifyItemRangeInserted(0, searchAccounts.size());
        
        searchMask.setVisibility(View.GONE);
        searchNoView.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.VISIBLE);
        searchCount.setVisibility(useCount <= 0 ? View.GONE : View.VISIBLE);
        updateSearchCount(useCount);
        
        if (searchAccounts.size() == 0) {
            setupNoData(NO_SEARCH);
        }
    }
    
    @Override
    public void onSearchPrepare() {
    
    }
    
    /**
     * Registered in findView and removed in onDestroy. Error code 0 means the favorites were
     * saved: the board closes and the activity back press runs twice in search mode, once
     * otherwise. Any other code shows the server's error text.
     */
    ChatMessageListener listener = new AbstractChatMessageListenerImpl() {
        @Override
        public void updateFavoriteContact(int requestCode, BaseResponse baseResponse) {
            super.updateFavoriteContact(requestCode, baseResponse);
            L.i(TAG, "response: %d, %s", baseResponse.getErrorCode(), baseResponse.getErrorInfo());
            if (baseResponse.getErrorCode() == 0) {
                showCheckedBoardView(false);
                if (isSearchMode) {
                    act.onBackPressed();
                }
                act.onBackPressed();
            } else {
                L.i(TAG, baseResponse.getErrorInfo());
                Toast.makeText(mActivity, baseResponse.getErrorInfo(), 0).show();
            }
        }
    };
}
