package emo.file.print;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Printing: the print document class keeps the page and print settings it is given.
 */
public class PrintDocument {
    private final Map<Object, Object> optionsByKey = new HashMap<>();

    public Object getOptions(int n) {
        return optionsByKey.get(Arrays.asList((Object) n));
    }

    /** Records the answer {@link #getOptions} gives for these arguments. */
    public void putOptions(int n, Object value) {
        optionsByKey.put(Arrays.asList((Object) n), value);
    }
}
