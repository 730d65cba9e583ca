/*
 * Starts outgoing calls from a number and an account. The public doCall variants first check
 * canDialOut, and then realCall picks point-to-point or conference dialing; doCallUnknown lets the
 * doCallConf result choose. Before a point-to-point dial, a line with connect type 1 or 2 triggers
 * a confirmation dialog. If the user confirms, every line with a non-zero connect type is ended
 * before dialing. Each dial path stores a CallInfo in UCMConfig immediately before calling
 * DialUtils.directDial.
 */
package com.cynonex.wave.ucm.model;

import android.content.Context;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.view.dialog.BottomAlertDialog;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.List;

public class CallModel {
    private static final String TAG = CallModel.class.getSimpleName();
    public CallModel(Context context){
        mContext = context;
    }
    /**
     * Context used for the dial-out check, the confirmation dialog and every DialUtils call.
     */
    Context mContext;

    public void doCall(String number, int accountId, boolean isP2P, boolean isVideo, boolean isAssistantPrefix){
        if (!UCMDialCommon.canDialOut(accountId, mContext, number)) {
            return;
        }
        realCall(number, accountId, isP2P, isVideo, isAssistantPrefix);
    }

    /**
     * Same as the five-argument doCall with isAssistantPrefix set to false.
     */
    public void doCall(String number, int accountId, boolean isP2P, boolean isVideo){
        if (!UCMDialCommon.canDialOut(accountId, mContext, number)) {
            return;
        }
        realCall(number, accountId, isP2P, isVideo, false);
    }

    public void doCallUnknown(String number, int accountId){
        if (!UCMDialCommon.canDialOut(accountId, mContext, number)) {
            return;
        }
        // The lookup is made with account 0, while the dial uses accountId. A returned connect
        // type of 0 dials as point-to-point; any other value dials as a conference.
        UCMDialCommon.doCallConf(0, mContext, number, false, callInfo -> {
            UCMConfig.instance().setCallInfo(callInfo);
            DialUtils.directDial(callInfo.mConnectType == 0, mContext, number, accountId, false, true);
        });
    }

    private void realCall(String number, int accountId, boolean isP2P, boolean isVideo, boolean isAssistantPrefix){
        if (isP2P) {
            doCallP2P(number, accountId, isVideo, isAssistantPrefix);
        } else {
            doCallConference(number, accountId, isVideo, isAssistantPrefix);
        }
    }

    private void doCallP2P(String number, int accountId, boolean isVideo, boolean isAssistantPrefix) {
        UCMLog.d(TAG, "doCallP2P +++++" + number + " , accountId :" + accountId);
        List<LineObj> allLine = LineStatusBase.instance().getAllLine();
        // With no lines there is nothing to conflict with, so the number is dialed straight away.
        if (allLine.isEmpty()) {
            UCMConfig.instance().setCallInfo(new UCMConfig.CallInfo(number, isAssistantPrefix));
            DialUtils.directDial(true, mContext, number, accountId, isVideo);
            return;
        }
        // The first line with connect type 1 or 2 shows the prompt and returns, so only one dialog
        // appears even when several such lines exist.
        for (LineObj line : allLine) {
            // a conference line is active: ask before hanging it up
            if (line.mConnectType == 2 ||
                    line.mConnectType == 1) {
                BottomAlertDialog bottomAlertDialog = new BottomAlertDialog(mContext);
                bottomAlertDialog.setSureRes(R.string.create, true);
                bottomAlertDialog.setTitles(R.string.call_hangup_other);
                bottomAlertDialog.setSureListener((v)->{
                    // Lines are read again when the user confirms, because they may have changed
                    // while the dialog was open. Every line with a connect type other than 0 is
                    // ended.
                    for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
                        if (lineObj.mConnectType != 0) {
                            UCMLog.d(TAG, "endCallAndLaunch +++ END_LINE");
                            DialUtils.endCall(lineObj.getLineId());
                        }
                    }
                    UCMConfig.instance().setCallInfo(new UCMConfig.CallInfo(number, isAssistantPrefix));
                    DialUtils.directDial(true, mContext, number, accountId, isVideo);
                    bottomAlertDialog.dismiss();
                });
                bottomAlertDialog.show();
                return;
            }
        }
        // Reached only when lines exist and none of them has connect type 1 or 2.
        UCMConfig.instance().setCallInfo(new UCMConfig.CallInfo(number, isAssistantPrefix));
        DialUtils.directDial(true, mContext, number, accountId, isVideo);
    }

    private void doCallConference(String number, int accountId, boolean isVideo, boolean isAssistantPrefix) {
        UCMDialCommon.doCallConf(accountId, mContext, number, true, callInfo -> {
            // Connect type 0 falls back to doCallP2P, which can still show the hang-up prompt.
            // Otherwise the number from callInfo is dialed rather than the entered one, and the
            // assistant flag is copied in first.
            if (callInfo.mConnectType == 0) {
                doCallP2P(number, accountId, isVideo, isAssistantPrefix);
            } else {
                callInfo.isAssistantPrefix = isAssistantPrefix;
                UCMConfig.instance().setCallInfo(callInfo);
                DialUtils.directDial(false, mContext, callInfo.mCallNumber, accountId, isVideo, true);
            }
        });
    }

    public void callDial(String number, int accountId){
        // Skips canDialOut and the point-to-point/conference routing.
        DialUtils.call(mContext, number, accountId, true, false, true, true);
    }
}
