/*
 * A SurfaceView that hosts a natively rendered anatomy model. The Java side owns only a long
 * handle to the native peer, turns touch input into tap selection, double-tap-and-drag zoom,
 * rotation and pinch commands, and forwards settings to the native side. The peer exists only
 * between surfaceCreated and surfaceDestroyed. surfaceCreated builds it from the color fields and
 * restores saved state into it. surfaceDestroyed snapshots state into a Bundle, deletes the peer
 * and resets nativePeer to ZERO. Each Java wrapper around a native call checks nativePeer first,
 * so setters do nothing and getters return fallbacks (NaN, 0 or -1) while no peer exists.
 * Registered listeners are cast to MainActivity and driven directly for UI updates, back stack
 * pushes and state restore.
 */
package app.ralrorix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Keep;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.attrs.AttrIds;
import game.GameState;
import gesture.LongPressDetector;
import gesture.MoveDetector;
import gesture.MultiTouchTracker;
import gesture.TapGestureTracker;
import app.melraria.BodyTissueType;
import app.melraria.MuscleLongPressListener;
import app.melraria.MuscleSelection;
import app.melraria.MuscleState;
import app.melraria.ViewAngle;
import app.ralrorix.activity.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  Though the majority of the rendering work is done on the native side,
 *  the touch events are handled here.
 *  This class can also be used to query other values from the native code and to change
 *  various settings, such as the displayed angle.
 */
