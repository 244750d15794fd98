package app.listeners;

import android.widget.SeekBar;

import app.ralrorix.activity.ColorCubeActivity;

/**
 * Applies the red value chosen with the seek-bar.
 */
public class RedSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final ColorCubeActivity activity;

    public RedSeekBarListener(ColorCubeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are applied. The number-picker listener sets progress in code, which
        // arrives with fromUser false, so red is not applied twice. Red pairs with redPicker.
        if (fromUser) {
            // Update the red channel with the input
            activity.colorViews.colorCubeView.setRed(progress);
            // Update the background color according to the `ColorCube` instance
            activity.colorViews.previewView.setBackgroundColor(activity.colorViews.colorCubeView.getColor());
            // Finally update the number-picker's value
            activity.colorViews.redPicker.setValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { /* Not used */ }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { /* Not used */ }
}
