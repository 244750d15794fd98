/*
 * Defines the three game states, each with a fixed integer code.
 */
package game;

import android.util.SparseArray;

public enum GameState {
    CHOOSING(0),
    PLAYING(1),
    FINISHED(2);

    public final int code;

    public static final SparseArray<GameState> byCode;

    static {
        GameState[] types =
                GameState.values();

        // Filled once when the class loads, so byCode.get(1) returns PLAYING.
        byCode = new SparseArray<>(types.length);

        for (GameState state : types) {
            byCode.put(state.code, state);
        }
    }

    GameState(int value) {
        code = value;
    }
}
