/*
 * Launches MainActivity and checks its toolbar items, drawer, muscle view and no-selection title,
 * then draws the whole window into a bitmap and saves it as a PNG for inspection.
 */
package app.ralrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import app.ralrorix.activity.MainActivity;

/** Launches MainActivity and saves its first screen as a PNG. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstScreenShowsToolbarDrawerBodyAndSheet() throws Exception {
        MainActivity activity = Launch.main();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertTrue(menu.findItem(R.id.menu_quiz).isVisible());
        assertFalse(menu.findItem(R.id.menu_focus).isVisible());
        assertNotNull(activity.binding.drawer.findViewById(R.id.navigation_view));
        assertNotEquals(0L, activity.binding.muscleView.nativePeer);
        assertEquals(activity.getString(R.string.metadata_no_selection_title), Launch.title(activity));

        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a width or height of 0, which a view that has not been
        // laid out reports, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen saved to " + png.getAbsolutePath());
    }
}
