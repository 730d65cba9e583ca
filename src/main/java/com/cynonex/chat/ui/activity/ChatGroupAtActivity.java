/*
 * Lets the user pick one group member to @-mention and hands that choice back to the caller
 * through setResult under the extra "account". start launches the screen for a result with a
 * conversation id and an account number. setup reads both, then either uses the members
 * ChatManager already holds or requests them, and onGroupMembers rebuilds the shared accounts list
 * in both cases. For account 0 the list holds contact-cache entries, for account 1 the active
 * line's conference participants, each headed by a synthetic "ALL" entry. A search overlay filters
 * the same list into searchResult, and onItemClick reads from whichever list the current mode
 * shows.
 */
package com.cynonex.chat.ui.activity;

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

import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.ChatGroupAtAdapter;
import com.cynonex.chat.ui.widget.ClearEditText;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.entity.xml.ConferenceInfo;
import com.cynonex.wave.ucm.entity.xml.User;
import com.garnelio.phone.base.LineObj;
import com.garnelio.phone.base.LineStatusBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as its own listener: list rows from both adapters report to onItemClick, and the cancel
 * controls report to onClick.
 */
public class ChatGroupAtActivity extends ChatBaseActivity implements OnItemClickListener, View.OnClickListener {
    public static final String TAG = "ChatGroupAtActivity";
    private ChatGroupAtAdapter atAdapter;
    private RecyclerView recyclerView;
    private View searchBar, actionBar;
    /**
     * Owner's user id, set only in the account 0 branch and passed to atAdapter after each
     * rebuild; it stays 0 until an owner member is seen.
     */
    private long ownerUserId;

    /**
     * Holds UCMContactAccount entries for account 0 or User entries for account 1, with the "ALL"
     * entry at index 0; atAdapter shows this same list, so every edit is followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<? super Object> accounts = new ArrayList<>();

    /**
     * Conference participants keyed by real extension, or by extension when that is empty; rebuilt
     * from scratch by getConferenceMembers.
     */
    private final Map<String, User> confUsers = new ConcurrentHashMap<>();

    private RecyclerView searchRecyclerView;
    private ClearEditText searchEdit;
    private TextView btnCancelSearch, noSearchResult;

    private String searchKeyword;
    private ChatGroupAtAdapter searchAdapter;
    /**
     * Subset of accounts matching searchKeyword, shown by searchAdapter; onItemClick indexes it
     * while isSearchMode is true.
     */
    private final ArrayList searchResult = new ArrayList();

    private View searchView;

    /**
     * Decides which list onItemClick indexes, so it must match the list actually on screen; only
     * changeMode sets it.
     */
    private boolean isSearchMode;

    /**
     * Conference participants matched to a group member; besides "ALL", canAt accepts only users
     * whose extension appears here.
     */
    private final ArrayList<User> atUsers = new ArrayList<>();

