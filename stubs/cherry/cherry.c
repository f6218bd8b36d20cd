/* Stand-in for the native library "cherry" that MainActivity loads: init() does nothing and returns true,
 * releaseApp() does nothing. The real library is not available; it holds no keys and decodes nothing. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_renbevia_MainActivity_init(JNIEnv *env, jobject thiz) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_renbevia_MainActivity_releaseApp(JNIEnv *env, jobject thiz) {
}
