/*
 * Holds fixed int arrays of attribute resource IDs, one per named view or layout; they are reached
 * through static fields.
 */
package app.attrs;

/**
 * A class containing attribute resource IDs.
 */
public final class AttrIds {

    public static final int[] circleMenuView = new int[] {
        2130968644, 2130968714
    };

    public static final int[] colorCubeView = new int[] {
        2130968656
    };

    public static final int[] morphArrow = new int[] {
        2130969273, 2130969379, 2130969380
    };

    /**
     * Its first ID is the same value that begins colorCubeView and numberPicker.
     */
    public static final int[] muscleView = new int[] {
        2130968656, 2130968680,
        2130969002, 2130969220, 2130969326
    };

    public static final int[] numberPicker = new int[] {
        2130968656, 2130969194, 2130969203,
        2130969327, 2130969328, 2130969465,
        2130969472
    };

    public static final int[] rotationLayout = new int[] {
        2130969307
    };
}
