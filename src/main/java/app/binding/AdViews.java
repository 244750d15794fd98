/*
 * Holds the views of an ad-and-details table layout as final fields, so callers reach them without
 * lookups; the root TableLayout is accepted but not kept.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public final class AdViews {
    public final AdView adsView;

    public final FrameLayout boneAdsViewPlaceholder;

    public final TextView fmaTextView;

    public final ImageButton focusBoneButton;

    public final TextView latinNameTextView;

    public final TextView meshTextView;

    public final TableLayout boneTable;

    public final TextView moreInformationTextView;

    public final TextView nameTextView;

    public final TextView taTextView;

    public final TableRow tableRowBoneAds;

    public final TextView whyAdsTextView;

    /**
     * Mapping: frame becomes adsView, adsWrap becomes boneAdsViewPlaceholder, muscleName becomes
     * fmaTextView, adsClose becomes focusBoneButton, containerLayout becomes tableRowBoneAds, and
     * label becomes whyAdsTextView.
     */
    public AdViews(TableLayout rootView, AdView frame,
                   FrameLayout adsWrap, TextView muscleName,
                   ImageButton adsClose, TextView labelOne,
                   TextView labelTwo, TableLayout input,
                   TextView valueOne, TextView valueTwo, TextView valueThree,
                   TableRow containerLayout, TextView label) {
        this.adsView = frame;
        this.boneAdsViewPlaceholder = adsWrap;
        this.fmaTextView = muscleName;
        this.focusBoneButton = adsClose;
        // labelOne becomes latinNameTextView, labelTwo becomes meshTextView, and input becomes
        // boneTable. The three value views fill moreInformationTextView, nameTextView and
        // taTextView, in that order.
        this.latinNameTextView = labelOne;
        this.meshTextView = labelTwo;
        this.boneTable = input;
        this.moreInformationTextView = valueOne;
        this.nameTextView = valueTwo;
        this.taTextView = valueThree;
        this.tableRowBoneAds = containerLayout;
        this.whyAdsTextView = label;
    }
}
