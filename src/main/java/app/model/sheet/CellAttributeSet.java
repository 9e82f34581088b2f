package app.model.sheet;

/**
 * The attributes of one cell by attribute key (such as 32716, the value kept for a pivot cell),
 * as handed to {@link SheetModel#setAttributes}.
 */
public class CellAttributeSet implements CellAttributes {

    private final java.util.Map<Integer, Integer> values = new java.util.LinkedHashMap<>();

    @Override
    public void set(int key, int value) {
        values.put(key, value);
    }

    /** The value of attribute key, or -1 when it is not set. */
    public int get(int key) {
        Integer v = values.get(key);
        return v == null ? -1 : v;
    }

    public boolean isSet(int key) {
        return values.containsKey(key);
    }

    /** The keys set, in the order they were first set. */
    public int[] getKeys() {
        int[] keys = new int[values.size()];
        int i = 0;
        for (Integer k : values.keySet()) {
            keys[i++] = k;
        }
        return keys;
    }
}
