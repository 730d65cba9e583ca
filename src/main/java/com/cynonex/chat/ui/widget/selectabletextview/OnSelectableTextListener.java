/*
 * Callbacks for selection changes and option-menu visibility; SelectableTextHelper calls
 * onSelectChanged, onShowOptionMenu and onDismissOptionMenu.
 */
package com.cynonex.chat.ui.widget.selectabletextview;

public interface OnSelectableTextListener {

    void onSelectChanged(boolean isSelectAll, String content);

    void onShowOptionMenu();

    void onHideChangedOptionMenu(boolean animation);

    void onDismissOptionMenu();

}
