package com.cynonex.wave.ucm.model.view;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.List;
import java.util.Map;

/**
 * Description: Address book related load data callback
 */

public interface IContactView extends IBaseView{

    /**
     * Return phone book information
     * @param phoneContacts Phone book data
     * @param counts        Number in each group
     */
    void onPhoneContact(List<UCMContactInfo> phoneContacts, Map<String, Integer> counts);

    /**
     * Return company contact
     * @param company  My company and its superior company
     * @param accounts my subordinates
     */
    void onCompanyAccount(UCMContactAccount company, List<UCMContactAccount> accounts);

}
