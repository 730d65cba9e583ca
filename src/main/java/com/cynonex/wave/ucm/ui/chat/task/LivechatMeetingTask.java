/*
 * Starts an instant meeting from a chat session and posts its invite link back into that session,
 * or joins an existing meeting by number. startMeeting records the target session and a theme
 * built from the account name, then runs the availability, network, registration and permission
 * checks. createLivechatMeeting makes sure no call line is active, asking the user to end them if
 * needed. After the server returns a conference number, the number is dialed directly, and a
 * second request fetches the invite link, which is sent as a join-conference live chat message.
 * mSessionId and mConferenceTheme are written by startMeeting and read later from callbacks and
 * the dialog, so startMeeting must run first.
 */
package com.cynonex.wave.ucm.ui.chat.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.bean.json.InviteLinkEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.ICallBack;
import com.cynonex.wave.ucm.model.JoinMeetingController;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.UserLivechatDialog;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.view.dialog.BottomAlertDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ICallBack so joinMeeting can hand this instance to JoinMeetingController; results
 * come back through onMessage.
 */
public class LivechatMeetingTask implements ICallBack {
    public static final String TAG = "LivechatMeetingTask";
    Context mContext;
    /**
     * Created on the first showLoading and reused for every later request of this task.
     */
    UCMLoading mUCMLoading;
    /**
     * Created lazily on the first joinMeeting call and reused afterwards.
     */
    JoinMeetingController mJoinMeetingController;
    /**
     * Read only when the invite link response arrives, so it holds whichever session the most
     * recent startMeeting call set.
     */
    long mSessionId;
    String mConferenceTheme;

    public LivechatMeetingTask(Context mContext) {
        this.mContext = mContext;
    }

    public void startMeeting(Activity activity, long sessionId) {
        mSessionId = sessionId;
        // The theme is the resource format string with the account name as its argument; it is
        // also the subject reused by the busy-line dialog.
        mConferenceTheme = String.format(mContext.getString(R.string.instant_meeting_by),
                Common.getAccountName(mContext));

        // Each guard returns without creating a meeting; only the disabled-livechat case shows a
        // dialog from this method.
        if (!ChatHelper.isUserLivechatEnable(activity)) {
            UserLivechatDialog.newDialog().showInvalidDialog(activity);
            return;
        }

        if (!UCMDialCommon.isNetAvailable(mContext)) {
            return;
        }

        if (!UCMDialCommon.isAccountRegistered(0, mContext)) {
            return;
        }

        // Only a theme that fails the check is rebuilt character by character; a valid theme is
        // used unchanged.
        if (UCMDialCommon.isInvalidTheme(mConferenceTheme)) {
            mConferenceTheme = filterSpecialChar(mConferenceTheme);
        }

        // Two paths can start creation: an immediate true result, or the lambda, which creates
        // only when getCallPermission reports an empty list.
        boolean result = PermissionManage.instance()
                .hasCallPermission(mContext, false, permissions -> {
                    if (PermissionManage.instance()
                            .getCallPermission(mContext, false).size() == 0) {
                        createLivechatMeeting();
                    }
                });

        L.d(TAG, "startMeeting: %b", result);
        if (result) {
            createLivechatMeeting();
        }
    }

