package emo.sheet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The spread sheet of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SpreadSheet {
    private final Map<Object, PaneInfo> paneInfoByKey = new HashMap<>();

    /** A pane of the sheet's window: the area (cell range) it shows. */
    public static class PaneInfo {
        private final Object area;

        public PaneInfo(Object area) {
            this.area = area;
        }

        public Object getArea() {
            return area;
        }
    }

    public PaneInfo getPaneInfo(int n) {
        return paneInfoByKey.get(Arrays.asList((Object) n));
    }

    /** Records the answer {@link #getPaneInfo} gives for these arguments. */
    public void putPaneInfo(int n, Object area) {
        paneInfoByKey.put(Arrays.asList((Object) n), new PaneInfo(area));
    }
}
