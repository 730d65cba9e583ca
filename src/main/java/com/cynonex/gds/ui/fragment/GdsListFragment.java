/*
 * Shows the entrance-guard list loaded through GdsHelper, switching between loading, empty, failed
 * and list views, and lets the user add an entry or select entries and delete them. initRes wires
 * the views and starts loadData, whose results fill the adapter and then run checkItemCount, which
 * sets the action bar button and the add button. The mSelectMode flag is read by the action bar,
 * back handling and the adapter, and setSelectMode is the one place that changes it. Deletion runs
 * from the dialog to requestDeleteGds to deleteFinished, which leaves select mode and reloads the
 * list whether the request succeeded or failed.
 */
package com.cynonex.gds.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.gds.bean.GdsData;
import com.cynonex.gds.bean.GdsModel;
import com.cynonex.gds.listener.GdsHelperLoadListener;
import com.cynonex.gds.listener.IGdsListAdapterListener;
import com.cynonex.gds.ui.adapter.GdsListAdapter;
import com.cynonex.gds.util.GdsHelper;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * gds list
 */
public class GdsListFragment extends AbstractGdsFragment implements IGdsListAdapterListener {
    private static final String TAG = "GdsListFragment";

    /**
     * Cap on entries, checked in two places: checkItemCount greys the add icon at or above it, and
     * gotoAddOrEdit refuses to open the add screen. With 10 items the icon is grey and tapping it
     * only shows a toast.
     */
    public static final int MAX_GDS_COUNT = 10;

    private UCMActionBar mActionBar;

    private TextView mSelectedCountTextView;
    private Group mEmptyGroup;
    private Group mLoadingGroup;
    private Group mLoadFailedGroup;
    private ImageView mAddImageView;

    private Group mSelectGroup;
    private TextView mDeleteTextView;

    private RecyclerView mRecyclerView;
    private GdsListAdapter mAdapter;
    /**
     * True while the list is in multi-select delete mode; only setSelectMode writes it, so the
     * adapter and the views stay in step with it.
     */
    private boolean mSelectMode;

    public static GdsListFragment newInstance() {
        UCMLog.i(TAG, "newInstance: ");
        Bundle bundle = new Bundle();
        GdsListFragment fragment = new GdsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initRes() {
        setSpace(mRootView, false);

        mActionBar = findViewById(R.id.action_bar);

        mActionBar.setTitle(R.string.entrance_guard);
        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> {
            UCMLog.i(TAG, "action bar left button click");
            getActivity().onBackPressed();
        });
        // The right button has two roles: outside select mode it enters select mode, and inside it
        // toggles select all.
        mActionBar.setRightListener(v -> {
            UCMLog.i(TAG, "action bar right button click");
            if (mSelectMode) {
                UCMLog.i(TAG, "perform select all or unselect all");
                // Selects all unless every item is already selected; with 3 of 5 selected all 5
                // become selected, and with 5 of 5 the selection is cleared.
                boolean selectAll = mAdapter.getSelectedCount() != mAdapter.getItemCount();
                mAdapter.switchSelectAll(selectAll);
            } else {
                UCMLog.i(TAG, "perform setSelectMode");
                setSelectMode(true);
            }
        });
        // Kept hidden until checkItemCount finds at least one item.
        mActionBar.setRightVisible(false);
        mActionBar.setBrightTheme();

        mSelectedCountTextView = findViewById(R.id.selected_count_text_view);
        mDeleteTextView = findViewById(R.id.delete_text_view);
        mDeleteTextView.setOnClickListener(this);

        // All state groups start hidden; showLoading, showSuccess and showError decide which one
        // is shown.
        mEmptyGroup = findViewById(R.id.empty_group);
        mEmptyGroup.setVisibility(View.GONE);
        mLoadingGroup = findViewById(R.id.loading_group);
        mLoadingGroup.setVisibility(View.GONE);
        mLoadFailedGroup = findViewById(R.id.load_failed_group);
        mLoadFailedGroup.setVisibility(View.GONE);
        mSelectGroup = findViewById(R.id.select_group);
        mSelectGroup.setVisibility(View.GONE);

        mAddImageView = findViewById(R.id.add_image_view);
        mAddImageView.setOnClickListener(this);
        // The add button stays hidden until the first checkItemCount after a load.
        mAddImageView.setVisibility(View.GONE);

        mRecyclerView = findViewById(R.id.recycler_view);

        findViewById(R.id.reload_button).setOnClickListener(this);

        mAdapter = new GdsListAdapter(mContext);
        mAdapter.setListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);


