package app.constraint.dialog;

/**
 * Long set.
 */
public class LongSet {

    private boolean empty;

    public LongSet(int n) {
    }

    public void add(long l) {
    }

    public boolean contains(long l) {
        return false;
    }

    public long toArray() {
        return 0L;
    }

    public boolean isEmpty() {
        return empty;
    }

    public long poll() {
        return 0L;
    }
}
