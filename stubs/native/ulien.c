/*
 * Stand-in for the recorder's native library "ulien" (shipped with the recorder). It holds the JNI
 * side of AtomicHandler's command queue: a per-handler wait/wake signal that the worker thread
 * sleeps on until a sender queues a command. A wake that comes before the wait is kept, so none
 * is lost.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    pthread_mutex_t mutex;
    pthread_cond_t cond;
    int signaled;
} handler_signal;

JNIEXPORT jlong JNICALL
Java_com_bytedance_ttgame_record_video_utils_AtomicHandler_nativeInit(JNIEnv *env, jobject thiz, jlong handle) {
    handler_signal *signal = (handler_signal *) (intptr_t) handle;
    if (signal != NULL) {
        return handle;
    }
    signal = calloc(1, sizeof(handler_signal));
    if (signal == NULL) {
        return 0;
    }
    pthread_mutex_init(&signal->mutex, NULL);
    pthread_cond_init(&signal->cond, NULL);
    return (jlong) (intptr_t) signal;
}

JNIEXPORT void JNICALL
Java_com_bytedance_ttgame_record_video_utils_AtomicHandler_nativeDestroy(JNIEnv *env, jobject thiz, jlong handle) {
    handler_signal *signal = (handler_signal *) (intptr_t) handle;
    if (signal == NULL) {
        return;
    }
    pthread_cond_destroy(&signal->cond);
    pthread_mutex_destroy(&signal->mutex);
    free(signal);
}

JNIEXPORT void JNICALL
Java_com_bytedance_ttgame_record_video_utils_AtomicHandler_nativeWait(JNIEnv *env, jobject thiz, jlong handle) {
    handler_signal *signal = (handler_signal *) (intptr_t) handle;
    if (signal == NULL) {
        return;
    }
    pthread_mutex_lock(&signal->mutex);
    while (!signal->signaled) {
        pthread_cond_wait(&signal->cond, &signal->mutex);
    }
    signal->signaled = 0;
    pthread_mutex_unlock(&signal->mutex);
}

JNIEXPORT void JNICALL
Java_com_bytedance_ttgame_record_video_utils_AtomicHandler_nativeWake(JNIEnv *env, jobject thiz, jlong handle) {
    handler_signal *signal = (handler_signal *) (intptr_t) handle;
    if (signal == NULL) {
        return;
    }
    pthread_mutex_lock(&signal->mutex);
    signal->signaled = 1;
    pthread_cond_signal(&signal->cond);
    pthread_mutex_unlock(&signal->mutex);
}
