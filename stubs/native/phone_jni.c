/*
 * Stand-in for libphone_jni.so, the SIP phone engine's JNI layer. It implements the native methods
 * of com.cynonex.wave.ucm.jni.PhoneJNI and com.garnelio.connect.PhoneJNI plainly: there is no SIP
 * stack and no peer behind it. It keeps the settings it is given and answers the app's commands
 * (handleGuiEvent) with the events a SIP engine raises for them, through the same Java callback,
 * guiCallBack(String, Object[]), on the thread that sent the command (PhoneJNI itself queues them
 * for its non-blocking listeners on its handler):
 *  - init and "restart_stack" account: an active account with a SIP server and user id registers
 *    at once (nvram ":492n" = "Registered", event "status" 2/account); otherwise it is unregistered
 *    ("status" 3/account). With each such report the link to the SIP server is reported too, as
 *    "sip_conn_stats" {"type":"network","acct":"n","status":"connected"|"disconnected"}.
 *    A registered account's provisioning is then raised as "gs_config" (phone_config.c).
 *    Nvram is reached through com.cynonex.wave.ucm.jni.NvramJNI.
 *  - "dial_full"/"ipcall_full"/"page": the first idle line reports "call" calling (3), ringback (12)
 *    and connected (4, msg 251 with the codec, "PCMU" or "PCMU,H.264" for video).
 *  - "acpt"/key ACPT: a ringing line connects; "endcall"/key END/"reject_ringing"/"endconf": the
 *    line goes idle (0); "change_hold"/key HOLD: connected <-> on hold (5); "transferline"/
 *    "transferline2": transferred (6), then idle; "record_start"/"record_stop": "audio_record".
 *    "presentation_on"/"presentation_off" line, share type (0 screen, 1 whiteboard, 2 document):
 *    the line's own presentation starts (2) or stops (0), raised as "presentation_switch" line,
 *    share type, state, presenter (the account's user id).
 *    "video_on"/"video_off" line: the line's video starts or stops ("call" connected, msg 251,
 *    with the codecs it now has; the server is told "VIDEO 1"/"VIDEO 0" on the line's link), and
 *    video_on is answered "video_invite_ack" line, 1 (accepted). "video_invite_res"/
 *    "open_camera_resp" line, accepted: the answer to the other side's video request; accepted,
 *    the video starts as on video_on, else the server is told "VIDEO 0". "dtmf" key, pressed: a
 *    pressed key goes to the server on the active line's link, "DTMF key".
 *    Mute and the other commands are accepted and raise nothing. BLF subscriptions ("blf_list",
 *    "blf_eventlist"), a transfer to a number ("transferline") and door stations: phone_sip.c.
 *  - A line that connects (also back from hold) has media flowing, so the media engine's report
 *    of its first RTP packet is raised too: MediaJNI.instance().avsNotifyCallBack with
 *    {"portStateNotify":{"chan_id":"line","recvRtpPacket":"1"}}, type 0, and its network status,
 *    type 3: its audio sent and received, nothing lost (no packets are carried here).
 *  - "standin_incoming" account, number, name[, GDS type]: not a real engine command; it stands for
 *    a call arriving from the network, so the first idle line reports ringing (2). Its link to the
 *    SIP server ("RING number user", below) is told when it is answered here ("ANSWER"); "BYE" on
 *    it (the caller left, or the call was answered at another login of the user's) ends the line.
 *  - A dialled call that connects is also told to the account's SIP server over a plain TCP link
 *    (the UC server stand-in's SIP side, standin/ucserver/SipSide.java): "INVITE number user".
 *    A conference room answers with the caller's channel ("CHANNEL id", raised as "channel_id"
 *    line, id), what the room supports ("FEATURE name", raised as "feature_supported" line,
 *    account, name) and its conference information whenever who is on it changes ("CEI xml",
 *    raised as "ucm_cei" line, xml), from the link's own thread; other lines are skipped.
 *    "BYE" (the room was ended for everyone) ends the line. The link is closed when the line goes
 *    idle, before its idle is raised, so nothing from the link is raised after it.
 *    The other side of a call asks for video ("VIDEO_INVITE", raised as "video_invite" line) and
 *    holds or resumes it ("HOLD 1"/"HOLD 0", raised as "remote_hold" line, 1/0) on that link too.
 * The Java classes are cached as global refs in JNI_OnLoad (FindClass there sees the app's class
 * loader); method ids are looked up on first use.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define MAX_LINES 6
#define MAX_ACCOUNTS 6

enum { ST_IDLE = 0, ST_RINGING = 2, ST_CALLING = 3, ST_CONNECTED = 4, ST_ONHOLD = 5,
       ST_TRANSFERED = 6, ST_RINGBACK = 12 };
enum { REG_REGISTERED = 2, REG_UNREGISTERED = 3 };

/* per account nvram keys: active, SIP server, user id (AccountService.ACCOUNT_NVRAM columns 0, 2, 4) */
static const char *ACCOUNT_KEYS[MAX_ACCOUNTS][3] = {
    {"271", "47", "35"}, {"401", "402", "404"}, {"501", "502", "504"},
    {"601", "602", "604"}, {"1701", "1702", "1704"}, {"1801", "1802", "1804"},
};

