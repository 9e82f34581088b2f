package app.sheet.db;

import app.model.sheet.Workbook;

/**
 * The workbook a database dialog works on.
 */
public class BookWrapper {
    private final Workbook workbook;

    public BookWrapper(Workbook workbook) {
        this.workbook = workbook;
    }

    public Workbook getWorkbook() {
        return workbook;
    }
}
