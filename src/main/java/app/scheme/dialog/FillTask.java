package app.scheme.dialog;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import java.util.Vector;

/**
 * The undoable change of showing a scenario: the scenario's cells (vector) are written into the
 * sheet; each cell's former style and value are kept (addEntry) so that undo puts them back.
 */
public class FillTask extends emo.doors.undo.Change {
    Workbook book;
    SheetModel sheet;
    Vector vector;

    public FillTask() {
    }

    public FillTask(Workbook book, SheetModel sheet, Vector vector) {
        this.book = book;
        this.sheet = sheet;
        this.vector = vector;
    }

    /** Former style of each changed cell (entry value) and, at the same index, its former value. */
    private final Vector<app.doors.obj.CellEntry> entries = new Vector<>();
    private final Vector<Object> oldValues = new Vector<>();

    /** Keeps a cell's former style (the entry's value) and its current value before it is changed. */
    public void addEntry(app.doors.obj.CellEntry entry) {
        entries.add(entry);
        oldValues.add(sheet.getCellValue(entry.getRow(), entry.getCol()));
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        for (int i = entries.size() - 1; i >= 0; i--) {
            app.doors.obj.CellEntry e = entries.get(i);
            sheet.setCellValue(e.getRow(), e.getCol(), oldValues.get(i), 1);
            if (e.getValue() instanceof app.style.CellStyle) {
                sheet.setStyle(e.getRow(), e.getCol(), (app.style.CellStyle) e.getValue(), 0);
            }
            sheet.refreshRows(e.getRow(), e.getRow());
        }
        recalc(entries);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for (int i = 0; vector != null && i < vector.size(); i++) {
            app.doors.obj.CellEntry e = (app.doors.obj.CellEntry) vector.get(i);
            sheet.setCellValue(e.getRow(), e.getCol(), e.getValue(), 1);
            sheet.refreshRows(e.getRow(), e.getRow());
        }
        recalc(vector);
        return true;
    }

    /** The formulas reading the cells are computed again, as showing the scenario computes them. */
    private void recalc(Vector cells) {
        app.sheet.calc.formula.ClipPasteHelper[] changed = new app.sheet.calc.formula.ClipPasteHelper[cells == null ? 0 : cells.size()];
        for (int i = 0; i < changed.length; i++) {
            app.doors.obj.CellEntry e = (app.doors.obj.CellEntry) cells.get(i);
            changed[i] = new app.sheet.calc.formula.ClipPasteHelper(book.getBookId(), sheet.getIndex(), e.getRow(), e.getCol());
        }
        app.sheet.recalc.RecalcEngine.runOrderedRecalc(book, changed);
    }
}
