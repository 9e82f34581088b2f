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

    private Workbook document;
    private SheetModel sheet;
    private String charset;

    /** The workbook and sheet the import writes to. */
    public void attach(Workbook document, SheetModel sheet) {
        this.document = document;
        this.sheet = sheet;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public String getCharset() {
        return charset;
    }

    /**
     * Reads the text of a file (in charsetName) into records: one per line, fields split at tabs,
     * or at commas when the first line has no tab. False when there is no text.
     */
    public boolean parse(String charsetName, String text) {
        if (text == null) {
            return false;
        }
        charset = charsetName;
        String[] lines = text.split("\r?\n", -1);
        int n = lines.length > 0 && lines[lines.length - 1].isEmpty() ? lines.length - 1 : lines.length;
        String sep = lines.length > 0 && lines[0].indexOf('\t') < 0 && lines[0].indexOf(',') >= 0 ? "," : "\t";
        records = new Object[n][];
        for (int i = 0; i < n; i++) {
            records[i] = lines[i].split(sep, -1);
        }
        return true;
    }

    public PivotField[] getFields() {
        return fields;
    }

    public Object[][] getRecords() {
        return records;
    }
}
