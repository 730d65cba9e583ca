/*
 * Builds and places a long-press option menu in a PopupWindow, for FixMsgResult items and for
 * favorite items. A show*Menu call fills mMenus from the item's type and state, then rebuilds a
 * grid RecyclerView whose adapter reads mMenus directly. show(anchor) then measures the content
 * and places it: centered on phones, aligned to the anchor on large screens, below the anchor when
 * it sits near the top and above it otherwise. Clicking an item reports its Menu id to the
 * listener and dismisses the popup. Because dismiss empties mMenus, each show needs a fresh
 * show*Menu call first.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class MenuPopup extends PopupWindow {
    public static final String TAG = "MenuPopup";
    /**
     * Shared by the adapter and the menu builders; its order is the display order, row by row in
     * the grid.
     */
    ArrayList<MenuBean> mMenus = new ArrayList<>();

    OnMenuClickListener onMenuClickListener;
    View anchor;
    LayoutInflater mInflater;
    Context mContext;
    int screenHeight;
    int screenWidth;
    MenuAdapter mMenuAdapter;
    View convertView;

    int offsetY;
    RecyclerView mRecyclerView;

    public MenuPopup(Context context) {
        this(context, null);
    }

    public MenuPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mContext holds the application context and is used for later resource and screen
        // lookups, while the inflater is built from the context passed in.
        this.mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        convertView = mInflater.inflate(R.layout.layout_menu_popup, null, false);
        screenWidth = Common.getScreenWidth(context);
        screenHeight = Common.getScreenHeight(context);
        // Stored in pixels.
        offsetY = context.getResources().getDimensionPixelSize(R.dimen.margin_5);
        setContentView(convertView);
        findView(convertView);

        // Besides an empty background, the popup is focusable and outside-touchable, so touches
        // outside it can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(convertView);
        setFocusable(true);
        setOutsideTouchable(true);


    }


    private void findView(View convertView) {
        mRecyclerView = convertView.findViewById(R.id.recyclerView);

    }

    private void setupRecyclerView() {
        // The column count is the item count clamped to 1..5: 0 items gives 1 column, 3 gives 3,
        // and 7 gives 5 (two rows).
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, Math.min(5, Math.max(1, mMenus.size())));
        // A new adapter is made on every rebuild and kept in mMenuAdapter so dismiss can notify
        // it.
        MenuAdapter menuAdapter = mMenuAdapter = new MenuAdapter();
        mRecyclerView.setAdapter(menuAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
    }


    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    public void showFixMessageMenu(FixMsgResult.FixMsgItem item) {
        mMenus.clear();
        Context context = getLanguageContext();
        // Only message type 1 gets the copy option.
        if (1 == item.getMsgType()) {
            //Append copy option.
            mMenus.add(new MenuBean(Menu.MENU_COPY, context.getString(R.string.copy), R.mipmap.ic_popup_menu_copy));
        }

        if (ChatHelper.isFixMessageEnable(0, item.getSessionId())) {
            mMenus.add(new MenuBean(Menu.MENU_CANCEL_FIXED, context.getString(R.string.chat_message_fixed_cancel), R.mipmap.ic_popup_menu_message_delete));
        }

        // If neither check passed, mMenus stays empty and show() logs and returns without showing.
        setupRecyclerView();
    }

    private Context getLanguageContext() {
        return UCMConfig.instance().getLanguageContext();
    }

    public void show(View anchor) {
        if (mMenus.isEmpty()) {
            L.w(TAG, "show: no long press options");
            return;
        }
        this.anchor = anchor;
        // The anchor is stored first because changeVisible later repositions against it.
        Rect rect = calcPopupRect(anchor);
        showAtLocation(anchor, Gravity.NO_GRAVITY, rect.left, rect.top);
    }

    private Rect calcPopupRect(View anchor) {
        // Both sizes are set to WRAP_CONTENT so the content can be measured at its natural size,
        // with UNSPECIFIED specs, before the popup is placed.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        convertView.measure(spec, spec);
        int popupHeight = convertView.getMeasuredHeight();
        int popupWidth = convertView.getMeasuredWidth();

        // This local shadows the field, so the width is read again on each placement.
        int screenWidth = Common.getScreenWidth(mContext);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        boolean isDown = isDown(location[1]);
        // Shift binds looser than minus, so this is (screenWidth - popupWidth) / 2: a 1080 px
        // screen and a 600 px popup give x = 240.
        int x = screenWidth - popupWidth >> 1;
        boolean pad = isPad(mContext);
        L.i(TAG, "isPad: %b", pad);
        if (pad) {
            if (popupWidth > anchor.getWidth()) {
                //the anchor view is smaller than popup view
                x = location[0] + anchor.getWidth() - popupWidth;
            } else {
                // Centered on the anchor: an anchor at x 100, 800 px wide, with a 600 px popup
                // gives 100 + 100 = 200.
                x = location[0] + (anchor.getWidth() - popupWidth >> 1);
            }
        }
        // For an anchor at y 900, 120 px tall, with a 200 px popup: below gives 1020 and above
        // gives 700.
        int y = isDown ? location[1] + anchor.getHeight() : location[1] - popupHeight;

        L.i(TAG, "location x: %d, y: %d, popup x: %d, y: %d", location[0], location[1], x, y);


        int basicOffset = Common.dip2px(anchor.getContext(), 4.0F);

        // A 4 dp gap pushes the popup away from the anchor, down when below and up when above.
        int offset = isDown ? basicOffset : -basicOffset;

        Rect rect = new Rect();
        rect.left = x;
        rect.top = y + offset;
        // right and bottom carry the measured width and height, not edge coordinates, and
        // updateLocation reads bottom as a height.
        rect.right = popupWidth;
        rect.bottom = popupHeight;
        return rect;
    }

    public static boolean isPad(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Screen size buckets large and above count as a pad.
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private boolean isDown(int y) {
        // y is the anchor's top in window pixels; the threshold is the status bar height plus two
        // dimension resources.
        int statusHeight = Common.getStatusHeight(mContext);
        int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(R.dimen.margin_44);

        // Not enough space above the anchor, so the popup goes below it.
        return y < mContext.getResources().getDimensionPixelSize(R.dimen.margin_191) + dimensionPixelSize + statusHeight;
    }

    private void updateLocation(View anchor) {
        Rect rect = calcPopupRect(anchor);
        // In PopupWindow.update, a width of -1 keeps the current width; the height is the freshly
        // measured one, and force applies the update.
        update(rect.left, rect.top, -1, rect.bottom, true);
    }

    /**
     * Clearing the items on dismiss leaves mMenus empty, so show() logs and returns unless a
     * show*Menu call rebuilds it first. mMenuAdapter is only set by setupRecyclerView, so dismiss
     * only notifies it when one of the show*Menu methods has run.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // The count is taken before clearing so the removed range matches the items the adapter
        // last reported.
        int removedCount = mMenus.size();
        mMenus.clear();
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyItemRangeRemoved(0, removedCount);
        }
    }

    public void showFavMessageMenu(MsgFavoriteList.MsgFavoriteItem item) {
        mMenus.clear();

        // Message types 1 and 17 get copy.
        if (1 == item.getMsgType() || 17 == item.getMsgType()) {
            //Append copy option.
            mMenus.add(new MenuBean(Menu.MENU_COPY, getLanguageContext().getString(R.string.copy), R.mipmap.ic_popup_menu_copy));
        }

        if (isForwardEnable(item)) {
            mMenus.add(new MenuBean(Menu.MENU_FORWARD, getLanguageContext().getString(R.string.chat_forward), R.mipmap.ic_popup_menu_forward));
        }

        // Set and modify depend on opposite remindStatus values, so at most one of them appears.
        if (isReminderEnable(item)) {
            mMenus.add(new MenuBean(Menu.MENU_REMIND_SET, getLanguageContext().getString(R.string.chat_message_reminder_later), R.mipmap.ic_popup_menu_message_reminder_later));
        }
        if (isRemindModifyEnable(item)) {
            mMenus.add(new MenuBean(Menu.MENU_REMIND_MODIFY, getLanguageContext().getString(R.string.vpk_edit), R.mipmap.ic_popup_menu_remind_modify));
        }

        if (isReminderCancelEnable(item)) {
            mMenus.add(new MenuBean(Menu.MENU_REMIND_CANCEL, getLanguageContext().getString(R.string.cancel), R.mipmap.ic_popup_menu_remind_cancel));
        }

        // Remove-from-favorites is always added, so this menu is never empty and show() always
        // displays it.
        mMenus.add(new MenuBean(Menu.MENU_CANCEL_FAV, getLanguageContext().getString(R.string.favorite_remove), R.mipmap.ic_popup_menu_message_delete));

        setupRecyclerView();
    }

    private boolean isReminderEnable(MsgFavoriteList.MsgFavoriteItem item) {
        int remindStatus = item.getRemindStatus();

        // Each reminder option requires ChatHelper.isFP14; set appears only when remindStatus is
        // 0.
        return ChatHelper.isFP14(mContext) && remindStatus == 0;
    }

    private boolean isRemindModifyEnable(MsgFavoriteList.MsgFavoriteItem item){
        int remindStatus = item.getRemindStatus();

        return ChatHelper.isFP14(mContext) && remindStatus != 0;
    }

    private boolean isReminderCancelEnable(MsgFavoriteList.MsgFavoriteItem item) {
        int remindStatus = item.getRemindStatus();
        long remindTs = item.getRemindTs();

        // Cancel also needs a positive remind timestamp, so a nonzero status with remindTs 0
        // offers modify but not cancel.
        return ChatHelper.isFP14(mContext) && remindStatus != 0 && remindTs > 0;
    }

    private boolean isForwardEnable(MsgFavoriteList.MsgFavoriteItem item) {
        int msgType = item.getMsgType();
        // Message types 17 and 8 cannot be forwarded; every other type can.
        if (17 == msgType || 8 == msgType) {
            return false;
        }
        return true;
    }

    public static class MenuHolder extends RecyclerView.ViewHolder {
        TextView menuNameTv;
        ImageView menuIv;

        public MenuHolder(View itemView) {
            super(itemView);
            menuNameTv = itemView.findViewById(R.id.tv_option_name);
            menuIv = itemView.findViewById(R.id.iv_option);
        }
    }

    /**
     * Carries the Menu id of the bound row; with no listener set, a click does nothing and the
     * popup stays open.
     */
    public class OnItemClickImpl implements View.OnClickListener {
        int mMenu;

        public OnItemClickImpl(int menu) {
            this.mMenu = menu;
        }

        @Override
        public void onClick(View view) {
            if (onMenuClickListener != null) {
                onMenuClickListener.onMenuClick(view, mMenu);
                // Dismissing after the callback also clears mMenus.
                dismiss();
            }
        }
    }

    public class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {

        @Override
        public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuHolder(mInflater.inflate(R.layout.item_menu_popup, parent, false));
        }

        @Override
        public void onBindViewHolder(MenuHolder holder, int position) {
            // A fresh listener is attached on each bind, so a recycled holder reports the id of
            // its current position.
            holder.itemView.setOnClickListener(new OnItemClickImpl(mMenus.get(position).menuId));
            holder.menuNameTv.setText(mMenus.get(position).menuName);
            holder.menuIv.setImageResource(mMenus.get(position).drawableRes);
        }


        @Override
        public int getItemCount() {
            return mMenus.size();
        }
    }

    public interface OnMenuClickListener {
        /**
         * Receives the clicked row's view and its Menu id.
         */
        void onMenuClick(View view, @MenuPopup.Menu int menu);
    }


    public void changeVisible(boolean visibility) {

        // Passing true sets the content to GONE and false makes it VISIBLE; the popup is then
        // re-measured and moved.
        convertView.setVisibility(visibility ? View.GONE : View.VISIBLE);
        updateLocation(anchor);
    }

    /**
     * One row: Menu id, localized label, and icon resource.
     */
    public static class MenuBean {
        int menuId;
        String menuName;
        int drawableRes;

        public MenuBean(int menuId, String menuName, int drawableRes) {
            this.menuId = menuId;
            this.menuName = menuName;
            this.drawableRes = drawableRes;
        }
    }

    /**
     * Source-only IntDef, so these ints are checked by lint on annotated parameters and are not
     * kept at runtime.
     */
    @IntDef(value = {Menu.MENU_COPY, Menu.MENU_CANCEL_FIXED, Menu.MENU_CANCEL_FAV, Menu.MENU_POSITION, Menu.MENU_FORWARD, Menu.MENU_REMIND_MODIFY, Menu.MENU_REMIND_CANCEL, Menu.MENU_REMIND_SET})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Menu {
        int MENU_COPY = 1;
        int MENU_CANCEL_FIXED = 2;
        int MENU_CANCEL_FAV = 3;
        int MENU_FORWARD = 4;
        int MENU_POSITION = 5;
        int MENU_REMIND_MODIFY = 6;
        int MENU_REMIND_CANCEL = 7;
        int MENU_REMIND_SET = 8;
    }
}
