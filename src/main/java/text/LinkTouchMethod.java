/*
 * Passes a tap on to link handling only when it lands within the drawn text of a line, consuming
 * every other touch.
 */
package text;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            // Converts the touch from view coordinates to layout coordinates: padding is removed
            // and scroll added.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();

            // A height below the last line still maps to the last line, so the bounds check below
            // is needed.
            int line = layout.getLineForVertical((int) y);

            // only touches on the text itself reach the links
            if (x >= layout.getLineLeft(line)
                    && x <= layout.getLineRight(line)
                    && y >= layout.getLineTop(line)
                    && y <= layout.getLineBottom(line))
                return super.onTouchEvent(widget, buffer, event);
        }

        // Moves, misses and other actions are consumed without reaching super.
        return true;
    }
}
