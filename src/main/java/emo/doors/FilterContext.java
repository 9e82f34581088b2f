package emo.doors;

/**
 * The class type of FilterContext.
 */
public class FilterContext {
    private CellData activeCell;

    public CellData getActiveCell() {
        return activeCell;
    }

    public void refresh() {
    }

    public void setOption(int n1, int n2, int n3, int n4) {
    }
}
