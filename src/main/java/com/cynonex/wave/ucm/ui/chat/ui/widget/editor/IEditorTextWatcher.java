package com.cynonex.wave.ucm.ui.chat.ui.widget.editor;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty callbacks, for the editor to override only what it handles.
 */
public class IEditorTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
