/*
 * Stand-in for the UC server, which can't be had here: the group settings of the "/im" WebSocket
 * that ImSocket hands on. A group's owner is its first member. The owner renames the group
 * (changeSessionName), removes members (deleteSessionMember), hands the group on (ownerTransfer),
 * disbands it (deleteSession) and sets whether the others may invite (setAllowOtherInviteGroupMember)
 * or pin (setAllowFixMsg); members add members while inviting is allowed (addSessionMember) and
 * leave (leaveSession). Each change is posted to the chat as a system message (type 4, sub type 4
 * renamed, 1 joined, 5 removed, 6 new owner, 2 left, 3 disbanded, 11 inviting, 29 pinning; the
 * switches' with their "status") and pushed to the members' logins. Each user's Do not disturb of
 * a chat (sessionDoNotDisturb) and the group's switches are kept and listed in the session list.
 * It also answers the settings of chats named by id (getSessionInfo), the members of the user's
 * groups (getAllSessionMemberInfo), who of the members read a message (getReadStatus, from
 * their sessionRead seqs) and who owns a group (isGroupOwner).
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GroupsIm {

    private final ImSocket socket;
    /** Chats whose owner turned inviting by the others off, by chat id. */
    private final Set<Long> noInvite = new HashSet<>();
    /** Chats whose owner turned pinning by the others off, by chat id. */
    private final Set<Long> noPinning = new HashSet<>();
    /** The chats each user set to Do not disturb, by user id. */
    private final Map<Long, Set<Long>> dnd = new HashMap<>();

    GroupsIm(ImSocket socket) {
        this.socket = socket;
    }

    /** Adds the chat's switches as this user sees them to its session list entry. */
    void settings(ImSocket.Chat chat, UcServer.User me, JsonObject session) {
        session.addProperty("inviteMember", noInvite.contains(chat.id) ? 0 : 1);
        session.addProperty("allowFixMsg", noPinning.contains(chat.id) ? 0 : 1);
        session.addProperty("dnd", dnd.getOrDefault(me.id, new HashSet<>()).contains(chat.id) ? 1 : 0);
    }

    /** Answers one request and sends what follows from it. */
    void handle(WebSocket conn, UcServer.User me, String action, JsonObject im) {
        ImSocket.Chat chat = socket.memberChat(me, im);
        JsonObject reply = ImSocket.answer(im, 0);
        JsonObject notice = null;
        List<UcServer.User> removed = new ArrayList<>();
        boolean ok = true;
        switch (action) {
            case "getSessionInfo": {
                JsonArray list = new JsonArray();
                for (ImSocket.Chat c : socket.chatsOf(me, im)) {
                    JsonObject s = socket.sessionJson(c, me);
                    // the members whose avatars make up the group's picture
                    JsonArray icons = new JsonArray();
                    for (int i = 0; i < Math.min(4, c.members.size()); i++) {
                        icons.add(c.members.get(i).id);
                    }
                    s.add("iconTitle", icons);
                    list.add(s);
                }
                reply.add("sessionList", list);
                break;
            }
            case "getAllSessionMemberInfo": {
                JsonArray list = new JsonArray();
                for (ImSocket.Chat c : socket.chatsOf(me, im)) {
                    if (c.type == 2) {
                        JsonObject s = new JsonObject();
                        s.addProperty("sessionId", c.id);
                        s.add("memberList", ids(c.members));
                        list.add(s);
                    }
                }
                reply.add("sessionList", list);
                break;
            }
            case "sessionDoNotDisturb":
                ok = chat != null;
                if (ok) {
                    boolean on = status(im) == 1;
                    Set<Long> mine = dnd.computeIfAbsent(me.id, k -> new HashSet<>());
                    if (on) {
                        mine.add(chat.id);
                    } else {
                        mine.remove(chat.id);
                    }
                    reply.addProperty("status", on ? 1 : 0);
                }
                break;
            case "getReadStatus":
                ok = chat != null;
                if (ok) {
                    reply.add("msg", readStatus(chat, im));
                }
                break;
            case "isGroupOwner":
                ok = group(chat);
                if (ok) {
                    reply.addProperty("isGroupOwner", owner(chat, me) ? 1 : 0);
                    reply.addProperty("groupOwner", chat.members.get(0).id);
                }
                break;
            case "addSessionMember": {
                ok = group(chat) && (owner(chat, me) || !noInvite.contains(chat.id));
                List<UcServer.User> added = ok ? socket.memberUsers(im) : new ArrayList<>();
                added.removeIf(u -> u == null || chat.members.contains(u));
                ok = ok && !added.isEmpty();
                if (ok) {
                    chat.members.addAll(added);
                    reply.add("memberList", accounts(added, false));
                    notice = members(chat, added, 1, chat.members.size());
                }
                break;
            }
            case "deleteSessionMember": {
                ok = group(chat) && owner(chat, me);
                removed = ok ? socket.memberUsers(im) : removed;
                removed.removeIf(u -> u == null || u == me || !chat.members.contains(u));
                ok = ok && !removed.isEmpty();
                if (ok) {
                    reply.add("memberList", accounts(removed, false));
                    notice = members(chat, removed, 5, chat.members.size() - removed.size());
                }
                break;
            }
            case "leaveSession":
                // the owner disbands the group instead
                ok = group(chat) && !owner(chat, me);
                if (ok) {
                    leave(chat, me);
                }
                break;
            case "deleteSession":
                ok = group(chat) && owner(chat, me);
                if (ok) {
                    notice = body(3);
                }
                break;
            case "changeSessionName":
                ok = group(chat) && !ImSocket.text(im, "name").trim().isEmpty();
                if (ok) {
                    chat.name = ImSocket.text(im, "name");
                    notice = body(4);
                    notice.getAsJsonObject("body").addProperty("groupName", chat.name);
                }
                break;
            case "ownerTransfer": {
                UcServer.User next = socket.server.findUser(ImSocket.text(im, "owner"));
                ok = group(chat) && owner(chat, me) && next != null && next != me && chat.members.contains(next);
                if (ok) {
                    chat.members.remove(next);
                    chat.members.add(0, next);
                    notice = body(6);
                    notice.getAsJsonObject("body").addProperty("owner", next.id);
                }
                break;
            }
            case "setAllowOtherInviteGroupMember":
            case "setAllowFixMsg": {
                ok = group(chat) && owner(chat, me);
                if (ok) {
                    Set<Long> off = action.equals("setAllowFixMsg") ? noPinning : noInvite;
                    boolean allow = status(im) == 1;
                    if (allow) {
                        off.remove(chat.id);
                    } else {
                        off.add(chat.id);
                    }
                    reply.addProperty("status", allow ? 1 : 0);
                    notice = body(action.equals("setAllowFixMsg") ? 29 : 11);
                    notice.getAsJsonObject("body").addProperty("status", allow ? 1 : 0);
                }
                break;
            }
            default:
                ok = false;
                break;
        }
        if (!ok) {
            reply = ImSocket.answer(im, ImSocket.FAILED);
        }
        // the answer names the chat asked about (an error too; the app matches on it)
        if (im.has("sessionId") && im.get("sessionId").isJsonPrimitive()) {
            reply.add("sessionId", im.get("sessionId"));
        }
        ImSocket.send(conn, ImSocket.OP_MESSAGE, ImSocket.wrap(reply));
        if (!ok || notice == null) {
            return;
        }
        post(chat, me, notice);
        // the removed members are told too, then leave
        chat.members.removeAll(removed);
        if (action.equals("deleteSession")) {
            socket.chats.remove(chat.id);
        }
    }

    /** The user leaves the group: the members still in it get the notice (sub type 2). */
    void leave(ImSocket.Chat chat, UcServer.User me) {
        chat.members.remove(me);
        post(chat, me, members(chat, List.of(me), 2, chat.members.size()));
    }

    /**
     * Stores the notice (its "msgSubType" and "body") as the user's system message in the chat and
     * pushes it to every login of the chat's members.
     */
    private void post(ImSocket.Chat chat, UcServer.User me, JsonObject notice) {
        JsonObject item = socket.store(chat, String.valueOf(me.id), me.displayName, 4, notice.get("body").toString());
        item.add("msgSubType", notice.get("msgSubType"));
        socket.push(item, peer -> ImSocket.inChat(chat, peer));
    }

    /** A notice of this sub type with an empty body. */
    private static JsonObject body(int subType) {
        JsonObject notice = new JsonObject();
        notice.addProperty("msgSubType", subType);
        notice.add("body", new JsonObject());
        return notice;
    }

    /**
     * A notice of this sub type naming members that joined or left: them, the group's count of
     * members after it and its owner.
     */
    private static JsonObject members(ImSocket.Chat chat, List<UcServer.User> users, int subType, int count) {
        JsonObject notice = body(subType);
        JsonObject body = notice.getAsJsonObject("body");
        body.add("memberList", accounts(users, true));
        body.addProperty("memberNum", count);
        JsonArray owner = new JsonArray();
        owner.add(String.valueOf(chat.members.isEmpty() ? 0 : chat.members.get(0).id));
        body.add("ownerList", owner);
        return notice;
    }

    /**
     * For each message of "msg" (its msgSeq, and "userIds" to ask about only those), the members
     * but its sender that read up to it and those that did not.
     */
    private static JsonArray readStatus(ImSocket.Chat chat, JsonObject im) {
        JsonArray result = new JsonArray();
        JsonArray asked = im.has("msg") && im.get("msg").isJsonArray() ? im.getAsJsonArray("msg") : new JsonArray();
        for (JsonElement e : asked) {
            JsonObject q = e.getAsJsonObject();
            long seq = q.has("msgSeq") ? q.get("msgSeq").getAsLong() : 0;
            JsonObject m = ImSocket.message(chat, seq);
            if (m == null) {
                continue;
            }
            Set<Long> only = new HashSet<>();
            if (q.has("userIds") && q.get("userIds").isJsonArray()) {
                q.getAsJsonArray("userIds").forEach(id -> only.add(id.getAsLong()));
            }
            JsonArray read = new JsonArray();
            JsonArray unread = new JsonArray();
            for (UcServer.User u : chat.members) {
                if (String.valueOf(u.id).equals(ImSocket.text(m, "from")) || (!only.isEmpty() && !only.contains(u.id))) {
                    continue;
                }
                (chat.readSeq.getOrDefault(u.id, 0L) >= seq ? read : unread).add(u.id);
            }
            JsonObject status = new JsonObject();
            status.addProperty("msgSeq", seq);
            status.add("readList", read);
            status.add("unreadList", unread);
            result.add(status);
        }
        return result;
    }

    /** {account} of each user, with its name when asked. */
    private static JsonArray accounts(List<UcServer.User> users, boolean named) {
        JsonArray list = new JsonArray();
        for (UcServer.User u : users) {
            JsonObject m = new JsonObject();
            m.addProperty("account", String.valueOf(u.id));
            if (named) {
                m.addProperty("name", u.displayName);
            }
            list.add(m);
        }
        return list;
    }

    private static JsonArray ids(List<UcServer.User> users) {
        JsonArray list = new JsonArray();
        users.forEach(u -> list.add(u.id));
        return list;
    }

    private static boolean group(ImSocket.Chat chat) {
        return chat != null && chat.type == 2;
    }

    private static boolean owner(ImSocket.Chat chat, UcServer.User me) {
        return !chat.members.isEmpty() && chat.members.get(0) == me;
    }

    private static int status(JsonObject im) {
        return im.has("status") ? im.get("status").getAsInt() : 0;
    }
}
