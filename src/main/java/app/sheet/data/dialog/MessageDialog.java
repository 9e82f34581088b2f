package app.sheet.data.dialog;

/**
 * MessageDialog of the sheet (app.sheet.data.dialog).
 */
public class MessageDialog {
    private String p2;
    private String error;
    private Object p0;

    public MessageDialog(Object p0, String error, String p2) {
        this.p0 = p0;
        this.error = error;
        this.p2 = p2;
    }

    public void show() {
        // GEN
        
    }
}
