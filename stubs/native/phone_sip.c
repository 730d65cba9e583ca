/*
 * Part of the libphone_jni.so stand-in (included by phone_jni.c, whose helpers it uses): the
 * engine's BLF subscriptions, its blind transfers and door stations' calls, asked of the account's
 * SIP server (the UC server stand-in's SIP side, standin/ucserver/SipPhones.java) over plain TCP
 * links:
 *  - "blf_list" account, numbers ("a,b"; "" for none): one link an account, opened with
 *    "SUBSCRIBE user numbers"; each "BLF number status" the server sends is raised as
 *    "blf_status" account, number, status. A new list replaces the account's link.
 *  - "blf_eventlist" account, uri ("" for none): one link, opened with "SUBSCRIBE-LIST user uri";
 *    each "LIST number status name" is raised as "eventlist_status" account, uri, number, name,
 *    status.
 *  - "transferline" line, number: a line on a server call sends "REFER user linenumber number" and
 *    the server's "TRANSFER msg" answers: 0 the line is transferred (6) and goes idle, its call
 *    handed on (idle with msg 4, not the other side hanging up); otherwise it stays transferred
 *    with that msg (2: failed) while its call goes on at the server until the line ends. A line
 *    with no server call is transferred as before (transfer()).
 *  - A call that arrives from a door station ("standin_incoming" with the caller's GDS type, 0 for
 *    the maker's own door stations, as its INVITE tells it) is marked so as it rings: "gds_view"
 *    line, account, type, preview (0: none), number.
 *  - "external_service_control" line, 0, secret (the user opens a door from its call): the secret
 *    goes to the SIP server, "OPENDOOR user door secret", which opens the entrance it belongs to.
 */

#include <sys/time.h>

#define BLF_LINKS (MAX_ACCOUNTS + 1) /* one an account, and the event list's */

/* each subscription's link: its socket + 1, 0 for none (under g_link_lock) */
static int g_blf_links[BLF_LINKS];

struct blf_reader {
    int fd;
    int slot;
    int account;
    int which;
    char uri[256];
};

/* Opens a link to the account's SIP server ("host:port" in nvram) and sends the request; -1 if none. */
static int server_request(struct caller *c, int account, const char *request)
{
    char server[256];
    if (g_nvram_class == NULL || account < 0 || account >= MAX_ACCOUNTS)
        return -1;
    nvram_get(c->env, ACCOUNT_KEYS[account][1], server, sizeof(server));
    char *port = strrchr(server, ':');
    if (port == NULL)
        return -1;
    *port++ = '\0';
    struct addrinfo hints = {0}, *addr;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(server, port, &hints, &addr) != 0)
        return -1;
    int fd = socket(addr->ai_family, SOCK_STREAM, 0);
    if (fd >= 0 && connect(fd, addr->ai_addr, addr->ai_addrlen) != 0) {
        close(fd);
        fd = -1;
    }
    freeaddrinfo(addr);
    if (fd >= 0)
        send(fd, request, strlen(request), MSG_NOSIGNAL);
    return fd;
}

