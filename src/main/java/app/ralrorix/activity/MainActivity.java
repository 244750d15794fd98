/*
 * Runs the main screen around a native-backed MuscleView that shows a layered body model. Two seek
 * bars set the start and end muscle layer, a circle menu picks the camera angle, and a bottom
 * sheet switches between a metadata fragment and a quiz fragment. Each muscle picked from search
 * pushes a MuscleState snapshot onto backStack, so Back can undo it; that stack, the live view
 * state and the sheet state go into the instance Bundle. User seek bar moves spend ad coins, and
 * when they run out an interstitial or a proxy dialog comes before the layer change. Listeners
 * registered in onCreate and setupBottomSheet are removed again in onDestroy.
 */
package app.ralrorix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.preference.PreferenceManager;

import app.ralrorix.R;
import app.billing.BillingManager;
import app.ralrorix.callback.ActivityCallback;
import app.binding.DrawerViews;
import app.binding.MorphArrowViews;
import app.binding.FrameBindings;
import app.ralrorix.fragment.AdProxyDialogFragment;
import app.ralrorix.fragment.MetadataFragment;
import app.ralrorix.fragment.QuizFragment;
import game.GameState;
import app.melraria.BodyTissueType;
import app.melraria.MuscleSelection;
import app.melraria.MuscleState;
import app.melraria.TransientMessage;
import app.melraria.ViewAngle;
import search.MeshItem;
import search.MeshLoadTask;
import search.MeshManager;
import search.MeshSearchAdapter;
import app.tutorial.TutorialPopup;
import app.listeners.BaseThemedActivity;
import app.listeners.BottomSheetStateCallback;
import app.listeners.BottomSheetToggleListener;
import app.listeners.MainNavigationListener;
import app.ralrorix.view.CircleMenuView;
import app.ralrorix.view.MorphArrow;
import app.ralrorix.view.MuscleView;
import app.ralrorix.view.RotationLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Acts as the hub for callbacks from the circle menu, muscle view, quiz and metadata fragments,
 * billing manager, mesh search loader and ad proxy dialog, so most of its methods are reactions to
 * those components.
 */
