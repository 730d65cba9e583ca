package com.cynonex.wave.ucm.listener;

import com.cynonex.im.sdk.entity.ExtensionStatusList;

import java.util.List;

/**
 * Registered through ManageListener for both company and dialer contact refresh lists.
 */
public interface ICompanyContactRefresh extends IListener {
    /**
     * When the contact is updated,A function that needs to be executed in the interface
     *
     */
    void onComplete();

    /**
     * Called with the status list as received; it is not copied or filtered first.
     */
    void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> statusLists);
}
