package com.cynonex.im.sdk;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.entity.IMLoginBean;

import org.robolectric.RuntimeEnvironment;

import java.security.Provider;
import java.security.Security;

import standin.ucserver.UcServer;

/**
 * The IM part of a logged-in app for tests: the UC server stand-in with alice and bob, and alice
 * logged in to its IM socket through IMSDK.login, as LoginIMCommon does after the app's login.
 */
public class ImLogin {

    public static final String BOB_PASSWORD = "bob-pw-2";

    public final UcServer server = new UcServer();
    public final IMSDK sdk = IMSDK.instance(RuntimeEnvironment.getApplication());

    public ImLogin() throws Exception {
        // A provider left by an earlier test with Conscrypt on would take the IM socket's TLS.
        for (Provider provider : Security.getProviders()) {
            if (provider.getClass().getName().startsWith("org.conscrypt")) {
                Security.removeProvider(provider.getName());
            }
        }
        // The SDK's singletons keep the first test's app: the local database is opened in this
        // test's app instead, so an earlier test's one is not reused.
        DaoManage.mInstance = null;
        DaoManage.getInstance(RuntimeEnvironment.getApplication());
        server.addUser("alice", "secret-1", "1001", "Alice");
        server.addUser("bob", BOB_PASSWORD, "1002", "Bob");
        server.start();
        server.trustIt();
        loginAlice();
        assertTrue("IM login", idleUntil(() -> sdk.isLoginSuccess(IMSDK.ACCOUNT_USER), 30_000));
    }

    /** Alice asks the IM socket to log her in, as the app does after its login. */
    public void loginAlice() {
        IMLoginBean bean = new IMLoginBean();
        bean.server = server.address();
        bean.user = "alice";
        bean.password = "secret-1";
        sdk.login(IMSDK.ACCOUNT_USER, bean);
    }
}
