/*
 * Draws a wheel-style number picker: seven values sit on a rotating drum, and dragging, flinging
 * or tapping turns it. Vertical pixel movement passes through scrollBy into setWheelRotationAngle.
 * That method adds to angleOffset and shifts the displayedValues window one row each time the
 * offset passes half a row, notifying listeners. computeScroll drives three motions one at a time:
 * the tap animation (flingDecelerator), the snap back to rest (snapAnimator) and the Scroller
 * fling. Values wrap around between minimumValue and maximumValue. updateDimensions sizes the view
 * from the text, and onLayout places the dividers and tap boundaries.
 */
package app.ralrorix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import app.attrs.AttrIds;

import java.util.ArrayList;

public class NumberPicker extends View {

  public class FlingState {
    public boolean isFlinging;
    public int lastScrollY;
  }

  public class VelocityHolder {
    public VelocityTracker tracker;
  }

  /**
   * Spreads a rotation of totalDelta over time using DECELERATE_INTERPOLATOR, feeding each frame's
   * increment to setWheelRotationAngle. The duration in seconds is |delta| / scale, so with scale
   * PI a one-row turn of PI/8 takes 0.125 s.
   */
  public class WheelAnimator {

    public final float scale;

    public long startTime;

    public float totalDelta;

    public float appliedDelta;

    public float duration;

    public boolean running;

    public WheelAnimator(float scale) {
      this.scale = scale;
    }

    /**
     * Returns false without starting if already running or if delta is zero; callers use this
     * result to decide whether to redraw.
     */
    public boolean start(float delta) {
      if (running || delta == 0) {
        return false;
      }
      running = true;
      startTime = AnimationUtils.currentAnimationTimeMillis();
      totalDelta = delta;
      appliedDelta = 0;
      duration = Math.abs(delta / scale);
      return true;
    }

    /**
     * Returns true while running, including the call that finishes it, so computeScroll asks for
     * one more frame.
     */
    public boolean update() {
      if (!running) {
        return false;
      }
      float time = (float) (AnimationUtils.currentAnimationTimeMillis() - startTime) / 1000;
      time = Math.min(time, duration); // bound the time within the duration
      if (time < duration) {
        float delta = totalDelta * DECELERATE_INTERPOLATOR.getInterpolation(time / duration);
        // Only the difference from the previous frame is applied, so the increments add up to the
        // interpolated total.
        float partialDelta = delta - appliedDelta;
        appliedDelta = delta;
        setWheelRotationAngle(partialDelta);
      } else {
        // On finishing, angleOffset is set to zero directly rather than applying the last
        // increment.
        angleOffset = 0;
        running = false;
      }
      return true;
    }
  }

  /**
   * Interface to listen for changes of the current value.
   */
  public interface OnValueChangeListener {

    /**
     * Called upon a change of the current value.
     *
     * @param picker The NumberPicker associated with this listener.
     * @param oldVal The previous value.
     * @param newVal The new value.
     */
    public void onValueChange(NumberPicker picker, int oldVal, int newVal);
  }

  /**
   * Each NumberPicker has its own paints. Its constructor sets their colour, size and stroke.
   */
  public final Paint textPaint;

  public final Paint linePaint;

  public static final DecelerateInterpolator DECELERATE_INTERPOLATOR;

  static {
    DECELERATE_INTERPOLATOR = new DecelerateInterpolator(2.5f);
  }

  {
    // text
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextAlign(Paint.Align.CENTER);
    // lines
    linePaint = new Paint();
    linePaint.setStrokeCap(Paint.Cap.BUTT);
  }

  /**
   * The tracker is obtained on the first touch event and recycled on ACTION_UP or ACTION_CANCEL.
   */
  public final VelocityHolder velocity;

  /**
   * Scale PI: turns quickly by whole rows after a tap.
   */
  public final WheelAnimator flingDecelerator;

  /**
   * Scale PI/10: slower. It returns the wheel to zero offset; half a row (PI/16) takes 0.625 s.
   */
  public final WheelAnimator snapAnimator;

  public Scroller scroller;

  public int solidColor;

  public int textColor;

  public int lineColor;

