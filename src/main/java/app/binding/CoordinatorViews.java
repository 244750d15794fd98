/*
 * Keeps the root CoordinatorLayout and three text views; appbar, fragment, container, fram and
 * toolbar are accepted but not stored.
 */
package app.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

public final class CoordinatorViews {
    public final CoordinatorLayout rootView;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView descriptionText;

    public CoordinatorViews(CoordinatorLayout rootView, TextView aboutTitle,
                            TextView infoAbout, TextView info,
                            AppBarLayout appbar, NestedScrollView fragment,
                            LinearLayout container, CoordinatorLayout fram,
                            Toolbar toolbar) {
        this.rootView = rootView;
        // aboutTitle becomes titleText, infoAbout becomes subtitleText, and info becomes
        // descriptionText.
        this.titleText = aboutTitle;
        this.subtitleText = infoAbout;
        this.descriptionText = info;
    }
}
