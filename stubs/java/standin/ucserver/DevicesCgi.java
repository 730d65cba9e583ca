/*
 * Stand-in for the UC server, which can't be had here: the smart device part of the "/wavecgi"
 * API (see Cgi), the door stations (GDS) of the personal centre. Each user's devices are kept in
 * memory in the order they were added, each with its id, name, number and its entrances (members:
 * member_id, member_name, secret) as the app sent them. A number is one device's only, among the
 * user's own: getGDSByNumber finds the device by it, and the SIP side (SipPhones) opens a door's
 * entrance whose secret is given. The monitors (IP cameras) a user may call are given by tests
 * (UcServer.addMonitor) and listed by getUserIPClist.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DevicesCgi {

    static final Set<String> ACTIONS = new HashSet<>(Arrays.asList("listGDS", "addGDS", "updateGDS", "deleteGDS",
            "getGDSByNumber", "getUserIPClist"));

    /** By user name, in the order added. */
    private final Map<String, List<JsonObject>> devices = new HashMap<>();
    private long nextId = 1;
    /** The monitors each user may call, by user name: ipc_name and extension. */
    private final Map<String, List<JsonObject>> monitors = new HashMap<>();

    synchronized void addMonitor(String user, String name, String extension) {
        JsonObject monitor = new JsonObject();
        monitor.addProperty("ipc_name", name);
        monitor.addProperty("extension", extension);
        monitors.computeIfAbsent(user, k -> new ArrayList<>()).add(monitor);
    }

    /** The name of the entrance of the user's door of that number that the secret opens, or null. */
    synchronized String entrance(String user, String number, String secret) {
        JsonObject device = byNumber(devices.getOrDefault(user, new ArrayList<>()), number);
        for (JsonElement member : device == null ? new JsonArray() : device.getAsJsonArray("gds_member")) {
            JsonObject m = member.getAsJsonObject();
            if (m.has("secret") && m.get("secret").getAsString().equals(secret)) {
                return m.has("member_name") ? m.get("member_name").getAsString() : "";
            }
        }
        return null;
    }

    synchronized JsonObject handle(String action, Map<String, String> params, UcServer.User me) {
        List<JsonObject> mine = devices.computeIfAbsent(me.name, k -> new ArrayList<>());
        switch (action) {
            case "listGDS": {
                JsonArray list = new JsonArray();
                for (JsonObject device : mine) {
                    list.add(device.deepCopy());
                }
                JsonObject response = new JsonObject();
                response.add("gds", list);
                return Cgi.reply(Cgi.OK, response);
            }
            case "addGDS":
            case "updateGDS": {
                boolean add = "addGDS".equals(action);
                String id = add ? String.valueOf(nextId) : params.getOrDefault("gds_id", "");
                JsonObject old = find(mine, id);
                String name = params.getOrDefault("gds_name", "");
                String number = params.getOrDefault("gds_number", "");
                if (!add && old == null) {
                    return Cgi.reply(Cgi.ERROR, "no such device");
                }
                if (name.isEmpty() || number.isEmpty()) {
                    return Cgi.reply(Cgi.ERROR, "no name or number");
                }
                for (JsonObject device : mine) {
                    if (device != old && number.equals(device.get("gds_number").getAsString())) {
                        return Cgi.reply(Cgi.ERROR, "number in use");
                    }
                }
                JsonObject device = old != null ? old : new JsonObject();
                device.addProperty("gds_id", id);
                device.addProperty("gds_name", name);
                device.addProperty("gds_number", number);
                device.addProperty("extension", me.extension);
                device.add("gds_member", members(params.get("members")));
                if (add) {
                    nextId++;
                    mine.add(device);
                }
                JsonObject response = new JsonObject();
                response.addProperty("gds_id", id);
                return Cgi.reply(Cgi.OK, response);
            }
            case "getGDSByNumber": {
                JsonObject device = byNumber(mine, params.getOrDefault("gds_number", ""));
                if (device == null) {
                    return Cgi.reply(Cgi.ERROR, "no such device");
                }
                JsonObject gds = device.deepCopy();
                gds.remove("gds_member");
                JsonObject response = new JsonObject();
                response.add("gds", gds);
                response.add("gds_member", device.get("gds_member").deepCopy());
                return Cgi.reply(Cgi.OK, response);
            }
            case "getUserIPClist": {
                JsonArray list = new JsonArray();
                for (JsonObject monitor : monitors.getOrDefault(me.name, new ArrayList<>())) {
                    list.add(monitor.deepCopy());
                }
                JsonObject response = new JsonObject();
                response.add("ipcList", list);
                return Cgi.reply(Cgi.OK, response);
            }
            case "deleteGDS": {
                // the ids, each followed by a comma
                List<String> ids = Arrays.asList(params.getOrDefault("gds_id", "").split(","));
                mine.removeIf(device -> ids.contains(device.get("gds_id").getAsString()));
                return Cgi.reply(Cgi.OK, new JsonObject());
            }
            default:
                return Cgi.reply(Cgi.ERROR, "unsupported action: " + action);
        }
    }

    private static JsonObject find(List<JsonObject> devices, String id) {
        for (JsonObject device : devices) {
            if (device.get("gds_id").getAsString().equals(id)) {
                return device;
            }
        }
        return null;
    }

    private static JsonObject byNumber(List<JsonObject> devices, String number) {
        for (JsonObject device : devices) {
            if (device.get("gds_number").getAsString().equals(number)) {
                return device;
            }
        }
        return null;
    }

    /** The entrances as sent (a JSON list in one form field), none when absent or unreadable. */
    private static JsonArray members(String json) {
        try {
            JsonElement parsed = JsonParser.parseString(json == null ? "" : json);
            return parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }
}
