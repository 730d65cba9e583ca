/*
 * Resolves a forward's chosen targets into de-duplicated session-id and user-id lists, and reads
 * its ForwardExtra to classify the source and collect the messages it carries. forwardContact and
 * the two-argument list builders expand invitee picks first: type 4 picks become sessions, type 0
 * picks become contacts, and type 5 picks become every account of a department. Contacts that
 * already have a cached single session are sent by session id. The rest are sent by user id, and
 * external contacts are dropped. The remaining helpers build a plain-text preview of a forwarded
 * message and count selected targets for display.
 */
package com.cynonex.wave.ucm.ui.chat.forward;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.span.AtUserClickableSpan;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;

import java.util.ArrayList;
import java.util.List;

public class ForwardHelper {

    public static final String TAG = "ForwardHelper";

    /**
     * Like the three checks below it, returns false for a null extra and otherwise compares the
     * extra's source with one ForwardedSources constant.
     */
    public static boolean isLivechatTransfer(ForwardExtra forwardExtra) {
        return forwardExtra != null && ForwardedSources.SOURCE_LIVE_CHAT_TRANSFER == forwardExtra.getForwardedSource();
    }

    public static boolean isShare(ForwardExtra forwardExtra) {
        return forwardExtra != null && ForwardedSources.SOURCE_SHARE == forwardExtra.getForwardedSource();
    }

    public static boolean isForwardPoll(ForwardExtra forwardExtra){
        return forwardExtra != null && ForwardedSources.SOURCE_CHAT_VOTE_QUESTIONNAIRE == forwardExtra.getForwardedSource();
    }

    public static boolean isForwardFavMessage(ForwardExtra forwardExtra) {
        return forwardExtra != null && ForwardedSources.SOURCES_CHAT_FAV_MESSAGE == forwardExtra.getForwardedSource();
    }

    /**
     * Unlike the checks above, this needs a non-null extra. It is true only when the source is the
     * image viewer and its viewer data exists and marks a merged chat.
     */
    public static boolean isForwardMergedImage(ForwardExtra forwardExtra) {
        ChatImageViewerData chatImageViewerData = forwardExtra.getForwardedImageViewerData();
        return ForwardedSources.SOURCE_CHAT_IMAGE_VIEWER == forwardExtra.getForwardedSource()
                && chatImageViewerData != null
                && chatImageViewerData.isMergedChat();
    }

    /**
     * Appends the invitee-derived sessions and contacts to the lists returned by the forward's
     * getters, then collects ids. Each contact is looked up in SessionCache: one with a cached
     * single session adds that session id, and the others add their user id. For example, sessions
     * [10], contacts A (cached session 10) and B (no session) give sessionIds [10] and userIds
     * [B]. Duplicates are dropped at every step.
     */
    public static ForwardContact forwardContact(Forward forward, List<InviteBean> inviteeList) {
        List<IMSession> sessionList = forward.getForwardSessions();
        List<UCMContactAccount> contactList = forward.getForwardContacts();

        sessionList.addAll(getInviteSessions(inviteeList));
        contactList.addAll(getInviteContacts(inviteeList));

        ArrayList<Long> sessionIdList = new ArrayList<>();
        ArrayList<Long> userIdList = new ArrayList<>();

        for (IMSession session : sessionList) {
            addSessionId(session, sessionIdList);
        }

        for (UCMContactAccount contact : contactList) {
            long userId = contact.getUserId();

            // Routing a contact through its existing single session keeps the same person from
            // being sent both a session id and a user id.
            IMSession session = SessionCache.newCache().findSingleSession(userId, false);

            if (session != null) {
                addSessionId(session, sessionIdList);
            } else {
                addUserId(contact, userIdList);
            }
        }

        return new ForwardContact(sessionIdList, userIdList);
    }

    /**
     * Keeps first-seen order and skips ids already present. For example, sessions 10, 10, 12 give
     * [10, 12]. Each check scans the list linearly.
     */
    private static void addSessionId(IMSession session, List<Long> sessionIdList) {
        if (!sessionIdList.contains(session.getSessionId())) {
            sessionIdList.add(session.getSessionId());
        }
    }

    /**
     * External contacts never reach the user-id list, and a user reached both directly and through
     * a department is added only once.
     */
    private static void addUserId(UCMContactAccount contact, List<Long> userIdList) {
        if (!ContactHelper.isExternal(contact) && !userIdList.contains(contact.getUserId())) {
            userIdList.add(contact.getUserId());
        }
    }

    /**
     * The one-argument overloads pass an empty invitee list, so they only de-duplicate what they
     * are given.
     */
    public static ArrayList<Long> forwardSessionIdList(List<IMSession> sessionList) {
        return forwardSessionIdList(sessionList, new ArrayList<>());
    }

    public static ArrayList<Long> forwardUserIdList(List<UCMContactAccount> contactList) {
        return forwardUserIdList(contactList, new ArrayList<>());
    }

    /**
     * Appends invitee sessions to the caller's sessionList before collecting ids, so the caller's
     * list grows on every call.
     */
    public static ArrayList<Long> forwardSessionIdList(List<IMSession> sessionList, List<InviteBean> inviteeList) {
        ArrayList<Long> sessionIdList = new ArrayList<>();

        sessionList.addAll(getInviteSessions(inviteeList));

        for (IMSession session : sessionList) {
            addSessionId(session, sessionIdList);
        }

        return sessionIdList;
    }

