/*
 * Keeps two listener lists in a lazily created process-wide instance and fans each call out to
 * them unchanged. Each phone-event method loops over the phone listeners and calls the method of
 * the same name, except handleOpenCamera, which calls handleOpenCameraReq. onLineStatusChanged
 * goes only to the separate line-status list, and carries no data: it only signals that some line
 * changed. Registering drops null and an already-added listener, so a listener hears each event
 * once. Nothing is queued or switched between threads: each listener runs on the caller's thread,
 * inside the call.
 */
package com.garnelio.phone.manager;

import com.cynonex.wave.ucm.bean.xml.User;
import com.garnelio.phone.bean.UCMTalkEntity;
import com.garnelio.phone.listener.IPhoneListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide hub for call events: LineStatusBase reports each engine event here and every
 * registered IPhoneListener hears it, in the order the listeners were added.
 */
public class PhoneListenerManager {

    /**
     * volatile lets the unlocked first check in instance() see only a fully built object once
     * another thread has published it.
     */
    private static volatile PhoneListenerManager mInstance;

    /**
     * Copy-on-write: each dispatch loop walks a snapshot, so a listener may add or remove
     * listeners from inside a callback without a ConcurrentModificationException. A listener
     * removed during a dispatch still gets that event, and one added during it waits for the next.
     */
    private final List<IPhoneListener> mPhoneListeners = new CopyOnWriteArrayList<>();

    /**
     * Kept apart from the phone listeners: these hear only onLineStatusChanged, and the phone
     * listeners never hear it.
     */
    private final List<OnLineStatusChangeListener> mLineStatusChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each building one.
     */
    public static PhoneListenerManager instance() {
        if (mInstance == null) {
            synchronized (PhoneListenerManager.class) {
                if (mInstance == null) {
                    mInstance = new PhoneListenerManager();
                }
            }
        }
        return mInstance;
    }

    public void addPhoneListener(IPhoneListener listener) {
        // Duplicates are found by equals, so an object equal to a registered one is not added
        // again.
        if (listener != null && !mPhoneListeners.contains(listener)) {
            mPhoneListeners.add(listener);
        }
    }

    public void removePhoneListener(IPhoneListener listener) {
        // Removing null or a listener that was never added leaves the list unchanged.
        mPhoneListeners.remove(listener);
    }

    public void addLineStatusChangeListener(OnLineStatusChangeListener listener) {
        if (listener != null && !mLineStatusChangeListeners.contains(listener)) {
            mLineStatusChangeListeners.add(listener);
        }
    }

    public void removeLineStatusChangeListener(OnLineStatusChangeListener listener) {
        mLineStatusChangeListeners.remove(listener);
    }

    public void onLineStatusChanged() {
        for (OnLineStatusChangeListener listener : mLineStatusChangeListeners) {
            listener.onLineStatusChanged();
        }
    }

    public void handlerRecord(boolean isSuccess, String filePath) {
        // No try/catch: an exception from one listener ends the loop, so the listeners after it
        // miss this event, and it reaches the caller.
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handlerRecord(isSuccess, filePath);
        }
    }

    public void handleRecordError(int type, int code) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleRecordError(type, code);
        }
    }

    public void handleToast(String message, boolean isError) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleToast(message, isError);
        }
    }

    /**
     * Overload that passes a message type, code and arguments instead of finished text.
     */
    public void handleToast(int type, int code, String[] arg) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleToast(type, code, arg);
        }
    }

    public void handleVoiceMailMode(int flag) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleVoiceMailMode(flag);
        }
    }

    public void handleTalk(List<UCMTalkEntity.MsgEntity.ConfEntity> confs) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleTalk(confs);
        }
    }

    public void handleMeetingExtend(int time) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleMeetingExtend(time);
        }
    }

    public void handleMeetingEnd(int confID, int reason) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleMeetingEnd(confID, reason);
        }
    }

    public void handlePresent(int confID, int type, int flag, String displayName) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handlePresent(confID, type, flag, displayName);
        }
    }

    public void handleRemotePresenterNoCodec(int flag) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleRemotePresenterNoCodec(flag);
        }
    }

    public void handleGDSView(int type) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleGDSView(type);
        }
    }

    public void handlerSupportWhiteboard(boolean isShow) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handlerSupportWhiteboard(isShow);
        }
    }

    public void handleHandUp(List<User> huList) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleHandUp(huList);
        }
    }

    public void handleCrossCallFlip(int mode) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleCrossCallFlip(mode);
        }
    }

    public void handleCEI(int sipAccountId, List<User> cei, List<User> cepi) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleCEI(sipAccountId, cei, cepi);
        }
    }

    public void handleMuteStatus(int flag) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleMuteStatus(flag);
        }
    }

    public void handleDiversion(int flag) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleDiversion(flag);
        }
    }

    public void handleHold(int sipAccountId, boolean isHold) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleHold(sipAccountId, isHold);
        }
    }

    public void handleContinueRecord() {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleContinueRecord();
        }
    }

    public void handleNWayConf(int sipAccountId) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleNWayConf(sipAccountId);
        }
    }

    public void handleOpenCamera(int flag, boolean timeout) {
        for (IPhoneListener listener : mPhoneListeners) {
            // The listener method name differs from this one: it is handleOpenCameraReq.
            listener.handleOpenCameraReq(flag, timeout);
        }
    }

    public void handleIPCView(int type) {
        for (IPhoneListener listener : mPhoneListeners) {
            listener.handleIPCView(type);
        }
    }

    public interface OnLineStatusChangeListener {
        void onLineStatusChanged();
    }
}
