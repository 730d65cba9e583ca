/*
 * Bottom dialog that shows a DTMF keypad under a text field and echoes each pressed key into that
 * field. Key presses flow from DtmfNumpad through the input listener into mDtmfContent, which is
 * then written to the field. Touching outside or tapping the arrow view closes it, and the
 * caller's dismiss listener runs then.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.view.DtmfNumpad;
import com.cynonex.wave.ucm.view.UCMDigit;
import com.cynonex.wavesdk.R;

public class DTMFPop extends AbsBottomDialog {

    private EditText mEditView;
    /**
     * Holds every key entered since the dialog was built; each key press rewrites the field from
     * this buffer.
     */
    private StringBuffer mDtmfContent = new StringBuffer();

    public DTMFPop(Context context, DialogInterface.OnDismissListener listener, boolean soundEffect) {
        super(context);
        setContentView(R.layout.ucm_dtmf);
        setCanceledOnTouchOutside(true);
        final LinearLayout layout = findViewById(R.id.dtmf_layout);

        mEditView = findViewById(R.id.dtmf_content);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        View arrow = findViewById(R.id.dtmf_layout_arrow);
        setOnDismissListener(listener);
        arrow.setOnClickListener(dismiss);
        DtmfNumpad dtmfNumpad = new DtmfNumpad(context, true, true);
        layout.addView(dtmfNumpad);
        dtmfNumpad.setOnkeyCodeInputListener(new UCMDigit.OnkeyCodeInputListener() {
            @Override
            public boolean onKeyCodeInput(boolean includeStr, CharSequence keyCode, CharSequence keyStr) {
                // With includeStr set the new key replaces the previous character, so the last one
                // is dropped before the key code is appended.
                if (includeStr) {
                    mDtmfContent.deleteCharAt(mDtmfContent.length() - 1);
                }
                mDtmfContent.append(keyCode);
                mEditView.setText(mDtmfContent);
                // Keeps the cursor after the newest digit.
                mEditView.setSelection(mDtmfContent.length());
                UCMLog.d("dtmf :" + mDtmfContent);
                return true;
            }
        });
        dtmfNumpad.setPlayDtmf(true);
    }

    /**
     * Writes only the field, not mDtmfContent, so the next key press shows the buffer again in
     * place of this text.
     */
    public void setDtmf(String str){
        mEditView.setText(str);
    }
}
