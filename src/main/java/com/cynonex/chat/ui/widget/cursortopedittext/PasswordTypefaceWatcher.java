/*
 * Switches a password field's typeface. It uses the default font while the field is empty, so the
 * hint shows in it. It uses monospace once text is present and the shared password transformation
 * is active. register attaches a watcher only to password-type views that have a hint, and sets
 * the starting font. After that only afterTextChanged acts; the other two callbacks are empty.
 */
package com.cynonex.chat.ui.widget.cursortopedittext;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

public class PasswordTypefaceWatcher implements TextWatcher {

    private static final int TEXT_VARIATION_PASSWORD = 129;

    private final TextView mView;

    public static void register(TextView view) {
        CharSequence hint = view.getHint();

        // Only the low twelve bits of the input type are compared, so flags above them do not
        // change the result.
        boolean isPassword = (view.getInputType() & 0xFFF) == TEXT_VARIATION_PASSWORD;

        if (!isPassword || TextUtils.isEmpty(hint)) {
            return;
        }

        PasswordTypefaceWatcher observer = new PasswordTypefaceWatcher(view);
        view.addTextChangedListener(observer);

        // Sets the font from the current content, because the watcher only reacts to later edits.
        if (view.length() > 0) {
            observer.setMonospaceFont();
        } else {
            observer.setDefaultFont();
        }
    }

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
            PasswordTransformationMethod methodInstance = PasswordTransformationMethod.getInstance();

            // Compared by identity with the shared instance from getInstance(). A view with any
            // other transformation method, or none, gets the default font even when it has text.
            if (mView.getTransformationMethod() == methodInstance) {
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
