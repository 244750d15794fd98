/* Stand-in for the 3D body renderer of the native library "opengl" behind
 * app.ralrorix.view.MuscleView. It draws nothing: each native peer keeps its state (colours, zoom,
 * position, pitch/yaw angles, angular velocity, start/end layer per frame, selection, perspective,
 * selectable, frozen) so that every getter returns what was set, and it calls the view's Java
 * callbacks by the names it was given. The model is the catalogue of catalogue.h
 * (frame 0 = bones, one layer; frame 1 = muscles, MUSCLE_LAYER_COUNT layers).
 *
 * Hit test (selectMuscle by tap): a fixed layout in view pixels, independent of zoom, position and
 * angles. A grid of 4 x 2 cells of CELL_SIZE (100) px from the view's top left corner, cell
 * (col, row) = bone id row * 4 + col:
 *     x:   0-99       100-199    200-299    300-399
 *     y 0-99:   humerus 0  radius 1   ulna 2     scapula 3
 *     y 100-199: clavicle 4 femur 5    tibia 6    fibula 7
 * Each cell is a stack of meshes, superficial to deep, ending with its bone (CELL_STACK below).
 * The first visible muscle wins; bones are always visible. The muscle start layer counts the
 * layers peeled from the surface, the end layer those peeled from the deep side (both 0: all shown). A tap outside the grid hits nothing: selectMuscle returns false and the selection stays.
 * Taps select only while the peer is selectable (selectable also gates rotation).
 *
 * Perspectives (ViewAngle codes) and their (pitch, yaw) in degrees: 0 undefined (angles kept),
 * 1 isometric (30, 45), 2 front (0, 0), 3 left (0, 90), 4 back (0, 180), 5 right (0, -90),
 * 6 top (90, 0), 7 bottom (-90, 0). A new peer looks from the front, zoom 1, at the origin,
 * selectable, nothing selected, every layer visible. Rotating by hand makes the perspective
 * undefined. Zoom is kept within [MIN_ZOOM, MAX_ZOOM]; focusing zooms to FOCUS_ZOOM and peels the
 * muscle layers above the focused muscle (start layer = its layer). Panning moves the position by
 * the pixel delta / PAN_SCALE. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include "catalogue.h"
#include "renderer.h"

#define FRAME_COUNT 2
#define GRID_COLUMNS 4
#define GRID_ROWS 2
#define CELL_SIZE 100.0f
#define STACK_DEPTH 4
#define MIN_ZOOM 0.5f
#define MAX_ZOOM 8.0f
#define FOCUS_ZOOM 2.0f
#define PAN_SCALE 100.0f
#define PERSPECTIVE_FRONT 2

/* Cell i holds bone i; -1 ends a stack. */
static const int CELL_STACK[GRID_COLUMNS * GRID_ROWS][STACK_DEPTH] = {
    {10, 15, 0, -1},  /* biceps brachii, brachialis, humerus */
    {1, -1, -1, -1},  /* radius */
    {11, 2, -1, -1},  /* triceps brachii, ulna */
    {8, 18, 3, -1},   /* deltoid, subscapularis, scapula */
    {9, 14, 4, -1},   /* pectoralis major, pectoralis minor, clavicle */
    {12, 16, 5, -1},  /* rectus femoris, vastus intermedius, femur */
    {13, 17, 19, 6},  /* gastrocnemius, soleus, tibialis posterior, tibia */
    {7, -1, -1, -1},  /* fibula */
};

typedef struct {
    jobject view;
    char *startedCallback;
    char *stoppedCallback;
    jint backgroundColor, boneColor, muscleColor, selectionColor, highlightingColor;
    jfloat zoom;
    jfloat x, y, z;
    jfloat pitch, yaw;
    jfloat angularVelocity;
    jint startLayer[FRAME_COUNT], endLayer[FRAME_COUNT];
    jint selected;
    jint perspective;
    jboolean selectable;
    jboolean frozen;
} Peer;

