/*
 * Counts IPC participants seen in meetings where this device's own user holds the admin role,
 * reporting each newly seen IPC number through callMonitor. Each line keeps a MeetingStaticsData
 * holding the numbers already recorded, the last known host status and a first-update flag. init
 * registers a listener whose conference-info callback feeds onIceChanged. onMeetingEnd resets a
 * line's state so that its next update is handled as the start of a meeting.
 */
package com.garnelio.statistics;

import android.text.TextUtils;

import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.impl.PhoneListenerImpl;
import com.garnelio.phone.manager.PhoneListenerManager;

import java.util.List;

public class MeetingIpcStatisticsHelper {
    public static final String TAG = MeetingIpcStatisticsHelper.class.getSimpleName();
    /**
     * Indexed by line id; the constructor fills each slot.
     */
    private final MeetingStaticsData[] mDataList = new MeetingStaticsData[LineStatusBase.MAX_LINE_COUNT];

    public MeetingIpcStatisticsHelper() {
        for (int i = 0; i < mDataList.length; i++) {
            mDataList[i] = MeetingStaticsData.newBuilder()
                    .build();
            // The builder's default for first is false, so it is set explicitly to make the first
            // update start a meeting.
            mDataList[i].setFirst(true);
        }
    }

    public static MeetingIpcStatisticsHelper getInstance() {
        return MeetingIpcStatisticsHelper.InstanceHolder.INSTANCE;
    }

    public void init() {
        PhoneListenerImpl iceListener = new PhoneListenerImpl() {

            @Override
            public void handleCEI(int lineId, List<User> oldUserList, List<User> userList) {
                super.handleCEI(lineId, oldUserList, userList);
                onIceChanged(lineId, userList);
            }
        };
        PhoneListenerManager.instance()
                .addPhoneListener(iceListener);
    }

    /**
     * Finds its own user by matching the endpoint entity to the line's channel id. The user counts
     * as host only if its roles contain "admin"; with no match, host is false. Returns early when
     * the line, the conference info or its user list is missing, leaving the stored state
     * unchanged.
     */
    public void onIceChanged(int lineId, List<User> userList) {
        MeetingStaticsData data = mDataList[lineId];
        LineObj lineObj = LineStatusBase.instance()
                .getLineObj(lineId);
        if (lineObj == null) {
            return;
        }
        User me = null;
        ConferenceInfo conferenceInfo = lineObj.getConferenceInfo();
        if (conferenceInfo == null) {
            return;
        }
        List<User> users = conferenceInfo.getUsers();
        if (users == null) {
            return;
        }
        for (User user : users) {
            if (TextUtils.equals(user.getEndpoint()
                    .getEntity(), lineObj.getChannelId())) {
                me = user;
                break;
            }
        }
        boolean host = me != null && me.getRoles()
                .getEntries()
                .contains("admin");
        boolean meHost = data.isMeHost();
        // First update of a meeting: the list starts empty, and if host, the IPCs already in the
        // conference are recorded and counted.
        if (data.isFirst()) {
            data.setFirst(false);
            UCMLog.i(TAG, "onIceChanged: lineId: " + lineId + ", isMeHost: " + host);
            data.getDataList()
                    .clear();
            if (host) {
                updateIpcMemList(lineObj, users, data, true);
            }
        } else if (meHost != host) {
            UCMLog.i(TAG, "onIceChanged: lineId: " + lineId + ", changed: " + host);
            if (host) {
                //remove all the old ipc data, and use the new ipc data
                data.getDataList()
                        .clear();
                updateIpcMemList(lineObj, users, data, false);
            }
        } else {
            if (host) {
                // Host status unchanged: only the users from this event are checked, and new IPC
                // numbers are counted.
                updateIpcMemList(lineObj, userList, data, true);
            }
        }
        data.setMeHost(host);
    }

    /**
     * Considers only endpoints of type "ipc" other than its own channel, using realExt or, when
     * that is empty, the extension as the number. Numbers already in the list are skipped, so each
     * number is added and counted at most once until the list is cleared. With callMonitor false,
     * numbers are recorded without reporting.
     */
    public void updateIpcMemList(LineObj lineObj, List<User> users, MeetingStaticsData dataList, boolean callMonitor) {
        List<MeetingIpcData> list = dataList.getDataList();
        for (User user : users) {
            if ("ipc".equals(user.getEndpoint()
                    .getType())) {
                if (TextUtils.equals(user.getEndpoint()
                        .getEntity(), lineObj.getChannelId())) {
                    continue;
                }
                String num = user.getRealExt();
                if (TextUtils.isEmpty(num)) {
                    num = user.getExtension();
                }

                MeetingIpcData data = MeetingIpcData.newBuilder()
                        .num(num)
                        .build();

                // Compares by number through MeetingIpcData.equals.
                if (list.contains(data)) {
                    continue;
                }
                UCMLog.i(TAG, "updateIpcMemList: lineId: " + lineObj.getLineId() + ", add ipc: " + data.getNum());
                list.add(data);
                if (callMonitor) {
                    StatisticsManager.instance(UCMConfig.instance().getAppContext())
                            .callMonitor();
                }
            }
        }
    }

    /**
     * Clears the recorded numbers and host status and makes the next update count as the first.
     */
    public void onMeetingEnd(int lineId) {
        UCMLog.i(TAG, "onMeetingEnd: lineId: " + lineId);
        MeetingStaticsData data = mDataList[lineId];
        data.onMeetingEnd();
    }

    private static class InstanceHolder {
        private static final MeetingIpcStatisticsHelper INSTANCE = new MeetingIpcStatisticsHelper();
    }
}
