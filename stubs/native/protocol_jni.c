/*
 * Stand-in for libprotocol_jni.so, the end-to-end encryption layer (Signal protocol) behind
 * com.cynonex.protacol.signal.SignalJNI. Each identity (made by createLocalBundle, or imported
 * from a key exported on another device) has a uuid, a registration id and a key pair of a small
 * Diffie-Hellman group (modulo the prime 2^61-1; a stand-in, not strong). Its public bundle
 * (getBundle, what the server is given) is "uuid registrationId deviceId publicKey" and its key
 * (exportBundle, what a device exports for another of the user's devices) adds the private key
 * (keys in hex; the key dialog shows the fields from the fourth on). encodeMsg(text, sender uuid,
 * receiver's bundle) ciphers the text with ChaCha20 under the secret the two keys share and gives
 * "e2ee1:senderKey:receiverKey:nonce:cipher" (hex); decodeMsg deciphers it with the identity of the
 * uuid given, sender or receiver alike, or gives "" when that identity is not of the message.
 * Identities are held for the process. Files are copied as they are. UUIDs are fresh random ones
 * from the kernel.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct identity {
    char uuid[64];
    int reg;
    uint64_t pub;
    uint64_t priv;   /* 0: a bundle without its private key */
    struct identity *next;
};

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static struct identity *g_ids;
static struct identity *g_local;   /* the identity made last, or NULL */

static const uint64_t P = 0x1fffffffffffffffULL;   /* 2^61 - 1 */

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

static uint64_t mulmod(uint64_t a, uint64_t b)
{
    unsigned __int128 m = (unsigned __int128)a * b;
    uint64_t r = (uint64_t)(m & P) + (uint64_t)(m >> 61);
    return r >= P ? r - P : r;
}

static uint64_t powmod(uint64_t b, uint64_t e)
{
    uint64_t r = 1;
    for (b %= P; e; e >>= 1, b = mulmod(b, b))
        if (e & 1)
            r = mulmod(r, b);
    return r;
}

