/*
 * Robolectric tests for selecting meshes in MainActivity. A tap on the muscle view picks a mesh
 * and fills the metadata sheet. A link in the sheet selects the linked mesh. The header expands
 * and collapses the sheet. Back closes the drawer first, then pops the selection history, then
 * finishes the activity. The tests read activity.backStack, the sheet behaviour and the ad banner
 * to check each step, and one of them recreates the activity.
 */
package app.ralrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.binding.MuscleViews;
import app.ralrorix.activity.MainActivity;
import app.ralrorix.activity.ShopActivity;
import app.ralrorix.fragment.MetadataFragment;
import text.LinkSpan;

/** Select a mesh by tap, read it in the metadata sheet, toggle the sheet, step back. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    // Cells of the native stand-in's grid: biceps brachii (10) over the humerus, the radius (1).
    private static final float[] BICEPS = {50, 50};
    /**
     * The tap tests use these two points as the cells of the radius and of the biceps.
     */
    private static final float[] RADIUS = {150, 50};

    private static void tap(MainActivity activity, float[] point) {
        Launch.tap(activity.binding.muscleView, point[0], point[1]);
    }

    /** Taps the text view on the first character of its first link. */
    private static void tapLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Passes a character offset one past the start of the first LinkSpan, so the tap lands
        // inside the link; it fails with an index error if the text has no link.
        Launch.tap(view, text.getSpanStart(text.getSpans(0, text.length(), LinkSpan.class)[0]) + 1);
    }

    private static void back(MainActivity activity) {
        // A down and an up event are both sent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void expandSheet(MainActivity activity) {
        // Each header click toggles the sheet; the idle lets the state change settle before it is
        // read.
        activity.binding.contentBinding.header.performClick();
        Launch.idle();
    }

    @Test
    public void tapOnMuscleShowsItsTableWithCaptions() {
        MainActivity activity = Launch.main();
        tap(activity, BICEPS);

        MuscleViews muscle = activity.metadataFragment.views.muscleIncludes;
        assertEquals("Biceps brachii", Launch.title(activity));
        // Only one table shows at a time: the muscle table for a muscle, with the bone table gone.
        assertEquals(View.VISIBLE, muscle.muscleTable.getVisibility());
        assertEquals(View.GONE, activity.metadataFragment.views.boneIncludes.boneTable.getVisibility());
        assertEquals("Biceps brachii", muscle.nameTextView.getText().toString());
        assertEquals("Musculus biceps brachii", muscle.latinNameTextView.getText().toString());
        assertTrue(muscle.functionTextView.getText().toString().startsWith("Supinates the forearm"));
        assertEquals("Origins", muscle.originCaptionTextView.getText().toString());
        assertTrue(muscle.originTextView.getText().toString().startsWith("Supraglenoid tubercle of the Scapula"));
        assertEquals("Insertions", muscle.insertionCaptionTextView.getText().toString());
        assertTrue(muscle.insertionTextView.getText().toString().startsWith("Radial tuberosity of the Radius"));
        assertEquals("Antagonist", muscle.antagonistCaptionTextView.getText().toString());
        assertEquals("Triceps brachii", muscle.antagonistTextView.getText().toString());
        // One tap adds exactly one history entry.
        assertEquals(1, activity.backStack.size());
    }

    @Test
    public void tapOnBoneShowsBoneTableAndTapOnNothingChangesNothing() {
        MainActivity activity = Launch.main();
        tap(activity, RADIUS);

        MetadataFragment fragment = activity.metadataFragment;
        assertEquals("Radius", Launch.title(activity));
        assertEquals(View.VISIBLE, fragment.views.boneIncludes.boneTable.getVisibility());
        assertEquals(View.GONE, fragment.views.muscleIncludes.muscleTable.getVisibility());
        assertEquals("Radius", fragment.views.boneIncludes.nameTextView.getText().toString());
        assertTrue(fragment.views.boneIncludes.fmaTextView.getText().toString().startsWith("FMA"));

        // This point hits no mesh: the radius (id 1) stays selected and the history stays at one
        // entry, so empty taps add nothing.
        Launch.tap(activity.binding.muscleView, 50, 250);
        assertEquals(1, activity.binding.muscleView.getSelectedMuscle().meshId);
        assertEquals("Radius", Launch.title(activity));
        assertEquals(1, activity.backStack.size());
    }

    @Test
    public void linkInOriginSelectsTheLinkedMesh() {
        MainActivity activity = Launch.main();
        tap(activity, BICEPS);
        expandSheet(activity);

        tapLink(activity.metadataFragment.views.muscleIncludes.originTextView);
        assertEquals("Scapula", Launch.title(activity));
        assertEquals(3, activity.binding.muscleView.getSelectedMuscle().meshId);
        assertEquals(View.VISIBLE, activity.metadataFragment.views.boneIncludes.boneTable.getVisibility());
        // Following a link adds a history entry just as a tap does, giving two.
        assertEquals(2, activity.backStack.size());
    }

    @Test
    public void headerTogglesTheSheetAndTheArrowFollows() {
        MainActivity activity = Launch.main();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.sheetBehavior.getState());

        expandSheet(activity);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.sheetBehavior.getState());
        // The indicator position is 1 when the sheet is expanded and 0 when collapsed, within
        // 0.01.
        assertEquals(1f, activity.binding.contentBinding.indicator.getPosition(), 0.01f);

        expandSheet(activity);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.sheetBehavior.getState());
        assertEquals(0f, activity.binding.contentBinding.indicator.getPosition(), 0.01f);
    }

    @Test
    public void selectionSheetAndHistorySurviveRecreation() {
        ActivityController<MainActivity> controller = Launch.controller(true);
        MainActivity activity = controller.get();
        tap(activity, BICEPS);
        tap(activity, RADIUS);
        expandSheet(activity);

        // recreate destroys the activity and builds a new one; the new muscle view needs its
        // surface before the selection is read.
        controller.recreate();
        activity = controller.get();
        Launch.surface(activity.binding.muscleView);
        assertEquals(1, activity.binding.muscleView.getSelectedMuscle().meshId);
        assertEquals("Radius", Launch.title(activity));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.sheetBehavior.getState());
        assertEquals(2, activity.backStack.size());

        back(activity);
        Launch.idle();
        // The restored history still works: back pops Radius and brings Biceps brachii back.
        assertEquals("Biceps brachii", Launch.title(activity));
    }

    @Test
    public void latinNamesSettingPutsTheLatinNameInTheHeader() {
        // commit writes the preference at once, so the activity finds it set when it starts.
        Launch.prefs().edit().putBoolean(RuntimeEnvironment.getApplication()
                .getString(R.string.settings_is_displaying_latin_key), true).commit();
        MainActivity activity = Launch.main();
        tap(activity, BICEPS);
        assertEquals("Musculus biceps brachii", Launch.title(activity));
    }

    @Test
    public void backClosesDrawerThenUndoesSelectionsThenFinishes() {
        MainActivity activity = Launch.main();
        tap(activity, BICEPS);
        // The zoom after the first selection is stored so the test can show that back restores it
        // exactly, with a delta of 0.
        float zoom = activity.binding.muscleView.getState().zoomFactor;
        expandSheet(activity);
        tapLink(activity.metadataFragment.views.muscleIncludes.originTextView);
        assertEquals("Scapula", Launch.title(activity));

        activity.binding.drawer.openDrawer(Gravity.START, false);
        // With the drawer open, the first back only closes it; the title staying Scapula shows no
        // history entry was popped.
        back(activity);
        Launch.idle();
        activity.binding.drawer.computeScroll(); // the next frame ends the closing animation
        Launch.idle();
        assertFalse(activity.binding.drawer.isDrawerOpen(Gravity.START));
        assertEquals("Scapula", Launch.title(activity));

        back(activity);
        // The banner text and its attachment are checked before the idle, right after the key
        // press.
        assertEquals("Went back: 2 selections in the history",
                activity.adBanner.views.titleText.getText().toString());
        assertNotNull(activity.adBanner.views.root.getParent());
        Launch.idle();
        assertEquals("Biceps brachii", Launch.title(activity));
        assertEquals(10, activity.binding.muscleView.getSelectedMuscle().meshId);
        assertEquals(zoom, activity.binding.muscleView.getState().zoomFactor, 0f);

        back(activity);
        Launch.idle();
        // With the history empty, the title falls back to the no-selection text and the activity
        // keeps running; only the next back finishes it.
        assertEquals(activity.getString(R.string.metadata_no_selection_title), Launch.title(activity));
        assertFalse(activity.isFinishing());

        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backMessageShowsBelowFiveEntriesLeftAndOnEveryFifth() {
        MainActivity activity = Launch.main();
        for (int i = 0; i < 7; i++) {
            // Alternating the two meshes makes each of the seven taps a change of selection, e.g.
            // B, R, B, R, B, R, B.
            tap(activity, i % 2 == 0 ? BICEPS : RADIUS);
        }
        // Stack sizes after each pop: 6, 5, 4 ... 0.
        boolean[] shown = {false, true, true, true, true, true, true};
        for (boolean expected : shown) {
            back(activity);
            // The banner counts as shown when its root view has a parent.
            assertEquals(expected, activity.adBanner.views.root.getParent() != null);
            Launch.idle();
        }
    }

    @Test
    public void focusButtonFocusesTheShownMesh() {
        MainActivity activity = Launch.main();
        tap(activity, BICEPS);
        float zoom = activity.binding.muscleView.getState().zoomFactor;

        activity.metadataFragment.views.muscleIncludes.focusMuscleButton.performClick();
        assertEquals(10, activity.binding.muscleView.getSelectedMuscle().meshId);
        // The focus button keeps mesh 10 selected and zooms in past the zoom the tap left.
        assertTrue(activity.binding.muscleView.getState().zoomFactor > zoom);
    }

    @Test
    public void whyAdsLinkOpensTheShop() {
        MainActivity activity = Launch.main();
        tap(activity, RADIUS);
        expandSheet(activity);

        MetadataFragment fragment = activity.metadataFragment;
        assertEquals(View.VISIBLE, fragment.views.boneIncludes.tableRowBoneAds.getVisibility());
        // The link opens a dialog, and its positive button starts ShopActivity; Robolectric
        // records that start instead of running it.
        tapLink(fragment.views.boneIncludes.whyAdsTextView);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();
        assertEquals(ShopActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
