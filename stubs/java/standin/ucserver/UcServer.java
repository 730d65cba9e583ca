/*
 * Stand-in for the UC server, which can't be had here: a small in-memory server on loopback for
 * tests. One TLS port carries both the HTTP API ("/wavecgi", answered by Cgi) and the IM
 * WebSocket ("/im", answered by ImSocket), because the app builds both addresses from the same
 * server setting. The TLS key is made at start with the JDK's keytool into a temp keystore.
 * The conference rooms' SIP side (SipSide) has a plain port of its own, told to the app at login.
 */
package standin.ucserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public class UcServer {

    /** One account of the server. */
    static class User {
        final long id;
        final String name;
        /** Changed by the user's own password change. */
        volatile String password;
        final String extension;
        /** Changed by a guest's name given on the join form. */
        volatile String displayName;

        /** The directory department the user is in; 0 for none. */
        volatile long deptId;
        /** When the user last uploaded an avatar (ms, AvatarIcons); 0 for none. */
        volatile long iconTimestamp;

        /** Wrong passwords in a row, and until when (ms) the account is locked for them (Cgi). */
        int failedLogins;
        long lockedUntil;

        User(long id, String name, String password, String extension, String displayName) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.extension = extension;
            this.displayName = displayName;
        }

        /** The name as the server's contact records carry it: first name, then last name (after the first space). */
        String firstName() {
            int space = displayName.indexOf(' ');
            return space < 0 ? displayName : displayName.substring(0, space);
        }

        String lastName() {
            int space = displayName.indexOf(' ');
            return space < 0 ? "" : displayName.substring(space + 1);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, User> users = new ConcurrentHashMap<>();
    /** HTTP sessions: the session-identify cookie value to its user. */
    final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final AtomicLong nextUserId = new AtomicLong(1000);

    private Path keyDir;
    private Path trustStore;
    private String storePass;
    private SSLContext clientContext;
    private SSLServerSocket front;
    private HttpServer cgiServer;
    private Cgi cgi;
    /** The IM file service (uploads and downloads of chat files). */
    final ChatFiles chatFiles = new ChatFiles(this);
    /** The meeting notices told to the IM logins (meetings changed, rooms busy or idle). */
    final MeetingNotices meetingNotices = new MeetingNotices(this);
    private ImSocket imSocket;
    /** The rooms' members, as the SIP side knows them from the engine's calls. */
    private SipSide sipSide;
    /** The highest IM API version the IM socket reports at login (features such as favourites need 1.8). */
    double imApiVersion = 1.0;
    private ExecutorService pool;

    ImSocket imSocket() {
        return imSocket;
    }

    SipSide sipSide() {
        return sipSide;
    }

    /** A monitor (IP camera) the user may call, as the server's admin sets it up: its name and extension. After start(). */
    public void addMonitor(String user, String name, String extension) {
        cgi.devices.addMonitor(user, name, extension);
    }

    /** The extensions' calls, BLF states and parking lot (SipPhones): the other users' phones for tests. After start(). */
    public SipPhones phones() {
        return sipSide.phones;
    }

    ExecutorService pool() {
        return pool;
    }

    AvatarIcons avatarIcons() {
        return cgi.icons;
    }

    /** The HTTP API version the login answers (Cgi.API_VERSION unless a test sets a newer one). */
    volatile String apiVersion = Cgi.API_VERSION;

    /** Lets a test log in to a server of a newer HTTP API version. */
    public void setApiVersion(String version) {
        apiVersion = version;
    }

    /** Lets a test log in to a server of a newer IM API version. */
    public void setImApiVersion(double version) {
        imApiVersion = version;
    }

    public void addUser(String user, String password, String extension, String displayName) {
        users.put(user, new User(nextUserId.incrementAndGet(), user, password, extension, displayName));
    }

    /** A department of the directory: its id, its name and the department above it (0 for none). */
    static class Department {
        final long id;
        final String name;
        final long fatherId;

        Department(long id, String name, long fatherId) {
            this.id = id;
            this.name = name;
            this.fatherId = fatherId;
        }
    }

    final Map<Long, Department> departments = new ConcurrentHashMap<>();

    public void addDepartment(long id, String name, long fatherId) {
        departments.put(id, new Department(id, name, fatherId));
    }

    /** Puts the user in the department. */
    public void setDepartment(String user, long deptId) {
        users.get(user).deptId = deptId;
    }

    /** Whether the user holds an HTTP session (logged in and not logged out). */
    public boolean hasSession(String user) {
        return sessions.values().stream().anyMatch(u -> u.name.equals(user));
    }

    /** Ends the user's HTTP sessions as an expiry on the server would: later requests get -8. */
    public void expireSessions(String user) {
        sessions.values().removeIf(u -> u.name.equals(user));
    }

    /**
     * A video meeting that the user booked on the server itself (its web pages), as the app
     * lists it; times are UTC "yyyy-MM-dd HH:mm". Returns its reservation id. After start().
     */
    public String addMeeting(String user, String subject, String utcStart, String utcEnd) {
        return cgi.addMeeting(users.get(user), subject, utcStart, utcEnd);
    }

    /** An audio meeting (meetme) that the user booked on the server in the audio room of that number, as addMeeting. */
    public String addAudioMeeting(String user, String number, String subject, String utcStart, String utcEnd) {
        return cgi.addAudioMeeting(users.get(user), number, subject, utcStart, utcEnd);
    }

    /**
     * A call of the user's with number (named otherName) that ended, as the server records it,
     * with the recordings named; startSeconds is epoch seconds. The user's IM logins are told
     * (ImSocket.updateUserCDR). Returns the record's id. After start().
     */
    public long addCall(String user, String number, String otherName, boolean outgoing, boolean answered,
            long startSeconds, int seconds, String... recordings) {
        User u = users.get(user);
        long id = cgi.calls.addCall(u, number, otherName, outgoing, answered, startSeconds, seconds, recordings);
        imSocket.updateUserCDR(u, id, cgi.calls.unread(u));
        if (!outgoing && !answered) {
            CallNoticesIm.missedCall(imSocket, u, number, otherName, startSeconds);
        }
        return id;
    }

    /** How many call records the server keeps for the user (tests: what a delete left). */
    public int callCount(String user) {
        return cgi.calls.count(users.get(user));
    }

    /** An unheard voicemail message left for the user; returns its msg_id. After start(). */
    public String addVoiceMail(String user, String number, String callerName, long timeSeconds, int seconds,
            boolean urgent) {
        String id = cgi.calls.addVoiceMail(users.get(user), number, callerName, timeSeconds, seconds, urgent);
        CallNoticesIm.voiceMail(imSocket, users.get(user), number);
        return id;
    }

    /** An entry of the server's LDAP phonebook (a number and its name; none unless given). After start(). */
    public void addLdapEntry(String number, String name) {
        cgi.addLdapEntry(number, name);
    }

    /** Sets the user's VPK keys (the app's JSON list of them), as the server's own page does. After start(). */
    public void setVpkKeys(String user, String json) {
        imSocket.vpk(users.get(user), json);
    }

    /** The user's VPK keys as the server keeps them (the app's JSON list), "" for none. After start(). */
    public String vpkKeys(String user) {
        return imSocket.vpk(users.get(user), null).get("vPKContent").getAsString();
    }

    /** A video conference room set up on the server, free for instant meetings. After start(). */
    public void addRoom(String number) {
        cgi.addRoom(number);
    }

    /** An audio conference room set up on the server, free for instant meetings. After start(). */
    public void addAudioRoom(String number) {
        cgi.addAudioRoom(number);
    }

    /**
     * A physical (offline) meeting room as the server's admin sets it up: its name, building,
     * floor, seats and facilities (codes such as FACILITY_PROJECTOR). After start().
     */
    public void addPhysicalRoom(String name, String building, String floor, int seats, String... facilities) {
        cgi.addPhysicalRoom(name, building, floor, seats, facilities);
    }

    /** The user books the physical room of that name from and to those UTC times ("yyyy-MM-dd HH:mm"), as the server's own page does. */
    public void bookPhysicalRoom(String user, String room, String utcStart, String utcEnd) {
        cgi.bookPhysicalRoom(users.get(user), room, utcStart, utcEnd);
    }

    /** Sets the participants' password of a meeting added with addMeeting. */
    public void setMeetingPassword(String reservationId, String password) {
        cgi.setMeetingPassword(reservationId, password);
    }

    /** Sets the host code of a meeting added with addMeeting. */
    public void setMeetingHostCode(String reservationId, String code) {
        cgi.setMeetingHostCode(reservationId, code);
    }

    /** Invites the users of those extensions to a meeting added with addMeeting, as its creator's edit does. */
    public void inviteToMeeting(String reservationId, String... extensions) {
        cgi.inviteToMeeting(reservationId, extensions);
    }

    /** Whether the server's plan offers temporary chat links (told to the app at IM login). */
    volatile boolean liveChatPlan;

    /** Offers temporary chat links, as a server whose plan includes them. Before login. */
    public void offerLiveChat() {
        liveChatPlan = true;
    }

    /** Whether end-to-end encrypted chat is on (E2eeIm). */
    volatile boolean e2ee;

    /** Turns end-to-end encrypted chat on, as a server set so. Before login. */
    public void enableE2ee() {
        e2ee = true;
    }

    /** The key (uuid) the user registered for encrypted chat, null for none. */
    public String e2eeKey(String user) {
        return imSocket().e2ee.uuid(users.get(user).id);
    }

    /** Whether the server keeps read receipts (told to the app at IM login: who read a group message). */
    volatile boolean readReceipt;

    /** Keeps read receipts, as a server set so. Before login. */
    public void keepReadReceipts() {
        readReceipt = true;
    }

    /**
     * A web visitor starts a live chat through a user's chat link (its liveChatUuid), with a name and
     * a first message, as the link's web page does. Its session id, or -1 for an unknown link. After start().
     */
    public long startLiveChat(String liveChatUuid, String visitorName, String text) {
        return imSocket.startLiveChat(liveChatUuid, visitorName, text);
    }

    /**
     * A web visitor starts a live chat that waits for one of these agents (user names) to receive
     * it, with a name and a first message. Its session id. After start().
     */
    public long startAgentLiveChat(String visitorName, String text, String... agents) {
        List<User> members = new ArrayList<>();
        for (String agent : agents) {
            members.add(users.get(agent));
        }
        return imSocket.liveChat(7, members, randomId(), visitorName, text);
    }

    /** The visitor of a live chat writes in it again. After start(). */
    public void visitorWrites(long sessionId, String text) {
        imSocket.liveChats.post(sessionId, false, 1, text);
    }

    /** The visitor of a live chat asks for a call, as the chat's web page does. After start(). */
    public void visitorAsksCall(long sessionId) {
        imSocket.liveChats.post(sessionId, false, 20, "");
    }

    /** The live chat's robot offers the visitor these choices under its text. After start(). */
    public void robotOffers(long sessionId, String text, String... choices) {
        imSocket.liveChats.robotOffers(sessionId, text, choices);
    }

    /** The user name of who answered the visitor's call request in that live chat, or null. */
    public String visitorCallAnsweredBy(long sessionId) {
        long id = imSocket.liveChats.callAnswerer(sessionId);
        for (User u : users.values()) {
            if (u.id == id) {
                return u.name;
            }
        }
        return null;
    }

    /** The texts the visitor of a live chat has read from the users in it, oldest first. */
    public List<String> visitorReads(long sessionId) {
        return imSocket.liveChats.visitorReads(sessionId);
    }

    /**
     * A notice to the user in the broadcast assistant, as the server's administrator sends it, or
     * a plugin (with pluginData, the notice's full text). After start().
     */
    public void postNotice(String user, String from, String title, String body, String pluginData) {
        imSocket.assistants.notice(users.get(user), from, title, body, pluginData);
    }

    /** The user sends a file (file type 2 a file, 3 a picture) into the chat, as their own upload does. After start(). */
    public void sendFile(String user, long sessionId, int fileType, String fileName, byte[] data) {
        chatFiles.post(users.get(user), sessionId, fileType, fileName, data);
    }

    /** The picture becomes the user's avatar, as the user's own upload makes it. After start(). */
    public void setAvatar(String user, byte[] data) {
        cgi.icons.set(users.get(user), data);
    }

    /** The avatar picture the user last uploaded, or null. After start(). */
    public byte[] avatarOf(String user) {
        return cgi.icons.of(user);
    }

    User findUser(String nameOrExtension) {
        if (nameOrExtension == null) {
            return null;
        }
        User user = users.get(nameOrExtension);
        if (user != null) {
            return user;
        }
        for (User u : users.values()) {
            if (nameOrExtension.equals(u.extension) || nameOrExtension.equals(String.valueOf(u.id))) {
                return u;
            }
        }
        return null;
    }

    static String randomId() {
        return new BigInteger(96, RANDOM).toString(16);
    }

    public synchronized void start() throws Exception {
        // Robolectric puts Conscrypt first among the providers; the JDK's TLS (both ends here)
        // can't set up its named groups with Conscrypt's EC parameters, and fails for good once
        // it has tried. The app's HTTP and WebSocket clients are the JDK's, so it goes.
        Security.removeProvider("Conscrypt");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ucserver");
            t.setDaemon(true);
            return t;
        });
        SSLContext serverContext = makeKeys();

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        cgiServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        cgi = new Cgi(this);
        cgiServer.createContext("/", cgi);
        cgiServer.setExecutor(pool);
        cgiServer.start();
        sipSide = new SipSide(this, cgi, pool);

        imSocket = new ImSocket(this, new InetSocketAddress(loopback, 0));
        imSocket.startAndWait();

        front = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0, 50, loopback);
        pool.execute(this::acceptLoop);
    }

    public synchronized void stop() {
        try {
            if (front != null) {
                front.close();
            }
            if (cgiServer != null) {
                cgiServer.stop(0);
            }
            if (imSocket != null) {
                imSocket.stop(1000);
            }
            if (sipSide != null) {
                sipSide.stop();
            }
        } catch (IOException | InterruptedException e) {
            // stopping anyway
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        if (keyDir != null) {
            try (Stream<Path> files = Files.walk(keyDir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                // temp files only
            }
        }
    }

    /** "127.0.0.1:PORT", the form the login screen's server field takes. */
    public String address() {
        return "127.0.0.1:" + front.getLocalPort();
    }

    /**
     * Makes the JVM trust this server's certificate: the default SSLContext and HttpsURLConnection
     * factory (Volley), and the javax.net.ssl.trustStore properties, which the default
     * TrustManagerFactory reads (the IM WebSocket client and OKHttpEngine build their own contexts
     * from it). The hostname verifier accepts the loopback names, since OKHttpEngine asks the
     * default verifier directly.
     */
    public void trustIt() {
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(
                (host, session) -> "127.0.0.1".equals(host) || "localhost".equals(host));
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", storePass);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private SSLContext makeKeys() throws Exception {
        keyDir = Files.createTempDirectory("ucserver");
        storePass = randomId();
        Path keyStore = keyDir.resolve("server.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "ucserver",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", storePass, "-keypass", storePass)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IOException("keytool failed: " + output);
        }

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, storePass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, storePass.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(kmf.getKeyManagers(), null, null);

        Certificate cert = keys.getCertificate("ucserver");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ucserver", cert);
        trustStore = keyDir.resolve("trust.p12");
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            trust.store(out, storePass.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        clientContext = SSLContext.getInstance("TLS", "SunJSSE");
        clientContext.init(null, tmf.getTrustManagers(), null);
        return serverContext;
    }

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Reads the request line, then pipes the connection to the IM socket for "/im" and to the
     * HTTP API otherwise.
     */
    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n' && head.size() < 8192) {
                head.write(b);
            }
            if (b == -1) {
                return;
            }
            head.write('\n');
            String[] line = head.toString(StandardCharsets.ISO_8859_1.name()).split(" ");
            String path = line.length > 1 ? line[1] : "";
            boolean im = path.equals("/im") || path.startsWith("/im?") || path.startsWith("/im/");
            int port = im ? imSocket.getPort() : cgiServer.getAddress().getPort();
            try (Socket back = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
                back.getOutputStream().write(head.toByteArray());
                pool.execute(() -> pipe(back, c));
                pipe(c, back);
            }
        } catch (IOException e) {
            // connection ended
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }
}
