/*
 * Callback EditTextWatcher fires at the end of each afterTextChanged.
 */
package com.cynonex.wave.ucm.ui.setting.gds.listener;

public interface EditTextWatcherListener {

    void onTextChanged();
}
