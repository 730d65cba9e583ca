/*
 * Stand-in for the UC server, which can't be had here: the IM avatar service of the settings
 * part, "/gsim/icon/upload" and "/gsim/icon/download" on the HTTP side. An upload (the multipart
 * "file" part, with the IM token and md5Sum in the query) becomes the user's own avatar, kept in
 * memory; its time is the user's iconTimestamp, which the directory carries, and the change is
 * pushed to every login. A download (IM token, userId) hands that user's avatar back. The user's
 * resetIcon on the IM socket drops the avatar: the initials come back, pushed the same way.
 */
package standin.ucserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AvatarIcons {

    private final UcServer server;
    private final Map<String, byte[]> icons = new ConcurrentHashMap<>();

    AvatarIcons(UcServer server) {
        this.server = server;
    }

    byte[] of(String user) {
        return icons.get(user);
    }

    /** The picture becomes the user's avatar, told to every login. */
    void set(UcServer.User user, byte[] data) {
        icons.put(user.name, data);
        user.iconTimestamp = System.currentTimeMillis();
        server.imSocket().iconChanged(user);
    }

    /** The user goes back to the default avatar (iconTimestamp 0: none), told to every login. */
    void reset(UcServer.User user) {
        icons.remove(user.name);
        user.iconTimestamp = 0;
        server.imSocket().iconChanged(user);
    }

    /** Answers the request if it is an avatar upload or download; false leaves it to the caller. */
    boolean handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/gsim/icon/upload") && !path.equals("/gsim/icon/download")) {
            return false;
        }
        UcServer.User me = server.imSocket().tokenUser(query(exchange, "token"));
        if (path.equals("/gsim/icon/download")) {
            UcServer.User user = null;
            for (UcServer.User u : server.users.values()) {
                if (String.valueOf(u.id).equals(query(exchange, "userId"))) {
                    user = u;
                }
            }
            byte[] icon = me == null || user == null ? null : icons.get(user.name);
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(me == null ? 401 : icon == null ? 404 : 200, icon == null ? -1 : icon.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(icon == null ? new byte[0] : icon);
            }
            return true;
        }
        byte[] data = filePart(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes());
        JsonObject im = new JsonObject();
        im.addProperty("errorCode", me != null && data != null ? 0 : ImSocket.FAILED);
        if (me != null && data != null) {
            set(me, data);
        }
        JsonObject outer = new JsonObject();
        outer.add("im", im);
        byte[] body = outer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(me == null ? 401 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return true;
    }

    /** A parameter of the request's query, or null. */
    private static String query(HttpExchange exchange, String key) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The content of the first part of a multipart/form-data body, or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "\r\n--" + contentType.substring(b + 9).replace("\"", "");
        int start = text.indexOf("\r\n\r\n");
        int end = start < 0 ? -1 : text.indexOf(boundary, start + 4);
        return end < 0 ? null : text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
