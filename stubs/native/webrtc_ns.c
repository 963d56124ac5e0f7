/*
 * Stand-in for the WebRTC noise-suppression library webrtc_ns that com.branodex.ns loads (native
 * code this project can't have). The byte/short conversions are real (16-bit little-endian PCM);
 * noise suppression is plain: it hands back a copy of its input.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_branodex_ns_initns(JNIEnv *env, jobject obj, jint samplerate)
{
    return samplerate > 0 ? 1 : 0;
}

JNIEXPORT jshortArray JNICALL Java_com_branodex_ns_process(JNIEnv *env, jobject obj, jint key, jshortArray in)
{
    jsize n = (*env)->GetArrayLength(env, in);
    jshortArray out = (*env)->NewShortArray(env, n);
    jshort *s = (*env)->GetShortArrayElements(env, in, NULL);
    (*env)->SetShortArrayRegion(env, out, 0, n, s);
    (*env)->ReleaseShortArrayElements(env, in, s, JNI_ABORT);
    return out;
}

JNIEXPORT jint JNICALL Java_com_branodex_ns_free(JNIEnv *env, jobject obj, jint key)
{
    return 0;
}

/* outlen shorts from the bytes of in starting at offset key */
JNIEXPORT jshortArray JNICALL Java_com_branodex_ns_charstoshorts(JNIEnv *env, jobject obj, jbyteArray in, jint outlen, jint key)
{
    jsize n = (*env)->GetArrayLength(env, in);
    jshortArray out = (*env)->NewShortArray(env, outlen);
    jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
    jshort *s = (*env)->GetShortArrayElements(env, out, NULL);
    for (jint i = 0; i < outlen && key + 2 * i + 1 < n; i++) {
        s[i] = (jshort)((b[key + 2 * i] & 0xff) | ((b[key + 2 * i + 1] & 0xff) << 8));
    }
    (*env)->ReleaseShortArrayElements(env, out, s, 0);
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    return out;
}

/* outlen bytes from the shorts of in starting at index key */
JNIEXPORT jbyteArray JNICALL Java_com_branodex_ns_shortstochars(JNIEnv *env, jobject obj, jshortArray in, jint outlen, jint key)
{
    jsize n = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, outlen);
    jshort *s = (*env)->GetShortArrayElements(env, in, NULL);
    jbyte *b = (*env)->GetByteArrayElements(env, out, NULL);
    for (jint i = 0; 2 * i + 1 < outlen && key + i < n; i++) {
        b[2 * i] = (jbyte)(s[key + i] & 0xff);
        b[2 * i + 1] = (jbyte)((s[key + i] >> 8) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, out, b, 0);
    (*env)->ReleaseShortArrayElements(env, in, s, JNI_ABORT);
    return out;
}
