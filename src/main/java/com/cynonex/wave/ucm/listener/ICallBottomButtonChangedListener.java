package com.cynonex.wave.ucm.listener;

/**
 * Call screen bottom button notifications; the int show flag is passed as given.
 */
public interface ICallBottomButtonChangedListener {
    /**
     * Show change if bottom button
     *
     * @param show
     */
    void onBottomButtonStateChanged(int show);

    /**
     * Change the mode of the call bottom button to the mode of entering the vehicle
     *
     * @param isCarMode
     */
    void onCarModePageChanged(boolean isCarMode);

    /**
     * Show or hide member viewChange Listening
     *
     * @param isShow
     */
    void onMemberViewShowChanged(boolean isShow);

    /**
     * Notice to change the direction of the Bottom Button
     */
    void onBottomButtonChangeOrientation();
}
