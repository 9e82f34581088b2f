package emo.chart.dialog.wizard;

import emo.chart.control.ChartControl;

/**
 * The class type of WizardHelper.
 */
public class WizardHelper {
    public static void applyChartType(ChartControl chartControl, int n1, int n2) {
    }
}
