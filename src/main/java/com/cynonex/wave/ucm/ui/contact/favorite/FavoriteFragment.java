/*
 * Shows the user's favorite enterprise contacts in a RecyclerView, with a browse mode and an edit
 * mode for picking several rows to remove. In browse mode a tap opens the contact's detail page,
 * or, inside TransferActivity, asks for the transfer type. A long press opens a popup near the row
 * for removing that one favorite. ContactComponent listeners are registered once the view exists
 * and unregistered in onDestroy. Reloads are asked for on resume and when the fragment is shown
 * again, and the result callback refills favoriteAccounts, sorts it and recomputes the toolbar
 * buttons. isEditable and checkedAccounts drive the header and buttons through updateEditUI and
 * updateRemoveColor.
 */
package com.cynonex.wave.ucm.ui.contact.favorite;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactChangedListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactFavoriteListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseFavoriteContactChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComparator;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.listener.IBackPressedListener;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.UCMContactDetailFragment;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides its own buttons, it listens for favorite list reloads, favorite add/remove progress,
 * contact status changes and back presses, so the same instance is passed to ContactComponent
 * three times.
 */
public class FavoriteFragment extends FavoriteBaseFragment implements View.OnClickListener, OnEnterpriseFavoriteContactChangedListener, OnEnterpriseContactFavoriteListener, OnEnterpriseContactChangedListener, IBackPressedListener {
    private static final String TAG = "FavoriteFragment";
    /**
     * Final, and the same instance is handed to the adapter at construction, so reloads clear and
     * refill it in place rather than assigning a new list.
     */
    private final List<UCMContactAccount> favoriteAccounts = new ArrayList<>();
    /**
     * Rows ticked in edit mode. Item taps toggle entries, select-all clears or fills it, and
     * remove sends it as the batch to unfavorite.
     */
    private final List<UCMContactAccount> checkedAccounts = new ArrayList<>();

    private LinearLayout layoutSelect;
    private ImageButton btnBack;
    private ImageButton btnAdd;
    private ImageButton btnCancel;
    private ImageButton btnEdit;
    private TextView btnSelectAll;
    private TextView btnRemove;

    private RecyclerView mRecyclerView;
    private FavoriteAdapter mFavoriteAdapter;
    private TextView noFavorites;
    private TextView tvTitle;

    /**
     * True while the multi-select bar is shown; it decides whether a row tap toggles selection or
     * navigates.
     */
    private boolean isEditable = false;
    private boolean isSelectAll = false;
    /**
     * Set from the last reload and read by updateEditUI, so the edit button only appears once at
     * least one favorite exists.
     */
    private boolean hasFavorite = false;
    private boolean mIsTransfer = false;
    private PopupWindow mPopupWindow;

