/*
 * Callback that delivers an error code with an AllConferenceExtensionEntity, or error text on
 * failure.
 */
package com.cynonex.wave.ucm.ui.schedule.model;

import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;

public interface IScheduleMeetingRoomCallback {

    void onResult(int errorCode, AllConferenceExtensionEntity entity);

    void onError(String error);
}
