/*
 * Record of one formula cell: the owning shifter, document name, sheet index, row, column and the
 * saved formula that BatchRefAction writes back on undo.
 */
package app.sheet.edit;

import app.model.sheet.Formula;

class RefTarget {

    final RefShifter owner;
    Formula style;
    String sheetName;
    int sheetIndex;
    int row;
    int col;

    RefTarget(RefShifter shifter, String sheetName, int sheetIndex,
            int row, int col, Formula style) {
        this.owner = shifter;
        this.style = style;
        this.sheetName = sheetName;
        this.sheetIndex = sheetIndex;
        this.row = row;
        this.col = col;
    }
}
