/*
 * Stand-in for the UC server, which can't be had here: the "/im" WebSocket. Frames are binary
 * with the 16-byte header of BruteForceCoding (length, header length, version, operation,
 * sequence) and a {"im": {...}} JSON body. It answers the login (token, or SHA-256 of password
 * plus challenge), heartbeats, the directory and its departments, and one-to-one or group text
 * chat kept in memory, with edits, the pictures of a chat (getImageList), its files (getFileList)
 * and a search of its texts (searchChat). A meeting login (deviceType "meeting", with the "confId"
 * its conference information names) joins that conference's chat (session type 10, made by the
 * first one), which is its session list; the chat's messages reach only the meeting logins of
 * that conference. A web visitor starts a live chat (type 11) through a user's chat link
 * (startLiveChat), or one (type 7) that agents receive; LiveChatIm answers its requests, and
 * getSessionLastMsgSeq with liveChat 1 lists the user's live chats. Pins are dropped (unFixMsg, pushed to the members
 * as fixMsg is) and marked read per member (readFixMsg); each user's VPK keys are kept
 * (getVPKConfig, setVPKConfig, pushed to each of the user's logins). A call the server records
 * is told to that user's logins (updateUserCDR: the history's seq and missed calls unread). Group
 * settings, Do not disturb, chat settings by id and read status are answered by GroupsIm; further
 * requests of the chat list, the messages, saved messages and a group's or meeting's chat by
 * MessagesIm; an ended meeting's chat by ConfChatIm.
 */
package standin.ucserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

class ImSocket extends WebSocketServer {

    private static final int HEADER_LEN = 16;
    private static final int OP_HEARTBEAT = 2;
    private static final int OP_HEARTBEAT_REPLY = 3;
    static final int OP_MESSAGE = 5;
    private static final int OP_AUTH = 7;
    private static final int OP_AUTH_REPLY = 8;
    /** errorCode of a refused login and of an unsupported request. */
    static final int FAILED = 1;

    /** A chat session; type 1 is one-to-one, 2 a group. */
    static class Chat {
        final long id;
        final int type;
        String name;
        final List<UcServer.User> members;
        final List<JsonObject> messages = new ArrayList<>();
        final Map<Long, Long> readSeq = new HashMap<>();
        /** Pinned copies of messages, each with its fixMsgId and who pinned it. */
        final List<JsonObject> pinned = new ArrayList<>();
        /** The newest pin each member has seen (readFixMsg), by user id. */
        final Map<Long, Long> readPin = new HashMap<>();
        /** The conference a meeting's chat belongs to (type 10), null for other chats. */
        String conf;
        /** 1 for an encrypted chat (E2eeIm). */
        int e2ee;
        /** The polls of a meeting's chat, in the order they were made. */
        final List<Poll> polls = new ArrayList<>();
        /**
         * A web visitor's live chat (type 11, or 7 for agents): the chat link it came through, the
         * visitor, the user who received it (-1 before) and its LivechatStatus (0 not received,
         * 1 received, 3 processed).
         */
        String liveChatUuid;
        long liveChatVisitor;
        long liveChatReceiver = -1;
        int liveChatStatus;

