/*
 * A text view that draws with a transparent highlight color and, once setDrawUnderline(true) is
 * called, passes its canvas and layout to an UnderlineHandler after the normal text drawing.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler.UnderlineHandler;
import com.cynonex.wave.ucm.ui.chat.util.L;

public class SelectableTextView extends AppCompatTextView {

    private static final String TAG = "SelectableTextView";

    UnderlineHandler mUnderlineHandler;
    boolean isDrawUnderline = false;

    public SelectableTextView(Context context) {
        super(context);
        initialize();
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // A transparent highlight keeps the platform's own selection color from showing.
        setHighlightColor(ActivityCompat.getColor(getContext(), R.color.transparent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The underline is drawn after the text so it appears on top.
        super.onDraw(canvas);
        drawUnderline(canvas);
    }

    /**
     * This only sets the flag and does not invalidate, so the change appears on the next redraw.
     */
    public void setDrawUnderline(boolean drawUnderline) {
        isDrawUnderline = drawUnderline;
    }

    private void drawUnderline(Canvas canvas) {
        if (!isDrawUnderline){
            return;
        }
        try {
            // The handler is created on the first underline draw and reused afterwards.
            if (mUnderlineHandler == null) {
                mUnderlineHandler = new UnderlineHandler(this);
            }
            mUnderlineHandler.handleUnderline(canvas, getLayout());
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG,"drawUnderline: ");
        }
    }
}
