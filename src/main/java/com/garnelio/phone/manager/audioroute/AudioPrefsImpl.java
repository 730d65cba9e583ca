/*
 * Supplies the audio-route library with three audio settings, each read through
 * SharePreferenceUtil using the given context.
 */
package com.garnelio.phone.manager.audioroute;

import android.content.Context;

import com.cynonex.audioroute.listener.IAudioPrefs;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;

public class AudioPrefsImpl implements IAudioPrefs {
    @Override
    public boolean getRingBySpeaker(Context context) {
        return SharePreferenceUtil.getRingBySpeaker(context);
    }

    @Override
    public boolean getUseTelecomApi(Context context) {
        return SharePreferenceUtil.isUseTelecomApi(context);
    }

    @Override
    public boolean getUseAAudio(Context context) {
        // AAudio is reported only when the stored audio type is 0; any other value means false.
        return SharePreferenceUtil.getAudioType(context) == 0;
    }
}
