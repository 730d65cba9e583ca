/*
 * Stand-in for the UC server, which can't be had here: the IM file service of the chat part,
 * "/gsim/files/upload" and "/gsim/files/download" on the HTTP side. An upload (the multipart
 * "file" part, with the IM token, session and file type in the query) is kept in memory and
 * posted to its chat as a file, image or voice message; a download hands its bytes back by fileId.
 */
package standin.ucserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class ChatFiles {

    private final UcServer server;
    private final Map<Long, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong nextFileId = new AtomicLong(1);

    ChatFiles(UcServer server) {
        this.server = server;
    }

    /** Answers the request if it is for the file service; false leaves it to the caller. */
    boolean handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/gsim/files/")) {
            return false;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        UcServer.User me = server.imSocket().tokenUser(query.get("token"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (me == null) {
            reply(exchange, 401, new byte[0]);
        } else if (path.equals("/gsim/files/upload")) {
            upload(exchange, me, query, body);
        } else if (path.equals("/gsim/files/download")) {
            byte[] data = files.get(number(query.get("fileId")));
            reply(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
        } else {
            reply(exchange, 404, new byte[0]);
        }
        return true;
    }

    private void upload(HttpExchange exchange, UcServer.User me, Map<String, String> query, byte[] body) throws IOException {
        byte[] data = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        JsonObject im = new JsonObject();
        im.addProperty("action", "upload");
        im.addProperty("tid", number(query.get("tid")));
        JsonObject message = null;
        long fileId = nextFileId.getAndIncrement();
        if (data != null) {
            JsonObject file = new JsonObject();
            file.addProperty("fileId", fileId);
            file.addProperty("fileName", query.getOrDefault("fileName", "file"));
            file.addProperty("fileType", number(query.get("fileType")));
            file.addProperty("filesize", data.length);
            file.addProperty("md5", query.getOrDefault("md5Sum", ""));
            file.addProperty("duration", number(query.get("duration")));
            message = server.imSocket().postFile(me, number(query.get("sessionId")),
                    (int) number(query.get("fileType")), query.get("fromName"), file.toString(), number(query.get("tid")));
        }
        if (message == null) {
            im.addProperty("errorCode", ImSocket.FAILED);
        } else {
            files.put(fileId, data);
            im.addProperty("errorCode", 0);
            im.addProperty("fileId", fileId);
            im.addProperty("filename", query.getOrDefault("fileName", "file"));
            for (String key : new String[]{"msgId", "msgSeq", "sessionId", "time"}) {
                im.add(key, message.get(key));
            }
        }
        JsonObject outer = new JsonObject();
        outer.add("im", im);
        reply(exchange, 200, outer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the data and posts it to the chat as the user's file message; null if the user is not in it. */
    JsonObject post(UcServer.User me, long sessionId, int fileType, String fileName, byte[] data) {
        long fileId = nextFileId.getAndIncrement();
        JsonObject file = new JsonObject();
        file.addProperty("fileId", fileId);
        file.addProperty("fileName", fileName);
        file.addProperty("fileType", fileType);
        file.addProperty("filesize", data.length);
        JsonObject message = server.imSocket().postFile(me, sessionId, fileType, null, file.toString());
        if (message != null) {
            files.put(fileId, data);
        }
        return message;
    }

    /** The content of the first part of a multipart/form-data body, or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("\r\n--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int end = start < 0 ? -1 : indexOf(body, boundary, start + 4);
        if (end < 0) {
            return null;
        }
        byte[] data = new byte[end - start - 4];
        System.arraycopy(body, start + 4, data, 0, data.length);
        return data;
    }

    private static int indexOf(byte[] data, byte[] wanted, int from) {
        outer:
        for (int i = from; i <= data.length - wanted.length; i++) {
            for (int j = 0; j < wanted.length; j++) {
                if (data[i + j] != wanted[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static long number(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
