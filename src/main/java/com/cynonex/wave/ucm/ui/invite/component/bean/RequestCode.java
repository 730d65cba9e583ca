package com.cynonex.wave.ucm.ui.invite.component.bean;

/**
 * request code define
 */
public interface RequestCode {

    // default request code
    int REQUEST_CODE = 555;

    /**
     * Derived from the default code, so it is 556.
     */
    int VPK_INVITE = REQUEST_CODE + 1;
}
