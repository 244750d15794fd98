package app.tutorial;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import app.binding.TabPagerViews;
import app.ralrorix.R;
import app.ralrorix.view.CircleMenuView;

import com.google.android.material.tabs.TabLayout;

/**
 * This class implements the popup view showing the tutorial pages.
 */
public class TutorialPopup extends PopupWindow {
    /**
     * The tutorial controller responsible for all updates in the tutorial pager.
     */
    public TutorialController controller;

    /**
     * The container view owned by this popup, and all of its control points.
     */
    public final TabPagerViews views;

    /**
     * The reference to the application activity context.
     */
    public Context context;

    /**
     * The OnClick listener used by GOT-IT button on the tutorial view.
     */
    public final View.OnClickListener nextPageListener =
        new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                /*
                    Direct the view pager to the next adjacent page, or dismiss
                    the popup otherwise.
                 */
                int count = views.viewPager.getAdapter().getCount();
                if (views.viewPager.getCurrentItem() < count - 1) {
                    views.viewPager.setCurrentItem(
                            views.viewPager.getCurrentItem() + 1
                    );
                } else {
                    // This goes through the overridden dismiss(), so the full controller teardown
                    // runs, not just the window close.
                    dismiss();
                }
            }
        };

    /**
     * Construct a new {@link TutorialPopup}.
     * @param context The reference to the application activity context.
     */
    public TutorialPopup(Context context) {
        /*
            Inflate the tutorial layout.
         */
        final Resources resources = context.getResources();
        final DisplayMetrics displayMetric = resources.getDisplayMetrics();
        final LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout size is not applied; the popup sets
        // its own width and height below.
        final View root = inflater.inflate(R.layout.tutorial_view,
                null,
                false);

        /*
            Bind the tutorial views; a missing view fails with its resource name.
         */
        int missingId = R.id.tutorial_dots;
        // missingId always names the lookup about to happen, so the exception below reports the
        // first view that was not found.
        final TabLayout tabLayout = (TabLayout) root.findViewById(R.id.tutorial_dots);
        if (tabLayout != null) {
            missingId = R.id.tutorial_got_it_button;
            final Button button = (Button) root.findViewById(R.id.tutorial_got_it_button);
            if (button != null) {
                // The root view itself must be a LinearLayout; it is passed to TabPagerViews
                // twice.
                final LinearLayout container = (LinearLayout) root;
                missingId = R.id.tutorial_view_pager;
                final ViewPager viewPager = (ViewPager) root.findViewById(R.id.tutorial_view_pager);
                if (viewPager != null) {
                    views = new TabPagerViews(container, tabLayout, button, container, viewPager);
                    this.context = context;

                    /*
                        Size the popup to 4/5 of the screen width and 2/3 of its height.
                     */
                    button.setOnClickListener(nextPageListener);
                    setContentView(views.rootView);
                    // Division happens before multiplication. On a 1080x1920 screen this gives
                    // 1080 / 5 * 4 = 864 by 1920 / 3 * 2 = 1280.
                    setWidth(displayMetric.widthPixels / 5 * 4);
                    setHeight(displayMetric.heightPixels / 3 * 2);
                    setFocusable(true);
                    setAnimationStyle(R.style.Window_Transition_Animation);

                    /*
                        Link the tab dots to the view pager, then create the controller
                        that serves as the pager adapter.
                     */
                    views.tabLayout.setupWithViewPager(views.viewPager, true);
                    // The pager gets its adapter only after the dots are linked to it. dismiss
                    // clears the adapter before releasing the controller.
                    this.controller = new TutorialController(context);
                    views.viewPager.setAdapter(controller);
                    return;
                }
            }
        }
        // Reached only when a lookup returned null. The message carries that view's resource name.
        final String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Tear down the animations and free the controller.
     */
    @Override
    public void dismiss() {
        // A second call skips the controller block because controller is null by then, but
        // views.viewPager is still used.
        context = null;
        // Detach the adapter first so the pager no longer calls into the controller being torn
        // down.
        views.viewPager.setAdapter(null);
        if (controller != null) {
            /*
                Stop updating the seek bar progress, unregister the sequence listeners
                and release the animations.
             */
            controller.progressAnimator.removeAllUpdateListeners();
            // Without these listeners a later end of the sequence no longer posts
            // sequence.start(), which ends the loop.
            controller.sequence.removeAllListeners();
            // labelAnimation and iconAnimation must be non-null here; only menuAnimation and
            // menuViews are checked.
            controller.labelAnimation.clearAnimationCallbacks();
            controller.iconAnimation.clearAnimationCallbacks();

            /*
                Release the menu animation and unregister the menu callback, if they exist.
            */
            if (controller.menuAnimation != null) {
                controller.menuAnimation.clearAnimationCallbacks();
            }
            if (controller.menuViews != null) {
                final CircleMenuView circleMenu = controller.menuViews.circleMenu;
                // Locking on the callbacks list keeps this removal from running alongside other
                // code synchronized on the same list.
                synchronized (circleMenu.callbacks) {
                    circleMenu.callbacks.remove(controller.menuListener);
                }
            }

            /*
                Clear any pending handler calls and set everything to 'null'.
             */
            if (controller.handler != null) {
                // A null token removes every pending post, including a queued sequence restart and
                // the delayed menu collapse.
                controller.handler.removeCallbacksAndMessages(null);
            }
            controller.inflater = null;
            controller.handler = null;
            controller = null;
        }

        /*
            Call the super method + internal popup implementation last.
         */
        super.dismiss();
    }
}
