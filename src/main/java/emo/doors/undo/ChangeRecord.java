package emo.doors.undo;

import app.input.SheetView;
import app.sheet.pivot.layout.CellStyleFactory;
import app.ss.util.EmbedSSUtil;
import emo.system.AppContext;

/**
 * An undo record that is filled in steps. In a pivot layout it records a move of the layout's
 * origin by (x, y): undo moves it back, redo moves it again. As the undo manager's record of an
 * edit (AppContext.Records.getRecord(2, ...)) it inserts rows or columns at the active cell of the
 * active view while the cell is being edited, one undo step, and shows them.
 */
public class ChangeRecord extends Change {
    private CellStyleFactory layout;
    private int x;
    private int y;
    private AppContext app;
    private SheetView view;

    public ChangeRecord() {
    }

    public ChangeRecord(AppContext app) {
        this.app = app;
    }

    public ChangeRecord(CellStyleFactory layout, int x, int y) {
        this.layout = layout;
        this.x = x;
        this.y = y;
    }

    /** Opens the record for one step, on the active view. */
    public void begin() {
        view = app.getActiveView();
        EmbedSSUtil.getActiveUndoManager(app).begin();
    }

    public void insertRows(int count) {
        EmbedSSUtil.getActiveUndoManager(app).insertRows(view.getWorkbook(), count);
    }

    public void insertColumns(int count) {
        EmbedSSUtil.getActiveUndoManager(app).insertColumns(view.getWorkbook(), count);
    }

    /** Ends the step: the view shows the rows inserted since {@link #begin()}. */
    public void commitRows() {
        view.updateView();
        EmbedSSUtil.repaintViews(app);
    }

    public void commitColumns() {
        commitRows();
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
