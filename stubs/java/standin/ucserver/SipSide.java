/*
 * Stand-in for the UC server's SIP side, as far as its conference rooms go: the room's members and
 * the conference information (CEI) that the server sends each of them. It is no SIP: the engine
 * stand-in (stubs/native/phone_jni.c) opens one plain TCP connection to the account's SIP server
 * (the login answer's tcp_port) for each call it connects, and closes it when the call ends.
 *   engine -> server: "INVITE <number> <extension>"   the call's number and the caller
 *   server -> engine: "CHANNEL <id>"                   the caller's channel in the room
 *                     "FEATURE <name>"                 what the room supports: "whiteboard", the
 *                                                      server's page under /whiteboard/ (Cgi)
 *                     "CEI <conference-info xml>"      who is on the room, again at each change
 * A number that is not a room (Cgi.roomSubject) is an ordinary call: the connection is held until
 * it ends, and the call is then recorded in the call history of the caller and of the user whose
 * extension was called (CallsCgi), with its start, length and answered (the engine tells only
 * connected calls), and each one's IM logins are told (UcServer.addCall). Members
 * are added by their calls and by invites (InviteUser, shown calling out until they answer, which
 * nobody here does); MuteUserAudio/UnmuteUserAudio set a member's muted flag, or with user_id
 * "participants" every member's but the hosts' and the room's. A host (the meeting's creator let in
 * by Cgi, or who gave its host code) has the role "admin", anyone else "participant", on audio.
 * HangupRoom ends the room: each caller gets "BYE" and is hung up, as KickUser does to one member.
 * TransferHost moves the host's role from the originator to another caller (each caller's endpoint
 * says transfer-host="true": it may take it); renameuser gives a member a new display-text;
 * LockRoom keeps new callers out (but invitees; each is sent "BYE"); ConfCancelUserPermission
 * forbids participants to unmute themselves (allow-unmute "no"), ConfSetUserPermission allows it;
 * ConfSetLayout focuses the room on a member's video (their endpoint's focus), ConfCancelLayout
 * ends it. ToggleAutoRecord starts or stops the room's recording, which the record-state tells with its
 * start and the time now, in seconds; each take, from its start to its stop, the room's hang-up or
 * its last caller's leaving, is handed to Cgi (Cgi.recorded), which keeps it with the room's
 * running meeting; so is each caller's stay, from their coming to their leaving (Cgi.attended).
 * The CEI's feature-id, the
 * room's number, names the conference to the meeting's IM login (ImSocket keeps a chat per
 * conference).
 * Cameras and requests: a caller's engine turns its camera on and off on its call ("VIDEO 1"/
 * "VIDEO 0"), which a room's CEI shows as the member's media type (video, its stream named by its
 * channel). On an ordinary call what the engine sends ("DTMF 5", "VIDEO 1") is kept for its called
 * side (called), whose requests go to the engine on the same connection: "VIDEO_INVITE" (turn the
 * call to video) and "HOLD 1"/"HOLD 0" (it holds or resumes the call).
 */
package standin.ucserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

class SipSide {

    /** One member of a room: a caller on its connection, or an invited number being called. */
    private static final class Member {
        final String extension;
        String name;
        final String channel;
        /** Null for an invitee, who has not answered. */
        final PrintWriter out;
        boolean muted;
        /** Its camera is on: the engine said "VIDEO 1" on its call. */
        boolean video;
        /** When it came on the room (epoch ms). */
        final long joined = System.currentTimeMillis();

        Member(String extension, String name, String channel, PrintWriter out) {
            this.extension = extension;
            this.name = name;
            this.channel = channel;
            this.out = out;
        }
    }

