package app.binding;

import android.widget.TextView;

public final class TextViews {
    public final TextView noneTextView;

    /**
     * rootView is dropped; only labelText is kept, as noneTextView.
     */
    public TextViews(TextView rootView, TextView labelText) {
        this.noneTextView = labelText;
    }
}
