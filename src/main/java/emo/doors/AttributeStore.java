package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The attribute store of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class AttributeStore {
    private final Map<Object, Object[]> valuesByKey = new HashMap<>();
    private final Map<Object, Integer> countByKey = new HashMap<>();

    public Object[] getValues(int n) {
        return valuesByKey.get(Arrays.asList((Object) n));
    }

    public int size(int n) {
        return 0;
    }

    public int getCount(int n) {
        Integer found = countByKey.get(Arrays.asList((Object) n));
        return found == null ? 0 : found;
    }

    public void insert(int n1, int n2, CellRange cellRange, int n3) {
    }

    /** Records the answer {@link #getValues} gives for these arguments. */
    public void putValues(int n, Object[] objects) {
        valuesByKey.put(Arrays.asList((Object) n), objects);
    }

    /** Records the answer {@link #getCount} gives for these arguments. */
    public void putCount(int n1, int n2) {
        countByKey.put(Arrays.asList((Object) n1), n2);
    }
}
