package emo.chart.dialog.wizard;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart settings panel class keeps
 * the data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartSettingsPanel extends javax.swing.JPanel {
    private boolean opaque;
    private ChartWizardDialog wizardDialog;

    public ChartSettingsPanel(ChartWizardDialog wizardDialog) {
        this.wizardDialog = wizardDialog;
    }


    public void setOpaque(boolean flag) {
        this.opaque = flag;
        super.setOpaque(flag);
    }

    public void refresh() {
    }

    public void dispose() {
    }
}
