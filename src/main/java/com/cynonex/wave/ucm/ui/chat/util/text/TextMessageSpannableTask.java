/*
 * Builds a one-shot job that applies span styling to chat messages or session entries off the main
 * thread and then reports the results back on the main thread. A caller chains newTask(), with(),
 * account(), textSpanned(), one or more inputs (message, messages, session or sessionList) and the
 * matching callbacks, then calls execute(). execute() links the task to an AppCompatActivity's
 * lifecycle when one is given, runs the TextMessageSpannableHelper calls on ThreadManager, and
 * then signals a main-looper TaskHandler. The handler calls updateMessage(), which invokes each
 * callback whose input was set and then tears the task down. Activity destruction tears it down
 * early, so pending callbacks are dropped.
 */
package com.cynonex.wave.ucm.ui.chat.util.text;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.SessionEntity;
import com.garnelio.common.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Text message task generator
 *
 *
 * @see TextMessageSpannableHelper
 * @see ThreadManager
 */
public class TextMessageSpannableTask implements LifecycleObserver {

    public static final String TAG = "TextMessageSpannableTask";
    private OnSessionTextMessagesSpannableCallback onSessionTextMessagesSpannableCallback;
    private OnTextMessageSpannableCallback onTextMessageSpannableCallback;
    private OnTextMessagesSpannableCallback onTextMessagesSpannableCallback;
    /**
     * Held weakly so a pending task does not keep a destroyed Activity alive; only set when the
     * context is an AppCompatActivity.
     */
    private WeakReference<androidx.appcompat.app.AppCompatActivity> mActivity;
    private TextSpanned mTextSpanned;
    private HistoryMsg.MessageItem mMessage;
    /**
     * Lazily built fallback used when no TextSpanned was supplied, cached for the life of this
     * task.
     */
    private TextSpanned mDefaultTextSpanned;
    private List<HistoryMsg.MessageItem> mMessages;
    private List<SessionEntity> mSessionEntities;
    /**
     * Posts to the main looper; onDestroy sets it to null, which is why the worker in execute
     * reads it into a local and checks it before sending.
     */
    private TaskHandler mTaskHandler = new TaskHandler(this);
    private Context mContext;
    /**
     * Written on the worker thread and read on the main thread in updateMessage, hence volatile;
     * once true, a late handler message fires no callbacks.
     */
    private volatile boolean isDestroyed;
    private int mAccount;

    private TextMessageSpannableTask() {
    }

