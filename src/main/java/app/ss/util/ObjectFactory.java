package app.ss.util;

import app.cell.comment.CellCommentMediator;
import app.model.ref.RangeRef;
import emo.chart.control.ChartControl;
import emo.doors.CellData;
import emo.system.AppContext;

/**
 * Class object factory used by the sheet program.
 */
public class ObjectFactory {
    public static void setEditing(CellCommentMediator cellCommentMediator, boolean flag) {
    }

    public static boolean isLogicalRange(CellData cellData, RangeRef rangeRef) {
        return false;
    }

    public static Object create(String stringValue, Object[] objects) {
        return null;
    }

    public static Object findControl(AppContext appContext, boolean flag, boolean flag2) {
        return null;
    }

    public static ChartControl createChartControl(AppContext appContext, boolean flag, boolean flag2) {
        return null;
    }

    public static ChartControl getActiveObject(AppContext appContext, boolean flag, boolean flag2) {
        return null;
    }
}
