/*
 * Covers MainActivity's two layer seek bars, the coin count that their moves spend, the 20-coin
 * banner, and the ad proxy dialog shown when coins run out. move steps a bar through its own key
 * handling so the activity sees a user change, and moves alternates the left bar so every step
 * really changes progress. The expected counts fit one coin spent per move from a start of 30: two
 * moves leave 28, three leave 27, the tenth shows the 20-coin message, and the thirtieth is undone
 * with 0 coins left. Tests assert on activity fields, views and the looper clock after each step.
 */
package app.ralrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.melraria.BodyTissueType;
import app.ralrorix.activity.MainActivity;
import app.ralrorix.activity.ShopActivity;
import app.ralrorix.fragment.AdProxyDialogFragment;

/** Layer seek bars, ad coins, the ad proxy dialog, the transient message. */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    /** A user's step on the bar through its own key handling, reported as onProgressChanged(fromUser=true). */
    private static void move(SeekBar bar, boolean down) {
        // DPAD_LEFT lowers the progress and DPAD_RIGHT raises it.
        int code = down ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        bar.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Launch.idle();
    }

    /** Moves the left bar down and up in turn, count times. */
    private static void moves(MainActivity activity, int count) {
        for (int i = 0; i < count; i++) {
            // Goes down when the bar sits at maxLayerIndex and up otherwise, so from the full
            // position progress runs max, max-1, max, and every call is a real change.
            move(activity.binding.seekBar, activity.binding.seekBar.getProgress() == activity.maxLayerIndex);
        }
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One event at (1,1), with the same down and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0));
    }

    private static void wait(int millis) {
        // Advances the clock by exactly this much, without the extra drain that Launch.idle does.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static int startLayer(MainActivity activity) {
        return activity.binding.muscleView.getStartLayer(BodyTissueType.MUSCLES);
    }

    @Test
    public void touchShowsTheBarsThatSetTheLayersAndTheHintSlideHidesThem() {
        MainActivity activity = Launch.main();
        // The bars stay hidden until the muscle view is touched.
        assertEquals(View.INVISIBLE, activity.binding.rotationLayout.getVisibility());
        touch(activity.binding.muscleView, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, activity.binding.rotationLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.secondRotationLayout.getVisibility());
        // A later layout keeps the rotated bar as tall as its layout is wide.
        activity.binding.seekBar.requestLayout();
        Launch.idle();
        assertEquals(activity.binding.rotationLayout.getWidth(), activity.binding.seekBar.getHeight());

        move(activity.binding.seekBar, true);
        // The left bar starts at maxLayerIndex with start layer 0; one step down brings progress
        // to max-1 and the start layer to 1, as startLayer = maxLayerIndex - progress.
        assertEquals(1, startLayer(activity));
        move(activity.binding.secondSeekBar, true);
        assertEquals(activity.maxLayerIndex - 1, activity.binding.muscleView.getEndLayer(BodyTissueType.MUSCLES));
        // These two moves spent two coins.
        assertEquals(28, activity.adCoins);

        touch(activity.binding.muscleView, MotionEvent.ACTION_UP);
        // While a finger stays on the bar, 2.5 s pass and the bars stay shown; after it lifts, 2.5
        // s are enough for both to hide.
        touch(activity.binding.seekBar, MotionEvent.ACTION_DOWN);
        wait(2500);
        assertEquals(View.VISIBLE, activity.binding.rotationLayout.getVisibility());
        touch(activity.binding.seekBar, MotionEvent.ACTION_UP);
        wait(2500);
        assertEquals(View.INVISIBLE, activity.binding.rotationLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.binding.secondRotationLayout.getVisibility());
    }

    @Test
    public void tenthMoveShowsTheTwentyCoinsMessageWhichFadesAway() {
        MainActivity activity = Launch.main();
        // Nine alternating moves leave the banner detached.
        moves(activity, 9);
        View message = activity.adBanner.views.root;
        assertNull(message.getParent());
        SeekBar bar = activity.binding.seekBar;
        // The tenth move is sent without idling, so the banner can be checked while its show
        // animation is still attached.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        // The plural is looked up for quantity 20 and formatted with 20.
        assertEquals(activity.getResources().getQuantityString(R.plurals.interstitial_ad_message_template, 20, 20),
                activity.adBanner.views.titleText.getText().toString());
        assertEquals(activity.findViewById(android.R.id.content), message.getParent());
        assertEquals(activity.adBanner.showAnimation, message.getAnimation());
        // After 700 ms the banner is still attached, and by 1500 ms it has been removed.
        wait(700);
        assertNotNull(message.getParent());
        wait(800);
        assertNull(message.getParent());
    }

    /** Runs 30 moves: the 30th finds no interstitial (the stand-in never fills) and opens the proxy dialog. */
    private static AdProxyDialogFragment thirtyMoves(MainActivity activity) {
        // Both ad flags must be set first, or the thirtieth move would not reach the proxy dialog.
        assertTrue(activity.areAdsInitialized);
        assertTrue(activity.hasPendingInterstitial);
        moves(activity, 29);
        int layer = startLayer(activity);
        int progress = activity.binding.seekBar.getProgress();
        moves(activity, 1);
        AdProxyDialogFragment dialog = (AdProxyDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("adProxyFragmentTag");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        // Progress and start layer are back to their values before the thirtieth move, so that
        // move was undone.
        assertEquals(progress, activity.binding.seekBar.getProgress());
        assertEquals(layer, startLayer(activity));
        assertEquals(0, activity.adCoins);
        return dialog;
    }

    @Test
    public void thirtiethMoveIsUndoneByTheProxyDialogWhoseMessageTapRefillsTheCoins() {
        MainActivity activity = Launch.main();
        AdProxyDialogFragment dialog = thirtyMoves(activity);
        // The close button starts from a 5 countdown.
        assertEquals("5", dialog.binding.actionButton.getText().toString());

        // A tap on the message at 2 s does nothing; after 600 ms more, a tap refills 30 coins and
        // dismisses the dialog.
        wait(2000);
        Launch.tap(dialog.binding.messageText, 1, 1);
        assertEquals(0, activity.adCoins);
        assertTrue(dialog.isAdded());
        wait(600);
        Launch.tap(dialog.binding.messageText, 1, 1);
        assertEquals(30, activity.adCoins);
        assertFalse(dialog.isAdded());

        int layer = startLayer(activity);
        moves(activity, 1);
        assertEquals(29, activity.adCoins);
        // After the refill a move spends one coin and applies again, with the start layer
        // following maxLayerIndex - progress.
        assertEquals(activity.maxLayerIndex - activity.binding.seekBar.getProgress(), startLayer(activity));
        assertTrue(layer != startLayer(activity));
    }

    @Test
    public void proxyDialogCloseButtonOpensTheShopAfterTheCountdown() {
        MainActivity activity = Launch.main();
        AdProxyDialogFragment dialog = thirtyMoves(activity);
        // A tap on close during the countdown opens nothing; 5.1 s later the button text is empty
        // and a tap starts ShopActivity.
        Launch.tap(dialog.binding.actionButton, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        wait(5100);
        assertEquals("", dialog.binding.actionButton.getText().toString());

        Launch.tap(dialog.binding.actionButton, 1, 1);
        assertEquals(ShopActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void coinsAreKeptAcrossRestarts() {
        ActivityController<MainActivity> controller = Launch.controller(true);
        // Three moves from 30 leave 27, which the new activity must read back after the old one is
        // destroyed.
        moves(controller.get(), 3);
        controller.pause().stop().destroy();
        MainActivity activity = Launch.main();
        assertEquals(27, activity.adCoins);
    }
}
