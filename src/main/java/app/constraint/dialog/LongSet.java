package app.constraint.dialog;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;

/**
 * A set of long keys (a cell is row << 32 | column) kept in the order they were added; poll
 * takes the oldest key out.
 */
public class LongSet {

    private final LinkedHashSet<Long> keys;
    private final ArrayDeque<Long> order = new ArrayDeque<>();

    public LongSet() {
        this(16);
    }

    public LongSet(int capacity) {
        keys = new LinkedHashSet<>(Math.max(16, capacity));
    }

    public void add(long key) {
        if (keys.add(key)) {
            order.add(key);
        }
    }

    public boolean contains(long key) {
        return keys.contains(key);
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public int size() {
        return keys.size();
    }

    /** Takes out and gives the oldest key (0 when empty). */
    public long poll() {
        Long k = order.poll();
        if (k == null) {
            return 0L;
        }
        keys.remove(k);
        return k;
    }

    public long[] toArray() {
        long[] out = new long[keys.size()];
        int i = 0;
        for (long k : keys) {
            out[i++] = k;
        }
        return out;
    }
}
