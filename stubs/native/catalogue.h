/* Stand-in for the body model of the native library "opengl": the small mesh catalogue that the
 * renderer stand-in (opengl.c) and the quiz (quiz.c) share. The mesh id is the index everywhere
 * (selection codes, mesh_N_* strings, $$N links, search items, quiz answers).
 * Bones first (frame 0, one layer), then muscles (frame 1) by layer, superficial to deep:
 *  0 humerus  1 radius  2 ulna  3 scapula  4 clavicle  5 femur  6 tibia  7 fibula
 *  layer 0:  8 deltoid  9 pectoralis major  10 biceps brachii  11 triceps brachii
 *           12 rectus femoris  13 gastrocnemius
 *  layer 1: 14 pectoralis minor  15 brachialis  16 vastus intermedius  17 soleus
 *  layer 2: 18 subscapularis  19 tibialis posterior */
#ifndef CATALOGUE_H
#define CATALOGUE_H
#define MESH_COUNT 20
#define BONE_COUNT 8
#define MUSCLE_LAYER_COUNT 3
static const int MESH_LAYER[MESH_COUNT] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2};
/* Mesh id range [range_start, range_end) of a tissue code (BodyTissueType) or frame: 0 bones,
 * 1 muscles; bones come first in the catalogue. */
static int range_start(int tissue) { return tissue == 0 ? 0 : BONE_COUNT; }
static int range_end(int tissue) { return tissue == 0 ? BONE_COUNT : MESH_COUNT; }
#endif
