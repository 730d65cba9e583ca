package com.cynonex.wave.ucm.model.view;

/**
 * Description: Basic data processing callback interface
 */

public interface IBaseView {

    /**
     * Performing data source operations
     *
     * @param isPrepare Is it ready?
     */
    void onPrepare(boolean isPrepare);

    /**
     * failed callback
     * @param code Failed status
     * @param msg Failed information
     */
    void onFailed(int code, String msg);
}
