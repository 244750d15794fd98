package app.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import app.binding.ScrollImageViews;
import app.binding.ScrollMenuViews;
import app.binding.ScrollSeekViews;
import app.ralrorix.view.CircleMenuView;

import c.x.a.a.d_2;

/**
 * The pager adapter for the tutorial screens.
 */
public class TutorialController extends c.z.a.a {
    /**
     * The layout inflater.
     */
    public LayoutInflater inflater;

    /**
     * The value animator, used internally to update the seekbar progress value.
     */
    public ValueAnimator progressAnimator;

    /**
     * The content image views.
     */
    public ScrollImageViews contentViews;

    /**
     * The slider views.
     */
    public ScrollSeekViews sliderViews;

    /**
     * The circle menu views.
     */
    public ScrollMenuViews menuViews;

    /**
     * The label animation.
     */
    public d_2 labelAnimation;

    /**
     * The icon animation.
     */
    public d_2 iconAnimation;

    /**
     * The animation started when the circle menu is toggled.
     */
    public d_2 menuAnimation;

    /**
     * The animation set for the controller tutorial.
     */
    public AnimatorSet sequence;

    /**
     * Handler on the main looper.
     */
    public Handler handler;

    /**
     * Restarts the sequence when it ends, unless it was cancelled.
     */
    public final AnimatorListenerAdapter sequenceListener =
        new AnimatorListenerAdapter() {
            /**
             * Whether the sequence was cancelled since the last start or end.
             */
            public boolean cancelled;

            /**
             * Notifies the end of an animation.
             *
             * @param animation The animation which reached its end.
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                /*
                    Restart only if the previous call was not cancelled.
                 */
                if (!cancelled) {
                    /*
                        Restart the sequence from the main thread's queue.
                    */
                    handler.post(new Runnable() {
                        // Posting defers the restart to a later main-thread message instead of
                        // starting inside this end notification.
                        @Override
                        public void run() {
                            // Starting again fires onAnimationStart, which clears the flag and
                            // restarts the progress animator, so both loop together.
                            sequence.start();
                        }
                    });
                }

                /*
                    Reset the 'cancelled' status after the first notification.
                 */
                cancelled = false;
            }

            /**
             * Notifies the start of an animation.
             *
             * @param animation The started animation.
             */
            @Override
            public void onAnimationStart(Animator animation) {
                /*
                    Reset internal flag to avoid breaking the global loop.
                    Then start auto-updating the progress bar.
                 */
                cancelled = false;
                // progressAnimator must be assigned before the sequence first starts, or this
                // throws on null. Each loop restarts it from its first value.
                progressAnimator.start();
            }

            /**
             * Notifies the cancellation of an animation.
             *
             * @param animation The animation which was canceled.
             */
            @Override
            public void onAnimationCancel(Animator animation) {
                /*
                    Called before onAnimationEnd when the sequence is cancelled.
                 */
                cancelled = true;
            }
        };

    /**
     * Starts the menu animation when the circle menu is toggled.
     */
    public final CircleMenuView.MenuCallback menuListener =
        new CircleMenuView.MenuCallback() {
            // Because cancel notifies onAnimationCancel before onAnimationEnd, the flag suppresses
            // exactly one restart and is cleared again.
            @Override
            public void onMenuToggled(CircleMenuView menu) {
                /*
                    Show the menu image view and start the menu animation.
                 */
                menuViews.imageView.setVisibility(View.VISIBLE);
                // menuAnimation must be assigned before the menu can toggle. The image view is
                // shown first so the animation is visible.
                menuAnimation.start();
            }

            @Override
            public void onItemClicked(CircleMenuView menu, int selectedIndex) {
                /*
                    Item clicks are ignored here.
                 */
            }
        };

    /**
     * Construct a new {@link TutorialController} instance.
     * @param context The reference to the application activity context.
     */
    public TutorialController(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Bound to the main looper, so posted restarts and the delayed menu collapse run on the
        // main thread.
        this.handler = new Handler(context.getMainLooper());
    }
}
