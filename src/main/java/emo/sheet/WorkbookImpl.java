package emo.sheet;

import app.model.sheet.Workbook;

/**
 * The workbook impl of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface WorkbookImpl extends Workbook {
}
