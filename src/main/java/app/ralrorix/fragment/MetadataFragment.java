/*
 * Shows anatomical metadata for the selected mesh in one of three panels: a bone table, a muscle
 * table, or a no-selection text. Every field is read from a string resource whose name is built
 * from the mesh id. onCreateView binds each required view into holder objects. onViewCreated
 * caches labels and link templates, wires click, ad and link handlers, then renders the id kept in
 * the selection view model. showMetadata stores the id, fills the matching panel, requests ads
 * when the collapsed flag and sheet state allow, and tells each registered activity callback to
 * refresh the title. The listener and callback lists are copied under their own locks before being
 * walked, and every entry is cast to MainActivity.
 */
package app.ralrorix.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ralrorix.R;
import app.ralrorix.activity.MainActivity;
import app.melraria.MuscleSelection;
import app.binding.AdViews;
import app.binding.FrameViews;
import app.binding.MuscleViews;
import app.binding.TextViews;
import app.ralrorix.callback.ActivityCallback;
import app.ralrorix.selection.SelectionViewModel;
import text.LinkSpan;
import text.SpanRange;
import app.ralrorix.view.MuscleView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields are public and set from outside (sheetState, collapsed, useLatinNames, the listener
 * lists), so showMetadata and loadAdIfNeeded read whatever values callers last assigned.
 */
public class MetadataFragment extends Fragment {

    /**
     * Has no methods. Every place that walks these listeners casts each one to MainActivity, so
     * anything registered must be a MainActivity or a ClassCastException follows.
     */
    public interface MetadataListener {
    }

    /**
     * Boundary between the two id ranges: ids from 0 up to and including this value show the bone
     * table, larger ids show the muscle table, and negative ids mean no selection.
     */
    public static final int endMeshId = MuscleView.getEndMeshId(0, 0);
    /**
     * Used to split origin, insertion, artery, nerve and antagonist texts into lines, so one entry
     * per line picks the singular caption and two or more pick the plural one.
     */
    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * One request is built once and reused for every loadAd call in loadAdIfNeeded.
     */
    final public AdRequest adRequest = new AdRequest.Builder().build();

    /**
     * Holds all views.
     */
    public FrameViews views;

    /**
     * Text to display when nothing is selected.
     */
    public String noSelectionTitle;

    /**
     * Text to display, when metadata was not found.
     */
    public String notFoundText;

    /**
     * Text to display for origin.
     */
    public String originLabel;

    /**
     * Text to display for origin - plural.
     */
    public String originPluralLabel;

    /**
     * Text text to display for insertion.
     */
    public String insertionLabel;

    /**
     * Text text to display for insertion - plural.
     */
    public String insertionPluralLabel;

    /**
     * Text to display for artery.
     */
    public String arteryLabel;

    /**
     * Text to display for artery - plural.
     */
    public String arteryPluralLabel;

    /**
     * Text to display for nerve.
     */
    public String nerveLabel;

    /**
     * Text to display for nerve - plural.
     */
    public String nervePluralLabel;

    /**
     * Text to display for antagonist.
     */
    public String antagonistLabel;

    /**
     * Text to display for antagonist - plural.
     */
    public String antagonistPluralLabel;

    /**
     * Template string for links to FMA numbers.
     */
    public String fmaLinkTemplate;

    /**
     * Template string for links to TA numbers.
     */
    public String taLinkTemplate;

    /**
     * Template string for link to mesh numbers.
     */
    public String meshLinkTemplate;

    /**
     * Text displayed with "<a .../>" to display more infos.
     */
    public String moreInfoLinkName;

    /**
     * State of the bottom sheet, as BottomSheetBehavior reports it.
     */
    public int sheetState;

    /**
     * Listeners to this fragment.
     */
    public final ArrayList<MetadataListener> metadataListeners = new ArrayList<>();

    /**
     * Activity callbacks to update the title bar.
     */
    public final ArrayList<ActivityCallback> activityCallbacks = new ArrayList<>();

    /**
     * Shared selection view model.
     */
    public SelectionViewModel viewModel;

    /**
     * Last metadata title.
     */
    public String title;

    /**
     * Flag, if the ad rows are collapsed because the ads are removed.
     */
    public boolean collapsed;

    /**
     * Flag is latin names should be used for header.
     */
    public boolean useLatinNames;

    /**
     * Package name of the application.
     */
    public String packageName;

