/*
 * Pairs a sheet with a three-level array of lists; handled starts false and is left for callers to
 * set.
 */
package app.sheet.edit;

import app.model.sheet.SheetModel;

import java.util.ArrayList;

class CellSnapshot {
    SheetModel sheet;
    ArrayList[][][] cells;
    boolean handled;

    /**
     * 创建快照
     */
    CellSnapshot(SheetModel sheet, ArrayList[][][] cells) {
        this.sheet = sheet;
        this.cells = cells;
    }
}
