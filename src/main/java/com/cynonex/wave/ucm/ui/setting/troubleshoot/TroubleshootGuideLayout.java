/*
 * A vertical LinearLayout that turns a check item's guide list into child views built in code: one
 * grey detail text per guide, followed by a tappable text button when that guide asks for one.
 * setData rebuilds all children on every call. Button taps report the bound item and the tapped
 * guide to the TroubleshootGuideListener. Spacing depends on position: the first detail text gets
 * a small top margin, and whichever view ends the list carries the larger bottom gap, either as a
 * detail text's margin or as a button's padding.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.TroubleshootData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.TroubleshootGuideData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.listener.TroubleshootGuideListener;
import com.cynonex.wavesdk.R;

import java.util.List;

public class TroubleshootGuideLayout extends LinearLayout {
    private TroubleshootGuideListener mListener;
    private TroubleshootData mData;
    public TroubleshootGuideLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TroubleshootGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TroubleshootGuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public TroubleshootGuideLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Every constructor ends here; only the orientation is set, and the attributes and styles are
     * not read.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setOrientation(VERTICAL);
    }

    public void setListener(TroubleshootGuideListener listener){
        mListener = listener;
    }

    public void setData(TroubleshootData data) {
        mData = data;
        // Old children are removed before the status check, so an unfinished item leaves the
        // layout empty instead of showing a previous item's guides.
        removeAllViews();

        // guides are shown only when detection has finished
        if(mData.getStatus() != 3) {
            return;
        }

        // getGuideList must not return null here, because its size is read directly.
        List<TroubleshootGuideData> dataList = mData.getGuideList();
        int size = dataList.size();
        TroubleshootGuideData guideData;
        for(int index = 0; index < size; index ++){
            guideData = dataList.get(index);
            // Each guide's detail text is added before its own button, so a button sits under the
            // text it belongs to.
            addDetailTextView(index, size, guideData);
            if(guideData.isShowButton()){
                addButton(index, size, guideData);
            }
        }
    }

    private void addDetailTextView(int index, int size, TroubleshootGuideData guideData) {
        TextView textView = new TextView(getContext());
        textView.setText(guideData.getDetail());
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_7C828A));
        textView.setTextSize(14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if(index == 0){
            // Only the first detail text gets this top margin, separating the guides from the
            // title above.
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_4);
        }
        // 最后一条且不显示按钮
        if(!(index + 1 < size || guideData.isShowButton())){
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_16);
        }
        addView(textView, params);
    }

    private void addButton(int index, int size, TroubleshootGuideData guideData) {
        TextView textView = new TextView(getContext());
        // Only the colour reflects the item-wide enabled flag; the click listener below is
        // attached either way.
        int colorId = mData.isGuideButtonEnabled() ? R.color.color_2286F0 : R.color.color_C4C7CC;
        textView.setTextColor(ContextCompat.getColor(getContext(), colorId));
        textView.setTextSize(14);

        int start = 0;
        int top = getResources().getDimensionPixelSize(R.dimen.margin_8);
        int end = getResources().getDimensionPixelSize(R.dimen.margin_10);
        int bottom;
        // Bottom padding uses margin_12 before another guide and margin_16 after the last one,
        // matching the end gap a final detail text would get.
        if(index + 1 < size){
            bottom = getResources().getDimensionPixelSize(R.dimen.margin_12);
        }else{
            bottom = getResources().getDimensionPixelSize(R.dimen.margin_16);
        }
        textView.setPaddingRelative(start, top, end, bottom);

        textView.setText(guideData.getButtonName());
        // The lambda captures this guide, while mData is read at click time, so it reports
        // whichever item was bound last.
        textView.setOnClickListener(view -> {
            if(mListener != null) {
                mListener.onClickButton(mData, guideData);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(textView, params);
    }
}
