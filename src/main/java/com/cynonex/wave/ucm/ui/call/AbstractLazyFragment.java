/*
 * Works out when a fragment is actually visible to the user and reports each change once through
 * onFragmentFirstVisible, onFragmentResume and onFragmentPause. It combines three inputs: the
 * user-visible hint set by setUserVisibleHint, the hidden state from show and hide, and resume and
 * pause. Every change goes through dispatchUserVisibleHint, which keeps mCurrentVisibleState and
 * mIsFirstVisible and passes the new state down to child lazy fragments. Nothing is dispatched
 * until onActivityCreated sets mIsViewCreated. The class also holds a shared loading dialog and
 * forwards result passing to FragmentUtils.
 */
package com.cynonex.wave.ucm.ui.call;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.setting.gds.bean.ResultRecord;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IFragmentResultListener;
import com.cynonex.wave.ucm.ui.vpk.FragmentUtils;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

import java.util.List;

/**
 * 懒加载 fragment
 *
 */
public abstract class AbstractLazyFragment extends UCMBaseFragment implements IFragmentResultListener {

    /**
     * Set in onAttach and null before it; the loading dialog and the FragmentUtils calls use it as
     * their context.
     */
    protected Activity mContext;

    protected View mRootView;

    protected UCMLoading mLoadingDialog;
    /**
     * 第一次进入页面
     */
    private boolean mIsFirstVisible = true;
    /**
     * 判断view是否创建完成
     */
    private boolean mIsViewCreated = false;
    /**
     * 当前可见状态
     */
    private boolean mCurrentVisibleState = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Returns null instead of throwing when id is -1 or mRootView is still null, so callers must
     * check the result.
     */
    public final <T extends View> T findViewById(int id) {
        if (id == -1 || mRootView == null) {
            return null;
        }
        return mRootView.findViewById(id);
    }

    @Override
    protected void setSpace(View rootView) {
        setSpace(rootView, false);
    }

