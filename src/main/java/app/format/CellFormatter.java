package app.format;

import app.core.sheet.Sheet;
import app.model.sheet.Workbook;
import app.style.CellStyle;

/**
 * Class cell formatter used by the sheet program.
 */
public class CellFormatter {
    public static Object format(Workbook workbook, Sheet sheet, int n, int n2, int n3, int n4, CellStyle cellStyle, int n5) {
        return null;
    }
}
