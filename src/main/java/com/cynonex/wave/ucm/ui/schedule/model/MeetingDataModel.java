/*
 * Loads the physical room list once through HttpManager, caches it, and serves later calls from
 * the cache. Each request replaces the stored callback, so only the most recent caller hears about
 * results, including those of a request started earlier. destroy clears the cache and drops the
 * callback.
 */
package com.cynonex.wave.ucm.ui.schedule.model;

import android.content.Context;

import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;

import java.util.ArrayList;
import java.util.List;

public class MeetingDataModel {

    private static final String TAG = "MeetingDataModel";
    /**
     * Cache of the last successful fetch. An empty list counts as not loaded, so an empty server
     * result is fetched again on every call.
     */
    List<OfflineConferenceTime.OfflineTimeEntity> mPhysicalRoomsList = new ArrayList<>();

    OnPhysicalMeetingDataCallback mCallback;

    public void getPhysicalRoomsList(Context context, OnPhysicalMeetingDataCallback callback) {
        // Stored before the cache check, so a cached answer also reaches this caller.
        mCallback = callback;
        // Cache hit: the callback runs at once, within this call.
        if (!mPhysicalRoomsList.isEmpty()) {
            handleSuccess();
            return;
        }
        HttpManager.instance(context).getListPhysicalConference(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                // Request-level errors are reported with code -1.
                handleFailed(-1, error);
            }

            @Override
            public void onRequestSuccess(Object obj, int arg1) {
                // Only 0 counts as success; any other value is passed on as the error code, with
                // obj's text as the message.
                if (arg1 == 0) {
                    List<OfflineConferenceTime.OfflineTimeEntity> entities = (List<OfflineConferenceTime.OfflineTimeEntity>) obj;
                    // Cleared before adding, so a repeated fetch replaces the list instead of
                    // duplicating entries.
                    mPhysicalRoomsList.clear();
                    mPhysicalRoomsList.addAll(entities);
                    handleSuccess();
                } else {
                    handleFailed(arg1, obj.toString());
                }
            }
        });
    }

    private void handleFailed(int errorCode, String errorMsg) {
        L.d(TAG, "handleFailed: errorCode = %d, errorMsg = %s", errorCode, errorMsg);
        // Null after destroy, so a late response is logged but not delivered.
        if (mCallback != null) {
            mCallback.onPhysicalMeetingDataFailed(errorCode, errorMsg);
        }
    }


    private void handleSuccess() {
        L.d(TAG, "handleSuccess: physical rooms list size %d", mPhysicalRoomsList.size());
        // A success that arrives after destroy still refills the cache even though no one is
        // notified.
        if (mCallback != null) {
            mCallback.onPhysicalMeetingData(getPhysicalRoomsList());
        }
    }

    public List<OfflineConferenceTime.OfflineTimeEntity> getPhysicalRoomsList() {
       // Returns the cached list itself, so changes a caller makes to it alter the cache.
       return mPhysicalRoomsList;
    }

    public void destroy() {
        mPhysicalRoomsList.clear();
        mCallback = null;
    }

    public interface OnPhysicalMeetingDataCallback {
        public void onPhysicalMeetingData(List<OfflineConferenceTime.OfflineTimeEntity> entities);

        public void onPhysicalMeetingDataFailed(int errorCode, String errorMsg);
    }
}
