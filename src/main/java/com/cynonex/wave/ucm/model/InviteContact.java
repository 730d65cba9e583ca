/*
 * Sends meeting-invite requests for the current call and reports their progress to an IInviteView.
 * invite() gathers the accounts and phone contacts checked in InviteManager, drops those already
 * in the meeting, and joins the rest into one comma-separated string for HttpManager.inviteUser.
 * inviteRemoteRoom() sends the first stored remote meeting room through
 * HttpManager.inviteRemoteMeeting. Both call onPrepare(true) before the request and finish in
 * onInviteSuccess or onFailed from the asynchronous result callback.
 */
package com.cynonex.wave.ucm.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.model.view.IInviteView;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.InviteManager;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteContact {

    private static final String TAG = "InviteContact";
    private Context mContext;
    /**
     * Receives onPrepare before each request, then onInviteSuccess or onFailed once HttpManager
     * answers.
     */
    private IInviteView mInviteView;

    public InviteContact(Context context, IInviteView inviteView) {
        mContext = context;
        mInviteView = inviteView;
    }

    /**
     * invite users to a meeting
     */
    public void invite() {
        ArrayList<UCMContactAccount> checkedAccounts = InviteManager.newInstance()
                .getCheckedAccounts();
        ArrayList<UCMContactInfo> checkedContacts = InviteManager.newInstance()
                .getCheckedContacts();
        // Participant ids are refreshed before they are read, so the filters below skip anyone who
        // is already in the meeting at this moment.
        InviteManager.newInstance().updateCurrentMeetingParticipantIds();
        ArrayList<String> participantIds = InviteManager.newInstance().getMeetingParticipantIds();
        LineObj lineObj = InviteManager.newInstance().getCurrentLineObj();
        // Without a current line the request still goes out, with account 0 and an empty channel
        // id and caller number; the caller number is passed as the token argument.
        int account = lineObj == null ? 0 : lineObj.mAccount;
        String e2eid = lineObj == null ? "" : lineObj.getChannelId();
        String token = lineObj == null ? "" : lineObj.mCallerNumber;

        Log.i(TAG, "invite: accounts = " + checkedAccounts.size()
                + ", contacts = " + checkedContacts.size()
                + ", participantIds = " + participantIds.size());
        // When nothing is checked, nothing is sent and the view is not called at all.
        if (checkedAccounts.size() == 0 && checkedContacts.size() == 0) {
            UCMLog.w(TAG, "has no select any account !!!");
            return;
        }

        boolean isWss = false;
        StringBuilder builderAccounts = new StringBuilder();
        // Each enterprise account contributes its dial extension for the local device id; the
        // extension is looked up once for the membership test and again for the append.
        for (int index = 0; index < checkedAccounts.size(); index++) {
            UCMContactAccount contactInfo = checkedAccounts.get(index);
            if (!participantIds.contains(contactInfo.getDialExtension(
                    IMContactCache.instance().getLocalDeviceId()))) {
                builderAccounts.append(contactInfo.getDialExtension(
                        IMContactCache.instance().getLocalDeviceId())).append(",");
            }
        }
        for (int index = 0; index < checkedContacts.size(); index++) {
            UCMContactInfo contactInfo = checkedContacts.get(index);
            String phoneNumber = contactInfo.getPhoneNumber();
            // Phone contacts are skipped when their number is empty or already a participant;
            // spaces are stripped only after that check, so "12 34" is sent as "1234".
            if (!participantIds.contains(phoneNumber) && !TextUtils.isEmpty(phoneNumber))
                builderAccounts.append(phoneNumber.replace(" ", "")).append(",");
        }
        String accounts = builderAccounts.toString();
        // Drops the trailing comma, e.g. "101,102," becomes "101,102"; an empty string stays
        // empty.
        if (accounts.length() > 0) accounts = accounts.substring(0, accounts.length() - 1);
        // Connect type 2 sets isWss; the list then gets an "@0" suffix, e.g. "101,102@0", and the
        // flag is also passed to inviteUser.
        if (lineObj != null && lineObj.mConnectType == 2) isWss = true;
        Log.i(TAG, "invite: " + isWss);
        if (isWss) {
            accounts += "@0";
        }
        Log.i(TAG, "invite: " + accounts);
        mInviteView.onPrepare(true);
        HttpManager.instance(mContext)
                .inviteUser(account, isWss, e2eid, token, accounts,
                        new HttpManager.ObjectRequestResult() {
                            @Override
                            public void onRequestError(String message) {
                                // Transport errors are reported with the fixed code -10000 and the
                                // raw message; a reply code of 0 means success, and any other code
                                // is shown with its text from ErrorCode.
                                if (mInviteView != null)
                                    mInviteView.onFailed(-10000, message);
                            }

                            @Override
                            public void onRequestSuccess(Object response, int code) {
                                if (code == 0) {
                                    if (mInviteView != null) mInviteView.onInviteSuccess();
                                } else {
                                    if (mInviteView != null)
                                        mInviteView.onFailed(code, ErrorCode.getError(mContext, code));
                                }
                            }
                        });
    }

    /**
     * invite the first remote meeting room into the current meeting
     */
    public void inviteRemoteRoom() {
        // Only the first stored remote meeting is invited, and the rest of the list is left alone.
        List<RemoteMeeting> meetings = InviteManager.newInstance().getRemoteMeetings();
        if (meetings.size() == 0) {
            UCMLog.i(TAG, "has not remote meeting room !!!");
            return;
        }

        LineObj lineObj = InviteManager.newInstance().getCurrentLineObj();
        // The current line's caller number serves as the conference room id, or an empty string
        // when there is no line.
        String meetingID = lineObj == null ? "" : lineObj.mCallerNumber;
        RemoteMeeting remoteMeeting = meetings.get(0);

        Map<String, String> params = new HashMap<>();
        params.put("action", "inviteroom");
        params.put("conf-room", meetingID);
        // The remote room is sent as id@password, e.g. meeting 8001 with password 12 gives
        // "8001@12".
        params.put("remote-room", remoteMeeting.getMeetingId() + "@" + remoteMeeting.getMeetingPwd());
        Log.i(TAG, "inviteRemoteRoom: " + JSON.toJSONString(params));
        mInviteView.onPrepare(true);
        HttpManager.instance(mContext)
                .inviteRemoteMeeting(0, params,
                        new HttpManager.ObjectRequestResult() {
                            @Override
                            public void onRequestError(String message) {
                                // Results are mapped the same way as in invite(): -10000 for
                                // transport errors and code 0 as success.
                                if (mInviteView != null)
                                    mInviteView.onFailed(-10000, message);
                            }

                            @Override
                            public void onRequestSuccess(Object response, int code) {
                                if (code == 0) {
                                    if (mInviteView != null) mInviteView.onInviteSuccess();
                                } else {
                                    if (mInviteView != null)
                                        mInviteView.onFailed(code, ErrorCode.getError(mContext, code));
                                }
                            }
                        });
    }

}
