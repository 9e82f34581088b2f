package app.chart.util;

import app.model.sheet.Workbook;

/**
 * Checks made before a layout command changes a workbook.
 */
public class LayoutChecks {

    /** True when the workbook's active sheet is protected (or the book is read-only). */
    public static boolean isProtected(Workbook book) {
        return book.isReadOnly() || (book.getActiveSheet() != null && book.getActiveSheet().isProtected());
    }
}
