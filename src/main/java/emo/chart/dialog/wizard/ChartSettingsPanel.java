package emo.chart.dialog.wizard;

/**
 * The class type of ChartSettingsPanel.
 */
public class ChartSettingsPanel {
    private boolean opaque;
    private ChartWizardDialog wizardDialog;

    public ChartSettingsPanel(ChartWizardDialog a0) {
        this.wizardDialog = a0;
    }


    public void setOpaque(boolean flag) {
        this.opaque = flag;
    }

    public void refresh() {
    }

    public void dispose() {
    }
}
