package emo.sheet;

import emo.doors.CellData;

/**
 * The cell record of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellRecord extends CellData {

    public CellRecord() {
    }

    /** A record holding the value and style of the cell (none: an empty record). */
    public CellRecord(CellData cell) {
        super(cell == null ? null : cell.getValue(), cell == null ? 0 : cell.getStyleIndex());
    }
}
