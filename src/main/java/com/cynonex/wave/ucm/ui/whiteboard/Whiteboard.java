/*
 * Holds process-wide whiteboard state in one lazily created singleton. That state is the flags for
 * touch interception, edit mode and resumed state, the last touch-down x position, the call line
 * id, and the lifecycle listeners to which screens relay onResume, onPause and onStop.
 * isShareWhiteboard looks the line up in the phone line status to decide whether whiteboard or
 * document sharing applies. clear resets the three flags, which WebViewCache.destroy does on
 * teardown.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import com.cynonex.wave.ucm.enums.ShareTypeEnum;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;

public class Whiteboard {

    public final static String TAG = "Whiteboard";

    /**
     * Public, static and mutable, so any code may switch it, and clear does not reset it.
     */
    public static boolean isImmersiveMode = true;

    private volatile boolean isInterceptTouchEvent = false;

    private volatile boolean isResume = true;

    private volatile boolean isEditable = false;

    private int mLineId = 0;

    private int mDownX = 0;

    private final ArrayList<OnWhiteboardLifecycleListener> mListeners = new ArrayList<>();

    private Whiteboard() {

    }

    public static Whiteboard newInstance() {
        return Holder.instance;
    }

    /**
     * The holder class is initialised on the first newInstance call, and JVM class initialisation
     * makes that creation happen once without explicit locking.
     */
    private static class Holder {
        static Whiteboard instance = new Whiteboard();
    }

    /**
     * SOURCE retention means the annotation only guides tools on which ints are allowed; at run
     * time the events are plain ints 0 to 4.
     */
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {

        int EVENT_WHITEBOARD_CLOSE = 0;

        int EVENT_WHITEBOARD_OPERATE_OPEN = 1;

        int EVENT_WHITEBOARD_OPERATE_CLOSE = 2;

        int EVENT_BEHAVIOR_CLOSE = 3;

        int EVENT_WHITEBOARD_AUTHORIZE_FAILED = 4;

    }

    public boolean isInterceptTouchEvent() {
        return isInterceptTouchEvent;
    }

    public int getDownX() {
        return mDownX;
    }

    public void setDownX(int downX) {
        this.mDownX = downX;
    }

    public void isInterceptTouchEvent(boolean intercept) {
        this.isInterceptTouchEvent = intercept;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void isEditable(boolean editable) {
        isEditable = editable;
    }

    public boolean isResume() {
        return isResume;
    }

    public void onResume() {
        L.d_debug(TAG, "onResume");
        isResume = true;
        for (OnWhiteboardLifecycleListener listener : mListeners) {
            listener.onResume();
        }
    }

    /**
     * Unlike onStop, pausing leaves isResume true, so a paused but not stopped screen still counts
     * as resumed.
     */
    public void onPause() {
        for (OnWhiteboardLifecycleListener listener : mListeners) {
            listener.onPause();
        }
    }

    public void onStop() {
        L.d_debug(TAG, "onStop");
        isResume = false;

        for (OnWhiteboardLifecycleListener listener : mListeners) {
            listener.onStop();
        }

    }

    public void registerWhiteboardLifecycleListener(OnWhiteboardLifecycleListener listener) {
        boolean contains = mListeners.contains(listener);
        if (!contains) {
            mListeners.add(listener);
        }
    }

    public void unregisterWhiteboardLifecycleListener(OnWhiteboardLifecycleListener listener) {
        mListeners.remove(listener);
    }

    public int getLineId() {
        return mLineId;
    }

    public void setLineId(int lineId) {
        mLineId = lineId;
    }

    /**
     * A line id with no line object counts as sharing, so the default id 0 with no matching line
     * returns true. Otherwise the line must be sharing a whiteboard or document, or be in either
     * pre-share state.
     */
    public boolean isShareWhiteboard() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        return null == lineObj || lineObj.isShareWhiteboardOrDoc() || lineObj.mShareType == ShareTypeEnum.TYPE_WHITEBOARD_PRE || lineObj.mShareType == ShareTypeEnum.TYPE_DOC_PRE;
    }

    public void clear() {
        isInterceptTouchEvent = false;
        isResume = true;
        isEditable = false;
    }
}
