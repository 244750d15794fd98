/*
 * Runs when the user taps "Yes" in the restart confirmation and writes the pending choice into the
 * list preference that raised it.
 */
package app.ralrorix.fragment;

import android.content.DialogInterface;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

public class ListPreferenceClickListener implements DialogInterface.OnClickListener {

  public final Preference preference;
  public final Object value;

  public ListPreferenceClickListener(Preference.OnPreferenceChangeListener changeListener, Preference preference,
      Object value) {
    this.preference = preference;
    this.value = value;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    // Values are cast without a check, so they must be Strings, which ListPreference supplies.
    String newValue = (String)value;
    ListPreference preference = (ListPreference)this.preference;
    // Saving the value fires the registered onSharedPreferenceChanged, which restarts the
    // activity.
    preference.setValue(newValue);
  }
}
