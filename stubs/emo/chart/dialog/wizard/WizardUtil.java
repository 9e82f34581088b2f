package emo.chart.dialog.wizard;

import app.model.ref.CellInfo;
import app.model.ref.RangeRef;
import emo.doors.CellData;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chart renderer, which this program lacks: the wizard util class keeps the data,
 * type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class WizardUtil {
    private static final Map<Object, RangeRef> rangeRefByKey = new HashMap<>();
    private static final Map<Object, Integer> linkFlagsByKey = new HashMap<>();

    public static RangeRef getRangeRef(CellInfo cellInfo, int key, CellData cellData, int chartIndex) {
        return rangeRefByKey.get(Arrays.asList(cellInfo, key, cellData, chartIndex));
    }

    public static void cacheValues(CellData cellData, CellInfo cellInfo, int n, double[] doubles) {
    }

    public static int getLinkFlags(CellInfo cellInfo) {
        Integer found = linkFlagsByKey.get(Arrays.asList((Object) cellInfo));
        return found == null ? 0 : found;
    }

    public static void cacheTitle(CellData cellData, CellInfo cellInfo, String text) {
    }

    public static void cacheCategories(CellData cellData, CellInfo cellInfo, Object value) {
    }

    /** Records the answer {@link #getRangeRef} gives for these arguments. */
    public static void putRangeRef(CellInfo cellInfo, int key, CellData cellData, int chartIndex, RangeRef rangeRef) {
        rangeRefByKey.put(Arrays.asList(cellInfo, key, cellData, chartIndex), rangeRef);
    }

    /** Records the answer {@link #getLinkFlags} gives for these arguments. */
    public static void putLinkFlags(CellInfo cellInfo, int n) {
        linkFlagsByKey.put(Arrays.asList((Object) cellInfo), n);
    }
}
