/*
 * Callback interface through which a chat-group search hands back the group list and the matched
 * sessions with their highlight ranges.
 */
package com.cynonex.wave.ucm.ui.chat.search;

import com.cynonex.im.sdk.db.entity.IMSession;

import java.util.List;
import java.util.Map;

public interface SearchChatGroupView {
    void onChatGroup(List<IMSession> chatGroupList);

    void onSearchChatGroup(List<IMSession> searchResult,Map<String,int[]> indexes);
}
