/*
 * Drives MainActivity's muscle view with hand-built one- and two-finger MotionEvents under
 * Robolectric, then checks the resulting MuscleState, the perspective and the circle menu. Each
 * test gets a fresh activity from start() with the Choreographer paused, so frames arrive only as
 * the clock is moved. The touch and touch2 helpers dispatch single events, after() advances the
 * clock, and drag and longPress build whole gestures from them. A gesture's down time is shared
 * through the downTime field, so a two-finger sequence must open with touch(ACTION_DOWN) before
 * any touch2 call.
 */
package app.ralrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import app.melraria.MuscleState;
import app.melraria.ViewAngle;
import app.ralrorix.activity.MainActivity;
import app.ralrorix.view.CircleMenuView;
import app.ralrorix.view.MuscleView;

/** Gestures on the muscle view and the perspective circle menu. */
@RunWith(RobolectricTestRunner.class)
public class GesturesTest {
    private MainActivity activity;
    private MuscleView view;
    /**
     * Uptime of the last ACTION_DOWN sent by touch; every later event of that gesture, including
     * the two-finger ones from touch2, carries it, so the view treats them as one gesture.
     */
    private long downTime;

    @Before
    public void start() {
        // Launch.main marks the tutorial as shown and fires surfaceCreated, so the view is ready
        // for touches.
        activity = Launch.main();
        view = activity.binding.muscleView;
        // Frames at vsync times, so that an animation takes its own time instead of ending in one idle.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void dragRotates() {
        // A drag from (200,200) to (260,230) moves 60 px across and 30 px down, so both yaw and
        // pitch are expected to change by more than the 0.01 delta.
        MuscleState before = view.getState();
        drag(200, 200, 260, 230);
        MuscleState after = view.getState();
        assertNotEquals(before.yawAngle, after.yawAngle, 0.01f);
        assertNotEquals(before.pitchAngle, after.pitchAngle, 0.01f);
    }

    @Test
    public void doubleTapAndVerticalDragZooms() {
        // A tap, a 50 ms pause, then a down and a 60 px downward drag form a double-tap drag; zoom
        // must grow and yaw must stay exactly 0, so the drag is not taken as rotation.
        float zoom = view.getState().zoomFactor;
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        // 50 ms between the tap and the next down; the test relies on this gap being short enough
        // for the view to count a double tap.
        after(50);
        drag(200, 200, 200, 260);
        float zoomed = view.getState().zoomFactor;
        assertTrue(zoomed + " > " + zoom, zoomed > zoom);
        assertEquals(0f, view.getState().yawAngle, 0f);
    }

    @Test
    public void pinchPansAndZooms() {
        // Finger 0 goes from (100,200) to (50,250) and finger 1 from (200,200) to (300,250), so
        // their spread grows from 100 to 250 px and their midpoint moves from (150,200) to
        // (175,250): zoom must grow, both positions must change, and yaw must stay as it was.
        MuscleState before = view.getState();
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // Pointer index 1 is packed into the action's index bits, so the view sees the second
        // finger (id 1) go down.
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        for (int i = 1; i <= 5; i++) {
            after(10);
            touch2(MotionEvent.ACTION_MOVE, 100 - 10 * i, 200 + 10 * i, 200 + 20 * i, 200 + 10 * i);
        }
        // The lift uses the last move's coordinates, so the pointer-up adds no movement of its
        // own.
        touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250, 300, 250);
        touch(MotionEvent.ACTION_UP, 50, 250);
        MuscleState after = view.getState();
        assertTrue(after.zoomFactor > before.zoomFactor);
        assertNotEquals(before.positionX, after.positionX, 0.001f);
        assertNotEquals(before.positionY, after.positionY, 0.001f);
        assertEquals(before.yawAngle, after.yawAngle, 0f);
    }

    @Test
    public void longPressTogglesTheCircleMenu() {
        CircleMenuView menu = activity.binding.circleMenu;
        assertFalse(menu.isExpanded());
        // The first long press opens the menu, and a second one on the view closes it again.
        longPress();
        assertTrue(menu.isExpanded());
        longPress();
        assertFalse(menu.isExpanded());
    }

    @Test
    public void longPressDuringDoubleTapZoomIsIgnored() {
        // A long press that follows a tap is a double-tap hold, which must not open the menu.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        after(50);
        longPress();
        assertFalse(activity.binding.circleMenu.isExpanded());
    }

    @Test
    public void touchClosesTheMenu() {
        longPress();
        assertTrue(activity.binding.circleMenu.isExpanded());
        // A plain tap away from the menu must close it; a second of frames then passes before the
        // check.
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_UP, 300, 300);
        after(1000);
        assertFalse(activity.binding.circleMenu.isExpanded());
    }

    @Test
    public void eachMenuButtonSetsItsAngleAndIsHighlighted() {
        CircleMenuView menu = activity.binding.circleMenu;
        longPress();
        // Child i of the menu is expected to select angles[i], so this order must match the menu's
        // button order.
        ViewAngle[] angles = {ViewAngle.RIGHT, ViewAngle.BACK, ViewAngle.FRONT, ViewAngle.LEFT,
                ViewAngle.TOP, ViewAngle.BOTTOM, ViewAngle.ISOMETRIC};
        assertEquals(angles.length, menu.getButtonCount());
        // Colours are compared by default colour; after each click only the clicked button should
        // carry color_accent_2 and every other button colorPrimary.
        ColorStateList plain = menu.resolveThemeColor(R.attr.colorPrimary);
        ColorStateList highlight = menu.resolveThemeColor(R.attr.color_accent_2);
        for (int i = 0; i < angles.length; i++) {
            assertTrue(menu.getChildAt(i).performClick());
            assertEquals(angles[i], view.getPerspective());
            for (int j = 0; j < angles.length; j++) {
                ColorStateList tint = ((FloatingActionButton) menu.getChildAt(j)).getBackgroundTintList();
                assertEquals("button " + j + " after " + i, (i == j ? highlight : plain).getDefaultColor(),
                        tint.getDefaultColor());
            }
        }
    }

    /**
     * Holds still for SDK 35's long-press timeout (400 ms; Robolectric's ViewConfiguration keeps an old
     * 500) and then does what View's CheckForLongPress does while the finger is down.
     */
    private void longPress() {
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        after(400);
        // The down must have left the view pressed, the state in which the platform delivers a
        // long press.
        assertTrue(view.isPressed());
        view.performLongClick(200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        // The second of frames after the lift lets any menu animation end before the caller
        // asserts.
        after(1000);
    }

    /**
     * Splits the path into six equal steps 10 ms apart, e.g. drag(200,200,260,230) moves 10 px
     * right and 5 px down per step, then lifts and waits 500 ms so gesture timeouts and animations
     * settle.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 6; i++) {
            after(10);
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 6, y0 + (y1 - y0) * i / 6);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        after(500);
    }

    /** Lets time pass frame by frame (a paused Choreographer delivers a vsync when the clock moves). */
    private static void after(long millis) {
        for (long step; millis > 0; millis -= step) {
            // For after(50) the steps are 16, 16, 16 and 2 ms.
            step = Math.min(millis, 16);
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // The event goes back to the pool right after dispatch, so the view must not keep a
        // reference to it.
        e.recycle();
    }

    private void touch2(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // The zeros and ones after the coordinates are meta state 0, button state 0, x and y
        // precision 1, then device id, edge flags, source and flags all 0.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
