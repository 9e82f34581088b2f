/*
 * Stores the choices of a text import in package-visible fields, each set by its own setter, which
 * keeps the given array references as they are.
 */
package app.textimport;

/**
 * Class text import settings used by the sheet program.
 */
public class TextImportSettings {
    boolean fromFile;
    int mode;
    Object[] fields;
    Object[][] records;

    public void setFromFile(boolean flag) {
        this.fromFile = flag;
    }

    public void setMode(int n) {
        this.mode = n;
    }

    public void setFields(Object[] fields) {
        this.fields = fields;
    }

    public void setRecords(Object[][] records) {
        this.records = records;
    }
}
