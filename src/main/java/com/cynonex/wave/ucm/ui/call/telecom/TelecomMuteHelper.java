/*
 * Holds the Telecom mute flag and tells registered listeners when it changes and whether a mute
 * tip should show. The tip shows only while muted and while some connected line has not been
 * marked closed by the user. checkShouldShowTip recomputes this after each mute change or line
 * change. A line change also clears the user-closed mark and unmutes when no line is active.
 */
package com.cynonex.wave.ucm.ui.call.telecom;

import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

public class TelecomMuteHelper {

    public static final String TAG = "TelecomMuteHelper";
    private final List<TelecomMuteListener> mListenerList = new ArrayList<>();

    /**
     * Telecom 是否静音
     */
    private boolean mMute;

    /**
     * 是否用户点击过关闭麦克风
     */
    private boolean mUserClosed;
    /**
     * Only meaningful while mUserClosed is true. A single line is remembered, so marking a second
     * line replaces the first.
     */
    private int mClosedLine;

    public interface TelecomMuteListener {
        default void shouldShowMuteTip(boolean show) {
        }

        default void onTelecomMuteChanged(boolean mute) {

        }
    }

    public static TelecomMuteHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TelecomMuteHelper INSTANCE = new TelecomMuteHelper();
    }

    public void addListener(TelecomMuteListener listener) {
        // Duplicates are ignored so that a listener is not notified twice per event.
        if (mListenerList.contains(listener)) {
            return;
        }
        mListenerList.add(listener);
    }

    public void removeListener(TelecomMuteListener listener) {
        mListenerList.remove(listener);
    }

    public boolean isMute() {
        return mMute;
    }

    public void setMute(boolean mute) {
        // Setting the same value does nothing, not even a tip recheck, so listeners hear only real
        // changes.
        if (mMute == mute) {
            return;
        }
        UCMLog.i(TAG, "setMute: " + mute);
        mMute = mute;
        for (TelecomMuteListener listener : mListenerList) {
            listener.onTelecomMuteChanged(mute);
        }

        checkShouldShowTip();
    }


    public boolean isUserClosed(int lineId) {
        if (!mUserClosed) {
            return false;
        }
        return lineId == mClosedLine;
    }


    public void setUserClosed(boolean userClosed, int lineId) {
        mUserClosed = userClosed;
        mClosedLine = lineId;
    }

    public void onLineStateChanged(int lineId) {
        // Any line change wipes the user-closed mark before the tip check, so a muted connected
        // call shows the tip again.
        mUserClosed = false;
        UCMLog.i(TAG, "onLineStateChanged: " + lineId);
        checkShouldShowTip();

        if (LineStatusBase.instance().getActiveLine() == null) {
            setMute(false);
        }
    }

    private void checkShouldShowTip() {
        if (!mMute) {
            for (TelecomMuteListener listener : mListenerList) {
                listener.shouldShowMuteTip(false);
            }
            return;
        }
        for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
            if (lineObj.getState() != LineStatusBase.STATUS_CONNECTED) {
                continue;
            }
            if (isUserClosed(lineObj.getLineId())) {
                continue;
            }
            for (TelecomMuteListener listener : mListenerList) {
                listener.shouldShowMuteTip(true);
            }
            return;
        }
        for (TelecomMuteListener listener : mListenerList) {
            listener.shouldShowMuteTip(false);
        }
    }

    /**
     * Shows the tip to every listener regardless of the mute flag or the line states.
     */
    public void onClickMicButton() {
        for (TelecomMuteListener listener : mListenerList) {
            listener.shouldShowMuteTip(true);
        }
    }
}
