package app.binding;

import android.widget.TextView;

public final class TextViews {
    public final TextView labelText;

    /**
     * rootView is dropped; only labelText is kept.
     */
    public TextViews(TextView rootView, TextView labelText) {
        this.labelText = labelText;
    }
}
