/*
 * Lets the user pick where to forward or send content: a row for the user's own account, a
 * favorites entry, a filtered list of organization departments, recent conversations, and a search
 * overlay. A tap either goes straight to the OnChatForwardListener or, in multi-choice mode,
 * updates the host ChatForwardActivity's selection. Multi-choice state is the static
 * ChatForwardActivity.isMultiChoice, which the host also reads and writes, so the fragment
 * re-reads it on resume and unhide to resync its buttons, checkbox and adapter. Conversations are
 * requested from ChatManager and delivered to onAllConversations or onComplete, which filter them
 * into the list behind the adapter. onViewCreated must find the views before any setup step runs,
 * because every later step dereferences those fields.
 */
package com.cynonex.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.factory.CombinedFactoryImpl;
import com.cynonex.chat.listener.OnChatForwardListener;
import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatForwardActivity;
import com.cynonex.chat.ui.adapter.ChatListAdapter;
import com.cynonex.chat.ui.adapter.ChatOrgAdapter;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.ClearEditText;
import com.cynonex.chat.ui.widget.CombinedMultiView;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.callback.ICompanyContactRefresh;
import com.cynonex.wave.ucm.callback.ManageListener;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with ManageListener for company contact refresh in setupViewClickListener and
 * unregisters in onDestroy. Click handling for the fixed views is routed through the single
 * onClick.
 */
public class ChatForwardFragment extends ChatBaseFragment implements OnItemClickListener, View.OnClickListener, ICompanyContactRefresh {

    private static final String TAG = "ChatForwardFragment";
    private RecyclerView recyclerView;
    /**
     * Loaded from the "forward" argument in onViewCreated. It picks the action bar title and
     * decides whether btnMenu, the multi-choice toggle, is shown.
     */
    private boolean mForward;
    /**
     * This same instance is handed to ChatListAdapter, so it is cleared and refilled in place
     * rather than replaced. Item click positions index into it.
     */
    private final List<IMSession> recentConversations = new ArrayList<>();
    //聊天记录adapter
    private ChatListAdapter chatListAdapter;

    //部门
    private ChatOrgAdapter mOrgAdapter;
    private RecyclerView mOrgRecyclerView;
    /**
     * Backs ChatOrgAdapter the same way. Department click positions index into this filtered list.
     */
    private final List<UCMContactDepartment> mDepartments = new ArrayList<>();
    private TextView itemFavorites;
    private TextView tvOrganization;
    private ClearEditText clearEditText;
    private View actionBar;
    private View searchBar;
    private TextView btnCancelSearch;
    /**
     * Holds the latest search field text. It is set on every text change and passed to
     * SearchView.search.
     */
    private String searchKeyword;
    private SearchView mSearchTabView;
    private View layoutRecentChat;
    /**
     * Set only by changeMode. onBackPressed uses it to decide whether back should just leave
     * search.
     */
    private boolean isSearchMode;
    private CombinedMultiView combinedAvatar;
    private TextView tvUsername;
    private TextView tvExtension;
    private AvatarStatusView ivStatus;
    private ImageView ivCheckBox;
    private ImageButton btnMenu;
    private ImageButton btnBack;
    private OnChatForwardListener onChatForwardListener;

