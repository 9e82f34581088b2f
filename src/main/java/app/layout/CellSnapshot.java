/*
 * Keeps a copy of one sheet's cells, cloned against the workbook's cell data for the stored sheet
 * index and options.
 */
package app.layout;

import emo.sheet.Cell;
import app.model.sheet.Workbook;

import emo.doors.CellData;

class CellSnapshot {
    String sheetName;
    int sheetIndex;
    int options;
    Cell[] cells;
    final Host owner;

    CellSnapshot(Host owner, String sheetName, int index, int options, Cell[] cells) {
        this.owner = owner;
        this.sheetName = sheetName;
        this.sheetIndex = index;
        this.options = options;
        // The copy must come last, because copyCells reads owner, sheetName, sheetIndex and
        // options.
        this.copyCells(cells);
    }

    Cell[] getCells() {
        return this.cells;
    }

    // Clones each cell against the workbook's cell data; the array stays empty if no workbook is found.
    void copyCells(Cell[] source) {
        if (source == null) {
            // A null source gives a null array, unlike a missing workbook.
            this.cells = null;
        } else {
            int size = source.length;
            // Allocated before the workbook lookup, so returning early leaves source.length null
            // entries.
            this.cells = new Cell[size];
            Workbook wb = this.owner.frame.getDocumentManager().findDocument(this.sheetName).getWorkbook();
            if (wb == null) {
                return;
            }
            CellData data = wb.getCellData(this.sheetIndex);
            for (int i = 0; i < size; ++i) {
                this.cells[i] = source[i] == null ? null : source[i].clone(data, this.options, data, this.options, 268435456);
            }
        }
    }
}