struct line {
    int state;
    int account;
    int video;
    long record_start;
    char number[256];
};

static struct line g_lines[MAX_LINES];
static int g_active_line;
/* each line's link to the SIP server: its socket + 1, 0 for none */
static int g_links[MAX_LINES];
/* held while a link's line is raised and while a link is closed, so nothing from a link follows its line's idle */
static pthread_mutex_t g_link_lock = PTHREAD_MUTEX_INITIALIZER;

static JavaVM *g_vm;
static jobject g_phone_obj[2];    /* the PhoneJNI objects that commands came from */

static jclass g_phone_class[2];   /* 0: wave.ucm.jni.PhoneJNI, 1: garnelio.connect.PhoneJNI */
static jmethodID g_callback[2];
static jclass g_nvram_class;
static jclass g_integer_class;
static jclass g_boolean_class;
static jclass g_object_class;
static jclass g_string_class;
static jmethodID g_integer_value_of;
static jmethodID g_integer_int_value;
static jmethodID g_boolean_value;

/* the Java object a command came from, and which PhoneJNI class it is */
struct caller {
    JNIEnv *env;
    jobject o;
    int which;
};

static jclass global_class(JNIEnv *env, const char *name)
{
    jclass c = (*env)->FindClass(env, name);
    if (c == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass g = (*env)->NewGlobalRef(env, c);
    (*env)->DeleteLocalRef(env, c);
    return g;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    g_vm = vm;
    g_integer_class = global_class(env, "java/lang/Integer");
    g_boolean_class = global_class(env, "java/lang/Boolean");
    g_object_class = global_class(env, "java/lang/Object");
    g_string_class = global_class(env, "java/lang/String");
    g_integer_value_of = (*env)->GetStaticMethodID(env, g_integer_class, "valueOf", "(I)Ljava/lang/Integer;");
    g_integer_int_value = (*env)->GetMethodID(env, g_integer_class, "intValue", "()I");
    g_boolean_value = (*env)->GetMethodID(env, g_boolean_class, "booleanValue", "()Z");
    g_phone_class[0] = global_class(env, "com/cynonex/wave/ucm/jni/PhoneJNI");
    g_phone_class[1] = global_class(env, "com/garnelio/connect/PhoneJNI");
    g_nvram_class = global_class(env, "com/cynonex/wave/ucm/jni/NvramJNI");
    return JNI_VERSION_1_6;
}

/* ---- arguments of a command: Integer, Boolean or String elements ---- */

static int arg_int(JNIEnv *env, jobjectArray args, int i, int def)
{
    if (args == NULL || i >= (*env)->GetArrayLength(env, args))
        return def;
    jobject v = (*env)->GetObjectArrayElement(env, args, i);
    int r = def;
    if (v != NULL && (*env)->IsInstanceOf(env, v, g_integer_class))
        r = (*env)->CallIntMethod(env, v, g_integer_int_value);
    else if (v != NULL && (*env)->IsInstanceOf(env, v, g_boolean_class))
        r = (*env)->CallBooleanMethod(env, v, g_boolean_value) ? 1 : 0;
    (*env)->DeleteLocalRef(env, v);
    return r;
}

static void arg_str(JNIEnv *env, jobjectArray args, int i, char *out, size_t size)
{
    out[0] = '\0';
    if (args == NULL || i >= (*env)->GetArrayLength(env, args))
        return;
    jobject v = (*env)->GetObjectArrayElement(env, args, i);
    if (v != NULL && (*env)->IsInstanceOf(env, v, g_string_class)) {
        const char *c = (*env)->GetStringUTFChars(env, v, NULL);
        snprintf(out, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, v, c);
    }
    (*env)->DeleteLocalRef(env, v);
}

/* ---- events back to Java ---- */

/* spec: 'i' an int, 's' a string; values follow in that order */
static void report(struct caller *c, const char *name, const char *spec, ...)
{
    JNIEnv *env = c->env;
    jclass cls = g_phone_class[c->which];
    /* a listener that threw has left its exception for the Java caller: raise nothing more */
    if (cls == NULL || (*env)->ExceptionCheck(env))
        return;
    if (g_callback[c->which] == NULL)
        g_callback[c->which] = (*env)->GetMethodID(env, cls, "guiCallBack", "(Ljava/lang/String;[Ljava/lang/Object;)I");
    if (g_callback[c->which] == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    int n = (int)strlen(spec);
    jobjectArray arr = (*env)->NewObjectArray(env, n, g_object_class, NULL);
    va_list ap;
    va_start(ap, spec);
    for (int i = 0; i < n; i++) {
        jobject v;
        if (spec[i] == 'i')
            v = (*env)->CallStaticObjectMethod(env, g_integer_class, g_integer_value_of, va_arg(ap, int));
        else
            v = (*env)->NewStringUTF(env, va_arg(ap, const char *));
        (*env)->SetObjectArrayElement(env, arr, i, v);
        (*env)->DeleteLocalRef(env, v);
    }
    va_end(ap);
    jstring jname = (*env)->NewStringUTF(env, name);
    (*env)->CallIntMethod(env, c->o, g_callback[c->which], jname, arr);
    (*env)->DeleteLocalRef(env, jname);
    (*env)->DeleteLocalRef(env, arr);
}

/* The media engine reports the first RTP packet of a channel once media flows on it: raised on
 * the MediaJNI instance (the one setAVSNotify registered) as avsNotifyCallBack(json, 0). */
static void media_flowing(struct caller *c, int line)
{
    JNIEnv *env = c->env;
    if ((*env)->ExceptionCheck(env))
        return;
    jclass cls = (*env)->FindClass(env, "com/cynonex/wave/ucm/jni/MediaJNI");
    jmethodID instance = cls ? (*env)->GetStaticMethodID(env, cls, "instance", "()Lcom/cynonex/wave/ucm/jni/MediaJNI;") : NULL;
    jmethodID notify = cls ? (*env)->GetMethodID(env, cls, "avsNotifyCallBack", "(Ljava/lang/String;I)I") : NULL;
    jobject media = instance ? (*env)->CallStaticObjectMethod(env, cls, instance) : NULL;
    if (media != NULL && notify != NULL && !(*env)->ExceptionCheck(env)) {
        char json[128];
        snprintf(json, sizeof(json), "{\"portStateNotify\":{\"chan_id\":\"%d\",\"recvRtpPacket\":\"1\"}}", line);
        jstring jjson = (*env)->NewStringUTF(env, json);
        (*env)->CallIntMethod(env, media, notify, jjson, 0);
        (*env)->DeleteLocalRef(env, jjson);
        /* its network status (type 3): the audio it sends and receives, none of it lost (this
         * engine carries no packets, so none goes missing) */
        char status[320];
        snprintf(status, sizeof(status), "{\"callStatus\":["
                 "{\"chan_id\":\"%d\",\"track_id\":\"audio\",\"type\":\"audio\",\"mode\":\"send\",\"lost\":\"0%%\"},"
                 "{\"chan_id\":\"%d\",\"track_id\":\"audio\",\"type\":\"audio\",\"mode\":\"recv\",\"lost\":\"0%%\"}]}",
                 line, line);
        jjson = (*env)->NewStringUTF(env, status);
        (*env)->CallIntMethod(env, media, notify, jjson, 3);
        (*env)->DeleteLocalRef(env, jjson);
    }
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, media);
    (*env)->DeleteLocalRef(env, cls);
}

static void close_link(int line);

static void line_state(struct caller *c, int line, int state, int msg, const char *content)
{
    struct line *l = &g_lines[line];
    l->state = state;
    if (state == ST_IDLE)
        close_link(line);
    report(c, "call", "iiiiss", state, line, l->account, msg, content, "");
    if (state == ST_CONNECTED)
        media_flowing(c, line);
    if (state == ST_IDLE)
        memset(l, 0, sizeof(*l));
}

/* ---- nvram, through the Java class ---- */

static void nvram_get(JNIEnv *env, const char *key, char *out, size_t size)
{
    out[0] = '\0';
    jmethodID m = (*env)->GetStaticMethodID(env, g_nvram_class, "nvramGet", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, key);
    jstring v = (*env)->CallStaticObjectMethod(env, g_nvram_class, m, k);
    if (v != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        snprintf(out, size, "%s", s);
        (*env)->ReleaseStringUTFChars(env, v, s);
        (*env)->DeleteLocalRef(env, v);
    }
    (*env)->DeleteLocalRef(env, k);
}

static void nvram_set(JNIEnv *env, const char *key, const char *value)
{
    jmethodID m = (*env)->GetStaticMethodID(env, g_nvram_class, "nvramSet", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring k = (*env)->NewStringUTF(env, key);
    jstring v = (*env)->NewStringUTF(env, value);
    (*env)->CallStaticIntMethod(env, g_nvram_class, m, k, v);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, v);
}

/* Registers the account when it is active and has a server and user; reports only a change unless always. */
static void register_account(struct caller *c, int account, int always)
{
    char active[16], server[256], user[256], key[16], old[64];
    if (g_nvram_class == NULL || account < 0 || account >= MAX_ACCOUNTS)
        return;
    nvram_get(c->env, ACCOUNT_KEYS[account][0], active, sizeof(active));
    nvram_get(c->env, ACCOUNT_KEYS[account][1], server, sizeof(server));
    nvram_get(c->env, ACCOUNT_KEYS[account][2], user, sizeof(user));
    int registered = strcmp(active, "1") == 0 && server[0] && user[0];
    snprintf(key, sizeof(key), ":492%d", account + 1);
    nvram_get(c->env, key, old, sizeof(old));
    nvram_set(c->env, key, registered ? "Registered" : "");
    if (always || registered != (strcmp(old, "Registered") == 0)) {
        report(c, "status", "ii", registered ? REG_REGISTERED : REG_UNREGISTERED, account);
        char json[96];
        snprintf(json, sizeof(json), "{\"type\":\"network\",\"acct\":\"%d\",\"status\":\"%s\"}",
                 account, registered ? "connected" : "disconnected");
        report(c, "sip_conn_stats", "s", json);
    }
}

/* ---- the link to the SIP server ---- */

struct link_reader {
    int fd;
    int line;
    int which;
};

static void end_line(struct caller *c, int line);

/* Raises what the server sends on one call's link until it is closed. */
static void *read_link(void *arg)
{
    struct link_reader r = *(struct link_reader *)arg;
    free(arg);
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK) {
        close(r.fd);
        return NULL;
    }
    struct caller c = {env, g_phone_obj[r.which], r.which};
    size_t size = 65536, used = 0;
    char *buf = malloc(size);
    ssize_t n;
    while (buf != NULL && (n = recv(r.fd, buf + used, size - used - 1, 0)) > 0) {
        used += (size_t)n;
        buf[used] = '\0';
        char *start = buf, *end;
        while ((end = strchr(start, '\n')) != NULL) {
            *end = '\0';
            c.o = g_phone_obj[r.which];
            pthread_mutex_lock(&g_link_lock);
            int current = g_links[r.line] == r.fd + 1;
            if (current && strncmp(start, "CHANNEL ", 8) == 0)
                report(&c, "channel_id", "is", r.line, start + 8);
            else if (current && strncmp(start, "FEATURE ", 8) == 0)
                report(&c, "feature_supported", "iis", r.line, g_lines[r.line].account, start + 8);
            else if (current && strncmp(start, "CEI ", 4) == 0)
                report(&c, "ucm_cei", "is", r.line, start + 4);
            else if (current && strcmp(start, "VIDEO_INVITE") == 0)
                report(&c, "video_invite", "i", r.line);
            else if (current && strncmp(start, "HOLD ", 5) == 0)
                report(&c, "remote_hold", "ii", r.line, atoi(start + 5));
            pthread_mutex_unlock(&g_link_lock);
            if (current && strcmp(start, "BYE") == 0)
                end_line(&c, r.line);
            (*env)->ExceptionClear(env);
            start = end + 1;
        }
        used -= (size_t)(start - buf);
        memmove(buf, start, used);
        if (used == size - 1 && (buf = realloc(buf, size *= 2)) == NULL)
            break;
    }
    free(buf);
    close(r.fd);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Tells the account's SIP server ("host:port" in nvram) of the line's call: verb "INVITE" for one
 * dialled, "RING" for one ringing here. */
static void open_link(struct caller *c, int line, const char *verb)
{
    char server[256], user[256], request[600];
    struct line *l = &g_lines[line];
    if (g_nvram_class == NULL || g_phone_obj[c->which] == NULL || l->account >= MAX_ACCOUNTS)
        return;
    nvram_get(c->env, ACCOUNT_KEYS[l->account][1], server, sizeof(server));
    nvram_get(c->env, ACCOUNT_KEYS[l->account][2], user, sizeof(user));
    char *port = strrchr(server, ':');
    if (port == NULL || user[0] == '\0')
        return;
    *port++ = '\0';
    struct addrinfo hints = {0}, *addr;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(server, port, &hints, &addr) != 0)
        return;
    int fd = socket(addr->ai_family, SOCK_STREAM, 0);
    if (fd < 0 || connect(fd, addr->ai_addr, addr->ai_addrlen) != 0) {
        if (fd >= 0)
            close(fd);
        freeaddrinfo(addr);
        return;
    }
    freeaddrinfo(addr);
    snprintf(request, sizeof(request), "%s %s %s\n", verb, l->number, user);
    send(fd, request, strlen(request), MSG_NOSIGNAL);
    struct link_reader *r = malloc(sizeof(*r));
    r->fd = fd;
    r->line = line;
    r->which = c->which;
    g_links[line] = fd + 1;
    pthread_t thread;
    if (pthread_create(&thread, NULL, read_link, r) != 0) {
        g_links[line] = 0;
        close(fd);
        free(r);
        return;
    }
    pthread_detach(thread);
}

