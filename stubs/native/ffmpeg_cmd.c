/*
 * Stand-in for the native library "ffmpeg-cmd" (JNI of com.bytedance.game.gffmpeg.FFmpegCmd),
 * which embeds FFmpeg in the game. This shim runs Debian's command-line tools instead:
 *   exec(argc, argv, minLevel, logLevel): runs `ffmpeg` with argv[1..] (after -hide_banner -nostdin
 *     -stats and a -loglevel taken from minLevel), hands each "time=" stats report to onProgress
 *     (seconds) and every other stderr line to onErrorLog, then calls onExecuted(exit code).
 *   parseVideoInfo(path): runs `ffprobe` and returns {"width","height","durationUs","rotate",
 *     "time_base"} as JSON, or null when the file cannot be probed.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/types.h>
#include <sys/wait.h>

static const char *level_name(int level) {
    switch (level) {
        case 1: return "debug";
        case 2: return "info";
        case 3: return "warning";
        case 4: return "error";
        case 5: return "quiet";
        default: return level < 1 ? "debug" : "quiet";
    }
}

/* Starts argv with stdin from /dev/null and stdout/stderr (as chosen) into a pipe; returns the read end. */
static int spawn(char **argv, int want_stdout, pid_t *pid) {
    int fds[2];
    if (pipe(fds) != 0) return -1;
    *pid = fork();
    if (*pid < 0) {
        close(fds[0]);
        close(fds[1]);
        return -1;
    }
    if (*pid == 0) {
        int devnull = open("/dev/null", O_RDWR);
        dup2(devnull, 0);
        if (want_stdout) {
            dup2(fds[1], 1);
            dup2(devnull, 2);
        } else {
            dup2(devnull, 1);
            dup2(fds[1], 2);
        }
        close(fds[0]);
        close(fds[1]);
        execvp(argv[0], argv);
        _exit(127);
    }
    close(fds[1]);
    return fds[0];
}

static int wait_exit(pid_t pid) {
    int status = 0;
    while (waitpid(pid, &status, 0) < 0) {
    }
    if (WIFEXITED(status)) return WEXITSTATUS(status);
    return -1;
}

/* "HH:MM:SS.xx" to seconds; -1 when it is not a time (N/A or negative). */
static double parse_time(const char *s) {
    int h, m;
    double sec;
    if (s[0] == '-' || sscanf(s, "%d:%d:%lf", &h, &m, &sec) != 3) return -1;
    return h * 3600.0 + m * 60.0 + sec;
}

static void handle_line(JNIEnv *env, jclass clazz, jmethodID on_progress, jmethodID on_log, char *line) {
    if (line[0] == '\0') return;
    char *time = strstr(line, "time=");
    if (time != NULL && strstr(line, "speed=") != NULL) {
        double seconds = parse_time(time + 5);
        if (seconds >= 0) {
            (*env)->CallStaticVoidMethod(env, clazz, on_progress, (jfloat) seconds);
        }
        return;
    }
    size_t len = strlen(line);
    line[len] = '\n';
    line[len + 1] = '\0';
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticVoidMethod(env, clazz, on_log, text);
    (*env)->DeleteLocalRef(env, text);
}

