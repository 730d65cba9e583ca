/*
 * Adapts raw byte-count progress into three kinds of Handler messages: a start message once,
 * progress messages at most every INTERVAL milliseconds, and a finish message when done is true.
 * UIHandler receives them through ProgressHandler and forwards them to onUIStart, onUIProgress and
 * onUIFinish. Subclasses must implement onUIProgress, while the other two do nothing by default.
 * isFirst and millis persist across calls on one instance.
 */
package com.cynonex.im.sdk.fileload.listener.impl;

import android.os.Handler;
import android.os.Message;

import com.cynonex.im.sdk.fileload.listener.ProgressListener;

public abstract class UIProgressListener implements ProgressListener {
    private static final long INTERVAL = 200;

    private long millis;

    /**
     * Set on the first onProgress call, so the start message (what 2) is sent only once per
     * instance.
     */
    private boolean isFirst = false;
    //将消息发送到Handler中
    private final Handler mHandler = new UIHandler(this);

    //静态内部类，避免内存泄漏
    private static class UIHandler extends ProgressHandler {
        public UIHandler(UIProgressListener progressListener) {
            super(progressListener);
        }

        /**
         * Each forwarder skips the call when the listener it is given is null.
         */
        @Override
        public void start(UIProgressListener progressListener, long progress, long total, boolean done) {
            if (progressListener != null) {
                progressListener.onUIStart(progress, total, done);
            }
        }

        @Override
        public void progress(UIProgressListener progressListener, long progress, long total, boolean done) {
            if (progressListener != null) {
                progressListener.onUIProgress(progress, total, done);
            }
        }

        @Override
        public void finish(UIProgressListener progressListener, long progress, long total, boolean done) {
            if (progressListener != null) {
                progressListener.onUIFinish(progress, total, done);
            }
        }
    }

    @Override
    public void onProgress(long progress, long total, boolean done) {

        if (!isFirst) {
            isFirst = true;
            Message msg = Message.obtain();
            msg.obj = new ProgressHandler.ProgressModel(progress, total, done);
            msg.what = 2;
            //发送
            mHandler.sendMessage(msg);
        }

        //正常回调
        Message msg = Message.obtain();
        msg.obj = new ProgressHandler.ProgressModel(progress, total, done);
        msg.what = 1;
        long mills = System.currentTimeMillis();
        // Example: calls at 0, 150 and 250 ms send progress messages at 0 and 250 only.
        if (millis == 0 || mills -millis >= INTERVAL) {
            //发送
            mHandler.sendMessage(msg);
            millis = System.currentTimeMillis();
        }


        // The finish message (what 3) is sent regardless of the throttle, so completion is not
        // dropped.
        if (done) {
            //完成监听
            Message message = Message.obtain();
            message.obj = new ProgressHandler.ProgressModel(progress, total, done);
            message.what = 3;
            mHandler.sendMessage(message);
        }
    }

    //开始下载，UI线程回调
    public void onUIStart(long progress, long total, boolean done) {

    }

    //结束下载，UI线程回调
    public void onUIFinish(long progress, long total, boolean done) {

    }

    //进度回调，UI线程回调
    public abstract void onUIProgress(long progress, long total, boolean done);

}
