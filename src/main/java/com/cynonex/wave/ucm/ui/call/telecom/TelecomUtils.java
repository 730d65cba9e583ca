/*
 * Registers a self-managed Telecom phone account and hands phone lines to Telecom as incoming or
 * outgoing calls. Telecom use depends on a successful register call. addNewCall runs a chain of
 * checks, reserves the line id in ACTIVE_CALL_ID_LIST, and then asks TelecomManager to place or
 * add the call. The reservation is released by removeActiveCallId when the request fails here,
 * when TelecomService sees a failed connection, or when the line goes idle or ending.
 */
package com.cynonex.wave.ucm.ui.call.telecom;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

public class TelecomUtils {

    public static final String TAG = "TelecomUtils";

    /**
     * Each id appears at most once, since addNewCall checks contains before adding.
     */
    public static final List<Integer> ACTIVE_CALL_ID_LIST = new ArrayList<>();


    /**
     * Set only after registerPhoneAccount succeeds; while it is false, notAllowUseTelecom returns
     * true.
     */
    private static boolean sRegistered = false;

    public static void register(Context context) {
        TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (manager == null) {
            UCMLog.i(TAG, "register: null");
            return;
        }
        PhoneAccountHandle handle = getAccountHandler(context);
        try {
            manager.registerPhoneAccount(PhoneAccount.builder(handle, context.getString(R.string.app_name))
                    .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                    .build());
            sRegistered = true;
            UCMLog.i(TAG, "register: success");
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.i(TAG, "register: error: " + e.getMessage());
        }
    }

    public static PhoneAccountHandle getAccountHandler(Context context) {
        ComponentName componentName = new ComponentName(
                context.getApplicationContext(),
                TelecomService.class
        );

        // Rebuilt from the application context and a fixed id on each call, so every caller refers
        // to the same account.
        return new PhoneAccountHandle(componentName, "wave");
    }

    /**
     * True only when Telecom is usable and the account is currently permitted both to place and to
     * receive calls.
     */
    public static boolean allowAddNewCall(Context context) {
        if (notAllowUseTelecom()) {
            return false;
        }
        TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (manager == null) {
            return false;
        }
        PhoneAccountHandle accountHandler = getAccountHandler(context);
        if (!manager.isOutgoingCallPermitted(accountHandler)) {
            return false;
        }
        return manager.isIncomingCallPermitted(accountHandler);
    }

    public static boolean notAllowUseTelecom() {
        if (!sRegistered) {
            return true;
        }
        // One device brand and model is excluded from Telecom use even when the account is
        // registered.
        if ("motorola".equals(Build.BRAND) && "XT1970-5".equals(Build.MODEL)) {
            return true;
        }
        return false;
    }

