package app.sheet.list;

import app.data.cell.CellRegion;
import app.model.sheet.SheetModel;

/**
 * A list (table) on a sheet: its name, its range and whether its first row holds the headers.
 */
public class ListRange {
    private final String name;
    private final SheetModel sheet;
    private final CellRegion range;
    private final boolean header;

    public ListRange(String name, SheetModel sheet, CellRegion range, boolean header) {
        this.name = name;
        this.sheet = sheet;
        this.range = range;
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public CellRegion getRange() {
        return range;
    }

    public boolean hasHeader() {
        return header;
    }

    /** True when the list covers the whole range r1, c1 to r2, c2. */
    public boolean coversRange(int r1, int c1, int r2, int c2) {
        return r1 >= range.getStartRow() && r2 <= range.getEndRow() && c1 >= range.getStartColumn()
                && c2 <= range.getEndColumn();
    }

    boolean intersects(int r1, int c1, int r2, int c2) {
        return r1 <= range.getEndRow() && r2 >= range.getStartRow() && c1 <= range.getEndColumn()
                && c2 >= range.getStartColumn();
    }

    /**
     * How the range r1, c1 to r2, c2 of sheet meets the list: 0 apart, 1 inside it, 2 covering it,
     * 3 crossing its border.
     */
    public int checkArea(SheetModel on, int r1, int c1, int r2, int c2) {
        if (on != sheet || !intersects(r1, c1, r2, c2)) {
            return 0;
        }
        if (coversRange(r1, c1, r2, c2)) {
            return 1;
        }
        if (r1 <= range.getStartRow() && r2 >= range.getEndRow() && c1 <= range.getStartColumn()
                && c2 >= range.getEndColumn()) {
            return 2;
        }
        return 3;
    }

    /** True for a cell of the header row. */
    public boolean isHeaderCell(int row, int col) {
        return header && row == range.getStartRow() && col >= range.getStartColumn() && col <= range.getEndColumn();
    }
}
