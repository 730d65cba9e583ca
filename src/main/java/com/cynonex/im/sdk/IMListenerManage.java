/*
 * Relays IM SDK events to registered callback objects, one method per event. A lazily created
 * shared instance holds six ListenerList registries, one for each callback interface. Each public
 * notifier reads its own registry, casts every entry back to that interface and calls the matching
 * callback with its arguments unchanged. Typed add/remove pairs are the only way into the private
 * registries, so each registry holds only the interface its notifiers cast to. Two notifiers do
 * more than relay: the session-list notifiers prune the list and attach drafts, and the unread
 * push also sends a summed count to the meeting-message registry.
 */
package com.cynonex.im.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.ContactsTimeZone;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.callback.IListener;
import com.cynonex.im.sdk.callback.IMAccountListener;
import com.cynonex.im.sdk.callback.IMContactsTimezoneListener;
import com.cynonex.im.sdk.callback.IMMeetingMessageListener;
import com.cynonex.im.sdk.callback.IMMessageListener;
import com.cynonex.im.sdk.callback.IMPersonalContactsListener;
import com.cynonex.im.sdk.callback.IMeetingListener;
import com.cynonex.im.sdk.callback.ListenerList;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.db.entity.PushMissedCallsEntity;
import com.cynonex.im.sdk.entity.AddMsgFavorite;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.AllSessionMemberInfo;
import com.cynonex.im.sdk.entity.AllowInviteEntity;
import com.cynonex.im.sdk.entity.AtReadStatusResponseEntity;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.BindConf;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.ConfChangeEntity;
import com.cynonex.im.sdk.entity.ConfInfoEntity;
import com.cynonex.im.sdk.entity.ConfSessionEntity;
import com.cynonex.im.sdk.entity.ContactsBaseResponse;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.CreateUserLiveChat;
import com.cynonex.im.sdk.entity.DeleteMsgFavoritePush;
import com.cynonex.im.sdk.entity.DeleteMsgFavoriteResp;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.E2eeGetBundleEntity;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FixMsgResp;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.FocusSessionEntity;
import com.cynonex.im.sdk.entity.ForwardConfHistoryEntity;
import com.cynonex.im.sdk.entity.ForwardFileMessage;
import com.cynonex.im.sdk.entity.FwdMsgFavorite;
import com.cynonex.im.sdk.entity.GdmsPackageInfoEntity;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMAccountState;
import com.cynonex.im.sdk.entity.IMBaseEntity;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMLoginResultEntity;
import com.cynonex.im.sdk.entity.IMLoginStatusEntity;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.ImageListEntity;
import com.cynonex.im.sdk.entity.InputEntity;
import com.cynonex.im.sdk.entity.InputtingEntity;
import com.cynonex.im.sdk.entity.JoinSession;
import com.cynonex.im.sdk.entity.LivechatVisitorInfo;
import com.cynonex.im.sdk.entity.LockConfSession;
import com.cynonex.im.sdk.entity.MessageHasReadEntity;
import com.cynonex.im.sdk.entity.ModifyAvatarEntity;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.PollBaseEntity;
import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.im.sdk.entity.PushBindConf;
import com.cynonex.im.sdk.entity.QrIdDeviceList;
import com.cynonex.im.sdk.entity.ReadFixMsg;
import com.cynonex.im.sdk.entity.ReadSeqEntity;
import com.cynonex.im.sdk.entity.SendJoinConfLiveChat;
import com.cynonex.im.sdk.entity.SessionHasRead;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SessionLastReadSeq;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.UnFixMsg;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.im.sdk.entity.UpdateUserCDREntity;
import com.cynonex.im.sdk.entity.UpdateUserLiveChat;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.im.sdk.entity.VPKConfig;
import com.cynonex.im.sdk.entity.VisibleDepartment;
import com.cynonex.im.sdk.entity.VoiceMailImModel;
import com.cynonex.im.sdk.enums.SessionType;
import com.cynonex.wave.statistics.manager.StatisticsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Nearly every notifier below follows one shape: take getAll() from one registry, skip everything
 * if it is null, otherwise call each listener in array order on the caller's thread. Because calls
 * run in sequence with no try/catch, a listener that throws stops the remaining listeners from
 * being notified and the exception reaches whoever raised the event.
 */
public class IMListenerManage {

    /**
     * Declared volatile so a thread passing the unsynchronized first null check in instance() sees
     * a fully constructed object rather than a partly initialised one.
     */
    private static volatile IMListenerManage mInstance = null;

    /**
     * Double-checked locking: the outer check avoids taking the class lock once the instance
     * exists, and the inner check stops two threads that both saw null from each building an
     * instance. Callers should go through this accessor. An object made with the implicit public
     * constructor has its own empty registries and never sees listeners registered on the shared
     * one.
     */
    public static IMListenerManage instance() {
        if (mInstance == null) {
            synchronized (IMListenerManage.class) {
                if (mInstance == null) {
                    mInstance = new IMListenerManage();
                }
            }
        }
        return mInstance;
    }

    /**
     * Registry for IMMessageListener; most notifiers dispatch here, including login, logout, close
     * and both onError overloads, not only message events.
     */
    private final ListenerList mMessageListener = new ListenerList();

    /**
     * Registration is typed to IMMessageListener, which is what keeps the casts in the message
     * notifiers from failing.
     */
    public void addMessageListener(IMMessageListener listener) {
        mMessageListener.add(listener);
    }

    /**
     * Removal takes effect for events dispatched after it; a dispatch that already fetched the
     * array from getAll() keeps iterating that array.
     */
    public void removeMessageListener(IMMessageListener listener) {
        mMessageListener.remove(listener);
    }

