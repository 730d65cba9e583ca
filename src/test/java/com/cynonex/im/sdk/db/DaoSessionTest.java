/*
 * Opens a user database through UserSqlLiteOpenHelper and checks the schema it creates. It then
 * writes messages, a session and a contact through one DaoSession and reads them back through a
 * second one. The second session comes from a new DaoMaster, so cached entities from the first
 * session cannot answer the reads, and the values must come from the tables.
 */
package com.cynonex.im.sdk.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.db.contact.IMContact;
import com.cynonex.im.sdk.db.entity.IMMessage;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.db.helper.UserSqlLiteOpenHelper;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's local database through its plain SQLite path (the app itself opens it encrypted with
 * SQLCipher, whose native library does not load on the JVM): the schema is created and messages,
 * sessions and contacts are written and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    @Test
    public void createsTheSchemaAndKeepsMessagesSessionsAndContacts() {
        Database db = new UserSqlLiteOpenHelper(RuntimeEnvironment.getApplication(), "alice_1001").getWritableDb();
        List<String> tables = new ArrayList<>();
        // sqlite_master lists the schema, and the like pattern keeps only table names that start
        // with im plus one more character, since an underscore in like matches any single
        // character.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = ? and name like ? order by name",
                new String[]{"table", "im_%"})) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        // The table list is used as the failure message, so a missing or extra table shows up by
        // name.
        assertEquals(tables.toString(), 11, tables.size());
        assertEquals(DaoMaster.SCHEMA_VERSION, userVersion(db));

        DaoSession session = new DaoMaster(db).newSession();
        // Rows are inserted from seq 3 down to seq 1, so the ascending result read below cannot
        // simply be insertion order.
        for (long seq = 3; seq >= 1; seq--) {
            IMMessage message = new IMMessage();
            message.setSession_id(7L);
            message.setMsgSeq(seq);
            message.setCreate_time(1000 + seq);
            message.setBody("text " + seq);
            session.getIMMessageDao().insert(message);
        }
        // Uses seq 2 again, but in session 8, which the query for session 7 must leave out.
        IMMessage other = new IMMessage();
        other.setSession_id(8L);
        other.setMsgSeq(2);
        other.setCreate_time(1000L);
        session.getIMMessageDao().insert(other);

        IMSession chat = new IMSession();
        chat.setSessionId(7);
        chat.setGroupName("Team");
        chat.setLastMsgSeq(3);
        session.getIMSessionDao().insert(chat);

        IMContact contact = new IMContact();
        contact.setUserId(1002);
        contact.setUserName("1002");
        contact.setFirstName("Bob");
        session.getIMContactDao().insert(contact);

        DaoSession reread = new DaoMaster(db).newSession();
        List<String> bodies = new ArrayList<>();
        // Asks session 7 for seqs 2 and 3, so seq 1 and the message in session 8 are both
        // excluded.
        for (IMMessage m : IMDBCommon.getLocalMessage(7, new Long[]{2L, 3L}, reread.getIMMessageDao())) {
            bodies.add(m.getBody());
        }
        assertEquals(List.of("text 2", "text 3"), bodies);
        IMSession readChat = reread.getIMSessionDao().queryBuilder()
                .where(IMSessionDao.Properties.SessionId.eq(7)).unique();
        assertEquals("Team", readChat.getGroupName());
        assertEquals(3, readChat.getLastMsgSeq());
        // loadAll returns every row, so a size of one shows that the single insert was stored
        // exactly once.
        List<IMContact> contacts = reread.getIMContactDao().loadAll();
        assertEquals(1, contacts.size());
        assertEquals("Bob", contacts.get(0).getFirstName());
    }

    private static int userVersion(Database db) {
        try (Cursor c = db.rawQuery("pragma user_version", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
