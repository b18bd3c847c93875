/*
 * Stand-in for the video player's Vulkan renderer library "vp_vulkan" (not part of this
 * project): there is no Vulkan device here, so the renderers' native calls do nothing,
 * textures and images are 0 and nativeIsSupport answers false.
 */
#include <jni.h>

#define DIRECT(name) Java_com_bytedance_gmvideoplayer_render_vulkan_VKDirectRenderer_##name
#define SHARED(name) Java_com_bytedance_gmvideoplayer_render_vulkan_VKSharedTextureRenderer_##name

JNIEXPORT void JNICALL DIRECT(nativeSetNativeAssetManager)(JNIEnv *env, jobject self, jobject assets) {}
JNIEXPORT void JNICALL DIRECT(nativeInit)(JNIEnv *env, jobject self, jobject surface, jint w, jint h,
        jfloat rx, jfloat ry, jboolean linear) {}
JNIEXPORT void JNICALL DIRECT(nativeInitWithExistInstance)(JNIEnv *env, jobject self, jlong instance, jint w,
        jint h, jfloat rx, jfloat ry, jboolean linear) {}
JNIEXPORT jlong JNICALL DIRECT(nativeGetTexture)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL DIRECT(nativeRelease)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL DIRECT(nativeDraw)(JNIEnv *env, jobject self, jbyteArray data, jint w, jint h) {}

JNIEXPORT void JNICALL SHARED(nativeCreate)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL SHARED(nativeInit)(JNIEnv *env, jobject self, jlong ctx, jint w, jint h) {}
JNIEXPORT jint JNICALL SHARED(nativeGetGLTexture)(JNIEnv *env, jobject self, jlong ctx) { return 0; }
JNIEXPORT jlong JNICALL SHARED(nativeGetVkImage)(JNIEnv *env, jobject self, jlong ctx) { return 0; }
JNIEXPORT void JNICALL SHARED(nativeRelease)(JNIEnv *env, jobject self, jlong ctx) {}
JNIEXPORT jboolean JNICALL SHARED(nativeIsSupport)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
