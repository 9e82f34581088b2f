package app.sheet.pivot.layout;

import app.model.ItemKey;
import app.model.sheet.PivotCell;
import app.model.sheet.SheetModel;
import app.pivot.field.CellSet;
import app.pivot.field.ChartDataSet;
import app.pivot.field.ItemList;
import app.pivot.field.PivotField;
import app.pivot.field.PivotItem;
import emo.doors.CellRange;
import emo.sheet.Cell;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The row or the column area of a pivot table: the header nodes of its fields, one level per
 * field, laid out over positions (rows of the row area, columns of the column area).
 * <p>
 * The grid holds at [level][position] the node of the item that starts at that position; the node
 * covers getSpan() positions: its children at the next level and then its subtotal nodes at its
 * own level. The data fields' entry (an {@link ItemList} among the fields) is the data level: one
 * node per data field. Items are those of the field that occur in the records (the columns of the
 * record index table ptr, where ptr[cacheIndex][record] is the item key of the record). Grand
 * totals are not in the grid; the layout adds them after getDepth() positions.
 */
public class AxisArea extends HeaderLayout {

    private final Object context;

    private final boolean rows;

    private final Vector fields;

    private final Vector dataFields;

    private final int[][] ptr;

    private final ChartDataSet source;

    private final CellSet model;

    private PivotCell[][] grid;

    private int positions;

    private int leafCount;

    private int dataLevel = -1;

    /**
     * Builds the area of the given fields (rows true for the row area) over the records of ptr.
     * context is the application or render context the area was made for.
     */
    public AxisArea(Object context, boolean rows, Vector fields, Vector dataFields, int[][] ptr,
            ChartDataSet source, CellSet model) {
        this.context = context;
        this.rows = rows;
        this.fields = fields == null ? new Vector() : fields;
        this.dataFields = dataFields == null ? new Vector() : dataFields;
        this.ptr = ptr;
        this.source = source;
        this.model = model;
        build();
    }

    private void build() {
        int n = fields.size();
        for (int i = 0; i < n; i++) {
            if (fields.get(i) instanceof ItemList) {
                dataLevel = i;
            }
        }
        if (n == 0) {
            grid = null;
            positions = 0;
            return;
        }
        List<PivotCell>[] levels = new List[n];
        for (int i = 0; i < n; i++) {
            levels[i] = new ArrayList<>();
        }
        int records = (ptr == null || ptr.length == 0 || ptr[0] == null) ? 0 : ptr[0].length;
        int[] all = new int[records];
        for (int i = 0; i < records; i++) {
            all[i] = i;
        }
        positions = layout(levels, 0, all, 0);
        grid = new PivotCell[n][positions];
        for (int l = 0; l < n; l++) {
            for (PivotCell c : levels[l]) {
                if (c.getPosition() < positions) {
                    grid[l][c.getPosition()] = c;
                }
            }
        }
    }

