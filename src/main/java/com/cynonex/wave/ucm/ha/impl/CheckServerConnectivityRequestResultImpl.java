/*
 * Handles the result of one connectivity check within a group started together. All handlers in
 * the group share a countdown and a success flag. The first result with code 0 wins: it cancels
 * the remaining checks and passes the server value to updateServer. The error is reported only
 * when every check fails, and removeCallBack makes this handler drop its results.
 */
package com.cynonex.wave.ucm.ha.impl;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ha.listener.IHAInfoCallBack;
import com.cynonex.wave.ucm.network.HttpManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckServerConnectivityRequestResultImpl implements HttpManager.ObjectRequestResult {

    private static final String TAG = "CheckServerConnectivityRequestResultImpl";
    private final AtomicInteger totalCount;

    /**
     * Not final because removeCallBack clears it, so both result methods check it before doing
     * anything.
     */
    private IHAInfoCallBack callBack;
    private final AtomicBoolean isSuccess;
    private final String server;

    public CheckServerConnectivityRequestResultImpl(String server, AtomicInteger atomicInt, AtomicBoolean isSuccess,  IHAInfoCallBack callBack) {
        this.server = server;
        this.totalCount = atomicInt;
        this.isSuccess = isSuccess;
        this.callBack = callBack;
    }

    @Override
    public void onRequestError(String msg) {
        UCMLog.d(TAG, "error for server " + server + ": " + msg);
        // Once another server has won, later errors are ignored and not counted.
        if (isSuccess.get()){
            UCMLog.d(TAG, "has success , onRequestError current server:" + server);
            return;
        }
        // A detached handler neither counts down nor reports.
        if (callBack == null) {
            return;
        }
        decrementCount();
    }

    @Override
    public void onRequestSuccess(Object object, int requestCode) {
        if (isSuccess.get()){
            UCMLog.d(TAG, "has success , onRequestSuccess current server:" + server);
            return;
        }
        if (callBack == null) {
            return;
        }

        // A non-zero request code counts as a failure, the same as onRequestError.
        if (requestCode == 0) {
            // When two successes race, only the one that flips the flag goes on to cancel the
            // other checks and report.
            if (!isSuccess.compareAndSet(false, true)) {
                return;
            }
            HttpManager.instance(UCMConfig.instance().getAppContext()).cancelCheckHASever();
            UCMLog.d(TAG, "last server:" + object);
            // String.valueOf turns a null object into the text "null".
            callBack.updateServer(String.valueOf(object));
        } else {
            decrementCount();
        }

    }

    /**
     * The error fires only on the call that brings the count to zero with no success. The decrement
     * and read are one atomic step, so only one thread sees zero.
     */
    private void decrementCount() {
        if (totalCount.decrementAndGet() == 0 && !isSuccess.get()) {
            callBack.error("all server cannot connect!");
        }
    }

    public void removeCallBack() {
        callBack = null;
    }
}
