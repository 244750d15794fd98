package app.ralrorix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.attrs.AttrIds;

/**
 * An arrow that morphs between pointing up and pointing down
 */
public class MorphArrow extends View {

    /**
     *
     * The arrow position
     */
    public float position = 0.0f;

    /**
     *
     * The path coordinates
     */
    public final Path path;

    /**
     *
     * The line paint
     */
    public final Paint strokePaint;

    /**
     *
     * The stroke color
     */
    public int strokeColor = 0xFF000000;

    /**
     *
     * The stroke width
     */
    public float strokeWidth = 10.0f;

    /**
     * Implements the UI component
     * @param context The active Activity context
     * @param attrs The XML attributes
     */
    public MorphArrow(Context context, AttributeSet attrs) {

        super(context, attrs);

        path = new Path();
        strokePaint = new Paint();

        if (context != null && attrs != null) {

            final TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.morphArrow);

            try {

                // Clamped to 0..1, as in setPosition.
                this.position = Math.max(Math.min(ta.getFloat(0, position), 1.0f), 0.0f);
                this.strokeColor = ta.getColor(1, strokeColor);
                // The width also sets the inset used in onDraw.
                this.strokeWidth = ta.getFloat(2, strokeWidth);

            } finally {

                ta.recycle();
            }
        }

        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    /**
     *
     * Retrieves the arrow position
     * @return The position between 0 and 1
     */
    public float getPosition() {

        return position;
    }

    /**
     *
     * Retrieves the stroke color
     */
    public int getStrokeColor() {

        return strokeColor;
    }

    /**
     *
     * Retrieves the stroke width
     */
    public float getStrokeWidth() {

        return strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        final int vWidth = getMeasuredWidth();
        final int vHeight = getMeasuredHeight();
        // Half the stroke is inset on every side so the round caps stay inside the view.
        final float offset = strokeWidth / 2.0f;
        // With height 100 and stroke 10, position 0 puts the tip at 5 and the ends at 95, pointing
        // up. Position 1 gives the reverse, pointing down. Position 0.5 draws a flat line at 50.
        final float tipY = offset + position * (vHeight - strokeWidth);
        final float y1 = vHeight - tipY;
        // The path is reused across draws instead of being allocated in onDraw.
        path.reset();
        path.moveTo(offset, y1);
        path.lineTo(vWidth / 2.0f, tipY);
        path.lineTo(vWidth - offset, y1);
        canvas.drawPath(path, strokePaint);
    }

    /**
     *
     * Sets the arrow position, clamped between 0 and 1
     * @param p The position to set
     */
    public void setPosition(float p) {

        // Out-of-range values are clamped, so 1.5 draws as 1. invalidate schedules a redraw with
        // the new tip.
        position = Math.max(Math.min(p, 1.0f), 0.0f);
        invalidate();
    }

    /**
     * Sets the color of the line
     * @param strokeColor The ARGB color of the line
     */
    public void setStrokeColor(int strokeColor) {

        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    /**
     * Sets the width of the line
     * @param strokeWidth The stroke width
     */
    public void setStrokeWidth(float strokeWidth) {

        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }
}
