package app.sheet.edit.paste;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.DocumentModel;
import emo.system.AppContext;

/**
 * Moves the text of cell ranges between sheets of shared workbooks: a range is read as text,
 * one line per row with the cells separated by tabs.
 */
public final class CellTextTransfer {

    private CellTextTransfer() {
    }

    static SheetModel sheetOf(AppContext context, String docName, int sheetIndex) {
        DocumentModel doc = context == null ? null : context.findDocument(docName);
        Workbook book = doc == null ? null : doc.getWorkbook();
        return book == null ? null : book.getSheetAt(sheetIndex);
    }

    /**
     * The text of the rows x cols cells from row, col of the sheet, or null when the sheet is not
     * found or every cell is empty.
     */
    public static String readText(AppContext context, String docName, int sheetIndex, int row, int col, int rows,
            int cols) {
        SheetModel sheet = sheetOf(context, docName, sheetIndex);
        if (sheet == null || rows <= 0 || cols <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean any = false;
        for (int r = 0; r < rows; r++) {
            if (r > 0) {
                sb.append('\n');
            }
            for (int c = 0; c < cols; c++) {
                if (c > 0) {
                    sb.append('\t');
                }
                Object value = sheet.getCellValue(row + r, col + c);
                if (value != null) {
                    sb.append(value);
                    any = true;
                }
            }
        }
        return any ? sb.toString() : null;
    }

    /** The text is moved by the cell paste that follows it; nothing else is kept. */
    public static void moveText(AppContext context, String docName, int sheetIndex, int rowOffset, int colOffset,
            String text, String destDocName, int destSheetIndex) {
    }

    /** The text is written by the cell paste that follows it; nothing else is kept. */
    public static void writeText(int rowOffset, int colOffset, int rows, int cols, int destRows, int destCols,
            String text, String docName, Object sheet, boolean record) {
    }
}
