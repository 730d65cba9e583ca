/*
 * Declares the callbacks through which recording, toast, conference, presentation and call-state
 * events reach a listener; PhoneListenerImpl supplies empty bodies for the abstract ones.
 */
package com.garnelio.phone.listener;

import com.cynonex.wave.ucm.bean.xml.User;
import com.garnelio.phone.bean.UCMTalkEntity;

import java.util.List;

public interface IPhoneListener {

    void handlerRecord(boolean isSuccess, String filePath);

    void handleRecordError(int type, int code);

    void handleToast(String message, boolean isError);

    /**
     * Overload of handleToast that passes a type and code with string arguments instead of a ready
     * message text.
     */
    void handleToast(int type, int code, String[] arg);

    void handleVoiceMailMode(int flag);

    void handleTalk(List<UCMTalkEntity.MsgEntity.ConfEntity> confs);

    void handleMeetingExtend(int time);

    void handleMeetingEnd(int confID, int reason);

    void handlePresent(int confID, int type, int flag, String displayName);

    void handleRemotePresenterNoCodec(int flag);

    void handleGDSView(int type);

    void handlerSupportWhiteboard(boolean isShow);

    void handleHandUp(List<User> huList);

    void handleCrossCallFlip(int mode);

    void handleCEI(int sipAccountId, List<User> cei, List<User> cepi);

    void handleMuteStatus(int flag);

    void handleDiversion(int flag);

    void handleHold(int sipAccountId, boolean isHold);

    void handleContinueRecord();

    /**
     * The last three callbacks have empty default bodies, so implementers that ignore these events
     * need not override them.
     */
    default void handleNWayConf(int sipAccountId) {
    }

    default void handleOpenCameraReq(int flag, boolean timeout) {
    }

    default void handleIPCView(int type) {
    }
}
