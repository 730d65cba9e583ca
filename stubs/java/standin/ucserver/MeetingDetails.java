/*
 * Stand-in for the UC server, which can't be had here: what a meeting's detail (Cgi's
 * getMultimediaConferenceReservation, getMeetme and their history logs) tells beyond the booking:
 * its host (the creator, unless the booking names one), the conference that its chat is kept
 * under (feature_id: the room's number, as SipSide's CEI names it), who is on its room now (attending, while
 * it runs), who came and left while it ran (attendee: each caller's stay as SipSide hands it on
 * through Cgi.attended, kept with the meeting) and its join address (lan_link, as
 * getMCMAccountLink gives it). Times are the server's, in UTC.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;

final class MeetingDetails {

    private MeetingDetails() {
    }

    /** Keeps a caller's stay on the room of that number (epoch ms) with the meeting that ran there then. */
    static void attended(Collection<JsonObject> meetings, String number, String extension, String name, long joined, long left) {
        for (JsonObject m : meetings) {
            // a meeting ended early ends on its minute: a stay that began in that minute is its
            if (number.equals(room(m)) && Cgi.utcMillis(m, "utc_start_time") <= joined
                    && joined < Cgi.utcMillis(m, "utc_end_time") + 60_000) {
                JsonArray stays = m.has("attendee") ? m.getAsJsonArray("attendee") : new JsonArray();
                JsonObject stay = new JsonObject();
                stay.addProperty("user_id", extension);
                stay.addProperty("user_name", name);
                stay.addProperty("extension", extension);
                stay.addProperty("name", name);
                stay.addProperty("related_exten", extension);
                stay.addProperty("join_time", seconds().format(joined));
                stay.addProperty("leave_time", seconds().format(left));
                stay.addProperty("start_time", seconds().format(joined));
                stay.addProperty("end_time", seconds().format(left));
                stays.add(stay);
                m.add("attendee", stays);
                return;
            }
        }
    }

    /** Adds to a meeting's detail (and to the response that holds it) what the server tells of it. */
    static void complete(JsonObject m, JsonObject detail, JsonObject response, UcServer server, boolean running) {
        String number = room(m);
        if (ImSocket.text(m, "host").isEmpty()) {
            detail.addProperty("host", ImSocket.text(m, "creator"));
            detail.addProperty("host_first_name", ImSocket.text(m, "creator_first_name"));
            detail.addProperty("host_last_name", ImSocket.text(m, "creator_last_name"));
        }
        detail.addProperty("feature_id", number); // its chat's conference, as the room's CEI names it
        JsonArray attending = new JsonArray();
        for (String[] caller : running ? server.sipSide().attending(number) : new java.util.ArrayList<String[]>()) {
            JsonObject on = new JsonObject();
            on.addProperty("conf_number", number);
            on.addProperty("member_number", caller[0]);
            on.addProperty("member_name", caller[1]);
            on.addProperty("caller_id", caller[0]);
            on.addProperty("caller_name", caller[1]);
            on.addProperty("extension", caller[0]);
            on.addProperty("join_time", seconds().format(Long.parseLong(caller[2])));
            on.addProperty("is_admin", Integer.parseInt(caller[3]));
            attending.add(on);
        }
        detail.add("attending", attending);
        if (!detail.has("attendee")) {
            detail.add("attendee", new JsonArray());
        }
        String id = ImSocket.text(m, "reservation_id").isEmpty() ? ImSocket.text(m, "bookid") : ImSocket.text(m, "reservation_id");
        response.addProperty("lan_link", "https://" + server.address() + "/gswave/#/join/anonymous/" + number + "/" + id + "/0");
    }

    private static String room(JsonObject m) {
        return ImSocket.text(m, "video".equals(ImSocket.text(m, "conf_type")) ? "conf_number" : "confno");
    }

    private static SimpleDateFormat seconds() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
