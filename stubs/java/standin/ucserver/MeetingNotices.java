/*
 * Stand-in for the UC server's meeting notices on the "/im" socket, which the app's meetings tab
 * and detail listen for (MessageManager hands them to IMListenerManage):
 *   {"action": "waveReload", "confType": "video"|"audio"}   a meeting was scheduled, edited,
 *       cancelled or ended: told to the logins of its creator and of each invitee, whose list reloads;
 *   {"action": "confChange", "body": [{"name": room number, "status": "inuse"|"idle"}]}
 *       a conference room turned busy (its first caller) or idle (its last left): told to every login.
 * Notices go out on a thread of their own, so that neither Cgi's lock nor SipSide's is held while
 * the socket sends.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MeetingNotices {

    private final UcServer server;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "meeting-notices");
        t.setDaemon(true);
        return t;
    });

    MeetingNotices(UcServer server) {
        this.server = server;
    }

    /** The meeting (in the form Cgi keeps it) changed: its creator's and invitees' lists reload. */
    void reload(JsonObject meeting) {
        Set<String> told = new HashSet<>();
        told.add(text(meeting, "creator"));
        try {
            JsonElement members = JsonParser.parseString(text(meeting, "members"));
            for (JsonElement m : members.isJsonArray() ? members.getAsJsonArray() : new JsonArray()) {
                if (m.isJsonObject()) {
                    told.add(text(m.getAsJsonObject(), "member_extension"));
                }
            }
        } catch (RuntimeException e) {
            // no invitees
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("action", "waveReload");
        notice.addProperty("confType", text(meeting, "conf_type"));
        send(notice, u -> told.contains(u.extension));
    }

    /** The room of that number turned busy ("inuse") or "idle". */
    void confChange(String number, String status) {
        JsonObject room = new JsonObject();
        room.addProperty("name", number);
        room.addProperty("status", status);
        JsonArray body = new JsonArray();
        body.add(room);
        JsonObject notice = new JsonObject();
        notice.addProperty("action", "confChange");
        notice.add("body", body);
        send(notice, u -> true);
    }

    private void send(JsonObject notice, java.util.function.Predicate<UcServer.User> to) {
        sender.execute(() -> {
            ImSocket socket = server.imSocket();
            if (socket != null) {
                socket.pushTo(notice, to, null);
            }
        });
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
