package app.chart.dialog.common;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Sort dialog.
 */
public class SortDialog {

    private Frame frame;
    private Workbook workbook;

    public SortDialog(Frame frame, Workbook workbook) {
        this.frame = frame;
        this.workbook = workbook;
    }
}
