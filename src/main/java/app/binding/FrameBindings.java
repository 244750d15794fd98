/*
 * Groups a root FrameLayout with three nested bindings.
 */
package app.binding;

import android.widget.FrameLayout;

public final class FrameBindings {
    public final FrameLayout rootView;

    public final ButtonGroupViews contentBinding;

    public final RadioViews footerBinding;

    public final ButtonTableViews headerBinding;

    public FrameBindings(FrameLayout rootView, ButtonGroupViews headerBinding,
                         RadioViews nested, ButtonTableViews settingsScreen) {
        this.rootView = rootView;
        // The names cross over: the headerBinding argument becomes contentBinding, nested becomes
        // footerBinding, and settingsScreen becomes headerBinding.
        this.contentBinding = headerBinding;
        this.footerBinding = nested;
        this.headerBinding = settingsScreen;
    }
}
