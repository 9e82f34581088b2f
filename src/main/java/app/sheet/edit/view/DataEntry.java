package app.sheet.edit.view;

/**
 * DataEntry of the sheet (app.sheet.edit.view).
 */
public class DataEntry {
    private int sheetIndex;
    private int type;
    private int[] indexes;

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
