/*
 * Stand-in for the UC server, which can't be had here: on the "/im" socket (ImSocket hands these on),
 * the chat list's and the messages' requests (deleteChatWindow: a user's chat leaves their list until
 * a newer message comes, and "leave" takes them out of a group; forwardFileMessage: a copy of a
 * chat's file message in another chat; getSpecifiedMsg: messages by their seqs), the saved
 * messages' (deleteMsgFavorite, checkMsgViewable, modifyMsgFavoriteRemind and the list of those
 * with a reminder) and a group's meeting (getBindConf, lockConfSession, bindConfSession: the
 * conference a group chat is bound to) and a meeting's chat (getConfSession: the chat made for a
 * reservation; createConfSession: a group chat for a meeting's people). Computed from the chats and
 * favourites ImSocket holds; the other logins and members are told where the server would.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MessagesIm {

    /** errorCode of a favourite whose chat the user has left (the app names it). */
    static final int LEFT_GROUP = 443;
    /** errorCode of a group whose meeting another member is starting (the app names it). */
    static final int CONF_CREATING = 525;

    private final ImSocket socket;
    /** Each user's deleted chats, by user id: the chat's count of messages when it was deleted. */
    private final Map<Long, Map<Long, Integer>> deleted = new HashMap<>();
    /** The conference each group chat is bound to: its confId and reservationId, by chat id. */
    private final Map<Long, String[]> bound = new HashMap<>();
    /** The member starting a meeting for a group chat (lockConfSession), by chat id. */
    private final Map<Long, Long> locks = new HashMap<>();

    MessagesIm(ImSocket socket) {
        this.socket = socket;
    }

    /** Whether the chat is in the user's list: not deleted by them, or with a message since. */
    boolean listed(ImSocket.Chat chat, UcServer.User me) {
        Integer at = deleted.getOrDefault(me.id, new HashMap<>()).get(chat.id);
        return at == null || chat.messages.size() > at;
    }

    /** A chat made for a meeting's reservation (createSession with a reservationId) is bound to it. */
    void reserved(ImSocket.Chat chat, String reservationId) {
        if (!reservationId.isEmpty()) {
            bound.put(chat.id, new String[]{"", reservationId});
        }
    }

    /** The answer to one of the requests ImSocket hands on; an error carries the request's sessionId. */
    JsonObject handle(ImSocket.Peer from, UcServer.User me, JsonObject im, JsonObject reply) {
        boolean ok;
        switch (ImSocket.text(im, "action")) {
            case "deleteChatWindow":
                ok = deleteChat(from, me, im, reply);
                break;
            case "forwardFileMessage":
                ok = forwardFile(me, im, reply);
                break;
            case "getSpecifiedMsg":
                ok = specified(me, im, reply);
                break;
            case "deleteMsgFavorite":
            case "modifyMsgFavoriteRemind":
                ok = changeFavorite(from, me, im, reply);
                break;
            case "getMsgFavoriteRemindList": {
                JsonArray list = new JsonArray();
                for (JsonObject f : socket.favorites.getOrDefault(me.id, new ArrayList<>())) {
                    if (f.has("remindStatus") && f.get("remindStatus").getAsInt() == 1) {
                        list.add(f);
                    }
                }
                reply.add("msg", list);
                ok = true;
                break;
            }
            case "checkMsgViewable": {
                ImSocket.Chat chat = socket.memberChat(me, im);
                JsonObject m = ImSocket.message(chat, im.has("msgSeq") ? im.get("msgSeq").getAsLong() : 0);
                if (chat == null || m == null || m.has("deleted")) {
                    JsonObject error = ImSocket.answer(im, chat == null ? LEFT_GROUP : ImSocket.FAILED);
                    error.add("sessionId", im.get("sessionId"));
                    return error;
                }
                reply.addProperty("sessionId", chat.id);
                ok = true;
                break;
            }
            default:
                ok = meeting(from, me, im, reply);
                break;
        }
        if (ok) {
            return reply;
        }
        JsonObject error = ImSocket.answer(im, reply.has("errorCode") && reply.get("errorCode").getAsInt() != 0
                ? reply.get("errorCode").getAsInt() : ImSocket.FAILED);
        error.add("sessionId", im.has("sessionId") ? im.get("sessionId") : im.get("sessionID"));
        return error;
    }

    /**
     * The chat (sessionId; 0 or less: all of the user's chats) leaves the user's list; with leave 1
     * the user also leaves a group, whose other members get the notice (type 4, sub type 2). The
     * user's other logins are told.
     */
    private boolean deleteChat(ImSocket.Peer from, UcServer.User me, JsonObject im, JsonObject reply) {
        long id = im.has("sessionId") ? im.get("sessionId").getAsLong() : 0;
        List<ImSocket.Chat> chats = new ArrayList<>();
        for (ImSocket.Chat chat : socket.chats.values()) {
            if (chat.conf == null && chat.members.contains(me) && (id <= 0 || chat.id == id)) {
                chats.add(chat);
            }
        }
        if (id > 0 && chats.isEmpty()) {
            return false;
        }
        boolean leave = im.has("leave") && im.get("leave").getAsInt() == 1;
        for (ImSocket.Chat chat : chats) {
            deleted.computeIfAbsent(me.id, k -> new HashMap<>()).put(chat.id, chat.messages.size());
            if (leave && chat.type == 2) {
                socket.groups.leave(chat, me);
            }
        }
        reply.addProperty("sessionId", id);
        reply.addProperty("sessionType", chats.size() == 1 ? chats.get(0).type : 0);
        reply.addProperty("leave", leave ? 1 : 0);
        socket.push(reply, peer -> peer.user == me && peer != from && peer.conf == null);
        return true;
    }

    /**
     * The file message with fileID in the chat sessionID is stored as the user's in the chat
     * destSessionID and pushed to that chat's members, the sender's logins included.
     */
    private boolean forwardFile(UcServer.User me, JsonObject im, JsonObject reply) {
        JsonObject source = new JsonObject();
        source.add("sessionId", im.get("sessionID"));
        JsonObject target = new JsonObject();
        target.add("sessionId", im.get("destSessionID"));
        ImSocket.Chat from = socket.memberChat(me, source);
        ImSocket.Chat to = socket.memberChat(me, target);
        long fileId = im.has("fileID") ? im.get("fileID").getAsLong() : 0;
        JsonObject file = null;
        JsonObject body = null;
        for (JsonObject m : from == null || to == null ? new ArrayList<JsonObject>() : from.messages) {
            int type = m.get("msgType").getAsInt();
            if ((type == 2 || type == 3 || type == 8) && !m.has("deleted")) {
                try {
                    JsonObject b = JsonParser.parseString(ImSocket.text(m, "msgBody")).getAsJsonObject();
                    if (b.has("fileId") && b.get("fileId").getAsLong() == fileId) {
                        file = m;
                        body = b;
                    }
                } catch (RuntimeException e) {
                    // not a file's body
                }
            }
        }
        if (file == null) {
            return false;
        }
        JsonObject copy = socket.store(to, String.valueOf(me.id), me.displayName, file.get("msgType").getAsInt(),
                ImSocket.text(file, "msgBody"));
        to.readSeq.put(me.id, (long) to.messages.size());
        socket.push(copy, peer -> peer.user != null && to.members.contains(peer.user) && peer.conf == null);
        reply.addProperty("SessionId", to.id);
        reply.addProperty("sessionId", to.id);
        reply.add("msgId", copy.get("msgId"));
        reply.add("msgSeq", copy.get("msgSeq"));
        reply.add("msgType", copy.get("msgType"));
        reply.add("time", copy.get("time"));
        reply.addProperty("fileId", fileId);
        reply.add("fileName", body.get("fileName"));
        return true;
    }

    /** The chat's messages with the seqs of "msgSeq". */
    private boolean specified(UcServer.User me, JsonObject im, JsonObject reply) {
        ImSocket.Chat chat = socket.memberChat(me, im);
        if (chat == null || !im.has("msgSeq") || !im.get("msgSeq").isJsonArray()) {
            return false;
        }
        JsonArray list = new JsonArray();
        for (JsonElement seq : im.getAsJsonArray("msgSeq")) {
            JsonObject m = ImSocket.message(chat, seq.getAsLong());
            if (m != null) {
                list.add(m);
            }
        }
        reply.addProperty("sessionId", chat.id);
        reply.add("msgList", list);
        return true;
    }

    /**
     * Removes the user's favourites named by "favoriteIds" (the user's logins are told, the asking
     * one too: its list waits for that), or sets one favourite's reminder to "remindTs" (0 clears
     * it; remindStatus 1 while one is set), told to the user's other logins.
     */
    private boolean changeFavorite(ImSocket.Peer from, UcServer.User me, JsonObject im, JsonObject reply) {
        List<JsonObject> mine = socket.favorites.computeIfAbsent(me.id, k -> new ArrayList<>());
        if (ImSocket.text(im, "action").equals("deleteMsgFavorite")) {
            JsonArray ids = im.has("favoriteIds") ? im.getAsJsonArray("favoriteIds") : new JsonArray();
            for (JsonElement id : ids) {
                if (!mine.removeIf(f -> f.get("favoriteId").getAsLong() == id.getAsLong())) {
                    return false;
                }
            }
            reply.add("favoriteIds", ids);
            socket.push(reply, peer -> peer.user == me && peer.conf == null);
            return true;
        }
        long id = im.has("favoriteId") ? im.get("favoriteId").getAsLong() : 0;
        for (JsonObject f : mine) {
            if (f.get("favoriteId").getAsLong() == id) {
                long at = im.has("remindTs") ? im.get("remindTs").getAsLong() : 0;
                f.addProperty("remindTs", at);
                f.addProperty("remindStatus", at > 0 ? 1 : 0);
                JsonArray changed = new JsonArray();
                changed.add(f);
                reply.add("msg", changed);
                socket.push(reply, peer -> peer.user == me && peer != from && peer.conf == null);
                return true;
            }
        }
        return false;
    }

    /**
     * A group's meeting: getBindConf names the conference the chat is bound to ("" for none),
     * lockConfSession lets one member start it, bindConfSession binds the new one (the other
     * members are told); getConfSession names the chat made for a reservation (0 for none), and
     * createConfSession makes a group chat of the user and memberList (user ids) named "name".
     */
    private boolean meeting(ImSocket.Peer from, UcServer.User me, JsonObject im, JsonObject reply) {
        String action = ImSocket.text(im, "action");
        if (action.equals("getConfSession")) {
            String reservation = ImSocket.text(im, "reservationId");
            for (Map.Entry<Long, String[]> e : bound.entrySet()) {
                ImSocket.Chat chat = socket.chats.get(e.getKey());
                if (!reservation.isEmpty() && reservation.equals(e.getValue()[1]) && chat != null) {
                    reply.addProperty("fromSessionId", chat.id);
                    reply.addProperty("fromSessionName", chat.name);
                    return true;
                }
            }
            reply.addProperty("fromSessionId", 0);
            return true;
        }
        if (action.equals("createConfSession")) {
            JsonObject create = new JsonObject();
            create.addProperty("sessionType", 2);
            create.add("name", im.get("name"));
            JsonArray members = new JsonArray();
            for (JsonElement id : im.has("memberList") ? im.getAsJsonArray("memberList") : new JsonArray()) {
                JsonObject member = new JsonObject();
                member.add("account", id);
                members.add(member);
            }
            create.add("memberList", members);
            ImSocket.Chat chat = socket.createChat(me, create);
            if (chat == null) {
                return false;
            }
            reply.addProperty("sessionId", chat.id);
            reply.addProperty("sessionType", chat.type);
            return true;
        }
        ImSocket.Chat chat = socket.memberChat(me, im);
        if (chat == null || chat.type != 2) {
            return false;
        }
        reply.addProperty("sessionId", chat.id);
        String[] conf = bound.get(chat.id);
        switch (action) {
            case "getBindConf": {
                String confId = conf == null ? "" : conf[0];
                reply.addProperty("confId", confId);
                reply.addProperty("deviceId", 0);
                String link = confId.isEmpty() ? "" : "https://" + socket.server.address() + "/join/" + confId;
                reply.addProperty("innerURL", link);
                reply.addProperty("publicURL", link);
                return true;
            }
            case "lockConfSession": {
                long holder = locks.getOrDefault(chat.id, me.id);
                if (holder != me.id) {
                    reply.addProperty("errorCode", CONF_CREATING);
                    return false;
                }
                locks.put(chat.id, me.id);
                return true;
            }
            default: {
                // bindConfSession
                String confId = ImSocket.text(im, "confId");
                if (confId.isEmpty()) {
                    return false;
                }
                bound.put(chat.id, new String[]{confId, ImSocket.text(im, "reservationId")});
                locks.remove(chat.id);
                reply.addProperty("confId", confId);
                socket.push(reply, peer -> peer.user != null && peer.user != me && chat.members.contains(peer.user)
                        && peer.conf == null);
                return true;
            }
        }
    }
}
