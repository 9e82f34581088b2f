package emo.file.print;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Printing: the print document class keeps the page and print settings it is given.
 */
public class PrintDocument {
    private final Map<Object, Object> optionsByKey = new HashMap<>();

    /** The print options of kind n (0: the sheet's own), made empty the first time they are asked for. */
    public PrintOptions getOptions(int n) {
        Object v = optionsByKey.get(Arrays.asList((Object) n));
        if (!(v instanceof PrintOptions)) {
            v = new PrintOptions();
            optionsByKey.put(Arrays.asList((Object) n), v);
        }
        return (PrintOptions) v;
    }

}
