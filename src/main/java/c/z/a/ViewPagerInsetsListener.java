package c.z.a;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * An {@link OnApplyWindowInsetsListener} implementation for {@link ViewPager}. It dispatches
 * the window insets to every page and returns them replaced by the smallest left, top,
 * right and bottom values across all pages.
 */
public class ViewPagerInsetsListener implements OnApplyWindowInsetsListener {

    public final ViewPager pager;
    public final Rect smallestInsets;

    public ViewPagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.smallestInsets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // The pager applies the insets itself first, and its result is what each page receives.
        WindowInsetsCompat appliedInsets = ViewCompat.onApplyWindowInsets(view, insets);
        // Return if insets are already consumed
        if (appliedInsets.isConsumed()) {
            return appliedInsets;
        }
        // Initialize the insets rectangle to the view's initial minimum values
        smallestInsets.left = appliedInsets.getSystemWindowInsetLeft();
        smallestInsets.top = appliedInsets.getSystemWindowInsetTop();
        smallestInsets.right = appliedInsets.getSystemWindowInsetRight();
        smallestInsets.bottom = appliedInsets.getSystemWindowInsetBottom();

        // Dispatch the insets to all pages and minimize
        final int pages = pager.getChildCount();
        // Every page receives the same insets object from the pager, so a page that consumes
        // insets does not change what the next page is given.
        for (int i = 0; i < pages; i++) {
            WindowInsetsCompat toMinimize = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), appliedInsets);
            // Keeping the minimum reports only the inset every page left unconsumed. With no
            // pages, the insets come back with their values unchanged.
            smallestInsets.left = Math.min(toMinimize.getSystemWindowInsetLeft(), smallestInsets.left);
            smallestInsets.top = Math.min(toMinimize.getSystemWindowInsetTop(), smallestInsets.top);
            smallestInsets.right = Math.min(toMinimize.getSystemWindowInsetRight(), smallestInsets.right);
            smallestInsets.bottom = Math.min(toMinimize.getSystemWindowInsetBottom(), smallestInsets.bottom);
        }

        // Return the newly replaced insets
        return appliedInsets.replaceSystemWindowInsets(
            smallestInsets.left, smallestInsets.top, smallestInsets.right, smallestInsets.bottom
        );
    }
}
