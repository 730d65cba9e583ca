/*
 * Builds the invite screen: a favorites list, rows that send the host InviteActivity to other
 * invite pages, and a search box whose text goes to ContactComponent. Matches come back through
 * onSearchResult, and update fills the search adapter with them. Search state lives in
 * isSearchMode and key. Focusing the box turns search mode on; the cancel button, the mask, onStop
 * or hiding the fragment turn it off. findView registers the chat, favorites and search listeners
 * and onDestroy removes them, while onHiddenChanged also toggles the search listener. A check in
 * either adapter comes back through onCheckedChange, which redraws both lists.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.OnContactSearchListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseFavoriteContactChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.view.UCMActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteFragment<T> extends InviteBaseFragment implements View.OnClickListener, IInviteChangeListener<T>, OnContactSearchListener, OnEnterpriseFavoriteContactChangedListener {
    private static final String TAG = "InviteFragment";

    boolean hasScroll = false;

    /**
     * Host captured in onAttach; onClick casts it to InviteActivity, so any other host throws
     * ClassCastException on those clicks.
     */
    private Activity act;

    private UCMActionBar actionBar;
    private View mDividerView;
    private ClearEditText searchView;
    private TextView btnCancelSearch;
    private ListView listView;
    private View searchMask;
    private LinearLayout layoutSearchList;
    private InviteAdapter adapter;
    private InviteAdapter favoriteAdapter;
    private TextView noSearchResult;
    /**
     * Trimmed search text, compared against names and numbers in update and reset to "" when
     * search mode ends.
     */
    private String key;
    /**
     * True from search-box focus until cancel; onSearchResult drops results while it is false, so
     * a late result cannot reopen the list after a cancel.
     */
    private boolean isSearchMode;
    private InviteListView mListView;
    private TextView tvFavorite;
    private View favoriteLine;
    private View bottomLine;
    private View layoutPhoneContact;
    private View chatItemView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.act = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite, container, false);
        setSpace(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findView(view);
    }

    private void findView(View root) {
        actionBar = root.findViewById(R.id.actionBar);
        mDividerView = root.findViewById(R.id.divider);
        layoutSearchList = root.findViewById(R.id.layout_search_result);
        searchView = root.findViewById(R.id.search_input);
        btnCancelSearch = root.findViewById(R.id.btn_cancel_search);
        noSearchResult = root.findViewById(R.id.no_search_result);
        listView = root.findViewById(R.id.listView);
        searchMask = root.findViewById(R.id.search_mask);
        mListView = root.findViewById(R.id.mainListView);
        tvFavorite = root.findViewById(R.id.tv_favorite);
        favoriteLine = root.findViewById(R.id.line1);
        bottomLine = root.findViewById(R.id.line_bottom);
        layoutPhoneContact = root.findViewById(R.id.layout_phone_contact);
        chatItemView = root.findViewById(R.id.layout_invite_chat_group);
        View layoutTeleconference = root.findViewById(R.id.layout_invite_email);
        TextView tvTeleconference = root.findViewById(R.id.tv_item_email);
        // The email/teleconference row appears only for schedule invites or audio invites.
        layoutTeleconference.setVisibility((InviteManager.newInstance().isScheduleInvite() || InviteManager.newInstance().isAudio()) ? View.VISIBLE : View.GONE);
        // The same condition is rebuilt in onClick, so label, icon and target page agree; a public
        // audio schedule gets the meeting label, meeting icon and page 5.
        boolean showTeleconference = (ScheduleParameter.newInstance().isPublic() && ScheduleParameter.newInstance().isAudio()) || InviteManager.newInstance().isAudio();
        tvTeleconference.setText(getString(showTeleconference ? R.string.schedule_remote_meeting : R.string.schedule_invite_email));
        Drawable teleconferenceDrawable = ActivityCompat.getDrawable(getActivity(), showTeleconference ? R.mipmap.ic_contacts_icon_meeting : R.mipmap.ic_schedule_invite_email);
        Drawable drawable = ActivityCompat.getDrawable(getActivity(), R.mipmap.arrow);

        // setCompoundDrawablesRelative draws with each drawable's bounds, so intrinsic bounds are
        // set first or the icons draw at zero size.
        if (null != teleconferenceDrawable) {
            teleconferenceDrawable.setBounds(0, 0, teleconferenceDrawable.getIntrinsicWidth(), teleconferenceDrawable.getIntrinsicHeight());
        }

        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        tvTeleconference.setCompoundDrawablesRelative(teleconferenceDrawable, null, drawable, null);
        tvTeleconference.setOnClickListener(this);

        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setTitle(getActionbarTitle());
        actionBar.setLeftOption(R.mipmap.icon_back_black, view -> getActivity().onBackPressed());

        // The adapters are built on act, so this needs onAttach to have run, which the fragment
        // lifecycle guarantees before onViewCreated.
        adapter = new InviteAdapter(act);
        adapter.setSearchMode(1);
        adapter.setInviteChangeListener(this);
        listView.setAdapter(adapter);


        TextView tvItemFromPhone = root.findViewById(R.id.tv_item_phone);
        tvItemFromPhone.setOnClickListener(this);

        root.findViewById(R.id.tv_item_enterprise).setOnClickListener(this);
        root.findViewById(R.id.tv_item_chat).setOnClickListener(this);
        btnCancelSearch.setOnClickListener(this);
        searchMask.setOnClickListener(this);

        // Listeners registered from here are removed in onDestroy.
        setupSearchView();
        showFavoriteAccounts();
        addChatMessageListener();
    }

    private void addChatMessageListener() {
        ChatManager.newInstance().registerChatMessageListener(chatMessageListener);
    }

    private void showFavoriteAccounts() {
        // Registered before the load so its result reaches onEnterpriseFavoriteContactChanged; if
        // that arrives before favoriteAdapter exists, favoriteAccounts is still filled and
        // onResume pushes it to the adapter.
        ContactComponent.newInstance().registerEnterpriseFavoriteContactChangedListener(this);
        ContactComponent.newInstance().registerContactSearchListener(this);
        ContactComponent.newInstance().loadEnterpriseFavoriteContact();

        favoriteAdapter = new InviteAdapter(act);
        favoriteAdapter.setSelected(true);
        favoriteAdapter.setSearchMode(3);
        favoriteAdapter.setInviteChangeListener(this);
        mListView.setAdapter(favoriteAdapter);
    }

    private void setupSearchView() {
        // Returning true consumes every Enter key event, so searching is driven only by text
        // changes.
        searchView.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);
        searchView.setHint(getString(InviteManager.newInstance().isChat() ? R.string.invite_search_hint_company : R.string.invite_search_hint));

        searchView.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(TAG, "onFocusChange: " + hasFocus);
                // Losing focus hides only the mask; search mode stays on and the cancel button
                // stays visible.
                if (hasFocus) {
                    changeSearchMode(true);
                } else {
                    searchMask.setVisibility(View.GONE);
                    searchView.clearFocus();
                }
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                Log.i(TAG, "onAfterTextChanged: " + s);
                key = s.toString().trim();
                // An empty key while searching hides the results and shows the mask again; outside
                // search mode (the setText("") in changeSearchMode) it falls to the else branch,
                // which skips the search and just resets the adapter's key.
                if (TextUtils.isEmpty(key) && isSearchMode) {
                    layoutSearchList.setVisibility(View.GONE);
                    searchMask.setVisibility(View.VISIBLE);
                    updateCheckedFavorites();
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        searchContact();
                    }
                    if (adapter != null) {
                        adapter.setSearchKey(key);
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "onScrollStateChanged: " + scrollState + ", hasScroll: " + hasScroll);
                // 1 and 2 are SCROLL_STATE_TOUCH_SCROLL and SCROLL_STATE_FLING, so the keyboard
                // closes as soon as the user drags or flings the results.
                if (scrollState == 2 || scrollState == 1) {
                    Common.hideSoft(act);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes everything that can change while away; hidePhoneContact runs after
        // checkUserPermission so chat mode hides the phone row even when permission is granted.
        checkUserPermission();
        updateCheckedIds();
        updateCheckedFavorites();
        hidePhoneContact();
        setupChatGroupItem();
    }

    @Override
    public void onStop() {
        super.onStop();
        L.i(TAG, "onStop");
        // Leaving the screen always drops search mode and the keyboard.
        closeSearch();
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onFailed(int errorCode, String message) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the mask ends search the same way as the cancel button.
        if (id == R.id.btn_cancel_search || id == R.id.search_mask) {
            Log.i(TAG, "onClick: cancel search ");
            changeSearchMode(false);
        } else if (id == R.id.tv_item_enterprise) {
            ((InviteActivity) act).switchFragment(2);
        } else if (id == R.id.tv_item_phone) {
            ((InviteActivity) act).switchFragment(3);
        } else if (id == R.id.tv_item_email) {
            // Recomputed at click time, with the same condition as in findView.
            boolean showTeleconference = (ScheduleParameter.newInstance().isAudio() && ScheduleParameter.newInstance().isPublic()) || InviteManager.newInstance().isAudio();
            ((InviteActivity) act).switchFragment(showTeleconference ? 5 : 6);
        } else if (id == R.id.tv_item_chat) {
            ((InviteActivity) act).switchFragment(8);
        }
    }

    private void changeSearchMode(boolean isSearch) {
        Log.i(TAG, "changeSearchMode: " + isSearch);
        // Set before setText("") below so the resulting onAfterTextChanged sees search mode off
        // and does not start a search.
        isSearchMode = isSearch;

        searchMask.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        actionBar.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        mDividerView.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        btnCancelSearch.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        if (!isSearch) {
            Common.hideSoft(getActivity());
            layoutSearchList.setVisibility(View.GONE);
            searchView.clearFocus();
            searchView.setText("");
            key = "";
        }
    }

    private void closeSearch() {
        changeSearchMode(false);
        Common.hideSoft(act);
    }

    private void searchContact() {
        Log.i(TAG, "searchContact: ");
        // Results come back through onSearchResult, which ignores them unless isSearchMode is
        // still true.
        ContactComponent.newInstance().searchContact(key, !InviteManager.newInstance().isChat());
    }

    /**
     * Replaces allAccounts and allContacts with the search result, then works out whether the key
     * exactly matches an entry.
     */
    private void update(List<UCMContactAccount> accounts, List<UCMContactInfo> contacts, Map<String, int[]> accountIndexMap, Map<String, int[]> contactIndexMap) {
        allAccounts.clear();
        allContacts.clear();
        allAccounts.addAll(accounts);
        allContacts.addAll(contacts);

        // Case-insensitive exact match on full name or extension; key "1001" matches extension
        // "1001", not "10012".
        boolean hasKey = false;
        for (int i = 0; i < allAccounts.size(); i++) {
            UCMContactAccount account = allAccounts.get(i);
            String displayName = account.getFullname().toUpperCase();
            String phoneNum = account.getExtension().toUpperCase();
            if (displayName.equals(key.toUpperCase()) || phoneNum.equals(key.toUpperCase())) {
                hasKey = true;
                break;
            }
        }

        // Contacts are scanned only if no account matched.
        if (!hasKey) {
            for (int i = 0; i < allContacts.size(); i++) {
                UCMContactInfo contactInfo = allContacts.get(i);
                String displayName = contactInfo.getDisplayName().toUpperCase();
                // Spaces are stripped from the stored number only, so "+1 555" matches key
                // "+1555"; the key itself is only trimmed.
                String phoneNum = contactInfo.getPhoneNumber().toUpperCase().replace(" ","");
                if (displayName.equals(key.toUpperCase()) || phoneNum.equals(key.toUpperCase())) {
                    hasKey = true;
                    break;
                }
            }
        }
        Log.i(TAG, "update hasKey: " + hasKey);
        // Only a numeric key passes the exact-match result on to the adapter
        boolean adapterHasKey = true;
        if (!InviteManager.newInstance().isChat()) {
            boolean matches = isMatches(key);
            // A numeric key with no exact match gets an external account with that key as
            // extension, section "#" and empty name, placed at index 0; key "5551234" with no
            // owner becomes the top row.
            if (!hasKey && matches) {
                UCMContactAccount account = new UCMContactAccount();
                account.setFullname("");
                account.setSection("#");
                account.setExtension(key);
                account.setExternal(true);
                allAccounts.add(0, account);
                Log.i(TAG, "update: Add account");
            }
            if (matches) {
                adapterHasKey = hasKey;
            }
        }

        // In chat mode phone contacts are dropped and the accounts go through
        // ContactHelper.filterLdap before display.
        if (InviteManager.newInstance().isChat()) {
            allContacts.clear();
            ContactHelper.filterLdap(allAccounts);
        }

        if (adapter != null) {
            adapter.setHasKey(adapterHasKey);
            adapter.setAccountIndexMap(accountIndexMap);
            adapter.setContactIndexMap(contactIndexMap);
            // The adapter gets an empty third list on each update.
            adapter.notifyDataSetChanged(allAccounts, allContacts, new ArrayList<>());
        }
    }

    @Override
    public void onCheckedChange(T t) {
        // Either adapter can report a check, so both are redrawn to keep the same entry's state in
        // step.
        updateInviteChecked(t);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (favoriteAdapter != null) {
            favoriteAdapter.notifyDataSetChanged();
        }
    }

    public boolean isMatches(String search) {
        // An empty or null key never counts as a number, so no synthetic account is added for it.
        if (TextUtils.isEmpty(search)) {
            return false;
        }
        // With matches() the whole key must be digits, optionally after one leading "+": "+86123"
        // and "123" pass, "12-3" and "+" fail.
        Pattern p = Pattern.compile("^\\+[0-9]\\d*|[0-9]\\d*");
        Matcher m = p.matcher(search);
        boolean matches = m.matches();
        Log.i(TAG, "isMatches: " + matches);
        return matches;
    }

    private void checkUserPermission() {
        boolean hasReadContactPermission = true;
        // Runtime permission checks exist only from Android M; older versions grant it at install,
        // so it counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasReadContactPermission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        }
        Log.i(TAG, "checkUserPermission: " + hasReadContactPermission);
        layoutPhoneContact.setVisibility(hasReadContactPermission ? View.VISIBLE : View.GONE);
    }

    /**
     * Latest favorites, cleared and refilled on each change and handed to favoriteAdapter by
     * updateCheckedFavorites.
     */
    ArrayList<UCMContactAccount> favoriteAccounts = new ArrayList<>();

    private void updateCheckedFavorites() {
        if (favoriteAdapter != null) {
            // The adapter gets favoriteAccounts itself plus two fresh empty lists.
            favoriteAdapter.notifyDataSetChanged(favoriteAccounts, new ArrayList<>(), new ArrayList<>());
        }
    }

    private void hidePhoneContact() {
        if (InviteManager.newInstance().isChat()) {
            layoutPhoneContact.setVisibility(View.GONE);
        }
    }

    private void setupChatGroupItem() {
        boolean isHasConversation = ChatManager.newInstance().getGroupConversations().size() > 0;
        boolean isChat = InviteManager.newInstance().isChat();
        // Hidden in chat mode or when there are no group conversations; with one group outside
        // chat mode it shows.
        chatItemView.setVisibility((!isHasConversation || isChat) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSearchResult(List<UCMContactAccount> accounts, List<UCMContactInfo> contactInfos, Map<String, int[]> accountIndexMap, Map<String, int[]> contactIndexMap) {
        if (!isSearchMode) {
            return;
        }
        update(accounts, contactInfos, accountIndexMap, contactIndexMap);
        // Outside chat mode a numeric key always yields at least the synthetic account, so the
        // empty message never shows for it.
        boolean result = allAccounts.size() != 0 || allContacts.size() != 0;
        Log.i(TAG, "updateSearchResult: " + result);
        noSearchResult.setVisibility(result ? View.GONE : View.VISIBLE);
        // Results replace the mask once data arrives.
        layoutSearchList.setVisibility(View.VISIBLE);
        searchMask.setVisibility(View.GONE);
    }

    /**
     * Each handled chat event re-runs setupChatGroupItem so the chat-group row follows the current
     * group conversation count.
     */
    ChatMessageListener chatMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onMessageReceived(int userId, HistoryMsg.MessageItem messageItem) {
            super.onMessageReceived(userId, messageItem);
            setupChatGroupItem();
        }

        @Override
        public void onDeleteGroup(int groupId, boolean exit) {
            super.onDeleteGroup(groupId, exit);
            setupChatGroupItem();
        }

        @Override
        public void onKickOutGroup(int groupId, String groupName) {
            super.onKickOutGroup(groupId, groupName);
            setupChatGroupItem();
        }
    };

    @Override
    public void onEnterpriseFavoriteContactChanged(List<UCMContactAccount> accounts) {
        // Logs the previous count, before the list is refilled.
        L.i(TAG, "favoriteAccounts size: %d", favoriteAccounts.size());
        if (InviteManager.newInstance().isChat()) {
            // In chat mode the incoming list goes through the same filterLdap step as search
            // results before it is copied.
            ContactHelper.filterLdap(accounts);
        }
        favoriteAccounts.clear();
        favoriteAccounts.addAll(accounts);
        boolean hasFavorite = favoriteAccounts.size() > 0;
        // The favorites divider shows only when there are no favorites; header, list and bottom
        // line show only when there are some.
        favoriteLine.setVisibility(hasFavorite ? View.GONE : View.VISIBLE);
        bottomLine.setVisibility(hasFavorite ? View.VISIBLE : View.GONE);
        tvFavorite.setVisibility(hasFavorite ? View.VISIBLE : View.GONE);
        mListView.setVisibility(hasFavorite ? View.VISIBLE : View.GONE);
        updateCheckedFavorites();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three listeners registered from findView.
        ChatManager.newInstance().unregisterChatMessageListener(chatMessageListener);
        ContactComponent.newInstance().unregisterEnterpriseFavoriteContactChangedListener(this);
        ContactComponent.newInstance().unregisterContactSearchListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "hidden: %s", hidden);
        // Hidden removes the search listener and shown adds it back, so a hidden page takes no
        // results.
        unregisterContactSearchListener(hidden);
        if (!hidden) {
            checkUserPermission();
            updateCheckedIds();
            updateCheckedFavorites();
            hidePhoneContact();
            setupChatGroupItem();
        } else {
            closeSearch();
        }
    }

    /**
     * true unregisters the search listener and false registers it.
     */
    private void unregisterContactSearchListener(boolean remove) {
        if (remove) {
            // unregisterContactSearchListener
            ContactComponent.newInstance().unregisterContactSearchListener(this);
        } else {
            // registerContactSearchListener
            ContactComponent.newInstance().registerContactSearchListener(this);
        }
    }
}
