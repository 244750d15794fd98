package app.ralrorix.quiz;

import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;

/**
 * Generates a quiz for the user
 */
public class Quiz {

    /**
     *
     * Loads the native libraries
     */
    static {

        // Below API 18 the shared C++ runtime is loaded on its own before "opengl". Keep this
        // order.
        if (Build.VERSION.SDK_INT < 18) {

            System.loadLibrary("c++_shared");
        }

        System.loadLibrary("opengl");
    }

    /**
     *
     * The handle of the native peer
     */
    public long nativePeer;

    /**
     * The Quiz constructor
     */
    public Quiz(int firstTissue, int lastTissue, int answerCount) {

        // The handle stays valid until it is passed to deleteNativePeer. generateQuestion takes
        // the same handle.
        nativePeer = createNativePeer(firstTissue, lastTissue, answerCount);
    }

    /**
     *
     * Creates another question
     * @param p The handle of the native peer
     */
    public final native Pair<Integer, ArrayList<Integer>> generateQuestion(long p);

    /**
     *
     * Creates the Quiz in memory
     * @return The handle of the native peer
     */
    public static native long createNativePeer(int firstTissue, int lastTissue, int answerCount);

    /**
     *
     * Deletes the Quiz from memory
     * @param m The handle of the native peer
     */
    public static native void deleteNativePeer(long m);
}
