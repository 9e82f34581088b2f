package emo.doors;

import app.model.sheet.Workbook;

/**
 * The class type of DocumentContainer.
 */
public class DocumentContainer {
    private Workbook workbook;

    public Workbook getWorkbook() {
        return workbook;
    }
}
