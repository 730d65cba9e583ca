/*
 * Stand-in for the UC server, which can't be had here: the contacts actions of the "/im"
 * WebSocket that ImSocket hands on. Each user's favourite contacts and personal address book are
 * kept in memory.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class ContactsIm {

    /** User id to the user ids that user marked as favourites. */
    private final Map<Long, Set<Long>> favourites = new HashMap<>();
    /** User id to that user's personal contacts by contactId. */
    private final Map<Long, Map<Long, JsonObject>> personal = new HashMap<>();
    private long nextContactId = 1;

    /**
     * Fills the answer to one request. Returns what the user's connections are pushed after it
     * (the changed directory entries), or null.
     */
    JsonObject handle(UcServer.User me, String action, JsonObject im, JsonObject reply) {
        switch (action) {
            case "favoriteContactUser": {
                // {"userId": [ids], "favorite": 1|0}, as MapUtils.favoriteContactUser sends it
                boolean add = im.has("favorite") && im.get("favorite").getAsInt() == 1;
                Set<Long> mine = favourites.computeIfAbsent(me.id, k -> new HashSet<>());
                JsonArray changed = new JsonArray();
                for (JsonElement id : array(im, "userId")) {
                    if (add ? mine.add(id.getAsLong()) : mine.remove(id.getAsLong())) {
                        JsonObject c = new JsonObject();
                        c.addProperty("userId", id.getAsLong());
                        c.addProperty("favor", add ? 1 : 0);
                        changed.add(c);
                    }
                }
                JsonObject push = new JsonObject();
                push.addProperty("action", "modifyContactUser");
                push.addProperty("type", "push");
                push.addProperty("errorCode", 0);
                push.add("contactList", changed);
                return changed.size() == 0 ? null : push;
            }
            case "addPersonalContactUser":
            case "modifyPersonalContactUser": {
                // "contactList" holds the PersonalContacts fields; only a modify carries contactId
                Map<Long, JsonObject> book = personal.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
                boolean modify = "modifyPersonalContactUser".equals(action);
                JsonArray saved = new JsonArray();
                for (JsonElement e : array(im, "contactList")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    long id = modify && c.has("contactId") ? c.get("contactId").getAsLong() : nextContactId++;
                    if (modify && !book.containsKey(id)) {
                        reply.addProperty("errorCode", ImSocket.FAILED);
                        return null;
                    }
                    c.addProperty("contactId", id);
                    book.put(id, c);
                    saved.add(c);
                }
                reply.add("contactList", saved);
                return null;
            }
            case "deletePersonalContactUser": {
                Map<Long, JsonObject> book = personal.getOrDefault(me.id, new HashMap<>());
                JsonArray deleted = new JsonArray();
                for (JsonElement id : array(im, "contactId")) {
                    if (book.remove(id.getAsLong()) != null) {
                        deleted.add(id.getAsLong());
                    }
                }
                reply.add("contactId", deleted);
                return null;
            }
            case "getPersonalContactUser": {
                JsonArray all = new JsonArray();
                personal.getOrDefault(me.id, new HashMap<>()).values().forEach(all::add);
                reply.add("contactList", all);
                return null;
            }
            default:
                return null;
        }
    }

    /** The directory entries with the favourite mark ("favor") that this user set. */
    JsonArray withFavor(UcServer.User me, JsonArray contacts) {
        Set<Long> mine = favourites.getOrDefault(me.id, new HashSet<>());
        for (JsonElement c : contacts) {
            c.getAsJsonObject().addProperty("favor", mine.contains(c.getAsJsonObject().get("userId").getAsLong()) ? 1 : 0);
        }
        return contacts;
    }

    private static JsonArray array(JsonObject im, String key) {
        return im.has(key) && im.get(key).isJsonArray() ? im.getAsJsonArray(key) : new JsonArray();
    }
}