    public String getLogTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Only logs whether state is being restored and returns no view, so a subclass that shows a
     * layout must return its own view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (enabledLog()) {
            UCMLog.i(getLogTag(), "onCreateView: " + (savedInstanceState != null));
        }
        return null;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onActivityCreated the hint is only stored by super, and onActivityCreated reads
        // it back through getUserVisibleHint.
        if (!mIsViewCreated) {
            return;
        }
        if (isVisibleToUser && !mCurrentVisibleState) {
            dispatchUserVisibleHint(true);
        } else if (!isVisibleToUser && mCurrentVisibleState) {
            dispatchUserVisibleHint(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before dispatching so that later setUserVisibleHint calls are no longer dropped.
        mIsViewCreated = true;
        if (!isHidden() && getUserVisibleHint()) {
            dispatchUserVisibleHint(true);
        }
    }

    public boolean isViewCreated() {
        return mIsViewCreated;
    }

    /**
     * Show becomes visible and hide becomes invisible; dispatchUserVisibleHint drops repeats of
     * the current state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchUserVisibleHint(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Until the first visible dispatch has happened, the first dispatch is left to
        // onActivityCreated, setUserVisibleHint or onHiddenChanged.
        if (mIsFirstVisible) {
            return;
        }

        //fragment show 的时候需要判断父布局的 fragment 的状态
        if (!isHidden() && !mCurrentVisibleState && getUserVisibleHint()) {
            //如果当前 Fragment 有父 Fragment 并且父 Fragment 不可见的时候，则不需要调用请求数据
            dispatchUserVisibleHint(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The hint check keeps a fragment that has been paged away from receiving a second pause
        // when the screen goes to the background.
        if (mCurrentVisibleState && getUserVisibleHint()) {
            dispatchUserVisibleHint(false);
        }
    }

    /**
     * The only place visibility changes. For example, a call with true while already visible
     * returns without callbacks. Going visible runs the first-visible callback, then resume, then
     * the children. Going invisible pauses the children before this fragment, so child callbacks
     * stay nested inside the parent's.
     */
    private void dispatchUserVisibleHint(boolean isVisible) {
        // Only becoming visible is blocked by an invisible lazy parent, so hiding always goes
        // through.
        if (isVisible && isParentInvisible()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        //状态相同返回
        if (mCurrentVisibleState == isVisible) {
            return;
        }

        mCurrentVisibleState = isVisible;

        if (isVisible) {
            // Reset to true in onDestroyView, so a recreated view gets onFragmentFirstVisible
            // again.
            if (mIsFirstVisible) {
                mIsFirstVisible = false;
                onFragmentFirstVisible();
            }
            onFragmentResume();
            dispatchChildVisibleState(true);
        } else {
            dispatchChildVisibleState(false);
            onFragmentPause();
        }
    }

    /**
     * 当前 Fragment 是 child 时候，作为判断父 Fragment 是否需要分发事件
     *
     * @return true 父 Fragment 不可见
     */
    private boolean isParentInvisible() {
        // Only an AbstractLazyFragment parent tracks visibility; any other parent does not block.
        Fragment parent = getParentFragment();
        if (!(parent instanceof AbstractLazyFragment)) {
            return false;
        }
        AbstractLazyFragment parentFragment = (AbstractLazyFragment) parent;
        return !parentFragment.isSupportVisible();
    }


    public boolean isSupportVisible() {
        return mCurrentVisibleState;
    }

    /**
     * 用于分发可见时间的时候，父获取焦点，子也需要获取焦点
     */
    private void dispatchChildVisibleState(boolean isVisible) {
        // Only child lazy fragments that are not hidden, have a true hint and have a created view
        // receive the parent's state. Any other child is left to its own lifecycle calls.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments.isEmpty()) {
            return;
        }

        for (Fragment child : childFragments) {
            if (child instanceof AbstractLazyFragment) {
                AbstractLazyFragment fragmentChild = (AbstractLazyFragment) child;
                if (!child.isHidden() && child.getUserVisibleHint() && fragmentChild.isViewCreated()) {
                    fragmentChild.dispatchUserVisibleHint(isVisible);
                }
            }
        }
    }

    /**
     * 第一次可见
     */
    public void onFragmentFirstVisible() {
        if (enabledLog()) {
            UCMLog.i(getLogTag(), "onFragmentFirstVisible: ");
        }
    }

    /**
     * 可见
     */
    public void onFragmentResume() {
        if (enabledLog()) {
            UCMLog.i(getLogTag(), "onFragmentResume: ");
        }
    }

    /**
     * 不可见
     */
    public void onFragmentPause() {
        if (enabledLog()) {
            UCMLog.i(getLogTag(), "onFragmentPause: ");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (enabledLog()) {
            UCMLog.i(getLogTag(), "onDestroyView: ");
        }
        // Both are reset so that nothing is dispatched until the new view's onActivityCreated, and
        // that dispatch counts as first visible again.
        mIsViewCreated = false;
        mIsFirstVisible = true;
    }

    /**
     * The dialog is created once with mContext, cannot be cancelled and is reused afterwards. A
     * call while it is showing does nothing, and it needs the fragment to be attached.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new UCMLoading(mContext);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (enabledLog()) {
            UCMLog.i(getLogTag(), "onDestroy: ");
        }
        // Closes any open dialog, then lets FragmentUtils handle result records kept for this
        // fragment.
        dismissLoadingDialog();
        handleResultRecord();
    }

    /**
     * Empty by default, so a fragment that wants results must override it.
     */
    @Override
    public void onResult(ResultRecord resultRecord) {

    }

    //保存获取结果的 fragment 的引用
    public void saveRequestCode(Fragment resultFragment, int requestCode) {
        // Records this fragment as the requester, together with the fragment that will answer and
        // the request code.
        FragmentUtils.saveRequestCode(mContext, this, resultFragment, requestCode);
    }

    //将结果告诉给对方
    public void setFragmentResult(int requestCode, Bundle resultBundle) {
        FragmentUtils.setResult(this, requestCode, resultBundle);
    }

    private void handleResultRecord() {
        FragmentUtils.handleResult(mContext, this);
    }

    /**
     * Always true here, so lifecycle logging is on unless a subclass overrides it.
     */
    public boolean enabledLog() {
        return true;
    }
}
