package emo.sheet;

import static emo.system.Values.*;

import app.formula.LongArrayList;
import app.model.sheet.FilterSource;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A sheet of a workbook (the implementation of SheetModel). It keeps its cells in a sorted map by position,
 * the style index of each cell, row and column, row heights and column widths, hidden and filtered rows,
 * merged ranges, the active cell and the selected ranges, and its protection.
 */
public class PivotContainer extends SheetHeader implements SheetModel, SheetImpl {

    /** The keys of the objects pasted onto this sheet. */
    public final java.util.Set<Object> objectCache = new java.util.HashSet<>();

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** Default row height and column width, in points. */
    public static final int DEFAULT_ROW_HEIGHT = 18;
    public static final int DEFAULT_COLUMN_WIDTH = 72;
    /** Rows and columns of a sheet. */
    public static final int MAX_ROWS = 1048576;
    public static final int MAX_COLUMNS = 16384;

    private final Workbook book;
    /** The workbook of the sheet (the same as getWorkbook()). */
    public final Workbook workbook;
    private int id;
    private int index;
    private String name;
    private byte type;
    private boolean hidden;
    private boolean protectedSheet;
    private int protection;
    private String password;
    private boolean deleted;
    /** The sheet's extra data (cell data block) it was made with. */
    private CellData sheetData;
    /** Cells by position (row << 32 | column). */
    private final TreeMap<Long, CellData> cells = new TreeMap<>();
    private final Map<Integer, Integer> rowStyles = new HashMap<>();
    private final Map<Integer, Integer> columnStyles = new HashMap<>();
    private final Map<Integer, Integer> rowHeights = new HashMap<>();
    /** The rows whose height was set by hand (Row Height..., a drag); their text does not fit them. */
    private final Map<Integer, Boolean> customRows = new HashMap<>();
    private final Map<Integer, Integer> columnWidths = new HashMap<>();
    private final Set<Integer> hiddenRows = new TreeSet<>();
    private final Set<Integer> hiddenColumns = new TreeSet<>();
    private final Set<Integer> filteredRows = new TreeSet<>();
    private int sheetStyleIndex;
    private int defaultRowHeight = DEFAULT_ROW_HEIGHT;
    private int defaultColumnWidth = DEFAULT_COLUMN_WIDTH;
    private Vector mergedRanges = new Vector();
    private Vector selectedRanges = new Vector();
    private int activeRow;
    private int activeColumn;
    private long changeFlags;
    private final List<Object> listeners = new ArrayList<>();
    /** Hash and version of the row and column outline levels, reset when levels change. */
    public int rowHash, rowVersion, colHash, colVersion;
    /** The id of the workbook style the sheet's own style was made from. */
    public int styleSheetId;

    /** The fill (auto-fill) handle area of the sheet; null when none is shown. */
    public app.format.FillInfo getFillInfo() {
        Object v = vget(values, vkey("FillInfo"));
        return v instanceof app.format.FillInfo ? (app.format.FillInfo) v : null;
    }

    public void setFillInfo(app.format.FillInfo info) {
        values.put(vkey("FillInfo"), info);
    }

    /** Whether the protected range code conflicts with a protected range of this sheet. */
    public boolean hasConflictWith(app.model.cell.RangeProtection code) {
        return protectedSheet && code != null;
    }

    /** The sheet's autofilter, read by the filter code. */
    public FilterSource filterSource;
    /** Sheet id as the pivot code reads it. */
    public int pivotId;
    /** Cells on a circular reference (row << 32 | column). */
    public LongArrayList cycleCells;

    public PivotContainer(SheetTable book, int id) {
        this.book = this.workbook = book;
        this.id = id;
        this.pivotId = id;
        this.index = this.sheetIndex = Math.max(0, id - 1);
        this.name = "Sheet" + id;
        selectedRanges.add(new CellRange(0, 0, 0, 0));
    }

    public PivotContainer(SheetTable book, String name, int id, CellData data, boolean visible, boolean editable, byte type) {
        this(book, id);
        this.name = name;
        this.sheetData = data;
        this.hidden = !visible;
        this.type = type;
    }

    public PivotContainer(SheetTable book, int id, int rows, int columns, byte type) {
        this(book, id);
        this.type = type;
        values.put("rows", rows);
        values.put("columns", columns);
    }

    public PivotContainer(SheetTable book, int id, CellData data, byte type) {
        this(book, id);
        this.sheetData = data;
        this.type = type;
    }

    private static long pos(int row, int col) {
        return ((long) row << 32) | (col & 0xffffffffL);
    }

    private static int rowOf(long p) {
        return (int) (p >> 32);
    }

    private static int colOf(long p) {
        return (int) p;
    }

    // ---- owner links ----

    public Workbook getWorkbook() {
        return book;
    }

    public Workbook getBook() {
        return book;
    }

    public DocumentModel getDocument() {
        return book == null ? null : book.getDocument();
    }

    public DocumentModel getOwner() {
        return getDocument();
    }

    public DocumentModel getBinder() {
        return getDocument();
    }

    // ---- identity ----

    public int getId() {
        return id;
    }

