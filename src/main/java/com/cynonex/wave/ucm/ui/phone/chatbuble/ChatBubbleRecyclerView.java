/*
 * A list view for chat bubbles that fades only at its top edge, never grows taller than the
 * size_176 dimension and does not consume touches.
 */
package com.cynonex.wave.ucm.ui.phone.chatbuble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

public class ChatBubbleRecyclerView extends RecyclerView {

    public ChatBubbleRecyclerView(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public ChatBubbleRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ChatBubbleRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Called from every constructor; the fade length comes from the size_28 dimension.
     */
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(context.getResources().getDimensionPixelSize(R.dimen.size_28));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is replaced, not combined, with an AT_MOST cap, so the view
        // wraps its content up to that cap whatever height the parent offers.
        int maxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.size_176);
        int maxHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, maxHeightSpec);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return super.getTopFadingEdgeStrength();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        // Zero strength turns off the bottom fade, leaving only the top one.
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false consumes no touch, so events fall through to the parent instead of
        // scrolling the list.
        return false;
    }
}
