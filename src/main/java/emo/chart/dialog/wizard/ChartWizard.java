package emo.chart.dialog.wizard;

/**
 * The class type of ChartWizard.
 */
public class ChartWizard {
}
