/*
 * Lets the user pick enterprise contacts to add as favorites from three views: a full alphabetical
 * list, a keyword search list, and a board of the contacts already picked. Contact loads arrive
 * through ContactComponent callbacks into allAccounts, and search results arrive through onResult
 * into searchAccounts. Both lists toggle one shared selection, held in checkedAccounts and
 * checkedAccountIds, and every adapter reads that selection to draw check marks. Committing hands
 * checkedAccounts to ContactComponent, and the chat listener's updateFavoriteContact response
 * either leaves the screen or shows the error. Listeners registered while the views are bound are
 * released in onDestroy, and a global layout listener pads the content view above the soft
 * keyboard.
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

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactChangedListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactFavoriteListener;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponent;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.task.search.SearchTask;
import com.cynonex.wave.ucm.ui.chat.ui.LettersSelectionBar;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the click handler, the contact-change and favorite callback, and the
 * search result callback, so one instance serves all of these sources.
 */
public class ContactContactFavoriteAddFragment extends ContactFavoriteBaseFragment implements View.OnClickListener,
        OnEnterpriseContactChangedListener,
        OnEnterpriseContactFavoriteListener, SearchTask.OnResultCallback {

    private static final String TAG = "FavoriteAddFragment";

    /**
     * Empty-state kinds for setupNoData. NO_DATA empties the main list and hides the search bar,
     * while NO_SEARCH keeps the search bar and shows the no-results image.
     */
    private static final int NO_DATA = 1;

    private static final int NO_SEARCH = 2;

    private TextView searchCount;
    private View actionBar;
    private View checkedActionBar;
    private View searchMask;
    private View searchResultLayout;
    private View searchLayout;
    private TextView searchNoView;
    private ClearEditText searchView;
    private TextView btnSearchCancel;
    private TextView tvOk;

    private RecyclerView mSearchRecyclerView;

    SearchComponent mSearchComponent;


    private ContactFavoriteAddAdapter mSearchAdapter;
    private ContactFavoriteAddAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private LettersSelectionBar sideBar;

    private TextView tvActionTitle;
    private View checkedView;
    private View mainView;

    private View decorView;

    /**
     * Kept in a final field so that the same listener object is added in
     * registerSoftInputReviseLayout and removed in unregisterSoftInputReviseLayout. A new method
     * reference made at removal time would be a different object.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener softInputLayoutListener = this::resizeSoftInputLayoutV2;

    /**
     * Trimmed text of the search box, reset to empty when search mode ends.
     */
    private String key;

    /**
     * Set when the search box gains focus and cleared only by changeSearchMode(false). It decides
     * whether clearing the text shows the mask and whether back leaves search first.
     */
    private boolean isSearchMode;

    /**
     * Holds the last list from onEnterpriseContactChanged, in the adapter's order, because adapter
     * callbacks and the side bar index into it by position.
     */
    private final List<UCMContactAccount> allAccounts = new ArrayList<>();
    /**
     * Holds the last search result, indexed by the search adapter's positions.
     */
    private final List<UCMContactAccount> searchAccounts = new ArrayList<>();
    /**
     * Holds the picked contacts in the order they were picked; it is also the list given to
     * mCheckedAdapter, so the board shows it directly.
     */
    private final List<UCMContactAccount> checkedAccounts = new ArrayList<>();

    /**
     * User ids that run parallel to checkedAccounts; the adapters receive these ids to decide
     * which rows show as checked.
     */
    private final List<Long> checkedAccountIds = new ArrayList<>();

    private Activity act;
    private RecyclerView mCheckedRecyclerView;

    private FavoriteAdapter mCheckedAdapter;
    /**
     * First visible row of the main list, recorded each time scrolling stops.
     */
    private int visiblePosition;

    private TextView tvAllCount;

    /**
     * Starts the fragment only when the activity is a HomeActivity; for any other activity the
     * call does nothing.
     */
    public static void toAddFavorite(Activity act) {
        if (act instanceof HomeActivity) {
            ((HomeActivity) act).startFragment(new ContactContactFavoriteAddFragment(), true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attached activity, used for the adapters, for hiding the keyboard and for back
        // navigation.
        act = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_add_contacts, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i(TAG, "onViewCreated *************  ");
        findView(view);
        // Runs after findView so the fragment starts padding for the keyboard only once its views
        // exist.
        registerSoftInputReviseLayout();
    }

    /**
     * Binds every view and wires all listeners, then calls updateCheckedCount and
     * updateActionBarTitle last, which need tvOk, tvAllCount and tvActionTitle to be bound first.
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
        // OK commits the selection; updateActionBarTitle disables the button while nothing is
        // checked.
        tvOk.setOnClickListener(v -> commitAddFavorite());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> act.onBackPressed());
        // The board's back button returns to the main list without changing the selection.
        view.findViewById(R.id.btn_back).setOnClickListener(v -> showCheckedBoardView(false));

        setupCheckedActionbar();

        btnSearchCancel.setOnClickListener(this);
        searchMask.setOnClickListener(this);
        tvAllCount.setOnClickListener(this);

        // Registers for contact loads, favorite results and chat responses; onDestroy unregisters
        // each of the three.
        ContactComponent.newInstance().registerEnterpriseContactChangedListener(this);
        ContactComponent.newInstance().registerEnterpriseContactFavoriteListener(this);
        ChatManager.newInstance().registerChatMessageListener(listener);

        setupSearchView();
        setupListView();
        setupSideBar();

        // With nothing checked yet, these calls show a count of zero and disable OK.
        updateCheckedCount();
        updateActionBarTitle();
    }

    /**
     * Sets up the board of picked contacts. On KitKat and later the board's action bar is padded
     * down by the status bar height.
     */
    private void setupCheckedActionbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            checkedActionBar.setPadding(0, Common.getStatusHeight(getActivity()), 0, 0);
        }

        mCheckedAdapter = new FavoriteAdapter(mActivity, checkedAccounts);
        mCheckedAdapter.setDelete(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCheckedRecyclerView.setLayoutManager(linearLayoutManager);
        mCheckedRecyclerView.setAdapter(mCheckedAdapter);
        // Tapping a board row unchecks it. The row is removed by position first, then
        // updateChecked still finds its id and takes the removal branch, so its own removal of the
        // account finds the entry already gone.
        mCheckedAdapter.setOnItemClickListener(position -> {
            UCMContactAccount account = checkedAccounts.remove(position);
            updateChecked(account);
            updateCheckedCount();
            notifyAdapterDataChanged(mRecyclerView, mAdapter);

            mCheckedAdapter.notifyItemRemoved(position);
            // Rows below shift up; they are rebound so their click listeners get the new positions.
            mCheckedAdapter.notifyItemRangeChanged(position, mCheckedAdapter.getItemCount() - position);

            // The board closes itself once its last entry is removed.
            if (checkedAccounts.size() == 0) {
                showCheckedBoardView(false);
            }
        });
    }

    /**
     * Rebinds only the row range that ViewUtil.calculateNotifyRange returns for the RecyclerView,
     * where index 0 is the first position and index 1 is the count, instead of refreshing the
     * whole list.
     */
    private void notifyAdapterDataChanged(RecyclerView recyclerView, RecyclerView.Adapter adapter) {

        int[] notifyPositionRange = ViewUtil.calculateNotifyRange(recyclerView);
        L.d_debug(TAG, "first: %d, count: %d", notifyPositionRange[0], notifyPositionRange[1]);
        adapter.notifyItemRangeChanged(notifyPositionRange[0],
                notifyPositionRange[1]);
    }

    /**
     * Writes the selection count into the checked-count text and the board title, then sets the OK
     * button's style and enabled state. The first format receives the count as a string and the
     * second as an int, so their placeholders must match those types. For example, 3 picked gives
     * both texts the count 3 and enables OK.
     */
    private void updateActionBarTitle() {
        boolean check = this.checkedAccounts.size() > 0;
        String totalString = String.format(mActivity.getString(R.string.invite_checked_count), "" + this.checkedAccounts.size());
        tvAllCount.setText(totalString);
        tvActionTitle.setText(String.format(mActivity.getString(R.string.favorite_checked), this.checkedAccounts.size()));
        tvOk.setBackgroundResource(check ? R.drawable.shape_invite_button_enable_background : R.drawable.shape_invite_button_disable_background);
        tvOk.setEnabled(check);
        tvOk.setClickable(check);
    }

    private void setupListView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new ContactFavoriteAddAdapter(act);
        // The adapter's position indexes allAccounts, so allAccounts must stay in the same order
        // as the data the adapter was given.
        mAdapter.setOnItemCheckedChangeListener(new ContactFavoriteAddAdapter.OnItemCheckedChangeListener() {
            @Override
            public void onCheckedChange(int position) {
                UCMContactAccount account = allAccounts.get(position);
                updateChecked(account);
                updateCheckedCount();
            }

            @Override
            public int checkedCount() {
                return checkedAccounts.size();
            }
        });
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, the frequent range notifications rebind rows in place instead of
        // animating changes.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);

        mSearchAdapter = new ContactFavoriteAddAdapter(act);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(act);
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchRecyclerView.setLayoutManager(linearLayoutManager2);
        mSearchRecyclerView.setItemAnimator(null);
        mSearchRecyclerView.setAdapter(mSearchAdapter);

        mSearchAdapter.setOnItemCheckedChangeListener(new ContactFavoriteAddAdapter.OnItemCheckedChangeListener() {
            @Override
            public void onCheckedChange(int position) {
                // Search rows index searchAccounts. Because check state is keyed by user id, a
                // contact checked here also shows as checked in the main list.
                UCMContactAccount account = searchAccounts.get(position);
                updateChecked(account);
                updateCheckedCount();
            }

            @Override
            public int checkedCount() {
                return checkedAccounts.size();
            }
        });

        // When scrolling stops, highlights the side bar letter of the top visible row. The bounds
        // test skips -1, the no-position value, and positions past a list that has since shrunk.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    if (lm != null) {
                        visiblePosition = lm.findFirstVisibleItemPosition();
                        if (visiblePosition >= 0 && visiblePosition < allAccounts.size()) {
                            String catalog = allAccounts.get(visiblePosition).getSection();
                            sideBar.setCurrentSectionHeader(catalog);
                        }
                    }
                }
            }
        });
    }

    private void setupSearchView() {

        // Search results come back through this fragment's onResult.
        mSearchComponent = new SearchComponent(mActivity).setOnResultCallback(this);

        // Consumes Enter on both key down and key up, so the key has no effect; searching runs on
        // each text change instead.
        searchView.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);
        searchView.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                L.d(TAG, "hasFocus: %s", hasFocus);
                if (hasFocus) {
                    changeSearchMode(true);
                } else {
                    searchMask.setVisibility(View.GONE);
                    searchView.clearFocus();
                }
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                Log.i(TAG, "onAfterTextChanged: " + s);
                // For example, typing "an " gives key "an", shows the result layout and starts a
                // search. Clearing the text in search mode hides the results, shows the mask and
                // cancels any pending search. An empty key outside search mode does nothing.
                key = s.toString().trim();

                if (isSearchMode) {
                    searchResultLayout.setVisibility(TextUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
                }

                if (TextUtils.isEmpty(key) && isSearchMode) {
                    searchNoView.setVisibility(View.GONE);
                    searchMask.setVisibility(View.VISIBLE);
                    mSearchComponent.cancel();
                } else if (!TextUtils.isEmpty(key)) {
                    mSearchAdapter.setSearchKey(key);
                    searchContact();
                }
            }
        });

        // Dragging or flinging the result list hides the keyboard.
        mSearchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Common.hideSoft(act);
                }
            }
        });
    }

    private void setupSideBar() {

        sideBar.setOnTouchingLetterChangedListener(new LettersSelectionBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int section, float x, float y) {
                // Touching a letter on the side bar jumps the main list to that letter's section.
                fastEnterpriseSection(section);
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
        // Reloads the contact list each time the fragment resumes; the list comes back through the
        // registered listener.
        ContactComponent.newInstance().loadEnterpriseContact(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: " + hidden);

        // Returns early when the fragment is not attached. Otherwise it reloads only when the
        // fragment becomes visible again, not when it is hidden.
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

        int viewId = v.getId();
        // The cancel button and the dimmed mask both leave search mode, and tapping the checked
        // count opens the board.
        if (viewId == R.id.btn_cancel_search || viewId == R.id.search_mask) {
            changeSearchMode(false);
        } else if (viewId == R.id.tv_sub_title) {
            if (!isSearchMode) {
                act.onBackPressed();
            }
        } else if (viewId == R.id.tv_checked_count) {
            showSelected();
        }
    }

    private void showSelected() {
        showCheckedBoardView(true);
        // Rebinds the board's visible rows, because the selection may have changed while the board
        // was hidden.
        notifyAdapterDataChanged(mCheckedRecyclerView, mCheckedAdapter);
    }

    private void showCheckedBoardView(boolean show) {
        mainView.setVisibility(show ? View.GONE : View.VISIBLE);
        checkedView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateSearchCount(int count) {
        // Returns when detached, because getString needs a host context and would throw without
        // one.
        if (!isAdded()) {
            return;
        }

        String searchTitle = String.format(getString(R.string.contact_search_count), "" + count);
        searchCount.setText(searchTitle);
    }

    /**
     * Entering search mode shows the mask and the cancel button and hides the top action bar.
     * Leaving it also hides the keyboard, the result view and the empty view, and clears focus,
     * text and key.
     */
    private void changeSearchMode(boolean isSearch) {
        Log.i(TAG, "changeSearchMode: " + isSearch);
        this.isSearchMode = isSearch;

        searchMask.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        actionBar.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        btnSearchCancel.setVisibility(isSearch ? View.VISIBLE : View.GONE);

        if (!isSearch) {
            Common.hideSoft(act);
            searchResultLayout.setVisibility(View.GONE);
            searchNoView.setVisibility(View.GONE);
            searchView.clearFocus();
            // This fires onAfterTextChanged, but isSearchMode is already false by then, so that
            // callback neither shows the mask nor starts a search.
            searchView.setText("");
            key = "";
        }
    }

    /**
     * Maps the bar index to a letter, then scans for the first account whose section matches it,
     * ignoring case, and scrolls that row to the top. For example, with sections A, A, B, touching
     * B finds position 2 and scrolls it to offset 0. If no section matches, nothing scrolls and
     * the highlighted letter stays as it was.
     */
    private void fastEnterpriseSection(int section) {

        String letter = LettersSelectionBar.getLetterBychoose(section);
        L.d(TAG, "position: %d, letter: %s", section, letter);

        int position = -1;
        for (int i = 0; i < allAccounts.size(); i++) {

            UCMContactAccount enterpriseContact = allAccounts.get(i);
            String firstLetter = enterpriseContact.getSection();

            if (letter.equalsIgnoreCase(firstLetter)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position >= allAccounts.size() ? allAccounts.size() - 1 : position, 0);
            }
            if (sideBar != null) {
                sideBar.setCurrentSectionHeader(section);
            }
        }
    }

    private void searchContact() {
        // Each search also matches email addresses.
        mSearchComponent.search(key, SearchRule.newBuilder().searchEmail(true).build());
    }


    /**
     * Shows an empty state. For NO_DATA the text is no_contacts when the network is available and
     * no_account_register when it is not, and the main list is emptied. If the fragment is
     * detached, the text stays empty.
     */
    private void setupNoData(int type) {

        Drawable drawable = type == NO_SEARCH ? ActivityCompat.getDrawable(act, R.mipmap.img_no_search_results)
                : ActivityCompat.getDrawable(act, R.mipmap.img_no_data_contacts);

        if (type == NO_SEARCH) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            //如果不设置drawable的bounds，drawable将不会显示
            searchNoView.setCompoundDrawablesRelative(null, drawable, null, null);
        }

        String text = "";
        if (isAdded()) {
            text = type == NO_SEARCH ? getString(R.string.no_search_contact_results)
                    : getString(NetWorkStatusHelper.isNetAvailable(mActivity) ? R.string.no_contacts : R.string.no_account_register);
        }

        if (type == NO_DATA) {
            allAccounts.clear();
            mAdapter.notifyDataChanged(allAccounts);
            notifyAdapterDataChanged(mRecyclerView, mAdapter);
        }

        searchNoView.setVisibility(View.VISIBLE);
        searchNoView.setText(text);
    }

    /**
     * Clears the search box first in every case. With nothing checked, it only logs and returns.
     * Otherwise it hides the keyboard and posts the favorite update 100 ms later on a Handler for
     * the current thread's looper; the response is handled by the chat listener's
     * updateFavoriteContact.
     */
    private void commitAddFavorite() {

        this.searchView.clearFocus();
        this.searchView.setText("");

        if (this.checkedAccounts.size() <= 0) {
            UCMLog.w(TAG, "please select some account, then commit !!");
            return;
        }

        Common.hiddenInputSoft(this.act, this.searchView);

        new Handler().postDelayed(() -> ContactComponent.newInstance().updateFavoriteEnterpriseContact(mActivity, checkedAccounts, true), 100);
    }

    /**
     * Refreshes the counts and the OK button after each selection change.
     */
    private void updateCheckedCount() {
        updateActionBarTitle();
        boolean check = checkedAccounts.size() > 0;
        tvOk.setEnabled(check);
        tvOk.setClickable(check);
        tvOk.setBackgroundResource(check ? R.drawable.shape_invite_button_enable_background : R.drawable.shape_invite_button_disable_background);
    }

    /**
     * Toggles a contact by its user id. For example, id 42 not yet listed is appended to both
     * lists, and toggling it again removes it from both. Then both list adapters receive the ids,
     * and only their visible rows are rebound with the "notify_status_checked" payload.
     */
    private void updateChecked(UCMContactAccount account) {
        if (checkedAccountIds.contains(account.getUser_id())) {
            // Long.valueOf makes this remove the boxed id as an object, not an entry by index.
            checkedAccountIds.remove(Long.valueOf(account.getUser_id()));
            checkedAccounts.remove(account);
        } else {
            checkedAccounts.add(account);
            checkedAccountIds.add(account.getUser_id());
        }

        mAdapter.setCheckedAccountIds(checkedAccountIds);
        notifyAdapterDataChanged(mRecyclerView, mAdapter, "notify_status_checked");

        mSearchAdapter.setCheckedAccountIds(checkedAccountIds);
        notifyAdapterDataChanged(mSearchRecyclerView, mSearchAdapter, "notify_status_checked");
    }

    @Override
    public void onDestroy() {
        // Releases the search component, the layout listener and all three registered listeners.
        super.onDestroy();
        L.i(TAG, "****************  unregister listener  ****************** ");
        if (this.mSearchComponent != null) {
            this.mSearchComponent.destroy();
        }
        unregisterSoftInputReviseLayout();
        ChatManager.newInstance().unregisterChatMessageListener(listener);
        ContactComponent.newInstance().unregisterEnterpriseContactChangedListener(this);
        ContactComponent.newInstance().unregisterEnterpriseContactFavoriteListener(this);

    }

    @Override
    public void onPrepare() {
        // Shows the loading view while contacts load.
        showLoading();
    }

    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> list) {

        // Reports removal of the old rows before swapping in the new data, then refills
        // allAccounts and rebinds the new range. The search bar is made visible again in case an
        // earlier NO_DATA hid it, and an empty list leads to NO_DATA.
        Log.i(TAG, "onCompanyAccount: " + list.size());
        dismissLoading();

        mAdapter.notifyItemRangeRemoved(0, mAdapter.getItemCount());

        searchNoView.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        allAccounts.clear();
        allAccounts.addAll(list);
        mAdapter.setSearch(false);
        mAdapter.notifyDataChanged(allAccounts);
        mAdapter.notifyItemRangeChanged(0, list.size());

        if (list.size() == 0) {
            setupNoData(NO_DATA);
        }
    }

    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> list) {
        // Returns when detached. Otherwise rebinds only the visible rows of all three lists with
        // the "notify_status_changed" payload.
        if (!isAdded()) {
            return;
        }

        notifyAdapterDataChanged(mRecyclerView, mAdapter, "notify_status_changed");
        notifyAdapterDataChanged(mSearchRecyclerView, mSearchAdapter, "notify_status_changed");
        notifyAdapterDataChanged(mCheckedRecyclerView, mCheckedAdapter, "notify_status_changed");
    }

    private void notifyAdapterDataChanged(RecyclerView recyclerView, RecyclerView.Adapter adapter, Object payload) {

        int[] notifyPositionRange = ViewUtil.calculateNotifyRange(recyclerView);
        L.d_debug(TAG, "first: %d, count: %d", notifyPositionRange[0], notifyPositionRange[1]);
        adapter.notifyItemRangeChanged(notifyPositionRange[0],
                notifyPositionRange[1], payload);
    }

    @Override
    public void onFailed(int resultCode, String reason) {
        // A failed load or update only hides the loading view.
        dismissLoading();
    }

    @Override
    public void onFavoriteSuccess(int count) {
        // Success here only hides the loading view; leaving the screen is done by the chat
        // listener.
        dismissLoading();
    }

    /**
     * Returns true when back was handled here: first by closing the board, then by leaving search
     * mode. It returns false when neither applies.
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

    private void registerSoftInputReviseLayout() {
        if (mActivity == null) {
            return;
        }

        // The decor view is kept so that resizeSoftInputLayoutV2 can read its visible frame.
        decorView = mActivity.getWindow().getDecorView();

        this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(softInputLayoutListener);
    }

    private void unregisterSoftInputReviseLayout() {
        if (mActivity == null) {
            return;
        }

        // Looks up the decor view again and removes the same listener instance that was added.
        decorView = mActivity.getWindow().getDecorView();
        this.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(softInputLayoutListener);
    }

    /**
     * Reused on every layout pass to receive the visible frame.
     */
    Rect outRect = new Rect();

    // Pads the content view by the height covered by the soft keyboard.
    private void resizeSoftInputLayoutV2() {

        if (mActivity == null) {
            return;
        }

        this.decorView.getWindowVisibleDisplayFrame(outRect);
        View contentView = this.mActivity.findViewById(android.R.id.content);
        int realHeight = contentView.getHeight();
        int rotatedHeight = this.outRect.bottom;

        // For example, a content view 2000 tall with the visible frame ending at 1200 gives
        // diffHeight 800, so the bottom padding becomes 800. When the frame reaches 2000 again,
        // the padding returns to 0.
        int diffHeight = realHeight - rotatedHeight;

        // The listener stays registered until onDestroy, so a detached fragment resets the padding
        // to 0 and does not leave the activity's content padded.
        if (!isAdded()) {
            contentView.setPadding(0, 0, 0, 0);
            return;
        }

        if (diffHeight != 0) {
            // Padding is written only when it differs from the current value, not on every global
            // layout callback.
            if (contentView.getPaddingBottom() != diffHeight) {
                contentView.setPadding(0, 0, 0, diffHeight);
            }
        } else {
            if (contentView.getPaddingBottom() != 0) {
                contentView.setPadding(0, 0, 0, 0);
            }
        }
    }


    /**
     * Handles favorite update responses. On error code 0 it closes the board and issues one
     * activity back press, or two while search mode is on. Any other code shows the error info in
     * a toast.
     */
    ChatMessageListener listener = new AbstractChatMessageListenerImpl() {
        @Override
        public void updateFavoriteContact(int requestID, BaseResponse baseResponse) {
            super.updateFavoriteContact(requestID, baseResponse);
            L.i(TAG, "response: %d, %s", baseResponse.getErrorCode(), baseResponse.getErrorInfo());
            if (baseResponse.getErrorCode() == 0) {
                showCheckedBoardView(false);
                if (isSearchMode) {
                    act.onBackPressed();
                }
                act.onBackPressed();
            } else {
                L.i(TAG, baseResponse.getErrorInfo());
                Toast.makeText(mActivity, baseResponse.getErrorInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onResult(Result result) {
        // Reports removal of the old rows before replacing searchAccounts, then sets the new match
        // ranges and inserts the new rows. The mask and the empty view are hidden, the result
        // layout is shown, and the count title appears only for a count above zero. An empty
        // result leads to NO_SEARCH.
        L.i(TAG, "onSearchCompanyAccount: " + result.getSearchAccounts().size());
        dismissLoading();
        int resultCount = result.getSearchAccounts().size();

        mSearchAdapter.notifyItemRangeRemoved(0, mSearchAdapter.getItemCount());

        searchAccounts.clear();
        searchAccounts.addAll(result.getSearchAccounts());
        mSearchAdapter.setSearch(true);
        mSearchAdapter.setMatchRangeMap(result.getSearchMatchRange());
        mSearchAdapter.notifyDataChanged(searchAccounts);
        mSearchAdapter.notifyItemRangeInserted(0, searchAccounts.size());

        searchMask.setVisibility(View.GONE);
        searchNoView.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.VISIBLE);

        searchCount.setVisibility(resultCount > 0 ? View.VISIBLE : View.GONE);

        updateSearchCount(resultCount);

        if (searchAccounts.size() == 0) {
            setupNoData(NO_SEARCH);
        }
    }


}
