/*
 * Callback for an invitation search that returns company and phone-contact results together in one
 * call.
 */
package com.cynonex.wave.ucm.model.view;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.List;
import java.util.Map;

/**
 * Description: Search and return invitation data source
 */

public interface IInviteSearchView extends IBaseView {

    /**
     * Delivers both result lists, each paired with its own map from a string key to int arrays.
     */
    void onInviteSearch(List<UCMContactAccount> companyContacts, List<UCMContactInfo> phoneContacts, Map<String, int[]> companyContactMap,
                        Map<String, int[]> phoneContactMap);
}
