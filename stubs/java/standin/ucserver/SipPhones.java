/*
 * Stand-in for the UC server's SIP side, as far as its extensions' calls go (SipSide hands it what
 * is no conference room): who is calling or talking to whom, the busy-lamp-field (BLF) states that
 * follow from that, its BLF event lists and its parking lot, and the door stations' entrances. It
 * is no SIP: the engine stand-in (stubs/native/phone_sip.c) sends each request as the first line
 * of a plain TCP connection to SipSide's port:
 *   "SUBSCRIBE <extension> <n1,n2,...>"  answered "BLF <number> <status>" for each number now, and
 *                                        again whenever one's state changes, while it stays open
 *   "SUBSCRIBE-LIST <extension> <uri>"   the same for each member of that event list:
 *                                        "LIST <number> <status> <name>"
 *   "REFER <extension> <number> <target>" (a blind transfer of the extension's call to number):
 *                                        "TRANSFER 0" handed on, "TRANSFER 2" refused
 *   "OPENDOOR <extension> <door> <secret>" (the extension's user, in a call with a door station,
 *                                        sends it an entrance's secret): "DOOR 0" the entrance
 *                                        opens (the user's device of that number, DevicesCgi, has
 *                                        an entrance of that secret), "DOOR 1" not
 *   "RING <number> <extension>"          (a call from number rings the extension's engine): held
 *                                        while it lasts; "ANSWER" from the engine answers it there.
 *                                        Answered at another of the user's phones (answer) or left
 *                                        by its caller (hangUp), the engine is sent "BYE"; answered
 *                                        elsewhere, the user's IM logins are told (CallNoticesIm)
 * and a call of the engine's ("INVITE <number> <extension>", SipSide) is held here while it lasts.
 * States are BLFStatus's values: 0 offline (no such extension), 1 busy (in a call; an orbit holding
 * a parked call), 2 idle, 3 calling out, 4 ringing. The engine's calls are connected when told, so
 * they are answered; the other users' phones are the tests' (dial, answer, hangUp). A call
 * transferred to an orbit of the parking lot waits there, its other side still in it; dialling the
 * orbit picks it up (an empty orbit hangs up the call: "BYE"), and an orbit holds one call.
 * Transferred to a user, the call rings that user; to no user, the transfer is refused.
 */
