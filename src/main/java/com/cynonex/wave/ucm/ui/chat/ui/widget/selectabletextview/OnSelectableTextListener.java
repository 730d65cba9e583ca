/*
 * Callbacks for a selectable text widget, covering selection changes with the selected string,
 * text view updates with an option view, and showing, hiding or dismissing an option menu.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview;

import android.view.View;
import android.widget.TextView;

public interface OnSelectableTextListener {
    void onSelectChanged(boolean hasSelect, String selectStr);

    void onUpdateTextView(TextView tvContent, View option);

    void onShowOptionMenu();

    void onHideChangedOptionMenu(boolean rePosition);

    void onDismissOptionMenu();
}
