/*
 * Robolectric tests for the settings flow. openSettings starts SettingsActivity from
 * MainActivity's drawer and builds it by hand from the recorded intent. openPicker does the same
 * for ColorCubeActivity and stores the request in started. The tests then drag the picker's seek
 * bars, number pickers and colour cube, and hand the result back with receiveResult. Other tests
 * check theme and language changes, which ask for confirmation and restart MainActivity, and check
 * that MainActivity picks up changed settings once it resumes.
 */
package app.ralrorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import app.ralrorix.activity.ColorCubeActivity;
import app.ralrorix.activity.MainActivity;
import app.ralrorix.activity.SettingsActivity;
import app.ralrorix.fragment.ColorSettingsFragment;
import app.ralrorix.view.ColorCubeView;
import app.ralrorix.view.MuscleView;

/** The settings screen, the colour picker, theme and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Red 10, green 120, blue 200; the cube and picker tests below work from these three values.
     */
    private static final int STORED = Color.rgb(10, 120, 200);

    /** Opens the settings from the drawer of a running MainActivity. */
    private static SettingsActivity openSettings(MainActivity main) {
        // The drawer opens without animation, and the menu action only records an intent, so the
        // test builds SettingsActivity from that intent itself.
        main.binding.drawer.openDrawer(android.view.Gravity.START, false);
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.side_menu_settings, 0);
        Launch.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Launch.idle();
        return settings;
    }

    private static ColorSettingsFragment fragment(SettingsActivity settings) {
        // Casts whatever fragment sits in settings_container, so the cast fails if it is not a
        // ColorSettingsFragment.
        return (ColorSettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps the preference's row in the settings list. */
    private static View row(SettingsActivity settings, int keyId) {
        // Finds the adapter position of the preference by its key, scrolls to it, then measures
        // and lays out the list at 480×800 so that a view holder is bound at that position.
        RecyclerView list = fragment(settings).getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(settings.getString(keyId));
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(SettingsActivity settings, int keyId) {
        row(settings, keyId).performClick();
        Launch.idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.idle();
    }

    /**
     * Set by openPicker and read later by receiveResult, so tests that read it must have opened
     * the picker through openPicker.
     */
    private ShadowActivity.IntentForResult started;

    private ColorCubeActivity openPicker(SettingsActivity settings) {
        tap(settings, R.string.settings_muscle_color_key);
        started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ColorCubeActivity.class.getName(), started.intent.getComponent().getClassName());
        // The picker is built from the same intent the settings screen asked to start, and it gets
        // its surface before the tests touch the cube.
        ColorCubeActivity picker = Robolectric.buildActivity(ColorCubeActivity.class, started.intent).setup().get();
        Launch.surface(picker.colorViews.colorCubeView);
        return picker;
    }

    /** A finger down at (x0, y0), moved to (x1, y1) and lifted there, over the given time. */
    private static void drag(View view, float x0, float y0, float x1, float y1, long millis) {
        // All three events share the down time t; the move lands halfway through millis and the up
        // at the end, so millis sets how fast the drag is.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis / 2, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x1, y1, 0));
        Launch.idle();
    }

    @Test
    public void drawerSettingsItemOpensTheSettingsScreen() {
        SettingsActivity settings = openSettings(Launch.main());
        ColorSettingsFragment fragment = fragment(settings);
        assertNotNull(fragment);
        assertEquals(MuscleView.getDefaultMuscleColor(), fragment.muscleColorPreference.color);
        assertEquals("Light", fragment.themePreference.getSummary().toString());
    }

    @Test
    public void muscleColourPickerOpensWithStoredColourAndReturnsTheRedBarsChange() {
        Launch.prefs().edit().putInt(RuntimeEnvironment.getApplication().getString(R.string.settings_muscle_color_key), STORED).commit();
        SettingsActivity settings = openSettings(Launch.main());
        ColorCubeActivity picker = openPicker(settings);
        // The picker opens on the stored colour: red 10 on the number picker and blue 200 on the
        // seek bar.
        assertEquals(STORED, picker.colorViews.colorCubeView.getColor());
        assertEquals(10, picker.colorViews.redPicker.getValue());
        assertEquals(200, picker.colorViews.blueSeekBar.getProgress());
        assertEquals(settings.getString(R.string.color_cube_activity_title_muscle), picker.getTitle().toString());

        SeekBar red = picker.colorViews.redSeekBar;
        // The drag ends 50 px past the bar's right end, so red clamps to 255 while green and blue
        // stay put, giving rgb(255, 120, 200) everywhere.
        drag(red, red.getWidth() / 2f, red.getHeight() / 2f, red.getWidth() + 50f, red.getHeight() / 2f, 100);
        int chosen = Color.rgb(255, 120, 200);
        assertEquals(255, red.getProgress());
        assertEquals(255, picker.colorViews.redPicker.getValue());
        assertEquals(chosen, picker.colorViews.colorCubeView.getColor());
        assertEquals(chosen, ((ColorDrawable) picker.colorViews.previewView.getBackground()).getColor());

        ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        Launch.idle();

        // The chosen colour has to show up in the preference field, in the row's preview, in the
        // stored int, and as the extra of the next picker intent.
        assertEquals(chosen, fragment(settings).muscleColorPreference.color);
        View preview = row(settings, R.string.settings_muscle_color_key).findViewById(R.id.color_preview_view);
        assertEquals(chosen, ((ColorDrawable) preview.getBackground()).getColor());
        assertEquals(chosen, Launch.prefs().getInt(settings.getString(R.string.settings_muscle_color_key), 0));
        tap(settings, R.string.settings_muscle_color_key);
        assertEquals(chosen, shadowOf(settings).getNextStartedActivityForResult().intent
                .getIntExtra(settings.getString(R.string.intent_data_color), 0));
    }

    @Test
    public void cubeMarkerAndPickerDragsKeepControlsInStepAndDoubleTapTurnsTheCube() {
        Launch.prefs().edit().putInt(RuntimeEnvironment.getApplication().getString(R.string.settings_muscle_color_key), STORED).commit();
        ColorCubeActivity picker = openPicker(openSettings(Launch.main()));
        ColorCubeView cube = picker.colorViews.colorCubeView;
        float d = cube.density;
        // The marker is placed at 18·d plus one d per unit of red across and of 255 minus green
        // down, e.g. with d = 1 at (28, 153); dragging 30·d right moves red from 10 to 40.
        float markerX = 18 * d + 10 * d;
        float markerY = 18 * d + (255 - 120) * d;
        drag(cube, markerX, markerY, markerX + 30 * d, markerY, 100);
        assertEquals(40, picker.colorViews.redPicker.getValue());
        assertEquals(40, picker.colorViews.redSeekBar.getProgress());
        assertEquals(Color.rgb(40, 120, 200), ((ColorDrawable) picker.colorViews.previewView.getBackground()).getColor());

        app.ralrorix.view.NumberPicker green = picker.colorViews.greenPicker;
        float x = green.getWidth() / 2f, y = green.getHeight() / 2f;
        // The 6000 ms drag is slow, and it moves up by three-eighths of the height plus 5 px,
        // which the assertions expect to take green from 120 to 123.
        drag(green, x, y, x, y - green.getHeight() * 3 / 8f - 5, 6000);
        assertEquals(123, green.getValue());
        assertEquals(123, picker.colorViews.greenSeekBar.getProgress());
        assertEquals(Color.rgb(40, 123, 200), cube.getColor());

        // The loop runs twice, at t and t + 100, and each tap lasts 30 ms; this double tap at the
        // cube's centre turns it to the FRONT view.
        float centre = 18 * d + 128 * d;
        long t = SystemClock.uptimeMillis();
        for (long down = t; down < t + 200; down += 100) {
            cube.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, centre, centre, 0));
            cube.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, centre, centre, 0));
        }
        assertEquals(app.melraria.ViewAngle.FRONT, cube.getPerspective());
    }

    @Test
    public void aDragBeforeTheCubeHasItsSurfaceLeavesTheColour() {
        Launch.prefs().edit().putInt(RuntimeEnvironment.getApplication().getString(R.string.settings_muscle_color_key), STORED).commit();
        SettingsActivity settings = openSettings(Launch.main());
        tap(settings, R.string.settings_muscle_color_key);
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        ColorCubeActivity picker = Robolectric.buildActivity(ColorCubeActivity.class, intent).setup().get();
        // No surface is given here, so the drag must leave red at the stored 10.
        drag(picker.colorViews.colorCubeView, 50, 50, 150, 50, 100);
        assertEquals(10, picker.colorViews.redPicker.getValue());
    }

    @Test
    public void aPickerWithFewValuesWrapsItsRowsWithinThem() {
        app.ralrorix.view.NumberPicker picker = new app.ralrorix.view.NumberPicker(RuntimeEnvironment.getApplication(), null);
        // With the default minimum, the seven displayed rows repeat 0, 1, 2 in turn; once the
        // minimum is also 2, every row shows 2.
        picker.setMaximumValue(2);
        assertArrayEquals(new int[] {0, 1, 2, 0, 1, 2, 0}, picker.displayedValues);
        picker.setMinimumValue(2);
        assertArrayEquals(new int[] {2, 2, 2, 2, 2, 2, 2}, picker.displayedValues);
    }

    @Test
    public void defaultMenuShowsTheDefaultAndBackLeavesTheStoredColour() {
        String key = RuntimeEnvironment.getApplication().getString(R.string.settings_muscle_color_key);
        Launch.prefs().edit().putInt(key, STORED).commit();
        SettingsActivity settings = openSettings(Launch.main());
        ColorCubeActivity picker = openPicker(settings);
        ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_default_color, 0);
        assertEquals(MuscleView.getDefaultMuscleColor(), picker.colorViews.colorCubeView.getColor());
        assertEquals(Color.red(MuscleView.getDefaultMuscleColor()), picker.colorViews.redSeekBar.getProgress());

        // Back finishes the picker with RESULT_CANCELED, so the stored colour and the preference
        // both stay STORED.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        Launch.idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals(STORED, fragment(settings).muscleColorPreference.color);
        assertEquals(STORED, Launch.prefs().getInt(key, 0));
    }

    @Test
    public void resetColoursRestoresDefaultsAfterConfirming() {
        String key = RuntimeEnvironment.getApplication().getString(R.string.settings_bone_color_key);
        Launch.prefs().edit().putInt(key, STORED).commit();
        SettingsActivity settings = openSettings(Launch.main());
        assertEquals(STORED, fragment(settings).boneColorPreference.color);

        tap(settings, R.string.settings_reset_colors_key);
        // The reset takes effect only after the confirm dialog, and it updates both the stored int
        // and the preference field.
        confirm();

        assertEquals(MuscleView.getDefaultBoneColor(), Launch.prefs().getInt(key, 0));
        assertEquals(MuscleView.getDefaultBoneColor(), fragment(settings).boneColorPreference.color);
    }

    @Test
    public void darkThemeAsksThenRestartsFromMainWithTheDarkTheme() {
        SettingsActivity settings = openSettings(Launch.main());
        tap(settings, R.string.settings_theme_key);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second theme entry; until the confirm, the stored theme value is still
        // "0".
        list.getListView().performItemClick(null, 1, 1);
        Launch.idle();
        assertEquals("0", Launch.prefs().getString(settings.getString(R.string.settings_theme_key), "0"));
        confirm();

        assertTrue(settings.isFinishing());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The confirm finishes settings and starts MainActivity, whose rebuilt theme supplies the
        // colorPrimary checked below.
        ActivityController<MainActivity> restarted = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TypedValue primary = new TypedValue();
        restarted.get().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(Color.parseColor("#263238"), primary.data);
    }

    @Test
    public void englishAsksThenRestartsInEnglishAndReloadsSearchStrings() {
        SettingsActivity settings = openSettings(Launch.main());
        tap(settings, R.string.settings_language_key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Launch.idle();
        confirm();

        assertEquals("en", Launch.prefs().getString(settings.getString(R.string.settings_language_key), ""));
        assertTrue(Launch.prefs().getBoolean(settings.getString(R.string.reload_search_strings_key), false));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("en", restarted.getResources().getConfiguration().getLocales().get(0).toString());
    }

    @Test
    public void mainActivityAppliesStoredColoursAndSwitchesOnReturn() {
        ActivityController<MainActivity> main = Launch.controller(true);
        SettingsActivity settings = openSettings(main.get());
        main.pause().stop();
        // Pausing and stopping alone leave the fake surface alive, so each callback is told it was
        // destroyed, as happens when the activity is hidden.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(main.get().binding.muscleView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // Sound and Latin names are toggled through their rows, while the selection colour is
        // written straight into the preferences.
        tap(settings, R.string.settings_is_playing_sounds_key);
        tap(settings, R.string.settings_is_displaying_latin_key);
        Launch.prefs().edit().putInt(settings.getString(R.string.settings_selection_color_key), STORED).commit();
        settings.onBackPressed();

        // On resume with a new surface, the view takes the stored selection colour, the muscle
        // colour stays at its default, sound is off, and Latin names are on.
        main.restart().start().resume();
        Launch.surface(main.get().binding.muscleView);
        assertEquals(STORED, main.get().binding.muscleView.getSelectionColor());
        assertEquals(MuscleView.getDefaultMuscleColor(), main.get().binding.muscleView.getMuscleColor());
        assertFalse(main.get().quizFragment.soundEnabled);
        assertTrue(main.get().metadataFragment.useLatinNames);
    }
}