/* Ends the line's call on the server: the reader sees the end and closes the socket. */
static void close_link(int line)
{
    pthread_mutex_lock(&g_link_lock);
    int fd = g_links[line] - 1;
    g_links[line] = 0;
    pthread_mutex_unlock(&g_link_lock);
    if (fd >= 0)
        shutdown(fd, SHUT_RDWR);
}

/* Sends the text to the line's SIP server over its link, if it has one. */
static void tell_link(int line, const char *text)
{
    pthread_mutex_lock(&g_link_lock);
    int fd = line >= 0 && line < MAX_LINES ? g_links[line] - 1 : -1;
    if (fd >= 0)
        send(fd, text, strlen(text), MSG_NOSIGNAL);
    pthread_mutex_unlock(&g_link_lock);
}

/* ---- the engine ---- */

static int idle_line(void)
{
    for (int i = 0; i < MAX_LINES; i++)
        if (g_lines[i].state == ST_IDLE)
            return i;
    return -1;
}

static int valid_line(int line)
{
    return line >= 0 && line < MAX_LINES && g_lines[line].state != ST_IDLE;
}

static int line_in(int state)
{
    for (int i = 0; i < MAX_LINES; i++)
        if (g_lines[i].state == state)
            return i;
    return -1;
}

static void dial(struct caller *c, int account, const char *number, int video)
{
    int line = idle_line();
    if (line < 0 || number[0] == '\0')
        return;
    struct line *l = &g_lines[line];
    l->account = account < 0 ? 0 : account;
    l->video = video;
    snprintf(l->number, sizeof(l->number), "%s", number);
    g_active_line = line;
    line_state(c, line, ST_CALLING, video, l->number);
    line_state(c, line, ST_RINGBACK, 0, l->number);
    line_state(c, line, ST_CONNECTED, 251, video ? "PCMU,H.264" : "PCMU");
    open_link(c, line, "INVITE");
}

