package emo.doors;

import app.model.sheet.Workbook;

/**
 * The document holder of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DocumentHolder {
    private Workbook workbook;

    public Workbook getWorkbook() {
        return workbook;
    }
}
