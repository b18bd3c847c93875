/*
 * Stand-in for the preview player's native library (replay_preview), the native side of
 * com.bytedance.game.replay.preview.ReplayPreviewBridge. There is no preview player here: the
 * description is kept as a file "preview_<token>.json" in the folder given at init, and the token
 * is the 64-bit FNV-1a hash of the description in hex.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char g_dir[4096];

JNIEXPORT void JNICALL
Java_com_bytedance_game_replay_preview_ReplayPreviewBridge_nativeInit(JNIEnv *env, jclass clazz, jstring dir) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(g_dir, sizeof(g_dir), "%s", d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
}

JNIEXPORT jstring JNICALL
Java_com_bytedance_game_replay_preview_ReplayPreviewBridge_nativeGenerateToken(JNIEnv *env, jclass clazz, jstring description) {
    const char *text = (*env)->GetStringUTFChars(env, description, NULL);
    unsigned long long hash = 1469598103934665603ULL;
    for (const char *p = text; *p; p++) {
        hash ^= (unsigned char) *p;
        hash *= 1099511628211ULL;
    }
    char token[32];
    snprintf(token, sizeof(token), "%016llx", hash);
    if (g_dir[0]) {
        char path[4200];
        snprintf(path, sizeof(path), "%s/preview_%s.json", g_dir, token);
        FILE *f = fopen(path, "w");
        if (f) {
            fputs(text, f);
            fclose(f);
        }
    }
    (*env)->ReleaseStringUTFChars(env, description, text);
    return (*env)->NewStringUTF(env, token);
}
