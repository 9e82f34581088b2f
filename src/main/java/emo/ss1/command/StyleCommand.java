/*
 * An undo step for a change of cell styles in a range. Both undo and redo mark the range as
 * changed on the sheet before the base class does its work, so this happens whatever the base call
 * returns.
 */
package emo.ss1.command;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * An undo step for a change of cell styles in a range: undo and redo repaint the range.
 */
public class StyleCommand extends Change {

    private final SheetModel sheet;
    private final int firstRow;
    private final int firstColumn;
    private final int lastRow;
    private final int lastColumn;
    private final int kind;

    public StyleCommand(SheetModel sheet, int firstRow, int firstColumn, int lastRow, int lastColumn, int kind) {
        this.sheet = sheet;
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
        this.kind = kind;
    }

    @Override
    public boolean undo() {
        repaint();
        return super.undo();
    }

    @Override
    public boolean redo() {
        repaint();
        return super.redo();
    }

    private void repaint() {
        if (sheet != null) {
            // markChanged takes the column before the row, unlike the constructor's order.
            sheet.markChanged(firstColumn, firstRow, lastColumn, lastRow, 2L);
        }
    }
}
