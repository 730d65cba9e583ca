package com.cynonex.wave.ucm.ui.phone.sfu;

import android.text.TextUtils;

import com.garnelio.phone.bean.AVSTrackInfoEntity;

import java.util.Comparator;

/**
 * Orders tracks by open time, given as two space-separated numbers: first by the first number,
 * then by the second.
 */
public class VideoTimeComparator implements Comparator<AVSTrackInfoEntity.UserInfoList> {

    @Override
    public int compare(AVSTrackInfoEntity.UserInfoList userInfoList, AVSTrackInfoEntity.UserInfoList t1) {
        int compare = 0;
        long[] longs = getOpenTime(userInfoList.getOpenTime());
        long[] longs1 = getOpenTime(t1.getOpenTime());
        // A track whose open time is missing or has no space, such as the local camera, sorts
        // before every track with a valid one, so the camera keeps the first slot.
        if (longs == null || longs1 == null) {
            return longs == longs1 ? 0 : (longs == null ? -1 : 1);
        }
        if(longs[0] == longs1[0]){
            compare = Long.compare(longs[1], longs1[1]);
        }else {
            compare = Long.compare(longs[0], longs1[0]);
        }
        return compare;
    }

    private long[] getOpenTime(String time) {
        if (TextUtils.isEmpty(time) || !time.contains(" ")) {
            return null;
        }
        long[] times = new long[2];
        String[] split = time.split(" ");
        // Text that is not a number throws NumberFormatException out of the sort.
        times[0] = Long.parseLong(split[0]);
        times[1] = Long.parseLong(split[1]);
        return times;
    }
}