  public int textSize;

  public int lineWidth;

  public int minimumValue;

  public int maximumValue;

  public int value;

  public int minFlingVelocity;

  public int maxFlingVelocity;

  /**
   * Rotation of the centre row from rest, in radians. setWheelRotationAngle keeps it within
   * ±PI/16.
   */
  public float angleOffset;

  public float centerX;

  public float centerY;

  public float radius;

  public float dividerTop;

  public float dividerBottom;

  public float lastTouchY;

  public final FlingState flingState;

  public int viewWidth;

  public final ArrayList<OnValueChangeListener> listeners;

  /**
   * The seven visible values, top to bottom; index 3 always holds the current value.
   */
  public final int displayedValues[];

  /**
   * Bottom y of each row in ascending order, used to find which row a tap hit; the last entry is
   * the view height.
   */
  public final int dividerPositions[];

  public int viewHeight;

  public NumberPicker(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    // Prepare the members.
    listeners = new ArrayList<OnValueChangeListener>();
    velocity = new VelocityHolder();
    flingState = new FlingState();
    flingDecelerator = new WheelAnimator((float) (Math.PI));
    snapAnimator = new WheelAnimator((float) (Math.PI / 10));
    displayedValues = new int[7];
    dividerPositions = new int[7];
    // Initialize default values.
    solidColor = 0;
    textColor = 0xFF000000;
    lineColor = 0xFF000000;
    textSize = 16;
    lineWidth = 1;
    minimumValue = 0;
    maximumValue = 100;
    angleOffset = 0;
    // Load attributes.
    if (context != null && attrs != null) {
      final TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.numberPicker);
      try {
        solidColor = array.getColor(0, solidColor);
        textColor = array.getColor(5, textColor);
        lineColor = array.getColor(3, lineColor);
        textSize = array.getDimensionPixelSize(6, textSize);
        lineWidth = array.getDimensionPixelSize(4, lineWidth);
        // The minimum is set before the maximum. Each setter clamps value and rebuilds the window
        // and dimensions.
        setMinimumValue(array.getInt(2, minimumValue));
        setMaximumValue(array.getInt(1, maximumValue));
      } finally {
        array.recycle();
      }
    }
    // Prepare the scroller.
    scroller = new Scroller(context, null, true);
    final ViewConfiguration configuration = ViewConfiguration.get(context);
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    // Dividing by 8 lowers the speed cap, which limits how far one fling spins the wheel.
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 8;
    // Apply paint properties
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    linePaint.setColor(lineColor);
    linePaint.setStrokeWidth(lineWidth);
    // Gives onMeasure its viewHeight and viewWidth.
    updateDimensions();
    updateDisplayedValues();
  }

  /**
   * Rotates the wheel by some angle.
   * 
   * @param delta the change
   */
  private void setWheelRotationAngle(float delta) {
    angleOffset += delta;
    // update current value
    int oldValue = value;
    // Each row spans PI/8, so passing +PI/16 moves to the next row. For example, an offset of 0.25
    // becomes 0.25 - 0.393 = -0.143, and the window shifts up so the current value becomes the old
    // value plus one, wrapped.
    while (angleOffset > (float) (Math.PI / 16)) {
      angleOffset -= (float) (Math.PI / 8);
      System.arraycopy(displayedValues, 1, displayedValues, 0, displayedValues.length - 1);
      displayedValues[displayedValues.length - 1] = wrapValue(displayedValues[displayedValues.length - 1] + 1);
      setValueInternal(displayedValues[3]);
      int newValue = value;
      OnValueChangeListener[] callbacks = getCallbacks();
      for (OnValueChangeListener listener : callbacks) {
        // oldValue is captured before the loops, so a move of several rows reports the same old
        // value in every callback.
        listener.onValueChange(this, oldValue, newValue);
      }
    }
    // The mirror case: the window shifts down and the current value drops by one, wrapped.
    while (angleOffset < -(float) (Math.PI / 16)) {
      angleOffset += (float) (Math.PI / 8);
      System.arraycopy(displayedValues, 0, displayedValues, 1, displayedValues.length - 1);
      displayedValues[0] = wrapValue(displayedValues[0] - 1);
      setValueInternal(displayedValues[3]);
      int newValue = value;
      OnValueChangeListener[] callbacks = getCallbacks();
      for (OnValueChangeListener listener : callbacks) {
        listener.onValueChange(this, oldValue, newValue);
      }
    }
    invalidate();
  }

  /**
   * Called by the system to process scroller computation. Makes the animation continue to be
   * played.
   */
  @Override
  public void computeScroll() {
    // Short-circuit: snapAnimator advances only when flingDecelerator is idle, and the Scroller is
    // read only when neither animator is running.
    boolean incomplete = (flingDecelerator.update() || snapAnimator.update());
    if (!incomplete && flingState.isFlinging) {
      incomplete = scroller.computeScrollOffset();
      if (incomplete) {
        int currY = scroller.getCurrY();
        // The change in scroller position is passed to scrollBy, so fling distance turns into
        // rotation exactly as a drag would.
        scrollBy(0, flingState.lastScrollY - currY);
        flingState.lastScrollY = currY;
      } else {
        flingState.isFlinging = false;
        // When the fling ends, snap the wheel back to rest. If the offset is already zero, start
        // returns false and redrawing stops.
        incomplete |= snapAnimator.start(-angleOffset);
      }
    }
    if (incomplete) {
      invalidate();
    }
  }

  /**
   * Computes the wheel geometry, the divider lines and the row boundaries when the layout changes.
   */
  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (changed) {
      final int width = getWidth();
      final int height = getHeight();
      centerX = width / 2.0F;
      centerY = height / 2.0F;
      // Vertical extent of the centre row on the drum; the two divider lines are placed
      // symmetrically around it.
      int cos = (int)(centerY * Math.sin((float) (Math.PI / 8)));
      dividerTop = (height - cos) / 2.0F;
      dividerBottom = height - dividerTop;
      setVerticalFadingEdgeEnabled(true);
      setFadingEdgeLength(getHeight() >> 1);
      int centerY = (int)this.centerY;
      for (int i = 3; i > 0; --i) {
        // Row edges lie at angles PI/16, 3PI/16 and 5PI/16 from the centre. Iterations i = 3, 2, 1
        // fill indices 2/3, 1/4 and 0/5 as centreY ± d.
        int d = (int)(centerY * Math.sin((3 - i) * (float) (Math.PI / 8) + (float) (Math.PI / 16)));
        dividerPositions[i - 1] = centerY - d;
        dividerPositions[dividerPositions.length - 1 - i] = centerY + d;
      }
      dividerPositions[dividerPositions.length - 1] = getHeight();
    }
  }

  /**
   * Handles onTouch events. Implements the wheel behavior when the user gestures on the wheel.
   * 
   * @param event the motion event
   * @return <tt>true</tt> to indicate that the event has been consumed, <tt>false</tt> to indicate
   *         that further processing should continue.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    if (velocity.tracker == null) {
      velocity.tracker = VelocityTracker.obtain();
    }
    velocity.tracker.addMovement(event);
    float y = event.getY();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // A touch-down stops any fling or snap, so the finger takes over the wheel. A running
        // flingDecelerator is not stopped.
        flingState.isFlinging = false;
        scroller.forceFinished(true);
        snapAnimator.running = false;
        lastTouchY = y;
        break;
      case MotionEvent.ACTION_MOVE:
        // The drag distance since the previous event; lastTouchY is updated after every event at
        // the end of this method.
        scrollBy(0, (int)(lastTouchY - y));
        break;
      case MotionEvent.ACTION_UP:
        boolean handled = false;
        // Attempt to start a fling.
        VelocityTracker velocityTracker = velocity.tracker;
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int yVelocity = (int)velocityTracker.getYVelocity();
        if (!flingState.isFlinging && Math.abs(yVelocity) > minFlingVelocity) {
          flingState.isFlinging = true;
          // Fling range is 0 to Integer.MAX_VALUE. Starting at the end opposite the motion leaves
          // the scroller room to travel; a downward fling (positive velocity) starts at 0.
          int initialY = yVelocity > 0 ? 0 : Integer.MAX_VALUE;
          scroller.fling(0, initialY, 0, yVelocity, 0, 0, 0, Integer.MAX_VALUE);
          flingState.lastScrollY = scroller.getStartY();
          handled = true;
        }
        // A fling or a snap redraws the wheel; otherwise a tap rotates to the touched row.
        if (handled || snapAnimator.start(-angleOffset)) {
          invalidate();
          performClick();
          handled = true;
        }
        if (!handled) {
          int position = 0;
          for (int i = 0; i < dividerPositions.length; ++i) {
            // Maps the tap to a row offset from -3 to 3. A tap in row 5 gives +2, a turn of 2·PI/8
            // that advances two values. Below the last boundary, position stays 0 and start
            // refuses the zero turn.
            if ((int) y < dividerPositions[i]) {
              position = i - 3;
              break;
            }
          }
          float delta = position * (float) (Math.PI / 8);
          if (flingDecelerator.start(delta)) {
            invalidate();
            performClick();
            handled = true;
          }
        }
        velocity.tracker.recycle();
        velocity.tracker = null;
        break;
      case MotionEvent.ACTION_CANCEL:
        // The tracker was obtained at the top of this method, so it is not null here.
        velocity.tracker.recycle();
        velocity.tracker = null;
        break;
    }
    lastTouchY = y;
    return true;
  }

  /**
   * {@inheritDoc} Converts the scrolled length to some angle and rotates the wheel by it.
   */
  @Override
  public void scrollBy(int x, int y) {
    int distance = getHeight();
    float length = y;
    // The full view height maps to PI radians; with a 400 px view, 50 px turns one row (PI/8).
    setWheelRotationAngle((float)(Math.PI / distance * length));
  }

  /** Gets a copy of the callbacks. */
  private OnValueChangeListener[] getCallbacks() {
    // Returns a snapshot taken under the lock, so a callback can add listeners without disturbing
    // the iteration.
    synchronized (listeners) {
      OnValueChangeListener[] callbacks = new OnValueChangeListener[listeners.size()];
      listeners.toArray(callbacks);
      return callbacks;
    }
  }

  private int getMaximumDigitCount() {
    // Counts the decimal digits of maximumValue; zero or a negative maximum gives 0 digits.
    int max = maximumValue;
    int digits = 0;
    while (max > 0) {
      max /= 10;
      ++digits;
    }
    return digits;
  }

  /**
   * Measures the glyph bounds of each digit and returns the widest one.
   */
  private int getWidestDigit() {
    int widest = Integer.MIN_VALUE;
    float widestWidth = Float.MIN_VALUE;
    Rect bounds = new Rect();
    for (int digit = 0; digit <= 9; ++digit) {
      textPaint.getTextBounds(Integer.toString(digit), 0, 1, bounds);
      float width = bounds.width();
      if (width > widestWidth) {
        widestWidth = width;
        widest = digit;
      }
    }
    return widest;
  }

  /**
   * Repeats the widest digit once per digit of the maximum, e.g. "888" for maximum 100 when 8 is
   * widest, to size the view for any value.
   */
  private String getWidestPossibleValue() {
    StringBuilder builder = new StringBuilder();
    int digits = getMaximumDigitCount();
    int widest = getWidestDigit();
    for (int i = 0; i < digits; ++i) {
      builder.append(widest);
    }
    return builder.toString();
  }

  /**
   * Sets the current value of this NumberPicker.
   *
   * @param value The new value of this NumberPicker.
   */
  private void setValueInternal(int value) {
    // The raw argument is compared before wrapping, and listeners are not called here; only
    // rotation notifies them.
    if (this.value != value) {
      this.value = wrapValue(value);
      updateDisplayedValues();
    }
  }

  /**
   * Add callback for value change.
   */
  public void addOnValueChangeListener(OnValueChangeListener listener) {
    synchronized (listeners) {
      // Adding a listener that is already registered does nothing.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  public final void updateDimensions() {
    String widest = getWidestPossibleValue();
    Rect bounds = new Rect();
    textPaint.getTextBounds(widest, 0, widest.length(), bounds);
    // Half the text height becomes the drum's radius for glyphs. centreY is chosen so half a row
    // (PI/16) spans radius + 10 px; a radius of 8 gives about 92.3 and viewHeight 184.
    float textHeight = bounds.height() / 2f;
    radius = textHeight;
    centerY = (radius + 10) / (float) Math.sin((float) (Math.PI / 16));
    viewHeight = (int)(centerY * 2);
    viewWidth = bounds.width() + 10;
  }

  public final void updateDisplayedValues() {
    for (int i = 0; i < displayedValues.length; ++i) {
      // Fills value-3 through value+3, each wrapped into range.
      displayedValues[i] = wrapValue(i - 3 + value);
    }
  }

  public final int wrapValue(int value) {
    if (value > maximumValue) {
      // Wraps cyclically over n = max - min + 1 values. With 0..100, 103 becomes 0 + 2 % 101 = 2
      // and -1 becomes 100 - 0 = 100; the modulo handles values several ranges away.
      return minimumValue + (value - maximumValue - 1) % (maximumValue - minimumValue + 1);
    } else if (value < minimumValue) {
      return maximumValue - (minimumValue - value - 1) % (maximumValue - minimumValue + 1);
    }
    return value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public float getBottomFadingEdgeStrength() {
    return 0.9f;
  }

  public int getMaximumValue() {
    return maximumValue;
  }

  public int getMinimumValue() {
    return minimumValue;
  }

  @Override
  public int getSolidColor() {
    return solidColor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public float getTopFadingEdgeStrength() {
    return 0.9f;
  }

  public int getValue() {
    return value;
  }

  @Override
  public void onDraw(Canvas canvas) {
    for (int i = 0; i < displayedValues.length; ++i) {
      String text = Integer.toString(displayedValues[i]);
      // Row i sits at angle (3-i)·PI/8 plus the offset. The sine places it vertically on the drum,
      // and the cosine squashes its height toward the edges.
      double angle = (3 - i) * (float) (Math.PI / 8) + angleOffset;
      float dy = (float)Math.cos(angle) * radius;
      float sy = (float)Math.sin(angle);
      float scaleY = dy / radius;
      canvas.save();
      canvas.scale(1, scaleY);
      // Dividing y by scaleY cancels the canvas scaling. At rest, row 3 has its baseline radius
      // below the centre, so its text appears centred.
      canvas.drawText(text, centerX, (centerY - sy * centerY + dy) / scaleY, textPaint);
      canvas.restore();
    }
    canvas.drawLine(0, dividerTop, getWidth(), dividerTop, linePaint);
    canvas.drawLine(0, dividerBottom, getWidth(), dividerBottom, linePaint);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Uses the sizes from updateDimensions as preferred sizes within the parent's constraints.
    int height = resolveSize(viewHeight, heightMeasureSpec);
    int width = resolveSize(viewWidth, widthMeasureSpec);
    setMeasuredDimension(width, height);
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }

  /**
   * Sets the maximum value of this NumberPicker.
   *
   * @param maximumValue The maximum value of this NumberPicker.
   */
  public void setMaximumValue(int maximumValue) {
    if (this.maximumValue == maximumValue) {
      return;
    }
    this.maximumValue = maximumValue;
    // Only the value is clamped here; the displayed window below is rebuilt with wrapping.
    if (maximumValue < value) {
      value = maximumValue;
    }
    updateDisplayedValues();
    updateDimensions();
    invalidate();
  }

  /**
   * Sets the minimum value of this NumberPicker.
   *
   * @param minimumValue The minimum value of this NumberPicker.
   */
  public void setMinimumValue(int minimumValue) {
    if (this.minimumValue == minimumValue) {
      return;
    }
    this.minimumValue = minimumValue;
    if (minimumValue > value) {
      value = minimumValue;
    }
    updateDisplayedValues();
    updateDimensions();
    invalidate();
  }

  /**
   * Set the current value for the number picker.
   *
   * @param value the new value of the number picker
   */
  public void setValue(int value) {
    // Redraws even when the value is unchanged.
    setValueInternal(value);
    invalidate();
  }
}
