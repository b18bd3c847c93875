/*
 * Stand-in for the video player's native bridge library "vp_bridge" (built with the Unity plugin,
 * not part of this project): NativeByteArray reads from a native buffer the game hands over as an
 * address, so the stand-in copies readSize bytes from (ptr + readPos) into the Java array.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT void JNICALL
Java_com_bytedance_gmvideoplayer_core_bridge_NativeByteArray_nativeRead(JNIEnv *env, jobject self, jlong ptr,
        jbyteArray dst, jlong readPos, jint dstOffset, jint readSize) {
    const jbyte *src = (const jbyte *) (intptr_t) ptr;
    (*env)->SetByteArrayRegion(env, dst, dstOffset, readSize, src + readPos);
}
