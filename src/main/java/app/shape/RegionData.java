package app.shape;

import emo.doors.undo.Change;

/**
 * The undo record of a table created on, or taken off, its workbook's table list: undoing a
 * creation takes the table off again, undoing a removal puts it back; redo does the change again.
 */
public class RegionData extends Change {

    private final ShapeList list;
    private final SheetTableView table;
    private final boolean created;

    public RegionData(ShapeList list, SheetTableView table, boolean created) {
        this.list = list;
        this.table = table;
        this.created = created;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(!created);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(created);
        return true;
    }

    private void apply(boolean add) {
        if (list == null || table == null) {
            return;
        }
        if (add) {
            list.insert(table);
        } else {
            list.remove(table);
        }
    }
}
