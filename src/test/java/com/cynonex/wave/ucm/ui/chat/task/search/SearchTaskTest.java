/*
 * Tests SearchTask over group sessions held in SessionCache. group stores an IMSession of type 2
 * with a name and a last-message time. search runs the task with chat-session search only and
 * waits up to 30 s for its callback. ids reads the session ids in result order.
 */
package com.cynonex.wave.ucm.ui.chat.task.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chat search over the local group sessions, as the chat search screen runs it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

    @After
    public void tearDown() {
        // The cache is cleared after each test, so one test's groups never reach another's search.
        SessionCache.newCache().clear();
    }

    private static void group(long id, String name, long lastTime) {
        IMSession session = new IMSession();
        session.setSessionId(id);
        session.setSessionType(2);
        session.setGroupName(name);
        session.setLastMsgCreateTime(lastTime);
        SessionCache.newCache().updateIMSessionCache(session);
    }

    private static Result search(String keyword) {
        // A one-slot array lets the callback lambda hand its result back to this method.
        Result[] result = new Result[1];
        new SearchTask(RuntimeEnvironment.getApplication())
                .setOnInnerResultCallback((task, r) -> result[0] = r)
                .search(keyword, SearchRule.newBuilder().searchUCMAccount(false).searchChatSession(true).build());
        assertTrue(LoginTestSupport.idleUntil(() -> result[0] != null, 30_000));
        return result[0];
    }

    private static List<Long> ids(Result result) {
        List<Long> ids = new ArrayList<>();
        for (IMSession s : result.getSearchSessions()) {
            ids.add(s.getSessionId());
        }
        return ids;
    }

    @Test
    public void groupsMatchByNameIgnoringCaseNewestFirstAndDisbandedOnesAreLeftOut() {
        group(1, "Sales Team", 100);
        group(2, "team lunch", 300);
        group(3, "Support", 200);
        group(4, "Old team", 400);
        // Group 4's status is set to "deleted"; its name matches "TEAM", yet the expected result
        // leaves it out.
        SessionCache.newCache().updateSessionStatus(0, 4, "deleted");

        // Group 2 (time 300) comes before group 1 (time 100), and "Support" does not match at all.
        assertEquals(List.of(2L, 1L), ids(search("TEAM")));
    }

    @Test
    public void spacesInTheNameAndPinyinOfChineseNamesAlsoMatch() {
        group(5, "A B Team", 100);
        group(6, "\u5f20\u4e09", 200);
        group(7, "Sales", 300);

        Result spaced = search("ab");
        assertEquals(List.of(5L), ids(spaced));
        assertTrue(spaced.getSearchMatchRange().get("A B Team").match());
        // Clearing the cache and re-adding only group 6 leaves that one group as the sole
        // candidate for "zhangs".
        SessionCache.newCache().clear();
        group(6, "\u5f20\u4e09", 200);
        assertEquals(List.of(6L), ids(search("zhangs")));
    }

    @Test
    public void theHighlightStartsWhereTheMatchDoesAndABrokenPinyinRunRestartsThere() {
        group(8, "Dev D Ops", 100);
        group(9, "\u5f20\u5f20\u4e09", 200);

        Result.MatchRange range = search("dops").getSearchMatchRange().get("Dev D Ops");
        // In "Dev D Ops" the match for "dops" begins at the second D, index 4, and ends at 9, the
        // length of the name, so the range spans the space inside it.
        assertEquals(4, range.begin);
        assertEquals(9, range.end);
        // Group 9's name begins with the same escaped character twice; "zs" still matches it.
        assertEquals(List.of(9L), ids(search("zs")));
    }
}
