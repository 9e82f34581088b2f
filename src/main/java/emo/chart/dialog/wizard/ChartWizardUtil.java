package emo.chart.dialog.wizard;

/**
 * The class type of ChartWizardUtil.
 */
public class ChartWizardUtil {
}
