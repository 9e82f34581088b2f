package core.office.sheet.data;

import app.model.binding.DataSource;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the web data handler of a workbook (the online data service is not part of this project): the data entries, the cell values fetched for them and the ranges bound to them.
 */
public class DataHandler extends DataSource {

    private final SheetTable book;
    /** Entries: request id, response text, url and action. */
    private final List<String[]> entries = new ArrayList<>();
    /** Cell values fetched by the entries: key "row:column:index". */
    private final Map<String, Object> cells = new HashMap<>();
    /** Ranges bound to entries: index -> {row1, col1, row2, col2}. */
    private final Map<Integer, int[]> ranges = new HashMap<>();
    private final List<DataHandler> linked = new ArrayList<>();
    private boolean loaded;

    public DataHandler(SheetTable book) {
        this.book = book;
    }

    public SheetTable getBook() {
        return book;
    }

    /** Moves data of the old file form into the entries (nothing to move in this form). */
    public void convertLegacy() {
        loaded = true;
    }

    public void load() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public Object getCellObject(int row, int column, int index) {
        return cells.get(row + ":" + column + ":" + index);
    }

    public void putCellObject(int row, int column, int index, Object value) {
        cells.put(row + ":" + column + ":" + index, value);
    }

    /** The index of the entry with these fields, added when it is new. */
    public int findEntry(AppContext app, String requestId, String responseText, String url, String action) {
        String[] e = {requestId, responseText, url, action};
        for (int i = 0; i < entries.size(); i++) {
            if (Arrays.equals(entries.get(i), e)) {
                return i;
            }
        }
        entries.add(e);
        return entries.size() - 1;
    }

    public String[] getEntry(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index).clone() : new String[] {"", "", "", ""};
    }

    /** Whether the sheet of the book has cells bound to entries. */
    public boolean canHandle(Workbook book, SheetModel sheet) {
        return !entries.isEmpty() && sheet != null;
    }

    public void update(Workbook book, boolean state) {
        loaded = state;
    }

    public void reset() {
        cells.clear();
    }

    public void clear() {
        entries.clear();
        ranges.clear();
        linked.clear();
    }

    /** The values of the cells in the range, fetched for the entry at anchor. */
    public Object[][] getData(int anchor, int row1, int col1, int row2, int col2) {
        Object[][] out = new Object[row2 - row1 + 1][col2 - col1 + 1];
        for (int r = row1; r <= row2; r++) {
            for (int c = col1; c <= col2; c++) {
                out[r - row1][c - col1] = getCellObject(r, c, anchor);
            }
        }
        return out;
    }

    /** The index of the range bound at index whose kind is classify, or -1. */
    public int indexOf(int index, int classify) {
        int[] r = ranges.get(index);
        return r == null ? -1 : index;
    }

    public void setRange(int index, int row1, int col1, int row2, int col2) {
        ranges.put(index, new int[] {row1, col1, row2, col2});
    }

    public void applyRange(int index, int row1, int col1, int row2, int col2) {
        setRange(index, row1, col1, row2, col2);
    }

    /** Links another book's handler; returns the number of linked handlers. */
    public int register(DataHandler other, int type) {
        if (other != null && !linked.contains(other)) {
            linked.add(other);
        }
        return linked.size();
    }

    /** The fields of the entry at index. */
    public Object[] getValues(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index).clone() : null;
    }

    public boolean isEmpty() {
        return entries.isEmpty() && cells.isEmpty();
    }
}
