/*
 * Stand-in for the UC server, which can't be had here: the temporary chat links of the settings
 * part on the IM socket (getUserLiveChat, setUserLiveChatEnable, createUserLiveChat), kept in
 * memory per user, in the form GetUserLiveChatEntity and CreateUserLiveChat read; and which user
 * holds a link, for a web visitor who starts a live chat through it (ImSocket.startLiveChat).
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
     * Fills the answer to one of the three actions. A switch on or off is also pushed to the user,
     * with the request's tid (the app waits for that push): returned for sending after the answer.
     */
    JsonObject handle(UcServer.User me, String action, JsonObject im, JsonObject reply) {
        Links mine = links.computeIfAbsent(me.id, id -> new Links());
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
}
