/*
 * Holds configuration and state for double-tap detection: the last down position and time, two
 * tracking flags and a listener list; it has no methods that read touch events.
 */
package gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class DoubleTapDetector {

    public final ArrayList<Listener> listeners;

    public final PointF lastDownPosition;

    public final int doubleTapSlop;
    public static final int DOUBLE_TAP_TIMEOUT;
    public long lastDownTime;
    public boolean tracking, awaitingSecondTap;

    static {
        // Read once per process, since the timeout needs no context.
        DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    }

    public interface Listener {

    }

    {
        listeners = new ArrayList<>();
        lastDownPosition = new PointF();
    }

    public DoubleTapDetector(Context context) {
        final ViewConfiguration
                configuration
                = ViewConfiguration.get(context);

        // Scaled to the display density of this context.
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
    }
}