    /** Lays out level and below for the records recs from position pos; returns the positions taken. */
    private int layout(List<PivotCell>[] levels, int level, int[] recs, int pos) {
        int n = fields.size();
        if (level >= n) {
            leafCount++;
            return 1;
        }
        Object f = fields.get(level);
        boolean last = level == n - 1;
        int start = pos;
        if (f instanceof ItemList) {
            int count = Math.max(1, dataFields.size());
            for (int d = 0; d < count; d++) {
                PivotCell c = new PivotCell(dataName(d), level, pos, -1, d);
                int span = last ? 1 : layout(levels, level + 1, recs, pos);
                if (last) {
                    leafCount++;
                }
                c.setState(span, false, false, 0);
                c.setCopy(true);
                c.setChildCount(last ? 0 : 1);
                c.segment = !last;
                levels[level].add(c);
                pos += span;
            }
            return pos - start;
        }
        if (!(f instanceof PivotField)) {
            return 0;
        }
        PivotField field = (PivotField) f;
        int col = field.getCacheIndex();
        int[] keys = itemKeys(field, col, recs);
        // the innermost field (the last, or the one right above the data level when that is the
        // last) has no subtotals
        int[] subs = last || (level == n - 2 && dataLevel == n - 1) ? new int[0] : field.getSelectedItemIndexes();
        int subCount = subs.length * ((dataLevel > level) ? Math.max(1, dataFields.size()) : 1);
        for (int key : keys) {
            int[] sub = recordsOf(col, key, recs);
            PivotCell c = new PivotCell(label(col, key), level, pos, col, key);
            int span;
            app.pivot.field.PivotItem item = last ? null : field.findItemById(key);
            boolean open = item == null || item.isExpanded();
            if (last || !open) {
                // an innermost item, or one whose detail is hidden: one position, no children
                span = 1;
                leafCount++;
            } else {
                span = layout(levels, level + 1, sub, pos);
                int p = pos + span;
                for (int t = 0; t < subCount; t++) {
                    int type = subs[t % subs.length];
                    if (dataLevel > level && dataLevel == n - 1) {
                        // the data level below it, the last: the subtotal's row of each data
                        // field has that field's node, as the item's rows have
                        PivotCell d = new PivotCell(dataName(t / subs.length), dataLevel, p, -1, t / subs.length);
                        d.setState(1, false, false, 0);
                        d.setCopy(true);
                        levels[dataLevel].add(d);
                    }
                    PivotCell s = new PivotCell(label(col, key), level, p++, col, key);
                    s.setState(1, true, true, type);
                    levels[level].add(s);
                }
                span += subCount;
                if (field.hasBlankRow()) {
                    span++;
                }
            }
            c.setState(span, false, false, 0);
            c.setChildCount(last || !open ? 0 : keys.length == 0 ? 0 : 1);
            c.segment = !last && open;
            c.expanded = !last && open;
            levels[level].add(c);
            pos += span;
        }
        return pos - start;
    }

    /** The keys of the field's shown items that occur in recs, in the order of the field's items. */
    private int[] itemKeys(PivotField field, int col, int[] recs) {
        boolean[] seen = null;
        int max = -1;
        if (ptr != null && col >= 0 && col < ptr.length && ptr[col] != null) {
            for (int r : recs) {
                max = Math.max(max, ptr[col][r]);
            }
            seen = new boolean[max + 1];
            for (int r : recs) {
                if (ptr[col][r] >= 0) {
                    seen[ptr[col][r]] = true;
                }
            }
        }
        List<Integer> keys = new ArrayList<>();
        PivotItem[] items = field.getItems();
        if (items != null) {
            for (PivotItem item : items) {
                int k = item.getIndex();
                if (item.isHidden()) {
                    continue;
                }
                if (seen == null || (k >= 0 && k < seen.length && seen[k])) {
                    keys.add(k);
                }
            }
        } else if (seen != null) {
            for (int k = 0; k < seen.length; k++) {
                if (seen[k]) {
                    keys.add(k);
                }
            }
        }
        int[] out = new int[keys.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = keys.get(i);
        }
        return out;
    }

    private int[] recordsOf(int col, int key, int[] recs) {
        if (ptr == null || col < 0 || col >= ptr.length || ptr[col] == null) {
            return recs;
        }
        int count = 0;
        for (int r : recs) {
            if (ptr[col][r] == key) {
                count++;
            }
        }
        int[] out = new int[count];
        count = 0;
        for (int r : recs) {
            if (ptr[col][r] == key) {
                out[count++] = r;
            }
        }
        return out;
    }

    private Object label(int col, int key) {
        return source == null ? String.valueOf(key) : source.getValue(col, key);
    }

    private Object dataName(int d) {
        if (d < dataFields.size() && dataFields.get(d) instanceof PivotField) {
            return ((PivotField) dataFields.get(d)).getName();
        }
        if (model != null && model.getDataField() != null && d < model.getDataField().getCount()) {
            return model.getDataField().getName(d);
        }
        return "";
    }

    // ----------------------------------------------------------------- the grid

    /** The nodes by [level][position], or null for an area without fields. */
    public PivotCell[][] getCells() {
        return grid;
    }

    public PivotCell[][] getCellGrid() {
        return grid;
    }

    public PivotCell[][] getItemMatrix() {
        return grid;
    }

    /** The number of positions the area's items take (grand totals not counted). */
    public int getDepth() {
        return positions;
    }

