/*
 * Drives MainActivity under Robolectric through the first-start tutorial popup, the navigation
 * drawer and the about screen's feedback link. It then checks popup state, page positions, the
 * drawer and the intents that get started. Helpers fetch the latest popup and draw a view step by
 * step while the main looper advances. Others click a drawer item by searching the navigation
 * view, add a fake mail app to the package manager, and carry the about screen's result back to
 * MainActivity by hand. Because setUp pauses the choreographer, tests draw frames with drawAndWait
 * before checking animation state.
 */
package app.ralrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.internal.NavigationMenuItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.ralrorix.activity.AboutActivity;
import app.ralrorix.activity.MainActivity;
import app.tutorial.TutorialController;
import app.tutorial.TutorialPopup;
import text.LinkSpan;

/** The drawer and its items, about and the feedback e-mail, the tutorial popup. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** The tutorial's animations loop for ever: frames come only as the clock moves. */
    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    private static TutorialPopup latestPopup() {
        // Robolectric records the last popup window shown in the application; the cast fails if
        // that popup is not a TutorialPopup.
        return (TutorialPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Draws the view as the screen would (animated vectors and the drawer move only when drawn) as time passes. */
    private static void drawAndWait(View view, long millis) {
        // Works in steps of 100 ms, each a draw followed by 100 ms of main looper time. A length
        // that is not a multiple of 100 rounds up, so 150 gives two steps and 200 ms.
        for (long t = 0; t < millis; t += 100) {
            // A fresh bitmap of the view's size is made each step, so the view must already be
            // laid out: a zero width or height makes createBitmap throw.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void clickNavigationItem(MainActivity activity, int id) {
        // Fails the test when no menu item view with that id is found or its click is not handled.
        assertTrue(clickItemView(activity.binding.navigationView, id));
        Launch.idle();
    }

    /**
     * Depth-first search of the view tree; the first NavigationMenuItemView whose item id matches
     * is clicked, and a handled click stops the search.
     */
    private static boolean clickItemView(View view, int id) {
        if (view instanceof NavigationMenuItemView && ((NavigationMenuItemView) view).getItemData().getItemId() == id) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickItemView(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An e-mail app that takes mailto links and shared files. */
    private static void installMailApp() {
        // A made-up component that the package manager will resolve for mailto SENDTO and for SEND
        // of any type.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception for a malformed type; it becomes an
            // AssertionError here, so the helper needs no throws clause.
            send.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        // The activity is added before its filters are attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, send);
    }

    /** Opens about from the drawer, taps its feedback link and hands the result back to MainActivity. */
    private static void sendFeedbackThroughAbout(MainActivity activity) {
        clickNavigationItem(activity, R.id.side_menu_about);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        Launch.idle();
        TextView info = about.views.descriptionText;
        Spanned text = (Spanned) info.getText();
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        assertEquals(1, links.length);
        // The about text formatted with an empty link, then trimmed, is the prefix that must start
        // the shown text.
        assertTrue(text.toString().startsWith(about.getString(R.string.about_info, "").trim()));
        // Taps the middle of the one link span.
        Launch.tap(info, (text.getSpanStart(links[0]) + text.getSpanEnd(links[0])) / 2);
        assertTrue(about.isFinishing());
        // The about activity was built apart from MainActivity, so its result is handed back by
        // hand together with the started intent.
        shadowOf(activity).receiveResult(started, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
        Launch.idle();
    }

    private static Intent feedbackEmail(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The e-mail is wrapped in a chooser and sits in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void firstStartShowsAnimatedTutorialAndGotItPagesThenCloses() {
        // The first start shows the tutorial popup, which MainActivity also keeps in
        // tutorialPopup.
        MainActivity activity = Launch.controller(false).get();
        Launch.idle();
        TutorialPopup popup = latestPopup();
        assertSame(activity.tutorialPopup, popup);
        assertTrue(popup.isShowing());
        TutorialController pages = popup.controller;
        assertSame(pages, popup.views.viewPager.getAdapter());
        assertEquals(3, popup.views.tabLayout.getTabCount());

        // Page 1: the icon animation hands over to the label animation; the slider page beside it loops.
        drawAndWait(popup.getContentView(), 2000);
        assertSame(pages.labelAnimation, pages.contentViews.imageView.getDrawable());
        assertTrue(pages.labelAnimation.isRunning());
        assertTrue(pages.sliderViews.seekBar.getProgress() > 0);
        // A later layout of the slider page leaves its one image animation in the loop.
        pages.sliderViews.rotationLayout.requestLayout();
        drawAndWait(popup.getContentView(), 100);
        assertEquals(1, pages.sequence.getChildAnimations().size());

        // Clicks go from page 0 to 1 and then to 2, with the pager and the tab row checked after
        // each one.
        for (int page = 1; page < 3; page++) {
            popup.views.button.performClick();
            Launch.idle();
            assertEquals(page, popup.views.viewPager.getCurrentItem());
            assertEquals(page, popup.views.tabLayout.getSelectedTabPosition());
        }
        // Page 3: the press animation, then the circle menu opens and closes again.
        drawAndWait(popup.getContentView(), 1000);
        assertFalse(pages.menuViews.circleMenu.isExpanded());
        drawAndWait(popup.getContentView(), 1000);
        assertTrue(pages.menuViews.circleMenu.isExpanded());
        assertEquals(View.INVISIBLE, pages.menuViews.imageView.getVisibility());
        drawAndWait(popup.getContentView(), 1500);
        assertFalse(pages.menuViews.circleMenu.isExpanded());
        assertEquals(View.VISIBLE, pages.menuViews.imageView.getVisibility());

        // A click on the last page closes the popup and drops its controller.
        popup.views.button.performClick();
        Launch.idle();
        assertFalse(popup.isShowing());
        assertNull(popup.controller);
    }

    @Test
    public void gotItRightAfterASwipeToTheLastPageCloses() {
        Launch.controller(false);
        Launch.idle();
        TutorialPopup popup = latestPopup();
        popup.views.button.performClick();
        drawAndWait(popup.getContentView(), 1000);
        View pager = popup.views.viewPager;
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A drag from near the right edge to x 10 over 200 ms swipes from page 1 to page 2.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 10f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10f, y, 0));
        assertEquals(2, popup.views.viewPager.getCurrentItem());
        // There is no idle after this click, so closing must happen within the click itself.
        popup.views.button.performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void secondStartHasNoTutorialAndTheDrawerShowsItAgain() {
        Launch.controller(false);
        Launch.idle();
        TutorialPopup first = latestPopup();
        // A second MainActivity built after the first start shows no new popup, so the latest
        // popup is still the first one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.idle();
        assertSame(first, latestPopup());
        assertNull(activity.tutorialPopup);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        boolean clicked = false;
        // The drawer's toolbar button is found as the ImageButton showing the toolbar's navigation
        // icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                clicked = child.performClick();
            }
        }
        assertTrue(clicked);
        // The drawer slides open only while drawn, so frames are drawn for a second.
        drawAndWait(activity.getWindow().getDecorView(), 1000);
        assertTrue(activity.binding.drawer.isDrawerOpen(Gravity.START));

        clickNavigationItem(activity, R.id.side_menu_tutorial);
        // Picking the tutorial item closes the drawer and shows a new popup that MainActivity
        // keeps.
        drawAndWait(activity.getWindow().getDecorView(), 1000);
        assertFalse(activity.binding.drawer.isDrawerOpen(Gravity.START));
        assertNotSame(first, latestPopup());
        assertSame(activity.tutorialPopup, latestPopup());
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void aboutFeedbackLinkSendsTheEmailWithDeviceInformation() {
        // The mail app is installed before launch so that the e-mail intent can resolve to it.
        installMailApp();
        MainActivity activity = Launch.main();
        sendFeedbackThroughAbout(activity);
        Intent email = feedbackEmail(activity);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The e-mail is aimed at the fake app's package.
        assertEquals("org.example.mail", email.getPackage());
        assertEquals(activity.getString(R.string.app_email_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.feedback_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains(Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")"));
        assertTrue(body.contains("API " + Build.VERSION.SDK_INT));
        assertNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void feedbackAttachesTheLogZipWhenLoggingIsOn() {
        installMailApp();
        // commit writes synchronously, so the launched activity sees logging turned on.
        Launch.prefs().edit().putBoolean(RuntimeEnvironment.getApplication()
                .getString(R.string.settings_is_logging_enabled_key), true).commit();
        MainActivity activity = Launch.main();
        sendFeedbackThroughAbout(activity);
        Intent email = feedbackEmail(activity);
        Uri log = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        assertEquals(activity.getString(R.string.app_file_provider), log.getAuthority());
        // The shared URI uses the file provider authority, and the zipped log must exist,
        // non-empty, under the cache directory.
        assertTrue(new File(activity.getCacheDir(), "logs/ralrorix.log.zip").length() > 0);
        // Without the read grant the mail app could not open the content URI.
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void feedbackWithoutMailAppShowsToastAndBackFromAboutSendsNothing() {
        MainActivity activity = Launch.main();
        sendFeedbackThroughAbout(activity);
        // With no mail app nothing is started, and a toast says e-mail is not supported.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.email_not_supported), ShadowToast.getTextOfLatestToast());

        installMailApp();
        clickNavigationItem(activity, R.id.side_menu_about);
        Intent started = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // Back leaves the result cancelled, and MainActivity starts no e-mail even though a mail
        // app now exists.
        about.onBackPressed();
        shadowOf(activity).receiveResult(started, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
        Launch.idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(about).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
