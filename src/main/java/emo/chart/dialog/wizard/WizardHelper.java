package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;
import emo.chart.control.ChartControl;

/**
 * The class type of WizardHelper.
 */
public class WizardHelper {
    public static void applyChartType(ChartControl chartControl, int n1, int n2) {
    }

    public static void insertChart(SheetModel sheetModel, int n1, int n2) {
    }

    public static void registerChart(SheetModel sheetModel1, SheetModel sheetModel2, int n) {
    }
}
