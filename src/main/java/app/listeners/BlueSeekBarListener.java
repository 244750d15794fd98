package app.listeners;

import android.widget.SeekBar;

import app.ralrorix.activity.ColorCubeActivity;

/**
 * Applies the blue value chosen with the seek-bar.
 */
public class BlueSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final ColorCubeActivity activity;

    public BlueSeekBarListener(ColorCubeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are applied. The number-picker listener sets progress in code, which
        // arrives with fromUser false, so blue is not applied twice. Blue pairs with bluePicker.
        if (fromUser) {
            // Update the blue channel with the input
            activity.colorViews.colorCubeView.setBlue(progress);
            // Update the background color according to the `ColorCube` instance
            activity.colorViews.previewView.setBackgroundColor(activity.colorViews.colorCubeView.getColor());
            // Finally update the number-picker's value
            activity.colorViews.bluePicker.setValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { /* Not used */ }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { /* Not used */ }
}
