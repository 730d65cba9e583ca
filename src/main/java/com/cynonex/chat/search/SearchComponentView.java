/*
 * Receives global search results: onSearchPrepare before each scan, then the matched lists and a
 * map from matched strings to {begin, end} spans.
 */
package com.cynonex.chat.search;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.List;
import java.util.Map;

public interface SearchComponentView {

    void onSearchResult(List<UCMContactAccount> contacts, List<IMSession> groups, List<UCMContactInfo> phoneContacts,
                        Map<String, int[]> indexes);

    void onSearchPrepare();

}
