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
    /**
     * The double-tap timeout comes from a static ViewConfiguration getter. It is read once at
     * class load and shared by all instances.
     */
    public static final int doubleTapTimeout;
    public long downTime;
    public boolean tracking, pending;

    static {
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }

    @SuppressWarnings("WeakerAccess")
    public interface Listener {

    }

    {
        listeners = new ArrayList<>();
        lastPoint = new PointF();
    }

    public float distance;

    /**
     * Both slops are scaled to this context's display density, so each instance keeps its own.
     */
    public TapGestureTracker(Context context) {
        final ViewConfiguration configuration =
                ViewConfiguration.get(context);
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
        touchSlop = configuration.getScaledTouchSlop();
    }
}
