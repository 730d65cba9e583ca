/*
 * Checks that after alice's IM login, the directory the server delivers lands in IMContactCache
 * and then in a ContactComponent created afterwards. The test clears the cache, starts an ImLogin,
 * which starts the server and logs alice in, and polls the cache until Bob at extension 1002
 * appears. It then reloads the component until the component also lists him, and tearDown stops
 * the server that the login started.
 */
package com.cynonex.contact.sdk;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.ImLogin;
import com.cynonex.wave.ucm.contact.component.ContactComponent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ConcurrentModificationException;

/** The directory the IM server sends after login reaches the contact cache and the contacts screen's component. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IMContactCacheTest {

    private ImLogin login;

    @After
    public void tearDown() {
        if (login != null) {
            login.server.stop();
        }
    }

    @Test
    public void directoryFromIMLoginReachesTheContacts() throws Exception {
        // Cleared before the login so that an entry left by an earlier test cannot satisfy the
        // first wait.
        IMContactCache.instance().clearAllContact();
        login = new ImLogin();

        assertTrue("cache fed", idleUntil(() -> hasBob(IMContactCache.instance().getCompanyContacts()), 30_000));
        ContactComponent component = ContactComponent.newInstance();
        assertTrue("component reads it", idleUntil(() -> {
            // Reloaded on every poll, because the component may read the cache before the cache
            // holds Bob.
            component.loadEnterpriseContact(false);
            return hasBob(component.getAllAccounts());
        }, 30_000));
    }

    private static boolean hasBob(Iterable<UCMContactAccount> accounts) {
        try {
            for (UCMContactAccount account : accounts) {
                if ("1002".equals(account.getExtension()) && "Bob".equals(account.getFirstName())) {
                    return true;
                }
            }
        } catch (ConcurrentModificationException e) {
            // the cache is being refilled: look again
        }
        return false;
    }
}
