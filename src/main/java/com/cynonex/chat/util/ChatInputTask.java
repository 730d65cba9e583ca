/*
 * Tracks typing state for one chat session in two directions. updateLastInputTime tells the IM SDK
 * that the local account is typing, at most once per MAX_INPUT_DURATION. updateLastInputtingTime
 * records remote users who are typing and starts a one-second scheduled timer. Each tick posts
 * message 0 to mHandler, and handleMessage, on the handler's thread, drops users who have been
 * silent longer than MAX_TIME_OUT and reports the rest to the listener. stopScheduleTimer shuts
 * the timer down and empties the user map; a later remote typing event starts a new executor.
 */
package com.cynonex.chat.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynonex.chat.bean.ChatInputtingUser;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.im.sdk.IMSDK;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ChatInputTask implements Handler.Callback, Runnable {
    public static final String TAG = "ChatInputTask";

    /**
     * A remote user whose last typing time is more than 10,000 ms old is removed on the next tick.
     */
    public static final long MAX_TIME_OUT = 10 * 1000L;
    /**
     * Minimum gap in ms between two local typing notifications sent to the SDK.
     */
    public static final long MAX_INPUT_DURATION = 5000L;

    protected volatile boolean isInputting;
    protected volatile boolean isRunning;
    protected volatile boolean isInputEnabled;
    /**
     * When true, the next local typing notification is suppressed; updateLastInputTime clears it
     * after its check, so it blocks only one call.
     */
    protected volatile boolean isSend;
    protected long mLastInputTime;
    protected ScheduledExecutorService mScheduledExecutor;
    protected final Object mLock = new Object();
    /**
     * Keyed by remote id; updateLastInputtingTime and handleMessage read its size without holding
     * mLock.
     */
    protected Map<Long, ChatInputtingUser> mUsers;

    protected Handler mHandler;
    protected long mCurrentSessionId;
    protected Context mContext;
    protected ChatInputTask.OnInputTimeoutListener onInputTimeoutListener;

    public ChatInputTask(Context context, long sessionId, ChatInputTask.OnInputTimeoutListener listener) {
        mLastInputTime = 0;
        mContext = context;
        mCurrentSessionId = sessionId;
        // Handler(Callback) binds to the Looper of the constructing thread, so the constructor
        // must run on a thread that has one, and handleMessage runs there.
        mHandler = new Handler(this);
        onInputTimeoutListener = listener;
        mUsers = new ConcurrentHashMap<>();
    }

    public void updateLastInputTime(long currentTime) {
        if (checkNeedSendInputting(currentTime)) {
            IMSDK.instance(mContext).inputting(ChatManager.newInstance().getChatAccount(), mCurrentSessionId);
            // The timestamp is stored only after a notification is sent, so skipped calls do not
            // push back the next allowed send.
            mLastInputTime = currentTime;
        }

        if (isSend) {
            isSend = false;
            L.i(TAG, "reset is send false ");
        }
    }

    public void updateLastInputtingTime(long sid, long millisecond) {
        isInputting = true;
        // The timer is started only while the map is empty; the isRunning check in
        // startScheduleTimer also ignores the call if a timer is already active.
        if (mUsers.size() == 0) {
            startScheduleTimer();
        }

        createUser(sid, millisecond);
    }

    private void createUser(long sid, long millisecond) {
        synchronized (mLock) {
            // An existing user just gets a new timestamp, so repeated events for the same id never
            // create duplicates.
            if (mUsers.containsKey(sid)) {
                ChatInputtingUser user = mUsers.get(sid);
                if (user != null) {
                    user.setLastInputtingTime(millisecond);
                }
            } else {
                L.i(TAG, "create input user ");
                ChatInputtingUser user = new ChatInputtingUser(sid, millisecond);
                mUsers.put(sid, user);
            }
        }
    }

    private void startScheduleTimer() {
        if (isRunning) {
            L.i(TAG, "the input task is running");
            return;
        }
        try {
            L.i(TAG, "start input task");
            isRunning = true;
            mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            // The first tick comes after 1000 ms, then one every 1000 ms; run only posts to
            // mHandler, so the timeout check happens on the handler's thread, not the executor
            // thread.
            mScheduledExecutor.scheduleAtFixedRate(this, 1000, 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            L.e(TAG, "startScheduleTimer exception: %s", e.toString());
        }
    }

    public void stopScheduleTimer() {
        try {
            if (isRunning) {
                isRunning = false;
                isInputting = false;
                mUsers.clear();
                // Removing pending message 0 and clearing isRunning means a tick that is already
                // queued does nothing once stopped.
                mHandler.removeMessages(0);
                mScheduledExecutor.shutdownNow();
                mScheduledExecutor = null;
                if (onInputTimeoutListener != null) {
                    onInputTimeoutListener.onInputTimeout(new ArrayList<>(mUsers.values()));
                }
                L.i(TAG, "stop input task ");
            } else {
                L.i(TAG, "the input task has stop run");
            }
        } catch (Exception e) {
            L.e(TAG, "stopScheduleTimer exception: %s", e.toString());
        }
    }

    private boolean checkNeedSendInputting(long currentTime) {
        // A zero mLastInputTime, initial or after resetInputLastTime, always passes the time test;
        // otherwise, with last 10,000, a call at 14,000 gives 4,000 < 5,000 and is skipped, while
        // a call at 15,000 passes.
        boolean needInput = mLastInputTime == 0 || ((currentTime - mLastInputTime) >= MAX_INPUT_DURATION);
        L.i(TAG, "lastInputTime: %d, need: %b, isInputEnabled: %b, isSend: %b", mLastInputTime, needInput, isInputEnabled, isSend);
        return needInput && isInputEnabled && !isSend;
    }

    public void resetInputLastTime() {
        // Zero lets the next updateLastInputTime send at once, if input is enabled and not
        // suppressed.
        mLastInputTime = 0;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 0 && isRunning) {
            boolean isTimeout = isTimeout();
            // isInputting follows whether any remote user is still in the map after expired ones
            // are removed.
            isInputting = mUsers.size() > 0;

            // The listener hears only ticks where at least one user expired, and it receives a
            // copy of the users still typing.
            if (isTimeout && onInputTimeoutListener != null) {
                onInputTimeoutListener.onInputTimeout(new ArrayList<>(mUsers.values()));
            }
        }
        return true;
    }

    private boolean isTimeout() {
        synchronized (this.mLock) {
            boolean isTimeout = false;
            for (Long aLong : mUsers.keySet()) {
                long sid = aLong;
                ChatInputtingUser user = mUsers.get(sid);
                if (user != null) {
                    long time = user.lastInputtingTime;
                    // Example: last typing time 100,000 and now 110,001 gives 10,001 > 10,000, so
                    // the user is removed; a user exactly 10,000 ms old is kept. ConcurrentHashMap
                    // allows removal while its keySet is being iterated.
                    if (System.currentTimeMillis() - time > MAX_TIME_OUT) {
                        isTimeout = true;
                        mUsers.remove(sid);
                    }
                }
            }

            return isTimeout;
        }
    }

    @Override
    public void run() {
        // Runs on the executor thread; it sends only message 0, which is what handleMessage checks
        // for.
        mHandler.sendEmptyMessage(0);
    }

    public void setInputEnabled(boolean isInputEnabled) {
        this.isInputEnabled = isInputEnabled;
    }

    public void setSend(boolean isSend) {
        this.isSend = isSend;
    }

    public boolean isInputting() {
        return isInputting;
    }

    public interface OnInputTimeoutListener {
        void onInputTimeout(ArrayList<ChatInputtingUser> inputUsers);
    }
}