    /**
     * Stores the flag in the arguments bundle so onViewCreated reads it, including when the
     * fragment is recreated from saved state.
     */
    public static ChatForwardFragment newInstance(boolean forward) {
        ChatForwardFragment fragment = new ChatForwardFragment();
        Bundle args = new Bundle();
        args.putBoolean("forward", forward);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnChatForwardListener(OnChatForwardListener chatForwardListener) {
        L.i(TAG, "setOnChatForwardListener " + chatForwardListener);
        this.onChatForwardListener = chatForwardListener;
    }

    /**
     * Safe to call before the view exists, since setupActionBarTitle returns on a null view.
     * Writing the argument means a later onViewCreated picks up the new value. btnMenu visibility
     * is set only in updateMe, not here.
     */
    public void setForward(boolean forward) {
        mForward = forward;
        setupActionBarTitle(getView());

        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("forward", forward);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_chat_send_to, container, false);
        immersionMode(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: findView fills the fields the later steps use. isInit is set last so
        // onHiddenChanged only refreshes a fully built view.
        mForward = getArguments().getBoolean("forward", false);
        findView(view);
        setupRecyclerView();
        setupViewClickListener();
        setupData();
        isInit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d(TAG, "onResume ");
        // isMultiChoice and the invite selection can be changed outside this fragment, so the
        // buttons and list are resynced every time it resumes.
        notifyDataChanged();
    }

    private void updateButton() {
        // In multi-choice, the menu button shows close and back shows an arrow. Otherwise the menu
        // shows the multi-choice icon and back shows close. This matches onClick, where menu
        // finishes the activity in multi-choice and back leaves multi-choice.
        btnMenu.setImageResource(ChatForwardActivity.isMultiChoice ? R.mipmap.ic_close : R.mipmap.ic_chat_multi_choice);
        btnBack.setImageResource(ChatForwardActivity.isMultiChoice ? R.mipmap.ic_chat_back_black : R.mipmap.ic_close);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d(TAG, "onHiddenChanged");
        // onHiddenChanged can arrive before onViewCreated, so the refresh waits for isInit.
        if (!hidden && isAdded()) {
            if(isInit) {
                notifyDataChanged();
            }
        }
    }

    private void notifyDataChanged() {
        updateButton();
        // Outside multi-choice the checkbox is left as changeMultiChoice last set it.
        if (ChatForwardActivity.isMultiChoice) {
            updateCheckedMe();
        }
        // The adapter exists only after setupRecyclerView, so this check covers calls made before
        // the view is built.
        if (chatListAdapter != null) {
            chatListAdapter.setMultiChoice(ChatForwardActivity.isMultiChoice);
            chatListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the listener registration from setupViewClickListener and clears the forward flag
        // that findView set on InviteComponent.
        ManageListener.instance().removeCompanyContactRefresh(this);
        InviteComponent.newInstance().isForward(false);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The flag is cleared before changeMultiChoice so that method reads the new value. The
        // selection is cleared in both InviteComponent and InviteCache, then the own-account
        // checkbox is redrawn as unchecked and hidden.
        if (id == R.id.btn_back) {
            if (ChatForwardActivity.isMultiChoice) {
                L.d(TAG, "chat forward back ");
                ChatForwardActivity.isMultiChoice = false;
                changeMultiChoice();
                InviteComponent.newInstance().clear();
                InviteCache.newCache().clear();
                updateCheckedMe();
            } else {
                if (mActivity != null) {
                    mActivity.onBackPressed();
                }
            }
        } else if (id == R.id.tv_item_favorites) {
            // Navigation to favorites only works when the host is a ChatForwardActivity; any other
            // host ignores the tap.
            if (mActivity instanceof ChatForwardActivity) {
                ((ChatForwardActivity) mActivity).toFavoritesContact();
            }
        } else if (id == R.id.tv_cancel_search) {
            // Clearing the text runs a search with an empty keyword through onAfterTextChanged.
            // Dropping focus makes the focus callback leave search mode.
            Common.hiddenInputSoft(mActivity, clearEditText);
            clearEditText.setText("");
            clearEditText.clearFocus();
        } else if (id == R.id.layout_content) {
            // The listener receives the user's own account. In multi-choice, the checkbox is
            // re-read from InviteComponent afterwards so it shows the state the listener left
            // behind.
            UCMContactAccount account = ContactCache.newCache().getMeAccount();
            if (onChatForwardListener != null) {
                onChatForwardListener.onChatForward(account);
            }
            if (ChatForwardActivity.isMultiChoice) {
                updateCheckedMe();
            }
        } else if (id == R.id.btn_menu) {
            // In multi-choice the menu button shows close, so it finishes the host activity.
            // Otherwise it switches multi-choice on.
            if (ChatForwardActivity.isMultiChoice) {
                getActivity().finish();
            } else {
                ChatForwardActivity.isMultiChoice = true;
                changeMultiChoice();
            }
        }
    }

    /**
     * The checked image comes from InviteComponent.isChecked for the own account. Visibility
     * follows the static multi-choice flag.
     */
    private void updateCheckedMe() {
        UCMContactAccount me = ContactCache.newCache().getMeAccount();
        boolean checked = InviteComponent.newInstance().isChecked(me);
        ivCheckBox.setImageResource(checked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);
        ivCheckBox.setVisibility(ChatForwardActivity.isMultiChoice ? View.VISIBLE : View.GONE);
    }

    private void changeMultiChoice() {
        // The host may call setMultiChoice before the fragment is attached, so this returns early
        // then. Past this point the host must be a ChatForwardActivity because of the cast.
        if (!isAdded()) return;
        updateButton();
        ivCheckBox.setVisibility(ChatForwardActivity.isMultiChoice ? View.VISIBLE : View.GONE);
        chatListAdapter.setMultiChoice(ChatForwardActivity.isMultiChoice);
        chatListAdapter.notifyDataSetChanged();
        ((ChatForwardActivity) mActivity).selectedViewShow();
        if (mSearchTabView != null) {
            // The search view starts in single choice (see setupSearchView), so it needs to follow
            // every mode change.
            mSearchTabView.setMultiChoice(ChatForwardActivity.isMultiChoice);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        L.i(TAG, "onChatForwardListener: " + onChatForwardListener);
        // position indexes recentConversations. In multi-choice, only that row is redrawn to show
        // its new checkbox state.
        IMSession account = recentConversations.get(position);
        if (onChatForwardListener != null) {
            onChatForwardListener.onChatForward(account);
        }
        if (ChatForwardActivity.isMultiChoice) {
            chatListAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Besides binding fields, this wires the own-account row, menu and back clicks, builds the
     * search view and sets the title. It also turns on forward mode in InviteComponent until
     * onDestroy turns it off. The close icon set on back here is overwritten whenever updateButton
     * runs.
     */
    private void findView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        itemFavorites = view.findViewById(R.id.tv_item_favorites);
        actionBar = view.findViewById(R.id.action_bar);
        searchBar = view.findViewById(R.id.layout_search_bar);
        clearEditText = view.findViewById(R.id.edit_search);
        btnCancelSearch = view.findViewById(R.id.tv_cancel_search);
        layoutRecentChat = view.findViewById(R.id.layout_recent_chat);
        combinedAvatar = view.findViewById(R.id.tv_avatar);
        tvUsername = view.findViewById(R.id.tv_conversation_name);
        tvExtension = view.findViewById(R.id.tv_message);
        ivStatus = view.findViewById(R.id.iv_status);
        ivCheckBox = view.findViewById(R.id.iv_check_box);
        View layoutContent = view.findViewById(R.id.layout_content);
        mOrgRecyclerView = view.findViewById(R.id.orgRecyclerView);
        tvOrganization = view.findViewById(R.id.tv_organization);
        btnMenu = view.findViewById(R.id.btn_menu);
        btnBack = view.findViewById(R.id.btn_back);
        layoutContent.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        // This must come after clearEditText is found, because the search view is given that edit
        // field.
        setupSearchView(view);
        setupActionBarTitle(view);
        btnBack.setImageResource(R.mipmap.ic_close);
        btnBack.setOnClickListener(this);
        InviteComponent.newInstance().isForward(true);
    }

    private void setupMultiButton() {
        // Multi-choice can only be entered in forward mode, since the toggle button is hidden
        // otherwise.
        if (mForward) {
            btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
        }
    }

    private void setupActionBarTitle(View view) {
        // view is null when called from setForward before onCreateView or after the view is
        // destroyed.
        if (view == null) return;
        TextView actionbarTitle = view.findViewById(R.id.tv_actionbar_title);
        if (mForward) {
            actionbarTitle.setText(mActivity.getString(R.string.chat_forward_title));
        } else {
            actionbarTitle.setText(mActivity.getString(R.string.chat_forward_1));
        }
    }


    private void setupSearchView(View view) {
        // The search results view is built in code to fill content_frame and stays hidden until
        // changeMode(true). It starts in single choice, without phone contacts or LDAP, in forward
        // mode.
        FrameLayout mContentFrame = view.findViewById(R.id.content_frame);
        mSearchTabView = new SearchView(getActivity());
        mSearchTabView.setSearchEdit(clearEditText);
        mSearchTabView.setSearchPhoneContact(false);
        mSearchTabView.setMultiChoice(false);
        mSearchTabView.setForward(true);
        mSearchTabView.setSearchLdap(false);
        mSearchTabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentFrame.addView(mSearchTabView);
        mSearchTabView.setVisibility(View.GONE);
        mSearchTabView.setOnItemClickListener( obj -> {
            // In multi-choice, the result updates the host's shared selection and count, and both
            // lists are redrawn because both show that selection. Otherwise the result is passed
            // straight to the forward listener.
            if (ChatForwardActivity.isMultiChoice) {
                ((ChatForwardActivity) mActivity).updateSelected(obj);
                ((ChatForwardActivity) mActivity).updateSelectedCount();
                chatListAdapter.notifyDataSetChanged();
                mSearchTabView.notifyDataSetChanged();
            } else {
                if (onChatForwardListener != null) {
                    onChatForwardListener.onChatForward(obj);
                }
            }
        });
    }

    private void setupViewClickListener() {
        // Registers this fragment as an ICompanyContactRefresh; onDestroy removes it.
        ManageListener.instance().addCompanyContactRefresh(this);
        itemFavorites.setOnClickListener(this);
        btnCancelSearch.setOnClickListener(this);
        clearEditText.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus switches to search mode and losing it switches back, so focus is
                // what drives the mode.
                if (hasFocus) {
                    changeMode(true);
                } else {
                    clearEditText.clearFocus();
                    changeMode(false);
                }
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                if (s.length() > 0) {
                }
                // Every change, including clearing the field, runs a search with the current text.
                searchKeyword = s.toString();
                search();
            }
        });

        // Returning true for Enter consumes that key so the edit field does not act on it. All
        // other keys pass through.
        clearEditText.setOnKeyListener((v, keyCode, event) -> KeyEvent.KEYCODE_ENTER == keyCode);
    }

    private void setupData() {
        updateMe();
    }

    private void updateMe() {
        // The own-account row is filled only when the account is cached. The name reads as the
        // chat_me label followed by the full name in parentheses. Menu visibility and the
        // multi-choice UI are synced even when no account is cached.
        UCMContactAccount me = ContactCache.newCache().getMeAccount();
        if (me != null) {
            combinedAvatar.setCombinedFactory(new CombinedFactoryImpl(mActivity, me));
            L.d(TAG, "________________________meAccount==" + me.getUserName());
            StringBuilder userName = new StringBuilder(getString(R.string.chat_me)).append("(").append(ContactHelper.fullName(mActivity, me)).append(")");
            tvUsername.setText(userName);
            tvExtension.setText(me.getExtension());
            ivStatus.setImageResource(ContactHelper.statusMeRes(mActivity));
        }
        setupMultiButton();
        changeMultiChoice();
    }

    private void setupRecyclerView() {
        // Builds two vertical lists, recent conversations and departments, each with its own
        // divider drawable. The default divider stays in place when a drawable can't be loaded.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable divider = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider);
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider);
        }
        chatListAdapter = new ChatListAdapter(mActivity, recentConversations);
        chatListAdapter.setOnItemClickListener(this);
        chatListAdapter.setForward(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(chatListAdapter);

        LinearLayoutManager mOrgLayoutManager = new LinearLayoutManager(mActivity);
        mOrgLayoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration mOrgDividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable orgDivider = ActivityCompat.getDrawable(mActivity, R.drawable.divider_start_60);
        if (orgDivider != null) {
            mOrgDividerItemDecoration.setDrawable(orgDivider);
        }
        mOrgAdapter = new ChatOrgAdapter(mActivity, mDepartments);
        // A department tap opens that department in the host activity, using the id from the
        // filtered list.
        mOrgAdapter.setOnItemClickListener(position -> ((ChatForwardActivity) getActivity()).toDepartment(mDepartments.get(position).getId()));
        mOrgRecyclerView.setLayoutManager(mOrgLayoutManager);
        mOrgRecyclerView.addItemDecoration(mOrgDividerItemDecoration);
        mOrgRecyclerView.setAdapter(mOrgAdapter);

        // Starts the conversation request. The conversations themselves arrive in
        // onAllConversations and onComplete.
        updateConversations();
        updateFavorites();
        updateOrganization();
    }

