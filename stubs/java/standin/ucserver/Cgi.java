/*
 * Stand-in for the UC server, which can't be had here: the "/wavecgi" HTTP API. Requests are
 * forms with an "action"; answers are {"status": code, "response": {...}}, as HttpManager
 * parses them. Sessions, meetings and the directory are kept in memory. Wrong passwords count per
 * user: the answer says the attempts left, and the last one locks the account for a time
 * (LOCKED, with what remains of it). The LDAP phonebook holds its own entries, none unless given.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

class Cgi implements HttpHandler {

    static final int OK = 0;
    /** Unsupported action or bad request; the app shows it through ErrorCode. */
    static final int ERROR = -1;
    /** No valid session: RootResponse logs in again and resends. */
    static final int NEED_LOGIN = -8;
    /** Wrong user or password; the response carries remain_num. */
    static final int LOGIN_FAILED = -37;
    /** A login to a locked account; the response carries remain_time, in seconds. */
    static final int LOCKED = -68;
    /** Wrong passwords in a row that lock an account, and for how long (seconds). */
    static final int LOGIN_ATTEMPTS = 5;
    static final int LOCK_SECONDS = 300;
    /** Wrong conference password or host code. */
    static final int WRONG_PASSWORD = -9;
    /** No such meeting or conference room; ErrorCode names it "This meeting does not exist". */
    static final int NO_SUCH_MEETING = -128;
    /** The account was changed (its password): its sessions ended; the app logs out (471). */
    static final int ACCOUNT_CHANGED = -151;
    static final String API_VERSION = "12.0";
    static final String COOKIE = "session-identify";
    /** Seats in a conference room. */
    static final int ROOM_SEATS = 50;
    /** How long before its start a meeting is about to begin: its room lets its people in. */
    static final int ABOUT_TO_BEGIN_MINUTES = 10;
    /** How long a set-up room's invite link holds when no meeting runs in it. */
    static final int LINK_HOURS = 24;

    private static final Set<String> SESSION_ACTIONS = new HashSet<>(Arrays.asList(
            "logout", "ping", "getHttpServer", "applyChanges", "listGswaveLDAPAccounts",
            "listWaveAppAudioVideoConferenceReservation",
            "addMultimediaConferenceReservation", "updateMultimediaConferenceReservation",
            "addMeetme", "updateMeetme",
            "getMultimediaConferenceReservation", "getMeetme",
            "deleteMultimediaConferenceReservation", "deleteMeetme", "addMeetNowForGeneral", "HangupRoom",
            "getMeetingPreparations", "getMultimediaConferenceExten", "getMultimediaConfStatus",
            "listMultimediaConfStatus", "listConfStatus", "getAllConferenceExtension",
            "getCallHistory", "setCallHistoryStat", "deleteWaveCallHistory", "getUserVmStatus",
            "listFile", "markVoiceMailRead", "removeFile", "checkFile", "getUser", "updateUser"));

    static {
        // the running meeting's room (see roomAction)
        SESSION_ACTIONS.addAll(Arrays.asList("MuteUserAudio", "UnmuteUserAudio", "inviteuser", "InviteUser",
                "KickUser", "TransferHost", "renameuser", "ToggleAutoRecord", "getMCMAccountLink"));
    }

    static {
        // the meetings tab's history and its rooms' timelines of a day
        SESSION_ACTIONS.addAll(Arrays.asList("listWaveConferenceHistory", "listAllConfTimeListByDay",
                "listPhysicalConfTimeInfo"));
    }

    static {
        // a running meeting's time, host, absentees, and the history's detail
        SESSION_ACTIONS.addAll(Arrays.asList("getMcmTime", "getConfTime", "RetrieveHost", "retrievehost",
                "listMultimediaConferenceAbsentees", "getMultimediaConferenceReservationLog", "getMeetmeLog"));
    }

    static {
        // audio rooms' status, one occurrence of a repeating meeting, the history's search, and
        // files that the user has not (a file the user has is sent before, in handle)
        SESSION_ACTIONS.addAll(Arrays.asList("getAudioConfStatus", "AddNextMeetingCancel",
                "listGswaveConferenceReservationSearchInfo", "playFile", "downloadFile"));
        // the meeting a group chat started (ChatCallComponent)
        SESSION_ACTIONS.add("getImConfInfo");
        // a running meeting's lock, participants' unmute permission and focus (see SipSide.setting)
        SESSION_ACTIONS.addAll(Arrays.asList("LockRoom", "UnlockRoom", "ConfSetUserPermission",
                "ConfCancelUserPermission", "ConfSetLayout", "ConfCancelLayout"));
        // the personal centre's smart devices (see DevicesCgi)
        SESSION_ACTIONS.addAll(DevicesCgi.ACTIONS);
        // the user's logins on a computer (see ComputerLogins)
        SESSION_ACTIONS.addAll(ComputerLogins.ACTIONS);
        // physical rooms and their bookings (see PhysicalRoomsCgi)
        SESSION_ACTIONS.addAll(PhysicalRoomsCgi.ACTIONS);
    }

    private final UcServer server;
    private final Map<String, String> challenges = new HashMap<>();
    private final Map<String, String> sessionNames = new HashMap<>();
    private final Map<String, JsonObject> meetings = new LinkedHashMap<>();
    /** The LDAP phonebook (listGswaveLDAPAccounts). */
    private final List<JsonObject> ldap = new ArrayList<>();
    /** Video conference rooms set up on the server. */
    private final Set<String> rooms = new TreeSet<>();
    /** Audio conference rooms set up on the server. */
    private final Set<String> audioRooms = new TreeSet<>();
    /** Physical (offline) meeting rooms set up on the server, in the form listPhysicalConfTimeInfo gives them. */
    private final List<JsonObject> physicalRooms = new ArrayList<>();
    /** The physical rooms' bookings. */
    private final PhysicalRoomsCgi physical = new PhysicalRoomsCgi(physicalRooms);
    private int nextConfNumber = 6300;
    /** Call history, voicemail and call recordings. */
    final CallsCgi calls = new CallsCgi();
    /** The users' smart devices. */
    final DevicesCgi devices = new DevicesCgi();
    /** The users' own avatars. */
    final AvatarIcons icons;

    /** The server's MAC address, made when it starts (a locally administered unicast one). */
    private final String mac = String.format("02%010x", new java.math.BigInteger(40, new java.security.SecureRandom()));

    Cgi(UcServer server) {
        this.server = server;
        this.icons = new AvatarIcons(server);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (server.chatFiles.handle(exchange)) {
            return;
        }
        if (icons.handle(exchange)) {
            return;
        }
        if (server.imSocket().computers.handle(exchange)) {
            return;
        }
        if (whiteboard(exchange)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String action = params.getOrDefault("action", "");
        String sid = sessionId(exchange.getRequestHeaders().getFirst("Cookie"));
        boolean fileAction = "playFile".equals(action) || "downloadFile".equals(action);
        if (sid == null && fileAction) { // the video player names its session by session_name alone
            sid = sessionNamed(params.get("session_name"));
        }
        UcServer.User owner = sid == null ? null : server.sessions.get(sid);
        byte[] file = owner != null && fileAction ? calls.bytes(params, owner) : null;
        if (owner != null && fileAction && file == null) {
            file = meetingFileBytes(params, owner);
        }
        if (file != null) { // the bytes of a voicemail message or a call's or meeting's recording
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }

        JsonObject reply;
        synchronized (this) {
            if (!exchange.getRequestURI().getPath().startsWith("/wavecgi")) {
                reply = reply(ERROR, "no such path");
            } else if ("getInfo".equals(action)) {
                JsonObject info = new JsonObject();
                info.addProperty("prog_version", "1.0.0");
                reply = reply(OK, info);
            } else if ("challenge".equals(action)) {
                reply = challenge(params);
            } else if ("login".equals(action)) {
                reply = login(params, exchange);
            } else if ("sendVerifyEmail".equals(action)) {
                reply = sendVerifyEmail(params);
            } else if ("getMcmAccountAuth".equals(action)) {
                reply = mcmAccountAuth(params);
            } else if ("getConfAccountAuth".equals(action)) {
                reply = mcmAccountAuth(params);
            } else if ("getMCMAnonymousAuth".equals(action)) {
                reply = mcmAnonymousAuth(params);
            } else if ("updateGswaveMCMAccountName".equals(action)) {
                reply = sid == null || !server.sessions.containsKey(sid) ? reply(NEED_LOGIN, "no session")
                        : accountName(params, server.sessions.get(sid));
            } else if (!SESSION_ACTIONS.contains(action)) {
                reply = reply(ERROR, "unsupported action: " + action);
            } else if (sid == null || !server.sessions.containsKey(sid)) {
                reply = reply(NEED_LOGIN, "no session");
            } else {
                reply = withSession(action, params, sid, server.sessions.get(sid));
            }
        }

        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject challenge(Map<String, String> params) {
        String user = params.getOrDefault("user", "");
        String challenge = UcServer.randomId();
        challenges.put(user, challenge);
        JsonObject response = new JsonObject();
        response.addProperty("challenge", challenge);
        return reply(OK, response);
    }

    /** A password reset mail for a known user; the answer carries the code that the mail holds. */
    private JsonObject sendVerifyEmail(Map<String, String> params) {
        if (!server.users.containsKey(params.getOrDefault("user_name", ""))) {
            return reply(ERROR, "no such user");
        }
        JsonObject response = new JsonObject();
        response.addProperty("verify_code", UcServer.randomId());
        return reply(OK, response);
    }

    /** The token is MD5(challenge + password), as HttpManager.getChallenge computes it. */
    private JsonObject login(Map<String, String> params, HttpExchange exchange) {
        String name = params.getOrDefault("user", "");
        String challenge = challenges.remove(name);
        UcServer.User user = server.users.get(name);
        long lockLeft = user == null ? 0 : user.lockedUntil - System.currentTimeMillis();
        if (lockLeft > 0) {
            JsonObject response = new JsonObject();
            response.addProperty("remain_time", (lockLeft + 999) / 1000);
            return reply(LOCKED, response);
        }
        if (user == null || challenge == null || !md5(challenge + user.password).equals(params.get("token"))) {
            return failedLogin(user, challenge != null);
        }
        user.failedLogins = 0;
        String sid = UcServer.randomId();
        String sessionName = "session-" + UcServer.randomId();
        server.sessions.put(sid, user);
        sessionNames.put(sid, sessionName);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");

        JsonObject entity = new JsonObject();
        entity.addProperty("extension", user.extension);
        entity.addProperty("authid", user.extension);
        entity.addProperty("secret", user.password);
        entity.addProperty("fullname", user.displayName);
        entity.addProperty("first_name", user.firstName());
        entity.addProperty("last_name", user.lastName());
        entity.addProperty("api_version", server.apiVersion);
        entity.addProperty("ucm_version", "1.0.0");
        entity.addProperty("ucm_mac", mac);
        entity.addProperty("support_video", "1");
        entity.addProperty("session_name", sessionName);
        entity.addProperty("tcp_port", String.valueOf(server.sipSide().port()));
        entity.addProperty("sense", "allow");
        JsonObject cloud = new JsonObject();
        cloud.addProperty("cloud_im_enabled", "off");
        cloud.addProperty("cloud_im_state", 0);
        entity.add("cloud_im_info", cloud);
        JsonObject sdk = new JsonObject();
        sdk.addProperty("p", "1");
        JsonObject privilege = new JsonObject();
        privilege.add("wave_sdk", sdk);
        entity.add("wave_html_privilege", privilege);
        return reply(OK, entity);
    }

    /**
     * A wrong password counts against the user: the answer says how many tries are left, and the
     * last one locks the account for LOCK_SECONDS. An unknown user has no count (remain_num 0). A
     * login without a fresh challenge (a client's resend of one already answered) checked no
     * password and doesn't count.
     */
    private JsonObject failedLogin(UcServer.User user, boolean checked) {
        JsonObject response = new JsonObject();
        if (user != null && checked && ++user.failedLogins >= LOGIN_ATTEMPTS) {
            user.failedLogins = 0;
            user.lockedUntil = System.currentTimeMillis() + LOCK_SECONDS * 1000L;
            response.addProperty("remain_time", LOCK_SECONDS);
            return reply(LOCKED, response);
        }
        response.addProperty("remain_num", user == null ? 0 : LOGIN_ATTEMPTS - user.failedLogins);
        return reply(LOGIN_FAILED, response);
    }

    private JsonObject withSession(String action, Map<String, String> params, String sid, UcServer.User me) {
        switch (action) {
            case "logout": {
                String other = params.get("logout_session");
                if (other == null || other.isEmpty()) {
                    endSession(sid);
                } else {
                    for (Map.Entry<String, String> e : new ArrayList<>(sessionNames.entrySet())) {
                        if (other.equals(e.getValue())) {
                            endSession(e.getKey());
                        }
                    }
                    server.imSocket().computers.logout(me, other);
                }
                return reply(OK, new JsonObject());
            }
            case "ping":
            case "applyChanges":
                return reply(OK, new JsonObject());
            case "getHttpServer": {
                JsonObject http = new JsonObject();
                http.addProperty("web_public_url", "https://" + server.address());
                JsonObject response = new JsonObject();
                response.add("httpserver", http);
                return reply(OK, response);
            }
            case "listGswaveLDAPAccounts":
                return directory();
            case "listWaveAppAudioVideoConferenceReservation":
                return listMeetings(params, me);
            case "addMultimediaConferenceReservation":
            case "updateMultimediaConferenceReservation":
                return saveMeeting(params, me, true);
            case "addMeetme":
            case "updateMeetme":
                return saveMeeting(params, me, false);
            case "getMultimediaConferenceReservation":
                return meetingDetail(params.get("reservation_id"), "reservation_id");
            case "getMeetme":
                return meetingDetail(params.get("bookid"), "bookid");
            case "deleteMultimediaConferenceReservation":
                return deleteMeeting(params.get("reservation_id"), me, params.get("cancel_reason"));
            case "deleteMeetme":
                return deleteMeeting(params.get("bookid"), me, null);
            case "addMeetNowForGeneral":
                return meetNow(params, me);
            case "getImConfInfo":
                return chatMeeting(params.get("chat_group_id"));
            case "HangupRoom":
                return hangUpRoom(params.get("conf_number"), me);
            case "getMeetingPreparations":
            case "getMultimediaConferenceExten":
            case "getMultimediaConfStatus":
                return room(action, params.getOrDefault("conf_number", ""));
            case "getAudioConfStatus":
                return room(action, params.getOrDefault("conference", ""));
            case "listMultimediaConfStatus":
                return listRooms();
            case "listConfStatus":
                return listAudioRooms();
            case "getAllConferenceExtension":
                return conferenceRooms();
            case "getCallHistory":
            case "setCallHistoryStat":
            case "deleteWaveCallHistory":
            case "getUserVmStatus":
            case "listFile":
            case "markVoiceMailRead":
            case "removeFile":
            case "checkFile":
                if (params.getOrDefault("type", "").startsWith("conference_")) {
                    return meetingFile(params, me, "removeFile".equals(action)) != null
                            ? reply(OK, new JsonObject()) : reply(ERROR, "no such file");
                }
                return calls.handle(action, params, me);
            case "getUser":
            case "updateUser":
                return account(action, params, me);
            case "MuteUserAudio":
            case "UnmuteUserAudio":
            case "inviteuser":
            case "InviteUser":
            case "KickUser":
            case "TransferHost":
            case "renameuser":
            case "ToggleAutoRecord":
                return roomAction(action, params);
            case "LockRoom":
            case "UnlockRoom":
            case "ConfSetUserPermission":
            case "ConfCancelUserPermission":
            case "ConfSetLayout":
            case "ConfCancelLayout":
                return server.sipSide().setting(action, params.getOrDefault("conf_number", ""), params.getOrDefault("originator", ""),
                        params.getOrDefault("user_id", "")) ? reply(OK, new JsonObject()) : reply(ERROR, "no host on that room");
            case "getMCMAccountLink":
                return inviteLink(params.getOrDefault("conf_number", ""));
            case "listWaveConferenceHistory":
                return listHistory(params, me);
            case "listAllConfTimeListByDay":
                return roomTimes(params);
            case "listPhysicalConference":
            case "listPhysicalConfTimeInfo":
            case "addPhysicalConferenceReservation":
            case "updatePhysicalConferenceReservation":
                return physical.handle(action, params, me);
            case "getMcmTime":
            case "getConfTime":
                return meetingTime(params.getOrDefault("conf_number", ""));
            case "RetrieveHost":
            case "retrievehost":
                return retrieveHost(action, params);
            case "listMultimediaConferenceAbsentees":
                return absentees(params.getOrDefault("conf_number", ""));
            case "getMultimediaConferenceReservationLog":
            case "getMeetmeLog":
                return historyDetail(params.get("log_index"));
            case "playFile":
            case "downloadFile":
                return reply(ERROR, "no such file");
            case "AddNextMeetingCancel":
                return cancelNext(params.get("reservation_id"), me);
            case "listGswaveConferenceReservationSearchInfo":
                return searchHistory(params, me);
            case "listGDS":
            case "addGDS":
            case "updateGDS":
            case "deleteGDS":
            case "getGDSByNumber":
            case "getUserIPClist":
                return devices.handle(action, params, me);
            case "getTmpLoginToken":
            case "logoutWebUser":
            case "listLoginDevice":
                return server.imSocket().computers.cgi(action, params, me, sessionNames);
            default:
                return reply(ERROR, "unsupported action: " + action);
        }
    }

    /**
     * The user's own account. getUser gives its id inside user_name, a JSON string, as
     * HttpManager.onGetUserResponse reads it. updateUser sets a new password once the old one
     * matches; the change ends the user's sessions, answered as ACCOUNT_CHANGED.
     */
    private JsonObject account(String action, Map<String, String> params, UcServer.User me) {
        if ("getUser".equals(action)) {
            UcServer.User user = server.findUser(params.get("user_name"));
            if (user == null) {
                return reply(ERROR, "no such user");
            }
            JsonObject userName = new JsonObject();
            userName.addProperty("user_id", String.valueOf(user.id));
            userName.addProperty("user_name", user.name);
            JsonObject response = new JsonObject();
            response.addProperty("user_name", userName.toString());
            return reply(OK, response);
        }
        String newPassword = params.getOrDefault("user_password", "");
        if (!String.valueOf(me.id).equals(params.get("user_id"))
                || !me.password.equals(params.get("old_password")) || newPassword.isEmpty()) {
            return reply(ERROR, "wrong user or password");
        }
        me.password = newPassword;
        for (Map.Entry<String, UcServer.User> e : new ArrayList<>(server.sessions.entrySet())) {
            if (e.getValue() == me) {
                endSession(e.getKey());
            }
        }
        return reply(ACCOUNT_CHANGED, "account changed");
    }

    private void endSession(String sid) {
        server.sessions.remove(sid);
        sessionNames.remove(sid);
    }

    /**
     * The LDAP phonebook's own entries (none unless given; the server's users are the IM
     * directory's), in the UCMContactAccount form that ContactComponent.loadAllLDAPContact reads.
     */
    private JsonObject directory() {
        JsonArray accounts = new JsonArray();
        for (JsonObject entry : ldap) {
            accounts.add(entry.deepCopy());
        }
        JsonObject response = new JsonObject();
        response.add("account", accounts);
        return reply(OK, response);
    }

    /** The provisioning a registered phone is given (SipSide): its LDAP phonebook is on while it holds entries. */
    synchronized String provisioning() {
        return "<gs_provision><config><item name=\"basic\"><wave_ldap_enable>" + (ldap.isEmpty() ? "no" : "yes")
                + "</wave_ldap_enable></item></config></gs_provision>";
    }

    /** An entry of the LDAP phonebook: a number and the name it is listed under. */
    synchronized void addLdapEntry(String number, String name) {
        JsonObject a = new JsonObject();
        a.addProperty("extension", number);
        a.addProperty("userName", number);
        a.addProperty("fullname", name);
        a.addProperty("firstName", name);
        a.addProperty("lastName", "");
        a.addProperty("deptId", 0);
        a.addProperty("enableContact", 1);
        a.addProperty("displayInDpt", 1);
        ldap.add(a);
    }

    /**
     * Keeps the form as sent (its keys are the detail entity's: reservation_id/subject/... for a
     * multimedia meeting, bookid/confname/... for a meetme), with the creator and type added, and
     * each member named.
     */
    private JsonObject saveMeeting(Map<String, String> params, UcServer.User me, boolean video) {
        String idKey = video ? "reservation_id" : "bookid";
        String numberKey = video ? "conf_number" : "confno";
        String id = params.get(idKey);
        if (id == null || id.isEmpty()) {
            return reply(ERROR, "no " + idKey);
        }
        JsonObject old = meetings.get(id);
        JsonObject m = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"action".equals(e.getKey()) && !"session_name".equals(e.getKey())) {
                m.addProperty(e.getKey(), e.getValue());
            }
        }
        JsonArray invited = members(m);
        if (invited.size() > 0) {
            m.addProperty("members", named(invited).toString());
        }
        String number = params.get(numberKey);
        if (number == null || number.isEmpty()) {
            number = old != null ? old.get(numberKey).getAsString() : String.valueOf(nextConfNumber++);
            m.addProperty(numberKey, number);
        }
        String creator = old != null ? old.get("creator").getAsString() : me.extension;
        m.addProperty("creator", creator);
        m.addProperty("creator_first_name", old != null ? old.get("creator_first_name").getAsString() : me.displayName);
        m.addProperty("creator_last_name", "");
        m.addProperty("conf_type", video ? "video" : "audio");
        for (String files : new String[]{"recordfiles", "videofiles"}) {
            if (old != null && old.has(files)) {
                m.add(files, old.get(files)); // an edit keeps what was recorded
            }
        }
        meetings.put(id, m);
        server.meetingNotices.reload(m);
        server.imSocket().assistants.saved(old, m, me);

        JsonObject result = new JsonObject();
        result.addProperty("new_conf_num", number);
        result.addProperty("reservation_id", id);
        return reply(OK, result);
    }

    /** Each member keeps the member_name it was given, or gets its user's name. */
    private JsonArray named(JsonArray members) {
        for (JsonElement e : members) {
            UcServer.User user = e.isJsonObject() ? server.findUser(text(e.getAsJsonObject(), "member_extension")) : null;
            if (user != null && text(e.getAsJsonObject(), "member_name").isEmpty()) {
                e.getAsJsonObject().addProperty("member_name", user.displayName);
            }
        }
        return members;
    }

    /** An instant meeting: running from now for an hour; the answer names its number. */
    private JsonObject meetNow(Map<String, String> params, UcServer.User me) {
        SimpleDateFormat format = utcMinutes();
        long now = System.currentTimeMillis();
        Map<String, String> form = new HashMap<>(params);
        form.put("utc_start_time", format.format(now - 60_000));
        form.put("utc_end_time", format.format(now + 3600_000));
        form.put("start_time", form.get("utc_start_time"));
        form.put("end_time", form.get("utc_end_time"));
        form.put("config_timezone", "UTC");
        form.put("cycle", "none");
        return saveMeeting(form, me, true);
    }

    /**
     * The meeting running for a group chat (started from it with its chat_group_id): its number
     * (nway_conf_num, empty when none runs) and type.
     */
    private JsonObject chatMeeting(String chatGroupId) {
        JsonObject response = new JsonObject();
        response.addProperty("nway_conf_num", "");
        long now = System.currentTimeMillis();
        for (JsonObject m : meetings.values()) {
            if (chatGroupId != null && chatGroupId.equals(text(m, "chat_group_id")) && "inuse".equals(status(m, now))) {
                boolean video = "video".equals(text(m, "conf_type"));
                response.addProperty("nway_conf_num", text(m, video ? "conf_number" : "confno"));
                response.addProperty("conf_type", text(m, "conf_type"));
            }
        }
        return reply(OK, response);
    }

    /**
     * Ends the room of that number for everyone, asked by its running meeting's creator or a host
     * on it: its callers are hung up, and the meeting ends now (it goes to the history).
     */
    private JsonObject hangUpRoom(String number, UcServer.User me) {
        JsonObject current = number == null ? null : roomMeetings(number)[0];
        boolean host = number != null && server.sipSide().isHost(number, me.extension);
        if (current == null && !host) {
            return reply(ERROR, "no such meeting running");
        }
        if (!host && !me.extension.equals(text(current, "creator"))) {
            return reply(ERROR, "not the host");
        }
        server.sipSide().hangUp(number); // a take running ends now, with the meeting still running
        if (current != null) {
            SimpleDateFormat format = utcMinutes();
            String now = format.format(System.currentTimeMillis());
            current.addProperty("utc_end_time", now);
            current.addProperty("video".equals(text(current, "conf_type")) ? "end_time" : "endtime", now);
            server.meetingNotices.reload(current);
        }
        server.meetingNotices.confChange(number, "idle");
        return reply(OK, new JsonObject());
    }

    /**
     * A conference number's room, as the lookups before a meeting call read it: is_conf "1" for a
     * set-up room or a video meeting's number, "2" for an audio room or a meetme's, "0" for none;
     * the running meeting and the next one to come (pending_conf); pincode "yes" when a password is set.
     * Nobody is counted in, so all of a room's seats are free.
     */
    private JsonObject room(String action, String number) {
        JsonObject[] found = roomMeetings(number);
        JsonObject current = found[0];
        JsonObject pending = found[1];
        JsonObject any = current != null ? current : pending;
        if (any == null && !rooms.contains(number) && !audioRooms.contains(number) && action.endsWith("ConfStatus")) {
            return reply(NO_SUCH_MEETING, "no such conference");
        }
        JsonObject response = new JsonObject();
        response.addProperty("is_conf", any != null ? ("video".equals(text(any, "conf_type")) ? "1" : "2")
                : rooms.contains(number) ? "1" : audioRooms.contains(number) ? "2" : "0");
        response.addProperty("speed_dial_to_conference", "");
        if ("getMultimediaConferenceExten".equals(action) || "0".equals(text(response, "is_conf"))) {
            return reply(OK, response);
        }
        response.addProperty("is_locked", server.sipSide().isLocked(number) ? "yes" : "no");
        response.addProperty("available_member_count", ROOM_SEATS);
        response.addProperty("pincode", current == null ? "no" : yesIfSet(current, "pincode"));
        response.addProperty("admin_pincode", current == null ? "no" : yesIfSet(current, "admin_pincode"));
        response.addProperty("conf_inuse", current == null ? "no" : "yes");
        if (current != null) {
            response.addProperty("getMeetingPreparations".equals(action) ? "reservation_id" : "schedule_id", id(current));
            response.addProperty("subject", subject(current));
        }
        if (pending != null) {
            JsonObject next = new JsonObject();
            next.addProperty("pending_schedule_id", id(pending));
            next.addProperty("pending_subject", subject(pending));
            next.addProperty("pending_utc_start_time", text(pending, "utc_start_time"));
            next.addProperty("pending_pincode", yesIfSet(pending, "pincode"));
            next.addProperty("pending_admin_pincode", yesIfSet(pending, "admin_pincode"));
            response.add("pending_conf", next);
        }
        return reply(OK, response);
    }

    /** The meeting running under that number and the next one to come, either may be null. */
    private JsonObject[] roomMeetings(String number) {
        long now = System.currentTimeMillis();
        JsonObject[] found = new JsonObject[2];
        for (JsonObject m : meetings.values()) {
            if (!number.equals(text(m, "video".equals(text(m, "conf_type")) ? "conf_number" : "confno"))) {
                continue;
            }
            if ("inuse".equals(status(m, now)) || "about_to_begin".equals(status(m, now))) {
                found[0] = m;
            } else if (utcMillis(m, "utc_start_time") > now
                    && (found[1] == null || utcMillis(m, "utc_start_time") < utcMillis(found[1], "utc_start_time"))) {
                found[1] = m;
            }
        }
        return found;
    }

    /**
     * Entry to a room (no session needed; getConfAccountAuth for an audio one): the running
     * meeting's password for a participant, its host code for an admin; a room with no meeting
     * running is open. An admin and the meeting's creator are let in as hosts.
     */
    private JsonObject mcmAccountAuth(Map<String, String> params) {
        String number = params.getOrDefault("conf_number", "");
        JsonObject current = roomMeetings(number)[0];
        if (current == null && !rooms.contains(number) && !audioRooms.contains(number)) {
            return reply(NO_SUCH_MEETING, "no such conference");
        }
        boolean admin = "admin".equals(params.get("role"));
        String code = current == null ? "" : text(current, admin ? "admin_pincode" : "pincode");
        if (!code.isEmpty() && !code.equals(params.getOrDefault("password", ""))) {
            return reply(WRONG_PASSWORD, "wrong password");
        }
        // the meeting's creator comes in as its host too; the room knows its hosts
        admin |= current != null && text(current, "creator").equals(params.get("user"));
        if (admin) {
            server.sipSide().addHost(number, params.getOrDefault("user", ""));
        }
        JsonObject response = new JsonObject();
        response.addProperty("extension", number);
        response.addProperty("account", params.getOrDefault("user", ""));
        response.addProperty("subject", current == null ? number : subject(current));
        response.addProperty("role", admin ? "admin" : "participant");
        response.addProperty("is_locked", server.sipSide().isLocked(number) ? "yes" : "no");
        response.addProperty("schedule_exist", current == null ? "no" : "yes");
        return reply(OK, response);
    }

    /**
     * A guest's entry by a meeting link (no session needed): checked as an account's entry, then
     * the server makes a guest account for it, with which the app logs in.
     */
    private JsonObject mcmAnonymousAuth(Map<String, String> params) {
        JsonObject reply = mcmAccountAuth(params);
        if (reply.get("status").getAsInt() != OK) {
            return reply;
        }
        String guest = String.valueOf(90000 + server.users.size());
        String secret = UcServer.randomId();
        server.addUser(guest, secret, guest, "");
        JsonObject response = reply.getAsJsonObject("response");
        response.addProperty("extension", guest);
        response.addProperty("secret", secret);
        response.addProperty("sign", UcServer.randomId());
        response.addProperty("time", System.currentTimeMillis() / 1000);
        response.addProperty("timeout", 0);
        return reply;
    }

    /** The name a guest gave on the join form, which the meeting shows. */
    private JsonObject accountName(Map<String, String> params, UcServer.User me) {
        me.displayName = params.getOrDefault("fullname", me.displayName);
        return reply(OK, new JsonObject());
    }

    /** The set-up rooms, video and audio. */
    private Set<String> allRooms() {
        Set<String> all = new TreeSet<>(rooms);
        all.addAll(audioRooms);
        return all;
    }

    /**
     * The set-up rooms (video and audio) a meeting can be booked in, open (no pincode), and the
     * seat limits; the server keeps UTC.
     */
    private JsonObject conferenceRooms() {
        JsonArray list = new JsonArray();
        for (String number : allRooms()) {
            JsonObject room = new JsonObject();
            room.addProperty("extension", number);
            room.addProperty("type", rooms.contains(number) ? "video" : "audio");
            room.addProperty("conf_name", number);
            room.addProperty("pincode", "no");
            list.add(room);
        }
        JsonObject limit = new JsonObject();
        limit.addProperty("conference_members", String.valueOf(ROOM_SEATS));
        limit.addProperty("mcm_conventioner", String.valueOf(ROOM_SEATS));
        limit.addProperty("ucm_timezone", "UTC");
        JsonArray limits = new JsonArray();
        limits.add(limit);
        JsonObject response = new JsonObject();
        response.add("conference", list);
        response.add("conf_member_limit", limits);
        JsonArray physical = new JsonArray();
        for (JsonObject room : physicalRooms) {
            JsonObject office = new JsonObject();
            office.add("conf_id", room.get("conf_id"));
            office.add("conf_name", room.get("conf_name"));
            physical.add(office);
        }
        response.add("phy_conf", physical);
        return reply(OK, response);
    }

    /** The set-up rooms, one page; nobody is counted in. */
    private JsonObject listRooms() {
        JsonArray list = new JsonArray();
        for (String number : rooms) {
            JsonObject room = new JsonObject();
            room.addProperty("conf_number", number);
            room.addProperty("attend_count", 0);
            room.addProperty("admin_count", 0);
            room.addProperty("is_locked", server.sipSide().isLocked(number) ? "yes" : "no");
            list.add(room);
        }
        JsonObject response = new JsonObject();
        response.add("multimedia_conf", list);
        response.addProperty("page", 1);
        response.addProperty("total_page", 1);
        response.addProperty("total_item", list.size());
        return reply(OK, response);
    }

    /**
     * The audio conference rooms, one page, in the ListConfStatusEntity form, each with the
     * callers on it now.
     */
    private JsonObject listAudioRooms() {
        JsonArray list = new JsonArray();
        for (String number : audioRooms) {
            JsonObject room = new JsonObject();
            room.addProperty("extension", number);
            room.addProperty("attend_count", server.sipSide().callersOf(number).size());
            room.addProperty("admin_count", server.sipSide().hostsOf(number).size());
            room.addProperty("is_locked", server.sipSide().isLocked(number) ? "yes" : "no");
            list.add(room);
        }
        JsonObject response = new JsonObject();
        response.add("conference", list);
        response.addProperty("page", 1);
        response.addProperty("total_page", 1);
        response.addProperty("total_item", list.size());
        return reply(OK, response);
    }

    synchronized void addRoom(String number) {
        rooms.add(number);
    }

    synchronized void addAudioRoom(String number) {
        audioRooms.add(number);
    }

    /** A physical room with its place, seats and facilities (their codes, e.g. FACILITY_PROJECTOR); its id is numbered. */
    synchronized void addPhysicalRoom(String name, String building, String floor, int seats, String... facilities) {
        JsonObject room = new JsonObject();
        room.addProperty("conf_id", String.valueOf(physicalRooms.size() + 1));
        room.addProperty("conf_name", name);
        room.addProperty("building_name", building);
        room.addProperty("building_floor", floor);
        room.addProperty("member_capacity", String.valueOf(seats));
        JsonArray list = new JsonArray();
        for (String code : facilities) {
            JsonObject facility = new JsonObject();
            facility.addProperty("conf_facility_code", code);
            facility.addProperty("conf_facility_name", code);
            list.add(facility);
        }
        room.add("facilities", list);
        physicalRooms.add(room);
    }

    synchronized void bookPhysicalRoom(UcServer.User me, String room, String utcStart, String utcEnd) {
        physical.book(me, room, utcStart, utcEnd);
    }

    /** The password that participants of that meeting must give. */
    synchronized void setMeetingPassword(String id, String password) {
        meetings.get(id).addProperty("pincode", password);
    }

    synchronized void setMeetingHostCode(String id, String code) {
        meetings.get(id).addProperty("admin_pincode", code);
    }

    synchronized void inviteToMeeting(String id, String... extensions) {
        JsonArray invited = members(meetings.get(id));
        for (String extension : extensions) {
            JsonObject member = new JsonObject();
            member.addProperty("member_extension", extension);
            member.addProperty("location", "local");
            invited.add(member);
        }
        meetings.get(id).addProperty("members", named(invited).toString());
        server.meetingNotices.reload(meetings.get(id));
    }

    private static String id(JsonObject m) {
        return text(m, "video".equals(text(m, "conf_type")) ? "reservation_id" : "bookid");
    }

    private static String subject(JsonObject m) {
        return text(m, "video".equals(text(m, "conf_type")) ? "subject" : "confname");
    }

    private static String yesIfSet(JsonObject m, String key) {
        return text(m, key).isEmpty() ? "no" : "yes";
    }

    synchronized String addMeeting(UcServer.User me, String subject, String utcStart, String utcEnd) {
        Map<String, String> form = new HashMap<>();
        form.put("reservation_id", UcServer.randomId());
        form.put("subject", subject);
        form.put("start_time", utcStart);
        form.put("end_time", utcEnd);
        form.put("utc_start_time", utcStart);
        form.put("utc_end_time", utcEnd);
        form.put("config_start_time", utcStart);
        form.put("config_end_time", utcEnd);
        form.put("config_timezone", "UTC");
        form.put("cycle", "none");
        saveMeeting(form, me, true);
        return form.get("reservation_id");
    }

    /** An audio meeting (meetme) of the user's in the audio room of that number; returns its bookid. */
    synchronized String addAudioMeeting(UcServer.User me, String number, String subject, String utcStart, String utcEnd) {
        Map<String, String> form = new HashMap<>();
        form.put("bookid", UcServer.randomId());
        form.put("confno", number);
        form.put("confname", subject);
        form.put("starttime", utcStart);
        form.put("endtime", utcEnd);
        form.put("utc_start_time", utcStart);
        form.put("utc_end_time", utcEnd);
        form.put("config_start_time", utcStart);
        form.put("config_end_time", utcEnd);
        form.put("timezone", "UTC");
        form.put("recurringevent", "none");
        saveMeeting(form, me, false);
        return form.get("bookid");
    }

    /**
     * Acts on a room that someone is on, as its SIP side keeps it: mutes or unmutes the member on
     * the channel user_id (every member but the hosts for "participants"), or calls the numbers in user into the room (conf-room for inviteuser,
     * conf_number for InviteUser). The host on the channel originator removes the member on
     * user_id (KickUser) or hands them the host's role (TransferHost); renameuser gives the member
     * on conf-user of conf-room its name; ToggleAutoRecord, from a host's channel user_id, starts
     * or stops the room's recording.
     */
    private JsonObject roomAction(String action, Map<String, String> params) {
        boolean done;
        String number = params.getOrDefault("conf_number", "");
        if ("KickUser".equals(action)) {
            done = server.sipSide().kick(number, params.getOrDefault("originator", ""), params.getOrDefault("user_id", ""));
        } else if ("TransferHost".equals(action)) {
            done = server.sipSide().transferHost(number, params.getOrDefault("originator", ""), params.getOrDefault("user_id", ""));
        } else if ("renameuser".equals(action)) {
            done = server.sipSide().rename(params.getOrDefault("conf-room", ""), params.getOrDefault("conf-user", ""),
                    params.getOrDefault("name", ""));
        } else if ("ToggleAutoRecord".equals(action)) {
            done = server.sipSide().toggleRecording(number, params.getOrDefault("user_id", ""));
        } else if (action.endsWith("UserAudio") && "participants".equals(params.get("user_id"))) {
            done = server.sipSide().muteAll(params.getOrDefault("conf_number", ""), "MuteUserAudio".equals(action));
        } else if (action.endsWith("UserAudio")) {
            done = server.sipSide().mute(params.getOrDefault("conf_number", ""), params.getOrDefault("user_id", ""),
                    "MuteUserAudio".equals(action), params.getOrDefault("originator", ""));
        } else {
            done = server.sipSide().invite(params.getOrDefault("inviteuser".equals(action) ? "conf-room" : "conf_number", ""),
                    params.getOrDefault("user", ""));
        }
        return done ? reply(OK, new JsonObject()) : reply(ERROR, "nobody on that room");
    }

    /**
     * The invite link of a room: its join address (the join page's, for a guest, with the running
     * meeting's id, "0" for the local network) and password, valid until the meeting's end (a
     * set-up room without a meeting: LINK_HOURS from now); the app reads the whole reply.
     */
    private JsonObject inviteLink(String number) {
        JsonObject current = roomMeetings(number)[0];
        if (current == null && !rooms.contains(number)) {
            return reply(NO_SUCH_MEETING, "no such conference");
        }
        SimpleDateFormat format = utcMinutes();
        long now = System.currentTimeMillis();
        long end = current == null ? now + LINK_HOURS * 3_600_000L : utcMillis(current, "utc_end_time");
        JsonObject response = new JsonObject();
        response.addProperty("pincode", current == null ? "" : text(current, "pincode"));
        response.addProperty("subject", current == null ? number : subject(current));
        response.addProperty("description", current == null ? "" : text(current, "description"));
        response.addProperty("start_time", current == null ? format.format(now) : text(current, "utc_start_time"));
        response.addProperty("expiration_time", format.format(end));
        response.addProperty("time_remaining", Math.max(0, (end - now) / 1000));
        response.addProperty("ucm_timezone", "UTC");
        response.addProperty("lan_link", "https://" + server.address() + "/gswave/#/join/anonymous/" + number + "/"
                + (current == null ? "" : id(current)) + "/0");
        return reply(OK, response);
    }

    /**
     * A running conference's start (when its first caller came) and the server's time now, UTC
     * "yyyy-MM-dd HH:mm:ss", as MeetingView counts the meeting's time from them.
     */
    private JsonObject meetingTime(String number) {
        Long start = server.sipSide().startOf(number);
        if (start == null) {
            return reply(ERROR, "nobody on that room");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject response = new JsonObject();
        response.addProperty("start_time", format.format(start));
        response.addProperty("cur_time", format.format(System.currentTimeMillis()));
        return reply(OK, response);
    }

    /**
     * A member (the channel conf-user or user_id) takes the host's role of the room (conf-room or
     * conf_number) with the running meeting's host code; -119 asks for the code, missing or wrong.
     */
    private JsonObject retrieveHost(String action, Map<String, String> params) {
        boolean meetme = "retrievehost".equals(action);
        String number = params.getOrDefault(meetme ? "conf-room" : "conf_number", "");
        JsonObject current = roomMeetings(number)[0];
        String code = current == null ? "" : text(current, "admin_pincode");
        if (!code.equals(params.getOrDefault("admin_pincode", ""))) {
            return reply(-119, "host code needed");
        }
        return server.sipSide().takeHost(number, params.getOrDefault(meetme ? "conf-user" : "user_id", ""))
                ? reply(OK, new JsonObject()) : reply(ERROR, "nobody on that channel");
    }

    /** The running meeting's invitees who are not on the room (signed 0), and the room's hosts. */
    private JsonObject absentees(String number) {
        JsonObject current = roomMeetings(number)[0];
        Set<String> callers = server.sipSide().callersOf(number);
        JsonArray absent = new JsonArray();
        for (JsonElement e : current == null ? new JsonArray() : members(current)) {
            JsonObject member = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (!callers.contains(text(member, "member_extension"))) {
                JsonObject a = new JsonObject();
                a.addProperty("member_extension", text(member, "member_extension"));
                a.addProperty("real_exten", text(member, "member_extension"));
                a.addProperty("email", text(member, "email"));
                a.addProperty("fullName", text(member, "member_name"));
                a.addProperty("is_schedule", 1);
                a.addProperty("signed", 0);
                absent.add(a);
            }
        }
        JsonObject response = new JsonObject();
        response.add("signed_list", absent);
        response.addProperty("host_list", String.join(",", server.sipSide().hostsOf(number)));
        response.addProperty("conf_number", number);
        response.addProperty("reservation_id", current == null ? "" : id(current));
        return reply(OK, response);
    }

    /**
     * A take of the room under that number, from start to end (epoch ms), as SipSide hands it on:
     * kept with the meeting running there, a video meeting's in videofiles, an audio one's in
     * recordfiles, as the meeting's detail carries them: filename "yyyyMMdd/number-HHmmss.wav"
     * (UTC; the date part is the playFile's path_date), time (its start) and duration in seconds,
     * size in bytes (its file is a WAV of its length, CallsCgi.wav). A room with no meeting keeps none.
     */
    /** A caller's stay on the room of that number (epoch ms), kept with the meeting that ran there (MeetingDetails). */
    synchronized void attended(String number, String extension, String name, long joined, long left) {
        MeetingDetails.attended(meetings.values(), number, extension, name, joined, left);
    }

    synchronized void recorded(String number, long start, long end) {
        JsonObject m = roomMeetings(number)[0];
        if (m == null) {
            return;
        }
        String key = "video".equals(text(m, "conf_type")) ? "videofiles" : "recordfiles";
        JsonArray files = m.has(key) ? m.getAsJsonArray(key) : new JsonArray();
        SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd/'" + number + "'-HHmmss'.wav'", Locale.ENGLISH);
        name.setTimeZone(TimeZone.getTimeZone("UTC"));
        int seconds = (int) ((end - start + 500) / 1000);
        JsonObject file = new JsonObject();
        file.addProperty("filename", name.format(start));
        file.addProperty("time", start / 1000);
        file.addProperty("duration", seconds);
        file.addProperty("size", seconds * 16000L);
        files.add(file);
        m.add(key, files);
    }

    /**
     * A meeting's recording named by type (conference_recording or conference_videoing), path_date
     * and data, of a meeting the user made or is invited to; removed from it if asked. Null for none.
     */
    private JsonObject meetingFile(Map<String, String> params, UcServer.User me, boolean remove) {
        String key = "conference_videoing".equals(params.get("type")) ? "videofiles" : "recordfiles";
        String name = params.getOrDefault("path_date", "") + "/" + params.getOrDefault("data", "");
        for (JsonObject m : meetings.values()) {
            JsonArray files = m.has(key) && (me.extension.equals(text(m, "creator")) || invites(m, me))
                    ? m.getAsJsonArray(key) : new JsonArray();
            for (int i = 0; i < files.size(); i++) {
                if (name.equals(text(files.get(i).getAsJsonObject(), "filename"))) {
                    return remove ? files.remove(i).getAsJsonObject() : files.get(i).getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The bytes of a meeting's recording (meetingFile), or null. */
    private synchronized byte[] meetingFileBytes(Map<String, String> params, UcServer.User me) {
        JsonObject file = meetingFile(params, me, false);
        return file == null ? null : CallsCgi.wav(file.get("duration").getAsInt());
    }

    /** The session of that session_name, or null. */
    private synchronized String sessionNamed(String sessionName) {
        for (Map.Entry<String, String> e : sessionNames.entrySet()) {
            if (e.getValue().equals(sessionName)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** An ended meeting's record under its log index (its id, as the history gives it), as it ran. */
    private JsonObject historyDetail(String logIndex) {
        JsonObject m = logIndex == null ? null : meetings.get(logIndex);
        if (m == null || utcMillis(m, "utc_end_time") > System.currentTimeMillis()) {
            return reply(NO_SUCH_MEETING, "no such meeting in the history");
        }
        JsonObject reply = meetingDetail(logIndex, "log_index");
        JsonObject detail = reply.getAsJsonObject("response").getAsJsonObject("log_index");
        detail.addProperty("real_start_time", text(m, "utc_start_time"));
        detail.addProperty("real_end_time", text(m, "utc_end_time"));
        return reply;
    }

    /** The subject of the room under that number (its running meeting's, else the number), or null for none. */
    synchronized String roomSubject(String number) {
        JsonObject current = roomMeetings(number)[0];
        return current != null ? subject(current) : rooms.contains(number) || audioRooms.contains(number) ? number : null;
    }

    /**
     * The meeting whiteboard: a plain page at /whiteboard/, and the shared document: a plain page at
     * /sharedocument/ where a file is chosen; whatever their query.
     */
    private static boolean whiteboard(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/whiteboard/") && !path.startsWith("/sharedocument/")) {
            return false;
        }
        byte[] body = (path.startsWith("/whiteboard/")
                ? "<!DOCTYPE html><html><head><title>Whiteboard</title></head><body><canvas id=\"board\"></canvas></body></html>"
                : "<!DOCTYPE html><html><head><title>Share a document</title></head><body><input type=\"file\" id=\"document\"></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return true;
    }

    /** Upcoming and running meetings the user made or is invited to, by start, one page. */
    private JsonObject listMeetings(Map<String, String> params, UcServer.User me) {
        long now = System.currentTimeMillis();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : meetings.values()) {
            if (utcMillis(m, "utc_end_time") > now && (me.extension.equals(m.get("creator").getAsString()) || invites(m, me))) {
                mine.add(m);
            }
        }
        mine.sort((a, b) -> Long.compare(utcMillis(a, "utc_start_time"), utcMillis(b, "utc_start_time")));
        int page = Math.max(1, intParam(params, "page", 1));
        int perPage = Math.max(1, intParam(params, "item_num", 20));
        JsonArray conferences = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(mine.size(), page * perPage); i++) {
            conferences.add(listEntry(mine.get(i), now));
        }
        JsonObject response = new JsonObject();
        response.add("conferences", conferences);
        response.addProperty("page", page);
        response.addProperty("total_page", Math.max(1, (mine.size() + perPage - 1) / perPage));
        response.addProperty("total_item", mine.size());
        return reply(OK, response);
    }

    /**
     * Ended meetings the user made or is invited to, newest first, one page of item_num; a page
     * after the first starts below start_time, the real start of the last one sent. Each ran
     * from its booked start to its booked end; its log index is its id.
     */
    private JsonObject listHistory(Map<String, String> params, UcServer.User me) {
        long now = System.currentTimeMillis();
        String before = params.getOrDefault("start_time", "");
        List<JsonObject> ended = new ArrayList<>();
        for (JsonObject m : meetings.values()) {
            if (utcMillis(m, "utc_end_time") <= now && (me.extension.equals(m.get("creator").getAsString()) || invites(m, me))
                    && (before.isEmpty() || text(m, "utc_start_time").compareTo(before) < 0)) {
                ended.add(m);
            }
        }
        ended.sort((a, b) -> Long.compare(utcMillis(b, "utc_start_time"), utcMillis(a, "utc_start_time")));
        JsonArray conferences = new JsonArray();
        for (int i = 0; i < Math.min(ended.size(), Math.max(1, intParam(params, "item_num", 20))); i++) {
            conferences.add(historyEntry(ended.get(i), now));
        }
        JsonObject response = new JsonObject();
        response.add("conferences", conferences);
        return reply(OK, response);
    }

    /** An ended meeting as the history lists it: run from its booked start to its booked end, its id its log index. */
    private JsonObject historyEntry(JsonObject m, long now) {
        JsonObject e = listEntry(m, now);
        e.addProperty("real_start_time", text(m, "utc_start_time"));
        e.addProperty("real_end_time", text(m, "utc_end_time"));
        e.addProperty("log_index", id(m));
        return e;
    }

    /**
     * The history's search: the user's ended meetings (made or invited to) whose subject holds the
     * search text, any case, that began on a day from start_time to end_time ("yyyy-MM-dd"), newest first.
     */
    private JsonObject searchHistory(Map<String, String> params, UcServer.User me) {
        long now = System.currentTimeMillis();
        String search = params.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        String from = params.getOrDefault("start_time", "");
        String to = params.getOrDefault("end_time", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : meetings.values()) {
            String day = text(m, "utc_start_time").substring(0, Math.min(10, text(m, "utc_start_time").length()));
            if (utcMillis(m, "utc_end_time") <= now && (me.extension.equals(text(m, "creator")) || invites(m, me))
                    && subject(m).toLowerCase(Locale.ROOT).contains(search)
                    && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                found.add(m);
            }
        }
        found.sort((a, b) -> Long.compare(utcMillis(b, "utc_start_time"), utcMillis(a, "utc_start_time")));
        JsonArray conferences = new JsonArray();
        for (JsonObject m : found) {
            conferences.add(historyEntry(m, now));
        }
        JsonObject response = new JsonObject();
        response.add("conferences", conferences);
        return reply(OK, response);
    }

    /**
     * Cancels the next occurrence of a repeating meeting of the user's: the meeting moves on to the
     * one after it, a day, a week or a month later by its cycle (DAILY, a weekday's code, MONTHLY),
     * all its times alike.
     */
    private JsonObject cancelNext(String id, UcServer.User me) {
        JsonObject m = id == null ? null : meetings.get(id);
        if (m == null || !me.extension.equals(text(m, "creator"))) {
            return reply(ERROR, "no such meeting of yours");
        }
        boolean video = "video".equals(text(m, "conf_type"));
        String cycle = text(m, video ? "cycle" : "recurringevent");
        int field = "MONTHLY".equals(cycle) ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
        int amount = "DAILY".equals(cycle) ? 1 : cycle.endsWith("day") ? 7 : "MONTHLY".equals(cycle) ? 1 : 0;
        if (amount == 0) {
            return reply(ERROR, "not a repeating meeting");
        }
        SimpleDateFormat format = utcMinutes();
        for (String key : new String[]{video ? "start_time" : "starttime", video ? "end_time" : "endtime",
                "utc_start_time", "utc_end_time", "config_start_time", "config_end_time"}) {
            try {
                Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                time.setTime(format.parse(text(m, key)));
                time.add(field, amount);
                m.addProperty(key, format.format(time.getTime()));
            } catch (ParseException e) {
                // a time the meeting doesn't have stays unset
            }
        }
        server.meetingNotices.reload(m);
        return reply(OK, new JsonObject());
    }

    /**
     * Each set-up room (or the one conf_number names) with the meetings booked in it between
     * starttime and endtime (UTC), and its state now: inuse while one of its meetings runs, else idle.
     */
    private JsonObject roomTimes(Map<String, String> params) {
        String from = params.getOrDefault("starttime", "");
        String to = params.getOrDefault("endtime", "");
        String only = params.getOrDefault("conf_number", "");
        JsonArray list = new JsonArray();
        for (String number : allRooms()) {
            if (!only.isEmpty() && !only.equals(number)) {
                continue;
            }
            JsonArray times = new JsonArray();
            for (JsonObject m : meetings.values()) {
                if (number.equals(text(m, "video".equals(text(m, "conf_type")) ? "conf_number" : "confno"))
                        && text(m, "utc_start_time").compareTo(to) <= 0 && text(m, "utc_end_time").compareTo(from) >= 0) {
                    JsonObject time = new JsonObject();
                    time.addProperty("utc_start_time", text(m, "utc_start_time"));
                    time.addProperty("utc_end_time", text(m, "utc_end_time"));
                    time.addProperty("reservation_id", id(m));
                    time.addProperty("cycle", text(m, "cycle"));
                    time.addProperty("creator", text(m, "creator"));
                    times.add(time);
                }
            }
            boolean inUse = roomMeetings(number)[0] != null;
            JsonObject room = new JsonObject();
            room.addProperty("conf_number", number);
            room.addProperty("conf_name", number);
            room.addProperty("conf_type", rooms.contains(number) ? "video" : "audio");
            room.addProperty("attend_count", "0");
            room.addProperty("conf_status", inUse ? "inuse" : "idle");
            room.addProperty("inuse_type", inUse ? "reservation" : "");
            room.add("time", times);
            room.add("full_time", new JsonArray());
            list.add(room);
        }
        JsonObject response = new JsonObject();
        response.add("conf_time_list", list);
        return reply(OK, response);
    }

    /** A stored meeting in the ConferenceEntity form; a meetme's keys are mapped over. */
    private JsonObject listEntry(JsonObject m, long now) {
        boolean video = "video".equals(m.get("conf_type").getAsString());
        JsonObject e = new JsonObject();
        e.addProperty("reservation_id", text(m, video ? "reservation_id" : "bookid"));
        e.addProperty("conf_number", text(m, video ? "conf_number" : "confno"));
        e.addProperty("subject", text(m, video ? "subject" : "confname"));
        e.addProperty("start_time", text(m, video ? "start_time" : "starttime"));
        e.addProperty("end_time", text(m, video ? "end_time" : "endtime"));
        e.addProperty("config_timezone", text(m, video ? "config_timezone" : "timezone"));
        e.addProperty("cycle", text(m, video ? "cycle" : "recurringevent"));
        for (String key : new String[]{"config_start_time", "config_end_time", "utc_start_time", "utc_end_time",
                "creator", "creator_first_name", "creator_last_name", "conf_type", "is_random_conf", "description"}) {
            e.addProperty(key, text(m, key));
        }
        e.addProperty("conf_reservation_status", status(m, now));
        return e;
    }

    private JsonObject meetingDetail(String id, String key) {
        JsonObject m = id == null ? null : meetings.get(id);
        if (m == null) {
            return reply(NO_SUCH_MEETING, "no such meeting");
        }
        JsonObject detail = m.deepCopy();
        detail.add("members", members(m));
        detail.addProperty("conf_reservation_status", status(m, System.currentTimeMillis()));
        JsonObject response = new JsonObject();
        MeetingDetails.complete(m, detail, response, server, "inuse".equals(text(detail, "conf_reservation_status")));
        response.add(key, detail);
        return reply(OK, response);
    }

    private JsonObject deleteMeeting(String id, UcServer.User me, String reason) {
        JsonObject m = id == null ? null : meetings.get(id);
        if (m == null || !me.extension.equals(m.get("creator").getAsString())) {
            return reply(ERROR, "no such meeting of yours");
        }
        meetings.remove(id);
        server.meetingNotices.reload(m);
        server.imSocket().assistants.cancelled(m, me, reason);
        return reply(OK, new JsonObject());
    }

    private static boolean invites(JsonObject m, UcServer.User me) {
        for (JsonElement member : members(m)) {
            if (member.isJsonObject() && me.extension.equals(text(member.getAsJsonObject(), "member_extension"))) {
                return true;
            }
        }
        return false;
    }

    /** The "members" form field holds a JSON array as text. */
    static JsonArray members(JsonObject m) {
        try {
            JsonElement members = JsonParser.parseString(text(m, "members"));
            return members.isJsonArray() ? members.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /**
     * inuse while it runs, about_to_begin within ABOUT_TO_BEGIN_MINUTES of its start (its room is
     * open to it then), not_begin before (the detail offers its chat then), "" once it has ended.
     */
    private static String status(JsonObject m, long now) {
        boolean running = utcMillis(m, "utc_start_time") <= now && now < utcMillis(m, "utc_end_time");
        long ahead = utcMillis(m, "utc_start_time") - now;
        return running ? "inuse" : ahead <= 0 ? "" : ahead <= ABOUT_TO_BEGIN_MINUTES * 60_000L ? "about_to_begin" : "not_begin";
    }

    /** The form of the meetings' UTC times, "yyyy-MM-dd HH:mm". */
    private static SimpleDateFormat utcMinutes() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** UTC times come as "yyyy-MM-dd HH:mm"; one that can't be read counts as far ahead. */
    static long utcMillis(JsonObject m, String key) {
        SimpleDateFormat format = utcMinutes();
        try {
            return format.parse(text(m, key)).getTime();
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static JsonObject reply(int status, JsonElement response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.add("response", response);
        return reply;
    }

    static JsonObject reply(int status, String error) {
        JsonObject response = new JsonObject();
        response.addProperty("error", error);
        return reply(status, response);
    }

    static String sessionId(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String part : cookieHeader.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && COOKIE.equals(pair[0])) {
                return pair[1];
            }
        }
        return null;
    }

    private static void readForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
