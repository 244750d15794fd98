package app.melraria;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binding.RelativeViews;
import app.ralrorix.R;

/**
 * A text message over a container that fades in, stays shown 750 ms, fades out and removes itself.
 * One instance reuses the same root view and animations for every update.
 */
public class TransientMessage {
    /**
     * Application activity context.
     */
    public final Context context;

    /**
     * The text to display in this message.
     */
    public String text;

    /**
     * Views owned by this container.
     */
    public RelativeViews views;

    /**
     * The parent the message view is added to.
     */
    public final ViewGroup container;

    /**
     * A pair of animations used to show/dismiss this view.
     */
    public Animation showAnimation, hideAnimation;

    /**
     * The default text margin for this message's container.
     */
    public final int smallMargin;

    /**
     * The alternative image margin for this message's container.
     */
    public final int largeMargin;

    /**
     * Construct a new {@link TransientMessage} instance.
     * @param context Application activity context.
     * @param text The text to display in this message.
     * @param container The parent the message view is added to.
     */
    public TransientMessage(Context context, String text, ViewGroup container) {
        this.context = context;
        this.text = text;
        this.container = container;

        /*
            Compute the 13dp and 8dp margins.
         */
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates. At density 2 the margins are 26 px and 16 px; at density 1.5, 13 dp
        // gives 19.5, stored as 19.
        this.largeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, metrics);
        this.smallMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

        /*
            Inflate the message layout.
         */
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent. The layout params are set by hand below before the view is
        // added to the container.
        final View root = inflater.inflate(R.layout.transient_message_view,
                null,
                false);

        /*
            Bind the message views; a missing view fails with its resource name.
         */
        int missingId = R.id.transient_message_container;
        // missingId always names the lookup about to happen, so the exception reports the first
        // view that was not found.
        final LinearLayout messageContainer =
                (LinearLayout) root.findViewById(R.id.transient_message_container);
        if (messageContainer != null) {
            final RelativeLayout rootLayout = (RelativeLayout) root;
            missingId = R.id.transient_message_imageview;
            final ImageView imageView = (ImageView) root.findViewById(R.id.transient_message_imageview);
            if (imageView != null) {
                missingId = R.id.transient_message_textview;
                final TextView textView = (TextView) root.findViewById(R.id.transient_message_textview);
                if (textView != null) {
                    // The root view must be a RelativeLayout; it is passed to RelativeViews twice.
                    views = new RelativeViews(rootLayout, messageContainer, rootLayout, imageView, textView);

                    /*
                        Show the text and make the message fill its parent.
                     */
                    textView.setText(this.text);
                    views.root.setLayoutParams(
                            new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    // Must run after views is assigned, because it reads the image and text views.
                    applyMargins();

                    /*
                        Setup the 200ms decelerating fade in and fade out animations.
                     */
                    showAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                    hideAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

                    showAnimation.setDuration(200);
                    // Fill-after keeps the message opaque once faded in, until the hide animation
                    // starts.
                    showAnimation.setFillAfter(true);
                    showAnimation.setInterpolator(context, android.R.anim.decelerate_interpolator);
                    hideAnimation.setDuration(200);
                    // The hide animation has no fill-after; its listener removes the view when it
                    // ends.
                    hideAnimation.setInterpolator(context, android.R.anim.decelerate_interpolator);
                    showAnimation.setAnimationListener(new ShowMessageAnimationListener(this));
                    hideAnimation.setAnimationListener(new HideMessageAnimationListener(this));
                    return;
                }
            }
        }
        final String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Replace the message text and show the message, or schedule its hiding when
     * it is already shown.
     * @param text The new text to be shown in the transient message.
     */
    public void updateText(String text) {
        this.text = text;
        views.titleText.setText(text);
        if (views.root.getParent() != null) {
            // Already attached: the text changes in place without another fade-in, and the
            // fade-out is pushed to 750 ms from now. This extends the display on every update.
            hideAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 750);
            views.root.setAnimation(hideAnimation);
        } else {
            // Not attached: add the view and fade it in. The show listener then schedules the
            // fade-out.
            container.addView(views.root);
            views.root.startAnimation(showAnimation);
        }
    }

    /**
     * Updates the margin for the current icon + text view. When no icon is
     * shown, the image margin is dropped and the text gets the larger margin.
     */
    public final void applyMargins() {
        final ViewGroup.MarginLayoutParams imgLayout =
                (ViewGroup.MarginLayoutParams) views.imageView.getLayoutParams();
        final ViewGroup.MarginLayoutParams txtLayout =
                (ViewGroup.MarginLayoutParams) views.titleText.getLayoutParams();

        /*
            Apply the new margins to the image and text view.
         */
        int imageMargin = largeMargin;
        int titleMargin = smallMargin;
        // With no drawable the image takes no space, and the text gets the 13 dp margin instead of
        // 8 dp.
        if (views.imageView.getDrawable() == null) {
            imageMargin = 0;
            titleMargin = largeMargin;
        }
        // Only the left margins change; top, right and bottom keep their layout values.
        imgLayout.setMargins(imageMargin, imgLayout.topMargin, imgLayout.rightMargin, imgLayout.bottomMargin);
        txtLayout.setMargins(titleMargin, txtLayout.topMargin, txtLayout.rightMargin, txtLayout.bottomMargin);
    }
}
