/*
 * Keeps the buttons, radio group, table and progress views of a table layout as final fields and
 * does no work beyond storing them.
 */
package app.binding;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

public final class ButtonGroupViews {
    public final Button firstButton;

    public final RadioGroup radioGroup;

    public final Button secondButton;

    public final Button thirdButton;

    public final TableLayout table;

    public final ProgressBar progressBar;

    public final TextView progressText;

    /**
     * rootView is dropped. src becomes firstButton, length becomes secondButton, kind becomes
     * thirdButton, segment becomes table, and mess becomes progressText.
     */
    public ButtonGroupViews(TableLayout rootView, Button src, RadioGroup radioGroup,
                            Button length, Button kind, TableLayout segment,
                            ProgressBar progressBar, TextView mess
    ) {
        this.firstButton = src;
        // radioGroup and progressBar keep their parameter names, and the three buttons are stored
        // in the order src, length, kind.
        this.radioGroup = radioGroup;
        this.secondButton = length;
        this.thirdButton = kind;
        this.table = segment;
        this.progressBar = progressBar;
        this.progressText = mess;
    }
}
