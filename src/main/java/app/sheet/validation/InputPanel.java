package app.sheet.validation;

/**
 * InputPanel of the sheet (app.sheet.validation).
 */
public class InputPanel {
    public Object showMessageCheck;
    public Object titleField;
    public Object messageArea;
    private boolean opaque;

    public InputPanel() {
    }

    public boolean validateInput() {
        return false;
    }

    public void setOpaque(boolean p0) {
        this.opaque = p0;
    }

    public void resetToDefaults() {
    }
}
