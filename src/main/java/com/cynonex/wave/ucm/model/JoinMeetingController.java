/*
 * Drives joining a conference from a meeting link or a bare meeting number, and reports each
 * outcome to the ICallBack listener as a numeric code and message. joinMeeting checks permissions,
 * parses the link into mURLArray and mServer, then branches. A numeric input while signed in dials
 * the number directly. A link on the signed-in user's own server goes through checkPingSuccess and
 * account index 0. Any other link authenticates, logs in and registers a temporary account at
 * index 1 before dialing. Progress crosses asynchronous HTTP callbacks and two AccountStatusTimers
 * through shared fields such as mURLArray, mServer, mWaitPingType and mIsWaitRegister, so each
 * join overwrites the previous one's state; onDestroy must be called to stop the timers and
 * unregister from PingManage.
 */
package com.cynonex.wave.ucm.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.bean.CGILoginBean;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.bean.json.MeetingPreparationsEntity;
import com.cynonex.wave.ucm.bean.json.MultimediaConferenceExtenEntity;
import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.AccountStatusTimers;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.Base64Util;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.DialCommon;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.LinkAuth;
import com.cynonex.wave.ucm.common.LinkAuthCommon;
import com.cynonex.wave.ucm.common.LoginIMCommon;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.PhoneUtil;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.ICallBack;
import com.cynonex.wave.ucm.listener.IJoinMeetingView;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wave.ucm.ui.phone.video.RTPManager;
import com.cynonex.wave.ucm.view.dialog.BottomAlertDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.SDKDialUtils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PingManage.IRefreshLogin so refreshLogin is called back after a re-login attempt;
 * mWaitPingType decides which interrupted step that callback resumes.
 */
public class JoinMeetingController implements PingManage.IRefreshLogin
{
    private static final String TAG = "JoinMeetingController";
    private final Context mContext;
    private String mMeetingPassword;
    /**
     * Filled from the link authentication result and copied into mCallInfo.needWait when the link
     * account registers.
     */
    private boolean mWaitHost = false;
    /**
     * mFullName is the name passed to joinMeeting; it is used as the SDK caller name, in the retry
     * cache and as the saved join name. mFullNameStr is set just before getHttpServer and is the
     * value validated in joinByLink and sent at login.
     */
    private String mFullName, mFullNameStr;
    /**
     * Created lazily by showLoading and reused; when the user cancels it, cancelLoading runs and
     * aborts the pending requests and timers.
     */
    private UCMLoading mLoading;
    private final ICallBack mSDKListener;
    /**
     * mServer is the authority (host) of the parsed link and is assigned only when isErrorInputUri
     * accepts the link; mSubject comes from link authentication.
     */
    private String mServer, mSubject;
    /**
     * Reused across joins: onConferenceExtenSuccess sets its connect type and number, and
     * LinkAccountStatusImpl.onSuccess adds the subject and host flags before dialing.
     */
    private final UCMConfig.CallInfo mCallInfo = new
            UCMConfig.CallInfo();
    /**
     * mIsHostExist, mIsHost and mAssistantPrefix are set per join; isLivechatMeeting is set only
     * through setLivechatMeeting and copied into the dial bean.
     */
    private boolean mIsHostExist = false, mAssistantPrefix = false, mIsHost = false, isLivechatMeeting;
    private IJoinMeetingView mViewCallBack;

    /**
     * Holds the current link or meeting number; starts empty and is replaced by joinMeeting and
     * updateURL.
     */
    private String mURL = "";

    /**
     * True for the two-argument constructor. In that mode an empty URL is rejected, a user-account
     * link dials through dialConfNumber rather than the ping flow, and the version check is
     * skipped.
     */
    private boolean mIsSDK = true;
    private boolean mIsVideoCall;
    /**
     * mCanJoinDirect : When it is true, the busy lines are checked before
     * joining and the user is asked to end them. It is set to false once
     * the user has agreed to end the other calls.
     * */
    private boolean mCanJoinDirect = true;
    /**
     * Passed on when dialing with a channel id and kept in the retry cache; the shorter
     * joinMeeting overloads pass null.
     */
    private String mReplaceChannelID;

    /**
     * Builds the link-account timer (index 1) and the user-account timer (index 0), whose
     * callbacks continue the join once registration succeeds or times out.
     */
    public JoinMeetingController(Context context, ICallBack listener)
    {
        mContext = context;
        mSDKListener = listener;
        mLinkAccountStatusTimers = new AccountStatusTimers(1, new LinkAccountStatusImpl());
        mUserAccountStatusTimers = new AccountStatusTimers(0, new UserAccountStatusImpl());
        // Registration is undone only in onDestroy, so every instance must be destroyed to stop
        // receiving refreshLogin.
        PingManage.instance(mContext).addRefreshLogin(this);
    }

    /**
     * App-side constructor: clears mIsSDK and keeps the view callback used for dialogs, URL
     * updates and the login prompt.
     */
    public JoinMeetingController(Context mContext, ICallBack listener, IJoinMeetingView viewCallback)
    {
        this(mContext, listener);
        this.mIsSDK = false;
        this.mViewCallBack = viewCallback;
    }

    /**
     * Segments after "#/" split on "/", filled by isErrorInputUri. Index 1 is the account or
     * "anonymous", 2 the conference number and 3 the schedule id; 4 is compared with "0" in
     * onclickLink, and 6 holds the identification. At least five segments are required.
     */
    private String mURLArray[];
    /**
     * Base64-decoded related_info query parameter of the link, or null or empty when the link has
     * none.
     */
    private String mRelatedInfo;
    /**
     * The join_meeting query parameter of the link, passed unchanged to both authentication
     * helpers.
     */
    private String mJoinMeetingValue;
    /**
     * When true and exactly one line is busy, joinMeeting ends that line without asking.
     */
    private boolean isMeetingCallFlip = false;