static void incoming(struct caller *c, int account, const char *number, const char *name)
{
    int line = idle_line();
    if (line < 0)
        return;
    struct line *l = &g_lines[line];
    l->account = account < 0 ? 0 : account;
    l->state = ST_RINGING;
    snprintf(l->number, sizeof(l->number), "%s", number);
    report(c, "call", "iiiiss", ST_RINGING, line, l->account, 0, l->number, name);
    open_link(c, line, "RING");
}

static void accept_line(struct caller *c, int line)
{
    if (!valid_line(line) || g_lines[line].state != ST_RINGING)
        return;
    g_active_line = line;
    line_state(c, line, ST_CONNECTED, 251, "PCMU");
    tell_link(line, "ANSWER\n");
}

static void end_line(struct caller *c, int line)
{
    if (valid_line(line))
        line_state(c, line, ST_IDLE, 0, "");
}

static void toggle_hold(struct caller *c, int line)
{
    if (!valid_line(line))
        return;
    if (g_lines[line].state == ST_CONNECTED)
        line_state(c, line, ST_ONHOLD, 0, "");
    else if (g_lines[line].state == ST_ONHOLD)
        line_state(c, line, ST_CONNECTED, 0, "");
}

static void transfer(struct caller *c, int line)
{
    if (!valid_line(line))
        return;
    line_state(c, line, ST_TRANSFERED, 0, g_lines[line].number);
    line_state(c, line, ST_IDLE, 0, "");
}

