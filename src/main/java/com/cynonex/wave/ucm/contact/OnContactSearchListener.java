/*
 * Callback for a contact search, delivering matched accounts and contacts along with string-keyed
 * int-array index maps for each list.
 */
package com.cynonex.wave.ucm.contact;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.List;
import java.util.Map;

public interface OnContactSearchListener extends OnChangeListener {
    void onSearchResult(List<UCMContactAccount> accountList, List<UCMContactInfo> contactList, Map<String, int[]> accountIndexMap, Map<String, int[]> contactIndexMap);
}
