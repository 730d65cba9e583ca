/*
 * Shows one level of the contact directory: the child departments and accounts of a department, or
 * all accounts when the id is negative, with a breadcrumb row of parent levels, a search mode and
 * optional multi-selection. The hosting activity decides what a tap does, and HomeActivity,
 * InviteContactActivity, TransferActivity, ChatForwardActivity and ContactDetailActivity each get
 * their own navigation or selection path. Factory arguments are read once in initData, which
 * builds adapters over the shared lists mList, mSearchList and mDepartLevels; updateDepartment
 * refills mList and updateDepartmentLevel refills mDepartLevels, and both run again when the cache
 * reports department or account changes. Outside forward mode, selections live in InviteComponent
 * rather than in the fragment, so adapters are redrawn after every change and the select-all box
 * is recomputed from that state. The chat listener is registered in onActivityCreated and
 * unregistered in onDestroy, where the lists are also cleared.
 */
package com.cynonex.wave.ucm.ui.contact.department;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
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
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.CharacterHelper;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.CallModel;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardHelper;
import com.cynonex.wave.ucm.ui.chat.listener.IBackPressedListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatBaseActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.ContactController;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.contact.UCMContactDetailFragment;
import com.cynonex.wave.ucm.ui.contact.department.adapter.BaseAdapter;
import com.cynonex.wave.ucm.ui.contact.department.adapter.UCMDepartLevelAdapter;
import com.cynonex.wave.ucm.ui.contact.department.adapter.UCMDepartmentAdapter;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactSearchFragment;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.view.SearchView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as item click listener for both list adapters, as unknown-entry handler for the search
 * adapter through onCall and onDTMF, and as back-press handler; search results reach it through
 * onResult and cache updates through onDepartmentChanged, both overridden from the base class.
 */
public class UCMDepartmentFragment extends UCMBaseDepartmentFragment implements OnItemClickListener, BaseAdapter.OnUnknownClickListener, IBackPressedListener
{
    public static final String TAG = "UCMDepartmentFragment";

    /**
     * Multi-select button; a tap switches the list into checkable mode, and nothing in this class
     * turns checkable mode off again.
     */
    ImageButton mActionChoice;

    ImageButton mActionClose;

    ImageButton mActionBack;

    TextView mActionTitle;

    /**
     * True while the search layout has taken over the screen; set only through changeMode and read
     * by onBackPressed, onResult and the status-change refresh.
     */
    private boolean isSearchMode;

    /**
     * From the arguments; in chat mode plain searching uses the local search adapter, and phone
     * and LDAP search are turned off in the SearchView tab.
     */
    private boolean isChat;

    /**
     * Whether rows show checkboxes; starts from the arguments and can be switched on later by the
     * multi-select button.
     */
    private boolean isCheckable;

    /**
     * Mirrors the select-all checkbox; recomputed by checkSelectAll from InviteComponent and
     * flipped by a tap on the select-all text.
     */
    private boolean isSelectAll;

    TextView mSearchCancel;

    ClearEditText mSearchEdit;

    TextView mSearchCount;

    View mSearchBar;

    View mSearchLine;

    View mSearchMaskView;

    RecyclerView mRecyclerView;

    RecyclerView mSearchRecyclerView;

    UCMDepartmentAdapter mDepartmentAdapter;

    UCMDepartmentAdapter mSearchAdapter;

    TextView mSearchNoResultView;

    View mActionBar;

    View mSearchView;

    View mSelectAll;

    TextView mSelectAllTv;

    TextView mNoDataView;

    /**
     * Forward mode hands every pick to ChatForwardActivity instead of InviteComponent, and search
     * goes through the SearchView tab.
     */
    private boolean isForward;

    SearchView mSearchTabView;

    RecyclerView mLevelRecyclerView;

    /**
     * Mixed list of UCMContactDepartment and UCMContactAccount items, departments first;
     * mDepartmentAdapter holds this same object, so it is cleared and refilled in place and never
     * reassigned.
     */
    List mList = new ArrayList<>();

    /**
     * Search results shared by reference with mSearchAdapter; filled only in onResult and emptied
     * when the keyword is cleared.
     */
    List mSearchList = new ArrayList<>();

    /**
     * Departments loaded by this fragment; appended by updateDepartmentTree, replaced by fresh
     * cache copies in onDepartmentChanged, emptied by close and clear.
     */
    List<UCMContactDepartment> mDepartTree = new ArrayList<>();

    /**
     * Breadcrumb path shown by mLevelAdapter: an optional synthetic root with id -1, the parent
     * departments, then the current department last. Every method that needs the current
     * department reads the last element.
     */
    List<UCMContactDepartment> mDepartLevels = new ArrayList<>();

    private View mSearchEditCoverView;

    UCMDepartLevelAdapter mLevelAdapter;

    LinearLayoutManager mLevelManager;

    private boolean mIsShare;

    /**
     * Trimmed text of the search field, updated on every text change before search runs.
     */
    String mSearchKeyword;

    /**
     * Set only by newInstanceInTransfer; it fixes the title to transfer_to and routes search taps
     * to TransferActivity.
     */
    private boolean mTransferMode;

    /**
     * Receives a session picked from the search tab; when it is null the pick only closes search.
     */
    SearchView.OnLookSessionMemberListener onLookSessionMemberListener;

    /**
     * When set, accounts go through ContactHelper.filterLivechatTransfer, child departments with
     * no accounts are dropped, and the root breadcrumb can be left out.
     */
    private boolean isLivechatTransfer;

    /**
     * Re-checks the current department, the last breadcrumb, after account changes. If it is no
     * longer visible to the user a toast is shown and the screen is left, either by finishing an
     * InviteContactActivity or by popping the department stack through close. Nothing happens when
     * the path is empty or the fragment is detached.
     */
    private void checkCurrentDepartment()
    {
        Activity activity = getActivity();
        if (!mDepartLevels.isEmpty() && activity != null) {
            UCMContactDepartment contactDepartment = mDepartLevels.get(mDepartLevels.size() - 1);
            Long departId = contactDepartment.getId();
            L.d(TAG, "onDepartmentVisibleChanged departId: %d", departId);
            if (!ContactHelper.isDepartmentVisible(activity, contactDepartment)) {
                Toast.makeText(activity, getString(R.string.chat_no_permission_contacts), android.widget.Toast.LENGTH_SHORT).show();
                if (activity instanceof InviteContactActivity) {
                    activity.finish();
                }
                else {
                    close();
                }
            }
        }
    }

    /**
     * Defaults isForward, isShare and isLivechatTransfer to false.
     */
    public static UCMDepartmentFragment newInstance(long departId, boolean isCheckable, boolean isChat)
    {
        return newInstance(departId, isCheckable, isChat, false, false);
    }

