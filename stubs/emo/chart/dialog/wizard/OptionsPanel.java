package emo.chart.dialog.wizard;

/**
 * Stand-in for the chart renderer, which this program lacks: the options panel class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class OptionsPanel extends javax.swing.JPanel {
    private boolean opaque;
    private int selectedItem;
    private ChartWizardDialog wizardDialog;

    public OptionsPanel(ChartWizardDialog wizardDialog) {
        this.wizardDialog = wizardDialog;
    }


    /** True when one of the options is chosen (the first is, at the start). */
    public boolean validateOptions() {
        return selectedItem >= 0;
    }

    public void setOpaque(boolean flag) {
        this.opaque = flag;
        super.setOpaque(flag);
    }

    public void selectItem(int n) {
        this.selectedItem = n;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void scrollTo(int n) {
    }

    public void dispose() {
    }
}
