package emo.doors;

import app.model.sheet.Workbook;

/**
 * The class type of DocumentEntry.
 */
public class DocumentEntry {
    private Workbook workbook;

    public Workbook getWorkbook() {
        return workbook;
    }
}
