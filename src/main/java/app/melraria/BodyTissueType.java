package app.melraria;

import android.util.SparseArray;

/**
 * List of tissue types, each with a numeric code.
 */
public enum  BodyTissueType {
    /**
     * Bone layer.
     */
    BONES(0),
    /**
     * Muscle layer.
     */
    MUSCLES(1);

    /**
     * Static sparse array of all known tissue types by code, for quick access.
     */
    public static final SparseArray<BodyTissueType> byCode;
    static {
        final BodyTissueType[] l = BodyTissueType.values();
        // Initial capacity 2 matches the two constants. More constants still fit, because the
        // array grows on put.
        byCode = new SparseArray<>(2);
        for (BodyTissueType c : l) {
            // Codes must be unique; a duplicate code would replace the earlier entry.
            byCode.put(c.code, c);
        }
    }

    /**
     * The numeric code for that tissue type.
     */
    public final int code;

    /**
     * Construct a new {@link BodyTissueType}.
     * @param code The numeric code for that tissue type.
     */
    BodyTissueType(int code) {
        this.code = code;
    }
}
