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

    public final CircleMenuView crosSec;

    public final AppCompatSeekBar fourthSeekBar;

    public final RotationLayout scrollB;

    public final DrawerLayout drawerLayout;

    public final MuscleView image;

    public final NavigationView navView;

    public final AppCompatSeekBar secondSeekBar;

    public final RotationLayout wrapA;

    /**
     * appbar, frame and toolbar are dropped. drawerLayout is the separate drawer argument, not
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
        this.contentBinding = contentMain;
        // Mapping: drop becomes crosSec, lengthSeekBar becomes fourthSeekBar, scrol becomes
        // scrollB, textSeekBar becomes secondSeekBar, and wrappins becomes wrapA.
        this.crosSec = drop;
        this.fourthSeekBar = lengthSeekBar;
        this.scrollB = scrol;
        this.drawerLayout = drawer;
        this.image = muscleView;
        this.navView = navView;
        this.secondSeekBar = textSeekBar;
        this.wrapA = wrappins;
    }
}
