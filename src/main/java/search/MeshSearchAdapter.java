/*
 * Shows mesh items in a list through a cursor adapter: swapData turns a list into a MatrixCursor,
 * and getView highlights the last query in each row. The description is shortened to the widest
 * Latin-name width seen so far, keeping the query in view when it lies in the middle or at the
 * end, and it is hidden when it equals the not-found text.
 */
package search;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.ralrorix.R;

import java.util.List;

public class MeshSearchAdapter extends SimpleCursorAdapter {

    public final Context context;
    public final String notFoundText;

    /**
     * Only grows: the widest content width of a Latin-name view seen in any row so far.
     */
    public int maxTextWidth;

    /**
     * Set by swapData from MeshManager.lastQuery and used for every highlight.
     */
    public String query;

    public final List<MeshItem> items;

    public ForegroundColorSpan highlightSpan;

    // doesnt implement ViewHolder ('Holder' implementations to "hold" which
    // views associate with which data item in an adapter -- poupar trabalho)
    public MeshSearchAdapter(Context context, int layout,
                             String[] from, int[] to, List<MeshItem> objects) {
        // The adapter starts with no cursor, so it shows no rows until swapData is called.
        super(context, layout, null, from, to, 0);

        this.context = context;
        notFoundText = context.getString(R.string.metadata_not_found);

        items = objects;

        TypedValue value = new TypedValue();

        // resolveAttribute follows references, so value.data holds the final highlight color.
        context.getTheme().resolveAttribute(R.attr.text_color_search_highlighting,
                value, true);

        highlightSpan = new ForegroundColorSpan(value.data);
    }

    public final void highlightMatch(View view, String original,
                                     String match, boolean useItalicizedStyle) {
        TextView target = (TextView) view;

        // Only the first match, ignoring case, is styled: "Femur" with match "em" gives start 1
        // and end 3.
        int start = original.toLowerCase().indexOf(match.toLowerCase());
        int end = (start + match.length());

        // With no match the text is set plain, which also clears spans left on a reused view.
        if (start >= 0) {
            SpannableString buffer = new SpannableString(original);

            // Bold-italic only when asked, otherwise bold.
            StyleSpan span = (useItalicizedStyle ? boldItalicSpan : boldSpan);

            buffer.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            buffer.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.setText(buffer);
        } else target.setText(original);
    }