    /**
     * Returns true only when no line is in use. At the line limit it reports 1304 and gives up.
     * With busy lines it shows a confirm dialog, returns false, and lets the dialog re-enter
     * joinMeeting after ending those lines.
     */
    public boolean isIdleLine(String url, String fullName, String password, String replaceChannelID)
    {
        UCMLog.d(TAG, "isIdleLine");
        // The format argument 6 fills the number of lines into the limit message.
        if(LineStatusBase.instance().isMaxLine()){
            mSDKListener.onMessage(1304, String.format(mContext.getString(R.string.multi_line_max_lines_tips), 6));
            return false;
        }
        UCMLog.d(TAG, "isIdleLine--");
        if (!LineStatusBase.instance().getAllLine().isEmpty())
        {
            BottomAlertDialog dialog = new BottomAlertDialog(mContext);
            dialog.setSureRes(R.string.create, true);
            dialog.setTitles(R.string.call_hangup_other);
            // Runs only when the user confirms; until then the join is simply halted by the false
            // return below.
            dialog.setSureListener(ev -> {
                ActivityManage.finishFrontJoinActivity();
                dialog.dismiss();
                // Cleared before rejoining so that the re-entered joinMeeting skips this line
                // check and does not prompt again for lines that are being ended.
                mCanJoinDirect = false;
                UCMLog.d(TAG, "vvv1 +++ END_LINE");
                List<LineObj> allLines = LineStatusBase.instance().getAllLine();
                for (LineObj line : allLines)
                {
                    UCMLog.d(TAG, "endCallAndLaunch +++ END_LINE");
                    // Ends every line that exists at confirm time, then re-enters with the
                    // parameters captured when the prompt was shown.
                    DialUtils.endCall(line.getLineId());
                }
                UCMLog.d(TAG, "vvv1 +++ 3333");
                // Passes the mAssistantPrefix field, which joinMeeting set from isPrefix before
                // calling this method.
                joinMeeting(url, fullName, password, mAssistantPrefix, replaceChannelID);
            });
            dialog.show();
            return false;
        }
        return true;
    }

    public void setLivechatMeeting(boolean livechatMeeting) {
        isLivechatMeeting = livechatMeeting;
    }

