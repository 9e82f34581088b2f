package app.format;

import app.core.sheet.Sheet;
import app.model.sheet.Workbook;
import app.style.CellStyle;

/**
 * Class cell formatter used by the sheet program.
 */
public class CellFormatter {
    public static emo.doors.undo.Edit format(Workbook workbook, Sheet sheet, int currentRow, int currentCol, int n, int n2, CellStyle style, int n3) {
        return null;
    }
}
