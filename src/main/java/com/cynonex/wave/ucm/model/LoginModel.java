/*
 * Drives a login for phone account 0 and reports every outcome as a numeric code plus message
 * through ICallBack.onMessage. loginAccount checks its inputs, normalises the server address and
 * asks HttpManager for a challenge. A successful reply registers the account through PhoneUtil and
 * starts an AccountStatusTimers countdown. That timer then either finishes the login in
 * AccountStatusImpl.onSuccess or rolls it back in onTimeOut, and a registerForbidden callback can
 * abort it first. The isRegisterAccount flag is shared between these paths, and onDestroy must be
 * called to unregister this listener from ManageListener.
 */
package com.cynonex.wave.ucm.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.wave.ucm.bean.CGILoginBean;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.common.AccountStatusTimers;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.LoginIMCommon;
import com.cynonex.wave.ucm.common.PhoneUtil;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.pwdenc.UcmPwdUtils;
import com.cynonex.wave.ucm.listener.ICallBack;
import com.cynonex.wave.ucm.listener.ILoginView;
import com.cynonex.wave.ucm.listener.IRegisterForbiddenCallBack;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.PermissionUtil;
import com.garnelio.common.Utils;
import com.garnelio.phone.manager.PhoneService;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel implements IRegisterForbiddenCallBack {

    private static final String TAG = "LoginModel";
    public static final boolean REMEMBER_PASSWORD = false;
    private final Context mContext;
    private final HttpManager mHttpManager;
    private final ICallBack mCallBack;
    private String mServer;
    private String mAccount;
    private String mPsd;

    private String mDialNumber;


    /**
     * The link fields are filled by clickLink and only read in AccountStatusImpl.onSuccess, which
     * copies them into the HomeActivity intent when mIsLink is true.
     */
    private boolean mIsLink = false;
    private String mConfNumber = "";
    private String mScheduleId = "";
    private String mBeforeAccount = "";
    private final AccountStatusTimers mStatusTimers;
    /**
     * Stays true for the two-argument constructor, which is SDK mode: permission and API-version
     * checks run there and no ILoginView is touched. The three-argument constructor clears it.
     */
    private boolean mIsSDK = true;

    private ILoginView mLoginView;

    /**
     * Registers this instance with ManageListener, so onDestroy must run to remove it again. The
     * status timer is tied to account index 0, matching the index used by every registration call
     * here.
     */
    public LoginModel(Context context, ICallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        mStatusTimers = new AccountStatusTimers(0, new AccountStatusImpl());
        ManageListener.instance().addRegisterForbidden(this);
        mHttpManager = HttpManager.instance(context);
    }

    public LoginModel(Context context, ICallBack callBack, ILoginView loginView) {
        this(context, callBack);
        mLoginView = loginView;
        mIsSDK = false;
    }

    public void loginAccount(String server, String account, String psd) {
        if (mIsSDK && !PermissionUtil.hasAudioPermission(mContext)) {
            mCallBack.onMessage(1002, "Please grant audio record permission!");
            return;
        }
        if (mIsSDK && !PermissionUtil.hasCameraPermission(mContext)) {
            mCallBack.onMessage(1003, "Please grant camera permission!");
            return;
        }
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(account) || TextUtils.isEmpty(psd)) {
            mCallBack.onMessage(-15, mContext.getString(R.string.code_15));
            return;
        }
        if (server.startsWith("http://")) {
            mCallBack.onMessage(1202, mContext.getString(R.string.uri_error));
            return;
        }
        mAccount = account;
        mPsd = psd;
        String serverFilter = Utils.replaceUrlSlash(server);
        IPResult ipResult = Utils.isIPServerNoPort(serverFilter);
        if (ipResult.ipTypeEnum == IPTypeEnum.DEFAULT) {
            mServer = serverFilter;
        } else {
            mServer = ipResult.getPortServer() + ":8090";
        }
        // ipResult is passed on so the error path can rebuild the address without the port.
        getChallenge(account, psd, ipResult);
    }

    private void getChallenge(String account, String psd, IPResult ipResult) {
        CGILoginBean cgiLoginBean = new CGILoginBean();
        cgiLoginBean.accountIndex = 0;
        cgiLoginBean.server = mServer;
        cgiLoginBean.user = account;
        cgiLoginBean.password = psd;
        mHttpManager.loginGetHAInfo(cgiLoginBean, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object data, int tag) {
                requestSuccess(data, tag);
            }

            @Override
            public void onRequestError(String errorMsg) {
                // Special handling applies only to "getChallenge" errors on IP-type servers; every
                // other failure is mapped by ErrorCode.errorBean.
                if (errorMsg != null && errorMsg.startsWith("getChallenge")) {
                    if (ipResult.ipTypeEnum != IPTypeEnum.DEFAULT) {
                        // When the network is down, 1001 is reported and no retry is made.
                        if (!NetWorkStatusHelper.isNetAvailable(mContext)) {
                            mCallBack.onMessage(1001, mContext.getString(R.string.tip_network_error));
                            return;
                        }
                        // Retry on the default port when the 8090 attempt fails
                        if (mServer.endsWith(":8090")) {
                            mServer = ipResult.getPortServer();
                            getChallenge(account, psd, ipResult);
                            return;
                        }else {
                            mCallBack.onMessage(1203,
                                    mContext.getString(R.string.forget_password_server_error));
                        }
                        return;
                    }
                }
                ErrorCode.ErrorBean errorBean = ErrorCode.errorBean(mContext);
                mCallBack.onMessage(errorBean.errorCode, errorBean.res);
            }
        });
    }

    /**
     * A response of 0 means data is a LoginEntity. For -68 and -37 data is a JSON string, and
     * other codes carry no data that is read here.
     */
    private void requestSuccess(Object data, int response) {
        if (response == 0) {
            LoginEntity loginData = (LoginEntity) data;
            if (mIsSDK && !WavePrivilegeHelper.supportSDK(0)) {
                mCallBack.onMessage(1207, mContext.getString(R.string.login_not_support_sdk));
                return;
            }
            if ("deny".equals(loginData.getSense())) {
                mCallBack.onMessage(1204, mContext.getString(R.string.acl_tip));
                return;
            }
            if(mIsSDK && needShowVersionError(loginData.getApi_version())) {
                mCallBack.onMessage(1207, mContext.getString(R.string.login_not_support_sdk));
                return;
            }
            SharePreferenceUtil.setFirstLogin(mContext, false);
            // The flag is set before registerAccount so that a registerForbidden callback arriving
            // during registration is acted on.
            isRegisterAccount = true;
            PhoneUtil.registerAccount(0, mContext, loginData, false);
            // From here the result arrives through AccountStatusImpl as either onSuccess or
            // onTimeOut.
            mStatusTimers.startTimer();
        } else if (response == -235 || response == -234) {
            mCallBack.onMessage(-234, mContext.getString(R.string.error_im_473));
        } else if (response == -148) {
            mCallBack.onMessage(-148, mContext.getString(R.string.code_148));
        } else if (response == -147) {
            mCallBack.onMessage(-147, mContext.getString(R.string.code_147));
        } else if (response == -139) {
            // Reported with the same code, 1204, as a "deny" sense in a successful reply.
            mCallBack.onMessage(1204, mContext.getString(R.string.acl_tip));
        } else if (response == -68 || response == -37) {
            String msg = (String) data;
            UCMLog.d(TAG, "response :" + msg);
            // An empty body ends the call without any callback.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean isSuspended = response == -68;
                String numStr = isSuspended ? "remain_time" : "remain_num";
                int num = jsonObject.optInt(numStr, 0);
                // A missing or zero count falls back to the generic -37 account error.
                if (num == 0) {
                    mCallBack.onMessage(-37, mContext.getString(R.string.error_account));
                    return;
                }
                if (isSuspended) {
                    if (num / 60 > 0) {
                        mCallBack.onMessage(1208, String.format(mContext.getString(R.string.code_68_min), num / 60));
                    } else {
                        mCallBack.onMessage(1208, String.format(mContext.getString(R.string.code_68_sec), num));
                    }
                } else {
                    mCallBack.onMessage(-37, String.format(mContext.getString(R.string.code_37), num));
                }
            } catch (JSONException e) {
                UCMLog.printErrorLog(TAG, "requestSuccess", e);
            }
        } else {
            mCallBack.onMessage(response, ErrorCode.getError(mContext, response));
        }
    }

    /**
     * Fills the form from one of three sources: link extras (no password), QR-code extras (with
     * password), or the stored server and account with a null password. Only the non-link paths
     * read auto_biometric; link mode keeps true.
     */
    public void clickLink(Intent intent) {
        mIsLink = intent.getBooleanExtra("isLink", false);
        mDialNumber = intent.getStringExtra("dialNumber");
        boolean isQRCode = false;
        String server = "";
        String account = "";
        String psd = "";
        boolean autoBiometricAuth = true;
        if (mIsLink) {
            String confNumber = intent.getStringExtra("confNumber");
            mConfNumber = confNumber;
            String schedule_id = intent.getStringExtra("schedule_id");
            mScheduleId = schedule_id;
            server = intent.getStringExtra("server");
            account = intent.getStringExtra("account");
            mBeforeAccount = account;
        } else {
            isQRCode = intent.getBooleanExtra("isQRCode", false);
            if (isQRCode) {
                server = intent.getStringExtra("server");
                account = intent.getStringExtra("account");
                psd = intent.getStringExtra("psd");
            } else {
                server = SharePreferenceUtil.getUCMServer(mContext);
                account = SharePreferenceUtil.getUCMAccount(mContext);
                psd = null;
            }
            autoBiometricAuth = intent.getBooleanExtra("auto_biometric", true);
        }
        boolean needToast = intent.getBooleanExtra("needToast", false);
        UCMLog.d(TAG, "needToast :" + needToast + ", autoBiometricAuth: " + autoBiometricAuth);
        if (needToast) {
            int errorCode = intent.getIntExtra("errorCode", -1);
            // Handler() binds to the calling thread's Looper. The 500 ms delay and the mIsSDK
            // guard mean only a view-mode instance shows the logout reason.
            new Handler().postDelayed(() -> {
                if (!mIsSDK) {
                    mLoginView.showLogout(ErrorCode.getLogoutContent(errorCode));
                }
            }, 500);
        }
        if (mLoginView != null) {
            mLoginView.updateInput(server, account, psd, isQRCode, needToast, autoBiometricAuth);
        }
    }

    /**
     * Called only from AccountStatusImpl.onSuccess, so credentials are persisted only after
     * registration has been confirmed.
     */
    private void saveLoginData() {
        SharePreferenceUtil.setUCMServer(mContext, mServer);
        SharePreferenceUtil.setUCMAccount(mContext, mAccount);
        UcmPwdUtils.setPwd(mContext, mPsd);
        mHttpManager.saveUserLoginData();
    }

    /**
     * Returns true only for API version 1.0 or 2.0, handing the view the matching label. Any other
     * number, or text that fails to parse (caught and logged), returns false.
     */
    private boolean needShowVersionError(String version) {
        try {
            double ver = Double.parseDouble(version);
            if (1.0 == ver || 2.0 == ver) {
                String versionS = 1.0 == ver ? "V1.0.3.x" : "V1.0.5.x";
                if (mLoginView != null) {
                    mLoginView.showVersionHigh(versionS);
                }
                return true;
            }
        } catch (Exception e) {
            UCMLog.printErrorLog(TAG, "needShowVersionError", e);
        }
        return false;
    }

    /**
     * True from registerAccount until success, timeout, cancel or a forbidden notice.
     * registerForbidden ignores events while it is false.
     */
    private boolean isRegisterAccount = false;

    /**
     * Cancels pending HTTP work, removes account 0 and stops the timer, so neither timer callback
     * should follow.
     */
    public void cancelLogin() {
        mHttpManager.cancel();
        PhoneUtil.removeAccount(0, mContext);
        isRegisterAccount = false;
        mStatusTimers.stopTimer();
    }

    public enum IPTypeEnum {
        DEFAULT, IPV4, IPV6, IPV6_1
    }

    public static class IPResult {
        public IPTypeEnum ipTypeEnum;
        public String server;

        public IPResult(IPTypeEnum ipTypeEnum, String server) {
            this.ipTypeEnum = ipTypeEnum;
            this.server = server;
        }

        public String getPortServer() {
            switch (ipTypeEnum) {
                case IPV4:
                    return "https://" + server;
                case IPV6:
                case IPV6_1:
                    return "https://[" + server + "]";
            }
            return null;
        }
    }

    @Override
    public void registerForbidden(int accountIndex) {
        if (accountIndex == 0 && isRegisterAccount) {
            mStatusTimers.stopTimer();
            PhoneUtil.removeAccount(0, mContext);
            mCallBack.onMessage(1206, mContext.getString(R.string.register_forbidden));
        }
    }

    /**
     * Stops the timer and unregisters from ManageListener; the constructor's registration is not
     * undone otherwise.
     */
    public void onDestroy() {
        mStatusTimers.stopTimer();
        ManageListener.instance().removeRegisterForbidden(this);
    }

    /**
     * Timer callbacks for account 0, which share the outer instance's fields.
     */
    private class AccountStatusImpl implements AccountStatusTimers.TimerInterface {

        @Override
        public void onSuccess() {
            // The flag is cleared first so a late registerForbidden no longer removes the account
            // that just succeeded.
            isRegisterAccount = false;
            saveLoginData();
            PhoneService.startForegroundService(mContext);
            Intent intent = null;
            UCMLog.d(TAG, "start HomeActivity");
            UCMLog.d(TAG, "start HomeActivity");
            if (!mIsSDK) {
                // In view mode the launching intent's action is forwarded. sessionId and
                // subMessageType are copied only when the extras contain "sessionId".
                intent = mLoginView.getFromIntent();
            }
            Intent intentTarget = new Intent(mContext, HomeActivity.class);
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                UCMLog.d(TAG, "action: " + intent.getAction());
                intentTarget.setAction(intent.getAction());
                if (bundle != null && bundle.containsKey("sessionId")) {
                    intentTarget.putExtra("sessionId",
                            intent.getLongExtra("sessionId", -1));
                    intentTarget.putExtra("subMessageType",
                            intent.getIntExtra("subMessageType", -1));
                }
            }
            if (!TextUtils.isEmpty(mDialNumber)) {
                intentTarget.putExtra("dial", true);
                intentTarget.putExtra("dialnumber", mDialNumber);
            }
            // Link logins forward the conference details and skip IM login; every other login
            // sends the delayed SIP IM step and logs into IM.
            if (mIsLink) {
                intentTarget.putExtra("isUri", true);
                intentTarget.putExtra("password", mPsd);
                intentTarget.putExtra("conf_number", mConfNumber);
                intentTarget.putExtra("schedule_id", mScheduleId);
                intentTarget.putExtra("account", mBeforeAccount);
            } else {
                SipIMConnectManager.instance().sendDelay();
                LoginIMCommon.loginIM(mContext);
            }
            // Code 0 signals success to the caller before the view, if any, opens HomeActivity.
            mCallBack.onMessage(0, "");
            if (!mIsSDK && mLoginView != null) {
                mLoginView.startHomeActivity(intentTarget);
            }
        }

        @Override
        public void onTimeOut() {
            // Undoes the registration and clears the flag before reporting 1205.
            PhoneUtil.removeAccount(0, mContext);
            isRegisterAccount = false;
            mCallBack.onMessage(1205, mContext.getString(R.string.register_timeout));
        }
    }
}
