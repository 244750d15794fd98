/*
 * Stores a NestedScrollView root and one ImageView, which is passed as image.
 */
package app.binding;

import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

public final class ScrollImageViews {
    public final NestedScrollView rootView;

    public final ImageView imageView;

    public ScrollImageViews(NestedScrollView rootView, ImageView image) {
        this.rootView = rootView;
        this.imageView = image;
    }
}
