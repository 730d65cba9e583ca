/*
 * Shows an RTP-timeout dialog over the activity from ActivityManage.getRTPTimeoutTop: a single
 * acknowledgement button for calls, or for meetings a dialog whose rejoin button either rejoins by
 * link or redials the meeting number. The activity and the last dialog are held weakly, and no new
 * dialog is built while the last one is still showing. A link rejoin reads the RetryEntity stored
 * by setJoinMeetingParams, so that must be set first.
 */
package com.cynonex.wave.ucm.ui.phone.video;

import android.app.Activity;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.listener.JoinMeetingByLinkImpl;
import com.cynonex.wave.ucm.listener.JoinMeetingViewImpl;
import com.cynonex.wave.ucm.model.JoinMeetingByLinkCallBack;
import com.cynonex.wave.ucm.model.JoinMeetingController;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;

import java.lang.ref.WeakReference;

public class RTPManager {
    private static final String TAG = "RTPManager";
    /**
     * Call and meeting dialogs share this one reference, so only one timeout dialog shows at a
     * time and dismissCallRetry closes whichever was shown last.
     */
    private WeakReference<DefaultDialog> mMeetingRetryDialog;
    private WeakReference<Activity> mActivity;
    private RetryEntity mRetryEntity;
    private static volatile RTPManager mInstance;

    public static RTPManager instance() {
        if (mInstance == null) {
            synchronized (RTPManager.class) {
                if (mInstance == null) {
                    mInstance = new RTPManager();
                }
            }
        }
        return mInstance;
    }

    public void setJoinMeetingParams(RetryEntity retryEntity) {
        this.mRetryEntity = retryEntity;
    }

    /**
     * Shows nothing if no activity is available. isConf picks the meeting dialog; isURL and number
     * are used only by its rejoin button.
     */
    public void showRTPTimeDialog(boolean isConf, boolean isURL, String number) {
        UCMLog.d(TAG, "showRTPTimeDialog isConf :" + isConf + ", isUrl :" + isURL);
        Activity rtpTimeoutTop = ActivityManage.getRTPTimeoutTop();
        if (rtpTimeoutTop == null) {
            UCMLog.d(TAG, "rtpTimeoutTop is null!");
            return;
        }
        mActivity = new WeakReference<>(rtpTimeoutTop);
        if (isConf) {
            showMeetingRetry(isURL, number);
        } else {
            showCallRetry();
        }
    }

    public void dismissCallRetry() {
        if (mMeetingRetryDialog != null && mMeetingRetryDialog.get() != null) {
            if (mMeetingRetryDialog.get().isDialogFragmentShowing()) {
                mMeetingRetryDialog.get().dismiss();
            }
        }
    }

    private void showCallRetry() {
        if (mMeetingRetryDialog != null && mMeetingRetryDialog.get() != null) {
            if (mMeetingRetryDialog.get().isDialogFragmentShowing()) {
                UCMLog.d(TAG, "showCallRetry return!");
                return;
            }
        }
        UCMLog.d(TAG, "showCallRetry !");
        // A single-button dialog whose button only closes it.
        DefaultDialog.Builder builder = new DefaultDialog.Builder(mActivity.get());
        builder.setSingle(true);
        builder.setMessage(mActivity.get().getString(R.string.p2p_rtp_timeout));
        builder.setPositiveButtonText(
                mActivity.get().getString(R.string.chat_i_know), (view, which) -> {});
        DefaultDialog dialog = builder.build();
        // The weak reference is read right away while the local variable still holds the dialog,
        // so get() returns it for show.
        mMeetingRetryDialog = new WeakReference<>(dialog);
        mMeetingRetryDialog.get().show();
    }

    private void showMeetingRetry(boolean isURL, String number) {
        if (mMeetingRetryDialog != null && mMeetingRetryDialog.get() != null) {
            if (mMeetingRetryDialog.get().isDialogFragmentShowing()) {
                UCMLog.d(TAG, "showMeetingRetry return!");
                return;
            }
        }
        UCMLog.d(TAG, "showMeetingRetry !");
        // The negative button only closes the dialog; the positive button chooses rejoin by link
        // when isURL is true, otherwise it redials number.
        DefaultDialog dialog =
                new DefaultDialog.Builder(mActivity.get())
                        .setMessage(mActivity.get().getString(R.string.meeting_rtp_timeout))
                        .setNegativeButtonText(
                                mActivity.get().getString(R.string.chat_i_know),
                                (view, which) -> {})
                        .setPositiveButtonText(
                                mActivity.get().getString(R.string.rejoin),
                                (view, which) -> {
                                    if (isURL) {
                                        reJoinMeeting();
                                    } else {
                                        recallMeetingNumber(number);
                                    }
                                })
                        .build();
        mMeetingRetryDialog = new WeakReference<>(dialog);
        mMeetingRetryDialog.get().show();
    }

    /**
     * Passes the stored URL, user name, password and replace channel id from mRetryEntity to the
     * controller, with false as the fourth argument.
     */
    public void reJoinMeeting() {
        JoinMeetingController controller =
                new JoinMeetingController(
                        mActivity.get(),
                        new JoinMeetingByLinkImpl(new JoinMeetingByLinkCallBack()),
                        new JoinMeetingViewImpl() {
                            @Override
                            public boolean isLoginLink() {
                                return super.isLoginLink();
                            }
                        });

        controller.joinMeeting(
                mRetryEntity.mURL,
                mRetryEntity.mUserName,
                mRetryEntity.mPassword,
                false,
                mRetryEntity.mReplaceChannelID);
    }

    /**
     * After doCallConf succeeds, the call info is stored globally and dialled directly; connect
     * type 0 becomes the first argument as true.
     */
    private void recallMeetingNumber(String number) {
        UCMDialCommon.doCallConf(
                0,
                mActivity.get(),
                number,
                false,
                new UCMDialCommon.DialCallBack() {
                    @Override
                    public void onSuccess(UCMConfig.CallInfo callInfo) {
                        // The activity is checked again here because the weak reference may have
                        // been cleared before the success callback arrives.
                        if (mActivity == null || mActivity.get() == null) {
                            UCMLog.d(TAG, "Call meeting context error!");
                            return;
                        }
                        UCMConfig.instance().setCallInfo(callInfo);
                        DialUtils.directDial(
                                callInfo.mConnectType == 0,
                                mActivity.get(),
                                callInfo.mCallNumber,
                                0,
                                false,
                                true);
                    }
                });
    }

    /**
     * Link-join details kept for a later rejoin: meeting URL, user name, password and replace
     * channel id.
     */
    public static class RetryEntity {
        public String mURL;
        public String mUserName;
        public String mPassword;
        public String mReplaceChannelID;
    }
}
