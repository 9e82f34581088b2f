package emo.chart.dialog.wizard;

import emo.system.AppContext;

/**
 * The class type of ChartWizardBuilder.
 */
public class ChartWizardBuilder {
    private AppContext mainControl;
    private Object frame;
    private boolean falseValue;
    public ChartWizardBuilder(AppContext a0, Object a1, boolean a2) {
        this.mainControl = a0;
        this.frame = a1;
        this.falseValue = a2;
    }
}
