package app.binding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public final class ButtonTableViews {
    public final Button firstButton;

    public final Button secondButton;

    public final TextView titleText;

    public final ImageView imageView;

    public final ImageButton imageButton;

    public final TableLayout table;

    public final LinearLayout container;

    /**
     * rootView is dropped, while table is a separate TableLayout that is kept. len becomes
     * firstButton, wid becomes secondButton, msg becomes titleText, and image becomes imageView.
     */
    public ButtonTableViews(TableLayout rootView, Button len, Button wid,
                            TextView msg, ImageView image,
                            ImageButton imageButton, TableLayout table,
                            LinearLayout container) {
        this.firstButton = len;
        this.secondButton = wid;
        this.titleText = msg;
        this.imageView = image;
        this.imageButton = imageButton;
        this.table = table;
        this.container = container;
    }
}
