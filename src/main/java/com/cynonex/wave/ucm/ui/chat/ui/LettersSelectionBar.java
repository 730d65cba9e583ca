package com.cynonex.wave.ucm.ui.chat.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The A-Z side bar of the chat and contact lists; the bar itself is
 * {@link com.cynonex.wave.ucm.view.LettersSelectionBar}.
 */
public class LettersSelectionBar extends com.cynonex.wave.ucm.view.LettersSelectionBar {

    public LettersSelectionBar(Context context) {
        super(context);
    }

    public LettersSelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LettersSelectionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