        Chat(long id, int type, String name, List<UcServer.User> members) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.members = members;
        }
    }

    /** A poll (type 1) or questionnaire (2) of a meeting's chat: one question, its options' counts. */
    private static class Poll {
        final int id;
        final int type;
        final String subject;
        final long creator;
        final long time = System.currentTimeMillis();
        final List<String> options = new ArrayList<>();
        final List<Integer> counts = new ArrayList<>();
        final List<Long> voters = new ArrayList<>();
        int status = 1;

        Poll(int id, int type, String subject, long creator) {
            this.id = id;
            this.type = type;
            this.subject = subject;
            this.creator = creator;
        }
    }

    /** What a connection holds: its user once logged in, and the challenge it was given. */
    static class Peer {
        UcServer.User user;
        String challenge;
        /** The conference of a meeting login (deviceType "meeting"), named by its "confId". */
        String conf;
    }

    final UcServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, UcServer.User> tokens = new HashMap<>();
    final Map<Long, Chat> chats = new LinkedHashMap<>();
    /** The chat of each conference, made when its first member logs in to it. */
    private final Map<String, Chat> confChats = new HashMap<>();
    private final ContactsIm contactsIm = new ContactsIm();
    /** Each user's VPK keys, by user id (see vpk). */
    private final Map<Long, JsonObject> vpkKeys = new HashMap<>();
    final LiveChatIm liveChats = new LiveChatIm(this);
    private final UserConfigIm userConfig = new UserConfigIm(this);
    final GroupsIm groups = new GroupsIm(this);
    final E2eeIm e2ee = new E2eeIm(this);
    final AssistantsIm assistants = new AssistantsIm(this);
    long nextChatId = 1;
    private long nextMsgId = 1;
    /** The messages each merged forward holds, by "chat id:seq" of the merged message. */
    private final Map<String, List<JsonObject>> mergedMessages = new HashMap<>();
    /** Each user's favourite (saved) messages, copies with a favoriteId. */
    final Map<Long, List<JsonObject>> favorites = new HashMap<>();
    /** The chat list's, saved messages' and group meetings' requests (MessagesIm). */
    private final MessagesIm messages = new MessagesIm(this);
    private final ReactionsIm reactions = new ReactionsIm(this);
    private final TimeZonesIm timeZones = new TimeZonesIm();
    /** The users' logins on a computer (web, desktop) and their QR logins. */
    final ComputerLogins computers = new ComputerLogins(this);
    /** An ended meeting's chat: its count and its forward (ConfChatIm). */
    private final ConfChatIm confChat = new ConfChatIm(this);
    /**
     * WebSocketServer's selector thread sets a connection back to read-only once it has written
     * the queue; a frame queued by a worker thread just before that stays unsent until the next
     * write. This asks again for each connection that still holds queued frames.
     */
    private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-flush");
        t.setDaemon(true);
        return t;
    });

    ImSocket(UcServer server, InetSocketAddress address) {
        super(address);
        this.server = server;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        flusher.scheduleWithFixedDelay(() -> {
            for (WebSocket conn : getConnections()) {
                try {
                    if (conn.hasBufferedData()) {
                        onWriteDemand(conn);
                    }
                } catch (RuntimeException e) {
                    // the connection is closing
                }
            }
        }, 100, 100, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        flusher.shutdownNow();
        super.stop(timeout);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Peer());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Peer peer = conn.getAttachment();
        computers.loggedOut(conn);
        if (peer != null && peer.user != null && peer.conf == null) {
            synchronized (this) {
                userConfig.presence(peer.user, null);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        if (bytes.length < HEADER_LEN) {
            return;
        }
        ByteBuffer header = ByteBuffer.wrap(bytes);
        int headerLen = header.getShort(4);
        int op = header.getInt(8);
        String body = new String(bytes, headerLen, bytes.length - headerLen, StandardCharsets.UTF_8);
        if (op == OP_HEARTBEAT) {
            send(conn, OP_HEARTBEAT_REPLY, body);
            return;
        }
        JsonObject im;
        try {
            im = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("im");
        } catch (RuntimeException e) {
            return;
        }
        if (im == null) {
            return;
        }
        Peer peer = conn.getAttachment();
        synchronized (this) {
            if (op == OP_AUTH) {
                login(conn, peer, im);
            } else if (peer.user == null) {
                send(conn, OP_MESSAGE, wrap(answer(im, FAILED)));
            } else {
                handle(conn, peer.user, im);
            }
        }
    }

    /**
     * A known token logs in at once; otherwise the answer carries a challenge, and the client
     * sends SHA-256(password + challenge) back, as MessageManager.onLogin does.
     */
    private void login(WebSocket conn, Peer peer, JsonObject im) {
        UcServer.User user = server.findUser(text(im, "account"));
        String token = text(im, "token");
        String password = text(im, "password");
        boolean ok = false;
        if (user != null && !token.isEmpty()) {
            ok = user == tokens.get(token) || user == server.sessions.get(token);
        }
        if (!ok && user != null && peer.challenge != null && !password.isEmpty()) {
            ok = peer.challenge.equals(text(im, "challenge")) && sha256(user.password + peer.challenge).equals(password);
        }
        JsonObject reply = answer(im, ok ? 0 : FAILED);
        if (ok) {
            peer.user = user;
            if ("meeting".equals(text(im, "deviceType")) && im.has("confId")) {
                joinConf(peer, text(im, "confId"));
            }
            String newToken = UcServer.randomId();
            tokens.put(newToken, user);
            reply.addProperty("token", newToken);
            reply.addProperty("user_id", user.id);
            reply.addProperty("serverId", "standin");
            reply.addProperty("time", System.currentTimeMillis());
            reply.addProperty("enterpriseName", "");
            reply.addProperty("personalContactMax", 100);
            reply.addProperty("liveChat", server.liveChatPlan ? 1 : 0);
            reply.addProperty("readReceipt", server.readReceipt ? 1 : 0);
            e2ee.login(user, reply);
            JsonObject api = new JsonObject();
            api.addProperty("max", server.imApiVersion);
            api.addProperty("min", 1.0);
            reply.add("apiVersion", api);
            if (peer.conf == null) {
                computers.loggedIn(conn, user, im, reply);
            }
        } else if (password.isEmpty()) {
            peer.challenge = UcServer.randomId();
            reply.addProperty("challenge", peer.challenge);
        }
        send(conn, OP_AUTH_REPLY, wrap(reply));
        if (ok && peer.conf == null) {
            userConfig.presence(user, conn);
        }
    }

    private void handle(WebSocket conn, UcServer.User me, JsonObject im) {
        String action = text(im, "action");
        JsonObject reply = answer(im, 0);
        if (meeting(conn, conn.getAttachment(), im)) {
            return;
        }
        switch (action) {
            case "logout":
                tokens.values().removeIf(u -> u == me);
                break;
            case "createSession": {
                Chat chat = createChat(me, im);
                if (chat == null) {
                    reply = answer(im, FAILED);
                } else {
                    reply.addProperty("sessionId", chat.id);
                    reply.addProperty("sessionType", chat.type);
                    messages.reserved(chat, text(im, "reservationId"));
                }
                break;
            }
            case "getSessionList": {
                JsonArray list = new JsonArray();
                for (Chat chat : chatsOf(me, im)) {
                    list.add(sessionJson(chat, me));
                }
                reply.add("sessionList", list);
                break;
            }
            case "getUserGroupSessionList": {
                // The user's groups that hold every one of these users.
                List<UcServer.User> users = new ArrayList<>();
                for (JsonElement e : im.has("userId") ? im.getAsJsonArray("userId") : new JsonArray()) {
                    users.add(server.findUser(e.getAsString()));
                }
                JsonArray list = new JsonArray();
                for (Chat chat : chatsOf(me, new JsonObject())) {
                    if (chat.type == 2 && chat.members.containsAll(users)) {
                        list.add(sessionJson(chat, me));
                    }
                }
                reply.add("sessionList", list);
                break;
            }
            case "getSessionLastMsgSeq": {
                if (liveChatList(me, im, reply)) {
                    break;
                }
                JsonArray list = new JsonArray();
                for (Chat chat : chatsOf(me, im)) {
                    JsonObject last = new JsonObject();
                    last.addProperty("sessionId", chat.id);
                    last.addProperty("lastMsgSeq", chat.messages.size());
                    last.addProperty("beginSeq", chat.messages.isEmpty() ? 0 : 1);
                    last.addProperty("memberNum", chat.members.size());
                    JsonArray icons = new JsonArray(); // the members whose avatars make up the group's picture
                    for (int i = 0; i < Math.min(4, chat.members.size()); i++) {
                        icons.add(chat.members.get(i).id);
                    }
                    last.add("iconTitle", icons);
                    list.add(last);
                }
                reply.add("sessionList", list);
                break;
            }
            case "getUnreadStatus": {
                JsonArray list = new JsonArray();
                for (Chat chat : chatsOf(me, im)) {
                    long read = chat.readSeq.getOrDefault(me.id, 0L);
                    JsonObject unread = new JsonObject();
                    unread.addProperty("sessionId", chat.id);
                    unread.addProperty("unreadCount", chat.messages.size() - read);
                    unread.addProperty("lastReadSeq", read);
                    mentions(chat, me, read, unread);
                    list.add(unread);
                }
                reply.add("unreadList", list);
                break;
            }
            case "sessionRead": {
                Chat chat = memberChat(me, im);
                if (chat == null) {
                    reply = answer(im, FAILED);
                } else {
                    long seq = Math.min(chat.messages.size(), im.has("lastMsgSeq") ? im.get("lastMsgSeq").getAsLong() : 0);
                    chat.readSeq.put(me.id, Math.max(seq, chat.readSeq.getOrDefault(me.id, 0L)));
                    reply.addProperty("sessionId", chat.id);
                    if (server.readReceipt) {
                        // With read receipts kept, the other members are told how far this one read.
                        JsonObject read = new JsonObject();
                        read.addProperty("action", "sessionHasRead");
                        read.addProperty("errorCode", 0);
                        read.addProperty("sessionId", chat.id);
                        read.addProperty("lastReadSeq", chat.readSeq.get(me.id));
                        read.addProperty("from", String.valueOf(me.id));
                        push(read, peer -> peer.user != me && inChat(chat, peer));
                    }
                }
                break;
            }
            case "sendMsg":
                sendMsg(conn, me, im);
                return;
            case "updateUserTimeZone":
            case "getUserTimeZone":
                timeZones.handle(me, action, im, reply);
                break;
            case "getDeviceList":
                computers.devices(me, reply);
                break;
            case "sendEmoji":
                reply = reactions.handle(conn, me, im);
                break;
            case "inputting": {
                // The user is typing: told to the chat's other members.
                Chat chat = memberChat(me, im);
                if (chat == null) {
                    reply = answer(im, FAILED);
                    break;
                }
                JsonObject typing = new JsonObject();
                typing.addProperty("action", "inputting");
                typing.addProperty("errorCode", 0);
                typing.addProperty("sessionId", chat.id);
                push(typing, peer -> peer.user != me && inChat(chat, peer));
                reply.addProperty("sessionId", chat.id);
                break;
            }
            case "fwdSend":
                if (!forward(me, im)) {
                    reply = answer(im, FAILED);
                }
                break;
            case "getFwdMsg": {
                Chat chat = memberChat(me, im);
                List<JsonObject> held = chat == null || !im.has("fwdMsgSeq") ? null
                        : mergedMessages.get(chat.id + ":" + im.get("fwdMsgSeq").getAsLong());
                if (held == null) {
                    reply = answer(im, FAILED);
                } else {
                    // a page of msgCnt after the source seq msgSeq (0: from the first)
                    long after = im.has("msgSeq") ? im.get("msgSeq").getAsLong() : 0;
                    int count = im.has("msgCnt") ? im.get("msgCnt").getAsInt() : 20;
                    JsonArray page = new JsonArray();
                    for (JsonObject m : held) {
                        if (m.get("msgSeq").getAsLong() > after && page.size() < count) {
                            page.add(m.deepCopy());
                        }
                    }
                    reply.addProperty("sessionId", chat.id);
                    reply.add("msgList", page);
                }
                break;
            }
            case "getHistoryMsg": {
                Chat chat = memberChat(me, im);
                if (chat == null) {
                    reply = answer(im, FAILED);
                } else {
                    reply.add("msgList", history(chat, im));
                }
                break;
            }
            case "getContactList":
                reply.add("contactList", contactsIm.withFavor(me, contacts(im)));
                reply.addProperty("lastSeq", server.users.size());
                break;
            case "getContactLastSeq":
                reply.addProperty("lastSeq", server.users.size());
                break;
            case "getDepartment": {
                JsonArray list = new JsonArray();
                for (UcServer.Department d : server.departments.values()) {
                    JsonObject department = new JsonObject();
                    department.addProperty("id", d.id);
                    department.addProperty("name", d.name);
                    department.addProperty("fatherId", d.fatherId);
                    list.add(department);
                }
                reply.add("departmentList", list);
                reply.addProperty("lastSeq", server.departments.size());
                break;
            }
            case "favoriteContactUser":
            case "addPersonalContactUser":
            case "modifyPersonalContactUser":
            case "deletePersonalContactUser":
            case "getPersonalContactUser": {
                JsonObject push = contactsIm.handle(me, action, im, reply);
                send(conn, OP_MESSAGE, wrap(reply));
                for (WebSocket other : getConnections()) {
                    Peer peer = other.getAttachment();
                    if (push != null && peer != null && peer.user == me) {
                        send(other, OP_MESSAGE, wrap(push));
                    }
                }
                return;
            }
            case "delMsg":
                if (!recall(conn, me, im)) {
                    reply = answer(im, FAILED);
                    break;
                }
                return;
            case "fixMsg":
                if (!saved(me, action, im, reply)) {
                    reply = answer(im, FAILED);
                    break;
                }
                send(conn, OP_MESSAGE, wrap(reply));
                pinPush(memberChat(me, im), "fixMsg", reply.getAsJsonArray("msg"));
                return;
            case "unFixMsg":
            case "readFixMsg":
                if (!unpinOrRead(me, action, im, reply)) {
                    reply = answer(im, FAILED);
                    break;
                }
                send(conn, OP_MESSAGE, wrap(reply));
                for (JsonElement id : action.equals("unFixMsg") ? im.getAsJsonArray("fixMsgId") : new JsonArray()) {
                    pinPush(memberChat(me, im), "unFixMsg", id);
                }
                return;
            case "getVPKConfig":
            case "setVPKConfig": {
                JsonObject keys = vpk(me, action.equals("setVPKConfig") ? text(im, "VPKContent") : null);
                reply.add("vPKContent", keys.get("vPKContent"));
                reply.add("vpkSeq", keys.get("vpkSeq"));
                if (action.equals("setVPKConfig")) {
                    // the change is pushed to each of the user's logins (the sender waits for it)
                    send(conn, OP_MESSAGE, wrap(reply));
                    push(reply, peer -> peer.user == me);
                    return;
                }
                break;
            }
            case "getFixMsg":
            case "addMsgFavorite":
            case "getMsgFavoriteList":
                if (!saved(me, action, im, reply)) {
                    reply = answer(im, FAILED);
                }
                break;
            case "getUserLiveChat":
            case "setUserLiveChatEnable":
            case "createUserLiveChat":
            case "updateUserLiveChat":
                JsonObject livePush = liveChats.handle(me, action, im, reply);
                if (livePush != null) {
                    send(conn, OP_MESSAGE, wrap(reply));
                    push(livePush, peer -> peer.user == me && peer.conf == null);
                    return;
                }
                break;
            case "getUserConfig":
            case "modifyUserConfig":
            case "getExtensionStatusList":
            case "allowAppNotify":
            case "updateInActiveTimeOut":
            case "setAppNotifyDisable":
                userConfig.handle(conn, me, action, im, reply, server.users.values());
                break;
            case "resetIcon":
                server.avatarIcons().reset(me);
                break;
            case "finishLiveChat":
            case "receiveVisitor":
            case "getVisitorInfo":
            case "sendJoinConfLiveChat":
            case "answerVisitorCall":
            case "fwdLiveChat":
                reply = liveChats.session(me, action, im, reply);
                break;
            case "editMsg":
                if (!edit(conn, me, im)) {
                    reply = answer(im, FAILED);
                    break;
                }
                return;
            case "getImageList": {
                Chat chat = memberChat(me, im);
                if (chat == null) {
                    reply = answer(im, FAILED);
                } else {
                    reply.addProperty("sessionId", chat.id);
                    reply.add("imageList", images(chat, im));
                }
                break;
            }
            case "getFileList": {
                Chat chat = memberChat(me, im);
                if (chat == null) {
                    reply = answer(im, FAILED);
                } else {
                    files(chat, im, reply);
                }
                break;
            }
            case "searchChat": {
                Chat chat = memberChat(me, im);
                if (chat == null) {
                    reply = answer(im, FAILED);
                } else {
                    reply.addProperty("sessionId", chat.id);
                    reply.add("msgList", search(chat, im));
                }
                break;
            }
            case "setSessionOnTop":
                reply.add("sessionId", im.get("sessionId"));
                reply.add("status", im.get("status"));
                break;
            case "getSessionMemberInfo": {
                Chat chat = memberChat(me, im);
                if (chat == null) {
                    reply = answer(im, FAILED);
                    break;
                }
                JsonArray members = new JsonArray();
                for (UcServer.User u : chat.members) {
                    JsonObject m = new JsonObject();
                    m.addProperty("account", String.valueOf(u.id));
                    m.addProperty("extension", u.extension);
                    m.addProperty("groupOwner", u == chat.members.get(0));
                    members.add(m);
                }
                reply.addProperty("sessionId", chat.id);
                reply.add("memberList", members);
                break;
            }
            case "changeSessionName":
            case "addSessionMember":
            case "deleteSessionMember":
            case "ownerTransfer":
            case "leaveSession":
            case "deleteSession":
            case "setAllowOtherInviteGroupMember":
            case "setAllowFixMsg":
            case "sessionDoNotDisturb":
            case "getSessionInfo":
            case "getAllSessionMemberInfo":
            case "getReadStatus":
            case "isGroupOwner":
                groups.handle(conn, me, action, im);
                return;
            case "e2eeRegister":
            case "e2eeGetBundle":
                reply = e2ee.handle(me, im, reply);
                break;
            case "deleteChatWindow":
            case "forwardFileMessage":
            case "getSpecifiedMsg":
            case "deleteMsgFavorite":
            case "checkMsgViewable":
            case "modifyMsgFavoriteRemind":
            case "getMsgFavoriteRemindList":
            case "getBindConf":
            case "lockConfSession":
            case "bindConfSession":
            case "getConfSession":
            case "createConfSession":
                reply = messages.handle(conn.getAttachment(), me, im, reply);
                break;
            case "getConfChatInfo":
            case "forwardConfChat":
                reply = confChat.handle(me, im, reply);
                break;
            default:
                reply = answer(im, FAILED);
                reply.addProperty("errorInfo", "unsupported action: " + action);
                break;
        }
        send(conn, OP_MESSAGE, wrap(reply));
    }

    /**
     * The user's VPK keys (the app's JSON list of them, "vPKContent", and its "vpkSeq", raised at
     * each change): content replaces them, null leaves them.
     */
    synchronized JsonObject vpk(UcServer.User user, String content) {
        JsonObject keys = vpkKeys.computeIfAbsent(user.id, k -> {
            JsonObject none = new JsonObject();
            none.addProperty("vPKContent", "");
            none.addProperty("vpkSeq", 0);
            return none;
        });
        if (content != null) {
            keys.addProperty("vPKContent", content);
            keys.addProperty("vpkSeq", keys.get("vpkSeq").getAsLong() + 1);
        }
        return keys;
    }

    /** Tells the user's logins that their call history changed: its new seq and missed calls unread. */
    synchronized void updateUserCDR(UcServer.User user, long seq, long unread) {
        JsonObject notice = new JsonObject();
        notice.addProperty("action", "updateUserCDR");
        notice.addProperty("seq", seq);
        notice.addProperty("unread", unread);
        push(notice, peer -> peer.user == user && peer.conf == null);
    }

    /** Pushes to each login (not a meeting's) of a user who passes, but the one named "except". */
    synchronized void pushTo(JsonObject item, Predicate<UcServer.User> to, WebSocket except) {
        push(item, peer -> peer.user != null && peer.conf == null && to.test(peer.user)
                && (except == null || peer != except.getAttachment()));
    }

    /** Whether the user has a login (not a meeting's). */
    synchronized boolean online(UcServer.User user) {
        for (WebSocket conn : getConnections()) {
            Peer peer = conn.getAttachment();
            if (peer != null && peer.user == user && peer.conf == null) {
                return true;
            }
        }
        return false;
    }

    /** The user an IM token was given to at login, or null. */
    synchronized UcServer.User tokenUser(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized JsonObject postFile(UcServer.User me, long sessionId, int msgType, String fromName, String body) {
        return postFile(me, sessionId, msgType, fromName, body, 0);
    }

    /**
     * A file the user uploaded, as a message of its file type (2 file, 3 image, 8 voice) in the
     * chat: stored and pushed to the other members, and echoed to the user's own logins with the
     * upload's tid (which ends an upload still running there). Null when the user is not in that chat.
     */
    synchronized JsonObject postFile(UcServer.User me, long sessionId, int msgType, String fromName, String body, long tid) {
        Chat chat = chats.get(sessionId);
        if (chat == null || !chat.members.contains(me)) {
            return null;
        }
        JsonObject item = store(chat, String.valueOf(me.id), fromName == null ? me.displayName : fromName, msgType, body);
        chat.readSeq.put(me.id, (long) chat.messages.size());
        push(item, peer -> peer.user != me && inChat(chat, peer));
        JsonObject echo = item.deepCopy();
        echo.addProperty("tid", tid);
        push(echo, peer -> peer.user == me && inChat(chat, peer));
        return item;
    }

    /** The user's new (or reset) avatar, pushed to every login as a change of the user's directory entry. */
    synchronized void iconChanged(UcServer.User user) {
        JsonObject c = new JsonObject();
        c.addProperty("userId", user.id);
        c.addProperty("icon", user.iconTimestamp > 0 ? 1 : 0);
        c.addProperty("iconTimestamp", user.iconTimestamp);
        JsonArray changed = new JsonArray();
        changed.add(c);
        JsonObject item = new JsonObject();
        item.addProperty("action", "modifyContactUser");
        item.addProperty("errorCode", 0);
        item.add("contactList", changed);
        push(item, peer -> peer.user != null);
    }

    private long nextVisitorId = 1_000_000;

    /**
     * A web visitor starts a live chat (type 11) through a user's chat link, with a name and a first
     * message: kept, not yet received, and the message pushed to the user. Its session id, or -1
     * for a link nobody holds.
     */
    synchronized long startLiveChat(String liveChatUuid, String visitorName, String text) {
        UcServer.User owner = server.findUser(String.valueOf(liveChats.owner(liveChatUuid)));
        if (owner == null) {
            return -1;
        }
        List<UcServer.User> members = new ArrayList<>();
        members.add(owner);
        return liveChat(11, members, liveChatUuid, visitorName, text);
    }

    /**
     * A visitor's live chat of that type (11 through a user's link, 7 waiting for one of the
     * agents, its members) with its first message, pushed to the members. Its session id.
     */
    synchronized long liveChat(int type, List<UcServer.User> members, String liveChatUuid, String visitorName, String text) {
        Chat chat = new Chat(nextChatId++, type, visitorName, members);
        chat.liveChatUuid = liveChatUuid;
        chat.liveChatVisitor = nextVisitorId++;
        chats.put(chat.id, chat);
        JsonObject item = store(chat, String.valueOf(chat.liveChatVisitor), visitorName, 1, text);
        push(item, peer -> inChat(chat, peer));
        return chat.id;
    }

    /**
     * Every getSessionLastMsgSeq answer says whether the user has a processed live chat; asked
     * with liveChat 1, it lists the user's live chats as sessions (true).
     */
    private boolean liveChatList(UcServer.User me, JsonObject im, JsonObject reply) {
        JsonArray list = new JsonArray();
        boolean processed = false;
        for (Chat chat : chatsOf(me, im)) {
            if (chat.type == 7 || chat.type == 11) {
                list.add(sessionJson(chat, me));
                processed |= chat.liveChatStatus == 3;
            }
        }
        reply.addProperty("hasFinishedLiveChat", processed ? 1 : 0);
        if (!im.has("liveChat") || im.get("liveChat").getAsInt() != 1) {
            return false;
        }
        reply.add("sessionList", list);
        return true;
    }

    /** The message of the chat with this seq, or null. */
    static JsonObject message(Chat chat, long seq) {
        return chat == null || seq < 1 || seq > chat.messages.size() ? null : chat.messages.get((int) seq - 1);
    }

    /**
     * The sender recalls a message: it is marked deleted and a recall notice (type 4, sub type 7,
     * relMsgSeq naming it) goes to every connection of the members, the sender's own included.
     */
    private boolean recall(WebSocket conn, UcServer.User me, JsonObject im) {
        Chat chat = memberChat(me, im);
        JsonObject target = message(chat, im.has("msgSeq") ? im.get("msgSeq").getAsLong() : 0);
        if (target == null || !text(target, "from").equals(String.valueOf(me.id))) {
            return false;
        }
        target.addProperty("deleted", 1);
        JsonObject reply = answer(im, 0);
        reply.addProperty("sessionId", chat.id);
        send(conn, OP_MESSAGE, wrap(reply));
        JsonObject notice = target.deepCopy();
        notice.remove("deleted");
        notice.remove("relMsgInfo");
        notice.addProperty("msgType", 4);
        notice.addProperty("msgSubType", 7);
        notice.addProperty("msgId", nextMsgId++);
        notice.addProperty("msgSeq", chat.messages.size() + 1);
        notice.add("relMsgSeq", target.get("msgSeq"));
        notice.addProperty("msgBody", "");
        notice.addProperty("time", System.currentTimeMillis());
        chat.messages.add(notice);
        push(notice, peer -> inChat(chat, peer));
        return true;
    }

    /**
     * The sender edits a text message: it takes the new body, and an edit notice (type 4, sub type
     * 8, editMsgSeq naming it, the new body) goes to every connection of the members.
     */
    private boolean edit(WebSocket conn, UcServer.User me, JsonObject im) {
        Chat chat = memberChat(me, im);
        JsonObject target = message(chat, im.has("editMsgSeq") ? im.get("editMsgSeq").getAsLong() : 0);
        if (target == null || !text(target, "from").equals(String.valueOf(me.id)) || target.has("deleted")) {
            return false;
        }
        target.addProperty("msgBody", text(im, "msgBody"));
        target.addProperty("blockMsgBody", text(im, "blockMsgBody"));
        target.addProperty("edit", 1);
        JsonObject notice = target.deepCopy();
        notice.remove("relMsgInfo");
        notice.addProperty("msgType", 4);
        notice.addProperty("msgSubType", 8);
        notice.addProperty("msgId", nextMsgId++);
        notice.addProperty("msgSeq", chat.messages.size() + 1);
        notice.add("editMsgSeq", target.get("msgSeq"));
        notice.addProperty("time", System.currentTimeMillis());
        chat.messages.add(notice);
        target.add("editMsgSeq", notice.get("msgSeq"));
        JsonObject reply = answer(im, 0);
        reply.addProperty("sessionId", chat.id);
        reply.add("msgSeq", notice.get("msgSeq"));
        send(conn, OP_MESSAGE, wrap(reply));
        push(notice, peer -> inChat(chat, peer));
        return true;
    }

    /**
     * The chat's pictures (image messages not recalled), oldest first, around the one with
     * "fileId": "range" is the page size; direction 1 gives it and those before, 2 it and those
     * after, 0 up to range - 1 on each side.
     */
    private static JsonArray images(Chat chat, JsonObject im) {
        List<JsonObject> all = new ArrayList<>();
        int anchor = -1;
        long fileId = im.has("fileId") ? im.get("fileId").getAsLong() : 0;
        for (JsonObject m : chat.messages) {
            if (m.get("msgType").getAsInt() != 3 || m.has("deleted")) {
                continue;
            }
            JsonObject body;
            try {
                body = JsonParser.parseString(text(m, "msgBody")).getAsJsonObject();
            } catch (RuntimeException e) {
                continue;
            }
            JsonObject bean = new JsonObject();
            bean.add("fileId", body.get("fileId"));
            bean.add("fileName", body.get("fileName"));
            bean.add("msgSeq", m.get("msgSeq"));
            if (body.has("fileId") && body.get("fileId").getAsLong() == fileId) {
                anchor = all.size();
            }
            all.add(bean);
        }
        JsonArray list = new JsonArray();
        if (anchor < 0) {
            return list;
        }
        int range = im.has("range") ? Math.max(1, im.get("range").getAsInt()) : 5;
        int direction = im.has("direction") ? im.get("direction").getAsInt() : 0;
        int from = direction == 2 ? anchor : Math.max(0, anchor - (range - 1));
        int to = direction == 1 ? anchor + 1 : Math.min(all.size(), anchor + range);
        for (int i = from; i < to; i++) {
            list.add(all.get(i));
        }
        return list;
    }

    /**
     * The chat's files (file messages not recalled) whose name holds "keyword", ignoring case,
     * newest first: page "pageIndex" (from 1) of "pageSize", with the number of pages.
     */
    private static void files(Chat chat, JsonObject im, JsonObject reply) {
        String keyword = text(im, "keyword").toLowerCase(java.util.Locale.ROOT);
        List<JsonObject> all = new ArrayList<>();
        for (int i = chat.messages.size() - 1; i >= 0; i--) {
            JsonObject m = chat.messages.get(i);
            if (m.get("msgType").getAsInt() != 2 || m.has("deleted")) {
                continue;
            }
            JsonObject body;
            try {
                body = JsonParser.parseString(text(m, "msgBody")).getAsJsonObject();
            } catch (RuntimeException e) {
                continue;
            }
            if (!text(body, "fileName").toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                continue;
            }
            JsonObject bean = new JsonObject();
            bean.add("fileId", body.get("fileId"));
            bean.add("fileName", body.get("fileName"));
            bean.add("fileType", body.get("fileType"));
            bean.add("fileSize", body.get("filesize"));
            bean.add("createTime", m.get("time"));
            bean.add("msgSeq", m.get("msgSeq"));
            bean.addProperty("sessionId", chat.id);
            bean.add("userId", m.get("from"));
            bean.add("userName", m.get("name"));
            all.add(bean);
        }
        int size = im.has("pageSize") ? Math.max(1, im.get("pageSize").getAsInt()) : 20;
        int page = im.has("pageIndex") ? Math.max(1, im.get("pageIndex").getAsInt()) : 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i));
        }
        reply.addProperty("sessionId", chat.id);
        reply.addProperty("pageIndex", page);
        reply.addProperty("pageTotal", (all.size() + size - 1) / size);
        reply.add("fileList", list);
    }

    /**
     * Text messages (not recalled) whose body holds "keyWord", ignoring case, newest first:
     * "count" of them, before "msgSeq" when it is given (0: from the newest).
     */
    private static JsonArray search(Chat chat, JsonObject im) {
        String keyword = text(im, "keyWord").toLowerCase(java.util.Locale.ROOT);
        int count = im.has("count") ? im.get("count").getAsInt() : 20;
        long before = im.has("msgSeq") ? im.get("msgSeq").getAsLong() : 0;
        JsonArray list = new JsonArray();
        for (int i = chat.messages.size() - 1; i >= 0 && list.size() < count && !keyword.isEmpty(); i--) {
            JsonObject m = chat.messages.get(i);
            if (m.get("msgType").getAsInt() == 1 && !m.has("deleted") && (before <= 0 || m.get("msgSeq").getAsLong() < before)
                    && text(m, "msgBody").toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Pinned messages of a chat (fixMsg, getFixMsg) and the user's favourites (addMsgFavorite,
     * getMsgFavoriteList): copies of the messages named by their seqs, listed newest first; a
     * favourite with a reminder set is listed by getMsgFavoriteRemindList instead.
     */
    private boolean saved(UcServer.User me, String action, JsonObject im, JsonObject reply) {
        Chat chat = memberChat(me, im);
        boolean pin = action.equals("fixMsg") || action.equals("getFixMsg");
        List<JsonObject> list = pin ? (chat == null ? null : chat.pinned)
                : favorites.computeIfAbsent(me.id, k -> new ArrayList<>());
        if (list == null || (chat == null && !action.startsWith("get"))) {
            return false;
        }
        JsonArray result = new JsonArray();
        if (pin && action.startsWith("get")) {
            reply.add("msg", pins(list, im));
            return true;
        }
        if (action.startsWith("get")) {
            // Favourites page on from the favoriteId of the last one shown (0: the newest).
            long before = !pin && im.has("favoriteId") ? im.get("favoriteId").getAsLong() : 0;
            for (int i = list.size() - 1; i >= 0; i--) {
                if ((chat == null || list.get(i).get("sessionId").getAsLong() == chat.id)
                        && (before <= 0 || list.get(i).get("favoriteId").getAsLong() < before)
                        && !(list.get(i).has("remindStatus") && list.get(i).get("remindStatus").getAsInt() == 1)) {
                    result.add(list.get(i));
                }
            }
            reply.add("msg", result);
            return true;
        }
        JsonArray seqs = new JsonArray();
        if (pin && im.has("msg")) {
            for (JsonElement e : im.getAsJsonArray("msg")) {
                seqs.add(e.getAsJsonObject().get("msgSeq"));
            }
        } else if (im.has("msgSeq")) {
            seqs = im.getAsJsonArray("msgSeq");
        }
        for (JsonElement seq : seqs) {
            JsonObject m = message(chat, seq.getAsLong());
            if (m == null) {
                return false;
            }
            JsonObject copy = m.deepCopy();
            String key = pin ? "fixMsgId" : "favoriteId";
            copy.addProperty(key, list.isEmpty() ? 1 : list.get(list.size() - 1).get(key).getAsLong() + 1);
            copy.addProperty("userId", me.id);
            copy.addProperty("userName", pin ? text(im, "userName") : me.displayName);
            copy.addProperty("msgTime", System.currentTimeMillis());
            if (!pin && im.has("remindTs")) {
                // saved with a reminder ("Remind me later"): listed with the reminders, not the favourites
                copy.addProperty("remindTs", im.get("remindTs").getAsLong());
                copy.addProperty("remindStatus", 1);
            }
            list.add(copy);
            result.add(copy);
        }
        reply.addProperty("sessionId", chat.id);
        reply.add("msg", result);
        return true;
    }

    /**
     * A chat's pins, newest first: direction 1 gives up to "count" of those before "fixMsgId" (0:
     * from the newest), direction 0 the one with that fixMsgId.
     */
    private static JsonArray pins(List<JsonObject> pinned, JsonObject im) {
        long id = im.has("fixMsgId") ? im.get("fixMsgId").getAsLong() : 0;
        boolean older = !im.has("direction") || im.get("direction").getAsInt() == 1;
        int count = im.has("count") ? im.get("count").getAsInt() : 20;
        JsonArray result = new JsonArray();
        for (int i = pinned.size() - 1; i >= 0 && result.size() < count; i--) {
            long pinId = pinned.get(i).get("fixMsgId").getAsLong();
            if (older ? id <= 0 || pinId < id : pinId == id) {
                result.add(pinned.get(i));
            }
        }
        return result;
    }

    /**
     * Unpins (unFixMsg: the pins named by their fixMsgId leave the chat) or marks the chat's pins
     * up to readFixMsgId read by the user (readFixMsg); false for a chat the user is not in or a pin
     * it doesn't hold.
     */
    private boolean unpinOrRead(UcServer.User me, String action, JsonObject im, JsonObject reply) {
        Chat chat = memberChat(me, im);
        if (chat == null) {
            return false;
        }
        reply.addProperty("sessionId", chat.id);
        if (action.equals("readFixMsg")) {
            long read = im.has("readFixMsgId") ? im.get("readFixMsgId").getAsLong() : 0;
            chat.readPin.merge(me.id, read, Math::max);
            reply.addProperty("readFixMsgId", chat.readPin.get(me.id));
            return true;
        }
        JsonArray ids = im.has("fixMsgId") ? im.getAsJsonArray("fixMsgId") : new JsonArray();
        for (JsonElement id : ids) {
            if (!chat.pinned.removeIf(p -> p.get("fixMsgId").getAsLong() == id.getAsLong())) {
                return false;
            }
        }
        if (ids.size() > 0) {
            reply.add("fixMsgId", ids.get(ids.size() - 1));
        }
        reply.addProperty("fixMsgSize", chat.pinned.size());
        return true;
    }

    /**
     * Tells every connection of the chat's members that messages were pinned (fixMsg, with the
     * pins) or one was unpinned (unFixMsg, with its id), with the chat's count of pins.
     */
    private void pinPush(Chat chat, String action, JsonElement changed) {
        JsonObject notice = new JsonObject();
        notice.addProperty("action", action);
        notice.addProperty("errorCode", 0);
        notice.addProperty("sessionId", chat.id);
        notice.addProperty("fixMsgSize", chat.pinned.size());
        notice.add(action.equals("fixMsg") ? "msg" : "fixMsgId", changed);
        push(notice, peer -> peer.user != null && chat.members.contains(peer.user));
    }

    /** The users of "memberList" ({account}: a user id, name or extension), null for unknown ones. */
    List<UcServer.User> memberUsers(JsonObject im) {
        List<UcServer.User> users = new ArrayList<>();
        if (im.has("memberList") && im.get("memberList").isJsonArray()) {
            for (JsonElement e : im.getAsJsonArray("memberList")) {
                users.add(e.isJsonObject() ? server.findUser(text(e.getAsJsonObject(), "account")) : null);
            }
        }
        return users;
    }

    /** A one-to-one chat with the same two people is reused. */
    Chat createChat(UcServer.User me, JsonObject im) {
        List<UcServer.User> members = new ArrayList<>();
        members.add(me);
        for (UcServer.User u : memberUsers(im)) {
            if (u == null) {
                return null;
            }
            if (!members.contains(u)) {
                members.add(u);
            }
        }
        int type = im.has("sessionType") ? im.get("sessionType").getAsInt() : 1;
        if (type == 1) {
            if (members.size() != 2) {
                return null;
            }
            for (Chat chat : chats.values()) {
                if (chat.type == 1 && chat.members.containsAll(members) && chat.e2ee == E2eeIm.e2ee(im)) {
                    return chat;
                }
            }
        }
        Chat chat = new Chat(nextChatId++, type, text(im, "name"), members);
        chat.e2ee = E2eeIm.e2ee(im);
        chats.put(chat.id, chat);
        return chat;
    }

    /**
     * The newest message after the user's read seq whose mentions (atList) name the user (atType 1)
     * or everyone ("all", atType 2), as its atMsgSeq; none leaves both out.
     */
    private static void mentions(Chat chat, UcServer.User me, long read, JsonObject unread) {
        for (int seq = chat.messages.size(); seq > read; seq--) {
            JsonObject m = chat.messages.get(seq - 1);
            JsonArray at = m.has("atList") ? m.getAsJsonArray("atList") : new JsonArray();
            boolean named = at.contains(new JsonPrimitive(String.valueOf(me.id)));
            if ((named || at.contains(new JsonPrimitive("all"))) && !text(m, "from").equals(String.valueOf(me.id))) {
                unread.addProperty("atMsgSeq", seq);
                unread.addProperty("atType", named ? 1 : 2);
                return;
            }
        }
    }

    /** Stores the text, answers the sender with its seq and pushes it to the other members. */
    private void sendMsg(WebSocket conn, UcServer.User me, JsonObject im) {
        Chat chat = memberChat(me, im);
        if (chat == null) {
            send(conn, OP_MESSAGE, wrap(answer(im, FAILED)));
            return;
        }
        boolean here = !im.has("relSessionId") || im.get("relSessionId").getAsLong() == chat.id;
        JsonObject replied = here ? message(chat, im.has("relMsgSeq") ? im.get("relMsgSeq").getAsLong() : 0) : null;
        JsonObject item = store(chat, String.valueOf(me.id), im.has("fromName") ? text(im, "fromName") : me.displayName,
                im.has("msgType") ? im.get("msgType").getAsInt() : 1, text(im, "msgBody"));
        item.addProperty("blockMsgBody", text(im, "blockMsgBody"));
        if (im.has("atList")) {
            item.add("atList", im.get("atList"));
        }
        E2eeIm.carry(im, item);
        if (replied != null) {
            // A reply carries the quoted message as the app shows it: who, what, its seq and type.
            JsonObject rel = new JsonObject();
            for (String key : new String[]{"from", "name", "msgBody", "msgType"}) {
                rel.add(key.equals("msgType") ? "type" : key, replied.get(key));
            }
            rel.add("seq", replied.get("msgSeq"));
            item.add("relMsgSeq", replied.get("msgSeq"));
            item.addProperty("relSessionId", chat.id);
            item.addProperty("relMsgInfo", rel.toString());
        }
        chat.readSeq.put(me.id, (long) chat.messages.size());

        JsonObject reply = item.deepCopy();
        reply.addProperty("type", "resp");
        reply.add("tid", im.get("tid"));
        send(conn, OP_MESSAGE, wrap(reply));

        Peer sender = conn.getAttachment();
        push(item, peer -> peer != sender && inChat(chat, peer));
    }

    /**
     * Forwards messages of the user's chat one by one (fwdType 1), or merged into one message that
     * holds them (fwdType 2, read back by getFwdMsg): each, then the leave message,
     * is stored as the user's in every chat of dstSessionIdList and in the one-to-one chat with
     * each user of dstUserIdList, and pushed to those chats' members, the sender's own
     * connections included.
     */
    boolean forward(UcServer.User me, JsonObject im) {
        Chat source = memberChat(me, im);
        int fwdType = im.has("fwdType") ? im.get("fwdType").getAsInt() : 1;
        if (source == null || (fwdType != 1 && fwdType != 2)) {
            return false;
        }
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement seq : im.has("msgSeqList") ? im.getAsJsonArray("msgSeqList") : new JsonArray()) {
            JsonObject m = message(source, seq.getAsLong());
            if (m == null) {
                return false;
            }
            messages.add(m);
        }
        List<Chat> targets = new ArrayList<>();
        for (JsonElement id : im.has("dstSessionIdList") ? im.getAsJsonArray("dstSessionIdList") : new JsonArray()) {
            Chat chat = chats.get(id.getAsLong());
            if (chat == null || !chat.members.contains(me)) {
                return false;
            }
            targets.add(chat);
        }
        for (JsonElement id : im.has("dstUserIdList") ? im.getAsJsonArray("dstUserIdList") : new JsonArray()) {
            JsonObject member = new JsonObject();
            member.add("account", id);
            JsonObject single = new JsonObject();
            single.addProperty("sessionType", 1);
            single.add("memberList", new JsonArray());
            single.getAsJsonArray("memberList").add(member);
            Chat chat = createChat(me, single);
            if (chat == null) {
                return false;
            }
            targets.add(chat);
        }
        String leave = text(im, "leaveMsgBody");
        for (Chat chat : targets) {
            if (fwdType == 2) {
                forwardCopy(chat, me, 5, mergedBody(source, messages).toString());
                mergedMessages.put(chat.id + ":" + chat.messages.size(), messages);
            }
            for (JsonObject m : fwdType == 1 ? messages : new ArrayList<JsonObject>()) {
                forwardCopy(chat, me, m.get("msgType").getAsInt(), text(m, "msgBody"));
            }
            if (!leave.isEmpty()) {
                forwardCopy(chat, me, 1, leave);
            }
        }
        return true;
    }

    /**
     * A merged forward's body (fwdType 2, message type 5): the source chat's type, its name (a
     * group's) or its two users (a one-to-one chat's), and the messages it holds.
     */
    private static JsonObject mergedBody(Chat source, List<JsonObject> messages) {
        JsonObject body = new JsonObject();
        body.addProperty("sessionType", source.type);
        body.addProperty("title", source.name == null ? "" : source.name);
        if (source.type == 1 && source.members.size() == 2) {
            UcServer.User bigger = source.members.get(0).id > source.members.get(1).id ? source.members.get(0) : source.members.get(1);
            UcServer.User smaller = bigger == source.members.get(0) ? source.members.get(1) : source.members.get(0);
            body.addProperty("userIdBigger", bigger.id);
            body.addProperty("userNameBigger", bigger.displayName);
            body.addProperty("userNameSmaller", smaller.displayName);
        }
        JsonArray list = new JsonArray();
        messages.forEach(list::add);
        body.add("msgList", list);
        return body;
    }

    private void forwardCopy(Chat chat, UcServer.User me, int msgType, String body) {
        JsonObject item = store(chat, String.valueOf(me.id), me.displayName, msgType, body);
        chat.readSeq.put(me.id, (long) chat.messages.size());
        push(item, peer -> peer.user != null && chat.members.contains(peer.user));
    }

    /** msgSeq 0 asks for the newest; direction 1 reads back before msgSeq, 2 reads on from it. */
    private static JsonArray history(Chat chat, JsonObject im) {
        int count = im.has("msgCnt") ? im.get("msgCnt").getAsInt() : 20;
        long seq = im.has("msgSeq") ? im.get("msgSeq").getAsLong() : 0;
        boolean forward = im.has("direction") && im.get("direction").getAsInt() == 2;
        int size = chat.messages.size();
        int from;
        int to;
        if (seq <= 0) {
            from = Math.max(0, size - count);
            to = size;
        } else if (forward) {
            from = (int) Math.min(size, seq - 1);
            to = Math.min(size, from + count);
        } else {
            to = (int) Math.min(size, seq - 1);
            from = Math.max(0, to - count);
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(chat.messages.get(i));
        }
        return list;
    }

    /** The directory in the IMContact form; "userId" lists user ids, or "all". */
    private JsonArray contacts(JsonObject im) {
        List<String> wanted = new ArrayList<>();
        if (im.has("userId") && im.get("userId").isJsonArray()) {
            for (JsonElement e : im.getAsJsonArray("userId")) {
                wanted.add(e.getAsString());
            }
        }
        boolean all = wanted.isEmpty() || wanted.contains("all");
        JsonArray list = new JsonArray();
        for (UcServer.User u : server.users.values()) {
            if (all || wanted.contains(String.valueOf(u.id)) || wanted.contains(u.extension)) {
                JsonObject c = new JsonObject();
                c.addProperty("contact_id", u.id);
                c.addProperty("userId", u.id);
                c.addProperty("userName", u.extension);
                c.addProperty("firstName", u.firstName());
                c.addProperty("lastName", u.lastName());
                c.addProperty("enableContact", 1);
                c.addProperty("enableWave", 1);
                c.addProperty("deptId", u.deptId);
                c.addProperty("displayInDpt", 1);
                c.addProperty("icon", u.iconTimestamp > 0 ? 1 : 0);
                c.addProperty("iconTimestamp", u.iconTimestamp);
                list.add(userConfig.work(u, c));
            }
        }
        return list;
    }

    JsonObject sessionJson(Chat chat, UcServer.User me) {
        JsonObject s = new JsonObject();
        s.addProperty("sessionId", chat.id);
        s.addProperty("sessionType", chat.type);
        s.addProperty("groupName", chat.name);
        s.addProperty("e2ee", chat.e2ee);
        if (chat.type == 1) {
            UcServer.User a = chat.members.get(0);
            UcServer.User b = chat.members.get(1);
            UcServer.User small = a.id < b.id ? a : b;
            UcServer.User big = a.id < b.id ? b : a;
            s.addProperty("userIDSmaller", small.id);
            s.addProperty("userIDBigger", big.id);
            s.addProperty("userNameSmaller", small.extension);
            s.addProperty("userNameBigger", big.extension);
        }
        if (chat.type == 7 || chat.type == 11) {
            s.addProperty("liveChatUuid", chat.liveChatUuid);
            s.addProperty("liveChatVisitor", chat.liveChatVisitor);
            s.addProperty("liveChatReceiver", chat.liveChatReceiver);
            s.addProperty("liveChatStatus", chat.liveChatStatus);
        }
        groups.settings(chat, me, s);
        s.addProperty("lastMsgSeq", chat.messages.size());
        s.addProperty("lastReadMsgSeq", chat.readSeq.getOrDefault(me.id, 0L));
        s.addProperty("fixMsgSize", chat.pinned.size());
        s.addProperty("readFixMsgId", chat.readPin.getOrDefault(me.id, 0L));
        if (!chat.pinned.isEmpty()) {
            s.add("lastFixMsgId", chat.pinned.get(chat.pinned.size() - 1).get("fixMsgId"));
        }
        if (!chat.messages.isEmpty()) {
            JsonObject last = chat.messages.get(chat.messages.size() - 1);
            s.addProperty("lastMsgBody", text(last, "msgBody"));
            s.addProperty("lastMsgCreateTime", last.get("time").getAsLong());
            s.addProperty("lastMsgID", last.get("msgId").getAsLong());
            s.addProperty("lastMsgFrom", Long.parseLong(text(last, "from")));
            s.addProperty("lastMsgName", text(last, "name"));
            s.addProperty("lastMsgType", last.get("msgType").getAsInt());
            s.add("lastMsgSubType", last.get("msgSubType"));
            if (last.has("uuid")) {
                s.add("lastMsgUuid", last.get("uuid")); // an encrypted message's sender key
            }
        }
        return s;
    }

    /** The user's chats named by the "sessionId" array, or all of them for "all". */
    List<Chat> chatsOf(UcServer.User me, JsonObject im) {
        List<String> ids = new ArrayList<>();
        if (im.has("sessionId") && im.get("sessionId").isJsonArray()) {
            for (JsonElement e : im.getAsJsonArray("sessionId")) {
                ids.add(e.getAsString());
            }
        }
        boolean all = ids.isEmpty() || ids.contains("all");
        List<Chat> result = new ArrayList<>();
        for (Chat chat : chats.values()) {
            if (chat.conf == null && chat.members.contains(me) && (all || ids.contains(String.valueOf(chat.id)))
                    && messages.listed(chat, me)) {
                result.add(chat);
            }
        }
        return result;
    }

    /** A meeting login joins its conference's chat, which is made by the first one. */
    private void joinConf(Peer peer, String conf) {
        Chat chat = confChats.get(conf);
        if (chat == null) {
            chat = new Chat(nextChatId++, 10, "", new ArrayList<>());
            chat.conf = conf;
            chats.put(chat.id, chat);
            confChats.put(conf, chat);
        }
        if (!chat.members.contains(peer.user)) {
            chat.members.add(peer.user);
        }
        peer.conf = conf;
    }

    /**
     * The requests of a meeting login that concern its conference: its session list is the
     * conference's chat alone. False for the rest, which are answered as for any login.
     */
    private boolean meeting(WebSocket conn, Peer peer, JsonObject im) {
        Chat chat = peer.conf == null ? null : confChats.get(peer.conf);
        if (chat == null) {
            return false;
        }
        JsonObject reply = answer(im, 0);
        switch (text(im, "action")) {
            case "getSessionList":
                reply.add("sessionList", pollStat(chat, sessionJson(chat, peer.user)));
                break;
            case "getPollList": {
                JsonArray list = new JsonArray();
                for (Poll poll : chat.polls) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", poll.id);
                    p.addProperty("pollType", poll.type);
                    p.addProperty("polled", poll.voters.contains(peer.user.id) ? 1 : 0);
                    p.addProperty("publishTime", poll.time);
                    p.addProperty("status", poll.status);
                    p.addProperty("subject", poll.subject);
                    p.addProperty("userId", poll.creator);
                    list.add(p);
                }
                reply.addProperty("sessionId", chat.id);
                reply.add("polls", list);
                break;
            }
            case "createPoll":
            case "submitPoll":
            case "endPoll":
                if (!poll(chat, peer.user, im, reply)) {
                    reply = answer(im, FAILED);
                }
                break;
            default:
                return false;
        }
        send(conn, OP_MESSAGE, wrap(reply));
        return true;
    }

    /**
     * The requests of the poll page (it logs in as the user's meeting device): createPoll (subject,
     * pollType, "options") posts the poll to the chat as a message of type 13 (14 a questionnaire);
     * submitPoll (pollId, "answer": the option's index) counts a vote once per user; endPoll, by
     * its creator, posts the result as type 15 (16). Each change tells the chat's meeting logins
     * of its polls' state (updatePollStat).
     */
    private boolean poll(Chat chat, UcServer.User me, JsonObject im, JsonObject reply) {
        String action = text(im, "action");
        Poll poll = null;
        for (Poll p : chat.polls) {
            if (im.has("pollId") && p.id == im.get("pollId").getAsInt()) {
                poll = p;
            }
        }
        if ("createPoll".equals(action) && im.has("options")) {
            poll = new Poll(chat.polls.size() + 1, im.has("pollType") ? im.get("pollType").getAsInt() : 1,
                    text(im, "subject"), me.id);
            for (JsonElement option : im.getAsJsonArray("options")) {
                poll.options.add(option.getAsString());
                poll.counts.add(0);
            }
            chat.polls.add(poll);
        } else if ("submitPoll".equals(action) && poll != null && poll.status == 1 && !poll.voters.contains(me.id)
                && im.has("answer") && im.get("answer").getAsInt() < poll.options.size()) {
            int answer = im.get("answer").getAsInt();
            poll.counts.set(answer, poll.counts.get(answer) + 1);
            poll.voters.add(me.id);
            reply.addProperty("pollId", poll.id);
            return true;
        } else if ("endPoll".equals(action) && poll != null && poll.status == 1 && poll.creator == me.id) {
            poll.status = 2;
        } else {
            return false;
        }
        reply.addProperty("pollId", poll.id);
        JsonArray answers = new JsonArray();
        for (int i = 0; i < poll.options.size(); i++) {
            JsonObject answer = new JsonObject();
            answer.addProperty("content", poll.options.get(i));
            answer.addProperty("count", poll.status == 2 ? poll.counts.get(i) : 0);
            answers.add(answer);
        }
        JsonObject question = new JsonObject();
        question.addProperty("content", poll.subject);
        question.add("answerOptions", answers);
        JsonObject body = new JsonObject();
        body.addProperty("pollId", poll.id);
        body.addProperty("pollType", poll.type);
        body.addProperty("subject", poll.subject);
        body.addProperty("allowView", 1);
        body.add("questions", new JsonArray());
        body.getAsJsonArray("questions").add(question);
        JsonObject stat = answer(im, 0);
        stat.addProperty("action", "updatePollStat");
        stat.addProperty("type", "push");
        stat.add("sessionList", pollStat(chat, new JsonObject()));
        post(chat, me, (poll.type == 2 ? 14 : 13) + (poll.status == 2 ? 2 : 0), body.toString(), stat);
        return true;
    }

    /** The chat's entry with its polls' state: pollStat (questionnaireStat) 1 while one is open. */
    private static JsonArray pollStat(Chat chat, JsonObject entry) {
        int[] open = new int[3];
        for (Poll poll : chat.polls) {
            open[poll.type] += poll.status == 1 ? 1 : 0;
        }
        entry.addProperty("sessionId", chat.id);
        entry.addProperty("pollStat", open[1] > 0 ? 1 : 0);
        entry.addProperty("questionnaireStat", open[2] > 0 ? 1 : 0);
        JsonArray list = new JsonArray();
        list.add(entry);
        return list;
    }

    /** A message from me in a meeting's chat, with what goes before it, to each of its meeting logins. */
    private void post(Chat chat, UcServer.User me, int msgType, String body, JsonObject before) {
        JsonObject item = store(chat, String.valueOf(me.id), me.displayName, msgType, body);
        push(before, peer -> chat.conf.equals(peer.conf));
        push(item, peer -> chat.conf.equals(peer.conf));
    }

    /** A message from one sender (a user's id, or a visitor's) as the chat's next, stored in it. */
    JsonObject store(Chat chat, String from, String name, int msgType, String body) {
        JsonObject item = new JsonObject();
        item.addProperty("action", "sendMsg");
        item.addProperty("errorCode", 0);
        item.addProperty("msgType", msgType);
        item.addProperty("msgSubType", msgType);
        item.addProperty("from", from);
        item.addProperty("name", name);
        item.addProperty("msgId", nextMsgId++);
        item.addProperty("sessionId", chat.id);
        item.addProperty("sessionType", chat.type);
        item.addProperty("msgSeq", chat.messages.size() + 1);
        item.addProperty("msgBody", body);
        item.addProperty("time", System.currentTimeMillis());
        chat.messages.add(item);
        return item;
    }

    /** Pushes a copy of the message to each connection whose login passes. */
    void push(JsonObject item, Predicate<Peer> to) {
        JsonObject push = item.deepCopy();
        push.addProperty("type", "push");
        for (WebSocket other : getConnections()) {
            Peer peer = other.getAttachment();
            if (peer != null && to.test(peer)) {
                send(other, OP_MESSAGE, wrap(push));
            }
        }
    }

    /** A login of one of the chat's members, on the same side (its meeting, or none) as the chat. */
    static boolean inChat(Chat chat, Peer peer) {
        return peer.user != null && chat.members.contains(peer.user) && Objects.equals(chat.conf, peer.conf);
    }

    Chat memberChat(UcServer.User me, JsonObject im) {
        Chat chat = im.has("sessionId") && im.get("sessionId").isJsonPrimitive()
                ? chats.get(im.get("sessionId").getAsLong()) : null;
        return chat != null && chat.members.contains(me) ? chat : null;
    }

    static JsonObject answer(JsonObject im, int errorCode) {
        JsonObject reply = new JsonObject();
        reply.addProperty("action", text(im, "action"));
        reply.addProperty("type", "resp");
        reply.add("tid", im.has("tid") ? im.get("tid") : null);
        reply.addProperty("errorCode", errorCode);
        return reply;
    }

    static String wrap(JsonObject inner) {
        JsonObject outer = new JsonObject();
        outer.add("im", inner);
        return outer.toString();
    }

    static void send(WebSocket conn, int op, String body) {
        if (!conn.isOpen()) {
            return;
        }
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(HEADER_LEN + data.length);
        frame.putInt(HEADER_LEN + data.length);
        frame.putShort((short) HEADER_LEN);
        frame.putShort((short) 1);
        frame.putInt(op);
        frame.putInt(1);
        frame.put(data);
        try {
            conn.send(frame.array());
        } catch (WebsocketNotConnectedException e) {
            // it closed meanwhile: a closed connection gets nothing
        }
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
