package app.ralrorix.viewmodel;

import android.util.Pair;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import app.melraria.BodyTissueType;
import app.ralrorix.quiz.Quiz;
import game.GameState;

/**
 * Keeps the quiz settings, counters, current question and state across view recreation.
 */
public class QuizViewModel extends ViewModel {

    /**
     * First and last tissue of the range the native quiz draws meshes from (bones come first).
     */
    public static final int SUBJECT_BONES = BodyTissueType.BONES.code;
    public static final int SUBJECT_MUSCLES = BodyTissueType.MUSCLES.code;
    public static final int SOURCE_BONES = BodyTissueType.BONES.code;
    public static final int SOURCE_MUSCLES = BodyTissueType.MUSCLES.code;

    /* Tags of the checked start-menu buttons, "notSet" until the first check. */
    public String languageTag = "notSet";
    public String bodyPartsTag = "notSet";
    public String questionCountTag = "notSet";
    public String answerCountTag = "notSet";

    public boolean useLatinNames;
    public int subjectType;
    public int sourceType;
    public int questionCount;
    public int answerCount;

    public Quiz quiz;
    public Pair<Integer, ArrayList<Integer>> currentQuestion;
    public int questionNumber;
    public int correctAnswers;
    public int selectedAnswer = -1;
    public boolean answered;
    public GameState state;

    public int getCorrectAnswer() {
        return currentQuestion.first;
    }
}