    public int getLength() {
        return positions;
    }

    public int getItemCount() {
        return positions;
    }

    /** The number of leaf positions (one per item of the last level). */
    public int getLeafCount() {
        return leafCount;
    }

    /** The level of the data fields' entry, or -1. */
    public int getDataLevel() {
        return dataLevel;
    }

    public boolean hasDataFields() {
        return dataLevel >= 0;
    }

    public boolean hasDataItems() {
        return dataLevel >= 0;
    }

    public boolean isEmpty() {
        return grid == null || positions == 0;
    }

    public boolean hasItems() {
        return !isEmpty();
    }

    public boolean isRowArea() {
        return rows;
    }

    public Object getContext() {
        return context;
    }

    /** The first node of the first level, or null; an area without fields is its own root (the grand total). */
    public Object getRoot() {
        if (grid == null) {
            return this;
        }
        for (PivotCell c : grid[0]) {
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** The node that covers position pos at level, or null. */
    public PivotCell getCellAt(int level, int pos) {
        if (grid == null || level < 0 || level >= grid.length || pos < 0 || pos >= positions) {
            return null;
        }
        for (int p = pos; p >= 0; p--) {
            PivotCell c = grid[level][p];
            if (c != null) {
                return c.covers(pos) ? c : null;
            }
        }
        return null;
    }

    /**
     * What position pos of level stands for: with bit 1 of select the key of the item
     * ({@link ItemKey}, field -1 for a data field), otherwise the node's label; null for none. Bit
     * 4 takes the node that covers the position, not only the node that starts there.
     */
    public Object getItemAt(int level, int pos, int select) {
        PivotCell c;
        if ((select & 4) != 0) {
            c = getCellAt(level, pos);
        } else {
            c = (grid == null || level < 0 || level >= grid.length || pos < 0 || pos >= positions) ? null
                    : grid[level][pos];
        }
        if (c == null) {
            return null;
        }
        if ((select & 1) != 0 && !c.isTotal()) {
            return new ItemKey(c.getFieldIndex(), c.getKey());
        }
        return c.getValue();
    }

    /**
     * Adds to vt the keys of the items a body cell stands for (index the row, cs the column of the
     * body, the row area reads index and the column area cs); null when the position has no item.
     */
    public Vector collectItems(int index, int cs, Vector vt) {
        int pos = rows ? index : cs;
        if (grid == null) {
            return vt;
        }
        if (pos < 0 || pos >= positions) {
            return null;
        }
        for (int l = 0; l < grid.length; l++) {
            PivotCell c = getCellAt(l, pos);
            if (c != null && !c.isTotal()) {
                vt.add(new ItemKey(c.getFieldIndex(), c.getKey()));
            }
        }
        return vt;
    }

    /**
     * Adds to cells the ranges of the nodes of level index (absolute, the area starting at row,
     * col) and returns the bounds {startRow, startCol, endRow, endCol} of them, or null.
     */
    public int[] selectRange(int index, Vector cells, int row, int col) {
        if (grid == null || index < 0 || index >= grid.length) {
            return null;
        }
        int[] b = null;
        for (PivotCell c : grid[index]) {
            if (c == null) {
                continue;
            }
            int sr = rows ? row + c.getPosition() : row + index;
            int sc = rows ? col + index : col + c.getPosition();
            int er = rows ? row + c.getEndPosition() : sr;
            int ec = rows ? sc : col + c.getEndPosition();
            if (cells != null) {
                cells.add(new CellRange(sr, sc, er, ec));
            }
            if (b == null) {
                b = new int[] {sr, sc, er, ec};
            } else {
                b[0] = Math.min(b[0], sr);
                b[1] = Math.min(b[1], sc);
                b[2] = Math.max(b[2], er);
                b[3] = Math.max(b[3], ec);
            }
        }
        return b;
    }

    /**
     * The node at (row, col) of the area (relative to the area) seen from level depth:
     * {level, first position, last position}, or null.
     */
    public int[] findPosition(int row, int col, int depth) {
        int level = rows ? col : row;
        int pos = rows ? row : col;
        if (depth >= 0) {
            level = depth;
        }
        PivotCell c = getCellAt(level, pos);
        return c == null ? null : new int[] {level, c.getPosition(), c.getEndPosition()};
    }

    // ----------------------------------------------------------------- writing to the sheet

    /**
     * Writes the field names (the area's first row) and the labels of the nodes to the sheet, the
     * area starting at (row, col); subtotal nodes get their label followed by the subtotal's name.
     */
    public void writeLabels(SheetModel sheet, int row, int col, boolean dataOnColumns, CellSet model) {
        if (grid == null || sheet == null) {
            return;
        }
        // the field names side by side in the area's first row
        for (int l = 0; l < fields.size(); l++) {
            Object f = fields.get(l);
            Object name = f instanceof PivotField ? ((PivotField) f).getDisplayName()
                    : f instanceof ItemList ? ((ItemList) f).getTitle() : null;
            if (name != null) {
                sheet.setCell(row, col + l, new Cell(name), 0);
            }
        }
        for (int l = 0; l < grid.length; l++) {
            for (PivotCell c : grid[l]) {
                if (c == null) {
                    continue;
                }
                // an item as the model names it (CellSet.getGridValue: a name typed over it, else in the field's number format)
                Object v = c.getFieldIndex() >= 0 && model != null ? model.getGridValue(c.getFieldIndex(), c.getKey()) : c.getValue();
                if (c.isSubtotal()) {
                    v = String.valueOf(v) + " " + subtotalName(c.getSubtotalType());
                }
                // The area's first row holds the field names: the row area's items start one row
                // below it, the column area's levels one row below it.
                int r = rows ? row + 1 + c.getPosition() : row + 1 + l;
                int k = rows ? col + l : col + c.getPosition();
                sheet.setCell(r, k, new Cell(v), 0);
            }
        }
    }

    private static String subtotalName(int type) {
        String[] names = CellStyleFactory.aggregateNames;
        // a negative type is the automatic subtotal
        return type >= 0 && type < names.length ? names[type] : "\u6c47\u603b";
    }

    /**
     * Writes the grand total label at (row, col) when the area ends with a grand total; returns
     * whether it was written.
     */
    public boolean writeCorner(SheetModel sheet, int row, int col) {
        if (sheet == null || isEmpty() || model == null) {
            return false;
        }
        boolean total = rows ? model.showTotalRow() : model.showTotalColumn();
        if (!total) {
            return false;
        }
        sheet.setCell(row, col, new Cell("\u603b\u8ba1"), 0);
        return true;
    }

    /**
     * Sets a row break after each item of a field with page breaks (row area only), rows between
     * startRow and endRow.
     */
    public void applyRowBreaks(SheetModel sheet, int startRow, int endRow) {
        if (!rows || grid == null || sheet == null) {
            return;
        }
        Vector breaks = new Vector();
        for (int l = 0; l < grid.length && l < fields.size(); l++) {
            Object f = fields.get(l);
            if (!(f instanceof PivotField) || !((PivotField) f).hasPageBreak()) {
                continue;
            }
            for (PivotCell c : grid[l]) {
                if (c != null && !c.isTotal()) {
                    int r = startRow + c.getEndPosition();
                    if (r < endRow) {
                        breaks.add(Integer.valueOf(r));
                    }
                }
            }
        }
        if (!breaks.isEmpty()) {
            sheet.setRowBreaks(breaks);
        }
    }

    // ----------------------------------------------------------------- as a header layout

    /** The nodes as the hit-testing code reads them: [row][column] for the column area, [column][row] for the row area. */
    @Override
    public app.model.table.HeaderCell[][] getCellMap() {
        return grid;
    }

    @Override
    public void fill(SheetModel sheet, int col, int row, boolean dataInRows, CellSet set) {
        writeLabels(sheet, row, col, !dataInRows, set);
    }

    /** Adds to v the nodes that cover position pos, one per level. */
    @Override
    public void collectCells(Vector v, int pos) {
        if (grid == null || v == null) {
            return;
        }
        for (int l = 0; l < grid.length; l++) {
            PivotCell c = getCellAt(l, pos);
            if (c != null) {
                v.add(c);
            }
        }
    }
}
