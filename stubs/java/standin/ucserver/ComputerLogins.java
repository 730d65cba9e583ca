/*
 * Stand-in for the UC server, which can't be had here: a user's logins on a computer (the web or
 * desktop IM client) as the phone sees them. Each IM login other than a meeting's is kept with its
 * device type ("app", "web", "desktop"); the login answer carries the types of the user's logins
 * (deviceList), and a computer login coming or going is pushed to the user's other logins as
 * "deviceList". A computer logs in by QR: the phone takes a one-time token (getTmpLoginToken) and
 * hands it with the QR's id to "/gsim/setLoginQrInfo"; a computer login naming that qrId is then
 * tied to it. getDeviceList lists the user's computer logins by their qrid; logoutWebUser (qr_id)
 * ends that computer's login. listLoginDevice lists the user's HTTP sessions and computer logins,
 * and logout with logout_session ends a computer's login too.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class ComputerLogins {

    static final Set<String> ACTIONS = new HashSet<>(Arrays.asList("getTmpLoginToken", "logoutWebUser", "listLoginDevice"));

    /** One IM login (not a meeting's). */
    private static class Login {
        final UcServer.User user;
        final String type;
        final String qrId;
        final String sessionName = "im-" + UcServer.randomId();
        final String time = String.valueOf(System.currentTimeMillis() / 1000);

        Login(UcServer.User user, String type, String qrId) {
            this.user = user;
            this.type = type;
            this.qrId = qrId;
        }

        boolean computer() {
            return "web".equals(type) || "desktop".equals(type);
        }
    }

    private final ImSocket im;
    private final Map<WebSocket, Login> logins = new LinkedHashMap<>();
    /** One-time tokens given to the phone (getTmpLoginToken), to their user. */
    private final Map<String, UcServer.User> tmpTokens = new HashMap<>();
    /** QR ids a phone confirmed (setLoginQrInfo), to their user. */
    private final Map<String, UcServer.User> confirmed = new HashMap<>();

    ComputerLogins(ImSocket im) {
        this.im = im;
    }

    /** A login was accepted: it is kept, its answer carries the user's device types, and a computer is told to the others. */
    synchronized void loggedIn(WebSocket conn, UcServer.User user, JsonObject hello, JsonObject reply) {
        String type = ImSocket.text(hello, "deviceType");
        String qrId = ImSocket.text(hello, "qrId");
        Login login = new Login(user, type.isEmpty() ? "app" : type, user == confirmed.remove(qrId) ? qrId : null);
        logins.put(conn, login);
        reply.add("deviceList", types(user));
        if (login.computer()) {
            tell(login);
        }
    }

    /** A connection closed: a computer's going is told to the user's other logins. */
    synchronized void loggedOut(WebSocket conn) {
        Login login = logins.remove(conn);
        if (login != null && login.computer()) {
            tell(login);
        }
    }

    /** getDeviceList: the user's computer logins that came by QR, by their qrid. */
    synchronized void devices(UcServer.User me, JsonObject reply) {
        JsonArray list = new JsonArray();
        for (Login login : logins.values()) {
            if (login.user == me && login.computer() && login.qrId != null) {
                JsonObject device = new JsonObject();
                device.addProperty("qrid", login.qrId);
                device.addProperty("deviceType", login.type);
                list.add(device);
            }
        }
        reply.add("deviceList", list);
    }

    /** The "/wavecgi" actions of ACTIONS, for the user of the session sid. */
    synchronized JsonObject cgi(String action, Map<String, String> params, UcServer.User me, Map<String, String> sessionNames) {
        switch (action) {
            case "getTmpLoginToken": {
                String token = UcServer.randomId();
                tmpTokens.put(token, me);
                JsonObject response = new JsonObject();
                response.addProperty("tmp_token", token);
                return Cgi.reply(Cgi.OK, response);
            }
            case "logoutWebUser":
                return end(me, login -> login.qrId != null && login.qrId.equals(params.get("qr_id")))
                        ? Cgi.reply(Cgi.OK, new JsonObject()) : Cgi.reply(Cgi.ERROR, "no such login");
            default: { // listLoginDevice
                JsonArray list = new JsonArray();
                for (Map.Entry<String, UcServer.User> e : im.server.sessions.entrySet()) {
                    if (e.getValue() == me && sessionNames.containsKey(e.getKey())) {
                        list.add(device(sessionNames.get(e.getKey()), "app", "Android", ""));
                    }
                }
                for (Login login : logins.values()) {
                    if (login.user == me && login.computer()) {
                        list.add(device(login.sessionName, login.type, login.type, login.time));
                    }
                }
                JsonObject response = new JsonObject();
                response.add("register_device_info", list);
                return Cgi.reply(Cgi.OK, response);
            }
        }
    }

    /** logout with logout_session naming a computer's login: that login ends. */
    synchronized void logout(UcServer.User me, String sessionName) {
        end(me, login -> login.sessionName.equals(sessionName));
    }

    /**
     * "/gsim/setLoginQrInfo": the phone confirms (a token it was given) or declines (no token) the
     * computer's QR login; the answer is {"im": {"errorCode": ...}}.
     */
    boolean handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/gsim/setLoginQrInfo")) {
            return false;
        }
        int errorCode = ImSocket.FAILED;
        try {
            JsonObject info = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("im");
            String qrId = ImSocket.text(info, "qrid");
            synchronized (this) {
                UcServer.User user = tmpTokens.remove(ImSocket.text(info, "qrToken"));
                if (user != null && String.valueOf(user.id).equals(ImSocket.text(info, "userId")) && !qrId.isEmpty()) {
                    confirmed.put(qrId, user);
                    errorCode = 0;
                } else if (ImSocket.text(info, "qrToken").isEmpty()) {
                    confirmed.remove(qrId); // declined
                    errorCode = 0;
                }
            }
        } catch (RuntimeException e) {
            // not a JSON body: refused
        }
        JsonObject im = new JsonObject();
        im.addProperty("errorCode", errorCode);
        JsonObject outer = new JsonObject();
        outer.add("im", im);
        byte[] body = outer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return true;
    }

    private boolean end(UcServer.User me, java.util.function.Predicate<Login> which) {
        boolean found = false;
        for (Map.Entry<WebSocket, Login> e : logins.entrySet()) {
            if (e.getValue().user == me && e.getValue().computer() && which.test(e.getValue())) {
                e.getKey().close(); // loggedOut tells the user's other logins
                found = true;
            }
        }
        return found;
    }

    private static JsonObject device(String sessionName, String type, String info, String time) {
        JsonObject device = new JsonObject();
        device.addProperty("session_name", sessionName);
        device.addProperty("device_type", type);
        device.addProperty("device_info", info);
        device.addProperty("ip", "127.0.0.1");
        device.addProperty("login_time", time);
        return device;
    }

    /** The device types of the user's logins, each once, in the order they came. */
    private JsonArray types(UcServer.User user) {
        JsonArray types = new JsonArray();
        for (Login login : logins.values()) {
            if (login.user == user && !types.contains(new com.google.gson.JsonPrimitive(login.type))) {
                types.add(login.type);
            }
        }
        return types;
    }

    /** Tells the user's other logins (not meetings') the device types they are logged in on now. */
    private void tell(Login changed) {
        JsonObject push = new JsonObject();
        push.addProperty("action", "deviceList");
        push.addProperty("errorCode", 0);
        push.add("deviceList", types(changed.user));
        im.push(push, peer -> peer.user == changed.user && peer.conf == null);
    }
}