    /**
     * Shows the given items as the adapter's rows, highlighting the query of the last search.
     * The cursor holds _id (the mesh id) and the columns that MainActivity's from binds: name,
     * Latin name and function.
     */
    public final void swapData(List<MeshItem> list) {
        query = MeshManager.lastQuery;

        // CursorAdapter needs the row id in a column named _id.
        String[] columns = {"_id", "bodyPartName", "bodyPartLatinName", "bodyPartFunction"};
        MatrixCursor cursor = new MatrixCursor(columns, list.size());
        for (MeshItem item : list) {
            cursor.addRow(new Object[]{item.index, item.name, item.latinName, item.function});
        }
        // changeCursor closes the previous cursor.
        changeCursor(cursor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView nameView = view.findViewById(android.R.id.title);
        TextView latinView = view.findViewById(android.R.id.text1);

        // Name and Latin name get plain bold highlighting.
        highlightMatch(nameView, nameView.getText().toString(), query, false);
        highlightMatch(latinView, latinView.getText().toString(), query, false);

        // A freshly inflated row is not measured yet, so it is measured at the list's width first.
        if (latinView.getMeasuredWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Measured width minus horizontal padding: 300 px with 16 px on each side gives 268.
        maxTextWidth = Math.max(maxTextWidth,
                (latinView.getMeasuredWidth() - (latinView.getPaddingLeft()
                        + latinView.getPaddingRight())));

        TextView descriptionView = view.findViewById(android.R.id.text2);
        String description = descriptionView.getText().toString();

        // Rows without a description drop the line entirely.
        if (description.equals(notFoundText)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);

            String queriedString = query;

            Rect bounds = new Rect();
            Paint p1 = new Paint();

            TextPaint p2 = descriptionView.getPaint();

            // First try: cut the description at the end to maxTextWidth.
            String ellipsis = TextUtils.ellipsize(description,
                    p2, maxTextWidth, TextUtils.TruncateAt.END).toString();
            // p1 takes only the text size from the view's paint, not its typeface.
            p1.setTextSize(descriptionView.getTextSize());

            p1.getTextBounds(ellipsis, 0, ellipsis.length(), bounds);

            // The ink width of the end-cut text becomes the limit for every later measurement.
            float maxWidth = bounds.width();
            boolean fits = p1.measureText(description)
                    <= maxWidth;

            if (!fits) {
                String desc = description.toLowerCase();
                String query = queriedString.toLowerCase();

                // A query at the start, or one not found, keeps the end-cut text below.
                if (!desc.startsWith(query) && desc.contains(query)) {
                    // A query at the end is kept visible by cutting the front instead.
                    if (desc.endsWith(query)) {
                        description = TextUtils.ellipsize(description, p2,
                                maxWidth, TextUtils.TruncateAt.START).toString();
                    } else {
                        ellipsis = ("\u2026" + queriedString + "\u2026");

                        // When even "…query…" is too wide it is used unshortened.
                        boolean keepOnEllipsizing = (p2.measureText(ellipsis) > maxWidth);

                        if (keepOnEllipsizing) {
                            description = ellipsis;
                        } else {
                            // widen the match by one character on each side
                            // for as long as the result still fits
                            String stringBuilderText = "\u2026" + queriedString + "\u2026";
                            final StringBuilder buffer = new StringBuilder(stringBuilderText);

                            String previousString = queriedString;
                            String expanded = queriedString;

                            boolean beforeThisFlag = false, afterThisFlag = false;

                            float measurement = p2.measureText(stringBuilderText);

                            // Each pass takes one more character after the match, then one before,
                            // and stops when the text no longer fits or both ends of the
                            // description are reached. With "the lower leg bone" and query "leg",
                            // the first pass gives "leg " then " leg ", shown as "… leg …".
                            while (measurement <= maxWidth && !(beforeThisFlag && afterThisFlag)) {
                                String afterThis = expanded;

                                if (!afterThisFlag) {
                                    // indexOf finds the first occurrence ignoring case, so the
                                    // window grows around the earliest match.
                                    int diff = description.toLowerCase().indexOf(expanded.toLowerCase());
                                    int end = diff + expanded.length() + 1;

                                    // Reaching the end of the description stops growth on the
                                    // right and drops the trailing ellipsis.
                                    if (end <= description.length()) {
                                        afterThis = description.substring(diff, end);
                                    } else {
                                        afterThisFlag = true;
                                    }
                                }

                                String beforeThis = afterThis;

                                if (!beforeThisFlag) {
                                    int diff = (description.toLowerCase().indexOf(
                                            afterThis.toLowerCase()) - 1);

                                    // A window at index 0 stops growth on the left and drops the
                                    // leading ellipsis.
                                    if (diff >= 0) {
                                        beforeThis = description.substring(diff,
                                                diff + afterThis.length() + 1);
                                    } else {
                                        beforeThisFlag = true;
                                    }
                                }

                                expanded = beforeThis;
                                // previousString keeps the last text that fit, used when this pass
                                // overflows.
                                previousString = buffer.toString();

                                buffer.setLength(0);

                                if (!beforeThisFlag) {
                                    buffer.append("\u2026");
                                }

                                buffer.append(expanded);

                                if (!afterThisFlag) {
                                    buffer.append("\u2026");
                                }

                                measurement = p2.measureText(buffer.toString());
                            }
                            // The whole description is used when it fits.
                            description = (measurement <= maxWidth) ? buffer.toString() : previousString;
                        }
                    }
                } else {
                    description = ellipsis;
                }
            }
            // The description, in whatever form was chosen, gets the same bold highlight as the
            // name.
            highlightMatch(descriptionView, description, query, false);
        }
        return view;
    }

    /**
     * Shared by every row and every adapter.
     */
    public static final StyleSpan boldSpan, boldItalicSpan;

    static {
        boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        boldItalicSpan = new StyleSpan(android.graphics.Typeface.BOLD_ITALIC);
    }
}
