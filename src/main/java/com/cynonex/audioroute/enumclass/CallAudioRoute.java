/*
 * Restricts int parameters to the four telecom route constants during compile-time checks; source
 * retention leaves no trace of the annotation at runtime.
 */
package com.cynonex.audioroute.enumclass;

import android.telecom.CallAudioState;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({CallAudioState.ROUTE_BLUETOOTH,
        CallAudioState.ROUTE_EARPIECE,
        CallAudioState.ROUTE_WIRED_HEADSET,
        CallAudioState.ROUTE_SPEAKER})
@Retention(RetentionPolicy.SOURCE)
public @interface CallAudioRoute {
}
