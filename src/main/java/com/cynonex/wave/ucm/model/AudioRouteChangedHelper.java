/*
 * Reacts to audio-route callbacks. When the route changes and an active route exists, it restarts
 * audio detection on the speaking line and re-applies the AEC and NS settings. It answers whether
 * a telecom call can be added by asking TelecomUtils about each line. When telecom calls
 * disappear, it refreshes the local phone-in-use state, but only if phone permission is held.
 */
package com.cynonex.wave.ucm.model;

import android.content.Context;
import android.media.AudioManager;

import com.cynonex.audioroute.listener.AudioRouteListener;
import com.cynonex.audioroute.utils.AudioRouteListManager;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.call.telecom.TelecomUtils;
import com.cynonex.wave.ucm.ui.phone.UCMBaseCallView;
import com.cynonex.wave.ucm.ui.phone.sfu2.AVSJsonUtil2;
import com.cynonex.wavesdk.WaveSDK;
import com.garnelio.common.PermissionUtil;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneAudioManager;

public class AudioRouteChangedHelper implements AudioRouteListener.InnerListener {
    public static final String TAG = AudioRouteChangedHelper.class.getSimpleName();

    public AudioRouteChangedHelper() {
    }

    private int mRoute = -1;
    private final AudioManager mAudioManager = (AudioManager)WaveSDK.instance().getContext().getSystemService(Context.AUDIO_SERVICE);

    @Override
    public void onAudioRouteUpdate() {
        // Nothing is re-applied unless the route library reports an active route.
        if (AudioRouteListManager.getActive() == null) return;

        LineObj speakingLine = LineStatusBase.instance().getSpeakingLine();
        // Audio detection on the speaking line is restarted first, and then the AEC and NS
        // settings are pushed again for the new route.
        UCMBaseCallView.restartAudioDetected(speakingLine);
        AVSJsonUtil2.setAECConfig();
        AVSJsonUtil2.setAVSNS();
    }

    @Override
    public void onBeforeAudioRouteUpdate(int route) {
        AudioRouteListener.InnerListener.super.onBeforeAudioRouteUpdate(route);
    }

    @Override
    public boolean canAddTelecomCall(boolean newCall) {
        // The default method is called only for its side effects; its return value is discarded
        // and the answer comes from the loop below.
        AudioRouteListener.InnerListener.super.canAddTelecomCall(newCall);
        boolean result = false;
        // Using |= rather than || makes addNewCall run for every line, even after one returns
        // true. Example: results false, true, false give true, with all three called. With no
        // lines the result is false.
        for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
            result |= TelecomUtils.addNewCall(WaveSDK.instance().getContext(), lineObj, newCall);
        }
        return result;
    }

    @Override
    public void onHasTelecomCallChanged(boolean hasTelecomCall) {
        AudioRouteListener.InnerListener.super.onHasTelecomCallChanged(hasTelecomCall);
        // Only the change to "no telecom call" matters here, and the phone-in-use refresh is
        // skipped without phone permission.
        if (!hasTelecomCall) {
            if (PermissionUtil.hasPhonePermission(UCMConfig.instance().getAppContext())) {
                PhoneAudioManager.instance().updateLocalPhoneInUse();
            }
        }
    }
}
