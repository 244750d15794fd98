package gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class DoubleTapDetector {

    public final ArrayList<Listener> listeners;

    public final PointF lastPoint;

    public final int doubleTapSlop;
    /**
     * The timeout needs no context, so it is read once at class load and shared by all instances.
     */
    public static final int doubleTapTimeout;
    public long downTime;
    public boolean tracking, pending;

    static {
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }

    public interface Listener {

    }

    {
        listeners = new ArrayList<>();
        lastPoint = new PointF();
    }

    /**
     * The slop is scaled to this context's display density.
     */
    public DoubleTapDetector(Context context) {
        final ViewConfiguration
                configuration
                = ViewConfiguration.get(context);

        doubleTapSlop = configuration.getScaledDoubleTapSlop();
    }
}