    private void updateOrganization() {
        // Filters the root department tree through enableDepartment. Both visibilities below are
        // computed from the unfiltered tree size; the organization header also needs at least one
        // favorite.
        long deviceId = IMContactCache.instance().getLocalDeviceId();
        long departId = ContactCache.newCache().getRootDepartId();
        ArrayList<UCMContactDepartment> departments = ContactCache.newCache().getDepartmentTree(departId);
        mDepartments.clear();
        for (UCMContactDepartment department : departments) {
            if (enableDepartment(department, deviceId)) {
                mDepartments.add(department);
            }
        }
        mOrgAdapter.notifyDataSetChanged();
        mOrgRecyclerView.setVisibility(departments.size() > 0 ? View.VISIBLE : View.GONE);
        int favorites = ContactCache.newCache().getFavoriteAccounts().size();
        tvOrganization.setVisibility(departments.size() > 0 && favorites > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Decides per department from the strategy string. Empty or "1" shows everything; "4" keeps
     * only departments of the local device. "3" keeps a department whose children include the
     * user's own department, and "5" applies the custom rules. Any other value hides the
     * department. The device-id check at the top only logs.
     */
    private boolean enableDepartment(UCMContactDepartment department, long deviceId) {
        // me may be null here. It is dereferenced in strategy "3", where a missing local account
        // throws NullPointerException.
        UCMContactAccount me = ContactCache.newCache().getMeAccount();
        if (department.getDeviceId() == deviceId) {
            if (me != null && me.getEnableContact() == 0) {
                L.d(TAG, "my account is enableWave is disabled");
            }
        }
        String value = ContactHelper.departmentStrategy(mActivity);
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        if ("1".equals(value)) {
            return true;
        }
        // 只显示本设备的部门
        else if ("4".equals(value)) {
            return deviceId == department.getDeviceId();
        }
        // 显示本部门
        else if ("3".equals(value)) {
            // For example, if the user's department is found among this department's children,
            // contains matches it and the department is shown.
            long userDepartId = me.getDeptId();
            UCMContactDepartment department1 = ContactCache.newCache().getDepartment(userDepartId);
            List<UCMContactDepartment> departments =
                    ContactCache.newCache().getDepartmentChildren(department.getId());
            return departments.contains(department1);
        }
        // 显示自定义部门
        else if ("5".equals(value)) {
            // The checks run in order and the first match wins: listed custom id, then any
            // accounts under the department, then ContactHelper.isContainsDepartment over the ids.
            List<Long> ids = ContactHelper.departmentIds(mActivity);
            if (ids.contains(department.getId())) {
                L.d(TAG, "custom departIds contains the departId ");
                return true;
            }
            if (ContactCache.newCache().getDepartmentChildrenAccounts(department.getId()).size() > 0) {
                L.d(TAG, "the department has enable contacts ");
                return true;
            }
            return ContactHelper.isContainsDepartment(department, ids);
        }
        return false;
    }

    private void updateConversations() {
        // This only requests a load; the results come back through the conversation callbacks.
        ChatManager.newInstance().loadAllConversations(mActivity);
    }

    private void changeMode(boolean isSearch) {
        // Entering search hides the action bar and shows the results and the cancel button. The
        // search bar is padded down by the status bar height so it sits below the status bar once
        // the action bar is gone. Leaving search resets the padding to zero.
        isSearchMode = isSearch;
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        actionBar.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        mSearchTabView.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        btnCancelSearch.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusHeight = isSearch ? StatusBarUtil.statusBarHeight(getActivity()) : 0;
            searchBar.setPadding(0, statusHeight, 0, 0);
        }
        Common.setStatusBar(mActivity, false);
    }

    /**
     * The static flag is set even when the fragment is not attached. In that case the views catch
     * up on the next resume or unhide through notifyDataChanged.
     */
    public void setMultiChoice(boolean multiChoice) {
        ChatForwardActivity.isMultiChoice = multiChoice;
        if (isAdded()) {
            changeMultiChoice();
        }
    }

    private void search() {
        mSearchTabView.search(searchKeyword);
    }

    @Override
    public void onAccountsChanged() {
        super.onAccountsChanged();
        updateFavorites();
        updateOrganization();
        updateConversations();
    }

    @Override
    public void onAllConversations(int code, List<IMSession> allConversations) {
        super.onAllConversations(code, allConversations);
        L.i(TAG, "onAllConversations==" + allConversations.size());
        for (int i = 0; i < allConversations.size(); i++) {
            if (3 == allConversations.get(i).getSessionType()) {
                allConversations.remove(i);
                i--;
                continue;
            }
            if (ChatManager.newInstance().isMe(ChatHelper.chatId(allConversations.get(i)))) {
                allConversations.remove(i);
                i--;
                continue;
            }
            if (allConversations.get(i).getSessionType() == 1) {
                long chatId = ChatHelper.chatId(allConversations.get(i));
                UCMContactAccount accout = ContactCache.newCache().getImAccounts().get(chatId);
                if (accout == null) {
                    allConversations.remove(i);
                    i--;
                    continue;
                }
            }
        }
        // Refills the adapter's own list and hides the recent section when nothing remains.
        recentConversations.clear();
        recentConversations.addAll(allConversations);
        L.i(TAG, "onAllConversations==" + recentConversations.size());
        chatListAdapter.notifyDataSetChanged();
        layoutRecentChat.setVisibility(recentConversations.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void updateFavorites() {
        List<UCMContactAccount> accounts = ContactCache.newCache().getFavoriteAccounts();
        itemFavorites.setVisibility(accounts.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public boolean onBackPressed() {
        if (isSearchMode) {
            clearEditText.clearFocus();
            clearEditText.setText("");
            changeMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onComplete() {
        updateMe();
        List<IMSession> accounts = ChatManager.newInstance().allSession;
        L.i(TAG, " load complete accounts   ChatManager.newInstance().allSession==" + accounts.size());
        if(accounts.size() == 0) {
            ChatManager.newInstance().loadAllConversations(mActivity);
        }
        for (int i = 0; i < accounts.size(); i++) {
            if (3 == accounts.get(i).getSessionType()) {
                accounts.remove(i);
                i--;
                continue;
            }
            if (ChatManager.newInstance().isMe(ChatHelper.chatId(accounts.get(i)))) {
                accounts.remove(i);
                i--;
            }
        }
        recentConversations.clear();
        recentConversations.addAll(accounts);
        L.i(TAG, " load complete accounts   recentConversations size==" + recentConversations.size());
        L.d(TAG, "isMultiChoice: %b", ChatForwardActivity.isMultiChoice);
        // The adapter's multi-choice flag is reapplied because this callback can run while the
        // flag differs from what the adapter last saw.
        chatListAdapter.setMultiChoice(ChatForwardActivity.isMultiChoice);
        chatListAdapter.notifyDataSetChanged();
    }
}
