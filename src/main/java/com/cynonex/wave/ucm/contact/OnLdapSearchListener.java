/*
 * Delivers LDAP search results: matching accounts plus a map from String keys to int arrays.
 */
package com.cynonex.wave.ucm.contact;

import com.cynonex.contact.entity.UCMContactAccount;

import java.util.List;
import java.util.Map;

public interface OnLdapSearchListener {

    void onLdapSearch(List<UCMContactAccount> accounts, Map<String, int[]> sortMap);

}
