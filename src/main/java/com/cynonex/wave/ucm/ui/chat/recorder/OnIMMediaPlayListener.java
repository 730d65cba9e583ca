/*
 * Declares callbacks for a player's prepared, progress and completion events.
 */
package com.cynonex.wave.ucm.ui.chat.recorder;

public interface OnIMMediaPlayListener {

    void onPrepared();

    void onProgress(int progress);

    void onComplete();
}
