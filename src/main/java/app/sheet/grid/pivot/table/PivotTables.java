package app.sheet.grid.pivot.table;

import app.core.model.PivotItem;
import app.input.SheetView;
import app.model.sheet.PivotCell;
import app.model.sheet.SheetModel;
import app.pivot.field.ItemList;
import app.pivot.field.PivotField;
import app.sheet.pivot.layout.AxisArea;
import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.pivot.layout.SheetHitUtil;
import emo.doors.CellRange;
import emo.system.MessageBox;

import java.util.Vector;

/**
 * The pivot-table commands of the Data menu, by sheet row and column. The table (a
 * CellStyleFactory) covering a cell is found by its range; a cell of a table is told by a code
 * that holds its area (1 page field, 2 row area, 3 column area, 4 body, 5 the data caption at the
 * anchor), its kind within the area (1 a field name, 2 the data fields' entry, 3 an item, 4 a
 * data field's item, 0 a total) and an index (the field's cache index, or the data field's
 * position).
 */
public class PivotTables {

    /** The areas of a cell code. */
    public static final int PAGE = 1, ROW = 2, COLUMN = 3, BODY = 4, CAPTION = 5;

    /** The pivot table covering the cell, or null. */
    public static PivotItem find(SheetModel sheet, int row, int col) {
        PivotItem[] pivots = sheet == null ? null : sheet.getPivots();
        if (pivots == null) {
            return null;
        }
        for (PivotItem p : pivots) {
            CellRange r = p == null ? null : p.getRange();
            if (r != null && r.contains(row, col)) {
                return p;
            }
        }
        return null;
    }

    /** The sheet cells the table covers. */
    public static CellRange getRange(PivotItem table) {
        return table == null ? null : table.getRange();
    }

