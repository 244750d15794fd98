package app.melraria;

import android.view.animation.Animation;

/**
 * Internal class used to remove the message view when the animation is done.
 */
public class HideMessageAnimationListener implements Animation.AnimationListener {
    /**
     * The transient message responsible for this listener.
     */
    public final TransientMessage message;

    /**
     * Construct a new {@link HideMessageAnimationListener}.
     * @param message The transient message responsible for this listener.
     */
    public HideMessageAnimationListener(TransientMessage message) {
        this.message = message;
    }

    /**
     * Notification that the animation has started.
     *
     * @param animation the animation started
     */
    @Override
    public void onAnimationStart(Animation animation) { }

    /**
     * Notification that the animation has ended.
     *
     * @param animation the animation that just ended.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Detaching the root is what updateText checks through getParent(). The next update adds
        // the view again and replays the fade-in.
        message.container.removeView(message.views.root);
    }

    /**
     * Notification that the animation has repeated.
     * @param animation The animation that just repeated.
     */
    @Override
    public void onAnimationRepeat(Animation animation) { }
}
