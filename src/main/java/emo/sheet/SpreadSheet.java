package emo.sheet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The spread sheet of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SpreadSheet {
    private final Map<Object, Object> paneInfoByKey = new HashMap<>();

    public Object getPaneInfo(int n) {
        return paneInfoByKey.get(Arrays.asList((Object) n));
    }

    /** Records the answer {@link #getPaneInfo} gives for these arguments. */
    public void putPaneInfo(int n, Object value) {
        paneInfoByKey.put(Arrays.asList((Object) n), value);
    }
}