/* The line's own video starts or stops: the server is told, the line reports the codecs it now
 * has, as after a re-INVITE, and the app's own request (ack) is answered as accepted. */
static void set_video(struct caller *c, int line, int on, int ack)
{
    if (!valid_line(line) || g_lines[line].state != ST_CONNECTED)
        return;
    g_lines[line].video = on;
    tell_link(line, on ? "VIDEO 1\n" : "VIDEO 0\n");
    line_state(c, line, ST_CONNECTED, 251, on ? "PCMU,H.264" : "PCMU");
    if (ack)
        report(c, "video_invite_ack", "ii", line, 1);
}

static void record(struct caller *c, int on)
{
    int line = valid_line(g_active_line) ? g_active_line : line_in(ST_CONNECTED);
    if (line < 0)
        return;
    long now = (long)time(NULL);
    if (on)
        g_lines[line].record_start = now;
    char json[160];
    snprintf(json, sizeof(json), "{\"line\":%d,\"status\":%d,\"startTime\":%ld,\"currentTime\":%ld}",
             line, on, g_lines[line].record_start, now);
    report(c, "audio_record", "s", json);
}

static void present(struct caller *c, int line, int type, int on)
{
    char user[256];
    if (!valid_line(line))
        return;
    nvram_get(c->env, ACCOUNT_KEYS[g_lines[line].account][2], user, sizeof(user));
    report(c, "presentation_switch", "iiis", line, type, on ? 2 : 0, user);
}

