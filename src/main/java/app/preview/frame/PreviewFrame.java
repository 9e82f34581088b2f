package app.preview.frame;

/**
 * Class preview frame used by the sheet program.
 */
public class PreviewFrame {
    int mode;
    Object document;

    public void setMode(int n) {
        this.mode = n;
    }

    public void setDocument(Object objectValue) {
        this.document = objectValue;
    }
}
