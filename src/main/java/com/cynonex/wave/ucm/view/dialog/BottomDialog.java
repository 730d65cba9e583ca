/*
 * Bottom dialog built on AbsBottomDialog whose only change is returning MATCH_PARENT as the window
 * width used in landscape.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.view.ViewGroup;

public class BottomDialog extends AbsBottomDialog {

    public BottomDialog(Context context) {
        super(context);
    }

    public BottomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public int getLandscapeWindowWidth(){
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