#define PEER ((Peer *) (intptr_t) peer)
#define NATIVE(type, name) JNIEXPORT type JNICALL Java_app_ralrorix_view_MuscleView_##name

static int layerCount(jint frame) {
    return frame == 0 ? 1 : frame == 1 ? MUSCLE_LAYER_COUNT : 0;
}

static jboolean isMuscle(jint mesh) {
    return mesh >= BONE_COUNT;
}

static jfloat clampZoom(jfloat zoom) {
    return zoom < MIN_ZOOM ? MIN_ZOOM : zoom > MAX_ZOOM ? MAX_ZOOM : zoom;
}

/* Static natives: the catalogue. */

NATIVE(jint, getLayerCount)(JNIEnv *env, jclass cls, jint frame) {
    return layerCount(frame);
}

NATIVE(jint, getTotalMeshCount)(JNIEnv *env, jclass cls) {
    return MESH_COUNT;
}

NATIVE(jint, getTotalCategoryCount)(JNIEnv *env, jclass cls) {
    return FRAME_COUNT;
}

NATIVE(jint, getStartMeshId)(JNIEnv *env, jclass cls, jint layer, jint frame) {
    for (int id = range_start(frame); id < range_end(frame); id++) {
        if (MESH_LAYER[id] == layer) {
            return id;
        }
    }
    return -1;
}

NATIVE(jint, getEndMeshId)(JNIEnv *env, jclass cls, jint layer, jint frame) {
    for (int id = range_end(frame) - 1; id >= range_start(frame); id--) {
        if (MESH_LAYER[id] == layer) {
            return id;
        }
    }
    return -1;
}

NATIVE(jstring, getGitRevision)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in");
}

/* Peer lifecycle; the rendering thread and surface calls do nothing. */

NATIVE(jlong, createNativePeer)(JNIEnv *env, jobject view, jint background, jint bone, jint muscle,
                                jint selection, jint highlighting) {
    Peer *p = calloc(1, sizeof(Peer));
    p->view = (*env)->NewGlobalRef(env, view);
    p->backgroundColor = background;
    p->boneColor = bone;
    p->muscleColor = muscle;
    p->selectionColor = selection;
    p->highlightingColor = highlighting;
    p->zoom = 1.0f;
    p->selected = -1;
    applyPerspective(PERSPECTIVE_FRONT, &p->perspective, &p->pitch, &p->yaw);
    p->selectable = JNI_TRUE;
    return (jlong) (intptr_t) p;
}

NATIVE(void, deleteNativePeer)(JNIEnv *env, jobject view, jlong peer) {
    (*env)->DeleteGlobalRef(env, PEER->view);
    free(PEER->startedCallback);
    free(PEER->stoppedCallback);
    free(PEER);
}

NATIVE(void, startRenderingThread)(JNIEnv *env, jobject view, jlong peer) {}

NATIVE(void, stopRenderingThread)(JNIEnv *env, jobject view, jlong peer) {}

NATIVE(void, setRenderingSurface)(JNIEnv *env, jobject view, jlong peer, jobject surface) {}

NATIVE(void, releaseRenderingSurface)(JNIEnv *env, jobject view, jlong peer) {}

NATIVE(void, setPerspectiveChangeStartedCallback)(JNIEnv *env, jobject view, jlong peer, jstring name) {
    free(PEER->startedCallback);
    PEER->startedCallback = copyName(env, name);
}

NATIVE(void, setPerspectiveChangeStoppedCallback)(JNIEnv *env, jobject view, jlong peer, jstring name) {
    free(PEER->stoppedCallback);
    PEER->stoppedCallback = copyName(env, name);
}

NATIVE(void, setFrameFrozen)(JNIEnv *env, jobject view, jlong peer, jboolean frozen) {
    PEER->frozen = frozen;
}

/* Layers */

