/* Stand-in for the colour cube renderer of the native library "opengl" behind
 * app.ralrorix.view.ColorCubeView. It draws nothing: each native peer keeps its state (colour as
 * red/green/blue 0-255, background colour, bezel width, density, pitch/yaw angles, angular
 * velocity, perspective, frozen) so that every getter returns what was set, and it calls the
 * view's Java callbacks by the names it was given.
 *
 * Fixed layout in view pixels: the cube face seen is the square from BEZEL to
 * BEZEL + 256 * density on both axes (BEZEL = the bezel width given to createNativePeer). The
 * face shows two colour components: the horizontal one grows to the right, the vertical one
 * grows upwards. Perspective (ViewAngle code) -> (horizontal, vertical) component:
 *     0 undefined, 1 isometric, 2 front, 4 back: (red, green)
 *     3 left, 5 right: (blue, green)
 *     6 top, 7 bottom: (red, blue)
 * The marker sits at the colour's point on that face and is hit within MARKER_RADIUS * density
 * pixels. moveMarker moves the colour by one unit per density-independent pixel (dy upwards),
 * clamps each component to 0-255 and calls the marker-moved callback (red, green, blue, colour).
 *
 * A double tap asks for a perspective by the face's 3 x 3 grid: centre front, middle left/right
 * left/right, top/bottom middle top/bottom, corners isometric; outside the face the perspective
 * stays. Perspectives and their (pitch, yaw) in degrees as in the body renderer: 1 isometric
 * (30, 45), 2 front (0, 0), 3 left (0, 90), 4 back (0, 180), 5 right (0, -90), 6 top (90, 0),
 * 7 bottom (-90, 0). A new peer is isometric. changePerspective calls the started and stopped
 * callbacks (new code, previous code) around the change; rotating by hand makes it undefined. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include "renderer.h"

#define CUBE_UNITS 256.0f
#define MARKER_RADIUS 24.0f
#define PERSPECTIVE_ISOMETRIC 1

/* Per perspective: the component index (0 red, 1 green, 2 blue) on the horizontal and vertical axis. */
static const int FACE_AXES[8][2] = {
    {0, 1}, {0, 1}, {0, 1}, {2, 1}, {0, 1}, {2, 1}, {0, 2}, {0, 2}
};

/* The face's 3 x 3 grid, row by row from the top: the perspective a double tap asks for. */
static const int FACE_GRID[3][3] = {
    {1, 6, 1},
    {3, 2, 5},
    {1, 7, 1}
};

typedef struct {
    jobject view;
    char *startedCallback;
    char *stoppedCallback;
    char *markerCallback;
    float rgb[3];
    jint backgroundColor;
    jfloat bezel, density;
    jfloat pitch, yaw;
    jfloat angularVelocity;
    jint perspective;
    jboolean frozen;
} CubePeer;

#define CUBE ((CubePeer *) (intptr_t) peer)
#define CUBE_NATIVE(type, name) JNIEXPORT type JNICALL Java_app_ralrorix_view_ColorCubeView_##name

static float clampComponent(float value) {
    return value < 0 ? 0 : value > 255 ? 255 : value;
}

static jint component(CubePeer *p, int index) {
    return (jint) (p->rgb[index] + 0.5f);
}

static jint cubeColor(CubePeer *p) {
    return (jint) (0xFF000000u | (uint32_t) component(p, 0) << 16 | (uint32_t) component(p, 1) << 8
            | (uint32_t) component(p, 2));
}

static const int *faceAxes(CubePeer *p) {
    return FACE_AXES[p->perspective >= 0 && p->perspective < 8 ? p->perspective : 0];
}

/* Peer lifecycle; the rendering thread and surface calls do nothing. */

CUBE_NATIVE(jlong, createNativePeer)(JNIEnv *env, jobject view, jint color, jint background,
                                     jfloat bezelWidth, jfloat density) {
    CubePeer *p = calloc(1, sizeof(CubePeer));
    p->view = (*env)->NewGlobalRef(env, view);
    p->rgb[0] = (color >> 16) & 0xFF;
    p->rgb[1] = (color >> 8) & 0xFF;
    p->rgb[2] = color & 0xFF;
    p->backgroundColor = background;
    p->bezel = bezelWidth;
    p->density = density > 0 ? density : 1;
    applyPerspective(PERSPECTIVE_ISOMETRIC, &p->perspective, &p->pitch, &p->yaw);
    return (jlong) (intptr_t) p;
}

CUBE_NATIVE(void, deleteNativePeer)(JNIEnv *env, jobject view, jlong peer) {
    (*env)->DeleteGlobalRef(env, CUBE->view);
    free(CUBE->startedCallback);
    free(CUBE->stoppedCallback);
    free(CUBE->markerCallback);
    free(CUBE);
}

CUBE_NATIVE(void, startRenderingThread)(JNIEnv *env, jobject view, jlong peer) {}

CUBE_NATIVE(void, stopRenderingThread)(JNIEnv *env, jobject view, jlong peer) {}

CUBE_NATIVE(void, setRenderingSurface)(JNIEnv *env, jobject view, jlong peer, jobject surface) {}

CUBE_NATIVE(void, changeRenderingSurface)(JNIEnv *env, jobject view, jlong peer, jobject surface) {}

CUBE_NATIVE(void, releaseRenderingSurface)(JNIEnv *env, jobject view, jlong peer) {}

CUBE_NATIVE(void, setPerspectiveChangeStartedCallback)(JNIEnv *env, jobject view, jlong peer, jstring name) {
    free(CUBE->startedCallback);
    CUBE->startedCallback = copyName(env, name);
}

