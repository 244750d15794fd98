/*
 * Makes numbered ranges of a text clickable: setLinks places one LinkSpan per valid range and
 * installs LinkTouchMethod, and a click passes the range's id to the listener. Underlining is
 * chosen per call.
 */
package text;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class LinkSpan extends ClickableSpan {

    public final OnLinkClickListener listener;

    public final boolean underline;
    public final int linkId;

    public interface OnLinkClickListener {
        void onLinkClick(int spanId);
    }

    public static void setLinks(TextView textView, String text, List<SpanRange> ranges, boolean underline, OnLinkClickListener listener) {
        int length = text.length();

        SpannableString spannable = SpannableString.valueOf(text);

        for (final SpanRange range : ranges) {
            int start = range.start;
            int end = start + range.length;

            // Ranges outside the text are skipped: with length 10, start 6 and length 5 end at 11
            // and get no span.
            if (start >= 0 && end <= length) {
                LinkSpan span = new LinkSpan(underline, listener, range.id);
                spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        textView.setText(spannable);

        // Clicks on a ClickableSpan need a link movement method; an existing LinkTouchMethod is
        // kept rather than replaced.
        if (!(textView.getMovementMethod() instanceof LinkTouchMethod)) {
            textView.setMovementMethod(new LinkTouchMethod());
        }
    }

    public LinkSpan(boolean underline, OnLinkClickListener listener, int spanId) {
        this.underline = underline;
        this.linkId = spanId;

        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes the link inert.
        if (this.listener != null) {
            this.listener.onLinkClick(linkId);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        // Overrides the underline that super sets, keeping its link color.
        tp.setUnderlineText(underline);
    }
}
