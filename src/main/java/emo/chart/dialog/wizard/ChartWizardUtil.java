package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;
import emo.doors.DataTable;

/**
 * The class type of ChartWizardUtil.
 */
public class ChartWizardUtil {
    public static void updateChartReferences(SheetModel sheetModel, int n1, SheetModel[] sheetModels1, SheetModel[] sheetModels2, int n2, boolean flag) {
    }

    public static void renameChartReferences(DataTable dataTable, int n, String text1, String text2) {
    }

    public static void relinkChartReferences(SheetModel sheetModel1, SheetModel sheetModel2, int n) {
    }
}
