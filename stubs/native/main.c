/*
 * Stand-in for the game's native library "main" (built into the game with the Unity engine). It
 * holds the one JNI function the project's Java code declares from it: CPUUtil's fallback for the
 * CPU model, which on a device reads a system property; here it gives this machine's hardware
 * name from uname(2).
 */
#include <jni.h>
#include <sys/utsname.h>

JNIEXPORT jstring JNICALL
Java_com_belnevio_android_util_CPUUtil_getCPUModelFromProperty(JNIEnv *env, jclass clazz) {
    struct utsname name;
    if (uname(&name) != 0) {
        return (*env)->NewStringUTF(env, "unknown");
    }
    return (*env)->NewStringUTF(env, name.machine);
}

/*
 * The Unity video plugin's side of NativeDemandPlayer (in the game's native code): it would pass
 * the player's init and state changes on to the game's scripts; here they are taken and dropped.
 */
JNIEXPORT void JNICALL
Java_com_bytedance_gmvideoplayer_core_bridge_NativeDemandPlayer_nativeInitCallback(JNIEnv *env, jobject self,
        jlong player) {
}

JNIEXPORT void JNICALL
Java_com_bytedance_gmvideoplayer_core_bridge_NativeDemandPlayer_nativePlayerStateChanged(JNIEnv *env,
        jobject self, jlong player, jint state, jint subState, jstring msg) {
}
