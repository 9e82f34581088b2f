package emo.sheet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The layout model of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class LayoutModel {
    private final Map<Object, Integer> indentLevelByKey = new HashMap<>();

    public int applyIndentLevel(int styleId, int indentLevel) {
        return 0;
    }

    public int getIndentLevel(int styleIndex) {
        Integer found = indentLevelByKey.get(Arrays.asList((Object) styleIndex));
        return found == null ? 0 : found;
    }

    /** Records the answer {@link #getIndentLevel} gives for these arguments. */
    public void putIndentLevel(int styleIndex, int indentLevel) {
        indentLevelByKey.put(Arrays.asList((Object) styleIndex), indentLevel);
    }
}