    public int getSheetId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
        this.pivotId = id;
    }

    public int getIndex() {
        if (book != null) {
            int i = book.indexOf(this);
            if (i >= 0) {
                return i;
            }
        }
        return index;
    }

    public int getSheetIndex() {
        return getIndex();
    }

    public void setIndex(int index) {
        this.index = this.sheetIndex = index;
    }

    public String getName() {
        return name;
    }

    public String getSheetName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        fireChange(1L);
    }

    public byte getType() {
        return type;
    }

    public boolean isChartSheet() {
        return type == 1;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public CellData getSheetData() {
        return sheetData;
    }

    // ---- cells ----

    public CellData getCell(int row, int col) {
        return cells.get(pos(row, col));
    }

    public CellData getCellData(int row, int col) {
        return cells.get(pos(row, col));
    }

    public Object getCellValue(int row, int col) {
        CellData c = cells.get(pos(row, col));
        return c == null ? null : c.getValue();
    }

    public Formula getValue(int row, int col) {
        Object v = getCellValue(row, col);
        return v instanceof Formula ? (Formula) v : null;
    }

    /** Objects held in cells (comments, links, controls), by position. */
    private final Map<Long, Object> cellObjects = new HashMap<>();

    public Object getCellObject(int row, int col) {
        Object o = cellObjects.get(pos(row, col));
        // a chart may also be the value of the cell itself (Insert > Embedded Cell..., PictureInserter.moveObjects),
        // and a picture (a pasted copy)
        Object v = o == null ? getCellValue(row, col) : null;
        return v instanceof app.layout.ChartHolder || v instanceof app.cell.ChartValue ? v : o;
    }

    /** The object held in a cell; a cell holds one object, whatever the kind asked. */
    public Object getCellObject(int row, int col, int kind) {
        return getCellObject(row, col);
    }

    public void setCellObject(int row, int col, Object o) {
        if (o == null) {
            cellObjects.remove(pos(row, col));
        } else {
            cellObjects.put(pos(row, col), o);
        }
    }

    /** Puts an object into a cell; a whole cell given (its value the object) becomes the cell. */
    public void setCellObject(int row, int col, Object o, int flags) {
        if (o instanceof CellData) {
            setCell(row, col, (CellData) o);
        } else {
            setCellObject(row, col, o);
        }
    }

    public void putCellObject(int row, int col, Object o) {
        setCellObject(row, col, o);
    }

    /** Puts an object into the rows x cols cells from (row, col); returns the change that undoes it. */
    public Change setCellObject(int row, int col, int rows, int cols, Object o, int flags) {
        final Map<Long, Object> before = new HashMap<>(cellObjects);
        for (int r = row; r < row + Math.max(1, rows); r++) {
            for (int c = col; c < col + Math.max(1, cols); c++) {
                setCellObject(r, c, o);
            }
        }
        return new MapChange(cellObjects, before, new HashMap<>(cellObjects));
    }

    public void setValue(int row, int col, Object value) {
        setCellValue(row, col, value);
    }

    public void putValue(int row, int col, Object value, int flags) {
        setCellValue(row, col, value);
    }

    public void putCellValue(int row, int col, Object value, int flags) {
        setCellValue(row, col, value);
    }

    public void putCellData(int row, int col, CellData cell, int flags) {
        setCell(row, col, cell);
    }

    /** Puts a value (number, text, formula or object) into a cell, keeping the cell's style. */
    public void setCellValue(int row, int col, Object value) {
        CellData c = cells.get(pos(row, col));
        if (value == null && (c == null || c.getStyleIndex() == 0)) {
            cells.remove(pos(row, col));
        } else if (c == null) {
            cells.put(pos(row, col), new CellData(value, 0));
        } else if (c instanceof TypedCell) {
            // a typed cell is shared from the cell pool: the cell gets a cell of its own
            cells.put(pos(row, col), new CellData(value, c.getStyleIndex()));
        } else {
            // a paste shares cell objects between cells: the cell written gets its own
            cells.put(pos(row, col), c.withValue(value));
        }
        fireChange(2L);
    }

    public void setCellValue(int row, int col, String value) {
        setCellValue(row, col, (Object) value);
    }

    public void setCellValue(int row, int col, Object value, int flags) {
        setCellValue(row, col, value);
    }

    public void setCell(int row, int col, CellData cell) {
        if (cell == null) {
            cells.remove(pos(row, col));
        } else {
            cells.put(pos(row, col), cell);
        }
        fireChange(2L);
    }

    public void setCell(int row, int col, CellData cell, int flags) {
        setCell(row, col, cell);
    }

    public void setCellData(int row, int col, CellData cell) {
        setCell(row, col, cell);
    }

    public void setCellData(int row, int col, CellData cell, int flags) {
        setCell(row, col, cell);
    }

    /** Text of a cell as shown: formulas show their result. */
    public String getCellText(int row, int col) {
        Object v = getCellValue(row, col);
        if (v instanceof Formula) {
            v = ((Formula) v).getValue();
        }
        return v == null ? "" : String.valueOf(v);
    }

    /** Positions of the cells that hold something, in row order. */
    public Set<Long> getCellPositions() {
        return cells.keySet();
    }

    // ---- styles ----

    public int getStyleIndex(int row, int col) {
        CellData c = cells.get(pos(row, col));
        if (c != null && c.getStyleIndex() != 0) {
            return c.getStyleIndex();
        }
        // -1: no style of the row or column (getRowStyle, getColumnStyle)
        Integer r = rowStyles.get(row);
        if (r != null && r != -1) {
            return r;
        }
        Integer k = columnStyles.get(col);
        return k != null && k != -1 ? k : sheetStyleIndex;
    }

    public int getCellStyleIndex(int row, int col) {
        return getStyleIndex(row, col);
    }

    /** Sets the style index of the cells of a range. */
    public void setStyleIndex(int startRow, int startCol, int endRow, int endCol, int style) {
        for (int r = startRow; r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                CellData cell = cells.get(pos(r, c));
                if (cell == null) {
                    // (Object) picks the value constructor, not CellData(DocumentModel, key); no style (-1) makes no cell
                    if (style != -1) {
                        cells.put(pos(r, c), new CellData((Object) null, style));
                    }
                } else {
                    // no style (-1): the cell shows its row's or column's
                    cells.put(pos(r, c), cell.withStyleIndex(style == -1 ? 0 : style));
                }
            }
        }
        fireChange(4L);
    }

    public void setStyleIndex(int row, int col, int style, int flags) {
        setStyleIndex(row, col, row, col, style);
    }

    public void setCellStyle(int row, int col, int style, int flags) {
        setStyleIndex(row, col, row, col, style);
    }

    public CellStyle getCellStyle(int row, int col) {
        StyleTable table = book == null ? null : book.getStyleTable();
        return table == null ? null : table.getStyle(getStyleIndex(row, col));
    }

    public Change setCellStyle(int row, int col, CellStyle style, int flags) {
        RangeSnapshot change = new RangeSnapshot(row, col, 1, 1);
        StyleTable table = book == null ? null : book.getStyleTable();
        if (table != null && style != null) {
            setStyleIndex(row, col, row, col, table.addStyle(style));
        }
        return change.done();
    }

    public void setRowStyle(int row, int style, int mode) {
        setRowStyleIndex(row, style, mode);
    }

    public void setColumnStyle(int col, int style, int mode) {
        setColumnStyleIndex(col, style, mode);
    }

    public void setRowStyle(int row, CellStyle style) {
        StyleTable table = book == null ? null : book.getStyleTable();
        if (table != null && style != null) {
            setRowStyleIndex(row, table.addStyle(style), 0);
        }
    }

    public void setStyleIndex(int style) {
        sheetStyleIndex = defaultStyleIndex = style;
    }

    public void setDefaultStyle(int style) {
        sheetStyleIndex = defaultStyleIndex = style;
    }

    public int getRowStyle(int row) {
        Integer s = rowStyles.get(row);
        return s == null ? -1 : s;
    }

    public int getRowStyleIndex(int row) {
        Integer s = rowStyles.get(row);
        return s == null ? 0 : s;
    }

    /** The row's own style (-2: none, not the sheet's either); mode holds the caller's change flags, as setStyleIndex's flags do. */
    public void setRowStyleIndex(int row, int style, int mode) {
        rowStyles.put(row, style);
        fireChange(4L);
    }

    public int getColumnStyle(int col) {
        Integer s = columnStyles.get(col);
        return s == null ? -1 : s;
    }

    public int getColumnStyleIndex(int col) {
        Integer s = columnStyles.get(col);
        return s == null ? 0 : s;
    }

    public void setColumnStyleIndex(int col, int style, int mode) {
        columnStyles.put(col, style);
        fireChange(4L);
    }

    public int getSheetStyleIndex() {
        return sheetStyleIndex;
    }

    public void setSheetStyleIndex(int style) {
        sheetStyleIndex = defaultStyleIndex = style;
    }

    public int getDefaultStyle() {
        return sheetStyleIndex;
    }

    // ---- rows and columns ----

    public boolean isRowHidden(int row) {
        return hiddenRows.contains(row) || filteredRows.contains(row);
    }

    public boolean isColumnHidden(int col) {
        return hiddenColumns.contains(col);
    }

    public boolean isColHidden(int col) {
        return hiddenColumns.contains(col);
    }

    public void setRowHidden(int row, boolean hide) {
        if (hide) {
            hiddenRows.add(row);
        } else {
            hiddenRows.remove(row);
            filteredRows.remove(row); // a row a filter hid is shown again too
        }
        fireChange(8L);
    }

    public void setRowHidden(int row, boolean hide, int flags) {
        setRowHidden(row, hide);
    }

    public void setColumnHidden(int col, boolean hide) {
        if (hide) {
            hiddenColumns.add(col);
        } else {
            hiddenColumns.remove(col);
        }
        fireChange(8L);
    }

    public void setRowFiltered(int row, boolean filtered, int flags) {
        if (filtered) {
            filteredRows.add(row);
        } else {
            filteredRows.remove(row);
        }
    }

    public void setRowFiltered(int row, boolean filtered) {
        setRowFiltered(row, filtered, 0);
    }

    public boolean isRowFiltered(int row) {
        return filteredRows.contains(row);
    }

    public boolean isFiltered() {
        return !filteredRows.isEmpty();
    }

    /** True when some row (rows true) or column (rows false) from index on is hidden. */
    public boolean hasHidden(boolean rows, int index) {
        for (int i : rows ? hiddenRows : hiddenColumns) {
            if (i >= index) {
                return true;
            }
        }
        return rows && ((TreeSet<Integer>) filteredRows).ceiling(index) != null;
    }

    public int getRowHeight(int row) {
        if (isRowHidden(row)) {
            return 0;
        }
        Integer h = rowHeights.get(row);
        return h == null ? defaultRowHeight : h;
    }

    public int getRowHeight(int row, boolean evenHidden) {
        Integer h = rowHeights.get(row);
        return !evenHidden && isRowHidden(row) ? 0 : h == null ? defaultRowHeight : h;
    }

    public void setRowHeight(int row, int height, boolean custom) {
        rowHeights.put(row, height);
        customRows.put(row, custom);
        fireChange(8L);
    }

    /** Sets the default row height; the change puts the old one back. */
    public Change setDefaultRowHeight(int height, int flags) {
        final int old = defaultRowHeight;
        defaultRowHeight = height;
        fireChange(8L);
        return new Change() {
            public boolean undo() {
                defaultRowHeight = old;
                return super.undo();
            }

            public boolean redo() {
                defaultRowHeight = height;
                return super.redo();
            }
        };
    }

    public boolean isRowHeightCustom(int row) {
        return Boolean.TRUE.equals(customRows.get(row));
    }

    private int rowHeightMode;

    public int getRowHeightMode() {
        return rowHeightMode;
    }

    public void setRowHeightMode(int mode) {
        rowHeightMode = mode;
    }

    /** Sets the height of the rows of each range (CellRange); the list undoes it. */
    public Change setRowHeight(java.util.Vector ranges, int height, boolean custom, int flags) {
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            CellRange r = (CellRange) ranges.get(i);
            list.add(setRowHeights(r.getStartRow(), r.getEndRow(), custom, height));
        }
        list.end();
        return list;
    }

    /**
     * Sets the height of row row (the order of the callers: index, size, custom, flags); the
     * change puts the old height back.
     */
    public Change setRowHeight(int row, int height, boolean custom, int flags) {
        return setRowHeights(row, row, custom, height);
    }

    /** Sets the height of rows startRow..endRow; the change puts the old heights back. */
    public Change setRowHeights(int startRow, int endRow, boolean custom, int height) {
        final Map<Integer, Integer> before = new HashMap<>(rowHeights);
        final Map<Integer, Boolean> wasCustom = new HashMap<>(customRows);
        for (int r = startRow; r <= endRow; r++) {
            rowHeights.put(r, height);
            customRows.put(r, custom);
        }
        final Map<Integer, Integer> after = new HashMap<>(rowHeights);
        fireChange(8L);
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        list.add(new MapChange(customRows, wasCustom, new HashMap<>(customRows)));
        list.add(new MapChange(rowHeights, before, after));
        list.end();
        return list;
    }

    public int getColumnWidth(int col) {
        if (isColumnHidden(col)) {
            return 0;
        }
        Integer w = columnWidths.get(col);
        return w == null ? defaultColumnWidth : w;
    }

    public int getColumnWidth(int col, boolean evenHidden) {
        Integer w = columnWidths.get(col);
        return !evenHidden && isColumnHidden(col) ? 0 : w == null ? defaultColumnWidth : w;
    }

    public int getRawColumnWidth(int col, boolean evenHidden) {
        return getColumnWidth(col, evenHidden);
    }

    public boolean isColumnWidthCustom(int col) {
        return columnWidths.containsKey(col);
    }

    /**
     * Sets the width of column col (the order of the callers: index, size, custom, flags); the
     * change puts the old width back.
     */
    public Change setColumnWidth(int col, int width, boolean custom, int flags) {
        return setColumnWidths(col, col, custom, width);
    }

    /** Sets the width of columns startCol..endCol; the change puts the old widths back. */
    public Change setColumnWidths(int startCol, int endCol, boolean custom, int width) {
        final Map<Integer, Integer> before = new HashMap<>(columnWidths);
        for (int c = startCol; c <= endCol; c++) {
            columnWidths.put(c, width);
        }
        fireChange(8L);
        return new MapChange(columnWidths, before, new HashMap<>(columnWidths));
    }

    public void setColumnWidth(int col, int width, boolean custom) {
        setColumnWidths(col, col, custom, width);
    }

    public int getDefaultRowHeight() {
        return defaultRowHeight;
    }

    public void setDefaultRowHeight(int height) {
        defaultRowHeight = height;
    }

    public int getDefaultColumnWidth() {
        return defaultColumnWidth;
    }

    public void setDefaultColumnWidth(int width) {
        defaultColumnWidth = width;
    }

    public int getTotalColumnWidth() {
        int w = 0;
        for (int c = 0; c <= getLastColumn(); c++) {
            w += getColumnWidth(c);
        }
        return w;
    }

    /** Number of rows the sheet uses: last used row + 1. */
    public int getRowCount() {
        return cells.isEmpty() ? 0 : rowOf(cells.lastKey()) + 1;
    }

    public int getUsedRowCount() {
        return getRowCount();
    }

    public int getMaxRow() {
        return getLastRow();
    }

    public int getMaxRowCount() {
        return MAX_ROWS;
    }

    public int getMaxColumnCount() {
        return MAX_COLUMNS;
    }

    public int getLastRow() {
        return cells.isEmpty() ? -1 : rowOf(cells.lastKey());
    }

    public int getLastColumn() {
        int last = -1;
        for (long p : cells.keySet()) {
            last = Math.max(last, colOf(p));
        }
        return last;
    }

    public int getMaxColumn() {
        return getLastColumn();
    }

    public int getColumnCount() {
        return getLastColumn() + 1;
    }

    public int getUsedColumnCount() {
        return getColumnCount();
    }

    /** Number of columns used in a row: last used column + 1. */
    public int getColumnCount(int row) {
        return getLastColumnInRow(row) + 1;
    }

    public int getRowLength(int row) {
        return getColumnCount(row);
    }

    public int getLastColumnInRow(int row) {
        Map<Long, CellData> r = cells.subMap(pos(row, 0), true, pos(row, Integer.MAX_VALUE), true);
        return r.isEmpty() ? -1 : colOf(((java.util.NavigableMap<Long, CellData>) r).lastKey());
    }

    public int getLastColumn(int row) {
        return getLastColumnInRow(row);
    }

    public int getFirstColumnInRow(int row) {
        Map<Long, CellData> r = cells.subMap(pos(row, 0), true, pos(row, Integer.MAX_VALUE), true);
        return r.isEmpty() ? -1 : colOf(((java.util.NavigableMap<Long, CellData>) r).firstKey());
    }

    public int getRowCellCount(int row) {
        return cells.subMap(pos(row, 0), true, pos(row, Integer.MAX_VALUE), true).size();
    }

    /** A copy of this sheet with its cells, styles and sizes, for the given workbook under a new id. */
    public SheetModel copyTo(SheetTable target, int newId) {
        PivotContainer c = new PivotContainer(target, newId);
        c.name = name;
        c.type = type;
        c.sheetData = sheetData;
        // each formula a copy of its own (the cells of one array formula sharing theirs), so that
        // computing or moving the copy's references leaves the original's formula as it is
        java.util.Map<Object, Object> formulas = new java.util.IdentityHashMap<>();
        for (Map.Entry<Long, CellData> e : cells.entrySet()) {
            CellData copy = e.getValue().copy();
            if (copy.getValue() instanceof app.model.sheet.Formula) {
                copy.setValue(formulas.computeIfAbsent(copy.getValue(), f -> ((app.model.sheet.Formula) f).clone()));
            }
            c.cells.put(e.getKey(), copy);
        }
        // the cells' hyperlinks, each copy with a link of its own
        for (Map.Entry<Long, Object> e : hyperlinks.entrySet()) {
            c.hyperlinks.put(e.getKey(), ((app.ss.util.mark.LineBreakMark) e.getValue()).clone());
        }
        c.rowStyles.putAll(rowStyles);
        c.columnStyles.putAll(columnStyles);
        c.rowHeights.putAll(rowHeights);
        c.customRows.putAll(customRows);
        c.columnWidths.putAll(columnWidths);
        c.hiddenRows.addAll(hiddenRows);
        c.hiddenColumns.addAll(hiddenColumns);
        c.filteredRows.addAll(filteredRows);
        c.sheetStyleIndex = sheetStyleIndex;
        c.defaultRowHeight = defaultRowHeight;
        c.defaultColumnWidth = defaultColumnWidth;
        c.mergedRanges = new Vector(mergedRanges);
        c.zoom = zoom;
        // its pivot tables (before its protection, which refuses them)
        app.sheet.pivot.layout.SheetHitUtil.copyObjects(this, c, null);
        // a copy keeps the sheet's protection, tab colour, gridlines and headings
        c.protectedSheet = protectedSheet;
        c.protection = protection;
        c.password = password;
        for (String key : new String[] {"TabColor", "GridVisible", "HeadingVisible"}) {
            if (values.containsKey(key)) {
                c.values.put(key, values.get(key));
            }
        }
        // its drawing objects and comments
        app.persist.BookFile.copyObjects(this, c, target.getDocument() == null ? null : target.getDocument().getAppContext());
        return c;
    }

    /** Zoom of the sheet, in percent. */
    private int zoom = 100;

    public float getScale() {
        return zoom / 100f;
    }

    public float getScaleX() {
        return 1f;
    }

    public float getScaleY() {
        return 1f;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    // ---- inserting and deleting cells ----

    /**
     * Inserts the given ranges. mode bit 1 shifts the cells below down, otherwise the cells to
     * the right move right. Returns the change that undoes it.
     */
    public Change insertCells(Vector ranges, int mode, boolean option, int flags) {
        return shiftCells(ranges, mode, true);
    }

    /**
     * Deletes the given ranges, moving the cells below up (mode bit 0, as SheetTable.canProcess and
     * the callers' second flag: deleteLines(false, true) deletes whole rows) or from the right left.
     */
    public Change deleteCells(Vector ranges, int mode, boolean option, int flags) {
        return shiftCells(ranges, mode, false);
    }

    private static Object[] rangeState(app.datasource.FilterItem item) {
        return new Object[] {item.getCells(), item.getKeyValues().clone(), item.getRowStates().clone(),
                new Vector(item.getRemovedKeys())};
    }

    private static void putRangeState(app.datasource.FilterItem item, Object[] state) {
        item.setCells((int[]) state[0]);
        item.setKeyValues(((String[]) state[1]).clone());
        item.setRowStates(((int[]) state[2]).clone());
        item.getRemovedKeys().clear();
        item.getRemovedKeys().addAll((Vector) state[3]);
    }

    private Change shiftCells(Vector ranges, int mode, boolean insert) {
        TreeMap<Long, CellData> before = new TreeMap<>(cells);
        // each cell's place before the shift, by its place after it: redo moves the cells there again
        TreeMap<Long, Long> from = new TreeMap<>();
        cells.keySet().forEach(k -> from.put(k, k));
        Vector mergedBefore = new Vector(mergedRanges);
        Vector validBefore = new Vector(getValidationRanges());
        // the conditional formats' regions as they are, put back by undo (copies, as the shift changes them in place)
        Change condBefore = new app.print.action.FormatUndoAction((SheetModel) this, getCondFormatRegions(), 1);
        Map<Integer, Integer> heightsBefore = new HashMap<>(rowHeights), stylesBefore = new HashMap<>(rowStyles);
        Map<Integer, Boolean> customBefore = new HashMap<>(customRows);
        Map<Integer, Integer> widthsBefore = new HashMap<>(columnWidths), columnStylesBefore = new HashMap<>(columnStyles);
        Map<Long, Object> linksBefore = new HashMap<>(hyperlinks), objectsBefore = new HashMap<>(cellObjects);
        Map<Long, Object> attributesBefore = new HashMap<>(cellAttributes);
        Set<Integer> hiddenBefore = new TreeSet<>(hiddenRows), hiddenColumnsBefore = new TreeSet<>(hiddenColumns);
        Set<Integer> filteredBefore = new TreeSet<>(filteredRows);
        int[][] circlesBefore = getInvalidCellMarks().cells;
        java.util.Vector rowBreaksBefore = getRowBreaks(), columnBreaksBefore = getColumnBreaks();
        // the row and column outline levels go with whole rows and columns (their undo steps)
        java.util.List<emo.doors.undo.Change> outlines = new java.util.ArrayList<>();
        // Bit 0 moves cells vertically, for insert and delete alike: SheetTable.canProcess checks rows
        // for it, SheetTableView inserts table rows with (true, true) and columns with (true, false).
        boolean down = (mode & 1) != 0;
        // the ranges name places from before the shift: the lowest (rightmost) is shifted first
        Vector order = ranges == null ? new Vector() : new Vector(ranges);
        order.sort(java.util.Comparator.comparingInt(o -> !(o instanceof CellRange) ? -1
                : down ? ((CellRange) o).getStartRow() : ((CellRange) o).getStartColumn()));
        // the cells' comments go with them (SheetOps' shifts, through the sheet's drawing layer)
        java.util.List<emo.doors.undo.Change> comments = new java.util.ArrayList<>();
        for (int i = order.size() - 1; i >= 0; i--) {
            Object o = order.get(i);
            if (!(o instanceof CellRange)) {
                continue;
            }
            CellRange r = (CellRange) o;
            int n = down ? r.getEndRow() - r.getStartRow() + 1 : r.getEndColumn() - r.getStartColumn() + 1;
            if (getObjectLayer() != null) {
                comments.add(getObjectLayer().followComments(this, r, down, insert, n));
            }
            TreeMap<Long, CellData> moved = new TreeMap<>();
            TreeMap<Long, Long> movedFrom = new TreeMap<>();
            for (Map.Entry<Long, CellData> e : cells.entrySet()) {
                int row = rowOf(e.getKey()), col = colOf(e.getKey());
                boolean inBand = down ? col >= r.getStartColumn() && col <= r.getEndColumn()
                        : row >= r.getStartRow() && row <= r.getEndRow();
                int at = down ? row : col;
                int start = down ? r.getStartRow() : r.getStartColumn();
                Long to = null;
                if (!inBand || at < start) {
                    to = e.getKey();
                } else if (insert) {
                    to = down ? pos(row + n, col) : pos(row, col + n);
                } else if (at >= start + n) {
                    to = down ? pos(row - n, col) : pos(row, col - n);
                }
                if (to != null) {
                    moved.put(to, e.getValue());
                    movedFrom.put(to, from.get(e.getKey()));
                }
            }
            cells.clear();
            cells.putAll(moved);
            from.clear();
            from.putAll(movedFrom);
            shiftRangeLists(r, down, insert, n);
            // the auto filter's range goes with its rows and columns (SheetShift's undo record)
            int width = r.getEndColumn() - r.getStartColumn() + 1, height = r.getEndRow() - r.getStartRow() + 1;
            Change filter = down ? (insert ? app.sheet.edit.SheetShift.insertRowsAt(this, r.getStartRow(), r.getStartColumn(), n, width)
                    : app.sheet.edit.SheetShift.deleteRowsAt(this, r.getStartRow(), r.getStartColumn(), n, width))
                    : insert ? app.sheet.edit.SheetShift.insertColumnsInside(this, r.getStartRow(), r.getStartColumn(), height, n)
                    : app.sheet.edit.SheetShift.deleteColumnsAt(this, r.getStartRow(), r.getStartColumn(), height, n);
            if (filter != null) {
                outlines.add(filter);
            }
            // the cells' hyperlinks, the objects they hold (a chart, a picture) and their attributes go with them (a deleted cell's go)
            for (Map<Long, Object> held : java.util.Arrays.asList(hyperlinks, cellObjects, cellAttributes)) {
                Map<Long, Object> links = new HashMap<>();
                held.forEach((k, v) -> {
                    int[] a = shiftSpan(rowOf(k), colOf(k), rowOf(k), colOf(k), r, down, insert, n);
                    if (a != null) {
                        links.put(pos(a[0], a[1]), v);
                    }
                });
                held.clear();
                held.putAll(links);
            }
            // the invalid-data circles go with their cells (a deleted cell's goes)
            List<int[]> circles = new ArrayList<>();
            for (int[] c : getInvalidCellMarks().cells == null ? new int[0][] : getInvalidCellMarks().cells) {
                int[] a = shiftSpan(c[0], c[1], c[0], c[1], r, down, insert, n);
                if (a != null) {
                    circles.add(new int[] {a[0], a[1]});
                }
            }
            getInvalidCellMarks().cells = circles.isEmpty() ? null : circles.toArray(new int[0][]);
            // a pivot table wholly in deleted cells goes (SheetHitUtil.checkArea lets such a delete through)
            if (!insert) {
                outlines.add(app.sheet.pivot.layout.SheetHitUtil.collectObjectsIn(this, r.getStartColumn(), r.getStartRow(), r.getEndColumn(), r.getEndRow()));
            }
            // the pivot tables beyond the shifted cells go with them (their origins)
            outlines.add(app.sheet.pivot.layout.SheetHitUtil.shiftObjects(this, r.getStartColumn(), r.getStartRow(),
                    down ? width : n, down ? n : height, insert, down ? 2 : 3));
            if (down && r.getStartColumn() == 0 && r.getEndColumn() >= MAX_COLUMNS - 1 && getCellFilters() != null
                    && getWorkbook() != null) {
                // query ranges grow by the inserted rows (new rows) or lose the deleted ones (their keys
                // are kept for writing back)
                Map<app.datasource.FilterItem, Object[]> areas = new HashMap<>();
                for (Object item : getCellFilters().getItems()) {
                    areas.put((app.datasource.FilterItem) item, rangeState((app.datasource.FilterItem) item));
                }
                app.datasource.CellFilters.filterCells(getWorkbook(), this, 0, r.getStartRow(), MAX_COLUMNS, n, insert, 0);
                Map<app.datasource.FilterItem, Object[]> shifted = new HashMap<>();
                areas.keySet().forEach(item -> shifted.put(item, rangeState(item)));
                // Undo puts the query ranges back where they were (with their rows' keys), Redo where the shift took them
                outlines.add(new Change() {
                    @Override
                    public boolean undo() {
                        if (!super.undo()) {
                            return false;
                        }
                        areas.forEach(PivotContainer::putRangeState);
                        return true;
                    }

                    @Override
                    public boolean redo() {
                        if (!super.redo()) {
                            return false;
                        }
                        shifted.forEach(PivotContainer::putRangeState);
                        return true;
                    }
                });
            }
            if (down && r.getStartColumn() == 0 && r.getEndColumn() >= MAX_COLUMNS - 1) {
                shiftKeys(rowHeights, r.getStartRow(), insert ? n : -n);
                shiftKeys(customRows, r.getStartRow(), insert ? n : -n);
                shiftKeys(rowStyles, r.getStartRow(), insert ? n : -n);
                shiftKeys(hiddenRows, r.getStartRow(), insert ? n : -n);
                shiftKeys(filteredRows, r.getStartRow(), insert ? n : -n);
                setRowBreaks(shiftBreaks(getRowBreaks(), r.getStartRow(), insert ? n : -n));
                outlines.add(app.sheet.action.outline.OutlineCommands.shiftLevels(this, true, r.getStartRow(), insert ? n : -n));
            }
            if (!down && r.getStartRow() == 0 && r.getEndRow() >= MAX_ROWS - 1) {
                shiftKeys(columnWidths, r.getStartColumn(), insert ? n : -n);
                shiftKeys(columnStyles, r.getStartColumn(), insert ? n : -n);
                shiftKeys(hiddenColumns, r.getStartColumn(), insert ? n : -n);
                setColumnBreaks(shiftBreaks(getColumnBreaks(), r.getStartColumn(), insert ? n : -n));
                outlines.add(app.sheet.action.outline.OutlineCommands.shiftLevels(this, false, r.getStartColumn(), insert ? n : -n));
            }
        }
        fireChange(2L);
        emo.doors.undo.ChangeList change = new emo.doors.undo.ChangeList();
        // the comments followed before the cells moved: undo puts them back on the cells put back
        comments.forEach(change::add);
        MapChange cellsMoved = new MapChange(cells, before, new TreeMap<>(cells));
        cellsMoved.from = from;
        change.add(cellsMoved);
        change.add(new ListChange(mergedRanges, mergedBefore, new Vector(mergedRanges)));
        change.add(new ListChange(getValidationRanges(), validBefore, new Vector(getValidationRanges())));
        change.add(condBefore);
        change.add(new MapChange(rowHeights, heightsBefore, new HashMap<>(rowHeights)));
        change.add(new MapChange(customRows, customBefore, new HashMap<>(customRows)));
        change.add(new MapChange(rowStyles, stylesBefore, new HashMap<>(rowStyles)));
        change.add(new MapChange(columnWidths, widthsBefore, new HashMap<>(columnWidths)));
        change.add(new MapChange(columnStyles, columnStylesBefore, new HashMap<>(columnStyles)));
        change.add(new MapChange(hyperlinks, linksBefore, new HashMap<>(hyperlinks)));
        change.add(new MapChange(cellObjects, objectsBefore, new HashMap<>(cellObjects)));
        change.add(new MapChange(cellAttributes, attributesBefore, new HashMap<>(cellAttributes)));
        change.add(new SetChange(hiddenRows, hiddenBefore, new TreeSet<>(hiddenRows)));
        change.add(new SetChange(filteredRows, filteredBefore, new TreeSet<>(filteredRows)));
        change.add(new SetChange(hiddenColumns, hiddenColumnsBefore, new TreeSet<>(hiddenColumns)));
        outlines.forEach(change::add);
        int[][] circlesAfter = getInvalidCellMarks().cells;
        java.util.Vector rowBreaksAfter = getRowBreaks(), columnBreaksAfter = getColumnBreaks();
        change.add(new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                getInvalidCellMarks().cells = circlesBefore;
                setRowBreaks(rowBreaksBefore);
                setColumnBreaks(columnBreaksBefore);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                getInvalidCellMarks().cells = circlesAfter;
                setRowBreaks(rowBreaksAfter);
                setColumnBreaks(columnBreaksAfter);
                return true;
            }
        });
        // the tables' old bounds, put back by undo
        for (emo.doors.undo.Change c : tableShifts) {
            change.add(c);
        }
        tableShifts.clear();
        change.end();
        return change;
    }

    /**
     * Keeps the merged ranges, the validation ranges and the conditional formats' regions in step
     * with a shift of the cells in the band of r (its columns when down, its rows otherwise) by n
     * rows or columns: a range wholly in the band moves or grows on insert, and shrinks or goes
     * (with the deleted lines) on delete; a merged range left as a single cell is no longer merged.
     */
    private void shiftRangeLists(CellRange r, boolean down, boolean insert, int n) {
        Vector merged = new Vector();
        for (Object o : mergedRanges) {
            if (!(o instanceof CellRange)) {
                merged.add(o);
                continue;
            }
            CellRange m = (CellRange) o;
            int[] a = shiftSpan(m.getStartRow(), m.getStartColumn(), m.getEndRow(), m.getEndColumn(), r, down, insert, n);
            if (a != null && (a[0] != a[2] || a[1] != a[3])) {
                merged.add(new CellRange(a[0], a[1], a[2], a[3]));
            }
        }
        mergedRanges.clear();
        mergedRanges.addAll(merged);
        Vector valid = getValidationRanges();
        Vector kept = new Vector();
        for (Object o : valid) {
            app.sheet.edit.ValidationRange v = (app.sheet.edit.ValidationRange) o;
            int[] a = shiftSpan(v.getTop(), v.getLeft(), v.getBottom(), v.getRight(), r, down, insert, n);
            if (a != null) {
                kept.add(new app.sheet.edit.ValidationRange(a[0], a[1], a[2] - a[0] + 1, a[3] - a[1] + 1, v.getValidation()));
            }
        }
        valid.clear();
        valid.addAll(kept);
        // the conditional formats' regions go with their cells as RegionOps moves them
        int rows = r.getEndRow() - r.getStartRow() + 1, cols = r.getEndColumn() - r.getStartColumn() + 1;
        Vector regions = down ? insert ? app.sheet.edit.RegionOps.insertRowsWithin(this, r.getStartRow(), r.getStartColumn(), n, cols)
                : app.sheet.edit.RegionOps.deleteRowsWithin(this, r.getStartRow(), r.getStartColumn(), n, cols)
                : insert ? app.sheet.edit.RegionOps.insertColumnsWithin(this, r.getStartRow(), r.getStartColumn(), rows, n)
                : app.sheet.edit.RegionOps.deleteColumnsWithin(this, r.getStartRow(), r.getStartColumn(), rows, n);
        if (regions != null) {
            // RegionOps lists them backwards
            java.util.Collections.reverse(regions);
            setCondFormatRegions(regions);
        }
        // the tables (list objects) of the sheet grow and shrink with their cells
        Object list = getWorkbook() == null ? null : getWorkbook().getObject("LIST");
        java.util.Collection tables = list instanceof app.shape.ShapeList ? ((app.shape.ShapeList) list).getShapes(this) : null;
        // each table moves its area and its filter's rules itself (SheetTableView.applyRangeEvent: 1 to 4
        // whole rows and columns, 5 to 8 cells, inserts before deletes)
        boolean whole = r.getStartColumn() == 0 && r.getEndColumn() >= MAX_COLUMNS - 1, wholeColumns = r.getStartRow() == 0 && r.getEndRow() >= MAX_ROWS - 1;
        SheetEvent evt = new SheetEvent();
        evt.setSheets(new SheetModel[] {(SheetModel) this});
        evt.setRanges(new CellRange[] {r});
        evt.setType(down && whole ? insert ? 1 : 2 : !down && wholeColumns ? insert ? 3 : 4 : (down ? 5 : 7) + (insert ? 0 : 1));
        for (Object o : tables == null ? java.util.Collections.emptyList() : new ArrayList<>(tables)) {
            emo.doors.undo.ChangeList edits = new emo.doors.undo.ChangeList();
            ((app.shape.SheetTableView) o).applyRangeEvent(evt, edits);
            edits.end();
            tableShifts.add(edits);
        }
    }

    /** The changes of the tables' bounds made by the shift under way, for its undo. */
    private final java.util.List<emo.doors.undo.Change> tableShifts = new java.util.ArrayList<>();

    /** The range {top, left, bottom, right} after the shift, or null when the delete takes all of it. */
    private static int[] shiftSpan(int top, int left, int bottom, int right, CellRange r, boolean down, boolean insert, int n) {
        int lo = down ? left : top;
        int hi = down ? right : bottom;
        if (lo < (down ? r.getStartColumn() : r.getStartRow()) || hi > (down ? r.getEndColumn() : r.getEndRow())) {
            // not wholly in the band: it stays where it is
            return new int[] {top, left, bottom, right};
        }
        int a = down ? top : left;
        int b = down ? bottom : right;
        int s = down ? r.getStartRow() : r.getStartColumn();
        int e = s + n - 1;
        if (insert) {
            a = a >= s ? a + n : a;
            b = b >= s ? b + n : b;
        } else {
            a = a < s ? a : a > e ? a - n : s;
            b = b < s ? b : b > e ? b - n : s - 1;
            if (b < a) {
                return null;
            }
        }
        return down ? new int[] {a, left, b, right} : new int[] {top, a, bottom, b};
    }

    private static void shiftKeys(Set<Integer> set, int from, int by) {
        Map<Integer, Boolean> map = new HashMap<>();
        set.forEach(k -> map.put(k, true));
        shiftKeys(map, from, by);
        set.clear();
        set.addAll(map.keySet());
    }

    /** The manual page breaks (rows or columns) shifted as shiftKeys shifts keys, in order; none stays none. */
    private static java.util.Vector shiftBreaks(java.util.Vector breaks, int from, int by) {
        if (breaks == null) {
            return null;
        }
        Set<Integer> set = new TreeSet<>(sortedBreaks(breaks));
        shiftKeys(set, from, by);
        return new java.util.Vector<>(set);
    }

    private static <V> void shiftKeys(Map<Integer, V> map, int from, int by) {
        Map<Integer, V> copy = new HashMap<>();
        for (Map.Entry<Integer, V> e : map.entrySet()) {
            int k = e.getKey();
            if (k < from) {
                copy.put(k, e.getValue());
            } else if (by > 0 || k >= from - by) {
                copy.put(k + by, e.getValue());
            }
        }
        map.clear();
        map.putAll(copy);
    }

    /** Clears the values (and, with flags bit 1, the styles) of a range. */
    public Change clearRange(int startRow, int startCol, int endRow, int endCol, int flags) {
        // copies: the values are cleared in the cells themselves, which undo must not share
        TreeMap<Long, CellData> before = copyCells();
        Map<Long, Object> objectsBefore = new HashMap<>(cellObjects);
        for (int r = startRow; r <= endRow; r++) {
            Map<Long, CellData> row = cells.subMap(pos(r, startCol), true, pos(r, endCol), true);
            if ((flags & 1024) != 0) {
                // only the objects held in the cells go (a chart or picture floated above the sheet), beside a cell's value or as it
                int at = r;
                cellObjects.keySet().removeIf(k -> rowOf(k) == at && colOf(k) >= startCol && colOf(k) <= endCol);
            }
            if ((flags & 1025) == 1) {
                row.clear();
            } else {
                for (Map.Entry<Long, CellData> e : row.entrySet()) {
                    if ((flags & 1024) != 0 && getCellObject(rowOf(e.getKey()), colOf(e.getKey())) == null) {
                        continue;
                    }
                    // a copy: a cell of the pools (ObjectCellPool) stands in other places too
                    CellData c = e.getValue().withStyleIndex(e.getValue().getStyleIndex());
                    c.setValue(null);
                    e.setValue(c);
                }
            }
        }
        fireChange(2L);
        // undo and redo put back only the cells of the range (MapChange.within), the others as the
        // steps around it left them: a pivot table's redo clears its old area after laying out the new
        MapChange cleared = new MapChange(cells, before, new TreeMap<>(cells));
        cleared.sheet = this;
        cleared.ranges = new Vector(List.of(new CellRange(startRow, startCol, endRow, endCol)));
        if (objectsBefore.size() != cellObjects.size()) {
            emo.doors.undo.ChangeList change = new emo.doors.undo.ChangeList();
            change.add(cleared);
            change.add(new MapChange(cellObjects, objectsBefore, new HashMap<>(cellObjects)));
            change.end();
            return change;
        }
        return cleared;
    }

    public void clearContents(int startRow, int startCol, int endRow, int endCol) {
        clearRange(startRow, startCol, endRow, endCol, 0);
    }

    public Change clearContents(Vector ranges, int flags) {
        return clearRanges(ranges, 0);
    }

    public Change clearAll(Vector ranges, int flags) {
        return clearRanges(ranges, 1);
    }

    private Change clearRanges(Vector ranges, int mode) {
        TreeMap<Long, CellData> before = copyCells();
        Map<Long, Object> attributesBefore = new HashMap<>(cellAttributes);
        boolean tracking = emo.sheet.layout.DoorLayoutUtil.isProtectedSheet(getWorkbook());
        int recorded = 0;
        for (Object o : ranges == null ? new Vector() : ranges) {
            if (o instanceof CellRange) {
                CellRange r = (CellRange) o;
                if (tracking) {
                    // with tracking on, each cleared value goes to the change log (changed to nothing)
                    app.sheet.edit.RevisionTracker.applyEditsToSelection(this, r.getStartRow(), r.getStartColumn(),
                            Math.min(r.getEndRow(), getRowCount()), Math.min(r.getEndColumn(), getColumnCount()));
                    recorded += app.sheet.edit.RevisionTracker.editCount;
                    app.sheet.edit.RevisionTracker.editCount = 0;
                }
                clearRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), mode);
            }
        }
        MapChange change = new MapChange(cells, before, new TreeMap<>(cells));
        change.sheet = this;
        change.ranges = ranges;
        return tracking ? tracked(change, attributesBefore, recorded) : change;
    }

    /**
     * The change of an edit that recorded its last n entries in the change log: its undo takes them
     * out of the log again (VerticalSliceAction) and gives the edit's cells back their attributes
     * (the others keep theirs: a decision since may have cleared their slots).
     */
    private Change tracked(MapChange edit, Map<Long, Object> attributesBefore, int n) {
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        list.add(edit);
        MapChange attributes = new MapChange(cellAttributes, attributesBefore, new HashMap<>(cellAttributes));
        attributes.sheet = this;
        attributes.ranges = edit.ranges;
        list.add(attributes);
        list.add(new app.sheet.edit.VerticalSliceAction(getWorkbook(), n));
        list.end();
        return list;
    }

    /** Applies a style to a range; returns the change that undoes it. */
    public Change applyStyle(int startRow, int startCol, int endRow, int endCol, CellStyle style, int flags) {
        TreeMap<Long, CellData> before = copyCells();
        StyleTable table = book == null ? null : book.getStyleTable();
        if (table != null && style != null) {
            // the attributes the style marks as set, laid over each cell's own
            for (int r = startRow; r <= endRow; r++) {
                for (int c = startCol; c <= endCol; c++) {
                    CellStyle own = getCellStyle(r, c);
                    CellStyle s = own == null ? new CellStyle() : own.copy();
                    s.overlay(style);
                    setStyleIndex(r, c, r, c, table.addStyle(s));
                }
            }
        }
        // the cells after it are taken at its undo: values a fill writes next come back with redo
        return new MapChange(cells, before, null);
    }

    private TreeMap<Long, CellData> copyCells() {
        TreeMap<Long, CellData> copy = new TreeMap<>();
        for (Map.Entry<Long, CellData> e : cells.entrySet()) {
            copy.put(e.getKey(), e.getValue().copy());
        }
        return copy;
    }

    /** A change that puts a map back to the content it had before, and again after. */
    private static final class MapChange extends Change {
        private final Map target;
        private final Map before;
        private Map after;
        /** The sheet and ranges a clear emptied: undo and redo recompute the formulas reading them. */
        private PivotContainer sheet;
        private Vector ranges;
        /**
         * A shift's places before it, by the places after it: redo moves the cells there again, with
         * the formulas the references' redo (BatchRefAction) has just moved, which undo put back;
         * undo moves them back as they are.
         */
        private Map<Long, Long> from;

        MapChange(Map target, Map before, Map after) {
            this.target = target;
            this.before = before;
            this.after = after;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            if (after == null) {
                after = new TreeMap(target);
            }
            Map was = within(before);
            if (from != null) {
                // a shift's cells go back from the places after it as they are now (a later step's
                // undo has put back the formulas that step changed), the cells it deleted with them
                was = new TreeMap(before);
                for (Map.Entry<Long, Long> e : from.entrySet()) {
                    if (target.get(e.getKey()) != null) {
                        was.put(e.getValue(), target.get(e.getKey()));
                    }
                }
            }
            target.clear();
            target.putAll(was);
            recalc();
            return true;
        }

        /**
         * The map to put back: for a clear or a fill of ranges their cells as in m, the others as
         * they are now (a later step's undo has put back the formulas that step changed in place).
         */
        @SuppressWarnings("unchecked")
        private Map within(Map m) {
            if (ranges == null || target != sheet.cells && target != sheet.cellAttributes) {
                return m;
            }
            TreeMap now = new TreeMap(target);
            now.keySet().removeIf(k -> inRanges((Long) k));
            m.forEach((k, v) -> {
                if (inRanges((Long) k)) {
                    now.put(k, v);
                }
            });
            return now;
        }

        private boolean inRanges(long p) {
            for (Object o : ranges) {
                if (o instanceof CellRange && ((CellRange) o).contains(rowOf(p), colOf(p))) {
                    return true;
                }
            }
            return false;
        }

        private void recalc() {
            for (Object o : ranges == null || !(sheet.getWorkbook() instanceof SheetTable) ? new Vector() : ranges) {
                CellRange r = (CellRange) o;
                app.sheet.recalc.RecalcEngine.recalcRange(sheet.getWorkbook(), sheet, r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            Map now = within(after);
            if (from != null) {
                now = new TreeMap();
                for (Map.Entry<Long, Long> e : from.entrySet()) {
                    if (target.get(e.getValue()) != null) {
                        now.put(e.getKey(), target.get(e.getValue()));
                    }
                }
            }
            target.clear();
            target.putAll(now);
            recalc();
            return true;
        }
    }


    // ---- kinds, content and more cell commands ----

    /** A worksheet (type 0); aux sheets are type 10. */
    public boolean isWorksheet() {
        // a chart sheet is in the book's list of sheets too (SheetTable.createSheet)
        return type == 0 || type == 1;
    }

    public boolean isAuxSheet() {
        return type == 10;
    }

    public int getSheetType() {
        return type;
    }

    public void setSheetType(byte type) {
        this.type = type;
    }

    public void setKind(byte type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return cells.isEmpty();
    }

    public boolean hasContent() {
        return !cells.isEmpty();
    }

    /** Sheet protection guards the cells; a workbook whose structure is protected keeps its sheets. */
    public boolean canDelete() {
        return book == null || !book.isStructureLocked();
    }

    public void dispose() {
        listeners.clear();
        cells.clear();
    }

    public void clearCell(int row, int col) {
        cells.remove(pos(row, col));
        cellObjects.remove(pos(row, col));
        fireChange(2L);
    }

    public void createCell(int row, int col, Object value) {
        setCellValue(row, col, value);
    }

    /**
     * Puts a value into a cell. A cell (as ObjectCellPool's typed cells, whose type is the style
     * index) is put as its value with that style, in a cell of its own, since pooled cells are
     * shared.
     */
    public void putCell(int row, int col, Object value) {
        if (value instanceof CellData) {
            CellData cell = (CellData) value;
            setCell(row, col, new CellData(cell.getValue(), cell instanceof TypedCell ? cell.getType() : cell.getStyleIndex()));
            return;
        }
        setCellValue(row, col, value);
    }

    public void putCell(int row, int col, Object value, int flags) {
        putCell(row, col, value);
    }

    public void setCellText(int row, int col, String text) {
        setCellValue(row, col, text);
    }

    public void setCellText(int row, int col, String text, int flags) {
        setCellValue(row, col, text);
    }

    public void setFormula(int row, int col, Formula formula, int flags) {
        setCellValue(row, col, formula);
    }

    /** Puts value into every cell of the range; returns the change that undoes it. */
    public Change setRangeValue(int startRow, int startCol, int endRow, int endCol, Object value, int flags) {
        TreeMap<Long, CellData> before = copyCells();
        for (int r = startRow; r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                setCellValue(r, c, value);
            }
        }
        // undo and redo put the range's cells back (MapChange.within): the formulas reading it compute again
        MapChange change = new MapChange(cells, before, copyCells());
        change.sheet = this;
        change.ranges = new Vector(java.util.Arrays.asList(new CellRange(startRow, startCol, endRow, endCol)));
        return change;
    }

    /** Callers pass the size of the block (rows, columns), not its last cell. */
    public Change setCellValues(int startRow, int startCol, int rows, int cols, Object value, int flags) {
        // With tracking on (the highlight dialog's option), each cell's change goes to the
        // workbook's change log, its slot kept in cell attribute 16249.
        boolean tracking = emo.sheet.layout.DoorLayoutUtil.isProtectedSheet(getWorkbook());
        Object[][] olds = new Object[tracking ? rows : 0][cols];
        for (int r = 0; r < olds.length; r++) {
            for (int c = 0; c < cols; c++) {
                olds[r][c] = getCellValue(startRow + r, startCol + c);
            }
        }
        Map<Long, Object> attributesBefore = new HashMap<>(cellAttributes);
        MapChange change = (MapChange) setRangeValue(startRow, startCol, startRow + rows - 1, startCol + cols - 1, value, flags);
        int recorded = 0;
        for (int r = 0; r < olds.length; r++) {
            for (int c = 0; c < cols; c++) {
                int slot = app.sheet.edit.RevisionTracker.recordCellEdit(getWorkbook(), new app.sheet.edit.model.RevisionRecord(
                        "\u4fee\u8ba2\u5355\u5143\u683c", getIndex(), olds[r][c], value, startRow + r, startCol + c, getWorkbook()));
                if (slot >= 0) {
                    setCellAttribute(startRow + r, startCol + c, 16249, slot);
                    recorded++;
                }
            }
        }
        return tracking ? tracked(change, attributesBefore, recorded) : change;
    }

    public CellStyle getStyle(int row, int col) {
        return getCellStyle(row, col);
    }

    public CellStyle getStyleAt(int row, int col) {
        return getCellStyle(row, col);
    }

    public int getStyleIndexAt(int row, int col) {
        return getStyleIndex(row, col);
    }

    public void setStyle(int row, int col, CellStyle style, int flags) {
        setCellStyle(row, col, style, flags);
    }

    public Change setStyle(int startRow, int startCol, int endRow, int endCol, CellStyle style, int flags) {
        TreeMap<Long, CellData> before = copyCells();
        applyStyle(startRow, startCol, endRow, endCol, style, flags);
        return new MapChange(cells, before, copyCells());
    }

    /** Applies a style (font attributes) to the ranges; returns the change that undoes it. */
    public Change applyFont(Vector ranges, CellStyle style, int size, int flags) {
        TreeMap<Long, CellData> before = copyCells();
        for (Object o : ranges == null ? new Vector() : ranges) {
            if (o instanceof CellRange) {
                CellRange r = (CellRange) o;
                applyStyle(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), style, flags);
            }
        }
        return new MapChange(cells, before, copyCells());
    }

    /** Puts the cells of the ranges back to the default style. */
    public Change clearFormats(Vector ranges, int flags) {
        TreeMap<Long, CellData> before = copyCells();
        for (Object o : ranges == null ? new Vector() : ranges) {
            if (o instanceof CellRange) {
                CellRange r = (CellRange) o;
                for (Map.Entry<Long, CellData> e : cellsIn(r).entrySet()) {
                    cells.put(e.getKey(), e.getValue().withStyleIndex(0));
                }
            }
        }
        fireChange(4L);
        return new MapChange(cells, before, copyCells());
    }

    /** The cells of a range, by position. */
    private Map<Long, CellData> cellsIn(CellRange r) {
        Map<Long, CellData> m = new TreeMap<>();
        for (int row = r.getStartRow(); row <= r.getEndRow(); row++) {
            m.putAll(cells.subMap(pos(row, r.getStartColumn()), true, pos(row, r.getEndColumn()), true));
        }
        return m;
    }

    public Change unmergeCells(int startRow, int startCol, int endRow, int endCol, boolean fire) {
        Vector before = new Vector(mergedRanges);
        removeMergedRegions(startRow, startCol, endRow, endCol);
        if (fire) {
            fireChange(16L);
        }
        return new ListChange(mergedRanges, before, new Vector(mergedRanges));
    }

    /** Hides or shows the rows of the ranges. */
    public Change setRowsHidden(Vector ranges, boolean hide, int flags) {
        Set<Integer> before = new TreeSet<>(hiddenRows);
        for (Object o : ranges == null ? new Vector() : ranges) {
            if (o instanceof CellRange) {
                for (int r = ((CellRange) o).getStartRow(); r <= ((CellRange) o).getEndRow(); r++) {
                    setRowHidden(r, hide);
                }
            }
        }
        return new SetChange(hiddenRows, before, new TreeSet<>(hiddenRows)).recalcRows(this);
    }

    public Change hideRows(Vector ranges, boolean hide) {
        return setRowsHidden(ranges, hide, 0);
    }

    public boolean isVisible(int row) {
        return !isRowHidden(row);
    }

    public void setVisible(boolean visible, int row) {
        setRowHidden(row, !visible);
    }

    /** Sets the height of the rows of the ranges (each range's height is its own row count). */
    public Change setRowSize(int startRow, int endRow, boolean custom, int height) {
        return setRowHeights(startRow, endRow, custom, height);
    }

    /**
     * Fits rows startRow..endRow to their text after an edit (the callers pass mode 5, not a
     * height): a row not sized by hand takes the height of its tallest cell (adjustRowHeights).
     */
    public Change adjustRows(int startRow, int endRow, boolean custom, int mode) {
        return adjustRowHeights(startRow, endRow);
    }

    public Change resizeWidth(Vector ranges, int width, boolean custom, int flags) {
        Map<Integer, Integer> before = new HashMap<>(columnWidths);
        for (Object o : ranges == null ? new Vector() : ranges) {
            if (o instanceof CellRange) {
                setColumnWidths(((CellRange) o).getStartColumn(), ((CellRange) o).getEndColumn(), custom, width);
            }
        }
        return new MapChange(columnWidths, before, new HashMap<>(columnWidths));
    }

    public Change resizeWidthAt(int col, int width, boolean custom, int flags) {
        Map<Integer, Integer> before = new HashMap<>(columnWidths);
        setColumnWidths(col, col, custom, width);
        return new MapChange(columnWidths, before, new HashMap<>(columnWidths));
    }

    public void setDefaultWidth(int width) {
        defaultColumnWidth = width;
    }

    public void setDefaultHeight(int height) {
        defaultRowHeight = height;
    }

    /** Deletes the ranges, as SheetTable.performFormat asks (mode as deleteCells, flags 4: record). */
    public Change shiftCells(Vector ranges, int mode, int flags) {
        return deleteCells(ranges, mode, false, flags);
    }

    /** Removes the cells of the ranges. */
    public Change removeRange(Vector ranges, boolean fire, int flags) {
        return clearRanges(ranges, 1);
    }

    public int getTopRow() {
        return cells.isEmpty() ? 0 : rowOf(cells.firstKey());
    }

    public int getLeftColumn() {
        int left = Integer.MAX_VALUE;
        for (long p : cells.keySet()) {
            left = Math.min(left, colOf(p));
        }
        return cells.isEmpty() ? 0 : left;
    }

    /** A change that puts a list back to the content it had before, and again after. */
    private static final class ListChange extends Change {
        private final List target;
        private final List before;
        private final List after;

        ListChange(List target, List before, List after) {
            this.target = target;
            this.before = before;
            this.after = after;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            target.clear();
            target.addAll(before);
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            target.clear();
            target.addAll(after);
            return true;
        }
    }

    /** A change that puts a set back to the content it had before, and again after. */
    private static final class SetChange extends Change {
        private final Set target;
        private final Set before;
        private final Set after;

        /** The sheet whose hidden rows target is: undo and redo compute again the formulas reading the rows they hide or show. */
        private PivotContainer rowsOf;

        SetChange(Set target, Set before, Set after) {
            this.target = target;
            this.before = before;
            this.after = after;
        }

        /** Computes again the formulas reading the rows hidden or shown (SUBTOTAL 101 to 111 leaves out hidden rows); gives this change. */
        @SuppressWarnings("unchecked")
        SetChange recalcRows(PivotContainer sheet) {
            rowsOf = sheet;
            TreeSet<Integer> rows = new TreeSet<>(before);
            rows.addAll(after);
            rows.removeIf(r -> before.contains(r) && after.contains(r));
            if (!rows.isEmpty() && sheet.getWorkbook() instanceof SheetTable) {
                app.sheet.recalc.RecalcEngine.recalcRange(sheet.getWorkbook(), sheet, rows.first(), 0, rows.last(), sheet.getLastColumnIn(rows.first(), rows.last()));
            }
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            target.clear();
            target.addAll(before);
            if (rowsOf != null) {
                recalcRows(rowsOf);
            }
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            target.clear();
            target.addAll(after);
            if (rowsOf != null) {
                recalcRows(rowsOf);
            }
            return true;
        }
    }

    /** Puts value into the rows x cols cells from (row, col); returns the change that undoes it. */
    public Change setCellContent(int row, int col, int rows, int cols, Object value, int flags) {
        RangeSnapshot change = new RangeSnapshot(row, col, rows, cols);
        for (int r = row; r < row + Math.max(1, rows); r++) {
            for (int c = col; c < col + Math.max(1, cols); c++) {
                setCellValue(r, c, value);
            }
        }
        return change.done();
    }

    public void setCellContent(int row, int col, Object value) {
        setCellValue(row, col, value);
    }

    public Change createCellChange(int row, int col, int rows, int cols, Object value, int flags) {
        return setCellContent(row, col, rows, cols, value, flags);
    }

    /**
     * A change for the rows x cols cells from (row, col) as they are now: undoing it later puts
     * them back, redoing puts back what they held when it was undone.
     */
    public Change snapshotRange(int row, int col, int rows, int cols) {
        return new RangeSnapshot(row, col, rows, cols);
    }

    /** Gives rows startRow..endRow their default height again. */
    public Change fitRows(int startRow, int endRow) {
        Map<Integer, Integer> before = new HashMap<>(rowHeights);
        for (int r = startRow; r <= endRow; r++) {
            rowHeights.remove(r);
        }
        fireChange(8L);
        return new MapChange(rowHeights, before, new HashMap<>(rowHeights));
    }

    /** Fits the heights of the rows to their content; gives the change that undoes it. */
    public Change adjustRowHeights(int startRow, int endRow) {
        Map<Integer, Integer> before = new HashMap<>(rowHeights);
        for (int r = startRow; r <= endRow; r++) {
            if (!isRowHeightCustom(r)) {
                rowHeights.put(r, Math.max(defaultRowHeight, emo.sheet.layout.RowHeightKit.getAutoRowHeight(this, r)));
            }
        }
        fireChange(8L);
        return new MapChange(rowHeights, before, new HashMap<>(rowHeights));
    }

    /** The content of a block of cells, kept to be put back by undo and redo. */
    private final class RangeSnapshot extends Change {
        private final int row;
        private final int col;
        private final int rows;
        private final int cols;
        private final Map<Long, CellData> before;
        private Map<Long, CellData> after;

        RangeSnapshot(int row, int col, int rows, int cols) {
            this.row = row;
            this.col = col;
            this.rows = Math.max(1, rows);
            this.cols = Math.max(1, cols);
            this.before = take();
        }

        private Map<Long, CellData> take() {
            Map<Long, CellData> m = new TreeMap<>();
            for (int r = row; r < row + rows; r++) {
                for (Map.Entry<Long, CellData> e : cells.subMap(pos(r, col), true, pos(r, col + cols - 1), true).entrySet()) {
                    m.put(e.getKey(), e.getValue().copy());
                }
            }
            return m;
        }

        private void put(Map<Long, CellData> m) {
            for (int r = row; r < row + rows; r++) {
                cells.subMap(pos(r, col), true, pos(r, col + cols - 1), true).clear();
            }
            for (Map.Entry<Long, CellData> e : m.entrySet()) {
                cells.put(e.getKey(), e.getValue().copy());
            }
            fireChange(2L);
        }

        /** Takes the content after the edit. */
        RangeSnapshot done() {
            after = take();
            return this;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            if (after == null) {
                after = take();
            }
            put(before);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            put(after);
            return true;
        }
    }

    // ---- merged ranges, cursor and selection ----

    public Vector getMergedRanges() {
        return mergedRanges;
    }

    public Vector getMergedRegions() {
        return mergedRanges;
    }

    public Vector getMergedAreas() {
        return mergedRanges;
    }

    public void setMergedRanges(Vector ranges) {
        mergedRanges = ranges == null ? new Vector() : ranges;
    }

    public CellRange getMergedRange(int row, int col) {
        for (Object o : mergedRanges) {
            if (o instanceof CellRange && ((CellRange) o).contains(row, col)) {
                return (CellRange) o;
            }
        }
        return null;
    }

    public CellRange getMergeRange(int row, int col) {
        return getMergedRange(row, col);
    }

    public boolean isMerged(int row, int col) {
        return getMergedRange(row, col) != null;
    }

    public boolean isMergedCell(int row, int col) {
        return isMerged(row, col);
    }

    /**
     * Merges the block of rows x cols cells at startRow, startCol (the order of the callers:
     * row, column, height, width, flags, fire); merged areas inside it are replaced. A block of
     * one cell only loses the merges it had.
     */
    public Change mergeCells(int startRow, int startCol, int rows, int cols, int flags, boolean fire) {
        int endRow = startRow + rows - 1;
        int endCol = startCol + cols - 1;
        Vector before = new Vector(mergedRanges);
        removeMergedRegions(startRow, startCol, endRow, endCol);
        if (rows > 1 || cols > 1) {
            mergedRanges.add(new CellRange(startRow, startCol, endRow, endCol));
        }
        fireChange(16L);
        return new ListChange(mergedRanges, before, new Vector(mergedRanges));
    }

    public Change removeMergedRegions(int startRow, int startCol, int endRow, int endCol) {
        Vector before = new Vector(mergedRanges);
        for (int i = mergedRanges.size() - 1; i >= 0; i--) {
            Object o = mergedRanges.get(i);
            if (o instanceof CellRange && ((CellRange) o).intersects(startRow, startCol, endRow, endCol)) {
                mergedRanges.remove(i);
            }
        }
        return new ListChange(mergedRanges, before, new Vector(mergedRanges));
    }

    public int getActiveRow() {
        return activeRow;
    }

    public int getActiveColumn() {
        return activeColumn;
    }

    public int getActiveCol() {
        return activeColumn;
    }

    public void setActiveCell(int row, int col) {
        activeRow = row;
        activeColumn = col;
    }

    public Vector getSelectedRanges() {
        return selectedRanges;
    }

    public Vector getSelection() {
        return selectedRanges;
    }

    public Vector getSelections() {
        return selectedRanges;
    }

    public Vector getSelectionRanges() {
        return selectedRanges;
    }

    public Vector getRanges() {
        return selectedRanges;
    }

    /** The cell ranges of a view's selection on this sheet; with none given, the sheet's selected ranges. */
    public Vector getRanges(Vector selection) {
        if (selection == null) {
            return selectedRanges;
        }
        Vector ranges = new Vector();
        for (Object o : selection) {
            if (o instanceof emo.doors.CellRange) {
                ranges.add(o);
            }
        }
        return ranges;
    }

    public Vector getCellRanges() {
        return selectedRanges;
    }

    public void setSelectedRanges(Vector ranges, boolean fire) {
        selectedRanges = ranges == null ? new Vector() : ranges;
        if (fire) {
            fireChange(32L);
        }
    }

    public void setSelections(Vector ranges, boolean fire) {
        setSelectedRanges(ranges, fire);
    }

    public void setSelection(Vector ranges, boolean fire) {
        setSelectedRanges(ranges, fire);
    }

    public void setSelection(Vector ranges) {
        setSelectedRanges(ranges, false);
    }

    public void setSelectionRanges(Vector ranges) {
        setSelectedRanges(ranges, false);
    }

    public void setCellRanges(Vector ranges) {
        setSelectedRanges(ranges, false);
    }

    public void setSelection(Vector ranges, int row, int col, boolean fire) {
        setActiveCell(row, col);
        setSelectedRanges(ranges, fire);
    }

    public void setRanges(Vector ranges) {
        setSelectedRanges(ranges, false);
    }

    // ---- protection and state ----

    public boolean isProtected() {
        return protectedSheet;
    }

    public void setProtected(boolean on) {
        protectedSheet = on;
    }

    public boolean protect(String password, int options) {
        this.password = password;
        this.protection = options;
        protectedSheet = true;
        return true;
    }

    public boolean checkPassword(String password) {
        return this.password == null || this.password.isEmpty() ? password == null || password.isEmpty()
                : this.password.equals(password);
    }

    public boolean unprotect(String password) {
        if (this.password != null && !this.password.isEmpty() && !this.password.equals(password)) {
            return false;
        }
        protectedSheet = false;
        return true;
    }

    public int getProtection() {
        return protection;
    }

    /** The protection settings of the sheet (its flags), or null when the sheet is not protected. */
    public Integer getProtectionSettings() {
        return protectedSheet ? Integer.valueOf(protection) : null;
    }

    public int getProtectionFlags() {
        return protection;
    }

    public int getProtectFlags() {
        return protection;
    }

    public int getProtectOptions() {
        return protection;
    }

    public int getProtectionOptions() {
        return protection;
    }

    public void setLocked(boolean locked) {
        protectedSheet = locked;
    }

    public void setChartSheet(boolean chart) {
        type = (byte) (chart ? 1 : 0);
    }

    public boolean isLocked() {
        return protectedSheet;
    }

    public boolean isReadOnly() {
        return protectedSheet || book != null && book.isReadOnly();
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isHiddenSheet() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    // ---- change notification ----

    /** Adds a listener; SheetListener listeners hear each change through sheetChanged. */
    public void addListener(Object l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(Object l) {
        listeners.remove(l);
    }

    public List<Object> getListeners() {
        return listeners;
    }

    /** Records a change of the given kind and tells the listeners. */
    public void fireChange(long kind) {
        changeFlags |= kind;
        for (Object l : new ArrayList<>(listeners)) {
            if (l instanceof java.beans.PropertyChangeListener) {
                ((java.beans.PropertyChangeListener) l).propertyChange(
                        new java.beans.PropertyChangeEvent(this, "change", null, kind));
            }
        }
    }

    public void fireChange(int kind) {
        fireChange((long) kind);
    }

    public void markChanged(long kind) {
        fireChange(kind);
    }

    public void markDirty(long kind) {
        changeFlags |= kind;
    }

    public void notifyChange(long kind) {
        fireChange(kind);
        // the view that shows the sheet paints the change (a table's style, header or total row)
        app.input.SheetView view = getActiveView();
        if (view != null) {
            view.repaint();
        }
    }

    public void addFlags(long flags) {
        changeFlags |= flags;
    }

    /** Keeps the index of a view area that shows this sheet. */
    public void addHandlerIndex(int index) {
        vvec(values, "HandlerIndexes").add(index);
    }

    public int getFlags() {
        return (int) changeFlags;
    }

    public void setFlags(long flags) {
        changeFlags = flags;
    }

    public void setChangeFlags(long flags) {
        changeFlags = flags;
    }

    public long getChangeFlags() {
        return changeFlags;
    }

    /** The sheet's autofilter: its filter source when that is a sheet filter. */
    public app.model.sheet.SheetFilter getAutoFilter() {
        return filterSource instanceof app.model.sheet.SheetFilter ? (app.model.sheet.SheetFilter) filterSource : null;
    }

    public void setAutoFilter(FilterSource f) {
        filterSource = f;
    }

    public FilterSource getFilterSource() {
        return filterSource;
    }

    public void setFilterSource(FilterSource f) {
        filterSource = f;
    }

    public Vector getHiddenRows() {
        return new Vector<>(hiddenRows);
    }

    public Vector getHiddenColumns() {
        return new Vector<>(hiddenColumns);
    }

    public void setHiddenRows(Vector rows) {
        hiddenRows.clear();
        for (Object o : rows) {
            hiddenRows.add(((Number) o).intValue());
        }
    }

    public void setHiddenColumns(Vector cols) {
        hiddenColumns.clear();
        for (Object o : cols) {
            hiddenColumns.add(((Number) o).intValue());
        }
    }

    public boolean isCellHidden(int row, int col) {
        return isRowHidden(row) || isColumnHidden(col);
    }

    public void detach() {
        listeners.clear();
    }

    @Override
    public String toString() {
        return name;
    }

    /** The pivot tables placed on this sheet, in the order they were added. */
    private final java.util.List<app.core.model.PivotItem> pivots = new java.util.ArrayList<>();

    public app.core.model.PivotItem[] getPivots() {
        return pivots.toArray(new app.core.model.PivotItem[0]);
    }

    public app.core.model.PivotItem[] getPivotTables() {
        return getPivots();
    }

    public void setCircular(boolean circular) {
        values.put(vkey("Circular"), circular);
    }

    public void setRelations(java.util.Vector relations) {
        values.put(vkey("Relations"), relations);
    }

    public app.core.model.PivotItem[] getViews() {
        Object v = vget(values, vkey("Views"));
        return v instanceof app.core.model.PivotItem[] ? (app.core.model.PivotItem[]) v : new app.core.model.PivotItem[0];
    }

    public app.core.model.PivotItem[] getPivotItems() {
        return getPivots();
    }

    /** The cells of the sheet that hold something, row by row. */
    public emo.ss1.iter.CellIterator cellIterator() {
        return new emo.ss1.iter.CellIterator(this);
    }

    public java.util.Vector getCondFormatRegions() {
        return vvec(values, vkey("CondFormatRegions"));
    }

    /** Gives the rows x columns cells from (row, col) the rules formatConditions, in place of the rules they had. */
    public void setCondFormats(int row, int col, int rows, int columns, app.doors.obj.FormatConditions formatConditions, boolean flag) {
        clearCondFormats(row, col, rows, columns);
        if (formatConditions != null) {
            getCondFormatRegions().add(new app.sheet.edit.Region(row, col, rows, columns, formatConditions));
        }
        fireChange(4L);
    }

    public void updateCondFormats() {
        values.put("updateCondFormats", new Object[] {});
    }

    public app.model.SelectDataSource getPivotArea() {
        Object v = vget(values, vkey("PivotArea"));
        return v instanceof app.model.SelectDataSource ? (app.model.SelectDataSource) v : null;
    }

    public boolean circleInvalid;

    public void setPivots(app.core.model.PivotItem[] pivotItems) {
        pivots.clear();
        if (pivotItems != null) {
            for (app.core.model.PivotItem p : pivotItems) {
                addPivot(p);
            }
        }
    }

    /** Adds the pivot table to the sheet's list when it isn't there yet. */
    public void addPivotItem(Object item) {
        if (item instanceof app.core.model.PivotItem) {
            addPivot((app.core.model.PivotItem) item);
        }
    }

    public void setGridModel(emo.sheet.GridModel gridModel) {
        values.put(vkey("GridModel"), gridModel);
    }

    public void addPivot(app.core.model.PivotItem pivotItem) {
        if (pivotItem != null && !pivots.contains(pivotItem)) {
            pivots.add(pivotItem);
        }
    }

    /** Takes the pivot table off the sheet's list. */
    public void removePivot(app.core.model.PivotItem pivotItem) {
        pivots.remove(pivotItem);
    }

    /** The pivot table shown on this sheet, or null. */
    public Object getPivotTable() {
        return vget(values, vkey("PivotTable"));
    }

    public java.util.Vector findRegionsByKey(String key) {
        return vvec(values, vkey("findRegionsByKey", key));
    }

    /** The invalid-data circles the sheet keeps (Circle Invalid Data): their cells, row and column. */
    public app.marks.ListHolder getInvalidCellMarks() {
        Object v = vget(values, vkey("InvalidCellMarks"));
        if (!(v instanceof app.marks.ListHolder)) {
            v = new app.marks.ListHolder();
            values.put(vkey("InvalidCellMarks"), v);
        }
        return (app.marks.ListHolder) v;
    }

    public int hintLocation;

    /** Gives the cells the rules formatConditions (setCondFormats). */
    public void setFormatConditions(int row, int col, int rows, int cols, app.doors.obj.FormatConditions formatConditions, boolean flag) {
        setCondFormats(row, col, rows, cols, formatConditions, flag);
    }

    public boolean isUnlocked(app.model.sheet.ProtectedRange protectedRange) {
        return vflag(values, vkey("Unlocked", protectedRange));
    }

    /** The first pivot table of the sheet, or null when it has none. */
    public app.core.model.PivotItem getPivot() {
        app.core.model.PivotItem[] pivots = getPivots();
        return pivots.length == 0 ? null : pivots[0];
    }

    public int cachedStartRow;

    public int cachedStartColumn;

    public int cachedEndRow;

    public int cachedEndColumn;

    public int scrollRow;

    public int scrollColumn;

    public int scrollRowOffset;

    public int scrollColumnOffset;

    /** Lays validation dataValidation over the rows x cols cells from (row, col); the paste records its undo and redo (FormatUndoAction). */
    public void addValidationWithUndo(int row, int col, int rows, int cols, app.sheet.edit.DataValidation dataValidation) {
        setValidation(row, col, rows, cols, dataValidation, false);
    }

    /** Lays validation dataValidation over the rows x cols cells from (row, col), as a paste of the cells carries it. */
    public void addValidation(int row, int col, int rows, int cols, app.sheet.edit.DataValidation dataValidation) {
        setValidation(row, col, rows, cols, dataValidation, false);
    }

    public void addConditionRegionsWithUndo(java.util.Vector regions) {
        addConditionRegions(regions);
    }

    /** Adds the rule regions (pasted cells' rules) to the sheet's. */
    public void addConditionRegions(java.util.Vector regions) {
        getCondFormatRegions().addAll(regions);
        fireChange(4L);
    }

    /** The sheet's data block (chart, shape and link records), owned by the sheet. */
    private emo.doors.CellData dataBlock;

    public emo.doors.CellData getCellData() {
        Object v = vget(values, vkey("CellData"));
        if (v instanceof emo.doors.CellData) {
            return (emo.doors.CellData) v;
        }
        if (dataBlock == null) {
            dataBlock = new emo.doors.CellData(getDocument(), id);
            dataBlock.setOwner(this);
        }
        return dataBlock;
    }

    /** The cells' attributes (id to value), by position: they move with their cells. */
    private final Map<Long, Object> cellAttributes = new HashMap<>();

    @SuppressWarnings("unchecked")
    public void setCellAttribute(int row, int col, int key, int value) {
        // a new map for each change: a shift's undo keeps the maps as they were
        Map<Integer, Integer> m = new HashMap<>((Map<Integer, Integer>) cellAttributes.getOrDefault(pos(row, col), new HashMap<>()));
        m.put(key, value);
        cellAttributes.put(pos(row, col), m);
    }

    /** The page setup of the sheet, made (A4 portrait at 100%) when first asked for. */
    public emo.file.print.PrintSettings getPrintSettings() {
        Object v = vget(values, vkey("PrintSettings"));
        if (!(v instanceof emo.file.print.PrintSettings)) {
            v = new emo.file.print.PrintSettings();
            values.put(vkey("PrintSettings"), v);
        }
        return (emo.file.print.PrintSettings) v;
    }

    /**
     * The numbered records of the sheet (a pivot table's handle, layout, fields and items; the
     * solver's model ...), by id from 1: addRecord, storeRecord and createHandle add one, the
     * setRecord and setSlot members set one slot, getRecord and getSlots read it, and the sheet's
     * data block hands them out as its sets (CellData.getSet).
     */
    private final java.util.TreeMap<Integer, Object[]> records = new java.util.TreeMap<>();

    private int newRecord(Object[] record) {
        int id = records.isEmpty() ? 1 : records.lastKey() + 1;
        records.put(id, record == null ? new Object[0] : record);
        return id;
    }

    /** Sets slot of record id (the record grows to hold it); nothing when there is no such record. */
    private void putRecordSlot(int id, int slot, Object value) {
        Object[] r = records.get(id);
        if (r == null || slot < 0) {
            return;
        }
        if (slot >= r.length) {
            r = java.util.Arrays.copyOf(r, slot + 1);
            records.put(id, r);
        }
        r[slot] = value;
    }

    public void setRecordInt(int recordId, int slot, int value) {
        values.put(vkey("RecordInt", recordId, slot), value);
        putRecordSlot(recordId, slot, value);
    }

    public java.util.Vector getValidationRanges() {
        return vvec(values, vkey("ValidationRanges"));
    }

    public void refreshCell(int row, int column, app.data.cell.CellRegion cellRegion) {
        values.put("refreshCell", new Object[] {row, column, cellRegion});
    }

    /** Puts a value (or a cell's data) into the cell. */
    public void setCell(int row, int column, Object cell) {
        if (cell instanceof CellData) {
            setCell(row, column, (CellData) cell);
        } else {
            setCellValue(row, column, cell);
        }
    }

    public b.core.model.CellHolder getCellHolder(int row, int col) {
        Object v = vget(values, vkey("CellHolder", row, col));
        return v instanceof b.core.model.CellHolder ? (b.core.model.CellHolder) v : null;
    }

    public app.style.CellStyle getCellFormat(int row, int col) {
        Object v = vget(values, vkey("CellFormat", row, col));
        // the format set on the cell (its style), when none was put under this name
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : getCellStyle(row, col);
    }

    /** The attribute key of the cell, -1 when it has none. */
    public int getCellAttribute(int row, int col, int key) {
        Object m = cellAttributes.get(pos(row, col));
        return m == null || ((Map) m).get(key) == null ? -1 : (Integer) ((Map) m).get(key);
    }

    public boolean isRightToLeft() {
        return vflag(values, vkey("RightToLeft"));
    }

    public app.model.sheet.RangeDirtyRegion[] getRegions() {
        int count = 0;
        for (String k : values.keySet()) {
            if (k.startsWith("Region:")) {
                count = Math.max(count, Integer.parseInt(k.substring(7)) + 1);
            }
        }
        app.model.sheet.RangeDirtyRegion[] regions = new app.model.sheet.RangeDirtyRegion[count];
        for (int i = 0; i < count; i++) {
            regions[i] = getRegion(i);
        }
        return regions;
    }

    /** The model of the sheet's shapes, made when first asked for. */
    public app.sheet.shape.model.SheetShapeModel getShapeModel() {
        Object v = vget(values, vkey("ShapeModel"));
        if (!(v instanceof app.sheet.shape.model.SheetShapeModel)) {
            v = new app.sheet.shape.model.SheetShapeModel(this);
            values.put(vkey("ShapeModel"), v);
        }
        return (app.sheet.shape.model.SheetShapeModel) v;
    }

    public void setCellData(int row, int column, Object cell) {
        values.put(vkey("CellData"), cell);
    }

    /** The sheet's conditional format regions (the list getCondFormatRegions gives). */
    public java.util.Vector getRegionList() {
        return getCondFormatRegions();
    }

    public void markRowHeader(int row, java.awt.Color color, int flags) {
        values.put("markRowHeader", new Object[] {row, color, flags});
    }

    public app.cell.comment.DocFlags getObjectContainer() {
        Object v = vget(values, vkey("ObjectContainer"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    /** The main control of the sheet's workbook. */
    public emo.system.AppContext getApplication() {
        Object v = vget(values, vkey("Application"));
        return v instanceof emo.system.AppContext ? (emo.system.AppContext) v
                : book == null ? null : book.getMainControl();
    }

    public java.awt.Color getGridColor() {
        Object v = vget(values, vkey("GridColor"));
        return v instanceof java.awt.Color ? (java.awt.Color) v : null;
    }

    public boolean isObjectMode() {
        return vflag(values, vkey("ObjectMode"));
    }

    public app.cell.comment.DocFlags getDrawing() {
        Object v = vget(values, vkey("Drawing"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public app.model.sheet.SheetModel getEngine() {
        Object v = vget(values, vkey("Engine"));
        // none set: the sheet is its own engine (its context is the book's main control)
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : this;
    }

    public java.util.Vector getDoors() {
        return vvec(values, vkey("Doors"));
    }

    public void setIndexAt(int row, int col, int index, int flags) {
        values.put(vkey("IndexAt", row, col), flags);
    }

    public boolean isRestricted() {
        return vflag(values, vkey("Restricted"));
    }

    /** The sheet's data table (getCellData), where its cell links are kept. */
    public emo.doors.CellData getStorage() {
        Object v = vget(values, vkey("Storage"));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : getCellData();
    }

    public app.cell.comment.CellCommentMediator getObjectManager() {
        Object v = vget(values, vkey("ObjectManager"));
        return v instanceof app.cell.comment.CellCommentMediator ? (app.cell.comment.CellCommentMediator) v : null;
    }

    public void setCellData(int row, int column, Object cell, int flags) {
        values.put(vkey("CellData"), cell);
    }

    /** The comment object of the cell (the sheet's drawing keeps which cells have one), or null. */
    public emo.interfaces.graphics.ISolidObject getComment(int row, int col) {
        return getCommentObject(row, col);
    }

    public app.drawing.control.FlagsArranger getDocFlags() {
        Object v = vget(values, vkey("DocFlags"));
        return v instanceof app.drawing.control.FlagsArranger ? (app.drawing.control.FlagsArranger) v
                : (app.drawing.control.FlagsArranger) drawingLayer();
    }

    public app.cell.comment.DocFlags getObjectLayer() {
        Object v = vget(values, vkey("ObjectLayer"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public app.model.sheet.Workbook getObjectPool() {
        Object v = vget(values, vkey("ObjectPool"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : null;
    }

    /** Puts a value into the cell (flags: the caller's). */
    public void setCell(int row, int column, Object cell, int flags) {
        setCell(row, column, cell);
    }

    public Object getAttribute(int group, int id) {
        return vget(values, vkey("Attribute", group, id));
    }

    public void setAutoFilter(Object autoFilter) {
        values.put(vkey("AutoFilter"), autoFilter);
    }

    public int getDefaultStyleKey() {
        return (int) vnum(values, vkey("DefaultStyleKey"));
    }

    public void setRecordValue(int recordId, int slot, Object value, int flags) {
        values.put(vkey("RecordValue", recordId, slot), value);
        putRecordSlot(recordId, slot, value);
    }

    public int getLastColumn(int startRow, int endRow) {
        return (int) vnum(values, vkey("LastColumn", startRow, endRow));
    }

    public void setMergedRanges(Object mergedRanges) {
        values.put(vkey("MergedRanges"), mergedRanges);
    }

    /** The row of the cell chart worked on: the active cell's. */
    public int getChartRow() {
        return activeRow;
    }

    public app.model.sheet.Workbook getContainer() {
        Object v = vget(values, vkey("Container"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : book; // the sheet's workbook
    }

    public emo.sheet.GridModel getGrid() {
        Object v = vget(values, vkey("Grid"));
        if (v instanceof emo.sheet.GridModel) return (emo.sheet.GridModel) v;
        // None set: a grid of the sheet's cells as they are now (for reading).
        emo.sheet.GridModel g = new emo.sheet.GridModel(this);
        for (java.util.Map.Entry<Long, CellData> e : cells.entrySet()) g.setCell(rowOf(e.getKey()), colOf(e.getKey()), e.getValue());
        return g;
    }

    public int getChartColumn() {
        return activeColumn;
    }

    /** The sheet's property: what setProperty put there, else what the book keeps for this sheet (setSheetProperty). */
    public Object getProperty(int id, int path) {
        Object v = vget(values, vkey("Property", id, path));
        if (v != null || !(book instanceof SheetBase)) {
            return v;
        }
        int[] kept = ((SheetBase) book).getSheetProperty(getSheetIndex(), id, path);
        return kept.length > 0 ? kept : null;
    }

    public emo.doors.CellData getSheetInfo() {
        Object v = vget(values, vkey("SheetInfo"));
        if (!(v instanceof emo.doors.CellData)) {
            values.put(vkey("SheetInfo"), v = new emo.doors.CellData()); // the sheet's info record, made on first use
        }
        return (emo.doors.CellData) v;
    }

    public emo.doors.DocumentModel getControl() {
        Object v = vget(values, vkey("Control"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : getDocument(); // the book's document
    }

    public emo.system.AppContext getContext() {
        Object v = vget(values, vkey("Context"));
        if (v instanceof emo.system.AppContext) {
            return (emo.system.AppContext) v;
        }
        return getDocument() == null ? null : getDocument().getApp(); // the book's main control
    }

    public emo.interfaces.graphics.ISolidObject getSolidObject(int objectId) {
        Object v = vget(values, vkey("SolidObject", objectId));
        return v instanceof emo.interfaces.graphics.ISolidObject ? (emo.interfaces.graphics.ISolidObject) v : null;
    }

    public Object[] getRecord(int recordId) {
        Object v = vget(values, vkey("Record", recordId));
        if (!(v instanceof Object[])) {
            v = records.get(recordId);
        }
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    /** A cell's style index; a row's (column -1) or a column's (row -1), -1 when it has none. */
    public int getStyleId(int row, int col) {
        return row < 0 ? getColumnStyle(col) : col < 0 ? getRowStyle(row) : getStyleIndex(row, col);
    }

    /** The shared formula a type 1 formula names by its index (getSharedFormulas). */
    public app.model.sheet.RangeDirtyRegion getRegionByRef(int regionIndex) {
        return getRegion(regionIndex);
    }

    public emo.doors.SheetContent getContent() {
        Object v = vget(values, vkey("Content"));
        return v instanceof emo.doors.SheetContent ? (emo.doors.SheetContent) v : null;
    }

    public int getLineIndex(int line) {
        return (int) vnum(values, vkey("LineIndex", line));
    }

    public int getCellStyleId(int row, int col) {
        return (int) vnum(values, vkey("CellStyleId", row, col));
    }

    /** The cell's own style index (not its row's or column's), -1 for none (the sort engine reads it). */
    public int getStoredCellStyle(int row, int col) {
        CellData c = cells.get(pos(row, col));
        return c != null && c.getStyleIndex() != 0 ? c.getStyleIndex() : -1;
    }

    /** The shared formulas of the sheet: its formula regions, by the index a shared formula holds. */
    public app.model.sheet.RangeDirtyRegion[] getSharedFormulas() {
        return getRegions();
    }

    public app.persist.CellStore getCellStore() {
        Object v = vget(values, vkey("CellStore"));
        return v instanceof app.persist.CellStore ? (app.persist.CellStore) v : null;
    }

    /** A row's style (its index in the book's style table; -1 for none), as the paste code reads it. */
    public int getRowStyleKey(int row) {
        return getRowStyle(row);
    }

    public int getColumnStyleKey(int col) {
        return getColumnStyle(col);
    }

    public emo.doors.CellData getAttributes() {
        Object v = vget(values, vkey("Attributes"));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public boolean isFixedSize() {
        return vflag(values, vkey("FixedSize"));
    }

    public int getHeaderModel() {
        return (int) vnum(values, vkey("HeaderModel"));
    }

    public void setLinkName(Object linkName) {
        values.put(vkey("LinkName"), linkName);
    }

    public void setLinkLocation(Object linkLocation) {
        values.put(vkey("LinkLocation"), linkLocation);
    }

    public int getTabColorIndex() {
        return (int) vnum(values, vkey("TabColorIndex"));
    }

    public boolean isEmbedded() {
        return vflag(values, vkey("Embedded"));
    }

    public app.cell.comment.DocFlags getDrawingModel() {
        Object v = vget(values, vkey("DrawingModel"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public java.util.Vector getColumnBreaks() {
        return (java.util.Vector) vget(values, vkey("ColumnBreaks"));
    }

    public java.util.Vector getRowBreaks() {
        return (java.util.Vector) vget(values, vkey("RowBreaks"));
    }

    /** A worksheet holds rows of cells (DoorLayoutUtil treats a sheet that holds none as protected). */
    public boolean supportsRowDoors() {
        return isWorksheet() || vflag(values, vkey("supportsRowDoors"));
    }

    /** The style index the cell shows: its own, else its row's or column's, else the sheet's. */
    public int getEffectiveStyleIndex(int row, int col) {
        return getStyleIndex(row, col);
    }

    public app.model.sheet.StyleTable getStyleTable() {
        Object v = vget(values, vkey("StyleTable"));
        return v instanceof app.model.sheet.StyleTable ? (app.model.sheet.StyleTable) v : getWorkbook() == null ? null : getWorkbook().getStyleTable();
    }

    /** The document the sheet belongs to (its frame), unless another was set. */
    public emo.doors.DocumentModel getFrame() {
        Object v = vget(values, vkey("Frame"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : getDocument();
    }

    public void setRowHeaderColor(int row, java.awt.Color color) {
        values.put(vkey("RowHeaderColor", row), color);
    }

    /** The cells of the sheet that hold something, row by row. */
    public emo.ss1.iter.CellIterator cellIterator(int startRow, int startCol, int endRow, int endCol) {
        return new emo.ss1.iter.CellIterator(this, startRow, startCol, endRow, endCol);
    }

    public void setPivotArea(int recordId, int slot, emo.doors.CellRange cellRange, int flags) {
        values.put(vkey("PivotArea"), cellRange);
    }

    public void setRecordBoolean(int recordId, int slot, boolean value) {
        values.put(vkey("RecordBoolean", recordId, slot), value);
        putRecordSlot(recordId, slot, value);
    }

    public int addRecord(Object[] objects) {
        return newRecord(objects);
    }

    public void removeRecord(int recordId) {
        values.put("removeRecord", new Object[] {recordId});
        records.remove(recordId);
    }

    /** The doors: the sheet's merged ranges. */
    public java.util.Vector getDoorList() {
        return mergedRanges;
    }

    public app.calc.cell.FormulaCell[] getDefinedNames() {
        Object v = vget(values, vkey("DefinedNames"));
        return v instanceof app.calc.cell.FormulaCell[] ? (app.calc.cell.FormulaCell[]) v : new app.calc.cell.FormulaCell[0];
    }

    /** The cell's style, which carries its lock (as getCellProtection). */
    public app.style.CellStyle getCellAttr(int row, int col) {
        return getStyleAt(row, col);
    }

    /** The cells' hyperlinks (setHyperlink), by position: they move with their cells. */
    private final Map<Long, Object> hyperlinks = new HashMap<>();

    public app.ss.util.mark.LineBreakMark getHyperlink(int row, int col) {
        Object v = hyperlinks.get(pos(row, col));
        return v instanceof app.ss.util.mark.LineBreakMark ? (app.ss.util.mark.LineBreakMark) v : null;
    }

    public java.util.Vector getValidations() {
        return vvec(values, vkey("Validations"));
    }

    public app.model.table.TableValueManager getValueManager() {
        Object v = vget(values, vkey("ValueManager"));
        if (!(v instanceof app.model.table.TableValueManager)) {
            v = new app.model.table.TableValueManager();
            values.put(vkey("ValueManager"), v);
        }
        return (app.model.table.TableValueManager) v;
    }

    public int getCursorColumn() {
        // the cursor is the active cell unless one was stored
        return values.containsKey(vkey("CursorColumn")) ? (int) vnum(values, vkey("CursorColumn")) : activeColumn;
    }

    public int getCursorRow() {
        return values.containsKey(vkey("CursorRow")) ? (int) vnum(values, vkey("CursorRow")) : activeRow;
    }

    public boolean isEditingEmbedded() {
        // a chart sheet's chart is the embedded item its chart commands edit (Workbook.getClipItem)
        return vflag(values, vkey("EditingEmbedded")) || isChartSheet();
    }

    public boolean isAutoHeight(int row) {
        return vflag(values, vkey("AutoHeight", row));
    }

    public boolean supportsColumnDoors() {
        return vflag(values, vkey("supportsColumnDoors"));
    }

    public app.model.sheet.Workbook getView() {
        Object v = vget(values, vkey("View"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : getWorkbook();
    }

    public b.a2.editor.cell.SheetEditor getEditor() {
        Object v = vget(values, vkey("Editor"));
        if (!(v instanceof b.a2.editor.cell.SheetEditor)) {
            // Each sheet has its one in-cell editor, made when first asked for
            v = new b.a2.editor.cell.SheetEditor();
            values.put(vkey("Editor"), v);
        }
        return (b.a2.editor.cell.SheetEditor) v;
    }

    /** The content (value) of a cell, or null for an empty cell. */
    public Object getCellContent(int row, int col) {
        return getCellValue(row, col);
    }

    /** Tells of a change to the sheet; 536870912: its print area changed in page break preview, whose pages are worked out again. */
    public void fireEvent(long event) {
        values.put("fireEvent", new Object[] {event});
        if (event == 536870912L) {
            updatePageBreaks(false);
        }
    }

    public app.model.sheet.Workbook getOwnerDocument() {
        Object v = vget(values, vkey("OwnerDocument"));
        // none set: the workbook that holds the sheet
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : getWorkbook();
    }

    public Change putFormula(int row, int col, int rows, int cols, app.model.sheet.Formula formula, int flags) {
        Map<String, Object> before = new HashMap<>(values);
        values.put(vkey("Formula", row, col, rows, cols, flags), formula);
        return new MapChange(values, before, new HashMap<>(values));
    }

    public app.doors.obj.FilterCriteria getFilterCriteria() {
        Object v = vget(values, vkey("FilterCriteria"));
        return v instanceof app.doors.obj.FilterCriteria ? (app.doors.obj.FilterCriteria) v : null;
    }

    public emo.doors.RecordStore getRecordStore() {
        Object v = vget(values, vkey("RecordStore"));
        if (!(v instanceof emo.doors.RecordStore)) {
            v = new emo.doors.RecordStore();
            values.put(vkey("RecordStore"), v);
        }
        return (emo.doors.RecordStore) v;
    }

    public void setRowColor(int row, java.awt.Color color) {
        values.put(vkey("RowColor", row), color);
    }

    public java.awt.Color getRowHeaderColor(int row) {
        Object v = vget(values, vkey("RowHeaderColor", row));
        // unset: the plain header colour, black (what RevisionTracker puts back)
        return v instanceof java.awt.Color ? (java.awt.Color) v : java.awt.Color.black;
    }

    public java.awt.Color getColumnHeaderColor(int col) {
        Object v = vget(values, vkey("ColumnHeaderColor", col));
        // unset: the plain header colour, black (what RevisionTracker puts back)
        return v instanceof java.awt.Color ? (java.awt.Color) v : java.awt.Color.black;
    }

    public void setColumnHeaderColor(int col, java.awt.Color color) {
        values.put(vkey("ColumnHeaderColor", col), color);
    }

    public int getRowSize(int row) {
        return (int) vnum(values, vkey("RowSize", row));
    }

    public int getAttribute(int group, int id, int sub) {
        return (int) vnum(values, vkey("Attribute", group, id, sub));
    }

    public int getSelectionMode() {
        return (int) vnum(values, vkey("SelectionMode"));
    }

    public float getColumnZoom() {
        // the factor on the column widths: 1 unless set
        Object v = vget(values, vkey("ColumnZoom"));
        return v instanceof Number ? ((Number) v).floatValue() : 1f;
    }

    private final app.model.sheet.SheetShapes shapes = new app.model.sheet.SheetShapes();

    /** The shapes of the sheet. */
    public app.model.sheet.SheetShapes getShapes() {
        return shapes;
    }

    public Object parseValue(String text, int row, int col) {
        return emo.sheet.layout.CriteriaHelper.parseValue(text);
    }

    public emo.interfaces.graphics.ISolidObject getObjectAt(int row, int column) {
        Object v = vget(values, vkey("ObjectAt", row, column));
        return v instanceof emo.interfaces.graphics.ISolidObject ? (emo.interfaces.graphics.ISolidObject) v : null;
    }

    /** The style index cell (row, col) holds itself, -1 when it has no cell. */
    public int getOwnStyleIndex(int row, int col) {
        CellData c = cells.get(pos(row, col));
        return c == null ? -1 : c.getStyleIndex();
    }

    /** Gives cell (row, col) the style index style as its own (flags: the update flags). */
    public void setOwnStyleIndex(int row, int col, int style, int flags) {
        setStyleIndex(row, col, row, col, style);
    }

    public void fireSheetChanged(long sheet) {
        values.put("fireSheetChanged", new Object[] {sheet});
    }

    public app.model.sheet.SheetModel getSheet() {
        Object v = vget(values, vkey("Sheet"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : this;
    }

    public app.cell.comment.DocFlags getObjectStore() {
        Object v = vget(values, vkey("ObjectStore"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public app.cell.comment.DocFlags getLayer() {
        Object v = vget(values, vkey("Layer"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public boolean isReadOnlyView() {
        return vflag(values, vkey("ReadOnlyView"));
    }

    public app.datasource.CellFilters getCellFilters() {
        Object v = vget(values, vkey("CellFilters"));
        return v instanceof app.datasource.CellFilters ? (app.datasource.CellFilters) v : null;
    }

    public void setLinkFile(java.io.File linkFile) {
        values.put(vkey("LinkFile"), linkFile);
    }

    public void setTabColorIndex(int tabColorIndex) {
        values.put(vkey("TabColorIndex"), tabColorIndex);
    }

    public boolean isDefaultGridColor() {
        return vflag(values, vkey("DefaultGridColor"));
    }

    public void setDefaultGridColor(boolean defaultGridColor) {
        values.put(vkey("DefaultGridColor"), defaultGridColor);
    }

    public void setAttribute(int row, int col, int key, int value) {
        values.put(vkey("Attribute", row, col), value);
    }

    public int getDocumentIndex() {
        return (int) vnum(values, vkey("DocumentIndex"));
    }

    public emo.ebeans.EButton getController() {
        Object v = vget(values, vkey("Controller"));
        return v instanceof emo.ebeans.EButton ? (emo.ebeans.EButton) v : null;
    }

    /** The value held in the cell (what rules and lookups compare), or null. */
    public Object getRawValue(int row, int col) {
        return getCellValue(row, col);
    }

    public int getLastCol() {
        return (int) vnum(values, vkey("LastCol"));
    }

    public boolean isObjectOnly() {
        return vflag(values, vkey("ObjectOnly"));
    }

    /** The last column of row rowIndex that holds a cell, or -1. */
    public int getLastCellColumn(int rowIndex) {
        java.util.SortedMap<Long, CellData> row = cells.subMap(pos(rowIndex, 0), pos(rowIndex + 1, 0));
        return row.isEmpty() ? -1 : colOf(row.lastKey());
    }

    public int getAltLineIndex(int line) {
        return (int) vnum(values, vkey("AltLineIndex", line));
    }

    public boolean isRowFree(int row) {
        return vflag(values, vkey("RowFree", row));
    }

    public emo.doors.DataTable getDataTable() {
        Object v = vget(values, vkey("DataTable"));
        return v instanceof emo.doors.DataTable ? (emo.doors.DataTable) v : null;
    }

    public app.book.data.ClipItemHolder getClipHolder() {
        Object v = isChartSheet() && book != null ? book.getChartSheetHolder(id) : vget(values, vkey("ClipHolder"));
        return v instanceof app.book.data.ClipItemHolder ? (app.book.data.ClipItemHolder) v : null;
    }

    public void setRowMarkColor(int row, java.awt.Color color) {
        values.put(vkey("RowMarkColor", row), color);
    }

    public app.style.CellStyle getOwnStyle(int row, int col) {
        Object v = vget(values, vkey("OwnStyle", row, col));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    public void setChanged(long changed) {
        values.put(vkey("Changed"), changed);
    }

    public Object getStyleSource() {
        return vget(values, vkey("StyleSource"));
    }

    public Object getViewer() {
        return vget(values, vkey("Viewer"));
    }

    public void addChangeFlag(long flag) {
        vvec(values, "ChangeFlag").add(flag);
    }

    public int getFirstColumn(int pane) {
        return (int) vnum(values, vkey("FirstColumn", pane));
    }

    public java.util.Vector getConditionRegions() {
        return vvec(values, vkey("CondFormatRegions"));
    }

    /** Replaces the sheet's conditional format regions (setCondFormatRegions). */
    public void setRegionList(java.util.Vector regionList) {
        setCondFormatRegions(regionList);
    }

    /** The cells of the row to its last used column (as getRowLength). */
    public int getColCount(int row) {
        return getRowLength(row);
    }

    public void setValidationRanges(java.util.Vector validationRanges) {
        values.put(vkey("ValidationRanges"), validationRanges);
    }

    public void addChangeFlags(long flags) {
        vvec(values, "ChangeFlags").add(flags);
    }

    public boolean isFlagged() {
        return vflag(values, vkey("Flagged"));
    }

    /** The cells of the sheet that hold something, row by row. */
    public emo.ss1.iter.CellIterator cellIterator(int startRow, int startCol, int endRow, int endCol, boolean flag) {
        return new emo.ss1.iter.CellIterator(this, startRow, startCol, Math.min(endRow, getLastRow()), Math.min(endCol, getLastColumn()));
    }

    /** The width of all the columns of the sheet. */
    public int getTotalWidth() {
        int total = 0;
        for (int c = 0; c < MAX_COLUMNS; c++) {
            total += getColumnWidth(c);
        }
        return total;
    }

    public app.sheet.object.model.IObjectModelForUtil getObjectModel() {
        Object v = vget(values, vkey("ObjectModel"));
        return v instanceof app.sheet.object.model.IObjectModelForUtil ? (app.sheet.object.model.IObjectModelForUtil) v : null;
    }

    private final app.sheet.ui.view.ViewOptions viewOptions = new app.sheet.ui.view.ViewOptions();

    public app.sheet.ui.view.ViewOptions getViewOptions() {
        return viewOptions;
    }

    public app.editor.core.StyleUtils getData() {
        Object v = vget(values, vkey("Data"));
        return v instanceof app.editor.core.StyleUtils ? (app.editor.core.StyleUtils) v : null;
    }

    public app.style.CellStyle getCellStyle(int row, int col, int mask) {
        Object v = vget(values, vkey("CellStyle", row, col, mask));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    public app.model.sheet.Workbook getBookModel() {
        Object v = vget(values, vkey("BookModel"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : book;
    }

    public void markModified(long flags) {
        values.put("markModified", new Object[] {flags});
    }

    public boolean isShowFormulas() {
        // the window's option, which Ctrl+` (KeyDispatcher 704) switches
        return vflag(values, vkey("ShowFormulas")) || getWorkbook() != null && getWorkbook().getAppContext() != null && getWorkbook().getAppContext().getWindowOptions().isShowFormulas();
    }

    /** The cell at the row and column, or null when it holds nothing. */
    public emo.doors.CellData getCellAt(int row, int col) {
        Object v = vget(values, vkey("CellAt", row, col));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : cells.get(pos(row, col));
    }

    public int getCurrentRow() {
        return (int) vnum(values, vkey("CurrentRow"));
    }

    public int getCurrentColumn() {
        return (int) vnum(values, vkey("CurrentColumn"));
    }

    /** The book whose number formats the sheet's values are shown with. */
    public Workbook getNumberFormats() {
        return getWorkbook();
    }

    public app.velriNex.CellLinkManager getCellLinkManager() {
        Object v = vget(values, vkey("CellLinkManager"));
        return v instanceof app.velriNex.CellLinkManager ? (app.velriNex.CellLinkManager) v : null;
    }

    public float getRightEdge() {
        return (float) vnum(values, vkey("RightEdge"));
    }

    private int editType;

    /** The kind of the last edit made in the sheet's cells (0 none). */
    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    /** The binder of the sheet's object values (made on first use). */
    public app.model.object.BindingManager getBindingManager() {
        Object v = vget(values, vkey("BindingManager"));
        if (!(v instanceof app.model.object.BindingManager)) {
            v = new app.model.object.BindingManager();
            values.put(vkey("BindingManager"), v);
        }
        return (app.model.object.BindingManager) v;
    }

    public emo.doors.CellRange getDoorAt(int row, int col) {
        Object v = vget(values, vkey("DoorAt", row, col));
        return v instanceof emo.doors.CellRange ? (emo.doors.CellRange) v : null;
    }

    public int getColWidth(int col) {
        return (int) vnum(values, vkey("ColWidth", col));
    }

    public int getSheetKey() {
        return (int) vnum(values, vkey("SheetKey"));
    }

    public app.model.sheet.Workbook getRowGroups() {
        Object v = vget(values, vkey("RowGroups"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : null;
    }

    public app.model.sheet.Workbook getColumnGroups() {
        Object v = vget(values, vkey("ColumnGroups"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : null;
    }

    public void setValidations(java.util.Vector validations) {
        values.put(vkey("Validations"), validations);
    }

    /** The sheet's border list (kept in the value store, made empty on first use). */
    public java.util.Vector getBorderList() {
        return vvec(values, vkey("BorderList"));
    }

    /** The title of the sheet: its name. */
    public String getTitle() {
        return getName();
    }

    public boolean isPivotView() {
        return vflag(values, vkey("PivotView"));
    }

    public boolean isObjectSheet() {
        return vflag(values, vkey("ObjectSheet"));
    }

    public app.model.sheet.Workbook getParent() {
        Object v = vget(values, vkey("Parent"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : book;
    }

    public void setRuleCache(Object ruleCache) {
        values.put(vkey("RuleCache"), ruleCache);
    }

    public int getCellId(int row, int col) {
        return (int) vnum(values, vkey("CellId", row, col));
    }

    /** Puts the cursor (the active cell) on (row, column). */
    public void setCursor(int row, int column) {
        setActiveCell(row, column);
    }

    public app.cell.comment.DocFlags getPrintAreaInfo() {
        Object v = vget(values, vkey("PrintAreaInfo"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public app.cell.comment.DocFlags getObjectControl() {
        Object v = vget(values, vkey("ObjectControl"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public void setPendingRange(Object pendingRange) {
        values.put(vkey("PendingRange"), pendingRange);
    }

    public void setCurrentCriteria(Object currentCriteria) {
        values.put(vkey("CurrentCriteria"), currentCriteria);
    }

    public boolean useAltMessages() {
        return vflag(values, vkey("useAltMessages"));
    }

    public int getIndexAt(int row, int col) {
        return (int) vnum(values, vkey("IndexAt", row, col));
    }

    /** The sheet's drawing layer (objects, comments, their anchors): one layer, handed out under the getters of DocFlags. */
    private app.cell.comment.DocFlags drawingLayer;

    private app.cell.comment.DocFlags drawingLayer() {
        if (drawingLayer == null) {
            // one layer with the arranging of its objects (getDocFlags gives it as FlagsArranger)
            drawingLayer = new app.drawing.control.FlagsArranger(this);
        }
        return drawingLayer;
    }

    public app.cell.comment.DocFlags getObjectsHolder() {
        Object v = vget(values, vkey("ObjectsHolder"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    /** The cells of the sheet that hold something, row by row. */
    public emo.ss1.iter.CellIterator iterateAll() {
        return new emo.ss1.iter.CellIterator(this);
    }

    public boolean isAutoHeightDisabled() {
        return vflag(values, vkey("AutoHeightDisabled"));
    }

    public int getMaxUsedColumn() {
        return (int) vnum(values, vkey("MaxUsedColumn"));
    }

    public emo.doors.DocModel getDocModel() {
        Object v = vget(values, vkey("DocModel"));
        return v instanceof emo.doors.DocModel ? (emo.doors.DocModel) v : null;
    }

    public int getLastRowInColumns(int startCol, int endCol) {
        return (int) vnum(values, vkey("LastRowInColumns", startCol, endCol));
    }

    public int getTotalRowHeight() {
        return (int) vnum(values, vkey("TotalRowHeight"));
    }

    public int getResolvedStyleIndex(int row, int col) {
        return (int) vnum(values, vkey("ResolvedStyleIndex", row, col));
    }

    public Object[] getCacheEntry(int cacheIndex) {
        Object v = vget(values, vkey("CacheEntry", cacheIndex));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void addTable(app.shape.SheetTableView sheetTableView) {
        vvec(values, "Table").add(sheetTableView);
    }

    /** The sheet's render map (app.sheet.render.map.Map, with its filter panel); made when first asked for. */
    public java.util.Map getRenderer() {
        Object v = vget(values, vkey("Renderer"));
        if (!(v instanceof java.util.Map)) {
            v = new app.sheet.render.map.Map();
            values.put(vkey("Renderer"), v);
        }
        return (java.util.Map) v;
    }

    public void clearCells(int startRow, int startCol, int endRow, int endCol, boolean flag) {
        values.put("clearCells", new Object[] {startRow, startCol, endRow, endCol, flag});
    }

    /** Puts the cells of a range back to the default style; returns the change that undoes it. */
    public Change clearFormat(int startRow, int startCol, int endRow, int endCol, int flags) {
        TreeMap<Long, CellData> before = copyCells();
        for (Map.Entry<Long, CellData> e : cells.entrySet()) {
            int row = rowOf(e.getKey()), col = colOf(e.getKey());
            if (row >= startRow && row <= endRow && col >= startCol && col <= endCol) {
                e.setValue(e.getValue().withStyleIndex(0));
            }
        }
        fireChange(4L);
        return new MapChange(cells, before, copyCells());
    }

    public void setProperty(int id, int path, Object value) {
        values.put(vkey("Property", id, path), value);
    }

    public Object getAdvancedFilter() {
        return vget(values, vkey("AdvancedFilter"));
    }

    public void setAdvancedFilter(Object advancedFilter) {
        values.put(vkey("AdvancedFilter"), advancedFilter);
    }

    /** The style that formats the value of the cell (row, column); mask: the attribute mask. */
    public CellStyle getFormatStyle(int row, int column, int mask) {
        return getCellStyle(row, column);
    }

    /** Whether the sheet shows its grid lines: yes until they are hidden. */
    public boolean isGridVisible() {
        return !Boolean.FALSE.equals(values.get(vkey("GridVisible")));
    }

    public void setGridVisible(boolean visible) {
        values.put(vkey("GridVisible"), visible);
    }

    /** The record of a row of the sheet (its height), or null outside the sheet. */
    public Object getRow(int row) {
        return row >= 0 && row <= 1048575 ? Integer.valueOf(getRowHeight(row)) : null;
    }

    /** The record of a column of the sheet (its width), or null outside the sheet. */
    public Object getColumn(int row) {
        return row >= 0 && row <= 16383 ? Integer.valueOf(getColumnWidth(row)) : null;
    }

    /** The sheet's attribute store: its array formula ranges (kind 213, DoorCache's doors). */
    private final emo.doors.AttributeStore attributeStore = new emo.doors.AttributeStore();

    public emo.doors.AttributeStore getAttributeStore() {
        return attributeStore;
    }

    public int getSheetStyle() {
        return (int) vnum(values, vkey("SheetStyle"));
    }

    public boolean isCustomRowHeight(int row) {
        return isRowHeightCustom(row);
    }

    /** The style of cell (row, col). */
    public CellStyle getCellFormatData(int row, int col) {
        return app.sheet.feature.style.StyleLookup.getStyle(this, row, col);
    }

    public void setModifiedFlag(long modifiedFlag) {
        values.put(vkey("ModifiedFlag"), modifiedFlag);
    }

    /** The scale the sheet is drawn at: its zoom (100 = 1.0) unless one was kept for the level. */
    public float getZoomScale(int level) {
        Object v = vget(values, vkey("ZoomScale", level));
        return v instanceof Number ? ((Number) v).floatValue() : zoom / 100f;
    }

    public java.util.Vector getRangeList() {
        return vvec(values, vkey("RangeList"));
    }

    public emo.interfaces.graphics.ISolidObject getObjectById(int objectId) {
        Object v = vget(values, vkey("ObjectById", objectId));
        return v instanceof emo.interfaces.graphics.ISolidObject ? (emo.interfaces.graphics.ISolidObject) v : null;
    }

    public void refreshColumns(int startCol, int endCol) {
        values.put("refreshColumns", new Object[] {startCol, endCol});
    }

    public void setFilterSource(Object filterSource) {
        values.put(vkey("FilterSource"), filterSource);
    }

    /** Removes attribute key of the cell at row, col; a comment (32709) leaves the drawing layer's comment cells. */
    public void removeCellAttribute(int row, int col, int key, int flags) {
        Object held = cellAttributes.get(pos(row, col));
        if (held instanceof Map && ((Map) held).containsKey(key)) {
            // a new map for each change: a shift's undo keeps the maps as they were
            Map<Object, Object> m = new HashMap<>((Map<?, ?>) held);
            m.remove(key);
            cellAttributes.put(pos(row, col), m);
        }
        if (key == 32709) {
            getObjectContainer().removeComment(row, col);
        } else if (getCell(row, col) != null) {
            getCell(row, col).setAttribute(key, 0, -1);
        }
    }

    public int getColumnSize(int col) {
        return (int) vnum(values, vkey("ColumnSize", col));
    }

    public app.style.CellStyle getStyle(int row, int col, int mask) {
        Object v = vget(values, vkey("Style", row, col, mask));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    /** Fits the heights of rows startRow to endRow to their content (with flags); gives the undo change. */
    public Change adjustRowHeights(int startRow, int endRow, int flags) {
        values.put("adjustRowHeights", new Object[] {startRow, endRow, flags});
        return adjustRowHeights(startRow, endRow);
    }

    public int storeRecord(Object record) {
        return newRecord(record instanceof Object[] ? (Object[]) record : new Object[] {record});
    }

    public int getRecordValue(int recordId, int slot) {
        Object[] r = records.get(recordId);
        if (r != null && slot >= 0 && slot < r.length) {
            return r[slot] instanceof Number ? ((Number) r[slot]).intValue() : 0;
        }
        return (int) vnum(values, vkey("RecordValue", recordId, slot));
    }

    public void releaseRecord(int stateId) {
        values.put("releaseRecord", new Object[] {stateId});
    }

    public void setCellValue(int row, int col, int value) {
        setCellValue(row, col, (Object) value);
    }

    public int getUsedColumnCount(int row) {
        return (int) vnum(values, vkey("UsedColumnCount", row));
    }

    public emo.doors.CellData findCell(int row, int col) {
        Object v = vget(values, vkey("findCell", row, col));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public int nextCellColumn(int row, int col) {
        return (int) vnum(values, vkey("nextCellColumn", row, col));
    }

    public int previousCellColumn(int row, int col) {
        return (int) vnum(values, vkey("previousCellColumn", row, col));
    }

    public int getDefaultStyleIndex() {
        return (int) vnum(values, vkey("DefaultStyleIndex"));
    }

    public int getRowZoom() {
        return (int) vnum(values, vkey("RowZoom"));
    }

    public float getTotalHeight() {
        return (float) vnum(values, vkey("TotalHeight"));
    }

    /** The workbook that holds the sheet. */
    public app.model.sheet.Workbook getHost() {
        Object v = vget(values, vkey("Host"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : getWorkbook();
    }

    public boolean isHeaderShown(int row) {
        return vflag(values, vkey("HeaderShown", row));
    }

    public void setAttr(int row, int col, int key, int value) {
        values.put(vkey("Attr", row, col, key), value);
    }

    public int getFormatId() {
        return (int) vnum(values, vkey("FormatId"));
    }

    public void setFormatId(int formatId) {
        values.put(vkey("FormatId"), formatId);
    }

    public Change setValue(int row, int col, int rows, int cols, Object value) {
        TreeMap<Long, CellData> before = copyCells();
        for (int r = row; r < row + Math.max(rows, 1); r++) {
            for (int c = col; c < col + Math.max(cols, 1); c++) {
                setCellValue(r, c, value);
            }
        }
        return new MapChange(cells, before, copyCells());
    }

    public int getFormulaContext() {
        return (int) vnum(values, vkey("FormulaContext"));
    }

    public void setRepaintPending(boolean repaintPending) {
        values.put(vkey("RepaintPending"), repaintPending);
    }

    public void setAttribute(int group, int id, int[] value) {
        values.put(vkey("Attribute", group, id), value);
    }

    public void clearCells(int startRow, int startCol, int endRow, int endCol, int flags) {
        values.put("clearCells", new Object[] {startRow, startCol, endRow, endCol, flags});
    }

    /** Drops the row styles of rows startRow to endRow; returns the change that undoes it. */
    public Change clearRowStyles(int startRow, int endRow) {
        Map<Integer, Integer> before = new HashMap<>(rowStyles);
        rowStyles.keySet().removeIf(r -> r >= startRow && r <= endRow);
        fireChange(4L);
        return new MapChange(rowStyles, before, new HashMap<>(rowStyles));
    }

    /**
     * Takes the rules off the rows from row (rows of them) and the columns from col (columns of them): a region inside is
     * dropped, one that overlaps keeps its parts outside (as up to four regions). The change puts
     * the regions back.
     */
    public Change clearCondFormats(int row, int col, int rows, int columns) {
        final Vector regions = getCondFormatRegions();
        final Vector before = new Vector(regions);
        int r2 = row + Math.max(1, rows) - 1;
        int c2 = col + Math.max(1, columns) - 1;
        Vector kept = new Vector();
        for (Object o : regions) {
            app.sheet.edit.Region g = (app.sheet.edit.Region) o;
            if (g.getEndRow() < row || g.getRow() > r2 || g.getEndCol() < col || g.getCol() > c2) {
                kept.add(g);
                continue;
            }
            int top = Math.max(g.getRow(), row);
            int bottom = Math.min(g.getEndRow(), r2);
            if (g.getRow() < row) {
                kept.add(new app.sheet.edit.Region(g.getRow(), g.getCol(), row - g.getRow(), g.getColCount(), g.getStyle()));
            }
            if (g.getEndRow() > r2) {
                kept.add(new app.sheet.edit.Region(r2 + 1, g.getCol(), g.getEndRow() - r2, g.getColCount(), g.getStyle()));
            }
            if (g.getCol() < col) {
                kept.add(new app.sheet.edit.Region(top, g.getCol(), bottom - top + 1, col - g.getCol(), g.getStyle()));
            }
            if (g.getEndCol() > c2) {
                kept.add(new app.sheet.edit.Region(top, c2 + 1, bottom - top + 1, g.getEndCol() - c2, g.getStyle()));
            }
        }
        regions.clear();
        regions.addAll(kept);
        final Vector after = new Vector(regions);
        fireChange(4L);
        return new Change() {
            public boolean undo() {
                regions.clear();
                regions.addAll(before);
                return super.undo();
            }

            public boolean redo() {
                regions.clear();
                regions.addAll(after);
                return super.redo();
            }
        };
    }

    public int getDefaultStyleId() {
        return (int) vnum(values, vkey("DefaultStyleId"));
    }

    public boolean isLoaded() {
        return vflag(values, vkey("Loaded"));
    }

    public void setLoaded(boolean loaded) {
        values.put(vkey("Loaded"), loaded);
    }

    /** True when the sheet holds cells to print. */
    public boolean hasPrintContent() {
        return !cells.isEmpty() || vflag(values, vkey("PrintContent"));
    }

    public int getNextVisibleRow(int row) {
        return (int) vnum(values, vkey("NextVisibleRow", row));
    }

    public app.persist.ItemInfo getCalcChain() {
        Object v = vget(values, vkey("CalcChain"));
        return v instanceof app.persist.ItemInfo ? (app.persist.ItemInfo) v : null;
    }

    public int getState() {
        return (int) vnum(values, vkey("State"));
    }

    public int getFormulaText(app.model.sheet.Formula formula, int row, int col) {
        return (int) vnum(values, vkey("FormulaText", formula, row, col));
    }

    public int getRowLimit() {
        return (int) vnum(values, vkey("RowLimit"));
    }

    public boolean hasRowCursors() {
        return vflag(values, vkey("RowCursors"));
    }

    public void setRowCursorsEnabled(boolean rowCursorsEnabled) {
        values.put(vkey("RowCursorsEnabled"), rowCursorsEnabled);
    }

    public java.util.Vector getRowIndexes() {
        return vvec(values, vkey("RowIndexes"));
    }

    public java.util.Vector getColumnIndexes() {
        return vvec(values, vkey("ColumnIndexes"));
    }

    public void setStyleRange(int startRow, int startCol, int endRow, int endCol, int style) {
        values.put(vkey("StyleRange", startRow, startCol, endRow, endCol), style);
    }

    public void fireRepaint(int flags) {
        values.put("fireRepaint", new Object[] {flags});
    }

    public int getColumnEnd(int row) {
        return (int) vnum(values, vkey("ColumnEnd", row));
    }

    /**
     * Puts a data object (a picture) into the rows x cols cells from (row, col): it becomes the value of
     * the first cell and the object of each; returns the change that undoes it.
     */
    public emo.doors.undo.Change insertDataObject(int row, int col, int rows, int cols, app.cell.ChartValue chartValue, int flags) {
        RangeSnapshot cellsChange = new RangeSnapshot(row, col, rows, cols);
        Change objects = setCellObject(row, col, rows, cols, chartValue, flags);
        setCellValue(row, col, chartValue);
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        list.add(cellsChange.done());
        list.add(objects);
        list.end();
        return list;
    }

    public void setCellAttributeEx(int row, int col, int key, int value, int flags) {
        values.put(vkey("CellAttributeEx", row, col, key, value), flags);
    }

    public int getTextContext() {
        return (int) vnum(values, vkey("TextContext"));
    }

    /** Removes the rows x cols cells from (row, col); returns the change that undoes it. */
    public Change removeCells(int row, int col, int rows, int cols) {
        return clearRange(row, col, row + rows - 1, col + cols - 1, 1);
    }

    /** The file of the sheet's background (Format > Sheet Background...), as getImagePath gives it. */
    public String getFilePath() {
        Object v = vget(values, vkey("BackgroundFile"));
        return v == null ? null : String.valueOf(v);
    }

    public void setHasHeader(boolean flag) {
        values.put(vkey("HasHeader"), flag);
    }

    public int getLayoutFlags() {
        return (int) vnum(values, vkey("LayoutFlags"));
    }

    public app.model.sheet.Workbook getRowOutlines() {
        Object v = vget(values, vkey("RowOutlines"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : null;
    }

    public app.model.sheet.Workbook getColumnOutlines() {
        Object v = vget(values, vkey("ColumnOutlines"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : null;
    }

    public void transferTo(app.model.sheet.SheetModel sheetModel) {
        values.put("transferTo", new Object[] {sheetModel});
    }

    public String getLinkPath() {
        Object v = vget(values, vkey("LinkPath"));
        return v == null ? null : String.valueOf(v);
    }

    public void setGridColor(Object gridColor) {
        values.put(vkey("GridColor"), gridColor);
    }

    public String getLinkedFilePath() {
        Object v = vget(values, vkey("LinkedFilePath"));
        return v == null ? null : String.valueOf(v);
    }

    public void setLinkedFile(java.io.File linkedFile) {
        values.put(vkey("LinkedFile"), linkedFile);
    }

    public void setLinkedFilePath(Object linkedFilePath) {
        values.put(vkey("LinkedFilePath"), linkedFilePath);
    }

    public void setLinkedFileName(Object linkedFileName) {
        values.put(vkey("LinkedFileName"), linkedFileName);
    }

    /** The grid shown or not (isGridVisible) under the display dialog's name. */
    public boolean isGridlinesHidden() {
        return !isGridVisible();
    }

    public void setGridlinesHidden(boolean gridlinesHidden) {
        setGridVisible(!gridlinesHidden);
    }

    /** The row and column headings shown or not (isHeadingVisible) under the display dialog's name. */
    public boolean isHeadersHidden() {
        return !isHeadingVisible();
    }

    public void setHeadersHidden(boolean headersHidden) {
        setHeadingVisible(!headersHidden);
    }

    public java.awt.Color getTabColor() {
        Object v = vget(values, vkey("TabColor"));
        return v instanceof java.awt.Color ? (java.awt.Color) v : null;
    }

    /** Replaces the sheet's formula regions (getDirtyRegions) by the list. */
    public void setDirtyRegions(app.model.sheet.RangeDirtyRegion[] dirtyRegions) {
        values.keySet().removeIf(k -> k.startsWith("Region:"));
        for (int i = 0; dirtyRegions != null && i < dirtyRegions.length; i++) {
            setRegion(i, dirtyRegions[i]);
        }
    }

    public app.model.sheet.Workbook getChangeGuard() {
        return getWorkbook();
    }

    /** The sheet's rule regions (getCondFormatRegions). */
    public java.util.Vector getConditionalFormats() {
        return getCondFormatRegions();
    }

    public Change removeDataValidations(int row, int col, int rows, int cols) {
        values.put("removeDataValidations", new Object[] {row, col, rows, cols});
        Vector ranges = getValidationRanges();
        Vector before = new Vector(ranges);
        for (int i = ranges.size() - 1; i >= 0; i--) {
            Object o = ranges.get(i);
            if (o instanceof CellRange && ((CellRange) o).intersects(row, col, rows, cols)) {
                ranges.remove(i);
            }
        }
        return new ListChange(ranges, before, new Vector(ranges));
    }

    public app.cell.comment.DocFlags getObjectValues() {
        Object v = vget(values, vkey("ObjectValues"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public int getAttributeTable() {
        return (int) vnum(values, vkey("AttributeTable"));
    }

    public int getColLimit() {
        return (int) vnum(values, vkey("ColLimit"));
    }

    public java.util.Vector getRegions(int kind) {
        return vvec(values, vkey("Regions", kind));
    }

    public void setMark(int destRow, int destCol, app.ss.util.mark.LineBreakMark lineBreakMark) {
        values.put(vkey("Mark", destRow), lineBreakMark);
    }

    public void setCellFlag(int row, int col, int key, int value) {
        values.put(vkey("CellFlag", row, col, key), value);
    }

    /** The sheet's object list (kept in the value store, made empty on first use). */
    public java.util.Vector getObjectList() {
        Object v = values.get(vkey("ObjectList"));
        if (!(v instanceof java.util.Vector)) {
            v = new java.util.Vector();
            values.put(vkey("ObjectList"), v);
        }
        return (java.util.Vector) v;
    }

    public void clearStyle(int row, int col) {
        values.put("clearStyle", new Object[] {row, col});
    }

    public app.model.sheet.RangeDirtyRegion[] getStyleRegions() {
        Object v = vget(values, vkey("StyleRegions"));
        return v instanceof app.model.sheet.RangeDirtyRegion[] ? (app.model.sheet.RangeDirtyRegion[]) v : new app.model.sheet.RangeDirtyRegion[0];
    }

    /** The sheet's formula regions, by the index a shared formula (type 1) names (getRegions). */
    public app.model.sheet.RangeDirtyRegion[] getDirtyRegions() {
        return getRegions();
    }

    public app.style.CellStyle getCellInfo(int row, int column) {
        return getCellStyle(row, column);
    }

    /** The number of cells the row holds. */
    public int getCellCount(int row) {
        return row < 0 ? 0 : cells.subMap(pos(row, 0), pos(row + 1, 0)).size();
    }

    public app.model.Duplicable getDuplicable() {
        Object v = vget(values, vkey("Duplicable"));
        return v instanceof app.model.Duplicable ? (app.model.Duplicable) v : null;
    }

    /** Whether rows startRow..endRow, columns startCol..endCol hold locked cells of the protected sheet (fills, the cell tip ask so). */
    public boolean isRangeLocked(int startRow, int startCol, int endRow, int endCol, boolean flag) {
        return emo.sheet.layout.DoorLayoutUtil.isRangeLockedFlag(this, startRow, startCol, endRow, endCol, flag);
    }

    public app.style.CellStyle findStyle(int row, int col, int mask) {
        Object v = vget(values, vkey("findStyle", row, col, mask));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    /** Fits the heights of rows startRow..endRow to their content (wholeRows: whole rows; kind: the fit kind). */
    public Change fitSize(int startRow, int endRow, boolean wholeRows, int kind) {
        return fitRows(startRow, endRow);
    }

    public int addHyperlink(app.ss.util.mark.LineBreakMark lineBreakMark) {
        java.util.Vector<Object> list = vvec(values, "addHyperlink");
        list.add(lineBreakMark);
        return list.size() - 1;
    }

    public emo.interfaces.graphics.ISolidObject getSolidObject(int row, int col) {
        Object v = vget(values, vkey("SolidObject", row, col));
        return v instanceof emo.interfaces.graphics.ISolidObject ? (emo.interfaces.graphics.ISolidObject) v : null;
    }

    public boolean hasAutoFormat() {
        return vflag(values, vkey("AutoFormat"));
    }

    public void updateBounds() {
        values.put("updateBounds", new Object[] {});
    }

    public int getBoundLastCol() {
        return (int) vnum(values, vkey("BoundLastCol"));
    }

    /** The last row holding a cell in the column, -1 for none. */
    public int getLastRowInColumn(int column) {
        int last = -1;
        for (long p : cells.keySet()) {
            if (colOf(p) == column) {
                last = Math.max(last, rowOf(p));
            }
        }
        return last;
    }

    /** The first row from row on that holds a cell, or -1 when none does. */
    public int nextRow(int row) {
        Long key = cells.ceilingKey(pos(Math.max(row, 0), 0));
        return key == null ? -1 : (int) (key >>> 32);
    }

    /** The ranges (CellBlocks) of this sheet shown in an embedding document. */
    public Vector getEmbeddedRanges() {
        return vvec(values, vkey("EmbeddedRanges"));
    }

    /** The rows in use (the last row holding a cell, plus one). */
    public int getRowExtent() {
        return getRowCount();
    }

    /** The columns in use (the last column holding a cell, plus one). */
    public int getColumnExtent() {
        return getColumnCount();
    }

    /** The rows in use in the column (its last row holding a cell, plus one). */
    public int getRowExtentAt(int column) {
        int last = -1;
        for (long p : cells.keySet()) {
            if (colOf(p) == column) {
                last = Math.max(last, rowOf(p));
            }
        }
        return last + 1;
    }

    /** The columns in use in the row (its last column holding a cell, plus one). */
    public int getColumnExtentAt(int row) {
        return getLastCellColumn(row) + 1;
    }

    public int getRowExtentIn(int start, int end) {
        return (int) vnum(values, vkey("RowExtentIn", start, end));
    }

    public int getColumnExtentIn(int start, int end) {
        return (int) vnum(values, vkey("ColumnExtentIn", start, end));
    }

    public boolean hasCells() {
        return vflag(values, vkey("Cells"));
    }

    /** The first row printed: the print area's (File, Set Print Area), else 0. */
    public int getStartRow() {
        emo.doors.address.CellAddress area = printArea();
        return area == null ? 0 : area.getStartRow();
    }

    /** The end of the rows printed: one past the print area's, else past the last row in use. */
    public int getEndRow() {
        emo.doors.address.CellAddress area = printArea();
        return area == null ? getRowCount() : area.getEndRow() + 1;
    }

    private emo.doors.address.CellAddress printArea() {
        return getBook() == null ? null : app.overlay.PrintRangeManager.getPrintAreaRange(getBook(), this);
    }

    public java.util.Vector getRowSplitPositions() {
        return vvec(values, vkey("RowSplitPositions"));
    }

    private static java.util.Vector sortedBreaks(java.util.Vector breaks) {
        java.util.Vector<Integer> sorted = new java.util.Vector<>();
        for (int i = 0; breaks != null && i < breaks.size(); i++) {
            sorted.add(((Number) breaks.get(i)).intValue());
        }
        java.util.Collections.sort(sorted);
        return sorted;
    }

    /** The rows the pages split at besides the automatic breaks: the manual page breaks (Insert, Page Break), in order. */
    public java.util.Vector getExtraRowBreaks() {
        return sortedBreaks(getRowBreaks());
    }

    /** True when rows or columns of the sheet are hidden. */
    public boolean hasHiddenLines() {
        return !hiddenRows.isEmpty() || !hiddenColumns.isEmpty();
    }

    /** True when the sheet has a print area set. */
    public boolean hasPrintArea() {
        return printArea() != null || vflag(values, vkey("PrintArea"));
    }

    public java.util.Vector getColumnSplitPositions() {
        return vvec(values, vkey("ColumnSplitPositions"));
    }

    /** The columns the pages split at besides the automatic breaks: the manual page breaks, in order. */
    public java.util.Vector getExtraColumnBreaks() {
        return sortedBreaks(getColumnBreaks());
    }

    /** The first column printed: the print area's, else 0. */
    public int getStartColumn() {
        emo.doors.address.CellAddress area = printArea();
        return area == null ? 0 : area.getStartCol();
    }

    /** The end of the columns printed: one past the print area's, else past the last column in use. */
    public int getEndColumn() {
        emo.doors.address.CellAddress area = printArea();
        return area == null ? getColumnCount() : area.getEndCol() + 1;
    }

    public int getLeftMargin() {
        return (int) vnum(values, vkey("LeftMargin"));
    }

    public int getTopMargin() {
        return (int) vnum(values, vkey("TopMargin"));
    }

    public int getRightMargin() {
        return (int) vnum(values, vkey("RightMargin"));
    }

    public int getBottomMargin() {
        return (int) vnum(values, vkey("BottomMargin"));
    }

    public boolean isPrintHeaders() {
        return vflag(values, vkey("PrintHeaders"));
    }

    public int getTableRange() {
        return (int) vnum(values, vkey("TableRange"));
    }

    public int getPageWidth() {
        return (int) vnum(values, vkey("PageWidth"));
    }

    public int getEditMode() {
        return (int) vnum(values, vkey("EditMode"));
    }

    public app.model.sheet.FilterState getFilterState() {
        Object v = vget(values, vkey("FilterState"));
        return v instanceof app.model.sheet.FilterState ? (app.model.sheet.FilterState) v : null;
    }

    public void setFilterState(app.model.sheet.FilterState state) {
        values.put(vkey("FilterState"), state);
    }

    public int getBookId() {
        return (int) vnum(values, vkey("BookId"));
    }

    public void setRowHeightWithFlags(int row, int height, boolean custom, int flags) {
        values.put(vkey("RowHeightWithFlags", row, height, flags), custom);
    }

    public app.cell.comment.DocFlags getCellObject() {
        Object v = vget(values, vkey("CellObject"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public int getColumnLimit(int startRow, int endRow, boolean flag) {
        return (int) vnum(values, vkey("ColumnLimit", startRow, endRow, flag));
    }

    public int getRowLimit(int startCol, int endCol, boolean flag) {
        return (int) vnum(values, vkey("RowLimit", startCol, endCol, flag));
    }

    public Object getPropertyValue(int id, int path) {
        return vget(values, vkey("Property", id, path)); // what setProperty(id, path, value) put there
    }

    public boolean isColumnFree(int col) {
        return vflag(values, vkey("ColumnFree", col));
    }

    public int getStyleIndex() {
        return (int) vnum(values, vkey("StyleIndex"));
    }

    public app.model.cell.CellFormat getRowOutline(int row) {
        Object v = vget(values, vkey("RowStyle", row));
        return v instanceof app.model.cell.CellFormat ? (app.model.cell.CellFormat) v : null;
    }

    public app.model.cell.CellFormat getColumnOutline(int col) {
        Object v = vget(values, vkey("ColumnStyle", col));
        return v instanceof app.model.cell.CellFormat ? (app.model.cell.CellFormat) v : null;
    }

    public void setRowStyle(int row, app.model.cell.CellFormat cellFormat, int flags) {
        values.put(vkey("RowStyle", row), cellFormat);
    }

    public void setColumnStyle(int col, app.model.cell.CellFormat cellFormat, int flags) {
        values.put(vkey("ColumnStyle", col), cellFormat);
    }

    public app.sheet.edit.view.SheetData[] getStyleArray() {
        Object v = vget(values, vkey("StyleArray"));
        return v instanceof app.sheet.edit.view.SheetData[] ? (app.sheet.edit.view.SheetData[]) v : new app.sheet.edit.view.SheetData[0];
    }

    public void setDoors(java.util.Vector doors) {
        values.put(vkey("Doors"), doors);
    }

    public app.cell.comment.DocFlags getViewModel() {
        Object v = vget(values, vkey("ViewModel"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public boolean isColumnCollapsed(int col) {
        return vflag(values, vkey("ColumnCollapsed", col));
    }

    public boolean hasCustomDefaultHeight() {
        return vflag(values, vkey("CustomDefaultHeight"));
    }

    public int getStoredRowHeight(int row, boolean includeHidden) {
        return (int) vnum(values, vkey("StoredRowHeight", row, includeHidden));
    }

    public int getColumnDisplayWidth(int col) {
        return (int) vnum(values, vkey("ColumnDisplayWidth", col));
    }

    public boolean isInvalid() {
        return vflag(values, vkey("Invalid"));
    }

    /** The last row that holds a value in columns startCol to endCol, or -1 when none does. */
    public int getLastDataRow(int startCol, int endCol) {
        for (Map.Entry<Long, CellData> e : cells.descendingMap().entrySet()) {
            int col = colOf(e.getKey());
            if (col >= startCol && col <= endCol && e.getValue().getValue() != null) {
                return rowOf(e.getKey());
            }
        }
        return -1;
    }

    public int getRowStyleId(int row) {
        return (int) vnum(values, vkey("RowStyleId", row));
    }

    public int getEffectiveStyle(int row, int col, int mask) {
        return (int) vnum(values, vkey("EffectiveStyle", row, col, mask));
    }

    public app.model.sheet.Formula parseFormula(String text, int row, int col) {
        Object v = vget(values, vkey("parseFormula", text, row, col));
        return v instanceof app.model.sheet.Formula ? (app.model.sheet.Formula) v : null;
    }

    public boolean isBatchMode() {
        return vflag(values, vkey("BatchMode"));
    }

    public void markRow(int row, java.awt.Color color, int flags) {
        values.put("markRow", new Object[] {row, color, flags});
    }

    public void applySelection(java.util.Vector selection, boolean flag) {
        values.put("applySelection", new Object[] {selection, flag});
    }

    public emo.doors.undo.Change prepareRange(int row, int col, int rows, int cols) {
        Object v = vget(values, vkey("prepareRange", row, col, rows, cols));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    /** Removes the cell at (row, col) from the sheet and returns it. */
    public CellData takeCell(int row, int col) {
        return cells.remove(pos(row, col));
    }

    public void notifyRangeChange(int startRow, int startCol, int endRow, int endCol, long flags) {
        notifyChange(flags);
    }

    public void removeTable(app.shape.SheetTableView sheetTableView) {
        vvec(values, "Table").remove(sheetTableView);
    }

    public void removeCacheEntry(int cacheIndex) {
        values.put("removeCacheEntry", new Object[] {cacheIndex});
    }

    public int addCacheEntry(Object[] entry) {
        java.util.Vector<Object> list = vvec(values, "addCacheEntry");
        list.add(entry);
        return list.size() - 1;
    }

    public void setCacheEntry(int cacheIndex, Object[] entry) {
        values.put(vkey("CacheEntry", cacheIndex), entry);
    }

    public void removeList(String name) {
        vvec(values, "List").remove(name);
    }

    /** The last column holding a cell in rows startRow to endRow, -1 when none. */
    public int getLastColumnIn(int startRow, int endRow) {
        int last = -1;
        for (int r = startRow; r <= endRow; r++) {
            last = Math.max(last, getLastColumnInRow(r));
        }
        return last;
    }

    public int getRowFirstColumn(int row) {
        return (int) vnum(values, vkey("RowFirstColumn", row));
    }

    public boolean isMerged(int startRow, int startCol, int endRow, int endCol) {
        return vflag(values, vkey("Merged", startRow, startCol, endRow, endCol));
    }

    public void releaseObject(Integer objectId) {
        values.put("releaseObject", new Object[] {objectId});
    }

    /** The sheet's state in view viewId (the one set, else its selected ranges now, in pane 0). */
    public app.sheet.edit.view.SheetData getViewData(int viewId) {
        Object v = vget(values, vkey("ViewData", viewId));
        if (v instanceof app.sheet.edit.view.SheetData) {
            return (app.sheet.edit.view.SheetData) v;
        }
        app.sheet.edit.view.SheetData data = new app.sheet.edit.view.SheetData();
        data.setSheet(this);
        data.setSheetId(id);
        data.applyRange(0, selectedRanges);
        data.setAnchor(0, activeRow, activeColumn);
        return data;
    }

    /** Whether the sheet shows its row and column headings: yes until they are hidden. */
    public boolean isHeadingVisible() {
        return !Boolean.FALSE.equals(values.get(vkey("HeadingVisible")));
    }

    /** Puts back the sheet's state in view viewId from SheetData.toArray: its selected ranges and active cell. */
    public void setViewData(Object[] state, int viewId) {
        Vector ranges = new Vector();
        for (Object o : state) {
            if (o instanceof emo.doors.CellRange) {
                ranges.add(new emo.doors.CellRange((emo.doors.CellRange) o));
            } else if (o instanceof int[]) {
                setActiveCell(((int[]) o)[0], ((int[]) o)[1]);
            }
        }
        if (!ranges.isEmpty()) {
            selectedRanges = ranges;
        }
    }

    public void setHeadingVisible(boolean headingVisible) {
        values.put(vkey("HeadingVisible"), headingVisible);
    }

    public void revertMove(app.model.sheet.SheetModel sheetModel) {
        values.put("revertMove", new Object[] {sheetModel});
    }

    public void setPrintAreaChanged(boolean printAreaChanged) {
        values.put(vkey("PrintAreaChanged"), printAreaChanged);
    }

    /** True while the view showing the sheet is in page break preview (View, Page Break Preview). */
    public boolean isPageBreakPreview() {
        app.input.SheetView view = getDocument() == null || getDocument().getAppContext() == null ? null : getDocument().getAppContext().getActiveView();
        return view != null && view.isPageView() && view.getSheet() == this;
    }

    /**
     * Works the page breaks out again (after the print area changed): the pages page break preview shows.
     * The automatic breaks are the rows and columns where the printed pages begin (paper, margins, scale),
     * besides the manual ones.
     */
    public void updatePageBreaks(boolean flag) {
        java.util.Vector rows = new java.util.Vector(), columns = new java.util.Vector();
        for (int[] page : new app.sheet.print.view.PrintViewBase(this, null).getPages()) {
            if (page[0] > getStartRow() && !rows.contains(page[0]) && !getExtraRowBreaks().contains(page[0])) {
                rows.add(page[0]);
            }
            if (page[1] > getStartColumn() && !columns.contains(page[1]) && !getExtraColumnBreaks().contains(page[1])) {
                columns.add(page[1]);
            }
        }
        java.util.Collections.sort(rows);
        java.util.Collections.sort(columns);
        values.put(vkey("RowSplitPositions"), rows);
        values.put(vkey("ColumnSplitPositions"), columns);
        app.print.pagenumber.PageNumberPainter.updateSplitLines(this);
    }

    /** The first merged range that meets rows startRow to endRow, columns startCol to endCol, or null. */
    public CellRange getMergedRegion(int startRow, int startCol, int endRow, int endCol) {
        for (Object o : mergedRanges) {
            if (o instanceof CellRange && ((CellRange) o).intersects(startRow, startCol, endRow, endCol)) {
                return (CellRange) o;
            }
        }
        return null;
    }

    public boolean isRowHeightFixed(int row) {
        return vflag(values, vkey("RowHeightFixed", row));
    }

    public boolean isColumnWidthFixed(int col) {
        return vflag(values, vkey("ColumnWidthFixed", col));
    }

    public boolean isGroupEdit() {
        return vflag(values, vkey("GroupEdit"));
    }

    public app.calc.cell.FormulaCell[] getArrayCells() {
        Object v = vget(values, vkey("ArrayCells"));
        return v instanceof app.calc.cell.FormulaCell[] ? (app.calc.cell.FormulaCell[]) v : new app.calc.cell.FormulaCell[0];
    }

    public void setArrayCells(app.calc.cell.FormulaCell[] arrayCells) {
        values.put(vkey("ArrayCells"), arrayCells);
    }

    /** The cells of the sheet that hold something, row by row. */
    public emo.ss1.iter.CellIterator iterator() {
        return new emo.ss1.iter.CellIterator(this);
    }

    public boolean isRefFlagged() {
        return vflag(values, vkey("RefFlagged"));
    }

    public void setRefFlagged(boolean refFlagged) {
        values.put(vkey("RefFlagged"), refFlagged);
    }

    public void setChanged(boolean changed) {
        values.put(vkey("Changed"), changed);
    }

    public void autoFit(int col, int row) {
        values.put("autoFit", new Object[] {col, row});
    }

    public void markChanged(int startCol, int startRow, int endCol, int endRow, long flags) {
        values.put("markChanged", new Object[] {startCol, startRow, endCol, endRow, flags});
    }

    /** The ranges of the sheet's array formulas, as last registered. */
    private java.util.Vector arrayRanges = new java.util.Vector();

    public java.util.Vector getArrayRanges() {
        return arrayRanges;
    }

    public void registerArrayRanges(java.util.Vector ranges) {
        arrayRanges = ranges == null ? new java.util.Vector() : ranges;
        values.put("registerArrayRanges", new Object[] {ranges});
    }

    public void updateArrayRanges(java.util.Vector ranges) {
        values.put("updateArrayRanges", new Object[] {ranges});
    }

    public void setRangeStyle(int startRow, int startCol, int endRow, int endCol, app.util.style.RangeAttribute rangeAttribute) {
        values.put(vkey("RangeStyle", startRow, startCol, endRow, endCol), rangeAttribute);
    }

    public void setRangeCellStyle(int startRow, int startCol, int endRow, int endCol, app.style.CellStyle cellStyle, int flags) {
        values.put(vkey("RangeCellStyle", startRow, startCol, endRow, endCol, flags), cellStyle);
    }

    public void clearValues(int startRow, int startCol, int endRow, int endCol, int flags) {
        values.put("clearValues", new Object[] {startRow, startCol, endRow, endCol, flags});
    }

    public void applyRules(java.util.Vector rules, int flags) {
        values.put("applyRules", new Object[] {rules, flags});
    }

    public void setFontStyle(int startRow, int startCol, int endRow, int endCol, boolean active, boolean flag, int flags) {
        values.put(vkey("FontStyle", startRow, startCol, endRow, endCol, active, flags), flag);
    }

    public void resize(int row, int col, int rows, int cols) {
        values.put("resize", new Object[] {row, col, rows, cols});
    }

    public void recordChange(int id, int path, int[] value) {
        values.put("recordChange", new Object[] {id, path, value});
    }

    public void setFilterInfo(app.sheet.edit.model.FilterInfo filterInfo) {
        values.put(vkey("FilterInfo"), filterInfo);
    }

    public app.cell.comment.DocFlags getExtension() {
        Object v = vget(values, vkey("Extension"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public void addState(long state) {
        vvec(values, "State").add(state);
    }

    public void fillRange(int startCol, int startRow, int endCol, int endRow, Object value) {
        values.put("fillRange", new Object[] {startCol, startRow, endCol, endRow, value});
    }

    public void initialize(String text, int kind) {
        values.put("initialize", new Object[] {text, kind});
    }

    public void fitRange(int startCol, int startRow, int endCol, int endRow) {
        values.put("fitRange", new Object[] {startCol, startRow, endCol, endRow});
    }

    public boolean isShareProtected() {
        return vflag(values, vkey("ShareProtected"));
    }

    public void setShareProtection(Object shareProtection) {
        values.put(vkey("ShareProtection"), shareProtection);
    }

    public void setCellAttribute(int row, int col, int key, int value, int flags) {
        setCellAttribute(row, col, key, flags);
    }

    public int getCellStyleKey(int row, int col) {
        return (int) vnum(values, vkey("CellStyleKey", row, col));
    }

    public boolean isFormulaView() {
        return vflag(values, vkey("FormulaView"));
    }

    public int[] getOrigin() {
        Object v = vget(values, vkey("Origin"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public int getRowLimit(int startCol, int endCol) {
        return (int) vnum(values, vkey("RowLimit", startCol, endCol));
    }

    public int getColumnLimit(int startRow, int endRow) {
        return (int) vnum(values, vkey("ColumnLimit", startRow, endRow));
    }

    public emo.doors.undo.Change applyStyle(int startRow, int startCol, int endRow, int endCol, app.style.CellStyle cellStyle, int mode, int flags) {
        values.put("applyStyle", new Object[] {startRow, startCol, endRow, endCol, cellStyle, mode, flags});
        return (emo.doors.undo.Change) vget(values, vkey("applyStyle"));
    }

    public Object[] getPivotArea(int recordId) {
        Object v = vget(values, vkey("PivotArea", recordId));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    /**
     * Replaces the attributes of cell row, col (its style among them) by those of attributes, none for null;
     * a cell left with neither value nor attributes goes. A kept key reads back by getAttribute.
     */
    public void setAttributes(int row, int col, Object attributes) {
        CellData c = cells.get(pos(row, col));
        if (c != null && c.getValue() == null) {
            cells.remove(pos(row, col));
        } else if (c != null) {
            // a copy: a cell of the pools (ObjectCellPool) stands in other places too
            CellData plain = c.withStyleIndex(0);
            plain.setValue(c.getValue());
            cells.put(pos(row, col), plain);
        }
        values.keySet().removeIf(k -> k.startsWith(vkey("Attribute", row, col) + ":"));
        if (attributes instanceof app.model.sheet.CellAttributeSet) {
            for (int k : ((app.model.sheet.CellAttributeSet) attributes).getKeys()) {
                values.put(vkey("Attribute", row, col, k), ((app.model.sheet.CellAttributeSet) attributes).get(k));
            }
        }
        fireChange(4L);
    }

    public void setRecordField(int recordId, int slot, Object value) {
        values.put(vkey("RecordField", recordId, slot), value);
    }

    public void updateRecordGrid(Integer recordId, Object[][] grid) {
        values.put("updateRecordGrid", new Object[] {recordId, grid});
        if (recordId != null && records.containsKey(recordId) && grid != null) {
            records.put(recordId, grid);
        }
    }

    public void setRecordBool(int recordId, int slot, boolean value) {
        values.put(vkey("RecordBool", recordId, slot), value);
        putRecordSlot(recordId, slot, value);
    }

    public int getSelectionRow() {
        return (int) vnum(values, vkey("SelectionRow"));
    }

    public int getSelectionCol() {
        return (int) vnum(values, vkey("SelectionCol"));
    }

    public int getCellAttribute(int row, int col) {
        return (int) vnum(values, vkey("CellAttribute", row, col));
    }

    public void putRecordValue(int recordId, int slot, int[] value) {
        values.put(vkey("RecordValue", recordId, slot), value);
    }

    public void deleteRecord(int recordId) {
        values.put("deleteRecord", new Object[] {recordId});
    }

    public void setRecordValue(int recordId, int slot, int value, int flags) {
        values.put(vkey("RecordValue", recordId, slot), value);
        putRecordSlot(recordId, slot, value);
    }

    public Object[] getPivotInfo(int areaIndex) {
        Object v = vget(values, vkey("PivotInfo", areaIndex));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public int getFormulaData(int token) {
        return (int) vnum(values, vkey("FormulaData", token));
    }

    public int getLastRow(int startCol, int endCol) {
        return (int) vnum(values, vkey("LastRow", startCol, endCol));
    }

    /** The view the sheet's workbook shows in: the set one, else the program's active view. */
    public app.input.SheetView getBookView() {
        Object v = vget(values, vkey("BookView"));
        return v instanceof app.input.SheetView ? (app.input.SheetView) v
                : getWorkbook() == null || getWorkbook().getAppContext() == null ? null : getWorkbook().getAppContext().getActiveView();
    }

    public boolean isActive() {
        return vflag(values, vkey("Active"));
    }

    public void setActive(boolean active) {
        values.put(vkey("Active"), active);
    }

    public emo.doors.CellData getMeta() {
        Object v = vget(values, vkey("Meta"));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public int getAttr(int row, int col, int key) {
        return (int) vnum(values, vkey("Attr", row, col, key));
    }

    public app.editor.core.StyleUtils getStyles() {
        Object v = vget(values, vkey("Styles"));
        return v instanceof app.editor.core.StyleUtils ? (app.editor.core.StyleUtils) v : null;
    }

    /** Makes the shapes of the sheet those of newShapes. */
    public void setShapes(java.util.Vector newShapes) {
        if (newShapes != shapes) {
            shapes.clear();
            if (newShapes != null) {
                shapes.addAll(newShapes);
            }
        }
    }

    public int getRowAttribute(int row, int key) {
        return (int) vnum(values, vkey("RowAttribute", row, key));
    }

    public boolean isInTable(int row, int col) {
        return vflag(values, vkey("InTable", row, col));
    }

    /**
     * Removes validation from the rows x cols cells from (row, col): ranges inside go, ranges
     * that overlap keep their parts outside (above, below, left, right).
     */
    public void removeValidation(int row, int col, int rows, int cols, boolean flag) {
        java.util.Vector ranges = getValidationRanges();
        int r2 = row + rows - 1;
        int c2 = col + cols - 1;
        for (int i = ranges.size() - 1; i >= 0; i--) {
            app.sheet.edit.ValidationRange v = (app.sheet.edit.ValidationRange) ranges.get(i);
            int top = v.getTop(), left = v.getLeft();
            int bottom = top + v.getHeight() - 1, right = left + v.getWidth() - 1;
            if (bottom < row || top > r2 || right < col || left > c2) {
                continue;
            }
            ranges.remove(i);
            app.sheet.edit.DataValidation dv = v.getValidation();
            if (top < row) {
                ranges.add(new app.sheet.edit.ValidationRange(top, left, row - top, right - left + 1, dv));
            }
            if (bottom > r2) {
                ranges.add(new app.sheet.edit.ValidationRange(r2 + 1, left, bottom - r2, right - left + 1, dv));
            }
            int midTop = Math.max(top, row), midBottom = Math.min(bottom, r2);
            if (left < col) {
                ranges.add(new app.sheet.edit.ValidationRange(midTop, left, midBottom - midTop + 1, col - left, dv));
            }
            if (right > c2) {
                ranges.add(new app.sheet.edit.ValidationRange(midTop, c2 + 1, midBottom - midTop + 1, right - c2, dv));
            }
        }
    }

    /** Sets validation dataValidation on the rows x cols cells from (row, col), replacing what was there. */
    public void setValidation(int row, int col, int rows, int cols, app.sheet.edit.DataValidation dataValidation, boolean flag) {
        removeValidation(row, col, rows, cols, flag);
        if (dataValidation != null) {
            getValidationRanges().add(new app.sheet.edit.ValidationRange(row, col, rows, cols, dataValidation));
        }
    }

    private final app.model.sheet.SheetSettings settings = new app.model.sheet.SheetSettings();

    public app.model.sheet.SheetSettings getSettings() {
        return settings;
    }

    public int getMaxId() {
        return (int) vnum(values, vkey("MaxId"));
    }

    public boolean isValid() {
        return vflag(values, vkey("Valid"));
    }

    public int getLinkTable() {
        return (int) vnum(values, vkey("LinkTable"));
    }

    public boolean isRepaintPending() {
        return vflag(values, vkey("RepaintPending"));
    }

    public void refresh(int bookId) {
        values.put("refresh", new Object[] {bookId});
    }

    public boolean isCircular() {
        return vflag(values, vkey("Circular"));
    }

    public void refreshAll() {
        values.put("refreshAll", new Object[] {});
    }

    public Object getAttribute(int key) {
        return vget(values, vkey("Attribute", key));
    }

    public void invalidate() {
        values.put("invalidate", new Object[] {});
    }

    public void invalidateRows(int startRow, int endRow) {
        values.put("invalidateRows", new Object[] {startRow, endRow});
    }

    public app.core.sheet.CellEntry getEntryAt(int row, int col) {
        Object v = vget(values, vkey("EntryAt", row, col));
        return v instanceof app.core.sheet.CellEntry ? (app.core.sheet.CellEntry) v : null;
    }

    public boolean isNameOmitted() {
        return vflag(values, vkey("NameOmitted"));
    }

    public boolean isRowAvailable(int row) {
        return vflag(values, vkey("RowAvailable", row));
    }

    public boolean isColumnAvailable(int col) {
        return vflag(values, vkey("ColumnAvailable", col));
    }

    public void setRecord(int recordId, Object[] record) {
        values.put(vkey("Record", recordId), record);
        if (record != null) {
            records.put(recordId, record);
        }
    }

    public app.model.sheet.SheetModel getRecordTable() {
        Object v = vget(values, vkey("RecordTable"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public void autoFitColumns(int startCol, int endCol, int count, int row) {
        values.put("autoFitColumns", new Object[] {startCol, endCol, count, row});
    }

    public int getLastRowIndex() {
        return (int) vnum(values, vkey("LastRowIndex"));
    }

    public int getMaxRowIndex() {
        return (int) vnum(values, vkey("MaxRowIndex"));
    }

    public int getLastColumnIndex() {
        return (int) vnum(values, vkey("LastColumnIndex"));
    }

    /** Replaces the sheet's rule regions (null: none). */
    public void setCondFormatRegions(Object condFormatRegions) {
        values.put(vkey("CondFormatRegions"), condFormatRegions instanceof java.util.Vector ? condFormatRegions : new java.util.Vector<Object>());
    }

    /** Fits rows startRow to endRow to their text (as AutoFit Row Height); returns the change that undoes it. */
    public Change fitRowHeight(int startRow, int endRow, boolean flag, int flags) {
        return SheetBase.fit(this, new CellRange(startRow, 0, endRow, MAX_COLUMNS - 1), true);
    }

    /** Fits columns startCol to endCol to the text of their rows startRow to endRow (as AutoFit Column Width); returns the change that undoes it. */
    public Change fitColumnWidth(int startCol, int startRow, int endCol, int endRow, int flags) {
        return SheetBase.fit(this, new CellRange(startRow, startCol, endRow, endCol), false);
    }

    /** The flags of the sheet's objects and layout (made on first use). */
    public app.cell.comment.DocFlags getAuxData() {
        Object v = vget(values, vkey("AuxData"));
        if (!(v instanceof app.cell.comment.DocFlags)) {
            v = new app.cell.comment.DocFlags(this);
            values.put(vkey("AuxData"), v);
        }
        return (app.cell.comment.DocFlags) v;
    }

    /** The selected ranges of the sheet. */
    public java.util.Vector getCellSelection() {
        return getSelectedRanges();
    }

    public int getRowStart(int row) {
        return (int) vnum(values, vkey("RowStart", row));
    }

    public int getPreviousVisibleRow(int row) {
        return (int) vnum(values, vkey("PreviousVisibleRow", row));
    }

    public float getScale(int level) {
        return (float) vnum(values, vkey("Scale", level));
    }

    public app.core.model.IExternalLink getExternalLink(int linkIndex) {
        Object v = vget(values, vkey("ExternalLink", linkIndex));
        return v instanceof app.core.model.IExternalLink ? (app.core.model.IExternalLink) v : null;
    }

    public boolean isA1Forced() {
        return vflag(values, vkey("A1Forced"));
    }

    public int nextRowWithData(int row) {
        return (int) vnum(values, vkey("nextRowWithData", row));
    }

    public int nextColumnWithData(int row, int col) {
        return (int) vnum(values, vkey("nextColumnWithData", row, col));
    }

    /** The value a formula walk reads at (row, column): the stored value itself. */
    public Object resolveValue(Object value, int row, int column, app.formula.FormulaCalculator formulaCalculator) {
        return value;
    }

    /** The value of the cell at (row, column). */
    public Object getCellValue(int row, int column, app.formula.FormulaCalculator formulaCalculator) {
        return getCellValue(row, column);
    }

    public app.style.CellStyle getCellAttributes(int row, int col) {
        Object v = vget(values, vkey("CellAttributes", row, col));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    /** An iterator over the cells of the sheet (as iterateAll). */
    public emo.ss1.iter.CellIterator getCellIterator() {
        return iterateAll();
    }

    public void setRegion(int id, app.model.sheet.RangeDirtyRegion rangeDirtyRegion) {
        values.put(vkey("Region", id), rangeDirtyRegion);
    }

    public java.util.Vector getValidationList() {
        return vvec(values, vkey("ValidationList"));
    }

    public int getCellCountInRow(int row) {
        return getCellCount(row);
    }

    public java.util.Vector getReservedRanges() {
        return vvec(values, vkey("ReservedRanges"));
    }

    public int getFormulaRegistry() {
        return (int) vnum(values, vkey("FormulaRegistry"));
    }

    public boolean isShowingFormulas() {
        return vflag(values, vkey("ShowingFormulas"));
    }

    public int getPageRowLimit(int row) {
        return (int) vnum(values, vkey("PageRowLimit", row));
    }

    public String evaluateFormula(app.model.sheet.Formula formula, int row, int col) {
        Object v = vget(values, vkey("evaluateFormula", formula, row, col));
        return v == null ? null : String.valueOf(v);
    }

    public void resize(int rows, int cols, app.sheet.model.CellType cellType) {
        values.put("resize", new Object[] {rows, cols, cellType});
    }

    /** The value of a text read for cell (row, col): a number, a formula (text starting with '='), else as parseValue reads it. */
    public Object parseCellValue(String text, int row, int col) {
        if (text != null && text.length() > 1 && text.charAt(0) == '=') {
            return app.sheet.formula.FormulaEvaluator.evaluateWithPosition(text, this, row, col);
        }
        double number = text == null || text.isEmpty() ? Double.NaN : app.sheet.formula.FormulaEvaluator.evaluateLiteral(text);
        // getFormatter gives the format a number takes as typed (a date, a percent); TRUE and FALSE and error values (#N/A) are read as typed
        Object typed = text == null || text.isEmpty() ? null : app.sheet.formula.FormulaEvaluator.evaluateValue(text, this, row, col, 1);
        values.put(vkey("Formatter"), !Double.isNaN(number) && typed instanceof Number ? app.sheet.formula.FormulaEvaluator.getResultCache(this) : null);
        return typed instanceof Boolean || typed instanceof emo.doors.value.ErrorValue ? typed : Double.isNaN(number) ? parseValue(text, row, col) : (Object) number;
    }

    public app.style.CellStyle getFormatter() {
        Object v = vget(values, vkey("Formatter"));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    public emo.doors.undo.Change pasteData(int row, int col, int rows, int cols, app.media.insert.ClipPasteHelper clipPasteHelper, int flags) {
        return setRangeValue(row, col, row + Math.max(1, rows) - 1, col + Math.max(1, cols) - 1, clipPasteHelper, flags);
    }

    public void updateCells(int row, int col, int rows, int cols) {
        values.put("updateCells", new Object[] {row, col, rows, cols});
    }

    public java.util.Vector getConditionalRegions() {
        return vvec(values, vkey("CondFormatRegions"));
    }

    public int getCellType(int row, int col) {
        return (int) vnum(values, vkey("CellType", row, col));
    }

    public int getEditFlags() {
        return (int) vnum(values, vkey("EditFlags"));
    }

    public void setDefinedNames(app.doors.obj.DocObject[] definedNames) {
        values.put(vkey("DefinedNames"), definedNames);
    }

    public void removeConditions(int row, int col, int rows, int cols) {
        values.put("removeConditions", new Object[] {row, col, rows, cols});
    }

    public app.calc.cell.FormulaCell[] getNames() {
        Object v = vget(values, vkey("Names"));
        return v instanceof app.calc.cell.FormulaCell[] ? (app.calc.cell.FormulaCell[]) v : new app.calc.cell.FormulaCell[0];
    }

    public void setNames(Object names) {
        values.put(vkey("Names"), names);
    }

    /** The items embedded in the sheet's cells (charts and other objects). */
    private final java.util.List<app.sheet.core.EmbeddedItem> embeddedItems = new java.util.ArrayList<>();

    public java.util.Iterator<app.sheet.core.EmbeddedItem> getEmbeddedItems() {
        return embeddedItems.iterator();
    }

    public void addEmbeddedItem(app.sheet.core.EmbeddedItem item) {
        embeddedItems.add(item);
    }

    public int getNumberContext() {
        return (int) vnum(values, vkey("NumberContext"));
    }

    public int getMediaContext() {
        return (int) vnum(values, vkey("MediaContext"));
    }

    public int[] getActiveCell() {
        Object v = vget(values, vkey("ActiveCell"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public int getColumnStart(int row) {
        return (int) vnum(values, vkey("ColumnStart", row));
    }

    public boolean hasLockedFlag() {
        return vflag(values, vkey("LockedFlag"));
    }

    /** Readies the row for an object floated from one of its cells: no cell moves; returns an empty change. */
    public Change insertRowObjects(int row, boolean flag, int flags) {
        return new emo.doors.undo.ChangeList();
    }

    public Change clearCellRange(int startRow, int startCol, int endRow, int endCol, int flags) {
        return clearRange(startRow, startCol, endRow, endCol, flags);
    }

    /** The image cells (background pictures) of the sheet. */
    public app.calc.cell.FormulaCell[] getCellObjects() {
        Object v = vget(values, vkey("CellObjects"));
        return v instanceof app.calc.cell.FormulaCell[] ? (app.calc.cell.FormulaCell[]) v : null;
    }

    public void setCellObjects(app.calc.cell.FormulaCell[] cellObjects) {
        values.put(vkey("CellObjects"), cellObjects);
        fireChange(2L);
    }

    /** Hides or shows the row; returns the change that undoes it. */
    public Change setRowHiddenChange(int row, boolean hide, int flags) {
        final boolean was = hiddenRows.contains(row);
        setRowHidden(row, hide, flags);
        return new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                setRowHidden(row, was);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                setRowHidden(row, hide);
                return true;
            }
        };
    }

    public boolean isColumnInUse(int col) {
        return vflag(values, vkey("ColumnInUse", col));
    }

    /** Readies columns startCol to endCol for an object put into one of their cells: no cell moves; returns an empty change. */
    public Change insertColumnRange(int startCol, int startRow, int endCol, int endRow, int flags) {
        return new emo.doors.undo.ChangeList();
    }

    public boolean isRowInUse(int row) {
        return vflag(values, vkey("RowInUse", row));
    }

    /** Readies rows startRow to endRow for an object put into one of their cells: no cell moves; returns an empty change. */
    public Change insertRowRange(int startRow, int endRow, boolean flag) {
        return new emo.doors.undo.ChangeList();
    }

    public int getRangeOwner() {
        return (int) vnum(values, vkey("RangeOwner"));
    }

    public void setBackgroundFile(java.io.File backgroundFile) {
        values.put(vkey("BackgroundFile"), backgroundFile);
    }

    public void setBackgroundImage(Object backgroundImage) {
        values.put(vkey("BackgroundImage"), backgroundImage);
    }

    public Object getBackgroundImage() {
        return vget(values, vkey("BackgroundImage"));
    }

    public void setBackgroundData(Object backgroundData) {
        values.put(vkey("BackgroundData"), backgroundData);
    }

    public int getColumnsInRow(int row) {
        return (int) vnum(values, vkey("ColumnsInRow", row));
    }

    private final emo.file.print.PageSetup pageSetup = new emo.file.print.PageSetup();

    /** The page settings the sheet prints with. */
    public emo.file.print.PageSetup getPageSetup() {
        return pageSetup;
    }

    public boolean isPaginated() {
        return vflag(values, vkey("Paginated"));
    }

    public void setStateFlag(long stateFlag) {
        values.put(vkey("StateFlag"), stateFlag);
    }

    public void setRepaginate(boolean repaginate) {
        values.put(vkey("Repaginate"), repaginate);
    }

    public void setTabState(int tabState) {
        values.put(vkey("TabState"), tabState);
    }

    public boolean isFrozen() {
        return vflag(values, vkey("Frozen"));
    }

    public void setPassword(Object password) {
        values.put(vkey("Password"), password);
    }

    public void setCellFilters(app.datasource.CellFilters cellFilters) {
        values.put(vkey("CellFilters"), cellFilters);
    }

    public int getSheetContext() {
        return (int) vnum(values, vkey("SheetContext"));
    }

    public void updateFilter(app.model.sheet.FilterSource filterSource) {
        values.put("updateFilter", new Object[] {filterSource});
    }

    public int[] getUsedStart() {
        Object v = vget(values, vkey("UsedStart"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void setLinkedSheet(Object linkedSheet) {
        values.put(vkey("LinkedSheet"), linkedSheet);
    }

    public int[] getFirstCell() {
        Object v = vget(values, vkey("FirstCell"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public boolean isShowingValues() {
        return vflag(values, vkey("ShowingValues"));
    }

    public void copySettingsTo(app.model.sheet.SheetModel sheetModel) {
        values.put("copySettingsTo", new Object[] {sheetModel});
    }

    public int getNameList() {
        return (int) vnum(values, vkey("NameList"));
    }

    public void setNameList(java.util.Vector nameList) {
        values.put(vkey("NameList"), nameList);
    }

    public void setDataKeys(int id, int path, Object value) {
        values.put(vkey("DataKeys", id, path), value);
    }

    public int registerData(Object[] data) {
        java.util.Vector<Object> list = vvec(values, "registerData");
        list.add(data);
        return list.size() - 1;
    }

    public void fireChanged() {
        values.put("fireChanged", new Object[] {});
    }

    public int getFormatLevel(int row, int col) {
        return (int) vnum(values, vkey("FormatLevel", row, col));
    }

    public void setBorderList(java.util.Vector borderList) {
        values.put(vkey("BorderList"), borderList);
    }

    /** Adds a shared formula after the sheet's regions (getSharedFormulas); its index there. */
    public int addSharedFormula(app.model.sheet.RangeDirtyRegion rangeDirtyRegion) {
        int index = getRegions().length;
        setRegion(index, rangeDirtyRegion);
        return index;
    }

    public void setCellDataWithFlags(int row, int col, emo.doors.CellData cellData, int flags) {
        values.put(vkey("CellDataWithFlags", row, col, flags), cellData);
    }

    public void markCellDirty(int row, int col) {
        values.put("markCellDirty", new Object[] {row, col});
    }

    public int getFormulaOwner() {
        return (int) vnum(values, vkey("FormulaOwner"));
    }

    public emo.sheet.StyleRegistry getStyleRegistry() {
        Object v = vget(values, vkey("StyleRegistry"));
        return v instanceof emo.sheet.StyleRegistry ? (emo.sheet.StyleRegistry) v : null;
    }

    public int getDefaultIndex() {
        return (int) vnum(values, vkey("DefaultIndex"));
    }

    public app.sheet.edit.view.SheetData getSheetDataAt(int state) {
        Object v = vget(values, vkey("SheetDataAt", state));
        return v instanceof app.sheet.edit.view.SheetData ? (app.sheet.edit.view.SheetData) v : null;
    }

    public void setRangeList(java.util.Vector rangeList) {
        values.put(vkey("RangeList"), rangeList);
    }

    public int getMaxRows() {
        return (int) vnum(values, vkey("MaxRows"));
    }

    public int getRangeTracker(app.model.sheet.RangeDirtyRegion rangeDirtyRegion) {
        return (int) vnum(values, vkey("RangeTracker", rangeDirtyRegion));
    }

    public void setCellProperty(int row, int col, int key, int value) {
        values.put(vkey("CellProperty", row, col, key), value);
    }

    public int getValueAt(int row, int col) {
        return (int) vnum(values, vkey("ValueAt", row, col));
    }

    /** Adds a region of a shared formula (addSharedFormula); its index. */
    public int addRegion(app.model.sheet.RangeDirtyRegion region) {
        return addSharedFormula(region);
    }

    public int getCalcStamp() {
        return (int) vnum(values, vkey("CalcStamp"));
    }

    public void setColumnStyle(int col, int style, boolean flag) {
        values.put(vkey("ColumnStyle", col), flag);
    }

    public int getTimestamp() {
        return (int) vnum(values, vkey("Timestamp"));
    }

    /** The region's index among the sheet's shared-formula regions, where it is added when new (RangeFill's Ctrl+Enter). */
    public int getSheetIndexOf(app.model.sheet.RangeDirtyRegion rangeDirtyRegion) {
        int index = java.util.Arrays.asList(getRegions()).indexOf(rangeDirtyRegion);
        return index >= 0 ? index : addSharedFormula(rangeDirtyRegion);
    }

    public int getMaxRowIn(int startCol, int endCol) {
        return (int) vnum(values, vkey("MaxRowIn", startCol, endCol));
    }

    public int getMaxColIn(int startRow, int endRow) {
        return (int) vnum(values, vkey("MaxColIn", startRow, endRow));
    }

    private final emo.sheet.UndoState undoState = new emo.sheet.UndoState();

    public emo.sheet.UndoState getUndoState() {
        return undoState;
    }

    /** Puts a value into a cell, keeping its style (RangeFill's fill of a selected range). */
    public void storeCell(int row, int col, Object value, int flags) {
        setCellValue(row, col, value);
    }

    public void setRowStyleKey(int row, int style, int mode) {
        setRowStyleIndex(row, style, mode);
    }

    public void setColumnStyleKey(int col, int style, int mode) {
        setColumnStyleIndex(col, style, mode);
    }

    public void markFormatRange(int row, int col, int cols, int rows) {
        values.put("markFormatRange", new Object[] {row, col, cols, rows});
    }

    public int getFormatVersion() {
        return (int) vnum(values, vkey("FormatVersion"));
    }

    public app.model.sheet.FilterSource getTable() {
        Object v = vget(values, vkey("Table"));
        return v instanceof app.model.sheet.FilterSource ? (app.model.sheet.FilterSource) v : null;
    }

    public void setTable(app.model.sheet.FilterSource table) {
        values.put(vkey("Table"), table);
    }

    public void setTabColor(java.awt.Color tabColor) {
        values.put(vkey("TabColor"), tabColor);
    }

    public void setDefaultStyleKey(int defaultStyleKey) {
        values.put(vkey("DefaultStyleKey"), defaultStyleKey);
    }

    public boolean isAttached() {
        return vflag(values, vkey("Attached"));
    }

    public int getViewRow() {
        return (int) vnum(values, vkey("ViewRow"));
    }

    public int getViewColumn() {
        return (int) vnum(values, vkey("ViewColumn"));
    }

    /** Sets the style of a cell (record: whether the change is recorded, as for the int form). */
    public void setCellStyle(int row, int col, app.style.CellStyle cellStyle, boolean record) {
        setCellStyle(row, col, cellStyle, record ? 1 : 0);
    }

    public void updateRowHeights(int startRow, int endRow, boolean flag) {
        values.put("updateRowHeights", new Object[] {startRow, endRow, flag});
    }

    public int getStyleType(int row, int col) {
        return (int) vnum(values, vkey("StyleType", row, col));
    }

    /** The style of a whole column, or null when the column has none. */
    public app.style.CellStyle getColumnFormat(int col) {
        int s = getColumnStyle(col);
        return s < 0 || book == null || book.getStyleTable() == null ? null : book.getStyleTable().getStyle(s);
    }

    /** The style of a whole row, or null when the row has none. */
    public app.style.CellStyle getRowFormat(int row) {
        int s = getRowStyle(row);
        return s < 0 || book == null || book.getStyleTable() == null ? null : book.getStyleTable().getStyle(s);
    }

    public emo.doors.CellData getCellForUpdate(int row, int col) {
        Object v = vget(values, vkey("CellForUpdate", row, col));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public float getDefaultHeight() {
        return (float) vnum(values, vkey("DefaultHeight"));
    }

    public emo.doors.undo.Change createMergeEdit(int row, int col, int rows, int cols, int flags, boolean flag) {
        Object v = vget(values, vkey("createMergeEdit", row, col, rows, cols, flags, flag));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    public void setDirtyRegion(int regionIndex, app.model.sheet.RangeDirtyRegion rangeDirtyRegion) {
        values.put(vkey("DirtyRegion", regionIndex), rangeDirtyRegion);
    }

    public void clearAttribute(int row, int col) {
        values.put("clearAttribute", new Object[] {row, col});
    }

    public int addDirtyRegion(app.model.sheet.RangeDirtyRegion rangeDirtyRegion) {
        return addSharedFormula(rangeDirtyRegion);
    }

    public void setCellWithFlags(int row, int col, Object value) {
        values.put(vkey("CellWithFlags", row, col), value);
    }

    /** The ranges selected on the sheet (as getSelectedRanges). */
    public java.util.Vector getSelectionList() {
        return selectedRanges;
    }

    public void setChangeFlag(long changeFlag) {
        values.put(vkey("ChangeFlag"), changeFlag);
    }

    public void setCellAttributeWithMode(int row, int col, int key, int value, int mode) {
        values.put(vkey("CellAttributeWithMode", row, col, key, value), mode);
    }

    public void setContent(int col, int row, int cols, int rows, String text) {
        values.put(vkey("Content"), text);
    }

    public void addFlags(int startCol, int startRow, int endCol, int endRow, long flags) {
        values.put("addFlags", new Object[] {startCol, startRow, endCol, endRow, flags});
    }

    public int getCellFormat(int row, int col, int mask) {
        return (int) vnum(values, vkey("CellFormat", row, col, mask));
    }

    public boolean isCellOccupied(int row, int col) {
        return getCellObject(row, col) != null || vflag(values, vkey("CellOccupied", row, col));
    }

    public void setCellFormula(int row, int col, app.model.sheet.Formula formula, int flags) {
        values.put(vkey("CellFormula", row, col, flags), formula);
    }

    public int getDisplayFormat(int row, int col) {
        return (int) vnum(values, vkey("DisplayFormat", row, col));
    }

    public String getImagePath() {
        Object v = vget(values, vkey("BackgroundFile"));
        return v == null ? null : String.valueOf(v);
    }

    public void setImage(java.awt.image.BufferedImage image) {
        values.put(vkey("BackgroundImage"), image);
    }

    public void setImagePath(Object imagePath) {
        values.put(vkey("BackgroundFile"), imagePath);
    }

    public int getColCount() {
        return (int) vnum(values, vkey("ColCount"));
    }

    public int getLastColInRow(int row) {
        return (int) vnum(values, vkey("LastColInRow", row));
    }

    public int getColumnEntry(int index) {
        return (int) vnum(values, vkey("ColumnEntry", index));
    }

    public int getRowEntry(int index) {
        return (int) vnum(values, vkey("RowEntry", index));
    }

    public app.view.events.SelectionListener getSelectionListener() {
        Object v = vget(values, vkey("SelectionListener"));
        // Without a registered listener a selection change has nobody to tell.
        return v instanceof app.view.events.SelectionListener ? (app.view.events.SelectionListener) v : (c, e) -> { };
    }

    public app.book.data.ClipItemHolder getClipItemHolder() {
        Object v = vget(values, vkey("ClipItemHolder"));
        return v instanceof app.book.data.ClipItemHolder ? (app.book.data.ClipItemHolder) v : null;
    }

    public app.cell.comment.DocFlags getDrawingMediator() {
        Object v = vget(values, vkey("DrawingMediator"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public int getCurrentStyleId() {
        return (int) vnum(values, vkey("CurrentStyleId"));
    }

    public java.util.Vector getCellRangeList() {
        return vvec(values, vkey("CellRangeList"));
    }

    public boolean isRowProtected(int row) {
        return vflag(values, vkey("RowProtected", row));
    }

    public boolean isColumnProtected(int col) {
        return vflag(values, vkey("ColumnProtected", col));
    }

    public app.style.CellStyle getDisplayText(int row, int column, int flags) {
        return getCellStyle(row, column);
    }

    public emo.doors.CellRange findMergedRange(int startCol, int startRow, int endCol, int endRow) {
        Object v = vget(values, vkey("findMergedRange", startCol, startRow, endCol, endRow));
        return v instanceof emo.doors.CellRange ? (emo.doors.CellRange) v : null;
    }

    public int getLastRowIn(int startCol, int endCol) {
        return (int) vnum(values, vkey("LastRowIn", startCol, endCol));
    }

    public int getCellFlags() {
        return (int) vnum(values, vkey("CellFlags"));
    }

    public int[] getPivotBounds() {
        Object v = vget(values, vkey("PivotBounds"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public emo.interfaces.graphics.ISolidObject getCell(int index) {
        Object v = vget(values, vkey("Cell", index));
        return v instanceof emo.interfaces.graphics.ISolidObject ? (emo.interfaces.graphics.ISolidObject) v : null;
    }

    public boolean isPictureOnly() {
        return vflag(values, vkey("PictureOnly"));
    }

    public boolean hasHeaderInset() {
        return vflag(values, vkey("HeaderInset"));
    }

    public java.util.Vector getColumnObjects() {
        return vvec(values, vkey("ColumnObjects"));
    }

    public java.util.Vector getRowObjects() {
        return vvec(values, vkey("RowObjects"));
    }

    public int[] getHorizontalSplitLines() {
        Object v = vget(values, vkey("HorizontalSplitLines"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public int[] getVerticalSplitLines() {
        Object v = vget(values, vkey("VerticalSplitLines"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void setVerticalSplitLines(int[] verticalSplitLines) {
        values.put(vkey("VerticalSplitLines"), verticalSplitLines);
    }

    public void setHorizontalSplitLines(int[] horizontalSplitLines) {
        values.put(vkey("HorizontalSplitLines"), horizontalSplitLines);
    }

    public void setLeftMargin(int leftMargin) {
        values.put(vkey("LeftMargin"), leftMargin);
    }

    public void setTopMargin(int topMargin) {
        values.put(vkey("TopMargin"), topMargin);
    }

    public void setRightMargin(int rightMargin) {
        values.put(vkey("RightMargin"), rightMargin);
    }

    public void setBottomMargin(int bottomMargin) {
        values.put(vkey("BottomMargin"), bottomMargin);
    }

    public void setPrintHeaders(boolean printHeaders) {
        values.put(vkey("PrintHeaders"), printHeaders);
    }

    public void setRowBreaks(java.util.Vector rowBreaks) {
        values.put(vkey("RowBreaks"), rowBreaks);
    }

    public void setColumnBreaks(java.util.Vector columnBreaks) {
        values.put(vkey("ColumnBreaks"), columnBreaks);
    }

    /** The row of the selected (active) cell. */
    public int getSelectedRow() {
        return getActiveRow();
    }

    /** The column of the selected (active) cell. */
    public int getSelectedColumn() {
        return getActiveColumn();
    }

    public app.book.data.ClipItemHolder getChartHolder() {
        Object v = vget(values, vkey("ChartHolder"));
        return v instanceof app.book.data.ClipItemHolder ? (app.book.data.ClipItemHolder) v : null;
    }

    public int getDataId() {
        return (int) vnum(values, vkey("DataId"));
    }

    public app.cell.comment.DocFlags getCommentFlags() {
        Object v = vget(values, vkey("CommentFlags"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    /** The protection of the cell (locked, hidden formula): its style, which carries them. */
    public app.style.CellStyle getCellProtection(int row, int col) {
        return getStyleAt(row, col);
    }

    public app.cell.comment.DocFlags getObjectController() {
        Object v = vget(values, vkey("ObjectController"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public boolean isFitToPage() {
        return vflag(values, vkey("FitToPage"));
    }

    /** Whether cell (row, col) is a locked cell of the protected sheet (Scenario Show, paste, selection ask so). */
    public boolean isCellLocked(int row, int col) {
        return app.chart.util.ProtectionUtil.checkEditable(this, row, col, false) == null;
    }

    /** Rows startRow to endRow changed: the view that shows the sheet paints them again. */
    public void refreshRows(int startRow, int endRow) {
        values.put("refreshRows", new Object[] {startRow, endRow});
        app.input.SheetView view = getActiveView();
        if (view != null) {
            view.repaint();
        }
    }

    public int getFormat(int row, int col) {
        return (int) vnum(values, vkey("Format", row, col));
    }

    public int getChartManager() {
        return (int) vnum(values, vkey("ChartManager"));
    }

    /** The cells of rows startRow..endRow, columns startCol..endCol that hold something (as cellIterator). */
    public emo.ss1.iter.CellIterator getCellIterator(int startRow, int startCol, int endRow, int endCol) {
        Object v = vget(values, vkey("CellIterator", startRow, startCol, endRow, endCol));
        return v instanceof emo.ss1.iter.CellIterator ? (emo.ss1.iter.CellIterator) v
                : new emo.ss1.iter.CellIterator(this, startRow, startCol, Math.min(endRow, getLastRow()), Math.min(endCol, getLastColumn()));
    }

    public int getLastColumn(int startRow, int startCol, int endRow, int endCol) {
        return (int) vnum(values, vkey("LastColumn", startRow, startCol, endRow, endCol));
    }

    public int getLastRow(int startRow, int startCol, int endRow, int endCol) {
        return (int) vnum(values, vkey("LastRow", startRow, startCol, endRow, endCol));
    }

    public int getColumnContentCount(int startCol, int endCol) {
        return (int) vnum(values, vkey("ColumnContentCount", startCol, endCol));
    }

    public int getSpanIndexAt(int row, int col) {
        return (int) vnum(values, vkey("SpanIndexAt", row, col));
    }

    public int getDoorCount() {
        return mergedRanges.size();
    }

    public int getUsedColumns() {
        return (int) vnum(values, vkey("UsedColumns"));
    }

    public int getUsedRows() {
        return (int) vnum(values, vkey("UsedRows"));
    }

    public int countUsedColumns(int startRow, int endRow) {
        return (int) vnum(values, vkey("countUsedColumns", startRow, endRow));
    }

    public int countUsedRows(int startCol, int endCol) {
        return (int) vnum(values, vkey("countUsedRows", startCol, endCol));
    }

    /** The cells of rows startRow..endRow, columns startCol..endCol that hold something (as cellIterator). */
    public emo.ss1.iter.CellIterator iterateCells(int startRow, int startCol, int endRow, int endCol) {
        Object v = vget(values, vkey("iterateCells", startRow, startCol, endRow, endCol));
        return v instanceof emo.ss1.iter.CellIterator ? (emo.ss1.iter.CellIterator) v
                : new emo.ss1.iter.CellIterator(this, startRow, startCol, Math.min(endRow, getLastRow()), Math.min(endCol, getLastColumn()));
    }

    public boolean isDoorRangeFree(int startRow, int startCol, int endRow, int endCol, boolean flag) {
        return vflag(values, vkey("DoorRangeFree", startRow, startCol, endRow, endCol, flag));
    }

    /** Clears the contents of the ranges (CellRange); the list undoes it. */
    public Change collectChange(java.util.Vector ranges, int flags) {
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            CellRange r = (CellRange) ranges.get(i);
            list.add(collectChangeRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), flags));
        }
        list.end();
        return list;
    }

    public Change collectChangeHistory(java.util.Vector ranges, int flags) {
        return collectChange(ranges, flags);
    }

    /** Clears the contents of the range. */
    public Change collectChangeRange(int startRow, int startCol, int endRow, int endCol, int flags) {
        return setRangeValue(startRow, startCol, endRow, endCol, null, flags);
    }

    /** Whether block (two-way) doors may be set on the sheet. */
    public boolean supportsBlockDoors() {
        return vflag(values, vkey("BlockDoors"));
    }

    public int getDoorFlags() {
        return (int) vnum(values, vkey("DoorFlags"));
    }

    public void setConditionalFormats(java.util.Vector conditionalFormats) {
        values.put(vkey("ConditionalFormats"), conditionalFormats);
    }

    public int getMergedEndCol(int startRow, int startCol, int endRow, int endCol) {
        return (int) vnum(values, vkey("MergedEndCol", startRow, startCol, endRow, endCol));
    }

    public int getMergedEndRow(int startRow, int startCol, int endRow, int endCol) {
        return (int) vnum(values, vkey("MergedEndRow", startRow, startCol, endRow, endCol));
    }

    public java.awt.Color getBackground() {
        Object v = vget(values, vkey("Background"));
        return v instanceof java.awt.Color ? (java.awt.Color) v : null;
    }

    public app.book.data.ClipItemHolder getClipItem() {
        Object v = vget(values, vkey("ClipItem"));
        return v instanceof app.book.data.ClipItemHolder ? (app.book.data.ClipItemHolder) v : null;
    }

    public void setHiddenFlag(boolean hiddenFlag) {
        values.put(vkey("HiddenFlag"), hiddenFlag);
    }

    public app.sheet.edit.view.SheetData getStyleFor(int key) {
        Object v = vget(values, vkey("StyleFor", key));
        return v instanceof app.sheet.edit.view.SheetData ? (app.sheet.edit.view.SheetData) v : null;
    }

    public emo.sheet.GridModel getGridModel() {
        Object v = vget(values, vkey("GridModel"));
        return v instanceof emo.sheet.GridModel ? (emo.sheet.GridModel) v : null;
    }

    public java.awt.Color getRowColor(int row) {
        Object v = vget(values, vkey("RowColor", row));
        return v instanceof java.awt.Color ? (java.awt.Color) v : null;
    }

    /** The cell at the block's first corner as one area: its merged range, or the cell alone. */
    public emo.doors.CellArea getMergedArea(int startRow, int startCol, int endRow, int endCol) {
        CellRange merged = getMergedRange(startRow, startCol);
        return merged != null ? merged : new CellRange(startRow, startCol, startRow, startCol);
    }

    public void prepareCellEdit(int row, int col, int kind, int flags) {
        values.put("prepareCellEdit", new Object[] {row, col, kind, flags});
    }

    public boolean useAlternateStyles() {
        return vflag(values, vkey("useAlternateStyles"));
    }

    public int getRowStatus(int row) {
        return (int) vnum(values, vkey("RowStatus", row));
    }

    public int getStandardHeight() {
        return (int) vnum(values, vkey("StandardHeight"));
    }

    public emo.doors.undo.Change changeRowHeight(int row, int height, boolean custom) {
        values.put("changeRowHeight", new Object[] {row, height, custom});
        return (emo.doors.undo.Change) vget(values, vkey("changeRowHeight"));
    }

    public int getSheetHeight() {
        return (int) vnum(values, vkey("SheetHeight"));
    }

    /** Gives the row the new height; the change puts the old height back. */
    public Change resizeRow(int row, int height, boolean custom) {
        return setRowHeights(row, row, custom, height);
    }

    public int getCellDisplayType(int row, int col) {
        return (int) vnum(values, vkey("CellDisplayType", row, col));
    }

    public boolean isCellInvalid(int row, int col) {
        return vflag(values, vkey("CellInvalid", row, col));
    }

    public void placeChart(int row, int col, app.layout.ChartHolder chartHolder, int flags) {
        setCellObject(row, col, chartHolder, flags);
    }

    public void setChartBounds(Object bounds) {
        values.put(vkey("ChartBounds"), bounds);
    }

    public app.model.sheet.SheetModel getChartOwner() {
        // a chart sheet's chart is kept under its own id (registerChartSheet)
        Object v = isChartSheet() ? this : vget(values, vkey("ChartOwner"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public int getSplitMode(int viewId) {
        return (int) vnum(values, vkey("SplitMode", viewId));
    }

    public int getSheetWidth() {
        return (int) vnum(values, vkey("SheetWidth"));
    }

    public emo.doors.CellData getDataBinder() {
        Object v = vget(values, vkey("DataBinder"));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public app.cell.comment.CellCommentMediator getObjectContext() {
        Object v = vget(values, vkey("ObjectContext"));
        return v instanceof app.cell.comment.CellCommentMediator ? (app.cell.comment.CellCommentMediator) v : null;
    }

    public Object getCommentHolder() {
        if (vget(values, vkey("CommentHolder")) == null) {
            values.put(vkey("CommentHolder"), new core.app.layout.comment.CommentHolder());
        }
        return vget(values, vkey("CommentHolder"));
    }

    public emo.doors.DocumentModel getObjectSheet() {
        Object v = vget(values, vkey("ObjectSheet"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : null;
    }

    public emo.doors.DocumentModel getSession() {
        Object v = vget(values, vkey("Session"));
        // a sheet's session is its workbook's document unless one was set
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : getDocument();
    }

    public int getVersion() {
        return (int) vnum(values, vkey("Version"));
    }

    public app.cell.comment.DocFlags getLayout() {
        Object v = vget(values, vkey("Layout"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public app.cell.comment.DocFlags getAttachment() {
        Object v = vget(values, vkey("Attachment"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    public emo.doors.CellRange getViewSize() {
        Object v = vget(values, vkey("ViewSize"));
        return v instanceof emo.doors.CellRange ? (emo.doors.CellRange) v : null;
    }

    public java.awt.Color getBorderColor() {
        Object v = vget(values, vkey("BorderColor"));
        return v instanceof java.awt.Color ? (java.awt.Color) v : null;
    }

    /** The book the sheet belongs to, as the holder of its styles and data. */
    public Workbook getBookData() {
        return getWorkbook();
    }

    public emo.doors.undo.Change setColumnWidthEdit(int col, int width, boolean custom) {
        values.put(vkey("ColumnWidthEdit", col, width), custom);
        return (emo.doors.undo.Change) vget(values, vkey("ColumnWidthEdit"));
    }

    public java.awt.Color getGridlineColor() {
        Object v = vget(values, vkey("GridlineColor"));
        return v instanceof java.awt.Color ? (java.awt.Color) v : null;
    }

    public int getFormatTable() {
        return (int) vnum(values, vkey("FormatTable"));
    }

    public void setSlot(int recordId, int slot, emo.doors.CellRange cellRange, int flags) {
        values.put(vkey("Slot", recordId, slot), cellRange);
        putRecordSlot(recordId, slot, cellRange);
    }

    public emo.system.AppSession getMainFrame() {
        Object v = vget(values, vkey("MainFrame"));
        return v instanceof emo.system.AppSession ? (emo.system.AppSession) v : null;
    }

    public void setFocus(int focus) {
        values.put(vkey("Focus"), focus);
    }

    public emo.doors.CellData getStore() {
        Object v = vget(values, vkey("Store"));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public boolean isFormMode() {
        return vflag(values, vkey("FormMode"));
    }

    public int getDesignFlags() {
        return (int) vnum(values, vkey("DesignFlags"));
    }

    public boolean isZeroShown(java.util.Vector options) {
        return vflag(values, vkey("ZeroShown", options));
    }

    public void setFlag(long flag) {
        values.put(vkey("Flag"), flag);
    }

    public emo.doors.undo.Change applyCellStyle(int row, int column, app.style.CellStyle cellStyle) {
        values.put("applyCellStyle", new Object[] {row, column, cellStyle});
        return (emo.doors.undo.Change) vget(values, vkey("applyCellStyle"));
    }

    public int getFileFormat() {
        return (int) vnum(values, vkey("FileFormat"));
    }

    public app.model.sheet.SheetModel getApp() {
        Object v = vget(values, vkey("App"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public boolean hasFlag(int flag) {
        return vflag(values, vkey("Flag", flag));
    }

    public void addView(int tabIndex) {
        vvec(values, "View").add(tabIndex);
    }

    public emo.doors.SheetLinker getLinker() {
        Object v = vget(values, vkey("Linker"));
        return v instanceof emo.doors.SheetLinker ? (emo.doors.SheetLinker) v : null;
    }

    public emo.doors.DocumentModel getObjectMediator() {
        Object v = vget(values, vkey("ObjectMediator"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : null;
    }

    public void markState(long state) {
        values.put("markState", new Object[] {state});
    }

    public emo.doors.DocumentModel getObjectEngine() {
        Object v = vget(values, vkey("ObjectEngine"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : null;
    }

    public app.model.sheet.Workbook getSheetControl() {
        Object v = vget(values, vkey("SheetControl"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : null;
    }

    public emo.doors.DocumentModel getObjectHandler() {
        Object v = vget(values, vkey("ObjectHandler"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : null;
    }

    public boolean hasLinks() {
        return vflag(values, vkey("Links"));
    }

    public app.cell.comment.DocFlags getEditState() {
        Object v = vget(values, vkey("EditState"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    /** The cells of rows startRow..endRow, columns startCol..endCol that hold something (as cellIterator). */
    public emo.ss1.iter.CellIterator iterate(int startRow, int startCol, int endRow, int endCol) {
        Object v = vget(values, vkey("iterate", startRow, startCol, endRow, endCol));
        return v instanceof emo.ss1.iter.CellIterator ? (emo.ss1.iter.CellIterator) v
                : new emo.ss1.iter.CellIterator(this, startRow, startCol, Math.min(endRow, getLastRow()), Math.min(endCol, getLastColumn()));
    }

    public boolean hasLockedCells(int startRow, int startCol, int endRow, int endCol, boolean flag) {
        return vflag(values, vkey("LockedCells", startRow, startCol, endRow, endCol, flag));
    }

    public emo.doors.undo.Change fitRowHeights(int startRow, int endRow, int flags) {
        Object v = vget(values, vkey("fitRowHeights", startRow, endRow, flags));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    public void setSlot(int recordId, int slot, int value, int flags) {
        values.put(vkey("Slot", recordId, slot), value);
        putRecordSlot(recordId, slot, value);
    }

    public void setIntSlot(int recordId, int slot, int value) {
        values.put(vkey("IntSlot", recordId, slot), value);
        putRecordSlot(recordId, slot, value);
    }

    public void removeHandle(int index) {
        values.put("removeHandle", new Object[] {index});
        records.remove(index);
    }

    public String getFolder() {
        Object v = vget(values, vkey("Folder"));
        return v == null ? null : String.valueOf(v);
    }

    public Object getMark(int markIndex) {
        return vget(values, vkey("Mark", markIndex));
    }

    public boolean isSkipped() {
        return vflag(values, vkey("Skipped"));
    }

    public app.input.SheetView getConstraintManager() {
        Object v = vget(values, vkey("ConstraintManager"));
        return v instanceof app.input.SheetView ? (app.input.SheetView) v : null;
    }

    public void endUpdate() {
        values.put("endUpdate", new Object[] {});
    }

    public int getDefaultFormat() {
        return (int) vnum(values, vkey("DefaultFormat"));
    }

    /** Empties the cells of rows startRow..endRow, columns startCol..endCol (values and formats); returns the change that undoes it. */
    public emo.doors.undo.Change resetRange(int startRow, int startCol, int endRow, int endCol, int flags) {
        return endRow < startRow || endCol < startCol ? new Change() : clearRange(startRow, startCol, endRow, endCol, 1);
    }

    public void setGroups(int[] groups) {
        values.put(vkey("Groups"), groups);
    }

    public java.util.Vector getCorner(boolean first, boolean second) {
        return vvec(values, vkey("Corner", first, second));
    }

    public boolean usesLabelPrefix() {
        return vflag(values, vkey("usesLabelPrefix"));
    }

    public void setCopied(boolean copied) {
        values.put(vkey("Copied"), copied);
    }

    public void applyAttributes(java.util.Vector items, boolean recursive) {
        values.put("applyAttributes", new Object[] {items, recursive});
    }

    public emo.doors.undo.Change applyTo(java.util.Vector ranges, boolean option) {
        values.put("applyTo", new Object[] {ranges, option});
        return (emo.doors.undo.Change) vget(values, vkey("applyTo"));
    }

    public emo.doors.undo.Change setHeight(java.util.Vector height) {
        values.put(vkey("Height"), height);
        return (emo.doors.undo.Change) vget(values, vkey("Height"));
    }

    public emo.doors.undo.Change setWidth(java.util.Vector widths, int flags) {
        values.put(vkey("Width", flags), widths);
        return (emo.doors.undo.Change) vget(values, vkey("Width"));
    }

    public emo.doors.undo.Change renderCell(float scale, int mode, int flags) {
        Object v = vget(values, vkey("renderCell", scale, mode, flags));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    public int getFlag(int row, int col) {
        return (int) vnum(values, vkey("Flag", row, col));
    }

    public int getSize(int row, int col) {
        return (int) vnum(values, vkey("Size", row, col));
    }

    public void setBackground(java.awt.Color color, int flags) {
        values.put(vkey("Background"), color);
    }

    public void setBold(boolean bold, int flags) {
        values.put(vkey("Bold", flags), bold);
    }

    public java.awt.Image getImage() {
        Object v = vget(values, vkey("BackgroundImage"));
        return v instanceof java.awt.Image ? (java.awt.Image) v : null;
    }

    public boolean isSet() {
        return vflag(values, vkey("Set"));
    }

    public boolean isFocusable() {
        return vflag(values, vkey("Focusable"));
    }

    public void setCurrent(boolean current) {
        values.put(vkey("Current"), current);
    }

    public boolean setBorder(int startRow, int startCol, int endRow, int endCol, boolean enabled) {
        values.put(vkey("Border", startRow, startCol, endRow, endCol), enabled);
        return true;
    }

    public boolean isDirty() {
        return vflag(values, vkey("Dirty"));
    }

    public emo.doors.undo.Change getChange() {
        Object v = vget(values, vkey("Change"));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    public emo.doors.undo.Change getWidthChange() {
        Object v = vget(values, vkey("WidthChange"));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    /**
     * Gives the columns of the selection the width size (a stored size, twips: 15 to a pixel); the
     * change puts the old widths back. Whole rows selected are limited to the used columns.
     */
    public emo.doors.undo.Change widthChange(int size, int flags) {
        int width = Math.max(0, Math.round(size / 15f));
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        Vector ranges = getSelectedRanges();
        Set<Integer> hiddenBefore = new TreeSet<>(hiddenColumns);
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            CellRange r = (CellRange) ranges.get(i);
            int end = r.getEndColumn() - r.getStartColumn() > 1024 ? Math.max(r.getStartColumn(), getLastColumn()) : r.getEndColumn();
            list.add(setColumnWidths(r.getStartColumn(), end, true, width));
            // as a border dragged in the header (SheetView.resizeColumns): no width hides the columns, a width shows them
            for (int c = r.getStartColumn(); c <= end; c++) {
                setColumnHidden(c, width == 0);
            }
        }
        list.add(new SetChange(hiddenColumns, hiddenBefore, new TreeSet<>(hiddenColumns)));
        list.end();
        return list;
    }

    /** Gives the rows of the selection the height size (a stored size, twips: 15 to a pixel). */
    public emo.doors.undo.Change heightChange(int size, int flags) {
        int height = Math.max(0, Math.round(size / 15f));
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        Vector ranges = getSelectedRanges();
        Set<Integer> hiddenBefore = new TreeSet<>(hiddenRows);
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            CellRange r = (CellRange) ranges.get(i);
            int end = r.getEndRow() - r.getStartRow() > 65536 ? Math.max(r.getStartRow(), getLastRow()) : r.getEndRow();
            list.add(setRowHeights(r.getStartRow(), end, true, height));
            // as resizeRows: no height hides the rows, a height shows those hidden (a filter's stay hidden)
            for (int row = r.getStartRow(); row <= end; row++) {
                if (height == 0 || hiddenRows.contains(row)) {
                    setRowHidden(row, height == 0);
                }
            }
        }
        list.add(new SetChange(hiddenRows, hiddenBefore, new TreeSet<>(hiddenRows)).recalcRows(this));
        list.end();
        return list;
    }

    public emo.doors.undo.Change setHeightChange(int height, int flags) {
        values.put(vkey("HeightChange", height), flags);
        return (emo.doors.undo.Change) vget(values, vkey("HeightChange"));
    }

    public emo.doors.undo.Change setWidthChange(int widthChange) {
        values.put(vkey("WidthChange"), widthChange);
        return (emo.doors.undo.Change) vget(values, vkey("WidthChange"));
    }

    public void setFlagAt(boolean enabled, int view) {
        values.put(vkey("FlagAt", view), enabled);
    }

    public boolean getFlagAt(int view) {
        return vflag(values, vkey("FlagAt", view));
    }

    public boolean isUnprotected() {
        return vflag(values, vkey("Unprotected"));
    }

    public emo.doors.undo.Change autoFitCell(int row, int col) {
        Object v = vget(values, vkey("autoFitCell", row, col));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    public void clearFlag(int flag) {
        values.put("clearFlag", new Object[] {flag});
    }

    /**
     * Removes the items of the given kind from rows startRow..endRow, columns startCol..endCol; kind 5 is the cells'
     * hyperlinks (setHyperlink). Returns the change that undoes it.
     */
    public emo.doors.undo.Change removeItems(int startRow, int startCol, int endRow, int endCol, int kind) {
        values.put("removeItems", new Object[] {startRow, startCol, endRow, endCol, kind});
        final Map<Long, Object> removed = new HashMap<>();
        if (kind == 5) {
            for (Map.Entry<Long, Object> e : hyperlinks.entrySet()) {
                int r = rowOf(e.getKey());
                int c = colOf(e.getKey());
                if (r >= startRow && r <= endRow && c >= startCol && c <= endCol) {
                    removed.put(e.getKey(), e.getValue());
                }
            }
            hyperlinks.keySet().removeAll(removed.keySet());
            fireChange(2L);
        }
        return new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                hyperlinks.putAll(removed);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                hyperlinks.keySet().removeAll(removed.keySet());
                return true;
            }
        };
    }

    public void removeView(int tabIndex) {
        values.put("removeView", new Object[] {tabIndex});
    }

    /** The view data kept for the view area with this index, or null. */
    public Object findViewData(int viewIndex) {
        return vget(values, vkey("ViewData", viewIndex));
    }

    public core.model.attr.SheetAttributes getProperties() {
        Object v = vget(values, vkey("Properties"));
        return v instanceof core.model.attr.SheetAttributes ? (core.model.attr.SheetAttributes) v : null;
    }

    public void setProperties(core.common.attr.SheetAttributeSet properties) {
        values.put(vkey("Properties"), properties);
    }

    public emo.doors.undo.Change setTabFontColor(java.awt.Color color, int flags) {
        values.put(vkey("TabFontColor", flags), color);
        return (emo.doors.undo.Change) vget(values, vkey("TabFontColor"));
    }

    public emo.doors.undo.Change updateRange(int startRow, int endRow, int flags) {
        values.put("updateRange", new Object[] {startRow, endRow, flags});
        return (emo.doors.undo.Change) vget(values, vkey("updateRange"));
    }

    public void setRightToLeft(boolean rightToLeft) {
        values.put(vkey("RightToLeft"), rightToLeft);
    }

    public app.cell.comment.DocFlags getShapeLayer() {
        Object v = vget(values, vkey("ShapeLayer"));
        return v instanceof app.cell.comment.DocFlags ? (app.cell.comment.DocFlags) v : drawingLayer();
    }

    /** Appends a property array of the sheet; returns its index. */
    public int appendProperty(Object[] property) {
        java.util.Vector<Object> list = vvec(values, "appendProperty");
        list.add(property);
        return list.size() - 1;
    }

    public void replaceArray(int sect, Object[] array) {
        values.put("replaceArray", new Object[] {sect, array});
    }

    public int getNextIndex(int sect) {
        return (int) vnum(values, vkey("NextIndex", sect));
    }

    public void removeProperty(int key) {
        values.put("removeProperty", new Object[] {key});
    }

    public void clearCache() {
        values.remove("Cache");
    }

    /** A sheet lets edits of its cells happen unless it is protected. */
    public boolean allowsEvent(emo.sheet.SheetEvent event, int kind) {
        return !protectedSheet;
    }

    public void handleEvent(emo.sheet.SheetEvent sheetEvent, emo.doors.undo.ChangeList changeList) {
        values.put("handleEvent", new Object[] {sheetEvent, changeList});
    }

    public app.sheet.edit.view.SheetData getWindowData(int windowIndex) {
        Object v = vget(values, vkey("WindowData", windowIndex));
        return v instanceof app.sheet.edit.view.SheetData ? (app.sheet.edit.view.SheetData) v : null;
    }

    public void setBreaksChanged(boolean breaksChanged) {
        values.put(vkey("BreaksChanged"), breaksChanged);
    }

    public java.util.Vector getPendingDoors() {
        return vvec(values, vkey("PendingDoors"));
    }

    public emo.doors.undo.Change fitRowHeightsEdit(int startRow, int endRow) {
        Object v = vget(values, vkey("fitRowHeightsEdit", startRow, endRow));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    public int adjustSize(int row, int col, int rows, int cols, int flags) {
        return (int) vnum(values, vkey("adjustSize", row, col, rows, cols, flags));
    }

    public Integer getSlot(int recordId, int slot) {
        Object[] r = records.get(recordId);
        Object v = r != null && slot >= 0 && slot < r.length ? r[slot] : vget(values, vkey("Slot", recordId, slot));
        return v instanceof Integer ? (Integer) v : null;
    }

    /** Adds the handle record slots (a pivot table's place and the id of its layout record); returns its id. */
    public int createHandle(Object[] slots) {
        return newRecord(slots);
    }

    public Object[] getSlots(int recordId) {
        Object[] r = records.get(recordId);
        return r != null ? r : new Object[0];
    }

    public app.model.sheet.RangeDirtyRegion getRegion(int regionIndex) {
        Object v = vget(values, vkey("Region", regionIndex));
        return v instanceof app.model.sheet.RangeDirtyRegion ? (app.model.sheet.RangeDirtyRegion) v : null;
    }

    /** The sheet's state in view viewId: the shared object of the window areas the book put back for the view. */
    public int getViewState(int viewId) {
        return ((emo.sheet.SheetBase) book).getRestoredView(viewId);
    }

    public boolean isRevisionSheet() {
        return vflag(values, vkey("RevisionSheet"));
    }

    public void markRange(int startCol, int startRow, int endCol, int endRow, long mask) {
        values.put("markRange", new Object[] {startCol, startRow, endCol, endRow, mask});
    }

    public void setModifyFlag(long modifyFlag) {
        values.put(vkey("ModifyFlag"), modifyFlag);
    }

    public emo.system.AppContext getProject() {
        Object v = vget(values, vkey("Project"));
        return v instanceof emo.system.AppContext ? (emo.system.AppContext) v : null;
    }

    public int getFirstVisibleColumn(int x, int y) {
        return (int) vnum(values, vkey("FirstVisibleColumn", x, y));
    }

    public int getFirstVisibleRow(int x, int y) {
        return (int) vnum(values, vkey("FirstVisibleRow", x, y));
    }

    public String getBinderName() {
        Object v = vget(values, vkey("BinderName"));
        return v == null ? null : String.valueOf(v);
    }

    public boolean isZeroShown(int options) {
        return vflag(values, vkey("ZeroShown", options));
    }

    public void setFormatId(int row, int col, int formatId) {
        values.put(vkey("FormatId"), formatId);
    }

    public void updateRegions(java.util.Vector regions) {
        values.put("updateRegions", new Object[] {regions});
    }

    public void findViewArea(long flags) {
        values.put("findViewArea", new Object[] {flags});
    }

    public emo.system.AppContext getHistory() {
        Object v = vget(values, vkey("History"));
        return v instanceof emo.system.AppContext ? (emo.system.AppContext) v : null;
    }

    /** Readies the row (of the given height) for an object put into one of its cells: the row keeps its height; returns an empty change. */
    public emo.doors.undo.Change insertRowAt(int row, int height, boolean custom) {
        return new emo.doors.undo.ChangeList();
    }

    public java.awt.Color getTabTextColor() {
        Object v = vget(values, vkey("TabTextColor"));
        return v instanceof java.awt.Color ? (java.awt.Color) v : null;
    }

    public emo.system.AppContext getControllers() {
        Object v = vget(values, vkey("Controllers"));
        return v instanceof emo.system.AppContext ? (emo.system.AppContext) v : null;
    }

    public app.input.SheetView getActiveView() {
        Object v = vget(values, vkey("ActiveView"));
        if (v instanceof app.input.SheetView) {
            return (app.input.SheetView) v;
        }
        // otherwise the active view of the sheet's program, when it shows this sheet's workbook
        app.model.sheet.Workbook book = getWorkbook();
        emo.system.AppContext ctx = book == null ? null : book.getMainControl();
        app.input.SheetView view = ctx == null ? null : ctx.getActiveView();
        return view != null && view.getWorkbook() == book ? view : null;
    }

    public emo.doors.undo.Change createRowChange(int startRow, int endRow, int flags) {
        Object v = vget(values, vkey("createRowChange", startRow, endRow, flags));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    public emo.doors.undo.Change createRangeChange(int startCol, int startRow, int endCol, int endRow, int flags) {
        Object v = vget(values, vkey("createRangeChange", startCol, startRow, endCol, endRow, flags));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    public int getScrollX() {
        return (int) vnum(values, vkey("ScrollX"));
    }

    public int getScrollY() {
        return (int) vnum(values, vkey("ScrollY"));
    }

    public int getAttributeIndex(int row, int col, int key) {
        return (int) vnum(values, vkey("AttributeIndex", row, col, key));
    }

    public void setCellMark(int row, int col, app.ss.util.mark.LineBreakMark lineBreakMark, int flags) {
        values.put(vkey("CellMark", row, col, flags), lineBreakMark);
    }

    public void markRangeChanged(int startRow, int startCol, int endRow, int endCol, long flags) {
        values.put("markRangeChanged", new Object[] {startRow, startCol, endRow, endCol, flags});
    }

    public void setHyperlink(int row, int col, app.ss.util.mark.LineBreakMark lineBreakMark, int flags) {
        if (lineBreakMark == null) {
            hyperlinks.remove(pos(row, col));
        } else {
            hyperlinks.put(pos(row, col), lineBreakMark);
        }
    }

    public void finishEditing() {
        values.put("finishEditing", new Object[] {});
    }

    public boolean allowsSheetPaste() {
        return vflag(values, vkey("allowsSheetPaste"));
    }

    /** The sheet's rule regions, as a paste keeps them for its undo (FormatUndoAction kind 1). */
    public java.util.Vector getColumnFormats() {
        return getCondFormatRegions();
    }

    /** The sheet's validation ranges, as a paste keeps them for its undo (FormatUndoAction kind 0). */
    public java.util.Vector getRowFormats() {
        return getValidationRanges();
    }

    public boolean ignoresErrors() {
        return vflag(values, vkey("ignoresErrors"));
    }

    public int getAccessFlags() {
        return (int) vnum(values, vkey("AccessFlags"));
    }

    public int getSelectionStart() {
        return (int) vnum(values, vkey("SelectionStart"));
    }

    public int getSelectionEnd() {
        return (int) vnum(values, vkey("SelectionEnd"));
    }

    public void setState(byte state) {
        values.put(vkey("State"), state);
    }

    public boolean hasRowHeight(int row) {
        return vflag(values, vkey("RowHeight", row));
    }

    public boolean hasColumnWidth(int col) {
        return vflag(values, vkey("ColumnWidth", col));
    }

    public emo.doors.DocumentModel getCommandHandler() {
        Object v = vget(values, vkey("CommandHandler"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : null;
    }

    public void markDirtyRange(int row, int col, int rows, int cols) {
        values.put("markDirtyRange", new Object[] {row, col, rows, cols});
    }

    public void setFormatVersion(int formatVersion) {
        values.put(vkey("FormatVersion"), formatVersion);
    }

    public void clearRowFormat(int row, int col, int rows, Object cols) {
        values.put("clearRowFormat", new Object[] {row, col, rows, cols});
    }

    public int getClipboard() {
        return (int) vnum(values, vkey("Clipboard"));
    }

    public void beginOperation() {
        values.put("beginOperation", new Object[] {});
    }

    public void setAutoUpdate(boolean autoUpdate) {
        values.put(vkey("AutoUpdate"), autoUpdate);
    }

    public boolean isR1C1() {
        return vflag(values, vkey("R1C1"));
    }

    public int getPrefs() {
        return (int) vnum(values, vkey("Prefs"));
    }

    public boolean hasOption(int id) {
        return vflag(values, vkey("Option", id));
    }

    public int getStyle() {
        return (int) vnum(values, vkey("Style"));
    }

    public java.awt.Color getBackground(int key) {
        Object v = vget(values, vkey("Background", key));
        return v instanceof java.awt.Color ? (java.awt.Color) v : null;
    }

    public emo.doors.undo.Change refreshRows(int startRow, int endRow, int sheet) {
        values.put("refreshRows", new Object[] {startRow, endRow, sheet});
        return (emo.doors.undo.Change) vget(values, vkey("refreshRows"));
    }

    public void putCell(int row, int col, app.calc.cell.FormulaCell formulaCell) {
        putCell(row, col, (Object) formulaCell);
    }

    /**
     * Merges the range as one block, or each row on its own when across (across), centred when center;
     * the returned list undoes the merge.
     */
    public emo.doors.undo.UndoableChange mergeCells(int row1, int col1, int row2, int col2, boolean across, boolean center, int flags) {
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        Change merged = across ? emo.sheet.layout.RangeOps.mergeRange(this, row1, col1, row2, col2, flags | 4)
                : emo.sheet.layout.RangeOps.applyRange(this, row1, col1, row2, col2, center, false, true, flags | 4);
        if (merged != null) {
            list.add(merged);
        }
        list.end();
        return list;
    }

    public app.sheet.edit.view.SheetData[] getViewData() {
        Object v = vget(values, vkey("ViewData"));
        return v instanceof app.sheet.edit.view.SheetData[] ? (app.sheet.edit.view.SheetData[]) v : new app.sheet.edit.view.SheetData[0];
    }

    public void invalidate(long flags) {
        values.put("invalidate", new Object[] {flags});
    }

    public emo.doors.undo.Change setTabColor(java.awt.Color color, int flags) {
        values.put(vkey("TabColor"), color);
        return (emo.doors.undo.Change) vget(values, vkey("TabColor"));
    }

    public void setProperty(int id, int path, Object value, int flags) {
        values.put(vkey("Property", id, path), value);
    }

    public boolean isSet(int id) {
        return vflag(values, vkey("Set", id));
    }

    public void clearRange(int row, int column, int rowCount, int columnCount) {
        values.put("clearRange", new Object[] {row, column, rowCount, columnCount});
    }

    /** The active row's height as a stored size (twips: 15 to a pixel). */
    public int getRowHeight() {
        return getRowHeight(getActiveRow(), true) * 15;
    }

    /** The active column's width as a stored size (twips: 15 to a pixel). */
    public int getColumnWidth() {
        return getColumnWidth(getActiveColumn(), true) * 15;
    }

    public void refresh() {
        values.put("refresh", new Object[] {});
    }

    public emo.doors.undo.Change clearCells(int row, int col, int rows, int cols, Object value, int flags) {
        values.put("clearCells", new Object[] {row, col, rows, cols, value, flags});
        return (emo.doors.undo.Change) vget(values, vkey("clearCells"));
    }

    /** Puts an area link in slot index of table kind of the sheet's cell data. */
    public void setItem(int kind, int index, app.hyperlink.AreaLink areaLink) {
        getCellData().setItem(kind, index, areaLink);
    }

    /** Whether ranges are selected on the sheet. */
    public boolean hasSelection() {
        return selectedRanges != null && !selectedRanges.isEmpty();
    }
}
