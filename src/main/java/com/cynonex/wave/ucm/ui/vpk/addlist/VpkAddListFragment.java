/*
 * Shows a list form where the user fills in new VPK rows (append or insert mode) or edits rows
 * handed over through the VpkEditHolder singleton (edit mode), then returns them through
 * setFragmentResult. The factory methods store the mode, the existing item count and a maximum
 * position in the arguments; initView reads them and builds the starting rows: item rows (view
 * type 1), an optional insert-position row (2) and an "add" row (3). Adapter callbacks, child
 * dialog results (onResult) and contact-picker results (onActivityResult) update VpkAddListData
 * rows. Each update revalidates rows against each other and against the saved list in
 * VpkEditHolder. The fragment also swaps the window's soft input mode while shown and pads its
 * root view by the keyboard height.
 */
package com.cynonex.wave.ucm.ui.vpk.addlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.ContactResult;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.setting.gds.bean.ResultRecord;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IFragmentResultListener;
import com.cynonex.wave.ucm.ui.vpk.VpkEditHolder;
import com.cynonex.wave.ucm.ui.vpk.VpkImUtils;
import com.cynonex.wave.ucm.ui.vpk.VpkParkTipPopupWindow;
import com.cynonex.wave.ucm.ui.vpk.annotation.VpkType;
import com.cynonex.wave.ucm.ui.vpk.data.VpkModel;
import com.cynonex.wave.ucm.ui.vpk.dtmflist.VpkDtmfData;
import com.cynonex.wave.ucm.ui.vpk.dtmflist.VpkDtmfListFragment;
import com.cynonex.wave.ucm.ui.vpk.typelist.VpkTypeListFragment;
import com.cynonex.wave.ucm.ui.vpk.typelist.VpkTypeUtils;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for clicks, adapter row callbacks, child dialog results,
 * keyboard visibility changes and handler messages.
 */
