package app.core.range;

/**
 * A range of numbers (for example of pages): its first and last value.
 */
public class ValueRange {

    private final int first;
    private final int last;

    public ValueRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }

    public boolean contains(int value) {
        return value >= first && value <= last;
    }
}
