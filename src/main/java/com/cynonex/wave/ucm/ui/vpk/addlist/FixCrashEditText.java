/*
 * Makes a CursorTopEditText whose key-up handling cannot throw an IllegalStateException back to
 * its caller. The three constructors match the usual View constructors, and each passes its
 * arguments on to init.
 */
package com.cynonex.wave.ucm.ui.vpk.addlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.cynonex.wave.ucm.ui.chat.ui.widget.cursortopedittext.CursorTopEditText;

public class FixCrashEditText extends CursorTopEditText {

    public FixCrashEditText(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public FixCrashEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public FixCrashEditText(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // An IllegalStateException from the parent's key-up handling is printed and the event is
        // reported as not handled (false) rather than propagating.
        try {
            return super.onKeyUp(keyCode, event);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }
}