    /**
     * Groups the selected items of the row or column field at the active cell into one item of a
     * new field outside it (all: always a new field; otherwise a field already grouped takes the
     * group itself); at least two items must be selected (w11103).
     */
    public static void setDetailVisible(SheetModel sheet, boolean all) {
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        PivotItem table = find(sheet, row, col);
        if (!(table instanceof CellStyleFactory)) {
            return;
        }
        CellStyleFactory pivot = (CellStyleFactory) table;
        long code = codeAt(pivot, row, col);
        int area = getArea(code);
        if ((area != ROW && area != COLUMN) || getType(code) != 3) {
            MessageBox.show("w11103");
            return;
        }
        // the items of that field in the selected cells
        java.util.TreeSet<Integer> keys = new java.util.TreeSet<Integer>();
        Vector ranges = sheet.getSelectedRanges();
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            CellRange r = (CellRange) ranges.get(i);
            for (int y = r.getStartRow(); y <= r.getEndRow(); y++) {
                for (int x = r.getStartColumn(); x <= r.getEndColumn(); x++) {
                    long c = codeAt(pivot, y, x);
                    if (getArea(c) == area && getType(c) == 3 && getIndex(c) == getIndex(code)) {
                        keys.add((int) (c >>> 40));
                    }
                }
            }
        }
        if (keys.size() < 2) {
            MessageBox.show("w11103");
            return;
        }
        int[] hitSet = new int[keys.size()];
        int n = 0;
        for (Integer k : keys) {
            hitSet[n++] = k;
        }
        app.pivot.field.CellSet model = pivot.getModel().copy();
        model.groupItems(sheet.getWorkbook(), getIndex(code), hitSet, all);
        pivot.applyModel(model, pivot.getSheet());
    }

    /**
     * Hides (hide true: Hide Detail) or shows the detail of the row or column item at the cell:
     * the items of the inner fields under it. Items of the innermost field have no detail. Show
     * Detail on a value puts the source records it sums on a new sheet.
     */
    public static void showDetail(SheetModel sheet, int row, int col, boolean hide) {
        PivotItem table = find(sheet, row, col);
        if (!(table instanceof CellStyleFactory)) {
            return;
        }
        CellStyleFactory pivot = (CellStyleFactory) table;
        long code = codeAt(pivot, row, col);
        int area = getArea(code);
        if (area == BODY && !hide) {
            pivot.paintFilterButton(col - pivot.getAnchor().getStartColumn(), row - pivot.getAnchor().getStartRow());
            return;
        }
        if ((area != ROW && area != COLUMN) || getType(code) != 3) {
            return;
        }
        app.pivot.field.CellSet model = pivot.getModel().copy();
        Vector fields = area == ROW ? model.getRowFields() : model.getColumnFields();
        PivotField field = model.getField(getIndex(code));
        if (field == null || fields.indexOf(field) == fields.size() - 1) {
            return;
        }
        app.pivot.field.PivotItem item = field.findItemById((int) (code >>> 40));
        if (item != null && item.isExpanded() == hide) {
            item.setExpanded(!hide);
            pivot.applyModel(model, pivot.getSheet());
        }
    }

    /**
     * Ungroups at the sheet's active cell: a field made by grouping chosen items (its column derived
     * from another one of the source) leaves the table, and the items of the field it grouped show
     * as before; a range or date group shows the base column's items again.
     */
    public static void ungroup(PivotItem table, SheetModel sheet) {
        if (!(table instanceof CellStyleFactory)) {
            return;
        }
        CellStyleFactory pivot = (CellStyleFactory) table;
        long code = codeAt(pivot, sheet.getActiveRow(), sheet.getActiveColumn());
        int area = getArea(code);
        if ((area != ROW && area != COLUMN) || (getType(code) != 1 && getType(code) != 3)) {
            return;
        }
        app.pivot.field.CellSet model = pivot.getModel().copy();
        PivotField field = model.getField(getIndex(code));
        if (field == null || field.getCacheIndex() < model.getSource().getRowCount()) {
            return;
        }
        Vector fields = area == ROW ? model.getRowFields() : model.getColumnFields();
        // As ChartDataSet.updateRow: a range or date group (no value map) points its field back at
        // the base column.
        if (model.getSource().getDerivedColumnMap(field.getCacheIndex()) == null) {
            field.setCacheIndex(model.getSource().getBaseRow(field.getCacheIndex()));
            field.resetItems();
        } else {
            model.moveItem(area, fields.indexOf(field), 0, -1);
        }
        pivot.applyModel(model, pivot.getSheet());
    }

    /** Refreshes the table covering the cell, if any. */
    public static void refresh(SheetModel sheet, int row, int col) {
        PivotItem table = find(sheet, row, col);
        if (table != null) {
            table.refresh();
        }
    }

    /**
     * Moves the item at the cell among the items of its field: mode 0 first, 1 up, 2 down, 3
     * last; the table is laid out again.
     */
    public static void applyMode(SheetModel sheet, int row, int col, int mode) {
        PivotItem table = find(sheet, row, col);
        if (!(table instanceof CellStyleFactory)) {
            return;
        }
        CellStyleFactory pivot = (CellStyleFactory) table;
        long code = codeAt(pivot, row, col);
        int area = getArea(code);
        if ((area != ROW && area != COLUMN) || getType(code) != 3) {
            return;
        }
        app.pivot.field.CellSet model = pivot.getModel().copy();
        PivotField field = model.getField(getIndex(code));
        app.pivot.field.PivotItem[] items = field == null ? null : field.getItems();
        if (items == null) {
            return;
        }
        int key = (int) (code >>> 40);
        int at = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i].getIndex() == key) {
                at = i;
            }
        }
        if (at < 0) {
            return;
        }
        int to = mode == 0 ? 0 : mode == 1 ? Math.max(0, at - 1) : mode == 2 ? Math.min(items.length - 1, at + 1)
                : items.length - 1;
        if (to == at) {
            return;
        }
        app.pivot.field.PivotItem moved = items[at];
        if (to < at) {
            System.arraycopy(items, to, items, to + 1, at - to);
        } else {
            System.arraycopy(items, at + 1, items, at, to - at);
        }
        items[to] = moved;
        pivot.applyModel(model, pivot.getSheet());
    }

    /** The code of a sheet cell (0 outside any table). */
    public static long getCellCode(SheetModel sheet, int row, int col) {
        PivotItem table = find(sheet, row, col);
        return table instanceof CellStyleFactory ? codeAt((CellStyleFactory) table, row, col) : 0;
    }

    /** The code of a cell given relative to the table's top-left cell (its range's start). */
    public static long getRelativeCellCode(PivotItem table, int row, int col) {
        CellRange r = getRange(table);
        if (!(table instanceof CellStyleFactory) || r == null) {
            return 0;
        }
        return codeAt((CellStyleFactory) table, row + r.getStartRow(), col + r.getStartColumn());
    }

    /**
     * The area and the position in the area's field list of a sheet cell of the table, as
     * CellSet.getItemByRef reads it: the area (1 page, 2 row, 3 column) in the low four bits and
     * the field's position from bit 8; 0 for other cells.
     */
    public static int getCellInfo(PivotItem table, int row, int col, int flags) {
        if (!(table instanceof CellStyleFactory)) {
            return 0;
        }
        CellStyleFactory pivot = (CellStyleFactory) table;
        long code = codeAt(pivot, row, col);
        int area = getArea(code);
        if (area != PAGE && area != ROW && area != COLUMN) {
            return 0;
        }
        int position = (int) ((code >>> 32) & 0xFF);
        return area | position << 8;
    }

    /** The area of a code: 1 page, 2 row, 3 column, 4 body, 5 the data caption. */
    public static int getArea(long code) {
        return (int) (code & 0xF);
    }

    /** The kind of cell within its area. */
    public static int getType(long code) {
        return (int) ((code >>> 4) & 0xF);
    }

    /** The field index of a code (a data field's position for kinds 2 and 4 and the body), or -1. */
    public static int getIndex(long code) {
        return (int) ((code >>> 8) & 0xFFFFFF) - 1;
    }

    /** Shows or hides the field list of the table in the view. */
    public static void setFieldListVisible(SheetView view, PivotItem table, boolean visible) {
        SheetHitUtil.setPivotVisible(view, table, visible);
    }

    private static long code(int area, int type, int index, int position, int key) {
        return area | (long) type << 4 | (long) (index + 1 & 0xFFFFFF) << 8 | (long) (position & 0xFF) << 32
                | (long) (key & 0xFFFFFF) << 40;
    }

    /** Tells what the sheet cell (row, col) of the table is. */
    static long codeAt(CellStyleFactory pivot, int row, int col) {
        CellRange anchor = pivot.getAnchor();
        if (anchor == null || pivot.getRowArea() == null) {
            return 0;
        }
        int r = row - anchor.getStartRow();
        int c = col - anchor.getStartColumn();
        Vector rows = pivot.getModel().getRowFields();
        Vector cols = pivot.getModel().getColumnFields();
        // page fields: a label and its value, at the places the layout gave them
        int[][] map = pivot.getPageFieldMap();
        Vector pages = pivot.getModel().getPageFields();
        if (map != null) {
            for (int i = 0; i < map.length && i < pages.size(); i++) {
                if (map[i][1] == r && (map[i][2] == c || map[i][2] + 1 == c)) {
                    return code(PAGE, 1, ((PivotField) pages.get(i)).getCacheIndex(), i, 0);
                }
            }
        }
        CellRange body = pivot.getResultRange();
        if (body.contains(r, c)) {
            return code(BODY, 2, dataIndex(pivot, r - body.getStartRow(), c - body.getStartColumn()), 0, 0);
        }
        CellRange ra = pivot.getRowArea();
        if (ra.contains(r, c) && c - ra.getStartColumn() < rows.size()) {
            int level = c - ra.getStartColumn();
            if (r == ra.getStartRow()) {
                return fieldCode(ROW, rows, level);
            }
            return itemCode(ROW, rows, level, (AxisArea) pivot.getRowLayout(), r - ra.getStartRow() - 1);
        }
        CellRange ca = pivot.getHeaderRange();
        if (ca.contains(r, c)) {
            if (r == ca.getStartRow()) {
                return c - ca.getStartColumn() < cols.size() ? fieldCode(COLUMN, cols, c - ca.getStartColumn()) : 0;
            }
            int level = r - ca.getStartRow() - 1;
            if (level < cols.size()) {
                return itemCode(COLUMN, cols, level, (AxisArea) pivot.getColumnLayout(), c - ca.getStartColumn());
            }
        }
        if (r == 0 && c == 0 && pivot.getDataFields().size() > 0) {
            return code(CAPTION, 2, 0, 0, 0);
        }
        return 0;
    }

    private static long fieldCode(int area, Vector fields, int level) {
        Object f = fields.get(level);
        if (f instanceof PivotField) {
            return code(area, 1, ((PivotField) f).getCacheIndex(), level, 0);
        }
        return code(area, 2, -1, level, 0);
    }

    private static long itemCode(int area, Vector fields, int level, AxisArea axis, int pos) {
        PivotCell cell = axis == null ? null : axis.getCellAt(level, pos);
        if (cell == null || cell.isTotal()) {
            // a grand total or subtotal line
            Object f = fields.get(level);
            return code(area, 0, f instanceof PivotField ? ((PivotField) f).getCacheIndex() : -1, level, 0);
        }
        Object f = fields.get(level);
        if (f instanceof ItemList) {
            return code(area, 4, cell.getKey(), level, cell.getKey());
        }
        return code(area, 3, ((PivotField) f).getCacheIndex(), level, cell.getKey());
    }

    /** The position of the data field a body cell shows (0 with one data field). */
    private static int dataIndex(CellStyleFactory pivot, int r, int c) {
        AxisArea rows = (AxisArea) pivot.getRowLayout();
        AxisArea cols = (AxisArea) pivot.getColumnLayout();
        AxisArea axis = rows != null && rows.hasDataFields() ? rows : cols != null && cols.hasDataFields() ? cols : null;
        if (axis == null) {
            return 0;
        }
        PivotCell cell = axis.getCellAt(axis.getDataLevel(), axis == rows ? r : c);
        return cell == null ? 0 : cell.getKey();
    }
}
