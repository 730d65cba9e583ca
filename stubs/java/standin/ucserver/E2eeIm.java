/*
 * Stand-in for the UC server, which can't be had here: end-to-end encrypted chat on the "/im"
 * WebSocket, on while the server is set so (UcServer.enableE2ee). The IM login answer says whether
 * it is on ("e2ee") and which key the user's devices share ("uuid": the one last registered, "" for
 * none). e2eeRegister keeps the key a device publishes (its "uuid" and public "bundle"), a reset too,
 * and answers its uuid; e2eeGetBundle answers the registered key of the user "userId" names, or
 * refuses a user with none (430). An encrypted chat (createSession with "e2ee" 1) is another chat
 * than the plain one of the same two people; it and its messages carry "e2ee", a message also the
 * sender's key ("uuid", the session list's "lastMsgUuid"); the server holds and hands on only the
 * ciphered bodies it is given.
 */
package standin.ucserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class E2eeIm {

    /** The error a user with no registered key is refused with. */
    static final int NO_KEY = 430;

    private final ImSocket socket;
    /** Each user's registered key: its uuid and public bundle, by user id. */
    private final Map<Long, String[]> keys = new HashMap<>();

    E2eeIm(ImSocket socket) {
        this.socket = socket;
    }

    /** Adds to the IM login answer whether encryption is on and the user's registered key. */
    void login(UcServer.User user, JsonObject reply) {
        reply.addProperty("e2ee", socket.server.e2ee ? 1 : 0);
        String[] key = keys.get(user.id);
        reply.addProperty("uuid", key == null ? "" : key[0]);
    }

    /** Answers e2eeRegister and e2eeGetBundle. */
    JsonObject handle(UcServer.User me, JsonObject im, JsonObject reply) {
        if (!socket.server.e2ee) {
            return ImSocket.answer(im, ImSocket.FAILED);
        }
        if ("e2eeRegister".equals(ImSocket.text(im, "action"))) {
            String uuid = ImSocket.text(im, "uuid");
            if (uuid.isEmpty() || ImSocket.text(im, "bundle").isEmpty()) {
                return ImSocket.answer(im, ImSocket.FAILED);
            }
            keys.put(me.id, new String[]{uuid, ImSocket.text(im, "bundle")});
            reply.addProperty("uuid", uuid);
            return reply;
        }
        long userId = im.has("userId") ? im.get("userId").getAsLong() : 0;
        String[] key = keys.get(userId);
        if (key == null) {
            reply = ImSocket.answer(im, NO_KEY);
        } else {
            reply.addProperty("uuid", key[0]);
            reply.addProperty("bundle", key[1]);
        }
        reply.addProperty("userId", userId);
        return reply;
    }

    /** 1 when the request asks for an encrypted chat or message. */
    static int e2ee(JsonObject im) {
        return im.has("e2ee") && im.get("e2ee").getAsInt() == 1 ? 1 : 0;
    }

    /** A message sent encrypted keeps its mark and the sender's key. */
    static void carry(JsonObject im, JsonObject item) {
        if (e2ee(im) == 1) {
            item.addProperty("e2ee", 1);
            item.addProperty("uuid", ImSocket.text(im, "uuid"));
        }
    }

    /** The registered key (uuid) of the user, null for none. */
    String uuid(long userId) {
        String[] key = keys.get(userId);
        return key == null ? null : key[0];
    }
}
