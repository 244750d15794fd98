/*
 * Handles side-menu selections in the main activity. It closes the drawer first, then opens
 * settings, the About screen, the shop or the tutorial depending on the item id. It returns true
 * for these four items and false for any other.
 */
package app.listeners;

import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import app.ralrorix.R;
import app.ralrorix.activity.AboutActivity;
import app.ralrorix.activity.MainActivity;
import app.ralrorix.activity.SettingsActivity;

import com.google.android.material.navigation.NavigationView;

/**
 * Navigation listener of the main activity.
 */
public class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {

    public final MainActivity activity;

    public MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * About is started through the activity's feedback launcher, whose result can open the
     * feedback e-mail.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes before the id is checked, so it also closes for items this listener
        // does not handle.
        activity.binding.drawer.closeDrawer(Gravity.START);
        int id = item.getItemId();
        if (id == R.id.side_menu_settings) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else if (id == R.id.side_menu_about) {
            // Launched through feedbackLauncher rather than startActivity, so the About screen's
            // result can reach the main activity.
            activity.feedbackLauncher.launch(new Intent(activity, AboutActivity.class));
        } else if (id == R.id.side_menu_buy) {
            activity.openShopActivity();
        } else if (id == R.id.side_menu_tutorial) {
            MainActivity.showTutorial(activity, true);
        } else {
            // Returning false tells the NavigationView that the item was not handled, so it is not
            // shown as the selected item.
            return false;
        }
        return true;
    }
}
