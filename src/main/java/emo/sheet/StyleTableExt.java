package emo.sheet;

import app.style.CellStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The style table ext of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleTableExt {
    private final Map<Object, Integer> formatGroupByKey = new HashMap<>();
    private final Map<Object, CellStyle> styleByKey = new HashMap<>();
    public int getFormatGroup(int n) {
        Integer value = formatGroupByKey.get(Arrays.asList((Object) n));
        return value == null ? 0 : value;
    }

    public int compareStyleRegions(int n1, int n2, int n3, int n4) {
        return 0;
    }

    public CellStyle getStyle(int n) {
        return styleByKey.get(Arrays.asList((Object) n));
    }

    /** Records the answer {@link #getFormatGroup} gives for these arguments. */
    public void putFormatGroup(int n1, int n2) {
        formatGroupByKey.put(Arrays.asList((Object) n1), n2);
    }

    /** Records the answer {@link #getStyle} gives for these arguments. */
    public void putStyle(int n, CellStyle cellStyle) {
        styleByKey.put(Arrays.asList((Object) n), cellStyle);
    }
}
