/*
 * Turns the per-call network samples held by UCMConfig into quality levels from 0 (worst) to 3
 * (best), plus a one-way delay estimate. getNetworkState grades the newest sample's audio send and
 * receive loss together with the round-trip spread from getRtt. getJitterStatus grades that same
 * spread through getNetworkDelayStatus. Each public method reads a copy of the sample list made
 * with new ArrayList.
 */
package com.cynonex.wave.ucm.view.dialog.callnetworkstatus;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.phone.video.avs.CallNetworkStatus;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

public class CallNetworkStatusUtils {

    public static int getNetworkState(Context context , int callId) {
        // Reading a copy keeps later changes to the stored list out of this calculation; the
        // newest sample is the last element.
        List<CallNetworkStatus> statusList = new ArrayList<>(UCMConfig.instance().getCallNetwork(callId));
        CallNetworkStatus callNetworkStatus = null;
        if (statusList.size() > 0) {
            callNetworkStatus = statusList.get(statusList.size() - 1);
        }

        // With no sample, or no entries in it, the call is graded 3, the best level.
        if (callNetworkStatus == null) {
            return 3;
        }
        List<CallNetworkStatus.CallStatus> callStatuses = callNetworkStatus.getCallStatus();
        if (callStatuses == null || callStatuses.isEmpty()) {
            return 3;
        }
        // A value of -1 means the direction was not reported; compareWith never treats a negative
        // as over a threshold, so it cannot lower the grade.
        double send = -1;
        double recv = -1;
        for (CallNetworkStatus.CallStatus callStatus : callStatuses) {
            String type = callStatus.getType();
            String mode = callStatus.getMode();
            if(TextUtils.equals("audio" , type)){
                if(TextUtils.equals("send" , mode)){
                    send  = CallNetworkStatusData.parseLossToDouble(callStatus.getLost());
                } else {
                    recv = CallNetworkStatusData.parseLossToDouble(callStatus.getLost());
                }
            }
        }

        LineObj lineObj = LineStatusBase.instance().getLineObj(callId);

        // While the line is muted, send loss is dropped so it cannot affect the grade.
        if(lineObj.mIsMute){
            send = -1;
        }
        // Without network access the grade is 0, whatever the samples say.
        if (!NetWorkStatusHelper.isNetAvailable(context)) {
            return 0;
        }
        int rtt = getRtt(statusList);
        // Bands are checked worst first. Example: rtt 150, send 6, recv -1 is not over 500 or 20,
        // not over 200 or 10, but 150 is over 100, so the result is 2.
        if (rtt > 500 || compareWith(send, 20) || compareWith(recv, 20)) {  // let 20%
            return 0;
        } else if (rtt > 200 || compareWith(send, 10) || compareWith(recv, 10)) { // let 10%
            return 1;
        } else if (rtt > 100 || compareWith(send, 5) || compareWith(recv, 5)) { // let 5%
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Needs at least five samples and returns the absolute difference between the audio RTT of the
     * first and fifth, not the newest; fewer gives 0. Example: 80 and 230 give 150.
     */
    static int getRtt(List<CallNetworkStatus> callNetworkStatuses) {
        if(callNetworkStatuses != null && callNetworkStatuses.size() >= 5){
            CallNetworkStatus firstSample = callNetworkStatuses.get(0);
            CallNetworkStatus fifthSample = callNetworkStatuses.get(4);
            return Math.abs(firstSample.getAudioRtt() - fifthSample.getAudioRtt());
        }
        return 0;
    }

    /**
     * The comparison is strictly greater, so a loss exactly equal to the threshold does not trip
     * it.
     */
    private static boolean compareWith(double data , int compareWith){
        if(data < 0){
            return false;
        }
        if(data > compareWith){
            return true;
        }
        return false;
    }

    /**
     * Takes the RTT of the last audio entry not marked "send" in the newest sample and halves it
     * with integer division, so 131 gives 65; no data gives 0.
     */
    public static int getDelay(int callId) {

        List<CallNetworkStatus> callNetwork = new ArrayList<>(UCMConfig.instance().getCallNetwork(callId));
        CallNetworkStatus callNetworkStatus = null;
        if (callNetwork.size() > 0) {
            callNetworkStatus = callNetwork.get(callNetwork.size() - 1);
        }

        if (callNetworkStatus == null) {
            return 0;
        }
        List<CallNetworkStatus.CallStatus> callStatuses = callNetworkStatus.getCallStatus();
        if (callStatuses == null || callStatuses.isEmpty()) {
            return 0;
        }
        int delay = 0;
        for (CallNetworkStatus.CallStatus callStatus : callStatuses) {
            String type = callStatus.getType();
            String mode = callStatus.getMode();

            if ("send".equals(mode)) {
                continue;
            }

            if ("audio".equals(type)) {
                delay = callStatus.getRttInt();
            }
        }
        return delay / 2;
    }

    public static int getJitterStatus(int callId) {
        List<CallNetworkStatus> callNetwork = new ArrayList<>(UCMConfig.instance().getCallNetwork(callId));
        return getNetworkDelayStatus(getRtt(callNetwork));
    }

    /**
     * Bounds are inclusive: 100 gives 3, 101 gives 2, 500 gives 1, 501 gives 0, the same bands
     * getNetworkState uses for rtt.
     */
    public static int getNetworkDelayStatus(int delay) {
        if (delay <= 100) {
            return 3;
        }

        if (delay <= 200) {
            return 2;
        }
        if (delay <= 500) {
            return 1;
        }
        return 0;
    }
}
