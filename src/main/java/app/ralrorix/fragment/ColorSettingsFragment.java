package app.ralrorix.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.ralrorix.R;
import app.ralrorix.activity.ColorCubeActivity;
import app.ralrorix.preference.ColorPickerPreference;
import app.ralrorix.view.MuscleView;

import app.listeners.BaseThemedActivity;

import c.r.j;

/**
 * Settings screen for theme, language and three colours. It watches shared preferences so that
 * theme or language changes can restart the activity.
 */
public class ColorSettingsFragment extends c.r.f implements SharedPreferences.OnSharedPreferenceChangeListener {

  public String colorExtraKey;
  public String defaultColorExtraKey;
  public String titleExtraKey;
  public String restartTitleKey;
  public String restartMessageKey;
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
   * Returns the dialog without showing it. Each caller calls show() itself.
   */
  public static c.b.c.j showConfirmDialog(ColorSettingsFragment settingsFragment, String title, String message,
      DialogInterface.OnClickListener onClickListener) {
    c.b.c.j.a builder = new c.b.c.j.a(settingsFragment.l());
    AlertController.b_2 params = builder.a;
    params.d = title;
    params.f = message;
    params.i = params.a.getText(R.string.No);
    builder.a.j = null;
    builder.b(R.string.Yes, onClickListener);
    return builder.a();
  }

  @Override
  public void G0(Bundle bundle, String s) {
    j preferenceManager = this.Y;
    // Turns a call made too early into a clear error instead of a later NullPointerException.
    if (preferenceManager == null) {
      throw new RuntimeException("This should be called after super.onCreate.");
    } else {
      PreferenceScreen preferenceScreen = preferenceManager.e(this.l(), R.xml.preferences, null);
      // A non-null s selects a nested screen by key. A key naming any other kind of preference
      // throws.
      if (s != null) {
        Preference preference = preferenceScreen.M(s);
        if (preference instanceof PreferenceScreen) {
          preferenceScreen = (PreferenceScreen)preference;
        } else {
          throw new IllegalArgumentException("Preference object with key " + s + " is not a PreferenceScreen");
        }
      }

      boolean isPreferenceScreenChanged = false;
      preferenceManager = this.Y;
      // Calling again with the same screen changes nothing and posts no message. A previous screen
      // gets x() before it is replaced.
      if (preferenceScreen != preferenceManager.h) {
        if (preferenceManager.h != null) {
          preferenceManager.h.x();
        }

        preferenceManager.h = preferenceScreen;
        isPreferenceScreenChanged = true;
      }

      if (isPreferenceScreenChanged && preferenceScreen != null) {
        this.a0 = true;
        // Message 1 is posted only if none is pending, so repeated calls queue at most one.
        if (this.b0 && !this.d0.hasMessages(1)) {
          this.d0.obtainMessage(1).sendToTarget();
        }
      }
    }

    this.colorExtraKey = this.G(R.string.intent_data_color);
    this.defaultColorExtraKey = this.G(R.string.intent_data_default_color);
    this.titleExtraKey = this.G(R.string.intent_data_title);
    this.restartTitleKey = this.G(R.string.settings_restart_required_title);
    this.restartMessageKey = this.G(R.string.settings_restart_required_message);
    this.themeKey = this.G(R.string.settings_theme_key);
    this.languageKey = this.G(R.string.settings_language_key);
    this.muscleColorKey = this.G(R.string.settings_muscle_color_key);
    this.boneColorKey = this.G(R.string.settings_bone_color_key);
    this.selectionColorKey = this.G(R.string.settings_selection_color_key);
    this.themePreference = (ListPreference)this.b(this.themeKey);
    this.languagePreference = (ListPreference)this.b(this.languageKey);
    this.muscleColorPreference = (ColorPickerPreference)this.b(this.muscleColorKey);
    this.boneColorPreference = (ColorPickerPreference)this.b(this.boneColorKey);
    this.selectionColorPreference = (ColorPickerPreference)this.b(this.selectionColorKey);
    // Theme and language share one confirm-before-apply handler.
    this.themePreference.g_2 = listChangeListener;
    this.languagePreference.g_2 = listChangeListener;
    SharedPreferences prefs = j.a(this.l());
    // A colour that was never stored falls back to the MuscleView default.
    int muscleColor = prefs.getInt(this.muscleColorKey, MuscleView.getDefaultMuscleColor());
    int boneColor = prefs.getInt(this.boneColorKey, MuscleView.getDefaultBoneColor());
    int selectionColor = prefs.getInt(this.selectionColorKey, MuscleView.getDefaultSelectionColor());
    this.muscleColorPreference.N(muscleColor);
    this.boneColorPreference.N(boneColor);
    this.selectionColorPreference.N(selectionColor);

    // The click listeners capture the colour they open the picker with, so they are rebuilt
    // whenever a colour changes.
    this.updateMuscleColor(muscleColor);
    this.updateBoneColor(boneColor);
    this.updateSelectionColor(selectionColor);

    Preference resetColorsPreference = this.b(this.G(R.string.settings_reset_colors_key));
    resetColorsPreference.h_3 = resetColorsClickListener;
  }

  // Theme and language changes need a restart, so they are confirmed before being applied
  public final Preference.d_2 listChangeListener = new Preference.d_2() {
    @Override
    public boolean a(Preference preference, Object newValue) {
      showConfirmDialog(ColorSettingsFragment.this, restartTitleKey, restartMessageKey,
          new ListPreferenceClickListener(this, preference, newValue)).show();
      // Returning false leaves the value unchanged for now. ListPreferenceClickListener sets it
      // once the user confirms.
      return false;
    }
  };

