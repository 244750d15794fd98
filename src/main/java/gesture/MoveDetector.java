/*
 * Tracks the first pointer from ACTION_DOWN and adds up the length of every later move. Once that
 * total passes the scaled touch slop, each move goes as a delta to a snapshot of the listeners.
 * Up, cancel or a second pointer going down resets the state, and moves are then ignored until the
 * next ACTION_DOWN.
 */
package gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * <p>
 * Reports the movement of a pointer once it has
 * travelled farther than the touch slop.
 * </p>
 *
 */
public class MoveDetector {

    public final ArrayList<Listener> listeners;

    public final PointF lastPoint;

    /**
     * Path length since the last down, not straight-line displacement: a 5 px move there and back
     * counts as 10.
     */
    public float totalDistance;

    public final int touchSlop;
    public boolean moving, pointerDown;

    public interface Listener {
        @SuppressWarnings("unused")
        void onMove(MoveDetector detector, float dx, float dy, float distance);
    }

    {
        listeners = new ArrayList<>();
        lastPoint = new PointF();
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            // Adding the same listener twice has no effect.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public MoveDetector(Context context) {
        final ViewConfiguration configuration =
                ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public void handleTouch(MotionEvent e) {
        switch (e.getActionMasked()) {
            // A second finger ends tracking too, so a pinch is not reported as a move.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                pointerDown = moving = false;
                totalDistance = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (pointerDown) {
                    float x = e.getX();
                    float y = e.getY();

                    float dx = x - lastPoint.x;
                    float dy = y - lastPoint.y;

                    final float magnitude = (float) Math.hypot(dx, dy);
                    totalDistance += magnitude;

                    // The point is updated before the slop test, so with a slop of 8, moves of 5
                    // then 5 px report only the second 5 px; the first never reaches listeners.
                    lastPoint.set(x, y);

                    if (totalDistance > touchSlop) {
                        moving = true;

                        final int length;
                        final Listener[] list;
                        // Listeners are copied under the lock and called outside it, so a listener
                        // may add or remove listeners during its own call.
                        synchronized (listeners) {
                            length = listeners.size();
                            list = new Listener[length];

                            listeners.toArray(list);
                        }

                        for (int i = 0; i < length; i++) {
                            list[i].onMove(this, dx, dy, magnitude);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                lastPoint.set(e.getX(), e.getY());
                pointerDown = true;
                break;
            }
        }
    }
}
