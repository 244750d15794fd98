/*
 * Stores a NestedScrollView root with an ImageView, a RotationLayout and an AppCompatSeekBar.
 */
package app.binding;

import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.widget.NestedScrollView;

import app.ralrorix.view.RotationLayout;

public final class ScrollSeekViews {
    public final NestedScrollView rootView;

    public final ImageView imageView;

    public final RotationLayout rotationLayout;

    public final AppCompatSeekBar seekBar;

    public ScrollSeekViews(NestedScrollView rootView, ImageView image,
                           RotationLayout scrol,
                           AppCompatSeekBar lengthSeekBar
    ) {
        this.rootView = rootView;
        this.imageView = image;
        // image becomes imageView, scrol becomes rotationLayout, and lengthSeekBar becomes
        // seekBar.
        this.rotationLayout = scrol;
        this.seekBar = lengthSeekBar;
    }
}
