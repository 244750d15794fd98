/*
 * Stores a ConstraintLayout root with one button and one text view.
 */
package app.binding;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ConstraintButtonViews {
    public final ConstraintLayout rootView;

    public final Button actionButton;

    public final TextView messageText;

    public ConstraintButtonViews(ConstraintLayout rootView, Button action, TextView mess) {
        this.rootView = rootView;
        // action becomes actionButton and mess becomes messageText.
        this.actionButton = action;
        this.messageText = mess;
    }
}
