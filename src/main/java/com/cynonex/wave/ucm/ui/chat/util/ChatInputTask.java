/*
 * Tracks typing indicators in both directions for one chat session. Local typing goes through
 * updateLastInputTime, which sends an inputting notice through IMSDK at most once every five
 * seconds, and only while notices are enabled and the send flag is clear. Remote notices go
 * through updateLastInputtingTime, which records each sender's latest time and starts a one-second
 * scheduled executor. Each tick posts message 0 to a Handler, whose callback drops senders idle
 * for more than ten seconds and reports the rest to the listener. stopScheduleTimer shuts the
 * executor down and clears the senders.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.ui.chat.bean.ChatInputtingUser;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ChatInputTask implements Handler.Callback, Runnable {
    public static final long MAX_TIME_OUT = 10 * 1000;
    public static final long MAX_INPUT_DURATION = 5 * 1000;
    public static final String TAG = "ChatInputTask";
    protected volatile boolean isRunning;
    protected Context mContext;
    protected long mCurrentSessionId;
    /**
     * Created without a Looper argument, so it runs handleMessage on the thread that constructed
     * this task, and that thread must have a Looper.
     */
    protected Handler mHandler;
    protected ScheduledExecutorService mScheduledExecutor;
    /**
     * Zero means no notice has been sent yet, which lets the next input send one at once.
     */
    protected long mLastInputTime = 0;
    /**
     * Keyed by sender ID; updates and eviction that check and then change an entry run under
     * mLock.
     */
    protected Map<Long, ChatInputtingUser> mUsers;
    protected final Object mLock = new Object();
    protected OnInputTimeoutListener onInputTimeoutListener;
    protected volatile boolean isInputting;
    protected volatile boolean isSend;
    protected volatile boolean isInputEnabled;

    public ChatInputTask(Context context, long currentSessionId, OnInputTimeoutListener onInputTimeoutListener) {
        mContext = context;
        mCurrentSessionId = currentSessionId;
        mHandler = new Handler(this);
        this.onInputTimeoutListener = onInputTimeoutListener;
        mUsers = new ConcurrentHashMap<>();
    }

    public void updateLastInputTime(long time) {
        if (checkNeedSendInputting(time)) {
            IMSDK.instance(mContext).inputting(ChatManager.newInstance().getChatAccount(), mCurrentSessionId);
            mLastInputTime = time;
        }
        // The send flag blocks exactly one notice. The call that sees it set sends nothing and
        // clears it, so the next input may send again.
        if (isSend) {
            isSend = false;
            L.i(TAG, "reset is send false ");

        }
    }

    public void updateLastInputtingTime(long from, long inputtingTime) {
        isInputting = true;
        // An empty map means no sender is being tracked, so the timer is started;
        // startScheduleTimer ignores the call if the timer is already running.
        if (mUsers.size() == 0) {
            startScheduleTimer();
        }
        createUser(from, inputtingTime);
    }

    private void createUser(long from, long time) {
        synchronized (mLock) {
            // Times are compared with System.currentTimeMillis in isTimeout, so callers must pass
            // wall-clock milliseconds.
            if (mUsers.containsKey(from)) {
                ChatInputtingUser inputtingUser = mUsers.get(from);
                if (inputtingUser != null) {
                    inputtingUser.setLastInputtingTime(time);
                }
            } else {
                L.i(TAG, "create input user ");
                mUsers.put(from, new ChatInputtingUser(from, time));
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
            // The first tick comes after one second and the next ones every second after that, on
            // the executor's own thread.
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
                // Drops any tick already posted, so no timeout is reported after stopping.
                mHandler.removeMessages(0);
                mScheduledExecutor.shutdownNow();
                mScheduledExecutor = null;
                if (onInputTimeoutListener != null)
                    onInputTimeoutListener
                            .onInputTimeout(new ArrayList<>(mUsers.values()));
                L.i(TAG, "stop input task ");
            } else {
                L.i(TAG, "the input task has stop run");
            }
        } catch (Exception e) {
            L.e(TAG, "stopScheduleTimer exception: %s", e.toString());

        }
    }

    // Sends the inputting notice at most once per 5 seconds while input notices are enabled
    private boolean checkNeedSendInputting(long time) {
        // For example, with the last notice at 1000 ms, input at 4000 ms is only 3000 ms later and
        // is skipped, while input at 7000 ms sends a notice.
        return !(mLastInputTime != 0 && (time - mLastInputTime) < 5000)
                && isInputEnabled && !isSend;
    }


    /**
     * After this call, the next input sends a notice at once, provided notices are enabled and the
     * send flag is clear.
     */
    public void resetInputLastTime() {
        mLastInputTime = 0L;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Ticks that arrive after stopScheduleTimer are ignored because isRunning is already
        // false.
        if (msg.what == 0 && isRunning) {
            boolean isTimeOut = isTimeout();
            // Computed after eviction, so it turns false once the last sender times out.
            isInputting = mUsers.size() > 0;
            if (isTimeOut) {
                if (onInputTimeoutListener != null)
                    onInputTimeoutListener
                            .onInputTimeout(new ArrayList<>(mUsers.values()));
            }
        }
        return true;
    }

    private boolean isTimeout() {
        synchronized (mLock) {
            boolean isTimeout = false;
            // Removing entries while iterating is allowed because the map is a ConcurrentHashMap.
            // For example, a sender last seen at 20000 ms is removed at 30001 ms, since 10001
            // exceeds MAX_TIME_OUT.
            for (long from : mUsers.keySet()) {
                ChatInputtingUser inputtingUser = mUsers.get(from);
                if (inputtingUser != null) {
                    long lastInputTime = inputtingUser.lastInputtingTime;
                    boolean idleTooLong = ((System.currentTimeMillis() - lastInputTime) > MAX_TIME_OUT);
                    if (idleTooLong) {
                        isTimeout = true;
                        mUsers.remove(from);
                    }
                }
            }
            return isTimeout;
        }
    }

    @Override
    public void run() {
        // Runs on the executor thread and only hands the work over to the Handler's thread.
        mHandler.sendEmptyMessage(0);
    }


    public interface OnInputTimeoutListener {
        void onInputTimeout(ArrayList<ChatInputtingUser> users);
    }

    public void setInputEnabled(boolean inputEnabled) {
        isInputEnabled = inputEnabled;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public boolean isInputting() {
        return isInputting;
    }

    public boolean isInputEnabled() {
        return isInputEnabled;
    }
}
