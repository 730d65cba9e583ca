/*
 * A process-wide singleton that turns a voice-assistant call request into a callback carrying the
 * number to dial, moving through a chain of checks driven by listener events. startCall shows a
 * loading dialog and arms a 30-second timeout. An all-digit value goes straight to the ping check,
 * while a name first waits for local contacts and then must match exactly one search result. After
 * the ping check on account 0 it waits for account 0 to register, then reports success; a failed
 * match, the timeout or cancelling the dialog reports failure. mCheckStatus tells the listener
 * callbacks which step is pending.
 */
package com.cynonex.wave.ucm.voiceassistant;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.OnLocalContactFirstLoadedListener;
import com.cynonex.wave.ucm.contact.component.LocalContactFirstLoadHelper;
import com.cynonex.wave.ucm.listener.IAccountRegisterListener;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.call.DialerData;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponent;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.task.search.SearchTask;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @apiNote : Phone call with voice assistant
 * <p>
 * 1、Receive a request from the outside to make a phone call
 * 2、Distinguish whether it is a number or a name
 * 3、check local conditions at the same time
 * 4、return the number to the caller to place the call
 */
public class CallByVoiceAssistantHelper implements OnLocalContactFirstLoadedListener, PingManage.IRefreshLogin, IAccountRegisterListener {

    private static final String TAG = "CallByVoiceAssistantHelper";

    /**
     * Timeout in milliseconds, 30 seconds.
     */
    private static final int TIME_CALL_TIMEOUT = 30 * 1000;

    private static final int MSG_CALL_TIMEOUT = 0;

    /**
     * Held weakly so a pending request does not keep the Activity alive.
     */
    private WeakReference<Activity> mActivity;

    private final Context mContext;

    /**
     * True from showLoading until stopCall; it blocks a second startCall and gates every result
     * callback.
     */
    private final AtomicBoolean mIsStart = new AtomicBoolean(false);

    /**
     * The asynchronous step the run is waiting on; each listener callback acts only when this
     * matches its step.
     */
    private CheckStatus mCheckStatus = CheckStatus.STATUS_DEFAULT;

    private CallByVoiceAssistantEntity mCallByVoiceAssistantEntity = null;

    private UCMLoading mLoading;

    private IVoiceAssistantResult mCallBack;

    /**
     * Incremented by each stopCall; checkName captures it so search results from an ended run are
     * dropped.
     */
    private volatile int mRequestId = 0;

    private final SearchTask.OnResultCallback mSearchTask = new SearchTask.OnResultCallback() {

        /**
         * Return the condition of searching, then check the count whether is only one
         * @param result result
         */
        @Override
        public void onResult(Result result) {
            List<DialerData> dataList = new ArrayList<>();
            List<UCMContactAccount> ucmContactAccountList = result.getSearchAccounts();
            List<UCMContactInfo> ucmContactInfoList = result.getSearchContacts();
            for (UCMContactAccount ucmContactAccount : ucmContactAccountList) {
                dataList.add(DialerData.create(mContext, ucmContactAccount));
            }
            for (UCMContactInfo ucmContactInfo : ucmContactInfoList) {
                dataList.add(DialerData.create(mContext, ucmContactInfo));
            }
            // Accounts and contacts are merged, and only exactly one match continues; setting
            // searchNumber makes getNumber return it. Zero or several matches report failure.
            if (dataList.size() == 1) {
                DialerData data = dataList.get(0);
                mCallByVoiceAssistantEntity.searchNumber = data.getNumber();
                checkPing();
            } else {
                UCMLog.d(TAG, "Need to set value to dial pad : " + dataList.size());
                callBack(false);
            }
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            // After normal dispatch, the timeout message shows a failure toast and ends the run as
            // failed.
            super.dispatchMessage(msg);
            if (msg.what == MSG_CALL_TIMEOUT) {
                UCMLog.d(TAG, "MSG_CALL_TIMEOUT");
                Toast.makeText(mContext, UCMConfig.instance().getLanguageContext().getString(R.string.operated_fail), Toast.LENGTH_LONG).show();
                callBack(false);
            }
        }
    };


