package search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MeshManager {

    public final ExecutorService executor;
    public final Handler mainHandler;

    public final ArrayList<Listener> listeners;

    public final int meshCount;

    /**
     * Every loaded item, kept whole while searches refill the shared result list.
     */
    public static final List<MeshItem> loadedItems = new ArrayList<>();

    /**
     * The query of the last search.
     */
    public static String lastQuery = "";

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

    /**
     * Fills results with the loaded items whose name, Latin name or function contains the query,
     * case ignored; an empty query gives all of them.
     */
    public static void search(String query, List<MeshItem> results) {
        lastQuery = query;
        String match = query.toLowerCase();

        results.clear();
        for (MeshItem item : loadedItems) {
            if (item.name.toLowerCase().contains(match)
                    || item.latinName.toLowerCase().contains(match)
                    || item.function.toLowerCase().contains(match)) {
                results.add(item);
            }
        }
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
