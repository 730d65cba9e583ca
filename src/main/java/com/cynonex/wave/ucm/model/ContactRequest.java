/*
 * Throttles fetching the company contact list. getAccounts starts at most one HttpManager request
 * at a time and refuses calls made within 3 seconds of the last start or finish. The flag and
 * timestamp are static, so every caller shares them. A request pending for 10 seconds or more no
 * longer blocks new ones.
 */
package com.cynonex.wave.ucm.model;

import android.content.Context;
import android.util.Log;

import com.cynonex.wave.ucm.model.view.IContactView;
import com.cynonex.wave.ucm.network.HttpManager;

public class ContactRequest {
    private static final String TAG = ContactRequest.class.getSimpleName();
    private static ContactRequest instance;
    /**
     * True from request start until either result callback returns.
     */
    private static volatile boolean isRequest = false;
    /**
     * Time of the last request start or finish; 0 disables the 3-second check.
     */
    private static long millis = 0l;

    private ContactRequest() {
    }

    public static ContactRequest newInstance() {
        if (instance == null) {
            instance = new ContactRequest();
            synchronized (ContactRequest.class) {
                if (instance == null) {
                    instance = new ContactRequest();
                }
            }
        }
        return instance;
    }

    public void getAccounts(final Context context, final IContactView iContactView, final HttpManager.ObjectRequestResult callback) {
        // The timeout check runs first, so a stale flag is cleared before the busy test. For
        // example, a request finishing at t rejects a call at t+2 s, since 2000 < 3000, but allows
        // one at t+3 s.
        checkTimeOut();
        if (isRequest || isFrequently()) {
            Log.i(TAG, "hi body! I'm trying. you can a little sleep ");
            return;
        }
        if (iContactView != null) {
            iContactView.onPrepare(true);
        }
        isRequest = true;
        millis = System.currentTimeMillis();
        Log.i(TAG, "request ucm accounts");
        // The caller's callback runs before the flag is reset, so a getAccounts call made from
        // inside it is dropped.
        HttpManager.instance(context).getContactList(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                if (callback != null) {
                    callback.onRequestError(error);
                }
                isRequest = false;
                millis = System.currentTimeMillis();
            }

            @Override
            public void onRequestSuccess(Object object, int errorCode) {
                if (callback != null) {
                    callback.onRequestSuccess(object, errorCode);
                }
                isRequest = false;
                millis = System.currentTimeMillis();
            }
        });
    }

    // Resets a pending request flag once it has been stuck for 10 seconds.
    private void checkTimeOut() {
        // Because millis starts at 0, the first call always passes this check and resets state.
        final long limit = 10 * 1000;
        final long gap = System.currentTimeMillis() - millis;
        if (gap >= limit) {
            isRequest = false;
            millis = 0l;
        }
    }

    private boolean isFrequently() {
        long limit = 3 * 1000;
        return millis > 0 && System.currentTimeMillis() - millis < limit;
    }
}
