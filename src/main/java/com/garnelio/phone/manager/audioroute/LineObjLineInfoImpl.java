/*
 * Exposes one call line (LineObj) to the audio-route library through ILineInfo. Most answers are
 * read straight from the line's fields. The connect type maps to three call kinds, and
 * setPlayStream passes this line's id to AVSJsonUtil2.
 */
package com.garnelio.phone.manager.audioroute;

import com.cynonex.audioroute.listener.ILineInfo;
import com.cynonex.wave.ucm.ui.phone.sfu2.AVSJsonUtil2;
import com.garnelio.phone.bean.LineObj;

public class LineObjLineInfoImpl implements ILineInfo {

    /**
     * Must not be null, because every method reads from it without a check.
     */
    private final LineObj mLineObj;

    public LineObjLineInfoImpl(LineObj obj) {
        this.mLineObj = obj;
    }

    @Override
    public boolean isGds() {
        return mLineObj.isGDS();
    }

    @Override
    public boolean isCameraSharing() {
        return mLineObj.isCameraSharing();
    }

    @Override
    public boolean isVideo() {
        return mLineObj.isVideo();
    }

    @Override
    public boolean isP2pCall() {
        // Connect type 0 means peer-to-peer, 1 means video conference and 2 means audio
        // conference; any other value makes all three checks false.
        return mLineObj.mConnectType == 0;
    }

    @Override
    public boolean isVideoCalling() {
        return mLineObj.mIsVideoCalling;
    }

    @Override
    public boolean isOutgoingCall() {
        // Only start type 2 counts as outgoing.
        return mLineObj.mCallStartType == 2;
    }

    @Override
    public boolean isVideoConfCall() {
        return mLineObj.mConnectType == 1;
    }

    @Override
    public boolean isAudioConfCall() {
        return mLineObj.mConnectType == 2;
    }

    @Override
    public boolean isUserChangedAudioRoute() {
        return mLineObj.mUserChangedAudioRoute;
    }

    @Override
    public int getLindId() {
        return mLineObj.getLineId();
    }

    @Override
    public void setPlayStream(boolean enable) {
        AVSJsonUtil2.setPlayStream(getLindId(), enable);
    }
}
