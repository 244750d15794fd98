/*
 * Builds one MeshItem for each index from 0 to meshCount - 1 out of string resources looked up by
 * name, sorts them by name and posts an ApplyResultsTask to the owner's main-thread handler.
 */
package search;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MeshLoadTask implements Runnable {

    public final MeshManager owner;
    public final Context context;

    public MeshLoadTask(MeshManager meshManager, Context c) {
        owner = meshManager;
        context = c;
    }

    @Override
    public final void run() {
        Context context = this.context;
        List<MeshItem> results = new ArrayList<>();

        final String packageName = context.getApplicationInfo().packageName;

        // The index fills %s, so index 3 looks up mesh_3_name; a missing resource gives an empty
        // string.
        final String resourceName = "mesh_%s_name";
        final String resourceLatinName = "mesh_%s_latin_name";
        final String resourceFunction = "mesh_%s_function";

        for (int i = 0; i < owner.meshCount; i++) {
            // An interrupt drops the partial list, so nothing is sorted or posted.
            if (Thread.currentThread().isInterrupted()) {
                results = null; break;
            }
            results.add(new MeshItem(i, owner.getStringResource(
                    context, packageName, String.format(resourceName, i)),
                    owner.getStringResource(context, packageName,
                            String.format(resourceLatinName, i)),
                    owner.getStringResource(context, packageName,
                            String.format(resourceFunction, i))));
        }

        if (results != null) {
            Collections.sort(results,
                    new MeshItem.NameComparator());

            // Posting hands the list to the main thread, where listeners and activity state are
            // touched.
            owner.mainHandler
                    .post(new ApplyResultsTask(owner, results));
        }
    }
}
