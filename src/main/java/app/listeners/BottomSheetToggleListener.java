/*
 * Flips the main activity's bottom sheet between expanded and collapsed on each click.
 */
package app.listeners;

import android.view.View;

import app.ralrorix.activity.MainActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Toggles the bottom sheet on click.
 */
public class BottomSheetToggleListener implements View.OnClickListener {

    public final MainActivity activity;

    public BottomSheetToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Any state other than expanded, such as collapsed, hidden or mid-drag, leads to a request to
     * expand.
     */
    @Override
    public void onClick(View view) {
        // Collapse an expanded sheet, expand it otherwise
        activity.sheetBehavior.setState(
            activity.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ?
                BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED
        );
    }
}
