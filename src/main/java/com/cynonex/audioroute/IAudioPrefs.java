/*
 * Three boolean preference queries, each of which is given an Android Context.
 */
package com.cynonex.audioroute;

import android.content.Context;

public interface IAudioPrefs {
    boolean getUseTelecomApi(Context context);
    boolean getUseAAudio(Context context);
    boolean getRingBySpeaker(Context context);
}
