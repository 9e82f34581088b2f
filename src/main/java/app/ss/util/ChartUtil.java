package app.ss.util;

import emo.chart.control.ChartControl;
import emo.system.AppContext;

/**
 * Class chart util used by the sheet program.
 */
public class ChartUtil {
    public static void refresh(ChartControl control) {
    }

    public static void refreshChart(ChartControl chart) {
    }

    public static Object getChartControl(AppContext mainControl, boolean flag, boolean option) {
        return getActiveChart(mainControl, flag, option);
    }

    /**
     * The chart being worked on: the one the wizard placed at the active cell of the active sheet
     * (its holder is the cell's object), else the one ChartObjectAccess.getSelectedChart gives;
     * null when there is none.
     */
    public static ChartControl getActiveChart(Object mainControl, boolean flag, boolean option) {
        if (!(mainControl instanceof AppContext)) {
            return null;
        }
        AppContext app = (AppContext) mainControl;
        if (app.getDocumentManager() == null || app.getDocumentManager().getActiveDocument() == null) {
            return null;
        }
        app.model.sheet.Workbook book = app.getDocumentManager().getActiveDocument().getWorkbook();
        app.model.sheet.SheetModel sheet = book == null ? null : book.getActiveSheet();
        if (sheet == null) {
            return null;
        }
        Object o = book.getCellObject(sheet.getSheetIndex(), sheet.getActiveRow(), sheet.getActiveColumn());
        if (o instanceof app.layout.ChartHolder) {
            return ((app.layout.ChartHolder) o).getChart();
        }
        // else the chart selected on the drawing layer, or the chart of a chart sheet
        Object selected = new app.chart.access.ChartObjectAccess(book).getSelectedChart();
        return selected instanceof app.layout.ChartHolder ? ((app.layout.ChartHolder) selected).getChart() : null;
    }
}
