package emo.chart.dialog.wizard;

/**
 * Stand-in for the chart renderer, which this program lacks: the options panel class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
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
