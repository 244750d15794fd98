/* Stand-in for the quiz generator of the native library "opengl" (natives of
 * app.ralrorix.quiz.Quiz). Draws its questions from the mesh catalogue in catalogue.h:
 * each question is a random mesh of the chosen tissue range with distinct options,
 * the asked mesh among them, shuffled. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <time.h>
#include "catalogue.h"

typedef struct {
    int first; /* first mesh id of the range */
    int count; /* number of meshes in the range */
    int options;
} QuizPeer;

JNIEXPORT jlong JNICALL Java_app_ralrorix_quiz_Quiz_createNativePeer(JNIEnv *env, jclass cls,
        jint firstTissue, jint lastTissue, jint options) {
    static int seeded;
    if (!seeded) {
        srand((unsigned) time(NULL));
        seeded = 1;
    }
    QuizPeer *peer = malloc(sizeof(QuizPeer));
    peer->first = range_start(firstTissue);
    peer->count = range_end(lastTissue) - peer->first;
    peer->options = options;
    return (jlong) (intptr_t) peer;
}

JNIEXPORT void JNICALL Java_app_ralrorix_quiz_Quiz_deleteNativePeer(JNIEnv *env, jclass cls, jlong p) {
    free((QuizPeer *) (intptr_t) p);
}

static jobject boxed(JNIEnv *env, int value) {
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    return (*env)->CallStaticObjectMethod(env, integer, valueOf, value);
}

JNIEXPORT jobject JNICALL Java_app_ralrorix_quiz_Quiz_generateQuestion(JNIEnv *env, jobject self, jlong p) {
    QuizPeer *peer = (QuizPeer *) (intptr_t) p;
    int ids[MESH_COUNT];
    int i;
    for (i = 0; i < peer->count; i++) {
        ids[i] = peer->first + i;
    }
    /* Partial Fisher-Yates: the first `options` entries become distinct random meshes. */
    for (i = 0; i < peer->options; i++) {
        int j = i + rand() % (peer->count - i);
        int t = ids[i];
        ids[i] = ids[j];
        ids[j] = t;
    }
    int asked = ids[rand() % peer->options];

    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass,
            (*env)->GetMethodID(env, listClass, "<init>", "(I)V"), peer->options);
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    for (i = 0; i < peer->options; i++) {
        (*env)->CallBooleanMethod(env, list, add, boxed(env, ids[i]));
    }

    jclass pairClass = (*env)->FindClass(env, "android/util/Pair");
    return (*env)->NewObject(env, pairClass,
            (*env)->GetMethodID(env, pairClass, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V"),
            boxed(env, asked), list);
}
