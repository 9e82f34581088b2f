package emo.doors;

import app.model.sheet.Workbook;

/**
 * The class type of DocumentHolder.
 */
public class DocumentHolder {
    private Workbook workbook;

    public Workbook getWorkbook() {
        return workbook;
    }
}
