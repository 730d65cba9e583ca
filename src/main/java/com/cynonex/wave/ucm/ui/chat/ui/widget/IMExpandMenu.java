/*
 * Shows up to six text buttons from an inflated layout, each with an icon above its label, and
 * reports taps by menu id. setMenus copies the given Menu list, resetMenus hides every button and
 * clears its icon, and setupMenus then fills buttons in order from the list. Each filled button
 * gets its own click listener bound to its Menu. That listener forwards the menu's id to the
 * single OnMenuItemClickListener, read at tap time, so the listener may be set before or after
 * setMenus.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.List;

public class IMExpandMenu extends FrameLayout {
    private static final String TAG = "IMExpandMenu";

    // 菜单文本的视图
    List<TextView> mMenuTextViews = new ArrayList<>();

    // 菜单项
    List<Menu> mMenus = new ArrayList<>();

    /**
     * Null means taps on menu buttons are silently ignored; it is looked up on every click rather
     * than captured when the buttons are set up.
     */
    OnMenuItemClickListener mOnMenuItemClickListener;

    public IMExpandMenu(Context context) {
        this(context, null);
    }

    public IMExpandMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMExpandMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflated layout is attached explicitly here, and initMenuText must run after this
        // because findViewById only searches children already added.
        addView(LayoutInflater.from(context).inflate(R.layout.layout_im_expand_menu, this, false));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initMenuText();
    }

    private void initMenuText() {
        // The insertion order fixes the mapping used by setupMenus: mMenus.get(i) is drawn on the
        // i-th button here, so menu index 0 goes to btn_menu_1 and index 5 to btn_menu_6.
        mMenuTextViews.add(findViewById(R.id.btn_menu_1));
        mMenuTextViews.add(findViewById(R.id.btn_menu_2));
        mMenuTextViews.add(findViewById(R.id.btn_menu_3));
        mMenuTextViews.add(findViewById(R.id.btn_menu_4));
        mMenuTextViews.add(findViewById(R.id.btn_menu_5));
        mMenuTextViews.add(findViewById(R.id.btn_menu_6));
    }

    /**
     * 设置菜单项
     *
     * @param menus 菜单项
     */
    public void setMenus(List<Menu> menus) {
        // Only the Menu references are copied, so later changes to the caller's list do not show
        // until setMenus is called again; a null list makes addAll throw.
        mMenus.clear();
        mMenus.addAll(menus);
        // Resetting first keeps stale buttons from staying visible: going from five menus to three
        // hides buttons four and five, which setupMenus never touches.
        resetMenus();
        setupMenus();
    }

    private void resetMenus() {
        for (TextView menuTextView : mMenuTextViews) {
            menuTextView.setCompoundDrawables(null, null, null, null);
            menuTextView.setVisibility(GONE);
        }
    }

    private void setupMenus() {
        final int menuTextViewCount = mMenuTextViews.size();
        // With eight menus count is six and the last two are dropped; with an empty list the loop
        // does not run and every button stays hidden.
        final int count = Math.min(menuTextViewCount, mMenus.size());
        for (int i = 0; i < count; i++) {
            Menu menu = mMenus.get(i);
            TextView menuTextView = mMenuTextViews.get(i);
            menuTextView.setVisibility(VISIBLE);

            menuTextView.setText(menu.getMenuText());
            Drawable top = topDrawable(menu.menuIcon);
            // setCompoundDrawables draws using the drawable's own bounds, which is why topDrawable
            // sets them; a null top leaves the button without an icon.
            menuTextView.setCompoundDrawables(null, top, null, null);

            // Each call installs a new listener, replacing the one from any earlier setMenus.
            menuTextView.setOnClickListener(new OnItemClickListener(menu));
        }
    }

    private Drawable topDrawable(int resId) {
        Drawable top = null;
        try {
            // 获取图标
            top = ActivityCompat.getDrawable(getContext(), resId);
            if (top != null) {
                // Without explicit bounds the drawable would have zero size when passed to
                // setCompoundDrawables.
                top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
            }
        } catch (Exception e) {
            // Any failure, such as an unknown resource id, is logged and null is returned, so the
            // button shows text only.
            e.printStackTrace();
            L.e(TAG, "topDrawable: %s", e);
        }
        return top;
    }

    /**
     * Plain int constants 0 to 5 that callers may use as menuId; nothing here checks a Menu's id
     * against them.
     */
    public @interface Id {
        int MENU_ALBUM  = 0;
        int MENU_CAMERA = 1;
        int MENU_FILE   = 2;
        int MENU_RICH   = 3;
        int MENU_VOTE   = 4;
        int MENU_QA     = 5;
    }

    private class OnItemClickListener implements OnClickListener {
        Menu mMenu;

        public OnItemClickListener(Menu menu) {
            mMenu = menu;
        }

        @Override
        public void onClick(View v) {
            if (mOnMenuItemClickListener != null) {
                // The id is read when the tap happens, so calling setMenuId on a Menu already
                // passed to setMenus changes the id reported for that button.
                mOnMenuItemClickListener.onMenuItemClick(mMenu.menuId);
            }
        }
    }

    public static class Menu {
        private int    menuId;
        private String menuText;
        private int    menuIcon;

        public Menu(int menuId, String menuText, int menuIcon) {
            this.menuId = menuId;
            this.menuText = menuText;
            this.menuIcon = menuIcon;
        }

        public int getMenuId() {
            return menuId;
        }

        public void setMenuId(int menuId) {
            this.menuId = menuId;
        }

        public String getMenuText() {
            // Null text is shown as an empty label rather than passed to setText.
            return menuText == null ? "" : menuText;
        }

        public void setMenuText(String menuText) {
            this.menuText = menuText;
        }

        public int getMenuIcon() {
            return menuIcon;
        }

        public void setMenuIcon(int menuIcon) {
            this.menuIcon = menuIcon;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int menuId);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }
}