        // Runs last because the load callbacks touch the adapter and the views set up above.
        loadData();
    }


    /**
     * check item count
     */
    private void checkItemCount() {
        UCMLog.i(TAG, "checkItemCount into");
        // The adapter is created in initRes; this guard makes calls made before that a no-op.
        if (mAdapter == null) {
            return;
        }
        int itemCount = mAdapter.getItemCount();
        UCMLog.i(TAG, "checkItemCount itemCount=" + itemCount);

        // With items, the right button shows the delete icon that enters select mode; with none,
        // it is hidden because there is nothing to select.
        if (itemCount > 0) {
            mEmptyGroup.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mActionBar.setRightVisible(true);
            mActionBar.setRightOption(R.mipmap.gds_delete);
        } else {
            mEmptyGroup.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mActionBar.setRightVisible(false);
        }
        // Restores the bottom padding that setSelectMode clears, so the last row is not covered by
        // the add button.
        int top = mRecyclerView.getPaddingTop();
        mRecyclerView.setPadding(0, top, 0, mContext.getResources().getDimensionPixelSize(R.dimen.size_83));
        mAddImageView.setVisibility(View.VISIBLE);
        if (itemCount >= MAX_GDS_COUNT) {
            mAddImageView.setImageResource(R.mipmap.gds_add_grey);
        } else {
            mAddImageView.setImageResource(R.mipmap.gds_add);
        }
    }

    public boolean onBackPressed() {
        UCMLog.i(TAG, "onBackPressed: " + mSelectMode);
        // Returns true to tell the caller the back press was used to leave select mode; false
        // means it was not handled here.
        if (mSelectMode) {
            setSelectMode(false);
            return true;
        }
        return false;
    }

    /**
     * set select mode
     *
     * @param select is select mode
     */
    private void setSelectMode(boolean select) {
        // Repeated calls with the same value are no-ops, so leaving select mode from both
        // onDeleteFinished and deleteFinished does the work only once.
        if (select == mSelectMode) {
            UCMLog.i(TAG, "already is select mode");
            return;
        }
        mSelectMode = select;
        mAdapter.setSelectMode(mSelectMode);
        if (mSelectMode) {
            UCMLog.i(TAG, "switch to select mode");
            mSelectGroup.setVisibility(View.VISIBLE);
            mActionBar.setTitle(R.string.delete);
            mAddImageView.setVisibility(View.GONE);
            int top = mRecyclerView.getPaddingTop();
            mRecyclerView.setPadding(0, top, 0, 0);
            // Refreshes the count text, the select-all label and the delete button at once, before
            // any item is tapped.
            onSelectChanged();
        } else {
            UCMLog.i(TAG, "back from select mode");
            mSelectGroup.setVisibility(View.GONE);
            mActionBar.setTitle(R.string.entrance_guard);
            // Leaving select mode reuses checkItemCount to bring back the delete icon, the bottom
            // padding and the add button.
            checkItemCount();
        }
    }

    /**
     * load data
     */
    private void loadData() {
        UCMLog.i(TAG, "load data");
        showLoading();
        GdsHelper.loadGdsList(mContext, new GdsHelperLoadListener() {
            @Override
            public void onLoadError(int errorCode, String errorMsg) {
                UCMLog.i(TAG, "load error: code=" + errorCode + ",msg=" + errorMsg);
                // checkItemCount can show the right button when the adapter still holds items from
                // an earlier load, so it is hidden again on the next line, and showError then
                // replaces the empty or list view with the failed view.
                checkItemCount();
                mActionBar.setRightVisible(false);
                // The code is mapped to a message, and showError skips the toast when that message
                // is null or empty.
                showError(ErrorCode.getError(mContext, errorCode));
            }

            @Override
            public void onLoadSuccess(List<GdsModel> models) {
                UCMLog.i(TAG, "onLoadSuccess: " + models.size());
                List<GdsData> data = new ArrayList<>();
                for (GdsModel model : models) {
                    // Each model is wrapped in a GdsData that carries its name, which the delete
                    // dialog later reads.
                    data.add(GdsData.newBuilder().name(model.getGdsName()).model(model).build());
                }
                mAdapter.setData(data);
                checkItemCount();
                // Called after checkItemCount so the loading and failed groups are cleared and the
                // final choice between list and empty view is made here.
                showSuccess(data.isEmpty());
            }
        });
    }

    /**
     * show loading view
     */
    private void showLoading() {
        UCMLog.i(TAG, "showLoading: ");
        mRecyclerView.setVisibility(View.GONE);
        mEmptyGroup.setVisibility(View.GONE);
        mLoadingGroup.setVisibility(View.VISIBLE);
        mLoadFailedGroup.setVisibility(View.GONE);
    }


    private void showSuccess(boolean isEmpty) {
        UCMLog.i(TAG, "showSuccess: " + isEmpty);
        mLoadingGroup.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.GONE);
        if (isEmpty) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyGroup.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyGroup.setVisibility(View.GONE);
        }
    }

    /**
     * show error
     */
    private void showError(String errorMsg) {
        UCMLog.i(TAG, "showError: " + errorMsg);
        // Also closes any loading dialog left open, so a failure never leaves a spinner on screen.
        dismissLoadingDialog();
        if (errorMsg != null && !errorMsg.isEmpty()) {
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
        }
        mRecyclerView.setVisibility(View.GONE);
        mEmptyGroup.setVisibility(View.GONE);
        mLoadingGroup.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectChanged() {
        int count = mAdapter.getSelectedCount();
        UCMLog.i(TAG, "onSelectChanged: count=" + count);
        String text = mContext.getString(R.string.chat_forward_count, String.valueOf(count));
        mSelectedCountTextView.setText(text);

        // When every item is selected the button offers unselect all; otherwise it offers select
        // all, matching the toggle in the action bar listener.
        if (count == mAdapter.getItemCount()) {
            mActionBar.setRightText(mContext.getString(R.string.favorite_unselect_all));
        } else {
            mActionBar.setRightText(mContext.getString(R.string.favorite_select_all));
        }

        // With nothing selected the delete button is dimmed to 0.4 alpha and disabled, so
        // showDeleteDialog is not reached from it.
        if (count > 0) {
            mDeleteTextView.setAlpha(1.0f);
            mDeleteTextView.setEnabled(true);
        } else {
            mDeleteTextView.setAlpha(0.4f);
            mDeleteTextView.setEnabled(false);
        }
    }

    @Override
    public void onDeleteFinished() {
        // Callback from the adapter; it only leaves select mode, and setSelectMode ignores it if
        // that has already happened.
        UCMLog.i(TAG, "onDeleteFinished: ");
        setSelectMode(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_gds_list;
    }

    @Override
    public void onClick(View v) {
        UCMLog.i(TAG, "onClick: ");
        int id = v.getId();
        // Dispatches by view id among the three views registered with this listener in initRes.
        if (id == R.id.delete_text_view) {
            showDeleteDialog();
        } else if (id == R.id.add_image_view) {
            gotoAddOrEdit();
        } else if (id == R.id.reload_button) {
            loadData();
        }
    }

    /**
     * goto add or edit
     */
    private void gotoAddOrEdit() {
        UCMLog.i(TAG, "gotoAddOrEdit: into");
        // Starting the add screen needs HomeActivity; with any other context this returns without
        // notice.
        if (!(mContext instanceof HomeActivity)) {
            UCMLog.i(TAG, "gotoAddOrEdit: context error");
            return;
        }
        if (mAdapter.getItemCount() >= MAX_GDS_COUNT) {
            Utils.showToast(mContext, R.string.code_170);
            return;
        }
        // A null argument opens the add screen for a new entry, and request code 100 is saved
        // against that fragment.
        GdsAddFragment fragment = GdsAddFragment.newInstance(null);
        saveRequestCode(fragment, 100);
        ((HomeActivity) mContext).startFragment(fragment, true);
    }

    /**
     * show delete dialog
     */

    private void showDeleteDialog() {
        int count = mAdapter.getSelectedCount();
        UCMLog.i(TAG, "showDeleteDialog: " + count);
        String message;
        // One selected item gives a message with its name, two or more give a message with the
        // count, and zero shows no dialog.
        if (count == 1) {
            GdsData data = mAdapter.getSelectedItemList().get(0);
            message = mContext.getString(R.string.are_you_sure_to_delete_s, data.getName());
        } else if (count > 1) {
            message = mContext.getString(R.string.are_you_sure_to_delete_these_d_entrance_guard, count);
        } else {
            return;
        }

        // The positive button is coloured red and starts the delete request.
        DefaultDialog dialog = (new DefaultDialog.Builder(mContext))
                .setSubMessage(message)
                .setPositiveButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_FF311C))
                .setPositiveButtonText(mContext.getText(R.string.delete), (dialogInterface, i) -> {
                    requestDeleteGds();
                })
                .build();
        dialog.show();
    }


    /**
     * request delete gds
     */
    private void requestDeleteGds() {
        UCMLog.i(TAG, "requestDeleteGds: ");
        // The selection is read before the loading dialog is shown, so the request deletes exactly
        // the items selected when the button was pressed.
        List<GdsData> data = mAdapter.getSelectedItemList();
        showLoadingDialog();
        HttpManager.instance(mContext).deleteGds(0, data, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String errorMsg) {
                UCMLog.i(TAG, "delete error: " + errorMsg);
                // On error a generic error is shown and the flow then goes through the same
                // deleteFinished as on success.
                ErrorCode.error(mContext);
                deleteFinished();
            }

            @Override
            public void onRequestSuccess(Object data, int responseCode) {
                deleteFinished();
            }
        });
    }

    private void deleteFinished() {
        UCMLog.i(TAG, "deleteFinished: ");
        // Leaves select mode, closes the loading dialog and then reloads, so the list shows the
        // server's state after either outcome.
        setSelectMode(false);
        dismissLoadingDialog();
        loadData();
    }
}
