package app.sheet.pivot.layout;

import app.model.sheet.SheetModel;
import app.pivot.field.CellSet;
import emo.doors.undo.Change;

/**
 * Takes back the switch of a pivot table to a new layout model: the table's model, sheet and the
 * position of its origin before the switch are restored (the cell changes of the relayout are
 * separate changes of the same list). Redo puts back the model, sheet and position the table had when
 * the change was undone.
 */
public class CellStateUndo extends Change {

    private final CellStyleFactory table;

    private SheetModel sheet;

    private CellSet model;

    private int row;

    private int column;

    /** Whether the table was on its sheet before the change: a new table goes with Undo and comes back with Redo. */
    private final boolean placed;

    public CellStateUndo(CellStyleFactory table, CellSet model, SheetModel sheet, int row, int column) {
        this.table = table;
        this.model = model;
        this.sheet = sheet;
        this.row = row;
        this.column = column;
        this.placed = java.util.Arrays.asList(((emo.sheet.PivotContainer) sheet).getPivots()).contains(table);
    }

    /** The sheet the table was on before the switch. */
    public SheetModel getSheet() {
        return sheet;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swap();
        if (!placed) {
            ((emo.sheet.PivotContainer) table.getSheet()).removePivot(table);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swap();
        if (!placed) {
            ((emo.sheet.PivotContainer) table.getSheet()).addPivot(table);
        }
        return true;
    }

    private void swap() {
        CellSet current = table.getModel();
        emo.doors.CellRange at = table.getAnchor();
        int r = at == null ? row : at.getStartRow();
        int c = at == null ? column : at.getStartColumn();
        SheetModel on = table.getSheet();
        table.setModel(model);
        table.setPosition(row, column);
        // the table's areas and the codes of its cells as the model put back lays them out, on the
        // sheet it had (a table the wizard moved to another sheet goes back to its list)
        table.prepareLayout(model, sheet, null, true);
        if (on != sheet && placed) {
            ((emo.sheet.PivotContainer) on).removePivot(table);
            ((emo.sheet.PivotContainer) sheet).addPivot(table);
        }
        sheet = on;
        model = current;
        row = r;
        column = c;
    }
}