    /**
     * Registry read only by pushAccountState, pushLogout, pushReconnect and queryLoginStatus; the
     * plain login and logout callbacks go to the message registry instead.
     */
    private final ListenerList mAccountListener = new ListenerList();

    public void addAccountListener(IMAccountListener listener) {
        mAccountListener.add(listener);
    }

    public void removeAccountListener(IMAccountListener listener) {
        mAccountListener.remove(listener);
    }

    /**
     * Registry read only by pushUnReadCount, onMeetingReceiveVote, updateMeetingPollCount,
     * meetingSubmitPoll and meetingEndPoll.
     */
    private final ListenerList mMeetingMessageListener = new ListenerList();

    public void addMeetingMessageListener(IMMeetingMessageListener listener) {
        mMeetingMessageListener.add(listener);
    }

    public void removeMeetingMessageListener(IMMeetingMessageListener listener) {
        mMeetingMessageListener.remove(listener);
    }

    /**
     * Registry read only by the four personal-contact notifiers (list, add, delete, modify), which
     * key their events by domainId rather than accountId.
     */
    private final ListenerList mPersonalContactListener = new ListenerList();

    public void addPersonalContactListener(IMPersonalContactsListener listener) {
        mPersonalContactListener.add(listener);
    }

    public void removePersonalContactListener(IMPersonalContactsListener listener) {
        mPersonalContactListener.remove(listener);
    }

    /**
     * Registry read only by the three contact time-zone notifiers, which also take a domainId.
     */
    private final ListenerList mContactTimezoneListener = new ListenerList();

    public void addContactTimezoneListener(IMContactsTimezoneListener listener) {
        mContactTimezoneListener.add(listener);
    }

    public void removeContactTimezoneListener(IMContactsTimezoneListener listener) {
        mContactTimezoneListener.remove(listener);
    }

    /**
     * Registry read only by onMeetingListReload and onConfChange, neither of which carries an
     * account id.
     */
    private final ListenerList mMeetingListener = new ListenerList();

    public void addMeetingListener(IMeetingListener listener) {
        mMeetingListener.add(listener);
    }

    public void removeMeetingListener(IMeetingListener listener) {
        mMeetingListener.remove(listener);
    }

