/*
 * Stand-in for the app's native decoder library (libaudioffmpeg), which is not in the repository.
 * It decodes nothing: an rtsp:// "stream" is made up here, frames of one colour that changes every
 * second, with a square-wave sound while audio is on. "frames=N" in the URL ends the stream after
 * N frames. FFmpegAudio's decode hands the bytes it is given back as PCM.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define SLOTS 32
#define WIDTH 160
#define HEIGHT 120
#define PCM_BYTES 320 /* 20 ms of 8000 Hz mono 16-bit */

struct video {
    int fps;
    int frames;
    int frame_no;
    volatile int stop;
    volatile int audio;
    unsigned char *buf;
    int width;
    int height;
};

static struct video slots[SLOTS];
static int next_slot = 0;

static struct video *context_of(JNIEnv *env, jobject thiz) {
    jint cdata = (*env)->GetIntField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "cdata", "I"));
    return cdata > 0 && cdata <= SLOTS ? &slots[cdata - 1] : NULL;
}

static void call_void(JNIEnv *env, jobject thiz, const char *name) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), name, "()V");
    (*env)->CallVoidMethod(env, thiz, method);
}

static void send_pcm(JNIEnv *env, jobject thiz, const jbyte *pcm, jint len) {
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, bytes, 0, len, pcm);
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "didReceivedPcmData", "([BI)V");
    (*env)->CallVoidMethod(env, thiz, method, bytes, len);
    (*env)->DeleteLocalRef(env, bytes);
}

static void send_tone(JNIEnv *env, jobject thiz) {
    jbyte pcm[PCM_BYTES];
    for (int i = 0; i < PCM_BYTES; i += 2) {
        short sample = (i / 2) % 16 < 8 ? 4000 : -4000;
        pcm[i] = (jbyte) (sample & 0xff);
        pcm[i + 1] = (jbyte) (sample >> 8);
    }
    send_pcm(env, thiz, pcm, PCM_BYTES);
}

/* ---- FFmpegVideo ---- */

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_CreatContext(JNIEnv *env, jobject thiz, jint fps) {
    int slot = next_slot;
    next_slot = (next_slot + 1) % SLOTS;
    memset(&slots[slot], 0, sizeof(struct video));
    slots[slot].fps = fps > 0 ? fps : 25;
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "cdata", "I"), slot + 1);
}

JNIEXPORT jint JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_naInit(JNIEnv *env, jobject thiz, jstring url, jint forceTCP) {
    struct video *v = context_of(env, thiz);
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    int ok = v != NULL && strncmp(chars, "rtsp://", 7) == 0;
    if (ok) {
        const char *frames = strstr(chars, "frames=");
        v->frames = frames ? atoi(frames + 7) : 0;
        v->frame_no = 0;
        v->stop = 0;
        v->width = WIDTH;
        v->height = HEIGHT;
    }
    (*env)->ReleaseStringUTFChars(env, url, chars);
    return ok ? 0 : -1;
}

JNIEXPORT jintArray JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_naGetVideoRes(JNIEnv *env, jobject thiz) {
    jint res[2] = {WIDTH, HEIGHT};
    jintArray array = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, array, 0, 2, res);
    return array;
}

JNIEXPORT jint JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_naSetup(JNIEnv *env, jobject thiz, jobject bb, jint width, jint height) {
    struct video *v = context_of(env, thiz);
    if (v == NULL || (*env)->GetDirectBufferCapacity(env, bb) < (jlong) width * height * 4) return -1;
    v->buf = (*env)->GetDirectBufferAddress(env, bb);
    v->width = width;
    v->height = height;
    return 0;
}

/* Puts the next frame in the buffer (RGBA); returns its number, or -1 before naSetup. */
JNIEXPORT jint JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_naGetVideoFrame(JNIEnv *env, jobject thiz) {
    struct video *v = context_of(env, thiz);
    if (v == NULL || v->buf == NULL) return -1;
    unsigned char shade = (v->frame_no / v->fps) % 2 ? 220 : 30;
    for (int i = 0; i < v->width * v->height * 4; i += 4) {
        v->buf[i] = shade;
        v->buf[i + 1] = shade;
        v->buf[i + 2] = (unsigned char) (255 - shade);
        v->buf[i + 3] = 255;
    }
    return v->frame_no++;
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_naGetVideoFrameLoop(JNIEnv *env, jobject thiz) {
    struct video *v = context_of(env, thiz);
    if (v == NULL || v->buf == NULL) return;
    call_void(env, thiz, "Enable_Audio");
    while (!v->stop && !(*env)->ExceptionCheck(env)) {
        Java_talbevan_com_nativelibs_FFmpegVideo_naGetVideoFrame(env, thiz);
        call_void(env, thiz, "set_bit_map");
        if (v->audio && !(*env)->ExceptionCheck(env)) send_tone(env, thiz);
        if (v->frames > 0 && v->frame_no >= v->frames) {
            if (!(*env)->ExceptionCheck(env)) call_void(env, thiz, "stop_from_native");
            return;
        }
        usleep(1000000 / v->fps);
    }
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_naGetAudioFrameLoop(JNIEnv *env, jobject thiz) {
    struct video *v = context_of(env, thiz);
    while (v != NULL && v->audio && !v->stop && !(*env)->ExceptionCheck(env)) {
        send_tone(env, thiz);
        usleep(20000);
    }
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_naPlay(JNIEnv *env, jobject thiz) {
    struct video *v = context_of(env, thiz);
    if (v != NULL) v->stop = 0;
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_naStop(JNIEnv *env, jobject thiz) {
    struct video *v = context_of(env, thiz);
    if (v != NULL) v->stop = 1;
}

JNIEXPORT jint JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_naGetFrameRate(JNIEnv *env, jobject thiz) {
    struct video *v = context_of(env, thiz);
    return v != NULL ? v->fps : 0;
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_StartAudio(JNIEnv *env, jobject thiz) {
    struct video *v = context_of(env, thiz);
    if (v != NULL) v->audio = 1;
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegVideo_StopAudio(JNIEnv *env, jobject thiz) {
    struct video *v = context_of(env, thiz);
    if (v != NULL) v->audio = 0;
}

/* ---- FFmpegAudio ---- */

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_CreatContext(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jint JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_naInit(JNIEnv *env, jobject thiz, jint a, jint b, jint c, jint d) {
    return 0;
}

JNIEXPORT jint JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_naInitRtsp(JNIEnv *env, jobject thiz, jstring url) {
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    int ok = strncmp(chars, "rtsp://", 7) == 0;
    (*env)->ReleaseStringUTFChars(env, url, chars);
    return ok ? 0 : -1;
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_getdata_from_native(JNIEnv *env, jobject thiz) {
}

/* The PCM goes to didReceivedPcmData and into the queue of decoded data. */
JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_decode(JNIEnv *env, jobject thiz, jobject bb, jint size) {
    const jbyte *data = (*env)->GetDirectBufferAddress(env, bb);
    if (data == NULL) return;
    send_pcm(env, thiz, data, size);
    if ((*env)->ExceptionCheck(env)) return;
    jbyteArray bytes = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, bytes, 0, size, data);
    jobject queue = (*env)->GetObjectField(env, thiz,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "q", "Ljava/util/concurrent/BlockingQueue;"));
    jmethodID offer = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, queue), "offer", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, queue, offer, bytes);
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_playRtsp(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_finish(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_finish_rtsp(JNIEnv *env, jobject thiz) {
}
