/*
 * Handles the HA info result from one server among those queried by
 * HAHelper.getInfoWithInActiveServer. All handlers share a countdown and a success flag. The first
 * result with code 0 passes its server and HAInfoBean to onSuccess, and the error fires only after
 * every request fails. Unlike the connectivity handler, its callback is final, it cannot be
 * detached, and it cancels no other request.
 */
package com.cynonex.wave.ucm.ha.impl;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ha.listener.IInfoCallBack;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.entity.HAInfoBean;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class InActiveServersInfoRequestResultImpl implements HttpManager.ObjectRequestResult {

    private static final String TAG = "InActiveServersInfoRequestResultImpl";
    private final AtomicInteger totalCount;

    private final IInfoCallBack callBack;
    private final AtomicBoolean isSuccess;
    private final String server;

    public InActiveServersInfoRequestResultImpl(String server, AtomicInteger atomicInt, AtomicBoolean isSuccess, IInfoCallBack callBack) {
        this.server = server;
        this.totalCount = atomicInt;
        this.isSuccess = isSuccess;
        this.callBack = callBack;
    }

    @Override
    public void onRequestError(String msg) {
        UCMLog.d(TAG, "error for server " + server + ": " + msg);
        // After a success, errors are not counted.
        if (isSuccess.get()){
            UCMLog.d(TAG, "has success , onRequestError current server:" + server);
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
        if (requestCode == 0) {
            // Only the handler that flips the flag reports, so racing successes produce one
            // onSuccess.
            if (!isSuccess.compareAndSet(false, true)) {
                UCMLog.d(TAG, "has success , onRequestSuccess current server:" + server);
                return;
            }
            // The cast throws ClassCastException for any other type. A null object is passed
            // through as null.
            HAInfoBean infoBean = (HAInfoBean) object;
            callBack.onSuccess(server, infoBean);
            UCMLog.d(TAG, "success for server :" + server);
        } else {
            // A non-zero request code counts as a failure, the same as onRequestError.
            decrementCount();
        }

    }

    private void decrementCount() {
        // The decrement and the read happen in one atomic step, so only the call that reaches zero
        // with no success reports the error.
        if (totalCount.decrementAndGet() == 0 && !isSuccess.get()) {
            callBack.error("all server cannot connect!");
        }
    }
}