    private CallByVoiceAssistantHelper() {
        mContext = UCMConfig.instance().getAppContext();
    }

    private static volatile CallByVoiceAssistantHelper mInstance;

    /**
     * Double-checked locking; mInstance is volatile so a fully built instance is seen across
     * threads.
     */
    public static CallByVoiceAssistantHelper instance() {
        if (mInstance == null) {
            synchronized (CallByVoiceAssistantHelper.class) {
                if (mInstance == null) {
                    mInstance = new CallByVoiceAssistantHelper();
                }
            }
        }
        return mInstance;
    }


    /**
     * Fixed sample request with a name value and video on, used by test.
     */
    public CallByVoiceAssistantEntity getTestEntity() {
        CallByVoiceAssistantEntity callByVoiceAssistantEntity = new CallByVoiceAssistantEntity();
        callByVoiceAssistantEntity.extraValue = "tutu";
        callByVoiceAssistantEntity.isVideo = true;

        return callByVoiceAssistantEntity;
    }

    public void test(Activity activity, IVoiceAssistantResult callBack) {
        startCall(activity, getTestEntity(), callBack);
    }

    /**
     * If the check is successful, return the call parameters to start the audio and video call
     * @param activity context
     * @param callByVoiceAssistantEntity call params
     * @param callBack call back
     */
    public void startCall(Activity activity, CallByVoiceAssistantEntity callByVoiceAssistantEntity, IVoiceAssistantResult callBack) {
        UCMLog.d(TAG, "startCall------");
        // A request that arrives while one is running is ignored, and its callback is never
        // invoked.
        if (mIsStart.get()) {
            UCMLog.d(TAG, "startCall isStarted");
            return;
        }
        // When the line limit is reached, a toast is shown and the request ends before any loading
        // dialog or callback.
        if(LineStatusBase.instance().isMaxLine()){
            Toast.makeText(mContext, String.format(UCMConfig.instance().getLanguageContext().getString(R.string.multi_line_max_lines_tips), Integer.valueOf(6)), Toast.LENGTH_LONG).show();
            return;
        }
        // mActivity must be set before showLoading, which reads it and also sets mIsStart and the
        // timeout.
        mActivity = new WeakReference<>(activity);
        showLoading();
        this.mCallByVoiceAssistantEntity = callByVoiceAssistantEntity;
        this.mCallBack = callBack;
        // Only digits count as a number: "1001" skips the search, while "tutu" is searched as a
        // name.
        if (callByVoiceAssistantEntity.extraValue.matches("^[0-9]+$")) {
            checkPing();
        } else {
            boolean contactLoaded = LocalContactFirstLoadHelper.getInstance().isContactLoaded();
            UCMLog.d(TAG, "contactLoaded:" + contactLoaded);
            if (contactLoaded) {
                checkName();
            } else {
                // Contacts are not loaded yet, so the run parks in STATUS_CONTACTS until
                // onContactLoaded resumes it.
                mCheckStatus = CheckStatus.STATUS_CONTACTS;
                LocalContactFirstLoadHelper.getInstance().addListener(this);
            }
        }

    }

