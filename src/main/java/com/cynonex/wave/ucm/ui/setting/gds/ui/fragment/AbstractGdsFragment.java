/*
 * Base class for the GDS setting pages: it inflates the layout from getLayoutResId, runs initRes
 * once the view exists, and scopes view lookups to that root view. It holds one lazily created
 * loading dialog, and it can pad the content view so the soft keyboard does not cover it. A parent
 * page calls saveRequestCode on a sub page before starting it. The sub page later calls
 * setFragmentResult, and its onDestroy hands the record back to the parent's onResult.
 */
package com.cynonex.wave.ucm.ui.setting.gds.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.setting.gds.bean.ResultRecord;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IFragmentResultListener;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

/**
 * Base fragment for the GDS pages: inflates the layout, manages the loading dialog
 * and passes a result record back to the fragment that started it.
 */
public abstract class AbstractGdsFragment extends UCMBaseFragment implements IFragmentResultListener, View.OnClickListener {

    private static final String TAG = "AbstractGdsFragment";

    /**
     * return result from sub fragment to this fragment
     */
    public static final String FRAGMENTATION_STATE_SAVE_RESULT = "fragmentation_state_save_result";
    public static final String FRAGMENTATION_ARG_RESULT_RECORD = "fragment_arg_result_record";

    protected Activity mContext;
    protected View mRootView;
    protected UCMLoading mLoadingDialog;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        UCMLog.i(TAG, "onAttach: ");
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UCMLog.i(TAG, "onCreateView: ");
        int layoutResId = getLayoutResId();
        // A layout id of zero or less gives no view, so the framework skips onViewCreated and
        // initRes never runs.
        if (layoutResId <= 0) {
            return null;
        }

        mRootView = inflater.inflate(layoutResId, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UCMLog.i(TAG, "onViewCreated: ");
        initRes();
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewById(int resId) {
        if (resId != View.NO_ID && mRootView != null) {
            return (T) mRootView.findViewById(resId);
        }
        return null;
    }

    public void initRes() {
        UCMLog.i(TAG, "initRes: ");
    }

    /**
     * Need to call this method to register,
     * implement Activity function, the input method occupies less space,
     * so that the list is not blocked.
     */
    public void registerSoftInputReviseLayout() {
        UCMLog.i(TAG, "registerSoftInputReviseLayout: ");
        // Keeps a second call from adding another layout listener. The activity from onAttach is
        // required here.
        if (mOnGlobalLayoutListener != null) {
            return;
        }
        View view = mContext.getWindow().getDecorView();
        mOnGlobalLayoutListener = () -> {
            Rect rect = new Rect();
            view.getWindowVisibleDisplayFrame(rect);
            View rootView = mContext.findViewById(android.R.id.content);
            // Visible frame bottom against the content view's bottom on screen: a content view
            // ending at 1920 px with the frame ending at 1200 gives 720 px of bottom padding.
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            int heightDiff = location[1] + rootView.getHeight() - rect.bottom;
            // A nonzero difference is taken as the keyboard's height. Padding is only set when it
            // changes, which keeps each layout pass from triggering another.
            if (heightDiff != 0) {
                // keyboard shown
                if (rootView.getPaddingBottom() != heightDiff) {
                    rootView.setPadding(0, 0, 0, heightDiff);
                }
            } else {
                // keyboard gone
                if (rootView.getPaddingBottom() != 0) {
                    rootView.setPadding(0, 0, 0, 0);
                }
            }
        };

        view.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Need to call this method to unregister InputMethod Layout, this method needs to be used
     * cooperate with registerSoftInputReviseLayout.
     *
     * @see #registerSoftInputReviseLayout()
     */
    public void unregisterSoftInputReviseLayout() {
        // The listener field is cleared here, so a later register call adds the listener again.
        if (mOnGlobalLayoutListener == null) {
            return;
        }
        View rootView = mContext.findViewById(android.R.id.content);
        // Clears any padding the listener left behind, so the content does not stay shrunk after
        // unregistering.
        rootView.setPadding(0, 0, 0, 0);
        ViewTreeObserver obs = mContext.getWindow().getDecorView().getViewTreeObserver();
        obs.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mOnGlobalLayoutListener = null;
    }

    public abstract int getLayoutResId();

    /**
     * The sub fragment must already have an arguments bundle. The record holds only the request
     * code at this point.
     */
    public void saveRequestCode(Fragment subFragment, int requestCode) {
        Bundle bundle = subFragment.getArguments();
        ResultRecord resultRecord = ResultRecord.newBuilder().requestCode(requestCode).build();
        bundle.putParcelable(FRAGMENTATION_ARG_RESULT_RECORD, resultRecord);
        FragmentManager fragmentManager = mContext.getFragmentManager();
        // Stores a reference to this fragment in the sub fragment's arguments. handleResultRecord
        // in the sub fragment later uses it to find its caller, so this fragment must be in the
        // activity's FragmentManager.
        fragmentManager.putFragment(bundle, FRAGMENTATION_STATE_SAVE_RESULT, this);
    }

    /**
     * Changes the record saved by the parent in place and sends nothing yet; delivery waits for
     * this fragment's onDestroy. If the parent never called saveRequestCode, nothing is recorded.
     */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        ResultRecord resultRecord = arguments.getParcelable(FRAGMENTATION_ARG_RESULT_RECORD);
        if (resultRecord != null) {
            resultRecord.setResultCode(resultCode);
            resultRecord.setBundle(bundle);
        }
    }

    /**
     * Delivers the record even if setFragmentResult was never called, in which case only the
     * request code is set.
     */
    private void handleResultRecord() {
        try {
            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }
            ResultRecord resultRecord = bundle.getParcelable(FRAGMENTATION_ARG_RESULT_RECORD);
            if (resultRecord == null) {
                return;
            }
            FragmentManager fragmentManager = mContext.getFragmentManager();
            Fragment targetFragment = fragmentManager.getFragment(bundle, FRAGMENTATION_STATE_SAVE_RESULT);
            if (targetFragment instanceof IFragmentResultListener) {
                ((IFragmentResultListener) targetFragment).onResult(resultRecord);
            }
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    @Override
    public void onResult(ResultRecord resultRecord) {

    }

    public void runInUiThread(Runnable runnable) {
        // Skips the work once the activity is destroyed, so no view is touched after teardown.
        if (ActivityUtils.isDestroyed(mContext)) {
            return;
        }
        mContext.runOnUiThread(runnable);
    }

    public void showLoadingDialog() {
        UCMLog.i(TAG, "showLoadingDialog: ");
        // Reuses one dialog per fragment, and a second show while it is visible does nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new UCMLoading(mContext);
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        UCMLog.i(TAG, "dismissLoadingDialog: ");
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            return;
        }
        mLoadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UCMLog.i(TAG, "onDestroy: ");
        dismissLoadingDialog();
        // Runs last, after the dialog is closed, so the parent's onResult sees this page already
        // torn down.
        handleResultRecord();
    }
}