    /**
     * From HomeActivity the tab bar is hidden before pushing this fragment, and onDestroy shows it
     * again. Any activity other than HomeActivity or TransferActivity does nothing.
     */
    public static void gotoFavoriteContact(Activity activity) {
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.setTableBarVisibility(false);
            homeActivity.startFragment(new FavoriteFragment(), true);

        } else if (activity instanceof TransferActivity) {
            TransferActivity transferActivity = (TransferActivity) activity;
            transferActivity.startFragment(new FavoriteFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_contact, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setupListView();
        setupListener();
        ContactComponent.newInstance().registerEnterpriseFavoriteContactChangedListener(this);
        ContactComponent.newInstance().registerEnterpriseContactFavoriteListener(this);
        ContactComponent.newInstance().registerEnterpriseContactChangedListener(this);
    }

    private void findView(View view) {
        // Must be set before setTransferUI below, which hides add and edit only when this flag is
        // true.
        mIsTransfer = getActivity() instanceof TransferActivity;
        layoutSelect = view.findViewById(R.id.layout_select);
        btnBack = view.findViewById(R.id.btn_back);
        btnAdd = view.findViewById(R.id.btn_add);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnEdit = view.findViewById(R.id.btn_edit);
        btnSelectAll = view.findViewById(R.id.btn_select_all);
        btnRemove = view.findViewById(R.id.btn_remove);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        noFavorites = view.findViewById(R.id.tv_no_data);
        tvTitle = view.findViewById(R.id.tv_title);
        // isAllow reads the cached favorite count, so add is hidden once the 20-entry limit is
        // reached or while editing.
        btnAdd.setVisibility(!isEditable && isAllow() ? View.VISIBLE : View.GONE);
        setTransferUI();
    }

    private void setupListView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFavoriteAdapter = new FavoriteAdapter(mActivity, favoriteAccounts);
        mRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, the range remove/insert of a reload and the payload refreshes
        // redraw at once.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mFavoriteAdapter);

        mFavoriteAdapter.setOnItemClickListener((position) -> {
            // In edit mode a tap toggles membership by contains/remove, so one account is never
            // checked twice.
            UCMContactAccount account = favoriteAccounts.get(position);
            if (isEditable) {
                if (checkedAccounts.contains(account)) {
                    checkedAccounts.remove(account);
                } else {
                    checkedAccounts.add(account);
                }

                mFavoriteAdapter.setCheckedAccounts(checkedAccounts);
                // The payload lets the adapter rebind only the check state of this row instead of
                // the whole item.
                mFavoriteAdapter.notifyItemChanged(position, "notify_status_checked");
                // isSelectedAll compares sizes, so ticking the last unticked row (for example 3 of
                // 3) switches the button text to unselect-all.
                isSelectAll = isSelectedAll();
                btnSelectAll.setText(isSelectAll ? mActivity.getString(R.string.favorite_unselect_all) : mActivity.getString(R.string.favorite_select_all));

                updateRemoveColor();
            } else {
                if(mIsTransfer) {
                    ((TransferActivity) getActivity()).askTransferType(account);
                }else {
                    goAccountDetail(account);
                }
            }
        });

        mFavoriteAdapter.setOnItemLongClickListener((anchor, position) -> {
            // The remove popup is not offered while choosing a transfer target.
            if(mIsTransfer) return;
            showOptionsWindow(anchor, position);
        });
    }