public class MainActivity extends BaseThemedActivity
        implements CircleMenuView.MenuCallback,
        MuscleView.Listener,
        ActivityCallback,
        QuizFragment.Host,
        MetadataFragment.MetadataListener,
        BillingManager.BillingListener,
        MeshManager.Listener,
        AdProxyDialogFragment.AdProxyListener {

    /**
     * Number of user-driven seek bar changes allowed between ads. It is also the default when no
     * stored count exists, and the refill value after an ad is shown, completed or cancelled.
     */
    private static final int MAX_AD_COINS = 30;
    /**
     * Boolean extra that the feedback launcher reads from a successful result to decide whether to
     * open the feedback e-mail.
     */
    private static final String EXTRA_OPEN_FEEDBACK_EMAIL = "openFeedbackEmail";
    /**
     * Shared result list for the toolbar search. MeshManager.search fills it, the adapter displays
     * it, and a suggestion click indexes into it by position. Because it is static it outlives
     * each activity instance, and onCreate uses its emptiness to decide whether a new mesh load is
     * needed.
     */
    public static final List<MeshItem> searchResults = new ArrayList<>();
    /**
     * Bundle keys used by saveMuscleState; the pre-quiz key is written only while a quiz is being
     * played.
     */
    private static final String KEY_BOTTOM_SHEET_STATE = "savedStateBottomSheet";
    private static final String KEY_MUSCLE_VIEW_STATE = "savedMuscleViewState";
    private static final String KEY_INITIAL_MUSCLE_VIEW_STATE = "savedInitialMuscleViewState";
    private static final String KEY_BACK_STACK = "savedStateBackStack";
    private static final String KEY_MUSCLE_VIEW_PRE_QUIZ_STATE = "savedMuscleViewStateBeforeQuizStart";

    /**
     * Fragment tags let onCreate and setupBottomSheet find fragments restored by the
     * FragmentManager after recreation, so listeners attach to those instances instead of creating
     * duplicates.
     */
    private static final String QUIZ_FRAGMENT_TAG = "quizFragmentTag";
    private static final String METADATA_FRAGMENT_TAG = "metadataFragmentTag";
    private static final String AD_PROXY_FRAGMENT_TAG = "adProxyFragmentTag";
    /**
     * Highest layer index for the layer kind 1 that is also passed to setStartLayerId and
     * setEndLayerId. Seek bars run from 0 to this value with inverted progress, layer =
     * maxLayerIndex - progress. For example, with 10 layers the index is 9, and progress 9 selects
     * layer 0.
     */
    public final int maxLayerIndex;
    public final AdRequest adRequest;
    /**
     * Snapshots of the view state pushed after each selection by id. Back pops one and shows the
     * new top, or initialMuscleState when the stack is empty.
     */
    public final Stack<MuscleState> backStack;
    public final ActivityResultLauncher<Intent> feedbackLauncher;
    public final AnimatorListenerAdapter sheetAnimatorListener;
    public final SeekBar.OnSeekBarChangeListener leftSeekBarListener;
    public final SeekBar.OnSeekBarChangeListener rightSeekBarListener;
    public final View.OnTouchListener seekBarTouchListener;
    public final SearchView.OnQueryTextListener searchQueryListener;
    public final SearchView.OnSuggestionListener searchSuggestionListener;
    public final MenuItem.OnActionExpandListener searchExpandListener;
    public final InterstitialAdLoadCallback interstitialLoadCallback;
    public final FullScreenContentCallback interstitialShowCallback;
    /**
     * Bundle received in onRestoreInstanceState; onSaveInstanceState writes it back unchanged
     * while the native view is not yet ready to report its own state.
     */
    public Bundle restoredState;
    public DrawerViews binding;
    /**
     * True between a seek bar's touch down and its release or cancel.
     */
    public boolean isSeekBarTouched;
    /**
     * Slides both seek bar rotation layouts sideways after a delay and then hides them. Touching
     * or dragging a bar cancels it, and releasing starts it again.
     */
    public AnimatorSet hintAnimatorSet;
    public TransientMessage adBanner;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Behavior of the bottom sheet root, obtained in setupBottomSheet; its state is saved and
     * restored around quiz mode.
     */
    public BottomSheetBehavior<ConstraintLayout> sheetBehavior;
    public int muscleColor, boneColor, selectionColor;
    /**
     * True while the metadata fragment occupies the sheet's fragment container and false while the
     * quiz fragment does. It drives toggleQuizMode, updateTitle and the Back handling.
     */
    public boolean isMetadataShown;
    public MetadataFragment metadataFragment;
    public QuizFragment quizFragment;
    public AdProxyDialogFragment adFragment;
    /**
     * Both offsets are derived from the usable screen height and peek height in setupBottomSheet.
     */
    public float sheetCollapsedOffset;
    public float sheetExpandedOffset;
    /**
     * Sheet state recorded when quiz mode is entered, so leaving quiz mode can collapse the sheet
     * again if it was collapsed before.
     */
    public int savedSheetState;
    /**
     * Fallback state shown when Back empties the back stack.
     */
    public MuscleState initialMuscleState;
    /**
     * View state restored by both quiz exit dialogs; it is saved to the Bundle only while a quiz
     * is playing.
     */
    public MuscleState preQuizMuscleState;

    /**
     * Remaining free seek bar changes. It is read from preferences in onResume, written in onPause
     * and decremented in handleSeekBarAd.
     */
    public int adCoins;
    public MenuItem searchMenuItem, focusMenuItem, quizMenuItem;
    public Menu optionsMenu;
    public MeshSearchAdapter searchAdapter;
    public InterstitialAd interstitialAd;
    public TutorialPopup tutorialPopup;
    public String adUnitId;
    /**
     * Set when an interstitial fails to load. The next time coins run out without a loaded ad, the
     * flag is cleared and a reload is tried.
     */
    public boolean hasPendingInterstitial;
    /**
     * Guards the Mobile Ads initialisation and the first interstitial load so they happen at most
     * once per activity instance.
     */
    public boolean areAdsInitialized;
    public MeshManager searchLoader;

    /**
     * Every final field is built here, before onCreate. The listeners only dereference binding
     * when they are invoked, so they are safe to create before the views exist.
     * registerForActivityResult has to be called at this early stage, before the activity starts.
     */
    public MainActivity() {
        int layerCount = MuscleView.getLayerCount(1);
        maxLayerIndex = layerCount - 1;
        adRequest = new AdRequest.Builder().build();
        backStack = new Stack<>();
        // Sends the feedback e-mail only when the launched activity returns RESULT_OK with the
        // boolean extra set; a cancelled or empty result does nothing.
        feedbackLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    Intent data = result.getData();
                    if (result.getResultCode() == RESULT_OK && data != null) {
                        final boolean openFeedbackEmail
                                = data.getBooleanExtra(EXTRA_OPEN_FEEDBACK_EMAIL, false);
                        if (openFeedbackEmail) {
                            sendFeedbackEmail(MainActivity.this);
                        }
                    }
                });
        // Attached to hintAnimatorSet. While the slide runs, both rotation layouts stop taking
        // clicks and focus. When the slide finishes naturally they are hidden. Their translation
        // and interactivity are always reset at the end, so the next start slides from the resting
        // position.
        sheetAnimatorListener = new AnimatorListenerAdapter() {
            // Animator calls onAnimationCancel before onAnimationEnd, so this flag lets
            // onAnimationEnd tell a cancelled slide, which must stay visible, from a completed
            // one, which is hidden.
            private boolean isCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                binding.rotationLayout.setClickable(false);
                binding.secondRotationLayout.setClickable(false);
                binding.rotationLayout.setFocusableInTouchMode(false);
                binding.secondRotationLayout.setFocusableInTouchMode(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCancelled) {
                    binding.rotationLayout.setVisibility(View.INVISIBLE);
                    binding.secondRotationLayout.setVisibility(View.INVISIBLE);
                }
                binding.rotationLayout.setTranslationX(0f);
                binding.secondRotationLayout.setTranslationX(0f);
                binding.rotationLayout.setClickable(true);
                binding.secondRotationLayout.setClickable(true);
                binding.rotationLayout.setFocusableInTouchMode(true);
                binding.secondRotationLayout.setFocusableInTouchMode(true);
                // Cleared so the next run of the set starts from the uncancelled case.
                isCancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCancelled = true;
            }
        };
        // Only user drags are acted on; programmatic setProgress calls from syncSeekBars and
        // handleSeekBarAd arrive with fromUser false and are ignored. The current start layer is
        // passed along so handleSeekBarAd can move the bar back if the change is blocked for an
        // ad.
        leftSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                if (fromUser) {
                    handleSeekBarAd(MainActivity.this, seekBar,
                            binding.muscleView.getStartLayer(BodyTissueType.MUSCLES),
                            () -> {
                                MuscleView muscleView = binding.muscleView;
                                long nativePeer = muscleView.nativePeer;
                                // As elsewhere in this class, native calls are skipped while
                                // nativePeer is 0.
                                if (nativePeer != 0L) {
                                    // Progress is inverted into a layer index; for example, with
                                    // maxLayerIndex 9, progress 6 sets start layer 3.
                                    muscleView.setStartLayerId(nativePeer, 1, maxLayerIndex - progress);
                                }
                            }
                    );
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the bars from sliding away while the user is dragging one.
                hintAnimatorSet.cancel();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hintAnimatorSet.start();
            }
        };
        // Mirror of the left listener that drives the end layer instead of the start layer.
        rightSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                if (fromUser) {
                    handleSeekBarAd(MainActivity.this, seekBar,
                            binding.muscleView.getEndLayer(BodyTissueType.MUSCLES),
                            () -> {
                                MuscleView muscleView = binding.muscleView;
                                long nativePeer = muscleView.nativePeer;
                                if (nativePeer != 0L) {
                                    muscleView.setEndLayerId(nativePeer, 1, maxLayerIndex - progress);
                                }
                            }
                    );
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                hintAnimatorSet.cancel();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hintAnimatorSet.start();
            }
        };
        // Shared by both seek bars. It returns false so the SeekBar still handles every event
        // itself. On release it calls performClick, as expected of touch listeners, and restarts
        // the hide animation.
        seekBarTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        hintAnimatorSet.cancel();
                        isSeekBarTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.performClick();
                        hintAnimatorSet.start();
                        isSeekBarTouched = false;
                        break;
                }
                return false;
            }
        };
        // Each text change reruns the search into the shared searchResults list and swaps that
        // list into the suggestions adapter. Submit returns false, so the SearchView keeps its
        // default submit handling.
        searchQueryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchLoader.search(newText, searchResults);
                searchAdapter.swapData(searchResults);
                return true;
            }
        };
        searchSuggestionListener = new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The position maps directly into searchResults because onQueryTextChange swapped
                // that same list into the adapter.
                selectMuscleById(searchResults.get(position).index);
                // Returning false lets the search view collapse by itself after the muscle
                // has been selected.
                return false;
            }
        };
        // On expand, the circle menu closes and every other action item is demoted to the overflow
        // so the search field gets the toolbar width. On collapse, invalidateOptionsMenu rebuilds
        // the menu through onCreateOptionsMenu, which restores the inflated action modes.
        searchExpandListener = new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                binding.circleMenu.collapse();
                // Hide all items except search when expanding the search.
                for (int i = 0; i < optionsMenu.size(); i++) {
                    if (!optionsMenu.getItem(i).equals(searchMenuItem)) {
                        optionsMenu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                invalidateOptionsMenu();
                return true;
            }
        };
        // A failed load only sets the retry flag that handleSeekBarAd checks. A successful load
        // keeps the ad and attaches the show callback.
        interstitialLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                hasPendingInterstitial = true;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Hold a reference to the ad so that we can show it later.
                MainActivity.this.interstitialAd = interstitialAd;
                interstitialAd.setFullScreenContentCallback(interstitialShowCallback);
            }
        };
        // Showing clears interstitialAd, so handleSeekBarAd cannot show the same ad twice;
        // dismissal starts loading the next one.
        interstitialShowCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Preload the next interstitial ad.
                loadInterstitialAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                interstitialAd = null;
            }
        };
    }

    /**
     * Shows the tutorial popup once per install unless forceShow is set, using a flag in the
     * default preference file opened with mode 0. The flag is written even when the popup has no
     * context and so is never displayed.
     */
    public static void showTutorial(MainActivity activity, boolean forceShow) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                android.preference.PreferenceManager.getDefaultSharedPreferencesName(activity), 0);
        String tutorialShownKey = activity.getString(R.string.has_tutorial_been_shown);
        if (!sharedPreferences.getBoolean(tutorialShownKey, false) || forceShow) {
            TutorialPopup popup = new TutorialPopup(activity);
            activity.tutorialPopup = popup;
            // The popup is anchored to the activity's root view and centred on screen.
            View rootView = activity.findViewById(android.R.id.content).getRootView();
            if (popup.context != null) {
                popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                View popupRootView = popup.getContentView().getRootView();
                WindowManager windowManager = (WindowManager) popup.context.getSystemService(Context.WINDOW_SERVICE);
                // The popup content's root view sits directly in a window, so its layout params
                // are WindowManager params whose flags and dim amount can be changed and reapplied
                // with updateViewLayout.
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) popupRootView.getLayoutParams();
                // Dim the content behind the tutorial popup.
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                layoutParams.dimAmount = 0.3F;
                windowManager.updateViewLayout(popupRootView, layoutParams);
            }
            // Marks the tutorial as shown even for forced displays, so later automatic calls stay
            // silent.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(tutorialShownKey, true);
            editor.apply();
        }
    }

    /**
     * Builds an ACTION_SEND intent whose text is the feedback template followed by device, OS, app
     * build and locale details. When logging is enabled in settings, a zipped logcat dump is
     * attached through the FileProvider. The chooser is narrowed to apps that handle mailto, and a
     * toast appears when no app can take the intent at all.
     */
    public static void sendFeedbackEmail(MainActivity activity) {
        String[] recipients = {activity.getResources().getString(R.string.app_email_address)};
        String subject = activity.getString(R.string.feedback_email_subject);
        String body = activity.getString(R.string.feedback_email_body);
        // The platform line separator joins every support-information line in the body.
        String lineSeparator = System.getProperty("line.separator");
        String text = body.concat(lineSeparator + lineSeparator + lineSeparator
                + activity.getString(R.string.support_information_separation) + lineSeparator
                + activity.getString(R.string.support_information_subject) + lineSeparator
                + activity.getString(R.string.support_information_device_information_label) + " "
                + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")" + lineSeparator
                + activity.getString(R.string.support_information_os_version_label) + " "
                + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ", Build number " + Build.FINGERPRINT
                + ")" + lineSeparator + activity.getString(R.string.support_information_app_version_label)
                + " 1.1.0" + lineSeparator
                + activity.getString(R.string.support_information_app_build_label) + " 108"
                + lineSeparator + activity.getString(R.string.support_information_app_revision_label)
                + " 9b23a2837d7e484c858e0fe83965f3b0801289a5" + lineSeparator
                + activity.getString(R.string.support_information_body_parts_revision_label) + " "
                + MuscleView.getGitRevision() + lineSeparator
                + activity.getString(R.string.support_information_app_locale_label) + " "
                + Locale.getDefault().toString() + lineSeparator);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        boolean isLoggingEnabled = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .getBoolean(activity.getString(R.string.settings_is_logging_enabled_key), false);
        if (isLoggingEnabled) {
            File cacheDir = activity.getCacheDir();
            StringBuilder builder = new StringBuilder();
            String logSeparator = System.getProperty("line.separator");
            String logContent;
            BufferedReader reader = null;
            try {
                // logcat -d dumps the current log buffer and exits, so the read loop ends at end
                // of stream.
                Process process = Runtime.getRuntime().exec("logcat -d");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append(logSeparator);
                }
                logContent = builder.toString();
            } catch (Exception e) {
                logContent = "logcat content could not be obtained: " + e.getMessage() + logSeparator;
            } catch (Throwable t) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                throw t;
            }
            // After a successful read, the reader is closed; a close failure is appended after two
            // blank separators, for example "…log text" followed by "Failed to close logcat
            // reader: message".
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    StringBuilder closeMessage = new StringBuilder();
                    closeMessage.append(logContent).append(logSeparator).append(logSeparator).append("Failed to close logcat reader: ");
                    logContent = closeMessage.append(ex.getMessage()).append(logSeparator).toString();
                }
            }

            // Writes a single entry into a zip under cache/logs, overwriting any previous file
            // because append is false. Write failures are swallowed; the existence check below
            // decides whether anything is attached.
            File logDir = new File(cacheDir, "logs");
            File logFile = new File(logDir, "ralrorix.log.zip");
            ZipOutputStream stream = null;
            try {
                logDir.mkdirs();
                stream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(logFile, false)));
                stream.putNextEntry(new ZipEntry("ralrorix.log"));
                stream.write(logContent.getBytes());
            } catch (Exception ignored) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Read permission is granted so the receiving mail app can open the content URI handed
            // out by the FileProvider.
            if (logFile.exists()) {
                intent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(activity.getApplicationContext(),
                                activity.getString(R.string.app_file_provider), logFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // Stays null when no activity resolves the send intent, which leads to the toast instead
        // of a chooser.
        Intent chooserIntent = null;
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            String chooserTitle = activity.getString(R.string.feedback_email_intent_chooser_title);
            Stack<Intent> emailIntents = new Stack<>();
            // Only offer apps that can handle e-mail.
            Intent mailtoIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "info@domain.com", null));
            // Each mail-capable package gets its own copy of the send intent, pinned with
            // setPackage, so the chooser lists only those apps.
            for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(mailtoIntent, 0)) {
                Intent emailIntent = new Intent(intent);
                emailIntent.setPackage(info.activityInfo.packageName);
                emailIntents.add(emailIntent);
            }
            if (!emailIntents.isEmpty()) {
                // Stack.remove(0) takes the first package added. For example, with mail apps A, B
                // and C, A becomes the chooser's main target and B and C are passed as initial
                // intents.
                chooserIntent = Intent.createChooser(emailIntents.remove(0), chooserTitle);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        emailIntents.toArray(new Parcelable[0]));
            } else {
                // When no app handles mailto, the plain send intent is offered to every app that
                // accepts it.
                chooserIntent = Intent.createChooser(intent, chooserTitle);
            }
        }
        if (chooserIntent != null) {
            activity.startActivity(chooserIntent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.email_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the mesh search load before super.onCreate and binds every view by hand. After
     * super.onCreate, restored fragments can be found by tag. It then wires the seek bars, hint
     * animation, drawer, search adapter and billing client in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // && binds tighter than ||, so a load starts when there is no loader and no results, or
        // when the reload preference is set. searchLoader is always null in a new instance, so
        // this effectively means empty results or the preference.
        if (searchLoader == null && searchResults.size() == 0
                || getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), 0).getBoolean(
                getString(R.string.reload_search_strings_key),
                false
        )) {
            // Initialize the search mesh item loader.
            MeshManager loader = new MeshManager(MuscleView.getTotalMeshCount());
            searchLoader = loader;
            // Registration is synchronised on the loader's listener list and skipped if this
            // activity is already present, so it is never added twice.
            synchronized (loader.listeners) {
                if (!loader.listeners.contains(this)) {
                    loader.listeners.add(this);
                }
            }
            searchLoader.executor.execute(new MeshLoadTask(searchLoader, this));
        }

        super.onCreate(savedInstanceState);

        // Inflated without a parent; the root is itself the DrawerLayout used as the content view.
        // Each required view is looked up and a missing one fails at once with its resource name.
        View inflatedView = getLayoutInflater().inflate(R.layout.main_activity, null, false);
        AppBarLayout appBar = (AppBarLayout) inflatedView.findViewById(R.id.appbar);
        if (appBar == null) {
            throw missingViewException(inflatedView, R.id.appbar);
        }
        View sheetView = inflatedView.findViewById(R.id.bottom_sheet_includes);
        if (sheetView == null) {
            throw missingViewException(inflatedView, R.id.bottom_sheet_includes);
        }
        ConstraintLayout sheetLayout = (ConstraintLayout) sheetView;
        NestedScrollView sheetContentContainer =
                (NestedScrollView) sheetView.findViewById(R.id.bottom_sheet_content_container);
        if (sheetContentContainer == null) {
            throw missingViewException(sheetView, R.id.bottom_sheet_content_container);
        }
        FragmentContainerView sheetFragmentContainer =
                (FragmentContainerView) sheetView.findViewById(R.id.bottom_sheet_fragment_container);
        if (sheetFragmentContainer == null) {
            throw missingViewException(sheetView, R.id.bottom_sheet_fragment_container);
        }
        View sheetHeader = sheetView.findViewById(R.id.bottom_sheet_header);
        if (sheetHeader == null) {
            throw missingViewException(sheetView, R.id.bottom_sheet_header);
        }
        MorphArrow morphArrow = (MorphArrow) sheetView.findViewById(R.id.bottom_sheet_morph_arrow);
        if (morphArrow == null) {
            throw missingViewException(sheetView, R.id.bottom_sheet_morph_arrow);
        }
        TextView sheetTitle = (TextView) sheetView.findViewById(R.id.bottom_sheet_title);
        if (sheetTitle == null) {
            throw missingViewException(sheetView, R.id.bottom_sheet_title);
        }
        Guideline guideline = (Guideline) sheetView.findViewById(R.id.guideline);
        if (guideline == null) {
            throw missingViewException(sheetView, R.id.guideline);
        }
        Space shadowExpanderSpace = (Space) sheetView.findViewById(R.id.shadow_expander_space);
        if (shadowExpanderSpace == null) {
            throw missingViewException(sheetView, R.id.shadow_expander_space);
        }
        MorphArrowViews sheetBinding = new MorphArrowViews(sheetLayout, sheetLayout, sheetContentContainer,
                sheetFragmentContainer, sheetHeader, morphArrow, sheetTitle, guideline, shadowExpanderSpace);
        CircleMenuView circleMenu = (CircleMenuView) inflatedView.findViewById(R.id.circle_menu_view);
        if (circleMenu == null) {
            throw missingViewException(inflatedView, R.id.circle_menu_view);
        }
        LinearLayout contentLayout = (LinearLayout) inflatedView.findViewById(R.id.content_layout);
        if (contentLayout == null) {
            throw missingViewException(inflatedView, R.id.content_layout);
        }
        AppCompatSeekBar leftSeekBar = (AppCompatSeekBar) inflatedView.findViewById(R.id.left_seek_bar);
        if (leftSeekBar == null) {
            throw missingViewException(inflatedView, R.id.left_seek_bar);
        }
        RotationLayout leftRotationLayout =
                (RotationLayout) inflatedView.findViewById(R.id.left_seek_bar_rotation_layout);
        if (leftRotationLayout == null) {
            throw missingViewException(inflatedView, R.id.left_seek_bar_rotation_layout);
        }
        // The inflated root serves as both the drawer and the first binding argument.
        DrawerLayout drawer = (DrawerLayout) inflatedView;
        MuscleView muscleView = (MuscleView) inflatedView.findViewById(R.id.muscle_view);
        if (muscleView == null) {
            throw missingViewException(inflatedView, R.id.muscle_view);
        }
        NavigationView navigationView = (NavigationView) inflatedView.findViewById(R.id.navigation_view);
        if (navigationView == null) {
            throw missingViewException(inflatedView, R.id.navigation_view);
        }
        AppCompatSeekBar rightSeekBar = (AppCompatSeekBar) inflatedView.findViewById(R.id.right_seek_bar);
        if (rightSeekBar == null) {
            throw missingViewException(inflatedView, R.id.right_seek_bar);
        }
        RotationLayout rightRotationLayout =
                (RotationLayout) inflatedView.findViewById(R.id.right_seek_bar_rotation_layout);
        if (rightRotationLayout == null) {
            throw missingViewException(inflatedView, R.id.right_seek_bar_rotation_layout);
        }
        Toolbar toolbar = (Toolbar) inflatedView.findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw missingViewException(inflatedView, R.id.toolbar);
        }
        binding = new DrawerViews(drawer, appBar, sheetBinding, circleMenu, contentLayout, leftSeekBar,
                leftRotationLayout, drawer, muscleView, navigationView, rightSeekBar, rightRotationLayout, toolbar);
        setContentView(drawer);
        setUpToolbar();

        // Registers with the muscle view under its listener lock, skipping duplicates.
        MuscleView boundMuscleView = binding.muscleView;
        synchronized (boundMuscleView.listeners) {
            if (!boundMuscleView.listeners.contains(this)) {
                boundMuscleView.listeners.add(this);
            }
        }
        binding.circleMenu.addCallback(this);

        // Message strip overlaid on the content area. It starts empty and later shows back-stack
        // and ad-countdown messages.
        adBanner = new TransientMessage(this, "", (ViewGroup) findViewById(android.R.id.content));
        // Reuses the dialog fragment restored after recreation, if any, so its listener is this
        // new activity.
        adFragment = (AdProxyDialogFragment) getSupportFragmentManager().findFragmentByTag(AD_PROXY_FRAGMENT_TAG);
        if (adFragment == null) {
            adFragment = new AdProxyDialogFragment();
        }
        adFragment.addListener(this);

        // Must run after binding exists, because it sizes the sheet and creates the quiz and
        // metadata fragments that onResume and the menu code rely on.
        setupBottomSheet();

        // Both bars start hidden at full progress, which maps to layer 0 until syncSeekBars
        // updates them. These programmatic setProgress calls do not reach the listeners' fromUser
        // path.
        binding.rotationLayout.setVisibility(View.INVISIBLE);
        binding.secondRotationLayout.setVisibility(View.INVISIBLE);
        binding.seekBar.setMax(maxLayerIndex);
        binding.seekBar.setProgress(maxLayerIndex);
        binding.seekBar.setOnSeekBarChangeListener(leftSeekBarListener);
        binding.seekBar.setOnTouchListener(seekBarTouchListener);
        binding.secondSeekBar.setMax(maxLayerIndex);
        binding.secondSeekBar.setProgress(maxLayerIndex);
        binding.secondSeekBar.setOnSeekBarChangeListener(rightSeekBarListener);
        binding.secondSeekBar.setOnTouchListener(seekBarTouchListener);

        // After a 1500 ms delay, both rotation layouts slide for 400 ms in opposite directions by
        // one layout width, and the listener then hides them. The set is started only from the
        // seek bar touch and tracking callbacks.
        final float slideAmount = getResources().getDimension(R.dimen.seekbar_rotation_layout_width);
        hintAnimatorSet = new AnimatorSet();
        hintAnimatorSet.setStartDelay(1500);
        hintAnimatorSet.setDuration(400);
        hintAnimatorSet.addListener(sheetAnimatorListener);
        hintAnimatorSet.playTogether(
                createSlideAnimator(binding.rotationLayout, slideAmount),
                createSlideAnimator(binding.secondRotationLayout, -slideAmount)
        );

        // The toggle is kept in sync through onPostCreate and onConfigurationChanged.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                binding.drawer,
                R.string.side_menu_open,
                R.string.side_menu_close
        );
        DrawerLayout drawerLayout = binding.drawer;
        drawerLayout.addDrawerListener(drawerToggle);
        binding.navigationView.setNavigationItemSelectedListener(new MainNavigationListener(this));

        // Maps the three name and function columns of each search row onto the title and two text
        // views of the item layout.
        final String[] from = new String[]{"bodyPartName", "bodyPartLatinName", "bodyPartFunction"};
        final int[] to = new int[]{android.R.id.title, android.R.id.text1, android.R.id.text2};
        searchAdapter = new MeshSearchAdapter(this, R.layout.search_list_item, from, to, searchResults);

        // Initialize the billing manager.
        BillingManager.getInstance().addListener(this);
        BillingManager billingManager = BillingManager.getInstance();
        billingManager.context = this;
        Context applicationContext = getApplicationContext();
        if (applicationContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        BillingClient billingClient = BillingClient.newBuilder(applicationContext).setListener(billingManager)
                .enablePendingPurchases().build();
        billingManager.billingClient = billingClient;
        BillingClientStateListener connectionListener = billingManager.setupListener;
        billingClient.startConnection(connectionListener);
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw and the compiler knows
     * control ends there.
     */
    private static NullPointerException missingViewException(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Circle menu ids 0 to 6 map to right, back, front, left, top, bottom and isometric; any other
     * id is ignored. The same indices are used by setUpToolbarAngle to highlight a button.
     */
    @Override
    public void onItemClicked(CircleMenuView view, int id) {
        int perspective;
        switch (id) {
            case 0:
                // Right
                perspective = ViewAngle.RIGHT.code;
                break;
            case 1:
                // Back
                perspective = ViewAngle.BACK.code;
                break;
            case 2:
                // Front
                perspective = ViewAngle.FRONT.code;
                break;
            case 3:
                // Left
                perspective = ViewAngle.LEFT.code;
                break;
            case 4:
                // Top
                perspective = ViewAngle.TOP.code;
                break;
            case 5:
                // Bottom
                perspective = ViewAngle.BOTTOM.code;
                break;
            case 6:
                // Isometric
                perspective = ViewAngle.ISOMETRIC.code;
                break;
            default:
                return;
        }
        MuscleView muscleView = binding.muscleView;
        long nativePeer = muscleView.nativePeer;
        if (nativePeer != 0L) {
            muscleView.changePerspective(nativePeer, perspective);
        }
    }

    @Override
    public void onMenuToggled(CircleMenuView view) {
        // We intentionally have no implementation.
    }

    /**
     * Back handling follows a fixed priority. An open drawer is closed first, a running quiz asks
     * for confirmation, and a quiz that is shown but not playing returns to metadata. Only then
     * does an empty back stack exit, or the last selection get undone.
     */
    @Override
    public void onBackPressed() {
        // Hide the navigation drawer
        DrawerLayout drawer = binding.drawer;
        if (drawer.isDrawerOpen(Gravity.START)) {
            binding.drawer.closeDrawer(Gravity.START, true);
        }
        // Ask before leaving a running quiz.
        else if (quizFragment.isAdded() && quizFragment.viewModel.state == GameState.PLAYING) {
            showQuizExitDialog();
        } else if (!isMetadataShown) {
            toggleQuizMode();
        }
        // Muscle view's back stack is empty, the back button now exits the app.
        else if (backStack.empty()) {
            super.onBackPressed();
        }
        // Muscle view's back stack is not empty, so we undo the last selection or focus event.
        else {
            // After the pop, the new top is the previous selection, or initialMuscleState if
            // nothing is left.
            backStack.pop();
            int size = backStack.size();
            // Show the back stack message on every 5th selection or on every selection for the
            // first four ones.
            if (size % 5 == 0 || size < 5) {
                size = size + 1;
                if (adBanner.views.imageView.getDrawable() != null
                        && adBanner.views.imageView.getVisibility() == View.VISIBLE) {
                    adBanner.views.imageView.setVisibility(View.GONE);
                    adBanner.applyMargins();
                }
                adBanner.updateText(getResources().getQuantityString(
                        R.plurals.back_stack_message_template,
                        size, size
                ));
            }
            binding.muscleView.setState(
                    backStack.empty() ? initialMuscleState : backStack.peek()
            );
            syncSeekBars();
            // Seek bars and the metadata panel are refreshed to match the restored state.
            metadataFragment.showMetadata(binding.muscleView.getSelectedMuscle());
        }
    }

    /**
     * UNDEFINED clears every highlight and returns. Each other angle highlights the button whose
     * index onItemClicked maps to that angle.
     */
    public final void setUpToolbarAngle(ViewAngle angle) {
        switch (angle) {
            case UNDEFINED:
                binding.circleMenu.resetButtonTints();
                return;
            case ISOMETRIC:
                // Isometric button
                binding.circleMenu.highlightButton(6);
                break;
            case FRONT:
                // Front button
                binding.circleMenu.highlightButton(2);
                break;
            case LEFT:
                // Left button
                binding.circleMenu.highlightButton(3);
                break;
            case BACK:
                // Back button
                binding.circleMenu.highlightButton(1);
                break;
            case RIGHT:
                // Right button
                binding.circleMenu.highlightButton(0);
                break;
            case TOP:
                // Top button
                binding.circleMenu.highlightButton(4);
                break;
            case BOTTOM:
                // Bottom button
                binding.circleMenu.highlightButton(5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer toggle icon matches the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The back stack is cloned, so later pushes do not change the saved copy. The pre-quiz state
     * is written only during a running quiz, because it is only needed to exit one.
     */
    public final void saveMuscleState(Bundle outState) {
        outState.putInt(KEY_BOTTOM_SHEET_STATE, sheetBehavior.getState());
        outState.putSerializable(KEY_MUSCLE_VIEW_STATE, binding.muscleView.getState());
        outState.putSerializable(KEY_INITIAL_MUSCLE_VIEW_STATE, initialMuscleState);
        outState.putSerializable(KEY_BACK_STACK, (Serializable) backStack.clone());
        if (quizFragment.isAdded() && quizFragment.viewModel.state == GameState.PLAYING) {
            outState.putSerializable(KEY_MUSCLE_VIEW_PRE_QUIZ_STATE, preQuizMuscleState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With a native view, the live state is saved. Otherwise the previously restored bundle is
        // passed on, so the state survives a second recreation that happens before the view is
        // ready.
        if (binding.muscleView.nativePeer != 0L) {
            saveMuscleState(outState);
        } else if (restoredState != null) {
            outState.putAll(restoredState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only keeps the bundle for onSaveInstanceState; nothing is applied to the view here.
        restoredState = savedInstanceState;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Frame drawing is frozen while the native selection and focus change, then released. The seek
     * bars are then synced so they show whatever start and end layers the view holds afterwards.
     */
    public final void focusMuscle(MuscleSelection muscle) {
        binding.muscleView.setFrameFrozen(true);
        MuscleView muscleView = binding.muscleView;
        long nativePeer = muscleView.nativePeer;
        if (nativePeer != 0L) {
            muscleView.selectMuscle(nativePeer, muscle.meshId);
        }
        binding.muscleView.focusMuscle(muscle);
        binding.muscleView.setFrameFrozen(false);
        syncSeekBars();
    }

    /**
     * Sizes the sheet root to two thirds of the usable height and stores the sheet behavior with a
     * state callback. It derives the offsets, then creates or reuses the quiz and metadata
     * fragments. The metadata fragment is added only when the quiz fragment is not restored as
     * added.
     */
    public final void setupBottomSheet() {
        int screenHeight;
        // On API 30 and above, system bar insets are taken off the window bounds; older versions
        // use the display metrics height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //In Android 11:
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            screenHeight = metrics.getBounds().height() - insets.top - insets.bottom;
        } else {
            //Prior Android 11
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
        }

        // For example, a usable height of 1800 px gives a third of 600 and a sheet height of 1200.
        float thirdOfScreen = screenHeight / 3.0F;

        ViewGroup.LayoutParams lp = binding.contentBinding.rootLayout.getLayoutParams();
        lp.height = (int) (2.0F * thirdOfScreen);
        binding.contentBinding.rootLayout.setLayoutParams(lp);

        ViewGroup.LayoutParams params = binding.contentBinding.rootLayout.getLayoutParams();
        // The sheet root must sit in a CoordinatorLayout with a BottomSheetBehavior; otherwise
        // setup stops with IllegalArgumentException.
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
        sheetBehavior = bottomSheetBehavior;
        BottomSheetStateCallback stateCallback = new BottomSheetStateCallback(this);
        bottomSheetBehavior.addBottomSheetCallback(stateCallback);
        // A peek height of -1 stands for an automatic peek height.
        sheetExpandedOffset = screenHeight - sheetBehavior.getPeekHeight();
        sheetCollapsedOffset = sheetExpandedOffset - thirdOfScreen;

        binding.contentBinding.header.setOnClickListener(new BottomSheetToggleListener(this));
        quizFragment = (QuizFragment) getSupportFragmentManager().findFragmentByTag(QUIZ_FRAGMENT_TAG);
        if (quizFragment == null) {
            quizFragment = new QuizFragment();
        }
        QuizFragment quiz = quizFragment;
        // Each registration is synchronised on the fragment's list and skipped if already present,
        // matching the removals in onDestroy.
        synchronized (quiz.summaryObservers) {
            if (!quiz.summaryObservers.contains(this)) {
                quiz.summaryObservers.add(this);
            }
        }
        synchronized (quiz.activityListeners) {
            if (!quiz.activityListeners.contains(this)) {
                quiz.activityListeners.add(this);
            }
        }
        metadataFragment = (MetadataFragment) getSupportFragmentManager().findFragmentByTag(METADATA_FRAGMENT_TAG);
        if (metadataFragment == null) {
            metadataFragment = new MetadataFragment();
        }
        MetadataFragment metadata = metadataFragment;
        synchronized (metadata.activityCallbacks) {
            if (!metadata.activityCallbacks.contains(this)) {
                metadata.activityCallbacks.add(this);
            }
        }
        synchronized (metadata.metadataListeners) {
            if (!metadata.metadataListeners.contains(this)) {
                metadata.metadataListeners.add(this);
            }
        }
        // Only show the metadata fragment in the drawer if the quiz one isn't shown.
        if (quizFragment.isAdded()) {
            return;
        }
        isMetadataShown = true;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.bottom_sheet_fragment_container, metadataFragment, METADATA_FRAGMENT_TAG);
        ft.commit();
    }

    public void updateTitle() {
        // Takes the title from whichever fragment currently fills the sheet.
        String title = isMetadataShown ? metadataFragment.title : quizFragment.currentTitle;
        binding.contentBinding.title.setText(title);
    }

    /**
     * Swaps the sheet between quiz and metadata. Pending transactions are executed right away so
     * the incoming fragment is attached before showStartScreen or showMetadata is called on it.
     * Entering the quiz records the sheet state and expands the sheet; leaving collapses it again
     * only if it was collapsed before.
     */
    public final void toggleQuizMode() {
        if (isMetadataShown) {
            isMetadataShown = false;
            savedSheetState = sheetBehavior.getState();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.bottom_sheet_fragment_container, quizFragment, QUIZ_FRAGMENT_TAG);
            ft.commit();
            fm.executePendingTransactions();
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            quizMenuItem.setIcon(R.drawable.ic_game_controller_off);
            quizFragment.showStartScreen();
        } else {
            isMetadataShown = true;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.bottom_sheet_fragment_container, metadataFragment, METADATA_FRAGMENT_TAG);
            ft.commit();
            fm.executePendingTransactions();
            metadataFragment.showMetadata(binding.muscleView.getSelectedMuscle());

            quizMenuItem.setIcon(R.drawable.ic_game_controller);
            if (savedSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Runs again on every invalidateOptionsMenu, so the search action view and its listeners are
     * rebuilt each time. During a playing quiz, search is hidden and focus is shown; otherwise
     * focus stays hidden. The quiz icon shows the off variant whenever the quiz fragment is added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.muscle_view_menu, menu);
        optionsMenu = menu;
        focusMenuItem = menu.findItem(R.id.menu_focus);
        quizMenuItem = menu.findItem(R.id.menu_quiz);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchMenuItem.setActionView(getLayoutInflater().inflate(R.layout.search_action_view, null));
        searchMenuItem.setOnActionExpandListener(searchExpandListener);
        focusMenuItem.setVisible(false);

        if (quizFragment.isAdded()) {
            if (quizFragment.viewModel.state == GameState.PLAYING) {
                searchMenuItem.setVisible(false);
                focusMenuItem.setVisible(true);
            }
            quizMenuItem.setIcon(R.drawable.ic_game_controller_off);
        }

        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(searchQueryListener);
        searchView.setOnSuggestionListener(searchSuggestionListener);
        searchView.setSuggestionsAdapter(searchAdapter);
        searchView.setSubmitButtonEnabled(false);

        return true;
    }

    /**
     * The selection is focused first and then pushed, so the snapshot on the back stack already
     * contains it. Metadata is refreshed only while that fragment is shown.
     */
    public final void selectMuscleById(int muscleId) {
        MuscleSelection muscle = MuscleSelection.fromMeshId(muscleId);
        focusMuscle(muscle);
        if (isMetadataShown) {
            metadataFragment.showMetadata(muscle);
        }
        backStack.push(binding.muscleView.getState());
    }

    /**
     * Undoes every registration made in onCreate and setupBottomSheet. It also detaches the ad
     * callback, dismisses the tutorial popup, and stops the mesh loader's executor with
     * shutdownNow, which interrupts a running load.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        QuizFragment quiz = quizFragment;
        synchronized (quiz.summaryObservers) {
            quiz.summaryObservers.remove(this);
        }
        synchronized (quiz.activityListeners) {
            quiz.activityListeners.remove(this);
        }
        MetadataFragment metadata = metadataFragment;
        synchronized (metadata.activityCallbacks) {
            metadata.activityCallbacks.remove(this);
        }
        synchronized (metadata.metadataListeners) {
            metadata.metadataListeners.remove(this);
        }
        adFragment.removeListener(this);
        binding.circleMenu.removeCallback(this);
        binding.muscleView.removeListener(this);
        BillingManager.getInstance().removeListener(this);
        BillingManager.getInstance().endConnection();

        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }

        if (tutorialPopup != null) {
            tutorialPopup.dismiss();
        }

        if (searchLoader != null) {
            searchLoader.removeListener(this);
            searchLoader.executor.shutdownNow();
        }
    }

    /**
     * Home goes to the drawer toggle. The quiz item either toggles quiz mode directly, or, during
     * play, asks first and then restores the pre-quiz view, re-enables selection, syncs the bars,
     * leaves quiz mode and rebuilds the menu. Focus re-centres the current selection.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (item.getItemId() == android.R.id.home) {
            drawerToggle.onOptionsItemSelected(item);
            return true;
        }

        if (id == R.id.menu_quiz) {
            if (quizFragment.isAdded() && quizFragment.viewModel.state == GameState.PLAYING) {
                showConfirmDialog(
                        getString(R.string.quiz_exit_alert_title),
                        getString(R.string.quiz_exit_alert_message),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                quizFragment.showStartScreen();
                                binding.muscleView.setState(preQuizMuscleState);
                                binding.muscleView.setSelectable(true);
                                syncSeekBars();
                                toggleQuizMode();
                                invalidateOptionsMenu();
                            }
                        }
                ).show();
            } else {
                toggleQuizMode();
            }
            return true;
        } else if (id == R.id.menu_focus) {
            focusMuscle(binding.muscleView.getSelectedMuscle());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reloads settings on each resume so changes made elsewhere apply on return; coins default to
     * MAX_AD_COINS when nothing is stored. It then rebuilds whichever fragment is in the sheet,
     * refreshes the title and purchase state, and queues the tutorial check.
     */
    @Override
    public void onResume() {
        super.onResume();
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        adCoins = preferences.getInt(getString(R.string.settings_ad_coins_key), MAX_AD_COINS);
        muscleColor = preferences.getInt(getString(R.string.settings_muscle_color_key),
                MuscleView.getDefaultMuscleColor()
        );
        boneColor = preferences.getInt(getString(R.string.settings_bone_color_key),
                MuscleView.getDefaultBoneColor()
        );
        selectionColor = preferences.getInt(getString(R.string.settings_selection_color_key),
                MuscleView.getDefaultSelectionColor()
        );
        boolean isPlayingSounds = preferences.getBoolean(getString(R.string.settings_is_playing_sounds_key), true);
        quizFragment.soundEnabled = isPlayingSounds;
        FrameBindings quizViews = quizFragment.binding;
        if (quizViews != null) {
            quizViews.contentBinding.secondButton.setSoundEffectsEnabled(!isPlayingSounds);
        }
        metadataFragment.useLatinNames =
                preferences.getBoolean(getString(R.string.settings_is_displaying_latin_key), false);

        // The metadata view is redrawn from the selection id kept in its view model.
        if (metadataFragment != null && metadataFragment.isAdded()) {
            metadataFragment.showMetadata(
                    MuscleSelection.fromMeshId(metadataFragment.viewModel.selectedMeshId)
            );
        } else if (quizFragment != null && quizFragment.isAdded()) {
            quizFragment.hideQuizViews();
            // With no view model state, the quiz goes back to its start screen. Otherwise the
            // visible quiz views are rebuilt from the view model's CHOOSING, PLAYING or FINISHED
            // state.
            if (quizFragment.viewModel == null || quizFragment.viewModel.state == null) {
                // Reset to the home view
                quizFragment.refreshActivities();
                quizFragment.showStartScreen();
            } else {
                switch (quizFragment.viewModel.state) {
                    case CHOOSING:
                        quizFragment.currentTitle = quizFragment.startTitle;
                        quizFragment.binding.footerBinding.table.setVisibility(View.VISIBLE);
                        break;
                    case PLAYING:
                        quizFragment.populateAnswers();
                        quizFragment.currentTitle = quizFragment.questionTitle;
                        quizFragment.binding.contentBinding.table.setVisibility(View.VISIBLE);
                        quizFragment.binding.contentBinding.progressBar.setMax(quizFragment.viewModel.questionCount);
                        quizFragment.binding.contentBinding.progressBar.setProgress(quizFragment.viewModel.questionNumber);
                        // For example, question 3 of 10 shows "3 / 10" with the progress bar at 3
                        // of 10.
                        quizFragment.binding.contentBinding.progressText.setText(String.format("%1$s / %2$s",
                                quizFragment.viewModel.questionNumber, quizFragment.viewModel.questionCount));
                        // Radio buttons are tagged with their answer, so the stored answer
                        // re-checks the matching button when one is found.
                        View selectedAnswerView = quizFragment.binding.contentBinding.radioGroup
                                .findViewWithTag(quizFragment.viewModel.selectedAnswer);
                        if (selectedAnswerView != null) {
                            quizFragment.binding.contentBinding.radioGroup.check(selectedAnswerView.getId());
                        }
                        if (quizFragment.viewModel.answered) {
                            quizFragment.showAnswerResult();
                        }
                        break;
                    case FINISHED:
                        quizFragment.showSummary();
                        quizFragment.currentTitle = quizFragment.summaryTitle;
                        quizFragment.binding.headerBinding.table.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                quizFragment.updateStartButtonIcon();
            }
        }
        updateTitle();

        final BillingManager billingManager = BillingManager.getInstance();
        // Purchases are queried only once the client is connected; the stored purchase flag is
        // reported either way, so listeners get a value at once.
        if (billingManager.billingClient.isReady()) {
            billingManager.queryPurchases();
        }
        billingManager.notifyPurchaseState(billingManager.purchased);
        // Posted to the drawer's queue, so the tutorial check runs on a later main-thread pass
        // rather than inside onResume.
        binding.drawer.post(new Runnable() {
            @Override
            public void run() {
                showTutorial(MainActivity.this, false);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the remaining coins so the count carries over across pauses and restarts.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putInt(getString(R.string.settings_ad_coins_key), adCoins);
        editor.apply();
    }

    @Override
    public void onAdCompleted() {
        // Watching the offered ad refills the full allowance.
        adCoins = MAX_AD_COINS;
    }

    @Override
    public void onAdRemovalStatusChanged(final boolean isAdRemoved) {
        // Ads are set up at most once per activity and only while ads are not removed.
        if (!isAdRemoved && !areAdsInitialized) {
            MobileAds.initialize(this);

            adUnitId = getString(R.string.ad_mob_seekbar_muscle_layer_interstitial_id);
            loadInterstitialAd();
            areAdsInitialized = true;
        }
        // The buy entry in the side menu is visible only while ads are active.
        binding.navigationView.getMenu().findItem(R.id.side_menu_buy).setVisible(!isAdRemoved);

        quizFragment.adFree = isAdRemoved;
        quizFragment.updateStartButtonIcon();

        metadataFragment.collapsed = isAdRemoved;
        if (metadataFragment.isAdded()) {
            metadataFragment.updateCollapsedViews();
        }

        // With ads active, the banner shows a clapper icon tinted with the theme's inverted text
        // colour. Otherwise the image is cleared. applyMargins runs after each change of image.
        if (!isAdRemoved) {
            adBanner.views.imageView.setImageResource(R.drawable.ic_clapper);
            adBanner.applyMargins();

            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.text_color_inverted, typedValue, true);
            DrawableCompat.setTint(DrawableCompat.wrap(adBanner.views.imageView.getDrawable()),
                    ContextCompat.getColor(adBanner.context, typedValue.resourceId));
        } else {
            adBanner.views.imageView.setImageResource(0);
            adBanner.applyMargins();
        }
    }

    /**
     * Purchased users skip straight to the change. Otherwise each call spends a coin; at 20, 10
     * and 5 down to 1 remaining, the banner announces the count. At 0 or below, a loaded
     * interstitial is shown, coins refill to 30 and the change is applied. Without a loaded ad,
     * the proxy dialog opens, a failed load is retried, the bar is moved back and the change is
     * dropped. Coins then stay at or below zero, so every further move is blocked until
     * onAdCompleted or onAdCancelled refills them.
     */
    public static void handleSeekBarAd(MainActivity activity, SeekBar seekBar, int currentSeekBarIndex,
                                       Runnable onAdClosed) {
        if (!BillingManager.getInstance().purchased) {
            activity.adCoins--;
            int adCoins = activity.adCoins;
            if (adCoins == 1 || adCoins == 2 || adCoins == 3 || adCoins == 4 || adCoins == 5 ||
                    adCoins == 10 || adCoins == 20) {
                TransientMessage adBanner = activity.adBanner;
                if (adBanner.views.imageView.getDrawable() != null
                        && adBanner.views.imageView.getVisibility() == View.GONE) {
                    // The icon is shown again if the back-stack message hid it.
                    adBanner.views.imageView.setVisibility(View.VISIBLE);
                    adBanner.applyMargins();
                }
                activity.adBanner.updateText(activity.getResources().getQuantityString(
                        R.plurals.interstitial_ad_message_template,
                        activity.adCoins, activity.adCoins
                ));
            }
            if (activity.adCoins <= 0) {
                boolean isWatchingAd = false;
                if (activity.interstitialAd != null) {
                    activity.interstitialAd.show(activity);
                    isWatchingAd = true;
                }
                if (!isWatchingAd) {
                    if (!activity.adFragment.isAdded()) {
                        activity.adFragment.setShowsDialog(true);
                        activity.adFragment.show(activity.getSupportFragmentManager(), AD_PROXY_FRAGMENT_TAG);
                    }
                    // Retry loading an interstitial ad if the last load failed.
                    if (activity.hasPendingInterstitial) {
                        activity.hasPendingInterstitial = false;
                        activity.loadInterstitialAd();
                    }
                    // Puts the bar back on the layer it showed before the drag; this programmatic
                    // call reaches the listener with fromUser false.
                    seekBar.setProgress(activity.maxLayerIndex - currentSeekBarIndex);
                    return;
                }
                activity.adCoins = MAX_AD_COINS;
            }
        }
        onAdClosed.run();
    }

    public final void loadInterstitialAd() {
        // Uses the unit id set in onAdRemovalStatusChanged; the result arrives in
        // interstitialLoadCallback.
        InterstitialAd.load(this, adUnitId, adRequest, interstitialLoadCallback);
    }

    @Override
    public void onAdCancelled() {
        // Declining the ad still refills the coins, then opens the shop.
        adCoins = MAX_AD_COINS;
        openShopActivity();
    }

    @Override
    public void onBillingError(final String errorMessage) {
        // We intentionally have no implementation.
    }

    @Override
    public void onPriceReceived(final String price) {
        // We intentionally have no implementation.
    }

    public final ObjectAnimator createSlideAnimator(RotationLayout rotationLayout, float xOffset) {
        // With a single value, the animator runs from the view's current translationX to xOffset
        // at constant speed.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(rotationLayout, "translationX", xOffset);
        slideAnimator.setInterpolator(new LinearInterpolator());
        return slideAnimator;
    }

    /**
     * Returns the dialog without showing it, so callers call show(). No only dismisses, and Yes
     * runs the given listener.
     */
    public final AlertDialog showConfirmDialog(
            final String title,
            final String message,
            final DialogInterface.OnClickListener onYesClicked
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.No, null);
        builder.setPositiveButton(R.string.Yes, onYesClicked);
        return builder.create();
    }

    /**
     * Unlike the menu's quiz exit, this keeps the quiz fragment in the sheet on its start screen
     * and restores the pre-quiz view, rather than switching back to metadata.
     */
    public void showQuizExitDialog() {
        showConfirmDialog(
                getString(R.string.quiz_exit_alert_title),
                getString(R.string.quiz_exit_alert_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quizFragment.showStartScreen();
                        binding.muscleView.setState(preQuizMuscleState);
                        binding.muscleView.setSelectable(true);
                        syncSeekBars();
                        invalidateOptionsMenu();
                    }
                }
        ).show();
    }

    public void openShopActivity() {
        final Intent intent = new Intent(getBaseContext(), ShopActivity.class);
        startActivity(intent);
    }

    /**
     * Inverse of the listeners' mapping. For example, with maxLayerIndex 9 and start layer 2, the
     * left bar goes to 7. These programmatic updates do not reach the listeners' fromUser path, so
     * no coins are spent.
     */
    public final void syncSeekBars() {
        binding.seekBar.setProgress(maxLayerIndex - binding.muscleView.getStartLayer(BodyTissueType.MUSCLES));
        binding
                .secondSeekBar
                .setProgress(maxLayerIndex - binding.muscleView.getEndLayer(BodyTissueType.MUSCLES));
    }
}
