/*
 * Lists the enterprise favorite contacts as targets for forwarding or sharing inside
 * ChatForwardActivity, with a search panel laid over the list and an optional multi-choice mode
 * with select all. Favorites arrive by callback: setupData registers this fragment with
 * ContactComponent and asks it to load, and onEnterpriseFavoriteContactChanged refills the
 * accounts list that the adapter draws from. Multi-choice is copied from the static
 * ChatForwardActivity.isMultiChoice when the view is built, on resume and when unhidden. Which
 * contacts are selected is kept by InviteComponent and the activity, so this fragment mostly
 * redraws after changes. onViewCreated must call parseArgs before findView, because findView reads
 * mIsShare to pick the title and whether the menu button shows.
 */
package com.cynonex.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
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

import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardUserListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.chat.ui.R;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatForwardAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatBaseFragment;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.OnEnterpriseFavoriteContactChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two click interfaces are implemented: onItemClick(View, int) handles taps in the favorites list,
 * and onItemClick(Object) handles taps on search results.
 */
public class ChatFavoritesFragment extends ChatBaseFragment
        implements OnItemClickListener, View.OnClickListener,
        OnEnterpriseFavoriteContactChangedListener, SearchView.OnItemClickListener {
    private static final String TAG = ChatFavoritesFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    private View searchBar;
    private View actionBar;
    private View selectAll;
    private TextView selectAllTv;
    private ImageButton btnMenu;
    private TextView mSearchCancel;
    private ClearEditText mSearchEdit;

    private ChatForwardAdapter<UCMContactAccount> chatForwardAdapter;
    /**
     * The adapter holds this same list instance, so it is only changed in place with clear and
     * addAll and never reassigned, or the adapter would keep drawing the old list.
     */
    private final List<UCMContactAccount> accounts = new ArrayList<>();

    /**
     * Local copy of the static ChatForwardActivity.isMultiChoice, refreshed in findView, onResume
     * and onHiddenChanged.
     */
    private boolean isMultiChoice;
    private boolean isSearchMode;
    private boolean mIsShare;
    private String searchKeyword;

    private SearchView mSearchTabView;

    private OnChatForwardListener onChatForwardListener;
    private OnChatForwardUserListener onChatForwardUserListener;
    /**
     * Toggled by the select all row and recomputed by checkSelectAll on resume while multi-choice
     * is on.
     */
    private boolean isSelectAll;

    /**
     * The flag is stored under the "isShare" key that parseArgs reads back. In share mode the
     * title differs, the menu button is hidden and updateButton does nothing.
     */
    public static ChatFavoritesFragment newInstance(boolean isShare) {
        ChatFavoritesFragment favoritesFragment = new ChatFavoritesFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShare", isShare);
        favoritesFragment.setArguments(args);
        return favoritesFragment;
    }

    public void setOnChatForwardListener(OnChatForwardListener listener) {
        onChatForwardListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chat_favorites, container, false);
        immersionMode(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArgs();
        findView(view);
        setupRecyclerView();
        setupData();
    }

    private void parseArgs() {
        Bundle args = getArguments();
        // Without arguments mIsShare stays false, so the fragment behaves as in forward mode.
        if (args == null) {
            return;
        }
        mIsShare = args.getBoolean("isShare");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the activity flag, since another screen may have changed it while this one was
        // paused, and then rebuilds the select all icon from InviteComponent.
        isMultiChoice = ChatForwardActivity.isMultiChoice;
        if (isMultiChoice) {
            checkSelectAll();
        }
        updateButton();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isInit is set at the end of setupData, so this skips calls made before the views exist.
        // Each time the fragment is shown again, the favorites are reloaded.
        if (hidden || !isAdded() || !isInit) {
            return;
        }
        isMultiChoice = ChatForwardActivity.isMultiChoice;
        ContactComponent.newInstance().loadEnterpriseFavoriteContact();
        updateButton();
    }

    private void updateButton() {
        if (mIsShare) {
            return;
        }
        // The menu icon becomes a close icon while multi-choice is on, matching onClick, where
        // that button finishes the activity.
        btnMenu.setImageResource(isMultiChoice ? R.mipmap.ic_close : R.mipmap.ic_chat_multi_choice);
        selectAll.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        mSearchTabView.setMultiChoice(isMultiChoice);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in setupData, so change callbacks stop reaching this fragment
        // once it is destroyed.
        ContactComponent.newInstance().unregisterEnterpriseFavoriteContactChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_back) {
            if (mActivity != null) {
                mActivity.onBackPressed();
            }
        } else if (id == R.id.btn_menu) {
            // While multi-choice is on, the menu button closes the whole activity rather than just
            // leaving multi-choice. Otherwise it sets both the local and the static flag, so other
            // fragments pick the mode up when they resume or are shown.
            if (isMultiChoice) {
                getActivity().finish();
            } else {
                isMultiChoice = true;
                ChatForwardActivity.isMultiChoice = true;
                updateButton();
                setMultiChoice(isMultiChoice);
                if (mActivity != null) {
                    ((ChatForwardActivity) mActivity).selectedViewShow();
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (onChatForwardUserListener != null) {
            // position indexes accounts directly, which works because the adapter was built on
            // that same list in the same order.
            onChatForwardUserListener.onChatForwardUser(accounts.get(position));
        }
        if (chatForwardAdapter != null) {
            chatForwardAdapter.notifyDataSetChanged();
        }
    }

    private void findView(View rootView) {
        // Read before the SearchView and the adapter are set up, since both depend on it.
        isMultiChoice = ChatForwardActivity.isMultiChoice;

        recyclerView = rootView.findViewById(R.id.recyclerView);
        actionBar = rootView.findViewById(R.id.action_bar);
        searchBar = rootView.findViewById(R.id.layout_search_bar);
        selectAll = rootView.findViewById(R.id.layout_select_all);
        selectAllTv = rootView.findViewById(R.id.tv_select_all);
        btnMenu = rootView.findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(this);
        btnMenu.setVisibility(View.VISIBLE);

        mSearchEdit = rootView.findViewById(R.id.edit_search);
        mSearchCancel = rootView.findViewById(R.id.tv_cancel_search);
        FrameLayout mFlContent = rootView.findViewById(R.id.content_frame);
        // The search panel is built in code, placed in content_frame and starts hidden. changeMode
        // shows or hides it. Phone contacts and LDAP are left out of its results.
        mSearchTabView = new SearchView(getActivity());
        mSearchTabView.setSearchEdit(mSearchEdit);
        mSearchTabView.setSearchPhoneContact(false);
        mSearchTabView.setMultiChoice(ChatForwardActivity.isMultiChoice);
        mSearchTabView.setSearchLdap(false);
        mSearchTabView.setForward(true);
        mSearchTabView.setOnItemClickListener(this);
        // MATCH_PARENT for both width and height, so the search results cover the content frame.
        mSearchTabView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mFlContent.addView(mSearchTabView);
        mSearchTabView.setVisibility(View.GONE);
        // Hides the keyboard, then empties the text, which fires onAfterTextChanged and runs a
        // search with an empty keyword, then drops focus and redraws the list.
        mSearchCancel.setOnClickListener(view -> {
            Common.hiddenInputSoft(mActivity, mSearchEdit);
            mSearchEdit.setText("");
            mSearchEdit.clearFocus();
            chatForwardAdapter.notifyDataSetChanged();
        });
        mSearchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus in the search box enters search mode, and losing it leaves search
                // mode.
                if (hasFocus) {
                    changeMode(true);
                } else {
                    mSearchEdit.clearFocus();
                    changeMode(false);
                }
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
                /* do nothing */
            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {
                /* do nothing */
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                s.length();
                // Every edit, including clearing the box, starts a search with the full current
                // text.
                searchKeyword = s.toString();
                search();
            }
        });
        selectAll.setOnClickListener(v -> {
            // The check runs before the toggle, so a refused tap leaves isSelectAll and every
            // selection unchanged. An accepted tap applies the new state to all favorites and then
            // has the activity refresh its selected count.
            if (disableSelectAll()) {
                Toast.makeText(getActivity(), getString(R.string.chat_forward_limit_reached), Toast.LENGTH_SHORT).show();
                return;
            }
            isSelectAll = !isSelectAll;
            changeSelectAll();
            ((ChatForwardActivity) getActivity()).updateSelectedCount();
        });

        TextView tvTitle = rootView.findViewById(R.id.tv_actionbar_title);
        if (mIsShare) {
            tvTitle.setText(mActivity.getString(R.string.chat_forward_1));
        } else {
            tvTitle.setText(mActivity.getString(R.string.chat_forward_title));
        }
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        // Overrides the VISIBLE set above, which is why mIsShare has to be parsed before this
        // method runs.
        btnMenu.setVisibility(mIsShare ? View.GONE : View.VISIBLE);
    }

    private void search() {
        mSearchTabView.search(searchKeyword);
    }

    private void setupRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        final DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        final Drawable divider = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        if (divider != null) {
            itemDecoration.setDrawable(divider);
        }

        chatForwardAdapter = new ChatForwardAdapter<>(mActivity, accounts);
        chatForwardAdapter.setOnItemClickListener(this);
        chatForwardAdapter.setDivider(false);
        // Uses the isMultiChoice value set in findView, so this method has to run after it.
        chatForwardAdapter.setMultiChoice(isMultiChoice);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(chatForwardAdapter);
    }

    private void setupData() {
        ContactComponent.newInstance().registerEnterpriseFavoriteContactChangedListener(this);
        ContactComponent.newInstance().loadEnterpriseFavoriteContact();
        // Marks setup as done, which lets onHiddenChanged act from now on.
        isInit = true;
    }

    /**
     * In search mode the action bar is hidden, so the search bar gets top padding equal to the
     * status bar height. Leaving search mode sets that padding back to zero.
     */
    private void changeMode(boolean searchMode) {
        isSearchMode = searchMode;
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        actionBar.setVisibility(searchMode ? View.GONE : View.VISIBLE);
        mSearchTabView.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        mSearchCancel.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        searchBar.setPadding(0, searchMode ? StatusBarUtil.statusBarHeight(getActivity()) : 0, 0, 0);
        Common.setStatusBar(mActivity, false);
    }

    /**
     * Neither callback is used, so after a failed load the list keeps whatever it showed before.
     */
    @Override
    public void onPrepare() {
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
    }

    public void setOnChatForwardUserListener(OnChatForwardUserListener onChatForwardUserListener) {
        this.onChatForwardUserListener = onChatForwardUserListener;
    }

    /**
     * Updates only the local flag and the adapter. It does not change the static activity flag or
     * the menu button, which updateButton handles.
     */
    public void setMultiChoice(boolean isMultiChoice) {
        this.isMultiChoice = isMultiChoice;
        if (chatForwardAdapter != null) {
            chatForwardAdapter.setMultiChoice(isMultiChoice);
            chatForwardAdapter.notifyDataSetChanged();
        }
    }

    public void notifyDataChanged() {
        if (chatForwardAdapter != null) {
            chatForwardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEnterpriseFavoriteContactChanged(List<UCMContactAccount> accounts) {
        // The received list is passed through ContactHelper.filterLdap before it is copied into
        // accounts.
        ContactHelper.filterLdap(accounts);
        this.accounts.clear();
        this.accounts.addAll(accounts);
        chatForwardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(Object bean) {
        L.d(TAG, "on search item click ");
        // In multi-choice mode the activity records the tapped result and its count, and both the
        // list and the search panel redraw so their checkmarks agree. In single mode the bean goes
        // to the forward listener, and if none is set the tap is ignored.
        if (ChatForwardActivity.isMultiChoice) {
            ((ChatForwardActivity) mActivity).updateSelected(bean);
            ((ChatForwardActivity) mActivity).updateSelectedCount();
            chatForwardAdapter.notifyDataSetChanged();
            mSearchTabView.notifyDataSetChanged();
        } else if (onChatForwardListener != null) {
            onChatForwardListener.onChatForward(bean);
        }
    }

    /**
     * Returns true when the back press was used to leave search mode, so the caller should only do
     * its own back handling on false.
     */
    public boolean onBackPressed() {
        if (isSearchMode) {
            mSearchEdit.clearFocus();
            changeMode(false);
            return true;
        }
        return false;
    }

    /**
     * Updates the icon first, then sets every favorite one by one, then passes a copy of the whole
     * list in one batch call. For example, with 3 favorites and isSelectAll true, that makes three
     * changeSelectedContact calls with true and one updateMultiInviteBean call with 3 accounts.
     */
    private void changeSelectAll() {
        updateSelectAllState();
        long timeMillis = System.currentTimeMillis();
        for (UCMContactAccount account : accounts) {
            InviteComponent.newInstance().changeSelectedContact(account, false, isSelectAll);
        }
        InviteComponent.newInstance().updateMultiInviteBean(new ArrayList<>(accounts), isSelectAll);
        L.d(TAG, "select all use time: %d ms", System.currentTimeMillis() - timeMillis);
        chatForwardAdapter.notifyDataSetChanged();
    }

    private void updateSelectAllState() {
        Drawable selectDrawable;
        if (isSelectAll) {
            selectDrawable = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checked);
        } else {
            selectDrawable = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checkable);
        }
        if (selectDrawable != null) {
            // setCompoundDrawablesRelative draws using the drawable's own bounds, so they are set
            // to its intrinsic size here. A null drawable just clears the start icon.
            selectDrawable.setBounds(0, 0, selectDrawable.getIntrinsicWidth(), selectDrawable.getIntrinsicHeight());
        }
        selectAllTv.setCompoundDrawablesRelative(selectDrawable, null, null, null);
    }

    private void checkSelectAll() {
        List<UCMContactAccount> accounts = new ArrayList<>(this.accounts);
        // The i-- after each removal makes the loop look again at the element that moved into slot
        // i. For example, with [a, b, c] where b is disabled, b is removed at i=1, i goes back to
        // 0, and the next pass checks c at index 1.
        for (int i = 0; i < accounts.size(); i++) {
            if (InviteComponent.newInstance().isDisable(accounts.get(i))) {
                accounts.remove(i);
                i--;
            }
        }
        // If every favorite is disabled the list ends up empty, and the size check keeps select
        // all false in that case.
        isSelectAll = InviteComponent.newInstance().isSelectAll(accounts) && accounts.size() > 0;
        L.d(TAG, "isSelectAll: %b", isSelectAll);
        updateSelectAllState();
    }

    /**
     * Whether select all must be refused because the selection limit of 50 is
     * already reached, or would be exceeded by the non-external favorites.
     *
     * @return true select all is disable
     */
    private boolean disableSelectAll() {
        // When everything is already selected, the tap means deselect all, which is never refused.
        if (isSelectAll) {
            return false;
        }
        if (getActivity() instanceof ChatForwardActivity) {
            ChatForwardActivity activity = ((ChatForwardActivity) getActivity());
            boolean disable = activity.selectedSize() >= ChatForwardActivity.MAX_VALUE;
            if (disable) {
                return true;
            }
            List<UCMContactAccount> data = new ArrayList<>();
            for (UCMContactAccount account : accounts) {
                if (!ContactHelper.isExternal(account)) {
                    data.add(account);
                }
            }
            // Only non-external favorites are counted against the room that is left. For example,
            // if MAX_VALUE minus the current selection leaves room for 4 and there are 5
            // non-external favorites, select all is refused.
            return data.size() > ChatForwardActivity.MAX_VALUE - activity.selectedSize();
        }
        // Outside ChatForwardActivity no limit is applied.
        return false;
    }

}
