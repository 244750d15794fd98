/*
 * Combines a root FrameLayout with nested AdViews, MuscleViews and TextViews bindings, and stores
 * each of them as passed.
 */
package app.binding;

import android.widget.FrameLayout;

public final class FrameViews {
    public final FrameLayout rootView;

    public final AdViews boneIncludes;

    public final MuscleViews muscleIncludes;

    public final TextViews noneIncludes;

    /**
     * Mapping: head becomes boneIncludes, hipAdd becomes muscleIncludes, and hipAbd becomes
     * noneIncludes.
     */
    public FrameViews(FrameLayout rootView, AdViews head,
                      MuscleViews hipAdd, TextViews hipAbd) {
        this.rootView = rootView;
        this.boneIncludes = head;
        this.muscleIncludes = hipAdd;
        this.noneIncludes = hipAbd;
    }
}
