package app.ralrorix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Keep;

import app.attrs.AttrIds;
import gesture.DoubleTapDetector;
import gesture.MoveDetector;
import app.melraria.ViewAngle;
import app.ralrorix.activity.ColorCubeActivity;

import java.util.ArrayList;

/**
 * ColorCube Rendering class
 */
public class ColorCubeView extends SurfaceView implements SurfaceHolder.Callback,
        DoubleTapDetector.Listener, MoveDetector.Listener {

    /**
     * Receives color cube events
     */
    public interface ColorCubeListener {
    }

    static {

        // Below API 18 the shared C++ runtime is loaded on its own before "opengl". Keep this
        // order.
        if (Build.VERSION.SDK_INT < 18) {

            System.loadLibrary("c++_shared");
        }

        System.loadLibrary("opengl");
    }

    /**
     *
     * The background color
     */
    public int backgroundColor = -328966; // <=> 0xFFFAFAFA

    /**
     *
     * The registered callbacks
     */
    public final ArrayList<ColorCubeListener> callbacks = new ArrayList<>();

    /**
     *
     * The display density scale
     */
    public final float density;

    /**
     *
     * The color cube rendering implementation from C++
     */
    public long nativePeer;

    /**
     *
     * Handles double tapping events
     */
    public DoubleTapDetector tapDetector;

    /**
     *
     * Whether the current touch started on the marker
     */
    public boolean markerTouched;

    /**
     *
     * Handles move gestures
     */
    public MoveDetector rotationDetector;

    /**
     * The ColorCubeView constructor
     * @param context The activity context
     * @param attrs   The addition configuration information
     */
    public ColorCubeView(Context context, AttributeSet attrs) {

        super(context, attrs);

        getHolder().addCallback(this);

        if (context != null && attrs != null) {

            final TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.colorCubeView);

            try {

                // Index 0 of AttrIds.colorCubeView. The value is only handed to the renderer when
                // the surface is created.
                this.backgroundColor = ta.getColor(0, getDefaultBackgroundColor());

            } finally {

                ta.recycle();
            }
        }

        // Density is the horizontal physical dpi over 160. At 320 xdpi it is 2.0.
        this.density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

        this.tapDetector = new DoubleTapDetector(context);
        this.rotationDetector = new MoveDetector(context);

        // Each listener is cast to ColorCubeView when a double tap fires, so only ColorCubeView
        // instances may be added here.
        synchronized (this.tapDetector.listeners) {

            if (!this.tapDetector.listeners.contains(this)) {

                this.tapDetector.listeners.add(this);
            }
        }

        this.rotationDetector.addListener(this);
    }

    /**
     * The native peer maps the tap point to a perspective. Every callback must be a
     * ColorCubeActivity, and the change goes to that activity's bound view.
     */
    public void onTapGesture(DoubleTapDetector c, float x, float y) {

        // If rendering has not started yet, do not start
        if (nativePeer == 0) {
            return;
        }

        // Retrieve current perspective for comparison to requested perspective
        final ViewAngle perspective = getPerspective();

        // Retrieve requested perspective for comparison to current perspective
        final ViewAngle requestedPerspective = ViewAngle.fromCode(getRequestedPerspective(nativePeer, x, y));

        // If no perspective change is needed, do not change
        if (perspective == requestedPerspective) {
            return;
        }

        // Otherwise, for each callback
        for (final ColorCubeListener callback : getCallbacks()) {

            // Convert to activity type
            final ColorCubeActivity activity = (ColorCubeActivity)callback;

            // Then, update the perspective of the activity's color cube view
            final ColorCubeView view = activity.colorViews.colorCubeView;

            // That view may have lost its surface, and then its handle is 0.
            if (view.nativePeer != 0) {

                view.changePerspective(view.nativePeer, requestedPerspective.code);
            }
        }
    }

    /**
     *
     * Reports the moved marker to all callbacks
     * @param red   The red component
     * @param green The green component
     * @param blue  The blue component
     * @param color The color
     */
    @Keep
    public void onMarkerMoved(final int red, final int green, final int blue,
                              final int color) {

        // @Keep preserves the method name, which surfaceCreated passes to native code as a string.
        // Renaming either side breaks the call. Every callback must be a ColorCubeActivity.
        for (final ColorCubeListener callback : getCallbacks()) {

            // Convert to activity type
            final ColorCubeActivity activity = (ColorCubeActivity)callback;

            activity.updateColor(red, green, blue, color);
        }
    }

    /**
     *
     * Called from native code when a perspective change starts
     * @param currentAngle The current view angle code
     * @param previousAngle  The previous view angle code
     */
    @Keep
    public void onPerspectiveChangeStarted(final int currentAngle, final int previousAngle) {

        for (final ColorCubeListener callback : getCallbacks()) {

            ViewAngle.fromCode(currentAngle);
            ViewAngle.fromCode(previousAngle);
        }
    }

    /**
     * Called from native code when a perspective change stops
     * @param currentAngle The current view angle code
     * @param previousAngle  The previous view angle code
     */
    @Keep
    public void onPerspectiveChangeStopped(final int currentAngle, final int previousAngle) {

        for (final ColorCubeListener callback : getCallbacks()) {

            ViewAngle.fromCode(currentAngle);
            ViewAngle.fromCode(previousAngle);
        }
    }

    // Override default touch event propagation mechanism.
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The marker is hit-tested only on the first down. markerTouched then decides in onMove
        // whether a drag moves the marker or rotates the cube.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {

                final float x = event.getX();
                final float y = event.getY();
                this.markerTouched = nativePeer != 0 ? isMarkerHit(nativePeer, x, y) : false;

                break;
            }

            case MotionEvent.ACTION_CANCEL: {

                this.markerTouched = false;
                break;
            }

            case MotionEvent.ACTION_UP: {

                // performClick is called on release so accessibility services see the click this
                // view consumes.
                performClick();
                this.markerTouched = false;

                break;
            }
        }

        final DoubleTapDetector detector = tapDetector;

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {

                // A second down close in time and place to the first one is a double tap
                if (detector.awaitingSecondTap
                        && event.getDownTime() - detector.lastDownTime <= DoubleTapDetector.DOUBLE_TAP_TIMEOUT
                        && Math.hypot(event.getX() - detector.lastDownPosition.x,
                                event.getY() - detector.lastDownPosition.y) <= detector.doubleTapSlop) {

                    // tracking suppresses the rotation detector until the next up, cancel or
                    // second pointer. Clearing awaitingSecondTap makes a third tap start a new
                    // pair.
                    detector.tracking = true;
                    detector.awaitingSecondTap = false;

                    // The reported point is the first tap's, because lastDownPosition is only
                    // overwritten after this branch.
                    final PointF downPosition = detector.lastDownPosition;
                    final float tapX = downPosition.x;
                    final float tapY = downPosition.y;
                    final DoubleTapDetector.Listener[] listeners;

                    synchronized (detector.listeners) {

                        listeners = new DoubleTapDetector.Listener[detector.listeners.size()];
                        detector.listeners.toArray(listeners);
                    }

                    // Listeners are read from a copy taken under the lock, and each is cast to
                    // ColorCubeView.
                    for (final DoubleTapDetector.Listener listener : listeners) {

                        ((ColorCubeView) listener).onTapGesture(detector, tapX, tapY);
                    }

                } else {

                    // Only the first tap of a pair records the time, so the timeout counts from
                    // it.
                    detector.awaitingSecondTap = true;
                    detector.lastDownTime = event.getDownTime();
                }

                // The position is updated on every down, after the distance check has used the
                // previous one.
                detector.lastDownPosition.set(event.getX(), event.getY());

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger ends tap tracking, so the rotation detector receives the gesture.
            case MotionEvent.ACTION_POINTER_DOWN: {

                detector.tracking = false;
                break;
            }
        }

        // While a double tap is tracked, events bypass the rotation detector. Otherwise it gets
        // every event, including the first down.
        if (!tapDetector.tracking) {

            rotationDetector.handleTouch(event);
        }

        // Every event is consumed so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Switches the view to the given perspective
     *
     * @param perspective The perspective to show
     */
    public void setPerspective(ViewAngle perspective) {

        if (nativePeer != 0) {

            setPerspective(nativePeer, perspective.code);
        }
    }

    // SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Bezel width is 18 density units, 36 pixels at density 2.0. The surface and the callbacks
        // by method name are all set before the rendering thread starts.
        nativePeer = createNativePeer(getDefaultColor(), backgroundColor, 18.0f * density, density);
        setRenderingSurface(nativePeer, holder.getSurface());
        setPerspectiveChangeStartedCallback(nativePeer, "onPerspectiveChangeStarted");
        setPerspectiveChangeStoppedCallback(nativePeer, "onPerspectiveChangeStopped");
        setMarkerMovedCallback(nativePeer, "onMarkerMoved");
        startRenderingThread(nativePeer);

        // The color comes from the activity's intent extra, defaulting to 0. Reading the
        // components back then lets the activity show what the renderer holds.
        for (final ColorCubeListener callback : getCallbacks()) {

            final ColorCubeActivity activity = (ColorCubeActivity) callback;
            final int color = activity.getIntent().getIntExtra(activity.colorExtraKey, 0);
            activity.colorViews.colorCubeView.setColor(color);
            activity.updateColor(activity.colorViews.colorCubeView.getRed(), activity.colorViews.colorCubeView.getGreen(),
                    activity.colorViews.colorCubeView.getBlue(), activity.colorViews.colorCubeView.getColor());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // surfaceChanged also runs right after surfaceCreated while isCreating is true. The
        // surface was already handed over then, so only later changes rebind it.
        if (!holder.isCreating()) {

            changeRenderingSurface(nativePeer, holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // The thread is stopped before the surface is released and the peer deleted. Resetting the
        // handle to 0 makes the guarded accessors return their fallbacks.
        stopRenderingThread(nativePeer);
        releaseRenderingSurface(nativePeer);
        deleteNativePeer(nativePeer);
        nativePeer = 0;
    }

    /**
     *
     * Retrieves the angular velocity
     * @return The angular velocity, or NaN without a native peer
     */
    public float getAngularVelocity() {

        if (nativePeer == 0) {

            return Float.NaN;
        }

        return getAngularVelocity(nativePeer);
    }

    /**
     *
     * Retrieves the background color
     * @return The background color, or 0 without a native peer
     */
    public int getBackgroundColor() {

        if (nativePeer == 0) {

            return 0;
        }

        return getBackgroundColor(nativePeer);
    }

    /**
     * Retrieves the blue color component
     * @return The blue color component value.
     */
    public int getBlue() {

        if (nativePeer == 0) {
            return 0;
        }
        return getBlue(nativePeer);
    }

    /**
     * Retrieves the current color
     */
    public int getColor() {

        if (nativePeer == 0) {

            return 0;
        }

        return getColor(nativePeer);
    }

    /**
     *
     * Determines the default background color
     * @return The default background color
     */
    public int getDefaultBackgroundColor() {

        return -328966; // <=> 0xFFFAFAFA
    }

    /**
     *
     * Determines the default color
     * @return The default color
     */
    public int getDefaultColor() {

        return -8421505; // <=> 0xFF7F7F7F
    }

    /**
     * Retrieves the green color component
     * @return The green color component value.
     */
    public int getGreen() {

        if (nativePeer == 0) {
            return 0;
        }
        return getGreen(nativePeer);
    }

    /**
     *
     * Retrieves the current perspective
     * @return The current view angle, or UNDEFINED without a native peer
     */
    public ViewAngle getPerspective() {

        if (nativePeer == 0) {

            return ViewAngle.UNDEFINED;

        } else {

            return ViewAngle.fromCode(getPerspective(nativePeer));
        }
    }

    /**
     *
     * Retrieves the pitch angle
     * @return The pitch angle, or NaN without a native peer
     */
    public float getPitchAngle() {

        if (nativePeer == 0) {

            return Float.NaN;
        }

        return getPitchAngle(nativePeer);
    }

    /**
     * Retrieves the red color component
     * @return The red color component value.
     */
    public int getRed() {

        if (nativePeer == 0) {
            return 0;
        }
        return getRed(nativePeer);
    }

    /**
     *
     * Retrieves the yaw angle
     * @return The yaw angle, or NaN without a native peer
     */
    public float getYawAngle() {

        if (nativePeer == 0) {

            return Float.NaN;
        }

        return getYawAngle(nativePeer);
    }

    /**
     * Performs the view's click action
     */
    @Override
    public boolean performClick() {

        return super.performClick();
    }

    /**
     *
     * Sets the angular velocity
     * @param angularVelocity The angular velocity
     */
    public void setAngularVelocity(float angularVelocity) {

        if (nativePeer != 0) {

            setAngularVelocity(nativePeer, angularVelocity);
        }
    }

    /**
     *
     * Sets the background color of the renderer
     * @param color The background color
     */
    @Override
    public void setBackgroundColor(int color) {

        // Only the renderer's color changes, not View's own background. Without a native peer the
        // call does nothing and the backgroundColor field is left as is.
        if (nativePeer != 0) {

            setBackgroundColor(nativePeer, color);
        }
    }

    /**
     * Sets the blue color component
     *
     * @param b The blue component
     */
    public void setBlue(final int b) {

        if (nativePeer != 0) {
            setBlue(nativePeer, b);
        }
    }

    /**
     *
     * Sets the current color
     * @param color The color
     */
    public void setColor(int color) {

        if (nativePeer != 0) {

            setColor(nativePeer, color);
        }
    }

    /**
     *
     * Locks the current frame
     * @param f Whether the frame is frozen
     */
    public void setFrameFrozen(boolean f) {

        if (nativePeer != 0) {

            setFrameFrozen(nativePeer, f);
        }
    }

    /**
     * Sets the green color component
     *
     * @param i The green component
     */
    public void setGreen(final int i) {

        if (nativePeer != 0) {
            setGreen(nativePeer, i);
        }
    }

    /**
     *
     * Sets the red color component
     * @param color The red component
     */
    public void setRed(int color) {

        if (nativePeer != 0) {

            setRed(nativePeer, color);
        }
    }

    /**
     *
     * Retrieves a snapshot of the callbacks
     * @return All callbacks to run
     */
    private ColorCubeListener[] getCallbacks() {

        synchronized (callbacks) {

            final ColorCubeListener[] result = new ColorCubeListener[callbacks.size()];
            callbacks.toArray(result);
            return result;
        }
    }

    // MoveDetector.Listener
    @Override
    public void onMove(MoveDetector detector, float dx, float dy, float delta) {

        // Without a native peer the drag is ignored.
        if (nativePeer == 0) {

            return;
        }
        // Vertical motion is negated for the marker. Both axes are negated for rotation.
        if (markerTouched) {

            moveMarker(nativePeer, dx, -dy);

        } else {

            changeRotationAngles(nativePeer, -dx, -dy);
        }
    }

    /**
     * Each native method takes the handle from createNativePeer as its first argument. It is valid
     * only between surfaceCreated and surfaceDestroyed.
     */
    public final native void changePerspective(long m, int perspective);

    public final native void changeRenderingSurface(long m, Surface surface);

    public final native void changeRotationAngles(long m, float dx, float dy);

    public final native long createNativePeer(int color, int backgroundColor, float bezelWidth, float density);

    public final native void deleteNativePeer(long m);

    public final native float getAngularVelocity(long m);

    public final native int getBackgroundColor(long m);

    public final native int getBlue(long m);

    public final native int getColor(long m);

    public final native int getGreen(long m);

    public final native int getPerspective(long m);

    public final native float getPitchAngle(long m);

    public final native int getRed(long m);

    public final native int getRequestedPerspective(long p, final float x, final float y);

    public final native float getYawAngle(long m);

    public final native boolean isMarkerHit(long m, float x, float y);

    public final native void moveMarker(long m, float dx, float dy);

    public final native void releaseRenderingSurface(long m);

    public final native void setAngularVelocity(long m, float angle);

    public final native void setBackgroundColor(long m, int backgroundColor);

    public final native void setBlue(long m, int blue);

    public final native void setColor(long m, int color);

    public final native void setFrameFrozen(long m, boolean frameFrozen);

    public final native void setGreen(long m, int green);

    public final native void setMarkerMovedCallback(long p, String methodName);

    public final native void setPerspective(long ptr, int code);

    public final native void setPerspectiveChangeStartedCallback(long m, String methodName);

    public final native void setPerspectiveChangeStoppedCallback(long m, String methodName);

    public final native void setRed(long m, int red);

    public final native void setRenderingSurface(long m, Surface surface);

    public final native void startRenderingThread(long m);

    public final native void stopRenderingThread(long m);
}
