/*
 * Builds a full-screen popup around the given view. The popup takes touches but not focus, and
 * touches outside its content reach the popup too. Callers supply the content and decide where to
 * show it.
 */
package com.cynonex.chat.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupWindowFactory {

    public static PopupWindow factory(Activity activity, View convertView) {
        PopupWindow window = new PopupWindow(activity);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(convertView);
        // A non-null background is set together with setOutsideTouchable.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(false);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }
}
