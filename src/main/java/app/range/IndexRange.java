package app.range;

/**
 * Class index range used by the sheet program.
 */
public class IndexRange {
    int start;
    int end;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
