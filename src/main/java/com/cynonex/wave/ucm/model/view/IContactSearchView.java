package com.cynonex.wave.ucm.model.view;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.List;
import java.util.Map;

/**
 * Description: Contact search callback interface
 */

public interface IContactSearchView extends IBaseView{

    /**
     * Search for private contacts
     * @param contacts search results
     * @param counts Number of each type of search results
     */
    void onSearchPhoneContact(List<UCMContactInfo> contacts, Map<String, Integer> counts, Map<String, int[]> contactMap);

    /**
     * Search company contacts
     * @param accounts search results
     */
    void onSearchCompanyAccount(List<UCMContactAccount> accounts, Map<String, int[]> accountMap);
}
