package core.app.view.area;

import app.sheet.edit.view.DataEntry;

/**
 * The paste state of one view area of a workbook: its paste mode (the entry type) and the sheet
 * indexes a paste applies to (the entry indexes).
 */
public class ClipPasteHelper extends DataEntry {

    public ClipPasteHelper() {
        setIndexes(new int[1]);
    }

    public int getMode() {
        return getType();
    }

    public void setMode(int mode) {
        setType(mode);
    }

    public int[] getIndices() {
        return getIndexes();
    }

    /** Takes the given sheet indexes as the ones the paste applies to. */
    public void applyIndices(int[] indices) {
        setIndexes(indices == null ? new int[1] : indices.clone());
    }
}
