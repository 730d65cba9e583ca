/*
 * Full-screen popup menu with reset and export entries that reports the tapped entry to one
 * listener as MENU_RESET or MENU_EXPORT. Any click on its views, including the surrounding
 * container, dismisses it. Dismissing restores the host window's alpha to 1, so a caller that dims
 * the window with setBackgroundAlpha gets it back undimmed. On API 24 and later both
 * showAsDropDown overloads limit its height to the space below the anchor.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cynonex.wavesdk.R;

public class E2eePopupMenu extends PopupWindow implements View.OnClickListener {

    private Activity act;
    public static final int MENU_RESET = 0;
    public static final int MENU_EXPORT = 1;

    public E2eePopupMenu(Activity context) {
        super(context);
        this.act = context;
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_e2ee_popup_menu, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background together with outside-touchable lets taps outside the content
        // dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        // Not focusable, so the popup does not take key focus from the activity window.
        setFocusable(false);
        setOutsideTouchable(true);

        view.findViewById(R.id.tv_e2ee_menu_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_e2ee_menu_export).setOnClickListener(this);
        // The container also reaches onClick, where it matches neither menu id and only dismisses
        // the popup.
        view.findViewById(R.id.container).setOnClickListener(this);
    }


    /**
     * 设置背景透明度
     *
     * @param alpha alpha
     */
    public void setBackgroundAlpha(float alpha) {
        Window window = act.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window
                    .getAttributes();
            // The alpha applies to the whole activity window, so 0.5f shows it at half opacity
            // until dismiss sets 1f again.
            layoutParams.alpha = alpha;
            window.setAttributes(layoutParams);
        }
    }

    private OnMenuClickListener onMenuClickListener;

    public interface OnMenuClickListener {
        void onMenuClick(int index);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    /**
     * 在 API 24 及以上，将高度限制为锚点视图下方的剩余空间。
     */
    @Override
    public void showAsDropDown(View parent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            parent.getGlobalVisibleRect(rect);
            // Height is the screen height minus the anchor's visible bottom edge. For example, a
            // 2400 px screen with the anchor bottom at 300 gives 2100.
            int h = parent.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(parent);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // Same height limit as the one-argument overload; yOff is not subtracted from it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor, xOff, yOff);
    }

    @Override
    public void onClick(View v) {
        // 点击按钮后取消弹窗并将点击的index传出（以便在调用处理不同的点击事件）。
        int i = v.getId();
        if (i == R.id.tv_e2ee_menu_reset) {
            if (null != onMenuClickListener) {
                onMenuClickListener.onMenuClick(MENU_RESET);
            }
        } else if (i == R.id.tv_e2ee_menu_export) {
            if (null != onMenuClickListener) {
                onMenuClickListener.onMenuClick(MENU_EXPORT);
            }
        }
        // Runs for every click, including the container and taps with no listener set.
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setBackgroundAlpha(1f);
    }
}
