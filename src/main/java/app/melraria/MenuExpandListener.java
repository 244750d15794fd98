package app.melraria;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.ralrorix.view.CircleMenuView;

/**
 * Listener used to flag menu view as "currently expanding".
 */
public class MenuExpandListener extends AnimatorListenerAdapter {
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
            Update the pending flags, then enable and show all menu items.
        */
        menu.pendingClose = true;
        // pendingOpen is cleared at start. If it is true again by the end, the close animator
        // starts right away.
        menu.pendingOpen = false;
        // Children are enabled and shown before the first frame, so items stay visible and
        // clickable while expanding.
        for (int i=0; i<menu.getChildCount(); ++i) {
            final View child = menu.getChildAt(i);
            child.setEnabled(true);
            child.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies the end of an animation.
     * @param animation The animation which reached its end.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // pendingClose is cleared at the end, so only the collapse listener's start sets the pair
        // again.
        menu.pendingClose = false;
        if (menu.pendingOpen) {
            menu.closeAnimator.start();
        }
    }

    /**
     * Construct a new {@link MenuExpandListener} instance.
     * @param menu The menu view that is expanding.
     */
    public MenuExpandListener(CircleMenuView menu) {
        this.menu = menu;
    }
}
