package emo.ss1.layout;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;

/**
 * The cell styler helper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellStylerHelper {
    public static void applyStyleToRange(Workbook workbook, SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol, CellStyle cellStyle, int flags) {
    }
}
