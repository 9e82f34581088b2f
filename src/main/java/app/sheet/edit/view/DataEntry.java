/*
 * A mutable holder of a sheet index, a type and an index array, set and read through plain
 * accessors.
 */
package app.sheet.edit.view;

/**
 * DataEntry of the sheet (app.sheet.edit.view).
 */
public class DataEntry {
    private int sheetIndex;
    private int type;
    private int[] indexes;

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Keeps the caller's array itself, so later writes to it show through getIndexes.
     */
    public void setIndexes(int[] p0) {
        this.indexes = p0;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getType() {
        return type;
    }

    public int[] getIndexes() {
        return indexes;
    }
}
