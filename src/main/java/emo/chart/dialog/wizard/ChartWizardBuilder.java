package emo.chart.dialog.wizard;

import emo.system.AppContext;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart wizard builder class keeps
 * the data, type and layout it is given and answers with them; drawing is a plain empty frame.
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
