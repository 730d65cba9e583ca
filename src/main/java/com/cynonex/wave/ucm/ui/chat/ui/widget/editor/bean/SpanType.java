/*
 * Pairs an action code with the CharacterStyle subclass used for that action.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean;

import android.text.style.CharacterStyle;

public class SpanType {
    private Class<? extends CharacterStyle> mSpanClass;
    private int action;

    /**
     * Takes the action first and the span class second, the reverse of the field order.
     */
    public SpanType(int action, Class<? extends CharacterStyle> mSpanClass) {
        this.mSpanClass = mSpanClass;
        this.action = action;
    }

    public Class<? extends CharacterStyle> getSpanClass() {
        return mSpanClass;
    }

    public void setSpanClass(Class<? extends CharacterStyle> mSpanClass) {
        this.mSpanClass = mSpanClass;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
