/*
 * Declares one callback, showStatusDialog, for opening the call network status dialog.
 */
package com.cynonex.wave.ucm.view.dialog.callnetworkstatus;

public interface CallNetworkViewListener {

    void showStatusDialog();
}
