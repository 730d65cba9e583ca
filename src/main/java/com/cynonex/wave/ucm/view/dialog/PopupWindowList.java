/*
 * Shows a list of PopupItem names in a PopupWindow placed just below, or above if there is too
 * little room, an anchor view, and centred horizontally on the screen. The caller sets the anchor,
 * item list and optional listeners, animation and modal flag through setters, then calls show().
 * show() inflates the content, attaches the inner adapter and listener, sizes the window and
 * positions it. The adapter reads the same mItemData list the caller passed in, so that list is
 * shared by reference.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.wave.ucm.bean.PopupItem;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.ui.widget.shadow.ShadowLayout;
import com.cynonex.wavesdk.R;

import java.util.List;

public class PopupWindowList {
    private Context mContext;
    private ListView mPopView;
    private int mDeviceHeight;
    private int mPopupWindowHeight;
    private int mDeviceWidth;
    private int mPopupWindowWidth;
    private PopupWindow mPopupWindow;
    private OnWindowDismissListener onWindowDismissListener;
    private int mPopAnimStyle;
    private List<PopupItem> mItemData;
    private View mAnchorView;
    private AdapterView.OnItemClickListener mItemClickListener;
    private boolean mModal;
    private ShadowLayout shadowLayout;

    /**
     * Display size is read only here, so later size changes are not picked up unless
     * setHeightWidth() is called again; the PopupWindow starts empty and gets its content on each
     * show().
     */
    public PopupWindowList(Context mContext) {
        if (mContext == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        this.mContext = mContext;
        setHeightWidth();
        mPopupWindow = new PopupWindow();
    }


    public void setAnchorView(View mAnchorView) {
        this.mAnchorView = mAnchorView;
    }

    public PopupWindow getPopwindow(){
        return this.mPopupWindow;
    }

    public void setItemData(List<PopupItem> mItemData) {
        this.mItemData = mItemData;
    }

    public void setPopAnimStyle(int mPopAnimStyle) {
        this.mPopAnimStyle = mPopAnimStyle;
    }

    public void setPopupWindowWidth(int mPopupWindowWidth) {
        this.mPopupWindowWidth = mPopupWindowWidth;
    }

    public void setPopupWindowHeight(int mPopupWindowHeight) {
        this.mPopupWindowHeight = mPopupWindowHeight;
    }


    public void setOnWindowDismissListener(OnWindowDismissListener onWindowDismissListener) {
        this.onWindowDismissListener = onWindowDismissListener;
    }

    public void setModal(boolean mModal) {
        this.mModal = mModal;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void hide() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Stored so that show() can attach it to the ListView it creates; it is also applied at once
     * if a list already exists from an earlier show().
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
        if (mPopView != null) {
            mPopView.setOnItemClickListener(mItemClickListener);
        }
    }

    /**
     * 展示PopupWindow ，根据传入的 mAnchorView 进行定位
     */
    public void show() {
        // Both the anchor and the item list must be set before show(), or it throws before
        // anything is inflated.
        if (mAnchorView == null) {
            throw new IllegalArgumentException("PopupWindow show location view can  not be null");
        }
        if (mItemData == null) {
            throw new IllegalArgumentException("please fill ListView Data");
        }
        // Each call inflates fresh content, so mPopView and the adapter are replaced on every
        // show().
        View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_session_menu, null);
        mPopupWindow.setContentView(popView);
        mPopupWindow.setWidth(Common.dip2px(mContext,172));
        // Height is 57dp per item, for example 3 items give 171dp converted to pixels; the width
        // is fixed at 172dp.
        mPopupWindow.setHeight(Common.dip2px(mContext, 57 * mItemData.size()));
        mPopView = popView.findViewById(R.id.pop_menu_list);
        mPopView.setVerticalScrollBarEnabled(false);
        mPopView.setDivider(null);
        LongClickListAdapter longClickListAdapter = new LongClickListAdapter(mContext);
        mPopView.setAdapter(longClickListAdapter);
        if (mItemClickListener != null) {
            mPopView.setOnItemClickListener(mItemClickListener);
        }

        // Measuring with UNSPECIFIED specs gives the list's natural height, which is used as the
        // per-row height only when no explicit height was set. For example, 5 rows measuring 120px
        // give 600, kept because it is under half of a 2000px screen. Once computed, the value
        // stays in mPopupWindowHeight for later calls.
        mPopView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (mPopupWindowHeight == 0) {
            mPopupWindowHeight = mItemData.size() * mPopView.getMeasuredHeight();
            if (mPopupWindowHeight > mDeviceHeight / 2) {
                mPopupWindowHeight = mDeviceHeight / 2;
            }
        }
        if (mPopAnimStyle != 0) {
            mPopupWindow.setAnimationStyle(mPopAnimStyle);
        }

        // Outside touches can dismiss the window, and a fully transparent background is set
        // alongside it; focus follows the modal flag.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(mModal);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // ~~~~~计算目标View 在屏幕位置
        mAnchorView.measure(0, 0);
        int popWidth = mPopupWindow.getWidth();
        int popHeight = mPopupWindow.getHeight();
        int selfHeight = mAnchorView.getHeight();
        int screenHeight = Common.getScreenHeight(mContext);
        int screenWidth = Common.getScreenWidth(mContext);
        int[] location = new int[2];
        // Window coordinates of the anchor's top-left; location[1] is compared with the full
        // screen height below.
        mAnchorView.getLocationInWindow(location);
        boolean reverse = false;
        int bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_40);
        // Flip above when the popup plus margin would not fit below. Example: anchor top 1500,
        // popup 400, margin 100, screen 2000, anchor height 150 gives 2000 < 1850, which is false,
        // so it flips and y = 1500 - 400 + 30 = 1130. With anchor top 500 it stays below at y =
        // 500 + 120 = 620, overlapping the anchor's lower fifth.
        if (location[1] + popHeight + bottomMargin < screenHeight - selfHeight) {
            reverse = false;
        } else {
            reverse = true;
        }
        int finalYpos;
        if (reverse) {
            finalYpos = (int) (location[1] - popHeight + selfHeight * 0.2);
        } else {
            finalYpos = (int) (location[1] + selfHeight * 0.8f);
        }
        // x ignores the anchor's horizontal position and centres the popup on the screen.
        mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, screenWidth / 2 - popWidth / 2, finalYpos);
        // The listener field is read at dismiss time, so a callback set after show() still fires.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onWindowDismissListener != null){
                    onWindowDismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Returns the view's bounds in screen coordinates, or null for a null view or if a
     * NullPointerException is thrown while reading them.
     */
    public Rect locateView(View v) {
        if (null == v) return null;
        int[] location = new int[2];
        Rect rect = null;
        try {
            v.getLocationOnScreen(location);

            rect = new Rect();
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + v.getWidth();
            rect.bottom = rect.top + v.getHeight();

        } catch (NullPointerException e) {
        }
        return rect;
    }

    /**
     * Works directly on the outer mItemData, so its count and rows always match that list.
     */
    private class LongClickListAdapter extends BaseAdapter {
        private Context mContext;

        private LongClickListAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mItemData.size();
        }


        /**
         * Replaces the contents in place, which changes the caller's list too; the list must be
         * mutable for clear() and addAll() to work.
         */
        public void notifyDataSetChanged(List<PopupItem> list) {
            mItemData.clear();
            mItemData.addAll(list);
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed, so click handlers must look up mItemData by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows keep their TextView in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_list_long_click_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mTextView = convertView.findViewById(R.id.long_click_list_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PopupItem itemData = mItemData.get(position);
            String item = itemData.getItemName();
            viewHolder.mTextView.setText(item);
            return convertView;
        }

        private class ViewHolder {
            public TextView mTextView;
        }
    }

    public interface OnWindowDismissListener {
        void onDismiss();
    }

    /**
     * A zero dimension leaves the previous value, which is 0 on the first call.
     */
    public void setHeightWidth() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        if (size.x !=0 ){
            mDeviceWidth = size.x;
        }
        if (size.y != 0) {
            mDeviceHeight = size.y;
        }
    }
}
