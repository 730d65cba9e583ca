/*
 * Base of several change listeners: a prepare signal, and failure with a reason code and message.
 */
package com.cynonex.wave.ucm.contact;

public interface OnChangeListener {
    void onPrepare();

    void onFailed(int reason,String msg);

}
