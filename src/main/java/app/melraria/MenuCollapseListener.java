package app.melraria;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.ralrorix.view.CircleMenuView;

/**
 * Listener used to flag menu view as "currently shrinking".
 */
public class MenuCollapseListener extends AnimatorListenerAdapter {
    /**
     * The menu view being animated.
     */
    public final CircleMenuView menu;

    /**
     * Notifies the start of an animation.
     * @param animation The started animation.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        /*
            Update the pending flags.
        */
        menu.pendingOpen = true;
        // pendingClose is cleared at start. If it is set again during the collapse, the end starts
        // the open animator.
        menu.pendingClose = false;
    }

    /**
     * Notifies the end of an animation.
     *
     * @param animation The animation which reached its end.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        /*
            Disable and hide all menu items, then notify the menu callbacks.
         */
        menu.pendingOpen = false;
        // Items are hidden and disabled only at the end, so they stay visible while the menu
        // shrinks.
        for (int i=0; i<menu.getChildCount(); ++i) {
            final View child = menu.getChildAt(i);
            child.setEnabled(false);
            child.setVisibility(View.INVISIBLE);
        }
        // Callbacks are notified only after the items are hidden and disabled.
        menu.notifyMenuToggled();

        /*
            Run the pending open animation, if any.
         */
        if (menu.pendingClose) {
            // This runs after the callbacks, so a pending open starts once the menu is fully
            // collapsed.
            menu.openAnimator.start();
        }
    }

    /**
     * Construct a new {@link MenuCollapseListener} instance.
     * @param menu The menu view that is collapsing.
     */
    public MenuCollapseListener(CircleMenuView menu) {
        this.menu = menu;
    }
}
