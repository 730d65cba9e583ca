/*
 * Robolectric tests that put a session into the session cache, open ChatActivity on it, then
 * insert "@" into the message input and check whether the member picker starts. For a group (type
 * 2), the picker gets the session id as "conversationId", and returning a picked account turns the
 * "@" into a mention token. For a one-to-one chat (type 1), nothing is started.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMMessageInput;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** "@" in a group conversation: the member picker opens and the picked member goes in as a mention. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityMentionTest {

    @After
    public void tearDown() {
        // Clears the cached sessions so that each test starts from only the session it puts in
        // itself.
        SessionCache.newCache().clear();
    }

    private static ChatActivity open(long sessionId, int type) {
        IMSession session = new IMSession();
        session.setSessionId(sessionId);
        session.setSessionType(type);
        session.setGroupName("Team");
        // The session is cached before the activity is built, so it is already there when setup
        // runs.
        SessionCache.newCache().updateIMSessionCache(session);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("args", new IntentExtra().setSessionId(sessionId).setSessionType(type).setSessionName("Team"));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void typingAtInAGroupOpensThePickerAndInsertsTheMention() {
        ChatActivity activity = open(7, 2);
        IMMessageInput input = activity.findViewById(R.id.message_input);
        input.getMessageEditText().setText("hi ");
        // The caret is put after "hi " so that the "@" inserted at index 3 lands where a user
        // would type it.
        input.getMessageEditText().setSelection(3);
        input.getMessageEditText().getText().insert(3, "@");

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChatGroupAtActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(7L, picker.intent.getLongExtra("conversationId", 0));

        UCMContactAccount bob = new UCMContactAccount();
        bob.setUserId(1002L);
        bob.setFullname("Bob");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("account", bob));
        // "hi @" becomes "hi 「@1002:Bob」 ": Bob's user id and full name in corner brackets,
        // followed by a space.
        assertEquals("hi 「@1002:Bob」 ", input.getMessageEditText().getText().toString());
    }

    @Test
    public void typingAtInAOneToOneChatOpensNothing() {
        ChatActivity activity = open(8, 1);
        IMMessageInput input = activity.findViewById(R.id.message_input);
        // This is the same "@" insert as in the group test, but session type 1 must start no
        // activity at all.
        input.getMessageEditText().getText().insert(0, "@");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
