package b.model.sheet;

/**
 * Saved view position of a sheet table: zoom in percent, the first visible row and column and the
 * active cell.
 */
public class ViewState {

    private int zoom = 100;
    private int topRow;
    private int leftColumn;
    private int activeRow;
    private int activeColumn;

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getTopRow() {
        return topRow;
    }

    public int getLeftColumn() {
        return leftColumn;
    }

    public void setTopLeft(int row, int column) {
        this.topRow = row;
        this.leftColumn = column;
    }

    public int getActiveRow() {
        return activeRow;
    }

    public int getActiveColumn() {
        return activeColumn;
    }

    public void setActiveCell(int row, int column) {
        this.activeRow = row;
        this.activeColumn = column;
    }
}
