package emo.chart.dialog.wizard;

/**
 * The class type of WizardSupport.
 */
public class WizardSupport {
}
