/*
 * Stores a NestedScrollView root with a CircleMenuView and an ImageView.
 */
package app.binding;

import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import app.ralrorix.view.CircleMenuView;

public final class ScrollMenuViews {
    public final NestedScrollView rootView;

    public final CircleMenuView circleMenu;

    public final ImageView imageView;

    public ScrollMenuViews(NestedScrollView rootView, CircleMenuView drop,
                           ImageView image) {
        this.rootView = rootView;
        // circleMenu comes from drop and imageView comes from image.
        this.circleMenu = drop;
        this.imageView = image;
    }
}
