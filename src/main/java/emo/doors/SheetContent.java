package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The sheet content of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetContent {
    private int sheetIndex;
    private final Map<Object, Object> objectByKey = new HashMap<>();

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void applyChange(int n1, int n2, int[] ints) {
    }

    public Object getObject(int n1, int n2) {
        return objectByKey.get(Arrays.asList(n1, n2));
    }

    /** Records the answer {@link #getObject} gives for these arguments. */
    public void putObject(int n1, int n2, Object value) {
        objectByKey.put(Arrays.asList(n1, n2), value);
    }
}
