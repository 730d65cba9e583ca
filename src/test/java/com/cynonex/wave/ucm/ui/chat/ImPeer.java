package com.cynonex.wave.ucm.ui.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * The other user of a conversation: a second IM client on the UC server stand-in's "/im"
 * WebSocket, speaking the same framing (16-byte header, {"im": {...}} body) as the app.
 */
public class ImPeer extends WebSocketClient {

    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
    private long tid = 1;

    /** Connects to "wss://address/im" and logs in with the password challenge. */
    public static ImPeer login(String address, String account, String password) throws Exception {
        ImPeer peer = new ImPeer(new URI("wss://" + address + "/im"));
        peer.setSocketFactory(SSLContext.getDefault().getSocketFactory());
        if (!peer.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no IM connection");
        }
        JsonObject hello = new JsonObject();
        hello.addProperty("account", account);
        peer.send(7, hello);
        String challenge = peer.next(8).get("challenge").getAsString();
        JsonObject auth = new JsonObject();
        auth.addProperty("account", account);
        auth.addProperty("challenge", challenge);
        auth.addProperty("password", sha256(password + challenge));
        peer.send(7, auth);
        if (peer.next(8).get("errorCode").getAsInt() != 0) {
            throw new IllegalStateException("IM login refused");
        }
        return peer;
    }

    private ImPeer(URI uri) {
        super(uri);
    }

    /** Opens a one-to-one session with the given account and returns its id. */
    public long createSession(String account) throws InterruptedException {
        JsonObject member = new JsonObject();
        member.addProperty("account", account);
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        members.add(member);
        JsonObject im = new JsonObject();
        im.addProperty("action", "createSession");
        im.addProperty("sessionType", 1);
        im.add("memberList", members);
        send(5, im);
        return next(5).get("sessionId").getAsLong();
    }

    /** Sends a text message into the session and waits for the server's answer. */
    public JsonObject sendText(long sessionId, String text) throws InterruptedException {
        JsonObject im = new JsonObject();
        im.addProperty("action", "sendMsg");
        im.addProperty("sessionId", sessionId);
        im.addProperty("msgType", 1);
        im.addProperty("msgBody", text);
        send(5, im);
        return next(5);
    }

    /** The next frame of the given operation whose action is not a push, or fails after 10 s. */
    public JsonObject next(int op) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            JsonObject frame = received.poll(100, TimeUnit.MILLISECONDS);
            if (frame == null || frame.get("op").getAsInt() != op) {
                continue;
            }
            JsonObject im = frame.getAsJsonObject("im");
            if (!(im.has("type") && "push".equals(im.get("type").getAsString()))) {
                return im;
            }
        }
        throw new IllegalStateException("no answer for op " + op);
    }

    private void send(int op, JsonObject im) {
        im.addProperty("tid", tid++);
        JsonObject outer = new JsonObject();
        outer.add("im", im);
        byte[] body = outer.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(16 + body.length);
        frame.putInt(16 + body.length).putShort((short) 16).putShort((short) 1).putInt(op).putInt(1).put(body);
        send(frame.array());
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        int headerLen = bytes.getShort(4);
        int op = bytes.getInt(8);
        byte[] body = new byte[bytes.remaining() - headerLen];
        bytes.position(headerLen);
        bytes.get(body);
        try {
            JsonObject frame = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            frame.addProperty("op", op);
            received.add(frame);
        } catch (RuntimeException e) {
            // not a JSON frame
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

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
