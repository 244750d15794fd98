package text;

/**
 * A link range in a text: start, length and the id passed to the link's listener.
 */
public class SpanRange {

    public final int start;
    public final int length;
    public final int id;

    public SpanRange(int start, int length, int id) {
        this.start = start;
        this.length = length;
        this.id = id;
    }
}