    /**
     * check the value from voice assistant on local contact/ldap/account
     */
    private void checkName() {
        UCMLog.d(TAG, "checkName");
        // The captured id is compared when the result arrives, so a result that comes after
        // stopCall is ignored.
        final int requestId = mRequestId;
        new SearchComponent(mContext)
                .setOnResultCallback(new SearchTask.OnResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        if (requestId == mRequestId && mIsStart.get()) {
                            mSearchTask.onResult(result);
                        } else {
                            UCMLog.d(TAG, "ignore search result of ended request");
                        }
                    }
                })
                .search(mCallByVoiceAssistantEntity.extraValue,
                        SearchRule.newBuilder()
                                .searchUCMAccount(true)
                                .searchLdapAccount(true)
                                .searchPhoneContact(true)
                                .searchPersonalContact(true)
                                .searchMultiNumbers(true)
                                .searchT9Rule(true)
                                .build()
                );
    }


    private void checkPing() {
        // The status is set before the listener is added, so a refreshLogin arriving in between
        // still advances. If account 0 can already log in, the run continues at once.
        mCheckStatus = CheckStatus.STATUS_PING;
        PingManage.instance(mContext).addRefreshLogin(this);
        if (PingManage.instance(mContext).canReLogin(0)) {
            pingSuccess();
        }
    }

    private void pingSuccess() {
        UCMLog.d(TAG, "ping success !");
        mCheckStatus = CheckStatus.STATUS_REGISTER;
        // Removing the listener stops later refreshes from restarting the registration step.
        PingManage.instance(mContext).removeRefreshLogin(this);
        checkAccountRegister();
    }

    private void checkAccountRegister() {
        // The listener is added before the immediate check; if account 0 is already registered the
        // run proceeds now, otherwise onAccountStatus retries.
        ManageListener.instance().addAccountRegisterListener(this);
        onRegister();
    }

    private void doCall() {
        // Reports success only if the run was not stopped meanwhile.
        if (mIsStart.get()) {
            UCMLog.d(TAG, "doCall : " + mCallByVoiceAssistantEntity.getNumber());
            callBack(true);
        } else {
            UCMLog.d(TAG, "no need call");
        }
    }

    private void onRegister() {
        UCMLog.d(TAG, "onRegister");
        if (AccountService.isRegister(0)) {
            UCMLog.d(TAG, "onRegister success");
            // Unregisters before doCall so later status events do not report a second time.
            ManageListener.instance().removeAccountRegisterListener(this);
            doCall();
        }
    }

    private void showLoading() {
        // The dialog is shown only for a live Activity, and cancelling it reports failure. The
        // timeout is armed either way.
        Activity activity = mActivity.get();
        if (activity != null && !activity.isDestroyed()) {
            UCMLog.d(TAG, "showLoading--");
            mLoading = new UCMLoading(activity, dialog -> callBack(false));
            mLoading.show();
        }
        UCMLog.d(TAG, "showLoading");
        mCheckStatus = CheckStatus.STATUS_DEFAULT;
        mIsStart.set(true);
        mHandler.sendEmptyMessageDelayed(MSG_CALL_TIMEOUT, TIME_CALL_TIMEOUT);
    }

    /**
     * On success (isOutCall true) the loading dialog is left showing, since callBack hands it to
     * the receiver; on failure it is dismissed here.
     */
    public void stopCall(boolean isOutCall) {
        UCMLog.d(TAG, "stopCall---------");
        // Bumping the id invalidates any search still in flight.
        mRequestId++;
        mIsStart.set(false);
        mHandler.removeMessages(MSG_CALL_TIMEOUT);
        mCheckStatus = CheckStatus.STATUS_DEFAULT;
        if (!isOutCall) {
            if (mLoading != null && mLoading.isShowing()) {
                mLoading.dismiss();
            }
        }
    }

    @Override
    public void onContactLoaded() {
        UCMLog.d(TAG, "onContactLoaded");
        // Acts only if this run parked waiting for contacts.
        if (mCheckStatus == CheckStatus.STATUS_CONTACTS) {
            UCMLog.d(TAG, "onContactLoaded mCheckStatus");
            checkName();
        }
    }

    /**
     * Reports at most once per run, because mIsStart is checked first and stopCall then clears it.
     * The dialog is passed only on success, otherwise null.
     */
    private void callBack(boolean isOutCall) {

        if (mIsStart.get() && mCallBack != null) {
            UCMLog.d(TAG, "call back :" + (isOutCall ? mLoading : null));
            mCallBack.onResult(isOutCall, mCallByVoiceAssistantEntity.getNumber(), isOutCall ? mLoading : null);
        }
        stopCall(isOutCall);
    }

    public boolean isStart() {
        return mIsStart.get();
    }

    @Override
    public void refreshLogin(int accountIndex) {
        // Only account 0 counts, and only while the run waits on the ping step.
        if (accountIndex == 0 && mCheckStatus == CheckStatus.STATUS_PING) {
            pingSuccess();
        }
    }

    @Override
    public void onAccountStatus(int accountIndex) {
        // Only registration events for account 0 during the register step trigger another check.
        if (mCheckStatus == CheckStatus.STATUS_REGISTER
                && accountIndex == 0) {
            onRegister();
        }
    }

}
