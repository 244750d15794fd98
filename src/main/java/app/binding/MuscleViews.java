/*
 * Groups the views of the muscle section as public final fields, each set once by the constructor,
 * so code that fills in a muscle's details reaches them without further lookups. The antagonist,
 * artery, insertion, nerve and origin text views each come with a matching caption TextView. There
 * are two parallel ad slots, each made of an AdView, a FrameLayout placeholder, a TableRow and a
 * TextView, numbered 1 or 2. The constructor receives the root TableLayout but keeps only the
 * views passed after it.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

/**
 * Views of the muscle section of the metadata layout. Like {@link AdViews}, the TableLayout passed
 * as rootView is not stored.
 */
public final class MuscleViews {
    /**
     * adsView1 and adsView2 belong with the placeholder, table row and whyAds text view of the
     * same number, so keep the numbers matched when changing one slot.
     */
    public final AdView adsView1;

    public final AdView adsView2;

    public final TextView antagonistCaptionTextView;

    public final TextView antagonistTextView;

    public final TextView arteryCaptionTextView;

    public final TextView arteryTextView;

    public final TextView fmaTextView;

    public final ImageButton focusMuscleButton;

    public final TextView functionTextView;

    public final TextView insertionCaptionTextView;

    public final TextView insertionTextView;

    public final TextView latinNameTextView;

    /**
     * muscleTable is a field of its own, separate from the constructor's rootView TableLayout,
     * which is not kept.
     */
    public final TableLayout muscleTable;

    public final TextView moreInformationTextView;

    public final FrameLayout muscleAdsViewPlaceholder1;

    public final FrameLayout muscleAdsViewPlaceholder2;

    public final TextView nameTextView;

    public final TextView nerveCaptionTextView;

    public final TextView nerveTextView;

    public final TextView originCaptionTextView;

    public final TextView originTextView;

    public final TextView taTextView;

    public final TableRow tableRowMuscleAds1;

    public final TableRow tableRowMuscleAds2;

    public final TextView whyAdsTextView1;

    public final TextView whyAdsTextView2;

    /**
     * Many parameters share the TextView type, so arguments given in the wrong order still compile
     * and land in the wrong fields. The order is mostly alphabetical but not fully: muscleTable
     * comes before moreInformationTextView.
     */
    public MuscleViews(TableLayout rootView, AdView adsView1, AdView adsView2,
                       TextView antagonistCaptionTextView, TextView antagonistTextView,
                       TextView arteryCaptionTextView, TextView arteryTextView,
                       TextView fmaTextView, ImageButton focusMuscleButton,
                       TextView functionTextView, TextView insertionCaptionTextView,
                       TextView insertionTextView, TextView latinNameTextView,
                       TableLayout muscleTable, TextView moreInformationTextView,
                       FrameLayout muscleAdsViewPlaceholder1, FrameLayout muscleAdsViewPlaceholder2,
                       TextView nameTextView, TextView nerveCaptionTextView, TextView nerveTextView,
                       TextView originCaptionTextView, TextView originTextView,
                       TextView taTextView, TableRow tableRowMuscleAds1,
                       TableRow tableRowMuscleAds2, TextView whyAdsTextView1,
                       TextView whyAdsTextView2) {
        // No argument is checked, so a null view is stored as it is and only fails when code later
        // calls a method on that field.
        this.adsView1 = adsView1;
        this.adsView2 = adsView2;
        this.antagonistCaptionTextView = antagonistCaptionTextView;
        this.antagonistTextView = antagonistTextView;
        this.arteryCaptionTextView = arteryCaptionTextView;
        this.arteryTextView = arteryTextView;
        this.fmaTextView = fmaTextView;
        this.focusMuscleButton = focusMuscleButton;
        this.functionTextView = functionTextView;
        this.insertionCaptionTextView = insertionCaptionTextView;
        this.insertionTextView = insertionTextView;
        this.latinNameTextView = latinNameTextView;
        this.muscleTable = muscleTable;
        this.moreInformationTextView = moreInformationTextView;
        this.muscleAdsViewPlaceholder1 = muscleAdsViewPlaceholder1;
        this.muscleAdsViewPlaceholder2 = muscleAdsViewPlaceholder2;
        this.nameTextView = nameTextView;
        this.nerveCaptionTextView = nerveCaptionTextView;
        this.nerveTextView = nerveTextView;
        this.originCaptionTextView = originCaptionTextView;
        this.originTextView = originTextView;
        this.taTextView = taTextView;
        this.tableRowMuscleAds1 = tableRowMuscleAds1;
        this.tableRowMuscleAds2 = tableRowMuscleAds2;
        this.whyAdsTextView1 = whyAdsTextView1;
        this.whyAdsTextView2 = whyAdsTextView2;
    }
}
