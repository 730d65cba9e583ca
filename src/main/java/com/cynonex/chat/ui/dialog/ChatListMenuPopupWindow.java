/*
 * Drop-down menu popup that fills the space below an anchor and dismisses itself on any click of
 * its buttons or its empty area. The host can dim its own window with setBackgroundAlpha, and
 * dismiss always restores full opacity.
 */
package com.cynonex.chat.ui.dialog;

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

import com.cynonex.chat.ui.R;

public class ChatListMenuPopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity act;

    public ChatListMenuPopupWindow(Activity context) {
        super(context);
        act = context;
        // Inflated without a parent, so sizes come from the set calls below.
        View convertView = LayoutInflater.from(context).inflate(R.layout.dialog_chat_list_menu, null);
        setContentView(convertView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(true);
        // The scan button is hidden but still has a click listener.
        convertView.findViewById(R.id.btn_scan).setVisibility(View.GONE);
        convertView.findViewById(R.id.btn_scan).setOnClickListener(this);
        convertView.findViewById(R.id.btn_new_chat).setOnClickListener(this);
        convertView.findViewById(R.id.empty).setOnClickListener(this);
    }

    /**
     * Changes the opacity of the host activity's whole window, not of this popup.
     */
    public void setBackgroundAlpha(float value) {
        Window window = act.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = value;
            window.setAttributes(lp);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On Android N and above the height is set to the space from the anchor's visible bottom
        // to the bottom of the display. For example, heightPixels 1920 and rect.bottom 200 give
        // 1720.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_scan) {

        } else if (id == R.id.btn_new_chat) {
            createChat();
        }
        // Every registered view dismisses, including the empty area behind the menu.
        dismiss();
    }

    private void createChat() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the superclass dismiss so the host window is brought back to alpha 1 however
        // the popup closes.
        setBackgroundAlpha(1f);
    }
}
