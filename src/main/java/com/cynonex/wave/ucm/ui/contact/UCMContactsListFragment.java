/*
 * Shows two contact lists on one screen, an enterprise directory and the device's phone contacts.
 * A tab view switches between them, and both share one RecyclerView, one letter bar and one search
 * box. Load and search requests go out to ContactComponent from tab switches, resume, show and the
 * text watcher. Results come back through the enterprise, phone and search listener callbacks,
 * which rebuild the backing lists and notify the matching adapter. Search mode is a flag shared by
 * focus, cancel, back, pause and those callbacks, and it swaps the tab bar for a separate results
 * list and a dimming overlay. A broadcast receiver and the connection manager refresh presence and
 * the network banner, and every registration made in onCreate is undone in onDestroy.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.permission.PermissionUtils;
import com.cynonex.wave.ucm.contact.OnContactSearchListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactChangedListener;
import com.cynonex.wave.ucm.contact.OnPhoneContactChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.CallModel;
import com.cynonex.wave.ucm.model.ListViewScrollChangeLister;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.department.UCMLdapAccountFragment;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.contact.favorite.FavoriteFragment;
import com.cynonex.wave.ucm.view.LettersSelectionBar;
import com.cynonex.wave.ucm.view.NetWorkErrorView;
import com.cynonex.wave.ucm.view.UCMTabView;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Log;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UCMContactsListFragment extends AbstractLazyFragment implements View.OnClickListener, UCMTabView.OnUCMTabClickListener,
        ListViewScrollChangeLister.OnTouchScrollListener, OnEnterpriseContactChangedListener, OnPhoneContactChangedListener, OnContactSearchListener, SipIMConnectManager.ISipIMStatusCallBack, Handler.Callback {

    private static final String TAG = "UCMContactListFragment";
    /**
     * Empty-state codes passed to setupNoData: NO_DATA for an empty list, NO_SEARCH for a search
     * with no hits, NO_ACCESS when contact permissions are missing. showAuthorizePermission passes
     * the literal 3 for NO_ACCESS.
     */
    private static final int NO_DATA = 1;
    private static final int NO_SEARCH = 2;
    private static final int NO_ACCESS = 3;
    private RecyclerView mRecyclerView;
    private EditText mSearchView;
    private TextView mSearchCancel;
    private ImageView mSearchClear;
    private TextView mEmptyView;
    private LinearLayout mProgressContainer;

    private Activity mContext;
    private UCMContactsListAdapter mContactsListAdapter;
    /**
     * Phone contacts bound to mContactsListAdapter. Positions from its click listener and from
     * mSectionHeaderPosMap index into this list.
     */
    private List<UCMContactInfo> contactInfoList;
    /**
     * Phone search results bound to mSearchAdapter. The list is cleared whenever search mode ends
     * while the phone tab is showing.
     */
    private List<UCMContactInfo> searchInfoList;


    private View mView;
    /**
     * Trimmed text of the search box, kept current by the text watcher even outside search mode.
     * It is used both as the query and as the filter handed to the search adapters.
     */
    private String mSearchString = "";
    /**
     * First visible row of the enterprise list. It is saved when scrolling stops and restored by
     * toListViewPosition after switching back to that tab.
     */
    private int visiblePosition = 0;

    /**
     * Last section letter taken from a row tag or a letter-bar touch; it falls back to "#" when
     * the list shows no rows.
     */
    private String mPrevLetter;
    private LettersSelectionBar mLetterListView;
    /**
     * True only while the phone list is dragging or settling, so onScrolled updates the letter bar
     * during real scrolls and ignores layout passes while the list is at rest.
     */
    private boolean mReady = false;
    /**
     * Guards loadContacts against starting a second phone load while one is pending;
     * onPhoneContactChanged clears it when results arrive.
     */
    private boolean mLoad = false;
    /**
     * Carries message 0, the delayed loading spinner for a search; handleMessage shows it and
     * onSearchResult removes it.
     */
    Handler mHandler;
    private TextView mSearchLine;
    private RelativeLayout mSearchLayout;
    private TextView tvAuthorization;
    private TextView tvSearchCount;
    private View mViewDark;
    private View actionBar;
    /**
     * Written by focus, cancel, back and pause handling. The text watcher, the broadcast receiver
     * and the result callbacks read it to decide whether the search views should be touched.
     */
    private volatile boolean isSearchMode;
    /**
     * True between onResume and onPause and while the fragment is not hidden; onBackPressed
     * consumes Back only while this is set.
     */
    private boolean mIsActive = false;

    /**
     * Scroll visibility reported by the touch scroll listener shows or hides the search bar.
     */
    @Override
    public void onScrollChange(boolean visible) {
        changeSearchViewVisible(visible);
    }

    private void dismissLoading() {
        mProgressContainer.setVisibility(View.GONE);
    }

    /**
     * Only message 0 is ever sent, 500 ms after each keystroke in search mode. If onSearchResult
     * has not removed it by then, the spinner appears. Returning true marks the message handled.
     */
    @Override
    public boolean handleMessage(Message message) {
        showLoading();
        return true;
    }

    private UCMTabView mTabView;
    /**
     * Maps a section letter to its header position in the phone list. The map is replaced
     * wholesale from the index map of each phone load, and getPositionForSection reads it.
     */
    Map<String, Integer> mSectionHeaderPosMap = new HashMap<>();
    private RecyclerView mSearchRecyclerView;
    private ContactsAdapter memberAdapter;
    /**
     * Rows of the enterprise tab. After each load they hold the favorites row first, then the LDAP
     * row if any, then the enabled departments, then the contacts.
     */
    private ArrayList<UCMContactAccount> allContactAccounts;
    private NetWorkErrorView mNetWorkErrorView;

    /**
     * The whole view tree is inflated in onCreate, so listeners and adapters are wired before any
     * view is requested; this method only hands it back.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate " + this);
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mHandler = new Handler(this);
        View view = LayoutInflater.from(mContext).inflate(R.layout.ucm_contacts_list_fragment, null);
        setSpace(view);
        mView = view;

        // Registers for enterprise, phone and search results. onDestroy unregisters all three, and
        // onHiddenChanged toggles only the search listener.
        ContactComponent.newInstance().registerEnterpriseContactChangedListener(this);
        ContactComponent.newInstance().registerPhoneContactChangedListener(this);
        ContactComponent.newInstance().registerContactSearchListener(this);
        mTabView = view.findViewById(R.id.contact_table_view);
        mTabView.setLeftTitle(R.string.chat_contact_company);
        mTabView.setRightTitle(R.string.phone_contact);
        mTabView.setOnTabClickListener(this);

        mSearchView = view.findViewById(R.id.search);
        mSearchCancel = view.findViewById(R.id.btn_search_cancel);
        mSearchClear = view.findViewById(R.id.clear_search_text);
        mEmptyView = view.findViewById(R.id.empty);
        mProgressContainer = view.findViewById(R.id.progressContainer);
        mLetterListView = view.findViewById(R.id.letterListView);
        mRecyclerView = view.findViewById(R.id.expandlist);
        mSearchRecyclerView = view.findViewById(R.id.list);
        mViewDark = view.findViewById(R.id.viewdark);
        mSearchLine = view.findViewById(R.id.search_line);
        mSearchLayout = view.findViewById(R.id.middlelayout);
        tvAuthorization = view.findViewById(R.id.tv_authorization);
        tvSearchCount = view.findViewById(R.id.tv_search_count);
        actionBar = view.findViewById(R.id.contact_fragment_top);
        mNetWorkErrorView = view.findViewById(R.id.no_network);
        tvAuthorization.setOnClickListener(this);
        // Starts with no text or icon, so nothing shows until setupNoData or a load decides the
        // empty state.
        mEmptyView.setText("");
        mEmptyView.setCompoundDrawablesRelative(null, null, null, null);

        mSearchCancel.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);

        // Order matters. The phone-list and phone-search setups attach their adapters first, then
        // initEnterprise replaces both with the enterprise adapters, so the enterprise adapters
        // are the ones bound after creation.
        initLocalContactListView();
        initLocalContactSearch();
        initEnterprise();
        registerReceiver();
        // Subscribes to connection status and applies the current state at once, so the network
        // banner is correct before the first change arrives.
        SipIMConnectManager manager = SipIMConnectManager.instance();
        manager.addSipIMConnectListener(this);
        callBack(manager.getResumeConnectedState());
    }

    /**
     * Listens for default-account changes and network changes; onDestroy unregisters the receiver
     * from the same activity.
     */
    private void registerReceiver() {
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cynonex.wave.sdk.action.account.changed");
            filter.addAction("com.cynonex.wave.sdk.action.network.change");
            getActivity().registerReceiver(receiver ,  filter);
        }
    }

    private void unregisterReceiver() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynonex.wave.sdk.action.account.changed".equals(action)) {
                // -1 means the extra is missing and is also the fallback default ID, so the check
                // below requires a real account that is the default one.
                int accountId = intent.getIntExtra("account_id", -1);
                AccountManager accountManager = AccountManager.instance();
                int defaultAccountID = accountManager.getDefaultAccountID(getActivity(), -1);
                if (accountId != -1 && accountId == defaultAccountID) {
                    // Rebinds the enterprise rows, then rebinds the range from
                    // ViewUtil.calculateNotifyRange with a payload. The payload reaches the
                    // adapter's payload bind, so a status refresh can be told apart from a full
                    // rebind.
                    memberAdapter.notifyDataChanged(allContactAccounts, false);
                    int[] range = ViewUtil.calculateNotifyRange(mRecyclerView);
                    memberAdapter.notifyItemRangeChanged(range[0], range[1], "notify_status_changed");
                    // In search mode the visible results are refreshed too, using the phone or
                    // enterprise search adapter according to the current tab.
                    if (isSearchMode) {
                        int[] r = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
                        (mTabView.isCurrentRight() ? mSearchAdapter : searchMemberAdapter).notifyItemRangeChanged(r[0], r[1], "notify_status_changed");
                    }
                }

            }

            // Network changes re-read the connection state from the manager rather than from the
            // intent.
            if ("com.cynonex.wave.sdk.action.network.change".equals(action)) {
                callBack(SipIMConnectManager.instance().getResumeConnectedState());
            }
        }
    };

    private void initLocalContactSearch() {
        // Consumes Enter on both key down and key up, so the box never acts on it; searches run
        // from the text watcher alone.
        mSearchView.setOnKeyListener((v, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_ENTER;
        });
        mSearchView.setOnFocusChangeListener((view1, hasFocus) -> {
            Log.i(TAG, "hasFocus:" + hasFocus);
            // Gaining focus is the only way into search mode. Losing focus only drops the dim
            // overlay and leaves search mode as it is.
            if (hasFocus) {
                changeSearchMode(true);
            } else {
                mViewDark.setVisibility(View.GONE);
                mSearchView.clearFocus();
            }
        });
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so "  bob " and "bob" run the same query. Text set while not in search
                // mode, such as the reset in changeSearchMode, starts no search.
                mSearchString = s.toString().trim();
                if (isSearchMode) {
                    search();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // initEnterprise later replaces this adapter on mSearchRecyclerView, and onSearchResult
        // rebinds the right one for each tab. The listener set here still serves phone search
        // clicks.
        mSearchAdapter = new UCMSearchAdapter<>(mContext);
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        mSearchRecyclerView.setLayoutManager(linearLayoutManager);
        // The position comes from the visible search list, and the tab decides whether it indexes
        // searchInfoList or the enterprise search rows. Search mode then ends without restoring
        // the tab bar, because a detail screen is opening.
        mSearchAdapter.setOnItemClickListener((view1, position) -> {
            if (mTabView.isCurrentRight()) {
                detailContact(searchInfoList.get(position));
            } else {
                toEnterpriseContactDetail(position, true);
            }
            changeSearchMode(false, false);
        });
        mSearchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard as soon as the user drags or flings the results.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Common.hideSoft(getActivity());
                }
            }
        });
    }

    /**
     * Debounces only the spinner. Each keystroke drops the pending message 0 and posts a new one
     * 500 ms out, so typing "abc" quickly leaves one pending message. The query itself goes to the
     * tab's search on every keystroke, and onSearchResult answers it.
     */
    private void search() {
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 500);
        if (mTabView.isCurrentRight()) {
            ContactComponent.newInstance().searchPhoneContact(mSearchString);
        } else {
            ContactComponent.newInstance().searchEnterpriseContact(mSearchString, true);
        }
    }

    private void changeSearchMode(boolean b) {
        changeSearchMode(b, true);
    }

    /**
     * Passing false for isShowTable keeps the activity's tab bar hidden, which is used when a
     * search click opens a detail screen. isSearchMode is set first so that the setText("") below
     * sees search mode off and starts no search.
     */
    private void changeSearchMode(boolean b, boolean isShowTable) {
        isSearchMode = b;
        mViewDark.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        mSearchCancel.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        mSearchClear.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        mTabView.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        mSearchRecyclerView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        ((HomeActivity) getActivity()).setTableBarVisibility(!isSearchMode && isShowTable);
        if (isSearchMode) {
            // The bar turns white while searching, and the blue background returns on exit.
            actionBar.setBackgroundColor(ActivityCompat.getColor(getActivity(), R.color.white));
        } else {
            actionBar.setBackgroundResource(R.drawable.ucm_action_bar_blue_bg);
            mSearchView.clearFocus();
            mSearchView.setText("");
            // Resets the overlay to translucent black, the same look changeMask gives for an empty
            // query.
            mViewDark.setAlpha(0.4f);
            mViewDark.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.black));
            mEmptyView.setVisibility(View.GONE);
            tvSearchCount.setText("");
            tvSearchCount.setVisibility(View.GONE);
            Common.hiddenInputSoft(mContext, mSearchView);
        }
        // Clears only the current tab's results. The removal is announced with the old count
        // before the list is emptied, and the final range change then covers zero items.
        if (!isSearchMode) {
            if (mTabView.isCurrentRight()) {
                mSearchAdapter.notifyItemRangeRemoved(0, mSearchAdapter.getItemCount());
                searchInfoList.clear();
                mSearchAdapter.notifyDataChanged(searchInfoList);
                mSearchAdapter.notifyItemRangeChanged(0, searchInfoList.size());
            } else {
                searchMemberAdapter.notifyItemRangeRemoved(0, searchMemberAdapter.getItemCount());
                searchContactAccounts.clear();
                searchMemberAdapter.notifyDataChanged(searchContactAccounts);
                searchMemberAdapter.notifyItemRangeChanged(0, searchContactAccounts.size());
            }

        }
    }

    /**
     * Shows the activity's tab bar each time the lazy fragment resumes, provided HomeActivity
     * hosts it.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setTableBarVisibility(true);
        }
    }


    /**
     * Builds the phone-tab list: its adapter, scroll tracking for the letter bar, and letter-bar
     * jumps. Both tabs share mRecyclerView and mLetterListView, so every listener here branches on
     * the current tab.
     */
    private void initLocalContactListView() {
        contactInfoList = new ArrayList<>();
        searchInfoList = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(RecyclerView.VERTICAL);
        mContactsListAdapter = new UCMContactsListAdapter(getActivity());

        mRecyclerView.setLayoutManager(llm);
        // With no item animator, the remove-then-change notify sequence used on each reload swaps
        // rows without animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mContactsListAdapter);

        mContactsListAdapter.setOnItemClickListener((view, position) -> {
            // Taps that Utils.isFastDoubleClick rejects are ignored.
            if (!Utils.isFastDoubleClick()) {
                if (mTabView.isCurrentRight()) {
                    detailContact(contactInfoList.get(position));
                } else {
                    toEnterpriseContactDetail(position, false);
                }
            }
        });


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On the phone tab this tracks whether a scroll is in progress. On the enterprise
                // tab, once scrolling stops, it saves the first visible row and shows that row's
                // section on the letter bar.
                if (mTabView.isCurrentRight()) {
                    mReady = newState != RecyclerView.SCROLL_STATE_IDLE;
                } else {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager linearLayout = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        if (linearLayout != null) {
                            visiblePosition = linearLayout.findFirstVisibleItemPosition();
                            // findFirstVisibleItemPosition returns -1 when no row is shown, and
                            // the rows can change under the view, so the index is bounds-checked
                            // before use.
                            if (visiblePosition >= 0 && visiblePosition < allContactAccounts.size()) {
                                String section = allContactAccounts.get(visiblePosition).getSection();
                                mLetterListView.setCurrentSectionHeader(section);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The enterprise tab updates the letter bar only when scrolling settles, in the
                // state callback above.
                if (!mTabView.isCurrentRight()) return;
                if (mReady) {
                    View firstVisibleItem = recyclerView.getChildAt(0);
                    if (firstVisibleItem != null) {
                        // Rows carry their section letter as a view tag; a row with an empty or
                        // missing tag keeps the previous letter.
                        Object tag = firstVisibleItem.getTag();
                        if (tag != null && !TextUtils.isEmpty(tag.toString())) {
                            mPrevLetter = tag.toString();
                        }

                        if (mLetterListView != null) {
                            mLetterListView.setCurrentSectionHeader(mPrevLetter);
                        }
                    }
                }
            }
        });


        // 设置监听
        mLetterListView.setOnTouchingLetterChangedListener(new LettersSelectionBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(final int section, float s, float y) {
                if (mTabView.isCurrentRight()) {
                    // A bar entry may stand for more than one letter, so each character is tried
                    // in turn against the header map. For an entry "AB" where only "B" maps to 12,
                    // the list jumps to 12.
                    String letter = LettersSelectionBar.getLetterBychoose(section);
                    int position = -1;
                    for (int i = 0; i < letter.length(); i++) {
                        position = getPositionForSection(letter.charAt(i) + "");
                        // The chosen bar entry may cover several letters. The first one with a
                        // mapped header position wins.
                        if (position >= 0) {
                            break;
                        }
                    }
                    Log.i(TAG, "position:" + position);
                    if (position != -1) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            // The target is clamped to the last phone row, and the chosen row is
                            // placed at the top with no offset.
                            layoutManager.scrollToPositionWithOffset(position >= contactInfoList.size() ? contactInfoList.size() - 1 : position, 0);
                        }
                        mPrevLetter = letter;
                        if (mLetterListView != null) {
                            mLetterListView.setCurrentSectionHeader(section);
                        }
                    }
                } else {
                    // The header map holds phone positions only, so the enterprise tab jumps
                    // through fastSection instead.
                    fastSection(section);
                }
            }

            @Override
            public void onTouchingLetterEnd() {

            }
        });
    }

    /**
     * Builds the enterprise adapters and their click handling. They replace the phone adapters set
     * up just before and stay bound until a tab switch.
     */
    private void initEnterprise() {
        allContactAccounts = new ArrayList<>();
        searchContactAccounts = new ArrayList<>();
        memberAdapter = new ContactsAdapter(mContext);
        searchMemberAdapter = new UCMSearchAdapter<>(mContext);
        mRecyclerView.setAdapter(memberAdapter);
        mSearchRecyclerView.setAdapter(searchMemberAdapter);
        // Unknown rows are the digit-only entries that addUnknownAccount adds. Their full name
        // holds the typed number, which is either called or passed to callDial.
        searchMemberAdapter.setOnUnknownClickListener(new UCMSearchAdapter.OnUnknownClickListener() {
            @Override
            public void onCall(UCMContactAccount account) {
                CallModel callModel = new CallModel(mContext);
                callModel.doCall(account.getFullname(), 0, true, false);
            }

            @Override
            public void onDtmf(UCMContactAccount account) {
                CallModel callModel = new CallModel(mContext);
                callModel.callDial(account.getFullname(), 0);
            }
        });

        // Uses the same routing as the phone search listener. Each adapter needs its own listener
        // because either one may be bound to the search list.
        searchMemberAdapter.setOnItemClickListener((view1, position) -> {
            if (mTabView.isCurrentRight()) {
                detailContact(searchInfoList.get(position));
            } else {
                toEnterpriseContactDetail(position, true);
            }
            changeSearchMode(false, false);
        });

        // Main-list taps on the enterprise tab go to toEnterpriseContactDetail, which dispatches
        // on the row's account type.
        memberAdapter.setOnItemClickListener((view, position) -> {
            if (!Utils.isFastDoubleClick()) {
                if (mTabView.isCurrentRight()) {
                    detailContact(contactInfoList.get(position));
                } else {
                    toEnterpriseContactDetail(position, false);
                }
            }
        });
    }

    /**
     * Returns true when Back was used to leave search mode, so the caller should not handle it
     * further. Outside search mode, or while the fragment is inactive, it returns false.
     */
    public boolean onBackPressed() {
        if (isSearchMode && mIsActive) {
            // The text is cleared while isSearchMode is still true, so the watcher sends one
            // empty-string search before search mode ends.
            mSearchView.setText("");
            mSearchView.clearFocus();
            isSearchMode = false;
            changeSearchMode(isSearchMode);
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear_search_text) {
            // In search mode this empty text goes through the watcher and runs a search for "";
            // search mode itself stays on.
            mSearchView.setText("");
        } else if (id == R.id.btn_search_cancel) {
            isSearchMode = false;
            changeSearchMode(isSearchMode);
        } else if (id == R.id.tv_authorization) {
            gotoAuthorizePermission();
        }
    }

    private UCMSearchAdapter<UCMContactInfo> mSearchAdapter;
    private UCMSearchAdapter<UCMContactAccount> searchMemberAdapter;


    /**
     * Switching to the enterprise tab disables the search box until onEnterpriseContactChanged
     * re-enables it through changeSearchLayout. The search list stays detached until results
     * rebind an adapter, and the saved scroll row is restored from the rows already held.
     */
    @Override
    public void onTabLeft() {
        changeFocus(false);
        mSearchView.setHint(mContext.getString(R.string.contact_search_company));
        mSearchRecyclerView.setAdapter(null);
        mLetterListView.setVisibility(View.VISIBLE);
        mLetterListView.setCurrentSectionHeader("A");
        mRecyclerView.setAdapter(memberAdapter);
        tvAuthorization.setVisibility(View.GONE);
        loadAllEnterpriseContacts();
        toListViewPosition();
    }

    /**
     * Disables search the same way as onTabLeft; onPhoneContactChanged re-enables it only when
     * contacts were found. Without both contact permissions nothing is loaded, and the
     * authorisation prompt shows instead.
     */
    @Override
    public void onTabRight() {
        changeFocus(false);
        mSearchView.setHint(mContext.getString(R.string.contact_search_phone));
        mSearchRecyclerView.setAdapter(null);
        mRecyclerView.setAdapter(mContactsListAdapter);
        mLetterListView.setVisibility(View.VISIBLE);
        mLetterListView.setCurrentSectionHeader("A");
        if (checkPermission()) {
            loadContacts();
        } else {
            showAuthorizePermission();
        }
    }

    /**
     * Hides the letter bar and shows the authorisation prompt together with the no-access empty
     * state.
     */
    private void showAuthorizePermission() {
        mLetterListView.setVisibility(View.GONE);
        tvAuthorization.setVisibility(View.VISIBLE);
        setupNoData(3);
    }

    /**
     * Opens the system permission screen through PermissionUtils; the two reflection exceptions it
     * declares are only printed.
     */
    private void gotoAuthorizePermission() {
        try {
            PermissionUtils.toPermissionSetting(getActivity());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires both READ_CONTACTS and WRITE_CONTACTS, and the first denial stops the loop. When
     * both are granted it also registers the contact observer, so every caller that checks also
     * registers.
     */
    private boolean checkPermission() {
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.WRITE_CONTACTS);
        boolean checkPermission = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                checkPermission = false;
                break;
            }
        }
        if (checkPermission) {
            ContactComponent.newInstance().registerContactObserver();
        }
        return checkPermission;
    }

    /**
     * Clamps the saved row first: with 10 rows and a saved visiblePosition of 25, it resets to 0.
     * It then scrolls there and syncs the letter bar with that row's section.
     */
    private void toListViewPosition() {
        visiblePosition = visiblePosition >= 0 && visiblePosition < allContactAccounts.size() ? visiblePosition : 0;
        if (memberAdapter.getItemCount() > 0) {
            LinearLayoutManager linearLayout = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (linearLayout != null) {
                linearLayout.scrollToPositionWithOffset(visiblePosition, 0);
            }
            mLetterListView.setCurrentSectionHeader(allContactAccounts.get(visiblePosition).getSection());
        }
    }

    private void showToast(int resId) {
        Toast.makeText(mContext, resId, 0).show();
    }

    /**
     * Public entry for callers outside the fragment; it is subject to the same one-load-at-a-time
     * guard as loadContacts.
     */
    public void reloadContactInfo() {
        loadContacts();
    }

    /**
     * Loads only when the current tab's list is still empty; later refreshes arrive through the
     * change listeners.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        mIsActive = true;
        if (mTabView.isCurrentRight()) {
            if (checkPermission() && contactInfoList.size() <= 0) {
                loadContacts();
            }
        } else {
            if (allContactAccounts.size() <= 0) {
                loadAllEnterpriseContacts();
            }
        }

    }

    /**
     * The prompt is hidden before the guard, so a granted permission clears it even while a load
     * is already running.
     */
    private void loadContacts() {
        if (tvAuthorization.getVisibility() == View.VISIBLE) {
            tvAuthorization.setVisibility(View.GONE);
        }
        if (mLoad) {
            Log.i(TAG, "loadContacts already loadSip:");
            return;
        }
        mLoad = true;
        // Results return through onPhoneContactChanged, which hides the spinner and clears mLoad.
        showLoading();
        ContactComponent.newInstance().loadPhoneContact(mContext, false);
    }

    private void handleListIndex() {
        // Waits 500 ms so the new rows are laid out before the first child's tag is read. When the
        // list has no children, the letter bar shows "#".
        new Handler().postDelayed(() -> {
            if (mRecyclerView.getChildCount() > 0) {
                View firstVisibleItem = mRecyclerView.getChildAt(0);
                if (firstVisibleItem != null) {
                    Object tag = firstVisibleItem.getTag();
                    if (tag != null && !TextUtils.isEmpty(tag.toString())) {
                        mPrevLetter = tag.toString();
                    }

                    if (mLetterListView != null) {
                        mLetterListView.setCurrentSectionHeader(mPrevLetter);
                    }
                }
            } else {
                mPrevLetter = "#";
                if (mLetterListView != null) {
                    mLetterListView.setCurrentSectionHeader(mPrevLetter);
                }
            }
        }, 500);
    }


    /**
     * Returns the header position for one letter, or -1 when the letter is empty or absent from
     * the current phone index. For example, "B" mapped to 12 gives 12, and "Q" with no entry gives
     * -1.
     */
    public int getPositionForSection(String letter) {
        int position = -1;
        if (TextUtils.isEmpty(letter)) return position;
        Integer integer = mSectionHeaderPosMap.get(letter);
        if (integer != null) {
            position = integer;
        }
        return position;
    }


    /**
     * Undoes the registrations made in onCreate: the receiver, the connection listener and the
     * three contact listeners.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        dismissLoading();
        unregisterReceiver();
        SipIMConnectManager.instance().removeSipIMConnectListener(this);
        ContactComponent.newInstance().unregisterContactSearchListener(this);
        ContactComponent.newInstance().unregisterPhoneContactChangedListener(this);
        ContactComponent.newInstance().unregisterEnterpriseContactChangedListener(this);
        super.onDestroy();
    }


    /**
     * Opens details only for phone contacts, and only inside HomeActivity; any other object is
     * ignored. The detail fragment receives the contact id, a phone-contact flag and the contact
     * itself, and the tab bar is hidden behind it.
     */
    private void detailContact(Object st) {
        if (getActivity() instanceof HomeActivity) {
            Common.hideSoft(mContext);
            if (st instanceof UCMContactInfo) {
                UCMContactInfo contactInfo = (UCMContactInfo) st;
                long contactId = contactInfo.getContactId();
                UCMContactDetailFragment fragment = new UCMContactDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("contactId", contactId);
                bundle.putBoolean("isPhoneContact", true);
                bundle.putParcelable("localContact", contactInfo);
                fragment.setArguments(bundle);
                ((HomeActivity) getActivity()).startFragment(fragment, true);
                ((HomeActivity) getActivity()).setTableBarVisibility(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Common.hideSoft(mContext);
    }

    /**
     * Leaving the screen always drops search mode, which resets the search box and the results.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isSearchMode) {
            isSearchMode = false;
            changeSearchMode(isSearchMode);
        }
        mIsActive = false;
    }

    /**
     * While the fragment is hidden the search listener is removed, so search results are not
     * delivered to it. When it is shown again, the current tab reloads or shows the permission
     * prompt, LDAP contacts are loaded, and the tab bar returns.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "hidden:" + hidden);
        // Skips everything, including the mIsActive update, when the fragment is not attached.
        if (!isAdded()) {
            L.d(TAG, "fragment is not add ");
            return;
        }
        unregisterContactSearchListener(hidden);
        if (!hidden) {
            if (mTabView.isCurrentRight()) {
                if (checkPermission()) {
                    loadContacts();
                } else {
                    showAuthorizePermission();
                }
            } else {
                loadAllEnterpriseContacts();
            }
            ContactComponent.newInstance().loadAllLDAPContact(mContext);
            ((HomeActivity) getActivity()).setTableBarVisibility(true);
        }
        mIsActive = !hidden;
    }

    /**
     * Also hides the empty message while loading; callers hide the spinner again with
     * dismissLoading.
     */
    private synchronized void showLoading() {
        mProgressContainer.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }


    /**
     * Picks the icon and text from the state and the tab. NO_DATA also empties the current tab's
     * list, and NO_SEARCH shows the message only in search mode. On the enterprise tab without a
     * network, the no-data case uses the registration-failed icon and the no-account text.
     */
    private void setupNoData(int state) {
        if (!isAdded()) {
            Log.i(TAG, "setupNoData the fragment not attach activity !!!");
            return;
        }
        L.d(TAG, "setupNoData: %d", state);
        dismissLoading();
        Drawable drawable;
        if (state == NO_SEARCH) {
            drawable = ActivityCompat.getDrawable(mContext, R.mipmap.img_no_search_results);
            mSearchLayout.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
            mSearchLine.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        } else if (state == NO_ACCESS) {
            drawable = ActivityCompat.getDrawable(mContext, R.mipmap.img_registration_failed);
            mSearchLayout.setVisibility(View.INVISIBLE);
        } else {
            if (mTabView.isCurrentRight()) {
                drawable = ActivityCompat.getDrawable(mContext, R.mipmap.img_no_data_contacts);
            } else {
                boolean networkConnected = NetWorkStatusHelper.isNetAvailable(mContext);
                drawable = ActivityCompat.getDrawable(mContext, networkConnected ? R.mipmap.img_no_data_contacts : R.mipmap.img_registration_failed);
            }
            mSearchLayout.setVisibility(View.INVISIBLE);
        }
        if (drawable != null) {
            // setCompoundDrawablesRelative needs explicit bounds, so the drawable's own size is
            // used; the icon sits above the text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mEmptyView.setCompoundDrawablesRelative(null, drawable, null, null);
        }
        String text;
        if (state == NO_ACCESS) {
            text = getString(R.string.no_access);
        } else {
            if (state == NO_SEARCH) {
                text = getString(R.string.no_search_contact_results);
            } else {
                if (mTabView.isCurrentRight()) {
                    text = getString(R.string.no_contacts);
                } else {
                    boolean netAvailable = NetWorkStatusHelper.isNetAvailable(mContext);
                    text = netAvailable ? getString(R.string.no_contacts) : getString(R.string.no_account_register);
                }
            }
        }

        if (state == NO_DATA) {
            if (mTabView.isCurrentRight()) {
                mContactsListAdapter.notifyItemRangeRemoved(0, mContactsListAdapter.getItemCount());
                contactInfoList.clear();
                mContactsListAdapter.notifyDataChanged(contactInfoList);
                mContactsListAdapter.notifyItemRangeChanged(0, contactInfoList.size());
            } else {
                memberAdapter.notifyItemRangeRemoved(0, memberAdapter.getItemCount());
                allContactAccounts.clear();
                memberAdapter.notifyDataChanged(allContactAccounts, false);
                memberAdapter.notifyItemRangeChanged(0, allContactAccounts.size());
            }
        }
        if (state == NO_SEARCH) {
            mEmptyView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mEmptyView.setText(text);
    }

    /**
     * Replaces the phone rows. The removal is notified with the old count before clearing, and
     * handleListIndex then syncs the letter bar after layout.
     */
    private void updateLocalContactList(List<UCMContactInfo> contacts) {
        mContactsListAdapter.notifyItemRangeRemoved(0, mContactsListAdapter.getItemCount());
        contactInfoList.clear();
        contactInfoList.addAll(contacts);
        dismissLoading();
        // Sets text only. onPhoneContactChanged sets the empty view's visibility before this call,
        // and setupNoData overwrites the text for an empty list.
        mEmptyView.setText(R.string.no_contact_show);
        mContactsListAdapter.notifyDataChanged(contactInfoList);
        mContactsListAdapter.notifyItemRangeChanged(0, contactInfoList.size());
        handleListIndex();
    }

    /**
     * Scans for the first enterprise row whose section matches the letter, ignoring case;
     * synthetic rows have an empty section and never match. With sections ["", "", "A", "B"] and
     * letter "b", the list scrolls to row 3.
     */
    private void fastSection(int section) {
        String letter = LettersSelectionBar.getLetterBychoose(section);
        Log.i(TAG, " position: ", section, ", ", letter);
        int position = -1;
        for (int i = 0; i < allContactAccounts.size(); i++) {
            UCMContactAccount account = allContactAccounts.get(i);
            if (letter.equalsIgnoreCase(account.getSection())) {
                position = i;
                break;
            }
        }
        Log.i(TAG, "position:" + position);
        if (position != -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position >= allContactAccounts.size() ? allContactAccounts.size() - 1 : position, 0);
            }
            mPrevLetter = letter;
            if (mLetterListView != null) {
                mLetterListView.setCurrentSectionHeader(section);
            }
        }
    }

    /**
     * The spinner shows only for a first load on a visible fragment. Results, including later
     * refreshes, arrive in onEnterpriseContactChanged.
     */
    private void loadAllEnterpriseContacts() {
        if (allContactAccounts.size() == 0 && isVisible()) {
            showLoading();
        }
        ContactComponent.newInstance().loadEnterpriseContact(true);

    }


    /**
     * Inserted at the front and called last in onEnterpriseContactChanged, so it ends up as row 0.
     * Its empty section keeps it out of letter jumps, and toEnterpriseContactDetail matches its
     * type string to open favorites.
     */
    private void addFavoriteAccount() {
        UCMContactAccount account = new UCMContactAccount();
        account.setExtension(getString(R.string.favorite_title));
        account.setFullname(getString(R.string.favorite_title));
        account.setFirstName(getString(R.string.favorite_title));
        account.setSection("");
        account.setAccount_type("account_favorites");
        allContactAccounts.add(0, account);
    }

    /**
     * Adds the LDAP row only when the cache holds LDAP accounts, and tells the adapter so.
     * onEnterpriseContactChanged resets that adapter flag before each rebuild.
     */
    private void addLdapAccount() {
        if (ContactCache.newCache().getLdapAccounts().size() > 0) {
            UCMContactAccount account = new UCMContactAccount();
            account.setExtension(getString(R.string.account_type_ldap));
            account.setFullname(getString(R.string.account_type_ldap));
            account.setFirstName(getString(R.string.account_type_ldap));
            account.setSection("");
            account.setAccount_type("account_ldap");
            allContactAccounts.add(0, account);
            memberAdapter.setHasLdap(true);
        }
    }

    /**
     * Builds one department row per department in the root's tree, keeps those that
     * enableDepartment accepts, and inserts them ahead of the contacts in tree order.
     */
    private void addOrganization() {
        long localDeviceId = IMContactCache.instance().getLocalDeviceId();
        long rootDepartId = ContactCache.newCache().getRootDepartId();
        ArrayList<UCMContactDepartment> departments = ContactCache.newCache().getDepartmentTree(rootDepartId);
        ArrayList<UCMContactAccount> enableContactAccounts = new ArrayList<>();
        if (departments.size() == 0) {
            UCMContactAccount organizationAccount = new UCMContactAccount();
            organizationAccount.setAccount_type("account_depart");
            organizationAccount.setFirstName("");
            organizationAccount.setDeptId(-1L);
            organizationAccount.setDeviceId(-1L);
            enableContactAccounts.add(organizationAccount);
            return;
        }
        for (UCMContactDepartment department : departments) {
            UCMContactAccount organizationAccount = new UCMContactAccount();
            organizationAccount.setAccount_type("account_depart");
            organizationAccount.setFirstName(department.getName());
            organizationAccount.setDeptId(department.getId());
            organizationAccount.setDeviceId(department.getDeviceId());
            boolean enableDepartment = enableDepartment(department, localDeviceId);
            if (enableDepartment) {
                enableContactAccounts.add(organizationAccount);
            }
        }
        allContactAccounts.addAll(0, enableContactAccounts);
    }

    /**
     * Decides by the strategy string from ContactHelper. Empty or "1" accepts every department,
     * and "4" accepts only departments on the local device. "3" accepts the user's own department,
     * or one whose children include it. "5" accepts configured ids, departments with child
     * accounts, or those ContactHelper.isContainsDepartment accepts. Any other value rejects the
     * department.
     */
    private boolean enableDepartment(UCMContactDepartment department, long localDeviceId) {
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        long departmentDeviceId = department.getDeviceId();
        if (departmentDeviceId == localDeviceId && meAccount.getEnableContact() == 0) {
            L.d(TAG, "my account is enableWave is disabled");
        }
        String strategy = ContactHelper.departmentStrategy(mContext);
        if (TextUtils.isEmpty(strategy)) {
            return true;
        }
        if ("1".equals(strategy)) {
            return true;
        }
        if ("4".equals(strategy)) {
            return localDeviceId == department.getDeviceId();
        }
        if ("3".equals(strategy)) {
            long deptId = meAccount.getDeptId();
            UCMContactDepartment departmentFromMe = ContactCache.newCache().getDepartment(deptId);
            ArrayList<UCMContactDepartment> departmentSiblings = ContactCache.newCache().getDepartmentChildren(department.getId());
            return (departmentSiblings.contains(departmentFromMe) || deptId == department.getId());
        }
        if ("5".equals(strategy)) {
            List<Long> departIds = ContactHelper.departmentIds(mContext);
            if (departIds.contains(department.getId())) {
                L.d(TAG, "custom departIds contains the departId ");
                return true;
            }
            ArrayList<UCMContactAccount> accounts = ContactCache.newCache().getDepartmentChildrenAccounts(department.getId());
            if (accounts.size() > 0) {
                L.d(TAG, "the department has enable contacts ");
                return true;
            }
            return ContactHelper.isContainsDepartment(department, departIds);
        }
        return false;
    }

    /**
     * Builds an IM row with an empty section and places it at the front of the enterprise rows.
     */
    private void addIMAccount() {
        UCMContactAccount ucmContactAccount = new UCMContactAccount();
        ucmContactAccount.setExtension("IM");
        ucmContactAccount.setFullname("IM");
        ucmContactAccount.setSection("");
        ucmContactAccount.setAccount_type("account_im");
        allContactAccounts.add(0, ucmContactAccount);
    }

    /**
     * b selects the source list: true means search results, false means the main list. For the
     * main list, the row's type chooses meetings, favorites, a department, LDAP or a contact
     * detail.
     */
    private void toEnterpriseContactDetail(final int position, boolean b) {
        L.i(TAG, "toEnterpriseContactDetail position: ", position);

        if (b) {
            toContactDetail(position, true);
        } else {
            UCMContactAccount account = allContactAccounts.get(position);
            if ("account_meetings".equals(account.getAccount_type())) {
                toMeetings();
            } else if ("account_favorites".equals(account.getAccount_type())) {
                toFavorites();
            } else if ("account_depart".equals(account.getAccount_type())) {
                toDepartment(account);
            } else if ("account_ldap".equals(account.getAccount_type())) {
                toLdapAccount();
            } else {
                toContactDetail(position, false);
            }
        }

    }

    /**
     * Hides the tab bar before pushing the LDAP list fragment.
     */
    private void toLdapAccount() {
        ((HomeActivity) getActivity()).setTableBarVisibility(false);
        UCMLdapAccountFragment fragment = UCMLdapAccountFragment.newInstance(true, false);
        ((HomeActivity) getActivity()).startFragment(fragment, true);
    }

    /**
     * Uses the same clear-then-next sequence as toContactDetail, fed with the department the cache
     * holds for the row's id.
     */
    private void toDepartment(UCMContactAccount account) {
        ContactController.clear();
        ContactController.next(getActivity(), ContactCache.newCache().getDepartment(account.getDeptId()));
    }

    private void toFavorites() {
        FavoriteFragment.gotoFavoriteContact(getActivity());
    }

    private void toMeetings() {
        Log.i(TAG, "toMeetings");
        ((HomeActivity) getActivity()).setTableBarVisibility(false);
        UCMContactsMeetingsFragment fragment = new UCMContactsMeetingsFragment();
        fragment.setArguments(new Bundle());
        ((HomeActivity) getActivity()).startFragment(fragment, true);
    }

    /**
     * Unknown rows stop here; their call and dial actions go through the adapter's unknown-row
     * listener instead.
     */
    private void toContactDetail(int position, boolean isSearch) {
        UCMContactAccount ucmContactAccount = (isSearch ? searchContactAccounts : allContactAccounts).get(position);
        if ("account_unknown".equals(ucmContactAccount.getAccount_type())) return;
        ContactController.clear();
        ContactController.next(getActivity(), ucmContactAccount);
    }

    private ArrayList<UCMContactAccount> searchContactAccounts;
    /**
     * Matches digits only. The empty string also matches, but addUnknownAccount returns before
     * testing an empty query.
     */
    private final Pattern pattern = Pattern.compile("^[0-9]*$");
    Matcher matcher;

    /**
     * When isSearch is true, the bar shows with its divider. Otherwise the bar stays visible and
     * the box is re-enabled if initTotal says there is data. With no data, the bar turns invisible
     * but keeps its space.
     */
    private void changeSearchLayout(boolean isSearch, boolean initTotal) {
        if (isSearch) {
            mSearchLayout.setVisibility(View.VISIBLE);
            mSearchLine.setVisibility(View.VISIBLE);
        } else {
            if (initTotal) {
                mSearchLayout.setVisibility(View.VISIBLE);
                changeFocus(true);
            } else {
                mSearchLayout.setVisibility(View.INVISIBLE);
            }
            mSearchLine.setVisibility(View.GONE);
        }
    }


    /**
     * Enabled and both focus flags change together, so a disabled box can be neither typed in nor
     * focused by touch, and focus cannot start search mode.
     */
    private void changeFocus(boolean b) {
        mSearchView.setEnabled(b);
        mSearchView.setFocusable(b);
        mSearchView.setFocusableInTouchMode(b);
    }

    /**
     * Focus moves to the list when the bar appears; in both cases the bar is then told to clear
     * focus.
     */
    private void changeSearchViewVisible(boolean visible) {
        if (visible) {
            mRecyclerView.requestFocus();
            mRecyclerView.requestFocusFromTouch();
            mSearchLayout.setVisibility(View.VISIBLE);
        } else {
            mSearchLayout.setVisibility(View.GONE);
        }
        mSearchLayout.clearFocus();
    }

    /**
     * Rebuilds the enterprise rows from a fresh load and keeps the scroll position: the first
     * visible row is read before the rows are swapped and restored afterwards. The rows are
     * rebuilt on either tab, but the UI changes only while the enterprise tab shows.
     */
    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> contactAccounts) {
        if (!isAdded()) {
            Log.i(TAG, "onRefreshEnterpriseContacts the fragment not attach activity !!!");
            return;
        }
        dismissLoading();
        LinearLayoutManager linearLayout = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstVisibleItem = linearLayout != null ? linearLayout.findFirstVisibleItemPosition() : 0;
        memberAdapter.setHasLdap(false);
        memberAdapter.notifyItemRangeRemoved(0, memberAdapter.getItemCount());
        allContactAccounts.clear();
        allContactAccounts.addAll(contactAccounts);
        // The insertion order sets the final layout. Departments go in front of the contacts, then
        // LDAP and favorites each take row 0. With contacts [c1, c2], departments [d1] and LDAP
        // present, the rows become [favorites, LDAP, d1, c1, c2].
        addOrganization();
        addLdapAccount();
        addFavoriteAccount();
        if (!mTabView.isCurrentRight()) {
            memberAdapter.notifyDataChanged(allContactAccounts, false);
            memberAdapter.notifyItemRangeChanged(0, allContactAccounts.size());
            mEmptyView.setVisibility(allContactAccounts.size() == 0 ? View.VISIBLE : View.GONE);
            // Tested against the loaded contacts rather than the rows, because the favorites row
            // is always present.
            mLetterListView.setVisibility(contactAccounts.size() > 0 && !isSearchMode ? View.VISIBLE : View.GONE);
            // An empty load goes through setupNoData, which clears all rows, synthetic ones
            // included, and shows the empty message.
            if (contactAccounts.size() == 0) {
                setupNoData(NO_DATA);
            }
            if (linearLayout != null) {
                linearLayout.scrollToPositionWithOffset(firstVisibleItem, 0);
            }
            // The favorites row makes the list non-empty, so the search box is re-enabled on every
            // refresh of this tab. The exception is an empty load, whose rows setupNoData has just
            // cleared.
            changeSearchLayout(false, allContactAccounts.size() > 0);
        }
    }

    /**
     * Presence changes touch only the enterprise tab. The visible part of whichever list is
     * showing is rebound, using the range from ViewUtil.calculateNotifyRange.
     */
    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> contactList) {
        if (!isAdded()) return;
        if (!mTabView.isCurrentRight()) {
            if (isSearchMode) {
                // the enterprise tab shows its search results through searchMemberAdapter
                int[] range = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
                searchMemberAdapter.notifyItemRangeChanged(range[0], range[1]);
            } else {
                int[] range = ViewUtil.calculateNotifyRange(mRecyclerView);
                memberAdapter.notifyItemRangeChanged(range[0], range[1]);
            }
        }
    }

    /**
     * Hides the empty and authorisation views, and shows the spinner when the current tab has
     * nothing yet and the fragment is not hidden. On the enterprise tab, two rows or fewer still
     * count as nothing, which covers a list holding only the favorites and LDAP rows.
     */
    @Override
    public void onPrepare() {
        mEmptyView.setVisibility(View.GONE);
        tvAuthorization.setVisibility(View.GONE);
        if (mTabView.isCurrentRight()) {
            if (contactInfoList.size() == 0 && !isHidden()) {
                showLoading();
            }
        } else {
            if (allContactAccounts.size() <= 2 && !isHidden()) {
                showLoading();
            }
        }
    }

    /**
     * Resets the load guard and replaces the letter index even when the phone tab is not showing,
     * so later jumps use the newest map. The list itself updates only on the phone tab.
     */
    @Override
    public void onPhoneContactChanged(List<UCMContactInfo> contacts, Map<String, Integer> indexMap) {
        if (!isAdded()) {
            Log.i(TAG, "onRefreshEnterpriseContacts the fragment not attach activity !!!");
            return;
        }
        dismissLoading();
        mLoad = false;
        mSectionHeaderPosMap.clear();
        mSectionHeaderPosMap.putAll(indexMap);
        if (mTabView.isCurrentRight()) {
            mEmptyView.setVisibility(contacts.size() > 0 ? View.GONE : View.VISIBLE);
            mLetterListView.setVisibility(contacts.size() > 0 ? View.VISIBLE : View.GONE);
            changeSearchLayout(false, contacts.size() > 0);
            updateLocalContactList(contacts);
            if (contacts.size() == 0) {
                setupNoData(NO_DATA);
            }
        }
    }

    /**
     * Cancels the pending spinner first, and results arriving after search mode ended only hide
     * the empty view. Each tab rebinds its own adapter to the search list, because tab switches
     * detach it, and hands that adapter the query and its index map.
     */
    @Override
    public void onSearchResult(List<UCMContactAccount> list, List<UCMContactInfo> phoneList, Map<String, int[]> accountIndexMap, Map<String, int[]> phoneIndexMap) {
        mHandler.removeMessages(0);
        dismissLoading();
        if (!isSearchMode) {
            mEmptyView.setVisibility(View.GONE);
            return;
        }
        mSearchRecyclerView.setVisibility(View.VISIBLE);

        if (mTabView.isCurrentRight()) {
            mSearchAdapter.notifyItemRangeRemoved(0, mSearchAdapter.getItemCount());
            searchInfoList.clear();
            searchInfoList.addAll(phoneList);
            mSearchRecyclerView.setAdapter(mSearchAdapter);
            mSearchAdapter.setFilter(mSearchString);
            mSearchAdapter.setContactIndexMap(phoneIndexMap);
            mSearchAdapter.notifyDataChanged(searchInfoList);
            mSearchAdapter.notifyItemRangeChanged(0, searchInfoList.size());
            tvSearchCount.setVisibility(searchInfoList.size() > 0 ? View.VISIBLE : View.GONE);
            // Fills the count into the string resource's format, passing 3 results as "3".
            tvSearchCount.setText(String.format(getString(R.string.contact_search_count), searchInfoList.size() + ""));
            changeSearchLayout(true, searchInfoList.size() > 0);
            changeMask(!TextUtils.isEmpty(mSearchString));
            // The no-results message needs a non-empty query; an empty query with no hits shows
            // nothing.
            if (searchInfoList.size() == 0 && !TextUtils.isEmpty(mSearchString)) {
                setupNoData(NO_SEARCH);
            }
        } else {
            searchMemberAdapter.notifyItemRangeRemoved(0, searchMemberAdapter.getItemCount());
            searchContactAccounts.clear();
            // Runs before the copy, so a digit-only query with no exact extension match gets its
            // dialable row at the end of the results.
            addUnknownAccount(list);
            searchContactAccounts.addAll(list);
            mSearchRecyclerView.setAdapter(searchMemberAdapter);
            tvSearchCount.setVisibility(searchContactAccounts.size() > 0 ? View.VISIBLE : View.GONE);
            tvSearchCount.setText(String.format(getString(R.string.contact_search_count), searchContactAccounts.size() + ""));
            searchMemberAdapter.setFilter(mSearchString);
            searchMemberAdapter.setAccountIndexMap(accountIndexMap);
            searchMemberAdapter.notifyDataChanged(searchContactAccounts);
            searchMemberAdapter.notifyItemRangeChanged(0, searchContactAccounts.size());
            changeSearchLayout(true, searchContactAccounts.size() > 0);
            changeMask(!TextUtils.isEmpty(mSearchString));
            if (searchContactAccounts.size() == 0 && !TextUtils.isEmpty(mSearchString)) {
                setupNoData(NO_SEARCH);
            }
        }

    }

    /**
     * A typed query makes the overlay opaque white behind the results, while an empty query keeps
     * the translucent black dim.
     */
    private void changeMask(boolean isSearchText) {
        mViewDark.setAlpha(isSearchText ? 1 : 0.4f);
        mViewDark.setBackgroundColor(ActivityCompat.getColor(mContext, isSearchText ? R.color.white : R.color.black));
    }

    /**
     * Adds the dialable row only for a digit-only query that no result's dial extension equals.
     * For the query "1234" and a result with extension "12345", one row is appended. With a result
     * whose extension is "1234", none is added and the adapter's unknown flag is cleared.
     */
    private void addUnknownAccount(List<UCMContactAccount> list) {
        if (TextUtils.isEmpty(mSearchString)) return;
        long localDeviceId = IMContactCache.instance().getLocalDeviceId();
        for (int i = 0; i < list.size(); i++) {
            UCMContactAccount extensionModel = list.get(i);
            if (extensionModel.getDialExtension(localDeviceId).equals(mSearchString)) {
                searchMemberAdapter.setHasUnknown(false);
                return;
            }
        }
        matcher = pattern.matcher(mSearchString);
        boolean matches = matcher.matches();
        if (matches) {
            UCMContactAccount extensionModel = new UCMContactAccount();
            extensionModel.setAccount_type("account_unknown");
            extensionModel.setFullname(mSearchString);
            list.add(extensionModel);
        }
        searchMemberAdapter.setHasUnknown(matches);
    }

    /**
     * Any failure the contact component reports just hides the spinner and leaves the lists as
     * they are.
     */
    @Override
    public void onFailed(int errorCode, String message) {
        dismissLoading();
    }

    /**
     * true unregisters the search listener and false registers it again.
     */
    private void unregisterContactSearchListener(boolean b) {
        if (b) {
            ContactComponent.newInstance().unregisterContactSearchListener(this);
        } else {
            ContactComponent.newInstance().registerContactSearchListener(this);
        }
    }

    /**
     * Ignores the update when the activity is missing or destroyed or the fragment is not
     * attached; otherwise it passes the state flags to the network banner.
     */
    @Override
    public void callBack(boolean[] state) {
        if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
            UCMLog.d(TAG, "callBack the activity is null or destroyed, the fragment is not added ");
            return;
        }
        mNetWorkErrorView.updateStatus(state);
    }
}
