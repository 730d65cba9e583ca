/*
 * A CursorTopEditText that opts out of autofill on API levels above O by reporting no autofill
 * type; at O and below, and for the autofill value, it defers to the parent.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.cursortopedittext;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.autofill.AutofillValue;

public class NoAutoFillEditText extends CursorTopEditText {

    public NoAutoFillEditText(Context context) {
        super(context);
    }

    public NoAutoFillEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoAutoFillEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getAutofillType() {
        // The test is strictly greater than O, so API 26 itself still returns the parent's type.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            return AUTOFILL_TYPE_NONE;
        } else {
            return super.getAutofillType();
        }
    }

    @Override
    public AutofillValue getAutofillValue() {
        return super.getAutofillValue();
    }
}
