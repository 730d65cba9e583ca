/*
 * Shows a pickable list of either enterprise accounts or phone contacts, used to invite meeting
 * participants or, when the host is ChatForwardActivity, to choose forward targets. The tab value
 * picks which ContactComponent load and search calls run and which list is shown. Loaded lists
 * come back through the contact-changed callbacks, are cached in tempAccounts and tempContacts,
 * and are pushed into the main adapter by updateAdapter. Search text starts a search whose results
 * fill a second adapter through onSearchResult. A letter side bar and a scroll listener keep the
 * list position and the section header in step. setTab has to be called before the fragment
 * resumes or is unhidden, because setupInviteView reads tab to decide what to load.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardUserListener;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.OnContactSearchListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactChangedListener;
import com.cynonex.wave.ucm.contact.OnPhoneContactChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.view.LettersSelectionBar;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会议参与者
 * 会议邀请参与者
 */
public class InviteParticipantFragment<T> extends InviteBaseFragment implements View.OnClickListener,
        IInviteChangeListener<T>, OnContactSearchListener, OnPhoneContactChangedListener,
        OnEnterpriseContactChangedListener {

    private static final String TAG = "InviteParticipant";

    private View searchMask;
    private View searchLayout;
    private View searchResultLayout;
    private TextView searchNoView;
    private TextView searchCount;
    private UCMActionBar actionBar;
    private View mDividerView;
    private ClearEditText searchView;
    private TextView tvSubTitle;
    private TextView btnSearchCancel;
    private ListView listView;
    private ListView searchListView;
    private InviteParticipantAdapter searchAdapter;
    private InviteParticipantAdapter adapter;
    private LettersSelectionBar sideBar;
    /**
     * Index of the first visible row, recorded only when the main list stops scrolling.
     */
    private int visiblePosition;
    /**
     * Tab values choose between enterprise accounts and phone contacts; tab starts on the
     * enterprise value.
     */
    public final static int TAB_ENTERPRISE = 11;
    public final static int TAB_PHONE = 12;
    private int tab = TAB_ENTERPRISE;
    /**
     * Host activity captured in onAttach; used to build adapters, load drawables and colors, hide
     * the keyboard and go back.
     */
    private Activity act;

    public InviteParticipantFragment() {
        // Required empty public constructor
    }

    /**
     * Section key to row index map from the latest phone contact load; filled only by
     * onPhoneContactChanged and read by getPositionForSection.
     */
    private final Map<String, Integer> contactSections = new HashMap<>();
    /**
     * Last full lists received from the contact callbacks, kept so that emptying the search text
     * can rebuild the main list without a reload.
     */
    private final List<UCMContactAccount> tempAccounts = new ArrayList<>();
    private final List<UCMContactInfo> tempContacts = new ArrayList<>();
    /**
     * Trimmed search text; set to an empty string whenever search mode is left.
     */
    private String key;
    private boolean isSearchMode;
    /**
     * Status codes for setupNoData; NO_SEARCH and NO_ACCESS also go to the adapters'
     * setSearchMode, with phone lists using NO_SEARCH and enterprise lists NO_ACCESS.
     */
    private static final int NO_DATA = 0x001;
    private static final int NO_SEARCH = 0x002;
    private static final int NO_ACCESS = 0x003;
    private OnChatForwardUserListener onChatForwardUserListener;
    /**
     * Forward mode is switched on only in onAttach; isMultiChoice follows the static
     * ChatForwardActivity.isMultiChoice flag.
     */
    private boolean isChatForward = false;
    private boolean isMultiChoice = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = activity;
        // With a ChatForwardActivity host the fragment works in forward mode and starts from the
        // host's shared multi-choice flag.
        if (activity instanceof ChatForwardActivity) {
            L.i("InviteParticipant", "chat forward");
            isChatForward = true;
            isMultiChoice = ChatForwardActivity.isMultiChoice;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invite_contacts, container, false);
        setSpace(view);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All views, listeners and adapters are set up here, so onResume and the contact callbacks
        // rely on onViewCreated having run first.
        findView(view);
    }

    private void findView(View view) {


        searchMask = view.findViewById(R.id.search_mask);
        searchLayout = view.findViewById(R.id.layout_search);
        searchResultLayout = view.findViewById(R.id.layout_search_result);
        searchNoView = view.findViewById(R.id.no_search_result);
        searchCount = view.findViewById(R.id.tv_search_title);
        actionBar = view.findViewById(R.id.actionBar);
        mDividerView = view.findViewById(R.id.divider);
        searchView = view.findViewById(R.id.search_input);

        tvSubTitle = view.findViewById(R.id.tv_sub_title);
        btnSearchCancel = view.findViewById(R.id.btn_cancel_search);

        listView = view.findViewById(R.id.listView);
        searchListView = view.findViewById(R.id.searchListView);
        sideBar = view.findViewById(R.id.inviteSideBar);

        btnSearchCancel.setOnClickListener(this);
        searchMask.setOnClickListener(this);
        tvSubTitle.setOnClickListener(this);

        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setTitle(getActionbarTitle());
        // In forward mode the invite subtitle is hidden and the action bar title set just above is
        // replaced.
        if (isChatForward) {
            tvSubTitle.setVisibility(View.GONE);
            actionBar.setTitle(mActivity.getString(R.string.chat_forward));
        }

        actionBar.setLeftOption(R.mipmap.icon_back_black, view12 -> act.onBackPressed());
        if (isChatForward) {
            // The right option toggles single or multi choice, writes the static flag so the host
            // and later setupInviteView see the same value, relabels itself, asks the host to show
            // its selection view, then pushes the flag to both adapters.
            actionBar.setRightOption(getMenuText(), view1 -> {
                isMultiChoice = !isMultiChoice;
                ChatForwardActivity.isMultiChoice = isMultiChoice;
                actionBar.setRightText(getMenuText());
                if (mActivity != null) {
                    ((ChatForwardActivity) mActivity).selectedViewShow();
                }
                setMultiChoice(isMultiChoice);
            });
        }

        // Registers for search results and both contact change events; onDestroy removes all
        // three, and onHiddenChanged also toggles the search listener.
        ContactComponent.newInstance().registerContactSearchListener(this);
        ContactComponent.newInstance().registerPhoneContactChangedListener(this);
        ContactComponent.newInstance().registerEnterpriseContactChangedListener(this);

        // setupListView creates both adapters, so it must run before any callback that calls
        // updateAdapter.
        setupSearchView();
        setupListView();
        setupSideBar();
    }

    private String getMenuText() {
        // The label names the mode a tap switches to: while multi choice is on, the single-choice
        // text is shown.
        return isMultiChoice ? getString(R.string.chat_forward_single_choice) : getString(R.string.chat_forward_multi_choice);
    }

    private void setupListView() {
        // Two adapters: adapter holds the full list and searchAdapter the search results; both
        // report checks to onCheckedChange.
        adapter = new InviteParticipantAdapter(act);
        adapter.setInviteChangeListener(this);
        adapter.setChatForward(isChatForward);
        adapter.setMultiChoice(isMultiChoice);
        adapter.setOnChatForwardUserListener(onChatForwardUserListener);
        listView.setAdapter(adapter);

        searchAdapter = new InviteParticipantAdapter(act);
        searchAdapter.setChatForward(isChatForward);
        searchAdapter.setMultiChoice(isMultiChoice);
        searchAdapter.setInviteChangeListener(this);
        searchAdapter.setOnChatForwardUserListener(onChatForwardUserListener);
        searchListView.setAdapter(searchAdapter);

        // The side bar header is only updated when scrolling settles, not on every scroll frame.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    visiblePosition = listView.getFirstVisiblePosition();
                    if (tab == TAB_ENTERPRISE) {
                        // The section comes from the account at the first visible row; the bounds
                        // check covers a list that shrank under the view.
                        if (visiblePosition < allAccounts.size()) {
                            String section = allAccounts.get(visiblePosition).getSection();
                            sideBar.setCurrentSectionHeader(section);
                        }
                    }

                    if (tab == TAB_PHONE) {
                        // For phone contacts the section comes from the tag of the top child view;
                        // an empty or missing tag keeps the previous mPrevLetter.
                        View topVisibleView = view.getChildAt(0);
                        if (topVisibleView != null) {
                            Object tag = topVisibleView.getTag();
                            if (tag != null && !TextUtils.isEmpty(tag.toString())) {
                                mPrevLetter = tag.toString();
                            }

                            if (sideBar != null) {
                                sideBar.setCurrentSectionHeader(mPrevLetter);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    private void setupSearchView() {
        // Returning true consumes every event with the Enter key code; other keys fall through to
        // normal editing.
        searchView.setOnKeyListener((view, i, keyEvent) -> {
            // 屏蔽回车键 不搜索
            return i == KeyEvent.KEYCODE_ENTER;
        });

        searchView.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus enters search mode, while losing focus only hides the mask and
                // does not leave search mode.
                if (b) {
                    changeSearchMode(true);
                } else {
                    searchMask.setVisibility(View.GONE);
                    searchView.clearFocus();
                }
            }

            @Override
            public void onBeforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextKeyChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onAfterTextChanged(Editable editable) {
                Log.i(TAG, "onAfterTextChanged: " + editable);
                // The text is trimmed, so input made only of spaces counts as empty.
                key = editable.toString().trim();
                if (isSearchMode) {
                    searchResultLayout.setVisibility(TextUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
                }
                // An empty key during search mode hides the no-result text, shows the mask again
                // and rebuilds the main list from the cached lists, skipping any search.
                if (TextUtils.isEmpty(key) && isSearchMode) {
                    searchNoView.setVisibility(View.GONE);
                    searchMask.setVisibility(View.VISIBLE);
                    updateAdapter(tempAccounts, tempContacts);
                    return;
                }
                // A non-empty key sets the highlight text and starts a search; results arrive
                // later through onSearchResult.
                if (!TextUtils.isEmpty(key)) {
                    searchAdapter.setSearchKey(key);
                    searchContact();
                }
            }
        });

        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Drag or fling in the result list hides the soft keyboard.
                if (i == SCROLL_STATE_TOUCH_SCROLL || i == SCROLL_STATE_FLING) {
                    Common.hideSoft(act);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    private void setupSideBar() {
        sideBar.setOnTouchingLetterChangedListener(new LettersSelectionBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int position, float y, float rawY) {
                // Letter touches are routed by the active tab.
                if (tab == TAB_PHONE) {
                    fastPhoneContactSection(position);
                }
                if (tab == TAB_ENTERPRISE) {
                    fastEnterpriseSection(position);
                }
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
        // Requests a jump to the top on the next updateAdapter that has rows.
        isNeedScrollTop = true;
        setupInviteView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: " + hidden);
        // The search listener is removed while hidden and added back when shown; the change
        // listeners stay registered.
        unregisterContactSearchListener(hidden);
        if (!hidden) {
            isNeedScrollTop = true;
            setupInviteView();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cancel button and the mask both leave search mode.
            case R.id.btn_cancel_search:
            case R.id.search_mask:
                changeSearchMode(false);
                break;
            case R.id.tv_sub_title:
                // Outside search mode the subtitle works as a back link; during search a tap on it
                // is ignored.
                if (isSearchMode) {
                    return;
                }
                act.onBackPressed();
                break;
        }
    }


    private void updateSearchCount(int count) {
        // getString needs an attached fragment, and search results can arrive after detach.
        if (isAdded()) {
            searchCount.setText(String.format(getString(R.string.contact_search_count), String.valueOf(count)));
        }
    }

    @Override
    public void onCheckedChange(T inviteData) {
        // updateInviteChecked records the selection, then both adapters are redrawn so check marks
        // match in each list.
        updateInviteChecked(inviteData);
        // 勾选选项时刷新列表
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        if (null != searchAdapter) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One-shot flag cleared by updateAdapter once it has scrolled a non-empty list to the top.
     */
    private boolean isNeedScrollTop = false;

    private void setupInviteView() {
        // Re-reads the shared static flag on every resume or unhide so the right option label
        // matches it.
        isMultiChoice = ChatForwardActivity.isMultiChoice;
        sideBar.setCurrentSectionHeader(0);
        sideBar.setVisibility(View.VISIBLE);
        actionBar.setRightText(getMenuText());
        InviteManager manager = InviteManager.newInstance();
        // Participant ids are refreshed before the checked ids are updated and the list is
        // redrawn.
        manager.updateCurrentMeetingParticipantIds();
        setupSubTitle();
        updateCheckedIds();
        // Leaves search mode, shows the cached lists at once, then asks for a fresh load for the
        // active tab; the data returns through onPhoneContactChanged or
        // onEnterpriseContactChanged.
        changeSearchMode(false);
        updateAdapter(tempAccounts, tempContacts);

        if (tab == TAB_PHONE) {
            ContactComponent.newInstance().loadPhoneContact(mActivity, true);
        }

        if (tab == TAB_ENTERPRISE) {
            // Enterprise contacts are loaded only with a network; the flag passed is true outside
            // chat. Offline, NO_DATA is shown, which also empties the list.
            if (NetWorkStatusHelper.isNetAvailable(mActivity)) {
                ContactComponent.newInstance().loadEnterpriseContact(!InviteManager.newInstance().isChat());
            } else {
                setupNoData(NO_DATA);
            }
        }
    }


    /**
     * Clears both shared lists and refills only the one matching tab, so the argument for the
     * other tab may be null.
     */
    private void updateAdapter(List<UCMContactAccount> contactAccounts, List<UCMContactInfo> contactInfos) {
        Log.i(TAG, "updateAdapter: " + tab);
        allContacts.clear();
        allAccounts.clear();
        if (tab == TAB_ENTERPRISE && contactAccounts != null) {
            allAccounts.addAll(contactAccounts);
            // The account from getMeAccount is removed so the user's own entry is not listed.
            allAccounts.remove(ContactCache.newCache().getMeAccount());
            adapter.setSearchMode(NO_ACCESS);
            adapter.setSearch(false);
            adapter.notifyDataSetChanged(allAccounts, allContacts, new ArrayList<>());
            // The side bar is hidden for an empty list; for example zero accounts gives GONE.
            sideBar.setVisibility(contactAccounts.size() > 0 ? View.VISIBLE : View.GONE);

        }

        if (tab == TAB_PHONE && contactInfos != null) {
            allContacts.addAll(contactInfos);
            adapter.setSearchMode(NO_SEARCH);
            adapter.setSearch(false);
            adapter.notifyDataSetChanged(allAccounts, allContacts, new ArrayList<>());
            sideBar.setVisibility(contactInfos.size() > 0 ? View.VISIBLE : View.GONE);
        }
        L.i(TAG, "isNeedScrollTop: %b", isNeedScrollTop);
        // If the first update after a resume has no rows, the flag stays set and the next
        // non-empty update scrolls to the top instead.
        if (adapter.getCount() > 0 && isNeedScrollTop) {
            listView.setSelection(0);
            isNeedScrollTop = false;
            L.i(TAG, "scroll to top ");
        }
    }

    // 设置副标题
    private void setupSubTitle() {
        // Builds a blue-colored invite label, then " > ", then the tab name; in chat mode the
        // plain enterprise text is shown instead.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String first = getString(R.string.invite_contacts);
        SpannableString firstSpan = new SpannableString(first);
        firstSpan.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(act, R.color.color_4795ED)),
                0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(firstSpan).append(" > ");
        sb.append(tab == TAB_PHONE ? getString(R.string.invite_phone_contacts) : getString(R.string.invite_enterprise_contacts));
        String normal = getString(R.string.invite_enterprise_contacts);
        tvSubTitle.setText(InviteManager.newInstance().isChat() ? normal : sb);
        // The company hint is used only for the enterprise tab in chat mode.
        String hint = getString(InviteManager.newInstance().isChat() && tab == TAB_ENTERPRISE ? R.string.invite_search_hint_company :
                R.string.invite_search_hint);
        searchView.setHint(hint);
    }

    /**
     * 切换搜索模式
     *
     * @param isSearch 是否搜索模式
     */
    private void changeSearchMode(boolean isSearch) {
        Log.i(TAG, "changeSearchMode: " + isSearch);
        // Entering search shows the mask and cancel button and hides the action bar and divider;
        // leaving reverses this.
        this.isSearchMode = isSearch;
        searchMask.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        actionBar.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        mDividerView.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        btnSearchCancel.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        if (!isSearch) {
            Common.hideSoft(act);
            searchResultLayout.setVisibility(View.GONE);
            searchNoView.setVisibility(View.GONE);
            searchView.clearFocus();
            // isSearchMode is already false here, so the text watcher fired by clearing the text
            // changes nothing.
            searchView.setText("");
            key = "";
        }
    }

    private void fastPhoneContactSection(int position) {
        // The letter for a bar position can hold several characters; each is tried in turn until a
        // section index above zero is found.
        String letter = LettersSelectionBar.getLetterBychoose(position);
        int postIndex = -1;
        for (int j = 0; j < letter.length(); j++) {
            postIndex = getPositionForSection(letter.charAt(j) + "");
            if (postIndex > 0) {
                break;
            }
        }

        // The found index is kept within the list by capping it at the last row.
        if (postIndex != -1) {
            if (postIndex >= allContacts.size()) {
                postIndex = allContacts.size() - 1;
            }

            listView.setSelection(postIndex);
            if (sideBar != null) {
                mPrevLetter = letter;
                sideBar.setCurrentSectionHeader(position);
            }
        }
    }

    public int getPositionForSection(String keyword) {
        // Gives -1 for an empty key or a section missing from contactSections.
        if (!TextUtils.isEmpty(keyword)) {
            Integer position = contactSections.get(keyword);
            if (position != null) {
                return position;
            }
        }

        return -1;
    }

    private void fastEnterpriseSection(int section) {
        // Scans for the first account whose section equals the letter ignoring case, so "b"
        // matches section "B"; no match leaves the list where it is.
        String letter = LettersSelectionBar.getLetterBychoose(section);
        com.garnelio.common.Log.i(TAG, " position: ", section, ", ", letter);
        int position = -1;
        for (int j = 0; j < allAccounts.size(); j++) {
            if (letter.equalsIgnoreCase(allAccounts.get(j).getSection())) {
                position = j;
                break;
            }
        }
        com.garnelio.common.Log.i(TAG, "position:" + position);
        if (position != -1) {
            if (position >= allAccounts.size()) {
                position = allAccounts.size() - 1;
            }
            listView.setSelection(position);
            mPrevLetter = letter;
            if (sideBar != null) {
                sideBar.setCurrentSectionHeader(section);
            }
        }
    }

    private void searchContact() {
        // Dispatches the current key by tab; the enterprise search passes the same not-chat flag
        // as the load.
        Log.d(TAG, "searchContact tab : " + tab);
        if (tab == TAB_ENTERPRISE) {
            Log.d(TAG, "searchContact: 11111");
            ContactComponent.newInstance().searchEnterpriseContact(key, !InviteManager.newInstance().isChat());
        }
        if (tab == TAB_PHONE) {
            Log.d(TAG, "searchContact: 2222");
            ContactComponent.newInstance().searchPhoneContact(key);

        }

    }

    private void setupNoData(int status) {
        // Picks an image, the search bar visibility and a message: NO_SEARCH shows the no-results
        // image with the search bar; NO_DATA and any other status show a no-data or offline image
        // depending on the network, and only other statuses hide the search bar.
        boolean isAvailable = NetWorkStatusHelper.isNetAvailable(mActivity);
        Drawable drawable = null;
        if (status == NO_SEARCH) {
            drawable = ActivityCompat.getDrawable(act, R.mipmap.img_no_search_results);
            searchLayout.setVisibility(View.VISIBLE);
        } else if (status == NO_DATA) {
            drawable = isAvailable ? ActivityCompat.getDrawable(act, R.mipmap.img_no_data) :
                    ActivityCompat.getDrawable(act, R.mipmap.img_registration_failed);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            drawable = isAvailable ? ActivityCompat.getDrawable(act, R.mipmap.img_no_data) :
                    ActivityCompat.getDrawable(act, R.mipmap.img_registration_failed);
            searchLayout.setVisibility(View.GONE);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            searchNoView.setCompoundDrawablesRelative(null, drawable, null, null);
        }
        L.i(TAG, "available: " + isAvailable);

        String msg = "";
        // Message mapping: NO_ACCESS gives no_access, NO_SEARCH gives the no-results text,
        // otherwise no_contacts online or no_account_register offline; when detached the text
        // stays empty.
        if (isAdded()) {
            msg = status == NO_ACCESS ? getString(R.string.no_access) :
                    status == NO_SEARCH ? getString(R.string.no_search_contact_results) :
                            getString(isAvailable ? R.string.no_contacts : R.string.no_account_register);
        }
        // Only NO_DATA empties the shared lists and redraws the main adapter.
        if (status == NO_DATA) {
            allContacts.clear();
            allAccounts.clear();
            adapter.notifyDataSetChanged(allAccounts, allContacts, new ArrayList<>());
        }
        searchNoView.setVisibility(View.VISIBLE);
        searchNoView.setText(msg);
    }


    /**
     * Last section letter shown; kept when the top row of the phone list has no tag.
     */
    private String mPrevLetter = "";


    public void setTab(int tab) {
        // Only stores the value; it takes effect on the next setupInviteView, search, scroll or
        // letter touch.
        this.tab = tab;
        Log.d(TAG, "setTab: " + this.tab);
    }

    /**
     * Lets filter runs go one at a time, each posting its result before the next starts.
     */
    private final Object mLock = new Object();

    private void filterCompanyLdap(final List<UCMContactAccount> accounts) {
        ThreadManager.execute(() -> {
            synchronized (mLock) {
                // Works on a copy so the caller's list is untouched; after a removal i is stepped
                // back so the shifted element is checked, e.g. [A(LDAP), B] removes A, i goes to
                // -1 then 0 and B is checked.
                CopyOnWriteArrayList<UCMContactAccount> lists = new CopyOnWriteArrayList<>(accounts);
                //过滤ldap
                for (int i = 0; i < lists.size(); i++) {
                    UCMContactAccount account = lists.get(i);
                    if (ContactHelper.isLdap(account)) {
                        lists.remove(i);
                        i--;
                    }
                }
                // The filtered list is handed to mHandler as a new ArrayList so it is applied on
                // the main thread.
                Message msg = Message.obtain(mHandler);
                msg.what = 0;
                msg.obj = new ArrayList<>(lists);
                msg.sendToTarget();
            }
        });

    }

    /**
     * Runs on the main looper; the filtered list replaces tempAccounts, is shown, and an empty
     * result shows NO_DATA. The message what value is not checked.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        List<UCMContactAccount> accounts = (List<UCMContactAccount>) msg.obj;
        if (accounts != null) {
            tempAccounts.clear();
            tempAccounts.addAll(accounts);
            updateAdapter(accounts, null);
            if (accounts.size() == 0) {
                setupNoData(NO_DATA);
            }
        }
        return true;
    });

    @Override
    public void onPrepare() {
    }

    @Override
    public void onFailed(int errorCode, String errorDesc) {
        // Shows the error text, closes the loading view and shows NO_DATA, which empties the main
        // list.
        Toast.makeText(mActivity, ErrorCode.getError(mActivity, errorCode), 0).show();
        dismissLoading();
        setupNoData(InviteParticipantFragment.NO_DATA);
    }

    public void setOnChatForwardUserListener(OnChatForwardUserListener onChatForwardUserListener) {
        // Stored so adapters created later in setupListView get it; adapters that already exist
        // are updated right away.
        this.onChatForwardUserListener = onChatForwardUserListener;
        if (searchAdapter != null) {
            searchAdapter.setOnChatForwardUserListener(onChatForwardUserListener);
        }
        if (adapter != null) {
            adapter.setOnChatForwardUserListener(onChatForwardUserListener);
        }
    }


    public void setMultiChoice(boolean multiChoice) {
        // Updates only this field and the adapters; the static flag is written by the action bar
        // toggle.
        isMultiChoice = multiChoice;
        if (searchAdapter != null) {
            searchAdapter.setMultiChoice(multiChoice);
            searchAdapter.notifyDataSetChanged();
            L.i(TAG, "multiChoice " + multiChoice);
        }
        if (adapter != null) {
            adapter.setMultiChoice(multiChoice);
            adapter.notifyDataSetChanged();
            L.i(TAG, "multiChoice " + multiChoice);
        }
    }

    public void notifyDataChanged() {
        // Redraws both adapters, but only when searchAdapter has been created.
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
    }

    // 各自单独显示
    @Override
    public void onSearchResult(List<UCMContactAccount> contactAccounts, List<UCMContactInfo> contactInfos,
                                  Map<String, int[]> enterpriseContactIndex, Map<String, int[]> phoneContactIndex) {
        // Loading is closed first, then results are dropped outside search mode, so a search that
        // finishes after cancel is not shown.
        Log.i(TAG, "onSearchCompanyAccount: " + contactAccounts.size());
        dismissLoading();
        if (!isSearchMode) {
            return;
        }
        if (tab == TAB_ENTERPRISE) {
            if (InviteManager.newInstance().isChat()) {
                // In chat mode LDAP accounts are filtered out of the result list before display.
                ContactHelper.filterLdap(contactAccounts);
            }
            int size = contactAccounts.size();


            // The enterprise branch replaces searchAccounts and passes searchContacts on
            // unchanged.
            searchAccounts.clear();
            searchAccounts.addAll(contactAccounts);
            searchAdapter.setSearch(true);
            searchAdapter.setSearchMode(NO_ACCESS);
            searchAdapter.setAccountIndexMap(enterpriseContactIndex);
            searchAdapter.notifyDataSetChanged(searchAccounts, searchContacts, new ArrayList<>());
            searchMask.setVisibility(View.GONE);
            searchNoView.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.VISIBLE);
            // The result count is hidden for zero hits, and the no-results message is shown
            // instead.
            searchCount.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            updateSearchCount(size);
            if (searchAccounts.size() == 0) {
                setupNoData(InviteParticipantFragment.NO_SEARCH);
            }
        } else if (tab == TAB_PHONE) {

            // Same flow for phone results, using the phone index map to highlight matches.
            int size = contactInfos.size();
            Log.i(TAG, "onSearchLocalContacts: " + size);
            searchContacts.clear();
            searchContacts.addAll(contactInfos);
            searchAdapter.setSearch(true);
            searchAdapter.setContactIndexMap(phoneContactIndex);
            searchAdapter.setSearchMode(NO_SEARCH);
            searchAdapter.notifyDataSetChanged(searchAccounts, searchContacts, new ArrayList<>());
            Log.i(TAG, "onSearchLocalContacts: " + searchAdapter.getCount());
            searchMask.setVisibility(View.GONE);
            searchNoView.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.VISIBLE);
            searchCount.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            updateSearchCount(size);
            if (searchContacts.size() == 0) {
                setupNoData(InviteParticipantFragment.NO_SEARCH);
            }
        }
    }

    @Override
    public void onPhoneContactChanged(List<UCMContactInfo> contactInfos, Map<String, Integer> sections) {
        // Contacts and the section map are cached whatever the tab, so later updateAdapter calls
        // and letter jumps have data.
        dismissLoading();
        tempContacts.clear();
        tempContacts.addAll(contactInfos);
        contactSections.clear();
        contactSections.putAll(sections);
        // The list is redrawn only when the phone tab is active.
        if (tab != TAB_PHONE) {
            return;
        }

        searchNoView.setVisibility(View.GONE);
        updateAdapter(null, contactInfos);
        if (contactInfos.size() == 0) {
            setupNoData(InviteParticipantFragment.NO_DATA);
        }
    }

    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> accounts) {
        Log.d(TAG, "onRefreshEnterpriseContacts: ");
        // The unfiltered list is cached first, then the chat-mode filter overwrites it.
        dismissLoading();
        tempAccounts.clear();
        tempAccounts.addAll(accounts);
        if (tab != TAB_ENTERPRISE) {
            return;
        }
        searchNoView.setVisibility(View.GONE);

        // In chat mode, tempAccounts is replaced with the filtered list once filtering finishes,
        // so clearing the search does not restore LDAP entries.
        if (InviteManager.newInstance().isChat()) {
            filterCompanyLdap(accounts);
        } else {
            // Outside chat the accounts are shown directly, with NO_DATA for an empty list.
            updateAdapter(tempAccounts, null);
            if (accounts.size() == 0) {
                setupNoData(InviteParticipantFragment.NO_DATA);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes all three listeners added in findView.
        ContactComponent.newInstance().unregisterContactSearchListener(this);
        ContactComponent.newInstance().unregisterEnterpriseContactChangedListener(this);
        ContactComponent.newInstance().unregisterPhoneContactChangedListener(this);
    }

    private void unregisterContactSearchListener(boolean hidden) {
        // Removes the search listener when hidden and adds it back when shown.
        if (hidden) {
            ContactComponent.newInstance().unregisterContactSearchListener(this);
        } else {
            ContactComponent.newInstance().registerContactSearchListener(this);
        }

    }

}
