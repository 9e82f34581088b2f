package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Undo record for the style indexes of a span of whole rows ({@code isRow} true) or whole
 * columns, from {@code start} to {@code end}. It is made before the change and keeps the
 * indexes; undo and redo swap them with the sheet's.
 */
public class SpanCommand extends Change {
    private SheetModel sheet;
    private final int start;
    private final int end;
    private final boolean isRow;
    private int[] kept;

    public SpanCommand(SheetModel sheet, int start, int end, boolean isRow) {
        this.sheet = sheet;
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
        this.isRow = isRow;
        this.kept = capture();
    }

    private int[] capture() {
        int[] indexes = new int[end - start + 1];
        for (int i = start; sheet != null && i <= end; i++) {
            indexes[i - start] = isRow ? sheet.getRowStyleIndex(i) : sheet.getColumnStyleIndex(i);
        }
        return indexes;
    }

    private void swap() {
        int[] now = capture();
        for (int i = start; i <= end; i++) {
            if (isRow) {
                sheet.setRowStyleIndex(i, kept[i - start], 0);
            } else {
                sheet.setColumnStyleIndex(i, kept[i - start], 0);
            }
        }
        kept = now;
    }

    @Override
    public boolean undo() {
        if (!super.undo() || sheet == null) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo() || sheet == null) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
    }
}
