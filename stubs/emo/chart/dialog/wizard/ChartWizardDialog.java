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
        buildContent();
    }

    public ChartWizardDialog(Frame owner, int dialogType, WizardChartState model, int chartType) {
        this(owner, dialogType, model);
        this.chartType = chartType;
        if (model != null) {
            model.chartType = chartType;
        }
    }

    /** The page shown: the chart type and template tabs, or the data and options tabs (kind 1). */
    private java.awt.Component pages;
    private final JButton cancelButton = new JButton("取消");

    private void buildContent() {
        pages = dialogType == 1 ? new TwoTabWizardPane(this) : new ChartTypeTabbedPane(this);
        ok.setText("确定");
        ok.addActionListener(e -> finish());
        cancelButton.addActionListener(e -> cancel());
        javax.swing.JPanel buttons = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancelButton);
        // the dialog's own pane lays out by hand; the pages and buttons go in a border layout
        getContentPane().setLayout(new java.awt.BorderLayout());
        getContentPane().add(pages, java.awt.BorderLayout.CENTER);
        getContentPane().add(buttons, java.awt.BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Finishes the wizard: the data page must accept its input; then the chart takes the type,
     * subtype, display option and data range chosen, and the workbook
     * is marked changed.
     */
    public boolean finish() {
        if (pages instanceof TwoTabWizardPane && !((TwoTabWizardPane) pages).validateSelection()) {
            return false;
        }
        // on the template tab the chosen template is applied first
        if (pages instanceof ChartTypeTabbedPane && ((ChartTypeTabbedPane) pages).getSelectedIndex() == 2
                && !((ChartTypeTabbedPane) pages).getTemplatePanel().applySelectedTemplate()) {
            return false;
        }
        if (model != null) {
            if (model.chartControl == null && dialogType == 0 && model.chartSheet != null) {
                // a new chart: placed at the active cell over the range chosen
                // one undo step takes the new chart away again
                emo.doors.undo.ChangeList undo = new emo.doors.undo.ChangeList();
                model.chartControl = WizardHelper.placeChart(model.chartSheet, model.getChartType(),
                        model.getChartSubtype(), model.getRangeAddress(), undo);
                undo.end();
                app.ss.util.EmbedSSUtil.embedCell(undo, model.chartSheet.getWorkbook(), "插入图表");
                model.chartId = model.chartControl.dataPointer;
                if (model.templateApplied) {
                    // the template's style word (type and subtype) goes to the chart's row, now that it has one
                    app.ss.util.GraphicUtil.writeStyle(model.chartSheet, model.chartId, 196608, 16209,
                            (model.getChartType() << 16) | (model.getChartSubtype() & 0xFFFF));
                }
            }
            if (model.chartControl != null) {
                model.chartControl.setDisplayOption(model.displayOption);
                model.chartControl.setChartType(model.getChartType(), model.getChartSubtype());
                // the data range typed on the data page (the two-tab wizard) becomes the chart's
                if (model.getRangeAddress() != null) {
                    model.chartControl.setDataRange(model.getRangeAddress());
                }
            }
            if (model.chartSheet != null && model.chartSheet.getWorkbook() != null) {
                model.chartSheet.getWorkbook().setModified(true);
            }
        }
        close();
        return true;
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
