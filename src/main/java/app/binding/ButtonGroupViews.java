package app.binding;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

public final class ButtonGroupViews {
    public final Button sourceButton;

    public final RadioGroup radioGroup;

    public final Button lengthButton;

    public final Button kindButton;

    public final TableLayout segmentTable;

    public final ProgressBar progressBar;

    public final TextView statusText;

    /**
     * rootView is dropped. src becomes sourceButton, length becomes lengthButton, kind becomes
     * kindButton, segment becomes segmentTable, and mess becomes statusText.
     */
    public ButtonGroupViews(TableLayout rootView, Button src, RadioGroup radioGroup,
                            Button length, Button kind, TableLayout segment,
                            ProgressBar progressBar, TextView mess
    ) {
        this.sourceButton = src;
        this.radioGroup = radioGroup;
        this.lengthButton = length;
        this.kindButton = kind;
        this.segmentTable = segment;
        this.progressBar = progressBar;
        this.statusText = mess;
    }
}
