package emo.chart.dialog.wizard;

/**
 * The class type of ChartWizardBuilder.
 */
public class ChartWizardBuilder {
}
