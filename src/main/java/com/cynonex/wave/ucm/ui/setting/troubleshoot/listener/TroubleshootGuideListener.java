/*
 * Callback for a guide button press, giving both the affected troubleshoot item and the guide data
 * that was clicked.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.listener;

import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.TroubleshootData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.TroubleshootGuideData;

public interface TroubleshootGuideListener {

    void onClickButton(TroubleshootData item, TroubleshootGuideData dataGuide);
}
