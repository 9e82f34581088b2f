package app.sheet.edit;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;
import java.util.HashMap;
import java.util.Vector;

/**
 * Takes away the ranges a successful check queued (DoorManager.pendingDoors, one StyleSnapshot
 * per book and sheet) because the new entry covers them wholly: the array ranges (type 1 keys,
 * DoorCache's doors) and the cell ranges (type 0 keys, SheetRanges). Undo puts them back, redo
 * takes them away again.
 */
public class ToggleStyleAction extends Change {
    private int style;
    private Vector pendingDoors;
    private Workbook workbook;
    /** For each snapshot: the door map before and after, the cell range map before and after. */
    private final Vector maps = new Vector();

    public ToggleStyleAction(Workbook workbook, Vector pendingDoors, int style) {
        this.workbook = workbook;
        // The checks' vector is shared and cleared by the next check, so a copy is kept.
        this.pendingDoors = new Vector(pendingDoors);
        this.style = style;
        for (int i = 0; i < this.pendingDoors.size(); i++) {
            StyleSnapshot s = (StyleSnapshot) this.pendingDoors.elementAt(i);
            HashMap doors = DoorCache.getDoorMap(s.getApp(), s.name, s.index);
            HashMap doorsAfter = new HashMap(doors);
            doorsAfter.keySet().removeAll(s.rowStylesEdited);
            HashMap cells = SheetRanges.getCellMap(s.getApp(), s.name, s.index);
            HashMap cellsAfter = new HashMap(cells);
            cellsAfter.keySet().removeAll(s.cellStylesEdited);
            maps.add(new HashMap[] {doors, doorsAfter, cells, cellsAfter});
        }
        apply(true);
    }

    private void apply(boolean forward) {
        for (int i = 0; i < pendingDoors.size(); i++) {
            StyleSnapshot s = (StyleSnapshot) pendingDoors.elementAt(i);
            HashMap[] m = (HashMap[]) maps.elementAt(i);
            if (!s.rowStylesEdited.isEmpty()) {
                DoorCache.saveDoorMap(s.getApp(), s.name, s.index, forward ? m[1] : m[0], 0);
            }
            if (!s.cellStylesEdited.isEmpty()) {
                SheetRanges.applyCellsWithFlags(s.getApp(), s.name, s.index, forward ? m[3] : m[2], 0);
            }
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(false);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(true);
        return true;
    }
}
