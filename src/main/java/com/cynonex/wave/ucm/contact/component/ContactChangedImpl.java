/*
 * An abstract adapter over AbstractChatMessageListenerImpl that overrides chat, session,
 * personal-contact, conference, file, login and logout callbacks with empty bodies. A subclass
 * therefore only has to override the events it cares about. Any of these callbacks it leaves alone
 * is silently dropped.
 */
package com.cynonex.wave.ucm.contact.component;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.BindConf;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.ContactsBaseResponse;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.QrIdDeviceList;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;

import java.util.List;

/**
 * Abstract, so it is used only through subclasses; the empty overrides below are its whole
 * behavior.
 */
public abstract class ContactChangedImpl extends AbstractChatMessageListenerImpl {

    /**
     * Errors are swallowed here, so a subclass that must react to failures has to override this.
     */
    @Override
    public void onError(int error, int status) {
    }

    @Override
    public void onLoginSuccess(int error, boolean status) {
    }

    @Override
    public void onAddGroupMember(int error, ChangeSessionMember result) {
    }

    @Override
    public void onKickOutMember(int error, boolean status, List<DeleteSessionMember.DeleteMemberList> result) {
    }

    @Override
    public void onDeleteGroup(int error, boolean status) {
    }

    @Override
    public void onLeaveGroup(int error, boolean status, long id) {
    }

    @Override
    public void onChatOnTop(int error, SessionStatusCommonResponse result) {
    }

    @Override
    public void onChangedGroupName(int error, long id, String name) {
    }

    @Override
    public void onMessageReceived(int error, HistoryMsg.MessageItem result) {
    }

    @Override
    public void onSessionList(int error, List<IMSession> result) {
    }

    /**
     * The total count and list are discarded unless a subclass overrides this.
     */
    @Override
    public void onPersonalContactsList(int error, int total, List<UCMContactAccount> result) {
    }

    @Override
    public void onPersonalContactsAdd(int error, ContactsBaseResponse result) {
    }

    @Override
    public void onPersonalContactsDelete(int error, ContactsBaseResponse result) {
    }

    @Override
    public void onPersonalContactsModify(int error, ContactsBaseResponse result) {
    }

    /**
     * Overridden here with an empty body, so a subclass that needs account or UCM events must
     * override these as well.
     */
    @Override
    public void onAccountsChanged() {
    }

    @Override
    public void onUCMEvent(int action, int param) {
    }

    @Override
    public void onAccountStatusChanged() {
    }

    @Override
    public void onChatGroupIconChanged(int error, UpdateGroupIconResponse result) {
    }

    @Override
    public void onMessageHistory(int error, long sessionId, List<HistoryMsg.MessageItem> result) {
    }

    @Override
    public void onSameGroupConversations(int error, IMSessionListEntity result) {
    }

    @Override

    public void onFileTaskStatusUpdate(final FileParameter para) {
    }

    @Override
    public void updateFavoriteContact(int error, final BaseResponse base) {
    }

    /**
     * All six arguments, including create and resp, are ignored unless overridden.
     */
    @Override
    public void toChatConversation(int error, final IMCreateSession entity, long id, boolean create, String param, boolean resp) {
    }

    @Override
    public void onUpdateGroupsIcon(int error, SessionLasSeq entity) {
    }

    @Override
    public void onBindConference(int error, final BaseResponse entity, boolean sucess) {
    }

    @Override
    public void onQrIdLoginDeviceList(int error, final List<QrIdDeviceList.Device> deviceList) {
    }

    @Override
    public void onKickOutGroup(int error, final long sessionId, String param) {
    }

    @Override
    public void onQueryBoundConference(int error, final BindConf entity) {
    }

    @Override
    public void onMessageRead(int error, final BaseResponse entity) {
    }

    @Override
    public void onLoginPlatform(int error, List<String> platform) {
    }

    /**
     * Logout results are ignored by default; a subclass that keeps session state should override
     * this to react to them.
     */
    @Override
    public void onLogout(int error) {
    }

}
