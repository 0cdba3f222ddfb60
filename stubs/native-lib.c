/*
 * Stand-in for native-lib, the game's native engine, which is not part of this project and is not
 * rebuilt. It holds the native methods that the app's classes declare and no game: each one reports
 * its call and its arguments through the app's own MainActivity.log, so the app's log shows what the
 * engine received. Key and SetAnalog answer true for a controller slot and false for -1.
 */
#include <jni.h>
#include <stdio.h>

#define PACKAGE "com/jalrorio/g2/aaaaaaaa/ssf/"

static void report(JNIEnv *env, const char *text) {
    jclass activity = (*env)->FindClass(env, PACKAGE "MainActivity");
    jmethodID log = (*env)->GetStaticMethodID(env, activity, "log", "(Ljava/lang/String;)V");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticVoidMethod(env, activity, log, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, activity);
}

/* String.valueOf(object) into out: "null" for null. */
static const char *text(JNIEnv *env, jobject object, char *out, size_t size) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, object);
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    (*env)->DeleteLocalRef(env, value);
    (*env)->DeleteLocalRef(env, string);
    return out;
}

/* The floats of array as "[a, b, ...]" into out. */
static const char *floats(JNIEnv *env, jfloatArray array, char *out, size_t size) {
    jsize length = (*env)->GetArrayLength(env, array);
    jfloat *values = (*env)->GetFloatArrayElements(env, array, NULL);
    size_t used = snprintf(out, size, "[");
    for (jsize i = 0; i < length && used < size; ++i) {
        used += snprintf(out + used, size - used, i ? ", %g" : "%g", values[i]);
    }
    if (used < size) {
        snprintf(out + used, size - used, "]");
    }
    (*env)->ReleaseFloatArrayElements(env, array, values, JNI_ABORT);
    return out;
}

/* MainActivity */

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MainActivity_Create(JNIEnv *env, jobject self, jstring path) {
    char line[4200], a[4096];
    snprintf(line, sizeof line, "native Create(%s)", text(env, path, a, sizeof a));
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MainActivity_Pause(JNIEnv *env, jobject self) {
    report(env, "native Pause()");
}

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MainActivity_Destroy(JNIEnv *env, jobject self) {
    report(env, "native Destroy()");
}

JNIEXPORT jboolean JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MainActivity_Key(JNIEnv *env, jobject self, jint id, jint key, jint action) {
    char line[100];
    snprintf(line, sizeof line, "native Key(%d, %d, %d)", id, key, action);
    report(env, line);
    return id >= 0;
}

JNIEXPORT jboolean JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MainActivity_SetAnalog(JNIEnv *env, jobject self, jint id, jfloatArray axis) {
    char line[1100], a[1024];
    snprintf(line, sizeof line, "native SetAnalog(%d, %s)", id, floats(env, axis, a, sizeof a));
    report(env, line);
    return id >= 0;
}

/* MyView */

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MyView_Resume(JNIEnv *env, jobject self, jobject surface) {
    char line[1100], a[1024];
    snprintf(line, sizeof line, "native Resume(%s)", text(env, surface, a, sizeof a));
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MyView_SetTouch(JNIEnv *env, jobject self, jint pointID, jint x, jint y, jint action) {
    char line[100];
    snprintf(line, sizeof line, "native SetTouch(%d, %d, %d, %d)", pointID, x, y, action);
    report(env, line);
}

/* MyThread */

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MyThread_Run(JNIEnv *env, jobject self, jobject surface, jstring filePath,
        jstring extendPath, jobject assetManager, jstring obbMainPath, jstring obbPatchPath, jint processors) {
    char line[6200], a[1024], b[1024], c[1024], d[1024], e[1024], f[1024];
    snprintf(line, sizeof line, "native Run(%s, %s, %s, %s, %s, %s, %d)", text(env, surface, a, sizeof a),
             text(env, filePath, b, sizeof b), text(env, extendPath, c, sizeof c), text(env, assetManager, d, sizeof d),
             text(env, obbMainPath, e, sizeof e), text(env, obbPatchPath, f, sizeof f), processors);
    report(env, line);
}

/* MyChoreographer */

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MyChoreographer_VSynch(JNIEnv *env, jobject self, jintArray id, jint length) {
    char line[1100];
    jsize count = (*env)->GetArrayLength(env, id);
    jint *ids = (*env)->GetIntArrayElements(env, id, NULL);
    size_t used = snprintf(line, sizeof line, "native VSynch([");
    for (jsize i = 0; i < count && used < sizeof line; ++i) {
        used += snprintf(line + used, sizeof line - used, i ? ", 0x%08x" : "0x%08x", (unsigned) ids[i]);
    }
    if (used < sizeof line) {
        snprintf(line + used, sizeof line - used, "], %d)", length);
    }
    (*env)->ReleaseIntArrayElements(env, id, ids, JNI_ABORT);
    report(env, line);
}

/* MyMediaPlayer */

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MyMediaPlayer_DecodeMediaPlayer(JNIEnv *env, jobject self) {
    report(env, "native DecodeMediaPlayer()");
}

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MyMediaPlayer_UpdateMediaPlayerMatrix(JNIEnv *env, jobject self, jfloatArray matrix) {
    char line[1100], a[1024];
    snprintf(line, sizeof line, "native UpdateMediaPlayerMatrix(%s)", floats(env, matrix, a, sizeof a));
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MyMediaPlayer_EndMediaPlayer(JNIEnv *env, jobject self) {
    report(env, "native EndMediaPlayer()");
}

/* MyRunnable: the report names the thread it runs on too. */

JNIEXPORT void JNICALL Java_com_jalrorio_g2_aaaaaaaa_ssf_MyRunnable_ThreadEntry(JNIEnv *env, jobject self, jlong arg) {
    char line[1200], a[1024];
    jclass thread = (*env)->FindClass(env, "java/lang/Thread");
    jmethodID currentThread = (*env)->GetStaticMethodID(env, thread, "currentThread", "()Ljava/lang/Thread;");
    jmethodID getName = (*env)->GetMethodID(env, thread, "getName", "()Ljava/lang/String;");
    jobject current = (*env)->CallStaticObjectMethod(env, thread, currentThread);
    jobject name = (*env)->CallObjectMethod(env, current, getName);
    snprintf(line, sizeof line, "native ThreadEntry(%lld) on thread %s", (long long) arg, text(env, name, a, sizeof a));
    report(env, line);
}
