/*
 * Defines the contract that each call-screen view implements so the phone UI can forward line
 * messages, mute and no-audio updates, lifecycle and back-press events to it. Default methods give
 * no-op, false or null results, so implementers override only what they use.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.content.Intent;
import android.widget.TextView;

import com.garnelio.phone.bean.LineObj;

public interface CallBaseViewInterface {

    void handleMessage(int what, int data, LineObj obj);

    void updateMuteBtnView();

    void updateNoAudioView(int lineInstance, boolean isNoAudio);

    void onPause();

    void onResume();

    boolean onBackPressed();

    /**
     * No-op by default, so only views that react to telecom actions on a line need to override it.
     */
    default void handleTelecomApiCallback(int lineId, int action) {
    }

    enum ViewType {
        CALLING_VIEW,
        RINGING_VIEW,
        TALKING_VIEW,
        VIDEO_VIEW,
        RINGBACK_VIEW,
        PREVIEW
    }

    ViewType getViewType();

    boolean isMemberViewShow();

    default boolean isLineHoldOrHeld() { return false; }

    default boolean getCarModeState() {
        return false;
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void handleDtmfFromIntent(String dtmfString) {}

    default TextView getNewRingTextView() { return null; }
}
