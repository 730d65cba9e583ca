package com.cynonex.wave.ucm.sfu;

import android.text.TextUtils;

import com.garnelio.phone.base.AVSTrackInfoEntity;

import java.util.Comparator;

public class VideoTimeComparator implements Comparator<AVSTrackInfoEntity.UserInfoList> {

    @Override
    public int compare(AVSTrackInfoEntity.UserInfoList o1, AVSTrackInfoEntity.UserInfoList o2) {
        long[] p1 = getOpenTime(o1.getOpenTime());
        long[] p2 = getOpenTime(o2.getOpenTime());

        // A track with a missing or malformed open time, such as the local camera, sorts before
        // every track with a valid one, so the camera keeps the first slot.
        if (p1 == null && p2 == null) return 0;
        if (p1 == null) return -1;
        if (p2 == null) return 1;

        if (p1[0] == p2[0]) {
            return Long.compare(p1[1], p2[1]);
        }

        return Long.compare(p1[0], p2[0]);
    }

    /**
     * The time must be two space-separated numbers, the first compared before the second; anything
     * without a space yields null.
     */
    private long[] getOpenTime(String timeStr) {
        if (!TextUtils.isEmpty(timeStr)) {
            if (timeStr.contains(" ")) {
                long[] time = new long[2];
                String[] s = timeStr.split(" ");
                time[0] = Long.parseLong(s[0]);
                time[1] = Long.parseLong(s[1]);
                return time;
            }
        }

        return null;
    }
}
