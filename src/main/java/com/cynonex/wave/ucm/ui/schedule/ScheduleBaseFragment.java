/*
 * Base fragment for schedule screens that wires a shared action bar, shows a bottom dialog holding
 * a list, and manages a loading dialog. Subclasses call initActionBar with their root view and may
 * override onActionBarClick and onActionBarMenuClick. They build list content with a
 * getPopupListView overload, pass it to showBottomDialog, and get taps in onItemSelectedClick
 * together with the type given when the list was built. mBottomDialog and ucmLoading are kept as
 * fields so onDestroyView and onBackPressed can close them.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.schedule.adapter.PopupAdapter;
import com.cynonex.wave.ucm.view.dialog.BottomDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

import java.util.List;

/**
 * T is the item type of the popup lists and of popupAdapter.
 */
public class ScheduleBaseFragment<T> extends UCMBaseFragment implements View.OnClickListener {

    public static final String TAG = "ScheduleBaseFragment";
    /**
     * Values for the type passed to getPopupListView and handed back to onItemSelectedClick, so a
     * subclass can tell which list was tapped.
     */
    public static final int TYPE_MEETING_TYPE = 0;
    public static final int TYPE_MEETING_ROOM = 1;
    public static final int TYPE_MEETING_CYCLE = 2;
    public static final int TYPE_MEETING_ROOM_TYPE = 3;
    private BottomDialog mBottomDialog;
    protected Activity mActivity;
    protected PopupAdapter<T> popupAdapter;
    protected UCMLoading ucmLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because dialog creation, layout inflation and keyboard hiding below all need an
        // Activity.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * rootView must contain the actionbar_title, actionbar_menu and actionbar_back views; back and
     * menu clicks both go to this fragment's onClick.
     */
    protected void initActionBar(View rootView, String title, String menuTitle) {
        TextView mTitle = rootView.findViewById(R.id.actionbar_title);
        TextView mMenu = rootView.findViewById(R.id.actionbar_menu);
        ImageButton mBack = rootView.findViewById(R.id.actionbar_back);
        mTitle.setText(title);
        mMenu.setText(menuTitle);
        mBack.setOnClickListener(this);
        mMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before dispatching either click.
        Common.hideSoft(mActivity);
        int id = v.getId();
        if (id == R.id.actionbar_back) {
            onActionBarClick();
        } else if (id == R.id.actionbar_menu) {
            onActionBarMenuClick();
        }
    }

    /**
     * Empty by default; subclasses override it to react to the menu text.
     */
    protected void onActionBarMenuClick() {
    }

    /**
     * Default back action hands over to the host activity's back handling.
     */
    protected void onActionBarClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment also hides the keyboard.
        if (hidden) {
            Common.hideSoft(mActivity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes both dialogs when the view is destroyed.
        dismissProgressBar();
        dismissBottomDialog();
    }

    /**
     * A new dialog is built on each call, but it only replaces mBottomDialog and shows when no
     * earlier bottom dialog is showing and mActivity is set; otherwise the new dialog is dropped
     * and the old one stays.
     */
    protected void showBottomDialog(View view) {
        BottomDialog bottomDialog = new BottomDialog(mActivity);
        bottomDialog.setContentView(view);
        bottomDialog.setCanceledOnTouchOutside(true);
        final boolean pt = mBottomDialog == null || !mBottomDialog.isShowing();
        if (mActivity != null && pt) {
            mBottomDialog = bottomDialog;
            mBottomDialog.show();
        }
    }

    /**
     * Returns true only when a dialog was showing and got dismissed; onBackPressed relies on this
     * to know whether it used the back press.
     */
    protected boolean dismissBottomDialog() {
        if (mBottomDialog == null) {
            return false;
        }
        if (!mBottomDialog.isShowing()) {
            return false;
        }
        mBottomDialog.dismiss();

        return true;
    }

    /**
     * Inflates the list layout, sets the title, cancel button and item listener, and marks confNum
     * as current in a new adapter that replaces popupAdapter; the view is not shown until passed
     * to a dialog such as showBottomDialog.
     */
    protected View getPopupListView(String title, List<T> dataList, int type, String confNum) {
        final View view = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_schedule_meeting_room, null);
        ListView lv = view.findViewById(R.id.listView);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        View tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> dismissBottomDialog());
        lv.setOnItemClickListener(new OnPopupItemClickListener(type));
        tvTitle.setText(title);
        popupAdapter = new PopupAdapter<>(mActivity);
        popupAdapter.setCurrentConfNum(confNum);
        lv.setAdapter(popupAdapter);
        // The adapter's own notifyDataSetChanged overload takes the list itself.
        popupAdapter.notifyDataSetChanged(dataList);
        return view;
    }

    /**
     * @param title 名称
     * @param list  数据
     * @param type  类型，例如 房间 循环周期
     * @param hasTitle 是否显示标题
     */
    protected View getPopupListView(String title, List<T> list, int type, int filterValue, boolean hasTitle) {
        // Works like the other overload but marks filterValue as the current meeting room type
        // instead of a conference number, and hides the title when hasTitle is false.
        final View view = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_schedule_meeting_room, null);
        ListView lv = view.findViewById(R.id.listView);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        View tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> dismissBottomDialog());
        if (hasTitle) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        lv.setOnItemClickListener(new OnPopupItemClickListener(type));
        popupAdapter = new PopupAdapter<>(mActivity);
        popupAdapter.setCurrentMeetingRoomType(filterValue);
        lv.setAdapter(popupAdapter);
        popupAdapter.notifyDataSetChanged(list);
        return view;
    }

    /**
     * Empty hook; position is the tapped row and type is the value given when the list was built.
     */
    protected void onItemSelectedClick(int position, int type) {

    }

    /**
     * Carries the list type into each click, since several popups share the same
     * onItemSelectedClick callback.
     */
    private class OnPopupItemClickListener implements AdapterView.OnItemClickListener {
        private int mType;

        public OnPopupItemClickListener(int type) {
            mType = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemSelectedClick(position, mType);
        }
    }

    protected void showProgressBar() {
        // Created once and reused; the listener given to UCMLoading dismisses it and cancels
        // requests in HttpManager, and setCancelable(false) stops back presses and outside taps
        // from closing it.
        if (ucmLoading == null) {
            ucmLoading = new UCMLoading(mActivity, dialog -> {
                dialog.dismiss();
                // 取消网络请求;
                HttpManager.instance(UCMConfig.instance().getAppContext()).cancel();
            });
            ucmLoading.setCancelable(false);
        }

        // Skips show when the dialog is already visible, so repeated calls do not show it twice.
        if (ucmLoading != null && !ucmLoading.isShowing()) {
            ucmLoading.show();
        }
    }

    protected void dismissProgressBar() {
        // Does nothing when the loading dialog was never created.
        if (ucmLoading != null) {
            ucmLoading.dismiss();
        }
    }

    /**
     * 延迟关闭底部弹窗
     */
    protected void delayDismissBottomDialog() {
        // new Handler() binds to the calling thread's looper, so this needs a thread that has one,
        // normally the main thread; the dialog closes 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissBottomDialog();
            }
        }, 200);
    }

    /**
     * Returns true when an open bottom dialog was closed, so the caller can skip its own back
     * handling, and false otherwise.
     */
    public boolean onBackPressed() {
        if (dismissBottomDialog()) {
            return true;
        }

        return false;
    }
}
