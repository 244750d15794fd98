/*
 * Starts MainActivity for the Robolectric tests and supplies shared input and looper helpers.
 * controller clears FileProvider's cached roots, writes the tutorial preference, runs the activity
 * through setup and then calls the muscle view's surface callbacks, all in that order. main wraps
 * it for the usual case of a shown tutorial. The tap helpers send a down and an up and then call
 * idle, which every helper here uses so posted UI work has run before a test asserts.
 */
package app.ralrorix;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Map;

import app.ralrorix.activity.MainActivity;

/** Starts MainActivity as Android does, then gives the muscle view its surface as the window would. */
public final class Launch {
    private Launch() {
    }

    public static ActivityController<MainActivity> controller(boolean tutorialShown) {
        clearFileProviderRoots();
        // commit writes the preference synchronously, so MainActivity already reads the given
        // tutorial flag while it is being created.
        prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.has_tutorial_been_shown),
                tutorialShown).commit();
        // setup takes the activity through create, start, resume and becoming visible before the
        // surface is given.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The view's fake holder never creates a surface by itself, so callbacks registered during
        // setup are invoked here by hand.
        surface(controller.get().binding.muscleView);
        return controller;
    }

    /** FileProvider keeps its roots in a static cache, built with an earlier test's data folder. */
    private static void clearFileProviderRoots() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test at once instead of leaving stale roots in the
            // cache.
            throw new AssertionError(e);
        }
    }

    public static MainActivity main() {
        return controller(true).get();
    }

    public static void surface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Only surfaceCreated is delivered, to each callback registered on the fake holder, and
        // idle then runs what those callbacks posted.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The metadata sheet's title. */
    public static String title(MainActivity activity) {
        return activity.binding.contentBinding.title.getText().toString();
    }

    /** A finger down and up at (x, y) of the view. */
    public static void tap(View view, float x, float y) {
        // Down and up fall at the same point, 50 ms apart in event time.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the text view on the character at the given offset. */
    public static void tap(TextView view, int offset) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the offset's left edge plus the left padding and 1 px, so it lands inside that
        // character; y is the line's middle plus the top padding, e.g. a line from 0 to 40 with 8
        // px padding gives 28.
        tap(view, layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft() + 1,
                (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop());
    }

    public static void idle() {
        // Advancing the clock by one second first lets delayed work up to a second out run, and
        // the second call then runs anything that is due now.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }
}
