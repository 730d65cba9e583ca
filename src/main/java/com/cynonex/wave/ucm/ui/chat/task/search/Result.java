/*
 * Carries one search's results: lists of contact accounts, contact infos, chat sessions and
 * meetings, plus highlight ranges keyed by the matched name or number text. A list getter with a
 * null field returns a new empty list without storing it, so items added to that list are lost.
 * getSearchMatchRange instead creates its map on the first call and keeps it.
 */
package com.cynonex.wave.ucm.ui.chat.task.search;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingData;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Result {
    private List<UCMContactAccount> searchAccounts;
    private List<UCMContactInfo> searchContacts;
    private List<IMSession> searchSessions;
    private List<MeetingData> searchMeetings;
    private Map<String, MatchRange> searchMatchRange;

    public Result() {
    }

    public Result(List<UCMContactAccount> searchAccounts, List<UCMContactInfo> searchContacts, List<IMSession> searchSessions, List<MeetingData> searchMeetings, Map<String, MatchRange> searchMatchRange) {
        this.searchAccounts = searchAccounts;
        this.searchContacts = searchContacts;
        this.searchSessions = searchSessions;
        this.searchMeetings = searchMeetings;
        this.searchMatchRange = searchMatchRange;
    }

    public List<UCMContactAccount> getSearchAccounts() {
        return searchAccounts == null ? new ArrayList<>() : searchAccounts;
    }

    public List<UCMContactInfo> getSearchContacts() {
        return searchContacts == null ? new ArrayList<>() : searchContacts;
    }

    public List<IMSession> getSearchSessions() {
        return searchSessions == null ? new ArrayList<>() : searchSessions;
    }

    public List<MeetingData> getSearchMeetings() {
        return searchMeetings == null ? new ArrayList<>() : searchMeetings;
    }

    public Map<String, MatchRange> getSearchMatchRange() {
        if (searchMatchRange == null) {
            searchMatchRange = new HashMap<>();
        }
        return searchMatchRange;
    }

    /**
     * An inclusive begin and exclusive end; (0, 0), or any range whose end is not above its begin,
     * counts as no match.
     */
    public static class MatchRange {
        public MatchRange(int begin, int end) {
            this.begin = begin;
            this.end = end;
        }

        public int begin;
        public int end;

        public boolean match() {
            return end > begin;
        }
    }
}
