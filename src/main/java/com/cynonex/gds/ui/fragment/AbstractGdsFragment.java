/*
 * Base for the module's fragments. It keeps the attaching Activity, inflates the layout given by
 * getLayoutResId, and calls the initRes hook once the view exists. It also offers keyboard-aware
 * bottom padding and a lazily built loading dialog. Results pass back in three steps: the caller
 * calls saveRequestCode on the target before showing it, the target fills the stored ResultRecord
 * with setFragmentResult, and when the target is destroyed the record goes to the caller's
 * onResult. Subclasses override getLayoutResId and, as needed, initRes, onClick and onResult.
 */
package com.cynonex.gds.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.gds.bean.ResultRecord;
import com.cynonex.gds.listener.IFragmentResultListener;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.UCMBaseFragment;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

public abstract class AbstractGdsFragment extends UCMBaseFragment implements IFragmentResultListener, View.OnClickListener {
    /**
     * Argument keys: one holds the ResultRecord, the other the saved reference to the fragment
     * that will receive it.
     */
    public static final String FRAGMENTATION_STATE_SAVE_RESULT = "fragmentation_state_save_result";
    public static final String FRAGMENTATION_ARG_RESULT_RECORD = "fragment_arg_result_record";
    private static final String TAG = "AbstractGdsFragment";
    protected UCMLoading mLoadingDialog;
    /**
     * Set in onAttach; the keyboard, dialog and result helpers dereference it, so they need the
     * fragment attached first.
     */
    protected Activity mContext;
    protected View mRootView;
    /**
     * Kept so the same listener can be removed on re-registration and in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mSoftInputLayoutListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        UCMLog.i(TAG, "onAttach: ");
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UCMLog.i(TAG, "onCreateView: ");
        int resId = getLayoutResId();
        // A non-positive id means no layout, so the fragment has no view, mRootView stays null and
        // findViewById returns null.
        if (resId <= 0) {
            return null;
        }
        mRootView = inflater.inflate(resId, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UCMLog.i(TAG, "onViewCreated: ");
        initRes();
    }

    public abstract int getLayoutResId();

    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewById(int id) {
        if (id == -1 || mRootView == null) {
            return null;
        }
        return (T) mRootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // 子类实现
    }

    public void initRes() {
        UCMLog.i(TAG, "initRes: ");
        // 子类实现
    }

    /**
     * 修复布局
     */
    public void registerSoftInputReviseLayout() {
        UCMLog.i(TAG, "registerSoftInputReviseLayout: ");
        final View content = mContext.getWindow().getDecorView();
        // Any listener from an earlier call is removed first, and the current one at destroy.
        if (mSoftInputLayoutListener != null) {
            content.getViewTreeObserver().removeOnGlobalLayoutListener(mSoftInputLayoutListener);
        }
        mSoftInputLayoutListener = () -> {
            Rect rect = new Rect();
            content.getWindowVisibleDisplayFrame(rect);

            View view = mContext.findViewById(android.R.id.content);
            // The gap between the content view's bottom on screen and the visible frame bottom is
            // taken as keyboard height, e.g. 1920 minus 1180 gives 740 pixels of padding.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int softHeight = location[1] + view.getHeight() - rect.bottom;
            // Any nonzero gap counts as the keyboard showing; padding is written only when it
            // differs, so a steady state does not keep requesting layout and re-triggering this
            // listener.
            if (softHeight != 0) {
                //软键盘显示
                if (view.getPaddingBottom() != softHeight) {
                    view.setPadding(0, 0, 0, softHeight);
                }
            } else {
                //软键盘隐藏
                if (view.getPaddingBottom() != 0) {
                    view.setPadding(0, 0, 0, 0);
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(mSoftInputLayoutListener);
    }

    /**
     * Called on the caller, with the target fragment, before the target is shown. It stores a
     * ResultRecord holding requestCode in the target's arguments, plus a reference to this
     * fragment next to it. The target must already have an arguments Bundle, and this fragment
     * must be in the FragmentManager for putFragment to succeed.
     */
    public void saveRequestCode(Fragment fragment, int requestCode) {
        Bundle bundle = fragment.getArguments();
        bundle.putParcelable(FRAGMENTATION_ARG_RESULT_RECORD, ResultRecord.newBuilder().requestCode(requestCode).build());
        mContext.getFragmentManager().putFragment(bundle, FRAGMENTATION_STATE_SAVE_RESULT, this);
    }

    /**
     * Called by the target to fill in the record that saveRequestCode stored; it does nothing when
     * there are no arguments or no record, that is, when no caller asked for a result.
     */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        ResultRecord record = arguments.getParcelable(FRAGMENTATION_ARG_RESULT_RECORD);
        if (record != null) {
            record.setResultCode(resultCode);
            record.setBundle(bundle);
        }
    }

    /**
     * Hands the record to the fragment saved by saveRequestCode, if that fragment still resolves
     * and implements IFragmentResultListener; getFragment throws IllegalStateException when the
     * saved fragment is no longer active, and that case delivers nothing.
     */
    private void handleResultRecord() {
        try {
            Bundle arguments = getArguments();
            if (arguments == null) {
                return;
            }
            ResultRecord record = arguments.getParcelable(FRAGMENTATION_ARG_RESULT_RECORD);
            if (record == null) {
                return;
            }
            Fragment targetFragment = mContext.getFragmentManager().getFragment(arguments, FRAGMENTATION_STATE_SAVE_RESULT);
            IFragmentResultListener listener;
            if (targetFragment instanceof IFragmentResultListener) {
                listener = (IFragmentResultListener) targetFragment;
                listener.onResult(record);
            }
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void onResult(ResultRecord resultRecord) {
        // 子类实现
    }

    /**
     * Posts to the UI thread only while the activity is alive, so late callbacks skip a destroyed
     * activity.
     */
    public void runInUiThread(Runnable runnable) {
        if (ActivityUtils.isDestroyed(mContext)) {
            return;
        }
        mContext.runOnUiThread(runnable);
    }

    public void showLoadingDialog() {
        UCMLog.i(TAG, "showLoadingDialog: ");
        // One dialog is built lazily and reused, and a call while it is showing does nothing.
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
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UCMLog.i(TAG, "onDestroy: ");
        // Detaches the keyboard listener and closes the dialog first, then hands the result to the
        // caller as this fragment goes away.
        if (mSoftInputLayoutListener != null) {
            mContext.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mSoftInputLayoutListener);
            mSoftInputLayoutListener = null;
        }
        dismissLoadingDialog();
        handleResultRecord();
    }
}
