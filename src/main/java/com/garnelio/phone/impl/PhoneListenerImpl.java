/*
 * Provides a base implementation of IPhoneListener in which each abstract callback of that
 * interface is an empty method, so a subclass overrides only the phone events it needs and
 * inherits no-ops for the rest.
 */
package com.garnelio.phone.impl;

import com.cynonex.wave.ucm.bean.xml.User;
import com.garnelio.phone.bean.UCMTalkEntity;
import com.garnelio.phone.listener.IPhoneListener;

import java.util.List;

/**
 * Declared abstract only so that it is subclassed; it has no abstract members of its own. The
 * three default methods of IPhoneListener are not overridden here, so they keep the interface's
 * empty defaults.
 */
public abstract class PhoneListenerImpl implements IPhoneListener {
    @Override
    public void handleToast(String message, boolean isError) {
    }

    @Override
    public void handleToast(int type, int code, String[] arg) {
    }

    @Override
    public void handleMeetingEnd(int confID, int reason) {
    }

    @Override
    public void handleMeetingExtend(int delayTime) {
    }

    @Override
    public void handlerRecord(boolean isSuccess, String filePath) {
    }

    @Override
    public void handleRecordError(int type, int code) {
    }

    @Override
    public void handleVoiceMailMode(int flag) {
    }

    @Override
    public void handleTalk(List<UCMTalkEntity.MsgEntity.ConfEntity> talkList) {
    }

    @Override
    public void handlePresent(int confId, int type, int flag, String displayName) {
    }

    @Override
    public void handleRemotePresenterNoCodec(int flag) {
    }

    @Override
    public void handleGDSView(int type) {
    }

    @Override
    public void handlerSupportWhiteboard(boolean supported) {
    }

    @Override
    public void handleHandUp(List<User> users) {
    }

    @Override
    public void handleCrossCallFlip(int type) {
    }

    @Override
    public void handleCEI(int sipAccountId, List<User> cei, List<User> cepi) {
    }

    @Override
    public void handleMuteStatus(int status) {
    }

    @Override
    public void handleDiversion(int status) {
    }

    @Override
    public void handleHold(int sipAccountId, boolean isHold) {
    }

    @Override
    public void handleContinueRecord() {
    }
}