package standin.ucserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class SipPhones {

    static final int OFFLINE = 0, BUSY = 1, IDLE = 2, CALLING = 3, RINGING = 4;
    /** The parking lot's first and last orbits, as a UCM's lot is set up by default. */
    static final int FIRST_ORBIT = 701, LAST_ORBIT = 720;

    /** One call between two sides; a side is an extension or a number, null when it left (parked). */
    private static final class Call {
        String from;
        String to;
        boolean answered;
        /** The orbit the call waits on, or null. */
        String orbit;
        /** The engine's connection for its side (from; to when it rings the engine), or null for the tests' phones. */
        PrintWriter link;
        /** Whether the call rings the engine (RING): its side is to. */
        boolean ringsEngine;

        Call(String from, String to, boolean answered, PrintWriter link) {
            this.from = from;
            this.to = to;
            this.answered = answered;
            this.link = link;
        }

        boolean has(String extension) {
            return extension.equals(from) || extension.equals(to);
        }
    }

    /** One open subscription: the numbers (or the event list's uri) and what it was last sent. */
    private static final class Subscriber {
        final PrintWriter out;
        final List<String> numbers;
        final String uri;
        final Map<String, Integer> sent = new HashMap<>();

        Subscriber(PrintWriter out, List<String> numbers, String uri) {
            this.out = out;
            this.numbers = numbers;
            this.uri = uri;
        }
    }

    private final UcServer server;
    private final DevicesCgi devices;
    /** The entrances opened: "door-number entrance-name", in order. */
    private final List<String> opened = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Subscriber> subscribers = new ArrayList<>();
    /** The BLF event lists, by uri: their members' extensions. */
    private final Map<String, List<String>> eventLists = new HashMap<>();

    SipPhones(UcServer server, DevicesCgi devices) {
        this.server = server;
        this.devices = devices;
    }

    /** A BLF event list (a BLF group's uri) as the server's admin sets it up, with its members. */
    public synchronized void addEventList(String uri, String... extensions) {
        eventLists.put(uri, new ArrayList<>(Arrays.asList(extensions)));
        tell();
    }

    /** Another user's phone calls the number: it rings there, or picks up the call parked on that orbit. */
    public synchronized void dial(String from, String number) {
        if (!pickUp(number, from, null)) {
            calls.add(new Call(from, number, false, null));
        }
        tell();
    }

    /**
     * The user of that extension answers the call ringing there; one ringing the user's engine too
     * stops ringing there.
     */
    public synchronized void answer(String extension) {
        for (Call call : calls) {
            if (extension.equals(call.to) && !call.answered) {
                call.answered = true;
                if (call.ringsEngine && call.link != null) {
                    call.link.println("BYE");
                    call.link = null;
                    UcServer.User caller = server.findUser(call.from);
                    CallNoticesIm.answeredElsewhere(server.imSocket(), server.findUser(extension), call.from,
                            caller == null ? "" : caller.displayName);
                }
            }
        }
        tell();
    }

    /** The user of that extension hangs up: its calls end (an engine's side is sent "BYE"). */
    public synchronized void hangUp(String extension) {
        for (Call call : new ArrayList<>(calls)) {
            if (call.has(extension)) {
                calls.remove(call);
                if (call.link != null && !extension.equals(call.ringsEngine ? call.to : call.from)) {
                    call.link.println("BYE");
                }
            }
        }
        tell();
    }

    /** Who waits on the orbit, or null when no call is parked there. */
    public synchronized String parkedOn(String orbit) {
        for (Call call : calls) {
            if (orbit.equals(call.orbit)) {
                return call.to;
            }
        }
        return null;
    }

    /** The door entrances opened so far, each "door-number entrance-name". */
    public synchronized List<String> doorsOpened() {
        return new ArrayList<>(opened);
    }

    /** Whom the extension talks to in an answered call, or null. */
    public synchronized String talkingTo(String extension) {
        for (Call call : calls) {
            if (call.answered && call.orbit == null && call.has(extension)) {
                return extension.equals(call.from) ? call.to : call.from;
            }
        }
        return null;
    }

    /** Takes a request that is not a call (see the top); false for a call, which SipSide holds. */
    boolean request(String[] words, Socket socket, BufferedReader in) throws IOException {
        String verb = words[0];
        if (!verb.equals("SUBSCRIBE") && !verb.equals("SUBSCRIBE-LIST") && !verb.equals("REFER") && !verb.equals("OPENDOOR")
                && !verb.equals("RING")) {
            return false;
        }
        PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        if (verb.equals("RING") && words.length == 3) {
            ring(in, out, words[1], words[2]);
            return true;
        }
        if (verb.equals("OPENDOOR")) {
            out.println("DOOR " + (words.length == 4 && openDoor(words[1], words[2], words[3]) ? 0 : 1));
            return true;
        }
        if (verb.equals("REFER")) {
            out.println("TRANSFER " + (words.length == 4 && refer(words[1], words[2], words[3]) ? 0 : 2));
            return true;
        }
        Subscriber subscriber = verb.equals("SUBSCRIBE")
                ? new Subscriber(out, Arrays.asList(words.length > 2 ? words[2].split(",") : new String[0]), null)
                : new Subscriber(out, null, words.length > 2 ? words[2] : "");
        synchronized (this) {
            subscribers.add(subscriber);
            tell();
        }
        while (in.readLine() != null) {
            // subscribed until the engine closes it
        }
        synchronized (this) {
            subscribers.remove(subscriber);
        }
        return true;
    }

    /**
     * The engine's call of the caller's to a number, held until the engine ends it: a user's
     * number is called and talks (the engine tells only connected calls), an orbit's call is
     * picked up, and an empty orbit is hung up.
     */
    void talk(BufferedReader in, PrintWriter out, UcServer.User caller, String number, Consumer<String> heard)
            throws IOException {
        Call call;
        synchronized (this) {
            if (isOrbit(number) && !pickUp(number, caller.extension, out)) {
                out.println("BYE");
                return;
            }
            call = find(caller.extension, out);
            if (call == null) {
                call = new Call(caller.extension, number, true, out);
                calls.add(call);
            }
            tell();
        }
        hold(call, caller.extension, in, out, heard);
    }

    /** A call from number ringing the extension's engine, held until the engine's link closes. */
    private void ring(BufferedReader in, PrintWriter out, String number, String extension) throws IOException {
        Call call = new Call(number, extension, false, out);
        call.ringsEngine = true;
        synchronized (this) {
            calls.add(call);
            tell();
        }
        hold(call, extension, in, out, line -> {
            if (line.equals("ANSWER")) {
                synchronized (this) {
                    call.answered = true;
                    tell();
                }
            }
        });
    }

    /**
     * The call lasts until the engine closes its link, each line it sends handed to heard; it then
     * ends, unless it was handed on (its side or link changed).
     */
    private void hold(Call call, String side, BufferedReader in, PrintWriter out, Consumer<String> heard) throws IOException {
        try {
            for (String line; (line = in.readLine()) != null; ) {
                heard.accept(line);
            }
        } finally {
            synchronized (this) {
                if (call.link == out && call.has(side)) {
                    calls.remove(call);
                }
                tell();
            }
        }
    }

    /** The call on the engine's link, or null. */
    private Call find(String extension, PrintWriter link) {
        for (Call call : calls) {
            if (call.link == link && call.has(extension)) {
                return call;
            }
        }
        return null;
    }

    /** Joins the picker to the call parked on the orbit; false when none is. */
    private boolean pickUp(String orbit, String picker, PrintWriter link) {
        for (Call call : calls) {
            if (orbit.equals(call.orbit)) {
                call.orbit = null;
                call.from = picker;
                call.answered = true;
                call.link = link;
                return true;
            }
        }
        return false;
    }

    /** The extension's call on the number it dialled is handed to target; false when it can't be. */
    private synchronized boolean refer(String extension, String number, String target) {
        Call call = null;
        for (Call c : calls) {
            if (c.link != null && extension.equals(c.from) && c.orbit == null && (call == null || number.equals(c.to))) {
                call = c;
            }
        }
        if (call == null || (isOrbit(target) ? parkedOn(target) != null : server.findUser(target) == null)) {
            return false;
        }
        // the other side stays, the transferring side leaves
        call.from = null;
        call.link = null;
        if (isOrbit(target)) {
            call.orbit = target;
        } else {
            call.from = call.to;
            call.to = target;
            call.answered = false;
        }
        tell();
        return true;
    }

    private synchronized boolean openDoor(String extension, String door, String secret) {
        UcServer.User user = server.findUser(extension);
        String entrance = user == null ? null : devices.entrance(user.name, door, secret);
        if (entrance != null) {
            opened.add(door + " " + entrance);
        }
        return entrance != null;
    }

    private static boolean isOrbit(String number) {
        try {
            int n = Integer.parseInt(number);
            return n >= FIRST_ORBIT && n <= LAST_ORBIT;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The number's BLF state (see the top). */
    private int state(String number) {
        if (isOrbit(number)) {
            return parkedOn(number) != null ? BUSY : IDLE;
        }
        if (server.findUser(number) == null) {
            return OFFLINE;
        }
        int state = IDLE;
        for (Call call : calls) {
            if (call.has(number)) {
                state = call.answered ? BUSY : number.equals(call.to) ? RINGING : CALLING;
            }
        }
        return state;
    }

    /** Sends each subscriber the states that changed since it was last told. */
    private void tell() {
        for (Subscriber s : subscribers) {
            List<String> numbers = s.uri == null ? s.numbers : eventLists.getOrDefault(s.uri, new ArrayList<>());
            for (String number : numbers) {
                int state = state(number);
                Integer old = s.sent.put(number, state);
                if (old != null && old == state) {
                    continue;
                }
                if (s.uri == null) {
                    s.out.println("BLF " + number + " " + state);
                } else {
                    UcServer.User user = server.findUser(number);
                    s.out.println("LIST " + number + " " + state + " " + (user == null ? number : user.displayName));
                }
            }
        }
    }
}
