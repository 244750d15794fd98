package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.ralrorix.activity.MainActivity;
import app.ralrorix.activity.ShopActivity;

/**
 * Opens the shop when the dialog button is clicked.
 */
public class OpenShopListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public OpenShopListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The which argument is ignored, so any button this listener is attached to opens
     * ShopActivity. MainActivity is not finished.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Start the `ShopActivity`
        activity.startActivity(new Intent(activity.getBaseContext(), ShopActivity.class));
    }
}