JNIEXPORT jint JNICALL Java_com_cynonex_protacol_signal_SignalJNI_init(JNIEnv *env, jobject o, jstring userInfo)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cynonex_protacol_signal_SignalJNI_exit(JNIEnv *env, jobject o)
{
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

static struct identity *find(const char *uuid)
{
    for (struct identity *i = g_ids; uuid && i; i = i->next)
        if (strcmp(i->uuid, uuid) == 0)
            return i;
    return NULL;
}

static struct identity *add(const char *uuid, int reg, uint64_t pub, uint64_t priv)
{
    struct identity *i = find(uuid);
    if (!i) {
        i = calloc(1, sizeof(*i));
        if (!i)
            return NULL;
        snprintf(i->uuid, sizeof(i->uuid), "%s", uuid);
        i->next = g_ids;
        g_ids = i;
    }
    i->reg = reg;
    i->pub = pub;
    if (priv)
        i->priv = priv;
    return i;
}

/* A new identity: registration id and private key from /dev/urandom. Call with g_lock held. */
static struct identity *make_local(void)
{
    unsigned char r[10];
    char uuid[64];
    if (random_bytes(r, sizeof(r)) != 0)
        return NULL;
    uint64_t priv = 0;
    memcpy(&priv, r + 2, 8);
    priv = 2 + priv % (P - 3);
    make_uuid(uuid, sizeof(uuid));
    struct identity *i = add(uuid, 1 + ((r[0] << 8 | r[1]) & 0x3fff), powmod(3, priv), priv);
    if (i)
        g_local = i;
    return i;
}

static jstring bundle(JNIEnv *env, struct identity *i, int with_private)
{
    char b[160] = "";
    if (i && with_private)
        snprintf(b, sizeof(b), "%s %d 1 %016llx %016llx", i->uuid, i->reg,
                 (unsigned long long)i->pub, (unsigned long long)i->priv);
    else if (i)
        snprintf(b, sizeof(b), "%s %d 1 %016llx", i->uuid, i->reg, (unsigned long long)i->pub);
    return (*env)->NewStringUTF(env, b);
}

JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_createLocalBundle(JNIEnv *env, jobject o, jstring user, jstring host)
{
    pthread_mutex_lock(&g_lock);
    jstring r = bundle(env, make_local(), 0);
    pthread_mutex_unlock(&g_lock);
    return r;
}

/* The key of the uuid's identity; an unknown uuid gives this machine's own, made on first need. */
JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_exportBundle(JNIEnv *env, jobject o, jstring userId)
{
    char *k = utf(env, userId);
    pthread_mutex_lock(&g_lock);
    struct identity *i = find(k);
    if (!i || !i->priv)
        i = g_local ? g_local : make_local();
    jstring r = bundle(env, i, 1);
    pthread_mutex_unlock(&g_lock);
    free(k);
    return r;
}

/* The public bundle of the uuid's identity, or "" when none is held. */
JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_getBundle(JNIEnv *env, jobject o, jstring name)
{
    char *k = utf(env, name);
    pthread_mutex_lock(&g_lock);
    jstring r = bundle(env, find(k), 0);
    pthread_mutex_unlock(&g_lock);
    free(k);
    return r;
}

/* Holds the identity of a bundle or key ("uuid reg device public [private]"); -1 if it is none. */
static int parse(const char *b, char *uuid, int *reg, uint64_t *pub, uint64_t *priv)
{
    unsigned long long pu = 0, pr = 0;
    int dev, n = b ? sscanf(b, "%63s %d %d %llx %llx", uuid, reg, &dev, &pu, &pr) : 0;
    *pub = pu;
    *priv = n == 5 ? pr : 0;
    return n >= 4 && pu > 1 && pu < P ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cynonex_protacol_signal_SignalJNI_importBundle(JNIEnv *env, jobject o, jstring key, jstring userId)
{
    char *b = utf(env, key);
    char uuid[64];
    int reg, r = -1;
    uint64_t pub, priv;
    if (parse(b, uuid, &reg, &pub, &priv) == 0 && (!priv || powmod(3, priv) == pub)) {
        pthread_mutex_lock(&g_lock);
        r = add(uuid, reg, pub, priv) ? 0 : -1;
        pthread_mutex_unlock(&g_lock);
    }
    free(b);
    return r;
}

/* ---- ChaCha20 (RFC 8439) */

#define ROTL(a, b) (((a) << (b)) | ((a) >> (32 - (b))))
#define QR(a, b, c, d) (a += b, d ^= a, d = ROTL(d, 16), c += d, b ^= c, b = ROTL(b, 12), \
                        a += b, d ^= a, d = ROTL(d, 8), c += d, b ^= c, b = ROTL(b, 7))

static void chacha_block(const uint32_t key[8], uint32_t counter, const uint32_t nonce[3], uint8_t out[64])
{
    uint32_t in[16] = {0x61707865, 0x3320646e, 0x79622d32, 0x6b206574};
    memcpy(in + 4, key, 32);
    in[12] = counter;
    memcpy(in + 13, nonce, 12);
    uint32_t x[16];
    memcpy(x, in, sizeof(x));
    for (int i = 0; i < 10; i++) {
        QR(x[0], x[4], x[8], x[12]);
        QR(x[1], x[5], x[9], x[13]);
        QR(x[2], x[6], x[10], x[14]);
        QR(x[3], x[7], x[11], x[15]);
        QR(x[0], x[5], x[10], x[15]);
        QR(x[1], x[6], x[11], x[12]);
        QR(x[2], x[7], x[8], x[13]);
        QR(x[3], x[4], x[9], x[14]);
    }
    for (int i = 0; i < 16; i++) {
        uint32_t v = x[i] + in[i];
        out[4 * i] = v;
        out[4 * i + 1] = v >> 8;
        out[4 * i + 2] = v >> 16;
        out[4 * i + 3] = v >> 24;
    }
}

/* XORs data with the stream of the key the two public keys and the shared secret make. */
static void cipher(uint64_t shared, uint64_t a, uint64_t b, const uint32_t nonce[3], uint8_t *data, size_t n)
{
    uint32_t key[8] = {(uint32_t)shared, (uint32_t)(shared >> 32), (uint32_t)a, (uint32_t)(a >> 32),
                       (uint32_t)b, (uint32_t)(b >> 32), 0x65326565, 0x6b657931};
    uint8_t block[64];
    for (size_t off = 0; off < n; off += 64) {
        chacha_block(key, (uint32_t)(1 + off / 64), nonce, block);
        for (size_t j = 0; j < 64 && off + j < n; j++)
            data[off + j] ^= block[j];
    }
}

JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_encodeMsg(JNIEnv *env, jobject o, jstring msg, jstring userId, jstring receiverId)
{
    char *text = utf(env, msg), *sender = utf(env, userId), *to = utf(env, receiverId);
    char uuid[64], *out = NULL;
    int reg;
    uint64_t pub, priv;
    pthread_mutex_lock(&g_lock);
    struct identity *me = find(sender);
    uint64_t my_priv = me ? me->priv : 0, my_pub = me ? me->pub : 0;
    pthread_mutex_unlock(&g_lock);
    uint32_t nonce[3];
    if (text && my_priv && parse(to, uuid, &reg, &pub, &priv) == 0
            && random_bytes((unsigned char *)nonce, sizeof(nonce)) == 0) {
        size_t n = strlen(text);
        out = malloc(2 * n + 80);
        if (out) {
            uint8_t *data = (uint8_t *)text;
            cipher(powmod(pub, my_priv), my_pub, pub, nonce, data, n);
            int len = sprintf(out, "e2ee1:%016llx:%016llx:%08x%08x%08x:", (unsigned long long)my_pub,
                              (unsigned long long)pub, nonce[0], nonce[1], nonce[2]);
            for (size_t i = 0; i < n; i++)
                len += sprintf(out + len, "%02x", data[i]);
        }
    }
    jstring r = (*env)->NewStringUTF(env, out ? out : "");
    free(out);
    free(text);
    free(sender);
    free(to);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_cynonex_protacol_signal_SignalJNI_decodeMsg(JNIEnv *env, jobject o, jstring msg, jstring userId)
{
    char *text = utf(env, msg), *local = utf(env, userId), *out = NULL;
    unsigned long long a = 0, b = 0;
    uint32_t nonce[3];
    int at = 0;
    pthread_mutex_lock(&g_lock);
    struct identity *me = find(local);
    uint64_t my_priv = me ? me->priv : 0, my_pub = me ? me->pub : 0;
    pthread_mutex_unlock(&g_lock);
    if (text && my_priv && sscanf(text, "e2ee1:%16llx:%16llx:%8x%8x%8x:%n", &a, &b, &nonce[0], &nonce[1], &nonce[2], &at) == 5
            && at > 0 && (my_pub == a || my_pub == b)) {
        const char *hexes = text + at;
        size_t n = strlen(hexes) / 2;
        out = calloc(1, n + 1);
        for (size_t i = 0; out && i < n; i++) {
            unsigned v;
            sscanf(hexes + 2 * i, "%2x", &v);
            out[i] = (char)v;
        }
        if (out)
            cipher(powmod(my_pub == a ? b : a, my_priv), a, b, nonce, (uint8_t *)out, n);
    }
    jstring r = (*env)->NewStringUTF(env, out ? out : "");
    free(out);
    free(text);
    free(local);
    return r;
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
