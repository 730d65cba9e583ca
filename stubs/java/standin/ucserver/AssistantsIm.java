/*
 * Stand-in for the UC server, which can't be had here: the meeting assistant (session type 3) and
 * the broadcast assistant (session type 8), one chat of each per user, made with its first message.
 * A meeting saved, moved or cancelled (Cgi) posts a card (message type 7, the body as
 * AssistantMeetingEntity reads it) to each invitee but the one who did it; each meeting still held
 * posts "starting" to its invitees once its start is 5 minutes off or less, and "ending soon" once
 * its end is. A notice (message type 17, as BroadcastAssistantEntity reads it) is posted
 * to a user by UcServer.postNotice, as the server's administrator or a plugin sends it.
 */
package standin.ucserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AssistantsIm {

    /** The card's confType: invited, starting, changed, cancelled, ending soon. */
    static final int INVITED = 1;
    static final int STARTING = 3;
    static final int CHANGED = 4;
    static final int CANCELLED = 5;
    static final int ENDING = 6;
    private static final long SOON = 5 * 60_000L;

    private final ImSocket socket;
    /** Each user's assistant chat of each type, by "type:user id". */
    private final Map<String, ImSocket.Chat> chats = new HashMap<>();
    /** The meetings held, by id, with the cards of their start and end still to come. */
    private final Map<String, JsonObject> meetings = new HashMap<>();
    private final Map<String, List<Integer>> due = new HashMap<>();
    private boolean watching;

    AssistantsIm(ImSocket socket) {
        this.socket = socket;
    }

    /** A meeting saved by me (old: as it was, null for a new one): its invitees get their card. */
    void saved(JsonObject old, JsonObject m, UcServer.User me) {
        synchronized (socket) {
            card(m, me, old == null ? INVITED : CHANGED, "");
            String id = id(m);
            meetings.put(id, m);
            List<Integer> toCome = new ArrayList<>();
            toCome.add(STARTING);
            toCome.add(ENDING);
            due.put(id, toCome);
            if (!watching) {
                watching = true;
                socket.server.pool().execute(this::watch);
            }
        }
        tick();
    }

    /** A meeting cancelled by me, with the reason given (may be empty). */
    void cancelled(JsonObject m, UcServer.User me, String reason) {
        synchronized (socket) {
            meetings.remove(id(m));
            due.remove(id(m));
            card(m, me, CANCELLED, reason == null ? "" : reason);
        }
    }

    /** A notice to the user in the broadcast assistant, from an administrator or (with pluginData) a plugin. */
    void notice(UcServer.User user, String from, String title, String body, String pluginData) {
        JsonObject notice = new JsonObject();
        notice.addProperty("from", from);
        notice.addProperty("title", title);
        notice.addProperty("body", body);
        notice.addProperty("pluginData", pluginData == null ? "" : pluginData);
        notice.addProperty("pluginId", "");
        notice.addProperty("target", "");
        notice.addProperty("type", 0);
        synchronized (socket) {
            post(user, 8, 17, from, notice.toString());
        }
    }

    /** Posts the starting and ending cards that have come due, once a second while the server runs. */
    private void watch() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                tick();
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // the server stops
        }
    }

    private void tick() {
        synchronized (socket) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, JsonObject> e : meetings.entrySet()) {
                JsonObject m = e.getValue();
                long end = Cgi.utcMillis(m, "utc_end_time");
                List<Integer> toCome = due.get(e.getKey());
                if (now >= end) {
                    toCome.clear();
                }
                if (toCome.contains(STARTING) && Cgi.utcMillis(m, "utc_start_time") - now <= SOON) {
                    toCome.remove((Integer) STARTING);
                    card(m, null, STARTING, "");
                }
                if (toCome.contains(ENDING) && end - now <= SOON) {
                    toCome.remove((Integer) ENDING);
                    card(m, null, ENDING, "");
                }
            }
        }
    }

    /** The meeting's card of that type to its invitees but me (null when nobody acted). */
    private void card(JsonObject m, UcServer.User me, int type, String reason) {
        boolean video = "video".equals(ImSocket.text(m, "conf_type"));
        JsonObject card = new JsonObject();
        card.addProperty("confType", type);
        card.addProperty("reservation_id", id(m));
        card.addProperty("confId", ImSocket.text(m, video ? "conf_number" : "confno"));
        card.addProperty("confName", "");
        card.addProperty("subject", ImSocket.text(m, video ? "subject" : "confname"));
        card.addProperty("begTime", Cgi.utcMillis(m, "utc_start_time") / 1000);
        card.addProperty("endTime", Cgi.utcMillis(m, "utc_end_time") / 1000);
        card.addProperty("host", ImSocket.text(m, "creator"));
        card.addProperty("inviteUser", me == null ? "" : me.extension);
        card.addProperty("meetmeType", video ? "mcm" : "meetme");
        card.addProperty("area", "");
        card.addProperty("pincode", "");
        card.addProperty("location", "");
        card.addProperty("cancelReason", reason);
        List<UcServer.User> to = new ArrayList<>();
        for (JsonElement member : Cgi.members(m)) {
            to.add(member.isJsonObject() ? socket.server.findUser(ImSocket.text(member.getAsJsonObject(), "member_extension")) : null);
        }
        for (UcServer.User user : to) {
            if (user != null && user != me) {
                post(user, 3, 7, "", card.toString());
            }
        }
    }

    /** A message in the user's assistant chat of that type, made with its first message, pushed to the user's logins. */
    private void post(UcServer.User user, int type, int msgType, String name, String body) {
        ImSocket.Chat chat = chats.computeIfAbsent(type + ":" + user.id, k -> {
            List<UcServer.User> members = new ArrayList<>();
            members.add(user);
            ImSocket.Chat made = new ImSocket.Chat(socket.nextChatId++, type, "", members);
            socket.chats.put(made.id, made);
            return made;
        });
        JsonObject item = socket.store(chat, "0", name, msgType, body);
        socket.push(item, peer -> ImSocket.inChat(chat, peer));
    }

    private static String id(JsonObject m) {
        return ImSocket.text(m, "video".equals(ImSocket.text(m, "conf_type")) ? "reservation_id" : "bookid");
    }
}
