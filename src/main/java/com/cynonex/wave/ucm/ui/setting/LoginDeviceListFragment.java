/*
 * Shows the account's login devices and lets the user log out another device. After the view is
 * created, the fragment sets up the action bar, a loading view and the list, registers itself as
 * the adapter's click listener, and fetches the list. The fetch sets the loading view to state 0
 * first (unless called as a refresh), then to 1 on failure, 2 on an empty list and 3 otherwise.
 * Tapping a row's logout opens a confirmation dialog. Confirming sends a logout for that row's
 * session behind a blocking loading dialog, and on success the list is refetched as a refresh. The
 * isDestroy flag drops network replies that arrive while no view exists.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.bean.json.RegisterDeviceInfoEntity;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.view.ListViewGetDataView;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

import java.util.List;

public class LoginDeviceListFragment extends UCMBaseFragment implements LoginDeviceAdapter.OnItemClickListener {
    private static final String TAG = "LoginDeviceListFragment";
    /**
     * A new adapter is created for each view in onViewCreated.
     */
    private LoginDeviceAdapter mAdapter;
    private Context mContext;
    private ListViewGetDataView mLoadingView;
    /**
     * A single non-cancelable dialog, created lazily by showLoadingDialog and reused afterwards.
     */
    protected UCMLoading mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_device_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset here because the same fragment instance can get a new view after onDestroyView set
        // the flag.
        isDestroy = false;
        mContext = getContext();
        setSpace(view);
        // setting action bar
        UCMActionBar actionBar = view.findViewById(R.id.login_device_action_bar);
        actionBar.setTitle(R.string.login_device_manager);
        actionBar.setTitleTextSizePx(
                mContext.getResources().getDimensionPixelSize(R.dimen.login_device_list_action_bar_text_size_16));
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setLeftOption(R.mipmap.icon_back_black, view2 -> getActivity().onBackPressed());

        mLoadingView = view.findViewById(R.id.login_device_loading_view);
        // Retry reloads the list as a normal fetch, which puts the loading view back to state 0.
        mLoadingView.setReRoadListener(v -> getLoginDeviceList(false));

        RecyclerView recyclerView = view.findViewById(R.id.login_device_recycler_view);
        // The same inset is used at both ends of each divider.
        float _16 = getResources().getDimension(R.dimen.size_16);
        recyclerView.addItemDecoration(new InnerItemDecoration(mContext, _16, _16));
        recyclerView.setAdapter(mAdapter = new LoginDeviceAdapter(getActivity()));
        mAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // get login device list
        getLoginDeviceList(false);
    }


    /**
     * With isPullToRefresh true, the loading view keeps its current state while the request runs;
     * logoutOtherDevice uses this so the list reloads behind its dialog.
     */
    private void getLoginDeviceList(boolean isPullToRefresh) {
        if (!isPullToRefresh) {
            mLoadingView.setState(0);
        }

        // Both requests in this class pass 0 as the client id.
        int webclient_id = 0;
        HttpManager.instance(mContext).listLoginDevice(webclient_id, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String errorMsg) {
                // Replies after onDestroyView are ignored, because mLoadingView and mAdapter
                // belong to the old view.
                if (isDestroy) return;
                ErrorCode.error(mContext);
                mLoadingView.setState(1);

                // Closes the dialog left open by logoutOtherDevice when a logout triggered this
                // reload; if no dialog is showing, nothing happens.
                dismissLoadingDialog();
            }

            @Override
            public void onRequestSuccess(Object result, int errorCode) {
                if (isDestroy) return;

                dismissLoadingDialog();

                if (errorCode == 0) {
                    // The cast is unchecked. On errorCode 0 the result must be a non-null list of
                    // entities, or setData throws.
                    List<RegisterDeviceInfoEntity> list = (List<RegisterDeviceInfoEntity>) result;
                    mAdapter.setData(list);
                    // An empty list sets state 2, and any other list sets state 3.
                    mLoadingView.setState(list.isEmpty() ? 2 : 3);
                } else {
                    // A nonzero server code shows its error text and sets the same state 1 as a
                    // network failure.
                    Toast.makeText(mContext, ErrorCode.getError(mContext, errorCode), Toast.LENGTH_LONG).show();
                    mLoadingView.setState(1);
                }
            }
        });
    }

    /**
     * Set in onDestroyView and cleared in onViewCreated, so responses are ignored only while no
     * view exists.
     */
    private boolean isDestroy = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroy = true;
        // Closes the loading dialog so it does not outlive the view.
        dismissLoadingDialog();
    }

    /**
     * Draws a thin divider, sized by the size_0_5 dimension, between list rows, inset by a start
     * gap and an end gap.
     */
    private class InnerItemDecoration extends RecyclerView.ItemDecoration {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDividerHeight;
        private final float mStartGap;
        private final float mEndGap;


        public InnerItemDecoration(Context context, float startGap, float endGap) {
            mPaint.setColor(ActivityCompat.getColor(context, R.color.color_E9E9E9));
            mDividerHeight = context.getResources().getDimension(R.dimen.size_0_5);

            this.mStartGap = startGap;
            this.mEndGap = endGap;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // Drawn in onDrawOver, so the lines appear on top of the item content.
            drawHorizontal(c, parent);
        }

        private void drawHorizontal(Canvas canvas, RecyclerView parent) {
            float left = parent.getPaddingLeft() + this.mStartGap;
            // Example: width 1080, no padding and both gaps at 48 px give left 48 and right 1032.
            float right = parent.getWidth() - parent.getPaddingRight() - this.mEndGap;

            final int childCount = parent.getChildCount();
            // Starts at 1, so a line sits at the top of each visible child except the first, which
            // places lines only between rows; with zero or one child, nothing is drawn.
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // Adding the translation keeps each line attached to its row while the row
                // animates.
                float top = child.getTop() + child.getTranslationY();
                float bottom = top + mDividerHeight;

                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }

    }

    private void showLogoutDialog(RegisterDeviceInfoEntity info) {
        // The device info text fills the placeholder in the logout_other_tip string.
        String contentText = String.format(getString(R.string.logout_other_tip), info.getDevice_info());
        DefaultDialog dialog = new DefaultDialog.Builder(getActivity()).setMessage(contentText)
                .setPositiveButtonTextColor(ActivityCompat.getColor(getActivity(), R.color.color_FF311C))
                .setPositiveButtonText(getString(R.string.logout), (view, i) -> {
                    // Logout runs only when the user confirms with the positive button.
                    logoutOtherDevice(info);
                }).build();
        dialog.show();
    }

    private void logoutOtherDevice(RegisterDeviceInfoEntity info) {
        // The dialog stays up until a network error, a nonzero code, or the reply to the reload
        // that follows success.
        showLoadingDialog();
        int webclient_id = 0;
        HttpManager.instance(mContext).logout(webclient_id, info.getSession_name(), new HttpManager.ObjectRequestResult() {

            @Override
            public void onRequestError(String errorMsg) {
                // Dismissed before the isDestroy check; on the other paths, a destroyed view
                // relies on onDestroyView having already closed it.
                dismissLoadingDialog();
                if (isDestroy) return;
                ErrorCode.error(mContext);
            }

            @Override
            public void onRequestSuccess(Object result, int errorCode) {
                if (isDestroy) return;
                if (errorCode == 0) {
                    // The list is refetched instead of removing the row locally; passing true
                    // keeps the loading view's current state while the dialog is still showing.
                    getLoginDeviceList(true);
                } else {
                    dismissLoadingDialog();
                    Toast.makeText(mContext, ErrorCode.getError(mContext, errorCode), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        UCMLog.d(TAG, "position :" + position);
        // The position is the one captured when the row was bound.
        showLogoutDialog(mAdapter.getItem(position));
    }

    public void showLoadingDialog() {
        // Prevents a second show call while the dialog is already visible.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }

        // Skips showing the dialog when ActivityUtils reports the context as destroyed.
        if (ActivityUtils.isDestroyed(mContext)) {
            return;
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = new UCMLoading(mContext);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog was ever created or none is showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

}