JNIEXPORT jint JNICALL
Java_com_bytedance_game_gffmpeg_FFmpegCmd_exec(JNIEnv *env, jclass clazz, jint argc, jobjectArray args,
                                               jint minLevel, jint logLevel) {
    (void) logLevel;
    jmethodID on_executed = (*env)->GetStaticMethodID(env, clazz, "onExecuted", "(I)V");
    jmethodID on_progress = (*env)->GetStaticMethodID(env, clazz, "onProgress", "(F)V");
    jmethodID on_log = (*env)->GetStaticMethodID(env, clazz, "onErrorLog", "(Ljava/lang/String;)V");
    if (on_executed == NULL || on_progress == NULL || on_log == NULL) return -1;

    int extra = 7;
    char **argv = calloc((size_t) argc + extra + 1, sizeof(char *));
    int n = 0;
    argv[n++] = strdup("ffmpeg");
    argv[n++] = strdup("-hide_banner");
    argv[n++] = strdup("-nostdin");
    argv[n++] = strdup("-stats");
    argv[n++] = strdup("-loglevel");
    argv[n++] = strdup(level_name(minLevel));
    for (int i = 1; i < argc; i++) {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        const char *chars = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
        argv[n++] = strdup(chars ? chars : "");
        if (chars) (*env)->ReleaseStringUTFChars(env, arg, chars);
        if (arg) (*env)->DeleteLocalRef(env, arg);
    }
    argv[n] = NULL;

    pid_t pid;
    int code;
    int fd = spawn(argv, 0, &pid);
    if (fd < 0) {
        code = -1;
    } else {
        char line[4096 + 2];
        size_t len = 0;
        char buf[1024];
        ssize_t got;
        while ((got = read(fd, buf, sizeof(buf))) > 0) {
            for (ssize_t i = 0; i < got; i++) {
                char c = buf[i];
                if (c == '\n' || c == '\r' || len >= sizeof(line) - 2) {
                    line[len] = '\0';
                    handle_line(env, clazz, on_progress, on_log, line);
                    len = 0;
                    if (c == '\n' || c == '\r') continue;
                }
                line[len++] = c;
            }
        }
        line[len] = '\0';
        handle_line(env, clazz, on_progress, on_log, line);
        close(fd);
        code = wait_exit(pid);
    }
    for (int i = 0; i < n; i++) free(argv[i]);
    free(argv);
    (*env)->CallStaticVoidMethod(env, clazz, on_executed, (jint) code);
    return code;
}

JNIEXPORT jstring JNICALL
Java_com_bytedance_game_gffmpeg_FFmpegCmd_parseVideoInfo(JNIEnv *env, jclass clazz, jstring input) {
    (void) clazz;
    if (input == NULL) return NULL;
    const char *path = (*env)->GetStringUTFChars(env, input, NULL);
    char *argv[] = {"ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_type,width,height,time_base:stream_tags=rotate:stream_side_data=rotation",
                    "-of", "default=noprint_wrappers=1", (char *) path, NULL};
    pid_t pid;
    int fd = spawn(argv, 1, &pid);
    (*env)->ReleaseStringUTFChars(env, input, path);
    if (fd < 0) return NULL;

    FILE *out = fdopen(fd, "r");
    char line[1024];
    int width = 0, height = 0, rotate = 0, in_video = 0, seen_video = 0;
    double duration = 0;
    char time_base[64] = "";
    while (fgets(line, sizeof(line), out) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        char *eq = strchr(line, '=');
        if (eq == NULL) continue;
        *eq = '\0';
        const char *key = line, *value = eq + 1;
        if (strcmp(key, "codec_type") == 0) {
            in_video = strcmp(value, "video") == 0 && !seen_video;
            if (in_video) seen_video = 1;
        } else if (strcmp(key, "duration") == 0 && strcmp(value, "N/A") != 0) {
            duration = atof(value); /* format duration comes last */
        } else if (in_video && strcmp(key, "width") == 0) {
            width = atoi(value);
        } else if (in_video && strcmp(key, "height") == 0) {
            height = atoi(value);
        } else if (in_video && strcmp(key, "time_base") == 0) {
            snprintf(time_base, sizeof(time_base), "%s", value);
        } else if (in_video && strcmp(key, "TAG:rotate") == 0) {
            rotate = ((atoi(value) % 360) + 360) % 360;
        } else if (in_video && strcmp(key, "rotation") == 0) {
            rotate = ((-atoi(value) % 360) + 360) % 360;
        }
    }
    fclose(out);
    if (wait_exit(pid) != 0) return NULL;
    char json[256];
    snprintf(json, sizeof(json),
             "{\"width\":%d,\"height\":%d,\"durationUs\":%lld,\"rotate\":%d,\"time_base\":\"%s\"}",
             width, height, (long long) (duration * 1000000.0 + 0.5), rotate, time_base);
    return (*env)->NewStringUTF(env, json);
}
