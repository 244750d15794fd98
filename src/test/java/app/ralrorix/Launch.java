package app.ralrorix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.SurfaceHolder;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Map;

import app.ralrorix.activity.MainActivity;
import app.ralrorix.view.MuscleView;

/** Starts MainActivity as Android does, then gives the muscle view its surface as the window would. */
public final class Launch {
    private Launch() {
    }

    public static ActivityController<MainActivity> controller(boolean tutorialShown) {
        clearFileProviderRoots();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName() + "_preferences", 0).edit()
                .putBoolean(context.getString(R.string.has_tutorial_been_shown), tutorialShown).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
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
            throw new AssertionError(e);
        }
    }

    public static MainActivity main() {
        return controller(true).get();
    }

    public static void surface(MuscleView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }
}
