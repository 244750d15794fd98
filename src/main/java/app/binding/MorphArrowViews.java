package app.binding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;

import app.ralrorix.view.MorphArrow;

public final class MorphArrowViews {
    public final ConstraintLayout box;

    public final View dividerView;

    public final MorphArrow arrowView;

    public final TextView titleText;

    /**
     * rootView, fragment, containerView, progress and titleSpace are not stored, so box is the
     * only layout kept.
     */
    public MorphArrowViews(ConstraintLayout rootView, ConstraintLayout box,
                           NestedScrollView fragment, FragmentContainerView containerView,
                           View frame, MorphArrow lin, TextView titleText,
                           Guideline progress, Space titleSpace
    ) {
        // dividerView takes the View passed as frame, and arrowView takes the MorphArrow passed as
        // lin.
        this.box = box;
        this.dividerView = frame;
        this.arrowView = lin;
        this.titleText = titleText;
    }
}
