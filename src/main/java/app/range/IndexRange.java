package app.range;

/**
 * Class index range used by the sheet program.
 */
public class IndexRange {
    Object start;
    Object end;

    public Object getStart() {
        return start;
    }

    public Object getEnd() {
        return end;
    }
}