    /**
     * Overload for exception-based errors; the int-code overload further down goes to the same
     * registry but calls a different listener method.
     */
    public void onError(int accountId, Exception ex) {
        // getAll() may return null, which every notifier treats as "no listeners" and turns into a
        // silent no-op.
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onError(accountId, ex);
            }
        }
    }

    /**
     * Forwards the close code, reason and remote flag exactly as received, so listeners decide for
     * themselves what a remote close means.
     */
    public void close(int accountId, int code, String reason, boolean remote) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).close(accountId, code, reason, remote);
            }
        }
    }

    /**
     * Result of a login request, delivered as the listener's login callback on the message
     * registry; the account registry is not notified here.
     */
    public void loginCallBack(int accountId, IMLoginResultEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).login(accountId, entity);
            }
        }
    }

    /**
     * Local logout without a code; the server-pushed logout that carries a code is pushLogout on
     * the account registry.
     */
    public void logout(int accountId) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).logout(accountId);
            }
        }
    }

    /**
     * Relays a pushed account state change to the account registry.
     */
    public void pushAccountState(int accountId, IMAccountState response) {
        IListener[] listeners = mAccountListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMAccountListener) listener).pushAccountState(accountId, response);
            }
        }
    }

    /**
     * Relays a pushed logout together with its code to the account registry.
     */
    public void pushLogout(int accountId, int code) {
        IListener[] listeners = mAccountListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMAccountListener) listener).pushLogout(accountId, code);
            }
        }
    }

    /**
     * Relays to the listener method named reconnect; only the account id is passed.
     */
    public void pushReconnect(int accountId) {
        IListener[] listeners = mAccountListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMAccountListener) listener).reconnect(accountId);
            }
        }
    }

    /**
     * Delivers the answer to a login status query to the account registry.
     */
    public void queryLoginStatus(int accountId, IMLoginStatusEntity response) {
        IListener[] listeners = mAccountListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMAccountListener) listener).queryLoginStatus(accountId, response);
            }
        }
    }

    /**
     * Delivers the result of a session creation request.
     */
    public void createSession(int accountId, IMCreateSession response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).createSession(accountId, response);
            }
        }
    }

    /**
     * Delivers a push that the account joined a group session.
     */
    public void pushJoinGroupSession(int accountId, JoinSession response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).pushJoinGroupSession(accountId, response);
            }
        }
    }

    /**
     * Carries only the session, with no account id, so listeners must take the account from the
     * IMSession itself if they need it.
     */
    public void onGetConfSession(IMSession session) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onGetConfSession(session);
            }
        }
    }

    // Drops type-7 sessions without messages and type-1 sessions without a last message time
    private IMSessionListEntity getSessionListEntity(IMSessionListEntity entity, Map<Long, String> sessionDraftMap) {
        // Works on a new ArrayList built from the entity's list, so the list object the entity
        // held is not changed until setSessionList swaps in the pruned copy. A null session list
        // makes this constructor throw NullPointerException before any listener runs.
        List<IMSession> sessionEntityList = new ArrayList<>(entity.getSessionList());
        for (int i = 0; i < sessionEntityList.size(); i++) {
            // After a removal, i-- keeps the index on the element that slid into slot i. For
            // example, [L (live chat, last seq 0), S (single, create time 0), G]: at i=0 L is
            // removed and i goes to -1 then 0. S is now at index 0 and is removed the same way. G
            // is finally checked at index 0, leaving [G].
            if (SessionType.SESSION_LIVE_CHAT == sessionEntityList.get(i).getSessionType() && sessionEntityList.get(i).getLastMsgSeq() == 0) {
                sessionEntityList.remove(i);
                i--;
                continue;
            }
            // Any non-positive create time counts, so both 0 and negative timestamps cause a
            // single session to be dropped.
            if (SessionType.SESSION_SINGLE == sessionEntityList.get(i).getSessionType() && sessionEntityList.get(i).getLastMsgCreateTime() <= 0) {
                sessionEntityList.remove(i);
                i--;
                continue;
            }
            IMSession sessionEntity = sessionEntityList.get(i);
            // Group sessions with a null or empty icon title are kept in the list. They only
            // produce two debug lines, the second holding the whole session as JSON, plus a stack
            // trace, to show which caller delivered them.
            if (sessionEntity.getSessionType() == SessionType.SESSION_GROUP) {
                if (TextUtils.isEmpty(sessionEntity.getIconTitle())) {
                    IMLog.d("onLocalSessionList crassssss ++++++++++++++++++ iconTitle ：" + sessionEntity.getIconTitle());
                    IMLog.d("onLocalSessionList crassssss ++++++++++++++++++ getLastMsgFrom ：" + IMJSONHelper.toJson(sessionEntity));
                    IMLog.trace();
                }
            }
        }

        // The entity passed in is changed in place and returned, so any caller still holding it
        // also sees the pruned list and the draft map, which is stored as given and may be null.
        entity.setSessionList(sessionEntityList);
        entity.setSessionDraftMap(sessionDraftMap);
        return entity;
    }

    /**
     * Session list loaded locally; it goes through the same pruning as the server list before
     * listeners see it.
     */
    public void onLocalSessionList(int accountId, IMSessionListEntity entity, Map<Long, String> sessionDraftMap) {
        IMLog.d("local session list");
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            // Pruning and attaching the draft map happen only when getAll() is non-null; with no
            // registry the entity is left exactly as the caller passed it.
            entity = getSessionListEntity(entity, sessionDraftMap);
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onLocalSessionList(accountId, entity);
            }
        }

    }

    /**
     * Convenience form for a first page: calls the full version with isLoadMore set to false.
     */
    public void sessionList(int accountId, IMSessionListEntity entity, Map<Long, String> sessionDraftMap) {
        sessionList(accountId, false, entity, sessionDraftMap);
    }

    /**
     * isLoadMore is passed through untouched so listeners can append a page instead of replacing
     * the list; the pruning rules are the same as for the local list.
     */
    public void sessionList(int accountId, boolean isLoadMore, IMSessionListEntity entity, Map<Long, String> sessionDraftMap) {
        IMLog.d("session list");
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            entity = getSessionListEntity(entity, sessionDraftMap);
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).sessionList(accountId, isLoadMore, entity);
            }
        }
    }

    /**
     * Logs the current call stack through IMLog and notifies no listener.
     */
    public void trace() {
        IMLog.trace();
    }

    /**
     * Delivers an end-to-end encryption bundle result to message listeners.
     */
    public void e2eeGetBundle(int accountId, E2eeGetBundleEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).e2eeGetBundle(accountId, entity);
            }
        }
    }

    /**
     * Forwards an encryption registration result code together with the session it applies to.
     */
    public void e2eeRegister(int accountId, int code, long sessionId) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).e2eeRegister(accountId, code, sessionId);
            }
        }
    }

    /**
     * Delivers per-session last-read sequence numbers.
     */
    public void getSessionLastReadSeq(int accountId, SessionLastReadSeq response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getSessionLastReadSeq(accountId, response);
            }
        }
    }

    /**
     * Delivers a change in group membership.
     */
    public void changeGroupMember(int accountId, ChangeSessionMember response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).changeGroupMember(accountId, response);
            }
        }
    }

    /**
     * Relays a pushed group message item; sendMsgResponse below takes the same type and differs
     * only in the callback it invokes.
     */
    public void pushGroup(int accountId, HistoryMsg.MessageItem response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).pushGroup(accountId, response);
            }
        }
    }

    /**
     * Acknowledgement of a message this account sent, delivered as a MessageItem.
     */
    public void sendMsgResponse(int accountId, HistoryMsg.MessageItem response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).sendMsgResponse(accountId, response);
            }
        }
    }

    /**
     * Result of leaving a group, as a plain BaseResponse.
     */
    public void leaveGroup(int accountId, BaseResponse response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).leaveGroup(accountId, response);
            }
        }
    }

    /**
     * Result of deleting a group, as a plain BaseResponse.
     */
    public void deleteGroup(int accountId, BaseResponse response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).deleteGroup(accountId, response);
            }
        }
    }

    /**
     * Delivers the full member list of a group.
     */
    public void getGroupMember(int accountId, AllGroupMember response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getGroupMember(accountId, response);
            }
        }
    }

    /**
     * Result of renaming a group.
     */
    public void changeGroupName(int accountId, BaseResponse response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).changeGroupName(accountId, response);
            }
        }
    }

    /**
     * Named sessionRead here but calls the listener's readMessage; search for that name when
     * tracing the handler.
     */
    public void sessionRead(int accountId, BaseResponse response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).readMessage(accountId, response);
            }
        }
    }

    /**
     * Delivers a page of history messages.
     */
    public void getHistoryMsg(int accountId, HistoryMsg response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getHistoryMsg(accountId, response);
            }
        }
    }

    /**
     * Same payload type as getHistoryMsg, but for specifically requested messages, delivered
     * through its own callback.
     */
    public void getSpecifiedMsg(int accountId, HistoryMsg response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getSpecifiedMsg(accountId, response);
            }
        }
    }

    /**
     * Unlike sessionList, this group session list is delivered without pruning and without a draft
     * map.
     */
    public void getUserGroupSessionList(int accountId, IMSessionListEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getUserGroupSessionList(accountId, entity);
            }
        }
    }

    /**
     * Result of removing a member from a session.
     */
    public void deleteSessionMember(int accountId, DeleteSessionMember entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).deleteSessionMember(accountId, entity);
            }
        }
    }

    /**
     * Message listeners get the per-session unread map, and afterwards the meeting-message
     * registry gets the summed total.
     */
    public void pushUnRead(int accountId, Map<Long, UnreadStatus.UnreadList> unreadMap) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).pushUnRead(accountId, unreadMap);
            }
        }

        // Totals are added into a long. For example, sessions with 3 and 5 unread give 8. A null
        // map yields 0, and that zero is still forwarded so meeting listeners can clear their
        // badge.
        long unReadCount = 0;
        if (unreadMap != null) {
            Collection<UnreadStatus.UnreadList> list = unreadMap.values();
            for (UnreadStatus.UnreadList unreadList : list) {
                unReadCount += unreadList.getUnreadCount();
            }
        }
        // Runs even when the message registry is null, so the meeting-message registry is notified
        // independently of message listeners.
        pushUnReadCount(accountId, unReadCount);

    }

    /**
     * Public as well, so a total can be pushed straight to the meeting-message registry without a
     * per-session map.
     */
    public void pushUnReadCount(int accountId, long unReadCount) {
        IListener[] listeners = mMeetingMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMeetingMessageListener) listener).pushUnReadCount(accountId, unReadCount);
            }
        }
    }

    /**
     * File transfer progress carries no account id; the FileParameter is the only context
     * listeners get.
     */
    public void onFileTaskStatusUpdate(FileParameter fileParameter) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onFileTaskStatusUpdate(fileParameter);
            }
        }
    }

    /**
     * Result of forwarding a file message.
     */
    public void forwardFileMessage(int accountId, ForwardFileMessage entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).forwardFileMessage(accountId, entity);
            }
        }
    }

    /**
     * Delivers the conference binding of a session.
     */
    public void getBindConf(int accountId, BindConf entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getBindConf(accountId, entity);
            }
        }
    }


    /**
     * result is passed alongside the response so listeners need not derive success from the
     * entity.
     */
    public void bindConfSession(int accountId, boolean result, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).bindConfSession(accountId, result, entity);
            }
        }
    }


    /**
     * bind tells listeners whether the pushed event is a bind or an unbind for the same
     * PushBindConf payload.
     */
    public void pushBindConfSession(int accountId, boolean bind, PushBindConf entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).pushBindConfSession(accountId, bind, entity);
            }
        }
    }


    /**
     * Result of deleting a message.
     */
    public void deleteMsg(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).deleteMsg(accountId, entity);
            }
        }
    }

    /**
     * Result of transferring group ownership.
     */
    public void ownerTransfer(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).ownerTransfer(accountId, entity);
            }
        }
    }

    /**
     * Result of changing the chat-history visibility setting.
     */
    public void setViewChatHistory(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).setViewChatHistory(accountId, entity);
            }
        }
    }

    /**
     * Current chat-history visibility setting, as a BaseResponse.
     */
    public void getViewChatHistory(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getViewChatHistory(accountId, entity);
            }
        }
    }

    /**
     * Result of a forward send.
     */
    public void fwdSend(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).fwdSend(accountId, entity);
            }
        }
    }

    /**
     * Pin-to-top result; shares SessionStatusCommonResponse with the do-not-disturb result below.
     */
    public void setSessionOnTop(int accountId, SessionStatusCommonResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).setSessionOnTop(accountId, entity);
            }
        }
    }

    /**
     * Do-not-disturb result for a session.
     */
    public void sessionDoNotDisturb(int accountId, SessionStatusCommonResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).sessionDoNotDisturb(accountId, entity);
            }
        }
    }

    /**
     * Result of marking a contact as favourite.
     */
    public void favoriteContactUser(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).favoriteContactUser(accountId, entity);
            }
        }
    }

    /**
     * Result of hiding a session.
     */
    public void hideSession(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).hideSession(accountId, entity);
            }
        }
    }

    /**
     * Overload taking an UpdateGroupIconResponse. Java picks between this and the SessionLasSeq
     * overload from the argument's static type, so a bare null argument will not compile without a
     * cast.
     */
    public void updateGroupIcon(int accountId, UpdateGroupIconResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).updateGroupIcon(accountId, entity);
            }
        }
    }

    /**
     * Error reported as an int code; unlike the exception overload, no Throwable is available to
     * listeners.
     */
    public void onError(int accountId, int code) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onError(accountId, code);
            }
        }

    }

    /**
     * Passes a result string next to the response for a removal from a session.
     */
    public void kickedOutSession(int accountId, String result, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).kickedOutSession(accountId, result, entity);
            }
        }
    }

    /**
     * The session list is forwarded unpruned; the live-chat and single-session rules apply only in
     * onLocalSessionList and sessionList.
     */
    public void pushNotifySessionLastMsg(int accountId, List<IMSession> sessionList) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).pushNotifySessionLastMsg(accountId, sessionList);
            }
        }
    }

    /**
     * Relays a raw event code; interpreting it is left to listeners.
     */
    public void ucmEvent(int accountId, int eventCode) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).ucmEvent(accountId, eventCode);
            }
        }
    }

    /**
     * Delivers the account's device identifiers as plain strings.
     */
    public void deviceList(int accountId, List<String> deviceUniqueList) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).deviceList(accountId, deviceUniqueList);
            }
        }
    }

    /**
     * SessionLasSeq overload of updateGroupIcon; it calls the listener overload with the same
     * parameter type, so the two listeners' methods must stay paired by type.
     */
    public void updateGroupIcon(int accountId, SessionLasSeq entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).updateGroupIcon(accountId, entity);
            }
        }
    }

    /**
     * Delivers the user configuration that was fetched.
     */
    public void onGetUserConfig(int accountId, UserConfigEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onGetUserConfig(accountId, entity);
            }
        }
    }

    /**
     * Delivers the user configuration after a modification.
     */
    public void onModifyUserConfig(int accountId, UserConfigEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onModifyUserConfig(accountId, entity);
            }
        }
    }

    /**
     * Delivers contact status entries; despite the method name the payload is a list, not a single
     * account.
     */
    public void updateAccountDetailStatus(int accountId, List<ExtensionStatusList.ContactStatusList> entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).updateAccountDetailStatus(accountId, entity);
            }
        }
    }

    /**
     * Calls the listener's onUpdateWorkStatus and reuses UserConfigEntity as the payload.
     */
    public void updateWorkStatus(int accountId, UserConfigEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onUpdateWorkStatus(accountId, entity);
            }
        }
    }

    /**
     * Calls the listener's onChangeConfig.
     */
    public void changeConfig(int accountId, ChangeConfigEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onChangeConfig(accountId, entity);
            }
        }
    }

    /**
     * Delivers timed-out requests keyed by a long id.
     */
    public void onRequestTimeout(int accountId, Map<Long, IMTimeoutEntity> entity) {
        IListener[] listeners = mMessageListener.getAll();
        // Logged before the null check, so timeouts appear in the log even when no message
        // listener is registered.
        IMLog.d("onTimeout account :" + accountId + " , map :" + entity);
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onRequestTimeout(accountId, entity);
            }
        }
    }

    /**
     * Calls the listener's onUpdateAvatar.
     */
    public void updateAvatarIcon(int accountId, ModifyAvatarEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onUpdateAvatar(accountId, entity);
            }
        }
    }

    /**
     * Calls the listener's onFocusSession.
     */
    public void focusSession(int accountId, FocusSessionEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onFocusSession(accountId, entity);
            }
        }
    }

    /**
     * Calls the listener's onInputting with the typing indicator payload.
     */
    public void inputting(int accountId, InputtingEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onInputting(accountId, entity);
            }
        }
    }

    /**
     * Calls the listener's onInputChanged; a separate event from inputting with its own entity
     * type.
     */
    public void changeInput(int accountId, InputEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onInputChanged(accountId, entity);
            }
        }
    }

    /**
     * Relays a call record update.
     */
    public void updateUserCDR(int accountId, UpdateUserCDREntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).updateUserCDR(accountId, entity);
            }
        }
    }

    /**
     * Relays pushed missed calls.
     */
    public void pushMissedCalls(int accountId, PushMissedCallsEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).pushMissedCalls(accountId, entity);
            }
        }
    }

    /**
     * Relays a pushed voicemail notification.
     */
    public void pushVoiceMail(int accountId, VoiceMailImModel entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).pushVoiceMail(accountId, entity);
            }
        }
    }

    /**
     * Delivers member info for all sessions.
     */
    public void updateAllSessionMemberInfo(int accountId, AllSessionMemberInfo entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).updateAllSessionMemberInfo(accountId, entity);
            }
        }
    }

    /**
     * Result of creating a conference session.
     */
    public void createConfSession(int accountId, CreateConfSessionEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).createConfSession(accountId, entity);
            }
        }
    }

    /**
     * Delivers the files of a chat.
     */
    public void onChatFiles(int accountId, FileListEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onChatFiles(accountId, entity);
            }
        }
    }

    /**
     * Delivers the images of a chat.
     */
    public void onChatImageList(int accountId, ImageListEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onChatImageList(accountId, entity);
            }
        }
    }

    /**
     * Delivers message search results as a flat list of items.
     */
    public void onSearchMessage(int accountId, List<HistoryMsg.MessageItem> searchResult) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onSearchMessage(accountId, searchResult);
            }
        }
    }

    /**
     * Search detail for one session; the session id is passed separately from the matched
     * messages.
     */
    public void getSearchDetail(int accountId, long sessionId, List<HistoryMsg.MessageItem> message) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getSearchDetail(accountId, sessionId, message);
            }
        }
    }

    /**
     * Here sessionType is a String and sessionId an int, unlike the long session ids used
     * elsewhere; timeout is forwarded as given.
     */
    public void setAppNotifyDisable(int accountId, String sessionType, int sessionId, int timeout) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).setAppNotifyDisable(accountId, sessionType, sessionId, timeout);
            }
        }
    }

    /**
     * Takes an int session id and a long timeout, forwarded as given.
     */
    public void updateInActiveTimeout(int accountId, int sessionId, long timeout) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).updateInActiveTimeout(accountId, sessionId, timeout);
            }
        }
    }

    /**
     * allowAppNotify is passed as an int flag rather than a boolean.
     */
    public void allowAppNotify(int accountId, int allowAppNotify) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).allowAppNotify(accountId, allowAppNotify);
            }
        }
    }

    /**
     * Delivers conference information.
     */
    public void onConferenceInfo(int accountId, ConfInfoEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onConferenceInfo(accountId, entity);
            }
        }
    }

    /**
     * Delivers forwarded conference history.
     */
    public void onForwardConfHistory(int accountId, ForwardConfHistoryEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onForwardConfHistory(accountId, entity);
            }
        }
    }


    /**
     * Delivers the history of a merged-forward message as a HistoryMsg.
     */
    public void onForwardMergeMsgHistory(int accountId, HistoryMsg msg) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onForwardMergeMsgHistory(accountId, msg);
            }
        }
    }

    /**
     * Delivers the departments visible to the account.
     */
    public void onVisibleDepartment(int accountId, VisibleDepartment entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onVisibleDepartment(accountId, entity);
            }
        }
    }


    /**
     * fromCache lets listeners tell cached sequence numbers from fresh ones; both are delivered
     * through the same callback.
     */
    public void updateSessionLastSeq(int accountId, boolean fromCache, SessionLasSeq entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).updateSessionLastSeq(accountId, fromCache, entity);
            }
        }
    }


    /**
     * Delivers a change to the invitation permission.
     */
    public void onOtherInviteChanged(int accountId, AllowInviteEntity allowInviteEntity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onOtherInviteChanged(accountId, allowInviteEntity);
            }
        }

    }

    // 查询个人联系人返回
    public void onPersonalContactsList(Context context, int domainId, int total, List<UCMContactAccount> ims) {
        // Once every personal-contact listener has run, a usage flag is sent to StatisticsManager:
        // 1 when ims has at least one entry, 0 when it is empty. A null ims throws at that point,
        // after listeners already received it, and context is used only for that statistics call.
        IListener[] listeners = mPersonalContactListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMPersonalContactsListener) listener).onPersonalContactsList(domainId, total, ims);
            }
        }
        // personal contacts usage statistics
        StatisticsManager.instance(context).setPersonalContactsState(ims.size() > 0 ? 1 : 0);
    }

    //添加个人联系人返回
    public void onPersonalContactsAdd(int domainId, ContactsBaseResponse entity) {
        // Result of adding a personal contact.
        IListener[] listeners = mPersonalContactListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMPersonalContactsListener) listener).onPersonalContactsAdd(domainId, entity);
            }
        }
    }

    //删除个人联系人返回
    public void onPersonalContactsDelete(int domainId, ContactsBaseResponse entity) {
        // Result of deleting a personal contact.
        IListener[] listeners = mPersonalContactListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMPersonalContactsListener) listener).onPersonalContactsDelete(domainId, entity);
            }
        }
    }

    //修改个人联系人返回
    public void onPersonalContactsModify(int domainId, ContactsBaseResponse entity) {

        // Result of modifying a personal contact.
        IListener[] listeners = mPersonalContactListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMPersonalContactsListener) listener).onPersonalContactsModify(domainId, entity);
            }
        }
    }

    //获取联系人时区信息返回
    public void onContactsTimezoneList(int domainId, int total, List<ContactsTimeZone> ims) {
        // Delivers a page of contact time zones with the total count.
        IListener[] listeners = mContactTimezoneListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMContactsTimezoneListener) listener).onContactsTimezoneList(domainId, total, ims);
            }
        }
    }

    //更新联系人时区信息返回
    public void onUpdateContactsTimezone(int domainId, int total, List<ContactsTimeZone> ims) {
        // Delivers updated contact time zones with the total count.
        IListener[] listeners = mContactTimezoneListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMContactsTimezoneListener) listener).onUpdateContactsTimezone(domainId, total, ims);
            }
        }
    }

    //删除联系人时区信息返回
    public void onDeleteContactsTimezone(int domainId, List<Long> contactUid) {
        // Calls onDeleteContactsTimeZone, with a capital Z unlike this method's name, passing only
        // the contact uids.
        IListener[] listeners = mContactTimezoneListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMContactsTimezoneListener) listener).onDeleteContactsTimeZone(domainId, contactUid);
            }
        }
    }

    /**
     * Sits on the message registry even though its first parameter is named domainId; the value
     * fills the first argument of onLockConfSession, the slot other message notifiers fill with
     * accountId.
     */
    public void lockConfSession(int domainId, LockConfSession entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onLockConfSession(domainId, entity);
            }
        }
    }

    /**
     * Passes both the disbanded session and the message item that announced it.
     */
    public void notifySessionGroupDisband(int accountId, IMSession entity, HistoryMsg.MessageItem item) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).notifySessionGroupDisband(accountId, entity, item);
            }
        }
    }


    /**
     * success is forwarded as a flag; no response entity accompanies it.
     */
    public void cleanUserChat(int accountId, boolean success) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).cleanUserChat(accountId, success);
            }
        }
    }

    /**
     * Tells message listeners that encryption registration for the account is reset; no other data
     * is passed.
     */
    public void resetE2eeRegister(int accountId) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).resetE2eeRegister(accountId);
            }
        }
    }

    /**
     * Delivers read sequence numbers.
     */
    public void readSeq(int accountId, ReadSeqEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).readSeq(accountId, entity);
            }
        }

    }

    /**
     * Forwards the raw response string next to the parsed base entity, so listeners can read
     * fields the entity does not model.
     */
    public void onResponse(int accountId, IMBaseEntity baseEntity, String response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onResponse(accountId, baseEntity, response);
            }
        }
    }

    /**
     * Meeting registry event identified only by a batch id.
     */
    public void onMeetingListReload(String batchId) {
        IListener[] listeners = mMeetingListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMeetingListener) listener).onMeetingListReload(batchId);
            }
        }
    }

    /**
     * Delivers conference change bodies to the meeting registry with no account id.
     */
    public void onConfChange(List<ConfChangeEntity.ConfBody> responses) {
        IListener[] listeners = mMeetingListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMeetingListener) listener).onConfChange(responses);
            }
        }
    }

    /**
     * Separate from sessionRead: uses a SessionHasRead payload and its own callback.
     */
    public void sessionHasRead(int accountId, SessionHasRead entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).sessionHasRead(accountId, entity);
            }
        }
    }

    /**
     * sessionType is an int here, not a SessionType value or String.
     */
    public void onDeleteChatWindow(int accountId, int sessionType, long sessionId) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onDeleteChatWindow(accountId, sessionType, sessionId);
            }
        }
    }

    /**
     * Delivers the device list tied to a QR id.
     */
    public void qrIdDevice(int accountId, List<QrIdDeviceList.Device> deviceList) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).qrIdDevice(accountId, deviceList);
            }
        }
    }

    /**
     * Delivers conference session information.
     */
    public void onConfSession(int accountId, ConfSessionEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onConfSession(accountId, entity);
            }
        }
    }

    /**
     * Poll list for chat sessions; it goes to the message registry, while meeting polls use the
     * meeting-message notifiers further down.
     */
    public void onPollList(int accountId, PollListEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onPollList(accountId, entity);
            }
        }
    }

    /**
     * Poll state is keyed by session id and reuses SessionLasSeq.SessionLastList entries.
     */
    public void onPollState(int accountId, Map<Long, SessionLasSeq.SessionLastList> map) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onPollState(accountId, map);
            }
        }
    }

    /**
     * Result of submitting a poll.
     */
    public void onPollSubmit(int accountId, PollBaseEntity response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onPollSubmit(accountId, response);
            }
        }
    }

    /**
     * Result of ending a poll.
     */
    public void onPollEnd(int accountId, PollBaseEntity response) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onPollEnd(accountId, response);
            }
        }
    }

    /**
     * Meeting-side vote with no account id, sent to the meeting-message registry with the message
     * that carried it.
     */
    public void onMeetingReceiveVote(PollListEntity.PollBean bean, HistoryMsg.MessageItem messageItem) {
        IListener[] listeners = mMeetingMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMeetingMessageListener) listener).onReceiveVote(bean, messageItem);
            }
        }
    }

    /**
     * Pushes a poll count for the meeting view.
     */
    public void updateMeetingPollCount(int accountId, int count) {
        IListener[] listeners = mMeetingMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMeetingMessageListener) listener).updateMeetingPollCount(accountId, count);
            }
        }
    }

    /**
     * Meeting-side notice that a poll was submitted.
     */
    public void meetingSubmitPoll(PollListEntity.PollBean bean) {
        IListener[] listeners = mMeetingMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMeetingMessageListener) listener).meetingSubmitPoll(bean);
            }
        }
    }

    /**
     * Meeting-side notice that a poll ended.
     */
    public void meetingEndPoll(PollListEntity.PollBean bean) {
        IListener[] listeners = mMeetingMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMeetingMessageListener) listener).meetingEndPoll(bean);
            }
        }
    }

    /**
     * Delivers the id of a call answered elsewhere.
     */
    public void onReadAnsweredElseCalls(int accountId, String answerCallId) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onReadAnsweredElseCalls(accountId, answerCallId);
            }
        }
    }

    /**
     * Takes an ArrayList rather than a List, so callers must pass that concrete type.
     */
    public void onModifyContacts(int accountId, ArrayList<UCMContactAccount> ims) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onModifyContacts(accountId, ims);
            }
        }
    }

    /**
     * Same ArrayList requirement as onModifyContacts, for added contacts.
     */
    public void onAddContacts(int accountId, ArrayList<UCMContactAccount> ims) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onAddContacts(accountId, ims);
            }
        }
    }

    /**
     * Delivers ids of sessions whose message sequence changed.
     */
    public void onUpdateSessionMsgSeq(int accountId, ArrayList<Long> sessionIds) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onUpdateSessionMsgSeq(accountId, sessionIds);
            }
        }
    }

    /**
     * Delivers session info entries.
     */
    public void getSessionInfo(int accountId, List<SessionInfo.SessionList> sessionLists) {

        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getSessionInfo(accountId, sessionLists);
            }
        }
    }

    /**
     * Delivers read receipts for messages.
     */
    public void onMessageHasRead(int accountId, MessageHasReadEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onMessageHasRead(accountId, entity);
            }
        }
    }

    /**
     * Delivers read status for mentions.
     */
    public void onGetReadStatus(int accountId, AtReadStatusResponseEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onGetReadStatus(accountId, entity);
            }
        }
    }

    /**
     * Result of adding a message to favourites.
     */
    public void addMsgFavorite(int accountId, AddMsgFavorite entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).addMsgFavorite(accountId, entity);
            }
        }
    }

    /**
     * Response to this client's own favourite deletion; deleteMsgFavoritePush below covers
     * deletions pushed from elsewhere.
     */
    public void deleteMsgFavoriteResp(int accountId, DeleteMsgFavoriteResp entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).deleteMsgFavoriteResp(accountId, entity);
            }
        }
    }

    /**
     * Pushed favourite deletion.
     */
    public void deleteMsgFavoritePush(int accountId, DeleteMsgFavoritePush entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).deleteMsgFavoritePush(accountId, entity);
            }
        }
    }

    /**
     * Delivers the favourites list.
     */
    public void onMsgFavoriteList(int accountId, MsgFavoriteList entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onMsgFavoriteList(accountId, entity);
            }
        }
    }

    /**
     * Result of forwarding a favourite.
     */
    public void fwdMsgFavorite(int accountId, FwdMsgFavorite entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).fwdMsgFavorite(accountId, entity);
            }
        }
    }

    /**
     * Passes a session id and an int message id for a viewability check.
     */
    public void checkMsgViewable(int accountId, long sessionId, int messageId) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).checkMsgViewable(accountId, sessionId, messageId);
            }
        }
    }

    /**
     * Delivers live chat visitor information.
     */
    public void onLivechatVisitorInfo(int accountId, LivechatVisitorInfo entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onLivechatVisitorInfo(accountId, entity);
            }
        }
    }

    /**
     * Result of transferring a live chat.
     */
    public void onLivechatTransfer(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onLivechatTransfer(accountId, entity);
            }
        }
    }

    /**
     * Result of finishing a live chat.
     */
    public void onLivechatFinish(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onLivechatFinish(accountId, entity);
            }
        }
    }

    /**
     * Result of receiving a live chat.
     */
    public void onLivechatReceived(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onLivechatReceived(accountId, entity);
            }
        }
    }

    /**
     * Result of pinning a message.
     */
    public void fixMsg(int accountId, FixMsgResp entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).fixMsg(accountId, entity);
            }
        }
    }

    /**
     * Result of unpinning a message.
     */
    public void unFixMsg(int accountId, UnFixMsg entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).unFixMsg(accountId, entity);
            }
        }
    }

    /**
     * Delivers pinned messages.
     */
    public void getFixMsg(int accountId, FixMsgResult entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getFixMsg(accountId, entity);
            }
        }
    }

    /**
     * Delivers the read state of pinned messages.
     */
    public void readFixMsg(int accountId, ReadFixMsg entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).readFixMsg(accountId, entity);
            }
        }
    }

    /**
     * Forwards whether the plan allows live chat.
     */
    public void onPlanSupportLiveChat(int accountId, boolean enable) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onPlanSupportLiveChat(accountId, enable);
            }
        }
    }

    /**
     * Forwards the type whose maximum send file size changed, as a string.
     */
    public void onSendMaxFileSizeChanged(int accountId, String type) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onSendMaxFileSizeChanged(accountId, type);
            }
        }
    }

    /**
     * Delivers the user's live chat settings.
     */
    public void getUserLiveChat(int accountId, GetUserLiveChatEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getUserLiveChat(accountId, entity);
            }
        }
    }

    /**
     * Reuses GetUserLiveChatEntity for the result of enabling or disabling live chat.
     */
    public void setUserLiveChatEnable(int accountId, GetUserLiveChatEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).setUserLiveChatEnable(accountId, entity);
            }
        }
    }

    /**
     * Result of creating a user live chat.
     */
    public void createUserLiveChat(int accountId, CreateUserLiveChat entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).createUserLiveChat(accountId, entity);
            }
        }
    }

    /**
     * Result of updating a user live chat; shares its payload type with the icon update below.
     */
    public void updateUserLiveChat(int accountId, UpdateUserLiveChat entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).updateUserLiveChat(accountId, entity);
            }
        }
    }

    /**
     * Icon update for a user live chat, sent through its own callback.
     */
    public void updateUserLiveChatIcon(int accountId, UpdateUserLiveChat entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).updateUserLiveChatIcon(accountId, entity);
            }
        }
    }

    /**
     * Result of a join-conference live chat message.
     */
    public void sendJoinConfLiveChat(int accountId, SendJoinConfLiveChat entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).sendJoinConfLiveChat(accountId, entity);
            }
        }
    }

    /**
     * Result of resetting a group icon.
     */
    public void onResetGroupIcon(int accountId, BaseResponse entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onResetGroupIcon(accountId, entity);
            }
        }
    }

    /**
     * Result of setting the VPK configuration.
     */
    public void setVPKConfig(int accountId, VPKConfig entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).setVPKConfig(accountId, entity);
            }
        }
    }

    /**
     * Delivers the VPK configuration that was fetched.
     */
    public void getVPKConfig(int accountId, VPKConfig entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).getVPKConfig(accountId, entity);
            }
        }
    }

    /**
     * Delivers package information for the account.
     */
    public void updateGdmsPackageInfo(int accountId, GdmsPackageInfoEntity entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).updateGdmsPackageInfo(accountId, entity);
            }
        }
    }

    /**
     * Delivers favourites that carry reminders.
     */
    public void onMsgFavoriteRemindList(int accountId, List<MsgFavoriteList.MsgFavoriteItem> list) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onMsgFavoriteRemindList(accountId, list);
            }
        }
    }

    /**
     * Reuses AddMsgFavorite as the payload for a reminder change.
     */
    public void modifyMsgFavoriteRemind(int accountId, AddMsgFavorite entity) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).modifyMsgFavoriteRemind(accountId, entity);
            }
        }
    }

    /**
     * Delivers reminders to be shown, in the same item type as onMsgFavoriteRemindList.
     */
    public void onShowRemindList(int accountId, List<MsgFavoriteList.MsgFavoriteItem> list) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onShowRemindList(accountId, list);
            }
        }
    }

    /**
     * Reports, with only the account id, that the reminder list is unavailable because the login
     * expired.
     */
    public void onLoginExpiredRemindList(int accountId) {
        IListener[] listeners = mMessageListener.getAll();
        if (listeners != null) {
            for (IListener listener : listeners) {
                ((IMMessageListener) listener).onLoginExpiredRemindList(accountId);
            }
        }
    }
}
