package app.formula2;

import app.model.sheet.Linkable;
import java.awt.Frame;

/**
 * Class object format dialog used by the sheet program.
 */
public class ObjectFormatDialog {
    boolean confirmed;
    Frame frame;
    Linkable linkable;

    public ObjectFormatDialog() {
    }

    public ObjectFormatDialog(Frame frame, Linkable linkable) {
        this.frame = frame;
        this.linkable = linkable;
    }

    public void show() {
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