NATIVE(jint, getStartLayerId)(JNIEnv *env, jobject view, jlong peer, jint frame) {
    return frame >= 0 && frame < FRAME_COUNT ? PEER->startLayer[frame] : -1;
}

NATIVE(jint, getEndLayerId)(JNIEnv *env, jobject view, jlong peer, jint frame) {
    return frame >= 0 && frame < FRAME_COUNT ? PEER->endLayer[frame] : -1;
}

NATIVE(void, setStartLayerId)(JNIEnv *env, jobject view, jlong peer, jint frame, jint id) {
    if (frame >= 0 && frame < FRAME_COUNT) {
        PEER->startLayer[frame] = id;
    }
}

NATIVE(void, setEndLayerId)(JNIEnv *env, jobject view, jlong peer, jint frame, jint id) {
    if (frame >= 0 && frame < FRAME_COUNT) {
        PEER->endLayer[frame] = id;
    }
}

/* Colours */

NATIVE(jint, getBackgroundColor)(JNIEnv *env, jobject view, jlong peer) { return PEER->backgroundColor; }
NATIVE(void, setBackgroundColor)(JNIEnv *env, jobject view, jlong peer, jint c) { PEER->backgroundColor = c; }
NATIVE(jint, getBoneColor)(JNIEnv *env, jobject view, jlong peer) { return PEER->boneColor; }
NATIVE(void, setBoneColor)(JNIEnv *env, jobject view, jlong peer, jint c) { PEER->boneColor = c; }
NATIVE(jint, getMuscleColor)(JNIEnv *env, jobject view, jlong peer) { return PEER->muscleColor; }
NATIVE(void, setMuscleColor)(JNIEnv *env, jobject view, jlong peer, jint c) { PEER->muscleColor = c; }
NATIVE(jint, getSelectionColor)(JNIEnv *env, jobject view, jlong peer) { return PEER->selectionColor; }
NATIVE(void, setSelectionColor)(JNIEnv *env, jobject view, jlong peer, jint c) { PEER->selectionColor = c; }
NATIVE(jint, getHighlightingColor)(JNIEnv *env, jobject view, jlong peer) { return PEER->highlightingColor; }
NATIVE(void, setHighlightingColor)(JNIEnv *env, jobject view, jlong peer, jint c) { PEER->highlightingColor = c; }

/* Camera */

NATIVE(jfloat, getZoomFactor)(JNIEnv *env, jobject view, jlong peer) {
    return PEER->zoom;
}

NATIVE(void, setZoomFactor)(JNIEnv *env, jobject view, jlong peer, jfloat factor) {
    PEER->zoom = clampZoom(factor);
}

NATIVE(void, setPosition)(JNIEnv *env, jobject view, jlong peer, jfloat x, jfloat y, jfloat z) {
    PEER->x = x;
    PEER->y = y;
    PEER->z = z;
}

NATIVE(jfloat, getPositionX)(JNIEnv *env, jobject view, jlong peer) { return PEER->x; }
NATIVE(jfloat, getPositionY)(JNIEnv *env, jobject view, jlong peer) { return PEER->y; }
NATIVE(jfloat, getPositionZ)(JNIEnv *env, jobject view, jlong peer) { return PEER->z; }

NATIVE(void, panAndZoom)(JNIEnv *env, jobject view, jlong peer, jfloat dx, jfloat dy, jfloat zoom) {
    PEER->x += dx / PAN_SCALE;
    PEER->y += dy / PAN_SCALE;
    PEER->zoom = clampZoom(zoom);
}

NATIVE(void, setAngularVelocity)(JNIEnv *env, jobject view, jlong peer, jfloat velocity) {
    PEER->angularVelocity = velocity;
}

NATIVE(jfloat, getAngularVelocity)(JNIEnv *env, jobject view, jlong peer) {
    return PEER->angularVelocity;
}