CUBE_NATIVE(void, setPerspectiveChangeStoppedCallback)(JNIEnv *env, jobject view, jlong peer, jstring name) {
    free(CUBE->stoppedCallback);
    CUBE->stoppedCallback = copyName(env, name);
}

CUBE_NATIVE(void, setMarkerMovedCallback)(JNIEnv *env, jobject view, jlong peer, jstring name) {
    free(CUBE->markerCallback);
    CUBE->markerCallback = copyName(env, name);
}

CUBE_NATIVE(void, setFrameFrozen)(JNIEnv *env, jobject view, jlong peer, jboolean frozen) {
    CUBE->frozen = frozen;
}

/* Colour */

CUBE_NATIVE(jint, getRed)(JNIEnv *env, jobject view, jlong peer) { return component(CUBE, 0); }
CUBE_NATIVE(jint, getGreen)(JNIEnv *env, jobject view, jlong peer) { return component(CUBE, 1); }
CUBE_NATIVE(jint, getBlue)(JNIEnv *env, jobject view, jlong peer) { return component(CUBE, 2); }
CUBE_NATIVE(void, setRed)(JNIEnv *env, jobject view, jlong peer, jint red) { CUBE->rgb[0] = clampComponent(red); }
CUBE_NATIVE(void, setGreen)(JNIEnv *env, jobject view, jlong peer, jint green) { CUBE->rgb[1] = clampComponent(green); }
CUBE_NATIVE(void, setBlue)(JNIEnv *env, jobject view, jlong peer, jint blue) { CUBE->rgb[2] = clampComponent(blue); }

CUBE_NATIVE(jint, getColor)(JNIEnv *env, jobject view, jlong peer) {
    return cubeColor(CUBE);
}

CUBE_NATIVE(void, setColor)(JNIEnv *env, jobject view, jlong peer, jint color) {
    CUBE->rgb[0] = (color >> 16) & 0xFF;
    CUBE->rgb[1] = (color >> 8) & 0xFF;
    CUBE->rgb[2] = color & 0xFF;
}

CUBE_NATIVE(jint, getBackgroundColor)(JNIEnv *env, jobject view, jlong peer) { return CUBE->backgroundColor; }
CUBE_NATIVE(void, setBackgroundColor)(JNIEnv *env, jobject view, jlong peer, jint c) { CUBE->backgroundColor = c; }

/* Marker */

CUBE_NATIVE(jboolean, isMarkerHit)(JNIEnv *env, jobject view, jlong peer, jfloat x, jfloat y) {
    CubePeer *p = CUBE;
    const int *axes = faceAxes(p);
    float markerX = p->bezel + p->rgb[axes[0]] * p->density;
    float markerY = p->bezel + (CUBE_UNITS - 1 - p->rgb[axes[1]]) * p->density;
    float dx = x - markerX, dy = y - markerY;
    float radius = MARKER_RADIUS * p->density;
    return dx * dx + dy * dy <= radius * radius;
}

CUBE_NATIVE(void, moveMarker)(JNIEnv *env, jobject view, jlong peer, jfloat dx, jfloat dy) {
    CubePeer *p = CUBE;
    const int *axes = faceAxes(p);
    p->rgb[axes[0]] = clampComponent(p->rgb[axes[0]] + dx / p->density);
    p->rgb[axes[1]] = clampComponent(p->rgb[axes[1]] + dy / p->density);
    jmethodID method = findCallback(env, p->view, p->markerCallback, "(IIII)V");
    if (method != NULL) {
        (*env)->CallVoidMethod(env, p->view, method, component(p, 0), component(p, 1), component(p, 2),
                cubeColor(p));
    }
}

/* Camera */

CUBE_NATIVE(void, setAngularVelocity)(JNIEnv *env, jobject view, jlong peer, jfloat velocity) {
    CUBE->angularVelocity = velocity;
}

CUBE_NATIVE(jfloat, getAngularVelocity)(JNIEnv *env, jobject view, jlong peer) {
    return CUBE->angularVelocity;
}

CUBE_NATIVE(void, changeRotationAngles)(JNIEnv *env, jobject view, jlong peer, jfloat dx, jfloat dy) {
    CUBE->yaw += dx;
    CUBE->pitch += dy;
    CUBE->perspective = 0;
}

CUBE_NATIVE(jfloat, getPitchAngle)(JNIEnv *env, jobject view, jlong peer) { return CUBE->pitch; }
CUBE_NATIVE(jfloat, getYawAngle)(JNIEnv *env, jobject view, jlong peer) { return CUBE->yaw; }

CUBE_NATIVE(jint, getPerspective)(JNIEnv *env, jobject view, jlong peer) {
    return CUBE->perspective;
}

CUBE_NATIVE(void, setPerspective)(JNIEnv *env, jobject view, jlong peer, jint code) {
    applyPerspective(code, &CUBE->perspective, &CUBE->pitch, &CUBE->yaw);
}

CUBE_NATIVE(jint, getRequestedPerspective)(JNIEnv *env, jobject view, jlong peer, jfloat x, jfloat y) {
    CubePeer *p = CUBE;
    float cell = CUBE_UNITS * p->density / 3;
    int column = (int) ((x - p->bezel) / cell);
    int row = (int) ((y - p->bezel) / cell);
    if (x < p->bezel || y < p->bezel || column > 2 || row > 2) {
        return p->perspective;
    }
    return FACE_GRID[row][column];
}

CUBE_NATIVE(void, changePerspective)(JNIEnv *env, jobject view, jlong peer, jint perspective) {
    jint previous = CUBE->perspective;
    callBack(env, CUBE->view, CUBE->startedCallback, perspective, previous);
    applyPerspective(perspective, &CUBE->perspective, &CUBE->pitch, &CUBE->yaw);
    callBack(env, CUBE->view, CUBE->stoppedCallback, perspective, previous);
}
