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

    public void applyChange(int type, int index, int[] values) {
    }

    public Object getObject(int type, int index) {
        return objectByKey.get(Arrays.asList(type, index));
    }

    /** Records the answer {@link #getObject} gives for these arguments. */
    public void putObject(int type, int index, Object value) {
        objectByKey.put(Arrays.asList(type, index), value);
    }
}
