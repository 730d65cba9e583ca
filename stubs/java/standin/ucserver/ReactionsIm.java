/*
 * Stand-in for the UC server, which can't be had here: the quick reactions of the "/im" WebSocket
 * that ImSocket hands on (sendEmoji). A member's reaction to a message of the chat (relMsgSeq) is
 * added to the message's reactions, or taken back when the member had given that one already.
 * Each change is posted to the chat as a notice (type 4, sub type 9 added, 10 taken back,
 * relMsgSeq naming the message) whose body is the message's reactions as the app reads them
 * (emoji, emojiInfo: each reaction with the ids and names of who gave it, relMsgFrom), pushed to
 * the members' logins; the message keeps them (emojiBody, emojiLastSeq: the notice's seq) for its
 * history.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

class ReactionsIm {

    private final ImSocket socket;

    ReactionsIm(ImSocket socket) {
        this.socket = socket;
    }

    /** Answers sendEmoji with the notice's seq, or FAILED for a message not in the user's chat. */
    JsonObject handle(WebSocket conn, UcServer.User me, JsonObject im) {
        ImSocket.Chat chat = socket.memberChat(me, im);
        JsonObject target = ImSocket.message(chat, im.has("relMsgSeq") ? im.get("relMsgSeq").getAsLong() : 0);
        String emoji = ImSocket.text(im, "emoji");
        if (target == null || emoji.isEmpty() || target.get("msgType").getAsInt() == 4) {
            return ImSocket.answer(im, ImSocket.FAILED);
        }
        JsonObject reactions = target.has("emojiBody")
                ? JsonParser.parseString(target.get("emojiBody").getAsString()).getAsJsonObject() : new JsonObject();
        JsonArray infos = reactions.has("emojiInfo") ? reactions.getAsJsonArray("emojiInfo") : new JsonArray();
        JsonObject info = null;
        for (JsonElement e : infos) {
            if (emoji.equals(ImSocket.text(e.getAsJsonObject(), "name"))) {
                info = e.getAsJsonObject();
            }
        }
        if (info == null) {
            info = new JsonObject();
            info.addProperty("name", emoji);
            info.add("userId", new JsonArray());
            info.add("userName", new JsonArray());
            infos.add(info);
        }
        JsonArray ids = info.getAsJsonArray("userId");
        JsonArray names = info.getAsJsonArray("userName");
        int at = -1;
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsLong() == me.id) {
                at = i;
            }
        }
        boolean added = at < 0;
        if (added) {
            ids.add(me.id);
            names.add(me.displayName);
        } else {
            ids.remove(at);
            names.remove(at);
            if (ids.isEmpty()) {
                infos.remove(info);
            }
        }
        reactions.addProperty("emoji", emoji);
        reactions.add("emojiInfo", infos);
        reactions.addProperty("relMsgFrom", Long.parseLong(ImSocket.text(target, "from")));

        JsonObject notice = socket.store(chat, String.valueOf(me.id), me.displayName, 4, reactions.toString());
        notice.addProperty("msgSubType", added ? 9 : 10);
        notice.add("relMsgSeq", target.get("msgSeq"));
        notice.addProperty("relSessionId", chat.id);
        target.addProperty("emojiBody", reactions.toString());
        target.add("emojiLastSeq", notice.get("msgSeq"));
        socket.push(notice, peer -> ImSocket.inChat(chat, peer));

        JsonObject reply = ImSocket.answer(im, 0);
        reply.addProperty("sessionId", chat.id);
        reply.add("msgSeq", notice.get("msgSeq"));
        return reply;
    }
}
