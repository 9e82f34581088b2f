package emo.sheet;

import app.model.sheet.Workbook;

/**
 * The interface type of WorkbookImpl.
 */
public interface WorkbookImpl extends Workbook {
}
