package emo.chart.dialog.wizard;

import app.model.ref.CellInfo;
import app.model.ref.RangeRef;
import emo.doors.CellData;

/**
 * The class type of WizardUtil.
 */
public class WizardUtil {
    public static RangeRef getRangeRef(CellInfo cellInfo, int n1, CellData cellData, int n2) {
        return null;
    }

    public static void cacheValues(CellData cellData, CellInfo cellInfo, int n, double[] doubles) {
    }

    public static int getLinkFlags(CellInfo cellInfo) {
        return 0;
    }

    public static void cacheTitle(CellData cellData, CellInfo cellInfo, String text) {
    }

    public static void cacheCategories(CellData cellData, CellInfo cellInfo, Object value) {
    }
}
