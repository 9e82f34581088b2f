/*
 * Keeps the owner frame and the linkable object whose format is edited; show has an empty body,
 * and isConfirmed reports the confirmed flag, false until set.
 */
package app.formula2;

import app.model.sheet.Linkable;
import java.awt.Frame;

/**
 * Class object format dialog used by the sheet program.
 */
public class ObjectFormatDialog {
    boolean confirmed;
    Frame frame;
    Linkable editingObject;

    public ObjectFormatDialog() {
    }

    /**
     * Either argument may be null; they are stored as given.
     */
    public ObjectFormatDialog(Frame frame, Linkable editingObject) {
        this.frame = frame;
        this.editingObject = editingObject;
    }

    public void show() {
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
