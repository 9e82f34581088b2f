package app.dialog.format;

import app.border.BorderDialog;
import app.format.style.PatternInfo;
import java.awt.Frame;

/**
 * Format cells dialog.
 */
public class FormatCellsDialog {

    private Frame frame;
    private PatternInfo patternInfo;
    private BorderDialog borderDialog;
    private boolean flag2;

    public FormatCellsDialog(Frame frame, boolean flag, PatternInfo patternInfo, int n, BorderDialog borderDialog, boolean flag2) {
        this.frame = frame;
        this.patternInfo = patternInfo;
        this.borderDialog = borderDialog;
        this.flag2 = flag2;
    }
}
