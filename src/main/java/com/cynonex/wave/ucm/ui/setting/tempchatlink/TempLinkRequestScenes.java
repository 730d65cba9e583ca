package com.cynonex.wave.ucm.ui.setting.tempchatlink;

/**
 * Tells the prefix listener which flow triggered the request.
 */
public enum TempLinkRequestScenes {
    // get chat link url
    GET_URL,

    // create chat link in the device
    CREATE_IN_THE_DEVICE,

    // create chat link by the other device
    CREATE_BY_OTHER_DEVICE
}
