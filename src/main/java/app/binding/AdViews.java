package app.binding;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

/**
 * Has no root field; the TableLayout passed as rootView is not stored.
 */
public final class AdViews {
    public final AdView adView;

    public final FrameLayout adContainer;

    public final TextView titleText;

    public final ImageButton closeButton;

    public final TextView labelOne;

    public final TextView labelTwo;

    public final TableLayout inputTable;

    public final TextView valueOne;

    public final TextView valueTwo;

    public final TextView valueThree;

    public final TableRow row;

    public final TextView footerText;

    /**
     * Mapping: frame becomes adView, adsWrap becomes adContainer, muscleName becomes titleText,
     * adsClose becomes closeButton, containerLayout becomes row, and label becomes footerText.
     */
    public AdViews(TableLayout rootView, AdView frame,
                   FrameLayout adsWrap, TextView muscleName,
                   ImageButton adsClose, TextView labelOne,
                   TextView labelTwo, TableLayout input,
                   TextView valueOne, TextView valueTwo, TextView valueThree,
                   TableRow containerLayout, TextView label) {
        this.adView = frame;
        this.adContainer = adsWrap;
        this.titleText = muscleName;
        this.closeButton = adsClose;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.inputTable = input;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.row = containerLayout;
        this.footerText = label;
    }
}
