package app.ralrorix.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import app.attrs.AttrIds;
import app.melraria.MenuCollapseListener;
import app.melraria.MenuExpandListener;
import app.ralrorix.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Floating action button container that expands and collapses from an initial position
 */
public class CircleMenuView extends ViewGroup {

    /**
     * Receives circle menu events
     */
    public interface MenuCallback {

        /**
         *
         * Notifies the implementor when a menu item is pressed
         * @param menu   The circle menu container
         * @param result The index of the pressed button
         */
        void onItemClicked(CircleMenuView menu, int result);

        /**
         *
         * Notifies the implementor when the user toggles the menu
         * @param menu The circle menu container
         */
        void onMenuToggled(CircleMenuView menu);
    }

    /**
     *
     * The angle of the first button on the circle
     */
    public static final int NO_OFFSET = 0;

    /**
     *
     * Toggles fitting the circle radius to the available space
     */
    public boolean autoFittingCircleRadius;

    /**
     *
     * The size of the buttons
     */
    public int buttonSize = FloatingActionButton.SIZE_AUTO;

    /**
     *
     * Holds all button click callbacks
     */
    public final ArrayList<MenuCallback> callbacks = new ArrayList<>();

    /**
     *
     * The measured menu height
     */
    public int menuHeight;

    /**
     *
     * The measured menu width
     */
    public int menuWidth;

    /**
     *
     * The radius of the circle the buttons are placed on
     */
    public int menuRadius;

