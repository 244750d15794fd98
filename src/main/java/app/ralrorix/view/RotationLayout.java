package app.ralrorix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.attrs.AttrIds;

/**
 * A layout that rotates its first child by 90 or 270 degrees.
 */
public class RotationLayout extends FrameLayout {

    /** Rotation of the child. **/
    public int rotation;

    /** Creates the layout and loads its attributes. **/
    public RotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Used when no attributes are given.
        rotation = 90;
        loadAttributes(context, attrs);
        loadAttributes(context, attrs);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        View child = getChildView();
        if (child != null) {
            int paddedWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
            int paddedHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
            // Width and height are swapped because the child is drawn rotated.
            child.measure(
                MeasureSpec.makeMeasureSpec(paddedHeight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(paddedWidth, MeasureSpec.EXACTLY));
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.width = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
            params.height = paddedWidth;
            child.setLayoutParams(params);
            // With the pivot at the top-left, a 90° turn swings the child left of the origin, so
            // it is shifted right by its height. A 270° turn swings it above the origin, so it is
            // shifted down by its width. Any other value leaves the child unrotated.
            child.setPivotX(0);
            child.setPivotY(0);
            switch (rotation) {
                case 90:
                    child.setRotation(90);
                    child.setTranslationX(child.getMeasuredHeight());
                    break;
                case 270:
                    child.setRotation(270);
                    child.setTranslationY(child.getMeasuredWidth());
                    break;
            }
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    /**
     * Return the RotationLayout's child, if it has one.
     *
     * @return The RotationLayout's child, or {@code null} if there is no child.
     */
    private View getChildView() {
        return (getChildCount() > 0 ? getChildAt(0) : null);
    }

    /**
     * Applies style attributes to the RotationLayout.
     *
     * @param context The context used to read the attributes.
     * @param attrs The style attributes set to apply.
     */
    public final void loadAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.rotationLayout);
            try {
                rotation = array.getInteger(0, 90);
            } finally {
                array.recycle();
            }
        }
    }
}
