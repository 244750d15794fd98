/* Stand-in pieces that the body renderer (opengl.c) and the colour cube renderer (colorcube.c) of
 * the native library "opengl" share: the perspective angles, callback names and their lookup. */
#ifndef RENDERER_H
#define RENDERER_H
#include <jni.h>
#include <string.h>

/* (pitch, yaw) in degrees per perspective (ViewAngle code); 0 undefined keeps the angles. */
static const float PERSPECTIVE_ANGLES[8][2] = {
    {0, 0}, {30, 45}, {0, 0}, {0, 90}, {0, 180}, {0, -90}, {90, 0}, {-90, 0}
};

static void applyPerspective(jint angle, jint *perspective, jfloat *pitch, jfloat *yaw) {
    *perspective = angle;
    if (angle > 0 && angle < 8) {
        *pitch = PERSPECTIVE_ANGLES[angle][0];
        *yaw = PERSPECTIVE_ANGLES[angle][1];
    }
}

static char *copyName(JNIEnv *env, jstring name) {
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return copy;
}

/* The view's callback method of that name and signature; NULL for no name. */
static jmethodID findCallback(JNIEnv *env, jobject view, const char *name, const char *signature) {
    if (name == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, view);
    jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
    (*env)->DeleteLocalRef(env, cls);
    return method;
}

/* Calls the view's (int, int) callback; returns whether it left a Java exception pending. */
static jboolean callBack(JNIEnv *env, jobject view, const char *name, jint first, jint second) {
    if (name == NULL) {
        return JNI_FALSE;
    }
    jmethodID method = findCallback(env, view, name, "(II)V");
    if (method != NULL) {
        (*env)->CallVoidMethod(env, view, method, first, second);
    }
    return (*env)->ExceptionCheck(env);
}
#endif
