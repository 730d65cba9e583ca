/*
 * Lets the user pick a group member to mention and returns the pick to the calling activity. The
 * account type (0 or 1) from the intent decides how the list is built. For type 0 it is built from
 * cached group members matched to UCMContactAccount entries, and for type 1 from the User list of
 * the active line matched to group members. Both lists put an "ALL" entry at index 0. Typing in
 * the search box filters that list into a second list, and a click in either list finishes the
 * screen with RESULT_OK and an "account" extra.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.wave.ucm.bean.xml.Endpoint;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.task.SessionMembersTask;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatGroupAtAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupAtActivity extends ChatBaseActivity implements OnItemClickListener, View.OnClickListener {

    public static final String TAG = "ChatGroupAtActivity";

    private RecyclerView recyclerView;
    /**
     * Holds UCMContactAccount items for account type 0 and User items for type 1, with the "ALL"
     * entry first once it has been filled. atAdapter displays it and search() filters it.
     */
    private final ArrayList<? super Object> accounts = new ArrayList<>();
    private ChatGroupAtAdapter atAdapter;
    private View actionBar;
    private View searchBar;
    private ClearEditText searchEdit;
    private View searchView;
    private RecyclerView searchRecyclerView;

    private TextView btnCancelSearch;
    private TextView noSearchResult;

    private String searchKeyword;
    /**
     * This field is final and is only cleared and refilled, so it stays the same object that was
     * passed to searchAdapter.
     */
    private final ArrayList searchResult = new ArrayList<>();

    private ChatGroupAtAdapter searchAdapter;

    /**
     * Decides which list onItemClick indexes into; changeMode is the only place that sets it.
     */
    private boolean isSearchMode;

    /**
     * Only the type-0 path sets this, to the account id of the member flagged as owner. If several
     * members are flagged, the last one wins; otherwise it stays 0.
     */
    private long ownerUserId;

    /**
     * The caller gets the choice back in onActivityResult under requestCode. The extra names used
     * here must match the ones setup() reads.
     */
    public static void start(Activity activity, int account, long conversationId, int requestCode) {
        Intent intent = new Intent(activity, ChatGroupAtActivity.class);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("account", account);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_at);
        setImmersionMode();
        findView();
    }

    private void findView() {
        recyclerView = findViewById(R.id.recyclerView);
        actionBar = findViewById(R.id.action_bar);
        searchBar = findViewById(R.id.layout_search_bar);
        searchEdit = findViewById(R.id.edit_search);
        searchView = findViewById(R.id.layout_search);
        searchRecyclerView = findViewById(R.id.searchRecyclerView);
        btnCancelSearch = findViewById(R.id.tv_cancel_search);
        noSearchResult = findViewById(R.id.no_search_result);

        btnCancelSearch.setOnClickListener(this);
        findViewById(R.id.search_mask).setOnClickListener(this);
        findViewById(R.id.btn_back).setVisibility(View.GONE);

        TextView tv_title_tv = findViewById(R.id.tv_actionbar_title);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setVisibility(View.VISIBLE);
        tv_cancel.setOnClickListener(this);
        tv_title_tv.setText(getString(R.string.chat_at_choose_member));

        // setup() must run first: it reads sChatAccount from the intent, and setupSearchLayout
        // passes that value to the search adapter.
        setup();
        setupSearchLayout();
    }

    private void setup() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = ActivityCompat.getDrawable(this, R.drawable.chat_list_divider_group_at);
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider);
        }

        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(linearLayoutManager);

        // Both extras default to 0, so a missing "account" extra takes the type-0 path.
        long conversationId = getIntent().getLongExtra("conversationId", 0);
        sChatAccount = getIntent().getIntExtra("account", 0);

        atAdapter = new ChatGroupAtAdapter(this, accounts, sChatAccount);
        atAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(atAdapter);

        SessionCache sessionCache = SessionCache.newCache();

        ArrayList<AllGroupMember.GroupMember> members = sessionCache.getGroupMemberList(sChatAccount, conversationId);

        // With an empty cache, the list stays empty until the task answers. For type 1 the cached
        // members are shown at once and a fresh fetch still runs; its result replaces the list,
        // because updateGroupMembers clears it first.
        if (members.isEmpty()) {
            getGroupSessionMembers(conversationId);
        } else {
            updateGroupMembers(sChatAccount, members);
            if (sChatAccount == 1) {
                getGroupSessionMembers(conversationId);
            }
        }
    }

    private void getGroupSessionMembers(long conversationId) {
        SessionMembersTask sessionMembersTask = SessionMembersTask.newTask();
        // A null task leaves the current list as it is. The account reported by the callback is
        // only logged by updateGroupMembers.
        sessionMembersTask.getSessionMembers(this, sChatAccount, conversationId, (account, task) -> {
            L.d(TAG, "getGroupSessionMembers %d: ", account);
            if (task == null) {
                return;
            }
            updateGroupMembers(account, task.getMemberList());

        });
    }

    private void setupSearchLayout() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        Drawable divider = ActivityCompat.getDrawable(this, R.drawable.chat_list_divider_group_at);
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider);
        }

        searchAdapter = new ChatGroupAtAdapter(this, searchResult, sChatAccount);
        // Both adapters share this activity as their click listener; onItemClick uses isSearchMode
        // to tell them apart.
        searchAdapter.setOnItemClickListener(this);

        searchRecyclerView.setLayoutManager(linearLayoutManager);
        searchRecyclerView.addItemDecoration(dividerItemDecoration);
        searchRecyclerView.setAdapter(searchAdapter);

        searchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onAfterTextChanged(final Editable s) {
                // The keyword is stored before search() runs because search() reads this field,
                // not the Editable.
                searchKeyword = s.toString();
                if (s.length() <= 0) {
                    searchRecyclerView.setVisibility(View.GONE);
                } else {
                    searchRecyclerView.setVisibility(View.VISIBLE);
                }
                search();
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus enters search mode and losing it leaves search mode, so focus
                // alone drives the page layout.
                if (hasFocus) {
                    changeMode(true);
                } else {
                    searchEdit.clearFocus();
                    changeMode(false);
                }
            }
        });
    }

    /**
     * 整个页面的搜索模式UI变化
     *
     * @param isSearchMode false: 正常模式，true: 搜索模式
     */
    private void changeMode(boolean isSearchMode) {

        this.isSearchMode = isSearchMode;
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);

        actionBar.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        searchView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);

        btnCancelSearch.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);

        // In search mode the action bar is hidden, so the search bar gets top padding equal to the
        // status-bar height and sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            searchBar.setPadding(0, isSearchMode ? StatusBarUtil.statusBarHeight(this) : 0, 0, 0);
        }

        Common.setStatusBar(this, !this.isSearchMode);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // The position refers to the list that was clicked, so isSearchMode must match the visible
        // list or the wrong member is returned.
        Object account;
        if (isSearchMode) {
            account = searchResult.get(position);
        } else {
            account = accounts.get(position);
        }

        Intent intent = new Intent();

        // Contacts are returned without a check. A User is returned only if canAt accepts it; the
        // "ALL" User always passes, and others need a positive IM user id.
        if (account instanceof UCMContactAccount) {
            intent.putExtra("account", (UCMContactAccount) account);
        } else if (account instanceof User) {
            User user = (User) account;
            if (canAt(user)) {
                intent.putExtra("account", user);
            } else {
                Toast.makeText(this, getString(R.string.chat_contact_not_chat), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * The branch is chosen by sChatAccount; the account argument is only used in the log line.
     */
    private void updateGroupMembers(int account, List<AllGroupMember.GroupMember> members) {
        L.d(TAG, "updateGroupMembers account: %d, members size: %d", account, members.size());
        accounts.clear();
        if (sChatAccount == 0) {
            for (AllGroupMember.GroupMember member : members) {
                long accountId = ContactHelper.safeLong(member.getAccount());
                boolean isMe = ChatManager.newInstance().isMe(accountId);
                if (member.isGroupOwner()) {
                    ownerUserId = accountId;
                }
                // The owner id is recorded even when the owner is the current user; only then is
                // the entry skipped.
                if (isMe && member.isGroupOwner()) {
                    continue;
                }
                // Members with no cached IM contact are dropped, and so is any contact whose user
                // id is the current user.
                UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(accountId);
                if (contactAccount != null && !ChatManager.newInstance().isMe(contactAccount.getUser_id())) {
                    accounts.add(contactAccount);
                }
            }

            UCMContactAccount account_ALL = new UCMContactAccount();
            account_ALL.setFullname(getString(R.string.chat_group_at_all));
            account_ALL.setAccount_type("ALL");

            // The "ALL" pseudo-contact is inserted at index 0 after the loop, so it always comes
            // first.
            accounts.add(0, account_ALL);
        } else if (sChatAccount == 1) {
            Map<String, AllGroupMember.GroupMember> groupMemberMap = new HashMap<>();
            for (AllGroupMember.GroupMember member : members) {
                // Keys are extensions; if two members share an extension, the later one replaces
                // the earlier.
                groupMemberMap.put(member.getExtension(), member);
            }
            LineObj line = LineStatusBase.instance().getActiveLine();
            if (line != null && line.getUserList() != null) {
                // The list is copied before iterating, but only the list is copied. The User
                // objects are shared with the line, so setImUserId below changes them too.
                List<User> userList = new ArrayList<>(line.getUserList());
                for (User user : userList) {
                    if (isMe(user)) {
                        L.d(TAG, "the user is me");
                        continue;
                    }


                    String extension = user.getExtension();
                    String displayName = user.getRealExt();
                    boolean matchMember = false;
                    // Lookup by real extension is retried without the dial prefix: with prefix
                    // "9", "91001" is tried first, then "1001". A hit counts only if the contact's
                    // extension is a key in the member map; that extension then replaces the
                    // user's own.
                    if (IMSDK.instance(this).getInfo(0) != null) {
                        UCMContactAccount ucmContactAccount = ContactCache.newCache().getUcmAccountMap().get(displayName);
                        String dialPrefix = ContactCache.newCache().getMeAccount().getDialPrefix();
                        // retry the lookup without the dial prefix
                        if (ucmContactAccount == null && displayName.startsWith(dialPrefix)) {
                            String subDisplay = displayName.substring(dialPrefix.length());
                            L.d_debug(TAG, "sub: %s", subDisplay);
                            ucmContactAccount = ContactCache.newCache().getUcmAccountMap().get(subDisplay);
                        }
                        matchMember = (ucmContactAccount != null && groupMemberMap.containsKey(ucmContactAccount.getExtension()));
                        if (matchMember) {
                            extension = ucmContactAccount.getExtension();
                        }
                    }

                    // A member is found by extension first, then by real extension. The IM id is
                    // copied to the user only if the user's endpoint allows chat.
                    if (groupMemberMap.containsKey(extension) || groupMemberMap.containsKey(displayName) || matchMember) {
                        AllGroupMember.GroupMember member = groupMemberMap.get(extension);
                        if (member == null) {
                            member = groupMemberMap.get(displayName);
                        }
                        if (member != null && isChatEnabled(user)) {
                            user.setImUserId(member.getAccount());
                        }
                    }
                    // The clone goes into the list after the IM id is set, so canAt sees that id;
                    // users without a positive IM id are left out.
                    User copy = user.clone();
                    if (canAt(copy)) {
                        accounts.add(copy);
                    }
                }
            }

            // Extension "ALL" is the marker that canAt accepts unconditionally.
            User account_ALL = new User();
            account_ALL.setDisplayText(getString(R.string.chat_group_at_all));
            account_ALL.setExtension("ALL");

            accounts.add(0, account_ALL);

        }

        L.i(TAG, "accounts size: %d", accounts.size());

        // The owner id is passed before the refresh so the redrawn rows can use it.
        atAdapter.setOwnerUserId(ownerUserId);

        atAdapter.notifyDataSetChanged();
    }

    /**
     * With an endpoint, only the types "waveapp" and "gswave" count. Without one, extensions
     * starting with "conf" or "anonymous" count. A null user counts as not enabled.
     */
    private boolean isChatEnabled(User user) {
        boolean chatEnabled = false;
        if (user != null) {
            String extension = user.getExtension();
            Endpoint endpoint = user.getEndpoint();
            L.d(TAG, "isChatEnabled extension: %s", extension);
            if (endpoint != null) {
                String type = endpoint.getType();
                L.d(TAG, "isChatEnabled type: %s", type);
                chatEnabled = "waveapp".equals(type) || "gswave".equals(type);
            } else if (extension.startsWith("conf") || extension.startsWith("anonymous")) {
                chatEnabled = true;
            }
        }
        return chatEnabled;
    }

    /**
     * Besides the user's own flag, the user's real extension is compared with our dial prefix plus
     * extension: prefix "9" and extension "1001" give "91001". That comparison happens only when
     * IMSDK returns info for index 0.
     */
    private boolean isMe(User user) {
        if (user.isMe()) {
            return true;
        }
        if (IMSDK.instance(this).getInfo(0) != null) {
            UCMContactAccount me = ContactCache.newCache().getMeAccount();
            String extension = me.getDialPrefix() + me.getExtension();
            String number = user.getRealExt();
            return extension.equals(number);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
            finish();
        } else if (v.getId() == R.id.tv_cancel_search || v.getId() == R.id.search_mask) {
            // Cancelling search hides the keyboard, empties the keyword and drops focus, which is
            // the event that makes the focus listener leave search mode.
            Common.hiddenInputSoft(this, searchEdit);
            searchEdit.setText("");
            searchEdit.clearFocus();

        }
    }

    @SuppressWarnings("unchecked")
    private void search() {

        // An empty keyword empties the results and hides the "no result" label, so nothing stale
        // is left on show.
        if (TextUtils.isEmpty(searchKeyword)) {
            searchResult.clear();
            searchAdapter.setSearchKeyword(searchKeyword);
            searchAdapter.notifyDataSetChanged();
            noSearchResult.setVisibility(View.GONE);
            return;
        }
        searchResult.clear();
        for (int i = 0; i < accounts.size(); i++) {
            Object account = accounts.get(i);
            // Contacts are matched on extension and on the name built by ContactHelper. Users are
            // matched on extension and display text. A contact whose extension or name is null is
            // matched as if that value were empty.
            if (account instanceof UCMContactAccount) {
                UCMContactAccount ucmContactAccount = (UCMContactAccount) account;
                String ext = ucmContactAccount.getExtension();
                String fullName = ContactHelper.fullName(this, ucmContactAccount);
                if (TextUtils.isEmpty(ext)) {
                    ext = "";
                }
                if (TextUtils.isEmpty(fullName)) {
                    fullName = "";
                }
                // Spaces are removed and case is lowered on both sides, so "Al ex" matches the
                // keyword "alex", and the keyword "al ex" matches "Alex".
                ext = ext.replace(" ", "").toLowerCase();
                fullName = fullName.replace(" ", "").toLowerCase();
                String keyword = searchKeyword.replace(" ", "").toLowerCase();
                // A plain substring test: the keyword "al" matches the "ALL" User through its
                // extension "all", as well as any name containing "al".
                if (ext.contains(keyword) || fullName.contains(keyword)) {
                    searchResult.add(ucmContactAccount);
                }
            } else if (account instanceof User) {
                User user = (User) account;
                String ext = user.getExtension();
                String fullName = user.getDisplayText();
                if (TextUtils.isEmpty(ext)) {
                    ext = "";
                }
                if (TextUtils.isEmpty(fullName)) {
                    fullName = "";
                }
                ext = ext.replace(" ", "").toLowerCase();
                fullName = fullName.replace(" ", "").toLowerCase();
                String keyword = searchKeyword.replace(" ", "").toLowerCase();
                if (ext.contains(keyword) || fullName.contains(keyword)) {
                    searchResult.add(user);
                }
            }
        }
        // The adapter receives the raw keyword, spaces and case included, while matching used the
        // normalized form.
        searchAdapter.setSearchKeyword(searchKeyword);
        searchAdapter.notifyDataSetChanged();

        // The label appears only when a non-empty keyword matched nothing.
        noSearchResult.setVisibility(searchResult.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private boolean canAt(User user) {
        // The "ALL" entry is accepted without an IM id.
        if ("ALL".equals(user.getExtension())) {
            return true;
        }
        String imUserId = user.getImUserId();
        L.d(TAG, "imUserId: %s", imUserId);
        if (TextUtils.isEmpty(imUserId)) {
            return false;
        }
        // If parsing throws, userId stays 0, so an empty, zero, negative or unparsable id all
        // yield false.
        long userId = 0;
        try {
            userId = ContactHelper.safeLong(imUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId > 0;
    }

    @Override
    public void onLogout(int account) {
        super.onLogout(account);
        // Only a logout of account 1 closes the screen; other accounts get just the base handling.
        if (account == 1) {
            L.i(TAG, "exit the conference");
            finish();
        }

    }
}
