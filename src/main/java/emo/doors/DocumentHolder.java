package emo.doors;

import app.model.sheet.Workbook;

/**
 * A document of the document manager that holds a workbook.
 */
public interface DocumentHolder {

    Workbook getWorkbook();
}
