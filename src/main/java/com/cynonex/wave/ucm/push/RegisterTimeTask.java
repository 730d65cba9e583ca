/*
 * Retries push registration on a timer until it succeeds or is cancelled. scheduleTimeout stores
 * the context weakly and posts the first delayed message. Each handled message attempts
 * UCMPushManager.register and, while unsuccessful, reposts itself, so one pending message drives
 * the whole loop. A success callback calls cancel, which clears the static running flag and every
 * queued message, so a later scheduleTimeout can start again.
 */
package com.cynonex.wave.ucm.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class RegisterTimeTask {
    public static final String TAG = "RegisterTimeTask";

    /**
     *给handler用
     */
    private static final int HANDLER_KEY_DELAY = 100001;
    /**
     * 默认的重试间隔, 1分钟
     */
    private static final long SHORT_DELAY_DURATION = 60 * 1000;
    /**
     * Ten minutes, used after every third consecutive failed attempt.
     */
    private static final long LONG_DELAY_DURATION = 60 * 1000 * 10;
    Handler handler;

    /**
     * 重试次数
     */
    private int retryCount = 0;
    /**
     * 如果已经成功过了,取消跟进
     */
    private volatile boolean isSuccess = false;

    private static RegisterTimeTask instance;
    /**
     * 会多次调用, 正在运行时不重复启动
     */
    private static volatile boolean isRunning;
    private WeakReference<Context> contextWeakReference;

    public RegisterTimeTask() {
        createHandler();
    }

    /**
     * Returns the shared instance, creating it on first call; the Handler it builds binds to the
     * Looper of the thread making that call.
     */
    public static RegisterTimeTask newInstance() {
        if (instance == null) {
            synchronized (RegisterTimeTask.class) {
                if (instance == null) {
                    instance = new RegisterTimeTask();
                    return instance;
                }
            }
        }
        return instance;
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == HANDLER_KEY_DELAY) {
                    // Counts attempts since the last long wait; it cycles 1, 2, 3 and is reset
                    // after the third.
                    retryCount++;

                    if(contextWeakReference != null && contextWeakReference.get() != null) {
                        UCMPushManager.register(contextWeakReference.get(), new UCMPushManager.Callback() {
                            @Override
                            public void call(boolean success) {
                                isSuccess = success;
                                if(isSuccess) {
                                    cancel();
                                }
                            }
                        });
                    }

                    // Reads isSuccess as it stands once register returns; a callback that has not
                    // run yet leaves the previous value here.
                    if (isSuccess) {
                        this.removeMessages(HANDLER_KEY_DELAY);
                        this.removeCallbacksAndMessages(null);
                    } else {
                        // 每第3次重试延迟10分钟, 其余1分钟
                        boolean isRetry =  retryCount == 3;
                        // Example: attempts run at 1, 2 and 3 minutes; the third sets a 10 minute
                        // wait, so the fourth runs at 13 minutes.
                        long duration = isRetry ? LONG_DELAY_DURATION : SHORT_DELAY_DURATION;

                        Log.i(TAG, "handleMessage: duration " + duration);
                        // Removing before reposting keeps at most one pending retry.
                        this.removeMessages(HANDLER_KEY_DELAY);
                        this.sendEmptyMessageDelayed(HANDLER_KEY_DELAY, duration);

                        if(isRetry) {
                            retryCount = 0;
                        }
                    }
                }
            }
        };
    }


    /**
     * 启动定时注册, 首次延迟1分钟
     */
    public void scheduleTimeout(Context context) {
        contextWeakReference = new WeakReference<>(context);
        // The context is refreshed even when already running, so the next attempt uses the newest
        // one.
        if(isRunning) {
            return;
        }

        isSuccess = false;
        handler.sendEmptyMessageDelayed(HANDLER_KEY_DELAY, SHORT_DELAY_DURATION);
        isRunning = true;
    }

    public void cancel() {
        isRunning = false;
        retryCount = 0;

        // 取消所有的
        //记得置空任务，不用的时候释放handler Message对象到消息池中
        if(handler != null) {
            handler.removeMessages(HANDLER_KEY_DELAY);
            handler.removeCallbacksAndMessages(null);
        }
    }
}
