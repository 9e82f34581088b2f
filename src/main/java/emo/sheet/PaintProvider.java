package emo.sheet;

import b.data.CellFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The paint provider of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class PaintProvider {
    private final Map<Object, CellFormat> formatByKey = new HashMap<>();

    public CellFormat getFormat(int n) {
        return formatByKey.get(Arrays.asList((Object) n));
    }

    /** Records the answer {@link #getFormat} gives for these arguments. */
    public void putFormat(int n, CellFormat cellFormat) {
        formatByKey.put(Arrays.asList((Object) n), cellFormat);
    }
}
