/*
 * A ClearEditText that opts out of autofill on API levels above Android O by reporting no autofill
 * type, so the framework does not offer to fill or save its text there.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.autofill.AutofillValue;

public class NoAutoFillClearEditText extends ClearEditText  {

    public NoAutoFillClearEditText(Context context) {
        super(context);
    }

    public NoAutoFillClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoAutoFillClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getAutofillType() {
        // The check is strictly greater, so on API 26 itself the inherited autofill type is still
        // returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
            return AUTOFILL_TYPE_NONE;
        }
        return super.getAutofillType();
    }

    @Override
    public AutofillValue getAutofillValue() {
        return super.getAutofillValue();
    }

}
