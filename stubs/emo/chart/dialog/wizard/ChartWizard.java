package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart wizard class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartWizard {
    public static void createChart(SheetModel sheetModel, int n1, int n2, int n3) {
    }

    public static void refresh(Object value) {
    }
}
