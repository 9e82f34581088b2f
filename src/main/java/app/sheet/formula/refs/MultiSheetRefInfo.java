package app.sheet.formula.refs;

import app.model.sheet.Workbook;

/**
 * MultiSheetRefInfo of the sheet (app.sheet.formula.refs).
 */
public class MultiSheetRefInfo {
    private int lastCol;
    private int lastRow;
    private int col;
    private int row;
    private int endSheet;
    private int startSheet;
    private Workbook target;

    public MultiSheetRefInfo(Workbook target, int startSheet, int endSheet, int row, int col, int lastRow, int lastCol) {
        this.target = target;
        this.startSheet = startSheet;
        this.endSheet = endSheet;
        this.row = row;
        this.col = col;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }
}
