/*
 * Listener handed a list of strings when the talking set changes.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import java.util.List;

public interface OnTalkingChangeListener {

    void onTalkingChanged(List<String> list);
}
