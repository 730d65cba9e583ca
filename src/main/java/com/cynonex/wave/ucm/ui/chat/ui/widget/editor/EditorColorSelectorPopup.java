/*
 * A popup of five color swatches, each mapped to one palette hex string from
 * EditorCommon.mTextColors. show places it above and to the left of an anchor view and marks the
 * swatch that matches the current color. A click dismisses the popup, moves the selection to the
 * clicked swatch and reports that swatch's hex string to the listener.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cynonex.wave.chat.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class EditorColorSelectorPopup extends PopupWindow {

    private static final String TAG = "ColorMenuPopup";

    /**
     * Reused buffer for the anchor's window coordinates, filled on each show.
     */
    int[] mOutLocation = new int[2];
    View mConvertView;
    /**
     * Keys are the swatch views and values are their palette strings; every selected-state change
     * loops over this map.
     */
    Map<EditorColorSelector, String> mColorButtons = new HashMap<>();

    OnColorSelectedListener mOnColorSelectedListener;

    public EditorColorSelectorPopup(Context context) {
        super(context);

        mConvertView = LayoutInflater.from(context)
                .inflate(R.layout.layout_editor_toolbar_color_window, null, false);
        setContentView(mConvertView);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        findView();
    }

    void findView() {
        EditorColorSelector colorBlack = mConvertView.findViewById(R.id.selector_color_black);
        EditorColorSelector colorGray = mConvertView.findViewById(R.id.selector_color_gray);
        EditorColorSelector colorRed = mConvertView.findViewById(R.id.selector_color_red);
        EditorColorSelector colorOrange = mConvertView.findViewById(R.id.selector_color_orange);
        EditorColorSelector colorGreen = mConvertView.findViewById(R.id.selector_color_green);

        colorBlack.setOnClickListener(this::onSelectedColor);
        colorGray.setOnClickListener(this::onSelectedColor);
        colorRed.setOnClickListener(this::onSelectedColor);
        colorOrange.setOnClickListener(this::onSelectedColor);
        colorGreen.setOnClickListener(this::onSelectedColor);

        // Swatches follow mTextColors order, index 0 to 4: black, gray, red, orange, green by view
        // id.
        mColorButtons.put(colorBlack, EditorCommon.mTextColors[0]);
        mColorButtons.put(colorGray, EditorCommon.mTextColors[1]);
        mColorButtons.put(colorRed, EditorCommon.mTextColors[2]);
        mColorButtons.put(colorOrange, EditorCommon.mTextColors[3]);
        mColorButtons.put(colorGreen, EditorCommon.mTextColors[4]);
    }

    private void onSelectedColor(View view) {
        // Dismisses first, so the listener runs after the popup has closed.
        dismiss();
        for (EditorColorSelector selector : mColorButtons.keySet()) {
            // Reference comparison with the clicked view; only the matching swatch is selected and
            // fires the listener, and all the others are cleared.
            if (selector == view) {
                selector.setSelected(true);
                if (mOnColorSelectedListener != null) {
                    mOnColorSelectedListener.onColorSelected(mColorButtons.get(selector));
                }
            } else {
                selector.setSelected(false);
            }
        }
    }

    public void show(View anchorView, String selectColor) {
        anchorView.getLocationInWindow(mOutLocation);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, which
        // the position below needs.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mConvertView.measure(makeMeasureSpec, makeMeasureSpec);
        int height = mConvertView.getMeasuredHeight();
        int width = mConvertView.getMeasuredWidth();
        // Example: an anchor at (300, 1000) sized 40x40 and a popup sized 200x60 give x = 300 -
        // 100 - 20 = 180 and y = 1000 - 40 - 60 = 900, so the popup's bottom sits one anchor
        // height above the anchor's top.
        showAtLocation(anchorView, Gravity.NO_GRAVITY, mOutLocation[0] - width / 2
                - anchorView.getWidth() / 2, mOutLocation[1] - anchorView.getHeight() - height);
        updateSelector(selectColor);
    }

    private void updateSelector(String selectColor) {
        for (EditorColorSelector colorSelector : mColorButtons.keySet()) {
            // Exact, case-sensitive string match; a null or unknown color leaves every swatch
            // unselected.
            colorSelector.setSelected(Objects.equals(mColorButtons.get(colorSelector), selectColor));
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.mOnColorSelectedListener = onColorSelectedListener;
    }

    public interface OnColorSelectedListener {

        void onColorSelected(String hexColor);
    }
}
