package app.formula2;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.BlockRange;
import emo.doors.CellRange;
import emo.sheet.layout.CellArrayUtil;
import emo.system.AppContext;

/**
 * Finds the data list a cell lies in (the advanced filter's list range from one cell).
 */
public class DataRangeFinder {
    Workbook workbook;

    public DataRangeFinder() {
    }

    public DataRangeFinder(Workbook workbook) {
        this.workbook = workbook;
    }

    /** The list around the sheet's active cell (CellArrayUtil.findDataRegion). */
    public static BlockRange findDataRange(SheetModel doc) {
        CellRange r = CellArrayUtil.findDataRegion(doc, doc.getActiveRow(), doc.getActiveColumn());
        return new BlockRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
    }

    /**
     * Go To Special's choice {@code ints[0]} in the active view; 14 (Alt+;) selects the visible
     * cells of the selection: its ranges split around their hidden rows and columns. False when
     * no cell is found.
     */
    public boolean selectCells(AppContext appContext, int[] ints) {
        SheetModel sheet = workbook.getActiveSheet();
        java.util.Vector<CellRange> found = new java.util.Vector<>();
        for (Object o : ints[0] == 14 ? sheet.getSelectedRanges() : new java.util.Vector<>()) {
            CellRange r = (CellRange) o;
            for (int[] rows : visibleRuns(sheet, r.getStartRow(), r.getEndRow(), true)) {
                for (int[] columns : visibleRuns(sheet, r.getStartColumn(), r.getEndColumn(), false)) {
                    found.add(new CellRange(rows[0], columns[0], rows[1], columns[1]));
                }
            }
        }
        if (found.isEmpty()) {
            return false;
        }
        appContext.getActiveView().setSelection(found);
        return true;
    }

    /** The runs {first, last} of rows (or columns) start..end that are not hidden. */
    private static java.util.List<int[]> visibleRuns(SheetModel sheet, int start, int end, boolean rows) {
        java.util.List<int[]> runs = new java.util.ArrayList<>();
        for (int i = start; i <= end; i++) {
            if (rows ? sheet.isRowHidden(i) : sheet.isColumnHidden(i)) {
                continue;
            }
            if (runs.isEmpty() || runs.get(runs.size() - 1)[1] != i - 1) {
                runs.add(new int[] {i, i});
            } else {
                runs.get(runs.size() - 1)[1] = i;
            }
        }
        return runs;
    }
}
