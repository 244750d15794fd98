package app.binding;

import android.widget.FrameLayout;

public final class FrameViews {
    public final FrameLayout rootView;

    public final AdViews contentBinding;

    public final MuscleViews footerBinding;

    public final TextViews headerBinding;

    /**
     * Mapping: head becomes contentBinding, hipAdd becomes footerBinding, and hipAbd becomes
     * headerBinding.
     */
    public FrameViews(FrameLayout rootView, AdViews head,
                      MuscleViews hipAdd, TextViews hipAbd) {
        this.rootView = rootView;
        this.contentBinding = head;
        this.footerBinding = hipAdd;
        this.headerBinding = hipAbd;
    }
}
