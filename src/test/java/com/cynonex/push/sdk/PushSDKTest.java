/*
 * Runs a local HTTP server that records each request and answers with retCode 0, and points a
 * PushSDK at it. The test starts the HMS work to get a token through the listener, then registers
 * that token. Each asynchronous step is awaited with idleUntil before its list is read, and the
 * recorded registration is checked for its path, its signature query and its body fields. tearDown
 * stops the server.
 */
package com.cynonex.push.sdk;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynonex.push.sdk.bean.PushConfig;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.bean.PushRequest;
import com.cynonex.push.sdk.bean.Result;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Push: the chosen platform's SDK gives a token, and the registration carries it to the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushSDKTest {

    private HttpServer pushServer;

    @After
    public void tearDown() {
        if (pushServer != null) {
            pushServer.stop(0);
        }
    }

    @Test
    public void registersTheTokenOfTheChosenPlatform() throws Exception {
        List<String> requests = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port, and the port actually chosen is read
        // back when building the server address in the config.
        pushServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pushServer.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each request is stored as its path and query, a space, then its body, and the test
            // later splits the entry at the first space.
            requests.add(exchange.getRequestURI() + " " + body);
            // Every request gets the same JSON reply, so any call the SDK makes sees success.
            byte[] reply = "{\"retCode\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        pushServer.start();

        PushConfig config = new PushConfig();
        config.server = "http://127.0.0.1:" + pushServer.getAddress().getPort() + "/push/";
        config.projectCode = "project";
        config.projectSecret = "secret";
        PushSDK sdk = PushSDK.newInstance();
        sdk.init(RuntimeEnvironment.getApplication(), config);
        List<PushData> tokens = new ArrayList<>();
        // Each PushData the SDK hands out is appended to the list that the wait below polls.
        sdk.setPushSDKListener(tokens::add);

        sdk.startHmsWork("hms-app");
        assertTrue("token given", idleUntil(() -> !tokens.isEmpty(), 30_000));
        PushData data = tokens.get(0);
        // The platform value checked here must reappear as the type field of the registration
        // body.
        assertEquals(4, data.getPlatform());
        assertFalse(data.getToken().isEmpty());

        List<Result> results = new ArrayList<>();
        sdk.register(new PushRequest().setAlias("1001").setToken(data.getToken()).setPlatform(data.getPlatform())
                .setDeviceId("device-1").setLang("en"), results::add);
        assertTrue("registration answered", idleUntil(() -> !results.isEmpty(), 30_000));
        assertEquals(0, results.get(0).getRetCode());
        String request = requests.get(0);
        assertTrue(request, request.startsWith("/push/register?projectCode=project&signature="));
        // The body starts after the first space of the recorded line.
        JSONObject body = new JSONObject(request.substring(request.indexOf(' ') + 1));
        // clientSign is a JSON string nested inside the body, so it is parsed a second time to
        // reach the token.
        assertEquals(data.getToken(), new JSONObject(body.getString("clientSign")).getString("token"));
        assertEquals(4, body.getInt("type"));
        assertEquals("1001", body.getString("alias"));
    }
}