NATIVE(void, setRotationAngles)(JNIEnv *env, jobject view, jlong peer, jfloat pitch, jfloat yaw) {
    PEER->pitch = pitch;
    PEER->yaw = yaw;
}

NATIVE(void, changeRotationAngles)(JNIEnv *env, jobject view, jlong peer, jfloat dx, jfloat dy) {
    if (PEER->selectable) {
        PEER->yaw += dx;
        PEER->pitch += dy;
        PEER->perspective = 0;
    }
}

NATIVE(jfloat, getPitchAngle)(JNIEnv *env, jobject view, jlong peer) { return PEER->pitch; }
NATIVE(jfloat, getYawAngle)(JNIEnv *env, jobject view, jlong peer) { return PEER->yaw; }

NATIVE(jint, getPerspective)(JNIEnv *env, jobject view, jlong peer) {
    return PEER->perspective;
}

NATIVE(void, setPerspective)(JNIEnv *env, jobject view, jlong peer, jint angle) {
    applyPerspective(angle, &PEER->perspective, &PEER->pitch, &PEER->yaw);
}

NATIVE(void, changePerspective)(JNIEnv *env, jobject view, jlong peer, jint angle) {
    jint source = PEER->perspective;
    if (callBack(env, PEER->view, PEER->startedCallback, source, angle)) {
        return;
    }
    applyPerspective(angle, &PEER->perspective, &PEER->pitch, &PEER->yaw);
    callBack(env, PEER->view, PEER->stoppedCallback, source, angle);
}

/* Selection */

NATIVE(void, setSelectable)(JNIEnv *env, jobject view, jlong peer, jboolean selectable) {
    PEER->selectable = selectable;
}

NATIVE(jboolean, isSelectable)(JNIEnv *env, jobject view, jlong peer) {
    return PEER->selectable;
}

NATIVE(jint, getSelectedMuscle)(JNIEnv *env, jobject view, jlong peer) {
    return PEER->selected;
}

/* selectMuscle is overloaded, so both take JNI's long names. */
JNIEXPORT jboolean JNICALL Java_app_ralrorix_view_MuscleView_selectMuscle__JFF(
        JNIEnv *env, jobject view, jlong peer, jfloat tappedX, jfloat tappedY) {
    if (!PEER->selectable || tappedX < 0 || tappedY < 0
            || tappedX >= GRID_COLUMNS * CELL_SIZE || tappedY >= GRID_ROWS * CELL_SIZE) {
        return JNI_FALSE;
    }
    const int *stack = CELL_STACK[(int) (tappedY / CELL_SIZE) * GRID_COLUMNS + (int) (tappedX / CELL_SIZE)];
    for (int i = 0; i < STACK_DEPTH && stack[i] >= 0; i++) {
        int mesh = stack[i];
        if (!isMuscle(mesh) || (MESH_LAYER[mesh] >= PEER->startLayer[1] && MESH_LAYER[mesh] <= MUSCLE_LAYER_COUNT - 1 - PEER->endLayer[1])) {
            PEER->selected = mesh;
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_app_ralrorix_view_MuscleView_selectMuscle__JI(
        JNIEnv *env, jobject view, jlong peer, jint index) {
    PEER->selected = index >= 0 && index < MESH_COUNT ? index : -1;
    return PEER->selected >= 0;
}

NATIVE(void, focusOnMuscle)(JNIEnv *env, jobject view, jlong peer, jint index) {
    if (index < 0 || index >= MESH_COUNT) {
        return;
    }
    PEER->selected = index;
    PEER->zoom = FOCUS_ZOOM;
    if (isMuscle(index)) {
        PEER->startLayer[1] = MESH_LAYER[index];
        if (MUSCLE_LAYER_COUNT - 1 - PEER->endLayer[1] < MESH_LAYER[index]) {
            PEER->endLayer[1] = MUSCLE_LAYER_COUNT - 1 - MESH_LAYER[index];
        }
    }
}
