package app.tutorial;

import android.graphics.drawable.Drawable;

import c.x.a.a.c_2;

/**
 * Animation callback that shows the icon animation in the content image view and starts it.
 */
public class IconReadyCallback extends c_2 {
    /**
     * The reference to the tutorial controller object.
     */
    public final TutorialController tutorial;

    /**
     * Show the icon animation in the content image view and start it.
     * @param d The {@link Drawable} reported by the animation callback.
     */
    @Override
    public void a(Drawable d) {
        // The drawable argument is ignored. iconAnimation must be assigned on the controller
        // before this fires, or start() below throws on null.
        tutorial.contentViews.imageView.setImageDrawable(tutorial.iconAnimation);
        tutorial.iconAnimation.start();
    }

    /**
     * Construct a new {@link IconReadyCallback} instance.
     * @param tutorial The reference to the tutorial controller object.
     */
    public IconReadyCallback(TutorialController tutorial) {
        this.tutorial = tutorial;
    }
}
