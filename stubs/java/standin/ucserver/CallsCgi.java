/*
 * Stand-in for the UC server, which can't be had here: the call part of the "/wavecgi" API (see
 * Cgi). Each user's call history (CDRs, with the recordings of each call) and voicemail box are
 * kept in memory, newest first; tests put calls and messages there through UcServer. Missed calls
 * count as unread until the app marks the history read (setCallHistoryStat). A message's or a
 * recording's file is a WAV of its length (bytes, asked by playFile and downloadFile).
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CallsCgi {

    static final Set<String> ACTIONS = new HashSet<>(Arrays.asList(
            "getCallHistory", "setCallHistoryStat", "deleteWaveCallHistory", "getUserVmStatus",
            "listFile", "markVoiceMailRead", "removeFile", "checkFile"));

    private static final String INBOX = "INBOX";
    private static final String URGENT = "Urgent";
    private static final String OLD = "Old";

    /** By user name, newest first. */
    private final Map<String, List<JsonObject>> cdrs = new HashMap<>();
    private final Map<String, List<JsonObject>> voicemails = new HashMap<>();
    /** Each user's missed calls not yet read, by user name. */
    private final Map<String, Long> unread = new HashMap<>();
    private long nextId = 1;

    /**
     * A call of user's with other (in or out), as the server writes it when the call ends: its
     * record, with a recording for each file name given. start is in seconds. Returns its id.
     */
    synchronized long addCall(UcServer.User user, String other, String otherName, boolean out,
            boolean answered, long start, int billsec, String... recordings) {
        long id = nextId++;
        JsonObject cdr = new JsonObject();
        cdr.addProperty("id", id);
        cdr.addProperty("acctid", id);
        cdr.addProperty("seq", id);
        cdr.addProperty("session", "cdr-" + id);
        cdr.addProperty("start", start);
        cdr.addProperty("billsec", answered ? billsec : 0);
        cdr.addProperty("src", out ? user.extension : other);
        cdr.addProperty("dst", out ? other : user.extension);
        cdr.addProperty("caller_name", out ? user.displayName : otherName);
        cdr.addProperty("direction", out ? "out" : "in");
        cdr.addProperty("disposition", answered ? "ANSWERED" : "NO ANSWER");
        cdr.addProperty("media", "audio");
        cdr.addProperty("call_type", "call");
        cdr.addProperty("answered_elsewhere", 0);
        cdr.addProperty("is_sca", 0);
        JsonArray files = new JsonArray();
        for (String name : recordings) {
            JsonObject file = new JsonObject();
            file.addProperty("filename", name);
            file.addProperty("time", start);
            file.addProperty("duration", billsec);
            file.addProperty("size", billsec * 16000L);
            files.add(file);
        }
        cdr.add("recordfiles", files);
        cdrs.computeIfAbsent(user.name, k -> new ArrayList<>()).add(0, cdr);
        if (!out && !answered) {
            unread.merge(user.name, 1L, Long::sum);
        }
        return id;
    }

    /** The user's missed calls not yet read. */
    synchronized long unread(UcServer.User user) {
        return unread.getOrDefault(user.name, 0L);
    }

    /** A message left in user's box (unheard); time is in seconds. Returns its msg_id. */
    synchronized String addVoiceMail(UcServer.User user, String callerNumber, String callerName,
            long time, int duration, boolean urgent) {
        String id = String.valueOf(nextId++);
        JsonObject vm = new JsonObject();
        vm.addProperty("msg_id", id);
        vm.addProperty("filename", "msg" + id + ".wav");
        vm.addProperty("time", String.valueOf(time));
        vm.addProperty("size", duration * 16000);
        vm.addProperty("type", "voicemail");
        vm.addProperty("caller_number", callerNumber);
        vm.addProperty("callerid", "\"" + callerName + "\" <" + callerNumber + ">");
        vm.addProperty("duration", duration);
        vm.addProperty("flag", urgent ? URGENT : "");
        vm.addProperty("dir_type", urgent ? URGENT : INBOX);
        voicemails.computeIfAbsent(user.name, k -> new ArrayList<>()).add(0, vm);
        return id;
    }

    synchronized int count(UcServer.User user) {
        return cdrs.getOrDefault(user.name, new ArrayList<>()).size();
    }

    synchronized JsonObject handle(String action, Map<String, String> params, UcServer.User me) {
        List<JsonObject> myCdrs = cdrs.computeIfAbsent(me.name, k -> new ArrayList<>());
        List<JsonObject> myVoicemails = voicemails.computeIfAbsent(me.name, k -> new ArrayList<>());
        switch (action) {
            case "getCallHistory":
                return page("cdr", myCdrs, "acctid", number(params.get("start_acctid")),
                        (int) number(params.get("item_num")));
            case "setCallHistoryStat":
            case "getUserVmStatus": {
                if ("setCallHistoryStat".equals(action)) {
                    unread.put(me.name, number(params.get("unread")));
                }
                JsonObject response = new JsonObject();
                if ("getUserVmStatus".equals(action)) {
                    JsonObject status = new JsonObject();
                    status.addProperty("enable_vm", "yes");
                    response.add("user_vm_status", status);
                }
                return Cgi.reply(Cgi.OK, response);
            }
            case "deleteWaveCallHistory": {
                String ids = params.getOrDefault("id", "");
                if ("all".equals(ids)) {
                    myCdrs.clear();
                } else {
                    Set<String> gone = new HashSet<>(Arrays.asList(ids.split(",")));
                    myCdrs.removeIf(c -> gone.contains(c.get("id").getAsString()));
                }
                return Cgi.reply(Cgi.OK, new JsonObject());
            }
            case "listFile":
                if (!"voicemails".equals(params.get("type"))) {
                    return Cgi.reply(Cgi.ERROR, "no such file type");
                }
                return page("voicemails", myVoicemails, "time", number(params.get("time_idx")),
                        (int) number(params.get("item_num")));
            case "markVoiceMailRead":
                return markRead(myVoicemails, params.getOrDefault("msg_id", ""));
            case "removeFile":
            case "checkFile":
                return file("removeFile".equals(action), params, myCdrs, myVoicemails);
            default:
                return Cgi.reply(Cgi.ERROR, "unsupported action: " + action);
        }
    }

    /**
     * The bytes of a voicemail message (type: its folder, data: its file name, msg_id) or a call
     * recording (type voice_recording or sca_recording, data: its file name) of the user's, as the
     * server keeps the file: a WAV of its length, 8 kHz 16-bit mono (its size, 16000 bytes a
     * second), silent. Null for a file the user has not.
     */
    synchronized byte[] bytes(Map<String, String> params, UcServer.User me) {
        String type = params.getOrDefault("type", "");
        String data = params.getOrDefault("data", "");
        int seconds = -1;
        if (INBOX.equals(type) || URGENT.equals(type) || OLD.equals(type)) {
            for (JsonObject vm : voicemails.getOrDefault(me.name, new ArrayList<>())) {
                if (vm.get("msg_id").getAsString().equals(params.get("msg_id")) && data.equals(vm.get("filename").getAsString())) {
                    seconds = vm.get("duration").getAsInt();
                }
            }
        } else if ("voice_recording".equals(type) || "sca_recording".equals(type)) {
            for (JsonObject cdr : cdrs.getOrDefault(me.name, new ArrayList<>())) {
                for (JsonElement file : cdr.getAsJsonArray("recordfiles")) {
                    if (data.equals(file.getAsJsonObject().get("filename").getAsString())) {
                        seconds = file.getAsJsonObject().get("duration").getAsInt();
                    }
                }
            }
        }
        return seconds < 0 ? null : wav(seconds);
    }

    /** A silent WAV of that length, 8 kHz 16-bit mono (16000 bytes a second), as the server keeps a recording. */
    static byte[] wav(int seconds) {
        int length = seconds * 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + length).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(length);
        return wav.array();
    }

    /** At most size entries older than idx (by key), or the newest ones for idx 0. */
    private static JsonObject page(String name, List<JsonObject> list, String key, long idx, int size) {
        JsonArray entries = new JsonArray();
        for (JsonObject e : list) {
            if (entries.size() < size && (idx == 0 || e.get(key).getAsLong() < idx)) {
                entries.add(e);
            }
        }
        JsonObject response = new JsonObject();
        response.add(name, entries);
        return Cgi.reply(Cgi.OK, response);
    }

    /** Heard messages move to Old, under a new file name; the answer names each. */
    private static JsonObject markRead(List<JsonObject> list, String msgIds) {
        Set<String> ids = new HashSet<>(Arrays.asList(msgIds.split(",")));
        JsonArray changed = new JsonArray();
        for (JsonObject vm : list) {
            String id = vm.get("msg_id").getAsString();
            if (ids.contains(id) && !OLD.equals(vm.get("dir_type").getAsString())) {
                vm.addProperty("dir_type", OLD);
                vm.addProperty("filename", "old-" + vm.get("filename").getAsString());
                JsonObject c = new JsonObject();
                c.addProperty("msg_id", id);
                c.addProperty("changedVMMsgname", vm.get("filename").getAsString());
                changed.add(c);
            }
        }
        JsonObject response = new JsonObject();
        response.add("changedVMMsgInfo", changed);
        return Cgi.reply(Cgi.OK, response);
    }

    /**
     * Voicemail messages (type: their folder; data "a,,b,,", msg_id "1,2,") and call recordings
     * (type voice_recording or sca_recording; data: the file name): removes them, or tells
     * whether the file is there.
     */
    private static JsonObject file(boolean remove, Map<String, String> params, List<JsonObject> cdrs,
            List<JsonObject> voicemails) {
        String type = params.getOrDefault("type", "");
        String data = params.getOrDefault("data", "");
        boolean found = false;
        if (INBOX.equals(type) || URGENT.equals(type) || OLD.equals(type)) {
            Set<String> ids = new HashSet<>(Arrays.asList(params.getOrDefault("msg_id", "").split(",")));
            Set<String> names = new HashSet<>(Arrays.asList(data.split(",,")));
            for (Iterator<JsonObject> it = voicemails.iterator(); it.hasNext(); ) {
                JsonObject vm = it.next();
                if (ids.contains(vm.get("msg_id").getAsString()) && names.contains(vm.get("filename").getAsString())) {
                    found = true;
                    if (remove) {
                        it.remove();
                    }
                }
            }
        } else if ("voice_recording".equals(type) || "sca_recording".equals(type)) {
            for (JsonObject cdr : cdrs) {
                JsonArray files = cdr.getAsJsonArray("recordfiles");
                for (int i = files.size() - 1; i >= 0; i--) {
                    if (data.equals(files.get(i).getAsJsonObject().get("filename").getAsString())) {
                        found = true;
                        if (remove) {
                            files.remove(i);
                        }
                    }
                }
            }
        }
        return found ? Cgi.reply(Cgi.OK, new JsonObject()) : Cgi.reply(Cgi.ERROR, "no such file");
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
