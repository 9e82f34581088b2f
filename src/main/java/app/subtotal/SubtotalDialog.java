package app.subtotal;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Class subtotal dialog used by the sheet program.
 */
public class SubtotalDialog {
    Frame frame;
    Workbook sheet;
    SubtotalInserter subtotalInserter;

    public SubtotalDialog() {
    }

    public SubtotalDialog(Frame frame, Workbook sheet, SubtotalInserter subtotalInserter) {
        this.frame = frame;
        this.sheet = sheet;
        this.subtotalInserter = subtotalInserter;
    }
}