#include "phone_sip.c" /* BLF subscriptions, transfers and door stations, asked of the SIP server */
#include "phone_config.c" /* a registered account's provisioning (gs_config), asked of the SIP server */

static jint handle_event(struct caller *c, jstring jname, jobjectArray args)
{
    JNIEnv *env = c->env;
    char name[64], s1[256], s2[256];
    if (jname == NULL)
        return 0;
    /* the links raise their events on the latest object (an older one's ref is kept, not freed) */
    if (g_phone_obj[c->which] == NULL || !(*env)->IsSameObject(env, g_phone_obj[c->which], c->o))
        g_phone_obj[c->which] = (*env)->NewGlobalRef(env, c->o);
    const char *n = (*env)->GetStringUTFChars(env, jname, NULL);
    snprintf(name, sizeof(name), "%s", n);
    (*env)->ReleaseStringUTFChars(env, jname, n);

    if (strcmp(name, "restart_stack") == 0) {
        register_account(c, arg_int(env, args, 0, 0), 1);
        provision(c, arg_int(env, args, 0, 0));
    } else if (!strcmp(name, "dial_full") || !strcmp(name, "page") || !strcmp(name, "ipcall_full")) {
        arg_str(env, args, 1, s1, sizeof(s1));
        dial(c, arg_int(env, args, 0, 0), s1, arg_int(env, args, 2, 0));
    } else if (strcmp(name, "standin_incoming") == 0) {
        arg_str(env, args, 1, s1, sizeof(s1));
        arg_str(env, args, 2, s2, sizeof(s2));
        incoming(c, arg_int(env, args, 0, 0), s1, s2);
        door_calling(c, s1, arg_int(env, args, 3, -1));
    } else if (strcmp(name, "line") == 0) {
        int line = arg_int(env, args, 0, -1);
        if (line >= 0 && line < MAX_LINES)
            g_active_line = line;
    } else if (strcmp(name, "acpt") == 0) {
        accept_line(c, arg_int(env, args, 0, -1));
    } else if (!strcmp(name, "endcall") || !strcmp(name, "reject_ringing")) {
        end_line(c, arg_int(env, args, 0, -1));
    } else if (strcmp(name, "endconf") == 0) {
        for (int i = 0; i < MAX_LINES; i++)
            end_line(c, i);
    } else if (strcmp(name, "change_hold") == 0) {
        toggle_hold(c, arg_int(env, args, 0, -1));
    } else if (strcmp(name, "transferline") == 0) {
        arg_str(env, args, 1, s1, sizeof(s1));
        refer(c, arg_int(env, args, 0, -1), s1);
    } else if (strcmp(name, "external_service_control") == 0) {
        arg_str(env, args, 2, s1, sizeof(s1));
        open_door(c, arg_int(env, args, 0, -1), s1);
    } else if (strcmp(name, "blf_list") == 0) {
        arg_str(env, args, 1, s1, sizeof(s1));
        blf_list(c, arg_int(env, args, 0, 0), s1);
    } else if (strcmp(name, "blf_eventlist") == 0) {
        arg_str(env, args, 1, s1, sizeof(s1));
        blf_eventlist(c, arg_int(env, args, 0, 0), s1);
    } else if (strcmp(name, "transferline2") == 0) {
        int to = arg_int(env, args, 1, -1);
        transfer(c, arg_int(env, args, 0, -1));
        end_line(c, to);
    } else if (strcmp(name, "record_start") == 0 || strcmp(name, "record_stop") == 0) {
        record(c, strcmp(name, "record_start") == 0);
    } else if (strcmp(name, "presentation_on") == 0 || strcmp(name, "presentation_off") == 0) {
        present(c, arg_int(env, args, 0, -1), arg_int(env, args, 1, 0), strcmp(name, "presentation_on") == 0);
    } else if (strcmp(name, "video_on") == 0 || strcmp(name, "video_off") == 0) {
        set_video(c, arg_int(env, args, 0, -1), strcmp(name, "video_on") == 0, strcmp(name, "video_on") == 0);
    } else if (strcmp(name, "video_invite_res") == 0 || strcmp(name, "open_camera_resp") == 0) {
        /* the answer to the other side's video request: accepted, the line's video starts */
        int line = arg_int(env, args, 0, -1);
        if (arg_int(env, args, 1, 0))
            set_video(c, line, 1, 0);
        else
            tell_link(line, "VIDEO 0\n");
    } else if (strcmp(name, "dtmf") == 0) {
        arg_str(env, args, 0, s1, sizeof(s1));
        snprintf(s2, sizeof(s2), "DTMF %.16s\n", s1);
        if (arg_int(env, args, 1, 0))
            tell_link(valid_line(g_active_line) ? g_active_line : line_in(ST_CONNECTED), s2);
    } else if (strcmp(name, "key") == 0) {
        arg_str(env, args, 0, s1, sizeof(s1));
        int line = valid_line(g_active_line) ? g_active_line : -1;
        if (strcmp(s1, "END") == 0)
            end_line(c, line);
        else if (strcmp(s1, "HOLD") == 0)
            toggle_hold(c, line);
        else if (strcmp(s1, "ACPT") == 0 || strcmp(s1, "ACPT_AUDIO") == 0)
            accept_line(c, line_in(ST_RINGING));
    }
    return 0;
}

