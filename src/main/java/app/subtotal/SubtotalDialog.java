package app.subtotal;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Class subtotal dialog used by the sheet program.
 */
public class SubtotalDialog {
    public SubtotalDialog() {
    }

    public SubtotalDialog(Frame frame, Workbook workbook, SubtotalInserter subtotalInserter) {
    }
}
