package app.listeners;

import app.ralrorix.activity.ColorCubeActivity;
import app.ralrorix.view.NumberPicker;

/**
 * Applies the blue value chosen in the number picker.
 */
public class ColorBlueChangeListener implements NumberPicker.OnValueChangeListener {

    public final ColorCubeActivity activity;

    public ColorBlueChangeListener(ColorCubeActivity activity) {
        this.activity = activity;
    }

    /**
     * Blue pairs with blueSeekBar. Progress set in code reports fromUser as false, and
     * BlueSeekBarListener ignores that, so the two controls do not echo each other.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        // Update the blue channel with the input
        activity.colorViews.colorCubeView.setBlue(newValue);
        // Update the background color accordingly
        activity.colorViews.previewView.setBackgroundColor(activity.colorViews.colorCubeView.getColor());
        // Finally update the seek-bar's progress
        activity.colorViews.blueSeekBar.setProgress(newValue);

    }
}
