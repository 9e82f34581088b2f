package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;

/**
 * The class type of ChartWizard.
 */
public class ChartWizard {
    public static void createChart(SheetModel sheetModel, int n1, int n2, int n3) {
    }

    public static void refresh(Object value) {
    }
}
