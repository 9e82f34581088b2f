package emo.chart.dialog.wizard;

import emo.system.AppContext;

/**
 * Opens the chart wizard for a new chart over the selected cells of the active sheet (Insert,
 * Chart): the wizard's Finish places the chart at the active cell. Stand-in for the chart
 * renderer, which this program lacks: the chart keeps its data, type and layout as set and draws
 * a plain empty frame.
 */
public class ChartWizardBuilder {
    private AppContext mainControl;
    private Object frame;
    private boolean falseValue;
    private WizardChartState state;

    public ChartWizardBuilder(AppContext a0, Object a1, boolean a2) {
        this.mainControl = a0;
        this.frame = a1;
        this.falseValue = a2;
        app.model.sheet.SheetModel sheet = a0.getActiveView() == null ? null : a0.getActiveView().getSheet();
        if (sheet == null) {
            return;
        }
        state = new WizardChartState(0, sheet, null, -1, null);
        String range = WizardHelper.rangeText(sheet);
        if (range != null) {
            state.applyRange(range, sheet.getSheetIndex(), false);
        }
        new ChartWizardDialog(a1 instanceof java.awt.Frame ? (java.awt.Frame) a1 : a0.getFrame(), 0, state).setVisible(true);
    }

    /** What the wizard worked on (its chart once finished). */
    public WizardChartState getState() {
        return state;
    }
}
