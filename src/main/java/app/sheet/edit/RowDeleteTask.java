/*
 * Undoable change that recalculates one fixed block on each listed sheet of a workbook, running
 * the recalculation only on every second undo or redo call.
 */
package app.sheet.edit;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.recalc.RecalcEngine;

import emo.doors.undo.BaseChange;

class RowDeleteTask extends BaseChange {
    private Workbook workbook;
    private int[] sheetIndexes;
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;
    private boolean toggled;

    RowDeleteTask(Workbook workbook, int[] sheetIndexes, int startRow, int startColumn, int endRow, int endColumn) {
        this.workbook = workbook;
        this.sheetIndexes = sheetIndexes;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }

    private void apply() {
        // 每两次调用才执行一次
        toggled = !toggled;
        // Trace from a new task: the first call flips toggled to true and returns, and the second
        // flips it back to false and recalculates. So an undo followed by a redo recalculates
        // once, at the redo.
        if (toggled) {
            return;
        }
        // Sheets are visited from the last entry of sheetIndexes to the first.
        for (int i = sheetIndexes.length - 1; i >= 0; i--) {
            SheetModel sheet = workbook.getSheet(sheetIndexes[i]);
            RecalcEngine.recalcRange(workbook, sheet, startRow, startColumn, endRow, endColumn);
        }
    }

    @Override
    public boolean redo() {
        super.redo();
        apply();
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        apply();
        return true;
    }
}
