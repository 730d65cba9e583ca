package com.cynonex.im.sdk;

import com.cynonex.im.sdk.common.BruteForceCoding;
import com.cynonex.im.sdk.common.SHA256;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * The other side of a chat in tests: a second user on the IM socket of the UC server stand-in,
 * speaking the frames of BruteForceCoding. It logs in with the challenge and sends texts.
 */
public class ImPeer extends WebSocketClient {

    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    private ImPeer(String address) throws Exception {
        super(URI.create("wss://" + address + "/im"));
        setSocketFactory(SSLContext.getDefault().getSocketFactory());
    }

    public static ImPeer login(String address, String account, String password) throws Exception {
        ImPeer peer = new ImPeer(address);
        if (!peer.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("IM socket not reached");
        }
        peer.send(BruteForceCoding.auth("{\"im\":{\"action\":\"login\",\"tid\":1,\"account\":\"" + account + "\"}}"));
        String challenge = peer.next("login").get("challenge").getAsString();
        String hash = SHA256.getSHA256(password + challenge);
        peer.send(BruteForceCoding.auth("{\"im\":{\"action\":\"login\",\"tid\":2,\"account\":\"" + account
                + "\",\"challenge\":\"" + challenge + "\",\"password\":\"" + hash + "\"}}"));
        if (peer.next("login").get("errorCode").getAsInt() != 0) {
            throw new IllegalStateException("IM login refused");
        }
        return peer;
    }

    public void sendText(long sessionId, String text) {
        JsonObject im = new JsonObject();
        im.addProperty("action", "sendMsg");
        im.addProperty("tid", 3);
        im.addProperty("sessionId", sessionId);
        im.addProperty("msgType", 1);
        im.addProperty("msgBody", text);
        JsonObject root = new JsonObject();
        root.add("im", im);
        send(BruteForceCoding.message(root.toString()));
    }

    /** The next frame of this action, waiting at most 10 s. */
    public JsonObject next(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        JsonObject im;
        while ((im = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (action.equals(im.get("action").getAsString())) {
                return im;
            }
        }
        throw new AssertionError("no " + action + " frame");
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
