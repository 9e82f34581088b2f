package emo.ss1.edit;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;

/**
 * Undo record for the span records of a workbook when rows or columns shift. It is made before
 * the first record changes and copies each record's int array; undo keeps the arrays as they
 * are then and writes the copies back in place, redo writes the kept ones back.
 */
public class ShiftResult extends Change {
    private Workbook workbook;
    private Object[][] records;
    private int[][] before;
    private int[][] after;

    public ShiftResult(Workbook workbook, Object[][] records) {
        this.workbook = workbook;
        this.records = records;
        this.before = capture();
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    private int[][] capture() {
        int[][] copy = new int[records.length][];
        for (int i = 0; i < records.length; i++) {
            if (records[i] != null && records[i].length > 0 && records[i][0] instanceof int[]) {
                copy[i] = ((int[]) records[i][0]).clone();
            }
        }
        return copy;
    }

    private void restore(int[][] values) {
        for (int i = 0; i < records.length && i < values.length; i++) {
            if (values[i] != null && records[i] != null && records[i][0] instanceof int[]) {
                int[] target = (int[]) records[i][0];
                System.arraycopy(values[i], 0, target, 0, Math.min(target.length, values[i].length));
            }
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo() || records == null) {
            return false;
        }
        after = capture();
        restore(before);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo() || records == null) {
            return false;
        }
        restore(after);
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        records = null;
        before = null;
        after = null;
    }
}
