package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

/**
 * Base for the chat's bottom sheets: a full-screen transparent dialog whose layout keeps its
 * options at the bottom and dismisses when the area around them is clicked.
 */
public class BaseBottomDialogFragment extends BaseDialogFragment {

    @Override
    protected void measureWindow(Context context) {
        super.measureWindow(context);
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
