package app.listeners;

import app.ralrorix.activity.MainActivity;

import com.google.android.material.navigation.NavigationView;

/**
 * Navigation listener of the main activity.
 */
public abstract class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {

    public final MainActivity activity;

    /**
     * Subclasses supply onNavigationItemSelected and reach the activity through this field.
     */
    public MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }
}
