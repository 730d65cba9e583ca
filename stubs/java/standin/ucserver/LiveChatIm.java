/*
 * Stand-in for the UC server, which can't be had here: the temporary chat links of the settings
 * part on the IM socket (getUserLiveChat, setUserLiveChatEnable, createUserLiveChat, and
 * updateUserLiveChat: a custom link, the service name or its avatar reset), kept in memory per
 * user, in the form GetUserLiveChatEntity, CreateUserLiveChat and UpdateUserLiveChat read; and
 * which user holds a link, for a web visitor who starts a live chat through it
 * (ImSocket.startLiveChat). The live chats' own requests: an agent receives a visitor waiting for
 * one (receiveVisitor), a visitor's details (getVisitorInfo) and the end of a chat
 * (finishLiveChat), each change posted to the chat as a system notice; a meeting's join card
 * (sendJoinConfLiveChat); the answer to a visitor's call request (answerVisitorCall); a transfer
 * to a colleague (fwdLiveChat); the
 * visitor's and its robot's side of a chat (writing, asking for a call, offering choices, reading
 * the replies) for tests.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LiveChatIm {

    /** One user's links: whether they are on, and the links made so far. */
    private static class Links {
        boolean enabled;
        final JsonArray liveChats = new JsonArray();
    }

    private final Map<Long, Links> links = new HashMap<>();
    private final ImSocket socket;

    LiveChatIm(ImSocket socket) {
        this.socket = socket;
    }

    /**
     * The user id whose chat link this is (its liveChatUuid, or what its web address carries: the
     * alias of a custom link, else the accessToken), or 0.
     */
    long owner(String link) {
        for (Map.Entry<Long, Links> e : links.entrySet()) {
            for (JsonElement held : e.getValue().liveChats) {
                if (matches(held.getAsJsonObject(), link)) {
                    return e.getKey();
                }
            }
        }
        return 0;
    }

    private static boolean matches(JsonObject held, String link) {
        for (String key : new String[]{"liveChatUuid", "alias", "accessToken"}) {
            JsonElement value = held.get(key);
            if (value != null && !value.isJsonNull() && value.getAsString().equals(link)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A live chat's request, answered in reply (or a failure with the sessionId): receiveVisitor
     * takes a chat that waits for an agent (type 7, not received) for the user (received, 1);
     * finishLiveChat ends the user's chat (processed, 3); each is posted to the chat as a system
     * notice (type 4, sub type 20 from its receiver, 23) and pushed to its members. getVisitorInfo
     * finds the visitor of one of the user's chats by userId or userName (the visitor's id as
     * text), with its chat when needSession is 1.
     */
    JsonObject session(UcServer.User me, String action, JsonObject im, JsonObject reply) {
        if ("getVisitorInfo".equals(action)) {
            return visitor(me, im, reply);
        }
        if ("sendJoinConfLiveChat".equals(action)) {
            return joinCard(me, im, reply);
        }
        if ("answerVisitorCall".equals(action)) {
            return answerCall(me, im, reply);
        }
        if ("fwdLiveChat".equals(action)) {
            return transfer(me, im, reply);
        }
        ImSocket.Chat chat = socket.memberChat(me, im);
        boolean receive = "receiveVisitor".equals(action);
        if (chat == null || (chat.type != 7 && chat.type != 11) || chat.liveChatStatus == 3
                || (receive && (chat.type != 7 || chat.liveChatStatus != 0))) {
            JsonObject failed = ImSocket.answer(im, ImSocket.FAILED);
            failed.add("sessionId", im.get("sessionId"));
            return failed;
        }
        chat.liveChatStatus = receive ? 1 : 3;
        chat.liveChatReceiver = me.id;
        JsonObject body = new JsonObject();
        body.addProperty("userId", me.id);
        if (im.has("reason")) {
            body.add("reason", im.get("reason"));
        }
        JsonObject notice = socket.store(chat, String.valueOf(me.id), me.displayName, 4, body.toString());
        notice.addProperty("msgSubType", receive ? 20 : 23);
        socket.push(notice, peer -> ImSocket.inChat(chat, peer));
        reply.addProperty("sessionId", chat.id);
        return reply;
    }

    /**
     * A meeting's join card (type 19, its body the request's: title, description, confUrl) from the
     * user into each of the user's live chats named in dstSessionIdList, pushed to their members.
     */
    private JsonObject joinCard(UcServer.User me, JsonObject im, JsonObject reply) {
        List<ImSocket.Chat> targets = new ArrayList<>();
        for (JsonElement id : im.has("dstSessionIdList") ? im.getAsJsonArray("dstSessionIdList") : new JsonArray()) {
            ImSocket.Chat chat = socket.chats.get(id.getAsLong());
            if (chat == null || !chat.members.contains(me) || (chat.type != 7 && chat.type != 11)) {
                JsonObject failed = ImSocket.answer(im, ImSocket.FAILED);
                failed.add("sessionId", id);
                return failed;
            }
            targets.add(chat);
        }
        for (ImSocket.Chat chat : targets) {
            JsonObject card = socket.store(chat, String.valueOf(me.id), me.displayName, 19, ImSocket.text(im, "body"));
            socket.push(card, peer -> ImSocket.inChat(chat, peer));
        }
        return reply;
    }

    /**
     * The user hands a live chat they hold (received, or through their link) to another user
     * (dstUserId), who joins it as its receiver; a system notice (type 4, sub type 21, "to" the new
     * receiver) goes to its members, the new one included.
     */
    private JsonObject transfer(UcServer.User me, JsonObject im, JsonObject reply) {
        ImSocket.Chat chat = socket.memberChat(me, im);
        UcServer.User to = null;
        for (UcServer.User u : socket.server.users.values()) {
            if (im.has("dstUserId") && u.id == im.get("dstUserId").getAsLong()) {
                to = u;
            }
        }
        boolean mine = chat != null && (chat.liveChatReceiver == me.id || (chat.type == 11 && chat.liveChatStatus == 0));
        if (!mine || to == null || to == me || chat.liveChatStatus == 3) {
            JsonObject failed = ImSocket.answer(im, ImSocket.FAILED);
            failed.add("sessionId", im.get("sessionId"));
            return failed;
        }
        if (!chat.members.contains(to)) {
            chat.members.add(to);
        }
        chat.liveChatReceiver = to.id;
        chat.liveChatStatus = 1;
        JsonObject body = new JsonObject();
        body.addProperty("to", to.id);
        JsonObject notice = socket.store(chat, String.valueOf(me.id), me.displayName, 4, body.toString());
        notice.addProperty("msgSubType", 21);
        socket.push(notice, peer -> ImSocket.inChat(chat, peer));
        reply.addProperty("sessionId", chat.id);
        return reply;
    }

    /** Who answered each visitor's call request (answerVisitorCall), by session id. */
    private final Map<Long, Long> callAnswers = new HashMap<>();

    /** The user answers the call a visitor of one of the user's chats asked for (visitorUserName). */
    private JsonObject answerCall(UcServer.User me, JsonObject im, JsonObject reply) {
        for (ImSocket.Chat chat : socket.chats.values()) {
            if ((chat.type == 7 || chat.type == 11) && chat.members.contains(me)
                    && String.valueOf(chat.liveChatVisitor).equals(ImSocket.text(im, "visitorUserName"))) {
                callAnswers.put(chat.id, me.id);
                reply.addProperty("sessionId", chat.id);
                return reply;
            }
        }
        JsonObject failed = ImSocket.answer(im, ImSocket.FAILED);
        failed.addProperty("sessionId", 0);
        return failed;
    }

    private JsonObject visitor(UcServer.User me, JsonObject im, JsonObject reply) {
        String id = im.has("userId") ? im.get("userId").getAsString() : ImSocket.text(im, "userName");
        for (ImSocket.Chat chat : socket.chats.values()) {
            if ((chat.type == 7 || chat.type == 11) && chat.members.contains(me)
                    && String.valueOf(chat.liveChatVisitor).equals(id)) {
                reply.addProperty("userId", chat.liveChatVisitor);
                reply.addProperty("userName", String.valueOf(chat.liveChatVisitor));
                reply.addProperty("fullName", chat.name);
                reply.addProperty("email", "");
                reply.addProperty("phoneNumber", "");
                reply.addProperty("liveChatName", serviceName(chat));
                reply.addProperty("liveChatReceiver", chat.liveChatReceiver);
                if (im.has("needSession") && im.get("needSession").getAsInt() == 1) {
                    reply.addProperty("sessionId", chat.id);
                }
                return reply;
            }
        }
        JsonObject failed = ImSocket.answer(im, ImSocket.FAILED);
        failed.addProperty("sessionId", 0);
        return failed;
    }

    /** The service name of the link a chat came through, or "" for agents' chats. */
    private String serviceName(ImSocket.Chat chat) {
        for (Links mine : links.values()) {
            for (JsonElement held : mine.liveChats) {
                JsonObject link = held.getAsJsonObject();
                if (matches(link, chat.liveChatUuid) && link.has("customerServiceName")) {
                    return link.get("customerServiceName").getAsString();
                }
            }
        }
        return "";
    }

    /**
     * The visitor's side of a live chat posts in it (type 1 a text, 20 a call request; the robot,
     * sender 0, type 21 its choices): stored and pushed to its members.
     */
    void post(long sessionId, boolean robot, int msgType, String body) {
        synchronized (socket) {
            ImSocket.Chat chat = socket.chats.get(sessionId);
            JsonObject item = socket.store(chat, robot ? "0" : String.valueOf(chat.liveChatVisitor), robot ? "" : chat.name, msgType, body);
            socket.push(item, peer -> ImSocket.inChat(chat, peer));
        }
    }

    /** The robot's choices (type 21: its text and nextNodes, each a name), posted to the chat. */
    void robotOffers(long sessionId, String text, String... choices) {
        JsonObject nodes = new JsonObject();
        nodes.addProperty("text", text);
        JsonArray next = new JsonArray();
        for (String choice : choices) {
            JsonObject node = new JsonObject();
            node.addProperty("name", choice);
            next.add(node);
        }
        nodes.add("nextNodes", next);
        post(sessionId, true, 21, nodes.toString());
    }

    /** The user who answered the visitor's call request in that chat, or 0. */
    long callAnswerer(long sessionId) {
        synchronized (socket) {
            return callAnswers.getOrDefault(sessionId, 0L);
        }
    }

    /**
     * What the visitor of a live chat reads from the users in it: their texts, join cards and
     * robot's choices picked (type 18), oldest first.
     */
    List<String> visitorReads(long sessionId) {
        synchronized (socket) {
            List<String> texts = new ArrayList<>();
            for (JsonObject m : socket.chats.get(sessionId).messages) {
                int type = m.get("msgType").getAsInt();
                if ((type == 1 || type == 18 || type == 19) && !m.has("deleted")
                        && !ImSocket.text(m, "from").equals(String.valueOf(socket.chats.get(sessionId).liveChatVisitor))) {
                    texts.add(ImSocket.text(m, "msgBody"));
                }
            }
            return texts;
        }
    }

    /**
     * Fills the answer to one of the four actions. A switch on or off, or a link's change, is also
     * pushed to the user, with the request's tid (the app waits for that push): returned for
     * sending after the answer.
     */
    JsonObject handle(UcServer.User me, String action, JsonObject im, JsonObject reply) {
        Links mine = links.computeIfAbsent(me.id, id -> new Links());
        if ("updateUserLiveChat".equals(action)) {
            return update(mine, im, reply);
        }
        if ("createUserLiveChat".equals(action)) {
            // A new random link (sent with collectPhone 1) replaces the old ones.
            JsonElement rebuild = im.get("collectPhone");
            if (rebuild != null && rebuild.getAsInt() == 1) {
                while (mine.liveChats.size() > 0) {
                    mine.liveChats.remove(0);
                }
            }
            JsonObject link = new JsonObject();
            link.addProperty("liveChatUuid", UcServer.randomId());
            link.addProperty("accessToken", UcServer.randomId());
            link.addProperty("customerServiceName", me.displayName);
            mine.liveChats.add(link);
            reply.add("liveChatUuid", link.get("liveChatUuid"));
            reply.add("accessToken", link.get("accessToken"));
            return null;
        }
        if ("setUserLiveChatEnable".equals(action)) {
            mine.enabled = im.has("enable") && im.get("enable").getAsInt() == 1;
        }
        reply.addProperty("enable", mine.enabled ? 1 : 0);
        reply.add("liveChats", mine.liveChats.deepCopy());
        if (!"setUserLiveChatEnable".equals(action)) {
            return null;
        }
        JsonObject push = reply.deepCopy();
        push.addProperty("type", "push");
        return push;
    }

    /**
     * A change of one of the user's links, named by liveChatUuid: refreshUuid 1 makes it a custom
     * link (the "alias", which no other link may hold: 607) under a new uuid; customerServiceName
     * renames its service; resetIcon 1 drops its avatar.
     */
    private JsonObject update(Links mine, JsonObject im, JsonObject reply) {
        String uuid = im.has("liveChatUuid") ? im.get("liveChatUuid").getAsString() : "";
        JsonObject link = null;
        for (JsonElement e : mine.liveChats) {
            if (e.getAsJsonObject().get("liveChatUuid").getAsString().equals(uuid)) {
                link = e.getAsJsonObject();
            }
        }
        if (link == null) {
            reply.addProperty("errorCode", ImSocket.FAILED);
            return null;
        }
        if (im.has("refreshUuid") && im.get("refreshUuid").getAsInt() == 1) {
            String alias = im.has("alias") ? im.get("alias").getAsString() : "";
            for (Links other : links.values()) {
                for (JsonElement e : other.liveChats) {
                    JsonElement held = e.getAsJsonObject().get("alias");
                    if (e != link && held != null && held.getAsString().equalsIgnoreCase(alias)) {
                        reply.addProperty("errorCode", 607);
                        return null;
                    }
                }
            }
            reply.addProperty("oldLiveChatUuid", uuid);
            link.addProperty("liveChatUuid", UcServer.randomId());
            link.addProperty("accessToken", UcServer.randomId());
            link.addProperty("alias", alias);
        }
        if (im.has("customerServiceName")) {
            link.add("customerServiceName", im.get("customerServiceName"));
        }
        if (im.has("resetIcon") && im.get("resetIcon").getAsInt() == 1) {
            link.addProperty("iconTimestamp", 0);
        }
        for (String key : new String[]{"liveChatUuid", "accessToken", "alias", "customerServiceName", "iconTimestamp"}) {
            reply.add(key, link.has(key) ? link.get(key) : null);
        }
        return reply.deepCopy();
    }
}
