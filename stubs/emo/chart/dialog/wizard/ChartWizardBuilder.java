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

    public ChartWizardBuilder(AppContext mainControl, Object frame, boolean modal) {
        this.mainControl = mainControl;
        this.frame = frame;
        this.falseValue = modal;
        app.model.sheet.SheetModel sheet = mainControl.getActiveView() == null ? null : mainControl.getActiveView().getSheet();
        if (sheet == null) {
            return;
        }
        state = new WizardChartState(0, sheet, null, -1, null);
        String range = WizardHelper.rangeText(sheet);
        if (range != null) {
            state.applyRange(range, sheet.getSheetIndex(), false);
        }
        new ChartWizardDialog(frame instanceof java.awt.Frame ? (java.awt.Frame) frame : mainControl.getFrame(), 0, state).setVisible(true);
    }

    /** What the wizard worked on (its chart once finished). */
    public WizardChartState getState() {
        return state;
    }
}