    /**
     * Like the three-flag form but passes isLivechatTransfer through, with forward and share off.
     */
    public static UCMDepartmentFragment newInstance(long departId, boolean isCheckable, boolean isChat, boolean isLivechatTransfer)
    {
        return newInstance(departId, isCheckable, isChat, false, false, isLivechatTransfer);
    }

    public static UCMDepartmentFragment newInstance(long departId, boolean isCheckable, boolean isChat, boolean isForward, boolean isShare)
    {
        return newInstance(departId, isCheckable, isChat, isForward, isShare, false);
    }

    /**
     * All flags go into the arguments Bundle so the framework can recreate the fragment; initData
     * reads them back with the same keys, defaulting to false and -1.
     */
    public static UCMDepartmentFragment newInstance(long departId, boolean isCheckable, boolean isChat, boolean isForward, boolean isShare, boolean isLivechatTransfer)
    {
        UCMDepartmentFragment contactFragment = new UCMDepartmentFragment();
        Bundle args = new Bundle();
        args.putLong("departId", departId);
        args.putBoolean("isCheckable", isCheckable);
        args.putBoolean("isChat", isChat);
        args.putBoolean("isForward", isForward);
        args.putBoolean("isShare", isShare);
        args.putBoolean("isLivechatTransfer", isLivechatTransfer);
        contactFragment.setArguments(args);
        return contactFragment;
    }

    /**
     * Builds a non-checkable chat instance and adds transferMode to the Bundle it already holds;
     * getArguments returns the Bundle set in newInstance, so the extra key is seen by initData.
     */
    public static UCMDepartmentFragment newInstanceInTransfer(long departId)
    {
        UCMDepartmentFragment contactFragment = newInstance(departId, false, true);
        Bundle args = contactFragment.getArguments();
        args.putBoolean("transferMode", true);
        return contactFragment;
    }

    public void setOnLookSessionMemberListener(SearchView.OnLookSessionMemberListener onLookSessionMemberListener)
    {
        this.onLookSessionMemberListener = onLookSessionMemberListener;
    }

    /**
     * attachToRoot is false because the framework adds the returned view to the container itself.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_department, container, false);
    }

    /**
     * View lookup, listener wiring and data loading all happen from here, so every view exists
     * before initData touches it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    /**
     * Paired with the unregister call in onDestroy; the callbacks in mListenerImpl check isAdded
     * before touching views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ChatManager.newInstance().registerChatMessageListener(mListenerImpl);
    }

    /**
     * Looks up every view, then picks the search entry point: in InviteContactActivity a separate
     * button pushes InviteContactSearchFragment and the inline search bar is hidden, elsewhere the
     * SearchView tab is bound to mSearchEdit. Listeners and initData run last because they use the
     * views found here.
     */
    private void findView(View view)
    {
        mActionBar = view.findViewById(R.id.action_bar);
        mSearchBar = view.findViewById(R.id.search_bar);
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
        mActionChoice = view.findViewById(R.id.actionbar_multi);
        mLevelRecyclerView = view.findViewById(R.id.levelRecyclerView);
        mSearchTabView = view.findViewById(R.id.searchViewInvite);
        mSelectAll = view.findViewById(R.id.layout_select_all);
        mSelectAllTv = view.findViewById(R.id.tv_select_all);
        mNoDataView = view.findViewById(R.id.tv_no_data);
        mSearchEditCoverView = view.findViewById(R.id.search_edit_cover_view);
        TextView searchBtn = view.findViewById(R.id.search_bar_btn);
        searchBtn.setHint(InviteComponent.newInstance().getSearchHint(getActivity()));
        Activity activity = getActivity();
        if (activity instanceof InviteContactActivity) {
            searchBtn.setVisibility(View.VISIBLE);
            searchBtn.setOnClickListener(v -> {
                ((InviteContactActivity) getActivity()).push(InviteContactSearchFragment.newInstance(), true);
            });
            mSearchBar.setVisibility(View.GONE);
        }
        else {
            mSearchTabView.setSearchEdit(mSearchEdit);
        }
        // Pads the action bar by the status bar height so its content sits below the status bar.
        immersionMode(view, false);
        setupListener();
        initData();
    }

