/*
 * Takes ten radio buttons plus radioButton, four groups, two buttons and a table. It keeps the
 * groups, the buttons, the table and radioButton, while radioOne through radioTen are dropped
 * along with rootView.
 */
package app.binding;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;

public final class RadioViews {
    public final RadioGroup firstGroup;

    public final RadioButton firstRadio;

    public final RadioGroup secondGroup;

    public final RadioGroup thirdGroup;

    public final Button actionButton;

    public final RadioGroup fourthGroup;

    public final TableLayout table;

    public final Button submitButton;

    public RadioViews(TableLayout rootView, RadioButton radioOne, RadioButton radioTwo,
                      RadioButton radioThree, RadioGroup firstGroup, RadioButton radioButton,
                      RadioButton radioFour, RadioGroup secondGroup, RadioButton radioFive,
                      RadioButton radioSix, RadioButton radioSeven, RadioGroup thirdGroup,
                      Button firstButton, RadioButton radioEight, RadioButton radioNine,
                      RadioButton radioTen, RadioGroup fourthGroup, TableLayout table,
                      Button secondButton
    ) {
        this.firstGroup = firstGroup;
        // firstRadio is the radioButton argument, not radioOne.
        this.firstRadio = radioButton;
        this.secondGroup = secondGroup;
        this.thirdGroup = thirdGroup;
        // firstButton becomes actionButton and secondButton becomes submitButton.
        this.actionButton = firstButton;
        this.fourthGroup = fourthGroup;
        this.table = table;
        this.submitButton = secondButton;
    }
}
