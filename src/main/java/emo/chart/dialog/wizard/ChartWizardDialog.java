package emo.chart.dialog.wizard;

import emo.ebeans.EDialog;
import java.awt.Frame;
import javax.swing.JButton;

/**
 * The chart wizard dialog: it holds the wizard's state and its finish button. Stand-in for the
 * chart renderer, which this program lacks: the dialog keeps the state it is opened with and the
 * chart type asked for; it draws no chart preview.
 */
public class ChartWizardDialog extends EDialog {
    /** The button that finishes the wizard; the pages enable it when they are complete. */
    public JButton ok = new JButton();
    private final int dialogType;
    private final WizardChartState model;
    private int chartType = -1;

    /** Opens the wizard of kind {@code dialogType} (0 new chart, 1 edit, 2 of a type) on a state. */
    public ChartWizardDialog(Frame owner, int dialogType, WizardChartState model) {
        super(owner, true);
        this.dialogType = dialogType;
        this.model = model;
    }

    public ChartWizardDialog(Frame owner, int dialogType, WizardChartState model, int chartType) {
        this(owner, dialogType, model);
        this.chartType = chartType;
        if (model != null) {
            model.chartType = chartType;
        }
    }

    public WizardChartState getModel() {
        return model;
    }

    /** The kind of wizard, under the name the pages use. */
    public int getDailogType() {
        return dialogType;
    }

    public int getChartType() {
        return chartType;
    }
}
