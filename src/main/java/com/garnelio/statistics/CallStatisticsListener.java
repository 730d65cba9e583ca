/*
 * Reports per-call usage counters to StatisticsManager, keeping one CallStatisticsData per line
 * index so that each kind of event is counted at most once per call. Events arrive by three paths:
 * line-state and call-view refresh broadcasts through the receiver, the GDS-view callback of the
 * phone listener, and direct calls to onOpenCamera. init registers the receiver and the listener
 * and must run before any of those events can reach this object. For point-to-point calls that are
 * not live chat, the category is only reported once the line is connected and a contact refresh
 * has arrived, whichever of the two comes second.
 */
package com.garnelio.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.impl.PhoneListenerImpl;
import com.garnelio.phone.manager.PhoneListenerManager;

public class CallStatisticsListener {
    public static final String TAG = CallStatisticsListener.class.getSimpleName();
    /**
     * Indexed by line id, so every lineId used below must lie in 0..MAX_LINE_COUNT-1; the
     * constructor fills each slot, so entries are never null.
     */
    private final CallStatisticsData[] mDataArray = new CallStatisticsData[LineStatusBase.MAX_LINE_COUNT];
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {

                // The broadcast does not say which line changed, so every line is rescanned.
                case "com.cynonex.wave.sdk.action.line.state.change":
                    onLineStateChanged();
                    break;

                case "com.cynonex.wave.sdk.action.refresh_callview_info":
                    // Identifies which line's call view was refreshed.
                    int lineId = intent.getIntExtra("lineId", -1);
                    onQueryContact(lineId);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Counts a GDS call once per call. It shares the AddedP2pCount flag with
     * checkAndAddP2pCallCount, so whichever path runs first reports the call's P2P category and
     * the other then does nothing.
     */
    private final PhoneListenerImpl mICEListener = new PhoneListenerImpl() {
        @Override
        public void handleGDSView(int lineId) {
            super.handleGDSView(lineId);
            LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
            if (lineObj == null) {
                return;
            }
            CallStatisticsData data = mDataArray[lineId];
            if (!data.isAddedP2pCount()) {
                data.setAddedP2pCount(true);
                getStatisticsManager().callGDS();
            }
        }
    };

    /**
     * Private so that the holder below creates the only instance; each slot starts with the
     * builder defaults.
     */
    private CallStatisticsListener() {
        for (int i = 0; i < mDataArray.length; i++) {
            mDataArray[i] = CallStatisticsData.newBuilder()
                    .build();
        }
    }

    /**
     * The holder class is loaded on first use, which gives lazy, thread-safe creation of the
     * singleton.
     */
    public static CallStatisticsListener getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        register(context);
    }

    /**
     * The dial-plan preference is sent as 1 when enabled and 0 otherwise.
     */
    public void setDialRuleState(Context context) {
        boolean enabled = SharePreferenceUtil.getDialPlanEnabled(context);
        StatisticsManager.instance(context).setDialRuleState(enabled ? 1 : 0);
    }

    public void setVpkState(Context context) {
        boolean vpkEnabled = SharePreferenceUtil.isVpkEnabled(context);
        StatisticsManager.instance(context).setVPKState(vpkEnabled ? 1 : 0);
    }

    private void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cynonex.wave.sdk.action.line.state.change");
        intentFilter.addAction("com.cynonex.wave.sdk.action.refresh_callview_info");
        // Not exported, so broadcasts from other apps are not delivered to this receiver.
        ContextCompat.registerReceiver(context, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        PhoneListenerManager.instance().addPhoneListener(mICEListener);
    }

