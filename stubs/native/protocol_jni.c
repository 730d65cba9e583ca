/*
 * Stand-in for libprotocol_jni.so, the end-to-end encryption layer (Signal protocol) behind
 * com.cynonex.protacol.signal.SignalJNI. It applies no cipher: messages and files pass through
 * unchanged (files are copied to the destination), imported bundles are kept and read back, and
 * UUIDs are fresh random ones from the kernel. This machine's own identity is made once, on first
 * need (createLocalBundle makes a new one), from /dev/urandom and kept for the process: its bundle is
 * "uuid registrationId deviceId identityKey signedPreKey" (keys in hex; the key dialog shows the
 * fields from the fourth on). exportBundle gives it for a user with no imported bundle, getBundle
 * for its uuid.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct bundle {
    char *name;
    char *user;
    struct bundle *next;
};

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static struct bundle *g_bundles;
static char g_local_uuid[64];
static char *g_local;   /* this machine's bundle, or NULL before it is made */

static char *utf(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jstring echo(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    char *c = utf(env, s);
    jstring r = (*env)->NewStringUTF(env, c);
    free(c);
    return r;
}

static int copy_file(JNIEnv *env, jstring src, jstring dest)
{
    char *s = utf(env, src);
    char *d = utf(env, dest);
    int r = -1;
    FILE *in = s ? fopen(s, "rb") : NULL;
    FILE *out = (in && d) ? fopen(d, "wb") : NULL;
    if (in && out) {
        char buf[65536];
        size_t n;
        r = 0;
        while ((n = fread(buf, 1, sizeof(buf), in)) > 0)
            if (fwrite(buf, 1, n, out) != n) {
                r = -1;
                break;
            }
        if (ferror(in))
            r = -1;
    }
    if (out && fclose(out) != 0)
        r = -1;
    if (in)
        fclose(in);
    free(s);
    free(d);
    return r;
}

static void clear_bundles(void)
{
    while (g_bundles) {
        struct bundle *b = g_bundles;
        g_bundles = b->next;
        free(b->name);
        free(b->user);
        free(b);
    }
}

JNIEXPORT jint JNICALL Java_com_cynonex_protacol_signal_SignalJNI_init(JNIEnv *env, jobject o, jstring userInfo)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cynonex_protacol_signal_SignalJNI_exit(JNIEnv *env, jobject o)
{
    pthread_mutex_lock(&g_lock);
    clear_bundles();
    pthread_mutex_unlock(&g_lock);
}

static void make_uuid(char *uuid, size_t size);

/* n bytes from /dev/urandom; 0 when all were read. */
static int random_bytes(unsigned char *b, size_t n)
{
    FILE *f = fopen("/dev/urandom", "rb");
    size_t got = f ? fread(b, 1, n, f) : 0;
    if (f)
        fclose(f);
    return got == n ? 0 : -1;
}

static void hex(char *out, const unsigned char *b, size_t n)
{
    for (size_t i = 0; i < n; i++)
        sprintf(out + 2 * i, "%02x", b[i]);
}

/* A new identity for this machine: registration id and keys from /dev/urandom. Call with g_lock held. */
static int make_local(void)
{
    unsigned char r[2 + 32 + 32];
    char identity[65], signed_pre[65];
    if (random_bytes(r, sizeof(r)) != 0)
        return -1;
    char uuid[64];
    make_uuid(uuid, sizeof(uuid));
    hex(identity, r + 2, 32);
    hex(signed_pre, r + 34, 32);
    size_t size = strlen(uuid) + sizeof(identity) + sizeof(signed_pre) + 16;
    char *b = malloc(size);
    if (!b)
        return -1;
    snprintf(b, size, "%s %d 1 %s %s", uuid, 1 + ((r[0] << 8 | r[1]) & 0x3fff), identity, signed_pre);
    free(g_local);
    g_local = b;
    snprintf(g_local_uuid, sizeof(g_local_uuid), "%s", uuid);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_createLocalBundle(JNIEnv *env, jobject o, jstring user, jstring host)
{
    pthread_mutex_lock(&g_lock);
    jstring r = (*env)->NewStringUTF(env, make_local() == 0 ? g_local : "");
    pthread_mutex_unlock(&g_lock);
    return r;
}

static jstring lookup(JNIEnv *env, jstring key, int by_user)
{
    char *k = utf(env, key);
    char *found = NULL;
    pthread_mutex_lock(&g_lock);
    for (struct bundle *b = g_bundles; k && b; b = b->next)
        if (strcmp(by_user ? b->user : b->name, k) == 0) {
            found = strdup(b->name);
            break;
        }
    /* no imported bundle: this machine's own, for any user or for its uuid */
    if (!found && k && (by_user || (g_local && strcmp(k, g_local_uuid) == 0)) && (g_local || make_local() == 0))
        found = strdup(g_local);
    pthread_mutex_unlock(&g_lock);
    jstring r = (*env)->NewStringUTF(env, found ? found : "");
    free(found);
    free(k);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_exportBundle(JNIEnv *env, jobject o, jstring userId)
{
    return lookup(env, userId, 1);
}

JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_getBundle(JNIEnv *env, jobject o, jstring name)
{
    return lookup(env, name, 0);
}

JNIEXPORT jint JNICALL Java_com_cynonex_protacol_signal_SignalJNI_importBundle(JNIEnv *env, jobject o, jstring bundle, jstring userId)
{
    char *name = utf(env, bundle);
    char *user = utf(env, userId);
    if (!name) {
        free(user);
        return -1;
    }
    struct bundle *b = calloc(1, sizeof(*b));
    if (!b) {
        free(name);
        free(user);
        return -1;
    }
    b->name = name;
    b->user = user ? user : strdup("");
    pthread_mutex_lock(&g_lock);
    b->next = g_bundles;
    g_bundles = b;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_encodeMsg(JNIEnv *env, jobject o, jstring msg, jstring userId, jstring receiverId)
{
    return echo(env, msg);
}

JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_decodeMsg(JNIEnv *env, jobject o, jstring msg, jstring userId)
{
    return echo(env, msg);
}

JNIEXPORT jint JNICALL Java_com_cynonex_protacol_signal_SignalJNI_encodeFile(JNIEnv *env, jobject o, jstring src, jstring dest, jstring userId)
{
    return copy_file(env, src, dest);
}

JNIEXPORT jint JNICALL Java_com_cynonex_protacol_signal_SignalJNI_decodeFile(JNIEnv *env, jobject o, jstring src, jstring dest, jstring userId)
{
    return copy_file(env, src, dest);
}

static void make_uuid(char *uuid, size_t size)
{
    uuid[0] = 0;
    FILE *f = fopen("/proc/sys/kernel/random/uuid", "r");
    if (f) {
        if (fgets(uuid, (int)size, f))
            uuid[strcspn(uuid, "\n")] = 0;
        fclose(f);
    }
    if (!uuid[0]) {
        unsigned char b[16];
        if (random_bytes(b, sizeof(b)) != 0)
            memset(b, 0, sizeof(b));
        b[6] = (b[6] & 0x0f) | 0x40;
        b[8] = (b[8] & 0x3f) | 0x80;
        snprintf(uuid, size,
                 "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                 b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7],
                 b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]);
    }
}

JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_getGenerateUUID(JNIEnv *env, jobject o)
{
    char uuid[64];
    make_uuid(uuid, sizeof(uuid));
    return (*env)->NewStringUTF(env, uuid);
}

JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_getUUIDFromQR(JNIEnv *env, jobject o, jstring qr)
{
    return echo(env, qr);
}
