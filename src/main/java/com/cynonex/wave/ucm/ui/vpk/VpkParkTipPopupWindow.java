/*
 * Shows a tip popup hanging from an anchor view, flipping it above the anchor when it would
 * overrun the container's height.
 */
package com.cynonex.wave.ucm.ui.vpk;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wavesdk.R;

public class VpkParkTipPopupWindow extends PopupWindow {
    public void show(View anchorView, View container) {
        Context context = anchorView.getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.vpk_park_tip_popup_window, null);
        setContentView(contentView);

        setOutsideTouchable(true); // 允许点击外部关闭
        setFocusable(true);

        int margin = ScreenUtils.dp2px(context, 55.0F);
        // Width is the anchor width minus 39dp (plus 16, minus 55); the content is then measured
        // at that exact width so its height is known before placement.
        int wight = anchorView.getWidth() + ScreenUtils.dp2px(context, 16.0F) - margin;

        setWidth(wight);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(wight, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        int xOffset = ScreenUtils.dp2px(context, 8.0F); // 自定义横向偏移量，正值向右，负值向左
        int yOffset = ScreenUtils.dp2px(context, -6.0F); // 自定义纵向偏移量，正值向下，负值向上

        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);

        int[] containerLocation = new int[2];
        container.getLocationOnScreen(containerLocation);

        int top = anchorLocation[1] - containerLocation[1];
        int tipHeight = anchorView.getHeight() + contentView.getMeasuredHeight() + yOffset;
        int bottomSpace = container.getHeight();
        // Example at 1x density: anchor 400px below the container top and 100px high, content
        // 150px, container 600px; 400 plus 244 exceeds 600, so yOffset becomes -150-100+10,
        // lifting the popup above the anchor and overlapping its top by 10dp.
        boolean isAbove = top + tipHeight > bottomSpace;
        yOffset = isAbove ? -contentView.getMeasuredHeight() - anchorView.getHeight() + ScreenUtils.dp2px(context, 10.0F) : yOffset;


        // END gravity lines the popup's end edge up with the anchor's before the offsets apply.
        showAsDropDown(anchorView, xOffset, yOffset, Gravity.BOTTOM | Gravity.END); // 应用自定义偏移量

    }
}
