/*
 * Stores a LinearLayout root with a TabLayout, a button and a ViewPager; the fragment layout is
 * accepted but not kept.
 */
package app.binding;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class TabPagerViews {
    public final LinearLayout rootView;

    public final TabLayout tabLayout;

    public final Button button;

    public final ViewPager viewPager;

    public TabPagerViews(LinearLayout rootView, TabLayout dots,
                         Button next, LinearLayout fragment,
                         ViewPager view
    ) {
        this.rootView = rootView;
        // dots becomes tabLayout, next becomes button, and view becomes viewPager.
        this.tabLayout = dots;
        this.button = next;
        this.viewPager = view;
    }
}
