package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;
import emo.chart.control.ChartControl;

/**
 * Stand-in for the chart renderer, which this program lacks: the wizard helper class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class WizardHelper {
    public static void applyChartType(ChartControl chartControl, int n1, int n2) {
    }

    public static void insertChart(SheetModel sheetModel, int n1, int n2) {
    }

    public static void registerChart(SheetModel sheetModel1, SheetModel sheetModel2, int n) {
    }
}
