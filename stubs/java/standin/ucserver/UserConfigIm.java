/*
 * Stand-in for the UC server, which can't be had here: the user's own status on the "/im"
 * WebSocket that ImSocket hands on (getUserConfig, modifyUserConfig, getExtensionStatusList). Each
 * user's account status ("as": 1 available, 2 busy, 3 do not disturb, 4 away, 0 offline), work
 * status ("ws") and its custom text ("wb") are kept in memory. A user's presence ("s") is the
 * account status while the user has a login, else 0; the work status is part of the user's
 * directory entry. A change is pushed to every login as a presence list (getExtensionStatusList),
 * as is a user's coming and going, and as a directory change (modifyContactUser); the settings
 * themselves go to the user's other logins (modifyUserConfig). A PC's allowAppNotify (whether the
 * phone notifies while the PC is in use) and inactive timeout (updateInActiveTimeOut: the phone's
 * notifications are muted while it is set) are kept and pushed to the user's other logins; the
 * phone's answer to that (setAppNotifyDisable) is kept as notifySettingStatus.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.HashMap;
import java.util.Map;

class UserConfigIm {

    /** One user's settings, how often they changed, and when (s) the account status last did. */
    private static class Config {
        String as = "1";
        String ws = "0";
        String wb = "";
        long seq;
        long ts = System.currentTimeMillis() / 1000;
        int allowAppNotify = 1;
        int notifySettingStatus;
        /** A PC's inactive timeout (s): while it is set, the phone's notifications are muted; 0 none. */
        int inActiveTimeout;
        /** The presence every login was last told. */
        String told = "0";
    }

    private final ImSocket socket;
    private final Map<Long, Config> configs = new HashMap<>();

    UserConfigIm(ImSocket socket) {
        this.socket = socket;
    }

    private Config of(UcServer.User user) {
        return configs.computeIfAbsent(user.id, id -> new Config());
    }

    /** Fills the answer to one of the three actions and sends the pushes a change makes. */
    void handle(WebSocket conn, UcServer.User me, String action, JsonObject im, JsonObject reply, Iterable<UcServer.User> users) {
        if ("getExtensionStatusList".equals(action)) {
            JsonArray list = new JsonArray();
            for (UcServer.User u : users) {
                list.add(status(u));
            }
            reply.add("statusList", list);
            return;
        }
        Config mine = of(me);
        if ("setAppNotifyDisable".equals(action)) {
            // The phone tells whether its notifications are muted while the PC is active.
            mine.notifySettingStatus = im.has("status") ? im.get("status").getAsInt() : mine.notifySettingStatus;
            reply.addProperty("status", mine.notifySettingStatus);
            return;
        }
        if ("updateInActiveTimeOut".equals(action)) {
            // A PC's inactive timeout; the user's other logins are told, with when it changed.
            mine.inActiveTimeout = im.has("inActiveTimeout") ? im.get("inActiveTimeout").getAsInt() : mine.inActiveTimeout;
            reply.addProperty("inActiveTimeout", mine.inActiveTimeout);
            reply.addProperty("changeTime", System.currentTimeMillis());
            JsonObject notice = reply.deepCopy();
            notice.remove("tid");
            socket.pushTo(notice, u -> u == me, conn);
            return;
        }
        if ("allowAppNotify".equals(action)) {
            // A PC's setting: whether the phone notifies while the PC is in use; the user's other logins are told.
            mine.allowAppNotify = im.has("allowAppNotify") ? im.get("allowAppNotify").getAsInt() : mine.allowAppNotify;
            reply.addProperty("allowAppNotify", mine.allowAppNotify);
            JsonObject notice = reply.deepCopy();
            notice.remove("tid");
            socket.pushTo(notice, u -> u == me, conn);
            return;
        }
        String as = mine.as;
        String ws = mine.ws;
        String wb = mine.wb;
        if ("modifyUserConfig".equals(action)) {
            // As StatusDialog sends them: "as" the account status, "ws" the work status, "wb" its text.
            as = im.has("as") ? im.get("as").getAsString() : as;
            ws = im.has("ws") ? im.get("ws").getAsString() : ws;
            wb = im.has("wb") && !im.get("wb").isJsonNull() ? im.get("wb").getAsString() : wb;
        }
        boolean statusChanged = !as.equals(mine.as);
        boolean workChanged = !ws.equals(mine.ws) || !wb.equals(mine.wb);
        if (statusChanged) {
            mine.ts = System.currentTimeMillis() / 1000;
        }
        if (statusChanged || workChanged) {
            mine.seq++;
        }
        mine.as = as;
        mine.ws = ws;
        mine.wb = wb;
        reply.addProperty("u", me.id);
        reply.addProperty("as", mine.as);
        reply.addProperty("ws", mine.ws);
        reply.addProperty("wb", mine.wb);
        reply.addProperty("lastSeq", mine.seq);
        reply.addProperty("allowAppNotify", mine.allowAppNotify);
        reply.addProperty("notifySettingStatus", mine.notifySettingStatus);
        if (!"modifyUserConfig".equals(action)) {
            return;
        }
        JsonObject config = reply.deepCopy();
        config.remove("tid");
        socket.pushTo(config, u -> u == me, conn);
        if (statusChanged) {
            presence(me, null);
        }
        if (workChanged) {
            JsonArray changed = new JsonArray();
            changed.add(work(me, new JsonObject()));
            JsonObject directory = new JsonObject();
            directory.addProperty("action", "modifyContactUser");
            directory.addProperty("errorCode", 0);
            directory.add("contactList", changed);
            socket.pushTo(directory, u -> true, null);
        }
    }

    /**
     * Tells every login the user's presence, if it is not what they were last told: at a change of
     * the account status, at the user's first login (not told to that login, which asks for the
     * list) and after the last one closed.
     */
    void presence(UcServer.User user, WebSocket except) {
        JsonObject entry = status(user);
        if (entry.get("s").getAsString().equals(of(user).told)) {
            return;
        }
        of(user).told = entry.get("s").getAsString();
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject presence = new JsonObject();
        presence.addProperty("action", "getExtensionStatusList");
        presence.addProperty("errorCode", 0);
        presence.add("statusList", list);
        socket.pushTo(presence, u -> true, except);
    }

    /** The user's presence entry: user id, status, and when (s) it last changed. */
    private JsonObject status(UcServer.User user) {
        Config c = of(user);
        JsonObject s = new JsonObject();
        s.addProperty("u", user.id);
        s.addProperty("s", socket.online(user) ? c.as : "0");
        s.addProperty("ts", c.ts);
        return s;
    }

    /** The user's work status on a directory entry (with the user id if it has none). */
    JsonObject work(UcServer.User user, JsonObject contact) {
        Config c = of(user);
        if (!contact.has("userId")) {
            contact.addProperty("userId", user.id);
        }
        contact.addProperty("ws", c.ws);
        contact.addProperty("wb", c.wb);
        return contact;
    }
}