    /**
     * Tests each character on its own with isInvalidTheme and keeps those that pass, so order is
     * preserved. For example, if '#' were rejected, "A#B" would become "AB"; empty input returns
     * an empty string.
     */
    private String filterSpecialChar(String subject) {
        char[] chars = subject.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        for (char c : chars) {
            if (!UCMDialCommon.isInvalidTheme(String.valueOf(c))) {
                stringBuilder.append(c);
            } else {
                L.d(TAG, "filterSpecialChar found special char: %s",
                        String.valueOf(c));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * join the conf
     *
     * @param number conf number
     */
    public void joinMeeting(String number) {
        // setLivechatMeeting(true) is applied on every call, even when the controller is reused;
        // the caller's display name comes from the cached own account.
        if (mJoinMeetingController == null) {
            mJoinMeetingController = new JoinMeetingController(mContext, this);
        }
        String name = ContactHelper.fullName(mContext, ContactCache.newCache().getMeAccount());
        mJoinMeetingController.setLivechatMeeting(true);
        mJoinMeetingController.joinMeeting(number, name, "", false, null);
    }


    /**
     * When lines are busy, isIdleLine returns false and its dialog's confirm button calls the
     * subject overload itself, so nothing more happens here.
     */
    private void createLivechatMeeting() {
        boolean isIdleLine = isIdleLine();
        if (isIdleLine) {
            createLivechatMeeting(mConferenceTheme);
        }
    }

    private void createLivechatMeeting(String subject) {
        // Both request callbacks dismiss the loading view, so it is closed on success, on a
        // non-zero code and on a request error.
        showLoading();

        HttpManager.instance(mContext)
                .instanceMeeting(0, subject, null, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String errorReason) {
                        ErrorCode.error(mContext);
                        dismissLoading();
                    }

                    @Override
                    public void onRequestSuccess(Object object, int errorCode) {
                        dismissLoading();
                        L.d(TAG, "createLivechatMeeting onRequestSuccess: %d",
                                errorCode);

                        // Dialing starts before the link request is sent, so the call does not
                        // wait for the invite link; a non-zero code shows its mapped error text
                        // instead.
                        if (errorCode == 0) {    // success
                            // On a zero code the result object is the conference number as a
                            // String.
                            final String confNumber = (String) object;

                            // 1.start the call
                            joinMeeting(subject, confNumber);

                            // 2.get conf info(conf title, desc, link)
                            getConfInfo(confNumber);
                        } else {
                            Toast.makeText(mContext,
                                    ErrorCode.getError(mContext, errorCode), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    /**
     * direct join conf
     *
     * @param subject conf name
     */
    private void joinMeeting(String subject, String confNumber) {
        L.d(TAG, "joinMeeting: ");
        // The call info carrying the subject and number is stored in the UCMConfig singleton
        // before directDial is called.
        final UCMConfig.CallInfo callInfo =
                new UCMConfig.CallInfo(subject, 1, confNumber, true, false);
        UCMConfig.instance().setCallInfo(callInfo);

        DialUtils.directDial(false, mContext, confNumber, 0, false, true);
    }

    /**
     * @param number conf number
     */
    private void getConfInfo(String number) {
        // The invite is sent only after a zero code; a non-zero code shows a long toast and no
        // message is sent.
        HttpManager.instance(mContext).getMCMAccountLink(0, false, number,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String errorReason) {

                    }

                    @Override
                    public void onRequestSuccess(Object object, int errorCode) {
                        L.d(TAG, "getConfInfo onRequestSuccess: %d", errorCode);
                        if (errorCode == 0) {
                            final InviteLinkEntity linkEntity = (InviteLinkEntity) object;
                            final InviteLinkEntity.InviteLinkResponse response =
                                    linkEntity.getResponse();

                            // First non-empty link wins in the order public, lan, lan1, lan2; e.g.
                            // an empty public link with a lan link "x" sends "x". If all are
                            // empty, the lan2 value is sent as is.
                            String link = response.getPublic_link();
                            if (TextUtils.isEmpty(link)) {
                                link = response.getLan_link();
                            }
                            if (TextUtils.isEmpty(link)) {
                                link = response.getLan1_link();
                            }
                            if (TextUtils.isEmpty(link)) {
                                link = response.getLan2_link();
                            }
                            sendLivechatJoinConference(response.getSubject(),
                                    response.getDescription(), link);
                        } else {
                            Toast.makeText(mContext,
                                            ErrorCode.getError(mContext, errorCode),
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
    }

    /**
     * send livechat join conference
     *
     * @param subject     title
     * @param description desc
     * @param url         url
     */
    private void sendLivechatJoinConference(String subject, String description, String url) {
        L.d(TAG, "sendLivechatJoinConference: ");

        // The invite targets exactly one session, the one recorded by startMeeting; the extra list
        // and string are passed empty.
        ArrayList<Long> sessionIds = new ArrayList<>();
        sessionIds.add(mSessionId);
        IMSDK.instance(mContext)
                .sendJoinConfLiveChat(0, subject, description, url, sessionIds, new ArrayList<>(),
                        "");
    }

    private void showLoading() {
        if (null == mUCMLoading) {
            mUCMLoading = new UCMLoading(mContext);
        }

        // Checking isShowing keeps a repeated call from showing the same view twice.
        if (!mUCMLoading.isShowing()) {
            mUCMLoading.show();
        }
    }

    private void dismissLoading() {
        // Safe to call before any showLoading, since a null or hidden view is left alone.
        if (null != mUCMLoading && mUCMLoading.isShowing()) {
            mUCMLoading.dismiss();
        }
    }

    /**
     * Returns true only when no line exists. Otherwise it shows a confirm dialog and returns
     * false; confirming re-reads the lines at click time, ends each one, and creates the meeting
     * without checking the lines again. Dismissing the dialog another way creates nothing.
     */
    private boolean isIdleLine() {
        // have call in progress?
        final List<LineObj> list = LineStatusBase.instance().getAllLine();
        boolean isEmpty = list.isEmpty();
        if (isEmpty) {    //no call in progress
            return true;
        }

        // hang up other call?
        final BottomAlertDialog dialog = new BottomAlertDialog(mContext);
        dialog.setSureRes(R.string.create, true);
        dialog.setTitles(R.string.call_hangup_other);
        dialog.setSureListener(v -> {
            // hang up all call
            for (LineObj line : LineStatusBase.instance().getAllLine()) {
                UCMLog.d(TAG, "endCallAndLaunch +++ END_LINE");
                DialUtils.endCall(line.getLineId());
            }

            dialog.dismiss();
            createLivechatMeeting(mConferenceTheme);
        });
        dialog.show();

        return false;
    }

    @Override
    public void onMessage(int what, String message) {
        // A zero what is ignored; any other value shows the message as a long toast.
        if (what != 0) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }
}
