/*
 * Toggles a password field between masked and plain text when its eye icon is clicked. The icon
 * image and the typeface change together with the mode.
 */
package com.cynonex.wave.ucm.common;

import android.graphics.Typeface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cynonex.wavesdk.R;

public class EditPasswordSwitchListener implements View.OnClickListener {

    private EditText mPsd;
    private ImageView mPsdSwitchIv;

    /**
     * True means the next switch reveals the text. The field starts masked, in monospace.
     */
    private boolean isShowPassword = true;

    public EditPasswordSwitchListener(ImageView iv, EditText psd) {
        mPsd = psd;
        mPsdSwitchIv = iv;

        psd.setTypeface(Typeface.MONOSPACE);
    }

    @Override
    public void onClick(View v) {
        switchPsd();
    }

    public void switchPsd() {
        if (isShowPassword) {
            mPsdSwitchIv.setImageResource(R.mipmap.list_login_open);
            mPsd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            mPsd.setTypeface(Typeface.DEFAULT);
        } else {
            mPsdSwitchIv.setImageResource(R.mipmap.list_login_hide);
            mPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (mPsd.length() > 0) {
                mPsd.setTypeface(Typeface.MONOSPACE);
            } else {
                mPsd.setTypeface(Typeface.DEFAULT);
            }
        }
        // Keeps the cursor at the end of the text after the transformation changes.
        mPsd.setSelection(mPsd.getText().toString().length());
        isShowPassword = !isShowPassword;
    }

    /**
     * Calls switchPsd only when the flag is false, that is after the text was revealed, so the
     * call puts the field back to masked. When the flag is true it does nothing.
     */
    public void showPsd() {
        if (!isShowPassword) {
            switchPsd();
        }
    }

}
