package app.sheet.pivot.layout;

import app.core.model.LayoutCell;

/**
 * The header nodes of a laid out pivot table as the border painting reads them: the nodes by
 * [level][position], whether the data fields run down the rows and at which level they stand.
 */
public class LayoutResult {

    private final LayoutCell[][] cells;

    private final boolean dataOnRows;

    private final int dataFieldPosition;

    public LayoutResult(LayoutCell[][] cells, boolean dataOnRows, int dataFieldPosition) {
        this.cells = cells;
        this.dataOnRows = dataOnRows;
        this.dataFieldPosition = dataFieldPosition;
    }

    /** The result of an area: its nodes and its data level. */
    public LayoutResult(AxisArea area, boolean dataOnRows) {
        this(area == null ? null : area.getCells(), dataOnRows, area == null ? -1 : area.getDataLevel());
    }

    public LayoutCell[][] getCells() {
        return cells;
    }

    public boolean isDataOnRows() {
        return dataOnRows;
    }

    public int getDataFieldPosition() {
        return dataFieldPosition;
    }
}
