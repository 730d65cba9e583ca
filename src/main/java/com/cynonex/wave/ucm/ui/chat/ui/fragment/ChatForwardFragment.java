/*
 * Shows a list of forward or transfer targets and reports the picked account or session to an
 * OnChatForwardListener. Data comes from SessionCache and ContactCache and passes through
 * filterDepartment, filterSession and filterContacts into three holding lists. assembleDataList
 * then merges those lists into mList, the single mixed list that ChatForwardMainAdapter displays.
 * Which parts are merged depends on the target passed to newInstance. The static
 * ChatForwardActivity.isMultiChoice flag is shared with the activity and the search view, and each
 * change to it runs changeMultiChoice to refilter and rebuild the list. A SearchView overlay takes
 * over while the search field has focus, and the contact-refresh and account-status callbacks
 * reload the list or rebind only the visible rows.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.ICompanyContactRefresh;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.ui.chat.enums.ForwardTarget;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.LettersSelectionBar;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatForwardMainAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.view.SearchView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatForwardFragment extends ChatBaseFragment implements OnItemClickListener, View.OnClickListener, ICompanyContactRefresh {
    private static final String TAG = "ChatForwardFragment";
    private final List<UCMContactDepartment> mDepartments = new ArrayList<>();
    private final List<IMSession> mRecentConversations = new ArrayList<>();
    private final List<UCMContactAccount> mContactsList = new ArrayList<>();
    /**
     * Mixed-type display list holding favorites placeholder accounts, departments, contact
     * accounts and sessions in display order. The adapter receives this same instance, so it must
     * be cleared and refilled in place rather than replaced.
     */
    private final List mList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ChatForwardMainAdapter mMainAdapter;
    private LinearLayoutManager mLayoutManager;
    private ClearEditText clearEditText;
    private ImageButton btnMenu;
    private ImageButton btnBack;
    /**
     * Read from the "forward" argument. It controls the title, whether the multi-choice menu
     * button shows, and whether end-to-end encrypted single sessions are dropped.
     */
    private boolean mForward;
    @ForwardTarget
    private int mTarget;
    private boolean isSearchMode;
    private TextView btnCancelSearch;
    protected LettersSelectionBar mSectionBar;
    /**
     * Maps each section letter to the adapter position of the first contact in that section.
     * fullSectionMap rebuilds it and fastFindSection reads it.
     */
    protected Map<String, Integer> mSectionIndexMap = new HashMap<>();
    private String searchKeyword;
    private View actionBar;
    private View searchBar;
    private SearchView mSearchTabView;
    private OnChatForwardListener onChatForwardListener;

    /**
     * The keys "forward" and "target" must match the ones read back in onViewCreated, which falls
     * back to false and 0 if they are missing.
     */
    public static ChatForwardFragment newInstance(boolean forward, @ForwardTarget int target) {
        ChatForwardFragment fragment = new ChatForwardFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("forward", forward);
        bundle.putInt("target", target);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnChatForwardListener(OnChatForwardListener onChatForwardListener) {
        L.i(TAG, "setOnChatForwardListener " + onChatForwardListener);
        this.onChatForwardListener = onChatForwardListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_chat_send_to, container, false);
        immersionMode(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extras = getArguments();
        mForward = extras.getBoolean("forward", false);
        mTarget = extras.getInt("target", 0);
        findView(view);
        setupSectionBar();
        setupRecyclerView();
        setupViewClickListener();
        setupData();
        isInit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d(TAG, "onResume ");
        notifyDataChanged();
    }

    private void updateButton() {
        // The two buttons swap roles. In multi-choice the menu button shows a close icon and the
        // back button a back arrow; otherwise the menu shows the multi-choice icon and back shows
        // close.
        btnMenu.setImageResource(ChatForwardActivity.isMultiChoice ? R.mipmap.ic_close : R.mipmap.ic_chat_multi_choice);
        btnBack.setImageResource(ChatForwardActivity.isMultiChoice ? R.mipmap.ic_chat_back_black : R.mipmap.ic_close);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d(TAG, "onHiddenChanged");
        if (!hidden && isAdded() && isInit) {
            notifyDataChanged();
        }
    }

    private void notifyDataChanged() {
        updateButton();
        if (null != mMainAdapter) {
            mMainAdapter.setMultiChoice(ChatForwardActivity.isMultiChoice);
            mMainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ManageListener.instance().removeCompanyContactRefresh(this);
        InviteComponent.newInstance().isForward(false);
        mRecentConversations.clear();
        mMainAdapter.notifyItemRangeChanged(0, mMainAdapter.getItemCount());
    }

    @Override
    public void onClick(View view) {
        // In multi-choice, back leaves multi-choice mode and the menu button closes the activity.
        // Otherwise back goes to the activity and the menu button enters multi-choice.
        int id = view.getId();
        if (id == R.id.btn_back) {
            if (ChatForwardActivity.isMultiChoice) {
                L.d(TAG, "chat forward back ");
                cancelMultiChoice();
            } else {
                if (mActivity != null) {
                    mActivity.onBackPressed();
                }
            }
        } else if (id == R.id.tv_cancel_search) {
            // Hides the keyboard, empties the query and drops focus. Leaving search mode happens
            // in the onFocusChange callback registered in setupViewClickListener when the field
            // reports that it lost focus.
            Common.hiddenInputSoft(mActivity, clearEditText);
            clearEditText.setText("");
            clearEditText.clearFocus();
        } else if (id == R.id.btn_menu) {
            if (ChatForwardActivity.isMultiChoice) {
                getActivity().finish();
            } else {
                ChatForwardActivity.isMultiChoice = true;
                changeMultiChoice();
            }
        }
    }

    private void cancelMultiChoice() {
        L.d(TAG, "cancel multi-choice");
        ChatForwardActivity.isMultiChoice = false;
        changeMultiChoice();
    }

    private void changeMultiChoice() {
        // Skipped while the fragment is detached; setupData calls this again once the view exists.
        // Sessions are refiltered from the cache because filterSession's encrypted-session rule
        // depends on the multi-choice flag.
        if (isAdded()) {
            mMainAdapter.setMultiChoice(ChatForwardActivity.isMultiChoice);
            updateButton();
            filterSession(SessionCache.newCache().getAllSession());
            assembleDataList();
            ((ChatForwardActivity) mActivity).selectedViewShow();
            if (mSearchTabView != null) {
                mSearchTabView.setMultiChoice(ChatForwardActivity.isMultiChoice);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Object object = mList.get(position);
        if (object instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) object;
            if ("account_favorites".equals(account.getAccount_type())) {
                ((ChatForwardActivity) getActivity()).toFavoritesContact();
            } else {
                if (null != onChatForwardListener) {
                    onChatForwardListener.onChatForward(account);
                }
            }
        } else if (object instanceof UCMContactDepartment) {
            UCMContactDepartment department = (UCMContactDepartment) object;
            ((ChatForwardActivity) getActivity()).toDepartment(department.getId());
        } else if (object instanceof IMSession) {
            IMSession session = (IMSession) object;
            if (null != onChatForwardListener) {
                onChatForwardListener.onChatForward(session);
            }
        }
        if (ChatForwardActivity.isMultiChoice) {
            mMainAdapter.notifyItemChanged(position, "notify_status_checked");
        }
    }

    private void findView(View contentView) {
        recyclerView = contentView.findViewById(R.id.recyclerView);
        actionBar = contentView.findViewById(R.id.action_bar);
        searchBar = contentView.findViewById(R.id.layout_search_bar);
        clearEditText = contentView.findViewById(R.id.edit_search);
        btnCancelSearch = contentView.findViewById(R.id.tv_cancel_search);
        mSectionBar = contentView.findViewById(R.id.sectionBar);
        btnMenu = contentView.findViewById(R.id.btn_menu);
        btnBack = contentView.findViewById(R.id.btn_back);
        btnMenu.setOnClickListener(this);
        setupSearchView(contentView);
        setupActionBarTitle(contentView);
        btnBack.setImageResource(R.mipmap.ic_close);
        btnBack.setOnClickListener(this);
        // Marks InviteComponent as being in forward mode for this fragment's lifetime; onDestroy
        // clears the mark.
        InviteComponent.newInstance().isForward(true);
    }

    private void setupSectionBar() {
        mSectionBar.setVisibility(View.GONE);
        mSectionBar.setOnTouchingLetterChangedListener(new LettersSelectionBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int s, float x, float y) {
                fastFindSection(s);
            }

            @Override
            public void onTouchingLetterEnd() {

            }
        });
    }

    /**
     * The bar gives an index, which is converted to a letter and looked up in mSectionIndexMap.
     * For example, with {A:3, B:5}, touching B scrolls so that position 5 sits at the top with
     * zero offset. A letter with no entry leaves the list where it is.
     */
    protected void fastFindSection(int s) {
        String letter = LettersSelectionBar.getLetterBychoose(s);
        Integer position = mSectionIndexMap.get(letter);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (position != null && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, 0);
            mSectionBar.setCurrentSectionHeader(letter);
        }
    }

    private void setupMultiButton() {
        // The multi-choice menu button is only offered when forwarding.
        if (mForward) {
            btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Besides the title, target 3 also removes the title width limit, uses a dedicated text size
     * and sets its own search hint. The last line copies whatever hint the edit field now has into
     * the search view, so it runs for every mode.
     */
    private void setupActionBarTitle(View contentView) {
        if (null == contentView) {
            return;
        }
        TextView tvActionBarTitle = contentView.findViewById(R.id.tv_actionbar_title);
        if (mForward) {
            tvActionBarTitle.setText(mActivity.getString(R.string.chat_forward_title));
        } else if (3 == mTarget) {
            tvActionBarTitle.setText(mActivity.getString(R.string.chat_live_chat_transfer_title));
            setTitleNoMaxWidth(tvActionBarTitle);
            tvActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_live_forward_action_title_text_size));
            clearEditText.setHint(getString(R.string.chat_contact_search_hint));
        } else {
            tvActionBarTitle.setText(mActivity.getString(R.string.chat_forward_1));
        }
        mSearchTabView.setHint(clearEditText.getHint());
    }

    private void setupSearchView(View contentView) {
        // The search view is placed over the main list inside content_frame and stays hidden until
        // changeMode shows it. It starts in single-choice mode and is kept in sync later by
        // changeMultiChoice.
        FrameLayout mContentFrame = contentView.findViewById(R.id.content_frame);
        mSearchTabView = new SearchView(getActivity());
        mSearchTabView.setSearchEdit(clearEditText);
        mSearchTabView.setSearchPhoneContact(false);
        mSearchTabView.setMultiChoice(false);
        mSearchTabView.setForward(true);
        mSearchTabView.setSearchLdap(false);
        mSearchTabView.setSearchLivechatTransfer(isLivechatTransfer());
        mSearchTabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentFrame.addView(mSearchTabView);
        mSearchTabView.setVisibility(View.GONE);
        mSearchTabView.setOnItemClickListener(item -> {
            // In multi-choice a search hit toggles the activity's selection, and both the main
            // list and the search results are redrawn to show the new check state. In
            // single-choice the hit is forwarded straight away.
            if (ChatForwardActivity.isMultiChoice) {
                ((ChatForwardActivity) mActivity).updateSelected(item);
                mMainAdapter.notifyDataSetChanged();
                mSearchTabView.notifyDataSetChanged();
            } else {
                if (null != onChatForwardListener) {
                    onChatForwardListener.onChatForward(item);
                }
            }
        });
    }

    private void setupViewClickListener() {
        // Registers for company-contact refresh callbacks (onComplete, onAccountStatusRefresh);
        // onDestroy removes this registration.
        ManageListener.instance().addCompanyContactRefresh(this);
        btnCancelSearch.setOnClickListener(this);
        clearEditText.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeMode(true);
                } else {
                    clearEditText.clearFocus();
                    changeMode(false);
                }
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                // The trimmed text becomes the search keyword, so a query of only spaces searches
                // for the empty string.
                searchKeyword = s.toString().trim();
                search();
            }
        });
        // Returns true for Enter, consuming both its key-down and key-up events so the field never
        // acts on Enter. Every other key falls through.
        clearEditText.setOnKeyListener((view, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);
    }

    private void setupData() {
        setupMultiButton();
        changeMultiChoice();
    }

    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        // If the divider drawable cannot be loaded, the decoration keeps its default divider.
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider);
        if (null != drawable) {
            itemDecoration.setDrawable(drawable);
        }
        mMainAdapter = new ChatForwardMainAdapter<>(mActivity, mList);
        mMainAdapter.setMultiChoice(ChatForwardActivity.isMultiChoice);
        mMainAdapter.setForward(mForward);
        mMainAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(mMainAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Refreshes the highlighted letter whenever scrolling starts, settles or stops.
                setupSectionHeader();
            }
        });
        updateData();
    }

    /**
     * Uses the section of the first visible row when that row is a real contact. Otherwise, for
     * example when a department or the favorites placeholder is on top, it falls back to the first
     * real contact in the whole list. If there is no such contact, the header is left unchanged.
     */
    private void setupSectionHeader() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (null == layoutManager) {
            return;
        }
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        Object item = mMainAdapter.getItem(firstItem);
        if (item instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) item;
            if (!"account_favorites".equals(account.getAccount_type())) {
                mSectionBar.setCurrentSectionHeader(account.getSection());
                return;
            }
        }
        for (int i = 0; i < mList.size(); i++) {
            Object obj = mList.get(i);
            if (obj instanceof UCMContactAccount) {
                UCMContactAccount account = (UCMContactAccount) obj;
                if (!"account_favorites".equals(account.getAccount_type())) {
                    mSectionBar.setCurrentSectionHeader(account.getSection());
                    break;
                }
            }
        }
    }

    private void updateData() {
        updateData(SessionCache.newCache().getAllSession());
    }

    /**
     * Filters departments, sessions and contacts into their holding lists, then assembleDataList
     * merges them. The order matters, because assembly only reads the already filtered lists.
     */
    private void updateData(ArrayList<IMSession> conversations) {
        filterDepartment();
        filterSession(conversations);
        filterContacts();
        assembleDataList();
    }

    private void assembleDataList() {
        // Removal is announced for the old size before clearing. The matching insert at the end
        // announces the new size, so the adapter count stays consistent.
        mMainAdapter.notifyItemRangeRemoved(0, mList.size());
        mList.clear();
        boolean hasFavorites = ContactCache.newCache().getFavoriteAccounts().size() > 0;
        if (isLiveChatTransfer(hasFavorites)) {
            return;
        }
        // Example for target 0 with favorites, 3 departments and 4 sessions. The favorites
        // placeholder goes at 0, the department divider index becomes 1, departments fill 1 to 3,
        // the me account goes at 4, the session divider index becomes 5, and sessions fill 5 to 8.
        // Target 1 gets only sessions, and target 2 gets favorites, departments and contacts.
        if (mTarget == 0 || mTarget == 2) {
            if (hasFavorites) {
                UCMContactAccount account = new UCMContactAccount();
                account.setAccount_type("account_favorites");
                mList.add(account);
            }
            // The divider index is -1 unless there is both a favorites row and at least one
            // department, in which case it is 1, the position of the first department.
            int index = hasFavorites && mDepartments.size() > 0 ? mList.size() : -1;
            mMainAdapter.setDepartmentDivideIndex(index);
            mList.addAll(mDepartments);
        }
        // 显示“我”选项
        if (mTarget == 0) {
            UCMContactAccount contact = ContactCache.newCache().getMeAccount();
            mList.add(contact);
        }
        if (mTarget == 0 || mTarget == 1) {
            if (mTarget == 0) {
                mMainAdapter.setSessionDivideIndex(mRecentConversations.isEmpty() ? -1 : mList.size());
            }
            mList.addAll(mRecentConversations);
        }
        // 联系人列表
        if (mTarget == 2) {
            mList.addAll(mContactsList);
            fullSectionMap();
        }
        mMainAdapter.notifyItemRangeInserted(0, mList.size());
    }

    private void filterDepartment() {
        // Starts from the tree under the root department and keeps departments that ContactHelper
        // enables for this device. For target 3 a department is kept only if it belongs to the
        // local device and has at least one account.
        long deviceId = IMContactCache.instance().getLocalDeviceId();
        long currentDepartmentId = ContactCache.newCache().getRootDepartId();
        ArrayList<UCMContactDepartment> departments = ContactCache.newCache().getDepartmentTree(currentDepartmentId);
        // local departments
        ArrayList<UCMContactDepartment> localDepartments = new ArrayList<>();
        for (UCMContactDepartment department : departments) {
            if (ContactHelper.enableDepartment(mActivity, department, deviceId)) {
                if (isLivechatTransfer()) {
                    long departmentDeviceId = department.getDeviceId();
                    int accountCount = ContactHelper.getDepartmentAccountCount(department.getId());
                    if (deviceId == departmentDeviceId && accountCount > 0) {
                        localDepartments.add(department);
                    }
                } else {
                    localDepartments.add(department);
                }
            }
        }
        // The field list is cleared and refilled in place rather than replaced.
        mDepartments.clear();
        mDepartments.addAll(localDepartments);
        localDepartments.clear();
    }

    private void filterSession(ArrayList<IMSession> conversations) {
        // Removes unwanted sessions in place, decrementing i after each removal so the element
        // that shifted into slot i is checked next. For example, in [a, b, c], removing a at i = 0
        // sets i back to -1, and the loop then checks b at 0.
        for (int i = 0; i < conversations.size(); i++) {
            if (ChatHelper.isChatMeetingAssistant(conversations.get(i))
                    || ChatHelper.isChatBroadcastAssistant(conversations.get(i))
                    || ChatHelper.isUnknownSession(conversations.get(i))
                    || ChatHelper.isChatLiveChat(conversations.get(i))
                    || ChatHelper.isUserLiveChat(conversations.get(i))
                    || ChatHelper.isDeletedSession(conversations.get(i).getSessionId())
                    || ChatHelper.isKickedOutSession(conversations.get(i).getSessionId())) {
                conversations.remove(i);
                i--;
                continue;
            }
            // 如果是我，需要排除
            if (ChatManager.newInstance().isMe(ChatHelper.chatId(conversations.get(i)))) {
                conversations.remove(i);
                i--;
                continue;
            }
            // Session type 1 sessions whose chat id has no entry in the cached IM accounts are
            // dropped. When forwarding, or when in multi-choice, those with e2ee equal to 1 are
            // also dropped.
            if (1 == conversations.get(i).getSessionType()) {
                if (mForward) {
                    if (conversations.get(i).getE2ee() == 1) {
                        conversations.remove(i);
                        i--;
                        continue;
                    }
                } else if (ChatForwardActivity.isMultiChoice) {
                    if (1 == conversations.get(i).getE2ee()) {
                        conversations.remove(i);
                        i--;
                        continue;
                    }
                }
                long chatId = ChatHelper.chatId(conversations.get(i));
                UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(chatId);
                if (null == contactAccount) {
                    conversations.remove(i);
                    i--;
                    continue;
                }
            }
        }
        // ArrayList.sort is stable, so sorting by pin value second keeps the newest-first order
        // within each pin value. For example, with pins (0, t=5), (1, t=2), (0, t=9), (1, t=7),
        // the result is (1,7), (1,2), (0,9), (0,5).
        conversations.sort((t1, t2) -> Long.compare(t2.getLastMsgCreateTime(), t1.getLastMsgCreateTime()));
        conversations.sort((t1, t2) -> Integer.compare(t2.getSessionOnTop(), t1.getSessionOnTop()));
        mRecentConversations.clear();
        mRecentConversations.addAll(conversations);
    }

    private void filterContacts() {
        // Contacts are only loaded for targets 2 and 3. For other targets mContactsList keeps
        // whatever it already held, and assembleDataList does not use it.
        if (2 == mTarget || isLivechatTransfer()) {
            List<UCMContactAccount> contactAccounts = ContactCache.newCache().getAllAccounts();
            List<UCMContactAccount> accountLocalList = new ArrayList<>();
            for (UCMContactAccount account : contactAccounts) {
                // A contact is kept only if it is enabled, has Wave enabled and is not external.
                if (ContactHelper.isEnableContact(account) && ContactHelper.isEnableWave(account)
                        && !ContactHelper.isExternal(account)) {
                    accountLocalList.add(account);
                }
            }
            mContactsList.clear();
            mContactsList.addAll(accountLocalList);
            accountLocalList.clear();
        }
    }

    /**
     * Handles target 3 completely and returns true so assembleDataList stops. The list has just
     * been cleared and no favorites row is added, so mList.size() is 0 here. The divider index is
     * therefore 0 or -1, and the list holds departments followed by contacts.
     */
    private boolean isLiveChatTransfer(boolean hasFavorites) {
        if (mTarget == 3) {
            int index = hasFavorites && mDepartments.size() > 0 ? mList.size() : -1;
            mMainAdapter.setDepartmentDivideIndex(index);
            mList.addAll(mDepartments);
            mList.addAll(mContactsList);
            fullSectionMap();
            mMainAdapter.notifyItemRangeInserted(0, mList.size());
            return true;
        }
        return false;
    }

    private boolean isLivechatTransfer() {
        return 3 == mTarget;
    }

    private void fullSectionMap() {
        // The map is built locally and then copied into the field, which fastFindSection reads.
        // Only the first index of each non-empty section is kept, and the favorites placeholder is
        // skipped. For example, [favorites, dept, Alice(A), Amy(A), Bob(B)] gives {A:2, B:4}. The
        // letter bar is shown only if at least one section was found.
        Map<String, Integer> mSectionIndexMap = new HashMap<>();
        for (int i = 0; i < mList.size(); i++) {
            Object obj = mList.get(i);
            if (obj instanceof UCMContactAccount) {
                UCMContactAccount contactAccount = (UCMContactAccount) obj;
                if (!"account_favorites".equals(contactAccount.getAccount_type())) {
                    String section = contactAccount.getSection();
                    if (!TextUtils.isEmpty(section) && !mSectionIndexMap.containsKey(section)) {
                        mSectionIndexMap.put(section, i);
                    }
                }
            }
        }
        this.mSectionIndexMap.clear();
        this.mSectionIndexMap.putAll(mSectionIndexMap);
        if (this.mSectionIndexMap.isEmpty()) {
            mSectionBar.setVisibility(View.GONE);
        } else {
            mSectionBar.setVisibility(View.VISIBLE);
            setupSectionHeader();
        }
    }

    private void changeMode(boolean searchMode) {
        this.isSearchMode = searchMode;
        // Search mode hides the action bar and shows the search overlay and cancel button. On API
        // 19 and above the search bar gets top padding equal to the status bar height while it is
        // the topmost bar, and no padding otherwise.
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        actionBar.setVisibility(searchMode ? View.GONE : View.VISIBLE);
        mSearchTabView.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        btnCancelSearch.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            searchBar.setPadding(0, searchMode ? StatusBarUtil.statusBarHeight(getActivity()) : 0, 0, 0);
        }
        Common.setStatusBar(mActivity, false);
    }

    public void setMultiChoice(boolean isMultiChoice) {
        // The static flag is written even while the fragment is detached. In that case the list is
        // not rebuilt now, and setupData later builds it from the flag.
        ChatForwardActivity.isMultiChoice = isMultiChoice;
        if (isAdded()) {
            changeMultiChoice();
        }
    }

    private void search() {
        mSearchTabView.search(searchKeyword);
    }

    @Override
    public void onSessionList(int sessionType, List<IMSession> conversations) {
        super.onSessionList(sessionType, conversations);
        if (mTarget == 0 || mTarget == 1) {
            L.d(TAG, "onSessionList mRecentConversations: %d, conversations: %d", mRecentConversations.size(), conversations.size());
            if (mRecentConversations.isEmpty()) {
                updateData(new ArrayList<>(conversations));
            }
        }
    }

    /**
     * Returns true when the press was consumed. Multi-choice is left first, and search mode only
     * on a later press. False lets the caller handle back normally.
     */
    public boolean onBackPressed() {
        if (ChatForwardActivity.isMultiChoice) {
            cancelMultiChoice();
            return true;
        } else if (isSearchMode) {
            clearEditText.clearFocus();
            clearEditText.setText("");
            changeMode(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onComplete() {
        updateData();
    }

    @Override
    public void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> statusList) {
        int[] indexRange = ViewUtil.calculateNotifyRange(recyclerView);
        L.d(TAG, "firstPosition: %d, count: %d", indexRange[0], indexRange[1]);
        mMainAdapter.notifyItemRangeChanged(indexRange[0], indexRange[1], "notify_status_changed");
    }

}
