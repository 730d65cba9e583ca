/*
 * Receives group-member search results: matching accounts plus highlight ranges keyed by each
 * pinyin-matched member's full name.
 */
package com.cynonex.wave.ucm.ui.chat.search;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;

import java.util.ArrayList;
import java.util.Map;

public interface SearchGroupMemberView {
    void onSearchMembers(ArrayList<UCMContactAccount> accounts, Map<String, Result.MatchRange> ranges);
}