@SuppressWarnings({"SameReturnValue"})
public class MuscleView extends SurfaceView implements
        SurfaceHolder.Callback,
        LongPressDetector.Listener,
        TapGestureTracker.Listener,
        MoveDetector.Listener,
        MultiTouchTracker.Listener {

    /** The value of {@link #nativePeer} while no native peer exists. */
    public static final int ZERO =
        0;

    // The static natives take no peer handle, so they can be called while nativePeer is still
    // ZERO; they need only the library loaded by the static initializer.
    public static native int getEndMeshId(int layerIndex, int frameIndex);

    public static native String getGitRevision();

    public static native int getLayerCount(int frameIndex);

    public static native int getStartMeshId(int layerIndex, int frameIndex);

    public static native int getTotalCategoryCount();

    public static native int getTotalMeshCount();

    // The default colors are packed ARGB ints and also initialize the color fields, so any color
    // missing from the layout attributes falls back to them.
    public static int getDefaultBackgroundColor() {
        return 0xfffafafa;
    }

    public static int getDefaultBoneColor() {
        return 0xffe3dac9;
    }

    public static int getDefaultHighlightingColor() {
        return 0xff22b14c;
    }

    public static int getDefaultMuscleColor() {
        return 0xffd28c64;
    }

    public static int getDefaultSelectionColor() {
        return 0xff469be6;
    }

    // Guarded by its own monitor, which getCallbacks and removeListener lock. Every entry is cast
    // to MainActivity when events are dispatched, so any other Listener type would throw
    // ClassCastException there.
    public final ArrayList<Listener> listeners =
        new ArrayList<>();

    // The color fields are read only at construction, from layout attributes, and in
    // surfaceCreated, where they seed createNativePeer. Later color changes go through the
    // setters, which update the native peer but not these fields.
    public int backgroundColor =
        getDefaultBackgroundColor();

    public int boneColor =
        getDefaultBoneColor();

    public int muscleColor =
        getDefaultMuscleColor();

    public int selectionColor =
        getDefaultSelectionColor();

    public int highlightingColor =
        getDefaultHighlightingColor();

    /** An instance of this class can hold a reference to the native peer class. */
    public long nativePeer;


    // Java-side copy of the zoom, used as the base for gesture arithmetic. After each gesture step
    // or focus change it is re-read from the native peer, so it holds the value the native side
    // kept.
    public float zoomFactor =
        1.0f;

    /**
     * Objects that receive events from this {@link MuscleView} instance.
     */
    public interface Listener {
    }

    // Registers this view with the three list-based detectors, each under its list's lock with a
    // contains check so the view appears once, and with the MoveDetector through addListener.
    // Colors from XML attributes are read next, before any native peer exists, so they take effect
    // when surfaceCreated builds the peer. The SurfaceHolder callback added first lets
    // surfaceCreated and surfaceDestroyed drive the peer's lifecycle.
    public MuscleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);

        // Initialize the tap detector
        tapDetector = new LongPressDetector(context);
        synchronized (tapDetector.listeners) {
            if (!tapDetector.listeners.contains(this)) {
                tapDetector.listeners.add(this);
            }
        }

        // Initialize the double-tap-and-drag zoom detector
        panDetector = new TapGestureTracker(context);
        synchronized (panDetector.listeners) {
            if (!panDetector.listeners.contains(this)) {
                panDetector.listeners.add(this);
            }
        }

        rotateDetector = new MoveDetector(context);
        rotateDetector.addListener(this);

        pinchDetector = new MultiTouchTracker();
        synchronized (pinchDetector.listeners) {
            if (!pinchDetector.listeners.contains(this)) {
                pinchDetector.listeners.add(this);
            }
        }

        // obtainStyledAttributes needs both arguments; a view built without an attribute set keeps
        // the field defaults.
        if (context != null && attrs != null) {
            // The getColor indices are positions in AttrIds.muscleView, not the order of the reads.
            // Index 2 is highlighting and 3 is muscle, so reordering that array changes which
            // color lands where. Missing attributes keep the field defaults.
            TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds.muscleView);

            try {
                backgroundColor = attributes.getColor(0, backgroundColor);
                boneColor =       attributes.getColor(1, boneColor);
                muscleColor =     attributes.getColor(3, muscleColor);
                selectionColor =  attributes.getColor(4, selectionColor);
                highlightingColor = attributes.getColor(2, highlightingColor);
            } finally {
                // The finally block recycles the TypedArray even if a read throws, as Android
                // requires after obtainStyledAttributes.
                attributes.recycle();
            }
        }

        // Long presses are handled by a separate listener
        setOnLongClickListener(new MuscleLongPressListener(this));
    }

    // Builds the native peer and then follows a fixed order: attach the surface, register the
    // perspective callbacks by method name, start the rendering thread, and only then restore
    // state. The restore must come last because every wrapper it uses does nothing until
    // nativePeer is set. With no registered listener, the peer keeps the constructor colors and
    // whatever view settings it starts with.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        nativePeer = createNativePeer(
            backgroundColor,
            boneColor,
            muscleColor,
            selectionColor,
            highlightingColor);

        setRenderingSurface(nativePeer, holder.getSurface());

        // These strings must match the names of the @Keep methods at the end of the class, because
        // the native side is handed a method name rather than an object reference.
        setPerspectiveChangeStartedCallback(nativePeer, "onPerspectiveChangeStarted");
        setPerspectiveChangeStoppedCallback(nativePeer, "onPerspectiveChangeStopped");

        startRenderingThread(nativePeer);

        // restoredState is filled by surfaceDestroyed below, so a recreated surface gets back the
        // view it had before it was destroyed.
        for (Listener listener: getCallbacks()) {

            MainActivity activity = (MainActivity)listener;

            /*
             * Restore the saved view state, including the rotation angles, if there is one.
             */
            if (activity.restoredState != null) {

                // A missing "savedMuscleViewState" entry gives null from getSerializable, and
                // setState ignores null.
                activity.binding.muscleView.setState(
                    (MuscleState) activity.restoredState.getSerializable("savedMuscleViewState"));

                // The sheet is collapsed when the bundle has no bottom sheet entry.
                activity.sheetBehavior.setState(activity.restoredState
                    .getInt("savedStateBottomSheet", BottomSheetBehavior.STATE_COLLAPSED));

                /*
                 * Restore the back stack information if applicable, i.e. there is something to restore.
                 */
                Serializable savedBackStack = activity.restoredState.getSerializable("savedStateBackStack");

                // A missing back stack entry leaves the activity's current stack untouched;
                // otherwise the stack is replaced, not merged.
                if (savedBackStack != null) {

                    activity.backStack.clear();
                    //noinspection unchecked
                    activity.backStack.addAll((List<MuscleState>) savedBackStack);
                }

                // Restore the initial muscle state
                activity.initialMuscleState = (MuscleState)
                    activity.restoredState.getSerializable("savedInitialMuscleViewState");

                /*
                 * Restore the settings when being on a quiz screen.
                 */
                if (activity.quizFragment != null && activity.quizFragment.isAdded()) {

                    // Outside an active game the view is made selectable again; during PLAYING the
                    // selectable flag restored by setState stands.
                    if (activity.quizFragment.viewModel.state != GameState.PLAYING)
                        activity.binding.muscleView.setSelectable(true);

                    activity.preQuizMuscleState = (MuscleState)
                        activity.restoredState.getSerializable("savedMuscleViewStateBeforeQuizStart");
                }

            } else {
                // Assume the default view settings otherwise
                activity.initialMuscleState =
                    activity.binding.muscleView.getState();
            }

            // Apply the new settings to the native peer
            activity.binding.muscleView.setFrameFrozen(true);
            // The activity's colors override the ones passed to createNativePeer. Highlighting and
            // background are not set here, so they keep their createNativePeer values. The
            // surrounding setFrameFrozen calls bracket this batch of changes, as in setState.
            activity.binding.muscleView.setMuscleColor(activity.muscleColor);
            activity.binding.muscleView.setBoneColor(activity.boneColor);
            activity.binding.muscleView.setSelectionColor(activity.selectionColor);
            activity.binding.muscleView.setFrameFrozen(false);
        }
    }

    // Size and format changes are not handled here.
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    // State is saved while the peer still exists, because getState reads every value from it; once
    // the peer is deleted the getters return only fallbacks. Teardown runs in the reverse order of
    // setup: stop the thread, release the surface, delete the peer.
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        for (Listener listener: getCallbacks()) {

            MainActivity activity = (MainActivity) listener;

            /*
             * Save some values to be restored when the surface is created again.
             */
            activity.restoredState = new Bundle();
            // A fresh Bundle on each destruction discards any earlier restored state.
            activity.saveMuscleState(activity.restoredState);
        }

        stopRenderingThread(nativePeer);
        releaseRenderingSurface(nativePeer);
        deleteNativePeer(nativePeer);
        // Resetting to ZERO makes every guarded wrapper do nothing and every getter return its
        // fallback until the next surfaceCreated.
        nativePeer = ZERO;
    }

    // Returns the handle stored in nativePeer; every instance native below takes that handle as
    // its first argument.
    public final native long createNativePeer(
        int backgroundColor,
        int boneColor,
        int muscleColor,
        int selectionColor,
        int highlightingColor);

    /** Call this to release all allocated resources for the native peer. */
    public final native void deleteNativePeer(long nativePeer);

    public final native void startRenderingThread(long nativePeer);

    public final native void stopRenderingThread(long nativePeer);

    public final native void setRenderingSurface(long nativePeer, Surface surface);

    public final native void releaseRenderingSurface(long nativePeer);

    public final native void setPerspectiveChangeStartedCallback(long nativePeer, String methodName);

    public final native void setPerspectiveChangeStoppedCallback(long nativePeer, String methodName);

    // As called from getStartLayer and getEndLayer, frameIndex is a BodyTissueType code; setState
    // passes the literal 1.
    public final native int getEndLayerId(long nativePeer, int frameIndex);

    public final native int getStartLayerId(long nativePeer, int frameIndex);

    public final native void setEndLayerId(long nativePeer, int frameIndex, int id);

    public final native void setStartLayerId(long nativePeer, int frameIndex, int id);

    public final native float getZoomFactor(long nativePeer);

    public final native void setZoomFactor(long nativePeer, float factor);

    public final native int getBackgroundColor(long nativePeer);

    public final native int getSelectionColor(long nativePeer);

    public final native void setSelectionColor(long nativePeer, int color);

    public final native void setPosition(long nativePeer, float x, float y, float z);

    public final native float getPositionX(long nativePeer);

    public final native float getPositionY(long nativePeer);

    public final native float getPositionZ(long nativePeer);

    public final native int getBoneColor(long nativePeer);

    public final native void setBoneColor(long nativePeer, int color);

    public final native void setHighlightingColor(long nativePeer, int color);

    public final native int getMuscleColor(long nativePeer);

    public final native void setMuscleColor(long nativePeer, int color);

    public final native int getHighlightingColor(long nativePeer);

    public final native void setAngularVelocity(long nativePeer, float angularVelocity);

    public final native float getAngularVelocity(long nativePeer);

    public final native void setFrameFrozen(long nativePeer, boolean frameFrozen);

    // As called in onTouchEvent, dx is the negated horizontal shift of the pinch center and dy the
    // vertical shift. The last argument is the already-scaled absolute zoom factor, not a
    // difference.
    public final native void panAndZoom(long nativePeer, float dx, float dy, float zoomDelta);

    /** Set the zoom factor. */
    public void setZoomFactor(float zoomFactor) {

        // Without a peer the field is left unchanged as well, so a zoom requested before
        // surfaceCreated is dropped.
        if (nativePeer != ZERO) {
            this.zoomFactor = zoomFactor;
            setZoomFactor(nativePeer, zoomFactor);
        }
    }

    public final native void setBackgroundColor(long nativePeer, int color);

    public final native void setSelectable(long nativePeer, boolean selectable);

    public final native boolean isSelectable(long nativePeer);

    public final native int getSelectedMuscle(long nativePeer);

    public final native void setRotationAngles(long nativePeer, float pitch, float rotation);

    public final native void changeRotationAngles(long nativePeer, float dx, float dy);

    public final native float getPitchAngle(long nativePeer);

    public final native float getYawAngle(long nativePeer);

    // Selects by view coordinates; onTapAt runs its follow-up actions only when this returns true.
    public final native boolean selectMuscle(long nativePeer, float tappedX, float tappedY);

    // Selects by mesh id; setState and setSelection pass a MuscleSelection's meshId.
    public final native boolean selectMuscle(long nativePeer, int index);

    public final native void focusOnMuscle(long nativePeer, int index);

    public final native int getPerspective(long nativePeer);

    public final native void setPerspective(long nativePeer, int angle);

    public final native void changePerspective(long nativePeer, int angle);

    // Locks the same monitor as getCallbacks, so a removal never interleaves with taking a
    // snapshot. A listener that is not in the list is simply not removed.
    public void removeListener(final Listener callback) {
        synchronized(listeners) {
            listeners.remove(callback);
        }
    }

    // Overrides View.setBackgroundColor without calling super, so the color goes only to the
    // native renderer. Without a peer the call does nothing.
    @Override
    public void setBackgroundColor(int color) {

        if (nativePeer != ZERO) {
            setBackgroundColor(nativePeer, color);
        }
    }

    public void setHighlightingColor(int color) {

        if (nativePeer != ZERO) {
            setHighlightingColor(nativePeer, color);
        }
    }

    public void setSelectionColor(int color) {

        if (nativePeer != ZERO) {
            setSelectionColor(nativePeer, color);
        }
    }

    public void setBoneColor(int color) {

        if (nativePeer != ZERO) {
            setBoneColor(nativePeer, color);
        }
    }

    /** Enable or disable the selection and rotation of objects. */
    public void setSelectable(boolean selectable) {

        if (nativePeer != ZERO) {
            setSelectable(nativePeer, selectable);
        }
    }

    // Applies a snapshot in the order selection, layers, zoom, angles, position, selectable, all
    // between a freeze and an unfreeze. A null state does nothing, and without a peer every step
    // is skipped. For example, a state with zoomFactor 2.5 goes through setZoomFactor, which
    // stores 2.5 in the field and sends it to the native side.
    public void setState(MuscleState state) {

        if (state != null) {

            setFrameFrozen(true);

            // Restore the selected submuscle
            MuscleSelection selection =
                MuscleSelection.fromMeshId(state.selectedMuscle);

            if (nativePeer != ZERO) {
                selectMuscle(nativePeer, selection.meshId);
            }

            // Restore the start layer
            int startLayerId = state.startLayerId;

            if (nativePeer != ZERO) {
                // Both layer ids are written to frame index 1 only.
                setStartLayerId(nativePeer, 1, startLayerId);
            }

            // Restore the end layer
            int endLayerId = state.endLayerId;

            if (nativePeer != ZERO) {
                setEndLayerId(nativePeer, 1, endLayerId);
            }

            // Restore the saved zoom factor
            setZoomFactor(state.zoomFactor);

            // Restore the pitch and yaw angle
            float pitchAngle = state.pitchAngle;
            float yawAngle = state.yawAngle;

            if (nativePeer != ZERO) {
                setRotationAngles(nativePeer, pitchAngle, yawAngle);
            }

            // Restore the position
            float x = state.positionX;
            float y = state.positionY;
            float z = state.positionZ;

            if (nativePeer != ZERO) {
                setPosition(nativePeer, x, y, z);
            }

            // Restore whether the rotation and selection is disabled or enabled
            setSelectable(state.selectable);

            setFrameFrozen(false);
        }
    }

    public void setMuscleColor(int color) {

        if (nativePeer != ZERO) {
            setMuscleColor(nativePeer, color);
        }
    }

    // Converts the native mesh id with MuscleSelection.fromMeshId. Without a peer it returns
    // MuscleSelection.NONE, whose meshId is then what getState stores.
    public MuscleSelection getSelectedMuscle() {

        if (nativePeer != ZERO) {
            return MuscleSelection.fromMeshId(getSelectedMuscle(nativePeer));
        }

        return MuscleSelection.NONE;
    }

    /** Get the current start layer ID.*/
    public int getStartLayer(BodyTissueType type) {

        if (nativePeer != ZERO) {
            return getStartLayerId(nativePeer, type.code);
        }

        // -1 signals that no peer exists; otherwise the tissue type's code is the frame index.
        return -1;
    }

    /** Get the current end layer ID.*/
    public int getEndLayer(BodyTissueType type) {

        if (nativePeer != ZERO) {
            return getEndLayerId(nativePeer, type.code);
        }

        return -1;
    }

    /** Get the current zoom factor. */
    public float getZoomFactor() {

        if (nativePeer != ZERO) {
            return getZoomFactor(nativePeer);
        }

        // NaN marks the no-peer case; since NaN never equals itself, callers must test it with
        // Float.isNaN rather than ==.
        return Float.NaN;
    }

    /** Get the current background color. */
    public int getBackgroundColor() {

        if (nativePeer != ZERO) {
            return getBackgroundColor(nativePeer);
        }

        // Each color getter uses this same 0 fallback when no peer exists.
        return 0;
    }

    /** Get the current selection color. */
    public int getSelectionColor() {

        if (nativePeer != ZERO) {
            return getSelectionColor(nativePeer);
        }

        return 0;
    }

    /** Get the current highlighting color. */
    public int getHighlightingColor() {

        if (nativePeer != ZERO) {
            return getHighlightingColor(nativePeer);
        }

        return 0;
    }

    /** Get the current X-axis position. */
    public float getPositionX() {

        if (nativePeer != ZERO) {
            return getPositionX(nativePeer);
        }

        return Float.NaN;
    }

    /** Get the current y-axis position. */
    public float getPositionY() {

        if (nativePeer != ZERO) {
            return getPositionY(nativePeer);
        }

        return Float.NaN;
    }

    /** Get the current z-axis position. */
    public float getPositionZ() {

        if (nativePeer != ZERO) {
            return getPositionZ(nativePeer);
        }

        return Float.NaN;
    }

    /** Get the current bone color. */
    public int getBoneColor() {

        if (nativePeer != ZERO) {
            return getBoneColor(nativePeer);
        }

        return 0;
    }

    /** Get the current muscle color. */
    public int getMuscleColor() {

        if (nativePeer != ZERO) {
            return getMuscleColor(nativePeer);
        }

        return 0;
    }

    /** Get the current pitch angle. */
    public float getPitchAngle() {

        if (nativePeer != ZERO) {
            return getPitchAngle(nativePeer);
        }

        return Float.NaN;
    }

    /** Get the current yaw angle. */
    public float getYawAngle() {

        if (nativePeer != ZERO) {
            return getYawAngle(nativePeer);
        }

        return Float.NaN;
    }

    /** Get the current angular velocity. */
    public float getAngularVelocity() {

        if (nativePeer != ZERO) {
            return getAngularVelocity(nativePeer);
        }

        return Float.NaN;
    }

    public void setAngularVelocity(float angularVelocity) {

        if (nativePeer != ZERO) {
            setAngularVelocity(nativePeer, angularVelocity);
        }
    }

    // Passes each event through four stages in order: tap detection, double-tap-and-drag zoom,
    // rotation and pinch (only while not zooming), and finally UI updates on the listener
    // activities. Apart from the rotation detector, which handles events itself in handleTouch,
    // the detectors' public state fields are read and written right here. So the order of the
    // stages matters: the zoom stage sets isZooming on the same event that the rotation stage then
    // checks.
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent e) {

        /*
         * Tap detection: a short touch that ends close to where it started selects a muscle.
         */
        switch (e.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // The down point anchors both the tap test on release and the tap coordinates
                // passed on.
                tapDetector.downPoint.set(e.getX(), e.getY());
                break;

            case MotionEvent.ACTION_UP:
                // A tap must pass both limits. With touchSlop 8, for example, a release 5 px from
                // the down point within MAX_TAP_DURATION selects, while one 10 px away does not.
                // The coordinates passed on are the down point, not the release point.
                if (e.getEventTime() - e.getDownTime() <= LongPressDetector.MAX_TAP_DURATION
                        && Math.hypot(e.getX() - tapDetector.downPoint.x,
                                e.getY() - tapDetector.downPoint.y) <= tapDetector.touchSlop) {

                    float x = tapDetector.downPoint.x;
                    float y = tapDetector.downPoint.y;

                    LongPressDetector.Listener[] tapListeners;

                    // Copying the list under its lock lets the callbacks run without holding it.
                    // Entries are cast to MuscleView, so only views may register here.
                    synchronized (tapDetector.listeners) {
                        tapListeners = new LongPressDetector.Listener[tapDetector.listeners.size()];
                        tapDetector.listeners.toArray(tapListeners);
                    }

                    for (LongPressDetector.Listener listener: tapListeners) {
                        ((MuscleView) listener).onTapAt(tapDetector, x, y);
                    }
                }
                break;
        }

        /*
         * Double tap and drag: after a second tap near the first one,
         * vertical dragging changes the zoom factor.
         */
        switch (e.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // A down counts as the second tap only if the previous down armed
                // awaitingSecondTap, came within DOUBLE_TAP_TIMEOUT, and was within doubleTapSlop
                // of lastPoint. A successful second tap disarms the check, so the next down starts
                // a new pair.
                if (panDetector.awaitingSecondTap
                        && e.getDownTime() - panDetector.firstDownTime <= TapGestureTracker.DOUBLE_TAP_TIMEOUT
                        && Math.hypot(e.getX() - panDetector.lastPoint.x,
                                e.getY() - panDetector.lastPoint.y) <= panDetector.doubleTapSlop) {

                    panDetector.isZooming = true;
                    panDetector.awaitingSecondTap = false;
                } else {
                    panDetector.awaitingSecondTap = true;
                    panDetector.firstDownTime = e.getDownTime();
                }

                // Every down, first or second, resets the reference point for the next double-tap
                // check and for drag distance.
                panDetector.lastPoint.set(e.getX(), e.getY());
                break;

            // dragDistance grows only while isZooming, because of short-circuiting. Each move adds
            // its distance from lastPoint, which stays at the down point until the slop is passed.
            // With touchSlop 10, moves 4 px and then 8 px from the down point add up to 12 and
            // start zooming on the second move.
            case MotionEvent.ACTION_MOVE:
                // Zoom only once the accumulated drag distance exceeds the slop
                if (panDetector.isZooming
                        && (panDetector.dragDistance += (float) Math.hypot(
                                e.getX() - panDetector.lastPoint.x,
                                e.getY() - panDetector.lastPoint.y)) > panDetector.touchSlop) {

                    float y = e.getY();
                    // Dragging the full view height changes zoom by 5. With height 1000, a 100 px
                    // downward drag gives +0.5, so 1.0 becomes 1.5; upward drags give negative
                    // deltas.
                    float zoomDelta = (y - panDetector.lastPoint.y) / getHeight() * 5.0f;
                    // Once past the slop, lastPoint follows each zooming move, so the next delta
                    // is measured from it.
                    panDetector.lastPoint.set(e.getX(), y);

                    TapGestureTracker.Listener[] zoomListeners;

                    synchronized (panDetector.listeners) {
                        zoomListeners = new TapGestureTracker.Listener[panDetector.listeners.size()];
                        panDetector.listeners.toArray(zoomListeners);
                    }

                    for (TapGestureTracker.Listener listener: zoomListeners) {

                        MuscleView view = (MuscleView) listener;

                        if (view.nativePeer != ZERO) {
                            // The field is raised, pushed to the native side, then re-read so it
                            // matches the value the native side kept.
                            view.setZoomFactor(view.zoomFactor += zoomDelta);
                            view.zoomFactor = view.getZoomFactor(view.nativePeer);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger or a lift ends zoom mode, which hands the gesture back to rotation
            // and pinch.
            case MotionEvent.ACTION_POINTER_DOWN:
                panDetector.isZooming = false;
                panDetector.dragDistance = 0.0f;
                break;
        }

        /*
         * Rotation and pinch gestures are only tracked while not zooming
         * with the double tap gesture.
         */
        if (!panDetector.isZooming) {

            // handleTouch sees every event outside zoom mode and updates moving, which gates
            // pinching below.
            rotateDetector.handleTouch(e);

            // Pinching pans and zooms, but only while no rotation takes place
            if (!rotateDetector.moving) {

                switch (e.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        // The pinch flags form a small state machine. ACTION_DOWN arms it, the
                        // first POINTER_DOWN starts pinching and records span and center, and a
                        // third pointer or any pointer lifting resets everything.
                        pinchDetector.firstPointerDown = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (pinchDetector.isPinching) {

                            pinchDetector.computeCenter(e, pinchDetector.center);

                            float deltaX = pinchDetector.center.x - pinchDetector.lastCenter.x;
                            float deltaY = pinchDetector.center.y - pinchDetector.lastCenter.y;

                            float span = pinchDetector.computeSpan(e);
                            // scale is relative to the previous move: a span of 300 after 200
                            // gives 1.5, so zoomFactor 2.0 becomes 3.0. lastSpan and lastCenter
                            // are updated before dispatch, so each move is measured from the one
                            // before.
                            float scale = span / pinchDetector.lastSpan;
                            pinchDetector.lastSpan = span;
                            pinchDetector.lastCenter.set(pinchDetector.center);

                            MultiTouchTracker.Listener[] pinchListeners;

                            synchronized (pinchDetector.listeners) {
                                pinchListeners = new MultiTouchTracker.Listener[pinchDetector.listeners.size()];
                                pinchDetector.listeners.toArray(pinchListeners);
                            }

                            for (MultiTouchTracker.Listener listener: pinchListeners) {

                                MuscleView view = (MuscleView) listener;

                                if (view.nativePeer != ZERO) {
                                    // The horizontal shift is negated and the vertical shift
                                    // passed as is; the zoom field is re-read right after.
                                    view.panAndZoom(view.nativePeer, -deltaX, deltaY, view.zoomFactor *= scale);
                                    view.zoomFactor = view.getZoomFactor(view.nativePeer);
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (pinchDetector.firstPointerDown && !pinchDetector.secondPointerDown) {
                            pinchDetector.secondPointerDown = true;
                            pinchDetector.isPinching = true;
                            pinchDetector.secondPointerIndex = e.getActionIndex();
                            pinchDetector.lastSpan = pinchDetector.computeSpan(e);
                            pinchDetector.computeCenter(e, pinchDetector.lastCenter);
                        } else {
                            pinchDetector.firstPointerDown = false;
                            pinchDetector.secondPointerDown = false;
                            pinchDetector.isPinching = false;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        pinchDetector.firstPointerDown = false;
                        pinchDetector.secondPointerDown = false;
                        pinchDetector.isPinching = false;
                        break;
                }
            }
        }

        switch (e.getActionMasked()) {

            // Touching the model shows the rotation layouts if hidden, stops the hint animation
            // and collapses the circle menu on each listener activity.
            case MotionEvent.ACTION_DOWN:

                for (Listener listener: getCallbacks()) {

                    MainActivity activity = (MainActivity) listener;

                    if (activity.binding.rotationLayout.getVisibility() == View.INVISIBLE) {

                        activity.binding.rotationLayout.setVisibility(View.VISIBLE);
                        activity.binding.secondRotationLayout.setVisibility(View.VISIBLE);
                    }

                    activity.hintAnimatorSet.cancel();

                    // Collapse the circle menu
                    activity.binding.circleMenu.collapse();
                }

                break;

            case MotionEvent.ACTION_UP:

                for (Listener listener: getCallbacks()) {

                    MainActivity activity = (MainActivity) listener;

                    // Show the rotation hint only if the seek bar is not being changed
                    if (!activity.isSeekBarTouched) {
                        // The hint animation restarts on every lift unless a seek bar is being
                        // dragged.
                        activity.hintAnimatorSet.start();
                    }
                }

                break;
        }

        // Send all touch events to the base class for further processing
        super.onTouchEvent(e);
        // Consuming every event keeps the rest of the gesture coming to this view.
        // super.onTouchEvent still runs, so View's long-click detection can reach the listener set
        // in the constructor.
        return true;
    }

    // Acts only when a peer exists and the native selection at the tap point succeeds. Then, for
    // each listener activity whose view is selectable, a state snapshot is pushed onto the back
    // stack and shown in the metadata sheet if that is visible. The click sound plays once,
    // however many listeners there are.
    public void onTapAt(LongPressDetector tapDetector, float tappedX, float tappedY) {

        // Perform the actual muscle selection first
        if (nativePeer != ZERO && selectMuscle(nativePeer, tappedX, tappedY)) {

            // Get the observers to perform the additional actions
            for (Listener listener: getCallbacks()) {

                MainActivity activity = (MainActivity) listener;

                if (activity.binding.muscleView.nativePeer != ZERO
                        && activity.binding.muscleView.isSelectable(activity.binding.muscleView.nativePeer)) {

                    // Pass a muscle state snapshot to the back stack
                    activity.backStack.push(activity.binding.muscleView.getState());

                    // If the data sheet is active, show the selected muscle in it
                    if (activity.isMetadataShown) {
                        activity.metadataFragment.showMetadata(
                            activity.binding.muscleView.getSelectedMuscle());
                    }
                }
            }

            playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    // The zoom field is re-read after focusing so it matches the native value.
    public void focusMuscle(MuscleSelection muscle) {

        if (nativePeer != ZERO) {
            focusOnMuscle(nativePeer, muscle.meshId);
            zoomFactor = getZoomFactor(nativePeer);
        }
    }

    // Unlike focusMuscle, this leaves the zoom field untouched.
    public void setSelection(MuscleSelection muscle) {

        if (nativePeer != ZERO) {
            selectMuscle(nativePeer, muscle.meshId);
        }
    }

    /** Passes the current perspective to the activity and toggles the circle menu. */
    public void onLongPress() {

        // Each listener activity gets the current perspective, and its circle menu flips between
        // expanded and collapsed.
        for (Listener listener: getCallbacks()) {

            MainActivity activity = (MainActivity) listener;
            activity.setUpToolbarAngle(activity.binding.muscleView.getPerspective());

            CircleMenuView circleMenu = activity.binding.circleMenu;

            if (circleMenu.isExpanded()) {
                circleMenu.collapse();
            } else {
                circleMenu.expand();
            }
        }
    }

    // Both drag deltas are negated before they reach changeRotationAngles.
    @Override
    public void onMove(MoveDetector d, float deltaX, float deltaY, float theta) {

        if (nativePeer != ZERO) {
            changeRotationAngles(nativePeer, -deltaX, -deltaY);
        }
    }

    // Without a peer it returns ViewAngle.UNDEFINED instead of querying the native side.
    public ViewAngle getPerspective() {

        if (nativePeer != ZERO) {
            return ViewAngle.fromCode(getPerspective(nativePeer));
        }

        return ViewAngle.UNDEFINED;
    }

    public void setPerspective(ViewAngle angle) {

        if (nativePeer != ZERO) {
            setPerspective(nativePeer, angle.code);
        }
    }

    /** Get the current muscle view state. */
    public MuscleState getState() {

        // Each value comes from a guarded getter. So without a peer the snapshot holds NaN for
        // zoom, position and angles, -1 for both layers, NONE's mesh id, and selectable false.
        // Layers are read for BodyTissueType.MUSCLES only.
        MuscleState state = new MuscleState();
        state.selectedMuscle =  getSelectedMuscle().meshId;
        state.startLayerId = getStartLayer(BodyTissueType.MUSCLES);
        state.endLayerId = getEndLayer(BodyTissueType.MUSCLES);
        state.zoomFactor = getZoomFactor();
        state.positionX = getPositionX();
        state.positionY = getPositionY();
        state.positionZ = getPositionZ();
        state.pitchAngle = getPitchAngle();
        state.yawAngle = getYawAngle();
        // Short-circuiting skips isSelectable when there is no peer.
        state.selectable = nativePeer != ZERO && isSelectable(nativePeer);
        return state;
    }

    /** Freeze or resume the rendered frame while several settings are changed. */
    public void setFrameFrozen(boolean frameFrozen) {

        if (nativePeer != ZERO) {
            setFrameFrozen(nativePeer, frameFrozen);
        }
    }

    static {

        // Load the shared C++ runtime explicitly below API level 18
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Loaded first on those older levels so it is already present when the renderer
            // library is loaded.
            System.loadLibrary("c++_shared");
        }

        // The lowercase name without the "lib" prefix will be searched
        System.loadLibrary("opengl");
    }

    // Created in the constructor; onTouchEvent reads and writes their public state fields
    // directly.
    public TapGestureTracker panDetector;
    public MoveDetector rotateDetector;
    public MultiTouchTracker pinchDetector;
    public LongPressDetector tapDetector;

    /**
     * Returns a snapshot of the registered callbacks, taken while holding the list's lock,
     * so the callbacks can be iterated without further synchronization.
     */
    private Listener[] getCallbacks() {

        synchronized(listeners) {

            Listener[] list = new Listener[listeners.size()];
            listeners.toArray(list);
            return list;
        }
    }

    // Called from native code by the name given in surfaceCreated; @Keep stops shrinking from
    // renaming or removing it. Both arguments are codes converted with ViewAngle.fromCode, and
    // each listener activity has its circle menu button tints reset.
    @Keep
    @SuppressWarnings("unused")
    public void onPerspectiveChangeStarted(int source, int target) {

        // Report to all callbacks that the native viewer has started changing the angle
        for (Listener listener: getCallbacks()) {

            ViewAngle sourceAngle =
                ViewAngle.fromCode(source);

            ViewAngle targetAngle =
                ViewAngle.fromCode(target);

            MainActivity activity = (MainActivity) listener;
            activity.binding.circleMenu.resetButtonTints();
        }
    }

    // When the change finishes, the target perspective, converted from its code, goes to each
    // listener activity's toolbar setup.
    @Keep
    @SuppressWarnings("unused")
    public void onPerspectiveChangeStopped(int source, int target) {

        // Report to all callbacks that the native viewer has stopped changing the angle
        for (Listener listener: getCallbacks()) {

            ViewAngle sourceAngle =
                ViewAngle.fromCode(source);

            ViewAngle targetAngle =
                ViewAngle.fromCode(target);

            // Pass the new perspective to the activity
            MainActivity activity = (MainActivity) listener;
            activity.setUpToolbarAngle(targetAngle);
        }
    }
}
