package app.sheet.dialog.field;

import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.PivotField;
import app.sheet.grid.pivot.table.PivotTables;
import app.sheet.pivot.layout.CellStyleFactory;

/**
 * The pivot field under the active cell of a workbook, as the Data menu's field commands
 * (settings, filter, group) find it: the pivot table covering the cell and the field its header
 * cell stands for.
 */
public class FieldSelection {
    private final Workbook workbook;
    private final SheetModel sheet;
    private final PivotItem table;
    private final PivotField field;
    /** A copy of the table's model, where the field is changed (the table's own stays for Undo). */
    private app.pivot.field.CellSet model;
    private final int area;

    public FieldSelection(Workbook workbook) {
        this.workbook = workbook;
        this.sheet = workbook.getActiveSheet();
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        this.table = PivotTables.find(sheet, row, col);
        PivotField found = null;
        int hitArea = 0;
        if (table instanceof CellStyleFactory) {
            long code = PivotTables.getCellCode(sheet, row, col);
            hitArea = PivotTables.getArea(code);
            int index = PivotTables.getIndex(code);
            if (index >= 0) {
                model = ((CellStyleFactory) table).getModel().copy();
                found = model.getField(index);
            }
        }
        this.field = found;
        this.area = hitArea;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public PivotItem getTable() {
        return table;
    }

    public PivotField getField() {
        return field;
    }

    /** The area of the hit cell: 1 page, 2 column, 3 row, 4 and up data; 0 outside a table. */
    public int getArea() {
        return area;
    }

    /** A field is under the active cell, so its settings can be edited. */
    public boolean canEditSettings() {
        return field != null;
    }

    /** A field with items is under the active cell. */
    public boolean canFilter() {
        return field != null && field.getItems() != null && field.getItems().length > 0;
    }

    /** The cell is a row or column header of a field, whose items can be grouped. */
    public boolean canGroup() {
        return field != null && (area == 2 || area == 3);
    }

    /** Lays the table out again after one of its fields was changed. */
    public boolean apply() {
        return table instanceof CellStyleFactory && ((CellStyleFactory) table).applyModel(model, null);
    }
}
