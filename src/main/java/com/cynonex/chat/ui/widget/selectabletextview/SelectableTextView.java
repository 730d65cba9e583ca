/*
 * TextView whose only added behavior is a transparent highlight color, set from every constructor,
 * so the platform's own selection tint is not visible; onDraw only delegates to the superclass.
 */
package com.cynonex.chat.ui.widget.selectabletextview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import com.cynonex.chat.ui.R;

public class SelectableTextView extends AppCompatTextView {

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
        setHighlightColor(ActivityCompat.getColor(getContext(), R.color.transparent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
