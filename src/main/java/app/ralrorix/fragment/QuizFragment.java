/*
 * Runs a multiple-choice anatomy quiz inside one fragment whose layout holds three panels: the
 * start menu (footerBinding), the question screen (contentBinding) and the summary screen
 * (headerBinding), with hideQuizViews hiding all of them before one is shown. The start-menu radio
 * groups write the chosen settings into the QuizViewModel, and the start button first shows an
 * interstitial ad or the ad proxy dialog before startQuiz builds a new natively backed Quiz. From
 * there, nextQuestion and showAnswerResult alternate once per question until the question count is
 * reached, and then showSummary picks a trophy from the score ratio. Every registered Host is
 * treated as a MainActivity and is told to lock, focus or restore its muscle view and to refresh
 * its title. The call order matters: onCreate obtains the view model, onCreateView builds binding,
 * and onViewCreated sets context and the colors and wires the listeners, which rely on all three.
 */
package app.ralrorix.fragment;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.ralrorix.R;
import app.ralrorix.activity.MainActivity;
import app.billing.BillingManager;
import app.ralrorix.callback.ActivityCallback;
import app.binding.ButtonGroupViews;
import app.binding.ButtonTableViews;
import app.binding.FrameBindings;
import app.binding.RadioViews;
import app.melraria.MuscleSelection;
import app.ralrorix.quiz.Quiz;
import game.GameState;
import app.ralrorix.viewmodel.QuizViewModel;
import app.watermark.WatermarkDrawer;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class QuizFragment extends Fragment implements AdProxyDialogFragment.AdProxyListener {

    /**
     * Passed as the source-quality argument of the legacy SoundPool constructor and as the
     * priority and loop arguments of play; a loop value of 0 plays a sample once.
     */
    public static final int UNUSED = 0;

    /**
     * Built once in the constructor and reused for every interstitial load request.
     */
    public final AdRequest adRequest;
    /**
     * Callbacks whose hosts get updateTitle after each title change; notifyObservers copies the
     * list under its own lock and casts every entry to MainActivity.
     */
    public final ArrayList<ActivityCallback> summaryObservers;
    /**
     * Hosts informed about quiz progress; getActivities returns a locked snapshot, and every
     * caller casts each entry to MainActivity.
     */
    public final ArrayList<Host> activityListeners;
    /**
     * Obtained in onCreate; holds the start-menu settings, the current Quiz and the progress
     * counters, which the listeners and screens read and write.
     */
    public QuizViewModel viewModel;
    /**
     * Looked up by tag or created in onViewCreated, where this fragment registers as its listener;
     * onDestroyView unregisters it.
     */
    public AdProxyDialogFragment adProxyFragment;
    /**
     * Set by populateAnswers to the radio button carrying the correct answer, so showAnswerResult
     * can highlight it after a wrong choice.
     */
    public RadioButton selectedButton;
    public String startTitle;
    public String questionTitle;
    public String summaryTitle;
    /**
     * Set to the start, question or summary title just before notifyObservers runs.
     */
    public String currentTitle;
    /**
     * Shown as an answer label when no string resource exists for a mesh id.
     */
    public String metadataNotFound;
    public String packageName;
    /**
     * Format string that receives the correct-answer count and then the question count in
     * showSummary.
     */
    public String summaryFormat;
    public String chocolateSummary;
    /**
     * Only assigned when adFree is false; loadInterstitialAd passes it to every load.
     */
    public String adUnitId;
    public boolean soundEnabled;
    /**
     * These three flags are set by soundLoadListener once a sample finishes loading, and playSound
     * skips any sample whose flag is still false.
     */
    public boolean correctSoundLoaded;
    public boolean wrongSoundLoaded;
    public boolean successSoundLoaded;
    public int correctColor;
    public int wrongColor;
    public int textColor;
    /**
     * Sample ids returned by SoundPool.load; onViewCreated treats 0 in any of them as not yet
     * loaded.
     */
    public int correctSoundId;
    public int wrongSoundId;
    public int successSoundId;
    /**
     * True after an interstitial load failed, so the next start tap requests a new ad.
     */
    public boolean adPending;
    /**
     * Holds a loaded ad only until it is shown; adShowCallback clears it at that point, so each ad
     * is shown at most once.
     */
    public InterstitialAd interstitialAd;
    public boolean adFree;
    /**
     * Assigned in onViewCreated; populateAnswers, showSummary and the share listener need it, so
     * none of them can run earlier.
     */
    public Context context;
    /**
     * Created in the constructor with a single stream and shared by all three feedback sounds.
     */
    public SoundPool soundPool;
    /**
     * Built in onCreateView from the three included panels; footerBinding is the start menu,
     * contentBinding the question screen and headerBinding the summary screen.
     */
    public FrameBindings binding;
    /* Listeners */
    public final View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ad-free users start at once. Otherwise the quiz starts from adShowCallback once a
            // loaded interstitial is done, or from the proxy dialog's onAdCompleted/onAdCancelled
            // callbacks.
            if (adFree) {
                startQuiz();
            } else {
                boolean adWasShown = false;
                if (interstitialAd != null) {
                    interstitialAd.show(getActivity());
                    adWasShown = true;
                }
                if (adWasShown) {
                    return;
                }
                /* No ad could be shown: display the ad proxy dialog instead. */
                if (!adProxyFragment.isAdded()) {
                    // The isAdded check keeps the same dialog fragment from being added a second
                    // time when the start button is tapped again while it is still showing.
                    adProxyFragment.setShowsDialog(true);
                    adProxyFragment.show(getParentFragmentManager(), "adProxyFragmentTag");
                }
                /* Request another ad if previous request failed. */
                if (adPending) {
                    // The proxy dialog covers this tap, and the flag is cleared before the reload
                    // so a tap made while the request is still in flight does not request again.
                    adPending = false;
                    loadInterstitialAd();
                }
            }
        }
    };
    public final RadioGroup.OnCheckedChangeListener answerCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A cleared group reports checkedId -1, for which findViewById returns null, so
            // nothing is stored then.
            View radioButton = group.findViewById(checkedId);
            if (radioButton != null) {
                // The tag is the mesh id set in populateAnswers; making a choice enables the check
                // button, which populateAnswers disables for each new question.
                int meshId = (Integer) radioButton.getTag();
                viewModel.selectedAnswer = meshId;
                binding.contentBinding.secondButton.setEnabled(true);
            }
        }
    };
    public final View.OnClickListener exitQuizListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving from the start menu or the summary switches each host out of quiz mode
            // straight away.
            Host[] activities = QuizFragment.this.getActivities();
            for (Host listener : activities) {
                ((MainActivity) listener).toggleQuizMode();
            }
        }
    };
    public final View.OnClickListener abortQuizListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Aborting mid-quiz only asks each host to show its exit confirmation dialog, so the
            // quiz state stays as it is until the user confirms.
            Host[] activities = QuizFragment.this.getActivities();
            for (Host listener : activities) {
                ((MainActivity) listener).showQuizExitDialog();
            }
        }
    };
    public final View.OnClickListener nextQuestionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextQuestion();
        }
    };
    public final View.OnClickListener checkAnswerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAnswerResult();
        }
    };
    public final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /* Draw on bitmap what is currently displayed on screen. */
            WatermarkDrawer watermarkDrawer = new WatermarkDrawer(context);

            // Only the summary screen container is captured, so the image shows the score text and
            // the trophy.
            View viewToDraw = binding.headerBinding.container;

            File file;
            try {
                /* Create bitmap with dimensions of the summary view */
                Bitmap bitmap = Bitmap.createBitmap(viewToDraw.getWidth(), viewToDraw.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                TypedValue value = new TypedValue();
                watermarkDrawer.context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
                int colorPrimary = value.data;
                // The view is drawn over a fill of the theme's primary color, so transparent parts
                // of the summary come out in that color rather than transparent in the PNG.
                canvas.drawColor(colorPrimary);
                /* Draw the view onto the bitmap */
                viewToDraw.draw(canvas);
                /* Add watermark to the bitmap displayed on screen. */
                bitmap = watermarkDrawer.addWatermark(bitmap);
                /* Save bitmap as PNG image for sharing. */
                file = new File(watermarkDrawer.context.getCacheDir(), "images");
                // The result of mkdirs is ignored; a directory that already exists is fine, and a
                // failed write shows up later as an exception in the catch.
                file.mkdirs();
                // A fixed file name means every share overwrites the previous image in the cache.
                file = new File(file, "/image.png");
                /* Store the PNG image into file */
                FileOutputStream outputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (Exception ex) {
                StringWriter writer = new StringWriter();
                ex.printStackTrace(new PrintWriter(writer));
                Log.e(WatermarkDrawer.TAG, "Failed to save bitmap image as PNG\n" + writer.toString());
                /* Inform the user that current image won't be shared. */
                Toast.makeText(watermarkDrawer.context, watermarkDrawer.context.getString(R.string.share_failed_image), Toast.LENGTH_LONG).show();
                return;
            }
            /* Get the content URI for the stored image file */
            Uri uri;
            try {
                // The authority string must match a FileProvider declared by the app, and
                // getUriForFile throws when the file lies outside the paths that provider exposes.
                uri = FileProvider.getUriForFile(watermarkDrawer.context, watermarkDrawer.context.getString(R.string.app_file_provider), file);
            } catch (Exception ex) {
                StringWriter exception = new StringWriter();
                ex.printStackTrace(new PrintWriter(exception));
                Log.e(WatermarkDrawer.TAG, "Failed to retrieve the URI for the image file to be shared\n" + exception.toString());
                /* Inform the user that current image won't be shared. */
                Toast.makeText(watermarkDrawer.context, watermarkDrawer.context.getString(R.string.share_failed_uri), Toast.LENGTH_LONG).show();
                return;
            }

            /* Go to this URI in sharing activity */
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The MIME type is asked from the content resolver for the provider URI rather than
            // being written here.
            shareIntent.setType(watermarkDrawer.context.getContentResolver().getType(uri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, watermarkDrawer.context.getString(R.string.quiz_summary_share));
            // Before Lollipop the stream is also put into ClipData so the read grant below reaches
            // the app picked in the chooser; newer platforms do this themselves for EXTRA_STREAM.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                shareIntent.setClipData(ClipData.newUri(watermarkDrawer.context.getContentResolver(), watermarkDrawer.context.getString(R.string.quiz_summary_share), uri));
            // Gives the receiving app temporary read access to the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            /* Starts an application to share the image file (if found) */
            String title = watermarkDrawer.context.getResources().getString(R.string.quiz_title_start);
            // The chooser title reuses the quiz start title string.
            Intent chooser = Intent.createChooser(shareIntent, title);
            watermarkDrawer.context.startActivity(chooser);
        }
    };
    public final View.OnClickListener showStartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showStartScreen();
        }
    };
    public final RadioGroup.OnCheckedChangeListener languageCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // These start-menu listeners are attached in onViewCreated only after clearCheck, and each group
            // then gets a real check(). So checkedId is always a button id here.
            viewModel.languageTag = group.findViewById(checkedId).getTag().toString();
            // The button's tag is stored so onViewCreated can check the same button again after
            // the view is recreated; the id picks app-language or Latin answer labels.
            switch (checkedId) {
                case R.id.quiz_body_part_name_app_language_radio_button:
                    viewModel.useLatinNames = false;
                    break;
                case R.id.quiz_body_part_name_latin_language_radio_button:
                    viewModel.useLatinNames = true;
                    break;
            }
        }
    };
    public final RadioGroup.OnCheckedChangeListener bodyPartsCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The tag is stored for restoring the selection, and the button id picks the subject
            // and source pair passed to the Quiz constructor; muscles-and-bones asks for bones
            // with muscles as the source.
            viewModel.bodyPartsTag = group.findViewById(checkedId).getTag().toString();

            switch (checkedId) {
                case R.id.quiz_body_parts_muscles_and_bones_radio_button:
                    viewModel.subjectType = QuizViewModel.SUBJECT_BONES;
                    viewModel.sourceType = QuizViewModel.SOURCE_MUSCLES;
                    break;
                case R.id.quiz_body_parts_muscles_radio_button:
                    viewModel.subjectType = QuizViewModel.SUBJECT_MUSCLES;
                    viewModel.sourceType = QuizViewModel.SOURCE_MUSCLES;
                    break;
                case R.id.quiz_body_parts_bones_radio_button:
                    viewModel.subjectType = QuizViewModel.SUBJECT_BONES;
                    viewModel.sourceType = QuizViewModel.SOURCE_BONES;
                    break;
            }
        }
    };
    public final RadioGroup.OnCheckedChangeListener questionCountCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The tag is stored for restoring, and the count (25, 12 or 5) bounds nextQuestion and
            // becomes the progress bar maximum in startQuiz.
            viewModel.questionCountTag = group.findViewById(checkedId).getTag().toString();

            switch (checkedId) {
                case R.id.quiz_question_count_long_radio_button:
                    viewModel.questionCount = 25;
                    break;
                case R.id.quiz_question_count_medium_radio_button:
                    viewModel.questionCount = 12;
                    break;
                case R.id.quiz_question_count_short_radio_button:
                    viewModel.questionCount = 5;
                    break;
            }
        }
    };
    public final RadioGroup.OnCheckedChangeListener answerCountCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The tag is stored for restoring, and the count (7, 5 or 3) is passed to the Quiz
            // constructor when startQuiz builds a new quiz.
            viewModel.answerCountTag = group.findViewById(checkedId).getTag().toString();

            switch (checkedId) {
                case R.id.quiz_answer_count_hard_radio_button:
                    viewModel.answerCount = 7;
                    break;
                case R.id.quiz_answer_count_normal_radio_button:
                    viewModel.answerCount = 5;
                    break;
                case R.id.quiz_answer_count_easy_radio_button:
                    viewModel.answerCount = 3;
                    break;
            }
        }
    };
    public final SoundPool.OnLoadCompleteListener soundLoadListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Status 0 means the sample loaded; the sample id is matched against the ids that
            // SoundPool.load returned in onViewCreated.
            if (status == 0) {
                if (sampleId == correctSoundId) {
                    correctSoundLoaded = true;
                } else if (sampleId == wrongSoundId) {
                    wrongSoundLoaded = true;
                } else if (sampleId == successSoundId) {
                    successSoundLoaded = true;
                }
            }
        }
    };
    public final InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd loadedAd) {
            // The ad is kept for the next start tap and given adShowCallback, so dismissing it
            // starts the quiz.
            interstitialAd = loadedAd;
            loadedAd.setFullScreenContentCallback(adShowCallback);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Only a flag is set here; the retry happens on the next start tap instead of right
            // away.
            adPending = true;
        }
    };
    public final FullScreenContentCallback adShowCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            // Cleared as soon as the ad is on screen, so a later start tap cannot show it again.
            interstitialAd = null;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Dismissing the ad starts the quiz and then preloads the next ad for the following
            // round.
            QuizFragment.this.startQuiz();
            loadInterstitialAd();
        }
    };

    public QuizFragment() {
        // A default request with no extra targeting, kept in the final adRequest field.
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        adRequest = requestBuilder.build();
        summaryObservers = new ArrayList<>();
        activityListeners = new ArrayList<>();

        // One stream only: a new feedback sound cuts off the previous one instead of mixing. The
        // listener is attached here, before onViewCreated loads any sample, so no completion is missed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Legacy constructor for older platforms: one stream on the music stream type, with
            // UNUSED as the source quality.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, UNUSED);
        } else {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            soundPool = builder.build();
        }
        // The listener sets the loaded flags that playSound checks before playing.
        soundPool.setOnLoadCompleteListener(soundLoadListener);
    }

    /* This function will set UI colors to highlight correct answer */
    public final void showAnswerResult() {
        // The check button is swapped for the next button. The progress bar moves to the current
        // question number only after an answer, so on question 3 of 5 it shows 3 of 5 once
        // answered.
        binding.contentBinding.secondButton.setVisibility(View.GONE);
        binding.contentBinding.thirdButton.setVisibility(View.VISIBLE);
        binding.contentBinding.progressBar.setProgress(viewModel.questionNumber);

        int soundId;
        boolean soundLoaded;
        boolean isCorrect;
        // A checked button is expected here, because the check button is enabled only after
        // answerCheckedListener has seen a choice.
        int selectedRadioButtonId = binding.contentBinding.radioGroup.getCheckedRadioButtonId();
        RadioButton selectedRadioButton = (RadioButton) binding.contentBinding.radioGroup.findViewById(selectedRadioButtonId);
        // Compares the mesh id stored in the chosen button's tag with the question's correct
        // answer.
        isCorrect = (Integer) selectedRadioButton.getTag() == viewModel.getCorrectAnswer();
        // The answered flag keeps a repeated check of the same question from counting it twice;
        // nextQuestion clears it for each new question.
        if (isCorrect && !viewModel.answered) {
            viewModel.correctAnswers++;
        }
        viewModel.answered = true;
        if (isCorrect) {
            selectedRadioButton.setBackgroundColor(correctColor);
            soundId = correctSoundId;
            soundLoaded = correctSoundLoaded;
        } else {
            selectedRadioButton.setBackgroundColor(wrongColor);
            // On a wrong choice the correct option, remembered by populateAnswers, is also painted
            // in the correct color.
            selectedButton.setBackgroundColor(correctColor);
            soundId = wrongSoundId;
            soundLoaded = wrongSoundLoaded;
        }

        playSound(soundId, soundLoaded);

        // All options are disabled so the choice cannot change once the result is shown.
        for (int i = 0; i < binding.contentBinding.radioGroup.getChildCount(); i++) {
            binding.contentBinding.radioGroup.getChildAt(i).setEnabled(false);
        }
    }

    public final void populateAnswers() {
        // The check button stays disabled until a new choice is made, and the previous question's
        // buttons are removed before the new ones are added.
        binding.contentBinding.secondButton.setEnabled(false);
        binding.contentBinding.radioGroup.removeAllViews();

        // Each value in the current question's second element is a mesh id that gets one radio
        // button.
        for (int meshId : viewModel.currentQuestion.second) {

            RadioButton radioButton = new RadioButton(context);
            // Each button needs its own id so the RadioGroup can track which one is checked.
            radioButton.setId(ViewCompat.generateViewId());
            String resourceName;
            if (viewModel.useLatinNames) {
                // For example, mesh id 42 looks up "mesh_42_latin_name" in Latin mode and
                // "mesh_42_name" otherwise.
                resourceName = String.format("mesh_%s_latin_name", meshId);
            } else {
                resourceName = String.format("mesh_%s_name", meshId);
            }
            // getIdentifier returns 0 when no such string exists, which selects the
            // metadataNotFound fallback label.
            int id = getResources().getIdentifier(resourceName, "string", packageName);
            String nameOfBodyPart = id > 0 ? getString(id) : metadataNotFound;
            radioButton.setText(nameOfBodyPart);
            radioButton.setTextColor(textColor);
            // The mesh id in the tag is read back by answerCheckedListener and showAnswerResult.
            radioButton.setTag(meshId);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT));
            // Remembers the button holding the correct answer so a wrong choice can reveal it.
            if (viewModel.getCorrectAnswer() == meshId) {
                selectedButton = radioButton;
            }
            binding.contentBinding.radioGroup.addView(radioButton);
        }
    }

    public final void nextQuestion() {
        binding.contentBinding.secondButton.setVisibility(View.VISIBLE);
        binding.contentBinding.thirdButton.setVisibility(View.GONE);
        // With a count of 5, startQuiz sets the number to 0 and calls this to show question 1;
        // after question 5 is answered, 5 < 5 fails and the summary is shown.
        boolean hasMoreQuestions = viewModel.questionNumber < viewModel.questionCount;
        if (!hasMoreQuestions) {
            viewModel.state = GameState.FINISHED;
        }
        if (hasMoreQuestions) {
            viewModel.questionNumber++;
            Quiz quiz = viewModel.quiz;
            long nativeQuiz = quiz.nativePeer;
            // The question comes from the quiz's native peer; a peer handle of 0 leaves
            // currentQuestion null.
            viewModel.currentQuestion = (nativeQuiz != 0 ? quiz.generateQuestion(nativeQuiz) : null);
            // A new question starts with no selection and with the answered flag cleared for
            // scoring.
            viewModel.selectedAnswer = -1;
            viewModel.answered = false;

            populateAnswers();

            binding.contentBinding.progressText.setText(String.format("%1$s / %2$s", viewModel.questionNumber, viewModel.questionCount));
            // The number exceeds count - 1 only on the last question, for example 5 of 5.
            if (viewModel.questionNumber > viewModel.questionCount - 1) {
                /* Final question: no click sound on the next button. */
                binding.contentBinding.thirdButton.setSoundEffectsEnabled(false);
            } else {
                binding.contentBinding.thirdButton.setSoundEffectsEnabled(true);
            }

            /* Focus on the muscle that is required to answer the question. */
            MuscleSelection selection = MuscleSelection.fromMeshId(viewModel.getCorrectAnswer());
            Host[] activities = getActivities();
            for (Host listener : activities) {
                MainActivity mainActivity = (MainActivity) listener;
                mainActivity.focusMuscle(selection);
                // When the purchase flag is not set, the focused muscle is also set as the muscle
                // view's selection.
                final boolean isTrial = !BillingManager.getInstance().purchased;
                if (isTrial) {
                    mainActivity.binding.muscleView.setSelection(selection);
                }
            }
        } else {
            showSummary();

            // All three panels are hidden and only the summary panel is shown again.
            hideQuizViews();
            binding.headerBinding.table.setVisibility(View.VISIBLE);

            playSound(successSoundId, successSoundLoaded);

            // Restores the click sound that was turned off for the last question's next button.
            binding.contentBinding.thirdButton.setSoundEffectsEnabled(true);
            currentTitle = summaryTitle;
            notifyObservers();
            // Hosts get back the muscle state saved in startQuiz, and their muscle views become
            // selectable again.
            refreshActivities();
        }
    }

    public void notifyObservers() {
        ActivityCallback[] observers;
        // The list is copied under its lock and the callbacks run outside it, so a callback that
        // changes the list does not disturb this loop.
        synchronized (summaryObservers) {
            int length = summaryObservers.size();
            observers = new ActivityCallback[length];
            summaryObservers.toArray(observers);
        }

        for (ActivityCallback observer : observers) {
            MainActivity mainActivity = (MainActivity) observer;
            mainActivity.updateTitle();
        }
    }

    public void refreshActivities() {
        Host[] activities = getActivities();
        for (Host listener : activities) {
            MainActivity mainActivity = (MainActivity) listener;
            // Restores the muscle state captured by startQuiz, then resyncs the seek bars and asks
            // for the options menu to be rebuilt.
            mainActivity.binding.muscleView.setState(mainActivity.preQuizMuscleState);
            mainActivity.binding.muscleView.setSelectable(true);
            mainActivity.syncSeekBars();
            mainActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Shows the start menu, moves the state to CHOOSING and refreshes the start button icon and
     * the title.
     */
    public void showStartScreen() {
        hideQuizViews();
        binding.footerBinding.table.setVisibility(View.VISIBLE);
        viewModel.state = GameState.CHOOSING;
        currentTitle = startTitle;
        updateStartButtonIcon();
        notifyObservers();
    }

    public final void startQuiz() {
        Host[] activities = getActivities();
        for (Host listener : activities) {
            MainActivity mainActivity = (MainActivity) listener;
            // Each host's muscle state is saved for refreshActivities, its muscle view is locked,
            // search is collapsed and hidden, and the focus item is shown.
            mainActivity.preQuizMuscleState = mainActivity.binding.muscleView.getState();
            mainActivity.binding.muscleView.setSelectable(false);
            mainActivity.searchMenuItem.collapseActionView();
            mainActivity.searchMenuItem.setVisible(false);
            mainActivity.focusMenuItem.setVisible(true);
            mainActivity.binding.circleMenu.collapse();
        }
        Quiz quiz = viewModel.quiz;
        if (quiz != null) {
            long nativeQuiz = quiz.nativePeer;
            if (nativeQuiz != 0) {
                // The previous quiz's native peer is freed before it is replaced, and the handle
                // is set to 0 so the != 0 check skips it from then on.
                Quiz.deleteNativePeer(nativeQuiz);
                quiz.nativePeer = 0;
            }
        }
        // The quiz settings read here come from the start-menu listeners. After onViewCreated has run, they
        // reflect the checked buttons.
        viewModel.quiz = new Quiz(viewModel.subjectType, viewModel.sourceType, viewModel.answerCount);
        // Starting at 0 lets the nextQuestion call at the end bring the count to 1 for the first
        // question.
        viewModel.questionNumber = 0;
        viewModel.correctAnswers = 0;
        viewModel.state = GameState.PLAYING;

        hideQuizViews();
        binding.contentBinding.table.setVisibility(View.VISIBLE);

        binding.contentBinding.progressBar.setProgress(0);
        // The progress bar runs from 0 up to the question count and advances in showAnswerResult.
        binding.contentBinding.progressBar.setMax(viewModel.questionCount);
        currentTitle = questionTitle;
        notifyObservers();
        // Shows the first question right away.
        nextQuestion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching, and the returned root is attached by the
        // fragment system.
        View view = inflater.inflate(R.layout.quiz, container, false);
        // Holds the id most recently looked up, so the exception after each labeled block names
        // the view that was not found.
        int missingId;

        /* Question screen views */
        View questionView = view.findViewById(R.id.question_includes);
        if (questionView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(R.id.question_includes)));
        }
        ButtonGroupViews questionViews = null;
        // A labeled block: any missing view breaks out early and leaves questionViews null, and
        // the exception after the block reports it.
        questionLookup:
        {
            missingId = R.id.quiz_abort_button;
            Button abortButton = (Button) questionView.findViewById(R.id.quiz_abort_button);
            if (abortButton == null) break questionLookup;
            missingId = R.id.quiz_answers_radio_group;
            RadioGroup answersGroup = (RadioGroup) questionView.findViewById(R.id.quiz_answers_radio_group);
            if (answersGroup == null) break questionLookup;
            missingId = R.id.quiz_check_answer_button;
            Button checkAnswerButton = (Button) questionView.findViewById(R.id.quiz_check_answer_button);
            if (checkAnswerButton == null) break questionLookup;
            missingId = R.id.quiz_next_question_button;
            Button nextQuestionButton = (Button) questionView.findViewById(R.id.quiz_next_question_button);
            if (nextQuestionButton == null) break questionLookup;
            // The included question root itself is the table, and it is passed twice to
            // ButtonGroupViews.
            TableLayout questionTable = (TableLayout) questionView;
            missingId = R.id.quiz_question_progress_bar;
            ProgressBar progressBar = (ProgressBar) questionView.findViewById(R.id.quiz_question_progress_bar);
            if (progressBar == null) break questionLookup;
            missingId = R.id.quiz_question_progress_bar_text;
            TextView progressText = (TextView) questionView.findViewById(R.id.quiz_question_progress_bar_text);
            if (progressText == null) break questionLookup;
            questionViews = new ButtonGroupViews(questionTable, abortButton, answersGroup, checkAnswerButton,
                    nextQuestionButton, questionTable, progressBar, progressText);
        }
        if (questionViews == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(questionView.getResources().getResourceName(missingId)));
        }

        /* Start screen views */
        View startView = view.findViewById(R.id.start_includes);
        if (startView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(R.id.start_includes)));
        }
        RadioViews startViews = null;
        startLookup:
        {
            missingId = R.id.quiz_answer_count_easy_radio_button;
            RadioButton easyButton = (RadioButton) startView.findViewById(R.id.quiz_answer_count_easy_radio_button);
            if (easyButton == null) break startLookup;
            missingId = R.id.quiz_answer_count_hard_radio_button;
            RadioButton hardButton = (RadioButton) startView.findViewById(R.id.quiz_answer_count_hard_radio_button);
            if (hardButton == null) break startLookup;
            missingId = R.id.quiz_answer_count_normal_radio_button;
            RadioButton normalButton = (RadioButton) startView.findViewById(R.id.quiz_answer_count_normal_radio_button);
            if (normalButton == null) break startLookup;
            missingId = R.id.quiz_answer_radio_group;
            RadioGroup answerCountGroup = (RadioGroup) startView.findViewById(R.id.quiz_answer_radio_group);
            if (answerCountGroup == null) break startLookup;
            missingId = R.id.quiz_body_part_name_app_language_radio_button;
            RadioButton appLanguageButton = (RadioButton) startView.findViewById(R.id.quiz_body_part_name_app_language_radio_button);
            if (appLanguageButton == null) break startLookup;
            missingId = R.id.quiz_body_part_name_latin_language_radio_button;
            RadioButton latinLanguageButton = (RadioButton) startView.findViewById(R.id.quiz_body_part_name_latin_language_radio_button);
            if (latinLanguageButton == null) break startLookup;
            missingId = R.id.quiz_body_part_name_radio_group;
            RadioGroup nameGroup = (RadioGroup) startView.findViewById(R.id.quiz_body_part_name_radio_group);
            if (nameGroup == null) break startLookup;
            missingId = R.id.quiz_body_parts_bones_radio_button;
            RadioButton bonesButton = (RadioButton) startView.findViewById(R.id.quiz_body_parts_bones_radio_button);
            if (bonesButton == null) break startLookup;
            missingId = R.id.quiz_body_parts_muscles_and_bones_radio_button;
            RadioButton musclesAndBonesButton = (RadioButton) startView.findViewById(R.id.quiz_body_parts_muscles_and_bones_radio_button);
            if (musclesAndBonesButton == null) break startLookup;
            missingId = R.id.quiz_body_parts_muscles_radio_button;
            RadioButton musclesButton = (RadioButton) startView.findViewById(R.id.quiz_body_parts_muscles_radio_button);
            if (musclesButton == null) break startLookup;
            missingId = R.id.quiz_body_parts_radio_group;
            RadioGroup bodyPartsGroup = (RadioGroup) startView.findViewById(R.id.quiz_body_parts_radio_group);
            if (bodyPartsGroup == null) break startLookup;
            missingId = R.id.quiz_exit_button;
            Button exitButton = (Button) startView.findViewById(R.id.quiz_exit_button);
            if (exitButton == null) break startLookup;
            missingId = R.id.quiz_question_count_long_radio_button;
            RadioButton longButton = (RadioButton) startView.findViewById(R.id.quiz_question_count_long_radio_button);
            if (longButton == null) break startLookup;
            missingId = R.id.quiz_question_count_medium_radio_button;
            RadioButton mediumButton = (RadioButton) startView.findViewById(R.id.quiz_question_count_medium_radio_button);
            if (mediumButton == null) break startLookup;
            missingId = R.id.quiz_question_count_short_radio_button;
            RadioButton shortButton = (RadioButton) startView.findViewById(R.id.quiz_question_count_short_radio_button);
            if (shortButton == null) break startLookup;
            missingId = R.id.quiz_question_radio_group;
            RadioGroup questionCountGroup = (RadioGroup) startView.findViewById(R.id.quiz_question_radio_group);
            if (questionCountGroup == null) break startLookup;
            // As with the question panel, the start include root is the table and is passed twice.
            TableLayout startTable = (TableLayout) startView;
            missingId = R.id.quiz_start_button;
            Button startButton = (Button) startView.findViewById(R.id.quiz_start_button);
            if (startButton == null) break startLookup;
            startViews = new RadioViews(startTable, easyButton, hardButton, normalButton, answerCountGroup,
                    appLanguageButton, latinLanguageButton, nameGroup, bonesButton, musclesAndBonesButton,
                    musclesButton, bodyPartsGroup, exitButton, longButton, mediumButton, shortButton,
                    questionCountGroup, startTable, startButton);
        }
        if (startViews == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(startView.getResources().getResourceName(missingId)));
        }

        /* Summary screen views */
        View summaryView = view.findViewById(R.id.summary_includes);
        if (summaryView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(R.id.summary_includes)));
        }
        ButtonTableViews summaryViews = null;
        summaryLookup:
        {
            missingId = R.id.quiz_exit_button;
            Button exitButton = (Button) summaryView.findViewById(R.id.quiz_exit_button);
            if (exitButton == null) break summaryLookup;
            missingId = R.id.quiz_play_again_button;
            Button playAgainButton = (Button) summaryView.findViewById(R.id.quiz_play_again_button);
            if (playAgainButton == null) break summaryLookup;
            missingId = R.id.quiz_question_summary_text_view;
            TextView summaryText = (TextView) summaryView.findViewById(R.id.quiz_question_summary_text_view);
            if (summaryText == null) break summaryLookup;
            missingId = R.id.quiz_result_image;
            ImageView resultImage = (ImageView) summaryView.findViewById(R.id.quiz_result_image);
            if (resultImage == null) break summaryLookup;
            missingId = R.id.quiz_share_summary_button;
            ImageButton shareButton = (ImageButton) summaryView.findViewById(R.id.quiz_share_summary_button);
            if (shareButton == null) break summaryLookup;
            // The summary include root is cast to TableLayout and passed twice to
            // ButtonTableViews.
            TableLayout summaryTable = (TableLayout) summaryView;
            missingId = R.id.quiz_summary_view;
            LinearLayout summaryLayout = (LinearLayout) summaryView.findViewById(R.id.quiz_summary_view);
            if (summaryLayout == null) break summaryLookup;
            summaryViews = new ButtonTableViews(summaryTable, exitButton, playAgainButton, summaryText,
                    resultImage, shareButton, summaryTable, summaryLayout);
        }
        if (summaryViews == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(summaryView.getResources().getResourceName(missingId)));
        }

        // The inflated root must be a FrameLayout, or this cast throws.
        FrameLayout rootLayout = (FrameLayout) view;
        binding = new FrameBindings(rootLayout, questionViews, startViews, summaryViews);
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching the callback stops a later ad dismissal from reaching adShowCallback, whose
        // startQuiz works on the views of this destroyed layout.
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }

        // adProxyFragment is set in onViewCreated. Removal uses the same lock that guards the dialog's
        // listener list.
        synchronized (adProxyFragment.listeners) {
            adProxyFragment.listeners.remove(this);
        }
    }

    /**
     * A marker interface with no methods; every use in this class casts entries to MainActivity.
     */
    public interface Host {

    }

    /* AdProxyDialogFragment.AdProxyListener */
    @Override
    public void onAdCompleted() {
        // The proxy dialog finished, so the quiz starts just as it does after a dismissed
        // interstitial.
        startQuiz();
    }

    @Override
    public void onAdCancelled() {
        // On cancel, each host opens the shop, and the quiz still starts afterwards.
        Host[] activities = getActivities();
        for (Host host : activities) {
            MainActivity mainActivity = (MainActivity) host;
            mainActivity.openShopActivity();
        }
        startQuiz();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        metadataNotFound = getString(R.string.metadata_not_found);
        // Set here and not earlier; requireContext throws if the fragment is not attached.
        context = requireContext();
        packageName = context.getApplicationInfo().packageName;
        startTitle = getString(R.string.quiz_title_start);
        questionTitle = getString(R.string.quiz_title_question);
        summaryTitle = getString(R.string.quiz_title_summary);
        summaryFormat = getString(R.string.quiz_summary);
        chocolateSummary = getString(R.string.quiz_summary_chocolate_ice_cream);

        // Only users who are not ad-free preload an interstitial for the start button.
        if (!adFree) {
            adUnitId = getString(R.string.ad_mob_quiz_start_gate_interstitial_id);
            loadInterstitialAd();
        }

        // After recreation the dialog already shown under this tag is reused, because the same tag
        // is passed to show.
        adProxyFragment = (AdProxyDialogFragment) getParentFragmentManager().findFragmentByTag("adProxyFragmentTag");
        if (adProxyFragment == null) {
            adProxyFragment = new AdProxyDialogFragment();
        }
        // This registration is undone in onDestroyView under the dialog's listener lock.
        adProxyFragment.addListener(this);

        // The ids are fields of the fragment, so they stay set when only the view is recreated and
        // the samples are not loaded twice.
        if (correctSoundId == 0 || wrongSoundId == 0 || successSoundId == 0) {
            correctSoundId = soundPool.load(context, R.raw.correct, 1);
            wrongSoundId = soundPool.load(context, R.raw.wrong, 1);
            successSoundId = soundPool.load(context, R.raw.success, 1);
        }

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // One TypedValue is reused, and each color is read from it right after its attribute is
        // resolved from the current theme.
        theme.resolveAttribute(R.attr.text_color, typedValue, true);
        textColor = typedValue.data;
        theme.resolveAttribute(R.attr.background_color_correct_answer, typedValue, true);
        correctColor = typedValue.data;
        theme.resolveAttribute(R.attr.background_color_wrong_answer, typedValue, true);
        wrongColor = typedValue.data;

        binding.contentBinding.radioGroup.setOnCheckedChangeListener(answerCheckedListener);
        binding.contentBinding.secondButton.setOnClickListener(checkAnswerListener);
        binding.contentBinding.thirdButton.setOnClickListener(nextQuestionListener);

        /* Quiz start menu listeners */
        binding.footerBinding.submitButton.setOnClickListener(startClickListener);

        RadioButton button = binding.footerBinding.firstRadio;
        // When the saved language setting equals the device-default marker, that marker is removed
        // from the list of supported values and the device language is used only if it is in the
        // list; otherwise the app default language is used.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String defaultValue = getString(R.string.settings_language_device_default_value);
        String key = getString(R.string.settings_language_key);
        String preferredLanguage = preferences.getString(key, defaultValue);
        if (preferredLanguage.equals(defaultValue)) {
            String[] languageValues = getResources().getStringArray(R.array.setting_language_values);
            ArrayList<String> list = new ArrayList<>(Arrays.asList(languageValues));
            list.remove(defaultValue);
            String systemDefault = Locale.getDefault().getLanguage();
            String appDefault = getString(R.string.settings_language_app_default_value);
            /* Check to see if device default language was supported by the app. */
            if (!list.contains(systemDefault)) {
                /* App doesn't support this language. Set to app default. */
                systemDefault = appDefault;
            }
            preferredLanguage = systemDefault;
        }
        // getDisplayLanguage names the chosen language in the device's current display locale, and
        // that name becomes the first radio button's label.
        Locale systemLocale = new Locale(preferredLanguage);
        button.setText(systemLocale.getDisplayLanguage());
        binding.footerBinding.actionButton.setOnClickListener(exitQuizListener);
        /* Quiz completed menu listeners */
        binding.contentBinding.firstButton.setOnClickListener(abortQuizListener);
        binding.headerBinding.imageButton.setOnClickListener(shareListener);
        binding.headerBinding.secondButton.setOnClickListener(showStartListener);
        binding.headerBinding.firstButton.setOnClickListener(exitQuizListener);

        if (binding != null) {
            binding.contentBinding.secondButton.setSoundEffectsEnabled(!soundEnabled);
        }

        // Each start-menu group keeps the check set in the layout, clears it before attaching its
        // listener, then checks either the button matching the saved tag or that layout default.
        // Because check is skipped when the id is already checked, the clear makes the listener
        // fire and fill the view model settings.
        int checkedLanguageButtonId = binding.footerBinding.secondGroup.getCheckedRadioButtonId();
        binding.footerBinding.secondGroup.clearCheck();
        binding.footerBinding.secondGroup.setOnCheckedChangeListener(languageCheckedListener);
        // "notSet" means no saved choice, so the button checked in the layout is used.
        boolean isLanguageSet = !viewModel.languageTag.equals("notSet");
        if (isLanguageSet) {
            View langButton = binding.footerBinding.secondGroup.findViewWithTag(viewModel.languageTag);
            checkedLanguageButtonId = langButton.getId();
        }
        binding.footerBinding.secondGroup.check(checkedLanguageButtonId);

        int checkedBodyPartsButtonId = binding.footerBinding.thirdGroup.getCheckedRadioButtonId();
        // Same restore order for the body-parts group: clear, attach the listener, then check.
        binding.footerBinding.thirdGroup.clearCheck();
        binding.footerBinding.thirdGroup.setOnCheckedChangeListener(bodyPartsCheckedListener);
        if (!viewModel.bodyPartsTag.equals("notSet")) {
            View bodyPartsButton = binding.footerBinding.thirdGroup.findViewWithTag(viewModel.bodyPartsTag);
            checkedBodyPartsButtonId = bodyPartsButton.getId();
        }
        binding.footerBinding.thirdGroup.check(checkedBodyPartsButtonId);

        int checkedQuestionCountButtonId = binding.footerBinding.fourthGroup.getCheckedRadioButtonId();
        // Same restore order for the question-count group.
        binding.footerBinding.fourthGroup.clearCheck();
        binding.footerBinding.fourthGroup.setOnCheckedChangeListener(questionCountCheckedListener);
        if (!viewModel.questionCountTag.equals("notSet")) {
            View questionCountButton = binding.footerBinding.fourthGroup.findViewWithTag(viewModel.questionCountTag);
            checkedQuestionCountButtonId = questionCountButton.getId();
        }
        binding.footerBinding.fourthGroup.check(checkedQuestionCountButtonId);

        int checkedAnswerCountButtonId = binding.footerBinding.firstGroup.getCheckedRadioButtonId();
        // Same restore order for the answer-count group.
        binding.footerBinding.firstGroup.clearCheck();
        binding.footerBinding.firstGroup.setOnCheckedChangeListener(answerCountCheckedListener);
        if (!viewModel.answerCountTag.equals("notSet")) {
            View answerCountButton = binding.footerBinding.firstGroup.findViewWithTag(viewModel.answerCountTag);
            checkedAnswerCountButtonId = answerCountButton.getId();
        }
        binding.footerBinding.firstGroup.check(checkedAnswerCountButtonId);
    }

    public final Host[] getActivities() {
        // Returns a copy made under the list's lock, so callers can loop over it without holding
        // the lock.
        synchronized (activityListeners) {
            Host[] listeners = new Host[activityListeners.size()];
            activityListeners.toArray(listeners);
            return listeners;
        }
    }

    public final Drawable getTrophyDrawable(int style) {
        // Wrapping the context in the given trophy style lets the one trophy vector resolve its
        // theme attributes in that style's colors.
        ContextThemeWrapper trophy = new ContextThemeWrapper(context, style);
        return VectorDrawableCompat.create(getResources(), R.drawable.trophy, trophy.getTheme());
    }

    /**
     * Hides all three panels; every caller then makes exactly one visible.
     */
    public final void hideQuizViews() {
        binding.footerBinding.table.setVisibility(View.GONE);
        binding.contentBinding.table.setVisibility(View.GONE);
        binding.headerBinding.table.setVisibility(View.GONE);
    }

    /**
     * Load an interstitial ad and add request callback.
     */
    public final void loadInterstitialAd() {
        // The ad is loaded with the application context; getActivity must be non-null, so this
        // runs only while the fragment is attached.
        Context applicationContext = getActivity().getApplicationContext();
        InterstitialAd.load(applicationContext, adUnitId, adRequest, adLoadCallback);
    }

    public final void playSound(int soundId, boolean soundLoaded) {
        // Plays nothing unless sounds are enabled and the sample has finished loading, at full
        // volume on both channels and normal rate.
        if (soundEnabled) {
            if (soundLoaded) {
                soundPool.play(soundId, 1, 1, UNUSED, UNUSED, 1);
            }
        }
    }

    public final void showSummary() {
        StringBuilder summary = new StringBuilder();
        summary.append(String.format(summaryFormat, viewModel.correctAnswers, viewModel.questionCount));
        // For example, 4 of 5 gives 0.8 and a silver trophy, 3 of 5 gives 0.6 and bronze, 5 of 5
        // gives 1.0 and keeps gold, and 0 of 5 shows the pile-of-poo image with the extra text.
        final float ratio = (float) viewModel.correctAnswers / viewModel.questionCount;

        int trophyStyle = R.style.Gold_Trophy;
        // Gold is the default and is kept for any ratio above 0.99, which in practice means every
        // answer was correct.
        Drawable trophy = getTrophyDrawable(trophyStyle);

        /* 0% means zero correctly answered questions. */
        if (ratio <= 0.0F) {
            summary.append(" ").append(chocolateSummary);

            trophy = ContextCompat.getDrawable(context, R.drawable.pile_of_poo);
        } else if (ratio > 0.0F && ratio <= 0.70) {

            trophyStyle = R.style.Bronze_Trophy;
            trophy = getTrophyDrawable(trophyStyle);

        } else if (ratio > 0.70 && ratio <= 0.99) {

            trophyStyle = R.style.Silver_Trophy;
            trophy = getTrophyDrawable(trophyStyle);
        }

        binding.headerBinding.titleText.setText(summary);
        binding.headerBinding.imageView.setImageDrawable(trophy);
    }

    public final void updateStartButtonIcon() {
        // Returns early while no view binding exists yet.
        if (binding == null) {
            return;
        }
        final boolean isTrial = !adFree;
        if (isTrial) {
            // Users who are not ad-free get a clapper icon tinted with the text color at the end
            // of the start button; ad-free users get no icon.
            Drawable clapper = AppCompatResources.getDrawable(context, R.drawable.ic_clapper);

            clapper = DrawableCompat.wrap(clapper);
            DrawableCompat.setTint(clapper, textColor);
            binding.footerBinding.submitButton.setCompoundDrawablesWithIntrinsicBounds(null, null, clapper, null);
        } else {

            binding.footerBinding.submitButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the settings and progress outlive view and configuration
        // recreation.
        ViewModelProvider provider = new ViewModelProvider(this);
        viewModel = provider.get(QuizViewModel.class);
    }

}
