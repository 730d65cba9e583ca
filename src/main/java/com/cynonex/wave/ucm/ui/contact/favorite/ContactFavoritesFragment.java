/*
 * Shows the enterprise favorite contacts as a pickable list for forwarding, sharing or live chat
 * transfer, with a search overlay and a select-all row. onViewCreated reads the arguments, binds
 * the views, builds the adapter over the accounts list, then registers with ContactComponent and
 * asks it to load favorites. Results come back through onEnterpriseFavoriteContactChanged, which
 * filters them and refills accounts. Selection state is kept in InviteComponent and the host
 * activity, while the multi-choice flag is read from the static ChatForwardActivity.isMultiChoice.
 */
package com.cynonex.wave.ucm.ui.contact.favorite;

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

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.OnEnterpriseFavoriteContactChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardHelper;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardUserListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatForwardAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatBaseFragment;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.view.SearchView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ContactFavoritesFragment extends ChatBaseFragment implements OnItemClickListener, View.OnClickListener,
        OnEnterpriseFavoriteContactChangedListener, SearchView.OnItemClickListener {

    private final static String TAG = "ContactFavoritesFragment";

    /**
     * Filled in place by onEnterpriseFavoriteContactChanged and never reassigned. onItemClick
     * indexes it by the clicked position, so its order must match the list given to the adapter.
     */
    private final List<UCMContactAccount> accounts = new ArrayList<>();

    private RecyclerView recyclerView;
    private ChatForwardAdapter<UCMContactAccount> chatForwardAdapter;
    /**
     * Copy of the static ChatForwardActivity.isMultiChoice, re-read in findView, onResume and
     * onHiddenChanged; setMultiChoice can also set it.
     */
    private boolean isMultiChoice;

    private View actionBar;
    private View searchBar;
    private View selectAll;
    private TextView selectAllTv;
    /**
     * Drives the select-all checkbox icon. checkSelectAll recomputes it from InviteComponent, and
     * the select-all row toggles it.
     */
    private boolean isSelectAll;
    /**
     * Set only by changeMode and read by onBackPressed to decide whether back just closes the
     * search.
     */
    private boolean isSearchMode;

    private TextView mSearchCancel;
    private ClearEditText mSearchEdit;
    private SearchView mSearchTabView;
    private ImageButton btnMenu;

    /**
     * When true, updateButton returns early and the close button is hidden.
     */
    private boolean mIsShare;
    private boolean isLivechatTransfer;

    private OnChatForwardUserListener onChatForwardUserListener;
    private OnChatForwardListener onChatForwardListener;

    private String searchKeyword;

    /**
     * Both flags are read back by parseArgs during onViewCreated.
     */
    public static ContactFavoritesFragment newInstance(boolean isShare, boolean isLivechatTransfer) {
        ContactFavoritesFragment instance = new ContactFavoritesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShare", isShare);
        bundle.putBoolean("isLivechatTransfer", isLivechatTransfer);
        instance.setArguments(bundle);
        return instance;
    }

    public void setOnChatForwardListener(OnChatForwardListener onChatForwardListener) {
        this.onChatForwardListener = onChatForwardListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_favorites, container, false);
        immersionMode(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // parseArgs must run before findView, because findView reads isLivechatTransfer and
        // mIsShare to set up the title, the close button and the search view.
        parseArgs();
        findView(view);
        // The adapter must exist before setupData starts loading, since
        // onEnterpriseFavoriteContactChanged calls chatForwardAdapter without a null check.
        setupRecyclerView();
        setupData();
    }

    private void parseArgs() {
        Bundle arguments = getArguments();
        // Without arguments both flags stay false, which gives the plain forward title and
        // behaviour.
        if (arguments == null) {
            return;
        }

        mIsShare = arguments.getBoolean("isShare");
        isLivechatTransfer = arguments.getBoolean("isLivechatTransfer", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up the activity's static flag again, since it may have changed while another
        // screen was in front.
        isMultiChoice = ChatForwardActivity.isMultiChoice;
        if (isMultiChoice) {
            // The select-all icon is only refreshed in multi choice, where the row is visible.
            checkSelectAll();
        }
        updateButton();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // isInit becomes true only at the end of setupData, so a show before the views and
            // listener exist does not reload.
            if (isAdded() && isInit) {
                isMultiChoice = ChatForwardActivity.isMultiChoice;
                // The reloaded list arrives asynchronously through
                // onEnterpriseFavoriteContactChanged, not as a return value.
                ContactComponent.newInstance().loadEnterpriseFavoriteContact();
                updateButton();
            }
        }
    }

    private void updateButton() {
        // In share mode the select-all row and the search view's multi-choice setting stay as
        // findView left them.
        if (mIsShare) return;

        selectAll.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        mSearchTabView.setMultiChoice(isMultiChoice);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupData, so the component stops calling back into a
        // destroyed fragment.
        ContactComponent.newInstance().unregisterEnterpriseFavoriteContactChangedListener(this);
    }

    /**
     * Returns true when the press only closed the search overlay, and false when this fragment did
     * nothing with it.
     */
    public boolean onBackPressed() {
        if (isSearchMode) {
            mSearchEdit.clearFocus();
            changeMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            if (mActivity != null) {
                mActivity.onBackPressed();
            }
        } else if (id == R.id.btn_menu) {
            // The menu button shows a close icon and finishes the whole host activity, not just
            // this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (onChatForwardUserListener != null) {
            onChatForwardUserListener.onChatForwardUser(accounts.get(position));
        }
        if (chatForwardAdapter != null) {
            chatForwardAdapter.notifyDataSetChanged();
        }
        checkSelectAll();
    }

    private void findView(View view) {
        isMultiChoice = ChatForwardActivity.isMultiChoice;
        recyclerView = view.findViewById(R.id.recyclerView);
        actionBar = view.findViewById(R.id.action_bar);
        searchBar = view.findViewById(R.id.layout_search_bar);

        selectAll = view.findViewById(R.id.layout_select_all);
        selectAllTv = view.findViewById(R.id.tv_select_all);

        btnMenu = view.findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(this);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setImageResource(R.mipmap.ic_close);

        mSearchEdit = view.findViewById(R.id.edit_search);
        mSearchCancel = view.findViewById(R.id.tv_cancel_search);
        FrameLayout contentFrame = view.findViewById(R.id.content_frame);

        // The search results view is built in code, overlaid on content_frame and kept hidden
        // until changeMode shows it. It is set to leave out phone and LDAP contacts and to run in
        // forward mode.
        mSearchTabView = new SearchView(getActivity());
        mSearchTabView.setSearchEdit(mSearchEdit);
        mSearchTabView.setSearchPhoneContact(false);
        mSearchTabView.setMultiChoice(ChatForwardActivity.isMultiChoice);
        mSearchTabView.setSearchLdap(false);
        mSearchTabView.setForward(true);
        mSearchTabView.setSearchLivechatTransfer(isLivechatTransfer);
        mSearchTabView.setOnItemClickListener(this);
        mSearchTabView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentFrame.addView(mSearchTabView);

        mSearchTabView.setVisibility(View.GONE);

        // Clearing the text fires onAfterTextChanged with an empty keyword. Clearing focus reaches
        // onFocusChange with false, which leaves search mode.
        mSearchCancel.setOnClickListener(v -> {
            Common.hiddenInputSoft(mActivity, mSearchEdit);
            mSearchEdit.setText("");
            mSearchEdit.clearFocus();
            chatForwardAdapter.notifyDataSetChanged();
        });

        mSearchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeMode(true);
                } else {
                    mSearchEdit.clearFocus();
                    changeMode(false);
                }
            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onAfterTextChanged(Editable s) {
                s.length();
                // Trimmed, so typing "  ab " searches for "ab".
                searchKeyword = s.toString().trim();
                search();
            }
        });

        selectAll.setOnClickListener(v -> {
            // When adding every favorite would pass the forward limit, only a toast is shown and
            // isSelectAll stays as it was.
            if (disableSelectAll()) {
                Toast.makeText(getActivity(),
                        getString(R.string.chat_forward_limit_reached),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            isSelectAll = !isSelectAll;
            changeSelectAll();
        });

        TextView tvTitle = view.findViewById(R.id.tv_actionbar_title);
        // Live chat transfer takes priority over share when both flags are set.
        if (isLivechatTransfer) {
            tvTitle.setText(getString(R.string.chat_live_chat_transfer_title));
            mSearchEdit.setHint(getString(R.string.chat_contact_search_hint));
        } else if (mIsShare) {
            tvTitle.setText(mActivity.getString(R.string.chat_forward_1));
        } else {
            tvTitle.setText(mActivity.getString(R.string.chat_forward_title));
        }

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        // Overrides the VISIBLE set above, so share mode has no close button.
        btnMenu.setVisibility(mIsShare ? View.GONE : View.VISIBLE);

        // Copied last so the search view gets the live chat hint if it was set just above.
        mSearchTabView.setHint(mSearchEdit.getHint());
    }

    private void search() {
        mSearchTabView.search(searchKeyword);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity,
                DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        // If the divider drawable cannot be loaded, the decoration keeps its default divider.
        if (null != dividerDrawable) {
            itemDecoration.setDrawable(dividerDrawable);
        }

        chatForwardAdapter = new ChatForwardAdapter<>(mActivity, accounts);
        chatForwardAdapter.setOnItemClickListener(this);
        chatForwardAdapter.setDivider(false);
        chatForwardAdapter.setMultiChoice(isMultiChoice);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(chatForwardAdapter);
    }

    private void setupData() {
        ContactComponent.newInstance().registerEnterpriseFavoriteContactChangedListener(this);
        ContactComponent.newInstance().loadEnterpriseFavoriteContact();
        // Set only after registering and requesting the load, which lets onHiddenChanged reload
        // from then on.
        isInit = true;
    }

    /**
     * Swaps the action bar for the search overlay. In search mode the search bar is padded by the
     * status bar height, since the action bar above it is gone.
     */
    private void changeMode(boolean isSearchMode) {
        this.isSearchMode = isSearchMode;

        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        actionBar.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);

        mSearchTabView.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        mSearchCancel.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        searchBar.setPadding(0, isSearchMode ? StatusBarUtil.statusBarHeight(getActivity()) : 0, 0, 0);
        Common.setStatusBar(mActivity, false);
    }

    public void setOnChatForwardUserListener(OnChatForwardUserListener onChatForwardUserListener) {
        this.onChatForwardUserListener = onChatForwardUserListener;
    }

    /**
     * The adapter may be null before onViewCreated, so only the flag is stored then and
     * setupRecyclerView applies it later.
     */
    public void setMultiChoice(boolean multiChoice) {
        isMultiChoice = multiChoice;
        if (null != chatForwardAdapter) {
            chatForwardAdapter.setMultiChoice(multiChoice);
            chatForwardAdapter.notifyDataSetChanged();
        }
    }

    public void notifyDataChanged() {
        if (chatForwardAdapter != null) {
            chatForwardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailed(int errorCode, String errorReason) {

    }

    @Override
    public void onEnterpriseFavoriteContactChanged(List<UCMContactAccount> contacts) {
        // The filters are applied to the given list before it is copied into accounts; live chat
        // transfer applies one more filter.
        ContactHelper.filterLdap(contacts);
        if (isLivechatTransfer) {
            ContactHelper.filterLivechatTransfer(contacts);
        }
        accounts.clear();
        accounts.addAll(contacts);
        chatForwardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(Object o) {
        L.d(TAG, "on search item click ");
        if (ChatForwardActivity.isMultiChoice) {
            ((ChatForwardActivity) mActivity).updateSelected(o);
            chatForwardAdapter.notifyDataSetChanged();
            mSearchTabView.notifyDataSetChanged();
        } else {
            if (onChatForwardListener != null) {
                onChatForwardListener.onChatForward(o);
            }
        }
    }

    /**
     * Updates the icon first, then sets each favorite's selected state in InviteComponent. It then
     * updates the invite beans in bulk with a copy of the list and redraws; the elapsed time is
     * logged.
     */
    private void changeSelectAll() {
        updateSelectAllState();
        long startTime = System.currentTimeMillis();
        for (UCMContactAccount item : accounts) {
            InviteComponent.newInstance().changeSelectedContact(item, false, isSelectAll);
        }
        InviteComponent.newInstance().updateMultiInviteBean(new ArrayList<>(accounts), isSelectAll);
        L.d(TAG, "select all use time: %d ms", (System.currentTimeMillis() - startTime));

        chatForwardAdapter.notifyDataSetChanged();
    }

    private void updateSelectAllState() {
        Drawable left;
        if (isSelectAll) {
            left = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checked);
        } else {
            left = ActivityCompat.getDrawable(getActivity(), R.mipmap.ic_checkbox_checkable);
        }
        if (null != left) {
            // setCompoundDrawablesRelative draws using the drawable's bounds, so they are set to
            // its intrinsic size first.
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        }
        selectAllTv.setCompoundDrawablesRelative(left, null, null, null);
    }

    /**
     * Select-all counts as checked only when every non-disabled favorite is selected. After a
     * removal, i steps back so the next element is not skipped. For example, in [a, b disabled,
     * c], b is removed at i = 1, i goes back to 0 and then 1, so c is checked. If nothing is left,
     * the result is false.
     */
    private void checkSelectAll() {
        List<UCMContactAccount> items = new ArrayList<>(accounts);
        for (int i = 0; i < items.size(); i++) {
            if (InviteComponent.newInstance().isDisable(items.get(i))) {
                items.remove(i);
                i--;
            }
        }
        isSelectAll = InviteComponent.newInstance().isSelectAll(items) && items.size() > 0;
        L.d(TAG, "isSelectAll: %b", isSelectAll);
        updateSelectAllState();
    }

    /**
     * Returns true when select-all must be refused. Deselecting is never refused, and neither is a
     * host that is not ChatForwardActivity. Otherwise the limit is 50 selected items. For example,
     * with 45 already selected and 8 non-external favorites, 8 > 5 refuses it; with 50 already
     * selected it is refused at once.
     */
    private boolean disableSelectAll() {
        if (isSelectAll) {
            return false;
        }
        if (getActivity() instanceof ChatForwardActivity) {
            ChatForwardActivity activity = (ChatForwardActivity) getActivity();
            int selectedCount = ForwardHelper.computeSelectedCount(InviteComponent.newInstance().getInviteBeans());
            if (selectedCount >= 50) {
                return true;
            }
            List<UCMContactAccount> uniDataList = new ArrayList<>();
            for (UCMContactAccount uniEntity : accounts) {
                if (!ContactHelper.isExternal(uniEntity)) {
                    uniDataList.add(uniEntity);
                }
            }
            return uniDataList.size() > 50 - selectedCount;
        }
        return false;
    }
}
