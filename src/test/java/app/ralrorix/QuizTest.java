/*
 * Plays the quiz through MainActivity's toolbar quiz item under Robolectric and checks screens,
 * view model state, answer colours, sounds, the shared image and restore after recreation.
 * openQuiz shows the start screen, tapStart picks the options and taps submit, which opens the ad
 * proxy dialog, and startQuiz waits until the dialog's message is enabled, taps it and reaches
 * question one. option finds a radio button by comparing its Integer tag with the view model's
 * correct answer, and answer clicks one, then the second and third content buttons, which check
 * the answer and move on. Each helper ends with an idle, so posted UI work has run before the next
 * assertion.
 */
package app.ralrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import app.melraria.MuscleState;
import app.ralrorix.activity.MainActivity;
import app.ralrorix.activity.ShopActivity;
import app.ralrorix.fragment.AdProxyDialogFragment;
import app.ralrorix.fragment.QuizFragment;
import game.GameState;

/** The quiz, played from MainActivity's quiz item. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private static QuizFragment openQuiz(MainActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_quiz, 0);
        Launch.idle();
        return activity.quizFragment;
    }

    /** Picks the given options, muscles, 5 questions and 3 answers, taps start; returns the ad proxy dialog. */
    private static AdProxyDialogFragment tapStart(MainActivity activity, QuizFragment quiz, int... options) {
        // Extra options are clicked first, so a fixed choice below would win over an extra option
        // from the same radio group.
        for (int option : options) {
            activity.findViewById(option).performClick();
        }
        activity.findViewById(R.id.quiz_body_parts_muscles_radio_button).performClick();
        activity.findViewById(R.id.quiz_question_count_short_radio_button).performClick();
        activity.findViewById(R.id.quiz_answer_count_easy_radio_button).performClick();
        quiz.binding.footerBinding.submitButton.performClick();
        Launch.idle();
        // The dialog is found by its tag and may be null if submit opened none.
        return (AdProxyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("adProxyFragmentTag");
    }

    /** Starts a quiz by watching the proxy "ad" until its message can be tapped. */
    private static QuizFragment startQuiz(MainActivity activity, int... options) {
        QuizFragment quiz = openQuiz(activity);
        AdProxyDialogFragment ad = tapStart(activity, quiz, options);
        // Three seconds are enough for the message to become tappable; LayersTest finds it
        // tappable by 2.6 s.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(ad.binding.messageText.isEnabled());
        ad.binding.messageText.performClick();
        Launch.idle();
        return quiz;
    }

    private static RadioButton option(QuizFragment quiz, boolean right) {
        RadioGroup group = quiz.binding.contentBinding.radioGroup;
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // The Integer tag is unboxed before ==, so this compares mesh ids by value; right=true
            // returns the first correct option and false the first wrong one.
            if (((Integer) button.getTag() == quiz.viewModel.getCorrectAnswer()) == right) {
                return button;
            }
        }
        throw new AssertionError("no such option");
    }

    private static void answer(QuizFragment quiz, boolean right) {
        option(quiz, right).performClick();
        quiz.binding.contentBinding.secondButton.performClick();
        quiz.binding.contentBinding.thirdButton.performClick();
        Launch.idle();
    }

    private static int color(View view) {
        // The background must be a ColorDrawable, or the cast fails the test.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void quizItemShowsStartScreen() {
        MainActivity activity = Launch.main();
        QuizFragment quiz = openQuiz(activity);
        assertEquals(View.VISIBLE, quiz.binding.footerBinding.table.getVisibility());
        assertEquals(View.GONE, quiz.binding.contentBinding.table.getVisibility());
        assertEquals(activity.getString(R.string.quiz_title_start), Launch.title(activity));
    }

    @Test
    public void completedAdStartsQuestionOneWithAskedMeshFocused() {
        MainActivity activity = Launch.main();
        QuizFragment quiz = startQuiz(activity);
        assertEquals(GameState.PLAYING, quiz.viewModel.state);
        assertEquals(View.VISIBLE, quiz.binding.contentBinding.table.getVisibility());
        assertEquals("1 / 5", quiz.binding.contentBinding.progressText.getText().toString());
        RadioGroup group = quiz.binding.contentBinding.radioGroup;
        assertEquals(3, group.getChildCount());
        int asked = quiz.viewModel.getCorrectAnswer();
        assertTrue("a muscle is asked", asked >= 8 && asked < 20);
        assertNotNull(group.findViewWithTag(asked));
        // The asked mesh is also the muscle selected in the view.
        assertEquals(asked, activity.binding.muscleView.getSelectedMuscle().meshId);
        assertEquals(activity.getString(R.string.quiz_title_question), Launch.title(activity));
        // During a question the focus item is shown and search is hidden.
        assertTrue(activity.focusMenuItem.isVisible());
        assertFalse(activity.searchMenuItem.isVisible());
    }

    @Test
    public void latinOptionNamesTheAnswersInLatin() {
        MainActivity activity = Launch.main();
        QuizFragment quiz = startQuiz(activity, R.id.quiz_body_part_name_latin_language_radio_button);
        RadioGroup group = quiz.binding.contentBinding.radioGroup;
        assertEquals(3, group.getChildCount());
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // Each option's Latin name is looked up by building the resource name from its mesh
            // tag.
            int id = activity.getResources().getIdentifier("mesh_" + button.getTag() + "_latin_name",
                    "string", activity.getPackageName());
            assertEquals(activity.getString(id), button.getText().toString());
        }
    }

    @Test
    public void cancelledAdOpensShopAndStartsQuiz() {
        MainActivity activity = Launch.main();
        QuizFragment quiz = openQuiz(activity);
        AdProxyDialogFragment ad = tapStart(activity, quiz);
        // Six seconds outlast the close button's five-second countdown, so the tap on it is
        // accepted.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        ad.binding.actionButton.performClick();
        Launch.idle();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // Cancelling the ad still starts the quiz, besides opening the shop.
        assertEquals(GameState.PLAYING, quiz.viewModel.state);
        assertEquals("1 / 5", quiz.binding.contentBinding.progressText.getText().toString());
    }

    @Test
    public void checkColoursRightAndWrongAndPlaysSounds() {
        MainActivity activity = Launch.main();
        QuizFragment quiz = startQuiz(activity);
        // Marking both sounds as loaded lets the shadow record them as played.
        shadowOf(quiz.soundPool).notifyResourceLoaded(R.raw.correct, true);
        shadowOf(quiz.soundPool).notifyResourceLoaded(R.raw.wrong, true);

        RadioButton right = option(quiz, true);
        right.performClick();
        // The second button checks the answer: it colours the pick and plays a sound, and the
        // third button then goes on.
        quiz.binding.contentBinding.secondButton.performClick();
        assertEquals(quiz.correctColor, color(right));
        assertTrue(shadowOf(quiz.soundPool).wasResourcePlayed(R.raw.correct));
        assertEquals(1, quiz.viewModel.correctAnswers);
        assertEquals(View.VISIBLE, quiz.binding.contentBinding.thirdButton.getVisibility());

        quiz.binding.contentBinding.thirdButton.performClick();
        assertEquals("2 / 5", quiz.binding.contentBinding.progressText.getText().toString());
        RadioButton wrong = option(quiz, false);
        right = option(quiz, true);
        wrong.performClick();
        quiz.binding.contentBinding.secondButton.performClick();
        assertEquals(quiz.wrongColor, color(wrong));
        // On a wrong pick both the pick and the right option are coloured.
        assertEquals(quiz.correctColor, color(right));
        assertTrue(shadowOf(quiz.soundPool).wasResourcePlayed(R.raw.wrong));
        assertEquals(1, quiz.viewModel.correctAnswers);
        // After the second question has been checked the progress bar reads 2.
        assertEquals(2, quiz.binding.contentBinding.progressBar.getProgress());
    }

    @Test
    public void summaryShowsScoreAndTrophy() {
        MainActivity activity = Launch.main();
        MuscleState before = activity.binding.muscleView.getState();
        QuizFragment quiz = startQuiz(activity);
        shadowOf(quiz.soundPool).notifyResourceLoaded(R.raw.success, true);
        for (int i = 0; i < 5; i++) {
            // Only the first answer is wrong, so the score is 4 of 5.
            answer(quiz, i != 0);
        }
        assertTrue(shadowOf(quiz.soundPool).wasResourcePlayed(R.raw.success));
        assertEquals(GameState.FINISHED, quiz.viewModel.state);
        assertEquals(View.VISIBLE, quiz.binding.headerBinding.table.getVisibility());
        assertEquals(String.format(activity.getString(R.string.quiz_summary), 4, 5),
                quiz.binding.headerBinding.titleText.getText().toString());
        // The trophy is rendered at 96 px and its sampled pixel is compared with a fixed colour.
        assertEquals(0xff9e9e9e, centre(quiz.binding.headerBinding.imageView.getDrawable()));
        // At the summary the muscle selected before the quiz is selected again.
        assertEquals(before.selectedMuscle, activity.binding.muscleView.getSelectedMuscle().meshId);
        assertEquals(activity.getString(R.string.quiz_title_summary), Launch.title(activity));
    }

    @Test
    public void shareMakesWatermarkedPngAndChooser() throws Exception {
        MainActivity activity = Launch.main();
        QuizFragment quiz = startQuiz(activity);
        for (int i = 0; i < 5; i++) {
            answer(quiz, true);
        }
        quiz.binding.headerBinding.imageButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getString(R.string.app_file_provider), uri.getAuthority());
        assertEquals("image/png", send.getType());
        // The shared PNG is read back from images/image.png in the cache folder, and its width
        // must equal the summary container's width.
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(new File(activity.getCacheDir(), "images/image.png")));
        assertEquals(quiz.binding.headerBinding.container.getWidth(), png.getWidth());
        assertTrue(png.getWidth() > 0);
        Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_logo_foreground);
        // The logo is expected in a square of at most 120 px, 10 px from the top and right edges;
        // for a 300 px tall image that square spans 120 px, and the sample falls at (width-70,
        // 70).
        int size = Math.min(png.getHeight(), 120);
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2),
                png.getPixel(png.getWidth() - 10 - size / 2, 10 + size / 2));
    }

    @Test
    public void playAgainReturnsToStartScreen() {
        MainActivity activity = Launch.main();
        QuizFragment quiz = startQuiz(activity);
        for (int i = 0; i < 5; i++) {
            answer(quiz, false);
        }
        // Five wrong answers end the summary with chocolateSummary.
        assertTrue(quiz.binding.headerBinding.titleText.getText().toString().endsWith(quiz.chocolateSummary));
        // On the summary, the second header button starts over from the start screen.
        quiz.binding.headerBinding.secondButton.performClick();
        Launch.idle();
        assertEquals(GameState.CHOOSING, quiz.viewModel.state);
        assertEquals(View.VISIBLE, quiz.binding.footerBinding.table.getVisibility());
        assertEquals(View.GONE, quiz.binding.headerBinding.table.getVisibility());
        assertEquals(activity.getString(R.string.quiz_title_start), Launch.title(activity));
    }

    @Test
    public void exitDuringQuizAsksFirstAndRestoresView() {
        MainActivity activity = Launch.main();
        MuscleState before = activity.binding.muscleView.getState();
        QuizFragment quiz = startQuiz(activity);
        // During the quiz the muscle view cannot be selected.
        assertFalse(activity.binding.muscleView.getState().selectable);

        // Exit first asks in an AlertDialog, and the quiz keeps playing until the positive button
        // is pressed.
        quiz.binding.contentBinding.firstButton.performClick();
        Launch.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(GameState.PLAYING, quiz.viewModel.state);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();
        assertEquals(GameState.CHOOSING, quiz.viewModel.state);
        assertEquals(View.VISIBLE, quiz.binding.footerBinding.table.getVisibility());
        MuscleState after = activity.binding.muscleView.getState();
        assertTrue(after.selectable);
        assertEquals(before.selectedMuscle, after.selectedMuscle);
        // Confirming restores selection, the selected muscle, zoom and the search item.
        assertEquals(before.zoomFactor, after.zoomFactor, 0.001f);
        assertTrue(activity.searchMenuItem.isVisible());
    }

    @Test
    public void quizItemDuringQuizAsksThenShowsMetadataAgain() {
        MainActivity activity = Launch.main();
        QuizFragment quiz = startQuiz(activity);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_quiz, 0);
        Launch.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();
        assertFalse(quiz.isAdded());
        assertTrue(activity.metadataFragment.isAdded());
        assertTrue(activity.binding.muscleView.getState().selectable);
        assertEquals(activity.getString(R.string.metadata_no_selection_title), Launch.title(activity));
    }

    @Test
    public void answeredQuestionIsRestoredAfterRecreation() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Launch.controller(true);
        QuizFragment quiz = startQuiz(controller.get());
        int asked = quiz.viewModel.getCorrectAnswer();
        // The wrong answer is checked but the quiz does not move on, so the restored screen must
        // show the checked state.
        option(quiz, false).performClick();
        quiz.binding.contentBinding.secondButton.performClick();

        controller.recreate();
        // Recreation builds a new activity and muscle view, and that view needs its surface again.
        Launch.surface(controller.get().binding.muscleView);
        QuizFragment restored = controller.get().quizFragment;
        assertEquals(asked, restored.viewModel.getCorrectAnswer());
        assertEquals(View.VISIBLE, restored.binding.contentBinding.table.getVisibility());
        assertEquals(View.GONE, restored.binding.footerBinding.table.getVisibility());
        assertEquals("1 / 5", restored.binding.contentBinding.progressText.getText().toString());
        RadioButton wrong = (RadioButton) restored.binding.contentBinding.radioGroup
                .findViewById(restored.binding.contentBinding.radioGroup.getCheckedRadioButtonId());
        assertEquals(restored.wrongColor, color(wrong));
        assertEquals(View.VISIBLE, restored.binding.contentBinding.thirdButton.getVisibility());
        assertEquals(controller.get().getString(R.string.quiz_title_question), Launch.title(controller.get()));
    }

    private static int centre(Drawable drawable) {
        // Draws the drawable into a 96 px bitmap and samples (48,40), 8 px above the middle.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 96, 96);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(48, 40);
    }
}
