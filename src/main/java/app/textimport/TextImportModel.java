package app.textimport;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.PivotField;

/**
 * Class text import model used by the sheet program.
 */
public class TextImportModel {
    PivotField[] fields;
    Object[][] records;

    public TextImportModel() {
    }

    public TextImportModel(int n) {
    }

    public void attach(Workbook document, SheetModel sheet) {
    }

    public PivotField[] getFields() {
        return fields;
    }

    public Object[][] getRecords() {
        return records;
    }
}
