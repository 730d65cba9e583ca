/*
 * Receives the voice-assistant outcome: a success flag, the number, and the loading dialog, which
 * is null on failure.
 */
package com.cynonex.wave.ucm.voiceassistant;

import com.cynonex.wave.ucm.view.dialog.UCMLoading;

public interface IVoiceAssistantResult {

    void onResult(boolean isSuccess, String number, UCMLoading loading);

}
