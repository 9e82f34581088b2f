package app.sheet.list;

import app.data.cell.CellRegion;
import app.model.sheet.SheetModel;

/**
 * ListRange of the sheet (app.sheet.list).
 */
public class ListRange {
    private CellRegion range;

    public CellRegion getRange() {
        return range;
    }

    public boolean coversRange(int p0, int p1, int p2, int p3) {
        // GEN
        return false;
    }

    public int checkArea(SheetModel p0, int p1, int p2, int p3, int p4) {
        // GEN
        return 0;
    }

    public boolean isHeaderCell(int p0, int p1) {
        // GEN
        return false;
    }
}