  public final Preference.e_2 resetColorsClickListener = new Preference.e_2() {
    @Override
    public boolean b(Preference arg) {
      showConfirmDialog(ColorSettingsFragment.this,
          G(R.string.settings_reset_colors_title),
          G(R.string.settings_reset_colors_confirmation),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Reset stores the defaults, updates the three pickers and rebuilds their click
              // listeners so the next launch starts from the defaults.
              int muscleColor = MuscleView.getDefaultMuscleColor();
              int boneColor = MuscleView.getDefaultBoneColor();
              int selectionColor = MuscleView.getDefaultSelectionColor();
              j.a(ColorSettingsFragment.this.l()).edit()
                  .putInt(ColorSettingsFragment.this.muscleColorKey, muscleColor)
                  .putInt(ColorSettingsFragment.this.boneColorKey, boneColor)
                  .putInt(ColorSettingsFragment.this.selectionColorKey, selectionColor)
                  .apply();
              ColorSettingsFragment.this.muscleColorPreference.N(muscleColor);
              ColorSettingsFragment.this.boneColorPreference.N(boneColor);
              ColorSettingsFragment.this.selectionColorPreference.N(selectionColor);
              ColorSettingsFragment.this.updateMuscleColor(muscleColor);
              ColorSettingsFragment.this.updateBoneColor(boneColor);
              ColorSettingsFragment.this.updateSelectionColor(selectionColor);
            }
          }).show();
      return false;
    }
  };

  /**
   * Only rebuilds the click listener. Storing the colour and updating the picker are left to the
   * caller.
   */
  public final void updateMuscleColor(int color) {
    muscleColorPreference.h_3 = createColorClickListener(G(R.string.color_cube_activity_title_muscle),
        color, MuscleView.getDefaultMuscleColor(), muscleColorLauncher);
  }

  public final void updateBoneColor(int color) {
    boneColorPreference.h_3 = createColorClickListener(G(R.string.color_cube_activity_title_bone),
        color, MuscleView.getDefaultBoneColor(), boneColorLauncher);
  }

  public final void updateSelectionColor(int color) {
    selectionColorPreference.h_3 = createColorClickListener(G(R.string.color_cube_activity_title_selection),
        color, MuscleView.getDefaultSelectionColor(), selectionColorLauncher);
  }

  /**
   * Acts only on RESULT_OK with data. A cancelled pick changes nothing, and a missing colour extra
   * gives 0. The same colorExtraKey is used for the colour sent and the colour returned.
   */
  public final c.a.e.c_2<Intent> muscleColorLauncher =
      s0(new c.a.e.f.c_2(), new c.a.e.b_2() {
        @Override public void a(Object result) {
          c.a.e.a result2 = (c.a.e.a) result;
          Intent data = result2.d;
          if (result2.c == Activity.RESULT_OK && data != null) {
            int color = data.getIntExtra(colorExtraKey, 0);
            muscleColorPreference.N(color);
            updateMuscleColor(color);
            j.a(l()).edit()
                .putInt(muscleColorKey, color)
                .apply();
          }
        }
      });

  public final c.a.e.c_2<Intent> boneColorLauncher =
      s0(new c.a.e.f.c_2(), new c.a.e.b_2() {
        @Override public void a(Object result) {
          c.a.e.a result2 = (c.a.e.a) result;
          Intent data = result2.d;
          if (result2.c == Activity.RESULT_OK && data != null) {
            int color = data.getIntExtra(colorExtraKey, 0);
            boneColorPreference.N(color);
            updateBoneColor(color);
            j.a(l()).edit()
                .putInt(boneColorKey, color)
                .apply();
          }
        }
      });

  public final c.a.e.c_2<Intent> selectionColorLauncher =
      s0(new c.a.e.f.c_2(), new c.a.e.b_2() {
        @Override public void a(Object result) {
          c.a.e.a result2 = (c.a.e.a) result;
          Intent data = result2.d;
          if (result2.c == Activity.RESULT_OK && data != null) {
            int color = data.getIntExtra(colorExtraKey, 0);
            selectionColorPreference.N(color);
            updateSelectionColor(color);
            j.a(l()).edit()
                .putInt(selectionColorKey, color)
                .apply();
          }
        }
      });

  /**
   * title, colorValue and defaultColor are fixed when the listener is made. A later colour change
   * needs a new listener.
   */
  public final Preference.e_2 createColorClickListener(String title, int colorValue, int defaultColor,
      c.a.e.c_2<Intent> launcher) {
    return new Preference.e_2() {
      @Override
      public boolean b(Preference arg) {
        Intent intent = new Intent(l(), ColorCubeActivity.class);
        intent.putExtra(titleExtraKey, title);
        intent.putExtra(colorExtraKey, colorValue);
        intent.putExtra(defaultColorExtraKey, defaultColor);
        launcher.a(intent, null);
        return true;
      }
    };
  }

  @Override
  public void d0() {
    super.d0();
    // Pairs with the registration in h0(). Changes made while unregistered never trigger a
    // restart.
    Y.h.m().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void h0() {
    super.h0();
    themePreference.J(themePreference.N());
    languagePreference.J(languagePreference.N());
    Y.h.m().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key.equals(themeKey) || key.equals(languageKey)) {
      // h() can be null, and then nothing is restarted. When non-null, it must be a
      // BaseThemedActivity.
      BaseThemedActivity activity = (BaseThemedActivity)h();
      if (activity != null) {
        activity.restartIfSettingsChanged();
      }
    }
  }
}
