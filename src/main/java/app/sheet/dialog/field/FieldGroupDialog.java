package app.sheet.dialog.field;

import java.awt.Frame;
import java.util.Vector;

import app.model.sheet.SheetModel;
import app.pivot.field.ChartDataSet;
import app.pivot.field.PivotField;
import app.sheet.grid.pivot.table.PivotTables;
import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.pivot.layout.SheetHitUtil;
import emo.doors.CellRange;
import emo.ss.dialog.pivot.GroupDialog;

/**
 * Groups the items of the pivot field under the active cell (the row or column header cells
 * selected), through the pivot layout's grouping.
 */
public class FieldGroupDialog {
    private final Frame owner;
    private final FieldSelection selection;

    public FieldGroupDialog(Frame owner, FieldSelection selection) {
        this.owner = owner;
        this.selection = selection;
    }

    public void show() {
        SheetModel sheet = selection.getSheet();
        long code = PivotTables.getCellCode(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
        PivotField field = selection.getField();
        ChartDataSet source = selection.getTable() instanceof CellStyleFactory
                ? ((CellStyleFactory) selection.getTable()).getModel().getSource() : null;
        // As SheetHitUtil.showPivotDialog: one cell on a field that can be grouped by ranges, or a
        // field grouped by ranges already, opens the range dialog.
        if (field != null && source != null && ((oneCell(sheet) && field.canGroupByRange())
                || source.getGroupInfo(field.getCacheIndex()) != null)) {
            double[] info = source.getGroupInfo(field.getCacheIndex());
            new GroupDialog(owner, sheet, selection.getTable(), field, info != null && info.length == 4).show();
            return;
        }
        // On item cells the selected items of the field become one named group. The table's own
        // cell codes are read here: SheetHitUtil's hit test reads the areas transposed.
        if (PivotTables.getType(code) == 3) {
            PivotTables.setDetailVisible(sheet, false);
            return;
        }
        SheetHitUtil.showPivotDialog(sheet, false);
    }

    private static boolean oneCell(SheetModel sheet) {
        Vector ranges = sheet.getSelectedRanges();
        if (ranges == null || ranges.size() != 1) {
            return ranges == null || ranges.isEmpty();
        }
        CellRange r = (CellRange) ranges.get(0);
        return r.getStartRow() == r.getEndRow() && r.getStartColumn() == r.getEndColumn();
    }
}
