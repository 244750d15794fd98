/*
 * Shows the app's settings screen and handles theme, language and three drawing colors. A theme or
 * language pick is held back behind a restart confirmation and stored only on "Yes". While the
 * fragment is resumed, it listens for those two keys changing and asks the activity to restart.
 * Each color preference opens ColorCubeActivity through its own result launcher, passing a title,
 * the current color and the default. A returned color updates the preview, the default
 * SharedPreferences and a rebuilt click listener, so the next launch starts from that color.
 * Resetting colors writes the MuscleView defaults by the same path.
 */
package app.ralrorix.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.ralrorix.R;
import app.ralrorix.activity.ColorCubeActivity;
import app.ralrorix.preference.ColorPickerPreference;
import app.ralrorix.view.MuscleView;

import app.listeners.BaseThemedActivity;

public class ColorSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

  public String colorExtraKey;
  public String defaultColorExtraKey;
  public String titleExtraKey;
  public String restartTitle;
  public String restartMessage;
  public String themeKey;
  public String languageKey;
  public String muscleColorKey;
  public String boneColorKey;
  public String selectionColorKey;
  public ListPreference themePreference;
  public ListPreference languagePreference;
  public ColorPickerPreference muscleColorPreference;
  public ColorPickerPreference boneColorPreference;
  public ColorPickerPreference selectionColorPreference;

  /**
   * Only builds the dialog: callers must call show(). "No" just dismisses it, and "Yes" runs
   * onClickListener.
   */
  public static AlertDialog showConfirmDialog(ColorSettingsFragment settingsFragment, String title, String message,
      DialogInterface.OnClickListener onClickListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(settingsFragment.requireContext());
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setNegativeButton(R.string.No, null);
    builder.setPositiveButton(R.string.Yes, onClickListener);
    return builder.create();
  }

  @Override
  public void onCreatePreferences(Bundle bundle, String s) {
    PreferenceManager preferenceManager = this.getPreferenceManager();
    if (preferenceManager == null) {
      throw new RuntimeException("This should be called after super.onCreate.");
    } else {
      PreferenceScreen preferenceScreen = preferenceManager.inflateFromResource(this.requireContext(), R.xml.preferences, null);
      // A non-null root key selects a nested PreferenceScreen inside the inflated XML instead of
      // its top level.
      if (s != null) {
        Preference preference = preferenceScreen.findPreference(s);
        if (preference instanceof PreferenceScreen) {
          preferenceScreen = (PreferenceScreen)preference;
        } else {
          throw new IllegalArgumentException("Preference object with key " + s + " is not a PreferenceScreen");
        }
      }

      // Calling again with the same screen changes nothing and posts no message. A previous screen
      // gets onDetached() before it is replaced.
      this.setPreferenceScreen(preferenceScreen);
    }

    this.colorExtraKey = this.getString(R.string.intent_data_color);
    this.defaultColorExtraKey = this.getString(R.string.intent_data_default_color);
    this.titleExtraKey = this.getString(R.string.intent_data_title);
    this.restartTitle = this.getString(R.string.settings_restart_required_title);
    this.restartMessage = this.getString(R.string.settings_restart_required_message);
    this.themeKey = this.getString(R.string.settings_theme_key);
    this.languageKey = this.getString(R.string.settings_language_key);
    this.muscleColorKey = this.getString(R.string.settings_muscle_color_key);
    this.boneColorKey = this.getString(R.string.settings_bone_color_key);
    this.selectionColorKey = this.getString(R.string.settings_selection_color_key);
    // These lookups depend on setPreferenceScreen() having run above, and every key must exist in
    // R.xml.preferences, because the results are dereferenced right away.
    this.themePreference = this.findPreference(this.themeKey);
    this.languagePreference = this.findPreference(this.languageKey);
    this.muscleColorPreference = this.findPreference(this.muscleColorKey);
    this.boneColorPreference = this.findPreference(this.boneColorKey);
    this.selectionColorPreference = this.findPreference(this.selectionColorKey);
    this.themePreference.setOnPreferenceChangeListener(listChangeListener);
    this.languagePreference.setOnPreferenceChangeListener(listChangeListener);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.requireContext());
    // Keys that were never saved fall back to the MuscleView defaults, so the previews always show
    // the color that would be drawn.
    int muscleColor = prefs.getInt(this.muscleColorKey, MuscleView.getDefaultMuscleColor());
    int boneColor = prefs.getInt(this.boneColorKey, MuscleView.getDefaultBoneColor());
    int selectionColor = prefs.getInt(this.selectionColorKey, MuscleView.getDefaultSelectionColor());
    this.muscleColorPreference.setPreviewColor(muscleColor);
    this.boneColorPreference.setPreviewColor(boneColor);
    this.selectionColorPreference.setPreviewColor(selectionColor);

    // Each color is captured into that preference's click listener, so the picker opens on the
    // stored color.
    this.updateMuscleColor(muscleColor);
    this.updateBoneColor(boneColor);
    this.updateSelectionColor(selectionColor);

    Preference resetColorsPreference = this.findPreference(this.getString(R.string.settings_reset_colors_key));
    resetColorsPreference.setOnPreferenceClickListener(resetColorsClickListener);
  }

  // Theme and language changes need a restart, so they are confirmed before being applied
  public final Preference.OnPreferenceChangeListener listChangeListener = new Preference.OnPreferenceChangeListener() {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      // The change is handed to the dialog's "Yes" handler, which applies it only if the user
      // confirms.
      showConfirmDialog(ColorSettingsFragment.this, restartTitle, restartMessage,
          new ListPreferenceClickListener(this, preference, newValue)).show();
      // Returning false rejects the change for now. The later ListPreference.setValue() call
      // stores it without calling this listener again, so there is no loop.
      return false;
    }
  };

  public final Preference.OnPreferenceClickListener resetColorsClickListener = new Preference.OnPreferenceClickListener() {
    @Override
    public boolean onPreferenceClick(Preference arg) {
      showConfirmDialog(ColorSettingsFragment.this,
          getString(R.string.settings_reset_colors_title),
          getString(R.string.settings_reset_colors_confirmation),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              int muscleColor = MuscleView.getDefaultMuscleColor();
              int boneColor = MuscleView.getDefaultBoneColor();
              int selectionColor = MuscleView.getDefaultSelectionColor();
              PreferenceManager.getDefaultSharedPreferences(ColorSettingsFragment.this.requireContext()).edit()
                  .putInt(ColorSettingsFragment.this.muscleColorKey, muscleColor)
                  .putInt(ColorSettingsFragment.this.boneColorKey, boneColor)
                  .putInt(ColorSettingsFragment.this.selectionColorKey, selectionColor)
                  .apply();
              ColorSettingsFragment.this.muscleColorPreference.setPreviewColor(muscleColor);
              ColorSettingsFragment.this.boneColorPreference.setPreviewColor(boneColor);
              ColorSettingsFragment.this.selectionColorPreference.setPreviewColor(selectionColor);
              ColorSettingsFragment.this.updateMuscleColor(muscleColor);
              ColorSettingsFragment.this.updateBoneColor(boneColor);
              ColorSettingsFragment.this.updateSelectionColor(selectionColor);
            }
          }).show();
      // Returning false leaves the click unconsumed, so the preference's own default click
      // handling still runs after the dialog is shown.
      return false;
    }
  };

  /**
   * The listener has to be rebuilt because createColorClickListener captures the color by value,
   * so an old listener would keep launching with the old color.
   */
  public final void updateMuscleColor(int color) {
    muscleColorPreference.setOnPreferenceClickListener(createColorClickListener(getString(R.string.color_cube_activity_title_muscle),
        color, MuscleView.getDefaultMuscleColor(), muscleColorLauncher));
  }

  public final void updateBoneColor(int color) {
    boneColorPreference.setOnPreferenceClickListener(createColorClickListener(getString(R.string.color_cube_activity_title_bone),
        color, MuscleView.getDefaultBoneColor(), boneColorLauncher));
  }

  public final void updateSelectionColor(int color) {
    selectionColorPreference.setOnPreferenceClickListener(createColorClickListener(getString(R.string.color_cube_activity_title_selection),
        color, MuscleView.getDefaultSelectionColor(), selectionColorLauncher));
  }

  /**
   * Registered in a field initializer, so registration happens while the fragment is being
   * constructed, which the Activity Result API requires to come before the fragment is created.
   */
  public final ActivityResultLauncher<Intent> muscleColorLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override public void onActivityResult(ActivityResult result) {
          Intent data = result.getData();
          if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            // A missing color extra reads as 0, which the code stores like any other value.
            int color = data.getIntExtra(colorExtraKey, 0);
            muscleColorPreference.setPreviewColor(color);
            updateMuscleColor(color);
            // apply() writes in the background. Color keys are not theme or language keys, so
            // onSharedPreferenceChanged does not restart anything for them.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putInt(muscleColorKey, color)
                .apply();
          }
        }
      });

  public final ActivityResultLauncher<Intent> boneColorLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override public void onActivityResult(ActivityResult result) {
          Intent data = result.getData();
          if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            int color = data.getIntExtra(colorExtraKey, 0);
            boneColorPreference.setPreviewColor(color);
            updateBoneColor(color);
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putInt(boneColorKey, color)
                .apply();
          }
        }
      });

  public final ActivityResultLauncher<Intent> selectionColorLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override public void onActivityResult(ActivityResult result) {
          Intent data = result.getData();
          if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            int color = data.getIntExtra(colorExtraKey, 0);
            selectionColorPreference.setPreviewColor(color);
            updateSelectionColor(color);
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putInt(selectionColorKey, color)
                .apply();
          }
        }
      });

  /**
   * title, colorValue and defaultColor are frozen into the returned listener. For example, after a
   * muscle color is picked, updateMuscleColor replaces this listener so the next launch sends the
   * new color.
   */
  public final Preference.OnPreferenceClickListener createColorClickListener(String title, int colorValue, int defaultColor,
      ActivityResultLauncher<Intent> launcher) {
    return new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference arg) {
        Intent intent = new Intent(requireContext(), ColorCubeActivity.class);
        intent.putExtra(titleExtraKey, title);
        intent.putExtra(colorExtraKey, colorValue);
        intent.putExtra(defaultColorExtraKey, defaultColor);
        // The second argument carries no launch options. The result comes back to whichever
        // launcher was passed in, so each color goes to its own callback.
        launcher.launch(intent, null);
        // Returning true marks the click as handled.
        return true;
      }
    };
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the registration in onResume(). Changes made while unregistered never trigger a
    // restart.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Summaries are refreshed each time the fragment resumes, so they show the stored entry even
    // after a restart or a cancelled dialog.
    themePreference.setSummary(themePreference.getEntry());
    languagePreference.setSummary(languagePreference.getEntry());
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key.equals(themeKey) || key.equals(languageKey)) {
      // getActivity() can be null, and then nothing is restarted. When non-null, it must be a
      // BaseThemedActivity.
      BaseThemedActivity activity = (BaseThemedActivity)getActivity();
      if (activity != null) {
        activity.restartIfSettingsChanged();
      }
    }
  }
}
