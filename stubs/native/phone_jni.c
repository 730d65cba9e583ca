/*
 * Stand-in for libphone_jni.so, the SIP phone engine's JNI layer. It implements the native methods
 * of com.cynonex.wave.ucm.jni.PhoneJNI and com.garnelio.connect.PhoneJNI plainly: there is no SIP
 * stack behind it, so commands are accepted and answered with success, settings are kept and no
 * engine event is ever raised back through guiCallBack.
 */
#include <jni.h>
#include <string.h>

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

JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_init(JNIEnv *env, jobject o, jstring path, jstring product)
{
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_PhoneJNI_handleGuiEvent(JNIEnv *env, jobject o, jstring name, jobjectArray args)
{
    return 0;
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
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_garnelio_connect_PhoneJNI_gui_1callback_1decrypt(JNIEnv *env, jobject o, jstring text, jint len)
{
    return echo(env, text);
}
