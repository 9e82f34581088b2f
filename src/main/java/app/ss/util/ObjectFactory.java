package app.ss.util;

import app.cell.comment.CellCommentMediator;
import app.model.ref.RangeRef;
import app.model.sheet.SheetModel;
import emo.chart.control.ChartControl;
import emo.doors.CellData;
import emo.system.AppContext;

/**
 * Class object factory used by the sheet program.
 */
public class ObjectFactory {
    public static void setEditing(CellCommentMediator acc, boolean flag) {
    }

    public static boolean isLogicalRange(CellData data, RangeRef rangeRef) {
        return false;
    }

    public static Object create(String stringValue, Object[] args) {
        return null;
    }

    public static Object findControl(AppContext appContext, boolean flag, boolean flag2) {
        return null;
    }

    public static ChartControl createChartControl(AppContext appContext, boolean flag, boolean flag2) {
        return null;
    }

    public static Object getActiveObject(AppContext appContext, boolean flag, boolean flag2) {
        return null;
    }

    /**
     * Inserts a chart of the selection (ChartObjectAccess): kind 1 into the cell that objectValue,
     * a CellAddress, names.
     */
    public static void insertObject(SheetModel activeSheet, int width, int height, int n, String sheetName, Object objectValue) {
        if (n == 1) {
            emo.doors.address.CellAddress at = (emo.doors.address.CellAddress) objectValue;
            SheetModel sheet = activeSheet.getWorkbook().getSheetById(at.getSheetId());
            sheet.setActiveCell(at.getRow(), at.getColumn());
            emo.chart.dialog.wizard.WizardHelper.insertChart(sheet, 0, 0);
        }
    }

    /** The chart being worked on (ChartUtil.getActiveChart), or null. */
    public static Object getChart(Object mainControl, boolean flag, boolean flag2) {
        return ChartUtil.getActiveChart(mainControl, flag, flag2);
    }

    public static ChartControl findActiveObject(Object mainControl, boolean flag, boolean flag2) {
        return ChartUtil.getActiveChart(mainControl, flag, flag2);
    }
}
