package emo.chart.dialog.wizard;

/**
 * Stand-in for the chart renderer, which this program lacks: the editor panel class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class EditorPanel {
    private Object inputField;
    private boolean opaque;
    private boolean visible;
    private ChartWizardDialog wizardDialog;

    public EditorPanel(ChartWizardDialog a0) {
        this.wizardDialog = a0;
    }


    public Object getInputField() {
        return inputField;
    }

    public boolean validateInput() {
        return false;
    }

    public void setOpaque(boolean flag) {
        this.opaque = flag;
    }

    public void stopEditing() {
    }

    public void initContent() {
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    public void dispose() {
    }
}