    /**
     * Every lookup below is mandatory. A missing id throws at once, naming the resource, instead
     * of failing later at first use. The casts also require the bone and muscle include roots to
     * be TableLayouts, the none include root to be a TextView and the layout root to be a
     * FrameLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate views and bind to view holder
        View rootView = inflater.inflate(R.layout.metadata, container, false);

        // bone section
        View boneRoot = rootView.findViewById(R.id.bone_includes);
        // Searches start from the include root rather than the whole layout because both includes
        // reuse the same ids (fma_text_view, name_text_view and others), and a root-level search
        // could return the wrong section's view.
        if (boneRoot == null) {
            throw missingViewException(rootView, R.id.bone_includes);
        }
        AdView boneAdView = (AdView) boneRoot.findViewById(R.id.adsView);
        if (boneAdView == null) {
            throw missingViewException(boneRoot, R.id.adsView);
        }
        FrameLayout boneAdsPlaceholder = (FrameLayout) boneRoot.findViewById(R.id.bone_ads_view_placeholder);
        if (boneAdsPlaceholder == null) {
            throw missingViewException(boneRoot, R.id.bone_ads_view_placeholder);
        }
        TextView boneFmaTextView = (TextView) boneRoot.findViewById(R.id.fma_text_view);
        if (boneFmaTextView == null) {
            throw missingViewException(boneRoot, R.id.fma_text_view);
        }
        ImageButton focusBoneButton = (ImageButton) boneRoot.findViewById(R.id.focus_bone_button);
        if (focusBoneButton == null) {
            throw missingViewException(boneRoot, R.id.focus_bone_button);
        }
        TextView boneLatinNameTextView = (TextView) boneRoot.findViewById(R.id.latin_name_text_view);
        if (boneLatinNameTextView == null) {
            throw missingViewException(boneRoot, R.id.latin_name_text_view);
        }
        TextView meshTextView = (TextView) boneRoot.findViewById(R.id.mesh_text_view);
        if (meshTextView == null) {
            throw missingViewException(boneRoot, R.id.mesh_text_view);
        }
        // The include root itself is the bone table, so it is passed twice to AdViews: once as the
        // root and once as the table whose visibility showMetadata toggles.
        TableLayout boneTable = (TableLayout) boneRoot;
        TextView boneMoreInfoTextView = (TextView) boneRoot.findViewById(R.id.more_information_text_view);
        if (boneMoreInfoTextView == null) {
            throw missingViewException(boneRoot, R.id.more_information_text_view);
        }
        TextView boneNameTextView = (TextView) boneRoot.findViewById(R.id.name_text_view);
        if (boneNameTextView == null) {
            throw missingViewException(boneRoot, R.id.name_text_view);
        }
        TextView boneTaTextView = (TextView) boneRoot.findViewById(R.id.ta_text_view);
        if (boneTaTextView == null) {
            throw missingViewException(boneRoot, R.id.ta_text_view);
        }
        TableRow boneAdsRow = (TableRow) boneRoot.findViewById(R.id.table_row_bone_ads);
        if (boneAdsRow == null) {
            throw missingViewException(boneRoot, R.id.table_row_bone_ads);
        }
        TextView boneWhyAdsTextView = (TextView) boneRoot.findViewById(R.id.why_ads_text_view);
        if (boneWhyAdsTextView == null) {
            throw missingViewException(boneRoot, R.id.why_ads_text_view);
        }
        AdViews boneViews = new AdViews(boneTable, boneAdView, boneAdsPlaceholder, boneFmaTextView,
                focusBoneButton, boneLatinNameTextView, meshTextView, boneTable, boneMoreInfoTextView,
                boneNameTextView, boneTaTextView, boneAdsRow, boneWhyAdsTextView);

        // muscle section
        View muscleRoot = rootView.findViewById(R.id.muscle_includes);
        if (muscleRoot == null) {
            throw missingViewException(rootView, R.id.muscle_includes);
        }
        AdView muscleAdView1 = (AdView) muscleRoot.findViewById(R.id.adsView1);
        if (muscleAdView1 == null) {
            throw missingViewException(muscleRoot, R.id.adsView1);
        }
        AdView muscleAdView2 = (AdView) muscleRoot.findViewById(R.id.adsView2);
        if (muscleAdView2 == null) {
            throw missingViewException(muscleRoot, R.id.adsView2);
        }
        TextView antagonistCaptionTextView = (TextView) muscleRoot.findViewById(R.id.antagonist_caption_text_view);
        if (antagonistCaptionTextView == null) {
            throw missingViewException(muscleRoot, R.id.antagonist_caption_text_view);
        }
        TextView antagonistTextView = (TextView) muscleRoot.findViewById(R.id.antagonist_text_view);
        if (antagonistTextView == null) {
            throw missingViewException(muscleRoot, R.id.antagonist_text_view);
        }
        TextView arteryCaptionTextView = (TextView) muscleRoot.findViewById(R.id.artery_caption_text_view);
        if (arteryCaptionTextView == null) {
            throw missingViewException(muscleRoot, R.id.artery_caption_text_view);
        }
        TextView arteryTextView = (TextView) muscleRoot.findViewById(R.id.artery_text_view);
        if (arteryTextView == null) {
            throw missingViewException(muscleRoot, R.id.artery_text_view);
        }
        TextView muscleFmaTextView = (TextView) muscleRoot.findViewById(R.id.fma_text_view);
        if (muscleFmaTextView == null) {
            throw missingViewException(muscleRoot, R.id.fma_text_view);
        }
        ImageButton focusMuscleButton = (ImageButton) muscleRoot.findViewById(R.id.focus_muscle_button);
        if (focusMuscleButton == null) {
            throw missingViewException(muscleRoot, R.id.focus_muscle_button);
        }
        TextView functionTextView = (TextView) muscleRoot.findViewById(R.id.function_text_view);
        if (functionTextView == null) {
            throw missingViewException(muscleRoot, R.id.function_text_view);
        }
        TextView insertionCaptionTextView = (TextView) muscleRoot.findViewById(R.id.insertion_caption_text_view);
        if (insertionCaptionTextView == null) {
            throw missingViewException(muscleRoot, R.id.insertion_caption_text_view);
        }
        TextView insertionTextView = (TextView) muscleRoot.findViewById(R.id.insertion_text_view);
        if (insertionTextView == null) {
            throw missingViewException(muscleRoot, R.id.insertion_text_view);
        }
        TextView muscleLatinNameTextView = (TextView) muscleRoot.findViewById(R.id.latin_name_text_view);
        if (muscleLatinNameTextView == null) {
            throw missingViewException(muscleRoot, R.id.latin_name_text_view);
        }
        // As in the bone section, the include root doubles as the muscle table and is passed twice
        // to MuscleViews.
        TableLayout muscleTable = (TableLayout) muscleRoot;
        TextView muscleMoreInfoTextView = (TextView) muscleRoot.findViewById(R.id.more_information_text_view);
        if (muscleMoreInfoTextView == null) {
            throw missingViewException(muscleRoot, R.id.more_information_text_view);
        }
        FrameLayout muscleAdsPlaceholder1 = (FrameLayout) muscleRoot.findViewById(R.id.muscle_ads_view_placeholder1);
        if (muscleAdsPlaceholder1 == null) {
            throw missingViewException(muscleRoot, R.id.muscle_ads_view_placeholder1);
        }
        FrameLayout muscleAdsPlaceholder2 = (FrameLayout) muscleRoot.findViewById(R.id.muscle_ads_view_placeholder2);
        if (muscleAdsPlaceholder2 == null) {
            throw missingViewException(muscleRoot, R.id.muscle_ads_view_placeholder2);
        }
        TextView muscleNameTextView = (TextView) muscleRoot.findViewById(R.id.name_text_view);
        if (muscleNameTextView == null) {
            throw missingViewException(muscleRoot, R.id.name_text_view);
        }
        TextView nerveCaptionTextView = (TextView) muscleRoot.findViewById(R.id.nerve_caption_text_view);
        if (nerveCaptionTextView == null) {
            throw missingViewException(muscleRoot, R.id.nerve_caption_text_view);
        }
        TextView nerveTextView = (TextView) muscleRoot.findViewById(R.id.nerve_text_view);
        if (nerveTextView == null) {
            throw missingViewException(muscleRoot, R.id.nerve_text_view);
        }
        TextView originCaptionTextView = (TextView) muscleRoot.findViewById(R.id.origin_caption_text_view);
        if (originCaptionTextView == null) {
            throw missingViewException(muscleRoot, R.id.origin_caption_text_view);
        }
        TextView originTextView = (TextView) muscleRoot.findViewById(R.id.origin_text_view);
        if (originTextView == null) {
            throw missingViewException(muscleRoot, R.id.origin_text_view);
        }
        TextView muscleTaTextView = (TextView) muscleRoot.findViewById(R.id.ta_text_view);
        if (muscleTaTextView == null) {
            throw missingViewException(muscleRoot, R.id.ta_text_view);
        }
        TableRow muscleAdsRow1 = (TableRow) muscleRoot.findViewById(R.id.table_row_muscle_ads_1);
        if (muscleAdsRow1 == null) {
            throw missingViewException(muscleRoot, R.id.table_row_muscle_ads_1);
        }
        TableRow muscleAdsRow2 = (TableRow) muscleRoot.findViewById(R.id.table_row_muscle_ads_2);
        if (muscleAdsRow2 == null) {
            throw missingViewException(muscleRoot, R.id.table_row_muscle_ads_2);
        }
        TextView whyAdsTextView1 = (TextView) muscleRoot.findViewById(R.id.why_ads_text_view1);
        if (whyAdsTextView1 == null) {
            throw missingViewException(muscleRoot, R.id.why_ads_text_view1);
        }
        TextView whyAdsTextView2 = (TextView) muscleRoot.findViewById(R.id.why_ads_text_view2);
        if (whyAdsTextView2 == null) {
            throw missingViewException(muscleRoot, R.id.why_ads_text_view2);
        }
        MuscleViews muscleViews = new MuscleViews(muscleTable, muscleAdView1, muscleAdView2,
                antagonistCaptionTextView, antagonistTextView, arteryCaptionTextView, arteryTextView,
                muscleFmaTextView, focusMuscleButton, functionTextView, insertionCaptionTextView,
                insertionTextView, muscleLatinNameTextView, muscleTable, muscleMoreInfoTextView,
                muscleAdsPlaceholder1, muscleAdsPlaceholder2, muscleNameTextView, nerveCaptionTextView,
                nerveTextView, originCaptionTextView, originTextView, muscleTaTextView, muscleAdsRow1,
                muscleAdsRow2, whyAdsTextView1, whyAdsTextView2);

        // section shown without selection
        View noneRoot = rootView.findViewById(R.id.none_includes);
        if (noneRoot == null) {
            throw missingViewException(rootView, R.id.none_includes);
        }
        // The none include is a single TextView, so the same view serves as both the root and the
        // text view in its holder.
        TextView noneTextView = (TextView) noneRoot;
        TextViews noneViews = new TextViews(noneTextView, noneTextView);

        FrameLayout frameRoot = (FrameLayout) rootView;
        // views is set only here. Every later method reaches widgets through it, so none of them
        // may run before onCreateView.
        views = new FrameViews(frameRoot, boneViews, muscleViews, noneViews);

        return frameRoot;
    }

    /**
     * Creates the exception thrown when a required view is missing in the layout.
     *
     * @param parent The view which was searched.
     * @param id     The id of the missing view.
     */
    private static NullPointerException missingViewException(View parent, int id) {
        // getResourceName turns the numeric id into its full resource name, which makes the
        // message point at the exact missing layout entry.
        return new NullPointerException("Missing required view with ID: ".concat(parent.getResources().getResourceName(id)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each of the three ad views has its click and ad listeners cleared before destroy. The
        // ViewSwapAnimator listeners hold this fragment, so clearing them keeps the ad views from
        // referencing it after the view is gone.
        views.boneIncludes.adsView.setOnClickListener(null);
        views.boneIncludes.adsView.setAdListener(null);
        views.boneIncludes.adsView.destroy();

        views.muscleIncludes.adsView1.setOnClickListener(null);
        views.muscleIncludes.adsView1.setAdListener(null);
        views.muscleIncludes.adsView1.destroy();

        views.muscleIncludes.adsView2.setOnClickListener(null);
        views.muscleIncludes.adsView2.setAdListener(null);
        views.muscleIncludes.adsView2.destroy();

        // The why-ads texts only had click listeners attached, so clearing those is all they need.
        views.boneIncludes.whyAdsTextView.setOnClickListener(null);

        views.muscleIncludes.whyAdsTextView1.setOnClickListener(null);
        views.muscleIncludes.whyAdsTextView2.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the collapsed flag to the ad rows each time the fragment resumes, so a change
        // made while it was paused shows up.
        updateCollapsedViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProvider(this) scopes the model to this fragment's ViewModelStore, so
        // selectedMeshId outlives configuration changes while the fragment exists. That is why
        // onViewCreated can re-render from it.
        viewModel = new ViewModelProvider(this).get(SelectionViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // cache resources
        noSelectionTitle = getString(R.string.metadata_no_selection_title);
        // These strings are cached once per view creation. showMetadata reads them on every
        // selection, and resolveStringByName falls back to notFoundText, so this block must finish
        // before the first showMetadata call.
        notFoundText = getString(R.string.metadata_not_found);
        originLabel = getString(R.string.metadata_origin);
        originPluralLabel = getString(R.string.metadata_origin_plural);
        insertionLabel = getString(R.string.metadata_insertion);
        insertionPluralLabel = getString(R.string.metadata_insertion_plural);
        arteryLabel = getString(R.string.metadata_artery);
        arteryPluralLabel = getString(R.string.metadata_artery_plural);
        nerveLabel = getString(R.string.metadata_nerve);
        nervePluralLabel = getString(R.string.metadata_nerve_plural);
        antagonistLabel = getString(R.string.metadata_antagonist);
        antagonistPluralLabel = getString(R.string.metadata_antagonist_plural);
        fmaLinkTemplate = getString(R.string.metadata_fma_number_link_template);
        taLinkTemplate = getString(R.string.metadata_ta_number_link_template);
        meshLinkTemplate = getString(R.string.metadata_mesh_number_link_template);
        moreInfoLinkName = getString(R.string.metadata_more_information_link_name);
        // resolveStringByName and linkifyMeshNumbers look up identifiers in this package. An unset
        // value would make every lookup miss.
        packageName = requireContext().getApplicationInfo().packageName;

        // attach listener to focus the selected mesh on click
        views.boneIncludes.focusBoneButton.setOnClickListener(muscleClickListener);
        // Both focus buttons share one listener, which focuses whatever muscle the activity's own
        // muscle view reports as selected.
        views.muscleIncludes.focusMuscleButton.setOnClickListener(muscleClickListener);

        // attach ad listeners
        AdView adView = views.boneIncludes.adsView;
        // Each ad view is paired with the placeholder laid out beside it. The placeholder opens
        // the shop on click, and the ViewSwapAnimator receives this ad view's load events together
        // with its placeholder.
        FrameLayout frameLayout = views.boneIncludes.boneAdsViewPlaceholder;
        setOpenOnClick(frameLayout);
        adView.setAdListener(new ViewSwapAnimator(this, adView, frameLayout));

        adView = views.muscleIncludes.adsView1;
        frameLayout = views.muscleIncludes.muscleAdsViewPlaceholder1;
        setOpenOnClick(frameLayout);
        adView.setAdListener(new ViewSwapAnimator(this, adView, frameLayout));

        adView = views.muscleIncludes.adsView2;
        frameLayout = views.muscleIncludes.muscleAdsViewPlaceholder2;
        setOpenOnClick(frameLayout);
        adView.setAdListener(new ViewSwapAnimator(this, adView, frameLayout));

        // make the whole "why ads" texts clickable
        linkifyWholeText(views.boneIncludes.whyAdsTextView);
        // The why-ads texts must already hold their final text here, because linkifyWholeText
        // wraps whatever text the view currently has.
        linkifyWholeText(views.muscleIncludes.whyAdsTextView1);
        linkifyWholeText(views.muscleIncludes.whyAdsTextView2);

        // Without LinkMovementMethod, the anchors built from HTML in showMetadata would render but
        // not react to taps. The muscle panel has no mesh text view, so only three of its views
        // get it.
        views.boneIncludes.fmaTextView.setMovementMethod(LinkMovementMethod.getInstance());
        views.boneIncludes.taTextView.setMovementMethod(LinkMovementMethod.getInstance());
        views.boneIncludes.meshTextView.setMovementMethod(LinkMovementMethod.getInstance());
        views.boneIncludes.moreInformationTextView.setMovementMethod(LinkMovementMethod.getInstance());

        views.muscleIncludes.fmaTextView.setMovementMethod(LinkMovementMethod.getInstance());
        views.muscleIncludes.taTextView.setMovementMethod(LinkMovementMethod.getInstance());
        views.muscleIncludes.moreInformationTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // load metadata
        showMetadata(MuscleSelection.fromMeshId(viewModel.selectedMeshId));
    }

    /**
     * Attach listener which notifies the listeners when the ad placeholder is clicked.
     *
     * @param view The view to attach listener to.
     */
    public final View setOpenOnClick(View view) {

        // Walks a copy of the listener list, so listeners may be added or removed during the loop.
        // Each listener is cast to MainActivity to open the shop.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (final MetadataListener listener : getMetadataListeners()) {
                    ((MainActivity) listener).openShopActivity();
                }
            }
        });