    /**
     * Validates the context given to with() and, for an AppCompatActivity, subscribes this task to
     * its lifecycle so onDestroy runs with the Activity. Any other Context is kept, but no
     * lifecycle link is made.
     */
    private void checkActivity(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("the context is null");
        }
        if (context instanceof androidx.appcompat.app.AppCompatActivity) {
            mActivity = new WeakReference<>((androidx.appcompat.app.AppCompatActivity) context);
            mActivity.get().getLifecycle().addObserver(this);
        }
        mContext = context;
    }

    public void execute() {
        try {
            // If with() was never called or got null, the NullPointerException is caught below and
            // nothing is scheduled, so no callback ever fires.
            checkActivity(mContext);
            // The three inputs are independent, so any combination may be set and each non-null
            // one is processed in turn on the pool thread.
            ThreadManager.execute(() -> {
                isDestroyed = false;
                if (mMessage != null) {
                    TextMessageSpannableHelper.textMsgSpannable(mContext, mAccount, mMessage, getTextSpanned());
                }
                if (mMessages != null) {
                    TextMessageSpannableHelper.textMsgSpannable(mContext, mAccount, mMessages, getTextSpanned());
                }
                if (mSessionEntities != null) {
                    TextMessageSpannableHelper.lastMsgSpannable(mContext, mSessionEntities);
                }
                // Local copy because onDestroy on the main thread may null the field meanwhile; a
                // destroyed task then sends nothing.
                TaskHandler handler = mTaskHandler;
                if (handler != null) handler.sendEmptyMessage(0);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caller-supplied styles win; otherwise the lazily built default is used.
     */
    private TextSpanned getTextSpanned() {
        return mTextSpanned == null ? getDefaultTextSpanned() : mTextSpanned;
    }


    private TextSpanned getDefaultTextSpanned() {
        if (mDefaultTextSpanned == null) {
            // A custom spanned starts from TextStyle defaults, so URL, number and @ styles are all
            // clickable and highlighted; only the @ style's read label is then switched on.
            mDefaultTextSpanned = TextSpannedFactory.newFactory().newSpanned(SpannedStyle.STYLE_CUSTOM);
            mDefaultTextSpanned.getAtUserStyle().setReadLabel(true);
        }
        return mDefaultTextSpanned;
    }


    /**
     * Runs on the main thread through TaskHandler. Callbacks receive the same item and list
     * objects that were handed to the helper, and the task ends after this one delivery.
     */
    private void updateMessage() {
        if (isDestroyed) return;
        if (onTextMessagesSpannableCallback != null && mMessages != null) {
            onTextMessagesSpannableCallback.onTextMessagesSpannable(mMessages);
        }
        if (onTextMessageSpannableCallback != null && mMessage != null) {
            onTextMessageSpannableCallback.onTextMessageSpannable(mMessage);
        }
        if (onSessionTextMessagesSpannableCallback != null && mSessionEntities != null) {
            onSessionTextMessagesSpannableCallback.onTextMessagesSpannable(mSessionEntities);
        }
        onDestroy();
    }

    /**
     * Called either by the Activity's ON_DESTROY or by updateMessage after delivery. Unregisters
     * from the lifecycle, drops queued handler messages and the handler's weak link, then marks
     * the task destroyed so nothing is delivered later.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {
        if (mActivity != null) {
            AppCompatActivity compatActivity = mActivity.get();
            if (compatActivity != null) {
                compatActivity.getLifecycle().removeObserver(this);
            }
            mActivity.clear();
        }
        mTaskHandler.removeCallbacksAndMessages(null);
        mTaskHandler.removeMessages(0);
        mTaskHandler.clear();
        mTaskHandler = null;
        isDestroyed = true;
    }

    /**
     * new task
     */
    public static TextMessageSpannableTask newTask() {
        return new TextMessageSpannableTask();
    }

    public TextMessageSpannableTask with(Context context) {
        mContext = context;
        return this;
    }


    public TextMessageSpannableTask account(int account) {
        mAccount = account;
        return this;
    }

    public TextMessageSpannableTask onSessionTextMessagesSpannableCallback(OnSessionTextMessagesSpannableCallback callback) {
        this.onSessionTextMessagesSpannableCallback = callback;
        return this;
    }

    public TextMessageSpannableTask onTextMessageSpannableCallback(OnTextMessageSpannableCallback onTextMessageSpannableCallback) {
        this.onTextMessageSpannableCallback = onTextMessageSpannableCallback;
        return this;
    }

    public TextMessageSpannableTask onTextMessagesSpannableCallback(OnTextMessagesSpannableCallback callback) {
        this.onTextMessagesSpannableCallback = callback;
        return this;
    }

    public TextMessageSpannableTask textSpanned(TextSpanned textSpanned) {
        mTextSpanned = textSpanned;
        return this;
    }

    public TextMessageSpannableTask message(HistoryMsg.MessageItem message) {
        mMessage = message;
        return this;
    }

    public TextMessageSpannableTask messages(List<HistoryMsg.MessageItem> messages) {
        mMessages = messages;
        return this;
    }

    /**
     * Wraps one session in a single-element list; session and sessionList overwrite each other. A
     * null session becomes an empty list, which still counts as set, so lastMsgSpannable and the
     * session callback run with no entries.
     */
    public TextMessageSpannableTask session(IMSession session) {
        mSessionEntities = toSessionEntities(session);
        return this;
    }

    public TextMessageSpannableTask sessionList(List<IMSession> list) {
        mSessionEntities = toSessionEntities(list);
        return this;
    }

    /**
     * Maps each IMSession to a new SessionEntity in the same order; null or empty input yields an
     * empty, non-null list.
     */
    private List<SessionEntity> toSessionEntities(List<IMSession> sessions) {
        if (sessions == null || sessions.isEmpty()) {
            return new ArrayList<>();
        }
        return sessions.stream().map(session -> {
            SessionEntity entity = new SessionEntity();
            entity.setSession(session);
            return entity;
        }).collect(Collectors.toList());
    }

    private List<SessionEntity> toSessionEntities(IMSession sessions) {
        if (sessions == null) {
            return new ArrayList<>();
        }
        List<SessionEntity> sessionEntities = new ArrayList<>();
        SessionEntity entity = new SessionEntity();
        entity.setSession(sessions);
        sessionEntities.add(entity);
        return sessionEntities;
    }

    public interface OnSessionTextMessagesSpannableCallback {
        void onTextMessagesSpannable(List<SessionEntity> list);
    }

    public interface OnTextMessageSpannableCallback {
        void onTextMessageSpannable(HistoryMsg.MessageItem item);
    }

    public interface OnTextMessagesSpannableCallback {
        void onTextMessagesSpannable(List<HistoryMsg.MessageItem> items);
    }

    /**
     * Bound to the main looper so handleMessage, and thus the callbacks, run on the UI thread
     * whichever thread sent the message; the weak reference lets the task be collected if nothing
     * else holds it.
     */
    private static class TaskHandler extends Handler {
        WeakReference<TextMessageSpannableTask> reference;

        public TaskHandler(TextMessageSpannableTask task) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reference != null) {
                TextMessageSpannableTask task = reference.get();
                if (task != null) task.updateMessage();
            }
        }

        public void clear() {
            if (reference != null) reference.clear();
        }
    }

}
