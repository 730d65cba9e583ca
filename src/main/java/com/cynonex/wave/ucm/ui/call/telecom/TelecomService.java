/*
 * Telecom connection service that turns connection requests into TelecomConnection objects for a
 * phone line. Requests carry the line id, address and display name in extras built by
 * TelecomUtils.addNewCall; a missing or out-of-range line id yields no connection. When Telecom
 * reports a failed creation, the line's reserved call id is released so that a later attempt for
 * that line is not blocked.
 */
package com.cynonex.wave.ucm.ui.call.telecom;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.base.LineStatusBase;

public class TelecomService extends ConnectionService {

    public static final String TAG = "TelecomService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private TelecomConnection createConnection(
            ConnectionRequest request,
            boolean incoming
    ) {
        if (request == null) {
            return null;
        }
        Bundle extras = request.getExtras();
        // The -1 default makes an absent line id fail the range check, just like any id outside 0
        // to MAX_LINE_COUNT - 1.
        int lineId = extras.getInt(TelecomConnection.EXTRA_LINE_ID, -1);
        if (lineId < 0 || lineId >= LineStatusBase.MAX_LINE_COUNT) {
            return null;
        }
        TelecomConnection connection = new TelecomConnection(lineId);
        Uri address = extras.getParcelable(TelecomConnection.EXTRA_ADDRESS);
        // The address from extras wins and the request's own address is the fallback; with
        // neither, the connection gets no address.
        if (address == null) {
            address = request.getAddress();
        }

        if (address != null) {
            connection.setAddress(address, TelecomManager.PRESENTATION_ALLOWED);
        }
        String name = extras.getString(TelecomConnection.EXTRA_NAME);
        if (!TextUtils.isEmpty(name)) {
            connection.setCallerDisplayName(name, TelecomManager.PRESENTATION_ALLOWED);
        }
        // Incoming requests start out ringing and outgoing ones dialing, before delayInitState
        // runs.
        if (incoming) {
            connection.setRinging();
        } else {
            connection.setDialing();
        }

        connection.delayInitState();

        return connection;
    }

    private void onCreateConnectionFailed(ConnectionRequest request) {
        if (request == null) {
            return;
        }
        Bundle extras = request.getExtras();
        int lineId = extras.getInt(TelecomConnection.EXTRA_LINE_ID, -1);
        if (lineId < 0 || lineId >= LineStatusBase.MAX_LINE_COUNT) {
            return;
        }
        // Drops the entry that addNewCall put in ACTIVE_CALL_ID_LIST for this line.
        TelecomUtils.removeActiveCallId(lineId);
    }

    @Override
    public Connection onCreateIncomingConnection(
            PhoneAccountHandle connectionManagerPhoneAccount,
            ConnectionRequest request
    ) {
        UCMLog.i(TAG, "onCreateIncomingConnection: ");

        return createConnection(request, true);
    }

    @Override
    public void onCreateIncomingConnectionFailed(
            PhoneAccountHandle connectionManagerPhoneAccount,
            ConnectionRequest request
    ) {
        super.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request);
        onCreateConnectionFailed(request);
    }

    @Override
    public Connection onCreateOutgoingConnection(
            PhoneAccountHandle connectionManagerPhoneAccount,
            ConnectionRequest request
    ) {
        UCMLog.i(TAG, "onCreateOutgoingConnection: ");
        return createConnection(request, false);
    }

    @Override
    public void onCreateOutgoingConnectionFailed(
            PhoneAccountHandle connectionManagerPhoneAccount,
            ConnectionRequest request
    ) {

        super.onCreateOutgoingConnectionFailed(connectionManagerPhoneAccount, request);
        onCreateConnectionFailed(request);
    }
}
