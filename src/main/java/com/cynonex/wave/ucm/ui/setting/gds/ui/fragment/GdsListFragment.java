/*
 * Shows the saved GDS entries in a list, with a loading, empty and load-failed state, plus an add
 * button. Data comes from GdsHelper.loadGdsList, which runs at view creation, when the page is
 * shown again, on reload and after a delete; each load maps the models into adapter rows. A select
 * mode, switched only by setSelectMode, swaps the add button for a selection bar and turns the
 * action bar's right option into select all. It also deletes the chosen entries through
 * HttpManager after a confirm dialog. checkItemCount and the show* methods share the same views,
 * so their call order decides which state is visible.
 */
package com.cynonex.wave.ucm.ui.setting.gds.ui.fragment;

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
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsData;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsModel;
import com.cynonex.wave.ucm.ui.setting.gds.listener.GdsHelperLoadListener;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IGdsListAdapterListener;
import com.cynonex.wave.ucm.ui.setting.gds.ui.adapter.GdsListAdapter;
import com.cynonex.wave.ucm.ui.setting.gds.util.GdsHelper;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * GDS list UI processing and controller
 */
@SuppressWarnings("NullableProblems")
public class GdsListFragment extends AbstractGdsFragment implements IGdsListAdapterListener {

    private static final String TAG = "GdsListFragment";

    /**
     * maximum number of GDS currently supported
     */
    public static final int MAX_GDS_COUNT = 10;

    private UCMActionBar mActionBar;

    private View mEmptyView;
    private RecyclerView mRecyclerView;
    private ImageView mAddImageView;
    private Group mLoadingGroup;
    private Group mLoadFailedGroup;

    private Group mSelectGroup;
    private TextView mSelectedCountTextView;
    private TextView mDeleteTextView;

    private GdsListAdapter mAdapter;
    /**
     * Changed only through setSelectMode, which keeps the adapter, selection bar, title and add
     * button in step with it.
     */
    private boolean mSelectMode;

    public GdsListFragment() {

    }

    public static GdsListFragment newInstance() {
        UCMLog.i(TAG, "newInstance: ");
        Bundle args = new Bundle();
        GdsListFragment fragment = new GdsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_gds_list;
    }

