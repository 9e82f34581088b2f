package app.dialog;

import app.hyperlink.FormatPropertyProxy;
import java.awt.Frame;

/**
 * Format dialog.
 */
public class FormatDialog {

    private Frame frame;
    private FormatPropertyProxy formatPropertyProxy;

    private boolean confirmed;

    public FormatDialog(Frame frame, FormatPropertyProxy formatPropertyProxy) {
        this.frame = frame;
        this.formatPropertyProxy = formatPropertyProxy;
    }

    public void show() {
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
