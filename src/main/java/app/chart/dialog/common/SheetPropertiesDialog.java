package app.chart.dialog.common;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Sheet properties dialog.
 */
public class SheetPropertiesDialog {

    private Frame frame;
    private Workbook workbook;

    public SheetPropertiesDialog(Frame frame, Workbook workbook) {
        this.frame = frame;
        this.workbook = workbook;
    }
}
