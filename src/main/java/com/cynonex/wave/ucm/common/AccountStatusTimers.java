/*
 * Polls once a second whether the given account has registered, and reports onSuccess as soon as
 * it has or onTimeOut when the check budget runs out. startTimer posts the first check at once,
 * and each run posts itself again while the account is still unregistered. stopTimer clears the
 * running flag, the pending run and the counter, so the same object can be started again.
 */
package com.cynonex.wave.ucm.common;

import android.os.Handler;

import com.cynonex.wave.ucm.account.AccountService;

public class AccountStatusTimers extends Handler {

    private static final String TAG = "AccountStatusTimers";

    /**
     * With the first run at 0 s, runs 1 to 30 check registration up to 29 s, and the 31st run, at
     * about 30 s, times out without checking again.
     */
    private static final int MAX_TIME_SECONDS = 30;

    private boolean mIsStart = false;
    private int mTimes = 0;
    private final TimerInterface mTimerInterface;

    private final int mAccount;

    public AccountStatusTimers(int account, TimerInterface timerInterface) {
        this.mTimerInterface = timerInterface;
        this.mAccount = account;
    }

    public interface TimerInterface {

        void onTimeOut();

        void onSuccess();

    }

    /**
     * Ignored while running, so repeated calls never start a second polling chain.
     */
    public void startTimer() {
        if (mIsStart) {
            return;
        }
        mTimes = 0;
        mIsStart = true;
        post(mRunnable);
        UCMLog.i(TAG, " start Timer ");
    }

    public void stopTimer() {
        UCMLog.d(TAG, "stopUpdateJoin");
        mIsStart = false;
        removeCallbacks(mRunnable);
        mTimes = 0;
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsStart) {
                mTimes++;
                if (mTimes > MAX_TIME_SECONDS) {
                    UCMLog.d(TAG, "MAX========");
                    // The timer is stopped before the callback, so the callback may call
                    // startTimer again without the running flag rejecting it.
                    stopTimer();
                    mTimerInterface.onTimeOut();
                } else {
                    if (!AccountService.isRegister(mAccount)) {
                        postDelayed(mRunnable, 1000);
                    }else {
                        stopTimer();
                        mTimerInterface.onSuccess();
                    }
                }
            }

        }
    };

}
