/*
 * Switches a password field between the default and monospace typefaces: monospace while masked
 * text is present, default when the field is empty so the hint renders normally. register attaches
 * a watcher only to text-password fields that have a hint and sets the initial font; after that,
 * afterTextChanged picks the font again on each edit.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.cursortopedittext;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

public class PasswordTypefaceWatcher implements TextWatcher {

    private static final int TEXT_VARIATION_PASSWORD = 0x00000081;

    public static void register(TextView view) {
        CharSequence hint = view.getHint();
        // The 0xFFF mask keeps the input class and variation bits and drops the flags, so only the
        // text-class password variation matches.
        boolean textPasswordInput = (view.getInputType() & 0x00000FFF) == TEXT_VARIATION_PASSWORD;
        if (textPasswordInput && !TextUtils.isEmpty(hint)) {
            PasswordTypefaceWatcher watcher = new PasswordTypefaceWatcher(view);
            view.addTextChangedListener(watcher);
            if (view.length() > 0) {
                watcher.setMonospaceFont();
            } else {
                watcher.setDefaultFont();
            }
        }
    }

    private final TextView mView;

    public PasswordTypefaceWatcher(TextView view) {
        mView = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            setDefaultFont();
        } else {
            PasswordTransformationMethod transformationMethod =
                    PasswordTransformationMethod.getInstance();
            // Identity test against the shared instance; any other transformation, such as one
            // that shows the password, keeps the default font.
            if (mView.getTransformationMethod() == transformationMethod) {
                setMonospaceFont();
            } else {
                setDefaultFont();
            }
        }
    }

    public void setDefaultFont() {
        mView.setTypeface(Typeface.DEFAULT);
    }

    public void setMonospaceFont() {
        mView.setTypeface(Typeface.MONOSPACE);
    }
}
