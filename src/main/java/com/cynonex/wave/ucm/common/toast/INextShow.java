package com.cynonex.wave.ucm.common.toast;

/**
 * Asked to show a toast again on the next screen after it was cut short by a pause.
 */
interface INextShow {
    void nextShow(long shownTime);
}