    /**
     * Takes the meeting-number path when mURL is all digits and a session cookie exists. It
     * returns true whether it dials or reports an error, so joinMeeting stops either way.
     * Otherwise it returns false and the link flow continues.
     */
    private boolean isJoinByMeetingNumber(boolean isPrefix)
    {
        if(Common.isNumeric(mURL)
                && !TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext))){
            // Error code 3000 ends the attempt without a message to the listener; any other error
            // is forwarded.
            ErrorCode.ErrorBean error = DialCommon.canDialErrorBean(0, mContext, mURL, true);
            if(error != null){
                if(error.errorCode != 3000) {
                    mSDKListener.onMessage(error.errorCode, error.res);
                }
                return true;
            }else {
                dialConfNumber(mURL, isPrefix, false, mMeetingPassword);
                return true;
            }
        }else{
            return false;
        }
    }

    /**
     * Dials a conference number through DialCommon with the join-by-link flag. On success it
     * stores the returned call info globally and dials it, reporting 0 with an empty message, or
     * the dial error.
     */
    private void dialConfNumber(String params, final boolean isPrefix, boolean isJoin, String password){

        DialCommon.DialBean dialBean = new DialCommon.DialBean(0, params, isJoin, password);
        dialBean.isJoinByLink = true;
        dialBean.isLivechatMeeting = isLivechatMeeting;
        DialCommon.doCallConf(mContext, dialBean, new DialCommon.IDialListener()
        {
            @Override
            public void onSuccess(UCMConfig.CallInfo callInfo)
            {
                // The caller name is overridden only in SDK mode; in app mode the call info keeps
                // whatever doCallConf supplied.
                if (mIsSDK)
                {
                    callInfo.mCallerName = mFullName;
                }
                callInfo.isAssistantPrefix = isPrefix;
                UCMConfig.instance().setCallInfo(callInfo);
                // A connect type of 0 is treated as an audio call; any other type dials as
                // non-audio, with mIsVideoCall passed alongside.
                ErrorCode.SDKErrorBean re = SDKDialUtils.directDial(callInfo.mConnectType == 0, mContext, params, 0, mIsVideoCall, true);
                if (re == null)
                {
                    mSDKListener.onMessage(0, "");
                } else
                {
                    mSDKListener.onMessage(re.error, re.message);
                }

            }

            @Override
            public void onFail(int errorCode, String res)
            {
                mSDKListener.onMessage(errorCode, res);
            }
        });
    }

    public boolean isLinkOfUserAccount(){
        if (!TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext)))
        {
            String currentServer = LoginIMCommon.getCurrentServer(mContext);
            if (currentServer.equals(mServer) || currentServer.equals("https://" + mServer))
            {
                return true;
            }
            boolean sameServer = isSameServer();
            UCMLog.d(TAG, "isSameServer :" + sameServer);
            return sameServer;
        }
        return false;
    }

    /**
     * Compares the user's stored HTTP server with the link's host; used by the user-account checks
     * and after getHttpServer succeeds.
     */
    public boolean isSameServer(){
        return UCMDialCommon.isSameServer(SharePreferenceUtil.getUserHttpServer(mContext), mServer);
    }

    /**
     * User-account variant of link authentication using the server of account 0. On success it
     * goes to checkAccountRegister, which dials once account 0 is registered. It reads mURLArray,
     * so isErrorInputUri must have accepted the link first.
     */
    private void getMCMAnonymousAuth()
    {
        String schedule_id = mURLArray[3], conf = mURLArray[2],
                account = mURLArray[1],
                identification = getIdentification(),
                related_info = mRelatedInfo,
                meetingNo = mJoinMeetingValue;
        // Null for anonymous links; otherwise the schedule id in segment 3.
        String reservationId = getReservationId();
        UCMLog.d(TAG, "account :" + account + ",schedule_id :" + schedule_id + ",identification : " + identification);
        String server = HttpManager.instance(mContext).getServer(0);
        if (account.equals("anonymous"))
        {
            // Sign in anonymously
            LinkAuth.getMCMAnonymousAuth(mContext,
                    server, conf, null,
                    schedule_id, related_info, meetingNo, mLoading, (subject, user, password, sign, time, isHost, waitHost) -> {
                        // Resets the wait state so that a later refreshLogin does not start this
                        // authentication a second time.
                        mWaitPingType = -1;
                        // The conference number goes first and the reservation id second, the same
                        // order UserAccountStatusImpl uses when it calls doLinkCall.
                        checkAccountRegister(conf, reservationId,false);
                    });
        } else
        {
            // Sign in with the conference account
            LinkAuth.getMcmAccountAuthByUri(mContext, server, conf, account, schedule_id, identification, "", related_info,
                    true, mLoading,  (subject, user, password, sign, time, isHost, waitHost) ->
            {
                mWaitPingType = -1;
                checkAccountRegister(conf, reservationId,false);
            });
        }
    }

    /**
     * Records which step is waiting for a network re-login: none, the user-account authentication,
     * or the HTTP server lookup.
     */
    private final static int TYPE_DEFAULT = -1;
    private final static int TYPE_WAIT_PING_JOIN = 0;
    private final static int TYPE_WAIT_PING_GET_HTTP_SERVER = 1;
    private int mWaitPingType = TYPE_DEFAULT;
    // netWork is success,check user Register.
    public void checkPingSuccess()
    {
        // When account 0 cannot re-login now, the join is parked with a loading dialog, and
        // refreshLogin with result 0 later calls getMCMAnonymousAuth.
        boolean canReLogin = PingManage.instance(mContext).canReLogin(0);
        if (!canReLogin)
        {
            UCMLog.d(TAG, "toUserActivity------------------------error");
            mWaitPingType = TYPE_WAIT_PING_JOIN;
            showLoading();
            return;
        }

        getMCMAnonymousAuth();
    }

    /**
     * Reuses one dialog per controller; its cancel listener calls cancelLoading so that dismissing
     * it aborts the join.
     */
    private void showLoading(){
        if (mLoading == null) {
            mLoading = new UCMLoading(mContext, dialog -> cancelLoading());
        }
        mLoading.show();
    }

    /**
     * Safe to call repeatedly; it does nothing when the dialog was never created or is already
     * hidden.
     */
    public void stopLoading(){
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * Only result 0 resumes a parked step. Other results leave mWaitPingType unchanged, so a later
     * successful re-login can still resume it. The type is reset before resuming so the step runs
     * once.
     */
    @Override
    public void refreshLogin(int result)
    {
        if(result == 0){
            if(mWaitPingType == TYPE_WAIT_PING_JOIN){
                mWaitPingType = TYPE_DEFAULT;
                UCMLog.d(TAG, "refreshLogin toUserPost----");
                getMCMAnonymousAuth();
            }else if(mWaitPingType == TYPE_WAIT_PING_GET_HTTP_SERVER){
                mWaitPingType = TYPE_DEFAULT;
                UCMLog.d(TAG, "refreshLogin getHttpServer----");
                getHttpServer(mMeetingPassword);
            }
        }
    }


    /**
     * Set while waiting for account 0 to register; UserAccountStatusImpl acts on success only
     * while it is true.
     */
    private boolean mIsWaitRegister;

    /**
     * Aborts a join in progress: cancels HTTP requests, removes the temporary link account, stops
     * both timers and clears both wait flags.
     */
    public void cancelLoading()
    {
        HttpManager.instance(mContext).cancel();
        PhoneUtil.removeAccount(1, mContext);
        mLinkAccountStatusTimers.stopTimer();
        if (mWaitPingType != TYPE_DEFAULT)
            mWaitPingType = TYPE_DEFAULT;
        if (mIsWaitRegister)
        {
            mIsWaitRegister = false;
            mUserAccountStatusTimers.stopTimer();
        }
    }

    /**
     * Places the conference call for the user account (index 0) through UCMDialCommon and stores
     * the resulting call info before dialing.
     */
    private void doLinkCall(String scheduleId, String conf, boolean isJoin)
    {
        stopLoading();
        
        UCMDialCommon.doCallConf(0, mContext, mViewCallBack != null && mViewCallBack.isFromJoin(), scheduleId, conf, false, mMeetingPassword, callInfo -> {
            UCMConfig.instance().setCallInfo(callInfo);
            boolean isAudio = callInfo.mConnectType == 0;
            // A non-audio conference on a server that is audio-only for account 0 is dialed with
            // isJoin forced to false.
            if(!isAudio && (HttpManager.instance(mContext).isOnlyAudio(0))){
                doCall(isAudio, callInfo.mCallNumber, 0, false);
            }else{
                doCall(isAudio, callInfo.mCallNumber, 0, isJoin);
            }
        });
    }

    /**
     * Dials only when call permissions are already granted. Otherwise the permission callback
     * re-checks and calls doCall again, waiting 100 ms when RECORD_AUDIO was among the requested
     * permissions.
     */
    private void doCall(boolean isAudio, String callNumber, int accountType,  boolean isJoin){
        boolean hasPermission = PermissionManage.instance().hasCallPermission(mContext, isJoin, list -> {
            if(PermissionManage.instance().hasCallPermission(mContext, isJoin)){
                if(list.contains("android.permission.RECORD_AUDIO")){
                    // new permissions ask RECORD_AUDIO permission, It will be displayed after a while.
                    mHandler.postDelayed(() -> doCall(isAudio, callNumber, accountType, isJoin), 100L);
                }else {
                    doCall(isAudio, callNumber, accountType, isJoin);
                }
            }
        });
        UCMLog.d(TAG, "doCall hasCallPermission++++++++++++" + hasPermission);
        // Without permission this call ends here; the dial happens only from the permission
        // callback.
        if (!hasPermission) return;

        DialUtils.directDial(isAudio, mContext, callNumber, accountType, isJoin, true);
    }

    /**
     * Callbacks of the link-account timer (index 1), started by onConferenceExtenSuccess after the
     * temporary account is registered.
     */
    private class LinkAccountStatusImpl implements AccountStatusTimers.TimerInterface
    {

        /**
         * Registration did not finish in time: the temporary account is removed and 1205 is
         * reported.
         */
        @Override
        public void onTimeOut()
        {
            UCMLog.d(TAG, "link doRegisterFail +++++++++++++++++++++++++++=");
            PhoneUtil.removeAccount(1, mContext);
            stopLoading();
            mSDKListener.onMessage(1205, mContext.getString(R.string.register_timeout));
        }

        /**
         * By now mCallInfo already holds the connect type and number from
         * onConferenceExtenSuccess; this adds the auth results, dials the link's conference number
         * on account 1 and records retry data.
         */
        @Override
        public void onSuccess()
        {
            UCMLog.d(TAG, "link doRegisterSuccess +++++++++++++++++++++++++++=");
            mCallInfo.mSubject = mSubject;
            mCallInfo.isHost = mIsHost;
            mCallInfo.needWait = mWaitHost;
            // 1105 only informs that the host joins as a participant; the dial still goes ahead.
            if (mIsHostExist)
                mSDKListener.onMessage(1105, mContext.getString(R.string.moderator_as_participant));
            ChatManager.newInstance().isOtherPrefix = mAssistantPrefix;
            ErrorCode.SDKErrorBean error = SDKDialUtils.directDialWithChannelId(false, mContext, mURLArray[2],
                    1, mIsVideoCall, mReplaceChannelID, false);
            if (error != null) mSDKListener.onMessage(error.error, error.message);
            // Reset after dialing so a later join does not inherit the assistant prefix.
            mAssistantPrefix = false;
            setJoinMeetingCache();
            stopLoading();
        }
    }

    /**
     * Stores the link, password, channel id and name in RTPManager so the same join can be retried
     * later.
     */
    private void setJoinMeetingCache(){
        RTPManager.RetryEntity retryEntity = new RTPManager.RetryEntity();
        retryEntity.mURL = mURL;
        retryEntity.mPassword = mMeetingPassword;
        retryEntity.mReplaceChannelID = mReplaceChannelID;
        retryEntity.mUserName = mFullName;
        RTPManager.instance().setJoinMeetingParams(retryEntity);
    }

    /**
     * Callbacks of the user-account timer (index 0), started by checkAccountRegister when account
     * 0 is not yet registered.
     */
    private class UserAccountStatusImpl implements AccountStatusTimers.TimerInterface
    {

        @Override
        public void onTimeOut()
        {
            UCMLog.d(TAG, "User doRegisterFail +++++++++++++++++++++++++++=");
            stopLoading();
            mSDKListener.onMessage(1205, mContext.getString(R.string.register_timeout));
            if (mIsWaitRegister)
                mIsWaitRegister = false;
        }

        @Override
        public void onSuccess()
        {
            // Registration events that arrive while no join is waiting are ignored.
            if (!mIsWaitRegister)
            {
                return;
            }
            mIsWaitRegister = false;
            UCMLog.d(TAG, "User doRegisterSuccess +++++++++++++++++++++++++++=");
            stopLoading();
            // Same argument order as getMCMAnonymousAuth uses: conference number, then reservation
            // id (null for anonymous links).
            doLinkCall(mURLArray[2], getReservationId(), false);
        }

    }

    /**
     * Null for anonymous links, otherwise segment 3; requires mURLArray to have at least four
     * entries, which isErrorInputUri guarantees.
     */
    private String getReservationId(){
        if(mURLArray[1].equals("anonymous")){
            return null;
        }else{
            return mURLArray[3];
        }
    }

    private final AccountStatusTimers mLinkAccountStatusTimers, mUserAccountStatusTimers;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the controller; the delayed doCall retry runs there.
     */
    private final Handler mHandler = new Handler();

    /**
     * Dials at once when account 0 is registered; otherwise it marks the wait and starts the user
     * timer, whose onSuccess calls doLinkCall with the stored URL segments, not with these
     * arguments.
     */
    public void checkAccountRegister(String scheduleId,String conf, boolean isJoin)
    {
        boolean isRegister = AccountService.isRegister(0);
        if (!isRegister)
        {
            UCMLog.d(TAG, "account not register-------------------------------------");
            mIsWaitRegister = true;
            mUserAccountStatusTimers.startTimer();
            return;
        }
        doLinkCall(scheduleId, conf, isJoin);
    }

    /**
     * Keeps the current mIsVideoCall and passes no replacement channel.
     */
    public void joinMeeting(String url, String fullName, String password, boolean isPrefix)
    {
        joinMeeting(url, fullName, password, isPrefix, null);
    }

    /**
     * In SDK mode an empty URL is rejected with 1115 before anything else. This overload also sets
     * the video flag that the later steps read.
     */
    public void joinMeeting(String url, String fullName, String password, boolean isPrefix, boolean isVideo)
    {
        if(mIsSDK){
            if(TextUtils.isEmpty(url)){
                mSDKListener.onMessage(1115, "Join meeting url should not empty!");
                return;
            }
        }
        this.mIsVideoCall = isVideo;
        joinMeeting(url, fullName, password, isPrefix, null);
    }

    /**
     * Stores the flip flag read by the line check, then joins normally.
     */
    public void joinMeeting(String url, String fullName, String password, boolean isPrefix, String replaceChannelID, boolean isMeetingCallFlip){
        this.isMeetingCallFlip = isMeetingCallFlip;
        joinMeeting(url, fullName, password, isPrefix, replaceChannelID);
    }

    /**
     * Main entry. After permissions it stores the inputs and tries, in order: meeting number, link
     * validation, user-account link, already-in-meeting, busy-line check, dial precheck, and
     * finally the server lookup that chooses the auth path.
     */
    public void joinMeeting(String url, String fullName, String password, boolean isPrefix, String replaceChannelID){
        UCMLog.d(TAG, "joinMeeting url: " + url +", fullName : " + fullName);
        // If permission must be requested, the callback restarts this whole method with the same
        // arguments once the permission is granted.
        boolean hasPermission = PermissionManage.instance().hasCallPermission(mContext, mIsVideoCall, list -> {
            if(PermissionManage.instance().hasCallPermission(mContext, mIsVideoCall)){
                joinMeeting(url, fullName, password, isPrefix, replaceChannelID);
            }
        });
        if(!hasPermission){
            return;
        }
        // Stored before branching because the asynchronous callbacks and isIdleLine read these
        // fields rather than the arguments.
        this.mURL = url;
        this.mAssistantPrefix = isPrefix;
        this.mMeetingPassword = password;
        this.mFullName = fullName;
        this.mReplaceChannelID = replaceChannelID;

        if(isJoinByMeetingNumber(isPrefix)){
            return;
        }

        // check uri
        if (isErrorInputUri())
        {
            mSDKListener.onMessage(1101, mContext.getString(R.string.uri_error));
            return;
        }

        // If the account exists, call conf1 directly.
        if (isLinkOfUserAccount())
        {
            // The SDK dials the conference number in segment 2 as a join; the app first re-checks
            // that account 0 can log in.
            if(mIsSDK){
                dialConfNumber(mURLArray[2], false, true, mMeetingPassword);
                UCMLog.d(TAG, "isLinkOfUserAccount sdk !");
            }else {
                UCMLog.d(TAG, "checkPingSuccess !");
                checkPingSuccess();
            }
            return;
        }

        UCMLog.d(TAG, "joinMeeting after!");
        // Already in this conference on this server: the user is told and brought back to the call
        // screen instead of joining twice.
        if (LineStatusBase.instance().isInMeeting(mServer, mURLArray[2])){
            UCMLog.d(TAG, "joinMeeting isInMeeting!");
            Toast.makeText(mContext, R.string.me_in_conference,
                    Toast.LENGTH_LONG,true).show();
            mContext.startActivity(new Intent(mContext, CallActivity.class));
            return;
        }

        // check the number of line

        if(mCanJoinDirect) {
            // With flip set and exactly one busy line, that line is ended without a prompt; with
            // none or several lines, isIdleLine decides.
            if(isMeetingCallFlip){
                List<LineObj> allLines = LineStatusBase.instance().getAllLine();
                if (allLines.size() == 1) {
                    for (LineObj line : allLines) {
                        DialUtils.endCall(line.getLineId());
                    }
                } else {
                    if (!isIdleLine(this.mURL, this.mFullName, this.mMeetingPassword, this.mReplaceChannelID)) {
                        UCMLog.d(TAG, "show idle line");
                        return;
                    }
                }
            }else{
                if (!isIdleLine(this.mURL, this.mFullName, this.mMeetingPassword, this.mReplaceChannelID)) {
                    UCMLog.d(TAG, "show idle line 1");
                    return;
                }
            }
        }
        UCMLog.d(TAG, "joinMeeting after 1!");

        // check user account parameter
        ErrorCode.ErrorBean error = DialCommon.canDialByLink(mContext);
        // Code 3000 stops the join silently; any other error is reported.
        if(error != null){
            if(error.errorCode != 3000) {
                mSDKListener.onMessage(error.errorCode, error.res);
            }
            UCMLog.d(TAG, "joinMeeting error :" + error.errorCode);
            return;
        }

        UCMLog.d(TAG, "joinMeeting after 2!");
        // Set here, after all the early exits, so joinByLink and loginAccount see the name of the
        // join that actually proceeds.
        mFullNameStr = fullName;
        getHttpServer(mMeetingPassword);
    }

    /**
     * Picks the auth path. Without a cookie, or with a stored HTTP server, it goes straight to
     * joinByLink. Otherwise it waits for re-login or looks up the server, sending a same-server
     * link to the user-account path.
     */
    private void getHttpServer(String psd){
        if(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext))){
            joinByLink(psd);
        }else {
            if(!TextUtils.isEmpty(SharePreferenceUtil.getUserHttpServer(mContext))){
                joinByLink(psd);
            }else {
                boolean canReLogin = PingManage.instance(mContext).canReLogin(0);
                if (!canReLogin)
                {
                    UCMLog.d(TAG, "getHttpServer------------------------error");
                    // Parked until refreshLogin with result 0, which calls this method again with
                    // mMeetingPassword.
                    mWaitPingType = TYPE_WAIT_PING_GET_HTTP_SERVER;
                    showLoading();
                }else {
                    HttpManager.instance(mContext).getHttpServer(0, new HttpManager.ObjectRequestResult()
                    {
                        @Override
                        public void onRequestError(String error)
                        {
                            joinByLink(psd);
                        }

                        @Override
                        public void onRequestSuccess(Object result, int responseCode)
                        {
                            if(responseCode == 0){
                                // Only a successful lookup that matches the link's server uses
                                // account 0; errors and mismatches fall back to the link account.
                                if(isSameServer()){
                                    getMCMAnonymousAuth();
                                }else{
                                    joinByLink(psd);
                                }
                            }else{
                                joinByLink(psd);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Validates the join name for anonymous and conference-account links, then starts the matching
     * authentication; for any other account it asks the view to show a login dialog. The password
     * is passed on as the url argument.
     */
    private void joinByLink(String psd){
        int type = getJoinType();
        // An empty name gives 1103, and a name with special characters gives 1104; both stop the
        // join.
        if(type == 0 || type == 1){
            if(TextUtils.isEmpty(mFullNameStr)){
                mSDKListener.onMessage(1103, mContext.getString(R.string.name_empty));
                return;
            }else if(Common.isSpecialChar(mFullNameStr)){
                mSDKListener.onMessage(1104, mContext.getString(R.string.link_name_error));
                return;
            }
        }
        switch (type)
        {
            case 0: // anonymous
                getMCMAnonymousAuth(psd);
                break;
            case 1: // account
                getMcmAccountAuthByUri(psd);
                break;
            // With no view callback, as in SDK mode, this case reports nothing to the listener.
            case 2:
                UCMLog.d(TAG, "need login ");
                if(mViewCallBack != null){
                    mViewCallBack.showLoginDialog();
                }
                break;
        }
    }


    /**
     * Keeps mURL and the view's input field in sync.
     */
    private void updateURL(String value){
        this.mURL = value;
        if(mViewCallBack != null){
            mViewCallBack.setURL(value);
        }
    }

    public void onclickLink(Intent intent)
    {
        if(intent == null)return;
        UCMLog.d(TAG, "onclickLink :");
        updateURL(intent.getStringExtra("join_link"));
        // The QR link replaces the join_link extra read just above, and the QR password goes only
        // to the view.
        if (intent.getBooleanExtra("isQRCode", false))
        {
            updateURL(intent.getStringExtra("qr_link"));
            if(mViewCallBack != null){
                mViewCallBack.setPassword(intent.getStringExtra("qr_psd"));
            }
        }
        if ("android.intent.action.VIEW".equals(intent.getAction()) && intent.getData() != null)
        {
            String link = intent.getData().toString();
            UCMLog.d(TAG, "Link :" + link);
            updateURL(!TextUtils.isEmpty(link) && link.startsWith("wave://") ? link.replace("wave://", "https://") : link);

            if (!TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext)))
            {
                if (isErrorInputUri())
                {
                    Toast.makeText(mContext, R.string.uri_error, Toast.LENGTH_LONG).show();
                    return;
                }

                if(LineStatusBase.instance().isMaxLine())
                {
                    Toast.makeText(mContext, String.format(mContext.getString(R.string.multi_line_max_lines_tips), 6), Toast.LENGTH_LONG).show();
                    return;
                }

                String currentServer = LoginIMCommon.getCurrentServer(mContext);
                UCMLog.d(TAG, "login server : " + currentServer);
                // Same server as the signed-in user: the join continues through the user account
                // without asking for a name.
                if (currentServer.equals(mServer) || currentServer.equals("https://" + mServer)
                        || isSameServer())
                {
                    checkPingSuccess();
                } else
                {
                    // On a different server, only links whose segment 4 is "0" auto-join, using
                    // the signed-in user's own full name and no password.
                    boolean isLocal = "0".equals(mURLArray[4]);
                    if(isLocal){
                        String name = ContactHelper.fullName(mContext, ContactCache.newCache().getMeAccount());
                        joinMeeting(mURL, name, null, false, null);
                    }
                }
            }
            // The join button is refreshed in both branches so the view reflects the newly set
            // URL.
            if(mViewCallBack != null){
                mViewCallBack.updateJoinBtn();
            }
        } else {
            if(mViewCallBack != null){
                mViewCallBack.updateJoinBtn();
            }
        }
    }

    /**
     * App-only step after login. An app version below the server's earliest allowed Android
     * version stops the join and offers an update. A failed check or a missing answer does not
     * block the join.
     */
    private void checkVersion(){
        String appVersion = Common.getVersionName(mContext);
        HttpManager.instance(mContext).getFWVersion(1, new HttpManager.ObjectRequestResult()
        {
            @Override
            public void onRequestError(String error)
            {
                getMultimediaConferenceExten(mURLArray[2]);
            }

            @Override
            public void onRequestSuccess(Object result, int responseCode)
            {
                VersionInfo info = (VersionInfo) result;
                // compareVersion returning 0 or more means the installed version is at least the
                // required one.
                if (null == info || Common.compareVersion(appVersion,
                        info.getAndroid_earliest()) >= 0){
                    getMultimediaConferenceExten(mURLArray[2]);
                }else {
                    onFail();
                    if (null != mViewCallBack){
                        mViewCallBack.showUpdate(info);
                    }
                }
            }
        });
    }

    /**
     * Uses the newer meeting-preparations request when the server of account 1 reports support,
     * otherwise the older conference-extension request.
     */
    private void getMultimediaConferenceExten(String conf)
    {
        if(HttpManager.instance(mContext).isUCMFp11(1)){
            getF11ConferenceExten(conf);
        }else {
            getF11BeforeConferenceExten(conf);
        }
    }

    /**
     * An empty speed-dial number falls back to the conference number. The type string maps "1" to
     * 1, "2" to 2 and anything else to 0. Example: call "", type "2", conf "6000" gives number
     * "6000" and type 2. The link timer then waits for registration.
     */
    private void onConferenceExtenSuccess(String call, String type, String conf){
        String callNumber = TextUtils.isEmpty(call) ? conf : call;
        int mConnectType = 0;
        if ("1".equals(type))
        {
            mConnectType = 1;
        } else if ("2".equals(type))
        {
            mConnectType = 2;
        }
        mCallInfo.mConnectType = mConnectType;
        mCallInfo.mCallNumber = callNumber;
        UCMConfig.instance().setCallInfo(mCallInfo);
        mLinkAccountStatusTimers.startTimer();
    }

    /**
     * Success feeds onConferenceExtenSuccess; a network error or a non-zero code other than -1
     * removes the temporary account and reports.
     */
    private void getF11ConferenceExten(String conf)
    {
        HttpManager.instance(mContext).getMeetingPreparations(1, conf, null, new HttpManager.ObjectRequestResult()
        {
            @Override
            public void onRequestError(String error)
            {
                onFail();
                ErrorCode.joinMeetingError(mContext);
            }

            @Override
            public void onRequestSuccess(Object result, int responseCode)
            {
                if(responseCode == 0){
                    MeetingPreparationsEntity entity = (MeetingPreparationsEntity) result;
                    String call = entity.getSpeed_dial_to_conference();
                    String type = entity.getIs_conf();
                    onConferenceExtenSuccess(call, type, conf);
                }else if (responseCode == -1){
                    // -1 from the newer request retries with the older request instead of failing.
                    getF11BeforeConferenceExten(conf);
                }else{
                    onFail();
                    mSDKListener.onMessage(responseCode, ErrorCode.getError(mContext, responseCode));
                }
            }
        });
    }

    private void getF11BeforeConferenceExten(String conf){
        HttpManager.instance(mContext).getMultimediaConferenceExten(1, conf, new HttpManager.ObjectRequestResult()
        {
            @Override
            public void onRequestError(String error)
            {
                onFail();
                ErrorCode.joinMeetingError(mContext);
            }

            @Override
            public void onRequestSuccess(Object result, int responseCode)
            {
                if(responseCode == 0){
                    MultimediaConferenceExtenEntity entity = (MultimediaConferenceExtenEntity) result;
                    String call = entity.getSpeed_dial_to_conference();
                    String type = entity.getIs_conf();
                    onConferenceExtenSuccess(call, type, conf);
                }else if (responseCode == -1){
                    // Here -1 has no further fallback, so it ends as a generic join error.
                    onFail();
                    ErrorCode.joinMeetingError(mContext);
                }else{
                    onFail();
                    mSDKListener.onMessage(responseCode, ErrorCode.getError(mContext, responseCode));
                }
            }
        });
    }

    /**
     * Link-account anonymous authentication for account index 1, with url carrying the meeting
     * password from joinByLink. On success the subject and host flags are kept and loginAccount
     * starts.
     */
    private void getMCMAnonymousAuth(String url)
    {
        String schedule_id = mURLArray[3], conf = mURLArray[2];
        showLoading();
        // Takes the conference and schedule id from segments 2 and 3 together with the query
        // values parsed from the link.
        LinkAuthCommon.LinkAuthBean bean = new LinkAuthCommon.LinkAuthBean(1, mServer, conf, url, schedule_id, mRelatedInfo, mJoinMeetingValue);
        LinkAuthCommon.getMCMAnonymousAuth(mContext, bean, mLoading, new LinkAuthCommon.LinkAuthListener()
        {
            @Override
            public void onSuccess(String subject, String user, String password, String sign, long time, boolean isHost, boolean isHostExist, boolean waitHost)
            {
                mSubject = subject;
                mIsHostExist = isHostExist;
                mIsHost = isHost;
                mWaitHost = waitHost;
                loginAccount(user, password, sign, time);
            }

            @Override
            public void onFail(int errorCode, String errorMes)
            {
                mSDKListener.onMessage(errorCode, errorMes);
            }
        });
    }

    /**
     * Link-account authentication for a conference account named in segment 1; otherwise it
     * follows the same path as the anonymous variant.
     */
    private void getMcmAccountAuthByUri(String url)
    {
        String account = mURLArray[1], schedule_id = mURLArray[3], conf = mURLArray[2];
        String identification = "";
        // Identification is read only when the link has at least seven segments, the same bound
        // getIdentification applies.
        if (mURLArray.length >= 7){
            identification = getIdentification();
        }
        showLoading();
        LinkAuthCommon.LinkAuthBean bean = new LinkAuthCommon.LinkAuthBean(1, mServer, conf, url, schedule_id, mRelatedInfo, identification, account, false, mJoinMeetingValue);
        bean.isLinkJoin = true;
        LinkAuthCommon.getMcmAccountAuthByUri(mContext, bean, mLoading, new LinkAuthCommon.LinkAuthListener()
        {
            @Override
            public void onSuccess(String subject, String user, String password, String sign, long time, boolean isHost, boolean isHostExist, boolean waitHost)
            {
                mSubject = subject;
                mIsHostExist = isHostExist;
                mIsHost = isHost;
                mWaitHost = waitHost;
                loginAccount(user, password, sign, time);
            }

            @Override
            public void onFail(int errorCode, String errorMes)
            {
                mSDKListener.onMessage(errorCode, errorMes);
            }
        });
    }

    /**
     * Returns segment 6 up to the first "?", or an empty string. Example: "abc?x=1" gives "abc",
     * and "?" alone splits to an empty array, so the length check keeps "".
     */
    public String getIdentification(){
        String identification = "";
        if(mURLArray.length > 6){
            String[] strs = mURLArray[6].split("\\?");
            if (strs.length > 0){
                identification = strs[0];
            }
        }
        return identification;
    }

    /**
     * Runs after a successful challenge: refuses when SDK use is not permitted or access is
     * denied, otherwise registers the temporary account at index 1 and continues to the conference
     * lookup.
     */
    private void onChallengeSuccess(LoginEntity entity){
        // Outside SDK.
        if(mIsSDK && !WavePrivilegeHelper.supportSDK(0)){
            stopLoading();
            mSDKListener.onMessage(1207, mContext.getString(R.string.login_not_support_sdk));
            return;
        }
        // A sense of "deny" is reported as 1204 with the access-control message.
        String sense = entity.getSense();
        if ("deny".equals(sense))
        {
            stopLoading();
            mSDKListener.onMessage(1204, mContext.getString(R.string.acl_tip));
            return;
        }
        // The validated join name replaces the server's full name before the account is
        // registered.
        entity.setFullname(mFullNameStr);
        // Update account or instructor
        PhoneUtil.registerAccount(1, mContext, entity, false);
        // check new version and fp1.0 or fp1.1
        if(mIsSDK){
            // SDK mode skips the app version check and goes straight to the conference lookup.
            getMultimediaConferenceExten(mURLArray[2]);
        }else {
            checkVersion();
        }
    }

    /**
     * Turns a failed challenge into a listener message. Lockout and attempt codes read their
     * counts from a JSON body, and both are reported under -37.
     */
    private void onChallengeErrorCode(int code, Object result){
        stopLoading();
        switch (code)
        {
            case -37:
            case -68:
                UCMLog.d(TAG, "onChallengeErrorCode :" + result);
                // An empty body gives no message at all; malformed JSON is only logged.
                if(TextUtils.isEmpty((String) result)) return;
                try
                {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // -68 reports the remaining lock time, -37 the remaining attempts
                    boolean isT25 = code == -68;
                    // For -68, remain_time is a number of seconds; for -37, remain_num is the
                    // number of attempts left. A missing key counts as 0.
                    int attemps = isT25? jsonObject.optInt("remain_time", 0) :
                            jsonObject.optInt("remain_num", 0);
                    // Zero remaining, or a missing value, is reported as a plain account error.
                    if (attemps == 0){
                        mSDKListener.onMessage(-37, mContext.getString(R.string.error_account));
                    }else if(isT25){
                        String timerStr;
                        // Integer minutes when at least 60 seconds remain: 150 gives 150/60 = 2
                        // minutes, and the leftover 30 seconds are dropped. 45 is shown as 45
                        // seconds.
                        if(attemps/60 > 0){
                            timerStr = String.format(mContext.getString(R.string.code_68_min), attemps/60);
                        }else {
                            timerStr = String.format(mContext.getString(R.string.code_68_sec), attemps);
                        }
                        mSDKListener.onMessage(-37, timerStr);
                    }else{
                        String message = String.format(mContext.getString(R.string.code_37), attemps);
                        mSDKListener.onMessage(-37, message);
                    }
                } catch (JSONException e)
                {
                    UCMLog.printErrorLog(TAG, "onChallengeErrorCode", e);
                }
                break;
            // -139 is reported with the same 1204 access message as a denied sense.
            case -139:
                mSDKListener.onMessage(1204, mContext.getString(R.string.acl_tip));
                break;
            default:
                mSDKListener.onMessage(code, ErrorCode.getError(mContext, code));
        }
    }

    /**
     * Logs in the temporary link account (index 1) with the credentials and signature from link
     * authentication, then routes the result to onChallengeSuccess or onChallengeErrorCode.
     */
    private void loginAccount(String user, String password, String sign, long time)
    {
        // The join name is remembered only in app mode and only when the view is not in the
        // login-link state.
        if(mViewCallBack != null && !mViewCallBack.isLoginLink()){
            SharePreferenceUtil.setUCMJoinName(mContext, mFullName);
        }
        CGILoginBean bean = new CGILoginBean();
        bean.server = mServer;
        bean.accountIndex = 1;
        bean.user = user;
        bean.password = password;
        bean.fullName = mFullNameStr;
        bean.sign = sign;
        bean.time = time;
        HttpManager.instance(mContext).getChallenge(bean, new HttpManager.ObjectRequestResult()
        {
            @Override
            public void onRequestError(String error)
            {
                stopLoading();
                ErrorCode.joinMeetingError(mContext);
            }

            @Override
            public void onRequestSuccess(Object result, int responseCode)
            {
                // Any non-zero code, negative ones included, goes to onChallengeErrorCode.
                if(responseCode == 0){
                    onChallengeSuccess((LoginEntity) result);
                }else{
                    onChallengeErrorCode(responseCode, result);
                }
            }
        });
    }

    //Error Input URI
    private boolean isErrorInputUri()
    {
        if (mURL.startsWith("http://"))
            return true;
        Uri uri;
        try
        {
            uri = Uri.parse(mURL);
            UCMLog.d(TAG, "toString :" + uri.toString());
            // Takes the part after the first "#/" and splits it on "/". A link without "#/" throws
            // ArrayIndexOutOfBoundsException, which is caught below and treated as invalid.
            mURLArray = uri.toString().split("#/")[1].split("/");
            // Removing the "#/" lets Uri parsing see the query that follows the fragment marker,
            // so related_info and join_meeting can be read.
            String key = uri.toString().replaceFirst("#/", "");
            mRelatedInfo = Uri.parse(key).getQueryParameter("related_info");
            mJoinMeetingValue = Uri.parse(key).getQueryParameter("join_meeting");
            // Decoded only when present, so mRelatedInfo stays null or empty for links without it.
            if(!TextUtils.isEmpty(mRelatedInfo)){
                mRelatedInfo = Base64Util.decryptBASE64(mRelatedInfo);
            }

            UCMLog.d(TAG, "mKey :" + mRelatedInfo);

            UCMLog.d(TAG, "path :" + uri.getPath());
            String server = uri.getAuthority();
            UCMLog.d(TAG, "getAuthority :" + uri.getAuthority());
            for(int i = 0 ; i < mURLArray.length ; i++){
                UCMLog.d(TAG, "indext :" + i + "------"+mURLArray[i]);
            }
            // mURLArray is already replaced at this point, even when the link is rejected for
            // having too few segments.
            if (mURLArray.length < 5)
            {
                return true;
            }
            // mServer is updated only for accepted links, so a rejected link leaves the previous
            // server in place.
            mServer = server;
            UCMLog.d(TAG, "mset::::::::::::" + mServer);
            return false;
        } catch (Exception e)
        {
            UCMLog.printErrorLog(TAG, "isErrorInputUri", e);
            return true;
        }
    }

    /**
     * 0 : anonymous
     * 1 : conference account
     * 2 : need login
     */
    private int getJoinType(){
        // "anonymous" gives 0, an account beginning with "conf" gives 1, and any other account
        // gives 2. Example: "conf100" gives 1, and "user1" gives 2 and needs a login.
        if ("anonymous".equals(mURLArray[1]))
        {
            return 0;
        } else if(!mURLArray[1].startsWith("conf"))
        {
            return 2;
        }else{
            return 1;
        }
    }

    /**
     * Opens the login screen by class name with the link's conference, server, schedule id and
     * account. The Context is then cast to Activity and finished, so this must be called with an
     * Activity context.
     */
    public void login(){
        UCMLog.d(TAG, "mNeedLoginListener");
        try
        {
            // Resolving the class at run time means a missing login screen only logs the error and
            // leaves the current screen open.
            Intent intent = new Intent(mContext, Class.forName("com.cynonex.wave.ucm.ui.login.LoginActivity"));
            intent.putExtra("isLink", true);
            intent.putExtra("confNumber", mURLArray[2]);
            intent.putExtra("server", mServer);
            intent.putExtra("schedule_id", mURLArray[3]);
            intent.putExtra("account", mURLArray[1]);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        } catch (ClassNotFoundException e)
        {
            UCMLog.printErrorLog(TAG, "login", e);
        }
    }

    /**
     * Stops both registration timers and removes the PingManage registration made in the
     * constructor.
     */
    public void onDestroy(){
        mLinkAccountStatusTimers.stopTimer();
        mUserAccountStatusTimers.stopTimer();
        PingManage.instance(mContext).removeRefreshLogin(this);
    }

    /**
     * Shared cleanup for failed conference lookups: removes the temporary link account and hides
     * the loading dialog.
     */
    private void onFail(){
        UCMLog.d(TAG, "onFail==============");
        PhoneUtil.removeAccount(1, mContext);
        stopLoading();
    }

}
