/*
 * Stand-in for the UC server, which can't be had here: the users' time zones on the "/im"
 * WebSocket that ImSocket hands on. Each login reports its device's zone (updateUserTimeZone:
 * timeZone, timeOffset in minutes east of UTC), kept by user; getUserTimeZone answers the zones of
 * the users named (userId) as timeZoneList, leaving out those who never reported one.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class TimeZonesIm {

    /** The last zone each user reported: userId, timeOffset, timeZone. */
    private final Map<Long, JsonObject> zones = new HashMap<>();

    void handle(UcServer.User me, String action, JsonObject im, JsonObject reply) {
        if ("updateUserTimeZone".equals(action)) {
            JsonObject zone = new JsonObject();
            zone.addProperty("userId", me.id);
            zone.addProperty("timeOffset", im.has("timeOffset") ? im.get("timeOffset").getAsInt() : 0);
            zone.addProperty("timeZone", ImSocket.text(im, "timeZone"));
            zones.put(me.id, zone);
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : im.has("userId") ? im.getAsJsonArray("userId") : new JsonArray()) {
            JsonObject zone = zones.get(id.getAsLong());
            if (zone != null) {
                list.add(zone);
            }
        }
        reply.add("timeZoneList", list);
    }
}
