/*
 * Holds configuration and state for long-press detection: the scaled touch slop, the down point
 * and a listener list; it has no methods that read touch events.
 */
package gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class LongPressDetector {

    public final ArrayList<Listener> listeners;

    public final PointF downPoint;

    public final int touchSlop;
    public static final int MAX_TAP_DURATION;

    static {
        // Three times the platform tap timeout, so a 100 ms tap timeout would give 300 ms.
        MAX_TAP_DURATION = (3 * ViewConfiguration.getTapTimeout());
    }

    public interface Listener {

    }

    {
        listeners = new ArrayList<>();
        downPoint = new PointF();
    }

    public LongPressDetector(Context context) {
        final ViewConfiguration configuration =
                ViewConfiguration.get(context);

        touchSlop = configuration.getScaledTouchSlop();
    }
}
