package app.listeners;

import android.content.DialogInterface;

import app.ralrorix.activity.ShopActivity;

/**
 * Closes the shop when the dialog button is clicked.
 */
public class ShopDismissListener implements DialogInterface.OnClickListener {

    public final ShopActivity activity;

    public ShopDismissListener(ShopActivity activity) {
        this.activity = activity;
    }

    /**
     * The which argument is ignored, so any button this listener is attached to finishes
     * ShopActivity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Finish the shop activity
        activity.finish();
    }
}
