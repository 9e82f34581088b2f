package emo.ss1.command;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Undo record for merged ranges of a sheet: each range is recorded as merged ({@code added}
 * true) or unmerged by the change. Undo takes merged ones out of the sheet's merge list and puts
 * unmerged ones back; redo does the opposite.
 */
public class DoorRangeCommand extends Change {
    private Workbook workbook;
    private SheetModel sheet;
    private final List<CellRange> ranges = new ArrayList<>();
    private final List<Boolean> added = new ArrayList<>();

    public DoorRangeCommand(Workbook workbook, SheetModel sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
    }

    public void addRange(CellRange range, boolean merged) {
        if (range != null) {
            ranges.add(range);
            added.add(merged);
        }
    }

    @Override
    public boolean isEmpty() {
        return ranges.isEmpty();
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    private void apply(boolean forward) {
        Vector merged = sheet.getMergedRanges();
        if (merged == null) {
            merged = new Vector();
        }
        for (int i = 0; i < ranges.size(); i++) {
            CellRange range = ranges.get(i);
            boolean merge = added.get(i) == forward;
            if (merge && !merged.contains(range)) {
                merged.add(range);
            } else if (!merge) {
                merged.remove(range);
            }
        }
        sheet.setMergedRanges(merged);
    }

    @Override
    public boolean undo() {
        if (!super.undo() || sheet == null) {
            return false;
        }
        apply(false);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo() || sheet == null) {
            return false;
        }
        apply(true);
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
        workbook = null;
        ranges.clear();
        added.clear();
    }
}
