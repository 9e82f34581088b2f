package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The sheet linker of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetLinker {
    private final Map<Object, Integer> valueByKey = new HashMap<>();

    public int getValue(int n1, int n2) {
        Integer found = valueByKey.get(Arrays.asList(n1, n2));
        return found == null ? 0 : found;
    }

    public static int link(SheetLinker sheetLinker1, SheetLinker sheetLinker2, int n1, int n2, int n3) {
        return 0;
    }

    /** Records the answer {@link #getValue} gives for these arguments. */
    public void putValue(int n1, int n2, int n3) {
        valueByKey.put(Arrays.asList(n1, n2), n3);
    }
}
