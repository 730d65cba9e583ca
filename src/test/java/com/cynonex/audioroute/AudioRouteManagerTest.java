package com.cynonex.audioroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.telecom.CallAudioState;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.CallTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio routes in a call: the user's choice of speaker is applied, and a wired headset plugged
 * in takes the call audio.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRouteManagerTest {

    @Test
    public void speakerChosenInACallIsAppliedAndAPluggedHeadsetTakesOver() {
        Application app = CallTestSupport.registerAccount();
        // the system's sticky SCO state, which a receiver gets as soon as it registers
        broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        assertTrue(DialUtils.directDial(true, app, "1002", 0, false, true));
        CallTestSupport.idle();

        AudioRouteManager.instance().routeAudioTo(CallAudioState.ROUTE_SPEAKER);
        CallTestSupport.idle();
        assertTrue(AudioRouteManager.instance().isSpeakerOn());
        assertEquals(CallAudioState.ROUTE_SPEAKER, AudioRouteManager.instance().getCurrRoute());

        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(AudioRouteManager.instance().isWiredHeadsetConnected());
        assertEquals(CallAudioState.ROUTE_WIRED_HEADSET, AudioRouteManager.instance().getCurrRoute());
    }

    @After
    public void tearDown() {
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        CallTestSupport.endCalls();
    }

    /** Sent as the system does, to the context the app registered its receivers with. */
    private static void broadcast(Intent intent) {
        UCMConfig.instance().getAppContext().sendBroadcast(intent);
        CallTestSupport.idle();
    }
}
