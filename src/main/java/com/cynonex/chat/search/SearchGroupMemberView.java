/*
 * Receives matching member accounts and name highlight spans keyed by full name.
 */
package com.cynonex.chat.search;

import com.cynonex.contact.entity.UCMContactAccount;

import java.util.ArrayList;
import java.util.Map;

public interface SearchGroupMemberView {

    void onSearchMembers(ArrayList<UCMContactAccount> accounts, Map<String, int[]> indexMap);

}
