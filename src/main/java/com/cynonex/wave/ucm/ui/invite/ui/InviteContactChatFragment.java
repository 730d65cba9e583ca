/*
 * Shows a multi-choice invite list holding either the user's group chat sessions (when no session
 * id is given) or the members of one group session, with a breadcrumb row above it and a
 * select-all toggle. Checks are forwarded to InviteComponent, which is also asked whether
 * everything is selected to draw the select-all box. When member data for a checked session, or
 * for every session on select-all, is not yet in SessionCache, the fragment requests it and parks
 * the pending choice in mTempQueue or isTempSelectAll. ChatListenerImpl applies that choice when
 * the matching callback arrives; it is registered in onActivityCreated and removed in onDestroy.
 */
package com.cynonex.wave.ucm.ui.invite.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AllSessionMemberInfo;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.task.SessionMembersTask;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.department.adapter.UCMDepartLevelAdapter;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactAdapter;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactBaseAdapter;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class InviteContactChatFragment extends InviteContactBaseFragment implements InviteContactBaseAdapter.OnChoiceItemClickListener {

    public static final String TAG = "InviteContactChatFragment";

    UCMLoading mLoading;

    /**
     * Select-all state as last drawn; recomputed from InviteComponent by checkSelectAll and forced
     * onto every row by changeSelectAll.
     */
    private boolean isSelectAll;
    /**
     * Select-all target remembered while member data for all sessions is being loaded; applied by
     * updateCheckAll, reset when the loading dialog is cancelled.
     */
    private boolean isTempSelectAll;
    /**
     * Set by the first updateAllSessionMemberInfo callback; once true, select-all no longer
     * requests member info again and applies the target at once.
     */
    boolean hasLoadData;

    View mActionBar;
    RecyclerView mRecyclerView;
    TextView mActionTitle;
    ImageButton mActionBack;
    ImageButton mActionClose;
    RecyclerView mLevelRecyclerView;

    View mSelectAll;
    TextView mSelectAllTv;

    /**
     * Raw list because it holds IMSession rows in session-list mode and UCMContactAccount rows in
     * member mode; the adapter shares this instance, so every change must be followed by a notify
     * call.
     */
    List mList = new ArrayList<>();
    /**
     * Sessions opened below the two fixed root crumbs, in order; updateSessionTree truncates or
     * appends it.
     */
    List<UCMContactDepartment> mSessionTree = new ArrayList<>();
    /**
     * Crumbs actually shown: the two roots followed by mSessionTree, rebuilt in full by
     * updateDepartmentLevel.
     */
    List<UCMContactDepartment> mSessionLevels = new ArrayList<>();

    UCMDepartLevelAdapter mLevelAdapter;
    InviteContactAdapter mAdapter;
    LinearLayoutManager mLevelManager;

    ChatListenerImpl mListenerImpl;

    /**
     * Values of zero or below mean the session list is shown; a positive id means that session's
     * members are shown, which the listener callbacks test before refreshing.
     */
    long mSessionId = -1;

    /**
     * Sessions whose members are being fetched because they were checked without cached data; each
     * is removed when onGroupMembersChanged reports it, and the loading dialog is dismissed once
     * the queue empties.
     */
    ArrayList<IMSession> mCheckQueue = new ArrayList<>();
    /**
     * Sessions the user toggled while their members were missing; a session present here when its
     * fetch completes gets its selection flipped then.
     */
    ArrayList<IMSession> mTempQueue = new ArrayList<>();

    /**
     * Receives chat events through a weak reference so the registration with ChatManager does not
     * keep the fragment reachable; each handler does nothing once the fragment is gone.
     */
    static class ChatListenerImpl extends AbstractChatMessageListenerImpl {

        WeakReference<InviteContactChatFragment> reference;

        public ChatListenerImpl(InviteContactChatFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onGroupMembersChanged(int error, long sessionId) {
            super.onGroupMembersChanged(error, sessionId);
            L.i(TAG, "onGroupMembersChanged: %d", sessionId);
            if (reference != null) {
                InviteContactChatFragment fragment = reference.get();
                if (fragment != null) {
                    // Reloads the member list only when this fragment is showing that very
                    // session.
                    if (fragment.mSessionId > 0 && fragment.mSessionId == sessionId) {
                        fragment.updateSessionMembers(SessionCache.newCache().getGroupSession(sessionId));
                    }
                    // The loop stops right after the first match because updateCheckedState
                    // removes the session from the list being iterated.
                    for (IMSession session : fragment.mCheckQueue) {
                        if (sessionId == session.getSessionId()) {
                            fragment.updateCheckedState(session);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onSessionList(int error, List<IMSession> iSessions) {
            super.onSessionList(error, iSessions);
            if (reference != null) {
                InviteContactChatFragment fragment = reference.get();
                // Session list changes only matter in session-list mode; in member mode the list
                // holds accounts and must not be replaced.
                if (fragment != null && fragment.mSessionId <= 0) {
                    fragment.updateSessions();
                }
            }
        }

        @Override
        public void onKickOutGroup(int error, long sessionId, String userName) {
            super.onKickOutGroup(error, sessionId, userName);
            L.d_debug(TAG, "onKickOutGroup");
            if (reference != null) {
                InviteContactChatFragment fragment = reference.get();
                if (fragment != null && fragment.mSessionId <= 0) {
                    fragment.updateSessions();
                }
            }
        }

        @Override
        public void updateAllSessionMemberInfo(int error, AllSessionMemberInfo allSessionMemberInfo) {
            super.updateAllSessionMemberInfo(error, allSessionMemberInfo);
            if (reference != null) {
                InviteContactChatFragment fragment = reference.get();
                if (fragment != null) {
                    // A non-null mRequestEntity means a select-all is waiting for this data;
                    // clearing it first makes a repeated callback apply the target only once.
                    fragment.hasLoadData = true;
                    if (fragment.mRequestEntity != null) {
                        fragment.mRequestEntity = null;
                        fragment.updateCheckAll();
                    }
                }
            }
        }

        @Override
        public void onTimeout(int error, Map<Long, IMTimeoutEntity> entities) {
            super.onTimeout(error, entities);
            if (reference != null) {
                InviteContactChatFragment fragment = reference.get();
                // Only a timeout of the pending request's tid closes the loading dialog;
                // mRequestEntity itself is left set.
                if (fragment != null && fragment.mRequestEntity != null && entities.containsKey(fragment.mRequestEntity.tid)) {
                    fragment.dismissLoading();
                    L.d(TAG, "request time out !!!");
                }
            }
        }

    }

    /**
     * Cancelling the loading dialog drops every pending choice: the parked sessions, the
     * select-all target and the request, so a later updateAllSessionMemberInfo callback finds
     * mRequestEntity null and changes nothing.
     */
    static class OnCancelListenerImpl implements DialogInterface.OnCancelListener {

        WeakReference<InviteContactChatFragment> reference;

        public OnCancelListenerImpl(InviteContactChatFragment fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (null != dialog) {
                dialog.dismiss();
            }
            if (reference != null) {
                InviteContactChatFragment fragment = reference.get();
                if (fragment != null) {
                    fragment.mTempQueue.clear();
                    fragment.isTempSelectAll = false;
                    fragment.mRequestEntity = null;
                }
            }
        }

    }

    /**
     * The session id travels in the arguments and is read back in initData; -1 opens the session
     * list.
     */
    public static InviteContactChatFragment newInstance(long sessionId) {
        InviteContactChatFragment fragment = new InviteContactChatFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("sessionId", sessionId);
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
        // findView also wires the listeners and loads the data, so both need the inflated view
        // before anything else runs.
        findView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListenerImpl = new ChatListenerImpl(this);
        ChatManager.newInstance().registerChatMessageListener(mListenerImpl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection is held outside this fragment and may have changed while it was paused, so
        // the select-all box and rows are redrawn on each resume.
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same refresh when the fragment is shown again after being hidden, but only while it is
        // still attached.
        if (isAdded() && !hidden) {
            update();
        }
    }

    private void update() {
        checkSelectAll();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> contactStatusList) {
        super.onContactStatusChanged(contactStatusList);
        L.d_debug(TAG, "onContactStatusChanged");
        if (isAdded()) {
            // Only rows currently on screen are rebound, using a payload so the adapter can update
            // the status part of each row instead of binding it fully; the log shows the array as
            // first position and count.
            int[] numbers = ViewUtil.calculateNotifyRange(mRecyclerView);
            L.d(TAG, "firstPosition: %d, count: %d", numbers[0], numbers[1]);
            mAdapter.notifyItemRangeChanged(numbers[0], numbers[1], "notify_status_changed");
        }
    }

    private void findView(View view) {
        mActionBar = view.findViewById(R.id.action_bar);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mActionTitle = view.findViewById(R.id.actionbar_title);
        mActionBack = view.findViewById(R.id.actionbar_back);
        mActionClose = view.findViewById(R.id.actionbar_close);
        mLevelRecyclerView = view.findViewById(R.id.levelRecyclerView);
        mSelectAll = view.findViewById(R.id.layout_select_all);

        // Select All
        mSelectAllTv = view.findViewById(R.id.tv_select_all);
        // The select-all row is hidden by default in the shared layout, and this screen always
        // offers it.
        mSelectAll.setVisibility(View.VISIBLE);


        // Hide search area
        view.findViewById(R.id.search_bar).setVisibility(View.GONE);
        View searchContainerBtn = view.findViewById(R.id.search_bar_btn);
        searchContainerBtn.setVisibility(View.VISIBLE);
        searchContainerBtn.setOnClickListener(v -> onSearchClick());

        // Listeners are set before initData, which fills mList and builds the adapters the
        // listeners later use.
        immersionMode(view, false);
        setupListener();
        initData();
    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments leave mSessionId at -1, which means session-list mode.
            mSessionId = arguments.getLong("sessionId", -1);
        }
        L.d(TAG, "init sessionId: %d", mSessionId);

        // Modes 10 and 11 share one title; the other checks apply only when neither matches, in
        // the order written.
        if (InviteComponent.newInstance().getMode() == 11
                || InviteComponent.newInstance().getMode() == 10) {
            mActionTitle.setText(getString(R.string.invite_chat_title));
        } else if (InviteComponent.newInstance().isChat()) {
            mActionTitle.setText(getString(R.string.invite_chat_title_new));
        } else if (InviteComponent.newInstance().isChatConf()) {
            mActionTitle.setText(getString(R.string.chat_group_launch_conference_title));
        } else {
            mActionTitle.setText(getString(R.string.invite_participant));
        }

        // Loading dialog, adapters and layout managers are only built with an attached activity;
        // later calls on mAdapter or mLevelManager assume this branch ran.
        if (getActivity() != null) {
            mLoading = new UCMLoading(getActivity(), new OnCancelListenerImpl(this), false);
            DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            Drawable divider = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_64);
            if (null != divider) {
                decoration.setDrawable(divider);
            }
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mAdapter = new InviteContactAdapter<Object>(getActivity(), mList);
            mAdapter.setOnChoiceItemClickListener(this);
            mAdapter.setMultiChoice(true);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.setAdapter(mAdapter);

            mLevelManager = new LinearLayoutManager(getActivity());
            mLevelManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mLevelAdapter = new UCMDepartLevelAdapter(getActivity(), mSessionLevels);
            mLevelAdapter.setOnItemClickListener((position, object, isArrow) -> {
                L.d(TAG, "level position: %d", position);
                // Crumb 0 leaves the chat invite flow; crumb 1 goes back one screen only when a
                // session crumb follows it, so with just the two roots shown tapping crumb 1 does
                // nothing.
                if (position == 0) {
                    Activity activity = getActivity();
                    if (activity instanceof InviteContactActivity) {
                        ((InviteContactActivity) activity).onBackChat();
                    }
                } else if (position == 1 && mSessionLevels.size() > 2) {
                    Activity activity = getActivity();
                    if (activity instanceof InviteContactActivity) {
                        ((InviteContactActivity) activity).popBackStack();
                    }
                }
            });
            mLevelRecyclerView.setLayoutManager(mLevelManager);
            mLevelRecyclerView.setAdapter(mLevelAdapter);
        }

        // The session list is loaded first; in member mode updateSessionMembers then replaces it,
        // either at once from cache or after the fetch finishes.
        updateSessions();
        updateDepartmentLevel();

        // Any id from 0 up is looked up as a group session; if the cache has none, the screen
        // stays on the session list.
        if (mSessionId > -1) {
            IMSession session = SessionCache.newCache().getGroupSession(mSessionId);
            if (session != null) {
                updateSessionMembers(session);
                UCMContactDepartment department = new UCMContactDepartment();
                department.setName(session.getGroupName());
                department.setId(session.getSessionId());
                updateSessionTree(department);
            }
        }
    }

    private void setupListener() {
        mSelectAllTv.setOnClickListener(v -> {
            // The limit is checked against the whole list before the toggle, so a select-all that
            // would exceed it is refused with a toast.
            if (InviteComponent.newInstance().isMeetingReached(mList, isSelectAll)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
                return;
            }

            // In member mode this asks whether the session's members are cached; in session-list
            // mode, whether every group session's members are.
            boolean isData = checkSessionData(mSessionId);

            if (isData) {
                isSelectAll = !isSelectAll;
                changeSelectAll();
            } else {
                // The target is the opposite of the current state, kept aside until member data
                // for all sessions is available.
                isTempSelectAll = !isSelectAll;
                if (hasLoadData) {
                    updateCheckAll();
                } else {
                    getAllSessionMembers();
                }
            }
        });

        InviteComponent component = InviteComponent.newInstance();
        // When coming from a chat conference or a chat schedule, back acts as close: it shows the
        // close icon and finishes the activity, and the separate close button is hidden.
        if (!component.isChatConf() && !component.isFromChatSchedule()) {
            mActionBack.setOnClickListener(v -> {
                if (getActivity() != null) {
                    L.d(TAG, "onBackPressed");
                    getActivity().onBackPressed();
                }
            });
            mActionClose.setVisibility(View.VISIBLE);
            mActionClose.setOnClickListener(v -> close());
        } else {
            mActionBack.setImageResource(R.mipmap.ic_close);
            mActionBack.setOnClickListener(v -> close());
            mActionClose.setVisibility(View.GONE);
        }
    }

    private void close() {
        // Clearing the breadcrumb path before finishing leaves no session crumbs behind for the
        // shared state.
        mSessionTree.clear();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void updateSessions() {
        mList.clear();
        List<IMSession> sessions = filterSessions();
        mList.addAll(sessions);
        // Setting the divider index and notifying follow every full replacement of mList, both
        // here and in updateSessionMembers.
        mAdapter.setDividerIndex(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps every cached group session except those marked deleted or kicked out, preserving the
     * cache's order.
     */
    private List<IMSession> filterSessions() {
        return SessionCache.newCache()
                .getAllGroupSession()
                .stream()
                .filter(session -> {
                    long sessionId = session.getSessionId();
                    return !(ChatHelper.isDeletedSession(sessionId))
                            && !(ChatHelper.isKickedOutSession(sessionId));
                })
                .collect(Collectors.toList());
    }

    /**
     * Builds the crumbs as the "all" root, then the second root, then the session path: with one
     * session opened the list is [all, root, session] and the row scrolls to position 1.
     */
    private void updateDepartmentLevel() {
        L.i(TAG, "mDepartTree size: %d", mSessionTree.size());
        mSessionLevels.clear();
        mSessionLevels.add(buildRootDepartment());
        mSessionLevels.addAll(mSessionTree);
        // Inserted at index 0 after the other entries were added, so the "all" crumb always comes
        // first.
        mSessionLevels.add(0, buildRoot());
        mLevelManager.scrollToPositionWithOffset(mSessionTree.size(), 0);
        mLevelAdapter.notifyDataSetChanged();
    }

    /**
     * Both roots use id -1, so neither can match a real session id in the path.
     */
    private UCMContactDepartment buildRoot() {
        UCMContactDepartment department = new UCMContactDepartment();
        department.setId(-1L);
        department.setName(getString(R.string.chat_all));
        return department;
    }

    private UCMContactDepartment buildRootDepartment() {
        UCMContactDepartment department = new UCMContactDepartment();
        department.setId(-1L);
        department.setName(getString(R.string.chat_search_tabs_2));
        return department;
    }

    private void updateSessionMembers(IMSession session) {
        // A null session, such as a cache miss after a fetch, leaves the list unchanged.
        if (session == null) return;

        L.i(TAG, "updateSessionMembers sessionId: %s", session.getSessionId());
        // Also switches the fragment into member mode, which changes how the listener callbacks
        // and later fetches behave.
        mSessionId = session.getSessionId();
        ArrayList<UCMContactAccount> accounts = SessionCache.newCache().getGroupMembersAccountList(session.getSessionId());
        if (!accounts.isEmpty()) {
            mList.clear();
            mList.addAll(accounts);
            mAdapter.setDividerIndex(0);
            mAdapter.notifyDataSetChanged();
            L.i(TAG, "child accounts: %d", accounts.size());
        } else {
            // No cached members yet: fetch them without the check flag; the callback re-runs this
            // method for the session.
            getGroupSessionMembers(session.getSessionId(), false);
        }
    }

    private void getGroupSessionMembers(long sessionId, boolean isCheck) {
        SessionMembersTask.newTask().getSessionMembers(getContext(), 0, sessionId, isCheck, ((error, account) -> {
            L.d(TAG, "getGroupSessionMembers account: %d", error);
            if (account != null) {
                // Only refreshes in member mode; fetches started by checking a session in list
                // mode are resolved through mCheckQueue in onGroupMembersChanged instead.
                if (mSessionId > 0) {
                    IMSession session = SessionCache.newCache().getSession(sessionId);
                    updateSessionMembers(session);
                }
            }
        }));
    }

    /**
     * Moving to a crumb already in the path drops every crumb after it, for example [A, B, C] with
     * B gives [A, B]; an unknown crumb is appended, with matching decided by the entity's equals.
     */
    private void updateSessionTree(UCMContactDepartment department) {
        if (mSessionTree.contains(department)) {
            int index = mSessionTree.indexOf(department);
            for (int i = 0; i < mSessionTree.size(); i++) {
                // Only entries after the match are removed; stepping i back keeps the loop on the
                // element that slid into the removed slot.
                if (i > index) {
                    mSessionTree.remove(i);
                    i--;
                }
            }
        } else {
            mSessionTree.add(department);
        }
        updateDepartmentLevel();
    }

    /**
     * Toggles one row's selection in InviteComponent: accounts by object, sessions by id.
     */
    private void changeCheckedObj(Object o) {
        if (o instanceof UCMContactAccount) {
            InviteComponent.newInstance().changeSelectedContact(o);
        } else if (o instanceof IMSession) {
            IMSession session = (IMSession) o;
            InviteComponent.newInstance().changeSelectedSession(session.getSessionId());
        }
        mAdapter.notifyDataSetChanged();
        // One toggled row can complete or break the select-all state, so the box is recomputed
        // after every single change.
        checkSelectAll();
    }

    /**
     * Forces every row, session or account, to the current isSelectAll value, then passes a copy
     * of the list to InviteComponent so later changes to mList do not affect it.
     */
    private void changeSelectAll() {
        updateSelectAllState();
        long startTime = System.currentTimeMillis();
        for (Object object : mList) {
            if (object instanceof IMSession) {
                IMSession session = (IMSession) object;
                InviteComponent.newInstance().changeSelectedSession(session.getSessionId(), false, isSelectAll);
            } else if (object instanceof UCMContactAccount) {
                InviteComponent.newInstance().changeSelectedContact(object, false, isSelectAll);
            }
        }
        InviteComponent.newInstance().updateMultiInviteBean(new ArrayList<>(mList), isSelectAll);
        L.d(TAG, "select all use time: %d ms", System.currentTimeMillis() - startTime);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only the checkbox icon next to the select-all text changes; bounds are set because
     * setCompoundDrawablesRelative uses the drawable's bounds.
     */
    private void updateSelectAllState() {
        Drawable dr;
        if (isSelectAll) {
            dr = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checked);
        } else {
            dr = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checkable);
        }
        if (null != dr) {
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        }
        mSelectAllTv.setCompoundDrawablesRelative(dr, null, null, null);
    }

    /**
     * Rows InviteComponent reports as disabled are ignored, so they never keep the box unchecked;
     * an empty or all-disabled list counts as not selected.
     */
    private void checkSelectAll() {
        List originList = new ArrayList<>(mList);
        for (int i = 0; i < originList.size(); i++) {
            if (InviteComponent.newInstance().isDisable(originList.get(i))) {
                originList.remove(i);
                i--;
            }
        }
        isSelectAll = InviteComponent.newInstance().isSelectAll(originList) && !originList.isEmpty();
        L.d(TAG, "isSelectAll: %b", isSelectAll);
        updateSelectAllState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is unregistered here, matching its registration in onActivityCreated.
        mList.clear();
        mSessionTree.clear();
        mSessionLevels.clear();
        ChatManager.newInstance().unregisterChatMessageListener(mListenerImpl);
    }

    @Override
    public void onItemClick(int position, boolean isCheck) {
        L.d(TAG, "position: %d, mSessionId: %d", position, mSessionId);
        Object obj = mList.get(position);
        // A checkbox tap selects the row; a plain tap on a session row opens that session's member
        // list.
        if (isCheck) {
            // The limit is checked before any toggle, so a refused tap changes no state.
            if (InviteComponent.newInstance().isMeetingReached(obj)) {
                Toast.makeText(getActivity(), R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
                return;
            }
            if (obj instanceof IMSession) {
                IMSession session = (IMSession) obj;
                boolean isData = checkSessionData(session.getSessionId());
                if (isData) {
                    changeCheckedObj(obj);
                    updateAdapter();
                } else {
                    // A second tap before the fetch finishes takes the session back out, so the
                    // eventual callback leaves its selection unchanged.
                    if (mTempQueue.contains(session)) {
                        mTempQueue.remove(session);
                    } else {
                        mTempQueue.add(session);
                    }
                    getSessionMembers(session);
                }
            } else {
                changeCheckedObj(obj);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (obj instanceof IMSession) {
                IMSession session = (IMSession) obj;
                Activity activity = getActivity();
                if (activity instanceof InviteContactActivity) {
                    ((InviteContactActivity) activity).switchChatFragment(session.getSessionId());
                }
            }
        }
    }

    /**
     * The pending request for all sessions' member info; non-null only while a select-all waits
     * for its result.
     */
    IMRequestEntity mRequestEntity;

    private void getAllSessionMembers() {
        L.d(TAG, "getAllSessionMembers");
        mRequestEntity = ChatManager.newInstance().getAllSessionMemberInfo();
        // showLoading reads mRequestEntity, so the request must be stored before it is called.
        showLoading();
    }

    private void getSessionMembers(IMSession session) {
        long sessionId = session.getSessionId();
        ArrayList<UCMContactAccount> accounts = SessionCache.newCache().getGroupMembersAccountList(sessionId);
        int size = SessionCache.newCache().getGroupMembersListSize(sessionId);
        // Fetches when nothing is cached or the cached accounts differ in count from the group's
        // member count, for example 4 cached accounts for a group of 5; the session is queued only
        // once.
        if (accounts.isEmpty() || accounts.size() != size) {
            getGroupSessionMembers(sessionId, true);
            if (!mCheckQueue.contains(session)) {
                mCheckQueue.add(session);
            }
        }
    }

    /**
     * Called once a queued session's members arrive: drops it from the queue, closes the dialog
     * when no fetches remain, and applies the parked check if the user still wants it.
     */
    private void updateCheckedState(IMSession session) {
        mCheckQueue.remove(session);
        if (mCheckQueue.isEmpty()) {
            dismissLoading();
        }
        if (mTempQueue.contains(session)) {
            changeCheckedObj(session);
        }
        updateAdapter();
    }

    private void updateAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs when member data for all sessions is ready, so the parked target is copied into
     * isSelectAll before being applied to every row.
     */
    private void updateCheckAll() {
        dismissLoading();
        isSelectAll = isTempSelectAll;
        changeSelectAll();
    }

    /**
     * In session-list mode data counts as present only if the member map has as many lists as
     * there are group sessions and none is empty: 3 sessions with 3 non-empty lists gives true, 3
     * sessions with 2 lists gives false.
     */
    private boolean checkSessionData(long sessionId) {
        boolean isData = false;
        if (sessionId > 0) {
            ArrayList<UCMContactAccount> accounts = SessionCache.newCache().getGroupMembersAccountList(sessionId);
            isData = !accounts.isEmpty();
        } else {
            Map<Long, ArrayList<UCMContactAccount>> map = SessionCache.newCache().getGroupMembersAccountMap();
            ArrayList<ArrayList<UCMContactAccount>> list = new ArrayList<>(map.values());
            int size = SessionCache.newCache().getAllGroupSession().size();
            L.d(TAG, "list size: %d, group sessions size: %d", list.size(), size);
            if (list.size() == size) {
                isData = true;
                for (ArrayList<UCMContactAccount> accountList : list) {
                    if (accountList.isEmpty()) {
                        isData = false;
                        break;
                    }
                }
            }
        }
        return isData;
    }

    private void showLoading() {
        // If the request was not sent, an error toast replaces the dialog, so nothing waits on a
        // callback that cannot come; mRequestEntity stays set.
        if (!mRequestEntity.isRequested) {
            Toast.makeText(getActivity(), ErrorCode.getError(getActivity(), -10001), Toast.LENGTH_SHORT).show();
            L.d(TAG, "the request is failed !!! ");
        } else {
            if (null != mLoading && !mLoading.isShowing()) {
                mLoading.show();
            }
        }
    }

    private void dismissLoading() {
        if (null != mLoading && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

}
