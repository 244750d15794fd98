package app.listeners;

import app.ralrorix.activity.ColorCubeActivity;
import app.ralrorix.view.NumberPicker;

/**
 * Applies the green value chosen in the number picker.
 */
public class ColorGreenChangeListener implements NumberPicker.OnValueChangeListener {

    public final ColorCubeActivity activity;

    public ColorGreenChangeListener(ColorCubeActivity activity) {
        this.activity = activity;
    }

    /**
     * Green pairs with greenSeekBar. Progress set in code reports fromUser as false, and
     * GreenSeekBarListener ignores that, so the two controls do not echo each other.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        // Update the green channel with the input
        activity.colorViews.colorCubeView.setGreen(newValue);
        // Update the background color accordingly
        activity.colorViews.previewView.setBackgroundColor(activity.colorViews.colorCubeView.getColor());
        // Finally update the seek-bar's progress
        activity.colorViews.greenSeekBar.setProgress(newValue);
    }
}