static int g_output_gain[2];
static jboolean g_debug;
static jboolean g_save_log;

static void set_gain(jint type, jint value)
{
    if (type >= 0 && type < 2)
        g_output_gain[type] = value;
}

static jintArray bandwidth(JNIEnv *env)
{
    /* upload, download: nothing flows through the stand-in */
    return (*env)->NewIntArray(env, 2);
}

static jstring echo(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    jstring r = (*env)->NewStringUTF(env, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* ---- com.cynonex.wave.ucm.jni.PhoneJNI ---- */

/* The engine starts with every line idle and registers the configured accounts. */
JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_init(JNIEnv *env, jobject o, jstring path, jstring product)
{
    struct caller c = {env, o, 0};
    memset(g_lines, 0, sizeof(g_lines));
    for (int i = 0; i < MAX_ACCOUNTS && !(*env)->ExceptionCheck(env); i++)
        register_account(&c, i, 0);
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_handleGuiEvent(JNIEnv *env, jobject o, jstring name, jobjectArray args)
{
    struct caller c = {env, o, 0};
    return handle_event(&c, name, args);
}

JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_sendCommand(JNIEnv *env, jobject o, jint cmd)
{
}

/* No cipher here: the text comes back as given. */
JNIEXPORT jstring JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_gui_1callback_1decrypt(JNIEnv *env, jobject o, jstring name, jint type)
{
    return echo(env, name);
}

JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_setEnableDebug(JNIEnv *env, jobject o, jboolean on)
{
    g_debug = on;
}

JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_setSaveLogEnable(JNIEnv *env, jobject o, jboolean open, jboolean useA)
{
    g_save_log = open;
}

JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_setOutputGain(JNIEnv *env, jobject o, jint type, jint value)
{
    set_gain(type, value);
}

JNIEXPORT jintArray JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_getBandwidth(JNIEnv *env, jobject o, jint chan)
{
    return bandwidth(env);
}

JNIEXPORT jboolean JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_avsNoticeEvent(JNIEnv *env, jobject o, jint chan, jstring json)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_startConferenceRingBack(JNIEnv *env, jobject o)
{
}

JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_stopConferenceRingBack(JNIEnv *env, jobject o)
{
}

JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_restartPhoneService(JNIEnv *env, jobject o)
{
}

/* ---- com.garnelio.connect.PhoneJNI ---- */

JNIEXPORT void JNICALL Java_com_garnelio_connect_PhoneJNI_init(JNIEnv *env, jobject o, jstring server, jstring mobile, jstring user, jstring psd)
{
}

JNIEXPORT void JNICALL Java_com_garnelio_connect_PhoneJNI_restartPhoneService(JNIEnv *env, jobject o)
{
}

JNIEXPORT void JNICALL Java_com_garnelio_connect_PhoneJNI_sendCommand(JNIEnv *env, jobject o, jint cmd)
{
}

JNIEXPORT void JNICALL Java_com_garnelio_connect_PhoneJNI_setSaveLogEnable(JNIEnv *env, jobject o, jboolean save)
{
    g_save_log = save;
}

JNIEXPORT void JNICALL Java_com_garnelio_connect_PhoneJNI_setOutputGain(JNIEnv *env, jobject o, jint type, jint value)
{
    set_gain(type, value);
}

JNIEXPORT jintArray JNICALL Java_com_garnelio_connect_PhoneJNI_getBandwidth(JNIEnv *env, jobject o, jint type)
{
    return bandwidth(env);
}

JNIEXPORT void JNICALL Java_com_garnelio_connect_PhoneJNI_startConferenceRingBack(JNIEnv *env, jobject o)
{
}

JNIEXPORT void JNICALL Java_com_garnelio_connect_PhoneJNI_stopConferenceRingBack(JNIEnv *env, jobject o)
{
}

JNIEXPORT jint JNICALL Java_com_garnelio_connect_PhoneJNI_handleGuiEvent(JNIEnv *env, jobject o, jstring type, jobjectArray args)
{
    struct caller c = {env, o, 1};
    return handle_event(&c, type, args);
}

JNIEXPORT jstring JNICALL Java_com_garnelio_connect_PhoneJNI_gui_1callback_1decrypt(JNIEnv *env, jobject o, jstring text, jint len)
{
    return echo(env, text);
}
