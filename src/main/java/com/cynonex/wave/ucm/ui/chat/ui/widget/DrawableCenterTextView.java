package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Centres the compound drawable together with the text by turning the spare width or height into
 * padding.
 */
public class DrawableCenterTextView extends AppCompatTextView {

    private static final String TAG = "DrawableCenterTextView";
    public DrawableCenterTextView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = this.getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        Drawable drawableTop = drawables[1];
        Drawable drawableRight = drawables[2];
        Drawable drawableBottom = drawables[3];

        float textWidth = 0;
        float textHeight = 0;

        Layout layout = this.getLayout();
        if(layout != null) {
            // Measures the widest line and the bottom of the last line across all layout lines.
            for(int i = 0, n = layout.getLineCount(); i < n; i++) {
                textWidth = Math.max(textWidth, layout.getLineRight(i));
                textHeight = Math.max(textHeight, layout.getLineBottom(i));
            }
        }

        int padding = 0;
        if((drawableLeft != null) || (drawableRight != null)) {
            // Spare width is the view width minus the text, one drawable, and the drawable
            // padding (only when there is text). The left drawable wins if both are set. This runs
            // on every draw and gives the same result once applied.
            padding = (int) ((this.getWidth() - textWidth - ((drawableLeft != null) ? drawableLeft.getIntrinsicWidth() : drawableRight.getIntrinsicWidth()) - ((textWidth > 0) ? this.getCompoundDrawablePadding() : 0)));
            if(padding != 0) {
                // Half goes on each side, and the vertical padding is reset to 0.
                this.setPadding(padding / 2, 0, padding / 2, 0);
            }
        }else if((drawableTop != null) || (drawableBottom != null)) {
            padding = (int) ((this.getHeight() - this.getPaddingTop() - this.getPaddingBottom() - textHeight -
                    ((drawableTop != null) ? drawableTop.getIntrinsicHeight() : (drawableBottom != null) ? drawableBottom.getIntrinsicHeight() : 0)
                    - ((textHeight > 0) ? this.getCompoundDrawablePadding() : 0)) );
            if(padding != 0) {
                // The vertical case splits the spare height in half, top and bottom, and the
                // horizontal padding is reset to 0.
                int half = padding/2;
                this.setPadding(0, half, 0, half);
            }
        }

        super.onDraw(canvas);
    }
}
