package emo.chart.dialog.wizard;

/**
 * The class type of OptionsPanel.
 */
public class OptionsPanel {
    private boolean opaque;
    private ChartWizardDialog wizardDialog;

    public OptionsPanel(ChartWizardDialog a0) {
        this.wizardDialog = a0;
    }


    public boolean validateOptions() {
        return false;
    }

    public void setOpaque(boolean flag) {
        this.opaque = flag;
    }

    public void selectItem(int n) {
    }

    public void scrollTo(int n) {
    }

    public void dispose() {
    }
}