    private final UcServer server;
    private final Cgi cgi;
    private final ServerSocket socket;
    private final Map<String, List<Member>> rooms = new HashMap<>();
    private final Map<String, Integer> versions = new HashMap<>();
    /** Taken from Cgi at each call, outside this lock: Cgi calls in here holding its own. */
    private final Map<String, String> subjects = new HashMap<>();
    private int nextChannel = 1;
    /** Each room's hosts, by extension: who was let in as its host (Cgi) or took the role with its code. */
    private final Map<String, Set<String>> hosts = new HashMap<>();
    /** The rooms muted as a whole (every member but the hosts). */
    private final Set<String> mutedRooms = new HashSet<>();
    /** When each room's conference began: its first caller came. */
    private final Map<String, Long> started = new HashMap<>();
    /** When each room that is being recorded started its recording (epoch ms). */
    private final Map<String, Long> recordings = new HashMap<>();
    /** The ordinary calls going on, by the number called: the called side of each. */
    private final Map<String, Called> calls = new HashMap<>();

    /**
     * The called side of an ordinary call: its link to the caller's engine, and what that engine
     * sent on it ("DTMF 5", "VIDEO 1"), in order.
     */
    static final class Called {
        final PrintWriter out;
        final List<String> heard = new CopyOnWriteArrayList<>();

        Called(PrintWriter out) {
            this.out = out;
        }
    }
    /** The extensions' calls that are no room's: their BLF states, transfers and parking lot. */
    final SipPhones phones;
    /** The rooms a host locked (see setting). */
    private final Set<String> lockedRooms = new HashSet<>();
    /** The rooms whose participants a host forbade to unmute themselves. */
    private final Set<String> unmuteForbidden = new HashSet<>();
    /** Each room's focused member, by channel. */
    private final Map<String, String> focused = new HashMap<>();

