/*
 * Callbacks for a click, pickup view visibility, per-line whiteboard events, car-mode mute, and a
 * double-click permission query.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

public interface IOneClickCallback {

    void onClick();

    void showPickupView(boolean isShow);

    void onWhiteboardEvent(int lineId, int event);

    void onCarModeMuteClick();

    boolean canDoubleClick();
}
