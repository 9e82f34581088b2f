package app.view.model;

import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import emo.doors.DocumentModel;

/**
 * What the sheet functions (CELL, INFO) read of a workbook: its path, document, sheets and style
 * table. The workbook (app.model.sheet.Workbook) is one.
 */
public interface WorkbookModel {
    String getPath();

    DocumentModel getDocument();

    SheetModel getSheet(int index);

    StyleTable getStyleTable();
}
