/*
 * Computes the midpoint and the distance between the first pointer and the pointer at
 * secondPointerIndex; the other fields hold pinch state for callers.
 */
package gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * <p>
 * Uses a little trigonometry to represent
 * the distance between 2 fingers as a
 * single number.
 * </p>
 *
 */
public class MultiTouchTracker {

    @SuppressWarnings("WeakerAccess")
    public interface Listener {

    }

    public final ArrayList<Listener> listeners;
    public final PointF lastCenter, center;

    public int secondPointerIndex;
    public float lastSpan;
    public boolean firstPointerDown, isPinching, secondPointerDown;

    {
        listeners = new ArrayList<>();
        lastCenter = new PointF();
        center = new PointF();
    }

    /**
     * Writes the midpoint into f instead of allocating; secondPointerIndex must be a valid pointer
     * index in e.
     */
    public final void computeCenter(MotionEvent e, PointF f) {
        float x = (e.getX() + e.getX(secondPointerIndex)) / 2;
        float y = (e.getY() + e.getY(secondPointerIndex)) / 2;

        f.set(x, y);
    }

    /**
     * Pointers at (0, 0) and (30, 40) give a span of 50.
     */
    public final float computeSpan(MotionEvent e) {
        return (float) Math.hypot(e.getX(secondPointerIndex) - e.getX(),
                e.getY(secondPointerIndex) - e.getY());
    }
}
