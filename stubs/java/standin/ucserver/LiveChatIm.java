/*
 * Stand-in for the UC server, which can't be had here: the temporary chat links of the settings
 * part on the IM socket (getUserLiveChat, setUserLiveChatEnable, createUserLiveChat, and
 * updateUserLiveChat: a custom link, the service name or its avatar reset), kept in memory per
 * user, in the form GetUserLiveChatEntity, CreateUserLiveChat and UpdateUserLiveChat read; and
 * which user holds a link, for a web visitor who starts a live chat through it
 * (ImSocket.startLiveChat).
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class LiveChatIm {

    /** One user's links: whether they are on, and the links made so far. */
    private static class Links {
        boolean enabled;
        final JsonArray liveChats = new JsonArray();
    }

    private final Map<Long, Links> links = new HashMap<>();

    /** The user id whose chat link this is, or 0. */
    long owner(String liveChatUuid) {
        for (Map.Entry<Long, Links> e : links.entrySet()) {
            for (JsonElement link : e.getValue().liveChats) {
                if (link.getAsJsonObject().get("liveChatUuid").getAsString().equals(liveChatUuid)) {
                    return e.getKey();
                }
            }
        }
        return 0;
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
