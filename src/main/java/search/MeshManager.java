package search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MeshManager {

    public final ExecutorService executor;
    public final Handler mainHandler;

    public final ArrayList<Listener> listeners;

    public final int meshCount;

    public interface Listener {

    }

    {
        // One thread runs submitted loads one at a time, in order. Results come back through the
        // main-looper handler.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        listeners = new ArrayList<>();
    }

    public final String getStringResource(Context context, String packageName, String resource) {
        int id = context.getResources().getIdentifier(resource, "string", packageName);
        // getIdentifier returns 0 for an unknown name, so a missing string becomes an empty
        // string.
        return (id > 0) ? context.getString(id) : "";
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public MeshManager(int count) {
        meshCount = count;
    }
}
