package app.dialog.remove;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Sheet dialog.
 */
public class SheetDialog {

    private Workbook workbook;
    private Frame frame;

    public SheetDialog(Workbook workbook, Frame frame, boolean flag) {
        this.workbook = workbook;
        this.frame = frame;
    }
}
