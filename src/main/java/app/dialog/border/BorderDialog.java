package app.dialog.border;

import app.border.BorderDialogHandler;
import app.style.border.BorderSettings;
import java.awt.Frame;

/**
 * Border dialog.
 */
public class BorderDialog {

    private Frame frame;
    private BorderSettings borderSettings;
    private BorderDialogHandler borderDialogHandler;

    public BorderDialog(Frame frame, boolean flag, int n, BorderSettings borderSettings, BorderDialogHandler borderDialogHandler) {
        this.frame = frame;
        this.borderSettings = borderSettings;
        this.borderDialogHandler = borderDialogHandler;
    }
}
