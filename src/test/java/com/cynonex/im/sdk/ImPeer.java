package com.cynonex.im.sdk;

import com.cynonex.im.sdk.common.BruteForceCoding;
import com.cynonex.im.sdk.common.SHA256;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * The other side of a chat in tests: a second user on the IM socket of the UC server stand-in,
 * speaking the frames of BruteForceCoding. It logs in with the challenge, opens a one-to-one
 * session and sends texts.
 */
public class ImPeer extends WebSocketClient {

    private final BlockingDeque<JsonObject> received = new LinkedBlockingDeque<>();
    private long tid = 1;

    private ImPeer(String address) throws Exception {
        super(URI.create("wss://" + address + "/im"));
        setSocketFactory(SSLContext.getDefault().getSocketFactory());
    }

    /** Connects to "wss://address/im" and logs in with the password challenge. */
    public static ImPeer login(String address, String account, String password) throws Exception {
        return login(address, account, password, new JsonObject());
    }

    /** Logs in as the meeting device of a participant of the conference confId names. */
    public static ImPeer joinMeeting(String address, String account, String password, String confId) throws Exception {
        JsonObject hello = new JsonObject();
        hello.addProperty("deviceType", "meeting");
        hello.addProperty("confId", confId);
        return login(address, account, password, hello);
    }

    /** Logs in as the user's web client on a computer, by the QR (its id) that the phone confirmed. */
    public static ImPeer loginOnComputer(String address, String account, String password, String qrId) throws Exception {
        JsonObject hello = new JsonObject();
        hello.addProperty("deviceType", "web");
        hello.addProperty("qrId", qrId);
        return login(address, account, password, hello);
    }

    private static ImPeer login(String address, String account, String password, JsonObject hello) throws Exception {
        ImPeer peer = new ImPeer(address);
        if (!peer.connectBlocking(30, TimeUnit.SECONDS)) {
            throw new IllegalStateException("IM socket not reached");
        }
        hello.addProperty("action", "login");
        hello.addProperty("account", account);
        peer.send(BruteForceCoding.auth(peer.wrap(hello)));
        String challenge = peer.next("login").get("challenge").getAsString();
        hello.addProperty("challenge", challenge);
        hello.addProperty("password", SHA256.getSHA256(password + challenge));
        peer.send(BruteForceCoding.auth(peer.wrap(hello)));
        if (peer.next("login").get("errorCode").getAsInt() != 0) {
            throw new IllegalStateException("IM login refused");
        }
        return peer;
    }

    /** Opens a one-to-one session with the given account and returns its id. */
    public long createSession(String account) throws InterruptedException {
        JsonObject member = new JsonObject();
        member.addProperty("account", account);
        JsonArray members = new JsonArray();
        members.add(member);
        JsonObject im = new JsonObject();
        im.addProperty("action", "createSession");
        im.addProperty("sessionType", 1);
        im.add("memberList", members);
        send(BruteForceCoding.message(wrap(im)));
        return answer("createSession").get("sessionId").getAsLong();
    }

    /** Makes a chat group of this name with the given accounts and returns its id. */
    public long createGroup(String name, String... accounts) throws InterruptedException {
        JsonArray members = new JsonArray();
        for (String account : accounts) {
            JsonObject member = new JsonObject();
            member.addProperty("account", account);
            members.add(member);
        }
        JsonObject im = new JsonObject();
        im.addProperty("action", "createSession");
        im.addProperty("sessionType", 2);
        im.addProperty("name", name);
        im.add("memberList", members);
        return ask(im).get("sessionId").getAsLong();
    }

    /** The id of the first session of this login's session list (a meeting login's: its meeting's chat). */
    public long firstSession() throws InterruptedException {
        JsonObject im = new JsonObject();
        im.addProperty("action", "getSessionList");
        send(BruteForceCoding.message(wrap(im)));
        return answer("getSessionList").getAsJsonArray("sessionList").get(0).getAsJsonObject().get("sessionId").getAsLong();
    }

    /** Sends a request (its "action" set) and returns the server's answer. */
    public JsonObject ask(JsonObject im) throws InterruptedException {
        send(BruteForceCoding.message(wrap(im)));
        return answer(im.get("action").getAsString());
    }

    /** Sends a text into the session and returns the server's answer. */
    public JsonObject sendText(long sessionId, String text) throws InterruptedException {
        return ask(text(sessionId, text));
    }

    /** Sends a text into the session that replies to its message of that seq; returns the server's answer. */
    public JsonObject replyText(long sessionId, String text, long relMsgSeq) throws InterruptedException {
        JsonObject im = text(sessionId, text);
        im.addProperty("relMsgSeq", relMsgSeq);
        return ask(im);
    }

    /** Registers this end-to-end encryption key bundle ("uuid ..."), as the user's newest; returns the server's answer. */
    public JsonObject registerKey(String bundle) throws InterruptedException {
        JsonObject im = new JsonObject();
        im.addProperty("action", "e2eeRegister");
        im.addProperty("uuid", bundle.split(" ")[0]);
        im.addProperty("bundle", bundle);
        im.addProperty("e2ee", 1);
        return ask(im);
    }

    private static JsonObject text(long sessionId, String text) {
        JsonObject im = new JsonObject();
        im.addProperty("action", "sendMsg");
        im.addProperty("sessionId", sessionId);
        im.addProperty("msgType", 1);
        im.addProperty("msgBody", text);
        return im;
    }

    /** The next frame of this action, waiting at most 30 s. */
    public JsonObject next(String action) throws InterruptedException {
        return poll(action, false);
    }

    /** The next answer (not a push) of this action, waiting at most 30 s. */
    private JsonObject answer(String action) throws InterruptedException {
        return poll(action, true);
    }

    /** Frames of other actions are dropped; pushes passed over while waiting for an answer are kept for next. */
    private JsonObject poll(String action, boolean answerOnly) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        List<JsonObject> pushes = new ArrayList<>();
        try {
            JsonObject im;
            while ((im = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
                boolean push = im.has("type") && "push".equals(im.get("type").getAsString());
                if (action.equals(im.get("action").getAsString()) && !(answerOnly && push)) {
                    return im;
                }
                if (answerOnly && push) {
                    pushes.add(im);
                }
            }
            throw new AssertionError("no " + action + " frame");
        } finally {
            for (int i = pushes.size() - 1; i >= 0; i--) {
                received.offerFirst(pushes.get(i));
            }
        }
    }

    private String wrap(JsonObject im) {
        im.addProperty("tid", tid++);
        JsonObject root = new JsonObject();
        root.add("im", im);
        return root.toString();
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        byte[] frame = BruteForceCoding.decodeValue(bytes);
        String body = new String(frame, BruteForceCoding.HEADER_LEN, frame.length - BruteForceCoding.HEADER_LEN, StandardCharsets.UTF_8);
        if (!body.isEmpty()) {
            received.add(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("im"));
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
