/*
 * Stand-in for libGSMediaEngine_jni.so, the audio/video engine's JNI layer behind
 * com.cynonex.wave.ucm.jni.MediaJNI. No media is sent or received: requests are accepted with 0
 * (success), the content size is kept and no share-screen surface exists (null). No notification
 * is raised from here: the one a connected line needs, its first RTP packet (avsNotifyCallBack,
 * type 0), is raised by phone_jni.c, where lines connect.
 */
#include <jni.h>

static jint g_content_width;
static jint g_content_height;

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_MediaJNI_initAVS(JNIEnv *env, jobject o)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_MediaJNI_setContentSize(JNIEnv *env, jobject o, jint w, jint h)
{
    g_content_width = w;
    g_content_height = h;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_MediaJNI_avsCtr(JNIEnv *env, jobject o, jstring req)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_MediaJNI_avsConfig(JNIEnv *env, jobject o, jint type, jstring config)
{
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_cynonex_wave_ucm_jni_MediaJNI_AVS_1ContentSurface(JNIEnv *env, jobject o, jstring track)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_MediaJNI_AVS_1AttachSurface(JNIEnv *env, jobject o, jint chan, jobject surface, jstring track, jstring recvTrack)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_MediaJNI_AVS_1UpdateSurfaceRect(JNIEnv *env, jobject o, jint type, jint w, jint h, jstring track, jstring tag)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynonex_wave_ucm_jni_MediaJNI_AVS_1PushVideoData(JNIEnv *env, jobject o, jint chan, jbyteArray bytes, jint size, jint type, jint videoAngle, jint screenType, jint displayAngle)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_cynonex_wave_ucm_jni_MediaJNI_setAVSNotify(JNIEnv *env, jobject o)
{
}
