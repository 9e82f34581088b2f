package emo.doors;

import app.model.sheet.Workbook;

/**
 * The class type of BookEntry.
 */
public class BookEntry {
    private Workbook workbook;

    public Workbook getWorkbook() {
        return workbook;
    }
}
