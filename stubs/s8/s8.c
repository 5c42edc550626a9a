/*
 * Stand-in for libs8, the native texture loader of the renderer (TextureManager's JNI methods).
 * It keeps no pictures: it hands out one key per texture file name, remembers each key's path
 * and status, and answers that a texture is created, loaded, ready and opaque. deflateTextures
 * is called in an endless loop by TextureManager's worker thread, so it sleeps instead of
 * returning at once.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define FN(name) Java_com_belratix_dolphin_drive_TextureManager_##name
#define STATUS_PATH_NOT_SET 1
#define STATUS_LOADED 4

typedef struct {
    char *name;
    char *path;
    int status;
} Texture;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Texture *textures;
static int count, capacity;

static char *copy(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

/* Keys start at 1; 0 means "no texture" to the Java side. Call with the lock held. */
static int keyFor(const char *name, int create) {
    for (int i = 0; i < count; i++)
        if (strcmp(textures[i].name, name) == 0) return i + 1;
    if (!create) return 0;
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 64;
        textures = realloc(textures, capacity * sizeof(Texture));
    }
    textures[count].name = strdup(name);
    textures[count].path = NULL;
    textures[count].status = STATUS_PATH_NOT_SET;
    return ++count;
}

static Texture *byKey(jint key) {
    return key >= 1 && key <= count ? &textures[key - 1] : NULL;
}

JNIEXPORT void JNICALL FN(initTextureManager)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL FN(releaseAllTextures)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL FN(deflateTextures)(JNIEnv *env, jobject self) {
    usleep(200 * 1000);
}

JNIEXPORT void JNICALL FN(setApkFile)(JNIEnv *env, jclass cls, jstring path) {}

JNIEXPORT jint JNICALL FN(getTexKey)(JNIEnv *env, jobject self, jstring fileName) {
    char *name = copy(env, fileName);
    if (name == NULL) return 0;
    pthread_mutex_lock(&lock);
    int key = keyFor(name, 1);
    pthread_mutex_unlock(&lock);
    free(name);
    return key;
}

/* True the first time a file is seen without a path, so that the Java side loads it once. */
JNIEXPORT jboolean JNICALL FN(createTexture)(JNIEnv *env, jobject self, jstring texFile) {
    char *name = copy(env, texFile);
    if (name == NULL) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    Texture *t = byKey(keyFor(name, 1));
    jboolean result = t->path == NULL && t->status == STATUS_PATH_NOT_SET;
    if (result) t->status = 0;
    pthread_mutex_unlock(&lock);
    free(name);
    return result;
}

JNIEXPORT jboolean JNICALL FN(loadTexture)(JNIEnv *env, jobject self, jint key) {
    pthread_mutex_lock(&lock);
    Texture *t = byKey(key);
    if (t) t->status = STATUS_LOADED;
    pthread_mutex_unlock(&lock);
    return t != NULL;
}

JNIEXPORT jboolean JNICALL FN(useTexture)(JNIEnv *env, jobject self, jint key, jboolean stamp) {
    pthread_mutex_lock(&lock);
    Texture *t = byKey(key);
    pthread_mutex_unlock(&lock);
    return t != NULL;
}

JNIEXPORT void JNICALL FN(setTexturePath)(JNIEnv *env, jobject self, jint key, jstring texFile,
                                          jboolean fromApk) {
    char *path = copy(env, texFile);
    pthread_mutex_lock(&lock);
    Texture *t = byKey(key);
    if (t) {
        free(t->path);
        t->path = path;
        t->status = STATUS_LOADED;
    } else {
        free(path);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(removeAllTextures)(JNIEnv *env, jobject self) {}

JNIEXPORT jint JNICALL FN(getTextureStatus)(JNIEnv *env, jobject self, jint key) {
    pthread_mutex_lock(&lock);
    Texture *t = byKey(key);
    jint status = t ? t->status : -1;
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT void JNICALL FN(unloadAllTextures)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL FN(releaseUnusedTexture)(JNIEnv *env, jobject self) {}

JNIEXPORT jint JNICALL FN(memoryUsed)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT void JNICALL FN(setTextureCacheSize)(JNIEnv *env, jobject self, jint mb) {}

JNIEXPORT void JNICALL FN(setTextureGPUCacheTimeout)(JNIEnv *env, jobject self, jfloat time) {}

JNIEXPORT void JNICALL FN(setShouldKeepTexInGPU)(JNIEnv *env, jobject self, jint key,
                                                 jboolean keep) {}

JNIEXPORT void JNICALL FN(setCacheTextureInMemory)(JNIEnv *env, jobject self, jint key,
                                                   jboolean cache) {}

JNIEXPORT jboolean JNICALL FN(isTextureReady)(JNIEnv *env, jobject self, jint key) {
    pthread_mutex_lock(&lock);
    Texture *t = byKey(key);
    pthread_mutex_unlock(&lock);
    return t != NULL;
}

/* The stand-in keeps no pixels: every point of a known texture counts as opaque. */
JNIEXPORT jboolean JNICALL FN(getTextureUVPixelMask)(JNIEnv *env, jobject self, jint key,
                                                     jfloat u, jfloat v) {
    pthread_mutex_lock(&lock);
    Texture *t = byKey(key);
    pthread_mutex_unlock(&lock);
    return t != NULL && u >= 0 && u <= 1 && v >= 0 && v <= 1;
}
