/*
 * Shows a full-screen popup with a vertical list of menu entries, dropped below an anchor view.
 * Each entry shows a name and a start icon. Tapping an entry sends its MenuBean to the registered
 * listener and then closes the popup, and tapping the content area outside the list also closes
 * it. Before the popup is shown, its height is reset to the space between the anchor's bottom and
 * the bottom of the display. The delete entry is faded when the session cache is empty. Every
 * dismiss resets the activity window alpha to 1.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.drecoration.ChatDividerItemDecoration;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

public class ChatMenuPopup extends PopupWindow {

    public static final String TAG = "ChatListMenuPopupWindow";

    /**
     * Source-only marker whose constants are the values used for MenuBean ids. Of these, only
     * MENU_DELETE gets special handling here.
     */
    @Target({
            ElementType.ANNOTATION_TYPE,
            ElementType.TYPE,
            ElementType.FIELD,
            ElementType.CONSTRUCTOR,
            ElementType.METHOD,
            ElementType.LOCAL_VARIABLE,
            ElementType.PARAMETER,
            ElementType.TYPE_PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuId {
        // Fields declared in an annotation type are implicitly public static final, so these act
        // as plain int constants.
        public int MENU_SCAN = 0;
        public int MENU_NEW_CHAT = 1;
        public int MENU_LIVECHAT = 2;
        public int MENU_DELETE = 3;
        public int MENU_CALL = 4;
        public int MENU_SCHEDULE = 5;
    }

    /**
     * Holds one menu entry: an id from MenuId, a display name (null is read back as ""), and a
     * drawable resource for the start icon.
     */
    public static class MenuBean {
        int id;
        String name;
        int res;

        public MenuBean(int id, String text, int res) {
            this.id = id;
            this.name = text;
            this.res = res;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public int getRes() {
            return res;
        }
    }


    Activity mActivity;
    List<MenuBean> mMenuBeans;
    RecyclerView mRecyclerView;
    MenuAdapter mMenuAdapter;
    ImageView mIvUp;


    /**
     * The menu list is copied into a new ArrayList. Later adds or removes on the caller's list
     * therefore do not reach the adapter.
     */
    public ChatMenuPopup(Activity activity, List<MenuBean> menuBeans) {
        super(activity);
        mActivity = activity;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_chat_list_menu_v2, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background is set along with outside touchability so that touches outside the
        // popup window can close it.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        // Not focusable, so keyboard focus stays with the activity while the popup is open.
        setFocusable(false);
        setOutsideTouchable(true);
        // The content view fills the popup. A tap anywhere that is not consumed by a list item
        // closes the popup.
        contentView.setOnClickListener(v -> dismiss());
        mRecyclerView = contentView.findViewById(R.id.recyclerView);
        mIvUp = contentView.findViewById(R.id.iv_up);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration itemDecoration = new ChatDividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        // Bounds are set to the drawable's intrinsic size before it is given to the divider
        // decoration. If the resource is missing, the decoration keeps its own drawable.
        Drawable drawable = ActivityCompat.getDrawable(activity, R.drawable.chat_list_menu_decoration);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            itemDecoration.setDrawable(drawable);
        }
        mMenuBeans = new ArrayList<>(menuBeans);
        mMenuAdapter = new MenuAdapter(activity, mMenuBeans);
        mMenuAdapter.notifyItemRangeChanged(0, mMenuBeans.size());
        mRecyclerView.setAdapter(mMenuAdapter);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(layoutManager);
    }


    /**
     * Moves the arrow image by setting its right margin so it can line up with the anchor. The
     * arrow must sit in a ConstraintLayout for the cast to hold.
     */
    public void setUpMargin(int margin) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mIvUp.getLayoutParams();
        layoutParams.rightMargin = margin;
        mIvUp.setLayoutParams(layoutParams);
    }

    public void setOnMenuItemClickListener(onMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    onMenuItemClickListener mOnMenuItemClickListener;

    public interface onMenuItemClickListener {
        void onMenuItemClick(View view, MenuBean menuBean);
    }

    /**
     * Click handler made per bound row. It calls the listener first and then dismisses, so the
     * listener runs while the popup is still open.
     */
    public class OnItemClickImpl implements View.OnClickListener {

        int position;
        MenuBean mMenuBean;

        public OnItemClickImpl(int position, MenuBean menuBean) {
            this.position = position;
            mMenuBean = menuBean;
        }

        @Override
        public void onClick(View v) {

            if (mOnMenuItemClickListener != null) {
                mOnMenuItemClickListener.onMenuItemClick(v, mMenuBean);
            }
            dismiss();
        }
    }

    public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        Context mContext;
        List<MenuBean> mMenuBeans;
        LayoutInflater mInflater;

        public MenuAdapter(Context context, List<MenuBean> menuBeans) {
            this.mContext = context;
            this.mMenuBeans = menuBeans;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = mInflater.inflate(R.layout.item_dialog_chat_list_menu, parent, false);
            return new MenuViewHolder(inflate);
        }

        /**
         * Each bind sets a new click handler, the name and the start icon. Only the delete entry
         * has its alpha set: 1 when sessions exist, 0.2 when there are none. The faded entry stays
         * clickable.
         */
        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {

            MenuBean menuBean = mMenuBeans.get(position);
            holder.menuItemTv.setOnClickListener(new OnItemClickImpl(position, menuBean));
            holder.menuItemTv.setText(menuBean.getName());
            holder.menuItemTv.setCompoundDrawablesRelative(start(menuBean.getRes()), null, null,
                    null);
            if (MenuId.MENU_DELETE == menuBean.getId()) {
                holder.menuItemTv.setAlpha(enableDelete() ? 1f : 0.2f);
            }
        }

        @Override
        public int getItemCount() {
            return mMenuBeans.size();
        }

        /**
         * Loads the icon and sets its bounds to its intrinsic size, which
         * setCompoundDrawablesRelative needs in order to draw it. Returns null if the lookup fails
         * or throws, which leaves the row without an icon.
         */
        private android.graphics.drawable.Drawable start(int resId) {
            android.graphics.drawable.Drawable drawable = null;
            try {
                drawable = ActivityCompat.getDrawable(mContext, resId);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "start: %s", e);
            }
            return drawable;
        }
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView menuItemTv;

        public MenuViewHolder(View itemView) {
            super(itemView);
            menuItemTv = itemView.findViewById(R.id.tv_menu_item);
        }
    }


    /**
     * Counts every session in a SessionCache and allows delete only when there is at least one. It
     * is protected, so a subclass can change the rule.
     */
    protected boolean enableDelete() {
        int size = SessionCache.newCache().getAllSession().size();
        L.d(TAG, "enableDelete session size: %d", size);
        return size > 0;
    }


    /**
     * Changes the alpha of the whole activity window, for example 0.5 for half transparent.
     * Nothing here lowers it, but dismiss always puts it back to 1.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        Window window = mActivity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = bgAlpha;
            window.setAttributes(lp);
        }
    }


    @Override
    public void showAsDropDown(View anchor) {
        // Height is the display height minus the bottom of the anchor's visible rectangle. For
        // example, a 2000 px display with the anchor ending at 200 gives an 1800 px popup. This
        // replaces the MATCH_PARENT height set in the constructor.
        Rect frame = new Rect();
        anchor.getGlobalVisibleRect(frame);
        int heightPixels = anchor.getResources().getDisplayMetrics().heightPixels;
        int h = heightPixels - frame.bottom;
        setHeight(h);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        Rect frame = new Rect();
        anchor.getGlobalVisibleRect(frame);
        int heightPixels = anchor.getResources().getDisplayMetrics().heightPixels;
        int h = heightPixels - frame.bottom;
        setHeight(h);
        super.showAsDropDown(anchor, xoff, yoff);
    }


    /**
     * Every closing path ends here: an item click, a tap on the content, or a touch outside. This
     * means the window alpha is always restored.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        setBackgroundAlpha(1F);
    }


}