public class VpkAddListFragment extends AbstractLazyFragment implements
        View.OnClickListener, VpkAddListAdapter.InnerListener, IFragmentResultListener,
        KeyboardStatusDetector.KeyboardVisibilityListener, Handler.Callback {

    private static final String TAG = "VpkAddListFragment";

    /**
     * Append mode: totalCount is the number of items that already exist and maxPosition the index
     * given to the first new row; parseArgs later clamps maxPosition to totalCount + 1.
     */
    public static VpkAddListFragment newForAdd(int totalCount, int maxPosition) {
        VpkAddListFragment fragment = new VpkAddListFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_MODE, MODE_ADD);
        args.putInt(BUNDLE_COUNT, totalCount);
        args.putInt(BUNDLE_MAX_POS, maxPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Insert mode takes the same arguments as append mode, but initView also shows an
     * insert-position row whose position onComplete reports back.
     */
    public static VpkAddListFragment newForInsert(int totalCount, int maxPosition) {
        VpkAddListFragment fragment = new VpkAddListFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_MODE, MODE_INSERT);
        args.putInt(BUNDLE_COUNT, totalCount);
        args.putInt(BUNDLE_MAX_POS, maxPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The edit list goes into the shared VpkEditHolder before the fragment exists, and initView
     * copies it back out, so this holder state must stay in place until the view is built. Count
     * and max position are not passed, so both stay at -1 in edit mode.
     */
    public static VpkAddListFragment newForEdit(List<VpkAddListData> list) {
        VpkEditHolder.getInstance().setEditList(list);
        VpkEditHolder.getInstance().updateExcludeEditList();
        VpkAddListFragment fragment = new VpkAddListFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_MODE, MODE_EDIT);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The mode chooses the title, the starting rows, whether rows may be added or deleted, and how
     * onComplete hands back its result.
     */
    private static final int MODE_ADD = 1;
    private static final int MODE_EDIT = 2;
    private static final int MODE_INSERT = 3;
    public static final String BUNDLE_MODE = "mode";
    public static final String BUNDLE_COUNT = "count";
    public static final String BUNDLE_MAX_POS = "max_position";
    /**
     * Used as the key for the target row both in this fragment's result bundle and in the bundles
     * returned by the type and DTMF dialogs.
     */
    public static final String BUNDLE_POS = "position";
    public static final String BUNDLE_TYPE = "type";
    public static final String BUNDLE_DTMF = "dtmf";
    public static final String BUNDLE_DTMF_DATA = "dtmf_data";

    /**
     * Type given to every freshly built item row in add and insert modes.
     */
    public static final int DEF_VPK_TYPE = 0;

    private int mMode = MODE_ADD;
    /**
     * Number of items that already exist outside this form; -1 when not passed. Added to the
     * form's own item count to enforce the 130 cap.
     */
    private int mCurrVpkCount = -1;
    /**
     * Index given to the first new row and the upper end of the insert range; parseArgs derives it
     * from the arguments.
     */
    private int mMaxPos = -1;

    private View mView;
    private View mTopGapView;
    private View mCompleteButton;
    private View mSpaceLayout;
    private View mActionBarLayout;
    /**
     * True while the page is shown in its expanded, full-height style.
     */
    private boolean mExpand;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private VpkAddListAdapter mAdapter;
    /**
     * Row whose account button opened the contact picker; onActivityResult writes the picked
     * contact into this row.
     */
    private int mSelectAccountPosition;

    /**
     * SoftInputMode saved before the page first changes it
     * Negative number: not saved yet
     */
    private int mSoftInputMode = -1;

    private KeyboardStatusDetector mKeyboardDetector;
    /**
     * Last visibility reported by the keyboard detector; decides whether the park tip must wait
     * for the keyboard and whether a new row takes focus.
     */
    private boolean mKeyboardVisible;

    /**
     * Stored on the child dialogs through saveRequestCode and matched again in onResult.
     */
    public static final int REQUEST_CODE_TYPE = 100;
    public static final int REQUEST_CODE_DTMF = 101;

    public static final int MSG_FOCUS_CHANGED = 1;

    /**
     * Bound to the main looper so posted work runs on the UI thread after the current layout pass.
     */
    private Handler mHandler;
    /**
     * Anchor of a park tip that is waiting for the keyboard to close; null when no tip is pending.
     */
    private View mParkTipAnchor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_vpk_add_list, container, false);
        initView();
        return mView;
    }

    /**
     * Builds the screen and the starting rows; it must run after the arguments are set, since
     * parseArgs decides the mode and the row layout.
     */
    public void initView() {
        // Created first because later steps and callbacks post to it.
        mHandler = new Handler(Looper.getMainLooper(), this);
        parseArgs();
        setSpace(mView);
        Window window = mContext.getWindow();
        // Only the first call records the window's own mode, so a rebuilt view does not record the
        // adjust-resize mode set by this page.
        if (mSoftInputMode < 0) {
            mSoftInputMode = window.getAttributes().softInputMode;
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mTopGapView = mView.findViewById(R.id.top_gap_view);
        // Registering a click listener makes the gap view clickable, so taps on it are consumed
        // instead of reaching views behind it.
        mTopGapView.setOnClickListener(this);
        mSpaceLayout = mView.findViewById(R.id.space_layout);
        mActionBarLayout = mView.findViewById(R.id.action_bar_layout);
        TextView titleTextView = mView.findViewById(R.id.title_text_view);
        if (mMode == MODE_EDIT) {
            titleTextView.setText(R.string.vpk_edit_title);
        } else {
            titleTextView.setText(R.string.vpk_add);
        }
        mView.findViewById(R.id.back_button).setOnClickListener(this);
        mView.findViewById(R.id.expand_button).setOnClickListener(this);
        mCompleteButton = mView.findViewById(R.id.complete_button);
        mCompleteButton.setOnClickListener(this);
        mCompleteButton.setEnabled(false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        // Any drag or fling closes the keyboard and clears focus, so an edited field loses focus
        // as soon as the list moves.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING
                || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboardAndClearFocus();
                }
            }
        });
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new VpkAddListItemDecoration(mContext));
        mAdapter = new VpkAddListAdapter(mContext);
        // The adapter gets the position and count limits before any data, so rows it builds later
        // can use them.
        mAdapter.setMaxPos(mMaxPos);
        mAdapter.setCurrVpkCount(mCurrVpkCount);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // View types: 1 = vpk item, 2 = insert position, 3 = add button
        List<VpkAddListData> list = new ArrayList<>();
        switch(mMode) {
            case MODE_EDIT: {
                list.addAll(VpkEditHolder.getInstance().getEditList());
            }
            break;

            case MODE_INSERT: {
                // The insert row appears only when items already exist and more than one position
                // is possible; for example count 5 and max position 6 offer positions 1 to 6,
                // while max position 1 shows no insert row.
                if (mCurrVpkCount > 0 && mMaxPos > 1) {
                    String name = mContext.getString(R.string.vpk_insert_which_line, 1, mMaxPos);
                    VpkAddListData insertData = VpkAddListData.newBuilder()
                            .viewType(2)
                            .insertPos(mMaxPos)
                            .name(name)
                            .build();
                    list.add(insertData);
                }
                // The first new row takes the maximum position as its index; onActivityResult
                // numbers further rows upward from the index of the row they follow.
                VpkAddListData data = VpkAddListData.newBuilder()
                        .index(mMaxPos)
                        .viewType(1)
                        .type(DEF_VPK_TYPE)
                        .typeName(VpkTypeUtils.getName(mContext, DEF_VPK_TYPE))
                        .build();
                list.add(data);
                // The add row is offered only while the existing items plus this new one stay
                // below 130; with 129 existing items, 129 + 1 is not below 130, so no add row is
                // built.
                if (mCurrVpkCount + 1 < 130) {
                    VpkAddListData addData = VpkAddListData.newBuilder()
                            .viewType(3)
                            .build();
                    list.add(addData);
                }
            }
            break;

            case MODE_ADD:
            default: {
                VpkAddListData data = VpkAddListData.newBuilder()
                        .index(mMaxPos)
                        .viewType(1)
                        .type(DEF_VPK_TYPE)
                        .typeName(VpkTypeUtils.getName(mContext, DEF_VPK_TYPE))
                        .build();
                list.add(data);
                if (mCurrVpkCount + 1 < 130) {
                    VpkAddListData addData = VpkAddListData.newBuilder()
                            .viewType(3)
                            .build();
                    list.add(addData);
                }
            }
            break;
        }

        // A full refresh is used because the adapter receives a whole new list at once.
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the soft keyboard and takes focus away from whichever field holds it.
     */
    private void hideKeyboardAndClearFocus() {
        Common.hideSoft(mContext);
        View view = mContext.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
    }

    /**
     * Reads mode, count and max position, keeping the field defaults for missing keys. With a
     * positive count the max position is limited to count + 1: count 5 with max position -1
     * becomes 6, with 10 becomes min(10, 6) = 6, and with 3 stays 3. A count of 0 or less leaves
     * the max position as passed.
     */
    public void parseArgs() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        mMode = bundle.getInt(BUNDLE_MODE, mMode);
        mCurrVpkCount = bundle.getInt(BUNDLE_COUNT, mCurrVpkCount);
        mMaxPos = bundle.getInt(BUNDLE_MAX_POS, mMaxPos);
        if (mCurrVpkCount > 0) {
            if (mMaxPos < 0) {
                mMaxPos = mCurrVpkCount + 1;
            } else {
                mMaxPos = Math.min(mMaxPos, mCurrVpkCount + 1);
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Window window = mContext.getWindow();
        if (window != null) {
            // The window's own mode is saved once, before the page first changes it, so leaving
            // the page can restore it.
            if (mSoftInputMode < 0) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                mSoftInputMode = layoutParams.softInputMode;
            }
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Reuses a detector that is still registered so only one detector listens at a time;
        // onFragmentPause and onDestroy drop it.
        if (mKeyboardDetector == null) {
            mKeyboardDetector = new KeyboardStatusDetector()
                    .registerActivity(mContext)
                    .setListener(this);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }
        Utils.hideSoft(mContext);
        onKeyboardVisibilityChanged(false, -1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        restoreSoftInputMode();
    }

    /**
     * Does nothing when no mode was recorded (negative) or the window is gone; otherwise it writes
     * back the mode recorded in initView or onFragmentResume.
     */
    private void restoreSoftInputMode() {
        if (mSoftInputMode < 0) {
            return;
        }
        Window window = mContext.getWindow();
        if (window == null) {
            return;
        }
        window.setSoftInputMode(mSoftInputMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_button) {
            mContext.onBackPressed();
        } else if (id == R.id.top_gap_view) {
            // nothing to do
        } else if (id == R.id.expand_button) {
            // Each click toggles between the two looks: expanded hides the top gap and paints the
            // bar and spacer white, collapsed shows the gap again with the bar drawable and a
            // transparent spacer.
            mExpand = !mExpand;
            if (mExpand) {
                mTopGapView.setVisibility(View.GONE);
                mActionBarLayout.setBackgroundColor(0xFFFFFFFF);
                mSpaceLayout.setBackgroundColor(0xFFFFFFFF);
            } else {
                mTopGapView.setVisibility(View.VISIBLE);
                mActionBarLayout.setBackgroundResource(
                        R.drawable.chat_group_history_background);
                mSpaceLayout.setBackgroundColor(0x00000000);
            }
        } else if (id == R.id.complete_button) {
            onComplete();
        }
    }

    /**
     * Validates and submits the form. The first row still carrying a value or type error is
     * scrolled into view and submission stops; otherwise the rows are packed into the result for
     * the current mode and the page closes.
     */
    private void onComplete() {
        if (mAdapter == null) {
            return;
        }
        hideKeyboardAndClearFocus();
        List<VpkAddListData> list = mAdapter.getDataList();
        // Checks the flags left by earlier validation rather than validating again; only the first
        // flagged row is shown.
        for (int i = 0, size = list.size(); i < size; ++i) {
            VpkAddListData data = list.get(i);
            if (data.isHasValueError() || data.isHasTypeError()) {
                final int position = i;
                // Posting lets the keyboard-hide and focus change settle before the list scrolls
                // to the faulty row.
                mHandler.post(() -> {
                    mRecyclerView.scrollToPosition(position);
                });
                return;
            }
        }
        Bundle bundle = new Bundle();
        List<VpkModel> vpkList = new ArrayList<>();
        switch (mMode) {
            case MODE_ADD:
            case MODE_INSERT: {
                // Without an insert row, the position defaults to the existing count. The insert
                // row sets it to its own insertPos and is not turned into a model.
                int position = mCurrVpkCount;
                for (VpkAddListData data : list) {
                    if (data.getViewType() == 2) {
                        position = data.getInsertPos();
                        continue;
                    }
                    if (data.getViewType() == 1) {
                        data.checkDtmfChanged();
                        VpkModel vpkModel = VpkModel.newBuilder()
                                .type(data.getType())
                                .name(data.getName())
                                .value(data.getValue())
                                .dtmf(data.getDtmf())
                                .dtmfType(data.getDtmfType())
                                .build();
                        vpkList.add(vpkModel);
                    }
                }
                // Sent as position - 1; for example, with 5 existing items and no insert row the
                // result carries 4.
                bundle.putInt(BUNDLE_POS, position - 1);
                VpkEditHolder.getInstance().setAddList(vpkList);
            }
            break;

            default: {
                // Edit mode hands the adapter's rows back through the holder instead of building
                // models.
                VpkEditHolder.getInstance().setEditList(list);
            }
            break;
        }
        bundle.putInt(BUNDLE_MODE, mMode);
        setFragmentResult(Activity.RESULT_OK, bundle);

        // In add mode, the new models plus the current saved list are passed to setVpkConfig, and
        // the page closes only in that call's completion callback; the other modes close at once.
        if (mMode == MODE_ADD) {
            List<VpkModel> checkList = new ArrayList<>(vpkList);
            checkList.addAll(VpkEditHolder.getInstance().getCurrList());
            VpkImUtils.setVpkConfig(mContext, checkList, () -> {
                Utils.showToast(mContext, R.string.add_successfully);
                mContext.onBackPressed();
            });
        } else {
            mContext.onBackPressed();
        }
    }

    /**
     * Always returns false. In add mode inside HomeActivity it shows the tab bar again first.
     */
    public boolean onBackPressed() {
        if (mContext instanceof HomeActivity) {
            if (mMode == MODE_ADD) {
                ((HomeActivity) mContext).setTableBarVisibility(true);
            }
        }
        return false;
    }

    @Override
    public void onClickToSelectType(int position) {
        VpkAddListData data = mAdapter.getData(position);
        if (data == null) {
            return;
        }
        hideKeyboardAndClearFocus();
        VpkTypeListFragment fragment = VpkTypeListFragment.newInstance(position, data.getType());
        saveRequestCode(fragment, REQUEST_CODE_TYPE);
        fragment.show(mContext.getFragmentManager(), VpkTypeListFragment.TAG);
    }

    @Override
    public void onDeleteItem(int position) {
        if (mMode == MODE_EDIT) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        VpkAddListData data = mAdapter.removeData(position);
        updateCompleteButtonEnabled();

        checkItemCount();

        // A removed BLF group row may free another BLF group row from its only-one error. A
        // removed BLF or park row may free a row flagged as its duplicate.
        int type = data.getType();
        if (type == VpkType.BLF_GROUP) {
            checkRemoveBlfGroupError();
        } else if (type == VpkType.BLF || type == VpkType.PARK) {
            String value = data.getValue();
            checkRemoveSameVpkError(type, value);
        }
    }

    @Override
    public void onAddItem() {
        if (mMode == MODE_EDIT) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        mAdapter.addNewData();
        updateCompleteButtonEnabled();

        checkItemCount();

        // The scroll is posted so it runs after the adapter change is applied. If the keyboard is
        // open, a second post moves focus to the new row's name field once the scroll has laid it
        // out; findViewByPosition returns null for rows that are not laid out.
        mRecyclerView.post(() -> {
            mLayoutManager.scrollToPosition(mAdapter.getItemCount() - 1);
            if (!mKeyboardVisible) {
                return;
            }
            mRecyclerView.post(() -> {
                requestLastNameEditText();
            });
        });
    }

    /**
     * Finds the last item row and focuses its name field; nothing happens if there is no item row
     * or its view is not currently laid out.
     */
    private void requestLastNameEditText() {
        List<VpkAddListData> list = mAdapter.getDataList();
        int position = -1;
        for (int i = list.size() - 1; i >= 0; --i) {
            VpkAddListData data = list.get(i);
            if (data.getViewType() == 1) {
                position = i;
                break;
            }
        }
        if (position < 0) {
            return;
        }
        View view = mLayoutManager.findViewByPosition(position);
        if (view == null) {
            return;
        }
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
        if (holder instanceof VpkAddListAdapter.MainHolder) {
            ((VpkAddListAdapter.MainHolder) holder).mNameEditText.requestFocus();
        }
    }

    /**
     * Keeps the add row in step with the 130 cap: it counts the item rows and finds the add row.
     * When item rows plus existing items stay below 130, a missing add row is appended at the end.
     * Otherwise an existing add row is removed. For example, 128 existing and 2 rows give 130, so
     * the add row goes away.
     */
    private void checkItemCount() {
        int count = 0;
        int addPosition = -1;
        int position = 0;
        for (VpkAddListData data : mAdapter.getDataList()) {
            if (data.getViewType() == 1) {
                ++count;
            }
            if (data.getViewType() == 3) {
                addPosition = position;
            }
            ++position;
        }
        if (count + mCurrVpkCount < 130) {
            if (addPosition < 0) {
                VpkAddListData addData = VpkAddListData.newBuilder()
                        .viewType(3)
                        .build();
                mAdapter.addData(addData);
                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
            }
        } else {
            if (addPosition >= 0) {
                mAdapter.removeData(addPosition);
                mAdapter.notifyItemRemoved(addPosition);
            }
        }
    }

    /**
     * Enables Complete only when every item row has content: DTMF rows need a DTMF string and
     * other types need a value. With no item rows at all the button is enabled.
     */
    private void updateCompleteButtonEnabled() {
        if (mAdapter == null) {
            return;
        }
        boolean isAllLegal = true;
        for (VpkAddListData data : mAdapter.getDataList()) {
            if (data.getViewType() != 1) {
                continue;
            }
            if (data.getType() == VpkType.DTMF) {
                if (TextUtils.isEmpty(data.getDtmf())) {
                    isAllLegal = false;
                    break;
                }
            } else if (TextUtils.isEmpty(data.getValue())) {
                isAllLegal = false;
                break;
            }
        }
        mCompleteButton.setEnabled(isAllLegal);
    }

    @Override
    public void onClickValueButton(int position, View anchorView, VpkAddListData data) {
        if (mAdapter == null) {
            return;
        }
        int type = data.getType();
        switch (type) {
            case VpkType.DIAL:
            case VpkType.BLF:
            case VpkType.INTERCOM:
                onSelectAccount(position, data);
                break;
            case VpkType.PARK: {
                if (!mKeyboardVisible) {
                    mParkTipAnchor = null;
                    showParkTip(anchorView);
                    return;
                }
                // Show the tip once the keyboard has been hidden
                mParkTipAnchor = anchorView;
                Common.hideSoft(mContext);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onSelectDtmfButton(int position, VpkAddListData data) {
        VpkDtmfListFragment fragment = VpkDtmfListFragment.newInstance(position, data.getDtmf());
        saveRequestCode(fragment, REQUEST_CODE_DTMF);
        fragment.show(mContext.getFragmentManager(), VpkDtmfListFragment.TAG);
    }

    @Override
    public void onEditContentChanged(int position) {
        updateCompleteButtonEnabled();
    }

    @Override
    public void onValueFocusChanged(int position, boolean hasFocus) {
        handleOnValueFocusChanged(position, hasFocus);
    }

    /**
     * Gaining focus records the current value as the old value. Losing focus validates only a
     * non-empty value that differs from it, so repeated focus changes on an unchanged value do
     * nothing.
     */
    public void handleOnValueFocusChanged(int position, boolean hasFocus) {
        if (mAdapter == null) {
            return;
        }
        VpkAddListData data = mAdapter.getData(position);
        if (data == null) {
            return;
        }
        String value = data.getValue();
        if (hasFocus) {
            data.setOldValue(value);
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (TextUtils.equals(value, data.getOldValue())) {
            return;
        }
        int type = data.getType();
        // The old value is checked first so that rows flagged as duplicates of it can be released
        // before this row is judged again.
        if (type == VpkType.BLF || type == VpkType.PARK) {
            checkRemoveSameVpkError(type, data.getOldValue());
        }
        // A row that already has a value error is not checked again here.
        if (data.isHasValueError()) {
            return;
        }
        if (type == VpkType.BLF || type == VpkType.INTERCOM) {
            boolean notExist = isExtensionNotExist(value);
            if (notExist) {
                data.updateValueErrorTip(mContext, VpkValueErrorType.NUM_NOT_EXIST);
                mAdapter.notifyItemChanged(position);
                return;
            }
        }
        if (type == VpkType.BLF || type == VpkType.PARK) {
            boolean same = hasSameVpk(position, data);
            if (same) {
                data.updateValueErrorTip(mContext, VpkValueErrorType.DUPLICATE);
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Opens the contact picker for the row. Outside edit mode the picker may return one contact
     * for this row plus one per free slot under the 130 cap: 100 existing items and 3 rows in the
     * form give 1 + 130 - 100 - 3 = 28. In edit mode only 1 may be picked.
     */
    public void onSelectAccount(int position, VpkAddListData data) {
        int maxCount = 1;
        if (mMode != MODE_EDIT) {
            maxCount += 130 - mCurrVpkCount - mAdapter.getVpkCount();
        }
        // Dial rows open the picker with mode 10 and every other type with mode 11.
        int mode = data.getType() == VpkType.DIAL ? 10 : 11;
        // Saved so onActivityResult knows which row to fill.
        mSelectAccountPosition = position;
        hideKeyboardAndClearFocus();
        InviteData inviteData = new InviteData.Builder()
                .mode(mode)
                .maxCount(maxCount)
                .build();
        InviteContactActivity.startForVpk(mContext, inviteData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 556) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            InviteComponent component = InviteComponent.newInstance();
            List<UCMContactAccount> localList = new ArrayList<>(component.getSelectedAccounts());
            List<UCMContactInfo> remoteList = new ArrayList<>(component.getSelectedContacts());
            if (localList.size() <= 0 && remoteList.size() <= 0) {
                return;
            }
            // A negative row position means no row is waiting for a contact.
            if (mSelectAccountPosition < 0) {
                return;
            }
            VpkAddListData selectedData = mAdapter.getData(mSelectAccountPosition);
            // Local accounts take precedence: the first one fills the row, and remote contacts are
            // used only when no local account was picked. An empty name falls back to the number.
            if (localList.size() > 0) {
                UCMContactAccount account = localList.remove(0);
                String name = ContactHelper.fullName(mContext, account, true);
                if (!TextUtils.isEmpty(name)) {
                    selectedData.setName(name);
                }
                String num = ContactHelper.getNumByType(account);
                if (!TextUtils.isEmpty(num)) {
                    selectedData.setValue(num);
                    if (TextUtils.isEmpty(selectedData.getName())) {
                        selectedData.setName(num);
                    }
                }
            } else {
                UCMContactInfo info = remoteList.remove(0);
                String name = ContactHelper.contactsName(info);
                if (!TextUtils.isEmpty(name)) {
                    selectedData.setName(name);
                }
                String number = info.getPhoneNumber();
                if (!TextUtils.isEmpty(number)) {
                    selectedData.setValue(number);
                    if (TextUtils.isEmpty(selectedData.getName())) {
                        selectedData.setName(number);
                    }
                }
            }
            // The row keeps its type, so the call passes the same type as the original type and
            // only the value rules are checked.
            checkItemValueLegal(mSelectAccountPosition, selectedData, selectedData.getType());
            mAdapter.notifyItemChanged(mSelectAccountPosition);

            // Extra picks are ignored in edit mode, so the list length never changes there.
            if (mMode == MODE_EDIT) {
                return;
            }
            List<VpkAddListData> addList = new ArrayList<>();
            int type = selectedData.getType();
            // Extra rows continue numbering from the filled row: an index of 4 gives 5, 6 and so
            // on, local accounts first and then remote contacts.
            int index = selectedData.getIndex();
            for (UCMContactAccount account : localList) {
                VpkAddListData newData = VpkAddListData.newBuilder()
                        .viewType(1)
                        .type(type)
                        .typeName(VpkTypeUtils.getName(mContext, type))
                        .showDelete(true)
                        .name(ContactHelper.fullName(mContext, account))
                        .value(ContactHelper.getNumByType(account))
                        .index(++index)
                        .build();
                addList.add(newData);
            }
            for (UCMContactInfo info : remoteList) {
                VpkAddListData newData = VpkAddListData.newBuilder()
                        .viewType(1)
                        .type(type)
                        .typeName(VpkTypeUtils.getName(mContext, type))
                        .showDelete(true)
                        .name(ContactHelper.contactsName(info))
                        .value(info.getPhoneNumber())
                        .index(++index)
                        .build();
                addList.add(newData);
            }
            for (int i = 0, size = addList.size(); i < size; ++i) {
                VpkAddListData newData = addList.get(i);
                // Each new row is validated at the position it will take after the insert below,
                // so the duplicate checks skip the right slot.
                checkItemValueLegal(mSelectAccountPosition + 1 + i, newData, newData.getType());
            }
            // Inserted directly after the row that opened the picker, keeping the order used for
            // validation.
            mAdapter.addNewData(mSelectAccountPosition + 1, addList);
        }
    }

    /**
     * An empty value never counts as missing. A value counts as missing when the contact cache
     * finds no enabled match or the match's number type is not 0.
     */
    private boolean isExtensionNotExist(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        ContactCache contactCache = ContactCache.newCache();
        ContactResult result = contactCache.getEnabledFirstInnerFiltered(value);
        if (result == null) {
            return true;
        }
        return result.getNumberType() != 0;
    }

    private void showParkTip(View anchorView) {
        VpkParkTipPopupWindow window = new VpkParkTipPopupWindow();
        window.show(anchorView, mRecyclerView);
    }

    @Override
    public void onResult(ResultRecord result) {
        if (result.getRequestCode() == REQUEST_CODE_TYPE) {
            if (result.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            Bundle bundle = result.getBundle();
            if (bundle == null) {
                return;
            }
            int type = bundle.getInt(BUNDLE_TYPE);
            int position = bundle.getInt(BUNDLE_POS);
            VpkAddListData data = mAdapter.getData(position);
            if (data == null) {
                return;
            }
            int originType = data.getType();
            // Picking the row's current type changes nothing and skips revalidation.
            if (type == originType) {
                return;
            }
            data.setType(type);
            data.setTypeName(VpkTypeUtils.getName(mContext, type));
            // The content moves between the two fields on a switch to or from DTMF, because DTMF
            // rows keep their content in the DTMF field and the other types in the value field.
            if (originType == VpkType.DTMF) {
                data.setValue(data.getDtmf());
            } else if (type == VpkType.DTMF) {
                data.setDtmf(data.getValue());
            }
            // Passing the old type lets validation release errors that the row caused under that
            // type.
            checkItemValueLegal(position, data, originType);
            mAdapter.notifyItemChanged(position);
        } else if (result.getRequestCode() == REQUEST_CODE_DTMF) {
            if (result.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            Bundle bundle = result.getBundle();
            if (bundle == null) {
                return;
            }
            // The returned DTMF becomes both the current and the original DTMF; a row without a
            // name takes the title of the chosen DTMF entry.
            VpkDtmfData dtmfData = bundle.getParcelable(BUNDLE_DTMF_DATA);
            int position = bundle.getInt(BUNDLE_POS);
            VpkAddListData data = mAdapter.getData(position);
            if (data == null) {
                return;
            }
            data.setDtmf(dtmfData.getDtmf());
            data.setOriginDtmf(dtmfData.getDtmf());
            data.setDtmfType(dtmfData.getType());
            if (TextUtils.isEmpty(data.getName())) {
                data.setName(mContext.getString(dtmfData.getTitleRes()));
            }
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Recomputes the row's type and value errors. On a type change it applies the one-BLF-group
     * rule and releases errors the old type caused on other rows. Then the value is checked: empty
     * clears the error, and the first failing rule sets it: format, extension missing (BLF and
     * intercom), duplicate (BLF and park). If all pass, the error is cleared.
     */
    private void checkItemValueLegal(int position, VpkAddListData data, int originType) {
        int type = data.getType();
        String value = data.getValue();
        boolean typeChanged = type != originType;
        if (typeChanged) {
            // A BLF group is allowed only when neither the saved list nor any other form row
            // already has one; otherwise the row gets the only-one type error.
            if (type == VpkType.BLF_GROUP && hasBlfGroup(position)) {
                data.updateTypeErrorTip(mContext.getString(R.string.vpk_blf_group_only_one, 1));
            } else {
                data.setHasTypeError(false);
                if (originType == VpkType.BLF_GROUP) {
                    checkRemoveBlfGroupError();
                }
            }
            // Leaving BLF or park may free a row flagged as a duplicate of this row's old type and
            // value.
            if (originType == VpkType.BLF || originType == VpkType.PARK) {
                checkRemoveSameVpkError(originType, value);
            }
        }
        if (TextUtils.isEmpty(value)) {
            data.setHasValueError(false);
            return;
        }
        boolean isIllegal = VpkLegalTextUtils.isValueIllegal(data.getType(), value);
        if (isIllegal) {
            data.updateValueErrorTip(mContext, VpkValueErrorType.FORMAT);
            return;
        }
        if (type == VpkType.BLF || type == VpkType.INTERCOM) {
            boolean notExist = isExtensionNotExist(value);
            if (notExist) {
                data.updateValueErrorTip(mContext, VpkValueErrorType.NUM_NOT_EXIST);
                return;
            }
        }
        if (type == VpkType.BLF || type == VpkType.PARK) {
            boolean same = hasSameVpk(position, data);
            if (same) {
                data.updateValueErrorTip(mContext, VpkValueErrorType.DUPLICATE);
                return;
            }
        }
        data.setHasValueError(false);
    }

    /**
     * Returns true when the saved list holds any BLF group, or when any item row other than the
     * given position has that type.
     */
    private boolean hasBlfGroup(int position) {
        for (VpkModel model : VpkEditHolder.getInstance().getCurrList()) {
            if (model.getType() == VpkType.BLF_GROUP) {
                return true;
            }
        }
        int itemCount = mAdapter.getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            VpkAddListData data = mAdapter.getData(i);
            if (data == null) {
                continue;
            }
            if (i != position && data.getViewType() == 1
            && data.getType() == VpkType.BLF_GROUP) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the BLF group error from one row once no valid BLF group remains. Nothing is cleared
     * while the saved list still holds a BLF group. Otherwise, if any BLF group row lacks a type
     * error, all flags stay; when every BLF group row is flagged, only the first one is cleared,
     * leaving the others flagged.
     */
    private void checkRemoveBlfGroupError() {
        for (VpkModel model : VpkEditHolder.getInstance().getCurrList()) {
            if (model.getType() == VpkType.BLF_GROUP) {
                return;
            }
        }
        int errorCount = 0;
        int firstPosition = -1;
        VpkAddListData errorData = null;
        int itemCount = mAdapter.getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            VpkAddListData data = mAdapter.getData(i);
            if (data == null) {
                continue;
            }
            if (data.getViewType() == 1
                    && data.getType() == VpkType.BLF_GROUP) {
            } else {
                continue;
            }
            if (errorData == null) {
                firstPosition = i;
                errorData = data;
            }
            if (!data.isHasTypeError()) {
                ++errorCount;
            }
        }
        if (errorCount > 0) {
            return;
        }
        if (errorData != null) {
            errorData.setHasTypeError(false);
            mAdapter.notifyItemChanged(firstPosition);
        }
    }

    /**
     * A row is a duplicate when a saved item or another item row has the same type and value. In
     * edit mode the saved item at index - 1, the one this row edits, is skipped so a row never
     * matches its own saved entry.
     */
    private boolean hasSameVpk(int position, VpkAddListData data) {
        int index = data.getIndex() - 1;
        List<VpkModel> oldList = VpkEditHolder.getInstance().getCurrList();
        for (int i = 0, size = oldList.size(); i < size; ++i) {
            VpkModel model = oldList.get(i);
            if (mMode == MODE_EDIT && i == index) {
                continue;
            }
            boolean isSame = model.getType() == data.getType()
                    && TextUtils.equals(model.getValue(), data.getValue());
            if (isSame) {
                return true;
            }
        }
        int itemCount = mAdapter.getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            VpkAddListData other = mAdapter.getData(i);
            if (other == null) {
                continue;
            }
            if (i != position && other.getViewType() == 1
                    && other.getType() == data.getType()
            && TextUtils.equals(other.getValue(), data.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases one duplicate flag once the given type and value no longer clash with a saved item.
     * In add mode the whole saved list counts; in the other modes the saved list minus the edited
     * entries counts. The release works like checkRemoveBlfGroupError: if any matching row is
     * unflagged nothing changes, otherwise only the first matching row is cleared.
     */
    private void checkRemoveSameVpkError(int type, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (mMode == MODE_ADD) {
            List<VpkModel> list = VpkEditHolder.getInstance().getCurrList();
            for (VpkModel model : list) {
                if (model.getType() == type
                        && TextUtils.equals(model.getValue(), value)) {
                    return;
                }
            }
        } else {
            List<VpkModel> list = VpkEditHolder.getInstance().getCurrExcludeEditList();
            for (VpkModel model : list) {
                if (model.getType() == type
                        && TextUtils.equals(model.getValue(), value)) {
                    return;
                }
            }
        }
        int errorCount = 0;
        int firstPosition = -1;
        VpkAddListData errorData = null;
        int itemCount = mAdapter.getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            VpkAddListData data = mAdapter.getData(i);
            if (data == null) {
                continue;
            }
            if (data.getViewType() == 1
                    && data.getType() == type
            && TextUtils.equals(data.getValue(), value)) {
            } else {
                continue;
            }
            if (errorData == null) {
                firstPosition = i;
                errorData = data;
            }
            if (!data.isHasValueError()) {
                ++errorCount;
            }
        }
        if (errorCount > 0) {
            return;
        }
        if (errorData != null) {
            errorData.setHasValueError(false);
            mAdapter.notifyItemChanged(firstPosition);
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int height) {
        mKeyboardVisible = visible;
        ViewGroup.MarginLayoutParams layoutParams
                = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.bottomMargin = visible ? height : 0;
        mView.setLayoutParams(layoutParams);
        mHandler.post(() -> {
            if (visible) {
                return;
            }
            if (mParkTipAnchor != null) {
                showParkTip(mParkTipAnchor);
                mParkTipAnchor = null;
            }
        });
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        KeyboardStatusDetector.KeyboardVisibilityListener.super.onKeyboardHeightChanged(height);
        ViewGroup.MarginLayoutParams layoutParams
                = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.bottomMargin = height;
        mView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean enabledLog() {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

}
