/*
 * Shows the settings screen with its toolbar and title and places a ColorSettingsFragment in the
 * settings container.
 */
package app.ralrorix.activity;

import android.os.Bundle;

import app.listeners.BaseThemedActivity;
import app.ralrorix.R;
import app.ralrorix.fragment.ColorSettingsFragment;

/**
 * Hosts the settings screen below a toolbar.
 */
public class SettingsActivity extends BaseThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setUpToolbar();
        setTitle(R.string.settings_title);
        // Only on first creation: after a recreation the fragment manager brings back the fragment
        // it already holds, and replacing it again would build a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new ColorSettingsFragment())
                    .commit();
        }
    }
}
