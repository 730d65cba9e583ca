/*
 * Adds people to a call through HTTP requests. inviteUser builds one comma-separated list of
 * numbers and valid emails, leaves out any already in participantIds, and sends it with the line's
 * account and channel. doCheckMeetingResources first asks how many conference members are free.
 * Only if the invitee count fits does it call nWayConf, which works out which lines to end and
 * packs the lines, accounts, contacts, participant ids and emails into a map under the NWAY_ keys.
 * It then requests the N-way redirect. The INWayCallback gets onSuccess only when that redirect
 * returns code 0, and onFail on every other outcome.
 */
package com.cynonex.wave.ucm.model;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.bean.LineInviteInfo;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.util.ScheduleHelper;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteController {

    /**
     * These keys name the entries of the map sent with the N-way redirect; each value is the
     * caller's list as passed in.
     */
    public static final String NWAY_CONTACTS = "contacts";

    public static final String NWAY_PARTICIPANTIDS = "participantIds";

    public static final String NWAY_LINES = "lineIds";

    public static final String NWAY_ACCOUNTS = "accounts";

    public static final String NWAY_EMAILS = "emails";

    private static final String TAG = "InviteController";
    /**
     * Outcome of an N-way request. A shortage of free members, bad JSON, a request error or any
     * non-zero code all end in onFail.
     */
    public interface INWayCallback{
        void onSuccess();
        void onFail();
    }
    /**
     * invite n way
     * @param lineId start dial line id
     * @param lineData invited info
     */
    private static void nWayConf(int lineId,
                                @NonNull ArrayList<LineInviteInfo> lineData,
                                @NonNull ArrayList<UCMContactAccount> accounts,
                                @NonNull ArrayList<UCMContactInfo>contacts,
                                @NonNull ArrayList<String> participantIds,
                                @NonNull ArrayList<EmailEntity> emails,INWayCallback inWayCallback) {
        // Ids of the lines chosen to join; these lines are kept and sent as lineIds.
        List<Integer> dialNumber=new ArrayList<>();
        for(LineInviteInfo lineInviteInfo:lineData){
            dialNumber.add(lineInviteInfo.getLineId());
        }

        List<Integer> endLine = new ArrayList<>();
        for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
            if (lineObj.mState == LineStatusBase.STATUS_RINGING) continue;
            if (lineObj.mState == LineStatusBase.STATUS_ENDING) continue;
            if (lineObj.mLineId == lineId) continue;
            if (dialNumber.contains(lineObj.mLineId)) {
                continue;
            }
            endLine.add(lineObj.getLineId());
        }
        UCMLog.d(TAG, "nWayConf endLine:" + endLine);

        final LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        Application context = UCMConfig.instance().getAppContext();
        Map<String ,Object> obj = new HashMap<>();
        obj.put(NWAY_LINES,dialNumber);
        obj.put(NWAY_ACCOUNTS,accounts);
        obj.put(NWAY_CONTACTS,contacts);
        obj.put(NWAY_PARTICIPANTIDS,participantIds);
        obj.put(NWAY_EMAILS,emails);
        // When the line has no channel id, "PJSIP/" plus account 0's value is used instead.
        String channelId = lineObj.getChannelId();
        if (TextUtils.isEmpty(channelId)) {
            channelId = "PJSIP/" + UCMConfig.getAccount(0);
        }
        HttpManager.instance(context).redirectNWay(0,lineId, endLine,obj,channelId,true, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object obj, int code) {
                // Code -1 shows a fixed message and other non-zero codes are mapped through
                // ErrorCode; both end in onFail.
                if (code != 0) {
                    if (code == -1) {
                        Toast.makeText(context, R.string.code_132, Toast.LENGTH_LONG, true).show();
                    } else {
                        Toast.makeText(context, ErrorCode.getError(context, code), Toast.LENGTH_LONG, true).show();
                    }
                    inWayCallback.onFail();
                } else{
                    inWayCallback.onSuccess();
                }
            }
            @Override
            public void onRequestError(String msg) {
                ErrorCode.error(context, true);
                inWayCallback.onFail();
            }
        });
    }

    /**
     * invite user to conference
     * @param lineId line id
     * @param accounts invite online contact info
     * @param contacts  invite phone contact info
     * @param participantIds in conference user info
     * @param emails invite email
     */
    public static void inviteUser(int lineId,
                                  ArrayList<UCMContactAccount> accounts,
                                  ArrayList<UCMContactInfo> contacts,
                                  ArrayList<String> participantIds,
                                  ArrayList<EmailEntity> emails) {
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        // With no matching line, account 0 is used and the channel id and caller number are empty
        // strings.
        int account = (lineObj == null) ? 0 : lineObj.mAccount;
        String linked_id = (lineObj == null) ? "" : lineObj.getChannelId();
        String callerNumber = (lineObj == null) ? "" : lineObj.mCallerNumber;

        UCMLog.d(TAG, "invite: accounts = " + accounts.size() + ", contacts = " + contacts.size() + ", participantIds = " + participantIds.size());
        // Returns only when nothing at all is selected. If every selected person is already a
        // participant, the list below ends up empty and the request is still sent.
        if(accounts.isEmpty() && contacts.isEmpty() && emails.isEmpty()){
            UCMLog.w(TAG, "has no select any account !!!");
            return ;
        }
        Application context = UCMConfig.instance().getAppContext();

        StringBuilder inviteNumBuilder=new StringBuilder();

        // The special-character replacement happens before the participant check, so the
        // comparison uses the cleaned number. Empty account numbers are not filtered out here.
        for(int i=0;i<accounts.size();i++){
            String accountNum = DialerNumberUtils.replaceSpecialCharacters(ContactHelper.getNumByType(accounts.get(i)));
            if(!participantIds.contains(accountNum)) {
                inviteNumBuilder.append(accountNum).append(",");
            }
        }
        for(int i = 0; i<contacts.size(); i++){
            String num = DialerNumberUtils.replaceSpecialCharacters(contacts.get(i).getPhoneNumber());

            // Contact numbers must also be non-empty, and spaces are removed only when the number
            // is appended.
            if(!participantIds.contains(num) && !TextUtils.isEmpty(num)) {
                inviteNumBuilder.append(num.replace(" ","")).append(",");
            }
        }
        for (int i = 0; i< emails.size(); i++){
            EmailEntity email = emails.get(i);

            // An email is appended only if checkEmailFormat accepts it; emails are not checked
            // against participantIds.
            if(!TextUtils.isEmpty(checkEmail(email.getEmail()))){
                inviteNumBuilder.append(email.getEmail()).append(",");
            }
        }



        String invitedNums = inviteNumBuilder.toString();
        // Drops the trailing comma, so "101,102," becomes "101,102", and an empty string stays
        // empty.
        if(!invitedNums.isEmpty()){
            invitedNums = invitedNums.substring(0, invitedNums.length()-1);
        }
        boolean isConf = false;
        // Connect type 2 marks a conference line, and then "@0" is appended to the whole list, for
        // example "101,102@0".
        if (lineObj != null && lineObj.mConnectType == 2) {
            isConf = true;
        }
        UCMLog.i(TAG, "invite: " + isConf);
        if (isConf) {
            invitedNums = invitedNums + "@0";
        }

        UCMLog.i(TAG, "invite: " + invitedNums);

        HttpManager.instance(context).inviteUser(account, isConf, linked_id, callerNumber, invitedNums, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object obj, int code) {
                // Code 0 is silent; only a non-zero code shows a toast, and no caller is notified
                // either way.
                UCMLog.w(TAG, "onRequestSuccess :" + code);
                if (code != 0) {
                    Toast.makeText(context, ErrorCode.getError(context, code), Toast.LENGTH_LONG, true).show();
                }
            }
            @Override
            public void onRequestError(String msg) {
                ErrorCode.error(context, true);
                UCMLog.w(TAG, "inviteUser onRequestError ");
            }
        });
    }

    /**
     * Returns the email unchanged when the format check passes and "" otherwise, so callers test
     * for emptiness.
     */
    private static String checkEmail(String email){
        if (!ScheduleHelper.checkEmailFormat(email)) {
            return "";
        }
        return email;
    }

    /**
     * check the free meeting members, then start the n way conference
     * @param lineId start dial line id
     * @param lineData invited info
     */
    public static void doCheckMeetingResources(int lineId,
                                @NonNull ArrayList<LineInviteInfo> lineData,@NonNull ArrayList<UCMContactAccount> accounts,
                                @NonNull ArrayList<UCMContactInfo>contacts,
                                @NonNull ArrayList<String> participantIds,
                                @NonNull ArrayList<EmailEntity> emails,INWayCallback inWayCallback) {
        Context context = UCMConfig.instance().getAppContext();
        // Counts every selected account, contact and email, including ones inviteUser would skip
        // as existing participants or badly formed emails.
        int userSize=accounts.size()+contacts.size()+emails.size();
        Map<String, String> param = new HashMap<>();
        param.put("action", "getConfMembersResource");
        param.put("is_sfu", "yes");
        HttpManager.instance(context).checkMeetingResources(0, param, new HttpManager.ObjectRequestResult() {
                @Override
                public void onRequestSuccess(Object obj, int code) {
                    UCMLog.i(TAG, "code: %d", code);
                    if (code == 0) {
                        String jsonString = obj.toString();
                        try {
                            JSONObject mResponse = new JSONObject(jsonString);
                            // The count is read with optInt, so a missing available_member_count
                            // reads as 0 and any non-empty selection is refused. Example: 3
                            // invitees with 2 free members shows the maximum-members toast and
                            // calls onFail.
                            JSONObject responseData = mResponse.optJSONObject("response");
                            int availableCount=responseData.optInt("available_member_count");
                            UCMLog.i(TAG, "count: %d", availableCount);
                            if (userSize <= availableCount){
                                nWayConf(lineId, lineData,accounts, contacts,participantIds,emails,inWayCallback);
                            }else{
                                Toast.makeText(context, R.string.meeting_member_maximum, Toast.LENGTH_SHORT).show();
                                inWayCallback.onFail();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON ends in onFail without a toast.
                            e.printStackTrace();
                            inWayCallback.onFail();
                        }
                    // handle error
                    } else {
                        // A non-zero code from the resource check fails without any redirect and
                        // shows the mapped error.
                        inWayCallback.onFail();
                        Toast.makeText(context, ErrorCode.getError(context, code), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRequestError(String msg) {
                    ErrorCode.error(context);
                    inWayCallback.onFail();
                }
            });
    }
}
