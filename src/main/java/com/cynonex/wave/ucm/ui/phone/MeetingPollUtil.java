/*
 * Process-wide singleton that keeps meeting poll state: a first-time flag and the current
 * PollBean, both read and set by callers. Its chat listener, attached with registerChatMessage,
 * reads the conference session's poll and questionnaire states when the session arrives. It
 * requests the matching poll list and sets the flag true when a list was requested, or false when
 * neither is active. A poll status update for the meeting session on account 1 runs the same path
 * again.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.Application;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;

import java.util.Map;

public class MeetingPollUtil {

    private static final String TAG = "MeetingPollUtil";

    /**
     * volatile lets the double-checked locking in instance() publish a fully built object.
     */
    private static volatile MeetingPollUtil mInstance = null;

    /**
     * Starts true until a session callback sets it from the poll states.
     */
    private boolean mIsFirstTimeGetPollList = true;

    private PollListEntity.PollBean mPollBean;

    public static MeetingPollUtil instance() {
        if (mInstance == null) {
            synchronized (MeetingPollUtil.class) {
                if (mInstance == null) {
                    mInstance = new MeetingPollUtil();
                }
            }
        }
        return mInstance;
    }

    private AbstractChatMessageListenerImpl mChatMessageListenerImpl = new AbstractChatMessageListenerImpl() {

        @Override
        public void onGetConfSession(IMSession conferenceSession) {
            super.onGetConfSession(conferenceSession);
            if (conferenceSession == null) {
                return;
            }
            UCMLog.d(TAG, "mChatMessageListenerImpl +++");
            long sessionId = conferenceSession.getSessionId();
            Application appContext = UCMConfig.instance().getAppContext();
            SessionLasSeq.SessionLastList pollState = IMSDK.instance(appContext).getPollState(1, sessionId);
            // With no poll state the flag keeps its previous value and nothing is requested.
            if (pollState != null) {
                int pollStat = pollState.getPollStat();
                int questionnaireStat = pollState.getQuestionnaireStat();
                // Both active requests the list without a type argument. Poll only passes type 1,
                // and questionnaire only passes type 2.
                if (1 == pollStat
                        && 1 == questionnaireStat) {
                    IMSDK.instance(appContext).getPollList(1, sessionId);
                    MeetingPollUtil.instance().setFirstTimeGetPollList(true);
                } else if (1 == pollStat) {
                    IMSDK.instance(appContext).getPollList(1, sessionId,
                            1);
                    MeetingPollUtil.instance().setFirstTimeGetPollList(true);
                } else if (1 == questionnaireStat) {
                    IMSDK.instance(appContext).getPollList(1, sessionId,
                            2);
                    MeetingPollUtil.instance().setFirstTimeGetPollList(true);
                } else {
                    MeetingPollUtil.instance().setFirstTimeGetPollList(false);
                }
            }
        }

        @Override
        public void onPollStatusUpdate(int account, Map<Long, SessionLasSeq.SessionLastList> lastMap) {
            super.onPollStatusUpdate(account, lastMap);
            // The meeting session's polls changed (updatePollStat): they are read again as above.
            IMSession session = IMSDK.instance(UCMConfig.instance().getAppContext()).getMeetingSession();
            // Only account 1 is handled, and only when lastMap holds the meeting session's id; the
            // callback then re-enters onGetConfSession with that session.
            if (account == 1 && session != null && lastMap.containsKey(session.getSessionId())) {
                onGetConfSession(session);
            }
        }
    };

    /**
     * The same listener instance is used here and in unregisterChatMessage, so each registration
     * can be undone.
     */
    public void registerChatMessage() {
        ChatManager.newInstance().registerChatMessageListener(mChatMessageListenerImpl);
    }

    public void unregisterChatMessage() {
        ChatManager.newInstance().unregisterChatMessageListener(mChatMessageListenerImpl);
    }

    public boolean isFirstTimeGetPollList() {
        return mIsFirstTimeGetPollList;
    }

    public void setFirstTimeGetPollList(boolean mIsFirstTimeGetPollList) {
        this.mIsFirstTimeGetPollList = mIsFirstTimeGetPollList;
    }

    public PollListEntity.PollBean getPollBean() {
        return mPollBean;
    }

    public void setPollBean(PollListEntity.PollBean pollBean) {
        mPollBean = pollBean;
    }
}
