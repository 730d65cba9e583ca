/*
 * Stand-in for libnvram_jni.so, the device's nvram key/value store behind
 * com.cynonex.wave.ucm.jni.NvramJNI. Values are kept in memory and read back as set; an unset key
 * reads as "". When init is given an absolute directory, or a package name whose /data/data folder
 * exists, the store is loaded from and committed to nvram.conf there (one key=value a line, with
 * \n, = and \\ escaped); otherwise it lives in memory only.
 * Notify flags mark a key whose value changed since nvramSetNotify; nvramCheckNotify reports and
 * clears the mark.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

struct entry {
    char *key;
    char *value;
    int watched;
    int changed;
};

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static struct entry *g_entries;
static size_t g_count;
static size_t g_cap;
static char g_file[4096];

static struct entry *find(const char *key)
{
    for (size_t i = 0; i < g_count; i++)
        if (strcmp(g_entries[i].key, key) == 0)
            return &g_entries[i];
    return NULL;
}

static struct entry *find_or_add(const char *key)
{
    struct entry *e = find(key);
    if (e)
        return e;
    if (g_count == g_cap) {
        size_t cap = g_cap ? g_cap * 2 : 64;
        struct entry *n = realloc(g_entries, cap * sizeof(*n));
        if (!n)
            return NULL;
        g_entries = n;
        g_cap = cap;
    }
    e = &g_entries[g_count++];
    e->key = strdup(key);
    e->value = NULL;
    e->watched = 0;
    e->changed = 0;
    return e;
}

static void put(const char *key, const char *value)
{
    struct entry *e = find_or_add(key);
    if (!e)
        return;
    if (e->value && strcmp(e->value, value) == 0)
        return;
    free(e->value);
    e->value = strdup(value);
    if (e->watched)
        e->changed = 1;
}

static void write_escaped(FILE *f, const char *s)
{
    for (; *s; s++) {
        if (*s == '\\')
            fputs("\\\\", f);
        else if (*s == '\n')
            fputs("\\n", f);
        else if (*s == '=' )
            fputs("\\e", f);
        else
            fputc(*s, f);
    }
}

static void unescape(char *s)
{
    char *w = s;
    for (; *s; s++) {
        if (*s == '\\' && s[1]) {
            s++;
            *w++ = *s == 'n' ? '\n' : *s == 'e' ? '=' : *s;
        } else {
            *w++ = *s;
        }
    }
    *w = 0;
}

static int save_to(const char *path)
{
    FILE *f = fopen(path, "w");
    if (!f)
        return -1;
    for (size_t i = 0; i < g_count; i++) {
        if (!g_entries[i].value)
            continue;
        write_escaped(f, g_entries[i].key);
        fputc('=', f);
        write_escaped(f, g_entries[i].value);
        fputc('\n', f);
    }
    return fclose(f) == 0 ? 0 : -1;
}

static void load(const char *path)
{
    FILE *f = fopen(path, "r");
    if (!f)
        return;
    char *line = NULL;
    size_t n = 0;
    ssize_t len;
    while ((len = getline(&line, &n, f)) > 0) {
        if (line[len - 1] == '\n')
            line[len - 1] = 0;
        char *eq = strchr(line, '=');
        if (!eq)
            continue;
        *eq = 0;
        unescape(line);
        unescape(eq + 1);
        put(line, eq + 1);
    }
    free(line);
    fclose(f);
}

static char *utf(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_NvramJNI_init(JNIEnv *env, jclass c, jstring dir)
{
    char *d = utf(env, dir);
    pthread_mutex_lock(&g_lock);
    g_file[0] = 0;
    if (d && d[0] == '/') {
        mkdir(d, 0700);
        snprintf(g_file, sizeof(g_file), "%s/nvram.conf", d);
        load(g_file);
    } else if (d && d[0]) {
        /* a package name: the app's own data folder, when there is one */
        char dir[4000];
        snprintf(dir, sizeof(dir), "/data/data/%s", d);
        if (access(dir, W_OK) == 0) {
            snprintf(g_file, sizeof(g_file), "%s/nvram.conf", dir);
            load(g_file);
        }
    }
    pthread_mutex_unlock(&g_lock);
    free(d);
}

JNIEXPORT jstring JNICALL Java_com_cynonex_wave_ucm_jni_NvramJNI_nvramGet(JNIEnv *env, jclass c, jstring key)
{
    char *k = utf(env, key);
    char *v = NULL;
    pthread_mutex_lock(&g_lock);
    struct entry *e = k ? find(k) : NULL;
    if (e && e->value)
        v = strdup(e->value);
    pthread_mutex_unlock(&g_lock);
    jstring r = (*env)->NewStringUTF(env, v ? v : "");
    free(v);
    free(k);
    return r;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_NvramJNI_nvramSet(JNIEnv *env, jclass c, jstring key, jstring value)
{
    char *k = utf(env, key);
    char *v = utf(env, value);
    if (!k) {
        free(v);
        return -1;
    }
    pthread_mutex_lock(&g_lock);
    put(k, v ? v : "");
    pthread_mutex_unlock(&g_lock);
    free(k);
    free(v);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_NvramJNI_nvramUnset(JNIEnv *env, jclass c, jstring key)
{
    char *k = utf(env, key);
    if (!k)
        return -1;
    pthread_mutex_lock(&g_lock);
    struct entry *e = find(k);
    if (e && e->value) {
        free(e->value);
        e->value = NULL;
        if (e->watched)
            e->changed = 1;
    }
    pthread_mutex_unlock(&g_lock);
    free(k);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_NvramJNI_nvramCommit(JNIEnv *env, jclass c)
{
    int r = 0;
    pthread_mutex_lock(&g_lock);
    if (g_file[0])
        r = save_to(g_file);
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_NvramJNI_nvramSetNotify(JNIEnv *env, jclass c, jstring key)
{
    char *k = utf(env, key);
    if (!k)
        return -1;
    pthread_mutex_lock(&g_lock);
    struct entry *e = find_or_add(k);
    if (e)
        e->watched = 1;
    pthread_mutex_unlock(&g_lock);
    free(k);
    return e ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_NvramJNI_nvramUnsetNotify(JNIEnv *env, jclass c, jstring key)
{
    char *k = utf(env, key);
    if (!k)
        return -1;
    pthread_mutex_lock(&g_lock);
    struct entry *e = find(k);
    if (e) {
        e->watched = 0;
        e->changed = 0;
    }
    pthread_mutex_unlock(&g_lock);
    free(k);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_NvramJNI_nvramCheckNotify(JNIEnv *env, jclass c, jstring key)
{
    char *k = utf(env, key);
    int changed = 0;
    if (!k)
        return 0;
    pthread_mutex_lock(&g_lock);
    struct entry *e = find(k);
    if (e && e->changed) {
        changed = 1;
        e->changed = 0;
    }
    pthread_mutex_unlock(&g_lock);
    free(k);
    return changed;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_NvramJNI_nvramEraseAll(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&g_lock);
    for (size_t i = 0; i < g_count; i++) {
        free(g_entries[i].key);
        free(g_entries[i].value);
    }
    g_count = 0;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_NvramJNI_nvramExportConfigFile(JNIEnv *env, jclass c, jstring file)
{
    char *f = utf(env, file);
    if (!f)
        return -1;
    pthread_mutex_lock(&g_lock);
    int r = save_to(f);
    pthread_mutex_unlock(&g_lock);
    free(f);
    return r;
}
