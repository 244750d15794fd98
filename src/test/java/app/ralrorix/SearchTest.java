/*
 * Robolectric tests for the toolbar search in MainActivity. openSearch launches the activity,
 * waits until MeshManager has loaded meshes, and expands the search action view. type sets the
 * query and returns the suggestions adapter whose rows the tests inspect. pickFirst chooses row 0,
 * after which the tests check the selected mesh id and the title.
 */
package app.ralrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ralrorix.activity.MainActivity;
import search.MeshManager;

/** The toolbar's search view lists the matching meshes; picking one selects it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;
    private SearchView searchView;

    private void openSearch() throws InterruptedException {
        openSearch(false);
    }

    /**
     * With onQuizStartScreen true, the quiz menu action runs first, so the search opens over the
     * quiz start screen.
     */
    private void openSearch(boolean onQuizStartScreen) throws InterruptedException {
        activity = Launch.main();
        if (onQuizStartScreen) {
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_quiz, 0);
        }
        // MeshLoadTask runs on the loader's executor and posts ApplyResultsTask to the main looper.
        for (int i = 0; i < 100 && MeshManager.loadedItems.isEmpty(); i++) {
            // Polls at most 100 times at 50 ms, about five seconds, and stops as soon as any mesh
            // is loaded; if none loads, the loop just ends and later assertions fail.
            Thread.sleep(50);
            Launch.idle();
        }
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        Launch.idle();
        searchView = (SearchView) item.getActionView();
    }

    private CursorAdapter type(String text) {
        // Passing false only changes the text and does not submit it; the idle lets the filtering
        // finish before the adapter is read.
        searchView.setQuery(text, false);
        Launch.idle();
        return searchView.getSuggestionsAdapter();
    }

    /**
     * Fails unless the text carries exactly one StyleSpan and it is bold, then returns where that
     * span starts, e.g. 6 for "cnemi" inside "Gastrocnemius" (G=0 … c=6).
     */
    private static int boldStart(CharSequence text) {
        Spanned spanned = (Spanned) text;
        StyleSpan[] spans = spanned.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        return spanned.getSpanStart(spans[0]);
    }

    @Test
    public void typingPartOfANameListsThatMuscleInBoldAndPickingItShowsIt() throws Exception {
        openSearch();
        CursorAdapter adapter = type("cnemi");
        assertEquals(1, adapter.getCount());
        // A null convertView makes the adapter inflate a new row; the FrameLayout only serves as
        // its parent.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        TextView name = row.findViewById(android.R.id.title);
        assertEquals("Gastrocnemius", name.getText().toString());
        assertEquals(6, boldStart(name.getText()));
        assertEquals("Musculus gastrocnemius", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // A query with no match yields no rows, and the uppercase query that follows still finds
        // one row, so matching ignores case.
        assertEquals(0, type("xyzzy").getCount());
        // A later search still sees the whole loaded list.
        assertEquals(1, type("CNEMI").getCount());

        pickFirst();
        assertEquals(13, activity.binding.muscleView.getSelectedMuscle().meshId);
        assertEquals("Gastrocnemius", Launch.title(activity));
    }

    private void pickFirst() {
        // Calls the field's item click listener directly with position 0 and null parent and view,
        // which stands for choosing the first suggestion without showing the popup.
        AutoCompleteTextView field = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Launch.idle();
    }

    @Test
    public void pickingOnTheQuizStartScreenSelectsTheMeshAndLeavingTheQuizShowsIt() throws Exception {
        openSearch(true);
        assertEquals(1, type("ulna").getCount());
        pickFirst();
        assertEquals(2, activity.binding.muscleView.getSelectedMuscle().meshId);
        // Leaving the quiz has to bring out the mesh picked on the start screen, so the title
        // reads Ulna.
        activity.onBackPressed();
        assertEquals("Ulna", Launch.title(activity));
    }

    @Test
    public void aLongFunctionIsEllipsizedAroundTheMatch() throws Exception {
        openSearch();
        CursorAdapter adapter = type("glenoid");
        assertEquals(1, adapter.getCount());
        FrameLayout parent = new FrameLayout(activity);
        // The parent is laid out 400 px wide so the first row has a width to ellipsize at.
        parent.layout(0, 0, 400, 800);
        // A fresh row, not measured yet, is ellipsized at the list's width.
        View row = adapter.getView(0, null, parent);
        String fresh = ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
        // Measuring at exactly 400 px gives the row a real text width before it is handed back as
        // convertView.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A recycled, measured row gives the adapter its text width.
        row = adapter.getView(0, row, parent);
        CharSequence text = ((TextView) row.findViewById(android.R.id.text2)).getText();
        String shown = text.toString();
        // The shown text must start with the ellipsis character, keep the match, and drop the
        // leading "Medially", and the fresh and recycled rows must give the same string.
        assertTrue(shown, shown.startsWith("\u2026"));
        assertTrue(shown, shown.contains("glenoid"));
        assertFalse(shown, shown.contains("Medially"));
        assertEquals(shown, fresh);
        // The bold span follows the shortened text and starts where "glenoid" sits in it, not in
        // the full text.
        assertEquals(shown.indexOf("glenoid"), boldStart(text));
    }
}
