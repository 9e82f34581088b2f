package emo.chart.dialog.wizard;

/**
 * Stand-in for the chart renderer, which this program lacks: the editor panel class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class EditorPanel extends javax.swing.JPanel {
    /** The data range field of the page: its text field is the editor. */
    public static class InputField extends javax.swing.JPanel {
        public final javax.swing.JTextField editor = new javax.swing.JTextField(30);

        InputField() {
            add(editor);
        }
    }

    private InputField inputField = new InputField();
    private boolean opaque;
    private boolean visible;
    private ChartWizardDialog wizardDialog;

    public EditorPanel(ChartWizardDialog wizardDialog) {
        this.wizardDialog = wizardDialog;
        add(inputField);
        WizardChartState model = wizardDialog == null ? null : wizardDialog.getModel();
        if (model != null && model.getRangeAddress() != null) {
            inputField.editor.setText(model.getRangeAddress());
        }
    }


    public InputField getInputField() {
        return inputField;
    }

    /** Takes the range typed in as the chart's data range; false when the field is empty. */
    public boolean validateInput() {
        String text = inputField.editor.getText().trim();
        if (text.isEmpty()) {
            return false;
        }
        WizardChartState model = wizardDialog == null ? null : wizardDialog.getModel();
        if (model != null) {
            model.applyRange(text, -1, model.isByRow());
        }
        return true;
    }

    public void setOpaque(boolean flag) {
        this.opaque = flag;
        super.setOpaque(flag);
    }

    public void stopEditing() {
    }

    public void initContent() {
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
        super.setVisible(flag);
    }

    public void dispose() {
    }
}
