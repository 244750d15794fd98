/*
 * Holds the views of a drawer screen: the root DrawerLayout, a nested MorphArrowViews binding for
 * the main content, a CircleMenuView, a MuscleView, a NavigationView, and two pairs of
 * AppCompatSeekBar and RotationLayout.
 */
package app.binding;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ralrorix.view.CircleMenuView;
import app.ralrorix.view.MuscleView;
import app.ralrorix.view.RotationLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

public final class DrawerViews {
    public final DrawerLayout rootView;

    public final MorphArrowViews contentBinding;

    public final CircleMenuView circleMenu;

    public final AppCompatSeekBar seekBar;

    public final RotationLayout rotationLayout;

    public final DrawerLayout drawer;

    public final MuscleView muscleView;

    public final NavigationView navigationView;

    public final AppCompatSeekBar secondSeekBar;

    public final RotationLayout secondRotationLayout;

    /**
     * appbar, frame and toolbar are dropped. drawer is the separate drawer argument, not
     * rootView.
     */
    public DrawerViews(DrawerLayout rootView, AppBarLayout appbar, MorphArrowViews contentMain,
                       CircleMenuView drop,
                       LinearLayout frame, AppCompatSeekBar lengthSeekBar,
                       RotationLayout scrol, DrawerLayout drawer,
                       MuscleView muscleView, NavigationView navView,
                       AppCompatSeekBar textSeekBar, RotationLayout wrappins,
                       Toolbar toolbar
    ) {
        this.rootView = rootView;
        // contentMain is a whole nested binding, so its own views are reached through
        // contentBinding.
        this.contentBinding = contentMain;
        // Mapping: drop becomes circleMenu, lengthSeekBar becomes seekBar, scrol becomes
        // rotationLayout, textSeekBar becomes secondSeekBar, and wrappins becomes secondRotationLayout.
        this.circleMenu = drop;
        this.seekBar = lengthSeekBar;
        this.rotationLayout = scrol;
        this.drawer = drawer;
        this.muscleView = muscleView;
        // navView becomes navigationView.
        this.navigationView = navView;
        // Arguments of the same type must come in constructor order, lengthSeekBar before
        // textSeekBar and scrol before wrappins; otherwise the first and second fields swap.
        this.secondSeekBar = textSeekBar;
        this.secondRotationLayout = wrappins;
    }
}
