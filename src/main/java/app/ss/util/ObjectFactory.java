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

    public static Object findControl(AppContext appContext, boolean flag, boolean option) {
        return null;
    }

    public static ChartControl createChartControl(AppContext appContext, boolean flag, boolean option) {
        return null;
    }

    public static Object getActiveObject(AppContext appContext, boolean flag, boolean option) {
        return null;
    }

    /**
     * Inserts a chart of the selection (ChartObjectAccess): kind 1 into the cell that objectValue,
     * a CellAddress, names; kind 0 floating on the drawing layer of sheet sheetName, kind 2 on a
     * new chart sheet of that name, each made at the active cell as the chart wizard does and moved
     * there as Move Chart does.
     */
    public static void insertObject(SheetModel activeSheet, int width, int height, int n, String sheetName, Object objectValue) {
        if (n == 1) {
            emo.doors.address.CellAddress at = (emo.doors.address.CellAddress) objectValue;
            SheetModel sheet = activeSheet.getWorkbook().getSheetById(at.getSheetId());
            sheet.setActiveCell(at.getRow(), at.getColumn());
            emo.chart.dialog.wizard.WizardHelper.insertChart(sheet, 0, 0);
        } else {
            emo.chart.dialog.wizard.WizardHelper.insertChart(activeSheet, 0, 0);
            ChartControl chart = ((app.layout.ChartHolder) activeSheet.getCellObject(activeSheet.getActiveRow(), activeSheet.getActiveColumn())).getChart();
            emo.chart.dialog.wizard.ChartPositionDialog move = new emo.chart.dialog.wizard.ChartPositionDialog(chart.getAppContext().getFrame(), 1, chart, null, null);
            if (n == 0) {
                move.applySheetTarget(sheetName);
                // the moved chart is the selected shape; it takes the size asked for
                ((emo.interfaces.graphics.ISolidObject[]) activeSheet.getObjectControl().call(8, null))[0].setSize(width, height);
            } else {
                move.applyNewSheetTarget(sheetName);
            }
            move.dispose();
        }
    }

    /** The chart being worked on (ChartUtil.getActiveChart), or null. */
    public static Object getChart(Object mainControl, boolean flag, boolean option) {
        return ChartUtil.getActiveChart(mainControl, flag, option);
    }

    public static ChartControl findActiveObject(Object mainControl, boolean flag, boolean option) {
        return ChartUtil.getActiveChart(mainControl, flag, option);
    }
}
