/*
 * Groups the views of a color picker screen: a ColorCubeView, a preview view, and one NumberPicker
 * and one AppCompatSeekBar for each of red, green and blue. appbar, colorHorz, fragment and frame
 * are accepted but not stored.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ralrorix.view.ColorCubeView;
import app.ralrorix.view.NumberPicker;

import com.google.android.material.appbar.AppBarLayout;

public final class ColorPickerViews {
    public final CoordinatorLayout rootView;

    public final ColorCubeView colorCubeView;

    public final View previewView;

    public final NumberPicker redPicker;

    public final NumberPicker greenPicker;

    public final NumberPicker bluePicker;

    public final AppCompatSeekBar blueSeekBar;

    public final AppCompatSeekBar greenSeekBar;

    public final AppCompatSeekBar redSeekBar;

    public final View divider;

    public final Toolbar toolbar;

    public ColorPickerViews(CoordinatorLayout rootView,
                            AppBarLayout appbar, ColorCubeView colorPickerView,
                            View color, LinearLayout colorHorz,
                            LinearLayout fragment, CoordinatorLayout frame,
                            NumberPicker red, NumberPicker green,
                            NumberPicker blue, AppCompatSeekBar blueSeekBar,
                            AppCompatSeekBar greenSeekBar, AppCompatSeekBar redSeekBar,
                            View divide, Toolbar toolbar
    ) {
        this.rootView = rootView;
        // colorCubeView comes from colorPickerView, previewView from color, and divider from divide.
        this.colorCubeView = colorPickerView;
        this.previewView = color;
        this.redPicker = red;
        this.greenPicker = green;
        this.bluePicker = blue;
        // The seek bars arrive in blue, green, red order, while the pickers arrive in red, green,
        // blue order. Callers must keep exactly that order, because the types alone cannot catch a
        // swap.
        this.blueSeekBar = blueSeekBar;
        this.greenSeekBar = greenSeekBar;
        this.redSeekBar = redSeekBar;
        this.divider = divide;
        this.toolbar = toolbar;
    }
}