    private void setupListener() {
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        // Only asks for a reload. The list itself is refilled later in
        // onEnterpriseFavoriteContactChanged.
        ContactComponent.newInstance().loadEnterpriseFavoriteContact();
        updateEditUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged can fire when the fragment is not attached, and reloading then would
        // update views of a detached fragment.
        if (!isAdded()) {
            L.d(TAG, "fragment is not add ");
            return;
        }
        if (!hidden) {
            ContactComponent.newInstance().loadEnterpriseFavoriteContact();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a long-press popup that is still open so it does not outlive the fragment.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }

        if (getActivity() != null) {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setTableBarVisibility(true);
            }
        }
        // Mirrors the three registrations in onViewCreated, so later reloads or status changes no
        // longer reach this fragment.
        ContactComponent.newInstance().unregisterEnterpriseFavoriteContactChangedListener(this);
        ContactComponent.newInstance().unregisterEnterpriseContactFavoriteListener(this);
        ContactComponent.newInstance().unregisterEnterpriseContactChangedListener(this);
        favoriteAccounts.clear();
        checkedAccounts.clear();
        L.i(TAG, "onDestroy ");
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_back) {
            goBack();
        } else if (vId == R.id.btn_add) {
            addFavoriteAccount();
        } else if (vId == R.id.btn_edit) {
            editFavoriteAccount();
        } else if (vId == R.id.btn_cancel) {
            cancelEditFavoriteAccount();
        } else if (vId == R.id.btn_select_all) {
            selectAllFavoriteAccounts();
        } else if (vId == R.id.btn_remove) {
            removeFavoriteAccount();
        }
    }

    private void removeFavoriteAccount() {
        // The whole checked list goes out with false as the favorite flag. onFavoriteSuccess then
        // leaves edit mode and a reload replaces the list.
        ContactComponent.newInstance().updateFavoriteEnterpriseContact(mActivity, checkedAccounts, false);
    }

    private void selectAllFavoriteAccounts() {
        // Toggles, then rebuilds the selection from scratch: true fills it with every favorite,
        // false leaves it empty.
        isSelectAll = !isSelectAll;
        btnSelectAll.setText(isSelectAll ? mActivity.getString(R.string.favorite_unselect_all) : mActivity.getString(R.string.favorite_select_all));
        checkedAccounts.clear();
        if (isSelectAll) {
            checkedAccounts.addAll(favoriteAccounts);
        }
        updateRemoveColor();
    }

    private void cancelEditFavoriteAccount() {
        isEditable = false;
        // Forcing true before the toggle makes selectAllFavoriteAccounts flip it to false, which
        // clears every check and resets the button text.
        isSelectAll = true;
        selectAllFavoriteAccounts();
        updateEditUI();
    }

    private void editFavoriteAccount() {
        isEditable = true;
        updateEditUI();
    }

    private void updateEditUI() {
        layoutSelect.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        btnAdd.setVisibility(!isEditable && isAllow() ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        // Edit appears only when favorites exist and edit mode is off; setTransferUI can still
        // hide it afterwards.
        btnEdit.setVisibility(hasFavorite && !isEditable ? View.VISIBLE : View.GONE);
        btnBack.setVisibility(isEditable ? View.GONE : View.VISIBLE);
        // The adapter is told the mode on each refresh so rows show or hide their check boxes.
        mFavoriteAdapter.setEditable(isEditable);
        setTransferUI();
        updateRemoveColor();
    }

    private void addFavoriteAccount() {
        FavoriteAddFragment.toAddFavorite(getActivity());
    }

    private void goBack() {
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    private void goAccountDetail(UCMContactAccount account) {
        UCMContactDetailFragment detailFragment = new UCMContactDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("contact", account);
        bundle.putString("from", "favorite");
        detailFragment.setArguments(bundle);
        ((HomeActivity) getActivity()).startFragment(detailFragment, true);
    }

    private boolean isSelectedAll() {
        // Compares counts, not contents. With an empty favorites list and no checks this also
        // returns true.
        return checkedAccounts.size() == favoriteAccounts.size();
    }

    private boolean isAllow() {
        int maxSize = 20;
        // Counts the cached favorites rather than favoriteAccounts, so the limit holds even before
        // this screen's first reload arrives.
        return ContactCache.newCache().getFavoriteAccounts().size() < maxSize;
    }

    private void updateRemoveColor() {
        boolean isRemove = false;
        int selectNumber = 0;

        // Counts only checked entries still present in the current list. For example, 5 favorites
        // with 2 ticked gives selectNumber 2, a red enabled remove button and the favorite_checked
        // title with 2.
        for (UCMContactAccount item : favoriteAccounts) {
            if (checkedAccounts.contains(item)) {
                selectNumber++;
                isRemove = true;
            }
        }
        btnRemove.setTextColor(ActivityCompat.getColor(mActivity, isRemove ? R.color.color_FF311C : R.color.color_DDDDDD));
        btnRemove.setEnabled(isRemove);
        btnRemove.setClickable(isRemove);
        tvTitle.setText(isEditable ? editTitle(selectNumber) : mActivity.getString(R.string.chat_contact_favorites));
        mFavoriteAdapter.setCheckedAccounts(checkedAccounts);
        // Only the rows reported by calculateNotifyRange are refreshed with the check payload, not
        // the whole adapter.
        int[] position = ViewUtil.calculateNotifyRange(mRecyclerView);
        L.d(TAG, "first: %d, count: %d", position[0], position[1]);
        mFavoriteAdapter.notifyItemRangeChanged(position[0], position[1], "notify_status_checked");
    }

    private String editTitle(int selectNumber) {
        // The favorite_checked string is a format string that takes the count. With nothing ticked
        // the no-checked text is shown instead.
        return selectNumber > 0 ? String.format(mActivity.getString(R.string.favorite_checked), selectNumber) : mActivity.getString(R.string.favorite_no_checked);
    }

    private void showOptionsWindow(View anchor, int position) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_favorite_edit, null);
        View content = contentView.findViewById(R.id.layout_content);
        TextView btnCancelDown = contentView.findViewById(R.id.btn_favorite_down);
        TextView btnCancelUp = contentView.findViewById(R.id.btn_favorite_up);
        AvatarView tvAvatar = contentView.findViewById(R.id.tv_avatar);
        TextView tvName = contentView.findViewById(R.id.tv_name);
        ImageView ivAvatar = contentView.findViewById(R.id.iv_avatar);

        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int lastVisiblePosition = 0;
        if(layoutManager != null) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }
        // A row counts as last if it is the last visible row or the one just above it. With last
        // visible 9, long-pressing row 8 or 9 gives true.
        boolean isLast = (lastVisiblePosition == position || position == lastVisiblePosition - 1);
        boolean isOutBound = computeBound(anchor);
        L.i(TAG, "isLast: "+isLast);
        L.i(TAG, "isOutBound: "+isOutBound);
        // Only when the row is both near the list end and reaches the screen bottom is the offset
        // taken from the row view at that position; otherwise it comes from the pressed anchor.
        int marginTop = getMarginTop(anchor, position, isLast && isOutBound);
        // Measuring with UNSPECIFIED specs gives the popup card's natural height before it is laid
        // out.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentHeight = content.getMeasuredHeight();
        L.i(TAG, "showOptionsWindow: "+ marginTop);
        L.i(TAG, "showOptionsWindow: "+ contentHeight);

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        // Keeps the card on screen. With a 2000 px screen, a 400 px card and marginTop 1800, the
        // sum 2200 overflows, so the card is placed at 1600. A margin of 0 is also moved to the
        // bottom.
        marginTop = (marginTop + contentHeight > height || marginTop == 0 )? height - contentHeight : marginTop;
        L.d(TAG, "margin top: "+ marginTop);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = marginTop;
        content.setLayoutParams(layoutParams);

        // Near the bottom the variant with the action above the row is shown; otherwise the one
        // below it.
        btnCancelDown.setVisibility(isLast && isOutBound ? View.GONE : View.VISIBLE);
        btnCancelUp.setVisibility(isLast && isOutBound ? View.VISIBLE: View.GONE);
        // Position is captured at long-press time; the cancel buttons reuse it, and a list reload
        // closes the popup first, so it still matches the row that was long-pressed.
        UCMContactAccount account = favoriteAccounts.get(position);

        String name = ContactHelper.fullName(mActivity, account);
        boolean isShowName = !TextUtils.isEmpty(name);
        tvAvatar.setVisibility(View.VISIBLE);
        ivAvatar.setVisibility(View.GONE);
        tvAvatar.setTextAvatar(ContactHelper.avatarConfig(mActivity, account));
        // Falls back to the extension when the full name is empty.
        tvName.setText(!isShowName ? account.getExtension() : name);

        mPopupWindow = new PopupWindow();
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setContentView(contentView);
        // Alpha 51 of 255 dims the screen behind the popup to about a fifth opacity of black.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(51, 0, 0, 0)));
        mPopupWindow.setOutsideTouchable(true);
        // Run before showAtLocation so the full-screen popup window can also cover the status bar
        // area.
        Common.fitPopupWindowOverStatusBar(mPopupWindow,true);
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);

        // Tapping anywhere on the popup, outside the cancel buttons, only closes it.
        contentView.setOnClickListener(v -> mPopupWindow.dismiss());
        btnCancelDown.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            cancelFavorite(position);
        });
        btnCancelUp.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            cancelFavorite(position);
        });
    }

    private void cancelFavorite(int position) {
        // Wraps the single account in a list so it goes through the same update call as a batch
        // removal.
        UCMContactAccount account = favoriteAccounts.get(position);
        ArrayList<UCMContactAccount> list = new ArrayList<>();
        list.add(account);
        ContactComponent.newInstance().updateFavoriteEnterpriseContact(mActivity, list, false);
    }

    /**
     * Reports whether the pressed row reaches the bottom of the screen. For example, row top 1850
     * + item height 120 + status bar 60 = 2030, which is at least 2000, so the result is true.
     */
    private boolean computeBound(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        boolean isOutBound = false;
        int height = mActivity.getResources().getDisplayMetrics().heightPixels;
        // The anchor is remeasured with UNSPECIFIED specs, so its natural height is used.
        anchor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int itemHeight = anchor.getMeasuredHeight();
        if (location[1] + itemHeight + Common.getStatusHeight(mActivity) >= height) {
            isOutBound = true;
        }
        L.i(TAG, "computeBound: "+isOutBound);
        L.i(TAG, "getMarginTop: height "+ height+" itemHeight: "+ itemHeight);
        return isOutBound;
    }

    /**
     * Returns the row's window Y minus the status bar height, because the popup card is positioned
     * below the status bar area.
     */
    private int getMarginTop(View anchor, int position, boolean isLast) {
        int[] location = new int[2];
        if (isLast) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if(layoutManager != null) {
                View view = layoutManager.findViewByPosition(position);
                if(view != null) {
                    // If the row view is not laid out, location stays {0, 0}.
                    view.getLocationInWindow(location);
                }else {
                    L.d(TAG, "getMarginTop: child id null");
                }
            }
        } else {
            anchor.getLocationInWindow(location);
        }
        L.i(TAG, "getMarginTop: " + location[1]);
        return location[1] - Common.getStatusHeight(mActivity);
    }

    @Override
    public boolean onBackPressed() {
        if (isEditable) {
            cancelEditFavoriteAccount();
            return true;
        }
        return false;
    }

    private void sortAccounts(List<UCMContactAccount> accounts) {
        // Sorts in place with ContactComparator, so display order does not depend on the order the
        // server returned.
        accounts.sort(new ContactComparator<>());
    }

    @Override
    public void onEnterpriseFavoriteContactChanged(List<UCMContactAccount> ucmContactAccount) {
        // Runs for every reload triggered by onResume, onHiddenChanged or a favorite change.
        L.i(TAG, "favorite accounts size: %d", ucmContactAccount.size());
        dismissLoading();
        // A reload closes the options popup, so its cancel buttons never act on a shifted position.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // Removal is announced before the list is replaced, then the new items and the trailing
        // spacer are announced as inserted; the counts seen by the adapter must match this order.
        mFavoriteAdapter.notifyItemRangeRemoved(0, mFavoriteAdapter.getItemCount());
        favoriteAccounts.clear();
        favoriteAccounts.addAll(ucmContactAccount);
        // Sorted after refilling, so the positions given to the adapter below match the sorted
        // order.
        sortAccounts(favoriteAccounts);

        mFavoriteAdapter.notifyItemRangeInserted(0, mFavoriteAdapter.getItemCount());
        noFavorites.setVisibility(favoriteAccounts.size() > 0 ? View.GONE : View.VISIBLE);
        // Re-evaluated because the cached favorite count may have changed with this reload.
        btnAdd.setVisibility(!isEditable && isAllow() ? View.VISIBLE : View.GONE);
        // Must be set before any later updateEditUI, which reads it for the edit button.
        hasFavorite = favoriteAccounts.size() > 0;
        btnEdit.setVisibility(hasFavorite && !isEditable ? View.VISIBLE : View.GONE);
        // Applied last so transfer mode overrides the add and edit visibility set just above.
        setTransferUI();

        // When the last favorite is gone, edit mode is left so no empty selection bar is left on
        // screen.
        if (favoriteAccounts.size() <= 0) cancelEditFavoriteAccount();
    }

    private void setTransferUI() {
        // Called after every visibility update of add and edit, since those updates would
        // otherwise show them again.
        if(mIsTransfer) {
            btnEdit.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepare() {
        // Shows a loading indicator when a favorite update starts; onFailed, onFavoriteSuccess and
        // a reload each dismiss it.
        showLoading();
    }

    @Override
    public void onFailed(int code, String reason) {
        dismissLoading();
    }

    @Override
    public void onFavoriteSuccess(int code) {
        dismissLoading();
        // A successful removal ends edit mode, which also clears every check through
        // cancelEditFavoriteAccount.
        if (isEditable) {
            cancelEditFavoriteAccount();
        }
    }

    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> contactStatusList) {
        // Status pushes can arrive when the fragment is detached, when the RecyclerView should not
        // be touched.
        if (!isAdded()) return;
        int[] position = ViewUtil.calculateNotifyRange(mRecyclerView);
        L.d(TAG, "firstPosition: %d, childCount: %d", position[0], position[1]);
        // Uses a separate payload so visible rows rebind only their presence status, not their
        // check state.
        mFavoriteAdapter.notifyItemRangeChanged(position[0], position[1], "notify_status_changed");
    }

    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> contacts) {

    }
}
