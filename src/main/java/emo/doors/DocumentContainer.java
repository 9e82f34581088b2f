package emo.doors;

import app.model.sheet.Workbook;

/**
 * The document container of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface DocumentContainer {

    Workbook getWorkbook();
}
