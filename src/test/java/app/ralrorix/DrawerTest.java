package app.ralrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import app.ralrorix.activity.MainActivity;
import app.tutorial.TutorialPopup;

/** Issue 9: the drawer, about and feedback, the tutorial popup. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** The tutorial's animations loop for ever: frames come only as the clock is moved. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void firstStartShowsTutorialAndGotItPagesThenCloses() {
        MainActivity activity = Launch.controller(false).get();
        Launch.idle();
        PopupWindow popup = latestPopup();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        TutorialPopup tutorial = (TutorialPopup) popup;
        ViewPager pager = tutorial.views.viewPager;
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, tutorial.views.tabLayout.getTabCount());
        for (int page = 1; page < 3; page++) {
            tutorial.views.button.performClick();
            Launch.idle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, tutorial.views.tabLayout.getSelectedTabPosition());
        }
        tutorial.views.button.performClick();
        Launch.idle();
        assertFalse(popup.isShowing());
    }
}
