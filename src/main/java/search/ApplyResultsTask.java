/*
 * Applies a finished mesh load on the thread that runs it: it stores the full list in
 * MeshManager.loadedItems, then for each registered listener refills MainActivity.searchResults,
 * unregisters that activity from its searchLoader and writes false under the reload-search-strings
 * preference key.
 */
package search;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.ralrorix.R;
import app.ralrorix.activity.MainActivity;

import java.util.List;

public final class ApplyResultsTask implements Runnable {

    public final List<MeshItem> results;
    public final MeshManager owner;

    public ApplyResultsTask(final MeshManager meshManager, List<MeshItem> arrayList) {
        results = arrayList;
        owner = meshManager;
    }

    @Override
    public final void run() {
        MeshManager owner = this.owner;
        List<MeshItem> items = this.results;

        // The whole list is kept for the searches, which refill the shared list from it.
        MeshManager.loadedItems.clear();
        MeshManager.loadedItems.addAll(items);

        final int length;
        final MeshManager.Listener[] targets;
        // The snapshot lets the loop below remove each activity from a listener list, which may be
        // this same list, without disturbing the iteration.
        synchronized (owner.listeners) {
            // copy the listeners so they can be iterated safely
            length = owner.listeners.size();
            targets = new MeshManager.Listener[length];

            owner.listeners.toArray(targets);
        }
        for (int i = 0; i < length; i++) {
            // Every listener must be a MainActivity, or the cast throws ClassCastException.
            final MainActivity activity = (MainActivity) targets[i];

            List<MeshItem> results
                    = MainActivity.searchResults;

            // The shared static list is refilled once per listener, with the same items each time.
            results.clear();
            results.addAll(items);

            // the activity stops listening once the results are applied
            final MeshManager manager = activity.searchLoader;

            synchronized (manager.listeners) {
                manager.listeners.remove(activity);
            }

            SharedPreferences.Editor buffer
                    = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity),
                    Context.MODE_PRIVATE).edit();
            // apply writes the preference asynchronously.
            buffer.putBoolean(activity.getString(R.string.reload_search_strings_key),
                    false).apply();
        }
    }
}
