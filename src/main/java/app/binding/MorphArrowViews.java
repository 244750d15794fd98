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
    public final ConstraintLayout rootLayout;

    public final View header;

    public final MorphArrow indicator;

    public final TextView title;

    /**
     * rootView, fragment, containerView, progress and titleSpace are not stored, so box, kept as rootLayout, is the
     * only layout kept.
     */
    public MorphArrowViews(ConstraintLayout rootView, ConstraintLayout box,
                           NestedScrollView fragment, FragmentContainerView containerView,
                           View frame, MorphArrow lin, TextView titleText,
                           Guideline progress, Space titleSpace
    ) {
        // header takes the View passed as frame, and indicator takes the MorphArrow passed as
        // lin.
        this.rootLayout = box;
        this.header = frame;
        this.indicator = lin;
        this.title = titleText;
    }
}
