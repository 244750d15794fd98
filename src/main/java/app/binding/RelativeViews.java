/*
 * Keeps one RelativeLayout, an image and a title text view.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class RelativeViews {
    public final RelativeLayout root;

    public final ImageView imageView;

    public final TextView titleText;

    public RelativeViews(RelativeLayout rootView,
                         LinearLayout container, RelativeLayout wrap,
                         ImageView view, TextView titleText
    ) {
        // root is the wrap argument, not rootView; rootView and container are dropped.
        this.root = wrap;
        this.imageView = view;
        this.titleText = titleText;
    }
}