    /**
     * Appends invitee contacts to the caller's contactList, then keeps non-external, unique user
     * ids.
     */
    public static ArrayList<Long> forwardUserIdList(List<UCMContactAccount> contactList, List<InviteBean> inviteeList) {
        ArrayList<Long> userIdList = new ArrayList<>();

        contactList.addAll(getInviteContacts(inviteeList));

        for (UCMContactAccount contact : contactList) {
            addUserId(contact, userIdList);
        }

        return userIdList;
    }

    /**
     * Type 4 picks are ignored here because getInviteSessions handles them. Department members can
     * repeat across departments, and later de-duplication absorbs that.
     */
    public static List<UCMContactAccount> getInviteContacts(List<InviteBean> inviteeList) {
        List<UCMContactAccount> contactList = new ArrayList<>();

        if (!inviteeList.isEmpty()) {
            for (InviteBean inviteBean : inviteeList) {
                int type = inviteBean.getType();
                // 0: contact, 5: department
                if (type == 0) {
                    contactList.add(inviteBean.getAccount());
                } else if (type == 5) {
                    contactList.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(inviteBean.getDepartment().getId()));
                }
            }
        }

        return contactList;
    }

    /**
     * Collects only type 4 picks; every other type yields nothing.
     */
    public static List<IMSession> getInviteSessions(List<InviteBean> inviteeList) {
        List<IMSession> sessionList = new ArrayList<>();

        if (!inviteeList.isEmpty()) {
            for (InviteBean inviteBean : inviteeList) {
                int type = inviteBean.getType();
                // 4: chat session
                if (type == 4) {
                    sessionList.add(inviteBean.getSession());
                }
            }
        }

        return sessionList;
    }

    /**
     * Only a single target session is checked, so zero or several targets always give false.
     */
    public static boolean isForwardE2eeChat(List<Long> sessionIdList) {
        if (sessionIdList.size() == 1) {
            return ChatHelper.isE2eeChat(sessionIdList.get(0));
        }

        return false;
    }

    /**
     * Returns "" when the extra has no single forwarded message.
     */
    public static String msgBody(Context context, ForwardExtra forwardExtra) {

        HistoryMsg.MessageItem messageItem = forwardExtra.getForwardedMessage();
        if (messageItem != null) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(messageItem.getMsgBody());
            // Mention markup in the body is turned into AtUserClickableSpan spans, which the loop
            // below then reads.
            MessageHelper.matchAtMessage(context, 0, spannableString,
                    TextSpannedFactory.newFactory().newTextAtStyle(Color.WHITE));

            AtUserClickableSpan[] spans = spannableString.getSpans(0, spannableString.length(), AtUserClickableSpan.class);
            // Each span's text is replaced by the username. Span offsets are read again for every
            // span, so replacements that change the length do not throw off later positions.
            for (AtUserClickableSpan span : spans) {
                spannableString.replace(spannableString.getSpanStart(span),
                        spannableString.getSpanEnd(span), span.getUsername());
            }

            // toString drops all spans, so the white mention style is lost and only the
            // substituted text remains.
            return spannableString.toString();
        }
        return "";
    }

    /**
     * Unlike forwardContact, this does not de-duplicate. A user picked directly and again through
     * a department counts twice, and external contacts are left out. For example, one contact, one
     * session and a department of 3 internal members give 1 + 1 + 3 = 5.
     */
    public static int computeSelectedCount(ArrayList<InviteBean> inviteeList) {
        List<UCMContactAccount> contactList = new ArrayList<>();
        List<Long> userList = new ArrayList<>();
        List<Long> sessionList = new ArrayList<>();

        for (InviteBean e : inviteeList) {
            int type = e.getType();
            if (type == 0) {
                contactList.add(e.getAccount());
            } else if (type == 4) {
                sessionList.add(e.getSession().getSessionId());
            } else if (type == 5) {
                contactList.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(e.getDepartment().getId()));
            }
        }

        for (UCMContactAccount contact : contactList) {
            if (!ContactHelper.isExternal(contact)) {
                userList.add(contact.getUserId());
            }
        }

        L.d(TAG, "computeSelectedCount userList: %d, sessionList: %d", userList.size(), sessionList.size());

        return userList.size() + sessionList.size();
    }

    /**
     * The single forwarded message's seq comes first, then list seqs not already present. For
     * example, single seq 7 and list [5, 7, 9] give [7, 5, 9]. An absent extra gives an empty
     * list.
     */
    public static ArrayList<Long> forwardedMessageSeqList(Forward forward) {
        ArrayList<Long> messageSeqList = new ArrayList<>();

        ForwardExtra forwardExtra = forward.getForwardExtra();
        if (forwardExtra != null) {
            if (forwardExtra.getForwardedMessage() != null) {
                messageSeqList.add(forwardExtra.getForwardedMessage().getMsgSeq());
            }
            for (HistoryMsg.MessageItem message : forwardExtra.getForwardedMessageList()) {
                if (!messageSeqList.contains(message.getMsgSeq())) {
                    messageSeqList.add(message.getMsgSeq());
                }
            }
        }

        L.d(TAG, "forwardedMessageSeqList: %d", messageSeqList.size());

        return messageSeqList;
    }

    /**
     * The order is the reverse of forwardedMessageSeqList: list messages come first and the single
     * message is appended last, with no de-duplication.
     */
    public static List<HistoryMsg.MessageItem> forwardedMessageList(Forward forward) {
        ArrayList<HistoryMsg.MessageItem> messageList = new ArrayList<>();

        ForwardExtra forwardExtra = forward.getForwardExtra();
        if (forwardExtra != null) {
            messageList.addAll(forwardExtra.getForwardedMessageList());
            if (forwardExtra.getForwardedMessage() != null) {
                messageList.add(forwardExtra.getForwardedMessage());
            }
        }

        return messageList;
    }
}
