package app.melraria;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Internal class used to listen to the end of message views "show" step.
 */
public class ShowMessageAnimationListener implements Animation.AnimationListener {
    /**
     * The transient message responsible for this listener.
     */
    public final TransientMessage message;

    /**
     * Construct a new {@link ShowMessageAnimationListener}.
     * @param message The transient message responsible for this listener.
     */
    public ShowMessageAnimationListener(TransientMessage message) {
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
     * Notification that the animation has ended. Schedules the hide animation
     * 750ms from now.
     *
     * @param animation the animation that just ended.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // The fade-out is scheduled 750 ms from now, so the message stays fully shown for that
        // long. The show animation's fill-after keeps it opaque in the meantime.
        message.hideAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 750);
        // setAnimation keeps the preset start time; startAnimation would reset it and fade out at
        // once.
        message.views.root.setAnimation(message.hideAnimation);
    }

    /**
     * Notification that the animation has repeated.
     *
     * @param animation The animation that just repeated.
     */
    @Override
    public void onAnimationRepeat(Animation animation) { }
}
