package app.melraria;

import android.util.SparseArray;

/**
 * Common view angles.
 */
public enum ViewAngle {
    /**
     * Undefined view angle.
     */
    UNDEFINED(0),
    /**
     * Isometric perspective.
     */
    ISOMETRIC(1),
    /**
     * Looking from the front.
     */
    FRONT(2),
    /**
     * Looking from the left.
     */
    LEFT(3),
    /**
     * Looking from the back.
     */
    BACK(4),
    /**
     * Looking from the right.
     */
    RIGHT(5),
    /**
     * Looking from the top.
     */
    TOP(6),
    /**
     * Looking from the bottom.
     */
    BOTTOM(7);

    /**
     * Static sparse array of all known view angles by code, for quick access.
     */
    public static final SparseArray<ViewAngle> byCode;
    static {
        final ViewAngle[] l = ViewAngle.values();
        // Capacity matches the number of constants.
        byCode = new SparseArray<>(l.length);
        for (ViewAngle c : l) {
            // Codes must be unique; a duplicate code would replace the earlier entry.
            byCode.put(c.code, c);
        }
    }

    /**
     * Numeric code of this view angle.
     */
    public final int code;

    /**
     * Return the {@link ViewAngle} object for the given code.
     * @param code The numeric code of that enumeration object.
     * @return The matching {@link ViewAngle} object (or null).
     */
    public static ViewAngle fromCode(int code) {
        // Returns null for any code not listed, such as 8 or -1. Code 0 maps to UNDEFINED, not to
        // null.
        return byCode.get(code);
    }

    /**
     * Construct a new ViewAngle object.
     * @param code The numeric code of this view angle.
     */
    ViewAngle(int code) {
        this.code = code;
    }
}
