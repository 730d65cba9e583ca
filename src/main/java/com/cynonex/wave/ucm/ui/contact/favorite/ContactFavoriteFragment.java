/*
 * Shows the user's favorite enterprise contacts in a list and lets them open a contact, hand one
 * to a call transfer, or remove favorites, either one at a time from a long-press popup or in bulk
 * from an edit mode with checkboxes. Once its view exists, the fragment registers with
 * ContactComponent for its callbacks and unregisters in onDestroy. Each resume or unhide asks the
 * component to reload, and the result arrives in onEnterpriseFavoriteContactChanged, which refills
 * favoriteAccounts. The flags isEditable, hasFavorite and mIsTransfer decide which toolbar buttons
 * show; updateEditUI reapplies them and setTransferUI applies the transfer override last. Removals
 * call updateFavoriteEnterpriseContact, and onPrepare, onFailed and onFavoriteSuccess drive the
 * loading indicator and leave edit mode.
 */
package com.cynonex.wave.ucm.ui.contact.favorite;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ContactFavoriteFragment extends ContactFavoriteBaseFragment implements View.OnClickListener, OnEnterpriseFavoriteContactChangedListener, OnEnterpriseContactFavoriteListener, OnEnterpriseContactChangedListener, IBackPressedListener {

    private static final String TAG = ContactFavoriteFragment.class.getSimpleName();

    /**
     * Opens this page from either host activity. In HomeActivity it hides the tab bar first, which
     * onDestroy shows again. For any other activity type it opens nothing.
     */
    public static void gotoFavoriteContact(Activity activity) {
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setTableBarVisibility(false);
            ((HomeActivity) activity).startFragment(new ContactFavoriteFragment(), true);
        } else if (activity instanceof TransferActivity) {
            ((TransferActivity) activity).startFragment(new ContactFavoriteFragment());
        }
    }

    /**
     * Rows in display order. This final list is handed to the adapter's constructor and is only
     * ever cleared and refilled, never reassigned, and adapter notifications follow each change.
     */
    private final List<UCMContactAccount> favoriteAccounts = new ArrayList<>();
    /**
     * Accounts ticked in edit mode, matched by contains and remove and so by UCMContactAccount
     * equality. After a reload it can still hold accounts that have left favoriteAccounts, so
     * updateRemoveColor counts only the checked accounts that are still listed.
     */
    private final List<UCMContactAccount> checkedAccounts = new ArrayList<>();

    /**
     * True while the checkbox edit mode is shown. Entered via btnEdit, and left via cancel, back,
     * a successful removal or an empty reload.
     */
    private boolean isEditable = false;
    /**
     * Mirrors the select-all button's label and is toggled by selectAllFavoriteAccounts.
     */
    private boolean isSelectAll = false;
    /**
     * Set from the size of the last reload and controls whether the edit button can show.
     */
    private boolean hasFavorite = false;
    /**
     * Set in findView when the host is TransferActivity. It hides add and edit, ignores long
     * presses and sends a tapped account to askTransferType.
     */
    private boolean mIsTransfer = false;

    private RecyclerView mRecyclerView;
    private LinearLayout layoutSelect;
    private TextView btnRemove;
    private TextView btnSelectAll;
    private ImageButton btnBack;
    private ImageButton btnAdd;
    private ImageButton btnEdit;
    private ImageButton btnCancel;
    private FavoriteAdapter mContactFavoriteAdapter;
    private PopupWindow mPopupWindow;
    private TextView noFavorites;
    private TextView tvTitle;

    public ContactFavoriteFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_contact, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run before setupListView and setupListener, which use the found views. The
        // listeners are registered last, after the adapter exists that their callbacks touch.
        findView(view);
        setupListView();
        setupListener();
        ContactComponent.newInstance().registerEnterpriseFavoriteContactChangedListener(this);
        ContactComponent.newInstance().registerEnterpriseContactFavoriteListener(this);
        ContactComponent.newInstance().registerEnterpriseContactChangedListener(this);
    }

    private void findView(View view) {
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

        // isEditable is still false here, so this shows add only while isAllow holds.
        btnAdd.setVisibility((!isEditable && isAllow()) ? View.VISIBLE : View.GONE);
        setTransferUI();
    }

    private void setupListView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mContactFavoriteAdapter = new FavoriteAdapter(mActivity, favoriteAccounts);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, both the range remove and insert of a reload and the per-row
        // payload updates redraw without animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mContactFavoriteAdapter);
        mContactFavoriteAdapter.setOnItemClickListener(position -> {
            // In edit mode a tap toggles membership. For example, with 3 favorites and 1 checked,
            // tapping an unchecked row makes 2 checked, so isSelectAll stays false and the label
            // stays on select all.
            UCMContactAccount account = favoriteAccounts.get(position);
            if (isEditable) {
                if (checkedAccounts.contains(account)) {
                    checkedAccounts.remove(account);
                } else {
                    checkedAccounts.add(account);
                }
                mContactFavoriteAdapter.setCheckedAccounts(checkedAccounts);
                mContactFavoriteAdapter.notifyItemChanged(position, "notify_status_checked");
                // isSelectAll is recomputed from the sizes instead of toggled, so the label
                // follows taps made one by one.
                isSelectAll = isSelectedAll();
                btnSelectAll.setText(isSelectAll ? mActivity.getString(R.string.favorite_unselect_all) : mActivity.getString(R.string.favorite_select_all));
                updateRemoveColor();
            } else {
                if (mIsTransfer) {
                    ((TransferActivity) getActivity()).askTransferType(account);
                } else {
                    goAccountDetail(account);
                }
            }
        });
        mContactFavoriteAdapter.setOnItemLongClickListener((view, position) -> {
            // long click is disabled while transferring
            if (mIsTransfer) {
                return;
            }
            showOptionsWindow(view, position);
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
        // The reload result comes later through onEnterpriseFavoriteContactChanged; updateEditUI
        // meanwhile reapplies the buttons from the current flags.
        ContactComponent.newInstance().loadEnterpriseFavoriteContact();
        updateEditUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isAdded()) {
            L.d(TAG, "fragment is not add ");
            return;
        }
        // Reloads only when the page becomes visible again, not when it is hidden.
        if (!hidden) {
            ContactComponent.newInstance().loadEnterpriseFavoriteContact();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // restore the tab bar hidden when this page was opened
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setTableBarVisibility(true);
        }
        // Unregisters so the component's callbacks stop reaching this fragment and its views after
        // destruction.
        ContactComponent.newInstance().unregisterEnterpriseFavoriteContactChangedListener(this);
        ContactComponent.newInstance().unregisterEnterpriseContactFavoriteListener(this);
        ContactComponent.newInstance().unregisterEnterpriseContactChangedListener(this);
        favoriteAccounts.clear();
        checkedAccounts.clear();
        L.i(TAG, "onDestroy ");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            goBack();
        } else if (id == R.id.btn_add) {
            addFavoriteAccount();
        } else if (id == R.id.btn_edit) {
            editFavoriteAccount();
        } else if (id == R.id.btn_cancel) {
            cancelEditFavoriteAccount();
        } else if (id == R.id.btn_select_all) {
            selectAllFavoriteAccounts();
        } else if (id == R.id.btn_remove) {
            removeFavoriteAccount();
        }
    }

    private void removeFavoriteAccount() {
        // Passes the live checkedAccounts list. The false flag is the same one cancelFavorite uses
        // to remove a single account. The button is enabled only when at least one checked account
        // is still listed.
        ContactComponent.newInstance().updateFavoriteEnterpriseContact(mActivity, this.checkedAccounts, false);
    }

    private void selectAllFavoriteAccounts() {
        // A plain toggle. For example, with 5 favorites and 2 checked, isSelectAll is false, so
        // this sets it true, clears the list and refills all 5. The next press clears the list to
        // 0.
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
        // Setting isSelectAll to true before the toggle forces it to false. That clears
        // checkedAccounts and resets the label before updateEditUI hides the edit controls.
        isSelectAll = true;
        selectAllFavoriteAccounts();
        updateEditUI();
    }

    private void editFavoriteAccount() {
        isEditable = true;
        updateEditUI();
    }

    private void updateEditUI() {
        // In edit mode the selection bar and cancel show while back, add and edit hide. Otherwise
        // back shows, add shows only below the limit and edit shows only with favorites.
        // setTransferUI then overrides add and edit.
        layoutSelect.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        btnAdd.setVisibility(isEditable || !isAllow() ? View.GONE : View.VISIBLE);
        btnCancel.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        btnEdit.setVisibility(hasFavorite && !isEditable ? View.VISIBLE : View.GONE);
        btnBack.setVisibility(isEditable ? View.GONE : View.VISIBLE);
        // Uses the adapter, so updateEditUI must not run before setupListView.
        mContactFavoriteAdapter.setEditable(isEditable);
        setTransferUI();
        updateRemoveColor();
    }

    private void addFavoriteAccount() {
        ContactContactFavoriteAddFragment.toAddFavorite(getActivity());
    }

    private void goBack() {
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    private void goAccountDetail(UCMContactAccount account) {
        // Passes the contact as a parcel under "contact" with "from" set to "favorite", then casts
        // the host to HomeActivity to push the detail page.
        UCMContactDetailFragment detailFragment = new UCMContactDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("contact", account);
        arguments.putString("from", "favorite");

        detailFragment.setArguments(arguments);
        ((HomeActivity) getActivity()).startFragment(detailFragment, true);
    }

    private boolean isSelectedAll() {
        // A size comparison only. With 0 favorites and 0 checked it returns true, and with 4
        // favorites and 4 checked it also returns true.
        return checkedAccounts.size() == favoriteAccounts.size();
    }

    private boolean isAllow() {
        // Counts the favorites in ContactCache, not in favoriteAccounts. With 19 cached favorites
        // add can show; with 20 it is hidden.
        return ContactCache.newCache().getFavoriteAccounts().size() < 20;
    }

    private void updateRemoveColor() {
        boolean isDeletable = false;
        int checkedCount = 0;
        // For example, favorites A, B, C with B and D checked give checkedCount 1. Remove turns
        // red and enabled, and the edit title is the favorite_checked text with 1.
        for (UCMContactAccount favoriteAccount : favoriteAccounts) {
            if (checkedAccounts.contains(favoriteAccount)) {
                isDeletable = true;
                checkedCount += 1;
            }
        }
        btnRemove.setTextColor(ActivityCompat.getColor(mActivity, isDeletable ? R.color.color_FF311C : R.color.color_DDDDDD));

        btnRemove.setEnabled(isDeletable);
        btnRemove.setClickable(isDeletable);
        tvTitle.setText(isEditable ? editTitle(checkedCount) : mActivity.getString(R.string.chat_contact_favorites));
        mContactFavoriteAdapter.setCheckedAccounts(checkedAccounts);
        // Refreshes the rows in the range from ViewUtil.calculateNotifyRange, read as start at [0]
        // and count at [1], as in onContactStatusChanged.
        int[] notifyArray = ViewUtil.calculateNotifyRange(mRecyclerView);
        L.d(TAG, "first: %d, count: %d", notifyArray[0], notifyArray[1]);
        mContactFavoriteAdapter.notifyItemRangeChanged(notifyArray[0], notifyArray[1], "notify_status_checked");
    }

    private String editTitle(int count) {
        // Fills the count into the favorite_checked format; a count of zero uses the separate
        // favorite_no_checked text.
        return count > 0 ? String.format(mActivity.getString(R.string.favorite_checked), count) : mActivity.getString(R.string.favorite_no_checked);
    }

    /**
     * Builds a full-screen dimmed popup that shows the long-pressed contact's avatar and name at
     * the row's height, with a cancel-favorite button placed below it, or above it when the row
     * sits at the bottom.
     */
    private void showOptionsWindow(View v, int position) {
        @SuppressLint("InflateParams")
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.layout_favorite_edit, null);
        View popContent = popView.findViewById(R.id.layout_content);
        final TextView downCancel = popView.findViewById(R.id.btn_favorite_down);
        final TextView upCancel = popView.findViewById(R.id.btn_favorite_up);
        final AvatarView mAvatarView = popView.findViewById(R.id.tv_avatar);
        final TextView tv_name = popView.findViewById(R.id.tv_name);
        final ImageView iv_avatar = popView.findViewById(R.id.iv_avatar);
        boolean isLast = false;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int lastPosition = 0;
        if (linearLayoutManager != null) {
            lastPosition = linearLayoutManager.findLastVisibleItemPosition();
        }
        // The row counts as last when it is the last visible position or the one before it.
        if (lastPosition == position || position == lastPosition - 1) {
            isLast = true;
        }
        boolean isOutBound = computeBound(v);
        // when v is last one and is outbound, show popwindow upward, otherwise show popwindow downward
        L.i(TAG, "isLast: " + isLast);
        L.i(TAG, "isOutBound: " + isOutBound);
        // The result is the row's window y minus the status bar height. When isLast and isOutBound
        // both hold, the row view is looked up by position instead.
        int marginTop = getMarginTop(v, position, isLast && isOutBound);
        int margin;
        // Measures with unspecified specs to get the content's natural height before it is laid
        // out.
        popContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = popContent.getMeasuredHeight();
        L.i(TAG, "showOptionsWindow: " + marginTop);
        L.i(TAG, "showOptionsWindow: " + itemHeight);
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;

        // fall back to the bottom of the screen when the content would not fit
        if (marginTop + itemHeight <= screenHeight && marginTop != 0) {
            // For example, marginTop 1500 with itemHeight 400 on an 1800 px screen gives 1900,
            // which does not fit, so margin becomes 1400. A marginTop of 0 also takes the
            // fallback.
            margin = marginTop;
        } else {
            margin = screenHeight - itemHeight;
        }
        L.d(TAG, "margin top: " + margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = margin;
        popContent.setLayoutParams(params);

        // Exactly one of the two cancel buttons shows, the upper one when the popup is pushed up;
        // both run the same action.
        downCancel.setVisibility((isLast && isOutBound) ? View.GONE : View.VISIBLE);
        upCancel.setVisibility((isLast && isOutBound) ? View.VISIBLE : View.GONE);

        UCMContactAccount favoriteAccount = favoriteAccounts.get(position);
        String name = ContactHelper.fullName(mActivity, favoriteAccount);
        boolean isName = !TextUtils.isEmpty(name);
        mAvatarView.setVisibility(View.VISIBLE);
        iv_avatar.setVisibility(View.GONE);
        mAvatarView.setTextAvatar(ContactHelper.avatarConfig(mActivity, favoriteAccount));
        // Falls back to the extension when fullName gives an empty name.
        tv_name.setText(isName ? name : favoriteAccount.getExtension());

        // A new popup is made for each long press. The field keeps the latest one so onDestroy and
        // a reload can dismiss it.
        mPopupWindow = new PopupWindow();
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setContentView(popView);
        // Alpha 51 of 255 gives a black dim of about 20% behind the content.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(51, 0, 0, 0)));
        mPopupWindow.setOutsideTouchable(true);
        Common.fitPopupWindowOverStatusBar(mPopupWindow, true);
        // The match-parent popup is shown at 0,0, so its placement comes only from the content's
        // topMargin.
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        // A tap anywhere on the popup root closes it without changes.
        popView.setOnClickListener(v1 -> mPopupWindow.dismiss());
        downCancel.setOnClickListener(v1 -> {
            mPopupWindow.dismiss();
            cancelFavorite(position);
        });
        upCancel.setOnClickListener(v1 -> {
            mPopupWindow.dismiss();
            cancelFavorite(position);
        });

    }

    /**
     * Reads the account by position when the button is tapped; a reload of the list closes the
     * popup first, so the position still matches the row that was long-pressed.
     */
    private void cancelFavorite(int position) {
        // Wraps the single account in a list so it can use the same bulk removal call.
        UCMContactAccount account = favoriteAccounts.get(position);
        List<UCMContactAccount> accounts = new ArrayList<>();
        accounts.add(account);
        ContactComponent.newInstance().updateFavoriteEnterpriseContact(mActivity, accounts, false);
    }

    /**
     * Returns true when the row's window y plus its measured height plus the status bar height
     * reaches the screen height. For example, 1600 + 150 + 60 = 1810 is at least 1800, so it
     * returns true.
     */
    private boolean computeBound(View v) {
        int[] listOnScreenLocation = new int[2];
        v.getLocationInWindow(listOnScreenLocation);
        // Re-measures the row with unspecified specs, so itemHeight is its natural content height.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int itemHeight = v.getMeasuredHeight();
        boolean isOutBound = (listOnScreenLocation[1] + itemHeight + Common.getStatusHeight(mActivity)) >= height;
        L.i(TAG, "computeBound: " + isOutBound);
        L.i(TAG, "getMarginTop: height " + height + " itemHeight: " + itemHeight);
        return isOutBound;
    }

    private int getMarginTop(View currentView, int position, boolean isLast) {
        int currentViewTop;
        int[] location = new int[2];

        // if current view is last and is out of bound
        if (isLast) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (null != layoutManager) {
                View childAt = layoutManager.findViewByPosition(position);
                // If the layout manager has no view for the position, location stays {0, 0}.
                if (null != childAt) {
                    // getTop() is view top deviation compare to RecycleView, the value may be neg.
                    // only location is compare to window, like Toolbar.
                    childAt.getLocationInWindow(location);
                } else {
                    L.d(TAG, "getMarginTop: child id null");
                }
            }
        } else {
            currentView.getLocationInWindow(location);
        }

        currentViewTop = location[1];
        L.i(TAG, "getMarginTop: " + currentViewTop);
        // For example, a window y of 500 with a 60 px status bar returns 440.
        return currentViewTop - Common.getStatusHeight(mActivity);
    }


    @Override
    public boolean onBackPressed() {
        // In edit mode a back press leaves edit mode and is consumed; otherwise it returns false.
        if (isEditable) {
            cancelEditFavoriteAccount();
            return true;
        }
        return false;
    }

    private void sortAccounts(List<UCMContactAccount> accounts) {
        // Sorts in place with ContactComparator.
        accounts.sort(new ContactComparator<>());
    }


    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> accounts) {

    }

    @Override
    public void onEnterpriseFavoriteContactChanged(List<UCMContactAccount> accounts) {
        L.i(TAG, "favorite accounts size: %d", accounts.size());
        dismissLoading();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // getItemCount is read here while the list still holds the old rows, so the removal
        // reports the old count before the clear.
        mContactFavoriteAdapter.notifyItemRangeRemoved(0, mContactFavoriteAdapter.getItemCount());
        favoriteAccounts.clear();
        favoriteAccounts.addAll(accounts);
        sortAccounts(favoriteAccounts);
        // The new rows and the trailing spacer are reported inserted after the old ones were
        // reported removed; the adapter binds from the shared favoriteAccounts list.
        mContactFavoriteAdapter.notifyItemRangeInserted(0, mContactFavoriteAdapter.getItemCount());
        // The empty-state text shows exactly when the reload returned no favorites.
        noFavorites.setVisibility(favoriteAccounts.size() > 0 ? View.GONE : View.VISIBLE);
        btnAdd.setVisibility(isEditable || !isAllow() ? View.GONE : View.VISIBLE);
        hasFavorite = favoriteAccounts.size() > 0;
        btnEdit.setVisibility(hasFavorite && !isEditable ? View.VISIBLE : View.GONE);
        setTransferUI();
        // An empty reload also leaves edit mode and resets the checked set and the title.
        if (favoriteAccounts.size() <= 0) {
            cancelEditFavoriteAccount();
        }
    }

    private void setTransferUI() {
        // Runs after the other visibility updates so transfer mode always keeps edit and add
        // hidden.
        if (mIsTransfer) {
            btnEdit.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepare() {
        // Shows loading when a favorite update starts; onFailed and onFavoriteSuccess dismiss it.
        showLoading();
    }

    @Override
    public void onFailed(int code, String message) {
        // On failure only the indicator closes, so edit mode and the checked accounts stay as they
        // were.
        dismissLoading();
    }

    @Override
    public void onFavoriteSuccess(int code) {
        dismissLoading();
        // After a successful update in edit mode, the page leaves edit mode and clears the checked
        // accounts.
        if (isEditable) {
            cancelEditFavoriteAccount();
        }
    }


    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> statusList) {
        // Skips the update when the fragment is detached, then refreshes the visible range with
        // the status-changed payload.
        if (isAdded()) {
            int[] notifyArray = ViewUtil.calculateNotifyRange(mRecyclerView);
            L.d(TAG, "firstPosition: %d, childCount: %d", notifyArray[0], notifyArray[1]);
            mContactFavoriteAdapter.notifyItemRangeChanged(notifyArray[0], notifyArray[1], "notify_status_changed");
        }
    }
}
