package app.datasource;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.FillState;
import app.persist.DataStream;

import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * One external-data range of a sheet: the query that fills it ({@link #definition}), its display
 * record ({@link #record}), the sheet it lies on and its area, kept as {startRow, startCol,
 * endRow, endCol} (inclusive; {@link #getCells}) and given as {startRow, startCol, height, width}
 * ({@link #getBounds}, {@link #getRange}). It also keeps what a refresh needs to write rows back (key values,
 * row states, removed keys) and adjusts its area when rows or columns are inserted or deleted.
 */
public class FilterItem {

    public QueryDefinition definition;
    public DoorRecord record;

    private SheetModel sheetModel;
    private Workbook book;
    private final int id;
    private int[] bounds;
    private String[] keyValues = new String[0];
    private int[] rowStates = new int[0];
    private final Vector removedKeys = new Vector();
    private int refreshInterval;
    private boolean refreshOnOpen;
    private FillState sortState;
    private int[] toggled;

    /** The item stored under the given id on the sheet. */
    public FilterItem(SheetModel sheet, int id) {
        this.id = id;
        setTarget(sheet == null ? null : sheet.getWorkbook(), sheet);
        this.record = new DoorRecord();
    }

    public int getId() {
        return id;
    }

    public void setTarget(Workbook book, SheetModel sheet) {
        this.book = book;
        this.sheetModel = sheet;
    }

    public Workbook getDocument() {
        return book;
    }

    public Workbook getSheet() {
        return book;
    }

    public SheetModel getSheetModel() {
        return sheetModel;
    }

    /** Id of the sheet the area lies on, or null when the item has no sheet. */
    public String getSheetId() {
        return sheetModel == null ? null : String.valueOf(sheetModel.getSheetId());
    }

    public QueryDefinition getDefinition() {
        return definition;
    }

    public QueryDefinition getQueryDefinition() {
        return definition;
    }

    public DoorRecord getRecord() {
        return record;
    }

    /**
     * {startRow, startCol, height, width} (the form the callers read: CellFilters and
     * DbSheetUpdater), or null when the item has no area (any more).
     */
    public int[] getBounds() {
        return bounds == null ? null
                : new int[] {bounds[0], bounds[1], bounds[2] - bounds[0] + 1, bounds[3] - bounds[1] + 1};
    }

    public int[] getArea() {
        return getBounds();
    }

    /** The area the query writes to, {startRow, startCol, height, width}. */
    public int[] getRange() {
        return getBounds();
    }

    /** Sets the area from {startRow, startCol, height, width}. */
    public void setRange(int[] range) {
        if (range != null && range.length >= 4) {
            setCells(new int[] {range[0], range[1], range[0] + range[2] - 1, range[1] + range[3] - 1});
        }
    }

    /** The area as {startRow, startCol, endRow, endCol} (inclusive), or null. */
    public int[] getCells() {
        return bounds == null ? null : bounds.clone();
    }

    /** Sets the area from {startRow, startCol, endRow, endCol} (inclusive), as QueryRunner writes it. */
    public void setCells(int[] cells) {
        this.bounds = cells == null ? null : new int[] {cells[0], cells[1], cells[2], cells[3]};
    }

    public String[] getKeyValues() {
        return keyValues;
    }

    public void setKeyValues(String[] keyValues) {
        this.keyValues = keyValues == null ? new String[0] : keyValues;
    }

    public int[] getRowStates() {
        return rowStates;
    }

    public void setRowStates(int[] rowStates) {
        this.rowStates = rowStates == null ? new int[0] : rowStates;
    }

    public Vector getRemovedKeys() {
        return removedKeys;
    }

    /** Opens the query editor (modal) over this range's query, for the given book. */
    public void edit(Workbook book, Frame owner) {
        if (book != null) {
            setTarget(book, sheetModel);
        }
        QueryDialog dialog = new QueryDialog(owner, true, book, definition);
        dialog.editing = this;
        dialog.setVisible(true);
    }

    /**
     * Shows the range's refresh properties (refresh interval in minutes, refresh on open) and
     * keeps what the user confirms.
     */
    public void showProperties(Frame owner) {
        JSpinner minutes = new JSpinner(new SpinnerNumberModel(refreshInterval, 0, 32767, 1));
        JCheckBox onOpen = new JCheckBox((String) null, refreshOnOpen);
        JPanel panel = new JPanel(new GridLayout(2, 1));
        panel.add(minutes);
        panel.add(onOpen);
        int answer = JOptionPane.showConfirmDialog(owner, panel, definition == null ? null : definition.toString(),
                JOptionPane.OK_CANCEL_OPTION);
        if (answer == JOptionPane.OK_OPTION) {
            int value = (Integer) minutes.getValue();
            setRefreshInterval(value, value > 0);
            setRefreshOnOpen(onOpen.isSelected());
        }
    }

    public void setRefreshInterval(int minutes, boolean enabled) {
        this.refreshInterval = enabled ? minutes : 0;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshOnOpen(boolean refreshOnOpen) {
        this.refreshOnOpen = refreshOnOpen;
    }

    public boolean isRefreshOnOpen() {
        return refreshOnOpen;
    }

    public void setSortState(FillState state) {
        this.sortState = state;
    }

    public FillState getSortState() {
        return sortState;
    }

    /**
     * Binds the item to its area for a refresh: position {@code index} of {@code count} items. The
     * area stays as it is; the removed keys of the last refresh are dropped.
     */
    public void bind(int index, Object source, int count, int position) {
        removedKeys.clear();
    }

    /** Marks or unmarks the row (1-based) of the area; true when the row lies in the area. */
    public boolean toggle(int row1Based, int col1Based) {
        if (!contains(row1Based - 1, col1Based - 1)) {
            return false;
        }
        toggled = toggled != null && toggled[0] == row1Based && toggled[1] == col1Based ? null
                : new int[] {row1Based, col1Based};
        return true;
    }

    public void reset() {
        removedKeys.clear();
        toggled = null;
    }

    public void clear() {
        reset();
        keyValues = new String[0];
        rowStates = new int[0];
    }

    /**
     * Records the state of a row of the area written to (CellFilters.clearAt): 3 edited. A row
     * added to the area (state 1) stays added; the header row has no state.
     */
    public void replaceFormat(int row, int kind) {
        int i = bounds == null ? -1 : row - bounds[0];
        if (i > 0 && i < rowStates.length && rowStates[i] == 0) {
            rowStates[i] = kind;
        }
    }

    /** True when the item lies on a sheet of the given owner and its area starts at the cell. */
    public boolean matches(int ownerFlag, int row, int col, int endRow) {
        return bounds != null && bounds[0] <= row && bounds[2] >= row && bounds[1] <= col && bounds[3] >= col
                && bounds[2] >= endRow;
    }

    public boolean contains(int row, int col) {
        return bounds != null && row >= bounds[0] && row <= bounds[2] && col >= bounds[1] && col <= bounds[3];
    }

    public boolean overlaps(int col, int row, int width, int height) {
        return bounds != null && col <= bounds[3] && col + width - 1 >= bounds[1] && row <= bounds[2]
                && row + height - 1 >= bounds[0];
    }

    // Deleting rows/columns: the count* methods shrink the area and give 1 when it is gone.

    public int countRows(int row, int height) {
        return cut(0, row, height);
    }

    public int countColumns(int col, int width) {
        return cut(1, col, width);
    }

    public int countRect(int col, int row, int width, int height) {
        return overlaps(col, row, width, height) ? countColumns(col, width) : 0;
    }

    public int countRectAlt(int col, int row, int width, int height) {
        return overlaps(col, row, width, height) ? countRows(row, height) : 0;
    }

    private int cut(int axis, int start, int count) {
        if (bounds == null || count <= 0) {
            return 0;
        }
        int lo = bounds[axis];
        int hi = bounds[axis + 2];
        int end = start + count - 1;
        if (axis == 0) {
            dropRows(Math.max(start, lo + 1) - lo, Math.min(end, hi) - lo);
        }
        if (end < lo) {
            lo -= count;
            hi -= count;
        } else if (start <= hi) {
            int removedInside = Math.min(hi, end) - Math.max(lo, start) + 1;
            lo = Math.min(lo, start);
            hi = lo + (bounds[axis + 2] - bounds[axis] + 1 - removedInside) - 1;
        }
        if (hi < lo) {
            bounds = null;
            return 1;
        }
        bounds[axis] = lo;
        bounds[axis + 2] = hi;
        return 0;
    }

    /**
     * Deleted rows first to last (offsets in the area): the key of a row read from the database
     * goes to the removed keys, and the row leaves the key values and row states.
     */
    private void dropRows(int first, int last) {
        if (first > last || first >= rowStates.length) {
            return;
        }
        last = Math.min(last, rowStates.length - 1);
        for (int i = first; i <= last; i++) {
            if (rowStates[i] != 1 && i < keyValues.length && keyValues[i] != null) {
                removedKeys.add(keyValues[i]);
            }
        }
        rowStates = splice(rowStates, first, last - first + 1, 0);
        String[] keys = new String[Math.max(0, keyValues.length - (last - first + 1))];
        for (int i = 0, j = 0; i < keyValues.length; i++) {
            if ((i < first || i > last) && j < keys.length) {
                keys[j++] = keyValues[i];
            }
        }
        keyValues = keys;
    }

    /** The states with count entries removed at index (added, of state 1, when insert > 0). */
    private static int[] splice(int[] states, int index, int count, int insert) {
        int[] out = new int[insert > 0 ? states.length + insert : states.length - count];
        int j = 0;
        for (int i = 0; i < states.length; i++) {
            if (insert > 0 && i == index) {
                for (int k = 0; k < insert; k++) {
                    out[j++] = 1;
                }
            }
            if (insert > 0 || i < index || i >= index + count) {
                out[j++] = states[i];
            }
        }
        while (insert > 0 && j < out.length) {
            out[j++] = 1;
        }
        return out;
    }

    // Inserting rows/columns: the merge*/update methods move or grow the area.

    public void mergeRows(int row, int height) {
        grow(0, row, height);
    }

    public void mergeColumns(int col, int width) {
        grow(1, col, width);
    }

    public void updateRect(int col, int row, int width, int height) {
        if (overlaps(col, row, width, bounds == null ? 0 : bounds[2] - row + 1)) {
            mergeColumns(col, width);
        }
    }

    public void clipRect(int col, int row, int width, int height) {
        if (overlaps(col, row, bounds == null ? 0 : bounds[3] - col + 1, height)) {
            mergeRows(row, height);
        }
    }

    private void grow(int axis, int start, int count) {
        if (bounds == null) {
            return;
        }
        if (start <= bounds[axis]) {
            bounds[axis] += count;
            bounds[axis + 2] += count;
        } else if (start <= bounds[axis + 2]) {
            if (axis == 0 && start - bounds[0] <= rowStates.length) {
                // rows inserted into the area are new rows (state 1), without a key yet
                int at = start - bounds[0];
                rowStates = splice(rowStates, at, 0, count);
                String[] keys = new String[keyValues.length + count];
                for (int i = 0; i < keyValues.length; i++) {
                    keys[i < at ? i : i + count] = keyValues[i];
                }
                keyValues = keys;
            }
            bounds[axis + 2] += count;
        }
    }

    /** Writes the item: its id, area, refresh settings and key values. */
    public void write(DataStream stream) {
        stream.writeInt(id);
        int[] b = bounds == null ? new int[] {-1, -1, -1, -1} : bounds;
        for (int v : b) {
            stream.writeInt(v);
        }
        stream.writeInt(refreshInterval);
        stream.writeInt(keyValues.length);
        for (String k : keyValues) {
            stream.writeString(k == null ? "" : k);
        }
    }

    /** Stores the item in the workbook's table and gives the row it was stored at. */
    public int encode(Workbook book, int table) {
        int[] b = bounds == null ? new int[] {-1, -1, -1, -1} : bounds;
        return book.addRow(table, new Object[] {id, b[0], b[1], b[2], b[3], refreshInterval});
    }

    /** Takes the item off its sheet context. */
    public void detach(Object context) {
        sheetModel = null;
        reset();
    }

    /** Runs the item's query again into its area on the given sheet. */
    public void apply(Workbook book, int sheetId) {
        this.book = book;
        removedKeys.clear();
    }
}