    /**
     * On a connected line, connect type 0 is treated as point-to-point and any other value as a
     * meeting, which is counted once per call. Idle or ending lines are reset so that the next
     * call starts clean; any other state leaves the flags as they are.
     */
    private void onLineStateChanged() {
        for (int lineId = 0; lineId < LineStatusBase.MAX_LINE_COUNT; lineId++) {
            LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
            int lineState = lineObj.getState();
            CallStatisticsData data = mDataArray[lineId];
            switch (lineState) {
                case LineStatusBase.STATUS_CONNECTED:
                    if (lineObj.mConnectType == 0) {
                        checkAndAddP2pCallCount(lineId, data);
                    } else {
                        if (!data.isAddedMeetingCount()) {
                            data.setAddedMeetingCount(true);
                            getStatisticsManager()
                                    .callMeeting();
                        }
                    }
                    break;

                case LineStatusBase.STATUS_IDLE:
                case LineStatusBase.STATUS_ENDING:
                    data.resetState();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Counts a video call only for lines with connect type 0, and only on the first camera open
     * since the last reset. For example, opening, closing and reopening the camera in one call
     * reports once.
     */
    public void onOpenCamera(int lineId) {
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        CallStatisticsData data = mDataArray[lineId];
        if (lineObj == null) {
            return;
        }
        if (lineObj.mConnectType != 0) {
            return;
        }
        if (data.isFirstOpenCamera()) {
            data.setFirstOpenCamera(false);
            StatisticsManager.instance(UCMConfig.instance().getAppContext())
                    .callVideo();
        }
    }

    /**
     * Only the first refresh per call passes; later ones return until resetState runs on idle or
     * ending. Setting the flag first is what lets checkAndAddP2pCallCount go past its query check.
     */
    private void onQueryContact(int lineId) {
        CallStatisticsData data = mDataArray[lineId];
        if (data.isQueryContact()) {
            return;
        }
        data.setQueryContact(true);
        UCMLog.i(TAG, "onQueryContact: ");
        checkAndAddP2pCallCount(lineId, data);
    }

    /**
     * Returns unless the line exists, has connect type 0 and is connected. A live-chat call is
     * counted as an outside contact and as a live-chat call, each once, without waiting for the
     * contact query. Any other call waits for the query flag and is then reported as exactly one
     * of monitor, GDS, internal or outside.
     */
    private static void checkAndAddP2pCallCount(int lineId, CallStatisticsData data) {
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        if (lineObj == null) {
            return;
        }
        if (lineObj.mConnectType != 0) {
            return;
        }
        if (lineObj.getState() != LineStatusBase.STATUS_CONNECTED) {
            return;
        }
        //outside contact
        if (lineObj.isLiveChat()) {
            if (!data.isAddedP2pCount()) {
                data.setAddedP2pCount(true);
                getStatisticsManager()
                        .callOutsideContacts();
            }
            if (!data.isAddedLiveChatCallCount()) {
                data.setAddedLiveChatCallCount(true);
                //livechat call count
                getStatisticsManager()
                        .callLiveChat();
            }
        } else {
            if (!data.isQueryContact()) {
                return;
            }
            if (data.isAddedP2pCount()) {
                return;
            }
            // The flag is set before branching, so even the early returns below leave the call
            // counted once.
            data.setAddedP2pCount(true);
            UCMLog.i(TAG, "check and add p2p count: ");
            if (lineObj.mIsIPC) {
                //call monitor
                getStatisticsManager()
                        .callMonitor();
                return;
            }
            if (lineObj.isGDS()) {
                getStatisticsManager()
                        .callGDS();
                return;
            }
            // Internal means a company contact with account type "SIP", number type 0, and not
            // external according to ContactHelper; anything else, including no contact, counts as
            // outside.
            boolean isInternalContact = lineObj.mCompanyContact != null && "SIP"
                    .equals(lineObj.mCompanyContact.getAccount_type()) && lineObj.mCompanyContact.getNumberType() == 0 && !ContactHelper.isExternal(lineObj.mCompanyContact);
            if (isInternalContact) {
                getStatisticsManager()
                        .callInternalCall();
            } else {
                getStatisticsManager()
                        .callOutsideContacts();
            }
        }


    }

    /**
     * Looked up through the application context on every call rather than cached.
     */
    private static StatisticsManager getStatisticsManager() {
        return StatisticsManager.instance(UCMConfig.instance().getAppContext());
    }

    private static class InstanceHolder {
        private static final CallStatisticsListener INSTANCE = new CallStatisticsListener();
    }
}
