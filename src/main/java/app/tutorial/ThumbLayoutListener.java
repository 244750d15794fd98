package app.tutorial;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Adds the slider image animation to the tutorial sequence once the layout is known.
 */
public class ThumbLayoutListener implements View.OnLayoutChangeListener {
    /**
     * The reference to the tutorial controller object.
     */
    public final TutorialController tutorial;

    /**
     * Called when the observed view's layout changes.
     * @param v The view whose layout changed.
     * @param left The left coordinate.
     * @param top The top coordinate.
     * @param right The right coordinate.
     * @param bottom The bottom coordinate.
     * @param oldLeft The previous left coordinate.
     * @param oldTop The previous top coordinate.
     * @param oldRight The previous right coordinate.
     * @param oldBottom The previous bottom coordinate.
     */
    @Override
    public void onLayoutChange(
            View v,
            int left, int top,
            int right, int bottom,
            int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        // Get layout margin and thumb width.
        final ViewGroup.MarginLayoutParams layout =
                (ViewGroup.MarginLayoutParams) tutorial.sliderViews.rotationLayout.getLayoutParams();
        // Read from the thumb drawable's bounds; before the drawable has been sized they are empty
        // and the width is 0.
        final int width =
                tutorial.sliderViews.seekBar.getThumb().getBounds().width();

        // Vertical progress animation.
        final float x = width / 2;
        // x uses integer division before widening, so a 45 px thumb gives 22. For y: 600 px
        // height, 20 px top and bottom margins and a 45 px thumb give 600 - 20 - 20 - 45 = 515.
        final float y = tutorial.sliderViews.rotationLayout.getHeight()
                - layout.topMargin
                - layout.bottomMargin
                - width;
        final ImageView image = tutorial.sliderViews.imageView;
        // The image travels from x to y and back to x, so each loop ends where it started.
        final ObjectAnimator progress = ObjectAnimator.ofFloat(
                image,
                "translationY",
                x, y, x);
        progress.setInterpolator(new LinearInterpolator());
        // Only the first layout hands its animator to the sequence; later layouts add none.
        tutorial.sequence.play(progress);
        v.removeOnLayoutChangeListener(this);
        // The loop starts with its first animator; its listener restarts it from then on.
        if (!tutorial.sequence.isStarted()) {
            tutorial.sequence.start();
        }
    }

    /**
     * Construct a new {@link ThumbLayoutListener} instance.
     * @param tutorial The reference to the tutorial controller object.
     */
    public ThumbLayoutListener(TutorialController tutorial) {
        this.tutorial = tutorial;
    }
}
