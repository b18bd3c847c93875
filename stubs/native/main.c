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
