package app.listeners;

import app.ralrorix.activity.ColorCubeActivity;
import app.ralrorix.view.NumberPicker;

/**
 * Applies the red value chosen in the number picker.
 */
public class ColorRedChangeListener implements NumberPicker.OnValueChangeListener {

    public final ColorCubeActivity activity;

    public ColorRedChangeListener(ColorCubeActivity activity) {
        this.activity = activity;
    }

    /**
     * Red pairs with redSeekBar. Progress set in code reports fromUser as false, and
     * RedSeekBarListener ignores that, so the two controls do not echo each other.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        // Update the red channel with the input
        activity.colorViews.colorCubeView.setRed(newValue);
        // Update the background color accordingly
        activity.colorViews.previewView.setBackgroundColor(activity.colorViews.colorCubeView.getColor());
        // Finally update the seek-bar's progress
        activity.colorViews.redSeekBar.setProgress(newValue);
    }
}