    @Override
    public void initRes() {
        // Every view is looked up before loadData, because the load callbacks change these views.
        setSpace(mRootView, false);
        mActionBar = findViewById(R.id.action_bar);
        mActionBar.setTitle(R.string.entrance_guard);
        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> {
            UCMLog.i(TAG, "action bar left button click");
            getActivity().onBackPressed();
        });
        mActionBar.setRightListener(v -> {
            UCMLog.i(TAG, "action bar right button click");
            // Outside select mode the right option is the delete icon set by checkItemCount, and
            // tapping it enters select mode.
            if (mSelectMode) {
                UCMLog.i(TAG, "perform select all or unselect all");
                // Selects all unless everything is already selected: 3 of 5 selected selects all
                // 5, and 5 of 5 clears the selection.
                boolean result = mAdapter.getSelectedCount() != mAdapter.getItemCount();
                mAdapter.switchSelectAll(result);
            } else {
                UCMLog.i(TAG, "perform setSelectMode");
                setSelectMode(true);
            }
        });
        mActionBar.setRightVisible(false);
        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(true);
        mActionBar.setTitleTextSizePx(mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_text_size_18));
        mActionBar.setRightTextSizePx(mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_right_option_text_size_16));

        mSelectedCountTextView = findViewById(R.id.selected_count_text_view);
        mDeleteTextView = findViewById(R.id.delete_text_view);
        mDeleteTextView.setOnClickListener(this);
        mEmptyView = findViewById(R.id.empty_image_view);
        mEmptyView.setVisibility(View.GONE);
        mLoadingGroup = findViewById(R.id.loading_group);
        mLoadingGroup.setVisibility(View.GONE);
        mLoadFailedGroup = findViewById(R.id.load_failed_group);
        mLoadFailedGroup.setVisibility(View.GONE);
        mSelectGroup = findViewById(R.id.select_group);
        mSelectGroup.setVisibility(View.GONE);
        mAddImageView = findViewById(R.id.add_image_view);
        mAddImageView.setOnClickListener(this);
        mAddImageView.setVisibility(View.GONE);
        mRecyclerView = findViewById(R.id.recycler_view);
        View reloadButton = findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(this);

        mAdapter = new GdsListAdapter(mContext);
        mAdapter.setListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);

        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads every time the page becomes visible again, so changes made on another page
        // appear.
        if (!hidden) {
            loadData();
        }
    }

    private void checkItemCount() {
        UCMLog.i(TAG, "checkItemCount into");
        if (mAdapter == null) {
            return;
        }

        // Shows the list and delete option for one or more entries, and the empty view and no
        // right option for zero.
        int itemCount = mAdapter.getItemCount();
        UCMLog.i(TAG, "checkItemCount itemCount=" + itemCount);
        if (itemCount > 0) {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            mActionBar.setRightVisible(true);
            mActionBar.setRightOption(R.mipmap.gds_delete);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mActionBar.setRightVisible(false);
        }

        int paddingTop = mRecyclerView.getPaddingTop();
        // The bottom padding leaves room for the add button over the list's end; select mode sets
        // it to 0 while the button is hidden.
        mRecyclerView.setPadding(0, paddingTop, 0, mContext.getResources().getDimensionPixelSize(R.dimen.size_83));

        mAddImageView.setVisibility(View.VISIBLE);
        // The grey icon only marks the limit; the button stays clickable and gotoAddOrEdit
        // performs the check.
        if (itemCount >= MAX_GDS_COUNT) {
            mAddImageView.setImageResource(R.mipmap.gds_add_grey);
        } else {
            mAddImageView.setImageResource(R.mipmap.gds_add);
        }
    }

    /**
     * Returns true when the press only left select mode, so the caller should not leave the page.
     */
    public boolean onBackPressed() {
        UCMLog.i(TAG, "onBackPressed: " + mSelectMode);
        if (mSelectMode) {
            setSelectMode(false);
            return true;
        }
        return false;
    }

    private void setSelectMode(boolean selectMode) {
        // Repeated calls with the current mode do nothing, so the adapter and views are not reset
        // twice.
        if (selectMode == mSelectMode) {
            UCMLog.i(TAG, "already is select mode");
            return;
        }
        this.mSelectMode = selectMode;
        mAdapter.setSelectMode(mSelectMode);
        if (mSelectMode) {
            UCMLog.i(TAG, "switch to select mode");
            mSelectGroup.setVisibility(View.VISIBLE);

            mActionBar.setTitle(R.string.delete);

            mAddImageView.setVisibility(View.GONE);
            int paddingTop = mRecyclerView.getPaddingTop();
            mRecyclerView.setPadding(0, paddingTop, 0, 0);

            // Fills in the selected count, select-all text and delete button state for the current
            // selection.
            onSelectChanged();
        } else {
            UCMLog.i(TAG, "back from select mode");
            mSelectGroup.setVisibility(View.GONE);

            mActionBar.setTitle(R.string.entrance_guard);

            // Leaving select mode restores the right delete icon, the list padding and the add
            // button from the current item count.
            checkItemCount();
        }
    }

    private void loadData() {
        UCMLog.i(TAG, "load data");
        // Hides list, empty view and error and shows the loading group until a callback replaces
        // them.
        showLoading();
        GdsHelper.loadGdsList(mContext, new GdsHelperLoadListener() {
            @Override
            public void onLoadError(int code, String msg) {
                UCMLog.i(TAG, "load error: code=" + code + ",msg=" + msg);
                // On error the list keeps its previous data, so the add button and count checks
                // still use the old entries; the delete action is hidden with the list.
                checkItemCount();
                mActionBar.setRightVisible(false);
                // Runs after checkItemCount, so its hiding of the list and empty view wins and the
                // load-failed group shows.
                showError(ErrorCode.getError(mContext, code));
            }

            @Override
            public void onLoadSuccess(List<GdsModel> modelList) {
                UCMLog.i(TAG, "onLoadSuccess: " + modelList.size());
                List<GdsData> dataList = new ArrayList<>();
                // Each row keeps the name and number for display, plus the model itself.
                for (GdsModel gdsModel : modelList) {
                    GdsData data = GdsData.newBuilder().name(gdsModel.getGdsName())
                            .number(gdsModel.getGdsNumber())
                            .model(gdsModel).build();
                    dataList.add(data);
                }
                mAdapter.setData(dataList);
                checkItemCount();
                // Called after checkItemCount so the loading group is hidden. Its list and
                // empty-view choice matches checkItemCount's for the same item count.
                showSuccess(dataList.isEmpty());
            }

        });
    }

    private void showLoading() {
        UCMLog.i(TAG, "showLoading: ");
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingGroup.setVisibility(View.VISIBLE);
        mLoadFailedGroup.setVisibility(View.GONE);
    }

    private void showSuccess(boolean isEmpty) {
        UCMLog.i(TAG, "showSuccess: " + isEmpty);
        mLoadingGroup.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.GONE);
        if (isEmpty) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void showError(String msg) {
        UCMLog.i(TAG, "showError: " + msg);
        // Closes the loading dialog in case a delete request had opened it.
        dismissLoadingDialog();
        if (msg != null && !msg.isEmpty()) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingGroup.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectChanged() {
        int count = mAdapter.getSelectedCount();
        UCMLog.i(TAG, "onSelectChanged: count=" + count);
        String result = mContext.getString(R.string.chat_forward_count, String.valueOf(count));
        mSelectedCountTextView.setText(result);

        // The equal-count check also holds for an empty list, where 0 equals 0 and the text reads
        // unselect all.
        if (count == mAdapter.getItemCount()) {
            mActionBar.setRightText(mContext.getString(R.string.favorite_unselect_all));
        } else {
            mActionBar.setRightText(mContext.getString(R.string.favorite_select_all));
        }

        // With nothing selected, the delete button is dimmed to 0.4 alpha and disabled, so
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
        UCMLog.i(TAG, "onDeleteFinished: ");
        setSelectMode(false);
    }

    @Override
    public void onClick(View v) {
        UCMLog.i(TAG, "onClick: ");
        int id = v.getId();
        if (id == R.id.delete_text_view) {
            showDeleteDialog();
        } else if (id == R.id.add_image_view) {
            gotoAddOrEdit();
        } else if (id == R.id.reload_button) {
            loadData();
        }
    }

    private void gotoAddOrEdit() {
        UCMLog.i(TAG, "gotoAddOrEdit: into");
        // Only this activity type can push the add page, so other hosts get no navigation.
        if (!(mContext instanceof HomeActivity)) {
            UCMLog.i(TAG, "gotoAddOrEdit: context error");
            return;
        }

        if (mAdapter.getItemCount() >= MAX_GDS_COUNT) {
            Utils.showToast(mContext, R.string.code_170);
            return;
        }

        GdsAddFragment gdsEditFragment = GdsAddFragment.newInstance(null);
        // Request code 100 and this fragment are recorded in the add page's arguments before it
        // starts, so its result can come back through onResult.
        saveRequestCode(gdsEditFragment, 100);
        ((HomeActivity) mContext).startFragment(gdsEditFragment, true);
    }

    private void showDeleteDialog() {

        int selectedCount = mAdapter.getSelectedCount();
        UCMLog.i(TAG, "showDeleteDialog: " + selectedCount);
        String msg;
        // One selected entry is named in the message, and two or more are given as a count. With
        // zero selected, no dialog is shown.
        if (selectedCount == 1) {
            List<GdsData> selectedItemList = mAdapter.getSelectedItemList();
            GdsData data = selectedItemList.get(0);
            msg = mContext.getString(R.string.are_you_sure_to_delete_s, data.getName());
        } else if (selectedCount > 1) {
            msg = mContext.getString(R.string.are_you_sure_to_delete_these_d_entrance_guard, selectedCount);
        } else {
            return;
        }

        // Only the positive button is set, and it alone starts the delete request.
        DefaultDialog dialog = new DefaultDialog.Builder(mContext)
                .setSubMessage(msg)
                .setPositiveButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_FF311C))
                .setPositiveButtonText(mContext.getText(R.string.delete), (dialog1, which) -> requestDeleteGds())
                .build();
        dialog.show();
    }

    private void requestDeleteGds() {
        UCMLog.i(TAG, "requestDeleteGds: ");
        // The selection is read once here, so the request covers the items chosen when the dialog
        // was confirmed.
        List<GdsData> gdsDataList = mAdapter.getSelectedItemList();
        showLoadingDialog();
        HttpManager.instance(mContext).deleteGds(0, gdsDataList, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                // Errors and success both leave select mode and reload, so the list shows whatever
                // the server now holds; an error is also told to the user.
                ErrorCode.error(mContext);
                deleteFinished();
            }

            @Override
            public void onRequestSuccess(Object response, int output) {
                deleteFinished();
            }
        });
    }

    /**
     * Leaves select mode first to restore the normal views, then closes the dialog, then reloads
     * so the list matches the server.
     */
    private void deleteFinished() {
        UCMLog.i(TAG, "deleteFinished: ");
        setSelectMode(false);
        // dismiss loading dialog
        dismissLoadingDialog();
        loadData();
    }
}
