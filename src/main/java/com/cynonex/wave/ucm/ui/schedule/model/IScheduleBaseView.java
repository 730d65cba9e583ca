/*
 * Base view contract: a loading notice plus a failure report with error text and an integer
 * argument.
 */
package com.cynonex.wave.ucm.ui.schedule.model;

public interface IScheduleBaseView {

    void showLoading();

    void onFailed(String error, int arg1);
}
