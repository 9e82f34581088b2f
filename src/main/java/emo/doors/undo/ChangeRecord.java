package emo.doors.undo;

import app.sheet.pivot.layout.CellStyleFactory;

/**
 * An undo record that is filled in steps. In a pivot layout it records a move of the layout's
 * origin by (x, y): undo moves it back, redo moves it again. In the undo manager's record of an
 * edit it counts rows and columns inserted between {@link #begin()} and the commit calls.
 */
public class ChangeRecord extends Change {
    private CellStyleFactory layout;
    private int x;
    private int y;
    private boolean open;
    private int pendingRows;
    private int pendingColumns;
    private int insertedRows;
    private int insertedColumns;

    public ChangeRecord() {
    }

    public ChangeRecord(CellStyleFactory layout, int x, int y) {
        this.layout = layout;
        this.x = x;
        this.y = y;
    }

    /** Opens the record for one step. */
    public void begin() {
        open = true;
        pendingRows = 0;
        pendingColumns = 0;
    }

    public void insertRows(int count) {
        if (open) {
            pendingRows += count;
        }
    }

    public void insertColumns(int count) {
        if (open) {
            pendingColumns += count;
        }
    }

    /** Ends the step: the rows inserted since {@link #begin()} count as recorded. */
    public void commitRows() {
        insertedRows += pendingRows;
        pendingRows = 0;
        open = false;
    }

    public void commitColumns() {
        insertedColumns += pendingColumns;
        pendingColumns = 0;
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public int getInsertedRows() {
        return insertedRows;
    }

    public int getInsertedColumns() {
        return insertedColumns;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (layout != null) {
            layout.startSelection(-x, -y, false);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (layout != null) {
            layout.startSelection(x, y, false);
        }
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        layout = null;
    }
}
