package core.app.view.area;

/**
 * The paste state of one view area of a workbook: its paste mode and the sheet indexes a paste applies to.
 */
public class ClipPasteHelper {

    protected int mode;
    protected int[] indices = new int[1];

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int[] getIndices() {
        return indices;
    }

    /** Takes the given sheet indexes as the ones the paste applies to. */
    public void applyIndices(int[] indices) {
        this.indices = indices == null ? new int[1] : indices.clone();
    }
}