    /**
     * Places the buttons on the circle as the radius changes
     */
    public final ValueAnimator.AnimatorUpdateListener radiusUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {

            final float radius = (Float) valueAnimator.getAnimatedValue();
            int count = CircleMenuView.this.getChildCount();
            final int centerX = CircleMenuView.this.menuWidth / 2;
            final int centerY = CircleMenuView.this.menuHeight / 2;
            // The last child is left out of the circle. It stays in the centre and is the one
            // createRotationAnimator spins. With 5 children, 4 buttons sit at 0, 90, 180 and 270
            // degrees. With a single child, count is 0, step becomes Infinity and the loop does
            // not run.
            count -= 1;
            final float step = 360.0f / count;
            float angle = NO_OFFSET;

            for (int i = 0; i < count; i += 1, angle += step) {

                final View child = CircleMenuView.this.getChildAt(i);
                final int halfChildWidth = child.getMeasuredWidth() / 2;
                final int halfChildHeight = child.getMeasuredHeight() / 2;
                final double radians = Math.toRadians(angle);
                // Angle 0 is to the right of the centre. With radius 100 at 90 degrees, the cosine
                // is about 0, so the child stays horizontally centred.
                final int left = centerX + (int) (radius * Math.cos(radians)) - halfChildWidth;
                // The sine is subtracted because screen y grows downward, so increasing angles
                // move counter-clockwise on screen.
                final int top = centerY - (int) (radius * Math.sin(radians)) - halfChildHeight;
                child.layout(left, top, left + halfChildWidth * 2, top + halfChildHeight * 2);
            }
        }
    };

    /**
     * The CircleMenuView constructor
     * @param context The activity context
     * @param attrs The XML attributes
     */
    public CircleMenuView(Context context, AttributeSet attrs) {

        super(context, attrs);

        final TypedArray ta;

        // Attributes are read only when both arguments are non-null. Indices 0 and 1 are positions
        // in AttrIds.circleMenuView, and their order must match it.
        if (context != null && attrs != null) {

            ta = context.obtainStyledAttributes(attrs, AttrIds.circleMenuView);

            try {

                autoFittingCircleRadius = ta.getBoolean(0, false);
                // This is read before the buttons are created, because each button takes the size
                // once in setSize.
                buttonSize = ta.getInt(1, buttonSize);

            } finally {

                ta.recycle();
            }
        }

        final int[] icons = getIconIdentifiers();
        final String[] descriptions = getContentDescriptions();
        final ColorStateList color = getDefaultColor();

        // One button is created per icon. descriptions is indexed with the same i, so the
        // description array needs at least as many entries as the icon array.
        for (int i = 0; i < icons.length; i += 1) {

            final FloatingActionButton fab = new FloatingActionButton(context);

            fab.setUseCompatPadding(true);
            // Buttons start disabled and invisible, and isExpanded reads the visibility of child
            // 0, so a new menu counts as collapsed.
            fab.setEnabled(false);
            fab.setVisibility(View.INVISIBLE);
            fab.setImageResource(icons[i]);
            fab.setSize(buttonSize);
            fab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            fab.setBackgroundTintList(color);
            fab.setClickable(true);
            // The listener finds the button's index by its position among the children, so the
            // order of addView is the order of reported indices.
            fab.setOnClickListener(new ButtonClickListener());
            fab.setContentDescription(descriptions[i]);
            addView(fab);
        }
    }

    /**
     *
     * Retrieves the descriptions for the floating buttons
     * @return The label for the content description
     */
    private String[] getContentDescriptions() {

        final TypedArray icons = getResources().obtainTypedArray(R.array.circle_menu_content_descriptions);
        final String[] result = new String[icons.length()];

        try {

            for (int i = 0; i < icons.length(); i += 1) {

                // Every entry must be text, because toString is called on each one.
                result[i] = icons.getText(i).toString();
            }

        } finally {

            icons.recycle();
        }

        return result;
    }

    /**
     *
     * Retrieves the menu color
     * @return The default button color
     */
    private ColorStateList getDefaultColor() {

        return resolveThemeColor(R.attr.colorPrimary);
    }

    /**
     *
     * Retrieves the highlight color
     * @return The highlighted button color
     */
    private ColorStateList getHighlightColor() {

        return resolveThemeColor(R.attr.color_accent_2);
    }

    /**
     * Loads the view icons in memory
     *
     * @return An array of view drawables
     */
    private int[] getIconIdentifiers() {

        final TypedArray icons = getResources().obtainTypedArray(R.array.circle_menu_icons);
        final int[] result = new int[icons.length()];

        try {

            for (int i = 0; i < icons.length(); i += 1) {

                // An entry that is not a resource yields -1.
                result[i] = icons.getResourceId(i, -1);
            }

        } finally {

            icons.recycle();
        }

        return result;
    }

    /**
     *
     * Inserts the callback in the list
     * @param c The button click callback
     */
    public void addCallback(MenuCallback c) {

        // Duplicates are ignored, so a callback added twice is notified once. The lock matches
        // getCallbacks and removeCallback.
        synchronized (callbacks) {

            if (!callbacks.contains(c)) {

                callbacks.add(c);
            }
        }
    }

    /**
     * Rotates the icon
     * @param degrees The icon angle
     * @return The ObjectAnimator to animate
     */
    public final Animator createRotationAnimator(float degrees) {

        // Rotation runs from 0 to the given angle at the halfway point and back to 0, so the
        // button ends unrotated. The target is the last child, the centre button.
        final Keyframe k1 = Keyframe.ofFloat(0.0f, 0.0f);
        final Keyframe k2 = Keyframe.ofFloat(0.5f, degrees);
        final Keyframe k3 = Keyframe.ofFloat(1.0f, 0.0f);
        final PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe("rotation", k1, k2, k3);
        return ObjectAnimator.ofPropertyValuesHolder(getChildAt(getChildCount() - 1), holder);
    }

    /**
     * Resolves a theme color attribute
     * @param resid The attribute ID
     * @return A color state list of the resolved color
     */
    public final ColorStateList resolveThemeColor(int resid) {

        final TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the final color value.
        getContext().getTheme().resolveAttribute(resid, typedValue, true);
        return ColorStateList.valueOf(typedValue.data);
    }

    /**
     *
     * Closes the buttons from screen
     */
    public void collapse() {

        // While pendingClose is set, a collapse request only sets pendingOpen and starts nothing.
        if (pendingClose) {

            pendingOpen = true;

            return;
        }

        // Nothing starts when the menu is already collapsed or while pendingOpen is set, so the
        // close animation is not started on top of itself.
        if (!isExpanded() || pendingOpen) {

            return;
        }

        closeAnimator.start();
    }

    /**
     *
     * Highlights the button at the given index
     * @param index The menu index to highlight
     */
    public void highlightButton(int index) {

        // Tints are reset first, so an out-of-range index such as -1 clears any highlight without
        // adding one.
        resetButtonTints();

        if (index < 0 || index >= getChildCount()) {

            return;
        }

        final FloatingActionButton fab = (FloatingActionButton) getChildAt(index);
        fab.setBackgroundTintList(getHighlightColor());
    }

    /**
     *
     * Checks whether the menu buttons are visible
     * @return <code>true</code> if the menu is opened
     */
    public boolean isExpanded() {

        // The visibility of child 0 is the expanded state, so the menu needs at least one child.
        return getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /**
     *
     * Notifies the callbacks that the user pressed the menu item
     * @param index The menu index
     */
    public void notifyItemClicked(int index) {

        // Callbacks are notified from a copy, so one may add or remove callbacks during
        // notification without breaking the loop.
        final MenuCallback[] callbacks = getCallbacks();

        for (MenuCallback c : callbacks) {

            c.onItemClicked(this, index);
        }
    }

    /**
     * @return the number of buttons
     */
    public int getButtonCount() {

        return getChildCount();
    }

    /**
     * @return the buttonSize
     */
    public int getButtonSize() {

        return buttonSize;
    }

    /**
     *
     * Notifies the callbacks that the menu was toggled
     */
    public void notifyMenuToggled() {

        final MenuCallback[] callbacks = getCallbacks();

        for (MenuCallback c : callbacks) {

            c.onMenuToggled(this);
        }
    }

    /**
     *
     * Removes the callback from the callback list
     * @param c The callback to remove
     */
    public void removeCallback(final MenuCallback c) {

        synchronized (callbacks) {

            callbacks.remove(c);
        }
    }

    /**
     *
     * Resets all buttons to the default color
     */
    public void resetButtonTints() {

        final ColorStateList color = getDefaultColor();

        for (int i = 0; i < getChildCount(); i += 1) {

            final FloatingActionButton fab = (FloatingActionButton) getChildAt(i);
            fab.setBackgroundTintList(color);
        }
    }

    /**
     *
     * Opens the buttons on screen
     */
    public void expand() {

        // This mirrors collapse: while pendingOpen is set, an expand request only sets
        // pendingClose.
        if (pendingOpen) {

            pendingClose = true;

            return;
        }

        if (isExpanded() || pendingClose) {

            return;
        }

        openAnimator.start();
    }

    // Sizes the menu so the buttons fit around the circle
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // All buttons are assumed to share child 0's size. With cellSize 100, the radius is 120
        // and the menu is 150 + 240 = 390 pixels square.
        final int cellSize = getChildAt(0).getMeasuredWidth();
        menuRadius = (int) (cellSize * 1.2);
        menuWidth = (int) (cellSize * 1.5 + menuRadius * 2);
        menuHeight = menuWidth;

        if (autoFittingCircleRadius) {

            menuWidth = resolveSize(menuWidth, widthMeasureSpec);
            menuHeight = resolveSize(menuHeight, heightMeasureSpec);
            // When auto-fitting, the radius is half the smaller side minus one cell. A 600 by 400
            // area with cellSize 100 gives 200 - 100 = 100.
            menuRadius = Math.min(menuWidth, menuHeight) / 2 - cellSize;
        }

        setMeasuredDimension(menuWidth, menuHeight);
    }

    /**
     *
     * Sets whether the circle radius fits the available space
     * @param d <code>true</code> to fit the radius to the available space
     */
    public void setAutoFittingCircleRadius(boolean d) {

        autoFittingCircleRadius = d;
    }

    /**
     * @param buttonSize the buttonSize to set
     */
    public void setButtonSize(int buttonSize) {

        // The size is clamped between SIZE_AUTO and SIZE_MINI, so 5 becomes SIZE_MINI and -3
        // becomes SIZE_AUTO.
        this.buttonSize = Math.max(FloatingActionButton.SIZE_AUTO,
                Math.min(FloatingActionButton.SIZE_MINI, buttonSize));
    }

    /**
     *
     * Retrieves the current button callbacks
     * @return All menu listeners
     */
    private MenuCallback[] getCallbacks() {

        synchronized (callbacks) {

            final MenuCallback[] result = new MenuCallback[callbacks.size()];
            callbacks.toArray(result);
            return result;
        }
    }

    /**
     * The open animation
     */
    public AnimatorSet openAnimator;

    /**
     * The close animation
     */
    public AnimatorSet closeAnimator;

    /**
     *
     * Whether an open request is pending
     */
    public boolean pendingOpen;

    /**
     *
     * Whether a close request is pending
     */
    public boolean pendingClose;

    /**
     * The animators are rebuilt on every layout so they use the current menuRadius. On the first
     * layout the buttons are still invisible, so collapse returns before it reaches the still-null
     * closeAnimator.
     */
    @Override
    public void onLayout(boolean ignored, int l, int t, int r, int b) {

        // Initially hide out menu
        collapse();

        // Center all children
        for (int i = 0; i < getChildCount(); i += 1) {

            // All children are stacked at the centre. Only the radius animator moves the outer
            // buttons onto the circle.
            final View child = getChildAt(i);
            final int centerX = menuWidth / 2;
            final int centerY = menuHeight / 2;
            final int halfChildWidth = child.getMeasuredWidth() / 2;
            final int halfChildHeight = child.getMeasuredHeight() / 2;
            final int left = centerX - halfChildWidth;
            final int right = centerX + halfChildWidth;
            final int top = centerY - halfChildHeight;
            final int bottom = centerY + halfChildHeight;
            child.layout(left, top, right, bottom);
        }

        openAnimator = new AnimatorSet();
        // The open animation runs from radius 0 to menuRadius and overshoots before settling. The
        // close animation runs the reverse with deceleration, and both last 400 ms.
        Animator radiusAnimator = ValueAnimator.ofFloat(NO_OFFSET, menuRadius);
        radiusAnimator.setInterpolator(new OvershootInterpolator());
        ((ValueAnimator) radiusAnimator).addUpdateListener(radiusUpdateListener);
        // The centre button swings 60 degrees and back while the menu opens, and -60 degrees while
        // it closes.
        Animator rotationAnimator = createRotationAnimator(60.0f);
        openAnimator.playTogether(radiusAnimator, rotationAnimator);
        openAnimator.setDuration(400);
        openAnimator.addListener(new MenuExpandListener(CircleMenuView.this));

        closeAnimator = new AnimatorSet();
        radiusAnimator = ValueAnimator.ofFloat(menuRadius, NO_OFFSET);
        radiusAnimator.setInterpolator(new DecelerateInterpolator());
        ((ValueAnimator) radiusAnimator).addUpdateListener(radiusUpdateListener);
        rotationAnimator = createRotationAnimator(-60.0f);
        closeAnimator.playTogether(radiusAnimator, rotationAnimator);
        closeAnimator.setDuration(400);
        closeAnimator.addListener(new MenuCollapseListener(CircleMenuView.this));
    }

    /**
     *
     * Notifies callbacks when buttons are clicked
     *
     * @see CircleMenuView.MenuCallback
     *
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // A view that is not a child reports nothing. The centre button is a child too, so its
            // click reports the last index.
            for (int i = 0; i < getChildCount(); i += 1) {

                if (view != getChildAt(i)) {

                    continue;
                }

                notifyItemClicked(i);
                return;
            }
        }
    }
}
