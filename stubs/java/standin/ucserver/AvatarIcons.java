/*
 * Stand-in for the UC server, which can't be had here: the IM avatar service of the settings
 * part, "/gsim/icon/upload" on the HTTP side. An upload (the multipart "file" part, with the IM
 * token and md5Sum in the query) becomes the user's own avatar, kept in memory.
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

    /** Answers the request if it is an avatar upload; false leaves it to the caller. */
    boolean handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/gsim/icon/upload")) {
            return false;
        }
        String token = null;
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("token=")) {
                token = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            }
        }
        UcServer.User me = server.imSocket().tokenUser(token);
        byte[] data = filePart(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes());
        JsonObject im = new JsonObject();
        im.addProperty("errorCode", me != null && data != null ? 0 : ImSocket.FAILED);
        if (me != null && data != null) {
            icons.put(me.name, data);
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