    SipSide(UcServer server, Cgi cgi, ExecutorService pool) throws IOException {
        this.server = server;
        this.cgi = cgi;
        phones = new SipPhones(server, cgi.devices);
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket call = socket.accept();
                    pool.execute(() -> call(call));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    /** One call: joins its room while the connection lasts. */
    private void call(Socket call) {
        String number = null;
        Member member = null;
        try (Socket c = call) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String[] invite = String.valueOf(in.readLine()).split(" ");
            if (phones.request(invite, c, in)) {
                return;
            }
            if ("PROVISION".equals(invite[0])) { // a registered phone's provisioning (its engine's gs_config)
                new PrintWriter(new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8), true).println("CONFIG " + cgi.provisioning());
                return;
            }
            UcServer.User user = invite.length == 3 && "INVITE".equals(invite[0]) ? server.findUser(invite[2]) : null;
            String subject = user == null ? null : cgi.roomSubject(invite[1]);
            PrintWriter out = new PrintWriter(new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8), true);
            if (subject == null) {
                if (user != null) {
                    twoParty(in, out, user, invite[1]);
                }
                return;
            }
            number = invite[1];
            synchronized (this) {
                member = new Member(user.extension, user.displayName, "PJSIP/" + user.extension + "-" + nextChannel++, out);
                out.println("CHANNEL " + member.channel);
                out.println("FEATURE whiteboard");
                subjects.put(number, subject);
                List<Member> room = rooms.computeIfAbsent(number, k -> new ArrayList<>());
                if (lockedRooms.contains(number) && room.stream().noneMatch(m -> m.out == null && m.extension.equals(user.extension))) {
                    out.println("BYE"); // locked: none but an invitee gets in
                    member = null;
                    return;
                }
                room.removeIf(m -> m.out == null && m.extension.equals(user.extension));
                room.add(member);
                tell(number);
            }
            for (String line; (line = in.readLine()) != null; ) {
                // the call lasts until the engine closes it; its camera goes on and off
                if (line.startsWith("VIDEO ")) {
                    synchronized (this) {
                        member.video = line.equals("VIDEO 1");
                        tell(number);
                    }
                }
            }
        } catch (IOException e) {
            // the call ended
        } finally {
            if (member != null) {
                Long take = null;
                synchronized (this) {
                    List<Member> room = rooms.get(number);
                    room.remove(member);
                    if (room.stream().allMatch(m -> m.out == null)) {
                        take = recordings.remove(number); // the conference is over: so is its recording
                    }
                    tell(number);
                    if (room.stream().allMatch(m -> m.out == null)) {
                        rooms.remove(number); // nobody left on it: its calls out end too
                    }
                }
                recorded(number, take);
                cgi.attended(number, member.extension, member.name, member.joined, System.currentTimeMillis());
            }
        }
    }

    /**
     * An ordinary call of the caller's to a number (the engine tells only connected calls, so it
     * was answered): it lasts while the connection does, then the server keeps its record for the
     * caller and, when the number is a user's, for that user too.
     */
    private void twoParty(BufferedReader in, PrintWriter out, UcServer.User caller, String number) {
        long start = System.currentTimeMillis();
        Called called = new Called(out);
        synchronized (this) {
            calls.put(number, called);
        }
        try {
            phones.talk(in, out, caller, number, called.heard::add);
        } catch (IOException e) {
            // the call ended
        }
        synchronized (this) {
            calls.remove(number, called);
        }
        int seconds = (int) ((System.currentTimeMillis() - start) / 1000);
        UcServer.User callee = server.findUser(number);
        server.addCall(caller.name, number, callee == null ? "" : callee.displayName, true, true, start / 1000, seconds);
        if (callee != null) {
            server.addCall(callee.name, caller.extension, caller.displayName, false, true, start / 1000, seconds);
        }
    }

    /** The called side of the ordinary call to that number going on now, or null. */
    synchronized Called called(String number) {
        return calls.get(number);
    }

    /**
     * Sets the muted flag of the member on that channel; false when nobody there has it, or when
     * the room forbids its participants to unmute and the originator is no host.
     */
    synchronized boolean mute(String number, String channel, boolean muted, String originator) {
        Member from = member(number, originator);
        if (!muted && unmuteForbidden.contains(number) && (from == null || !isHost(number, from.extension))) {
            return false;
        }
        for (Member m : rooms.getOrDefault(number, new ArrayList<>())) {
            if (m.channel.equals(channel)) {
                m.muted = muted;
                tell(number);
                return true;
            }
        }
        return false;
    }

    /** Calls the numbers ("a,b", a video call marked "@0" at the end) into a room someone is on. */
    synchronized boolean invite(String number, String numbers) {
        List<Member> room = rooms.get(number);
        if (room == null || room.isEmpty() || numbers.isEmpty()) {
            return false;
        }
        for (String n : numbers.replace("@0", "").split(",")) {
            UcServer.User user = server.findUser(n);
            room.add(new Member(n, user != null ? user.displayName : n, "PJSIP/" + n + "-" + nextChannel++, null));
        }
        tell(number);
        return true;
    }

    /** Makes the member of that extension a host of the room, as the server lets them in. */
    synchronized void addHost(String number, String extension) {
        hosts.computeIfAbsent(number, k -> new HashSet<>()).add(extension);
        if (rooms.containsKey(number)) {
            tell(number);
        }
    }

    /** The member on that channel takes the host's role; false when nobody there has it. */
    synchronized boolean takeHost(String number, String channel) {
        for (Member m : rooms.getOrDefault(number, new ArrayList<>())) {
            if (m.channel.equals(channel)) {
                addHost(number, m.extension);
                return true;
            }
        }
        return false;
    }

    /** The originator's host role moves to the caller on that channel; false unless both are there and the originator is a host. */
    synchronized boolean transferHost(String number, String originator, String channel) {
        Member from = member(number, originator);
        Member to = member(number, channel);
        if (from == null || to == null || to.out == null || !isHost(number, from.extension)) {
            return false;
        }
        hosts.get(number).remove(from.extension);
        addHost(number, to.extension);
        return true;
    }

    /** Takes the member on that channel off the room, asked by a host: a caller is sent "BYE" and hung up. */
    synchronized boolean kick(String number, String originator, String channel) {
        Member from = member(number, originator);
        Member m = member(number, channel);
        if (from == null || m == null || !isHost(number, from.extension)) {
            return false;
        }
        if (m.out == null) {
            rooms.get(number).remove(m);
            tell(number);
        } else {
            m.out.println("BYE");
            m.out.close(); // its call then leaves the room as an ended one does
        }
        return true;
    }

    /** The member on that channel shows under the new name; false when nobody there has it. */
    synchronized boolean rename(String number, String channel, String name) {
        Member m = member(number, channel);
        if (m == null || name.isEmpty()) {
            return false;
        }
        m.name = name;
        tell(number);
        return true;
    }

    /**
     * A host on channel originator locks or unlocks the room (LockRoom, UnlockRoom), allows or
     * forbids its participants to unmute themselves (ConfSetUserPermission,
     * ConfCancelUserPermission), or sets or cancels the focus on the member on channel
     * (ConfSetLayout, ConfCancelLayout; the focused member may cancel their own); false unless so.
     */
    synchronized boolean setting(String action, String number, String originator, String channel) {
        Member from = member(number, originator);
        boolean ownFocus = "ConfCancelLayout".equals(action) && originator.equals(focused.get(number));
        if (from == null || !isHost(number, from.extension) && !ownFocus) {
            return false;
        }
        if ("LockRoom".equals(action)) {
            lockedRooms.add(number);
        } else if ("UnlockRoom".equals(action)) {
            lockedRooms.remove(number);
        } else if ("ConfSetUserPermission".equals(action)) {
            unmuteForbidden.remove(number);
        } else if ("ConfCancelUserPermission".equals(action)) {
            unmuteForbidden.add(number);
        } else if ("ConfSetLayout".equals(action) && member(number, channel) != null) {
            focused.put(number, channel);
        } else if ("ConfCancelLayout".equals(action)) {
            focused.remove(number);
        } else {
            return false;
        }
        tell(number);
        return true;
    }

    /** Starts or stops the room's recording, asked by a host on that channel; false unless so. */
    boolean toggleRecording(String number, String channel) {
        Long take;
        synchronized (this) {
            Member m = member(number, channel);
            if (m == null || !isHost(number, m.extension)) {
                return false;
            }
            take = recordings.remove(number);
            if (take == null) {
                recordings.put(number, System.currentTimeMillis());
            }
            tell(number);
        }
        recorded(number, take);
        return true;
    }

    /** Hands a take of the room that began then (epoch ms; null: none) and ends now to Cgi, outside this lock. */
    private void recorded(String number, Long start) {
        if (start != null) {
            cgi.recorded(number, start, System.currentTimeMillis());
        }
    }

    private Member member(String number, String channel) {
        for (Member m : rooms.getOrDefault(number, new ArrayList<>())) {
            if (m.channel.equals(channel)) {
                return m;
            }
        }
        return null;
    }

    synchronized boolean isHost(String number, String extension) {
        return hosts.getOrDefault(number, new HashSet<>()).contains(extension);
    }

    /** Whether a host locked the room. */
    synchronized boolean isLocked(String number) {
        return lockedRooms.contains(number);
    }

    /** The room's hosts, by extension. */
    synchronized Set<String> hostsOf(String number) {
        return new HashSet<>(hosts.getOrDefault(number, new HashSet<>()));
    }

    /** The callers on the room now: extension, name, when each came (epoch ms) and "1" for a host. */
    synchronized List<String[]> attending(String number) {
        List<String[]> callers = new ArrayList<>();
        for (Member m : rooms.getOrDefault(number, new ArrayList<>())) {
            if (m.out != null) {
                callers.add(new String[]{m.extension, m.name, String.valueOf(m.joined), isHost(number, m.extension) ? "1" : "0"});
            }
        }
        return callers;
    }

    /** The callers on the room now, by extension. */
    synchronized Set<String> callersOf(String number) {
        Set<String> callers = new HashSet<>();
        for (Member m : rooms.getOrDefault(number, new ArrayList<>())) {
            if (m.out != null) {
                callers.add(m.extension);
            }
        }
        return callers;
    }

    /** Mutes or unmutes every member of the room but its hosts, and marks the room so; false for nobody there. */
    synchronized boolean muteAll(String number, boolean muted) {
        List<Member> room = rooms.get(number);
        if (room == null) {
            return false;
        }
        for (Member m : room) {
            if (!isHost(number, m.extension)) {
                m.muted = muted;
            }
        }
        if (muted) {
            mutedRooms.add(number);
        } else {
            mutedRooms.remove(number);
        }
        tell(number);
        return true;
    }

    /** When the room's conference began (epoch ms), or null while nobody is on it. */
    synchronized Long startOf(String number) {
        return started.get(number);
    }

    /**
     * Ends the room's conference for everyone: its calls out stop, its recording ends, and each
     * caller is sent "BYE" and hung up (its call then leaves the room as an ended one does).
     */
    void hangUp(String number) {
        Long take;
        synchronized (this) {
            List<Member> room = rooms.get(number);
            if (room == null) {
                return;
            }
            take = recordings.remove(number); // the recording ends with the conference
            room.removeIf(m -> m.out == null);
            if (room.isEmpty()) {
                rooms.remove(number);
            }
            for (Member m : room) {
                m.out.println("BYE");
                m.out.close();
            }
        }
        recorded(number, take);
    }

    /** Sends each caller on the room its conference information, itself marked "you". */
    private void tell(String number) {
        List<Member> room = rooms.get(number);
        if (room.stream().anyMatch(m -> m.out != null)) {
            if (started.putIfAbsent(number, System.currentTimeMillis()) == null) {
                server.meetingNotices.confChange(number, "inuse");
            }
        } else { // the conference is over
            if (started.containsKey(number)) {
                server.meetingNotices.confChange(number, "idle");
            }
            started.remove(number);
            hosts.remove(number);
            mutedRooms.remove(number);
            recordings.remove(number);
            lockedRooms.remove(number);
            unmuteForbidden.remove(number);
            focused.remove(number);
        }
        int version = versions.merge(number, 1, Integer::sum);
        for (Member to : room) {
            if (to.out != null) {
                to.out.println("CEI " + cei(number, room, to, version));
            }
        }
    }

    private String cei(String number, List<Member> room, Member to, int version) {
        StringBuilder xml = new StringBuilder();
        xml.append("<conference-info entity=\"").append(number).append("\" state=\"full\" version=\"").append(version)
                .append("\"><conference-description maximum-user-count=\"").append(Cgi.ROOM_SEATS)
                .append("\" subject=\"").append(escape(subjects.get(number)))
                .append("\"><feature-id>").append(number).append("</feature-id></conference-description>")
                .append("<conference-state><user-count>").append(room.size())
                .append("</user-count><active>true</active><locked>").append(lockedRooms.contains(number)).append("</locked><muted>")
                .append(mutedRooms.contains(number)).append("</muted>")
                .append(recordState(number)).append("</conference-state>")
                // settings as bits; the second to last 1: no recording starts by itself
                .append("<conference-config conf-config-bin=\"10\"/><allow-unmute>")
                .append(unmuteForbidden.contains(number) ? "no" : "yes").append("</allow-unmute><users>");
        for (Member m : room) {
            String status = m.out == null ? "dialing-out" : "connected";
            xml.append("<user entity=\"").append(m.extension).append("\" state=\"full\" userid=\"").append(m.extension)
                    .append("\" display-text=\"").append(escape(m.name)).append("\" extension=\"").append(m.extension)
                    .append("\"><roles><entry>").append(isHost(number, m.extension) ? "admin" : "participant").append("</entry>").append(m == to ? "<entry>you</entry>" : "")
                    .append("</roles><endpoint entity=\"").append(m.channel).append("\" status=\"").append(status)
                    .append("\" muted=\"").append(m.muted).append("\" transfer-host=\"").append(m.out != null)
                    .append("\" focus=\"").append(m.channel.equals(focused.get(number)))
                    .append("\" mic-muted=\"false\"><media-state media-type=\"")
                    // a camera's stream is named by its caller's channel
                    .append(m.video ? "video\" video-capable=\"true\"><video msid=\"" + m.channel + "\"/></media-state>"
                            : "audio\" video-capable=\"false\"/>").append("</endpoint></user>");
        }
        return xml.append("</users></conference-info>").toString();
    }

    /** The room's recording: off, or on since its start, with the time now (seconds). */
    private String recordState(String number) {
        Long since = recordings.get(number);
        if (since == null) {
            return "<record-state type=\"\" recording=\"false\"/>";
        }
        return "<record-state type=\"\" recording=\"true\" start-time=\"" + since / 1000
                + "\" current-time=\"" + System.currentTimeMillis() / 1000 + "\"/>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
