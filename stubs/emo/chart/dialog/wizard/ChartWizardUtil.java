package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;
import emo.doors.DataTable;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart wizard util class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartWizardUtil {
    public static void updateChartReferences(SheetModel sheetModel, int id, SheetModel[] moving, SheetModel[] moved, int mode, boolean flag) {
    }

    public static void renameChartReferences(DataTable dataTable, int id, String oldName, String newName) {
    }

    public static void relinkChartReferences(SheetModel moving, SheetModel moved, int id) {
    }
}