    /**
     * The two extras written here are the only inputs setup reads; the chosen member comes back in
     * onActivityResult of the caller under requestCode.
     */
    public static void start(Activity activity, int account, long conversationId, int requestCode) {
        Intent intent = new Intent(activity, ChatGroupAtActivity.class);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("account", account);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_chat_group_at);
        setImmersionMode();
        findView();
    }

    /**
     * Replaces the back arrow with a text cancel button. setup must run before setupSearchLayout
     * because the search adapter is built with sChatAccount, which setup reads from the intent.
     */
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
        TextView title = findViewById(R.id.tv_actionbar_title);
        TextView cancel = findViewById(R.id.tv_cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(this);
        title.setText(getString(R.string.chat_at_choose_member));
        setup();
        setupSearchLayout();
    }

    private void setup() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration decoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        Drawable divider = ActivityCompat.getDrawable(this, R.drawable.chat_list_divider_group_at);
        if (divider != null) {
            decoration.setDrawable(divider);
        }
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        // A missing extra yields conversation id 0 and account 0.
        long conversationId = getIntent().getLongExtra("conversationId", 0);
        sChatAccount = getIntent().getIntExtra("account", 0);

        atAdapter = new ChatGroupAtAdapter<>(this, accounts, sChatAccount);
        atAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(atAdapter);

        List<AllGroupMember.GroupMember> members;
        // The account number picks the ChatManager source: getGroupMembers for 0, getGroupUsers
        // for any other value.
        if (sChatAccount == 0) {
            members = (List<AllGroupMember.GroupMember>) ChatManager.newInstance().getGroupMembers(conversationId);
        } else {
            members = (List<AllGroupMember.GroupMember>) ChatManager.newInstance().getGroupUsers(conversationId);
        }

        // Members not cached yet: request them, the result arrives in onGroupMembers
        if (members.isEmpty()) {
            ChatManager.newInstance().getGroupSessionMembers(sChatAccount, conversationId);
        } else {
            // Cached members go through the same callback a fresh request would trigger, so both
            // paths build the list identically.
            onGroupMembers(sChatAccount, members);
        }
    }

    private void setupSearchLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration decoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        Drawable divider = ActivityCompat.getDrawable(this, R.drawable.chat_list_divider_group_at);
        if (divider != null) {
            decoration.setDrawable(divider);
        }
        searchAdapter = new ChatGroupAtAdapter(this, searchResult, sChatAccount);
        searchAdapter.setOnItemClickListener(this);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.addItemDecoration(decoration);
        searchRecyclerView.setAdapter(searchAdapter);
        searchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus switches to search mode; losing it clears focus and restores the
                // normal list.
                if (hasFocus) {
                    changeMode(true);
                } else {
                    searchEdit.clearFocus();
                    changeMode(false);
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
                // Every edit re-runs the full filter; an empty box hides the results list, and
                // search() empties it.
                searchKeyword = s.toString();
                if (s.length() > 0) {
                    searchRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    searchRecyclerView.setVisibility(View.GONE);
                }
                search();
            }
        });
    }

    /**
     * Besides swapping the action bar for the search overlay, it toggles the status bar through
     * Common with the opposite flag.
     */
    private void changeMode(boolean isSearchMode) {
        this.isSearchMode = isSearchMode;
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        actionBar.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        searchView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        btnCancelSearch.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        // In search mode the search bar is padded down by the status bar height so it is not drawn
        // under the status bar; leaving search mode resets the padding to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            searchBar.setPadding(0, isSearchMode ? StatusBarUtil.statusBarHeight(this) : 0, 0, 0);
        }
        Common.setStatusBar(this, !this.isSearchMode);
    }

    @Override
    public void onItemClick(View view, int position) {
        Object object;
        // position belongs to the adapter that was clicked, so the list must be chosen by mode;
        // mixing them up would return the wrong member or overrun the shorter list.
        if (isSearchMode) {
            object = searchResult.get(position);
        } else {
            object = accounts.get(position);
        }
        Intent intent = new Intent();
        if (object instanceof UCMContactAccount) {
            intent.putExtra("account", (UCMContactAccount) object);
        } else if (object instanceof User) {
            User user = (User) object;
            // Conference participants never matched to a group member still appear in the list,
            // but picking one only shows a toast and keeps the screen open.
            if (!canAt(user)) {
                Toast.makeText(this, getString(R.string.chat_user_can_at), 0).show();
                return;
            }
            intent.putExtra("account", user);
        }
        // "ALL" is returned like any other entry; the caller tells it apart by account type or
        // extension "ALL".
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onGroupMembers(int account, List<AllGroupMember.GroupMember> members) {
        super.onGroupMembers(account, members);

        // Clearing first keeps repeated callbacks from stacking duplicate rows.
        accounts.clear();

        if (sChatAccount == 0) {
            for (AllGroupMember.GroupMember member : members) {
                long userId = Long.parseLong(member.getAccount());
                boolean isMe = ChatManager.newInstance().isMe(userId);
                // The owner id is recorded before the self-owner skip, so ownerUserId is set even
                // when the current user owns the group.
                if (member.isGroupOwner()) {
                    ownerUserId = userId;
                }
                if (isMe && member.isGroupOwner()) {
                    continue;
                }
                // Members with no cached IM contact are left out of the list.
                UCMContactAccount contactAccount = (UCMContactAccount) ContactCache.newCache().getImAccounts().get(userId);

                // Excludes the current user by the contact's own id, which also drops a self entry
                // that is not the owner.
                if (contactAccount != null && !ChatManager.newInstance().isMe(contactAccount.getUser_id())) {
                    accounts.add(contactAccount);
                }
            }

            UCMContactAccount allAccount = new UCMContactAccount();
            allAccount.setFullname(getString(R.string.chat_group_at_all));
            allAccount.setAccount_type("ALL");
            // Inserted after the loop so it always sits at position 0, above every member.
            accounts.add(0, allAccount);
        } else if (sChatAccount == 1) {
            // Fills accounts with every conference participant first; the loop below only removes
            // the current user and tags matches.
            getConferenceMembers();
            for (AllGroupMember.GroupMember member : members) {
                String extension = member.getExtension();
                long userId = Long.parseLong(member.getAccount());
                // Direct match: the member's extension equals a participant's real extension or
                // plain extension key.
                if (confUsers.containsKey(extension)) {
                    boolean isMe = IMSDK.instance(this).getUserId(sChatAccount).longValue() == userId;
                    User confUser = confUsers.get(extension);
                    if (isMe) {
                        // The current user is dropped from the list rather than tagged, so nobody
                        // can mention themselves.
                        accounts.remove(confUser);
                        continue;
                    }
                    if (confUser != null) {
                        confUser.setImUserId(member.getAccount());
                        atUsers.add(confUser);
                        setUserId(extension, member.getAccount());
                    }
                } else {
                    // Fallback match through the cached contact's prefixed extension, for members
                    // whose own extension is not a key in confUsers.
                    UCMContactAccount contactAccount = (UCMContactAccount) ContactCache.newCache().getImAccounts().get(userId);
                    if (contactAccount != null) {
                        boolean isMe = IMSDK.instance(this).getUserId(sChatAccount).longValue() == userId;
                        String mExtension = ContactHelper.getPrefixExtension(contactAccount);
                        User confUser = confUsers.get(mExtension);
                        if (confUser != null) {
                            if (isMe) {
                                accounts.remove(confUser);
                                continue;
                            }
                            confUser.setImUserId(member.getAccount());
                            atUsers.add(confUser);
                            // Passes mExtension, the key the match was found by, so setUserId
                            // tags that entry's duplicates.
                            setUserId(mExtension, member.getAccount());
                        }
                    }
                }
            }

            // Its extension "ALL" is what canAt accepts without a match. Adding it after the loop
            // means setUserId never meets it.
            User user = new User();
            user.setDisplayText(getString(R.string.chat_group_at_all));
            user.setExtension("ALL");
            accounts.add(0, user);

        }
        L.i(TAG, "accounts size: %d", accounts.size());
        atAdapter.setOwnerUserId(ownerUserId);
        atAdapter.notifyDataSetChanged();
    }

    /**
     * With no active line or no conference info, confUsers and the participant rows stay empty, so
     * only "ALL" is listed.
     */
    private void getConferenceMembers() {
        confUsers.clear();
        LineObj activeLine = LineStatusBase.instance().getActiveLine();
        if (activeLine != null) {
            ConferenceInfo conferenceInfo = activeLine.getConferenceInfo();
            if (conferenceInfo != null) {
                List<User> users = conferenceInfo.getUsers();
                for (User user : users) {
                    String realExt = user.getRealExt();
                    String ext = user.getExtension();
                    // Example: realExt "2001" with extension "1001" is keyed "2001"; an empty
                    // realExt is keyed "1001". A later participant with the same key replaces the
                    // earlier one in the map, but both stay in accounts.
                    if (!TextUtils.isEmpty(realExt)) {
                        confUsers.put(realExt, user);
                    } else {
                        confUsers.put(ext, user);
                    }
                    accounts.add(user);
                }
            }
        }
        L.i(TAG, "conference users size: %d", confUsers.size());
    }

    @Override
    public void onClick(View v) {
        // The cancel-search controls hide the keyboard, empty the box and drop focus; the listener
        // set in setupSearchLayout then leaves search mode.
        if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_cancel_search || v.getId() == R.id.search_mask) {
            Common.hiddenInputSoft(this, searchEdit);
            searchEdit.setText("");
            searchEdit.clearFocus();
        }
    }

    /**
     * Matches when the keyword, lowercased, is a substring of the extension or display name with
     * spaces removed and lowercased. Example: keyword "Ann" against name "Ann Lee" compares "ann"
     * with "annlee" and matches. Null fields count as empty strings. Only UCMContactAccount and
     * User entries are considered.
     */
    private void search() {
        if (TextUtils.isEmpty(searchKeyword)) {
            searchResult.clear();
            searchAdapter.setSearchKeyword(searchKeyword);
            searchAdapter.notifyDataSetChanged();
            noSearchResult.setVisibility(View.GONE);
            return;
        }
        searchResult.clear();
        for (int i = 0; i < accounts.size(); i++) {
            Object object = accounts.get(i);

            if (object instanceof UCMContactAccount) {
                UCMContactAccount account = (UCMContactAccount) object;
                String extNum = account.getExtension();
                String displayText = ContactHelper.fullName(this, account);
                if (TextUtils.isEmpty(extNum)) {
                    extNum = "";
                }
                if (TextUtils.isEmpty(displayText)) {
                    displayText = "";
                }
                extNum = extNum.replace(" ", "");
                displayText = displayText.replace(" ", "");
                extNum = extNum.toLowerCase();
                displayText = displayText.toLowerCase();

                if (extNum.contains(searchKeyword.toLowerCase()) || displayText.contains(searchKeyword.toLowerCase())) {
                    searchResult.add(account);
                }
            } else if (object instanceof User) {
                User user = (User) object;
                String extension = user.getExtension();
                String displayText = user.getDisplayText();
                if (TextUtils.isEmpty(extension)) {
                    extension = "";
                }
                if (TextUtils.isEmpty(displayText)) {
                    displayText = "";
                }
                extension = extension.replace(" ", "");
                displayText = displayText.replace(" ", "");
                extension = extension.toLowerCase();
                displayText = displayText.toLowerCase();

                if (extension.contains(searchKeyword.toLowerCase()) || displayText.contains(searchKeyword.toLowerCase())) {
                    searchResult.add(user);
                }
            }
        }
        searchAdapter.setSearchKeyword(searchKeyword);
        searchAdapter.notifyDataSetChanged();
        // The empty-result notice shows only for a non-empty keyword with no matches.
        noSearchResult.setVisibility(searchResult.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares by extension only, so any participant sharing an extension with a matched one is
     * accepted too.
     */
    private boolean canAt(User user) {
        if ("ALL".equals(user.getExtension())) {
            return true;
        }
        for (int i = 0; i < atUsers.size(); i++) {
            User u = atUsers.get(i);
            if (user.getExtension().equals(u.getExtension())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tags every entry whose extension or real extension equals the key. Each entry is cast to
     * User, so it must only run while accounts holds User entries, as in the account 1 branch
     * before "ALL" is added.
     */
    public void setUserId(String extension, String userId) {
        L.d(TAG, " **********  88888888888  ******** ");
        for (int i = 0; i < accounts.size(); i++) {
            User user = (User) accounts.get(i);
            if (TextUtils.equals(user.getExtension(), extension) || TextUtils.equals(user.getRealExt(), extension)) {
                L.d(TAG, "extension: %s, userId: %s", extension, userId);
                ((User) accounts.get(i)).setImUserId(userId);
            }
        }
    }

    @Override
    public void onLogout(int err) {
        super.onLogout(err);
        // Only error code 1 closes the screen; other codes go only to the base class handling.
        if (err == 1) {
            L.i(TAG, "exit the conference");
            finish();
        }
    }
}
