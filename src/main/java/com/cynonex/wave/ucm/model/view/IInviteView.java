/*
 * Callback that reports a successful invitation.
 */
package com.cynonex.wave.ucm.model.view;

/**
 * Description: invitation interface
 */

public interface IInviteView extends IBaseView{

    /**
     * Failures arrive through the inherited onFailed.
     */
    void onInviteSuccess();
}
