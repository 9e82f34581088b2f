package app.textimport;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import java.util.Vector;

/**
 * Class text import model used by the sheet program.
 */
public class TextImportModel {
    Vector fields;
    Object[][] records;

    public TextImportModel() {
    }

    public TextImportModel(int n) {
    }

    public void attach(Workbook workbook, SheetModel sheetModel) {
    }

    public Vector getFields() {
        return fields;
    }

    public Object[][] getRecords() {
        return records;
    }
}