    /**
     * Reads the arguments, configures hints and search options, builds the three adapters over the
     * shared lists, then loads either all accounts for a negative id or the given department with
     * its breadcrumb path.
     */
    private void initData()
    {
        // Stays -1 when there are no arguments, which selects the all-accounts branch below.
        long departId = -1;
        Bundle args = getArguments();
        if (args != null) {
            departId = args.getLong("departId", -1);
            isCheckable = args.getBoolean("isCheckable", false);
            isChat = args.getBoolean("isChat", false);
            isForward = args.getBoolean("isForward", false);
            mIsShare = args.getBoolean("isShare", false);
            mTransferMode = args.getBoolean("transferMode", false);
            isLivechatTransfer = args.getBoolean("isLivechatTransfer", false);
        }
        mSelectAll.setVisibility(isCheckable ? View.VISIBLE : View.GONE);
        // 会议/即时通讯，复用了这个类
        mActionTitle.setEllipsize(isChat ? ((isCheckable || isForward) ? null : TextUtils.TruncateAt.MIDDLE) : null);
        mSearchTabView.setSearchPhoneContact(!isChat);
        mSearchTabView.setSearchLdap(!isChat);
        mSearchTabView.setForward(isForward);
        mSearchTabView.setSearchLivechatTransfer(isLivechatTransfer);
        mSearchEdit.setHint(searchHintText());
        mSearchTabView.setHint(searchHintText());
        // In transfer mode a cover view lies over the search field, so a tap opens the
        // TransferActivity search instead of editing this field.
        if (mTransferMode) {
            mSearchEditCoverView.setVisibility(View.VISIBLE);
            mSearchEditCoverView.setOnClickListener(v -> {
                if (getActivity() instanceof TransferActivity) {
                    ((TransferActivity) getActivity()).toSearch();
                }
            });
        }
        // mRecyclerView分割线与搜索框分割线对齐
        if (getActivity() != null) {
            // The same decoration instance is added to both the department list and the search
            // list.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            Drawable drawable = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_64);
            if (drawable != null) {
                dividerItemDecoration.setDrawable(drawable);
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // Adapters get the shared list objects, so later refills only need
            // notifyDataSetChanged.
            mDepartmentAdapter = new UCMDepartmentAdapter(getActivity(), mList);
            mDepartmentAdapter.setOnItemClickListener(this);
            mDepartmentAdapter.setCheckable(isCheckable);
            mDepartmentAdapter.setLivechatTransfer(isLivechatTransfer);
            // Rows are view-only when the host is HomeActivity.
            mDepartmentAdapter.setOnlyView(getActivity() instanceof HomeActivity);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.addItemDecoration(dividerItemDecoration);
            mRecyclerView.setAdapter(mDepartmentAdapter);
            // 搜索
            LinearLayoutManager searchLayoutManager = new LinearLayoutManager(getActivity());
            searchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mSearchAdapter = new UCMDepartmentAdapter(getActivity(), mSearchList);
            mSearchAdapter.setOnItemClickListener(this);
            // Only the search adapter gets the unknown-entry listener, because addUnknownAccount
            // adds such entries only to search results.
            mSearchAdapter.setOnUnknownClickListener(this);
            mSearchAdapter.setCheckable(isCheckable);
            mSearchRecyclerView.setLayoutManager(searchLayoutManager);
            mSearchRecyclerView.addItemDecoration(dividerItemDecoration);
            mSearchRecyclerView.setAdapter(mSearchAdapter);
            // 滑动隐藏键盘
            mSearchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Hides the keyboard as soon as the user drags or flings the result list.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        Common.hiddenInputSoft(mSearchEdit.getContext(), mSearchEdit);
                    }
                }
            });
            mLevelManager = new LinearLayoutManager(getActivity());
            mLevelManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mLevelAdapter = new UCMDepartLevelAdapter(getActivity(), mDepartLevels);
            // Position 0 is the first breadcrumb, the root or, when the root is left out, the
            // first level, and tapping it pops the whole department stack; any other position
            // navigates to that department.
            mLevelAdapter.setOnItemClickListener((position, data, checkable) -> {
                if (position == 0) {
                    close();
                }
                else {
                    UCMContactDepartment department = mDepartLevels.get(position);
                    switchDepartment(department);
                }
            });
            mLevelRecyclerView.setLayoutManager(mLevelManager);
            mLevelRecyclerView.setAdapter(mLevelAdapter);
        }
        L.i(TAG, "departId: %d", departId);
        // departId < 0,是展示全部LDAP联系人，不需要走层级
        if (departId < 0) {
            // Shows every account in one flat list flagged as LDAP, without a breadcrumb row. The
            // title combines the enterprise contacts name with the count, for example 120 accounts
            // gives contact_depart_display filled with that name and 120, unless checkable, when
            // InviteComponent supplies the title.
            mList.clear();
            mList.addAll(getAccounts(ContactComponent.newInstance().getAllAccounts()));
            mDepartmentAdapter.setLdap(true);
            mDepartmentAdapter.notifyDataSetChanged();
            mActionTitle.setText(getActionTitle(getString(R.string.invite_enterprise_contacts), mList.size()));
            mLevelRecyclerView.setVisibility(View.GONE);
        }
        else {
            // The department is looked up by id and updateDepartment calls toString on it, so the
            // id must exist in ContactCache.
            UCMContactDepartment department = ContactCache.newCache().getDepartment(departId);
            updateDepartment(department);
            updateDepartmentTree(department);
        }
    }

    /**
     * Returns the very list it was given, after handing it to ContactHelper.filterLivechatTransfer
     * when in live chat transfer mode.
     */
    private List<UCMContactAccount> getAccounts(List<UCMContactAccount> accounts)
    {
        if (isLivechatTransfer) {
            ContactHelper.filterLivechatTransfer(accounts);
        }
        return accounts;
    }

    /**
     * Chooses the hint by host: InviteContactActivity by isChat, ChatForwardActivity by
     * isLivechatTransfer, any other host gets the company search hint.
     */
    private String searchHintText()
    {
        Activity activity = getActivity();
        if (activity instanceof InviteContactActivity) {
            return getString(isChat ? R.string.chat_contact_search_hint : R.string.chat_schedule_search_hint);
        }
        else if (activity instanceof ChatForwardActivity) {
            return getString(isLivechatTransfer ? R.string.chat_contact_search_hint : R.string.chat_schedule_search_hint);
        }
        return getString(R.string.contact_search_company);
    }

    /**
     * Walks the department-to-accounts map from ContactCache and passes each department id with
     * its account count to L.i, after the root id and all departments serialized by GsonUtil.
     */
    private void printAllDepartments()
    {
        L.i(TAG, "rootId: %d", ContactCache.newCache().getRootDepartId());
        L.i(TAG, "all department: %s", GsonUtil.toJson(ContactCache.newCache().getAllDepartments()));
        Map<Long, ArrayList<UCMContactAccount>> departAccounts = ContactCache.newCache().getDepartAccountMap();
        Iterator<Map.Entry<Long, ArrayList<UCMContactAccount>>> iterator = departAccounts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, ArrayList<UCMContactAccount>> next = iterator.next();
            L.i(TAG, "departId: %d, accounts size: %d", next.getKey(), next.getValue().size());
        }
    }

    /**
     * Wires select-all, the search tab, cancel, mask, back, close, multi-select and the search
     * field; everything here reads state that initData sets afterwards, so callbacks only matter
     * once loading is done.
     */
    private void setupListener()
    {
        // Turning select-all on is refused with a toast when it would pass the host's limit;
        // turning it off is always allowed because disableSelectAll returns false while
        // isSelectAll is true.
        mSelectAllTv.setOnClickListener(v -> {
            if (disableSelectAll()) {
                Toast.makeText(getActivity(), getString(R.string.chat_forward_limit_reached), android.widget.Toast.LENGTH_SHORT).show();
            }
            else {
                isSelectAll = !isSelectAll;
                changeSelectAll();
            }
        });
        // A session picked in the search tab goes to the outside listener, if any, and search mode
        // is left in every case.
        mSearchTabView.setOnLookSessionMemberListener(session -> {
            if (onLookSessionMemberListener != null) {
                onLookSessionMemberListener.onLookSessionMember(session);
            }
            closeSearch();
        });
        // The cast requires a ChatForwardActivity host; in multi-choice mode both lists and the
        // search tab are redrawn so their checkboxes show the new state.
        mSearchTabView.setOnItemClickListener(data -> {
            L.d(TAG, " -------  ******************* ----------------");
            if (ChatForwardActivity.isMultiChoice) {
                ((ChatForwardActivity)getActivity()).onChatForward(data);
                mDepartmentAdapter.notifyDataSetChanged();
                mSearchAdapter.notifyDataSetChanged();
                mSearchTabView.notifyDataSetChanged();
            }
            else {
                ((ChatForwardActivity)getActivity()).onChatForward(data);
            }
        });
        mSearchCancel.setOnClickListener(v -> closeSearch());
        mSearchMaskView.setOnClickListener(v -> {
            closeSearch();
        });
        // Back goes through the activity's own back handling rather than popping here.
        mActionBack.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        // Close finishes the whole activity in forward mode and in InviteContactActivity; any
        // other host pops every department level through close.
        mActionClose.setOnClickListener(v -> {
            if (isForward) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
            else {
                if (getActivity() instanceof InviteContactActivity) {
                    getActivity().finish();
                }
                else {
                    close();
                }
            }
        });
        // Turns on multi-choice for good: the static ChatForwardActivity.isMultiChoice is set too,
        // which the search-tab listener and search read, and the cast requires a
        // ChatForwardActivity host.
        mActionChoice.setOnClickListener(v -> {
            isCheckable = true;
            mActionChoice.setVisibility(View.GONE);
            mSelectAll.setVisibility(View.VISIBLE);
            mDepartmentAdapter.setCheckable(isCheckable);
            mDepartmentAdapter.notifyDataSetChanged();
            ChatForwardActivity.isMultiChoice = isCheckable;
            ((ChatForwardActivity) getActivity()).selectedViewShow();
            if (isForward) {
                mSearchTabView.setMultiChoice(isCheckable);
            }

        });
        // Gaining focus enters search mode and every text change stores the trimmed keyword and
        // searches again; leaving search mode goes through closeSearch, not through focus loss.
        mSearchEdit.setOnSearchListener(new ClearEditText.OnSearchListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                L.i(TAG, "hasFocus: %s", hasFocus);
                if (hasFocus) {
                    changeMode(true);
                }
            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onAfterTextChanged(Editable s)
            {
                mSearchKeyword = s.toString().trim();
                search();
            }
        });
        // Returning true for Enter consumes that key, so it adds no line; searching already
        // follows each text change.
        mSearchEdit.setOnKeyListener((v, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_ENTER;
        });
    }

    /**
     * Decides whether turning select-all on must be refused, by host: ChatForwardActivity and
     * InviteContactActivity check their limits, any other host never refuses.
     */
    private boolean disableSelectAll()
    {
        if (isSelectAll) {
            return false;
        }
        // Counts the invite beans already selected; at 50 or more nothing may be added. Otherwise
        // it gathers this level's internal unchecked accounts plus every account under each child
        // department and refuses when they exceed the remaining room. Example: 45 selected, 3
        // unchecked accounts and a department of 4 give 7, and 7 > 5 refuses the toggle.
        if (getActivity() instanceof ChatForwardActivity) {
            int size = ForwardHelper.computeSelectedCount(InviteComponent.newInstance().getInviteBeans());
            if (size >= 50) {
                return true;
            }
            List<UCMContactAccount> addAccounts = new ArrayList();
            for (int i = 0; i < mList.size(); i++) {
                Object item = mList.get(i);
                if (item instanceof UCMContactAccount) {
                    UCMContactAccount account = (UCMContactAccount) item;
                    if (!ContactHelper.isExternal(account)) {
                        if (!InviteComponent.newInstance().isChecked(account)) {
                            addAccounts.add(account);
                        }
                    }
                }
                else if (item instanceof UCMContactDepartment) {
                    addAccounts.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(((UCMContactDepartment) item).getId()));
                }
            }
            return addAccounts.size() > (50 - size);
        }
        else if (getActivity() instanceof InviteContactActivity) {
            // A positive isMeetingReached answer refuses at once; otherwise this level's internal
            // accounts and all child-department accounts are gathered for the chat check below.
            if (InviteComponent.newInstance().isMeetingReached(mList, isSelectAll)) {
                return true;
            }
            List<UCMContactAccount> addAccounts = new ArrayList();
            for (int i = 0; i < mList.size(); i++) {
                Object item = mList.get(i);
                if (item instanceof UCMContactAccount) {
                    UCMContactAccount account = (UCMContactAccount) item;
                    if (!ContactHelper.isExternal(account)) {
                        addAccounts.add(account);
                    }
                }
                else if (item instanceof UCMContactDepartment) {
                    addAccounts.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(((UCMContactDepartment) item).getId()));
                }
            }
            // Accounts already selected or disabled are taken out of the new ones and counted as
            // used. Only chat invites are limited: 480 selected, 10 disabled and 15 new give 15 >
            // 10, so the toggle is refused.
            addAccounts.removeAll(InviteComponent.newInstance().getSelectedAccounts());
            addAccounts.removeAll(InviteComponent.newInstance().getDisableSelectAccounts());
            List<UCMContactAccount> selectedAccounts = new ArrayList<>(InviteComponent.newInstance().getSelectedAccounts());
            selectedAccounts.addAll(InviteComponent.newInstance().getDisableSelectAccounts());
            L.d(TAG, "addSize: %d, selectedSize: %d", addAccounts.size(), selectedAccounts.size());
            return InviteComponent.newInstance().isChat() && addAccounts.size() > (500 - selectedAccounts.size());
        }
        return false;
    }

    /**
     * Clears the tree and pops the framework back stack: in TransferActivity back to the entry
     * named "base", which flag 0 keeps, and elsewhere every entry inclusively, showing the
     * HomeActivity tab bar again.
     */
    private void close()
    {
        mDepartTree.clear();
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof TransferActivity) {
                activity.getFragmentManager().popBackStackImmediate("base", 0);
            }
            else {
                activity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).setTableBarVisibility(true);
                }
            }
        }
    }

    /**
     * Returns true when the press was used here. With HomeActivity and
     * ContactController.isDirectBacked, search closes only when the top fragment is not a
     * UCMContactDetailFragment, otherwise false leaves the press to the host; under any other host
     * an open search is closed first.
     */
    @Override
    public boolean onBackPressed()
    {
        if (getActivity() instanceof HomeActivity && ContactController.isDirectBacked()) {
            if (isSearchMode && cancelSearch()) {
                closeSearch();
                return true;
            }
            else {
                return false;
            }
        }
        else {
            if (isSearchMode) {
                closeSearch();
                return true;
            }
        }
        return false;
    }

    /**
     * Looks at the last fragment in the activity's framework FragmentManager; an empty list counts
     * as cancellable.
     */
    private boolean cancelSearch()
    {
        List<android.app.Fragment> fragments = getActivity().getFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            android.app.Fragment fragment = fragments.get(fragments.size() - 1);
            return !(fragment instanceof UCMContactDetailFragment);
        }
        return true;
    }

    /**
     * Recomputes the select-all box from InviteComponent on each resume in checkable mode; the
     * select-all bar is shown whenever checkable, even for an empty level.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (isCheckable) {
            checkSelectAll();
        }
        mSelectAll.setVisibility(isCheckable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * When shown again, both adapters redraw from the shared lists and select-all is recomputed;
     * the isAdded check keeps this off a detached fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (isAdded()) {
            if (!hidden) {
                mDepartmentAdapter.notifyDataSetChanged();
                mSearchAdapter.notifyDataSetChanged();
                if (isCheckable) {
                    checkSelectAll();
                }
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Unregisters the listener added in onActivityCreated, empties the shared lists and destroys
     * the search component.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ChatManager.newInstance().unregisterChatMessageListener(mListenerImpl);
        clear();
    }

    /**
     * Switches between browse and search layout: hides the action bar, shows the search tab for
     * forward or non-chat use or the local search layout for plain chat, shows Cancel, and in
     * search mode pads the search bar by the status bar height since the padded action bar is
     * gone.
     */
    private void changeMode(boolean isSearchMode)
    {
        this.isSearchMode = isSearchMode;
        mSearchBar.setFocusable(true);
        mSearchBar.setFocusableInTouchMode(true);
        mActionBar.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        if (isChat) {
            if (isForward) {
                mSearchTabView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
            }
            else {
                mSearchView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
            }
        }
        else {
            mSearchTabView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        }

        mSearchCancel.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        // 这个顶部被状态栏挡住
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSearchBar.setPadding(0, isSearchMode ? StatusBarUtil.statusBarHeight(getActivity()) : 0, 0, 0);
        }
        Common.setStatusBar(getActivity(), false);
    }

    /**
     * Hides the keyboard and empties and unfocuses the field before restoring the browse layout.
     */
    private void closeSearch()
    {
        L.i(TAG, "closeSearch ");
        Common.hiddenInputSoft(getActivity(), mSearchEdit);
        mSearchEdit.setText("");
        mSearchEdit.clearFocus();
        changeMode(false);
    }

    /**
     * The local variable shadows the mActionBar field; padding is added to the action bar found
     * under the given root.
     */
    protected void immersionMode(View view, boolean dark)
    {
        StatusBarUtil.setStatusBar(getActivity(), dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View mActionBar = view.findViewById(R.id.action_bar);
            if (mActionBar != null) {
                mActionBar.setPadding(0, StatusBarUtil.statusBarHeight(getActivity()), 0, 0);
            }
        }
    }

    /**
     * In checkable mode every tap toggles selection. Otherwise departments navigate and accounts
     * are routed by context: host choice updates ScheduleManager and finishes, forward hands the
     * account to ChatForwardActivity, HomeActivity and ContactDetailActivity open it through
     * ContactController, and TransferActivity asks for the transfer type.
     */
    @Override
    public void onItemClick(int position, Object data, boolean checkable)
    {
        L.d(TAG, " 1111111111111 ");
        // 这块可能切换fragment
        Common.hideSoft(getActivity());
        // 复选
        if (checkable) {
            changeCheckedObj(data);
        }
        else {
            if (data instanceof UCMContactDepartment) {
                switchDepartment((UCMContactDepartment) data);
            }
            // 选人
            else if (data instanceof UCMContactAccount) {
                // Host choice is checked first, so it wins over forward mode and over the host
                // type.
                if (InviteComponent.newInstance().isChoiceHost()) {
                    UCMContactAccount account = (UCMContactAccount) data;
                    ScheduleManager.newInstance().updateHostAccount(account);
                    getActivity().finish();
                }
                else if (isForward) {
                    ((ChatForwardActivity)getActivity()).onChatForward(data);
                }
                else if (getActivity() instanceof HomeActivity) {
                    UCMContactAccount account = (UCMContactAccount) data;
                    ContactController.next(getActivity(), account);
                }
                else if (getActivity() instanceof TransferActivity) {
                    UCMContactAccount account = (UCMContactAccount) data;
                    // 显示'盲转'和'协商'的选项
                    ((TransferActivity) getActivity()).askTransferType(account);
                }
                else if (getActivity() instanceof ContactDetailActivity) {
                    UCMContactAccount account = (UCMContactAccount) data;
                    ContactController.next(getActivity(), account);
                }
            }
        }
    }

    /**
     * A tap on the current department, the last breadcrumb, does nothing. When the path is empty,
     * indexOf gives -1, which equals size - 1, so that case is skipped too. Each host opens the
     * next level its own way: HomeActivity stacks a new fragment and hides the tab bar, the others
     * delegate to the activity or ContactController.
     */
    private void switchDepartment(UCMContactDepartment department)
    {
        int position = mDepartLevels.indexOf(department);
        // 已是当前层级，不再切换
        if (position == mDepartLevels.size() - 1) {
            L.d(TAG, "the current department no has departments, index: %d, size: %d", position, mDepartLevels.size());
            return;
        }

        // 而一级入口
        if (getActivity() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                // The stacked fragment is always non-checkable and chat, whatever this one's flags
                // are.
                UCMDepartmentFragment fragment = newInstance(department.getId(), false, true);
                activity.setTableBarVisibility(false);
                activity.startFragment(fragment, true);
            }
        }
        else if (getActivity() instanceof InviteContactActivity) {
            ((InviteContactActivity) getActivity()).switchDepartment(department.getId());
        }
        else if (getActivity() instanceof TransferActivity) {
            ContactController.next(getActivity(), department);
        }
        else if (getActivity() instanceof ChatForwardActivity) {
            ((ChatForwardActivity) getActivity()).toDepartment(department.getId());
        }
        else if (getActivity() instanceof ContactDetailActivity) {
            ContactController.next(getActivity(), department);
        }
    }

    /**
     * Forward mode hands the item to ChatForwardActivity and stops. Otherwise accounts and
     * departments are checked against the chat and meeting limits before InviteComponent toggles
     * them; a refused toggle returns early and leaves selection and lists unchanged.
     */
    private void changeCheckedObj(Object data)
    {
        if (isForward) {
            ((ChatForwardActivity)getActivity()).onChatForward(data);
            mDepartmentAdapter.notifyDataSetChanged();
            mSearchAdapter.notifyDataSetChanged();
            checkSelectAll();
            return;
        }
        if (data instanceof UCMContactAccount) {
            // 检测最大多人数
            if (isChat && isCheckable && InviteComponent.newInstance().isChatReached((UCMContactAccount) data)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            if (InviteComponent.newInstance().isMeetingReached(data)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            InviteComponent.newInstance().changeSelectedContact(data);
        }
        else if (data instanceof UCMContactDepartment) {
            UCMContactDepartment department = (UCMContactDepartment) data;
            // The chat limit is checked against a copy of the accounts the cache returns for the
            // department.
            List<UCMContactAccount> departAccounts = new ArrayList<>(ContactCache.newCache().getDepartmentChildrenAccounts(department.getId()));
            // 检测最大多人数
            if (isChat && isCheckable && InviteComponent.newInstance().isChatReached(departAccounts)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            if (InviteComponent.newInstance().isMeetingReached(data)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            InviteComponent.newInstance().changeSelectedDepartment(department.getId());
        }
        // Both lists are redrawn because a selection may be visible in either.
        mDepartmentAdapter.notifyDataSetChanged();
        mSearchAdapter.notifyDataSetChanged();
        if (isCheckable) {
            checkSelectAll();
        }
    }

    /**
     * Reloads a level into mList: child departments filtered by the visibility strategy and live
     * chat rules, then the department's accounts. The divider gets the count after filtering, so
     * it sits at the real boundary. Example: 5 children with 2 removed and 4 accounts give 7 items
     * and a divider at 3.
     */
    private void updateDepartment(UCMContactDepartment department)
    {
        L.i(TAG, "department: %s", department.toString());
        ArrayList<UCMContactDepartment> children = ContactCache.newCache().getDepartments(department.getId());
        ArrayList<UCMContactAccount> accounts = ContactCache.newCache().getAccounts(department.getId());
        L.i(TAG, "child departments: %d, accounts: %d", children.size(), accounts.size());
        // 按部门可见策略过滤子部门
        enableDepartments(department, children);
        filterDepartment(children);
        mList.clear();
        mList.addAll(children);
        mList.addAll(getAccounts(accounts));
        mDepartmentAdapter.setDividerPosition(children.size());
        mDepartmentAdapter.notifyDataSetChanged();
        // An empty level shows the no-data text and hides select-all.
        boolean hasChildren = !mList.isEmpty();
        mSelectAll.setVisibility(isCheckable && hasChildren ? View.VISIBLE : View.GONE);
        mNoDataView.setVisibility(hasChildren ? View.GONE : View.VISIBLE);
    }

    /**
     * Walks backwards so removing index i never shifts an item not yet checked.
     */
    private void filterDepartment(List<UCMContactDepartment> departments)
    {
        if (isLivechatTransfer) {
            for (int i = departments.size() - 1; i >= 0; i--) {
                if (ContactHelper.getDepartmentAccountCount(departments.get(i).getId()) == 0) {
                    departments.remove(i);
                }
            }
        }
    }

    /**
     * Removes children hidden under the strategy from ContactHelper.departmentStrategy; any other
     * value leaves them all. Forward loops remove with i-- so the item shifted into i is still
     * checked.
     */
    private void enableDepartments(UCMContactDepartment department, List<UCMContactDepartment> children)
    {
        long start = System.currentTimeMillis();
        long localDeviceId = IMContactCache.instance().getLocalDeviceId();
        String departVisible = ContactHelper.departmentStrategy(getActivity());
        // Under "3" filtering happens only inside the branch that leads to the user's own
        // department: children that neither are nor contain it are removed. If the current
        // department does not contain it, nothing is removed.
        if ("3".equals(departVisible)) {
            long departId = ContactCache.newCache().getMeAccount().getDeptId();
            UCMContactDepartment meDepartment = ContactCache.newCache().getDepartment(departId);
            if (isContainsMeDepartment(department, meDepartment)) {
                for (int i = 0; i < children.size(); i++) {
                    UCMContactDepartment childDepartment = children.get(i);
                    if (childDepartment == meDepartment) {
                        L.d(TAG, "the department is my department");
                        continue;
                    }
                    // 是否包含我的部门，不包含，则不可见
                    if (!isContainsMeDepartment(childDepartment, meDepartment)) {
                        children.remove(i--);
                    }
                }
            }
        }
        // 设备可见
        else if ("4".equals(departVisible)) {
            for (int i = 0; i < children.size(); i++) {
                UCMContactDepartment childDepartment = children.get(i);
                // Keeps only children whose device id equals the local device id.
                if (childDepartment.getDeviceId() != localDeviceId) {
                    children.remove(i--);
                }
            }
        }
        // 自定义可见
        else if ("5".equals(departVisible)) {
            List<Long> customDepartIds = ContactHelper.visibleDepartmentIds(getActivity());
            // 没有设置部门, 隐藏
            if (customDepartIds.isEmpty()) {
                L.d(TAG, "the custom departIds is empty");
                for (int i = 0; i < children.size(); i++) {
                    UCMContactDepartment childDepartment = children.get(i);
                    List<UCMContactAccount> childAccounts = ContactCache.newCache().getDepartmentChildrenAccounts(childDepartment.getId());
                    if (childAccounts.isEmpty()) {
                        children.remove(i--);
                    }
                }
                return;
            }
            // 设置了，而此部门又是设置项，可见
            else {
                // A department that is itself in the custom ids keeps all its children.
                if (customDepartIds.contains(department.getId())) {
                    L.d(TAG, "custom departIds contains the departId ");
                    return;
                }
                else if (ContactHelper.isContainsDepartment(department, customDepartIds)) {
                    for (int i = 0; i < children.size(); i++) {
                        UCMContactDepartment childDepartment = children.get(i);
                        List<UCMContactAccount> childAccounts = ContactCache.newCache().getDepartmentChildrenAccounts(childDepartment.getId());
                        if (childAccounts.isEmpty()) {
                            // 如果此部门不包含设置的某个部门，则隐藏
                            if (!ContactHelper.isContainsDepartment(childDepartment, customDepartIds)) {
                                children.remove(i--);
                            }
                        }
                        else {
                            L.d(TAG, "the department has enable contacts ");
                        }
                    }
                }
                // 设置了，当前部门之上的部门，不包含部门，又没有成员
                else {
                    // Otherwise empty children are dropped and children with accounts kept.
                    for (int i = 0; i < children.size(); i++) {
                        UCMContactDepartment childDepartment = children.get(i);
                        List<UCMContactAccount> childAccounts = ContactCache.newCache().getDepartmentChildrenAccounts(childDepartment.getId());
                        if (childAccounts.isEmpty()) {
                            L.d(TAG, " ----------------- remove --------------");
                            children.remove(i--);
                        }
                        else {
                            L.d(TAG, "the department has enable contacts ");
                        }
                    }
                }
            }
        }
        L.d(TAG, "use time: %d ms", (System.currentTimeMillis() - start));
    }

    /**
     * True when meDepartment appears, compared with equals, in the children list the cache returns
     * for the given department.
     */
    private boolean isContainsMeDepartment(UCMContactDepartment department, UCMContactDepartment meDepartment)
    {
        List<UCMContactDepartment> departmentChildren = ContactCache.newCache().getDepartmentChildren(department.getId());
        return departmentChildren.contains(meDepartment);
    }

    /**
     * Runs for the first load only; later refreshes call updateDepartmentLevel and
     * updateActionBarTitle directly. The level must be built before the title, which reads the
     * path length.
     */
    private void updateDepartmentTree(UCMContactDepartment department)
    {
        mDepartTree.add(department);
        updateDepartmentLevel(department);
        updateActionBarTitle(department);
    }

    /**
     * Forward mode shows close, hides multi-select and uses a fixed title. Otherwise the title is
     * the department name with its account count, close shows only for deep paths, and
     * InviteContactActivity always shows close with the close icon.
     */
    private void updateActionBarTitle(UCMContactDepartment department)
    {
        if (isForward) {
            mActionClose.setVisibility(View.VISIBLE);
            mActionChoice.setVisibility(View.GONE);
            if (isLivechatTransfer) {
                mActionTitle.setText(getString(R.string.chat_live_chat_transfer_title));
                ChatBaseActivity.setTitleNoMaxWidth(mActionTitle);
                mActionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_live_forward_action_title_text_size));
            }
            else {
                mActionTitle.setText(mIsShare ? getString(R.string.chat_forward_1) : getString(R.string.chat_forward_title));
            }
        }
        else {
            int count = ContactHelper.getDepartmentAccountCount(department.getId());
            if (mTransferMode) {
                mActionTitle.setText(R.string.transfer_to);
            }
            else {
                mActionTitle.setText(getActionTitle(ContactHelper.getDepartName(getActivity(), department), count));
            }
            // Example: root, company, team gives 3 levels and shows close; root and company gives
            // 2 and hides it.
            mActionClose.setVisibility(mDepartLevels.size() > 2 ? View.VISIBLE : View.GONE);
            if (getActivity() instanceof InviteContactActivity) {
                mActionClose.setImageResource(R.mipmap.ic_close);
                mActionClose.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checkable screens take their title from InviteComponent and ignore name and count.
     */
    private String getActionTitle(String name, int count)
    {
        if (isCheckable) {
            return InviteComponent.newInstance().getActionTitle(getActivity());
        }
        return String.format(getString(R.string.contact_depart_display), name, count);
    }

    /**
     * Rebuilds the path from scratch: optional root, the parents in the order the cache returns
     * them, then the department itself, so with one parent it holds root, parent, department.
     */
    private void updateDepartmentLevel(UCMContactDepartment department)
    {
        mDepartLevels.clear();
        if (isNotAddRootDepartment()) {
            L.d(TAG, "updateDepartmentLevel: not add root department");
        }
        else {
            mDepartLevels.add(buildRootDepartment());
        }
        mDepartLevels.addAll(ContactCache.newCache().getParentDepartments(department.getId()));
        mDepartLevels.add(department);
        // Scrolls to the end of the path so the current department is visible. The index equals
        // the size, which is the adapter's trailing spacer row after the last level.
        mLevelManager.scrollToPosition(mDepartLevels.size());
        mLevelAdapter.notifyDataSetChanged();
    }

    /**
     * The root is left out only in live chat transfer when exactly one first-level department
     * applies.
     */
    private boolean isNotAddRootDepartment()
    {
        return isLivechatTransfer && ContactHelper.getLivechatTransferOneLevelDepartment(getActivity()).size() == 1;
    }

    /**
     * Synthetic node with id -1 that is not in the cache; it only sits at position 0, where a tap
     * calls close instead of switchDepartment.
     */
    private UCMContactDepartment buildRootDepartment()
    {
        UCMContactDepartment root = new UCMContactDepartment();
        root.setId(-1L);
        root.setName(getString(R.string.chat_contact_organization_structure));
        return root;
    }

    /**
     * Forward chat and non-chat search go through the SearchView tab; plain chat uses
     * mSearchComponent with LDAP accounts, all numbers and email on, and its results arrive in
     * onResult. An empty keyword there cancels the search and hides all result views instead.
     */
    private void search()
    {
        L.i(TAG, "searchKeyword: %s", mSearchKeyword);
        if (isChat) {
            if (isForward) {
                mSearchTabView.setMultiChoice(ChatForwardActivity.isMultiChoice);
                mSearchTabView.search(mSearchKeyword);
            }
            else {
                if (TextUtils.isEmpty(mSearchKeyword)) {
                    mSearchList.clear();
                    mSearchAdapter.notifyDataSetChanged();
                    mSearchRecyclerView.setVisibility(View.GONE);
                    mSearchCount.setVisibility(View.GONE);
                    mSearchNoResultView.setVisibility(View.GONE);
                    mSearchComponent.cancel();
                }
                else {
                    mSearchComponent.search(mSearchKeyword, SearchRule.newBuilder().searchLdapAccount(true).searchShowAllNumbers(true).searchEmail(true).build());
                }
            }
        }
        else {
            mSearchTabView.search(mSearchKeyword);
        }
    }

    /**
     * Skips when the activity is gone or destroyed and when nothing is loaded yet. Tree entries
     * are replaced by fresh cache copies by id, then the current level, its breadcrumb and title
     * are rebuilt, the title from the department freshly read from the cache.
     */
    @Override
    public void onDepartmentChanged()
    {
        super.onDepartmentChanged();
        L.d(TAG, "onDepartmentChanged ");
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        if (mDepartmentAdapter != null && !mDepartLevels.isEmpty()) {
            for (int i = 0; i < mDepartTree.size(); i++) {
                UCMContactDepartment department = mDepartTree.get(i);
                mDepartTree.set(i, ContactCache.newCache().getDepartment(department.getId()));
            }
            UCMContactDepartment department = mDepartLevels.get(mDepartLevels.size() - 1);
            updateDepartment(department);
            updateDepartmentLevel(department);
            updateActionBarTitle(ContactCache.newCache().getDepartment(department.getId()));
        }
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored once the fragment is detached. Fills the search list and adapter settings from the
     * result and sets visibility: with an empty keyword every result view stays hidden, otherwise
     * the list or the no-result text is shown.
     */
    @Override
    public void onResult(Result result)
    {
        super.onResult(result);
        L.d(TAG, "onResult: ");
        if (!isAdded()) {
            L.w(TAG, "department fragment is not add ");
            return;
        }
        // The copy keeps addUnknownAccount from appending to the Result's own list.
        ArrayList<UCMContactAccount> searchAccounts = new ArrayList<>(result.getSearchAccounts());
        // Counted before the unknown entry is added, so 3 matches show 3 and the synthetic entry
        // is never counted.
        changeSearchCount(searchAccounts);
        addUnknownAccount(searchAccounts);
        boolean hasData = !searchAccounts.isEmpty();
        mSearchList.clear();
        mSearchList.addAll(searchAccounts);
        mSearchAdapter.setSearchMode(isSearchMode);
        mSearchAdapter.setKeyword(mSearchKeyword);
        mSearchAdapter.setCheckable(isCheckable);
        mSearchAdapter.setMatchRangeMap(result.getSearchMatchRange());
        mSearchAdapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(mSearchKeyword)) {
            mSearchCount.setVisibility(View.GONE);
            mSearchRecyclerView.setVisibility(View.GONE);
            mSearchNoResultView.setVisibility(View.GONE);
        }
        else {
            mSearchRecyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
            mSearchLine.setVisibility(hasData ? View.VISIBLE : View.GONE);
            mSearchNoResultView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Shows the count only for a non-empty keyword with at least one account.
     */
    private void changeSearchCount(ArrayList<UCMContactAccount> accounts)
    {
        if (TextUtils.isEmpty(mSearchKeyword)) {
            mSearchCount.setVisibility(View.GONE);
        }
        else {
            mSearchCount.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
            mSearchCount.setText(String.format(getString(R.string.contact_search_count), "" + accounts.size()));
        }
    }

    /**
     * Only in HomeActivity, for a keyword that contains a digit and matches no account, appends a
     * synthetic account typed account_unknown whose name and extension are the keyword. onCall and
     * onDTMF dial its fullname, which is that keyword.
     */
    private synchronized void addUnknownAccount(List<UCMContactAccount> accounts)
    {
        // 搜索关键字为空
        if (TextUtils.isEmpty(mSearchKeyword)) {
            return;
        }
        // 不是电话号码
        if (!CharacterHelper.containsNumber(mSearchKeyword)) {
            return;
        }
        // 不是主界面，不支持呼叫
        Activity activity = getActivity();
        if (activity instanceof HomeActivity) {
            for (UCMContactAccount account : accounts) {
                if (ContactHelper.match(account, mSearchKeyword)) {
                    return;
                }
            }
            // 匹配不到联系人，展示此条数据，呼叫此入口
            UCMContactAccount account = new UCMContactAccount();
            account.setAccount_type("account_unknown");
            account.setFullname(mSearchKeyword);
            account.setExtension(mSearchKeyword);
            accounts.add(account);
        }
    }

    /**
     * Empties all four lists and destroys the search component when the base class created one.
     */
    private void clear()
    {
        mList.clear();
        mSearchList.clear();
        mDepartTree.clear();
        mDepartLevels.clear();
        if (mSearchComponent != null) {
            mSearchComponent.destroy();
        }
    }

    /**
     * Updates the checkbox icon first, then applies isSelectAll to every department and account of
     * this level through InviteComponent, followed by one updateMultiInviteBean call with a copy
     * of mList, and redraws the list.
     */
    private void changeSelectAll()
    {
        updateSelectAllState();
        long start = System.currentTimeMillis();
        for (Object data : mList) {
            if (data instanceof UCMContactDepartment) {
                InviteComponent.newInstance().changeSelectedDepartment(((UCMContactDepartment) data).getId(), false, isSelectAll);
            }
            else if (data instanceof UCMContactAccount) {
                InviteComponent.newInstance().changeSelectedContact(data, false, isSelectAll);
            }
        }
        InviteComponent.newInstance().updateMultiInviteBean(new ArrayList<>(mList), isSelectAll);
        L.d(TAG, "select all use time: %d ms", (System.currentTimeMillis() - start));
        mDepartmentAdapter.notifyDataSetChanged();
    }

    /**
     * setBounds is needed because setCompoundDrawablesRelative draws with the bounds the drawable
     * already has.
     */
    private void updateSelectAllState()
    {
        Drawable drawable;
        if (isSelectAll) {
            drawable = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checked);
        }
        else {
            drawable = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checkable);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mSelectAllTv.setCompoundDrawablesRelative(drawable, null, null, null);
    }

    /**
     * In chat mode external accounts are left out before asking InviteComponent, and an empty
     * remainder never counts as all selected; a level with only external accounts keeps the box
     * unchecked.
     */
    private void checkSelectAll()
    {
        List<Object> data = new ArrayList<>(mList);
        if (isChat) {
            for (int i = 0; i < data.size(); i++) {
                Object o = data.get(i);
                if (o instanceof UCMContactAccount) {
                    boolean isExternal = ContactHelper.isExternal((UCMContactAccount) o);
                    if (isExternal) {
                        data.remove(i--);
                    }
                }
            }
        }
        isSelectAll = InviteComponent.newInstance().isSelectAll(data);
        if (isSelectAll && data.isEmpty()) {
            isSelectAll = false;
        }
        updateSelectAllState();
    }

    /**
     * Hides the keyboard and dials account.getFullname(), which for an entry from
     * addUnknownAccount is the typed keyword.
     */
    @Override
    public void onCall(UCMContactAccount account)
    {
        Activity activity = getActivity();
        if (activity != null) {
            StatusBarUtil.hiddenInputSoft(activity, mSearchEdit);
            new CallModel(activity).doCall(account.getFullname(), 0, true, false);
        }
    }

    /**
     * Opens the dialer with the same fullname value and, in HomeActivity, shows the tab bar again.
     */
    @Override
    public void onDTMF(UCMContactAccount account)
    {
        Activity activity = getActivity();
        if (activity != null) {
            StatusBarUtil.hiddenInputSoft(activity, mSearchEdit);
            new CallModel(activity).callDial(account.getFullname(), 0);
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).setTableBarVisibility(true);
            }
        }
    }

    /**
     * Anonymous listener holding the fragment, registered from onActivityCreated to onDestroy.
     */
    AbstractChatMessageListenerImpl mListenerImpl = new AbstractChatMessageListenerImpl()
    {
        // Redraws both lists, checks that the current department is still visible, which may leave
        // the screen, then reloads the title and the list for the last breadcrumb.
        @Override
        public void onAccountsChanged()
        {
            super.onAccountsChanged();
            L.d(TAG, "onAccountsChanged");
            if (!isAdded()) {
                return;
            }
            if (mDepartmentAdapter != null) {
                mDepartmentAdapter.notifyDataSetChanged();
            }
            if (mSearchAdapter != null) {
                mSearchAdapter.notifyDataSetChanged();
            }
            checkCurrentDepartment();
            if (!mDepartLevels.isEmpty()) {
                UCMContactDepartment contactDepartment = mDepartLevels.get(mDepartLevels.size() - 1);
                UCMContactDepartment department = ContactCache.newCache().getDepartment(contactDepartment.getId());
                updateActionBarTitle(department);
                updateDepartment(mDepartLevels.get(mDepartLevels.size() - 1));
            }
        }

        // Only rows on screen are rebound, with the "notify_status_changed" payload so the adapter
        // can update them partially; result holds the first position and the count. The search
        // list is refreshed only in search mode.
        @Override
        public void onAccountStatusChanged()
        {
            super.onAccountStatusChanged();
            if (!isAdded()) {
                return;
            }
            // 只刷新可见范围内的条目
            if (mDepartmentAdapter != null) {
                int[] result = ViewUtil.calculateNotifyRange(mRecyclerView);
                L.d(TAG, "firstPosition: %d, count: %d", result[0], result[1]);
                mDepartmentAdapter.notifyItemRangeChanged(result[0], result[1], "notify_status_changed");
            }
            if (isSearchMode && mSearchAdapter != null) {
                int[] result = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
                L.d(TAG, "search firstPosition: %d, count: %d", result[0], result[1]);
                mSearchAdapter.notifyItemRangeChanged(result[0], result[1], "notify_status_changed");
            }
        }
    };

}
