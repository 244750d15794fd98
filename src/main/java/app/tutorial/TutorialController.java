package app.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.widget.NestedScrollView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.binding.ScrollImageViews;
import app.binding.ScrollMenuViews;
import app.binding.ScrollSeekViews;
import app.ralrorix.R;
import app.ralrorix.view.CircleMenuView;
import app.ralrorix.view.RotationLayout;

/**
 * The pager adapter for the tutorial screens.
 */
public class TutorialController extends PagerAdapter {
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
    public AnimatedVectorDrawableCompat labelAnimation;

    /**
     * The icon animation.
     */
    public AnimatedVectorDrawableCompat iconAnimation;

    /**
     * The animation started when the circle menu is toggled.
     */
    public AnimatedVectorDrawableCompat menuAnimation;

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

        // The icon and label animations show each other when they end, so they alternate.
        this.iconAnimation = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_tutorial_icon);
        this.labelAnimation = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_tutorial_label);
        iconAnimation.registerAnimationCallback(new LabelReadyCallback(this));
        labelAnimation.registerAnimationCallback(new IconReadyCallback(this));

        // The seek bar goes from 0 to its maximum and back while the slider image travels.
        this.progressAnimator = ValueAnimator.ofInt(0, 100, 0);
        progressAnimator.setDuration(SLIDER_DURATION);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ProgressUpdateListener(this));
        this.sequence = new AnimatorSet();
        sequence.setDuration(SLIDER_DURATION);
        sequence.addListener(sequenceListener);
    }

    /**
     * The duration of one slider loop, in milliseconds.
     */
    public static final long SLIDER_DURATION = 3000;

    /**
     * The pages: content image, slider and circle menu.
     */
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates and binds the page at the given position and starts its animation.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View page;
        if (position == 0) {
            page = inflater.inflate(R.layout.tutorial_page_content, container, false);
            contentViews = new ScrollImageViews((NestedScrollView) page,
                    (ImageView) page.findViewById(R.id.tutorial_content_image));
            contentViews.imageView.setImageDrawable(iconAnimation);
            iconAnimation.start();
        } else if (position == 1) {
            page = inflater.inflate(R.layout.tutorial_page_slider, container, false);
            sliderViews = new ScrollSeekViews((NestedScrollView) page,
                    (ImageView) page.findViewById(R.id.tutorial_slider_image),
                    (RotationLayout) page.findViewById(R.id.tutorial_slider_rotation_layout),
                    (AppCompatSeekBar) page.findViewById(R.id.tutorial_slider_seekbar));
            // The slider animation joins the sequence once the layout sizes are known.
            sliderViews.rotationLayout.addOnLayoutChangeListener(new ThumbLayoutListener(this));
        } else {
            page = inflater.inflate(R.layout.tutorial_page_menu, container, false);
            menuViews = new ScrollMenuViews((NestedScrollView) page,
                    (CircleMenuView) page.findViewById(R.id.tutorial_circle_menu),
                    (ImageView) page.findViewById(R.id.tutorial_menu_image));
            if (menuAnimation == null) {
                menuAnimation = AnimatedVectorDrawableCompat.create(inflater.getContext(),
                        R.drawable.avd_tutorial_menu);
                menuAnimation.registerAnimationCallback(new TutorialCompletionCallback(this));
            }
            menuViews.imageView.setImageDrawable(menuAnimation);
            menuViews.circleMenu.addCallback(menuListener);
            menuAnimation.start();
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
