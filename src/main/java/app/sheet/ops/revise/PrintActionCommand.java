/*
 * A Change that holds a sheet, a current row and column number, an end row and end column, and an
 * int key, all set once by the constructor.
 */
package app.sheet.ops.revise;

import app.core.sheet.Sheet;
import emo.doors.undo.Change;

/**
 * PrintActionCommand of the sheet (app.sheet.ops.revise).
 */
public class PrintActionCommand extends Change {
    private int key;
    private int endCol;
    private int endRow;
    private int colNum;
    private int curRow;
    private Sheet sheet;

    public PrintActionCommand(Sheet sheet, int curRow, int colNum, int endRow, int endCol, int key) {
        this.sheet = sheet;
        this.curRow = curRow;
        this.colNum = colNum;
        this.endRow = endRow;
        this.endCol = endCol;
        this.key = key;
    }
}
