/*
 * Holds configuration and state for tap gestures: the scaled touch slop and the scaled double-tap
 * slop, the platform double-tap timeout, the first down time, a last point and flags for zooming
 * and a pending second tap; it has no methods that read touch events.
 */
package gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewConfiguration;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class TapGestureTracker {

    public final ArrayList<Listener> listeners;

    public final PointF lastPoint;

    public final int touchSlop, doubleTapSlop;
    public static final int DOUBLE_TAP_TIMEOUT;
    public long firstDownTime;
    public boolean isZooming, awaitingSecondTap;

    static {
        // Read once when the class loads.
        DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    }

    @SuppressWarnings("WeakerAccess")
    public interface Listener {

    }

    {
        listeners = new ArrayList<>();
        lastPoint = new PointF();
    }

    public float dragDistance;

    public TapGestureTracker(Context context) {
        final ViewConfiguration configuration =
                ViewConfiguration.get(context);
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
        touchSlop = configuration.getScaledTouchSlop();
    }
}
