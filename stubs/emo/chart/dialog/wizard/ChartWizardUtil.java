package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;
import emo.doors.DataTable;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart wizard util class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartWizardUtil {
    public static void updateChartReferences(SheetModel sheetModel, int n1, SheetModel[] sheetModels1, SheetModel[] sheetModels2, int n2, boolean flag) {
    }

    public static void renameChartReferences(DataTable dataTable, int n, String text1, String text2) {
    }

    public static void relinkChartReferences(SheetModel sheetModel1, SheetModel sheetModel2, int n) {
    }
}
