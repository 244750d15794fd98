package app.tutorial;

import android.animation.ValueAnimator;

/**
 * Implement progress bar value change step.
 */
public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * The reference to the tutorial controller object.
     */
    public final TutorialController tutorial;

    /**
     * Called on each animation frame.
     * @param animation The value animator object.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values; a float animator would fail this cast with a
        // ClassCastException.
        tutorial.sliderViews.seekBar.setProgress((Integer)animation.getAnimatedValue());
    }

    /**
     * Construct a new {@link ProgressUpdateListener} instance.
     * @param tutorial The reference to the tutorial controller object.
     */
    public ProgressUpdateListener(TutorialController tutorial) {
        this.tutorial = tutorial;
    }
}
