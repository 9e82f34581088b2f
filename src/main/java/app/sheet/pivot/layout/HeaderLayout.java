package app.sheet.pivot.layout;

import app.model.table.HeaderCell;
import java.util.Vector;

/**
 * HeaderLayout of the sheet (app.sheet.pivot.layout).
 */
public class HeaderLayout {
    private HeaderCell[][] cellMap;

    public Object getItemIdAt(int p0, int p1, boolean p2) {
        return null;
    }

    public HeaderCell[][] getCellMap() {
        return cellMap;
    }

    public void collectCells(Vector p0, int p1) {
    }
}
