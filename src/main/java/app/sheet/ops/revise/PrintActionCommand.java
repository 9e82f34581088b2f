package app.sheet.ops.revise;

import app.core.sheet.Sheet;
import emo.doors.undo.Change;

/**
 * PrintActionCommand of the sheet (app.sheet.ops.revise).
 */
public class PrintActionCommand extends Change {
    private int key;
    private int colNum4;
    private int curRow3;
    private int colNum;
    private int curRow;
    private Sheet sheet;

    public PrintActionCommand(Sheet sheet, int curRow, int colNum, int curRow3, int colNum4, int key) {
        this.sheet = sheet;
        this.curRow = curRow;
        this.colNum = colNum;
        this.curRow3 = curRow3;
        this.colNum4 = colNum4;
        this.key = key;
    }
}
