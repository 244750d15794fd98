package app.melraria;

import android.view.View;

import app.ralrorix.view.MuscleView;

/**
 * Refreshes the muscle view menus on a long press while no gesture is in progress.
 */
public class MuscleLongPressListener implements View.OnLongClickListener {
    /**
     * The muscle view handled by this listener.
     */
    public final MuscleView muscleView;

    /**
     * Called when a view has been clicked and held.
     * @param v The view that was clicked and held.
     * @return Whether the callback was consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        // While any of pan, rotate or pinch is in progress, the long click is left unconsumed and
        // the menus are not refreshed.
        if (!muscleView.panDetector.isZooming &&
                !muscleView.rotateDetector.moving &&
                !muscleView.pinchDetector.isPinching) {
            // Returning true consumes the long click.
            muscleView.onLongPress();
            return true;
        }
        return false;
    }

    /**
     * Construct a new {@link MuscleLongPressListener} instance.
     * @param muscleView The muscle view handled by this listener.
     */
    public MuscleLongPressListener(MuscleView muscleView) {
        this.muscleView = muscleView;
    }
}
