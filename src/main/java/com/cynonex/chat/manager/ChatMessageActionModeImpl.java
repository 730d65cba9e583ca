/*
 * Supplies the floating text-selection toolbar for a chat TextView and replaces the system menu
 * items with Copy and Forward entries. onPrepareActionMode rebuilds the menu each time it runs.
 * onActionItemClicked reads the target view's current selection, logs it with the tapped item's
 * title, then finishes the action mode.
 */
package com.cynonex.chat.manager;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.ucm.R;

public class ChatMessageActionModeImpl implements ActionMode.Callback {

    private final static String TAG = ChatMessageActionModeImpl.class.getSimpleName();

    private TextView targetTextView;
    private Context context;

    public ChatMessageActionModeImpl(Context context, TextView targetTextView) {
        this.context = context;
        this.targetTextView = targetTextView;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start; the menu items themselves are added in
        // onPrepareActionMode.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Clearing first removes the system's default items and avoids duplicate entries when the
        // menu is prepared again.
        menu.clear();
        // Item ids 1 and 2 are the values that onActionItemClicked switches on.
        menu.add(Menu.NONE, 1, 1, context.getString(R.string.chat_copy));
        menu.add(Menu.NONE, 2, 1, context.getString(R.string.chat_forward));
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        CharSequence text = targetTextView.getText();
        // Throws if there is no selection, where both offsets are -1. A backward drag may put
        // start after end, so the offsets are ordered first.
        int selectionStart = targetTextView.getSelectionStart();
        int selectionEnd = targetTextView.getSelectionEnd();
        String copyMessage = text.toString().substring(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
        L.i(TAG, "title: %s, copyMessage: %s", item.getTitle(), copyMessage);
        switch (item.getItemId()) {
            case 1: {
            }
            break;
            case 2:
                break;
        }
        // Finishing dismisses the toolbar whichever item was tapped.
        mode.finish();
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }
}
