/*
 * Receives group conversation lists and group name search results with their highlight spans.
 */
package com.cynonex.chat.search;

import com.cynonex.im.sdk.db.entity.IMSession;

import java.util.List;
import java.util.Map;

public interface SearchChatGroupView {

    void onSearchChatGroup(List<IMSession> imSessions, Map<String, int[]> indexMap);

    void onChatGroup(List<IMSession> imSessions);

}
