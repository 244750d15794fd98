/*
 * Keeps only the root CoordinatorLayout and one button; appbar, fragment, container, frame and
 * toolbar are accepted but not stored.
 */
package app.binding;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

public final class ButtonToolbarViews {
    public final CoordinatorLayout rootView;

    public final Button button;

    public ButtonToolbarViews(CoordinatorLayout rootView, AppBarLayout appbar,
                              NestedScrollView fragment, Button signIn,
                              LinearLayout container, CoordinatorLayout frame,
                              Toolbar toolbar) {
        this.rootView = rootView;
        // The button field comes from signIn.
        this.button = signIn;
    }
}
