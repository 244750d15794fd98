/*
 * Relays bottom sheet movement to the main activity. On each slide it reads the sheet view's
 * on-screen position and moves the content indicator; on each state change it passes the new state
 * to the metadata fragment while that fragment is shown.
 */
package app.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import app.ralrorix.activity.MainActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Follows the bottom sheet's sliding and state changes.
 */
public class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {

    public final MainActivity activity;

    public BottomSheetStateCallback(MainActivity activity) {
        // Default callback
        super();
        this.activity = activity;
    }

    @Override
    public void onSlide(@NonNull View view, float slideOffset) {

        final int[] location = new int[2];
        // location[1] receives the view's vertical screen coordinate, which the position formula
        // below uses.
        view.getLocationOnScreen(location);

        // When the sheet's top sits exactly at sheetExpandedOffset, the numerator is zero and the
        // indicator gets position 0.
        activity.binding.contentBinding.indicator.setPosition((activity.sheetExpandedOffset - location[1]) / activity.sheetCollapsedOffset);
    }

    @Override
    public void onStateChanged(@NonNull View view, int newState) {
        // Pass the new state on to the metadata fragment
        if (activity.isMetadataShown) {
            // The state is stored before loadAdIfNeeded runs, so that call runs with the field
            // already updated.
            activity.metadataFragment.sheetState = newState;
            activity.metadataFragment.loadAdIfNeeded();
        }
    }
}