static void *read_blf(void *arg)
{
    struct blf_reader r = *(struct blf_reader *)arg;
    free(arg);
    JNIEnv *env;
    FILE *in = fdopen(r.fd, "r");
    if (in == NULL || (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK) {
        if (in != NULL)
            fclose(in);
        else
            close(r.fd);
        return NULL;
    }
    struct caller c = {env, g_phone_obj[r.which], r.which};
    char text[1024], number[256], name[512];
    int status;
    while (fgets(text, sizeof(text), in) != NULL) {
        text[strcspn(text, "\r\n")] = '\0';
        c.o = g_phone_obj[r.which];
        pthread_mutex_lock(&g_link_lock);
        if (g_blf_links[r.slot] == r.fd + 1) {
            name[0] = '\0';
            if (sscanf(text, "BLF %255s %d", number, &status) == 2)
                report(&c, "blf_status", "isi", r.account, number, status);
            else if (sscanf(text, "LIST %255s %d %511[^\n]", number, &status, name) >= 2)
                report(&c, "eventlist_status", "isssi", r.account, r.uri, number, name, status);
        }
        pthread_mutex_unlock(&g_link_lock);
        (*env)->ExceptionClear(env);
    }
    fclose(in);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Replaces the subscription in slot (an account's numbers, or the event list) by a new one. */
static void subscribe(struct caller *c, int slot, int account, const char *verb, const char *what)
{
    char user[256], request[1024];
    pthread_mutex_lock(&g_link_lock);
    int old = g_blf_links[slot] - 1;
    g_blf_links[slot] = 0;
    pthread_mutex_unlock(&g_link_lock);
    if (old >= 0)
        shutdown(old, SHUT_RDWR);
    if (what[0] == '\0' || account < 0 || account >= MAX_ACCOUNTS || g_phone_obj[c->which] == NULL)
        return;
    nvram_get(c->env, ACCOUNT_KEYS[account][2], user, sizeof(user));
    snprintf(request, sizeof(request), "%s %s %s\n", verb, user, what);
    int fd = server_request(c, account, request);
    if (fd < 0)
        return;
    struct blf_reader *r = malloc(sizeof(*r));
    r->fd = fd;
    r->slot = slot;
    r->account = account;
    r->which = c->which;
    snprintf(r->uri, sizeof(r->uri), "%s", what);
    pthread_mutex_lock(&g_link_lock);
    g_blf_links[slot] = fd + 1;
    pthread_mutex_unlock(&g_link_lock);
    pthread_t thread;
    if (pthread_create(&thread, NULL, read_blf, r) != 0) {
        g_blf_links[slot] = 0;
        close(fd);
        free(r);
        return;
    }
    pthread_detach(thread);
}

static void blf_list(struct caller *c, int account, const char *numbers)
{
    subscribe(c, account, account, "SUBSCRIBE", numbers);
}

static void blf_eventlist(struct caller *c, int account, const char *uri)
{
    subscribe(c, MAX_ACCOUNTS, account, "SUBSCRIBE-LIST", uri);
}

static void refer(struct caller *c, int line, const char *target)
{
    char user[256], request[800], answer[64] = "";
    if (!valid_line(line))
        return;
    struct line *l = &g_lines[line];
    nvram_get(c->env, ACCOUNT_KEYS[l->account][2], user, sizeof(user));
    snprintf(request, sizeof(request), "REFER %s %s %s\n", user, l->number, target);
    int fd = g_links[line] != 0 ? server_request(c, l->account, request) : -1;
    if (fd < 0) {
        transfer(c, line);
        return;
    }
    struct timeval wait = {5, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &wait, sizeof(wait));
    FILE *in = fdopen(fd, "r");
    if (in == NULL || fgets(answer, sizeof(answer), in) == NULL)
        snprintf(answer, sizeof(answer), "TRANSFER 2");
    if (in != NULL)
        fclose(in);
    else
        close(fd);
    int msg = strncmp(answer, "TRANSFER ", 9) == 0 ? atoi(answer + 9) : 2;
    line_state(c, line, ST_TRANSFERED, msg, l->number);
    if (msg == 0)
        line_state(c, line, ST_IDLE, 4, "");
}

/* The ringing line of a call that just arrived from number, from a door station when type >= 0. */
static void door_calling(struct caller *c, const char *number, int type)
{
    for (int i = 0; i < MAX_LINES && type >= 0; i++)
        if (g_lines[i].state == ST_RINGING && strcmp(g_lines[i].number, number) == 0) {
            report(c, "gds_view", "iiiis", i, g_lines[i].account, type, 0, number);
            return;
        }
}

static void open_door(struct caller *c, int line, const char *secret)
{
    char user[256], request[800];
    if (!valid_line(line))
        return;
    struct line *l = &g_lines[line];
    nvram_get(c->env, ACCOUNT_KEYS[l->account][2], user, sizeof(user));
    snprintf(request, sizeof(request), "OPENDOOR %s %s %s\n", user, l->number, secret);
    int fd = server_request(c, l->account, request);
    if (fd >= 0) {
        char answer[64];
        struct timeval wait = {5, 0};
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &wait, sizeof(wait));
        recv(fd, answer, sizeof(answer), 0); /* the door's answer: the request has been taken */
        close(fd);
    }
}
