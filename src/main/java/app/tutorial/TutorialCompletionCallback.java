package app.tutorial;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

/**
 * Animation callback that hides the menu image view, expands the circle menu and
 * collapses it again one second later.
 */
public class TutorialCompletionCallback extends Animatable2Compat.AnimationCallback {
    /**
     * The reference to the tutorial controller object.
     */
    public final TutorialController tutorial;

    /**
     * Hide the menu image view and run the circle menu expand/collapse.
     * @param d The {@link Drawable} reported by the animation callback.
     */
    @Override
    public void onAnimationEnd(Drawable d) {
        /*
            Hide the menu image view.
        */
        tutorial.menuViews.imageView.setVisibility(View.INVISIBLE);

        /*
            Expand the circle menu and collapse it again after one second.
         */
        tutorial.menuViews.circleMenu.expand();
        // The collapse runs 1000 ms later. The handler must still be non-null here, since dismiss
        // sets it to null.
        tutorial.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the popup is dismissed before this fires, removeCallbacksAndMessages drops it
                // and the menu stays expanded.
                tutorial.menuViews.circleMenu.collapse();
            }
        }, 1000);
    }

    /**
     * Construct a new {@link TutorialCompletionCallback} instance.
     * @param tutorial The reference to the tutorial controller object.
     */
    public TutorialCompletionCallback(TutorialController tutorial) {
        this.tutorial = tutorial;
    }
}
