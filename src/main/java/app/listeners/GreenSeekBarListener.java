package app.listeners;

import android.widget.SeekBar;

import app.ralrorix.activity.ColorCubeActivity;

/**
 * Applies the green value chosen with the seek-bar.
 */
public class GreenSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final ColorCubeActivity activity;

    public GreenSeekBarListener(ColorCubeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are applied. The number-picker listener sets progress in code, which
        // arrives with fromUser false, so green is not applied twice. Green pairs with
        // greenPicker.
        if (fromUser) {
            // Update the green channel with the input
            activity.colorViews.colorCubeView.setGreen(progress);
            // Update the background color according to the `ColorCube` instance
            activity.colorViews.previewView.setBackgroundColor(activity.colorViews.colorCubeView.getColor());
            // Finally update the number-picker's value
            activity.colorViews.greenPicker.setValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { /* Not used */ }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { /* Not used */ }
}
