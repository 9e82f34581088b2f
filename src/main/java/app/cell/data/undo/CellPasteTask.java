package app.cell.data.undo;

import app.core.sheet.Sheet;

/**
 * Cell paste task.
 */
public class CellPasteTask {

    private int n2;
    private Sheet sheet;
    private int n3;
    private int n4;

    public CellPasteTask(int n, int n2, Sheet sheet, int n3, int n4) {
        this.n2 = n2;
        this.sheet = sheet;
        this.n3 = n3;
        this.n4 = n4;
    }
}
