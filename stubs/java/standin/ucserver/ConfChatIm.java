/*
 * Stand-in for the UC server, which can't be had here: on the "/im" socket (ImSocket hands these
 * on), a meeting's chat once the meeting is over, named by its conference (the CEI's feature-id,
 * the meeting detail's feature_id): getConfChatInfo counts the messages of each conference's chat
 * in uuidList (0 for a conference with none); forwardConfChat forwards all of a conference's chat,
 * asked by one of its members, as one merged message (fwdType 2, as fwdSend makes it) with the
 * leave message to the chats and users named.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ConfChatIm {

    private final ImSocket socket;

    ConfChatIm(ImSocket socket) {
        this.socket = socket;
    }

    JsonObject handle(UcServer.User me, JsonObject im, JsonObject reply) {
        if ("getConfChatInfo".equals(im.get("action").getAsString())) {
            JsonArray list = new JsonArray();
            for (JsonElement uuid : im.has("uuidList") ? im.getAsJsonArray("uuidList") : new JsonArray()) {
                ImSocket.Chat chat = chat(uuid.getAsString());
                JsonObject conf = new JsonObject();
                conf.addProperty("sessionId", chat == null ? 0 : chat.id);
                conf.addProperty("msgCount", chat == null ? 0 : chat.messages.size());
                list.add(conf);
            }
            reply.add("confList", list);
            return reply;
        }
        ImSocket.Chat chat = im.has("uuid") ? chat(im.get("uuid").getAsString()) : null;
        if (chat == null || chat.messages.isEmpty()) {
            return ImSocket.answer(im, ImSocket.FAILED);
        }
        JsonObject forward = im.deepCopy();
        forward.addProperty("sessionId", chat.id);
        forward.addProperty("fwdType", 2);
        JsonArray seqs = new JsonArray();
        chat.messages.forEach(m -> seqs.add(m.get("msgSeq")));
        forward.add("msgSeqList", seqs);
        return socket.forward(me, forward) ? reply : ImSocket.answer(im, ImSocket.FAILED);
    }

    private ImSocket.Chat chat(String conf) {
        for (ImSocket.Chat chat : socket.chats.values()) {
            if (conf.equals(chat.conf)) {
                return chat;
            }
        }
        return null;
    }
}
