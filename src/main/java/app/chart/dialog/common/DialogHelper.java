package app.chart.dialog.common;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Dialog helper.
 */
public class DialogHelper {

    public static void show(Frame frame, Workbook workbook, Object value) {
    }
}
