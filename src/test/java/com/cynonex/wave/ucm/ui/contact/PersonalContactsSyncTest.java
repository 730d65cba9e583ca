/*
 * Logs a second session in as the test user and saves a personal contact through it, then opens
 * the app's contacts tab and waits until that contact is listed. The session sends the contact,
 * waits for the server's answer and closes before the tab opens, so the contact is already on the
 * server when the app fetches the personal address book.
 */
package com.cynonex.wave.ucm.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.im.sdk.common.BruteForceCoding;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The personal address book is fetched at login: a contact saved on the user's other device shows. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PersonalContactsSyncTest {

    /**
     * Built fresh for each test; it holds the server that both the extra session and the app
     * connect to, and tearDown stops it.
     */
    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void aContactSavedOnAnotherDeviceIsListedAfterLogin() throws Exception {
        // A second session of the same user, standing for the other device.
        ImPeer otherDevice = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        JsonObject contact = new JsonObject();
        contact.addProperty("firstName", "Hal");
        contact.addProperty("phoneNumber", "5550106");
        JsonObject im = new JsonObject();
        im.addProperty("action", "addPersonalContactUser");
        im.addProperty("tid", 1);
        im.add("contactList", new JsonArray());
        im.getAsJsonArray("contactList").add(contact);
        JsonObject frame = new JsonObject();
        frame.add("im", im);
        // The frame nests the im object, with its action, tid and a one-element contactList, under
        // an "im" key; BruteForceCoding.message wraps the frame's text before it is sent.
        otherDevice.send(BruteForceCoding.message(frame.toString()));
        // An errorCode of 0 means the server stored the contact, and waiting for it here keeps the
        // app's login below from running ahead of the store.
        assertEquals(0, otherDevice.next("addPersonalContactUser").get("errorCode").getAsInt());
        otherDevice.closeBlocking();

        HomeActivity home = ContactsTestSupport.openContactsTab(support);
        View root = home.getWindow().getDecorView();
        View rightTab = home.findViewById(R.id.contact_table_view).findViewById(R.id.tab_miss);
        // Polls for up to 20 seconds and taps the right tab each round, so the list that is read
        // is the tab's list even if the screen was rebuilt once the fetch answered.
        assertTrue("Hal is not listed", LoginTestSupport.idleUntil(() -> {
            rightTab.performClick();
            return ContactsTestSupport.positionOf(root, ContactsAdapter.class, a -> "Hal".equals(a.getFirstName())) >= 0;
        }, 20_000));
    }
}
