/*
 * Callback interface for a search component: one call before a search starts, then one call with
 * the contacts, chats, LDAP contacts, meetings and highlight ranges found.
 */
package com.cynonex.wave.ucm.ui.chat.search;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingData;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.List;
import java.util.Map;

public interface SearchComponentView {

    void onSearchPrepare();

    void onSearchResult(List<UCMContactAccount> contactResult, List<IMSession> chatResult, List<UCMContactInfo> ldapResult,
                        List<MeetingData> meetingResult, Map<String,int[]> indexes);

}
