/*
 * Stand-in for the UC server's physical (offline) meeting rooms on "/wavecgi", with the rooms that
 * tests give (UcServer.addPhysicalRoom, kept by Cgi) and the meetings booked in them:
 *   listPhysicalConference             the rooms ("conference"), as the schedule form's room screen reads them;
 *   listPhysicalConfTimeInfo           each room (or the one conf_id names) with its bookings between
 *                                      start_time and end_time (UTC), and "busy" while one runs, else "available";
 *   add/updatePhysicalConferenceReservation
 *                                      books the form's config_start_time to config_end_time (in its
 *                                      config_timezone) in the room conf_id; a time that overlaps another
 *                                      booking of the room is refused TIME_TAKEN with its occupy_info (creator).
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class PhysicalRoomsCgi {

    static final Set<String> ACTIONS = new HashSet<>(Arrays.asList("listPhysicalConference",
            "listPhysicalConfTimeInfo", "addPhysicalConferenceReservation", "updatePhysicalConferenceReservation"));
    /** The time asked for is booked already; the answer's occupy_info names by whom. */
    static final int TIME_TAKEN = -127;

    private final List<JsonObject> rooms;
    /** The bookings by reservation_id: the form as sent, with its UTC times and creator added. */
    private final Map<String, JsonObject> bookings = new LinkedHashMap<>();

    PhysicalRoomsCgi(List<JsonObject> rooms) {
        this.rooms = rooms;
    }

    JsonObject handle(String action, Map<String, String> params, UcServer.User me) {
        switch (action) {
            case "listPhysicalConference": {
                JsonObject response = new JsonObject();
                response.add("conference", times("", "", "9999"));
                return Cgi.reply(Cgi.OK, response);
            }
            case "listPhysicalConfTimeInfo": {
                JsonObject response = new JsonObject();
                response.add("conf_time_list", times(params.getOrDefault("conf_id", ""),
                        params.getOrDefault("start_time", ""), params.getOrDefault("end_time", "9999")));
                return Cgi.reply(Cgi.OK, response);
            }
            default:
                return book(params, me);
        }
    }

    /** Each room (or the one named) with its bookings that overlap from..to (UTC), and its state now. */
    private JsonArray times(String only, String from, String to) {
        String now = utc().format(System.currentTimeMillis());
        JsonArray list = new JsonArray();
        for (JsonObject room : rooms) {
            String id = text(room, "conf_id");
            if (!only.isEmpty() && !only.equals(id)) {
                continue;
            }
            JsonArray times = new JsonArray();
            boolean busy = false;
            for (JsonObject b : bookings.values()) {
                if (id.equals(text(b, "conf_id")) && overlaps(b, from, to)) {
                    JsonObject time = new JsonObject();
                    for (String key : new String[]{"utc_start_time", "utc_end_time", "reservation_id", "cycle", "creator"}) {
                        time.addProperty(key, text(b, key));
                    }
                    times.add(time);
                }
                busy |= id.equals(text(b, "conf_id")) && overlaps(b, now, now);
            }
            JsonObject entry = room.deepCopy();
            entry.addProperty("conf_status", busy ? "busy" : "available");
            entry.add("time", times);
            list.add(entry);
        }
        return list;
    }

    /** Books the form's time in its room, unless another booking of the room overlaps it. */
    private JsonObject book(Map<String, String> params, UcServer.User me) {
        String id = params.getOrDefault("reservation_id", "");
        String room = params.getOrDefault("conf_id", "");
        if (id.isEmpty() || rooms.stream().noneMatch(r -> room.equals(text(r, "conf_id")))) {
            return Cgi.reply(Cgi.ERROR, "no such room");
        }
        JsonObject b = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"action".equals(e.getKey()) && !"session_name".equals(e.getKey())) {
                b.addProperty(e.getKey(), e.getValue());
            }
        }
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        local.setTimeZone(TimeZone.getTimeZone(params.getOrDefault("config_timezone", "UTC")));
        try {
            b.addProperty("utc_start_time", utc().format(local.parse(params.getOrDefault("config_start_time", ""))));
            b.addProperty("utc_end_time", utc().format(local.parse(params.getOrDefault("config_end_time", ""))));
        } catch (ParseException e) {
            return Cgi.reply(Cgi.ERROR, "bad time");
        }
        JsonObject old = bookings.get(id);
        b.addProperty("creator", old != null ? text(old, "creator") : me.extension);
        for (JsonObject other : bookings.values()) {
            // the ends touch without overlapping: one ends as the next begins
            if (other != old && room.equals(text(other, "conf_id"))
                    && text(other, "utc_start_time").compareTo(text(b, "utc_end_time")) < 0
                    && text(other, "utc_end_time").compareTo(text(b, "utc_start_time")) > 0) {
                JsonObject occupy = new JsonObject();
                occupy.addProperty("creator", text(other, "creator"));
                occupy.addProperty("creator_email", "");
                JsonObject response = new JsonObject();
                response.add("occupy_info", occupy);
                return Cgi.reply(TIME_TAKEN, response);
            }
        }
        bookings.put(id, b);
        JsonObject result = new JsonObject();
        result.addProperty("reservation_id", id);
        return Cgi.reply(Cgi.OK, result);
    }

    /** A booking of the named room that the server's own page makes. */
    void book(UcServer.User me, String roomName, String utcStart, String utcEnd) {
        Map<String, String> form = new java.util.HashMap<>();
        form.put("reservation_id", UcServer.randomId());
        for (JsonObject room : rooms) {
            if (roomName.equals(text(room, "conf_id")) || roomName.equals(text(room, "conf_name"))) {
                form.put("conf_id", text(room, "conf_id"));
            }
        }
        form.put("config_start_time", utcStart);
        form.put("config_end_time", utcEnd);
        form.put("config_timezone", "UTC");
        form.put("cycle", "none");
        book(form, me);
    }

    /** Bookings whose time overlaps from..to, ends included. */
    private static boolean overlaps(JsonObject b, String from, String to) {
        return text(b, "utc_start_time").compareTo(to) <= 0 && text(b, "utc_end_time").compareTo(from) >= 0;
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
