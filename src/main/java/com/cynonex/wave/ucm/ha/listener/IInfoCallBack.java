package com.cynonex.wave.ucm.ha.listener;

import com.cynonex.wave.ucm.network.entity.HAInfoBean;

/**
 * Callback for an HA info request, reporting the queried host together with its parsed info.
 */
public interface IInfoCallBack {

    /**
     *
     * @param host the host of request to ha info
     * @param ha the ha info of the host
     */
    void onSuccess(String host,HAInfoBean ha);

    /**
     * error
     * @param message the message of error
     */
    void error(String message);
}
