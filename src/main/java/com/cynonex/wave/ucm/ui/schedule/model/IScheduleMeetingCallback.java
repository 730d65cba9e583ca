/*
 * Result callback: an error code with a conf_id, or error text.
 */
package com.cynonex.wave.ucm.ui.schedule.model;

public interface IScheduleMeetingCallback {

    void onResult(int errorCode, String conf_id);

    void onError(String error);
}