    public static boolean addNewCall(
            Context context,
            LineObj lineObj,
            boolean ignoreBluetooth
    ) {
        if (context == null) {
            return false;
        }
        if (lineObj == null) {
            return false;
        }

        boolean enabled = SharePreferenceUtil.isUseTelecomApi(context);
        if (!enabled) {
            return false;
        }

        // Dialing lines are turned away too, along with ended and idle ones.
        int state = lineObj.getState();
        // 如果线路已挂断，不走添加流程
        if (state == LineStatusBase.STATUS_ENDING || state == LineStatusBase.STATUS_IDLE ||
                state == LineStatusBase.STATUS_DIALING) {
            UCMLog.i(TAG, "addNewCall: state not legal: " + lineObj.getLineId() + ", state: " + state);
            return false;
        }

        // A call start type of 2 is treated as outgoing; every other value takes the incoming
        // path.
        boolean outgoing = lineObj.mCallStartType == 2;
        // 呼出电话号码为空则不添加
        if (outgoing && TextUtils.isEmpty(lineObj.getCallerNumber())) {
            UCMLog.i(TAG, "addNewCall: number is empty: " + lineObj.getLineId());
            return false;
        }

        // 有其他通话时，仅当已有 Telecom 通话才添加
        if (LineStatusBase.instance().isAnyLineBusyExceptLine(lineObj.getLineId())) {
            // When another line is busy, the Bluetooth check is skipped and an existing Telecom
            // call is required instead.
            if (!AudioRouteManager.instance().hasTelecomCall()) {
                UCMLog.i(TAG, "addNewCall: last line not use telecom: " + lineObj.getLineId());
                return false;
            }
        } else {
            // 蓝牙未连接时不添加
            if (!ignoreBluetooth && !AudioRouteManager.instance().hasSupportBtDevices()) {
                UCMLog.i(TAG, "addNewCall: bluetooth not connected: " + lineObj.getLineId());
                return false;
            }
        }

        TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (manager == null) {
            UCMLog.i(TAG, "addNewCall: telecomManager is null: " + lineObj.getLineId());
            return false;
        }
        UCMLog.i(TAG, "addNewCall: " + lineObj.getLineId());

        int lineId = lineObj.getLineId();
        // Reserving the line before any Telecom call means a second request for the same line
        // returns false until the id is removed.
        if (ACTIVE_CALL_ID_LIST.contains(lineId)) {
            return false;
        }
        ACTIVE_CALL_ID_LIST.add(lineId);
        AudioRouteManager.instance().onAddTelecomCall();

        Bundle bundle = new Bundle();
        String displayName = lineObj.getCallerName();
        String callNumber;
        if (outgoing) {
            // Outgoing calls prefer the raw number and fall back to mCallerNumber. A display name
            // that only repeats the number is replaced with the chosen number. Incoming calls get
            // an empty number.
            callNumber = lineObj.mCallerRawNumber;
            if (TextUtils.isEmpty(callNumber)) {
                callNumber = lineObj.mCallerNumber;
            }
            if (TextUtils.equals(displayName, lineObj.getCallerNumber())) {
                displayName = callNumber;
            }
        } else {
            callNumber = "";
        }
        // Example: the number 1001 gives the address sip:1001.
        Uri address = Uri.fromParts("sip", callNumber, null);

        bundle.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, address);

        PhoneAccountHandle handle = getAccountHandler(context);
        bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, handle);
        // Outgoing line data goes inside EXTRA_OUTGOING_CALL_EXTRAS, while incoming data sits in
        // the top-level bundle; TelecomService reads both back from the request extras.
        if (outgoing) {
            Bundle extras = new Bundle();
            extras.putInt(TelecomConnection.EXTRA_LINE_ID, lineId);
            extras.putParcelable(TelecomConnection.EXTRA_ADDRESS, address);
            extras.putString(TelecomConnection.EXTRA_NAME, displayName);
            bundle.putParcelable(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, extras);
        } else {
            bundle.putParcelable(TelecomConnection.EXTRA_ADDRESS, address);
            bundle.putString(TelecomConnection.EXTRA_NAME, displayName);
            bundle.putInt(TelecomConnection.EXTRA_LINE_ID, lineId);
        }

        try {
            if (outgoing) {
                if (manager.isOutgoingCallPermitted(handle)) {
                    UCMLog.i(TAG, "addNewCall: placeCall");
                    manager.placeCall(address, bundle);
                    return true;
                } else {
                    UCMLog.i(TAG, "addNewCall: not allow outgoing call");
                }
            } else {
                if (manager.isIncomingCallPermitted(handle)) {
                    UCMLog.i(TAG, "addNewCall: addNewIncomingCall");
                    manager.addNewIncomingCall(handle, bundle);
                    return true;
                } else {
                    UCMLog.i(TAG, "addNewCall: not allow incoming call");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the permission check fails or Telecom throws. Dropping the reservation lets
        // the line be tried again.
        removeActiveCallId(lineId);
        return false;
    }

    public static void removeActiveCallId(int lineId) {
        // The Integer cast selects remove(Object), so the id value is removed rather than the
        // element at that index; for example, with [3, 1], removing 1 leaves [3]. The audio router
        // is updated only when something was actually removed.
        if (ACTIVE_CALL_ID_LIST.remove((Integer) lineId)) {
            boolean isEmpty = ACTIVE_CALL_ID_LIST.isEmpty();
            UCMLog.i(TAG, "removeActiveCallId: " + lineId + ", empty: " + isEmpty);
            AudioRouteManager.instance().setHasTelecomCall(!isEmpty);
        }
    }
}
