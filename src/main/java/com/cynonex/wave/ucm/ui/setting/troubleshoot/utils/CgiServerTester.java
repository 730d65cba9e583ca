/*
 * Probes the CGI server with one HTTP request and reports the outcome to a listener on the main
 * thread. startTest resets all result fields, arms a 10 s timeout message and a 2 s allow-response
 * message on a main-looper Handler, then fires the request. Whichever comes first, the response or
 * the timeout, marks the run finished and fills in the result fields. The listener is called once,
 * and only after the run has finished and the 2 s minimum has passed. It then reads the outcome
 * through the getters.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;

public class CgiServerTester implements Handler.Callback {

    public static final String TAG = CgiServerTester.class.getSimpleName();

    /**
     * CGI request timeout
     */
    public static final int TIMEOUT = 10000;

    /**
     * minimum time before the result is delivered to the listener
     */
    public static final int ALLOW_RESP_TIME = 2000;

    public static final int ALLOW_DELAY_TIME = 2000;

    /**
     * sent when the test starts, delivered after ALLOW_RESP_TIME
     */
    private static final int MSG_ALLOW_RESP = 0x65;

    /**
     * timeout
     */
    private static final int MSG_CGI_TIMEOUT = 0x64;

    /**
     * Both timed messages are handled on the main thread, so the listener is also called there
     * whenever a timer message completes the gate.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

    private InnerListener mListener;

    /**
     * Set by the first response, by the timeout or by cancelTest; once true, further responses and
     * timeouts are ignored.
     */
    private boolean mFinished;

    /**
     * whether the result may be delivered to the listener
     */
    private boolean mAllowResp;

    /**
     * True when the timeout message fired first, or when a response took at least TIMEOUT ms.
     */
    private boolean mTimeout;

    private boolean mSuccess;

    private int mCode;

    /**
     * how much time is used to request
     */
    private long mRequestTime;


    public CgiServerTester() {

    }


    public void setListener(InnerListener l) {
        mListener = l;
    }

    public boolean isTimeout() {
        return mTimeout;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getCode() {
        return mCode;
    }

    public long getRequestTime() {
        return mRequestTime;
    }

    /**
     * Removing any queued messages before re-sending keeps timers left over from an earlier run
     * from finishing this one early. The start time is captured before the request so that
     * mRequestTime covers the full round trip.
     */
    public void startTest() {
        long startTime = SystemClock.elapsedRealtime();
        mFinished = false;
        mAllowResp = false;
        mTimeout = false;
        mSuccess = false;
        mCode = 0;
        mRequestTime = 0;
        mHandler.removeMessages(MSG_CGI_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_CGI_TIMEOUT, TIMEOUT);
        mHandler.removeMessages(MSG_ALLOW_RESP);
        mHandler.sendEmptyMessageDelayed(MSG_ALLOW_RESP, ALLOW_RESP_TIME);
        UCMLog.i(TAG, "startTest: ");
        // The error path reports code -1 with success false, so a code of -1 marks a failed
        // request.
        HttpManager.instance(UCMConfig.instance().getAppContext())
                .getInfoWithoutCookie(0, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String err) {
                        onRequestResponse(-1, false, startTime);
                    }

                    @Override
                    public void onRequestSuccess(Object result, int what) {
                        onRequestResponse(what, true, startTime);
                    }
                });
    }

    /**
     * Drops the listener so nothing is delivered. Timers already queued still run, but they find
     * no listener.
     */
    public void cancelTest() {
        UCMLog.i(TAG, "cancelTest: ");
        mFinished = true;
        mListener = null;
    }

    /**
     * The first of response or timeout wins. For example, a response after 3000 ms sets mFinished
     * and mRequestTime of about 3000, then passes the gate at once because the 2000 ms message has
     * already run. A response after 12000 ms is ignored, because the 10000 ms timeout already
     * finished the run.
     */
    private void onRequestResponse(int code, boolean success, long startTime) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        UCMLog.i(TAG, "onRequestResponse: code: " + code + ", success: " + success + ", startTime: " + startTime);
        mHandler.removeMessages(MSG_CGI_TIMEOUT);
        mCode = code;
        mSuccess = success;
        mRequestTime = SystemClock.elapsedRealtime() - startTime;
        // Covers a response that arrives at or past 10000 ms before the timeout message has been
        // handled.
        mTimeout = mRequestTime >= TIMEOUT;
        onCgiServerResult();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_CGI_TIMEOUT) {
            if (!mFinished) {
                UCMLog.i(TAG, "timeout: ");
                mFinished = true;
                mTimeout = true;
                onCgiServerResult();
            }
        } else if (msg.what == MSG_ALLOW_RESP) {
            mAllowResp = true;
            onCgiServerResult();
        }
        return true;
    }

    /**
     * Both conditions must hold. A response at 500 ms sets mFinished, but mAllowResp stays false
     * until the 2000 ms message arrives and calls this again. Clearing mListener afterwards
     * ensures at most one call per setListener.
     */
    private void onCgiServerResult() {
        if (!mFinished) {
            return;
        }
        if (!mAllowResp) {
            return;
        }
        InnerListener l = mListener;
        if (l != null) {
            l.onCgiServerResult();
            mListener = null;
        }
    }

    /**
     * Carries no data; the listener reads the getters for the result.
     */
    public interface InnerListener {
        void onCgiServerResult();
    }
}