        // Returns the same view so the call can be chained. The callers here ignore the result.
        return view;
    }

    /**
     * Converts "$$\d" patterns to linkified spans.
     *
     * @param textView            TextView to set the text to.
     * @param text                Text which may contain mesh id placeholders like "$$\d".
     * @param onLinkClickListener Listener to receive click events from any link.
     */
    public final void linkifyMeshNumbers(final TextView textView, final String text, final LinkSpan.OnLinkClickListener onLinkClickListener) {

        // Group 1 of the pattern holds the digits after "$$". For "from $$12", find() matches
        // "$$12" and group 1 is "12".
        final Matcher matcher = meshPlaceholderPattern.matcher(text);
        final StringBuffer stringBuffer = new StringBuffer();
        final ArrayList<SpanRange> spans = new ArrayList<>();
        int offset = 0;
        int meshId;

        while (matcher.find()) {

            // get mesh id
            meshId = Integer.parseInt(matcher.group(1));

            // replace by real mesh name
            String muscleName = matcher.group(1);
            try {
                // Re-parsing drops leading zeros, so "$$007" looks up mesh_7_name. When no such
                // resource exists (identifier 0), the raw digits stay as the shown text.
                final String meshName = String.format("mesh_%s_name", Integer.parseInt(muscleName));
                final int identifier = getResources().getIdentifier(meshName, "string", packageName);
                if (identifier > 0) {
                    muscleName = getString(identifier);
                }
            } catch (NumberFormatException ignore) {
            }

            // update the tricky information we need to calculate spans
            final int start = matcher.start() + offset;
            final int length = muscleName.length();
            final int lengthDiff = length - (matcher.end() - start);
            offset = lengthDiff;

            // replace placeholder by actual muscle name
            matcher.appendReplacement(stringBuffer, muscleName);

            // add link range and id
            spans.add(new SpanRange(start, length, meshId));
        }

        // Copies whatever follows the last placeholder. Without it, text after the final match
        // would be lost.
        matcher.appendTail(stringBuffer);

        // copy back
        if (!spans.isEmpty()) {
            // Links are set only when at least one placeholder was found. Otherwise the unchanged
            // input is shown as plain text.
            LinkSpan.setLinks(textView, stringBuffer.toString(), spans, true, onLinkClickListener);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Resolve strings by their resource name.
     *
     * @param name The string identifier as String.
     * @return The string or {@link MetadataFragment#notFoundText}
     */
    public final String resolveStringByName(final String name) {

        // read XML resources for meta data from apk
        int stringId = getResources().getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 for an unknown name, so any missing field shows notFoundText
        // instead of throwing. For example, if mesh_5_nerve is absent, the nerve row reads
        // notFoundText.
        return stringId > 0 ? getString(stringId) : notFoundText;
    }

    /**
     * Display metadata of the relevant fields of the selection.
     *
     * @param muscleSelection Selection of meshes and its metadata to show.
     */
    public void showMetadata(final MuscleSelection muscleSelection) {

        // update shared view model
        viewModel.selectedMeshId = muscleSelection.meshId;

        // try to localized name and latin name
        final String localizedName = resolveStringByName(String.format("mesh_%s_name", viewModel.selectedMeshId));
        final String latinName = resolveStringByName(String.format("mesh_%s_latin_name", viewModel.selectedMeshId));

        // update header
        title = useLatinNames ? latinName : localizedName;

        // make views GONE
        views.boneIncludes.boneTable.setVisibility(View.GONE);
        // All three panels are hidden before exactly one is shown, so switching between a bone, a
        // muscle and no selection never leaves two panels visible.
        views.muscleIncludes.muscleTable.setVisibility(View.GONE);
        views.noneIncludes.noneTextView.setVisibility(View.GONE);

        // does we have any metadata info
        if (viewModel.selectedMeshId < 0) {

            // no info to display
            title = noSelectionTitle;
            // In the no-selection case, the title is replaced by noSelectionTitle and the names
            // resolved above are unused.
            views.noneIncludes.noneTextView.setVisibility(View.VISIBLE);

        } else if (viewModel.selectedMeshId <= endMeshId) {

            // bone selected
            views.boneIncludes.boneTable.setVisibility(View.VISIBLE);

            // headers
            views.boneIncludes.nameTextView.setText(localizedName);
            views.boneIncludes.latinNameTextView.setText(latinName);

            // FMA
            final String fmaNumber = resolveStringByName(String.format("mesh_%s_fma_number", viewModel.selectedMeshId));
            // The URL fills fmaLinkTemplate with the lower-cased number, while the link text keeps
            // the original case. A value "AB1" links with "ab1" and displays "AB1".
            final String fmaNumberAnchorHtml = String.format(
                    "<a href=\"%1$s\">%2$s</a>",
                    String.format(fmaLinkTemplate, fmaNumber.toLowerCase()),
                    fmaNumber
            );
            views.boneIncludes.fmaTextView.setText(toSpanned(fmaNumberAnchorHtml));

            // TA number
            final String taNumber = resolveStringByName(String.format("mesh_%s_ta_number", viewModel.selectedMeshId));
            // The TA URL fills taLinkTemplate with the number minus its first character, while the
            // link text shows the full number. A value "X12" links with "12".
            final String taNumberAnchorHtml = String.format(
                    "<a href=\"%1$s\">%2$s</a>",
                    String.format(taLinkTemplate, taNumber.substring(1)),
                    taNumber
            );
            views.boneIncludes.taTextView.setText(toSpanned(taNumberAnchorHtml));

            // Mesh number
            final String meshNumber = resolveStringByName(String.format("mesh_%s_mesh_number", viewModel.selectedMeshId));
            // The mesh number fills its template unchanged. Only the bone panel has this row.
            final String meshNumberAnchorHtml = String.format(
                    "<a href=\"%1$s\">%2$s</a>",
                    String.format(meshLinkTemplate, meshNumber),
                    meshNumber
            );
            views.boneIncludes.meshTextView.setText(toSpanned(meshNumberAnchorHtml));

            // more information link
            final String moreInfoHtml = String.format(
                    "<a href=\"%1$s\">%2$s</a>",
                    resolveStringByName(String.format("mesh_%s_link", viewModel.selectedMeshId)),
                    moreInfoLinkName
            );
            // The resource mesh_<id>_link supplies the href, and the shared moreInfoLinkName
            // supplies the visible text.
            views.boneIncludes.moreInformationTextView.setText(toSpanned(moreInfoHtml));

        } else {

            // muscle was selected
            views.muscleIncludes.muscleTable.setVisibility(View.VISIBLE);

            // headers
            views.muscleIncludes.nameTextView.setText(localizedName);
            views.muscleIncludes.latinNameTextView.setText(latinName);

            // function
            views.muscleIncludes.functionTextView.setText(resolveStringByName(String.format("mesh_%s_function", viewModel.selectedMeshId)));

            // origin
            final String origin = resolveStringByName(String.format("mesh_%s_origin", viewModel.selectedMeshId));
            // Caption choice counts lines: "a" + lineSeparator + "b" splits into 2 parts and picks
            // originPluralLabel, while a single line picks originLabel.
            views.muscleIncludes.originCaptionTextView.setText(origin.split(lineSeparator).length > 1 ? originPluralLabel : originLabel);
            // Origin, insertion and antagonist texts may hold "$$<id>" placeholders, which become
            // links reported to a new ActivityRelayListener for this fragment. Artery and nerve
            // texts are set as plain text.
            linkifyMeshNumbers(views.muscleIncludes.originTextView, origin, new ActivityRelayListener(this));

            // insertion
            final String insert = resolveStringByName(String.format("mesh_%s_insertion", viewModel.selectedMeshId));
            views.muscleIncludes.insertionCaptionTextView.setText(insert.split(lineSeparator).length > 1 ? insertionPluralLabel : insertionLabel);
            linkifyMeshNumbers(views.muscleIncludes.insertionTextView, insert, new ActivityRelayListener(this));

            // artery
            final String artery = resolveStringByName(String.format("mesh_%s_artery", viewModel.selectedMeshId));
            views.muscleIncludes.arteryCaptionTextView.setText(artery.split(lineSeparator).length > 1 ? arteryPluralLabel : arteryLabel);
            // Artery text is set as plain text, so any "$$" placeholder in it stays visible as
            // typed.
            views.muscleIncludes.arteryTextView.setText(artery);

            // nerve
            final String nerve = resolveStringByName(String.format("mesh_%s_nerve", viewModel.selectedMeshId));
            views.muscleIncludes.nerveCaptionTextView.setText(nerve.split(lineSeparator).length > 1 ? nervePluralLabel : nerveLabel);
            views.muscleIncludes.nerveTextView.setText(nerve);

            // antagonists
            final String antagonists = resolveStringByName(String.format("mesh_%s_antagonists", viewModel.selectedMeshId));
            views.muscleIncludes.antagonistCaptionTextView.setText(antagonists.split(lineSeparator).length > 1 ? antagonistPluralLabel : antagonistLabel);
            // Antagonists use the same plural test and placeholder linking as origin and
            // insertion.
            linkifyMeshNumbers(views.muscleIncludes.antagonistTextView, antagonists, new ActivityRelayListener(this));

            // FMA
            final String fmaNumber = resolveStringByName(String.format("mesh_%s_fma_number", viewModel.selectedMeshId));
            final String fmaNumberAnchorHtml = String.format(
                    "<a href=\"%1$s\">%2$s</a>",
                    String.format(fmaLinkTemplate, fmaNumber.toLowerCase()),
                    fmaNumber
            );
            // FMA and TA links are built exactly as in the bone branch. The muscle panel has no
            // mesh number row.
            views.muscleIncludes.fmaTextView.setText(toSpanned(fmaNumberAnchorHtml));

            // TA number
            final String taNumber = resolveStringByName(String.format("mesh_%s_ta_number", viewModel.selectedMeshId));
            final String taNumberAnchorHtml = String.format(
                    "<a href=\"%1$s\">%2$s</a>",
                    String.format(taLinkTemplate, taNumber.substring(1)),
                    taNumber
            );
            views.muscleIncludes.taTextView.setText(toSpanned(taNumberAnchorHtml));

            // more information link
            final String moreInfoHtml = String.format(
                    "<a href=\"%1$s\">%2$s</a>",
                    resolveStringByName(String.format("mesh_%s_link", viewModel.selectedMeshId)),
                    moreInfoLinkName
            );
            views.muscleIncludes.moreInformationTextView.setText(toSpanned(moreInfoHtml));
        }

        // load ads if needed
        loadAdIfNeeded();

        // update activity title
        final int size;
        final ActivityCallback array[];
        // Only the copy is made under the lock. updateTitle is called outside it, so a callback
        // never runs while holding activityCallbacks and may change the list safely.
        synchronized (activityCallbacks) {
            size = activityCallbacks.size();
            array = new ActivityCallback[size];
            this.activityCallbacks.toArray(array);
        }
        // Each callback is cast to MainActivity. updateTitle is expected to read this fragment's
        // title field, which was set above.
        for (int i = 0; i < size; ++i) {
            ((MainActivity) array[i]).updateTitle();
        }
    }

    @SuppressWarnings("deprecation")
    public final Spanned toSpanned(final String text) {

        // A null input yields an empty spannable instead of passing null to Html.fromHtml.
        if (text == null)
            return new SpannableString("");

        // On API 24 and later, the flagged overload with FROM_HTML_MODE_LEGACY is used. Older
        // versions use the deprecated one-argument form, which the annotation above silences.
        if (Build.VERSION.SDK_INT >= 24)
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(text);
    }

    /**
     * Will load ad into corresponding view if needed.
     */
    public final void loadAdIfNeeded() {
        // Ads are requested only while not collapsed and while the sheet is expanded or half
        // expanded. A negative id matches neither range, so nothing is loaded without a selection.
        if (!this.collapsed && (this.sheetState == BottomSheetBehavior.STATE_EXPANDED
                || this.sheetState == BottomSheetBehavior.STATE_HALF_EXPANDED)) {
            // A bone selection fills the single bone ad view, and a muscle selection fills both
            // muscle ad views. Each call issues a new request with the shared adRequest.
            if (viewModel.selectedMeshId >= 0 && viewModel.selectedMeshId <= MetadataFragment.endMeshId) {
                views.boneIncludes.adsView.loadAd(adRequest);
            } else if (viewModel.selectedMeshId > MetadataFragment.endMeshId) {
                views.muscleIncludes.adsView1.loadAd(adRequest);
                views.muscleIncludes.adsView2.loadAd(adRequest);
            }
        }
    }

    /**
     * Listener which focuses the selected muscle.
     */
    final public View.OnClickListener muscleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The selected muscle comes from each activity's own muscle view, not from the view
            // model, and is passed back to that same activity's focusMuscle.
            for (final MetadataListener listener : getMetadataListeners()) {
                ((MainActivity) listener).focusMuscle(((MainActivity) listener).binding.muscleView.getSelectedMuscle());
            }
        }
    };

    public final MetadataListener[] getMetadataListeners() {
        // Copies the list under its lock and returns a new array, which is empty when no listeners
        // are registered. Callers can iterate the array without holding the lock.
        synchronized (metadataListeners) {
            final MetadataListener array[] = new MetadataListener[metadataListeners.size()];
            metadataListeners.toArray(array);
            return array;
        }
    }

    /**
     * All three ad rows are toggled together whichever panel is visible, so switching panels later
     * needs no extra call.
     */
    public final void updateCollapsedViews() {

        // show or hide the ad rows
        if (collapsed) {
            // GONE also removes the rows from layout, so a collapsed table has no empty space
            // where ads were.
            views.boneIncludes.tableRowBoneAds.setVisibility(View.GONE);
            views.muscleIncludes.tableRowMuscleAds1.setVisibility(View.GONE);
            views.muscleIncludes.tableRowMuscleAds2.setVisibility(View.GONE);
        } else {
            views.boneIncludes.tableRowBoneAds.setVisibility(View.VISIBLE);
            views.muscleIncludes.tableRowMuscleAds1.setVisibility(View.VISIBLE);
            views.muscleIncludes.tableRowMuscleAds2.setVisibility(View.VISIBLE);
        }
    }

    public final void linkifyWholeText(final TextView view) {

        // Reads the text the view already holds from the layout. It must run after inflation, and
        // a later setText would replace the link.
        final String text = view.getText().toString();

        // One span covers the whole text, from 0 to its length, with id 0, so a tap anywhere on it
        // reaches the WhyAdsListener created for this fragment.
        LinkSpan.setLinks(view, text, Arrays.asList(new SpanRange(0, text.length(), 0)), true, new WhyAdsListener(this));
    }

    /**
     * Pattern of the mesh placeholders.
     */
    public static final Pattern meshPlaceholderPattern = Pattern.compile("\\$\\$(\\d+)");

}
