package app.sheet.pivot.layout;

import app.cell.ChartValue;
import app.core.model.CellItem;
import app.doc.model.LayoutItem;
import app.core.model.LayoutCell;
import app.core.model.PivotItem;
import app.datasource.DbException;
import app.datasource.QueryDefinition;
import app.formula.FormulaCalculator;
import app.graphics.ColorUtility;
import app.input.SheetView;
import app.model.FieldElement;
import app.model.FieldInfo;
import app.model.ItemKey;
import app.model.sheet.CellAttributes;
import app.model.sheet.Formula;
import app.model.sheet.PivotCell;
import app.model.sheet.PivotEntry;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.model.table.HeaderCell;
import app.overlay.PrintRangeManager;
import app.pivot.field.CellSet;
import app.pivot.field.ChartDataSet;
import app.pivot.field.FieldItem;
import app.pivot.field.ItemList;
import app.pivot.field.PivotField;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.sheet.data.source.DropdownPanel;
import app.sheet.edit.DoorManager;
import app.sheet.format.StyleCache;
import app.sheet.layout.CellUtil;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import app.ss.util.number.RangeWriter;
import app.style.CellStyle;
import app.style.IndexList;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.address.CellAddress;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.value.CellValue;
import emo.sheet.Cell;
import emo.sheet.PivotContainer;
import emo.sheet.SheetStyler;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RangeOps;
import emo.sheet.layout.RowHeightKit;
import emo.ss.dialog.pivot.PivotResultDialog;
import emo.ss1.command.ConversionCommand;
import emo.system.MessageBox;
import java.awt.Color;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Lays out one pivot table on a sheet. The page, column, summary and result ranges are positioned
 * relative to origin, the single anchor cell added when absolute cells are addressed.
 *
 * Lays out a pivot table on a sheet and writes its cells back to the sheet.
 *
 * Lays out the cells of a pivot table on its sheet.
 *
 * Builds the per-region style indices used to lay out pivot tables. Every style is registered
 * through the workbook's style table, so each call adds registrations to that table.
 *
 * Builds sets of cell styles per layout type and registers each in the workbook's style table.
 * Callers work with the returned indices, not the style objects.
 *
 * 数据透视表单元格构造器
 *
 * Paints fills, fonts, borders and alignment onto the sheet cells of a pivot layout. The pattern
 * is chosen by an int style type: -1 and 0 to 9 have their own branches, and any other value takes
 * the default branches.
 *
 * Builds the {@link CellStyle} arrays of the preset table styles.
 *
 * Tied to one sheet and one pivot area number; attachFilter uses that number to find an existing
 * instance.
 */
public class CellStyleFactory implements Disposable, PivotItem {

    private int[] sizeBuf = new int[2];

    private int[][] offsets;

    // ---------------------------- data ----------------------------
    private CellSet model;

    private ChartDataSet formulaRecord;

    private CellRange dimensions;

    private CellRange bodyBounds;

    private CellRange extent;

    private CellRange origin;

    private CellRange cellBounds;

    private CellRange bounds;

    private FilterPanel listener;

    private SheetModel sheet;

    private boolean changed;

    private int[][] savedOffsets;

    private int updating;

    private int selectedRow = -1;

    private int selectedColumn = -1;

    private int rowCount;

    private int columnCount;

    public static Vector pivotList = new Vector();

    public static Vector allViews = new Vector();

    public static final String[] aggregateNames = {"\u6c42\u548c", "\u8ba1\u6570", "\u5e73\u5747\u503c", "\u6700\u5927\u503c",
                                                   "\u6700\u5c0f\u503c", "\u4e58\u79ef", "\u8ba1\u6570\u503c", "\u6807\u51c6\u504f\u5dee",
                                                   "\u603b\u4f53\u6807\u51c6\u504f\u5dee", "\u65b9\u5dee", "\u65b9\u5dee"};

    /**
     * 0 means no handle is currently held.
     */
    private int areaIndex;

    private LayoutContext context;

    private static int defaultLineStyle = 1;

    int mode;

    boolean busy = false;

    private static final char FULL_WIDTH_SPACE = '\u3000';

    private static final char SPACE = ' ';

    private static IndexList rowIndexes;

    private static IndexList columnIndexes;

    private static IndexList pageIndexes;

    private static IndexList dataIndexes;

    /** The tables (list objects) of a workbook, by index, that structured references name. */
    public static class TableRegistry {
        private final java.util.List<app.sheet.pivot.model.TableDefinition> tables = new java.util.ArrayList<>();

        public int add(app.sheet.pivot.model.TableDefinition table) {
            tables.add(table);
            return tables.size() - 1;
        }

        public app.sheet.pivot.model.TableDefinition getTable(int index) {
            return index >= 0 && index < tables.size() ? tables.get(index) : null;
        }

        /** The header of a table column; with quoted, special characters are escaped with '. */
        public Object getColumnName(int tableIndex, int columnIndex, boolean quoted) {
            app.sheet.pivot.model.TableDefinition table = getTable(tableIndex);
            if (table == null || columnIndex < 0 || columnIndex >= table.getColumns().size()) {
                return null;
            }
            String name = table.getColumns().get(columnIndex);
            return quoted ? name.replaceAll("([\\[\\]#'])", "'$1") : name;
        }
    }

    private final TableRegistry tableRegistry = new TableRegistry();

    public TableRegistry getTableRegistry() {
        return tableRegistry;
    }

    /** A table or column name as a structured reference writes it: bracketed when it holds a space or special character. */
    public String quoteName(String name) {
        if (name == null) {
            return "";
        }
        return name.matches("[\\p{L}_][\\p{L}\\p{N}_.]*") ? name : "[" + name + "]";
    }

    public CellStyleFactory(CellSet CellSet, SheetModel sheet) {
        this.listener = new FilterPanel(this);
        this.formulaRecord = CellSet.getSource();
        this.model = CellSet;
        this.sheet = sheet;
        // The static counter rises with every pivot built this way and feeds the serial in
        // assignName. It is shared by all workbooks.
        defaultLineStyle++;
        this.origin = new CellRange(2, 0, 2, 0);
        SheetView sv = sheet.getOwner().getMainControl().getView();
        SheetHitUtil.setPivotVisible(sv, null, true);
    }

    public CellStyleFactory(SheetModel sheet, int pos) {
        init(sheet, pos);
    }

    private void init(SheetModel sheet, int pos) {
        this.areaIndex = pos;
        this.sheet = sheet;

        // Slots in the returned array are: 1 page, 2 column, 3 summary, 4 result, 5 origin (may be
        // null), 6 the data set index as an Integer. A null slot 6 throws on unboxing.
        Object[] pivotArea = sheet.getPivotArea(pos);
        dimensions = (CellRange) pivotArea[1];
        bodyBounds = (CellRange) pivotArea[2];
        extent = (CellRange) pivotArea[3];
        cellBounds = (CellRange) pivotArea[4];
        if (pivotArea[5] != null) {
            origin = (CellRange) pivotArea[5];
        } else {
            origin = new CellRange(2, 0, 2, 0);
        }
        Integer di = (Integer) pivotArea[6];
        int dsIndex = di.intValue();
        this.model = new CellSet(dsIndex, sheet);
        this.formulaRecord = model.getSource();
        prepareLayout(model, sheet, null, true);
        // Stores the ranges back in slots 1 to 5 after layout preparation. Slot 6 is not
        // rewritten.
        sheet.setPivotArea(pos, 1, dimensions, 1);
        sheet.setPivotArea(pos, 2, bodyBounds, 1);
        sheet.setPivotArea(pos, 3, extent, 1);
        sheet.setPivotArea(pos, 4, cellBounds, 1);
        sheet.setPivotArea(pos, 5, origin, 1);
        listener = new FilterPanel(this);
        SheetView sv = sheet.getOwner().getMainControl().getView();
        listener.attach(sv);
        formulaRecord.addListener(this);
    }

    /**
     * Nothing runs while the workbook is suspended. Each sheet must be a PivotContainer and each
     * non-null handle a CellStyleFactory, or the casts throw. Only pivots whose cell set is set to
     * auto-refresh are refreshed.
     */
    public static void refreshPivots(Workbook wb) {
        if (wb.isSuspended()) {
            return;
        }
        Vector sheets = wb.getSheets();
        int ss = sheets.size();
        for (int s = 0; s < ss; s++) {
            PivotContainer mb = (PivotContainer)sheets.get(s);
            PivotItem[] dp = mb.getPivots();
            if (dp != null) {
                int dc = dp.length;
                while (dc-- > 0) {
                    if (dp[dc] != null
                        && ((CellStyleFactory)dp[dc]).getFilterState().isAutoRefresh()) {
                        ((CellStyleFactory)dp[dc]).refreshSheet(true);
                    }
                }
            }
        }
    }

    public static CellSet createPivot(SheetModel sheet) {
        CellAddress ca = selectionRange(sheet);
        return buildPivot(sheet, ca);
    }

    /**
     * Accepts exactly one selection and expects the list to hold at least one. A single cell grows
     * to its current region, and a region that is still one cell gives w10928. A merged title at
     * the start that spans to the last column or beyond pushes the start row below it. Example:
     * region rows 0..10, cols 0..3, merged rows 0..1 ending at col 3, so rows run 2..10. Fewer
     * than two rows gives w10927.
     */
    public static CellAddress selectionRange(SheetModel sheet) {
        Vector selections = sheet.getSelections();
        if (selections.size() > 1) {
            MessageBox.show("w10928");
            return null;
        }
        CellRange cr = (CellRange)selections.get(0);
        int sr = cr.getStartRow();
        int sc = cr.getStartColumn();
        int er = cr.getEndRow();
        int ec = cr.getEndColumn();
        if (er == sr && ec == sc) {
            CellRange range = CellArrayUtil.getCurrentRegion(sheet, sr, sc);
            sr = range.getStartRow();
            sc = range.getStartColumn();
            er = range.getEndRow();
            ec = range.getEndColumn();
            if (er == sr && ec == sc) {
                MessageBox.show("w10928");
                return null;
            }
            CellRange merged = sheet.getMergedRange(sr, sc);
            if (merged != null && merged.getEndColumn() >= ec) {
                sr = merged.getEndRow() + 1;
            }
        }
        if (er > sr) {
            int activeSheetIndex = sheet.getSheetIndex();
            return new CellAddress(activeSheetIndex,
                                                 activeSheetIndex, sr, sc, er,
                                                 ec, "", "");
        }
        MessageBox.show("w10927");
        return null;
    }

    /**
     * Database and SQL failures both show w11037 and return null. il receives one type code per
     * field and must be at least as long as the field array.
     */
    public static CellSet fromDataSource(QueryDefinition qd, Workbook wb) {
        ChartDataSet dataSet = null;
        IndexList il = new IndexList();
        try {
            dataSet = new ChartDataSet(qd, wb, il);
        } catch (DbException e) {
            MessageBox.show("w11037");
            return null;
        } catch (SQLException e) {
            MessageBox.show("w11037");
            return null;
        }
        CellSet CellSet = new CellSet(wb.getOwner().getMainControl(), dataSet);
        PivotField[] fields = CellSet.getFields();
        int fs = fields.length;
        while (fs-- > 0) {
            int type = il.get(fs);
            // Fields with type code 93 or 91 get format type 5 with the date-time pattern yyyy-m-d
            // h:mm.
            if (type == 93 || type == 91) {
                fields[fs].setNumberFormat(5, "yyyy-m-d h:mm");
            }
        }
        return CellSet;
    }

    public static CellSet buildPivot(SheetModel sheet, CellAddress region) {
        if (region == null) {
            return null;
        }
        ChartDataSet dataSet = resolveRange(sheet, region);
        if (dataSet == null) {
            return null;
        }
        // Read the bounds only after resolveRange, because it writes the narrowed header and
        // column bounds back into region and applyFormats must index fields from that start
        // column.
        int sr = region.getStartRow();
        int er = region.getEndRow();
        int sc = region.getStartColumn();
        int ec = region.getEndColumn();
        CellSet CellSet = new CellSet(sheet.getOwner().getMainControl(), dataSet);
        applyFormats(sheet, sr, er, sc, ec, CellSet);
        assignName(sheet, CellSet);
        return CellSet;
    }

    private static ChartDataSet resolveRange(SheetModel sheet,
                                             CellAddress region) {
        if (region == null) {
            return null;
        }
        int sr = region.getStartRow();
        int er = region.getEndRow();
        int sc = region.getStartColumn();
        int ec = region.getEndColumn();
        if (er == sr && ec == sc) {
            CellRange range = CellArrayUtil.getCurrentRegion(sheet, sr, sc);
            sr = range.getStartRow();
            sc = range.getStartColumn();
            er = range.getEndRow();
            ec = range.getEndColumn();
            if (er == sr && ec == sc) {
                MessageBox.show("w10928");
                return null;
            }
        }
        // A merged cell at the start that reaches the last column or beyond is taken as a title,
        // and the rows through its end row are skipped. Unlike selectionRange, this runs even when
        // the region was not expanded.
        CellRange merged = sheet.getMergedRange(sr, sc);
        if (merged != null && merged.getEndColumn() >= ec) {
            sr = merged.getEndRow() + 1;
        }
        // At least one data row must follow the header row, so er must be greater than sr.
        if (er <= sr) {
            MessageBox.show("w10927");
            return null;
        }
        // Every cell of the header row from sc to ec must be non-null, otherwise w11038 is shown.
        int col = sc;
        for (; col <= ec; col++) {
            Object cell = sheet.getCell(sr, col);
            if (cell == null) {
                MessageBox.show("w11038");
                return null;
            }
        }
        // drop empty columns at the right end
        col = ec;
        while (col >= sc) {
            Object cell = sheet.getCell(sr, col);
            if (cell != null) {
                ec = col;
                break;
            }
            col--;
        }
        // the header row is the first row with any content
        for (; sr <= er; sr++) {
            boolean allNull = true;
            col = sc;
            while (col <= ec) {
                Object cell = sheet.getCell(sr, col);
                if (cell != null) {
                    allNull = false;
                    break;
                }
                col++;
            }
            if (!allNull) {
                break;
            }
        }
        // Each header must also format to non-empty text after trimming, because the header texts
        // become the field names.
        col = sc;
        for (; col <= ec; col++) {
            String text = ValueUtil
                    .formatText(sheet.getWorkbook(), sheet.getCell(sr, col), sheet.getCellFormat(sr, col)).trim();
            if (text == null || text.length() == 0) {
                MessageBox.show("w11038");
                return null;
            }
        }
        // Writes the narrowed bounds into the caller's region object, so buildPivot and any other
        // holder of region see the trimmed range and not the original selection.
        region.setStartRow(sr);
        region.setStartColumn(sc);
        region.setEndRow(er);
        region.setEndColumn(ec);
        return new ChartDataSet(sheet, region);
    }

    /**
     * A field gets a number format only if every non-empty data cell below the header has a style
     * with a format, and all of them share one type and code. One unstyled or unformatted cell, a
     * column with no data, or a type of 0 or less leaves the field unchanged.
     */
    private static void applyFormats(SheetModel sheet, int sr, int er,
                                     int sc, int ec, CellSet CellSet) {
        StyleTable sft = sheet.getWorkbook().getStyleTable();
        for (int col = sc; col <= ec; col++) {
            int format = -1;
            String code = null;
            for (int row = sr + 1; row <= er; row++) {
                if (sheet.getCell(row, col) == null) {
                    continue;
                }
                int styleNumber = sheet.getStyleIndex(row, col);
                if (styleNumber == -1) {
                    format = -1;
                    break;
                }
                CellStyle styleEntry = sft.getStyle(styleNumber);
                if (styleEntry == null || !styleEntry.hasFormat) {
                    format = -1;
                    break;
                }
                if (format == -1) {
                    format = styleEntry.formatType;
                    code = styleEntry.numberFormat;
                } else {
                    if (format != styleEntry.formatType
                        || !java.util.Objects.equals(code, styleEntry.numberFormat)) {
                        format = -1;
                        break;
                    }
                }
            }
            if (format <= 0) {
                continue;
            }
            // Fields are indexed from sc, so field i matches column sc + i.
            CellSet.getFields()[col - sc].setNumberFormat(format, code);
        }
    }

    /**
     * The name is the fixed prefix plus a serial that starts at the shared counter. On a clash the
     * serial rises and the scan restarts from the first pivot (i = -1 becomes 0 after i++), so the
     * result differs from every name on this sheet. Example: counter 3 with prefix3 and prefix4 in
     * use gives prefix5. Other sheets are not checked.
     */
    public static void assignName(SheetModel sheet, CellSet CellSet) {
        PivotItem[] ps = ((PivotContainer)sheet).getPivots();
        if (ps == null || ps.length == 0) {
            CellSet
                .setName("\u6570\u636e\u900f\u89c6\u8868"
                         + defaultLineStyle);
            return;
        }
        // take the first default name that no other pivot table on the sheet uses
        int serial = defaultLineStyle;
        String pivotName = "\u6570\u636e\u900f\u89c6\u8868" + serial;
        int psl = ps.length;
        for (int i = 0; i < psl; i++) {
            CellStyleFactory p = (CellStyleFactory)ps[i];
            String string = p.getFilterState().getName();
            if (string != null && string.equals(pivotName)) {
                pivotName = "\u6570\u636e\u900f\u89c6\u8868" + (++serial);
                i = -1;
            }
        }
        CellSet.setName(pivotName);
    }

    /**
     * Returns early when the start cell already matches, without checking the end cell. Otherwise
     * origin is collapsed to the single cell (r, c).
     */
    public void setPosition(int r, int c) {
        if (origin != null && origin.getStartRow() == r && origin.getStartColumn() == c) {
            return;
        }
        if (origin == null) {
            origin = new CellRange();
        }
        origin.setStartRow(r);
        origin.setStartColumn(c);
        origin.setEndRow(r);
        origin.setEndColumn(c);
    }

    public int[] locate(int row, int col, int depth, int which) {
        // A which value of 2 selects columnItems, and any other value selects colArea.
        AxisArea cr = (which == 2) ? columnItems : colArea;
        return cr.findPosition(row, col, depth);
    }

    public FieldInfo getPageItem(int r, int c) {
        Vector items = model.getBodyCells();
        if (items == null || items.size() == 0) {
            return null;
        }
        if (dimensions.contains(r, c)) {
            return (FieldInfo)items.get(c - dimensions.getStartColumn());
        }
        return null;
    }

    /**
     * The first argument is compared with the page area's start row. When equal, the second
     * argument indexes the body cells directly. Otherwise the lookup goes to columnItems one line
     * below that row.
     */
    public Object getCellValue(int col, int row, int select) {
        if (col == dimensions.getStartRow()) {
            if (row >= model.getBodyCells().size())
                return null;
            return model.getBodyCells().get(row);
        }
        Object o = columnItems.getItemAt(col - dimensions.getStartRow() - 1, row, select);
        // With bit 8 the raw ItemKey is returned unresolved, or null for anything else.
        if ((select & 8) != 0) {
            return (o instanceof ItemKey) ? (ItemKey)o : null;
        }
        if (o instanceof ItemKey) {
            ItemKey co = (ItemKey)o;
            int index = co.getFieldIndex();
            // Field index -1 stands for the merge area, not a field.
            if (index == -1) {
                return model.getMergeArea();
            }
            PivotField ps = model.getCellById(index);
            app.pivot.field.PivotItem[] items = ps.getItems();
            index = co.getItemIndex();
            int i = items.length;
            // Items are matched by getIndex, not by array position.
            while (i-- > 0) {
                if (items[i].getIndex() == index) {
                    return items[i];
                }
            }
            return null;
        }
        return o;
    }

    /**
     * value true gives 3 and false gives 7. Bit 8 is never set, so keys here are always resolved
     * to items.
     */
    public Object getItemAt(int row, int col, boolean value) {
        int select = value ? 3 : 7;
        return getColumnValue(row, col, select);
    }

    public Object getCellObject(int row, int col, boolean value) {
        int select = value ? 3 : 7;
        return getCellValue(row, col, select);
    }

    /**
     * When the first argument equals the column area's start row, the header line is used. If the
     * footer list is empty while columnItems is not, or colArea is empty with one footer entry, a
     * floating model shows its row cells instead.
     */
    public Object getColumnValue(int col, int row, int select) {
        if (col == bodyBounds.getStartRow()) {
            int index = row - bodyBounds.getStartColumn();
            Vector vector = model.getFooterCells();
            int size = vector.size();
            if ((size == 0 && !columnItems.isEmpty())
                || (colArea.isEmpty() && size == 1)) {
                if (model.floating)
                    vector = model.getRowCells();
            }
            if (index >= vector.size()) {
                return null;
            }
            return vector.get(index);
        }
        Object o = colArea.getItemAt(col - bodyBounds.getStartRow() - 1,
            row - bodyBounds.getStartColumn(), select);
        if ((select & 8) != 0) {
            return (o instanceof ItemKey) ? (ItemKey)o : null;
        }
        if (o instanceof ItemKey) {
            ItemKey co = (ItemKey)o;
            PivotField ss = model.getCellById(co.getFieldIndex());
            // A missing or hidden field yields null rather than an item.
            if (ss == null || ss.isHidden()) {
                return null;
            }
            app.pivot.field.PivotItem[] cell = ss.getItems();
            int index = co.getItemIndex();
            int i = cell.length;
            while (i-- > 0) {
                if (cell[i].getIndex() == index) {
                    return cell[i];
                }
            }
            return null;
        }
        return o;
    }

    /**
     * With exactly one row cell, the cells in column 0 left of the column area return it. Other
     * cells in the top-left block above the page area return null. Inside the result range, items
     * from columnItems then colArea are gathered into one vector.
     */
    public Object getSummaryValue(int col, int row) {
        Object ft = null;
        Vector rc = model.getRowCells();
        if (rc.size() == 1 && col == 0) {
            if (row >= 0 && row < bodyBounds.getStartColumn()) {
                return rc.get(0);
            }
        }
        if (col >= 0 && col < dimensions.getStartRow()) {
            if (row >= 0 && row < bodyBounds.getStartColumn()) {
                return null;
            }
        }
        if (cellBounds.contains(col, row)) {
            int index = col - cellBounds.getStartRow();
            int cs = row - cellBounds.getStartColumn();
            Vector vt = new Vector();
            vt = columnItems.collectItems(index, cs, vt);
            if (vt == null) {
                return null;
            }
            ft = colArea.collectItems(index, cs, vt);
            return ft;
        }
        return ft;
    }

    public FieldInfo getFieldAt(int r, int c) {
        Vector vector = model.getFooterCells();
        if (vector.size() == 0) {
            return null;
        }
        if (bodyBounds.contains(r, c)) {
            // The header row is indexed by column, and the rows below by row offset minus one.
            // Example: start (4, 2) maps (4, 5) to 3 and (7, 2) to 2.
            int index = (r == bodyBounds.getStartRow()) ? c - bodyBounds.getStartColumn()
                                                        : r - bodyBounds.getStartRow() - 1;
            if (index < vector.size()) {
                return (FieldInfo)vector.get(index);
            }
        }
        return null;
    }

    /** The row field whose items show in sheet column col (the row area has one column per field), or null. */
    public PivotField getRowFieldAt(int col, int row) {
        Vector v = model.getRowFields();
        int i = col - origin.getStartColumn() - dimensions.getStartColumn();
        return i >= 0 && i < v.size() && v.get(i) instanceof PivotField ? (PivotField) v.get(i) : null;
    }

    /** The column field whose items show in sheet row row (below the column area's header line), or null. */
    public PivotField getColumnFieldAt(int col, int row) {
        Vector v = model.getColumnFields();
        int i = row - origin.getStartRow() - bodyBounds.getStartRow() - 1;
        return i >= 0 && i < v.size() && v.get(i) instanceof PivotField ? (PivotField) v.get(i) : null;
    }

    /**
     * At an item of the row area (header false): the fields not on the rows, by which the item's
     * detail can be shown (SheetHitUtil.openFieldList offers them for the last row field).
     */
    public Object getRowElementAt(int col, int row, boolean header) {
        return header ? null : fieldsBesides(model.getRowFields());
    }

    /** As getRowElementAt, for an item of the column area. */
    public Object getColumnElementAt(int col, int row, boolean header) {
        return header ? null : fieldsBesides(model.getColumnFields());
    }

    private PivotField[] fieldsBesides(Vector axis) {
        Vector v = new Vector();
        PivotField[] fields = model.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (!axis.contains(fields[i])) {
                v.add(fields[i]);
            }
        }
        return (PivotField[]) v.toArray(new PivotField[v.size()]);
    }

    /**
     * Only hit subtypes 3, 5 and 13 select. Absolute rows are area start + origin row + 1 to skip
     * the header line, and columns are area start + origin column.
     */
    public int[] getSelectionCells(long cell, Vector cells) {
        int first = SheetHitUtil.getHitSubtype(cell);
        switch (first) {
            case 3:
            case 5:
            case 13: {
                int region = SheetHitUtil.getHitType(cell);
                int index = SheetHitUtil.getHitIndex(cell);
                int sr = origin.getStartRow();
                int sc = origin.getStartColumn();
                if (region == 2) {
                    int rr = dimensions.getStartRow();
                    int rc = dimensions.getStartColumn();
                    return columnItems.selectRange(index, cells, rr + sr + 1, rc + sc);
                } else if (region == 3) {
                    int cr = bodyBounds.getStartRow();
                    int cc = bodyBounds.getStartColumn();
                    return colArea.selectRange(index, cells, cr + sr + 1, cc + sc);
                } else {
                    return null;
                }
            }
            default:
                return null;
        }
    }

    /**
     * The ids of the items of the hit field (area and field of value) that the sheet's selection
     * covers, or null when it covers none. mode is the selection mode; every selected cell counts.
     */
    public int[] getHitItems(long value, int mode) {
        java.util.TreeSet<Integer> ids = new java.util.TreeSet<Integer>();
        Vector ranges = sheet.getSelectedRanges();
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            CellRange r = (CellRange) ranges.get(i);
            for (int row = r.getStartRow(); row <= Math.min(r.getEndRow(), origin.getStartRow() + cellBounds.getEndRow()); row++) {
                for (int col = r.getStartColumn(); col <= Math.min(r.getEndColumn(), origin.getStartColumn() + cellBounds.getEndColumn()); col++) {
                    long code = SheetHitUtil.getHitCode(sheet, col, row);
                    int subType = SheetHitUtil.getHitSubtype(code);
                    if (SheetHitUtil.getHitType(code) == SheetHitUtil.getHitType(value)
                            && SheetHitUtil.getHitIndex(code) == SheetHitUtil.getHitIndex(value)
                            && (subType == 3 || subType == 5 || subType == 13)) {
                        ids.add(SheetHitUtil.getHitSecondIndex(code));
                    }
                }
            }
        }
        if (ids.isEmpty()) {
            return null;
        }
        int[] hit = new int[ids.size()];
        int n = 0;
        for (Integer id : ids) {
            hit[n++] = id;
        }
        return hit;
    }

    /** The data area (the values and totals), relative to the anchor, as the hit test reads it. */
    public CellRange getDataArea() {
        return cellBounds;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public CellRange getPageArea() {
        return dimensions;
    }

    public CellRange getColumnArea() {
        return bodyBounds;
    }

    /**
     * Created lazily. With no header cells, the range is row -2 across columns 0 to the column
     * area's end, or 6 when there is no column area. Otherwise it stays as the new CellRange was
     * constructed.
     */
    public CellRange getSummaryArea() {
        if (extent == null) {
            extent = new CellRange();
            initSummaryArea(extent);
        }
        return extent;
    }

    private void initSummaryArea(CellRange extent) {
        int cols = model.getHeaderCells().size();
        if (cols == 0) {
            extent.setStartColumn(0);
            extent.setStartRow(-2);
            extent.setEndRow(-2);
            extent.setEndColumn((bodyBounds == null) ? 6 : bodyBounds.getEndColumn());
        }
    }

    public CellRange getResultArea() {
        return cellBounds;
    }

    /**
     * first and cursor are ranges relative to (sr, sc). Cells are refreshed from bottom-right to
     * top-left after the range is cleared and converted.
     */
    private Change buildLayout(SheetModel sm, int sr, int sc, CellRange first,
            CellRange cursor, int[][] extra) {
        ChangeList cl = new ChangeList();
        Workbook wb = sm.getWorkbook();
        cl.add(DoorManager.createViewFor(wb, 4));
        if (first != null) {
            int mr = first.getEndRow();
            int mc = first.getEndColumn();
            cl.add(RangeOps.clearRange(sm, sr, sc, sr + mr, sc + mc, false));
            cl.add(new ConversionCommand(sm, sr, sc, sr + mr, sc + mc));
            DoorLayoutUtil.prepareEdit(wb, sm, sr, sc, sr + mr, sc + mc);
            for (int row = sr + mr; row >= sr; row--)
                for (int col = sc + mc; col >= sc; col--)
                    refreshCell(sm, row, col);
        }
        // Each extra entry names a cell pair at row [1], columns [2] and [2] + 1, relative to (sr,
        // sc). This block reads first and cursor, so callers passing extra must pass both. The
        // recalculation runs from the first pair to the end of first.
        if (extra != null && extra.length > 0) {
            cl.add(new ConversionCommand(sm,
                cursor.getStartRow() + sr, cursor.getStartColumn() + sc,
                cursor.getEndRow() + sr, cursor.getEndColumn() + sc));
            cl.close();
            for (int i = 0; i < extra.length; i++) {
                int col = sc + extra[i][2];
                int row = sr + extra[i][1];
                DoorLayoutUtil.prepareEdit(wb, sm, row, col, row, col + 1);
                cl.add(RangeOps.clearRange(sm, row, col, row, col + 1, false));
                refreshCell(sm, row, col);
                refreshCell(sm, row, (col + 1));
            }
            int rr1 = sr + extra[0][1];
            int rr2 = sr + first.getEndRow();
            int rc1 = sc + extra[0][2];
            int rc2 = sc + first.getEndColumn();
            RecalcEngine.recalcRange(sm.getWorkbook(), sm, rr1, rc1, rr2, rc2);
        }
        if (first != null) {
            int mr = first.getEndRow();
            int mc = first.getEndColumn();
            RecalcEngine.recalcRange(sm.getWorkbook(), sm, sr, sc, sr + mr, sc + mc);
        }
        cl.close();
        return cl;
    }

    /**
     * All attributes of the cell are replaced. Only the value read from 32709 (or from 32716 when
     * 32709 is undefined) is kept, stored under 32716. If neither is defined, the attributes are
     * cleared. Chart values are updated first.
     */
    private void refreshCell(SheetModel sm, int r, int c) {
        int back = sm.getAttribute(r, c, 32709);
        if (!ValueUtil.isDefined(back)) {
            back = sm.getAttribute(r, c, 32716);
        }
        Object target = sm.getCell(r, c);
        if (target instanceof ChartValue) {
            ((ChartValue)target).update(sm.getContext(), 24, sm.getContext().getId());
        }
        if (ValueUtil.isDefined(back)) {
            CellAttributes style = new app.model.sheet.CellAttributeSet();
            style.set(32716, back);
            sm.setAttributes(r, c, style);
        } else {
            sm.setAttributes(r, c, null);
        }
    }

    /**
     * The target range is the list start plus the layout extents. On this pivot's own sheet, the
     * current result range at origin is subtracted, since the table may overwrite its own cells.
     * Any other non-empty cell counts as overlap, except excluded offset pairs. Extra offset cells
     * outside both ranges are checked as well.
     */
    private boolean overlaps(SheetModel sm, CellRange list, CellRange layout,
            int[][] offs) {
        if (list == null || layout == null) {
            return false;
        }
        int r = list.getStartRow();
        int c = list.getStartColumn();
        CellRange ta = new CellRange(r, c, r + layout.getEndRow(), c + layout.getEndColumn());
        CellRange ex = null;
        Vector regions = null;
        if (sm == sheet && origin != null && cellBounds != null) {
            r = origin.getStartRow();
            c = origin.getStartColumn();
            ex = new CellRange(r, c, r + cellBounds.getEndRow(), c + cellBounds.getEndColumn());
            regions = subtractRange(ta, ex);
        } else {
            regions = new Vector();
            regions.add(ta);
        }
        if (regions != null) {
            for (int size = regions.size(); size-- > 0;) {
                CellRange cr = (CellRange)regions.get(size);
                if (hasContent(sm, cr.getStartRow(), cr.getStartColumn(), cr.getEndRow(),
                               cr.getEndColumn(), offsets)) {
                    return true;
                }
            }
        }

        if (offs != null) {
            for (int i = 0; i < offs.length; i++) {
                c = list.getStartColumn() + offs[i][2];
                r = list.getStartRow() + offs[i][1];
                if (!ta.contains(r, c)
                    && (ex == null || !ex.contains(r, c))) {
                    Object cc = sm.getCellValue(r, c);
                    if (cc != null) {
                        if (offsets == null
                            || !isExcluded(r, c, offsets)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    private boolean hasContent(SheetModel sm, int r0, int c0, int r1, int c1,
            int[][] offs) {
        for (int r = r0; r <= r1; r++)
            for (int c = c0; c <= c1; c++) {
                if (offsets != null && isExcluded(r, c, offs)) {
                    continue;
                }
                if (sm.getCellValue(r, c) != null)
                    return true;
            }
        return false;
    }

    // each offset marks the cell pair (row, col) and (row, col + 1) relative to the origin
    private boolean isExcluded(int r, int c, int[][] offs) {
        int sr = origin.getStartRow();
        int sc = origin.getStartColumn();
        int p = offs.length;
        while (p-- > 0) {
            int row = sr + offs[p][1];
            int col = sc + offs[p][2];
            if (r == row && (c == col || c == col + 1)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFree() {
        return !isCellBlocked(sheet, origin, cellBounds, offsets);
    }

    /**
     * Returns true only when the LIST manager exists and finds a table in the rows from area row +
     * list row to area row + layout last row.
     */
    private boolean overlapsListArea(SheetModel sm, CellRange area,
                                     CellRange layout,
                                     CellRange list) {
        int sr, er, sc, ec;
        if (sm == null || area == null || layout == null || list == null) {
            return false;
        }
        ShapeList overlay = (ShapeList) sm.getWorkbook().getManager("LIST");
        SheetTableView comps = null;
        if (overlay != null) {
            sr = area.getRow() + list.getRow();
            sc = area.getColumn();
            er = area.getRow() + layout.getLastRow();
            ec = area.getColumn() + layout.getLastColumn();
            comps = overlay.findFirst(sm, sr, sc, er, ec);
        }

        return comps != null;
    }

    // start and end of the source rows currently being laid out
    /**
     * 单元格范围 ：
      *
      * Start and end column used by computeAt; computeCellValues sets both to the same column.
     */
    private int[] range = new int[2];
    private AxisArea columnItems;
    private AxisArea colArea;
    private int[][] cellFlags;
    /**
     * -1 means no best index has been chosen yet.
     */
    private int bestIndex = -1;
    private int cellIndex;
    private RefreshThread blinker;
    boolean disposed = false;
    /**
     * Static, so every instance refers to the same list.
     */
    private static IndexList sharedCache;
    private static IndexList argMatchIndex;
    private static IndexList argNameIndex;

    private boolean isCellBlocked(SheetModel sh, emo.doors.CellRange origin, emo.doors.CellRange cb, int[][] offsets2) {
        if (sh == null || origin == null || cb == null) {
            return false;
        }
        // flag is 1 only when bit 4096 of the protection flags is clear. Only then do sheet
        // protection and locked cells stop the layout.
        int flag = (sh.getProtectionFlags() & 4096) == 0 ? 1 : 0;
        if (sh.isProtected() && flag != 0) {
            MessageBox.show("w10441");
            return true;
        }
        int minx = origin.getStartRow();
        int miny = origin.getStartColumn();
        int maxx = cb.getEndRow() + minx;
        int maxy = cb.getEndColumn() + miny;
        if (flag != 0 && sh.hasLockedCells(minx, miny, maxx, maxy, false)) {
            MessageBox.show("w10441");
            return true;
        }
        String sheetName = sh.getWorkbook().getName();
        if (DoorManager.isBlocked(sheet.getOwner().getMainControl(), sheetName, sh.getSheetIndex(), minx, miny, maxx, maxy)) {
            return true;
        }
        boolean overlap = DoorLayoutUtil.hasDoorOverlapInRange(sh, minx, miny, maxx, maxy);
        // The overlap question is a yes/no prompt: a zero answer lets layout go on, and any other
        // answer aborts.
        if (overlap && MessageBox.show("q50438") != 0) {
            return true;
        }
        if (offsets2 == null) {
            return false;
        }
        // Walks the offset table from its last entry to its first. An empty table falls straight
        // through to false.
        int i = offsets2.length;
        while (true) {
            int prev = i;
            i--;
            if (prev <= 0) {
                return false;
            }
            // Each entry holds a row offset at index 1 and a column offset at index 2, both
            // relative to the origin. The checked span is that cell plus the one to its right.
            int x = offsets2[i][1] + minx;
            int y = offsets2[i][2] + miny;
            if (flag != 0 && sh.hasLockedCells(x, y, x, y + 1, false)) {
                MessageBox.show("w10441");
                return true;
            }
            if (DoorManager.isBlocked(sheet.getOwner().getMainControl(), sheetName, sh.getSheetIndex(), x, y, x, y + 1)) {
                return true;
            }
            // Once an overlap has been found and accepted, later entries skip the overlap test, so
            // the prompt appears at most once per call.
            if (!overlap && (overlap = DoorLayoutUtil.hasDoorOverlapInRange(sh, x, y, x, y + 1)) && MessageBox.show("q50438") != 0) {
                return true;
            }
        }
    }

    private boolean overlapsOtherObjects(SheetModel sh, emo.doors.CellRange origin, emo.doors.CellRange cb, int[][] offsets2) {
        if (sh == null || origin == null || cb == null) {
            return false;
        }
        int minx = origin.getStartRow();
        int miny = origin.getStartColumn();
        int maxx = cb.getEndRow() + minx;
        int maxy = cb.getEndColumn() + miny;
        // Every other pivot item on the sheet is tested against the table rectangle and each
        // offset span. This item itself is excluded, so it cannot collide with its own old
        // placement.
        PivotItem[] objs = ((PivotContainer) sh).getPivotItems();
        if (objs == null) {
            return false;
        }
        int objCount = objs.length;
        while (true) {
            int i = objCount;
            objCount--;
            if (i <= 0) {
                return false;
            }
            PivotItem obj = objs[objCount];
            if (obj != null && obj != this) {
                if (SheetHitUtil.overlapsAnyPart(obj, miny, minx, maxy, maxx)) {
                    return true;
                }
                if (offsets2 != null) {
                    int j = offsets2.length;
                    while (true) {
                        int j2 = j;
                        j--;
                        if (j2 <= 0) {
                            break;
                        }
                        if (SheetHitUtil.overlapsAnyPart(obj, offsets2[j][2] + miny, offsets2[j][1] + minx, offsets2[j][2] + miny + 1, offsets2[j][1] + minx)) {
                            return true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes all areas as offsets from the origin and validates them. Fields are assigned only
     * at the very end, so any failed check or cancelled prompt leaves the previous layout
     * untouched. When beforePaste is true, every check and prompt is skipped.
     */
    public boolean prepareLayout(CellSet model, SheetModel sh, emo.doors.CellRange origin, boolean beforePaste) {
        if (this.formulaRecord == null || sh == null) {
            return false;
        }
        // The current placement must still be editable before it can be replaced.
        if (!beforePaste && isCellBlocked(this.sheet, this.origin, this.cellBounds, this.offsets)) {
            return false;
        }
        Vector pageFields = model.getPageFields();
        Vector rowFields = model.getRowFields();
        Vector columnFields = model.getColumnFields();
        Vector dataFields = model.getDataFields();
        ChartDataSet rec = model.getSource();
        int[][] colIndex = rec.getValueIndexes();
        int[][] ptr = filterOutColumns(model, pageFields, colIndex);
        ptr = filterOutFlaggedColumns(model, rowFields, ptr, false);
        ptr = filterOutFlaggedColumns(model, columnFields, ptr, false);
        AxisArea ptifs = new AxisArea(sh.getOwner().getMainControl(), true, rowFields, dataFields, ptr, rec, model);
        AxisArea ptofs = new AxisArea(sh.getOwner().getMainControl(), false, columnFields, dataFields, ptr, rec, model);
        emo.doors.CellRange newDim = new emo.doors.CellRange();
        emo.doors.CellRange newBounds = new emo.doors.CellRange();
        emo.doors.CellRange newCell = new emo.doors.CellRange();
        emo.doors.CellRange newExt = new emo.doors.CellRange();
        // The caller's origin object may be changed below when page fields need room above it. A
        // copy of this.origin is used so the stored origin is never altered in place.
        if (origin == null) {
            origin = this.origin == null ? new emo.doors.CellRange(0, 0, 0, 0) : new emo.doors.CellRange(this.origin);
        }
        // With no row fields and no data fields, the row area gets a fixed placeholder size. It
        // sits below any column header rows and ends at relative row 13.
        if (rowFields.size() <= 0 && dataFields.size() <= 0) {
            newDim.setStartColumn(0);
            newDim.setEndColumn(0);
            newDim.setStartRow(columnFields.size() > 0 ? columnFields.size() + 1 : 1);
            newDim.setEndRow(13);
        } else {
            int colCount = columnFields.size();
            if (rowFields.size() <= 0) {
                colCount++;
            }
            if (!model.dataOnColumns && columnFields.size() == 0 && dataFields.size() <= 1) {
                colCount = Math.max(1, colCount);
            } else if (model.dataOnColumns && columnFields.size() == 1 && (columnFields.get(0) instanceof ItemList)) {
                // A single item list as the only column field on a data-on-columns table takes no
                // header row of its own, unless there are no row fields.
                colCount = rowFields.size() == 0 ? 1 : 0;
            }
            newDim.setStartRow(colCount);
            if (rowFields.size() > 0) {
                colCount += ptifs.getDepth();
                if (rowFields.size() != 1 || (rowFields.get(0) instanceof PivotField)) {
                    if (model.showTotalRow()) {
                        if (ptifs.hasDataFields()) {
                            colCount += dataFields.size();
                        } else {
                            colCount++;
                        }
                    }
                }
            } else if (ptifs.hasDataFields()) {
                colCount += dataFields.size();
            }
            newDim.setEndRow(colCount);
            newDim.setStartColumn(0);
            newDim.setEndColumn(rowFields.size() > 0 ? rowFields.size() - 1 : 0);
        }
        // With no column fields and no data fields, the header area is a fixed six-column
        // placeholder. It starts just right of the row-label columns.
        if (columnFields.size() <= 0 && dataFields.size() <= 0) {
            newBounds.setStartRow(0);
            newBounds.setEndRow(0);
            newBounds.setStartColumn(rowFields.size() > 0 ? rowFields.size() : 1);
            newBounds.setEndColumn((rowFields.size() > 0 ? rowFields.size() : 1) + 5);
        } else {
            newBounds.setStartRow(0);
            int rowCount = columnFields.size();
            if (!model.dataOnColumns && columnFields.size() == 0 && dataFields.size() <= 1) {
                rowCount = Math.max(rowFields.size() > 0 ? 1 : 0, rowCount);
            } else if (model.dataOnColumns && rowCount == 1 && (columnFields.get(0) instanceof ItemList)) {
                rowCount = 0;
            }
            newBounds.setEndRow(rowCount);
            newBounds.setStartColumn(rowFields.size() > 0 ? rowFields.size() : 1);
            if (columnFields.size() > 0) {
                rowCount = ptofs.getDepth();
                if ((model.showTotalColumn() || columnFields.size() <= 1) && model.showTotalColumn()) {
                    if (ptofs.hasDataFields()) {
                        if (columnFields.size() > 1 || rowCount == 0) {
                            rowCount += dataFields.size();
                        }
                    } else {
                        rowCount++;
                    }
                } else if (columnFields.size() == 1 && ptofs.hasDataFields() && model.dataOnColumns) {
                    rowCount += dataFields.size();
                }
                // The header is never narrower than the number of column fields.
                if (rowCount < columnFields.size()) {
                    rowCount = columnFields.size();
                }
            } else if (ptofs.hasDataFields()) {
                rowCount = dataFields.size();
            } else {
                rowCount = 0;
            }
            // rowCount is a width here. Subtracting one turns it into an inclusive end offset.
            if (rowCount > 0) {
                rowCount--;
            }
            newBounds.setEndColumn((rowFields.size() > 0 ? rowFields.size() : 1) + rowCount);
        }
        // The body begins below the header rows and right of the row-label columns. It extends to
        // the last row of the row area and the last column of the header.
        newCell.setStartRow(newBounds.getEndRow() + 1);
        newCell.setEndRow(newDim.getEndRow());
        newCell.setStartColumn(newDim.getEndColumn() + 1);
        newCell.setEndColumn(newBounds.getEndColumn());
        newExt.setStartColumn(0);
        // Page fields occupy negative row offsets above the origin. For example, 5 page fields
        // wrapping every 2, laid down first, form 3 groups. That gives endColumn 3*3-2 = 7 and
        // startRow -(2+1) = -3. Laid across instead, endColumn is 3*2-2 = 4 and startRow is -(3+1)
        // = -4.
        newExt.setEndRow(-2);
        int fieldCount = pageFields.size();
        if (fieldCount != 0) {
            int rowArea = model.getPageWrapCount();
            // A wrap count of 0 means no wrapping: all page fields form one run.
            if (rowArea == 0) {
                rowArea = fieldCount;
            }
            if (model.isPageFieldsDownFirst()) {
                if (fieldCount > rowArea) {
                    int tmpCount = fieldCount / rowArea;
                    if (fieldCount % rowArea != 0) {
                        tmpCount++;
                    }
                    newExt.setEndColumn(3 * tmpCount - 2);
                    newExt.setStartRow(-(rowArea + 1));
                } else {
                    newExt.setStartRow(-(fieldCount + 1));
                    newExt.setEndColumn(1);
                }
            } else if (fieldCount > rowArea) {
                int tmpCount = fieldCount / rowArea;
                if (fieldCount % rowArea != 0) {
                    tmpCount++;
                }
                newExt.setEndColumn(3 * rowArea - 2);
                newExt.setStartRow(-(tmpCount + 1));
            } else {
                newExt.setStartRow(-1);
                newExt.setEndColumn(3 * fieldCount - 2);
            }
            // The origin is pushed down until the page-field area fits at row 0 or below. For
            // example, with startRow -3 and origin row 1, the origin moves to row 3.
            if (newExt.getStartRow() + origin.getStartRow() < 0) {
                origin.setStartRow(-newExt.getStartRow());
            }
        } else {
            newExt.setStartRow(-2);
            // Without page fields, a table with no stored origin is placed two rows down.
            if (this.origin == null) {
                origin.setStartRow(2);
            }
        }
        // The page-field area is widened to at least the width of the body.
        if (newExt.getEndColumn() < newCell.getEndColumn()) {
            newExt.setEndColumn(newCell.getEndColumn());
        }
        int cx = origin.getStartRow();
        int cy = origin.getStartColumn();
        // 1048575 and 16383 are the last zero-based row and column indexes of the grid. Each area
        // is trimmed to fit. flag ends up false if any area had to be cut, and the user may then
        // cancel.
        boolean flag = clampRect(newDim, cx, cy, 1048575, 16383);
        if (!clampRect(newBounds, cx, cy, 1048575, 16383)) {
            flag = false;
        }
        if (!clampRect(newCell, cx, cy, 1048575, 16383)) {
            flag = false;
        }
        if (!clampRect(newExt, cx, cy, 1048575, 16383)) {
            flag = false;
        }
        if (!beforePaste && !flag && MessageBox.show("w50944") != 0) {
            return false;
        }
        // Offsets for the page-field cells must be built from the final origin, after the
        // page-field shift above.
        int[][] offsets2 = buildIndexTable(pageFields, model, origin);
        if (!beforePaste && isCellBlocked(sh, origin, newCell, offsets2)) {
            return false;
        }
        if (!beforePaste && overlapsListArea(sh, origin, newCell, newExt)) {
            MessageBox.show("w11434");
            return false;
        }
        if (!beforePaste && overlapsOtherObjects(sh, origin, newCell, offsets2)) {
            MessageBox.show("w10942");
            return false;
        }
        if (!beforePaste && overlaps(sh, origin, newCell, offsets2) && MessageBox.show("w20009") != 0) {
            return false;
        }
        this.sheet = sh;
        this.cellFlags = ptr;
        this.origin = origin;
        this.dimensions = newDim;
        this.bodyBounds = newBounds;
        this.cellBounds = newCell;
        this.extent = newExt;
        this.columnItems = ptifs;
        this.colArea = ptofs;
        this.model = model;
        this.formulaRecord = model.getSource();
        this.offsets = offsets2;
        return true;
    }

    /**
     * Cuts the range so that its end, added to x or y, stays within maxx or maxy. A start that
     * then lies past the end is pulled back onto it. Example: endRow 10 at x = 1048570 reaches
     * 1048580, so endRow becomes 5 and the method returns false. A null range counts as fitting.
     */
    public boolean clampRect(emo.doors.CellRange cellRange, int x, int y, int maxx, int maxy) {
        if (cellRange == null) {
            return true;
        }
        boolean flag = false;
        if (cellRange.getEndRow() + x > maxx) {
            flag = true;
            cellRange.setEndRow(maxx - x);
        }
        if (cellRange.getStartRow() > cellRange.getEndRow()) {
            cellRange.setStartRow(cellRange.getEndRow());
        }
        if (cellRange.getEndColumn() + y > maxy) {
            flag = true;
            cellRange.setEndColumn(maxy - y);
        }
        if (cellRange.getStartColumn() > cellRange.getEndColumn()) {
            cellRange.setStartColumn(cellRange.getEndColumn());
        }
        return !flag;
    }

    public boolean applyModelAt(CellSet model, SheetModel sh, emo.doors.CellRange origin) {
        return applyModelInternal(model, sh, origin, false);
    }

    private boolean applyModelInternal(CellSet model, SheetModel sh, emo.doors.CellRange origin, boolean quickMode) {
        if (sh == null) {
            sh = this.sheet;
        }
        // The old origin, bounds, offsets, model and sheet are captured here because prepareLayout
        // overwrites all of them. The second buildLayout call needs the old values.
        int x2 = this.origin == null ? 0 : this.origin.getStartRow();
        int y2 = this.origin == null ? 0 : this.origin.getStartColumn();
        Workbook w = sh.getWorkbook();
        boolean count = w.isEventsEnabled();
        // Workbook events stay off for the whole update. The finally block restores the previous
        // setting even on an early return.
        w.setEventsEnabled(false);
        try {
            emo.doors.CellRange cr = this.cellBounds;
            emo.doors.CellRange ce = this.extent;
            int[][] off = this.offsets;
            CellSet pv = this.model;
            SheetModel vs = this.sheet;
            ChangeList arr = null;
            // In quick mode nothing is recorded for undo, and arr stays null.
            if (!quickMode) {
                ChangeList ice = new ChangeList();
                ice.addEdit(new CellStateUndo(this, pv, vs, x2, y2));
                arr = ice;
            }
            // A null model relayouts the current model with beforePaste true, which skips all
            // placement checks and prompts.
            if (!prepareLayout(model == null ? pv : model, sh, origin, model == null)) {
                return false;
            }
            // Print titles set by the old model are cleared when the new model has none.
            if (model != null && !model.hasPrintTitles() && pv.hasPrintTitles()) {
                PrintRangeManager.setPrintTitles(sh.getWorkbook(), sh, new String[]{"", ""});
            }
            int firstRow = this.offsets == null ? 0 : this.offsets[0][1];
            int firstColumn = this.offsets == null ? 0 : this.offsets[0][2];
            int x1 = this.origin.getStartRow();
            int y1 = this.origin.getStartColumn();
            origin = origin == null ? this.origin : origin;
            if (!quickMode) {
                arr.addEdit(buildLayout(sh, origin.getStartRow(), origin.getStartColumn(), this.cellBounds, this.extent, this.offsets));
                arr.addEdit(new DropdownPanel(sh));
                arr.addEdit(buildLayout(vs, x2, y2, cr, ce, off));
            } else {
                buildLayout(sh, origin.getStartRow(), origin.getStartColumn(), this.cellBounds, this.extent, this.offsets);
                buildLayout(vs, x2, y2, cr, ce, off);
            }
            // When the target sheet is in another workbook, the data source is copied for that
            // workbook and the area index restarts.
            if (sh.getWorkbook() != vs.getWorkbook()) {
                this.formulaRecord = this.formulaRecord.copy(vs.getWorkbook());
                model.setSource(this.formulaRecord);
                this.areaIndex = 0;
            } else if (sh != vs) {
                releaseHandle(vs);
                this.areaIndex = 0;
            }
            ((PivotContainer) sh).addPivotItem(this);
            PivotResultDialog dialog = PivotDialogRegistry.getRowLabels(w.getApplication().getMainControl().getView());
            if (dialog != null) {
                dialog.refreshFields();
                dialog.refreshView();
            }
            paintCells(sh, this.cellFlags);
            paintByType(sh);
            // Recalculation covers the table from its first offset cell through the bottom-right
            // of the body, in absolute sheet coordinates.
            RecalcEngine.recalcRange(w, sh, firstRow + x1, firstColumn + y1, this.cellBounds.getEndRow() + x1, this.cellBounds.getEndColumn() + y1);
            adjustHeaderSizes(sh, arr);
            // The selection is moved to the table's origin only when the active cell on the active
            // sheet lies outside the table.
            if (sh == w.getActiveSheet() && !SheetHitUtil.isPointInObject(this, sh.getActiveColumn(), sh.getActiveRow())) {
                Vector selection = new Vector();
                selection.add(new emo.doors.CellRange(x1, y1, x1, y1));
                sh.setActiveCell(x1, y1);
                sh.setSelection(selection, false);
            }
            if (vs == sh && pv != model) {
                pv.detachSheet(vs);
            }
            boolean autoRefresh = this.model.isAutoRefresh();
            boolean wasAutoRefresh = pv.isAutoRefresh();
            // The refresh thread is started or retimed only when auto refresh turns on or its
            // interval changes. It is stopped only when auto refresh turns off.
            if (autoRefresh) {
                int interval = this.model.getRefreshInterval();
                int oldInterval = pv.getRefreshInterval();
                if (!wasAutoRefresh || oldInterval != interval) {
                    if (this.blinker == null) {
                        this.blinker = new RefreshThread(this);
                        this.blinker.start();
                    } else {
                        this.blinker.setInterval(interval);
                        if (!this.blinker.isAlive()) {
                            this.blinker.start();
                        }
                    }
                }
            } else if (wasAutoRefresh && this.blinker != null) {
                this.blinker.stop();
            }
            // State is stored and the undo edit is committed only outside workbook loading. The
            // undo edit is committed only outside quick mode.
            if (!w.isLoading()) {
                storeState(sh);
                if (!quickMode) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append((char) origin.getStartRow());
                    buffer.append((char) origin.getStartColumn());
                    buffer.append((char) (this.areaIndex >>> 16));
                    buffer.append((char) this.areaIndex);
                    Vector sheetIndexes = new Vector();
                    sheetIndexes.add(sh.getSheetIndex());
                    arr.end();
                    EmbedSSUtil.embedCell(arr, w, "数据透视表");
                }
            }
            sh.getOwner().getMainControl().toolbars.setState(43, -9);
            SheetView view = sh.getOwner().getMainControl().getView();
            if (view != null) {
                this.listener.attach(view);
            }
        } finally {
            w.setEventsEnabled(count);
        }
        return true;
    }

    public boolean applyModel(CellSet model, SheetModel sh) {
        return applyModelAt(model, sh, null);
    }

    private void paintCells(SheetModel sh, int[][] states) {
        // If the body runs past the grid limits, a nonzero answer to the prompt leaves the sheet
        // without any pivot cells written.
        if (this.cellBounds.getEndRow() + this.origin.getStartRow() > 1048575 || this.cellBounds.getEndColumn() + this.origin.getStartColumn() > 16383) {
            if (MessageBox.show("w50944") != 0) {
                return;
            }
        }
        decorateResults(sh, this.model.getPageFields(), this.origin);
        this.columnItems.writeLabels(sh, this.dimensions.getStartRow() + this.origin.getStartRow(), this.dimensions.getStartColumn() + this.origin.getStartColumn(), false, this.model);
        this.colArea.writeLabels(sh, this.bodyBounds.getStartRow() + this.origin.getStartRow(), this.bodyBounds.getStartColumn() + this.origin.getStartColumn(), this.model.dataOnColumns, this.model);
        Vector ts2 = this.model.getRowFields();
        int ts2Size = ts2.size();
        boolean noHeader = false;
        int i = ts2Size;
        // Only the last row field that has a page break clears the breaks inside the table.
        while (true) {
            int remaining = i;
            i--;
            if (remaining <= 0) {
                break;
            }
            LayoutItem cell = (LayoutItem) ts2.get(i);
            if ((cell instanceof PivotField) && ((PivotField) cell).hasPageBreak()) {
                noHeader = true;
                int sx = this.origin.getStartRow() + this.cellBounds.getStartRow();
                int ex = this.origin.getStartRow() + this.cellBounds.getEndRow();
                Vector vec = sh.getRowBreaks();
                if (vec != null) {
                    // Breaks are removed from the end of the vector so that removal does not shift
                    // indexes still to be visited.
                    int k = vec.size();
                    while (true) {
                        int n = k;
                        k--;
                        if (n <= 0) {
                            break;
                        }
                        int x = ((Integer) vec.get(k)).intValue();
                        if (x >= sx && x <= ex) {
                            vec.remove(k);
                        }
                    }
                    sh.setRowBreaks(vec);
                }
                break;
            }
        }
        this.columnItems.applyRowBreaks(sh, this.dimensions.getStartRow() + this.origin.getStartRow(), this.cellBounds.getEndRow() + this.origin.getStartRow());
        int ceTagCount = this.model.getColumnFields().size();
        ItemList aliases = this.model.getDataField();
        int fieldCount = aliases.getCount();
        boolean horizontal = this.model.showTotalColumn() && (ceTagCount > 0 || fieldCount > 0) || ceTagCount == 0 && fieldCount > 0;
        boolean vertical = this.model.showTotalRow() && (ts2Size > 0 || fieldCount > 0) || ts2Size == 0 && fieldCount > 0;
        // A single item list as the only row field gets no total row.
        if (ts2Size == 1 && (ts2.get(0) instanceof ItemList)) {
            vertical = false;
        }
        int rowFlag = 0;
        // With data on columns, data fields on the column axis and exactly one column field, the
        // data-field names go across the header's first row. Writing stops at the last grid
        // column.
        if (!this.model.dataOnColumns || !this.colArea.hasDataFields() || ceTagCount != 1) {
            if (horizontal) {
                if (this.colArea.hasDataFields() && ceTagCount == 1) {
                    horizontal = false;
                } else {
                    rowFlag = this.bodyBounds.getStartColumn() + this.origin.getStartColumn() + this.colArea.getDepth();
                    if (this.colArea.hasDataFields()) {
                        ItemList names = this.model.getDataField();
                        int colFlag = this.bodyBounds.getRow() + this.origin.getRow() + 1;
                        int rowFlag2 = this.bodyBounds.getLastColumn() + this.origin.getColumn() - fieldCount + 1;
                        for (i = 0; i < fieldCount; i++) {
                            putCellValue(sh, colFlag, rowFlag2 + i, names.getName(i));
                        }
                    } else {
                        int colFlag = this.bodyBounds.getRow() + 1;
                        if (colFlag > this.bodyBounds.getLastRow()) {
                            colFlag = this.bodyBounds.getLastRow();
                        }
                        // The total label is placed one row below the header start, but never past
                        // its last row. The label text depends on whether any column fields exist.
                        putCellValue(sh, colFlag + this.origin.getRow(), rowFlag, ceTagCount > 0 ? "总计" : "汇总");
                    }
                }
            }
        } else {
            horizontal = true;
            int colFlag = this.bodyBounds.getStartRow() + this.origin.getStartRow();
            if (colFlag <= 1048575) {
                rowFlag = (this.bodyBounds.getEndColumn() + this.origin.getStartColumn() - fieldCount) + 1;
                ItemList names = this.model.getDataField();
                CellStyle style = new CellStyle(sh);
                style.alignmentSet = true;
                style.horizontalAlign = 3;
                int c = 1024;
                for (int fieldIndex = 0; fieldIndex < fieldCount && (rowFlag + fieldIndex) <= 16383; fieldIndex++) {
                    sh.setCellValue(colFlag, rowFlag + fieldIndex, names.getName(fieldIndex));
                    sh.setCellStyle(colFlag, rowFlag + fieldIndex, style, c);
                }
            }
        }
        int colFlag2 = 0;
        if (vertical) {
            colFlag2 = this.dimensions.getRow() + this.origin.getRow() + this.columnItems.getDepth();
            if (this.columnItems.hasDataFields()) {
                ItemList names = this.model.getDataField();
                int rowFlag3 = this.dimensions.getColumn() + this.origin.getColumn();
                for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                    putCellValue(sh, colFlag2 + fieldIndex + 1, rowFlag3, names.getName(fieldIndex).concat("汇总"));
                }
            } else {
                colFlag2 += ts2Size > 0 ? 1 : 0;
                putCellValue(sh, colFlag2, this.dimensions.getColumn() + this.origin.getColumn(), ts2Size > 0 ? "总计" : "汇总");
            }
        }
        // With no cell states, only the single data-field caption is written before returning.
        // Print titles, the filter panel and region merging are all skipped.
        if (states == null || states.length == 0 || states[0].length == 0) {
            if (fieldCount == 1 && this.dimensions.getStartRow() != 0) {
                sh.setCellValue(this.origin.getRow(), this.origin.getColumn(), aliases.getName(0));
            }
            sh.fireChange(16777216L);
            return;
        }
        if (horizontal && vertical && fieldCount > 0 && !this.columnItems.writeCorner(sh, this.cellBounds.getLastRow() + this.origin.getRow(), rowFlag)) {
            this.colArea.writeCorner(sh, colFlag2, this.cellBounds.getLastColumn() + this.origin.getColumn());
        }
        if (fieldCount > 0) {
            if (fieldCount == 1 && this.dimensions.getStartRow() != 0) {
                putCellValue(sh, this.origin.getRow(), this.origin.getColumn(), aliases.getName(0));
            }
            if (this.columnItems.getRoot() != null || this.colArea.getRoot() != null) {
                // The cursor indexes are reset before each fill, because fillBlock, fillRange and
                // buildSpanAt advance them.
                this.cellIndex = 0;
                this.activeIndex = 0;
                this.bestIndex = -1;
                if (this.formulaRecord.isBlockMode()) {
                    Vector blockStates = new Vector();
                    fillBlock(this.columnItems, this.colArea, 0, 0, this.columnItems.getDepth(), 0, states[0].length - 1, horizontal, blockStates);
                    if (vertical) {
                        if (!this.columnItems.hasDataFields()) {
                            // Without data fields on the row axis, the totals take a single row.
                            fieldCount = 1;
                        }
                        Object[] cellValues = new Object[this.cellBounds.getColumnCount()];
                        for (i = 0; i < fieldCount; i++) {
                            int col = this.cellIndex + this.cellBounds.getStartRow() + this.origin.getStartRow();
                            // Total rows stop at the last grid row or at the end of the body,
                            // whichever comes first.
                            if (col > 1048575 || this.cellIndex > this.cellBounds.getEndRow()) {
                                break;
                            }
                            if (blockStates.size() != 0) {
                                accumulate(blockStates, cellValues, this.columnItems.getLeafCount(), i);
                                for (int j = 0; j < this.cellBounds.getColumnCount(); j++) {
                                    int row = this.cellBounds.getStartColumn() + this.origin.getStartColumn() + j;
                                    if (row > 16383) {
                                        break;
                                    }
                                    writeCell(col, row, cellValues[j]);
                                    // Each slot is cleared after writing, so the next total row
                                    // starts from empty values.
                                    cellValues[j] = null;
                                }
                            } else {
                                this.range[0] = 0;
                                this.range[1] = states[0].length - 1;
                                this.activeIndex = i;
                                fillRange(-1, this.colArea, horizontal, 0, states[0].length - 1, 0, blockStates);
                            }
                            this.cellIndex++;
                        }
                    }
                } else {
                    buildPivotRows(this.columnItems, this.colArea, 0, 0, this.columnItems.getDepth(), 0, states[0].length - 1, horizontal);
                    if (vertical) {
                        if (this.columnItems.hasDataFields()) {
                            int cols = aliases.getCount();
                            for (i = 0; i < cols; i++) {
                                this.range[0] = 0;
                                this.range[1] = states[0].length - 1;
                                this.activeIndex = i;
                                buildSpanAt(-1, this.colArea, horizontal, 0, states[0].length - 1, 0);
                                this.cellIndex++;
                            }
                        } else {
                            this.range[0] = 0;
                            this.range[1] = states[0].length - 1;
                            buildSpanAt(-1, this.colArea, horizontal, 0, states[0].length - 1, 0);
                        }
                    }
                }
            }
        }
        if (this.model.hasPrintTitles()) {
            int allRows;
            int colFlag3 = this.origin.getStartRow();
            int rowFlag3 = this.origin.getStartColumn();
            SheetModel currentSheet = sh;
            Workbook workbook = currentSheet.getWorkbook();
            // Title columns are the row-label columns across all rows. Title rows run from the
            // page-field area when there are page fields, otherwise from the header top, down to
            // the body start.
            String rng2 = ValueUtil.toRangeText(this.dimensions.getColumn() + rowFlag3, 0, this.dimensions.getColumnCount(), 1048575);
            allRows = this.model.getPageFields().size() > 0 ? this.extent.getRow() : this.bodyBounds.getRow();
            String rng1 = ValueUtil.toRangeText(0, colFlag3 + allRows, 16383, this.cellBounds.getRow() - allRows);
            PrintRangeManager.setPrintTitles(workbook, currentSheet, new String[]{rng1, rng2});
        }
        if (this.listener == null) {
            this.listener = new FilterPanel(this);
        }
        // The break list is set again after applyRowBreaks so that the cleared and new breaks are
        // both marked as changed.
        if (noHeader) {
            sh.setRowBreaks(sh.getRowBreaks());
            sh.setBreaksChanged(true);
        }
        mergeRegionLists(sh);
        sh.fireChange(16777216L);
    }

    public static Vector instances = new Vector<>();
    private int borderCount;
    private int activeIndex = 0; //当前分组索引
    private int currentSpan = -1;

    /**
     * Values past row 1048575 or column 16383 are dropped; these are the last zero-based row and
     * column of a 1,048,576 by 16,384 grid.
     */
    private void putCellValue(SheetModel sheet, int row, int col, Object object) {
        // cells beyond the sheet's last row or column are skipped
        if (row > 1048575 || col > 16383) {
            return;
        }
        sheet.setCellValue(row, col, object);
    }

    private void mergeRegionLists(SheetModel sheet) {
        Vector couples = sheet.getPendingDoors();
        // Without pending doors the existing doors are left unchanged.
        if (couples == null || couples.size() == 0) {
            return;
        }
        Vector existing = sheet.getDoors();
        CellUtil.expandDoors(couples, existing);

        sheet.setDoors(existing);
    }

    // Expand auto width.
    private void adjustHeaderSizes(SheetModel sheet, ChangeList list) {
        int row = origin.getStartRow();
        int column = origin.getStartColumn();
        // Padding scales with zoom: zoom 1.25 gives 20.
        int PADDING = sheet.getZoom() * 16;

        if (model.getBodyCells().size() > 0) {
            fitRowsToContent(sheet, row + dimensions.getStartRow(), column, row + dimensions.getStartRow(), column + dimensions.getEndColumn(), list, PADDING);
            if (model.getBodyCells().size() > 1) {
                int rowStart = row + dimensions.getStartRow() + 1;
                Cell[][] cells = columnItems.getCells();
                if(cells != null) {
                    int t;
                    // Visits indexes cells.length - 2 down to 0, so the last entry of cells is not
                    // measured.
                    for (int i = cells.length - 1; i-- > 0;) {
                        int size = 0;
                        int colIndex = column + i;
                        Cell[] ones = cells[i];
                        t = ones.length;
                        while (t-- > 0) {
                            // Null and total cells do not widen the column.
                            if (ones[t] == null||ones[t].isTotal()) {
                                continue;
                            }

                            int rowIndex = rowStart + t;
                            size = Math.max(size, RowHeightKit.getColumnFitWidth(sheet, rowIndex, rowIndex, colIndex));
                        }
                        // update column width
                        if (sheet.getColumnWidth(colIndex) < size) {
                            sheet.setColumnWidthEdit(colIndex, size, false);
                        }
                    }
                }
            }
        }
        if (model.getFooterCells().size() > 0 || model.getMergeArea().getCount() > 0) {
            fitRowsToContent(sheet, row, column + cellBounds.getStartColumn(), row + cellBounds.getEndRow(), column + cellBounds.getEndColumn(), list, PADDING);
        }
        // Each offsets entry holds a row offset at [1] and a column offset at [2] from origin.
        // That column and the next are widened, and the next one gets PADDING added.
        if (offsets != null && offsets.length > 0) {
            for (int i = offsets.length; i-- >0;) {
                int rowIndex = offsets[i][1] + row;
                int colIndex = offsets[i][2] + column;
                int size = RowHeightKit.getColumnFitWidth(sheet, rowIndex, rowIndex, colIndex);

                // Widths only grow here. With a ChangeList the change is recorded as an edit;
                // otherwise it is applied directly.
                if(size > sheet.getColumnWidth(colIndex)){
                    if(list != null){
                        list.addEdit(sheet.setColumnWidthEdit(colIndex , size ,false));
                    }
                    else{
                        sheet.setColumnWidth(colIndex , size ,false , 1);
                    }
                }
                size = RowHeightKit.getColumnFitWidth(sheet, rowIndex, rowIndex, colIndex + 1) + PADDING;
                if(size > sheet.getColumnWidth(colIndex + 1)){
                    if(list != null){
                        list.addEdit(sheet.setColumnWidthEdit(colIndex + 1 , size ,false));
                    }
                    else{
                        sheet.setColumnWidth(colIndex + 1 , size ,false , 1);
                    }
                }
            }
        }
        int size = RowHeightKit.getColumnFitWidth(sheet, row, row + cellBounds.getEndRow(), column + dimensions.getEndColumn());

        if(size > sheet.getColumnWidth(column + dimensions.getEndColumn())){
            if(list != null){
                list.addEdit(sheet.setColumnWidthEdit(column + dimensions.getEndColumn() , size ,false));
            }
            else{
                sheet.setColumnWidth(column + dimensions.getEndColumn() , size ,false , 1);
            }
        }
        size = RowHeightKit.getColumnFitWidth(sheet, row, row, column);

        if(size > sheet.getColumnWidth(column)){
            if(list != null){
                list.addEdit(sheet.setColumnWidthEdit(column , size ,false));
            }
            else{
                sheet.setColumnWidth(column , size ,false , 1);
            }
        }

        // Row heights are fitted once, after all the column widths above.
        if(list != null){
            list.addEdit(sheet.fitRowHeightsEdit(row, row + cellBounds.getEndRow()));
        }else{
            sheet.fitRowHeights(row , row + cellBounds.getEndRow(), 1);
        }
    }

    /**
     * Widens the columns x2..y2 to fit the content of the rows firstRow..lastRow.
     */
    private void fitRowsToContent(SheetModel sheet, int firstRow, int x2, int lastRow, int y2, ChangeList list, int A) {
        // Every column x2..y2 gets the same width, the largest measured. It is set even when
        // smaller than the current width. Cells of firstRow are measured only where present and
        // get A added; rows firstRow+1..lastRow get no padding. With no cell in firstRow and
        // lastRow equal to firstRow, the width set is 0.
        int max = 0;
        for (int i = x2; i <= y2; i++) {
            if (sheet.getCell(firstRow, i) != null) {
                max = Math.max(RowHeightKit.getColumnFitWidth(sheet, firstRow, firstRow, i) + A, max);
            }
            if (lastRow >= firstRow + 1) {
                max = Math.max(RowHeightKit.getColumnFitWidth(sheet, firstRow + 1, lastRow, i), max);
            }
        }
        // set width
        for (int i = x2; i <= y2; i++) {
            if(list != null){
                list.addEdit(sheet.setColumnWidthEdit(i , max , false));
            }
            else{
                sheet.setColumnWidth(i , max , false , 1);
            }
        }
    }

    public void refresh() {
        refreshSheet(false);
    }

    private void refreshSheet(boolean preChange) {
        Workbook hSSFWorkbook = sheet.getWorkbook();
        ChartDataSet df = model.getSource();
        df.refresh(hSSFWorkbook);
        Vector sheets = hSSFWorkbook.getSheets();
        SheetView currentSheet = hSSFWorkbook.getApplication().getMainFrame().getActiveView();
        for (int i = sheets.size(); i-- > 0;) {
            PivotItem[] factoryArr = ((PivotContainer) sheets.get(i)).getPivots();
            if (factoryArr == null) {
                continue;
            }
            for (int t = factoryArr.length; t-- > 0;) {
                // Every pivot on any sheet whose source has the same handle is rebuilt, not only
                // this one.
                if (((CellStyleFactory) factoryArr[t]).getFilterState().getSource().handle == df.handle) {
                    // The preChange path rebuilds through applyModelInternal and does not notify
                    // the view.
                    if(preChange) {
                        ((CellStyleFactory) factoryArr[t]).applyModelInternal(null, null, null, true);
                    }
                    else {
                        ((CellStyleFactory) factoryArr[t]).applyModel(null, null);
                        ((CellStyleFactory) factoryArr[t]).listener.notifyView(currentSheet);
                    }
                    if(((CellStyleFactory) factoryArr[t]).blinker != null) {
                        ((CellStyleFactory) factoryArr[t]).blinker.resume();
                    }
                }
            }
        }

        PivotResultDialog pivotResultDialog = PivotDialogRegistry.getRowLabels(currentSheet);
        if (pivotResultDialog != null) {
            pivotResultDialog.refreshFields();
            pivotResultDialog.refreshLayout();
        }

        EmbedSSUtil.getActiveUndoManager(hSSFWorkbook.getApplication()).clearEdits(hSSFWorkbook.getUndoKey());
    }

    public static void refreshAllPivots(Workbook sheet) {
        boolean value = sheet.isNotifying();
        try {
            // Notifications stay off for the whole batch and are restored in finally, even if a
            // refresh throws.
            sheet.setNotifying(false);
            Vector sheets = sheet.getSheets();
            Vector possibleFactories = new Vector();
            for (int i = sheets.size(); i-- > 0;) {
                PivotItem[] factoryArr = ((PivotContainer) sheets.get(i)).getPivots();

                if (factoryArr == null) {
                    continue;
                }

                for (int t = factoryArr.length; t-- > 0;) {
                    if (factoryArr[t] == null) {
                        continue;
                    }

                    possibleFactories.add(factoryArr[t]);
                }
            }

            Vector offChecked = new Vector();
            // Walking backwards lets remove(i) run without shifting entries not yet visited.
            for (int i = possibleFactories.size(); i-- > 0;) {
                ChartDataSet source = ((CellStyleFactory) possibleFactories.get(i)).getFilterState().getSource();

                // A source shared by several pivots is refreshed only once; offChecked matches
                // with indexOf.
                if (offChecked.indexOf(source) >= 0) {
                    continue;
                }

                offChecked.add(source);
                // 返回 true 刷新，返回 false 说明已删除
                if (!source.refresh(sheet)) {
                    // The removed pivot is skipped by the apply loop below.
                    possibleFactories.remove(i);
                }
            }

            for (int i = possibleFactories.size(); i-- > 0;) {
                CellStyleFactory factory = ((CellStyleFactory) possibleFactories.get(i));
                factory.applyModel(null, null);

                if(factory.blinker != null) {
                    factory.blinker.resume();
                }
                factory.listener.notifyView(null);
            }

            PivotResultDialog pivotResultDialog = PivotDialogRegistry.getRowLabels(sheet.getApplication().getMainFrame().getActiveView());
            if(pivotResultDialog != null && pivotResultDialog.isVisible()){
                pivotResultDialog.refreshFields();
                pivotResultDialog.refreshLayout();
            }

            // Undo history of the workbook is cleared after the refresh.
            EmbedSSUtil.getActiveUndoManager(sheet.getApplication()).clearEdits(sheet.getUndoKey());
        } finally {
            sheet.setNotifying(value);
        }
    }

    public void selectField(int location, int fieldIndex, int type, int orderValue) {
        // location 0 with type 0 does nothing.
        if (location == 0 && type == 0) {
            return;
        }
        LayoutItem field = null;
        // locations 1 to 4 pick header, body, footer or merge area fields; any other value indexes
        // model.getFields().
        switch (location) {
            case 1:
                field = (LayoutItem) model.getHeaderCells().get(fieldIndex);
                break;
            case 2:
                field = (LayoutItem) model.getBodyCells().get(fieldIndex);
                break;
            case 3:
                field = (LayoutItem) model.getFooterCells().get(fieldIndex);
                break;
            case 4:
                field = model.getMergeArea().getField(fieldIndex);
                break;
            default:
                field = model.getFields()[fieldIndex];
                break;
        }
        // A hidden PivotField accepts only type 4 or 0.
        if (field == null || (field instanceof PivotField && ((PivotField)field).isHidden() && (type != 4 && type != 0)))
            return;
        // The change is made on a copy; the current model is left as is until applyModel.
        CellSet modifiedModel = model.copy();
        modifiedModel.moveItem(location, fieldIndex, type, orderValue);
        applyModel(modifiedModel, sheet);
    }

    /**
     * Partitions column
     */
    private int partitionColumn(int[][] cellFlags, int fieldIndex, int left, int right, int label) {
        // Moves every column whose value in row fieldIndex equals label to the front of
        // left..right and returns how many moved; an empty range returns 0. Whole columns are
        // swapped, so each record's values stay together. Example: row [5,3,5,2], left 0, right 3,
        // label 5 gives [5,5,3,2] and returns 2. Matching columns keep their order; the others may
        // not.
        int[] array = cellFlags[fieldIndex];
        int pivot = left;
        int curr = pivot;
        while (curr <= right) {
            if (array[curr] == label) { // swap
                swapColumns(cellFlags, curr, pivot++);
            }
            curr += 1;
        }
        return pivot - left;
    }

    private void swapColumns(int[][] cellFlags, int curr, int pivot) {
        if (curr == pivot) {
            return;
        }
        for (int i = cellFlags.length; i-- > 0;) {
            // Rows of cellFlags can be null and are skipped.
            if (cellFlags[i] == null) {
                continue;
            }
            int temp = cellFlags[i][curr];
            cellFlags[i][curr] = cellFlags[i][pivot];
            cellFlags[i][pivot] = temp;
        }
    }

    private int countVisibleBefore(FieldItem[] cells, int id) {
        // Counts visible items before the first item with this id; if the id is absent, all
        // visible items are counted.
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].getId() == id) {
                break;
            }

            if (!cells[i].isHidden()) {
                count += 1;
            }
        }
        return count;
    }

    private void buildPivotRows(AxisArea contextRange, AxisArea dataRange, int iDepth, int i, int size, int parameterC, int parameterD, boolean update) {
        Cell[][] arrays;

        if ((arrays = contextRange.getCells()) == null) {
            return;
        }

        int a = parameterC;
        int b = parameterD;

        Vector instead1 = model.getBodyCells();
        // Past the last body field the record range is a leaf: its columns are laid out and range
        // is then restored to the caller's a..b.
        if (iDepth >= instead1.size()) { // 超出边界
            borderCount = 0;
            buildPivotColumns(dataRange, 0, 0, dataRange.getLength(), parameterC, parameterD);
            range[0] = a;
            range[1] = b;
            if(update) {
                emitLeafRows(dataRange, parameterC, parameterD, iDepth-1);
            }
            cellIndex++;
            return;
        }

        LayoutItem fc = (LayoutItem) instead1.get(iDepth);
        PivotField field = (fc instanceof PivotField) ? (PivotField) fc: null;
        int len = arrays.length;
        // 最后一级，或倒数第二级且数据级为最后一级
        boolean flg = (iDepth == len - 1) || (iDepth == len-2 && contextRange.getDataLevel() == len - 1);
        // 非最后一级时，每项之后多占一行
        boolean childStick = (field == null) ? false: field.hasBlankRow() && iDepth != len - 1;
        // 隐藏
        boolean hide = (field == null) ? true: (flg) ? true: field.isVisible();
        // 不隐藏
        boolean viewSub = !hide && field.isExpanded() && field.getSelectedItemIndexes().length <= 1 && !((model.getMergeArea().getCount() > 1) && contextRange.hasDataItems());
        int[] subItems = (field == null || flg) ? null: field.getSelectedItemIndexes();
        int columnPos = (field == null) ? 0: field.getCacheIndex(); //得到选中field的key或title的index
        Cell[] mainRc = arrays[iDepth];
        for (; i < size; ) {
            if ((mainRc[i]) == null) {
                i++;
                continue;
            }

            if (mainRc[i].isCopy()) {
                activeIndex = mainRc[i].getKey(); // 副本
                buildPivotRows(contextRange, dataRange, iDepth + 1, i, i + mainRc[i].getSpan(), parameterC, parameterD, update);
                // Steps past the copy only when the child walk did not move cellIndex, so the loop
                // always advances.
                cellIndex = (i == cellIndex) ? (cellIndex + 1) : cellIndex;
                i = cellIndex;
                continue;
            }

            // bestIndex is restored after each item, so updateBestIndex from a subtotal reaches
            // only that item's subtree.
            int oldBestIndex = bestIndex;

            int start, end;
            if(mainRc[i].isSubtotal()) {
                // A subtotal covers the parent's whole range a..b. parameterC and parameterD are
                // reset to it, so a sibling after a subtotal searches from a again.
                range[0] = a;
                range[1] = b;
                parameterC = a;
                parameterD = b;
                start = a;
                end = b;
                updateBestIndex(mainRc[i].getSubtotalType());
            }
            else {
                // cellFlags is reordered in place. This item's records end up at
                // parameterC..parameterC+result-1, and the next sibling searches only what
                // follows. Example: parameterC 10 and result 3 give start 10, end 12, and the next
                // search starts at 13.
                int result = partitionColumn(cellFlags, columnPos, parameterC, parameterD, mainRc[i].getKey()); // 树行寻址
                if (result == 0) { // 无此树行
                    // An item with no records still gets its span, with the empty range 0..-1, so
                    // its position is kept.
                    buildSpanAt(-1, dataRange, update, 0, -1, iDepth);
                    cellIndex++;
                    i = cellIndex;
                    continue;
                }
                start = parameterC;
                end = parameterC + result - 1;
                // Values selected.
                range[0] = start;
                range[1] = end;
                parameterC += result;
            }

            if (!flg && !((SpannedCell) mainRc[i]).segment) { // 非最后一级且非段字段
                // When the data level lies deeper, one row is emitted per entry of
                // model.getRowCells(), and activeIndex carries its index.
                if (contextRange.hasDataItems() && contextRange.getDataLevel() > iDepth) {
                    if (!hide) {
                        cellIndex++;
                    }
                    int prdDim = model.getRowCells().size();
                    for (int t = 0; t < prdDim; t++) {
                        activeIndex = t;
                        buildSpanAt(-1, dataRange, update, start, end, iDepth);
                        cellIndex++;
                    }
                }
                else {
                    borderCount = 0;
                    buildSpanAt(-1, dataRange, update, start, end, iDepth);
                    cellIndex++;
                }

                // childStick leaves one blank row after the item.
                if(childStick){
                    cellIndex++;
                }
                bestIndex = oldBestIndex;
                i = cellIndex;
                continue;
            }

            if (!hide) { // 隐藏
                // Only a single selected subtotal is placed above the children.
                if(viewSub && subItems != null && subItems.length == 1) {
                    buildSpanAt(subItems[0], dataRange, update, start, end, iDepth);
                }
                cellIndex++;
            }

            buildPivotRows(contextRange, dataRange, iDepth + 1, i, i + mainRc[i].getSpan(), start, end, update);
            range[0] = a;
            range[1] = b;

            // Subtotals go below the children only when viewSub is false. With viewSub they were
            // placed above, so an item never gets both.
            if(!viewSub && subItems != null) {
                for (int t = 0, len1 = subItems.length; t < len1 && cellIndex < size; t++) {
                    if(contextRange.getDataLevel() > iDepth) {
                        for (int l = 0, t2 = model.getRowCells().size(); l < t2; l++) {
                            activeIndex = l;
                            buildSpanAt(subItems[t], dataRange, update, start, end, iDepth);
                            cellIndex++;
                        }
                    }
                    else {
                        buildSpanAt(subItems[t], dataRange, update, start, end, iDepth);
                        cellIndex++;
                    }
                }
            }

            if (childStick) {
                cellIndex++;
            }

            i = cellIndex;
            bestIndex = oldBestIndex;
        }
    }

    private void buildPivotColumns(AxisArea contextRange,  int iDepth, int i, int size, int parameterC, int parameterD) {
        Cell[][] arrays;

        if ((arrays = contextRange.getCells()) == null) {
            return;
        }

        int len = arrays.length;

        // Below the last column level, one cell is produced at (cellIndex, borderCount) for the
        // current record range.
        if (iDepth >= len) {
            computeCell(cellIndex, borderCount, parameterC, parameterD, i, size);
            borderCount++;
            return;
        }

        boolean flg = iDepth == len - 1 || (iDepth == len-2 && contextRange.getDataLevel() == len - 1);

        LayoutItem field = (LayoutItem) model.getFooterCells().get(iDepth);
        int columnPos = 0;
        int childStackLen = 0;
        if(field instanceof PivotField) {
            columnPos = ((PivotField) field).getCacheIndex();

            if(!flg){
                // Reserves one column per selected item. It is multiplied by the row cell count
                // when the data level lies deeper. Example: 2 selected items and 3 row cells
                // reserve 6.
                int[] x = ((PivotField) field).getSelectedItemIndexes();
                if(x != null){
                    childStackLen = x.length;
                    if (contextRange.getDataLevel() > iDepth) {
                        childStackLen *= model.getRowCells().size();
                    }
                }
            }
        }

        Cell[] arr = arrays[iDepth];
        Cell rc;
        int a = parameterC;
        int b = parameterD;
        for (int l = i; l < size; ) {
            if ((rc = arr[l]) == null) {
                // Empty entries still advance borderCount so later columns keep their positions.
                l++; borderCount++;
                continue;
            }

            if (rc.isCopy()) {
                activeIndex = rc.getKey();
                // 迭代子节点
                buildPivotColumns(contextRange, iDepth + 1, l, l + rc.getSpan(), parameterC, parameterD);
                // borderCount already points past the copy's children, so scanning resumes there.
                l = borderCount;
                continue;
            }

            int oldBestIndex = bestIndex;
            int start, end;
            if(rc.isSubtotal()) {
                range[0] = a;
                range[1] = b;
                start = a;
                end = b;
                updateBestIndex(rc.getSubtotalType());
            }
            else {
                int result = partitionColumn(cellFlags, columnPos, parameterC, parameterD, rc.getKey()); // 树行寻址
                start = parameterC;
                end = parameterC + result - 1;
                parameterC += result;
                // selected value
                range[0] = start;
                range[1] = end;
                if (result == 0) { // 无此树行
                    computeCell(cellIndex, borderCount, 0, -1, i, size);
                    borderCount++;
                    l = borderCount;
                    continue;
                }
            }

            if (!flg && !((SpannedCell) rc).segment) { // 非最后一级且非段字段
                if (contextRange.hasDataItems() && contextRange.getDataLevel() > iDepth) {
                    int mergeCount = model.getMergeArea().getCount();
                    for (int t = 0; t < mergeCount; t++) {
                        activeIndex = t;
                        computeCell(cellIndex, borderCount, start, end, i, size);
                        borderCount++;
                    }
                }
                else {
                    computeCell(cellIndex, borderCount, start, end, i, size);
                    borderCount++;
                }
                l = borderCount;
                bestIndex = oldBestIndex;
                continue;
            }

            // The last childStackLen positions of this span are kept from the children; the loop
            // below fills them with the total cells that follow.
            buildPivotColumns(contextRange, iDepth + 1, l, l + rc.getSpan() - childStackLen, start, end);

            int cSpan = currentSpan;
            // activeIndex and currentSpan are saved around the total loop, which numbers totals
            // from 0.
            int aIndex = activeIndex; // 保存副本index
            activeIndex = 0;
            while(borderCount < size) { // 输出其后的汇总项
                if(arr[borderCount] == null) {
                    break;
                }
                if(!arr[borderCount].isTotal()) {
                    break;
                }
                computeCell(cellIndex, borderCount, start, end, i, size);
                borderCount++;
                activeIndex++;
            }

            activeIndex = aIndex; // 还原副本index
            currentSpan = cSpan;
            l = borderCount;
            bestIndex = oldBestIndex;
        }
    }


    private void buildSpanAt(int currentSpan, AxisArea contextRange, boolean update, int start, int end, int iDepth) {
        borderCount = 0;
        this.currentSpan = currentSpan;
        // range is saved here and restored at the end, so the caller's range survives the nested
        // layout. currentSpan is -1 again on return.
        int oaziss=range[0], osig=range[1];

        buildPivotColumns(contextRange, 0, 0, contextRange.getLength(), start, end);

        range[0] = start;  range[1] = end;

        if(update) {
            emitLeafRows(contextRange, start, end, iDepth);
        }

        range[0] = oaziss;  range[1] = osig;
        this.currentSpan = -1;
    }

    private void emitLeafRows(AxisArea contextRange, int start, int end, int iDepth) {
        if(contextRange.hasDataItems()) {
            int prdDim = model.getMergeArea().getCount();
            for (int t = 0; t < prdDim; t++) {
                activeIndex = t;
                // borderCount continues from where the column walk stopped. One cell is produced
                // per merge area entry.
                computeCell(cellIndex, borderCount++, start, end, 0, contextRange.getLength());
            }
        }
        else{
            computeCell(cellIndex, borderCount++, start, end, 0, contextRange.getLength());
        }
    }

    private static StyleCache styleCache;

    private void fillBlock(AxisArea rowItems, AxisArea da, int deep, int startIndex, int endIndex, int parentRow, int parentCol,
                           boolean isRoot, Vector valueFrame) {

        Cell[][] cells = rowItems.getCellGrid();

        if (cells == null) {
            return;
        }
        int savedRow = parentRow;
        int savedCol = parentCol;
        Vector d_tmp = model.getRowFields(); // cs领域集
        // Below the last row field: one data row is filled, with totals added on the root pass.
        if (deep >= d_tmp.size()) {
            //已经越过所有层级,直接填写一行数据
            borderCount = 0;
            Object[] dataIn = new Object[cellBounds.getWidth()];
            Vector values = new Vector<>();
            fillValues(da, 0, 0, da.getItemCount(), parentRow, parentCol, dataIn, values);
            valueFrame.add(dataIn);
            range[0] = savedRow;
            range[1] = savedCol;
            if (isRoot) {
                fillTotals(da, -1, dataIn, values);
            }
            this.cellIndex++;
            return;
        }
        LayoutItem field = (LayoutItem) d_tmp.get(deep);
        app.pivot.field.PivotField pf = field instanceof app.pivot.field.PivotField ?
                (app.pivot.field.PivotField) field : null; //数据区域的领域对象为 null
        int itemLength = cells.length; //层级数量
        // Also the last level when only the data level lies below it.
        boolean lastLevel = deep == itemLength - 1 || (deep == itemLength - 2 && rowItems.getDataLevel() == itemLength - 1);
        boolean hasNext = pf != null && pf.hasBlankLine() && deep != itemLength - 1;

        boolean isBasic = pf == null || lastLevel || pf.isCompactForm(); // 底层标志
        // Subtotal at top only with a single subtotal function and either at most one data field
        // or no data fields on this axis.
        boolean flagi = !isBasic && pf.isSubtotalAtTop() && pf.getSubtotals().length <= 1
                && (model.getDataSettings().getCount() <= 1 || !rowItems.hasDataFields());
        int[] dataContent = pf != null && !lastLevel ? pf.getSubtotals() : null;

        int offsetA = 0;
        if (pf != null) {
            offsetA = pf.getIndex();
        }
        Cell[] levelCells = cells[deep];
        int i = startIndex;
        while (i < endIndex) { //当前层内创建新格子
            Cell cell = levelCells[i];
            if (cell == null) {
                i++;
                continue;
            }
            Vector childFrame = new Vector<>();
            valueFrame.add(childFrame);

            if (cell.isGroup()) {
                activeIndex = cell.getIndex();
                fillBlock(rowItems, da, deep + 1, i, cell.getSpan() + i, parentRow, parentCol, isRoot, childFrame);
                // cellIndex serves both as the output row counter and as the next position in
                // levelCells, so indexing here relies on rows and item cells advancing together.
                i = this.cellIndex;
                continue;
            }
            int backup = bestIndex;
            int start_tmp;
            int end_tmp;
            // A formula item uses no source rows of its own, so it takes the parent's whole range.
            if (cell.isFormula()) {
                range[0] = savedRow;
                range[1] = savedCol;
                parentRow = savedRow;
                parentCol = savedCol;
                start_tmp = savedRow;
                end_tmp = savedCol;
                updateBestIndex(cell.getFormulaIndex());
            } else {
                int offset = partitionColumn(cellFlags, offsetA, parentRow,
                        parentCol, cell.getIndex());
                // An item with no source rows still gets a row, filled from an empty range
                // (0..-1).
                if (offset == 0) { //当前项目没有对应的数据
                    fillRange(cell.getSubtotalFunction(), da, isRoot, 0, -1, deep, childFrame);
                    this.cellIndex++;
                    i = this.cellIndex;
                    continue;
                }
                start_tmp = parentRow;
                // Matched rows of this item, e.g. parentRow 10 and offset 3 give 10..12, and the
                // next sibling starts at 13.
                end_tmp = parentRow + offset - 1;
                range[0] = start_tmp;
                range[1] = end_tmp;
                parentRow += offset;
            }

            // Collapsed item: one value row, or one per data field when data fields sit on a lower
            // level.
            if (!lastLevel && !((SpannedCell) cell).expanded) {
                if (rowItems.hasDataFields() && rowItems.getDataLevel() > deep) {
                    if (!isBasic) {
                        this.cellIndex++;
                    }
                    int sum = model.getDataFields().size();
                    for (int s = 0; s < sum; s++) {
                        activeIndex = s;
                        fillRange(cell.getSubtotalFunction(), da, isRoot, start_tmp, end_tmp, deep, childFrame);
                        this.cellIndex++;
                    }
                } else {
                    borderCount = 0;
                    fillRange(cell.getSubtotalFunction(), da, isRoot, start_tmp, end_tmp, deep, childFrame);
                    this.cellIndex++;
                }

                // The blank line after an item takes one row.
                if (hasNext)
                    this.cellIndex++;
                // Restored so the value chosen for this item does not carry over to its siblings.
                bestIndex = backup;
                i = this.cellIndex;
                continue;
            }
            int oldi = this.cellIndex;

            // Reserves a header row for an outer, non-compact item; the subtotal-at-top branch
            // below writes into it.
            if (!isBasic)
                this.cellIndex++;
            fillBlock(rowItems, da, deep + 1, i, cell.getSpan() + i,
                    start_tmp, end_tmp, isRoot, childFrame);

            range[0] = savedRow;
            range[1] = savedCol;
            // Subtotal rows go after the children, one per data field when data fields sit on a
            // lower level.
            if (!flagi && dataContent != null && dataContent.length != 0) {
                int allSure = rowItems.hasDataFields() ? model.getDataFields().size() : 1;
                // A negative value means the data level is above this one, so only one subtotal
                // row is written.
                int surveyItem = rowItems.getDataLevel() - deep - 1; //当前层剩下的层数
                if (surveyItem < 0)
                    allSure = 1;
                Object[] dataIn = new Object[cellBounds.getWidth()];
                for (int dataField = 0; dataField < allSure; dataField++) { //写入分类汇总行
                    int row = this.cellIndex + cellBounds.getStartRow() + origin.getStartRow();
                    // The highest accepted row index is 0xfffff, and rows past the table's last
                    // row are not written.
                    if (row > 0xfffff || this.cellIndex > cellBounds.getLastRow())
                        break;
                    accumulate(childFrame, dataIn, surveyItem, dataField);

                    int k = cellBounds.getWidth();
                    while (k-- > 0) {
                        int v = cellBounds.getStartColumn() + origin.getStartColumn() + k;
                        // Columns past index 0x3fff are skipped, and each slot is cleared for the
                        // next subtotal row.
                        if (v > 0x3fff)
                            continue;
                        writeCell(row, v, dataIn[k]);
                        dataIn[k] = null;
                    }
                    this.cellIndex++;
                }
            } else if (!isBasic && flagi && dataContent != null && dataContent.length == 1) {
                //汇总写在分组的首行
                int cIndex = this.cellIndex;
                // Rewinds to the row reserved before the recursion (oldi) so the subtotal lands on
                // the group's first row, then restores the cursor so later rows continue after the
                // children.
                this.cellIndex = oldi;

                int row = this.cellIndex + cellBounds.getStartRow() + origin.getStartRow();
                if (row > 0xfffff || this.cellIndex > cellBounds.getLastRow())
                    return;
                Object[] dataIn = new Object[cellBounds.getWidth()];
                accumulate(childFrame, dataIn, 1, 0);
                int t = cellBounds.getWidth();

                while (t-- > 0) {
                    int v = cellBounds.getStartColumn() + origin.getStartColumn() + t;
                    if (v > 0x3fff)
                        continue;
                    writeCell(row, v, dataIn[t]);
                    dataIn[t] = null;
                }
                this.cellIndex = cIndex;
            }
            if (hasNext)
                this.cellIndex++;
            i = this.cellIndex;
            bestIndex = backup;
        }
    }

    private void accumulate(Vector childFrame, Object[] dataIn, int deep, int col) {
        int childSum = childFrame.size();
        if (childSum == 0)
            return;
        // Column-wise sum of numbers from the first row array only. Non-numbers in datas are
        // skipped, and a non-number already in dataIn is kept. E.g. datas {null, 3, "x", 4} into
        // dataIn {2, null, null, "a"} gives {5.0, 3, null, "a"}.
        if (childFrame.get(0) instanceof Object[]) { //最下面一层
            Object[] datas = (Object[]) childFrame.get(0);
            int s = datas.length;
            while (s-- > 0) {
                if (datas[s] instanceof Number) {
                    if (dataIn[s] == null) {
                        dataIn[s] = datas[s];
                    } else if (dataIn[s] instanceof Number) {
                        dataIn[s] = ((Number) dataIn[s]).doubleValue() + ((Number) datas[s]).doubleValue();
                    }
                }
            }
            return;
        }

        // deep counts down each level; at 0 only the branch of data field col is summed. A
        // negative start never reaches 0, so every branch is summed.
        if (deep == 0) {
            accumulate((Vector) childFrame.get(col), dataIn, deep - 1, col);
            return;
        }
        //不是最下一层,全部是vector类型
        for (int child = 0; child < childSum; child++) {
            accumulate((Vector) childFrame.get(child), dataIn, deep - 1, col);
        }
    }

    /**
     * Sums numbers depth-first and returns the first non-number unchanged. It returns null when no
     * number was found, e.g. [2, null, 3] gives 5.0 and [2, "x"] gives "x". deep == 1 picks the
     * branch for data field col; -1 never reaches 1, so all branches are summed.
     */
    private Object reduce(Vector childFrame, int deep, int col) {
        if (childFrame == null || childFrame.size() == 0) {
            return null;
        }
        int len = childFrame.size();
        double result = 0.0;
        boolean isNumber = false;
        if (childFrame.get(0) instanceof Vector) {
            if (deep == 1) {
                return reduce((Vector) childFrame.get(col), deep - 1, col);
            }
            for (int i = 0; i < len; i++) {
                Vector res = (Vector) childFrame.get(i);
                if (res == null) {
                    continue;
                }
                Object r = reduce(res, deep - 1, col);
                if (r == null) {
                    continue;
                }
                if (!(r instanceof Number)) {
                    return r;
                }
                result = result + ((Number) r).doubleValue();
                isNumber = true;
            }
            return isNumber ? result : null;

        }
        for (int i = 0; i < childFrame.size(); i++) {
            Object res = childFrame.get(i);
            if (res == null) {
                continue;
            }
            if (!(res instanceof Number)) {
                return res;
            }
            result = result + ((Number) res).doubleValue();
            isNumber = true;
        }
        return isNumber ? result : null;
    }

    private void fillValues(AxisArea rowItems, int deep, int startIndex, int endIndex, int parentRow, int parentCol, Object[] dataIn, Vector vector) {
        Cell[][] cells = rowItems.getCellGrid();
        if (borderCount >= dataIn.length)
            return;
        if (cells == null) {
            dataIn[borderCount] = computeCell(
                    cellIndex, borderCount,
                    parentRow, parentCol, startIndex, endIndex);
            vector.add(dataIn[borderCount]);
            return;
        }
        int itemLength = cells.length; //层级数量
        if (deep >= itemLength) {
            //在最后一层找到了
            dataIn[borderCount] = computeCell(
                    cellIndex, borderCount,
                    parentRow, parentCol, startIndex, endIndex);
            vector.add(dataIn[borderCount]);
            borderCount++;
            return;
        }
        boolean lastLevel = deep == itemLength - 1 || (deep == itemLength - 2 && rowItems.getDataLevel() == itemLength - 1);
        LayoutItem field = (LayoutItem) model.getColumnFields().get(deep);
        int offsetA = 0;
        int subtotalCount = 0; //分类汇总占用的格子数
        if (field instanceof app.pivot.field.PivotField) {
            offsetA = ((app.pivot.field.PivotField) field).getIndex();
            if (!lastLevel) {
                int[] subtotals = ((app.pivot.field.PivotField) field).getSubtotals();
                if (subtotals != null) {
                    subtotalCount = subtotals.length;
                    if (rowItems.getDataLevel() > deep) {
                        // With data fields on a deeper level, each subtotal function takes one
                        // column per data field, e.g. 2 functions and 3 data fields take 6
                        // columns.
                        subtotalCount *= model.getDataFields().size();
                    }
                }
            }
        }
        Cell[] levelCells = cells[deep];
        int savedRow = parentRow;
        int savedCol = parentCol;
        int index = startIndex;
        while (index < endIndex) { //当前层内创建新格子
            Cell cell = levelCells[index];
            if (cell == null) {
                index++;
                // An empty slot still takes a column.
                borderCount++;
                continue;
            }
            Vector childFrame = new Vector<>();
            vector.add(childFrame);

            if (cell.isGroup()) {
                activeIndex = cell.getIndex();
                fillValues(rowItems, deep + 1, index, cell.getSpan() + index, parentRow, parentCol, dataIn, childFrame);
                // borderCount is both the column cursor in dataIn and the next position in
                // levelCells.
                index = borderCount;
                continue;
            }
            int backup = bestIndex;
            int start_tmp;
            int end_tmp;
            if (cell.isFormula()) {
                range[0] = savedRow;
                range[1] = savedCol;
                start_tmp = savedRow;
                end_tmp = savedCol;
                updateBestIndex(cell.getFormulaIndex());
            } else {
                int offset = partitionColumn(cellFlags, offsetA, parentRow,
                        parentCol, cell.getIndex());
                start_tmp = parentRow;
                end_tmp = parentRow + offset - 1;
                parentRow += offset;
                range[0] = start_tmp;
                range[1] = end_tmp;
                if (offset == 0) { //当前项目没有对应的数据
                    // The span includes the subtotal columns, which fillTotals writes after the
                    // children, so they are left out of the recursion.
                    fillValues(rowItems, deep + 1, index, cell.getSpan() + index - subtotalCount,
                            start_tmp, end_tmp, dataIn, childFrame);
                    // When the recursion wrote nothing, the column cursor is still at this cell,
                    // so one value is written here to move it on; without this the loop would spin
                    // forever on the same cell.
                    if (index == borderCount) {
                        if (borderCount >= dataIn.length)
                            return;
                        dataIn[borderCount] = computeCell(cellIndex, borderCount, 0, -1, startIndex, endIndex);
                        childFrame.add(dataIn[borderCount]);
                        borderCount++;
                    }
                    index = borderCount;
                    continue;
                }
            }
            if (!lastLevel && !((SpannedCell) cell).expanded) {
                if (rowItems.hasDataFields() && rowItems.getDataLevel() > deep) {
                    int dif = model.getDataSettings().getCount();
                    for (int m = 0; m < dif; m++) {
                        activeIndex = m;
                        if (borderCount >= dataIn.length)
                            return;
                        dataIn[borderCount] = computeCell(cellIndex, borderCount, start_tmp, end_tmp, startIndex, endIndex);
                        childFrame.add(dataIn[borderCount]);
                        borderCount++;
                    }
                } else {
                    if (borderCount >= dataIn.length)
                        return;
                    dataIn[borderCount] = computeCell(cellIndex, borderCount, start_tmp, end_tmp, startIndex, endIndex);
                    childFrame.add(dataIn[borderCount]);
                    borderCount++;
                }
                index = borderCount;
                bestIndex = backup;
                continue;
            }
            fillValues(rowItems, deep + 1, index, cell.getSpan() + index - subtotalCount,
                    start_tmp, end_tmp, dataIn, childFrame);
            int span = currentSpan;
            if (subtotalCount > 0) {
                fillTotals(rowItems, deep, dataIn, childFrame);
            }
            currentSpan = span;
            index = borderCount;
            bestIndex = backup;
        }
    }

    private void fillRange(int function, AxisArea rowItems, boolean isRoot, int startRow, int endRow, int deep, Vector vector) {
        this.borderCount = 0;
        // The subtotal function overrides the data field's own function in evaluate until it is
        // reset to -1 below.
        this.currentSpan = function;
        // fillValues overwrites range, so it is saved here and restored before returning.
        int savedStart = range[0];
        int savedEnd = range[1];
        Object[] dataIn = new Object[cellBounds.getWidth()];
        Vector values = new Vector<>();
        fillValues(rowItems, 0, 0, rowItems.getItemCount(), startRow,
                endRow, dataIn, values);

        range[0] = startRow;
        range[1] = startRow;

        if (isRoot) {
            this.fillTotals(rowItems, 0, dataIn, values);
        }
        vector.add(dataIn);
        range[0] = savedStart;
        range[1] = savedEnd;
        this.currentSpan = -1;
    }

    private void fillTotals(AxisArea rowItems, int deep, Object[] dataIn, Vector parent) {

        int absoluteRow = cellIndex + cellBounds.getStartRow() + origin.getStartRow(); //实际写入的行
        // One total per data field when data fields lie on a lower level, otherwise a single
        // total.
        if (rowItems.hasDataFields() && rowItems.getDataLevel() > deep) {
            for (int col = 0; col < model.getDataSettings().getCount(); col++) {
                if (borderCount >= dataIn.length)
                    return;
                dataIn[borderCount] = reduce(parent, rowItems.getDataLevel() - deep, col);
                int absoluteCol = cellBounds.getStartColumn() + origin.getStartColumn() + borderCount;
                if (absoluteCol > 0x3fff)
                    return;
                writeCell(absoluteRow, absoluteCol, dataIn[borderCount]);

                borderCount++;
            }
            return;
        }
        if (borderCount >= dataIn.length)
            return;
        dataIn[borderCount] = reduce(parent, -1, 0);
        int absoluteCol = cellBounds.getStartColumn() + origin.getStartColumn() + borderCount;
        if (absoluteCol > 0x3fff)
            return;
        writeCell(absoluteRow, absoluteCol, dataIn[borderCount]);
        borderCount++;
    }

    private Object computeCell(int row, int col, int first, int last, int startIndex, int endIndex) {
        int absoluteRow = row
                + cellBounds.getStartRow() + origin.getStartRow();

        int absoluteCol = col
                + cellBounds.getStartColumn() + origin.getStartColumn();
        // Outside the sheet limits or the table bounds nothing is written, and null goes into
        // dataIn.
        if (absoluteRow <= 0xfffff && absoluteCol <= 0x3fff && row <= cellBounds.getLastRow() && col <= cellBounds.getLastColumn()) { //超出表格范围则不写
            Object value = evaluate(cellFlags, first, last); //计算对应层级的值
            writeCell(absoluteRow, absoluteCol, value);
            return value;
        }
        return null;
    }

    private void writeCell(int row, int col, Object v) {
        // Null becomes the empty text when that is shown, otherwise 0. An error value becomes the
        // error text only when enabled. An empty string is never written.
        if (v == null && model.showsEmptyText())
            v = model.getEmptyText();
        else if (v instanceof emo.doors.value.CellValue) {
            if (model.showsErrorText()) {
                v = model.getErrorText();
            }
        } else if (v == null) {
            v = 0L;
        }
        if (v == null || (v instanceof String && ((String) v).length() == 0))
            return; //数值为空则不进行写数据

        //取得数字格式
        int fs = model.getDataSettings().getFormatId(activeIndex);
        if (fs > 0) {
            CellStyle cs = new CellStyle(sheet);
            // The existing style is copied first so only the number format changes.
            cs.copyFrom(sheet.getCellStyle(row, col)); //先克隆
            cs.formatSet = true;
            cs.formatId = fs;
            cs.numberFormat = (String) model.getDataSettings().getFormatInfo(activeIndex);

            sheet.setCellStyle(row, col, cs, 0);
        }
        sheet.setValue(row, col, v);
    }

    private Object evaluate(int[][] cellFlags, int first, int last) {
        // pivotList is shared by every instance and is emptied before each evaluation, so values
        // from one cell never mix into the next.
        pivotList.removeAllElements();

        // A non-negative bestIndex makes a formula result replace the aggregation. A deleted
        // formula gives null.
        if (bestIndex >= 0) {
            Formula f = formulaRecord.getRule(bestIndex, false);
            if (f == null) //公式删除了
                return null;
            return app.formula.FormulaCalculator.evaluateObjectValue(f, sheet, cellIndex, borderCount, this);
        }
        return evaluateRange(cellFlags, first, last, ((app.pivot.field.PivotField)
                        model.getDataFields().get(activeIndex)).getIndex(),
                currentSpan == -1 ? model.getDataSettings().getFunction(activeIndex)
                        : currentSpan, false, pivotList);
    }

    private Object evaluateRange(int[][] cellFlags2, int first,
                                 int last, int fieldIndex, int function, boolean skipItemFormula, Vector pivotList2) {
        app.pivot.field.PivotField pf = model.getField(fieldIndex);
        if (pf == null)
            return null;
        // Only the flags row is redirected to the alias source; pf is still looked up with the
        // original index.
        if (formulaRecord.isAlias(fieldIndex))
            fieldIndex = formulaRecord.getSourceIndex(fieldIndex);
        if (pf.isCalculated()) {
            Formula f = formulaRecord.getRule(pf.getFormulaIndex(), true);
            if (f == null) //公式删除了
                return null;

            Object res = app.formula.FormulaCalculator.evaluateObjectValue(f, sheet, cellIndex, borderCount, this);
            // A calculated field with no result shows as 0.
            if (res == null) {
                res = 0L;
            }
            return res;
        }
        if (!skipItemFormula) {
            Object object = evaluateNameIndex();
            if (object != null)
                return object;
        }
        for (int k = first; k <= last; k++) {
            int address = cellFlags2[fieldIndex][k];
            // A -1 entry marks a source row outside the data area.
            if (address == -1)
                continue; //得到的点不在数据区域
            Object item = formulaRecord.getValue(fieldIndex, address);
            if (item != null && item != "")
                pivotList2.add(item);
        } // 将计算区域的数据都放到集合里面
        return computeSummary(function, pivotList2, 0, pivotList2.size());
    }

    private Object evaluateNameIndex() {

        if (bestIndex >= 0) {
            Formula f = formulaRecord.getRule(bestIndex, false);
            if (f == null) //公式删除了
                return null;
            Object obj = app.formula.FormulaCalculator.evaluateObjectValue(f, sheet, cellIndex, borderCount, this);
            if (obj != null && obj != "") {
                return obj;
            }
        }
        return null;
    }

    /**
     * Returns the shared range array rather than a copy, so the next search or fill step
     * overwrites it. It returns null when value is absent. E.g. row {1,2,2,2,5}, value 2, from 0,
     * to 4 gives [1,3].
     */
    private int[] findRange(int[][] cellFlags, int from, int to, int value, int fieldIndex) {
        //在有序的索引行中二分查找value所在的连续区间
        int[] row = cellFlags[fieldIndex];
        if (to >= row.length) {
            to = row.length - 1;
        }
        int m = from;
        int n = to;

        while (m < n) {
            int p = (m + n) / 2;
            if (row[p] == value) {
                //找到之后向两边扩展
                int low = p;
                int high = p;
                for (int k = p - 1; k >= from; k--) {
                    if (row[k] != value) {
                        low = k + 1;
                        break;
                    }
                    if (k == from) {
                        low = from;
                        break;
                    }
                }
                for (int k = p + 1; k <= to; k++) {
                    if (row[k] != value) {
                        high = k - 1;
                        break;
                    }
                    if (k == to) {
                        high = to;
                        break;
                    }
                }
                range[0] = low;
                range[1] = high;
                return range;
            }
            if (value > row[p]) {
                m = p + 1;
                continue;
            }
            n = p - 1;
        }

        // The loop stops once m meets n without testing that slot, so it is checked here.
        if (m == n && row[m] == value) {
            range[0] = m;
            range[1] = n;
            return range;
        }
        return null;
    }

    private int[][] buildIndexTable(Vector dataItem, app.pivot.field.CellSet fieldsManager, CellRange range) {
        int mod;
        if (dataItem == null || (mod = dataItem.size()) == 0)
            return null;
        int per = fieldsManager.getFieldsPerLine(); //每行(列)放置的字段数,0表示不换行
        boolean isDimension = fieldsManager.isDownThenOver();
        // The first label row sits above the table: one blank row plus the label rows. E.g. 5
        // fields, 2 per line: across gives -1-3 = -4, and down gives -1-2 = -3. With no wrap and
        // across, a single row at -2.
        int firstRow = -2;
        if (isDimension) {
            if (per != 0 && mod >= per) {
                firstRow = -1 - per;
            } else {
                firstRow = -1 - mod;
            }
        } else if (per != 0) {
            firstRow = -1 - mod / per - (mod % per > 0 ? 1 : 0);
        }

        int top = firstRow + range.getStartRow();
        // Mutates the caller's CellRange: it moves the table down by as many rows as the labels
        // would overflow above row 0.
        if (top < 0)
            range.setStartRow(range.getStartRow() - top); //区域上方放不下时整体下移
        int nextRow = firstRow;
        int nextStartPosition = 0;
        // Each entry is {field index, row offset, column offset}; columns step by 3 per field.
        int[][] indexTable = new int[mod][3];
        if (per == 0) {
            int currentItem = 0;
            while (currentItem < mod) {
                app.pivot.field.PivotField f = (app.pivot.field.PivotField) dataItem.get(currentItem);
                indexTable[currentItem][0] = f.getIndex();
                indexTable[currentItem][1] = nextRow;
                indexTable[currentItem][2] = nextStartPosition;
                if (++currentItem >= mod)
                    break;

                if (isDimension) {
                    nextRow++;
                    continue;
                }
                nextStartPosition += 3;
            }
            return indexTable;
        }
        int currentItem = 0;
        int counter = 0; //当前行(列)已放置的字段数
        while (currentItem < mod) {
            app.pivot.field.PivotField f = (app.pivot.field.PivotField) dataItem.get(currentItem);
            indexTable[currentItem][0] = f.getIndex();
            indexTable[currentItem][1] = nextRow;
            indexTable[currentItem][2] = nextStartPosition;
            counter++;
            if (++currentItem >= mod)
                break;
            if (isDimension) {
                nextRow++;
            } else {
                nextStartPosition += 3;
            }

            // After per fields, down-then-over returns to the first row and moves 3 columns right,
            // while over-then-down moves to the next row at column 0.
            if (counter == per) {
                counter = 0;
                if (isDimension) {
                    nextRow = firstRow;
                    nextStartPosition += 3;
                    continue;
                }
                nextStartPosition = 0;
                nextRow++;
            }
        }
        return indexTable;
    }

    private void decorateResults(SheetModel sheet, Vector fields, CellRange range) {
        // fields must hold at least offsets.length entries, since the two are paired by index.
        if (fields == null || fields.size() == 0 || offsets == null) {
            return;
        }

        CellStyle cs = new CellStyle(sheet);
        cs.hasRight = true;
        cs.hasTop = true;
        cs.hasLeft = true;
        cs.hasBottom = true;
        cs.rightBorderType = 0;
        cs.topBorderType = 0;
        cs.leftBorderType = 0;
        cs.bottomBorderType = 0;

        cs.rightWidth = 0.25F;
        cs.topWidth = 0.25F;
        cs.leftWidth = 0.25F;
        cs.bottomWidth = 0.25F;
        cs.setLineStyle(1);
        // The thin border style is registered once and its index is shared by every label cell.
        int i = sheet.getWorkbook().getStyleTable().addStyle(cs); // 得到样式索引号
        Object temp = null;
        int x = range.getStartRow();
        int y = range.getStartColumn();
        int l = offsets.length;

        while (--l >= 0) {
            writeSummaryLabel(sheet, offsets[l][1] + x, offsets[l][2] + y,
                    (app.pivot.field.PivotField) fields.get(l), i);
        }
    }

    private void writeSummaryLabel(SheetModel sheet, int row, int col,
                                   app.pivot.field.PivotField pivotField, int i) {
        if ((row > 0xfffff) | (col > 0x3fff))
            return;
        // The name is written to both cells with the bordered style, and the second is then
        // overwritten by the filter text.
        sheet.setCell(row, col, ObjectCellPool.getCachedTypedCell(pivotField.getDisplayName(), i));
        sheet.setCell(row, col + 1, ObjectCellPool.getCachedTypedCell(pivotField.getDisplayName(), i));

        app.pivot.field.PivotItem[] item = pivotField.getItems();
        int length = item.length;
        int index = pivotField.getSelectedIndex();
        int offsetIndex = pivotField.getIndex();
        // One selected item shows its text in the field's own number format.
        if (index != -1) {
            if (pivotField.getFormatId() > 0) {
                CellStyle cs = new CellStyle(sheet);
                cs.formatSet = true;
                cs.formatId = pivotField.getFormatId();
                cs.numberFormat = pivotField.getFormatCode();
                sheet.setCellStyle(row, col + 1, cs, 1024); //设置该格对应的数字格式
                Object temp = null;
            }
            sheet.setValue(row, col + 1,
                    model.getFormattedValue(offsetIndex, item[index].getIndex(), false));
            return;
        }
        // Any hidden item shows the multiple label unless show-all is on; otherwise the all label
        // is shown.
        if (!model.isShowAll()) {
            for (int itemIndex = 0; itemIndex < length; itemIndex++) {
                if (item[itemIndex].isHidden()) {
                    sheet.setValue(row, col + 1, "(多项)"); //标题表述为多项
                    return;
                }
            }
        }

        sheet.setValue(row, col + 1, "(全部)");
    }


    // Builds the style indices of the eleven layout regions for the given layout type; -2 marks a region without a style.
    private int[] buildStyleIds(Workbook book, int type, boolean outline, int level) {

        // There is one slot for each of the eleven layout regions. Every slot starts at -2, so a
        // region that a branch never assigns stays unstyled. The default branch without outline
        // returns all -2.
        int[] nsIDs = new int[11];
        nsIDs[10] = -2;
        nsIDs[9] = -2;
        nsIDs[8] = -2;
        nsIDs[7] = -2;
        nsIDs[6] = -2;
        nsIDs[5] = -2;
        nsIDs[4] = -2;
        nsIDs[3] = -2;
        nsIDs[2] = -2;
        nsIDs[1] = -2;
        nsIDs[0] = -2;
        StyleTable mStyles = book.getStyleTable();
        // A single mutable style is reused for the whole branch. Each addStyle call registers it
        // in its current state, and later edits build on that state until reset() is called.
        // Moving a line therefore changes which regions receive which attributes.
        CellStyle style = new CellStyle(book.getDefaultStyle());

        // Any type not listed here falls to the default branch.
        switch (type) {
            case -1: {
                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                // Regions 1 and 6 share one index, so they always get the same style in this
                // layout.
                nsIDs[1] = nsIDs[6] =
                        mStyles.addStyle(style);

                // This builds on the white, bottom-ruled style. Adding a right border gives the
                // style shared by regions 0, 2, 5 and 7.
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                int index = mStyles.addStyle(style);
                nsIDs[7] = index;
                nsIDs[5] = index;
                nsIDs[2] = index;
                nsIDs[0] = index;

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                nsIDs[3] = nsIDs[8] =
                        mStyles.addStyle(style);

                // Regions 4 and 9 set no background here; they get only a top, left and right
                // frame.
                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topType = 0;
                style.leftType = 0;
                style.rightType = 0;
                style.topWidth = 0.25F;
                style.leftWidth = 0.25F;
                style.rightWidth = 0.25F;
                nsIDs[4] = nsIDs[9] =
                        mStyles.addStyle(style);

                // Region 10 gets only top and bottom rules.
                style.reset();
                style.topBorder = true;
                style.bottomBorder = true;

                style.topType = 0;
                style.bottomType = 0;
                style.topWidth = 0.25F;
                style.bottomWidth = 0.25F;
                nsIDs[10] =
                        mStyles.addStyle(style);
            }
            break;

            case 10: {
                // Region 1 uses bold white text on black with a bottom rule.
                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = Color.WHITE;
                style.setBackground(book, Color.BLACK);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                nsIDs[1] = mStyles.addStyle(style);

                // This adds a right border, plus wrapping and alignment 2 under outline, to the
                // region 1 style. The result is shared by regions 0 and 2, so region 1 never
                // wraps.
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[0] = nsIDs[2]
                        = mStyles.addStyle(style);

                style.reset();
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                style.setBackground(book, Color.WHITE);
                nsIDs[3] = nsIDs[8]
                        = mStyles.addStyle(style);

                // This continues from the white right-bordered style of regions 3 and 8. Regions 4
                // and 9 therefore keep the white background and add left and top borders.
                style.leftBorder = true;
                style.topBorder = true;

                style.leftType = 0;
                style.topType = 0;
                style.leftWidth = 0.25F;
                style.topWidth = 0.25F;
                nsIDs[4] = nsIDs[9] = mStyles.addStyle(style);

                // Region 6 is bold white with a bottom rule. Regions 5 and 7 add a right border
                // and, under outline, wrapping.
                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                nsIDs[6] = mStyles.addStyle(style);

                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                nsIDs[5] = nsIDs[7] =
                        mStyles.addStyle(style);

                // Region 10 is bold, 11pt, with top and bottom rules and alignment 2.
                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.hasFontSize = true;
                style.fontSize = 11.0F;

                style.topBorder = true;
                style.bottomBorder = true;

                style.topType = 0;
                style.bottomType = 0;

                style.topWidth = 0.25F;
                style.bottomWidth = 0.25F;
                style.hasAlignment = true;
                style.horizontalAlign = 2;
                nsIDs[10] = mStyles.addStyle(style);
            }
            break;

            case 11: {

                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = IntKeys.HEADER_FONT_COLOR;
                style.setBackground(book, Color.LIGHT_GRAY);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                // Region 1 gets a top rule only when level is below 2. Deeper levels drop it.
                if (level < 2) {
                    style.topBorder = true;
                    style.topType = 0;
                    style.topWidth = 0.25F;
                }
                nsIDs[1] = mStyles.addStyle(style);

                // Regions 0 and 2 inherit region 1's style, including the top rule when level is
                // below 2.
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[0] = nsIDs[2] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                nsIDs[3] = nsIDs[8] = mStyles.addStyle(style);

                // Only region 4 takes this style; region 9 is built separately below.
                style.leftBorder = true;
                style.topBorder = true;

                style.leftType = 0;
                style.topType = 0;
                style.leftWidth = 0.25F;
                style.topWidth = 0.25F;
                nsIDs[4] = mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                nsIDs[6] = mStyles.addStyle(style);

                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[5] = nsIDs[7] =
                        mStyles.addStyle(style);

                // Region 9 differs from region 4 by having no left border.
                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.topBorder = true;
                style.rightType = 0;
                style.topType = 0;
                style.rightWidth = 0.25F;
                style.topWidth = 0.25F;
                nsIDs[9] =
                        mStyles.addStyle(style);

                // Region 10 here uses alignment 3, unlike the alignment 2 in type 10.
                style.reset();
                style.setBold(true);
                style.hasFontSize = true;
                style.fontSize = 11.0F;
                style.setBackground(book, Color.WHITE);
                style.topBorder = true;
                style.bottomBorder = true;
                style.topType = 0;
                style.bottomType = 0;
                style.topWidth = 0.25F;
                style.bottomWidth = 0.25F;
                style.hasAlignment = true;
                style.horizontalAlign = 3;
                nsIDs[10] =
                        mStyles.addStyle(style);
            }
            break;

            case 12: {

                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = Color.WHITE;
                style.setBackground(book, IntKeys.HEADER_FILL_COLOR);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                nsIDs[1] = mStyles.addStyle(style);

                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                // Alignment 2 is already set regardless of outline, so the outline block below
                // only adds wrapping.
                style.hasAlignment = true;
                style.horizontalAlign = 2;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[0] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                nsIDs[3] = mStyles.addStyle(style);

                // This builds on region 3's white right-bordered style. Region 2 adds bold, a
                // bottom rule, alignment 2 and, under outline, wrapping.
                style.setBold(true);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                style.hasAlignment = true;
                style.horizontalAlign = 2;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[2] = mStyles.addStyle(style);

                // Regions 4 and 9 share a frame of top, left and right borders with no background.
                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topType = 0;
                style.leftType = 0;
                style.rightType = 0;
                style.topWidth = 0.25F;
                style.leftWidth = 0.25F;
                style.rightWidth = 0.25F;
                nsIDs[4] = nsIDs[9] =
                        mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.bottomBorder = true;
                style.rightBorder = true;

                style.bottomType = 0;
                style.rightType = 0;

                // This right border is 2.0 wide, heavier than the 0.25 used elsewhere in this
                // branch. Regions 5 and 6 both carry it.
                style.rightWidth = 2.0F;
                style.bottomWidth = 0.25F;
                style.hasAlignment = true;
                style.horizontalAlign = 2;
                // Region 6 is registered before the outline block, so only region 5 can wrap.
                nsIDs[6] = mStyles.addStyle(style);
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[5] =
                        mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                style.hasAlignment = true;
                style.horizontalAlign = 2;
                // The same split applies here: region 8 never wraps, while region 7 wraps under
                // outline.
                nsIDs[8] = mStyles.addStyle(style);
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[7] =
                        mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.topBorder = true;
                style.bottomBorder = true;
                style.topType = 0;
                style.bottomType = 0;
                style.topWidth = 0.25F;
                style.bottomWidth = 0.25F;
                style.hasAlignment = true;
                style.horizontalAlign = 2;
                nsIDs[10] =
                        mStyles.addStyle(style);
            }
            break;

            case 13: {

                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                nsIDs[1] = nsIDs[6] =
                        mStyles.addStyle(style);

                // Bold text and a right border are added on top of the white bottom-ruled style.
                // The result is shared by regions 0, 2, 5 and 7.
                style.setBold(true);
                style.rightBorder = true;

                style.rightType = 0;

                style.rightWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                int index = mStyles.addStyle(style);
                nsIDs[7] = index;
                nsIDs[5] = index;
                nsIDs[2] = index;
                nsIDs[0] = index;

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                nsIDs[3] = nsIDs[8] = mStyles.addStyle(style);

                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topType = 0;
                style.leftType = 0;
                style.rightType = 0;
                style.topWidth = 0.25F;
                style.leftWidth = 0.25F;
                style.rightWidth = 0.25F;
                nsIDs[4] =
                        nsIDs[9] =
                                mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.topBorder = true;
                style.bottomBorder = true;
                style.topType = 0;
                style.bottomType = 0;
                style.topWidth = 0.25F;
                style.bottomWidth = 0.25F;
                style.hasAlignment = true;
                // Region 10 uses alignment 3.
                style.horizontalAlign = 3;
                nsIDs[10] = mStyles.addStyle(style);
            }
            break;

            case 14: {

                style.hasFontSize = true;
                style.fontSize = 16.0F;
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 1.5F;
                style.hasAlignment = true;
                // Text is rotated 90 with alignment 1. Under outline, alignment becomes 2 but the
                // rotation and 16pt size remain.
                style.horizontalAlign = 1;
                style.setRotation(90);

                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[0] = mStyles.addStyle(style);

                // Region 2 keeps region 0's bold, 16pt, rotation and outline settings. It narrows
                // the right border to 0.25 and adds a bottom rule.
                style.rightWidth = 0.25F;
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                nsIDs[2] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                // Region 1 has only a white background and no borders.
                nsIDs[1] = mStyles.addStyle(style);

                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                nsIDs[3] = nsIDs[8] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                // Region 6 is white with a bottom rule. Region 7 is not built from it, because
                // reset() comes first.
                nsIDs[6] = mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.bottomBorder = true;
                style.rightBorder = true;

                style.bottomType = 0;
                style.rightType = 0;

                style.bottomWidth = 0.25F;
                style.rightWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[5] =
                        nsIDs[7] =
                                mStyles.addStyle(style);

                // Region 10 uses bold white text on black. Only when level is below 2 does it also
                // rotate and use 16pt like region 0.
                style.reset();
                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = Color.WHITE;
                style.setBackground(book, Color.BLACK);
                style.topBorder = true;
                style.bottomBorder = true;

                style.topType = 0;
                style.bottomType = 0;

                style.topWidth = 0.25F;
                style.bottomWidth = 0.25F;
                style.hasAlignment = true;
                style.horizontalAlign = 3;
                if (level < 2) {
                    style.setRotation(90);
                    style.hasFontSize = true;
                    style.fontSize = 16.0F;
                }
                nsIDs[10] =
                        mStyles.addStyle(style);
            }
            break;

            case 15: {

                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = IntKeys.ACCENT_FONT_COLOR;
                style.setBackground(book, IntKeys.ACCENT_FILL_COLOR);
                // Region 1 has the accent fill and font colour but no borders.
                nsIDs[1] = mStyles.addStyle(style);

                style.setBackground(book, IntKeys.ACCENT_FILL_COLOR);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[0] = nsIDs[2] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                // Region 6 is plain white. Region 7 adds wrapping under outline; without outline,
                // both are registered from identical state.
                nsIDs[6] = mStyles.addStyle(style);

                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[7] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                // Region 5 is white with a right border and wraps under outline.
                nsIDs[5] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.leftBorder = true;
                style.rightType = 0;
                style.leftType = 0;
                style.rightWidth = 0.25F;
                style.leftWidth = 0.25F;
                // Region 3 has left and right borders. Regions 4 and 9 add a top border to the
                // same style.
                nsIDs[3] = mStyles.addStyle(style);

                style.topBorder = true;
                style.topType = 0;
                style.topWidth = 0.25F;
                nsIDs[4] = nsIDs[9] =
                        mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                style.rightBorder = true;
                style.topBorder = true;
                style.rightType = 0;
                style.topType = 0;
                style.rightWidth = 0.25F;
                style.topWidth = 0.25F;
                // Alignment 2 is set after the outline block, so outline changes only wrapping for
                // region 10.
                style.hasAlignment = true;
                style.horizontalAlign = 2;
                nsIDs[10] = mStyles.addStyle(style);
            }
            break;

            case 16: {

                style.setBackground(book, Color.LIGHT_GRAY);
                nsIDs[1] = mStyles.addStyle(style);

                // A clone is used so that `style` stays at the light-gray state region 1 was built
                // from. The clone starts from that state, so region 0 is light gray. Every later
                // region in this branch is built from the clone.
                CellStyle cloned = (CellStyle) style.clone();
                cloned.setBold(true);
                cloned.rightBorder = true;
                cloned.rightType = 0;
                cloned.rightWidth = 1.5F;
                if (outline) {
                    cloned.setWrapText(true);
                    cloned.hasAlignment = true;
                    cloned.horizontalAlign = 2;
                }
                nsIDs[0] = mStyles.addStyle(cloned);

                cloned.reset();
                cloned.setBold(true);
                cloned.rightBorder = true;

                cloned.rightType = 0;
                cloned.rightWidth = 1.5F;
                cloned.setBackground(book, Color.WHITE);
                // Region 3 is bold and white with a 1.5 right border. Regions 2 and 5 add wrapping
                // under outline to the same state.
                nsIDs[3] = mStyles.addStyle(cloned);

                if (outline) {
                    cloned.setWrapText(true);
                    cloned.hasAlignment = true;
                    cloned.horizontalAlign = 2;
                }
                nsIDs[5] = nsIDs[2] =
                        mStyles.addStyle(cloned);

                cloned.reset();
                cloned.topBorder = true;
                cloned.leftBorder = true;
                cloned.rightBorder = true;
                cloned.topType = 0;
                cloned.leftType = 0;
                cloned.rightType = 0;
                // Regions 4 and 9 get heavy 1.5 sides and a thin 0.25 top.
                cloned.leftWidth = 1.5F;
                cloned.rightWidth = 1.5F;
                cloned.topWidth = 0.25F;
                nsIDs[4] = nsIDs[9] =
                        mStyles.addStyle(cloned);

                cloned.reset();
                cloned.setBackground(book, Color.WHITE);
                // Regions 6 and 8 share a plain white style. Region 7 adds bold text and, under
                // outline, wrapping.
                nsIDs[6] = nsIDs[8] =
                        mStyles.addStyle(cloned);

                cloned.setBold(true);
                if (outline) {
                    cloned.setWrapText(true);
                    cloned.hasAlignment = true;
                    cloned.horizontalAlign = 2;
                }
                nsIDs[7] = mStyles.addStyle(cloned);

                cloned.reset();
                cloned.setBackground(book, Color.WHITE);
                cloned.setBold(true);
                cloned.hasFontColor = true;
                cloned.fontColor = Color.WHITE;
                cloned.setBackground(book, Color.BLACK);
                // Region 10 ends with bold white text on black.
                nsIDs[10] = mStyles.addStyle(cloned);
            }
            break;

            case 17: {

                style.setBackground(book, Color.WHITE);
                style.topBorder = true;
                style.bottomBorder = true;
                style.topType = 0;
                style.bottomType = 0;
                style.topWidth = 0.25F;
                style.bottomWidth = 0.25F;
                nsIDs[1] = mStyles.addStyle(style);

                style.setBold(true);
                style.hasFontSize = true;
                style.fontSize = 16.0F;
                // The accent font colour applies only for levels above 1.
                if (level > 1) {
                    style.hasFontColor = true;
                    style.fontColor = IntKeys.ACCENT_FONT_COLOR;
                }
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                style.setRotation(90);
                style.hasAlignment = true;
                // hasAlignment is always set here. Alignment is 2 with outline and 1 without.
                if (outline) {
                    style.setWrapText(true);
                    style.horizontalAlign = 2;
                } else {
                    style.horizontalAlign = 1;
                }
                nsIDs[0] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;

                style.rightWidth = 0.25F;
                nsIDs[3] = mStyles.addStyle(style);

                // This builds on region 3's white right-bordered style. Region 2 adds bold rotated
                // 16pt text and a bottom rule.
                style.setBold(true);
                style.hasFontSize = true;
                style.fontSize = 16.0F;

                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                style.setRotation(90);
                style.hasAlignment = true;
                if (outline) {
                    style.setWrapText(true);
                    style.horizontalAlign = 2;
                } else {
                    style.horizontalAlign = 1;
                }
                nsIDs[2] = mStyles.addStyle(style);

                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topType = 0;
                style.leftType = 0;
                style.rightType = 0;
                style.topWidth = 0.25F;
                style.leftWidth = 0.25F;
                style.rightWidth = 0.25F;
                nsIDs[4] = nsIDs[9]
                        = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                nsIDs[6] = mStyles.addStyle(style);

                // Region 5 has no background and uses right border style 1.
                style.reset();
                style.rightBorder = true;
                style.rightType = 1;
                style.rightWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[5] = mStyles.addStyle(style);

                // Region 7 builds on region 5. It keeps any outline wrapping, adds a white
                // background and bottom rule, and switches the right border to style 0.
                style.setBackground(book, Color.WHITE);
                style.bottomType = 0;
                style.rightType = 0;
                style.bottomBorder = true;
                style.bottomWidth = 0.25F;
                nsIDs[7] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                nsIDs[8] = mStyles.addStyle(style);

                // Region 10 has borders only, with no background, bold or alignment.
                style.reset();
                style.topBorder = true;
                style.bottomBorder = true;
                style.topType = 0;
                style.bottomType = 0;
                style.topWidth = 0.25F;
                style.bottomWidth = 0.25F;
                nsIDs[10] = mStyles.addStyle(style);
            }
            break;

            case 18: {

                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                nsIDs[1] =
                        nsIDs[6] =
                                mStyles.addStyle(style);

                style.setBold(true);
                // Only above level 1 do regions 2 and 0 get 16pt text and a 1.5 right border.
                // Lower levels leave them without a right border.
                if (level > 1) {
                    style.hasFontSize = true;
                    style.fontSize = 16.0F;
                    style.rightBorder = true;
                    style.rightType = 0;
                    style.rightWidth = 1.5F;
                }
                style.setRotation(90);
                style.hasAlignment = true;
                if (outline) {
                    style.setWrapText(true);
                    style.horizontalAlign = 2;
                } else {
                    style.horizontalAlign = 1;
                }
                nsIDs[2] = mStyles.addStyle(style);

                // Region 0 differs from region 2 in one respect. Above level 1 it gets a
                // light-gray background; otherwise it gets a top rule. Everything else is
                // inherited.
                if (level > 1) {
                    style.setBackground(book, Color.LIGHT_GRAY);
                } else {
                    style.topBorder = true;
                    style.topType = 0;
                    style.topWidth = 0.25F;
                }
                nsIDs[0] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 1.5F;
                // Region 3 is white with a heavy 1.5 right border.
                nsIDs[3] = mStyles.addStyle(style);

                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topType = 0;
                style.leftType = 0;
                style.rightType = 0;
                style.leftWidth = 1.5F;
                style.rightWidth = 1.5F;
                style.topWidth = 0.25F;
                nsIDs[4] = mStyles.addStyle(style);

                // Region 9 is region 4's frame with the sides thinned to 0.25.
                style.leftWidth = 0.25F;
                style.rightWidth = 0.25F;
                nsIDs[9] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.setBold(true);
                style.bottomBorder = true;
                style.rightBorder = true;

                style.bottomType = 0;
                style.rightType = 0;

                style.bottomWidth = 0.25F;
                style.rightWidth = 1.5F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[5] = mStyles.addStyle(style);

                // Region 7 is region 5 with a thin right border, and it keeps outline wrapping.
                style.rightWidth = 0.25F;
                nsIDs[7] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 1.5F;
                style.rightWidth = 0.25F;
                nsIDs[8] =
                        mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.setBold(true);
                style.rightBorder = true;

                style.topBorder = true;
                style.bottomBorder = true;
                style.rightType = 0;

                style.topType = 0;
                style.bottomType = 0;
                style.topWidth = 0.25F;
                style.bottomWidth = 0.25F;
                // Region 10 combines a heavy 1.5 right edge with thin top and bottom rules.
                style.rightWidth = 1.5F;
                style.hasAlignment = true;
                style.horizontalAlign = 2;
                nsIDs[10] =
                        mStyles.addStyle(style);
            }
            break;

            case 19: {

                // Region 1 has a black fill and bottom rule and keeps the default font settings.
                style.setBackground(book, Color.BLACK);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                nsIDs[1] = mStyles.addStyle(style);

                // Regions 0 and 2 add bold label-coloured text and a right border over the black
                // fill.
                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = IntKeys.LABEL_FONT_COLOR;
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[0] =
                        nsIDs[2] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                nsIDs[3] =
                        nsIDs[8]
                                = mStyles.addStyle(style);

                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topType = 0;
                style.leftType = 0;
                style.rightType = 0;
                // The frame for regions 4 and 9 uses 1.0 widths on all three sides.
                style.topWidth = 1.0F;
                style.leftWidth = 1.0F;
                style.rightWidth = 1.0F;
                nsIDs[4] = nsIDs[9] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25F;
                nsIDs[6] = mStyles.addStyle(style);

                // Region 5 uses right border style 1. Region 7 then switches it to style 0 while
                // keeping any outline wrapping.
                style.rightBorder = true;
                style.rightType = 1;
                style.rightWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                }
                nsIDs[5] = mStyles.addStyle(style);

                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25F;
                nsIDs[7] = mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);

                style.topBorder = true;
                style.bottomBorder = true;

                style.topType = 0;
                style.bottomType = 0;

                style.topWidth = 0.25F;
                style.bottomWidth = 0.25F;
                style.hasAlignment = true;
                style.horizontalAlign = 2;
                nsIDs[10] = mStyles.addStyle(style);
            }
            break;

            default: {
                // Without outline, nothing is registered and every slot stays -2. With outline,
                // regions 0, 2 and 5 share one wrapping style derived from the workbook default.
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.horizontalAlign = 2;
                    int index = mStyles.addStyle(style);
                    nsIDs[5] = index;
                    nsIDs[2] = index;
                    nsIDs[0] = index;
                }
            }
            break;
        }

        // Each of the eleven entries holds either a registered style index or -2.
        return nsIDs;
    }

    private CellSet cellSet;

    private LayoutResult layoutResult;

    private CellRange tableRange;

    private CellRange dataRange;

    private CellRange titleRange;

    private CellRange borderRange;

    private int layoutState;

    private int layoutMode;

    private void drawSelectedBorders(SheetModel sheet, int style, int startRow, int startCol,
            int[] data) {
        // Returns before any style is added to the style table when there are no columns.
        if (data == null || data.length == 0) {
            return;
        }
        int[] styles = createBorderStyles(sheet.getWorkbook(), style);
        int endRow = startRow + borderRange.getEndRow();
        int firstCol = startCol + borderRange.getStartColumn();
        int row = startRow + borderRange.getStartRow();
        int count = data.length;
        // Each data entry styles one column over all rows of borderRange, from the last entry back
        // to the first. Values above 2 fall back to slot 0, so data {2, 5} paints firstCol + 1
        // with slot 0 and firstCol with slot 2.
        while (--count >= 0) {
            int col = count + firstCol;
            int sty = data[count] > 2 ? 0 : data[count];
            setRangeStyle(sheet, row, col, endRow, col, styles[sty]);
        }
    }

    private void setRangeStyle(SheetModel sheet, int startRow, int startCol, int endRow, int endCol,
            int styleIndex) {
        // -1 marks a style slot that was never created, and such ranges are left untouched.
        if (styleIndex == -1) {
            return;
        }
        // 1048575 and 16383 are treated as the last row and column index. A start past them, or a
        // negative start, drops the whole range, while an end past them is clamped so an
        // overhanging range is cut at the edge.
        if (startRow > 1048575 || startCol > 16383 || startRow < 0 || startCol < 0) {
            return;
        }
        if (endRow > 1048575) {
            endRow = 1048575;
        }
        if (endCol > 16383) {
            endCol = 16383;
        }
        for (int r = endRow; r >= startRow; r--) {
            for (int c = endCol; c >= startCol; c--) {
                sheet.setCellStyle(r, c, ((SheetStyler) sheet.getWorkbook().getStyleTable()).mergeStyle(sheet.getCellAttr(r, c), styleIndex,
                        (short) 0xff), 0);
            }
        }
    }

    /**
     * 根据样式类型创建竖直框线的三种样式。
     *
     * @return 三个样式索引，未设置的为 -1
     */
    private int[] createBorderStyles(Workbook workbook, int style) {
        int[] styles = new int[] {-1, -1, -1};
        CellStyle cstyle = new CellStyle(workbook.getActiveSheet());
        StyleTable sct = workbook.getStyleTable();
        // Slot 0 always gets the aligned, white-filled style, and slots 1 and 2 the other
        // variants. Styles outside 10 to 19 leave all slots at -1, which setRangeStyle skips.
        switch (style) {
            case 10:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);

                // The clone carries slot 0's fill and alignment, so alignment is cleared
                // explicitly.
                cstyle = (CellStyle) cstyle.clone();
                cstyle.hasRightBorder = true;
                cstyle.hasLeftBorder = true;
                cstyle.rightBorderType = 0;
                cstyle.leftBorderType = 0;
                cstyle.rightWidth = 0.25f;
                cstyle.leftWidth = 0.25f;
                cstyle.hasHorizontalAlign = false;
                cstyle.horizontalAlign = 0;
                styles[1] = styles[2] = sct.addStyle(cstyle);
                break;
            case 11:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 3;
                styles[0] = sct.addStyle(cstyle);

                cstyle = (CellStyle) cstyle.clone();
                cstyle.hasRightBorder = true;
                cstyle.hasLeftBorder = true;
                cstyle.rightBorderType = 0;
                cstyle.leftBorderType = 0;
                cstyle.rightWidth = 0.25f;
                cstyle.leftWidth = 0.25f;
                cstyle.hasHorizontalAlign = false;
                cstyle.horizontalAlign = 0;
                styles[1] = styles[2] = sct.addStyle(cstyle);
                break;
            case 12:
                // This case starts from a fresh solid-filled style; slot 0 is then cloned from the
                // slot 1 style and only adds alignment.
                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setSolidFill(true);
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = false;
                cstyle.horizontalAlign = 0;
                styles[1] = styles[2] = sct.addStyle(cstyle);

                cstyle = (CellStyle) cstyle.clone();
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);
                break;
            case 13:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 3;
                styles[0] = sct.addStyle(cstyle);

                cstyle = (CellStyle) cstyle.clone();
                cstyle.hasRightBorder = true;
                cstyle.rightBorderType = 0;
                cstyle.rightWidth = 0.25f;
                cstyle.hasHorizontalAlign = false;
                cstyle.horizontalAlign = 0;
                styles[1] = styles[2] = sct.addStyle(cstyle);
                break;
            case 14:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.setSolidFill(true);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 3;
                styles[0] = sct.addStyle(cstyle);

                cstyle = (CellStyle) cstyle.clone();
                cstyle.hasLeftBorder = true;
                cstyle.hasRightBorder = true;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderType = 0;
                cstyle.rightWidth = 0.25f;
                cstyle.leftWidth = 1.5f;
                cstyle.hasHorizontalAlign = false;
                cstyle.horizontalAlign = 0;
                // In style 14, slot 1 has a heavy left border, while slot 2 is rebuilt without
                // alignment or a left border.
                styles[1] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.setSolidFill(true);
                cstyle.hasRightBorder = true;
                cstyle.rightBorderType = 0;
                cstyle.rightWidth = 0.25f;
                styles[2] = sct.addStyle(cstyle);
                break;
            case 15:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasLeftBorder = true;
                cstyle.hasRightBorder = true;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderType = 0;
                cstyle.leftWidth = 0.25f;
                cstyle.rightWidth = 0.25f;
                styles[1] = styles[2] = sct.addStyle(cstyle);
                break;
            case 16:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasLeftBorder = true;
                cstyle.hasRightBorder = true;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderType = 0;
                cstyle.leftWidth = 1.5f;
                cstyle.rightWidth = 1.5f;
                styles[1] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                styles[2] = sct.addStyle(cstyle);
                break;
            case 17:
            case 19:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasLeftBorder = true;
                cstyle.hasRightBorder = true;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderType = 0;
                cstyle.leftWidth = 0.25f;
                cstyle.rightWidth = 0.25f;
                styles[1] = styles[2] = sct.addStyle(cstyle);
                break;
            case 18:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasLeftBorder = true;
                cstyle.hasRightBorder = true;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderType = 0;
                cstyle.leftWidth = 1.5f;
                cstyle.rightWidth = 1.5f;
                styles[1] = sct.addStyle(cstyle);

                // Slot 2 keeps slot 1's borders but uses a 1-point right edge.
                cstyle = (CellStyle) cstyle.clone();
                cstyle.rightWidth = 1f;
                styles[2] = sct.addStyle(cstyle);
                break;
            default:
                break;
        }
        return styles;
    }


    private boolean drawTableBorders(SheetModel target, int style, int xIndex, int yIndex,
            int innerH, boolean compound, Vector mergeRange) {
        LayoutCell[][] result = layoutResult.getCells();
        // With no layout cells, only the empty frame is drawn and false is returned, so no merge
        // ranges are recorded.
        if (result == null) {
            drawEmptyTable(target, xIndex, yIndex);
            return false;
        }

        Workbook book = target.getWorkbook();

        // xIndex is shifted by the table's start row here, and every later paint uses the shifted
        // value.
        xIndex += tableRange.getStartRow();
        CellStyle cStyle = new CellStyle(target);
        cStyle.setAutoFormat(style != -1);
        if (style == 14) {
            cStyle.hasTopBorder = true;
            cStyle.hasBottomBorder = true;
            cStyle.topBorderType = 0;
            cStyle.bottomBorderType = 0;
            cStyle.bottomWidth = 1.5f;
            cStyle.topWidth = 0.25f;
            cStyle.topColor = Color.WHITE;
        } else if (style == 15) {
            cStyle.hasTopBorder = true;
            cStyle.hasRightBorder = true;
            cStyle.hasBottomBorder = true;
            cStyle.topBorderType = 0;
            cStyle.rightBorderType = 0;
            cStyle.bottomBorderType = 0;
            cStyle.topWidth = 0.25f;
            cStyle.rightWidth = 0.25f;
            cStyle.bottomWidth = 0.25f;
            cStyle.topColor = Color.WHITE;
            cStyle.rightColor = Color.GRAY;
            cStyle.setAutoFormat(false);
        } else if (style == 16) {
            cStyle.hasTopBorder = true;
            cStyle.hasLeftBorder = true;
            cStyle.hasRightBorder = true;
            cStyle.topBorderType = 0;
            cStyle.leftBorderType = 0;
            cStyle.rightBorderType = 0;
            cStyle.topWidth = 0.25f;
            cStyle.leftWidth = 0.25f;
            cStyle.rightWidth = 1.5f;
            cStyle.hasFontColor = true;
            cStyle.fontColor = Color.WHITE;
            cStyle.setFillColor(book, Color.BLACK);
        } else if (style == 17) {
            cStyle.hasTopBorder = true;
            cStyle.hasBottomBorder = true;
            cStyle.hasLeftBorder = true;
            cStyle.hasRightBorder = true;
            cStyle.topBorderType = 0;
            cStyle.bottomBorderType = 0;
            cStyle.leftBorderType = 0;
            cStyle.rightBorderType = 0;
            cStyle.topWidth = 0.25f;
            cStyle.bottomWidth = 0.25f;
            cStyle.leftWidth = 0.25f;
            cStyle.rightWidth = 0.25f;
            cStyle.topColor = IntKeys.THEME_COLOR;
            cStyle.bottomColor = IntKeys.THEME_COLOR;
            cStyle.leftColor = IntKeys.THEME_COLOR;
            cStyle.rightColor = IntKeys.THEME_COLOR;
            cStyle.hasFontColor = true;
            cStyle.fontColor = IntKeys.THEME_COLOR;
        } else if ((style >= -1) && (style < 21)) {
            cStyle.hasTopBorder = true;
            cStyle.hasBottomBorder = true;
            cStyle.hasLeftBorder = true;
            cStyle.hasRightBorder = true;
            cStyle.topBorderType = 0;
            cStyle.bottomBorderType = 0;
            cStyle.leftBorderType = 0;
            cStyle.rightBorderType = 0;
            cStyle.topWidth = 0.25f;
            cStyle.bottomWidth = 0.25f;
            cStyle.leftWidth = 0.25f;
            cStyle.rightWidth = 0.25f;
        } else {
            cStyle.reset();
        }
        // Alignment is set after the style switch, so the header gets it even when cStyle was
        // reset for an out-of-range style.
        cStyle.hasHorizontalAlign = true;
        cStyle.horizontalAlign = 1;
        paintCell(target, xIndex, yIndex, cStyle);
        // The first header cell keeps its right border. For styles 15 and 16 the remaining header
        // cells drop it, and for 14 and 15 they take a white fill.
        if (style == 15 || style == 16) {
            cStyle.hasRightBorder = false;
            cStyle.rightBorderType = -1;
            cStyle.rightWidth = 0;
        }
        if (style == 14 || style == 15) {
            cStyle.setFillColor(book, Color.WHITE);
        }
        paintSegment(target, xIndex, yIndex + 1, xIndex, yIndex + tableRange.getEndColumn(), cStyle);
        // Body cells start one past the header.
        xIndex++;

        int rowFieldSize = tableRange.getRowCount() - innerH - 1;
        int maxRow = tableRange.getColumnCount() - 1;
        int rowHeight = 0;

        boolean oneRow = false;
        Vector vec = cellSet.getBodyCells();
        int size = vec.size();
        // One hidden PivotField anywhere in the body cells switches off merging for the whole
        // table.
        while (--size >= 0) {
            LayoutItem field = (LayoutItem) vec.elementAt(size);
            if (field instanceof PivotField && !((PivotField) field).isVisible()) {
                oneRow = true;
                compound = false;
                break;
            }
        }

        // With a single body field, or two fields when data sits on rows, nothing is merged, so
        // compound is turned off whatever the caller passed.
        if (vec.size() == 1) {// 是否只有一个字段,如果是,则没有合并单元格
            compound = false;
        } else if (vec.size() == 2 && layoutResult.isDataOnRows()) {
            compound = false;
        }

        int endIndex = yIndex + dataRange.getEndColumn();
        int[] imgs = null;
        int tempCellStyle = -1;

        CellStyle[] cStyles = createCellStyles(book, target, style, oneRow, compound, maxRow);
        for (int sIndex = 0; sIndex <= maxRow; sIndex++) {
            int row = yIndex + sIndex;
            LayoutCell[] horCis = result[sIndex];
            // The band picks a slot for this row: 0 for the first row, 1 and 2 alternating for odd
            // and even rows, 3 for the last. The last-row test comes first, so a single-row layout
            // uses band 3. cStyles is indexed as band plus 0, 3, 6, 9 or 12, so it must hold at
            // least 16 entries. cStyles[15] also serves directly as the last-row style.
            if (sIndex == maxRow) {
                rowHeight = 3;
            } else if (sIndex == 0) {
                rowHeight = 0;
            } else if ((sIndex % 2) == 1) {
                rowHeight = 1;
            } else if ((sIndex % 2) == 0) {
                rowHeight = 2;
            }
            int length = horCis.length;
            // result and the body-cell list are read at the same index, so both must hold at least
            // maxRow + 1 entries.
            LayoutItem field = (LayoutItem) vec.elementAt(sIndex);
            int ignoreFillCells = 0;
            int preventExtendTotal = 0;
            boolean oneColumn = false;
            int selectedItems = 0;
            if (field instanceof PivotField) {
                if (!((PivotField) field).isVisible()) {
                    ignoreFillCells = 1;
                }
                oneColumn = ((PivotField) field).isOutline();
                selectedItems = ((PivotField) field).getSelectedItemIndexes().length;
                if (layoutResult.isDataOnRows() && layoutResult.getDataFieldPosition() > sIndex) {
                    selectedItems = selectedItems * cellSet.getMergeArea().getSize();
                }
            } else if (field instanceof ItemList) {
                preventExtendTotal = 1;
            }

            boolean ignore = false;
            boolean pre = false;
            int i = 0;
            while (i < length) {
                LayoutCell ci = horCis[i];
                if (ci == null) {
                    i++;
                    continue;
                }
                // The span minus the selected items gives how far this cell reaches. With data on
                // rows and the data field placed after this row, each selected item counts once
                // per merge-area entry, so 2 items and a merge area of 3 subtract 6.
                int extend = ci.getSpan() - selectedItems;
                int rowTmp = xIndex + i;
                CellData cellData;
                if (oneColumn && target.getCell(rowTmp + extend, row) == null
                        && ((cellData = target.getCell(rowTmp + extend, endIndex)) == null
                                || cellData.getValue() == null)) {
                    // The state images are built once, on the first outline cell that needs an
                    // edge, and reused for the rest of the call.
                    if (imgs == null) {
                        imgs = makeStateImages(book, target, style, compound);
                    }
                    if (style != -1 && !oneColumn) {
                        drawVerticalEdge(target, rowTmp + extend, yIndex, endIndex,
                                maxRow, style, compound, mergeRange, imgs);
                    } else {
                        drawVerticalEdge(target, rowTmp + extend, row, endIndex,
                                maxRow - sIndex, style, compound, mergeRange, imgs);
                    }
                }

                // ItemList rows always advance by extend and never reach the branches below.
                if (preventExtendTotal != 0) {
                    if (rowHeight == 3) {
                        paintSegment(target, rowTmp, row, rowTmp
                                + extend - 1, row, cStyles[15]);
                    } else if (target.getCell(rowTmp, yIndex + maxRow) == null) {
                        paintSegment(target, rowTmp, row, rowTmp,
                                yIndex + maxRow - 1, cStyles[rowHeight]);
                        paintSegment(target, rowTmp, yIndex + maxRow,
                                rowTmp, yIndex + maxRow, cStyles[rowHeight + 12]);
                    } else {
                        paintSegment(target, rowTmp, row, rowTmp
                                + extend - 1, row, cStyles[rowHeight]);
                    }
                    if (result[0][i] != null) {
                        pre = false;
                    }
                    // pre is set when there was no empty gap above the previous cell. Following
                    // cells are then skipped by extend until one whose first-row cell is present
                    // clears it.
                    if (pre) {
                        i += extend;
                        continue;
                    }
                    // 判断上面有几个是空的。
                    int len;
                    CellData above;
                    // Walks up from the row above while cells are missing or have no value, never
                    // testing yIndex itself. So len lands on the nearest filled cell above, or on
                    // yIndex.
                    for (len = row - 1; len >= yIndex && (len != yIndex
                            && ((above = target.getCell(rowTmp, len)) == null || above.getValue() == null)); len--) {
                    }
                    if (len < (row - 1)) {
                        // The distance from the top is folded into the same bands as rowHeight: 0
                        // stays 0, odd becomes 1, any other even value becomes 2. With len five
                        // rows below yIndex, offset becomes 1.
                        int offset = len - yIndex;
                        if ((offset % 2) == 1) {
                            offset = 1;
                        } else if (offset != 0 && (offset % 2) == 0) {
                            offset = 2;
                        }

                        // A filled neighbour means values follow this item: the gap above takes
                        // the band style, and the data area loses its side borders. Otherwise the
                        // gap gets the leading-cell and data-area groups.
                        CellData next = target.getCell(rowTmp + 1, row);
                        if (next != null && next.getValue() != null) {
                            paintSegment(target, rowTmp, len, rowTmp,
                                    row - 1, cStyles[offset]);
                            CellStyle tempStyle = (CellStyle) cStyles[offset].clone();
                            tempStyle.hasLeftBorder = false;
                            tempStyle.hasRightBorder = false;
                            tempStyle.leftBorderType = 0;
                            tempStyle.rightBorderType = 0;
                            tempStyle.leftWidth = -1;
                            tempStyle.rightWidth = -1;
                            paintSegment(target, rowTmp, yIndex + maxRow + 1, rowTmp,
                                    endIndex, tempStyle);
                        } else {
                            paintSegment(target, rowTmp, len, rowTmp,
                                    len, cStyles[offset + 6]);
                            paintSegment(target, rowTmp, len + 1, rowTmp,
                                    row - 1, cStyles[offset + 9]);
                            paintSegment(target, rowTmp, yIndex + maxRow + 1, rowTmp,
                                    endIndex, cStyles[offset + 9]);
                        }
                    } else {
                        pre = true;
                    }
                    i += extend;
                    continue;
                }
                if (ignoreFillCells != 0 && !ignore) {
                    // 不显示行的格式处理
                    paintSegment(target, rowTmp, row, rowTmp,
                            yIndex + maxRow, cStyles[rowHeight]);
                    rowTmp += 1;
                    // For the last row the run counts filled cells; otherwise it counts empty
                    // ones.
                    int tempLen = countFilledRun(target, rowTmp, row, extend,
                            sIndex == maxRow, true);
                    if (tempLen > 0) {
                        paintSegment(target, rowTmp, row, rowTmp
                                + tempLen, row, cStyles[rowHeight + 3]);
                        i += tempLen;
                        continue;
                    }
                    i++;
                    continue;
                }
                // Every non-null layout cell that reaches the SpannedCell casts here and below
                // must be of that type.
                if (!ci.isBlank() && ((SpannedCell) ci).expanded) {
                    int fillRow = countFilledRun(target, rowTmp, row, extend,
                            sIndex == maxRow, true);
                    // In merge mode, the filled run after an expanded item becomes one range in
                    // mergeRange, and i skips over it.
                    if (compound && sIndex != maxRow && fillRow > 0) {
                        // 是否需要显示合并单元格
                        paintSegment(target, rowTmp, row, rowTmp + fillRow, row,
                                cStyles[rowHeight]);
                        i += fillRow; // 调正下次循环起始坐标
                        mergeRange.addElement(new CellRange(rowTmp, row,
                                rowTmp + fillRow, row));
                    } else if (sIndex != maxRow) {
                        paintCell(target, rowTmp, row, cStyles[rowHeight]);
                        rowTmp += 1; // 显示下一格
                        if (fillRow > 0) {
                            i += fillRow; // 调正下次循环起始坐标
                            // When the run fills the whole span of more than one cell, it is cut
                            // by one because rowTmp has already moved past the first cell. For
                            // extend 4 and fillRow 4, the continuation paints the three cells
                            // after the first and stops at the end of the span.
                            if (fillRow == extend && fillRow != 1) {
                                fillRow--;
                            }
                            paintSegment(target, rowTmp, row,
                                    rowTmp + fillRow - 1, row, cStyles[rowHeight + 3]);
                        } else {
                            i++;
                        }
                    } else if (fillRow > 0) {
                        paintSegment(target, rowTmp, row,
                                rowTmp + fillRow - 1, row, cStyles[15]);
                        i += fillRow; // 调正下次循环起始坐标
                    } else {
                        paintCell(target, rowTmp, row, cStyles[15]);
                        i++;
                    }
                    // Once a cell in this row is handled, ignore stays set, so the hidden-field
                    // branch no longer applies to later cells in the row.
                    ignore = true;
                    continue;
                }
                if (compound && maxRow > 0) {
                    paintSegment(target, rowTmp, row,
                            rowTmp, yIndex + maxRow, cStyles[rowHeight + 6]);
                    mergeRange.addElement(new CellRange(rowTmp, row, rowTmp,
                            yIndex + maxRow));
                    paintSegment(target, rowTmp, dataRange.getStartColumn() + yIndex,
                            rowTmp, endIndex, cStyles[rowHeight + 9]);
                } else {
                    paintCell(target, rowTmp, row, cStyles[rowHeight + 6]);
                    if (((SpannedCell) ci).expanded) {
                        paintSegment(target, rowTmp, row + 1,
                                rowTmp, endIndex, cStyles[rowHeight + 9]);
                        paintCell(target, rowTmp, yIndex + maxRow,
                                cStyles[rowHeight + 12]);
                    } else {
                        // The style for cells below a collapsed item is added to the style table
                        // once per call and reused. Styles 13 and 15 get top and bottom borders,
                        // 14 a top border, and the others only a white fill.
                        if (tempCellStyle == -1) {
                            CellStyle cStyle_ = new CellStyle(target);
                            cStyle_.setFillColor(book, Color.WHITE);
                            if (style != 15 && style != 13) {
                                if (style == 14) {
                                    cStyle_.hasTopBorder = true;
                                    cStyle_.topBorderType = 0;
                                    cStyle_.bottomWidth = 1f;
                                }
                            } else {
                                cStyle_.hasTopBorder = true;
                                cStyle_.hasBottomBorder = true;
                                cStyle_.topBorderType = 0;
                                cStyle_.bottomBorderType = 0;
                                cStyle_.bottomWidth = 1f;
                                cStyle_.bottomWidth = 1f;
                            }
                            tempCellStyle = book.getStyleTable().addStyle(cStyle_);
                        }
                        setRangeStyle(target, rowTmp, row + 1, rowTmp,
                                yIndex + maxRow, tempCellStyle);
                        paintSegment(target, rowTmp, yIndex + maxRow + 1,
                                rowTmp, endIndex, cStyles[rowHeight + 9]);
                    }
                }
                i++;
                ignore = true;
            }
        }
        // The returned flag reflects any switch-off above, so the caller knows whether merging was
        // in effect.
        return compound;
    }


    /**
     * 按 imgs 中的样式索引绘制一列竖直框线，合并时记录合并区域。
     */
    private void drawVerticalEdge(SheetModel target, int x, int y1, int y2, int len,
            int style, boolean compound, Vector selectedFields, int[] imgs) {
        // imgs must hold at least four indices: 0 for the first cell, 1 for the middle, 2 for the
        // end of the run and 3 for the cell at y2.
        if (compound && len > 0) {
            setRangeStyle(target, x, y1, x, y1 + len, imgs[0]);
            selectedFields.addElement(new CellRange(x, y1, x, y1 + len));
        } else {
            // With len 0 the middle range is empty and both ends fall on y1, so imgs[2] is applied
            // there after imgs[0].
            setRangeStyle(target, x, y1, x, y1, imgs[0]);
            setRangeStyle(target, x, y1 + 1, x, y1 + len - 1,
                    imgs[1]);
            setRangeStyle(target, x, y1 + len, x, y1 + len, imgs[2]);
        }
        // Cells after the run down to y2 - 1 continue with the middle style. The range is empty
        // when y1 + len + 1 is past y2 - 1.
        setRangeStyle(target, x, y1 + len + 1, x, y2 - 1, imgs[1]);
        setRangeStyle(target, x, y2, x, y2, imgs[3]);
    }

    /**
     * 没有布局结果时绘制空的框线。
     */
    private void drawEmptyTable(SheetModel sheet, int xIndex, int yIndex) {
        CellStyle cStyleRow = new CellStyle(sheet);
        cStyleRow.setFillColor(sheet.getWorkbook(), Color.WHITE);
        cStyleRow.hasLeftBorder = true;
        cStyleRow.hasRightBorder = true;
        cStyleRow.leftBorderType = 0;
        cStyleRow.rightBorderType = 0;
        cStyleRow.leftWidth = 0.25f;
        cStyleRow.rightWidth = 0.25f;
        int index = xIndex + tableRange.getEndRow();
        // 这里先把两边的框线都画了上去
        paintSegment(sheet, tableRange.getStartRow() + xIndex, yIndex,
                index - 1, yIndex, cStyleRow);
        cStyleRow.hasBottomBorder = true;
        cStyleRow.bottomBorderType = 0;
        cStyleRow.bottomWidth = 0.25f;
        // The last row gets a bottom border added to the side borders.
        paintSegment(sheet, index, yIndex, index, yIndex, cStyleRow);
        cStyleRow.setFillColor(sheet.getWorkbook(), null);
        cStyleRow.hasRightBorder = false;
        cStyleRow.rightBorderType = -1;
        cStyleRow.rightWidth = 0.0f;
        // The cell just before the table start keeps only the left border, with the fill cleared.
        paintCell(sheet, tableRange.getStartRow() + xIndex - 1, yIndex, cStyleRow);
    }

    /**
     * 计算起始坐标之后连续的格数：isVisible 为 true 时数有值的格，否则数空格。
     *
     * @param rowField 为 true 时沿第一个坐标移动，否则沿第二个坐标移动
     */
    private int countFilledRun(SheetModel sheet, int xIndex, int yIndex, int length,
            boolean isVisible, boolean rowField) {
        // The start cell is never examined: counting begins one step past it and stops after
        // length steps, so the result lies between 0 and length. With cells at +1 and +2 filled
        // and +3 empty, the filled count is 2. When counting blanks, any existing cell object
        // stops the run, even one without a value.
        int count = 0;
        if (rowField) {
            if (isVisible) {
                for (int i = 0; i < length; i++) {
                    xIndex++;
                    CellData cData = sheet.getCell(xIndex, yIndex);
                    if (cData == null || cData.getValue() == null) {
                        break;
                    }
                    count++;
                }
            } else {
                for (int i = 0; i < length; i++) {
                    xIndex++;
                    if (sheet.getCell(xIndex, yIndex) != null) {
                        break;
                    }
                    count++;
                }
            }
        } else {
            if (isVisible) {
                for (int i = 0; i < length; i++) {
                    yIndex++;
                    CellData cData = sheet.getCell(xIndex, yIndex);
                    if (cData == null || cData.getValue() == null) {
                        break;
                    }
                    count++;
                }
            } else {
                for (int i = 0; i < length; i++) {
                    yIndex++;
                    if (sheet.getCell(xIndex, yIndex) != null) {
                        break;
                    }
                    count++;
                }
            }
        }
        return count;
    }


    private static IndexList SHARED_STATE_IMAGES;

    /**
     * 根据类型生成四个单元格样式在样式表中的索引：
     */
    private int[] makeStateImages(Workbook emDoc, SheetModel emSheet, int type, boolean hasSub) {

        // Four style-table indices come back, one per slot 0 to 3. Any slot a type leaves unfilled
        // keeps -2. Types 2 and 8 fill only slots 1 and 2. Type 11 leaves slot 3. Type 21 fills at
        // most slot 0.
        int[] stateImages = new int[4];

        // 未指定的位置为 -2：
        stateImages[3] = -2;
        stateImages[2] = -2;
        stateImages[1] = -2;
        stateImages[0] = -2;

        // 实例化一个单元格样式：
        CellStyle style = new CellStyle(emDoc.getStyleContext());

        // 获取到表格样式：
        StyleTable table = emDoc.getStyleTable();

        // Each case reuses one style object across several addStyle calls, so a field set for an
        // earlier slot carries into later slots unless it is explicitly cleared. Reordering steps
        // within a case changes which borders each slot ends up with.
        switch (type) {
            case 0: {

                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                // Slots 0 and 3 get the white top border with no background, while slots 1 and 2
                // get the background only.
                style.setBackground(emDoc, null);

                style.topBorder = true;
                style.topType = 0;
                style.topWidth = 0.25f;
                style.topColor = Color.WHITE;

                stateImages[0] = stateImages[3] = table.addStyle(style);

                break;
            }

            case 1: {

                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                // 设置左边框：
                style.leftBorder = true;
                style.leftType = 0;
                style.leftWidth = 0.25f;

                stateImages[0] = table.addStyle(style);

                // 创建一个新的：
                CellStyle style_1 = new CellStyle(emDoc.getStyleContext());

                // 设置底部边框：
                style_1.setBackground(emDoc, Color.WHITE);
                style_1.bottomBorder = true;
                style_1.bottomType = 0;
                style_1.bottomWidth = 0.25f;

                stateImages[3] = table.addStyle(style_1);

                break;
            }

            case 2: {
                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                break;
            }
            case 4:
            // Types 3 and 4 build identical styles.
            case 3: {
                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                // 设置底部边框：
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25f;
                // Falls back to light gray when the sheet has no border color. Cases 3-6 and 9 use
                // the same fallback.
                style.bottomColor = emSheet.getBorderColor() == null ? Color.LIGHT_GRAY : emSheet.getBorderColor();

                stateImages[3] = table.addStyle(style);

                // 设置左边框：
                style.bottomBorder = false;
                // A border is switched off by setting the flag false, the style to -1 and the
                // width to 0, the reverse of the on pattern used elsewhere.
                style.bottomType = -1;
                style.bottomWidth = 0.0f;

                style.leftBorder = true;
                style.leftType = 0;
                style.leftWidth = 0.25f;
                style.leftColor = emSheet.getBorderColor() == null ? Color.LIGHT_GRAY : emSheet.getBorderColor();

                stateImages[0] = table.addStyle(style);

                break;
            }

            case 6:
            case 5: {

                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                style.leftBorder = true;
                style.leftType = 0;
                // Type 5 gets a 2.0 left border and the sheet-colored bottom border; type 6 gets a
                // 0.25 left border and no bottom color set here.
                style.leftWidth = type == 5 ? 2.0f : 0.25f;

                stateImages[0] = table.addStyle(style);

                style.leftBorder = false;
                style.leftType = -1;
                style.leftWidth = 0.0f;

                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25f;

                if (type == 5) {
                    style.bottomColor = emSheet.getBorderColor() == null ? Color.LIGHT_GRAY : emSheet.getBorderColor();
                }

                stateImages[3] = table.addStyle(style);

                break;
            }

            case 7: {
                style.bottomBorder = true;
                style.leftBorder = true;

                style.bottomType = 0;
                style.leftType = 0;

                style.bottomWidth = 0.25f;
                style.leftWidth = 0.25f;

                // Slots 1 and 2 get white left and bottom borders but no background fill in this
                // type.
                style.leftColor = style.bottomColor = Color.WHITE;

                stateImages[1] = stateImages[2] = table.addStyle(style);

                style.bottomBorder = false;
                style.leftBorder = false;

                style.bottomType = -1;
                style.leftType = -1;

                style.bottomWidth = 0.0f;
                style.leftWidth = 0.0f;

                // The colors are cleared as well, so slots 0 and 3 carry no border settings at
                // all.
                style.bottomColor = null;
                style.leftColor = null;

                stateImages[0] = stateImages[3] = table.addStyle(style);

                break;
            }

            case 8: {
                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                break;
            }

            case 9: {

                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                style.leftBorder = true;
                style.leftType = 0;
                style.leftWidth = 0.25f;

                style.leftColor = ColorUtility.LINE_COLOR;

                stateImages[0] = table.addStyle(style);

                // 重新进行设置：
                style.reset();
                style.setBackground(emDoc, Color.WHITE);

                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 0.25f;
                style.bottomColor = emSheet.getBorderColor() == null ? Color.LIGHT_GRAY : emSheet.getBorderColor();

                stateImages[3] = table.addStyle(style);
                break;
            }

            case 10: {

                style.setBackground(emDoc, Color.WHITE);

                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25f;

                stateImages[1] = stateImages[2] = table.addStyle(style);

                // After the reset no background is set, so slots 0 and 3 carry only the right
                // border.
                style.reset();

                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25f;

                stateImages[0] = stateImages[3] = table.addStyle(style);

                if (hasSub) {

                    // The subtotal flag goes on a clone, so only slot 0 is marked and slot 3 keeps
                    // the plain style.
                    CellStyle clone = (CellStyle) style.clone();

                    clone.setSubtotal(true);

                    stateImages[0] = table.addStyle(clone);
                }
                break;
            }

            case 11: {
                style.setBackground(emDoc, Color.WHITE);

                style.topBorder = true;
                style.topType = 0;
                style.topWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle clone = (CellStyle) style.clone();

                clone.leftBorder = true;

                clone.leftType = 0;
                clone.leftWidth = 0.25f;

                if (hasSub) {
                    clone.setSubtotal(true);
                }

                stateImages[0] = table.addStyle(clone);

                // The clone still has the top border and, with hasSub, the subtotal flag, so slot
                // 2 inherits both.
                clone.setBackground(emDoc, Color.WHITE);

                clone.leftBorder = false;
                clone.leftType = -1;
                clone.leftWidth = 0.0f;

                clone.bottomBorder = true;
                clone.bottomType = 0;
                clone.bottomWidth = 0.25f;

                stateImages[2] = table.addStyle(clone);
                break;
            }

            case 12:{

                style.setBackground(emDoc, Color.WHITE);

                style.rightBorder = true;
                style.topBorder = true;

                style.rightType = 0;
                style.topType = 0;

                style.rightWidth = 0.25f;
                style.topWidth = 0.25f;

                // Slot 2 is slot 1 plus a 2.0 bottom border; slot 0 keeps the right border but
                // drops top and bottom.
                stateImages[1] = table.addStyle(style);
                // 底部边:
                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 2.0f;

                stateImages[2] = table.addStyle(style);

                style.bottomBorder = false;
                style.topBorder = false;

                style.bottomType = -1;
                style.topType = -1;

                style.bottomWidth = 0.0f;
                style.topWidth = 0.0f;

                // 左边:
                style.leftBorder = true;
                style.leftType = 0;
                style.leftWidth = 0.25f;

                if (hasSub) {
                    style.setSubtotal(true);
                }

                stateImages[0] = table.addStyle(style);

                // Slot 3 starts again from a reset style with top and bottom borders only.
                style.reset();
                style.setBackground(emDoc, Color.WHITE);

                style.bottomBorder = true;
                style.topBorder = true;

                style.bottomType = 0;
                style.topType = 0;

                style.bottomWidth = 0.25f;
                style.topWidth = 0.25f;

                stateImages[3] = table.addStyle(style);

                break;
            }

            case 13: {
                style.setBackground(emDoc, Color.WHITE);

                style.topBorder = true;

                style.rightBorder = true;

                style.topType = 0;
                style.rightType = 0;

                style.topWidth = 0.25f;
                style.rightWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle clone = (CellStyle) style.clone();

                clone.leftBorder = true;
                clone.leftType = 0;
                clone.leftWidth = 0.25f;

                if (hasSub) {
                    clone.setSubtotal(true);
                }

                stateImages[0] = table.addStyle(clone);

                // The clone is reset before building slots 2 and 3, which share one index.
                clone.reset();
                clone.setBackground(emDoc, Color.WHITE);

                clone.bottomBorder = true;
                clone.topBorder = true;
                clone.rightBorder = true;

                clone.bottomType = 0;
                clone.topType = 0;
                clone.rightType = 0;

                clone.bottomWidth = 0.25f;
                clone.topWidth = 0.25f;
                clone.rightWidth = 0.25f;

                stateImages[2] = stateImages[3] = table.addStyle(clone);

                break;

            }

            case 14: {
                style.setBackground(emDoc, Color.WHITE);

                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle style_2 = (CellStyle) style.clone();

                style_2.leftBorder = true;
                style_2.leftType = 0;
                style_2.leftWidth = 0.25f;

                // With hasSub, the subtotal flag and bottom border also carry into slots 2 and 3,
                // since style_2 is reused.
                if (hasSub) {
                    style_2.setSubtotal(true);

                    style_2.bottomBorder = true;
                    style_2.bottomType = 0;
                    style_2.bottomWidth = 0.25f;
                }

                stateImages[0] = table.addStyle(style_2);

                style_2.leftBorder = false;
                style_2.leftType = -1;
                style_2.leftWidth = 0.0f;

                style_2.setBackground(emDoc, Color.WHITE);

                style_2.bottomBorder = true;
                style_2.bottomType = 0;
                style_2.bottomWidth = 2.0f;

                stateImages[2] = table.addStyle(style_2);

                // Slots 2 and 3 differ only in bottom width: 2.0 for slot 2, 1.5 for slot 3.
                style_2.bottomWidth = 1.5f;

                stateImages[3] = table.addStyle(style_2);

                break;
            }

            case 16: {
                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25f;

                // Slots 0 and 3 have the right border but no background fill.
                stateImages[0] = stateImages[3] = table.addStyle(style);

                if (hasSub) {
                    style = (CellStyle) style.clone();

                    style.setSubtotal(true);
                    stateImages[0] = table.addStyle(style);
                }

                // This clones whatever style holds now. With hasSub that is the subtotal clone, so
                // slots 1 and 2 are marked subtotal too.
                style = (CellStyle) style.clone();

                style.setBackground(emDoc, Color.WHITE);
                stateImages[1] = table.addStyle(style);

                style = (CellStyle) style.clone();

                style.bottomBorder = true;
                style.bottomType = 0;
                style.bottomWidth = 1.5f;

                stateImages[2] = table.addStyle(style);
                break;
            }

            case 17: {
                style.setBackground(emDoc, Color.WHITE);

                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle style_3 = (CellStyle) style.clone();

                style_3.leftBorder = true;
                style_3.leftType = 0;
                style_3.leftWidth = 0.25f;

                // Types 17 and 18 and the default share this pattern. 17 uses a 0.25 bottom border
                // for slots 2 and 3, 18 uses 1.5, and the default adds a top border on every slot.
                if (hasSub) {

                    style_3.setSubtotal(true);

                    style_3.bottomBorder = true;
                    style_3.bottomType = 0;
                    style_3.bottomWidth = 0.25f;
                }

                stateImages[0] = table.addStyle(style_3);

                style_3.leftBorder = false;
                style_3.leftType = -1;
                style_3.leftWidth = 0.0f;

                style_3.setBackground(emDoc, Color.WHITE);

                style_3.bottomBorder = true;
                style_3.bottomType = 0;
                style_3.bottomWidth = 0.25f;

                stateImages[3] = stateImages[2] = table.addStyle(style_3);

                break;
            }

            case 18: {

                style.setBackground(emDoc, Color.WHITE);

                style.rightBorder = true;
                style.rightType = 0;
                style.rightWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle style_4 = (CellStyle) style.clone();

                style_4.leftBorder = true;
                style_4.leftType = 0;
                style_4.leftWidth = 0.25f;

                if (hasSub) {

                    style_4.setSubtotal(true);

                    style_4.bottomBorder = true;
                    style_4.bottomType = 0;
                    style_4.bottomWidth = 0.25f;
                }

                stateImages[0] = table.addStyle(style_4);

                style_4.leftBorder = false;
                style_4.leftType = -1;
                style_4.leftWidth = 0.0f;

                style_4.setBackground(emDoc, Color.WHITE);

                style_4.bottomBorder = true;
                style_4.bottomType = 0;
                style_4.bottomWidth = 1.5f;

                stateImages[3] = stateImages[2] = table.addStyle(style_4);

                break;
            }

            case 21: {

                // No borders or fill. Without hasSub all four slots stay -2.
                if (hasSub) {
                    CellStyle clone = (CellStyle) style.clone();

                    clone.setSubtotal(true);
                    stateImages[0] = table.addStyle(clone);
                }
                break;
            }

            // Types without their own case, such as 15, 19, 20 or any out-of-range value, land
            // here.
            default: {
                style.setBackground(emDoc, Color.WHITE);

                style.topBorder = true;
                style.rightBorder = true;

                style.topType = 0;
                style.rightType = 0;

                style.topWidth = 0.25f;
                style.rightWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle clone = (CellStyle) style.clone();

                clone.leftBorder = true;
                clone.leftType = 0;
                clone.leftWidth = 0.25f;

                // With hasSub, slot 0 has its own bottom border and subtotal flag, and both carry
                // into slots 2 and 3.
                if (hasSub) {
                    clone.setSubtotal(true);
                    clone.bottomBorder = true;
                    clone.bottomType = 0;
                    clone.bottomWidth = 0.25f;
                }

                stateImages[0] = table.addStyle(clone);

                clone.leftBorder = false;
                clone.leftType = -1;
                clone.leftWidth = 0.0f;

                clone.setBackground(emDoc, Color.WHITE);

                clone.bottomBorder = true;
                clone.bottomType = 0;
                clone.bottomWidth = 0.25f;

                stateImages[3] = stateImages[2] = table.addStyle(clone);
                break;
            }
        }

        return stateImages;
    }


	/**
	 * 创建样式数组
	 */
	private CellStyle[] createCellStyles(Workbook workbook, SheetModel sheet, int aReportType,
			boolean aHasColumnDims, boolean aHasRowDims, int aFlags) {
		// Holds sixteen style slots, 0 to 15. Slots 6 to 14 form a three-by-three grid, with rows
		// top, body and bottom and columns first, middle and last, so index = 6 + 3 * row +
		// column. For example, the middle column's bottom style is at 6 + 3 * 2 + 1 = 13. Several
		// slots often hold the same instance, so a style read back from the array must be cloned
		// before any change meant for one slot only. A slot that no branch sets stays null.
		CellStyle[] cellStyles = new CellStyle[16];
		// Every style starts from the workbook's default format, so any property a branch does not
		// set keeps the workbook default.
		CellStyle normalStyle = new CellStyle(workbook.getDefaultFormat());
		switch (aReportType) {
		case -1: {
			normalStyle.hasBottomBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			normalStyle.topWidth = 0.25F;
			// Row dims shade the shared style of slots 0 to 2 with pattern type 2. Most branches
			// apply the same shading to the top-row slots 6 to 8.
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			// The three slots share one instance, so the row-dims shading applies to all of them
			// at once.
			cellStyles[2] = cellStyles[1] = cellStyles[0] = normalStyle;
			
			CellStyle labelStyle = new CellStyle(workbook.getDefaultFormat());
			labelStyle.setBackground(workbook, Color.WHITE);
			labelStyle.hasTopBorder = true;
			labelStyle.topBorderType = 0;
			labelStyle.topWidth = 0.25F;
			cellStyles[5] = cellStyles[4] = cellStyles[3] = labelStyle;
			
			CellStyle valStyle = new CellStyle(workbook.getDefaultFormat());
			valStyle.hasTopBorder = true;
			valStyle.hasBottomBorder = true;
			valStyle.topBorderType = 0;
			valStyle.bottomBorderType = 0;
			valStyle.topWidth = 0.25F;
			valStyle.bottomWidth = 0.25F;
			cellStyles[15] = valStyle;
			
			CellStyle firstColumnStyle = new CellStyle(workbook.getDefaultFormat());
			firstColumnStyle.setBackground(workbook, Color.WHITE);
			firstColumnStyle.hasRightBorder = true;
			firstColumnStyle.hasLeftBorder = true;
			firstColumnStyle.rightBorderType = 0;
			firstColumnStyle.leftBorderType = 0;
			firstColumnStyle.rightWidth = 0.25F;
			firstColumnStyle.leftWidth = 0.25F;
			cellStyles[9] = firstColumnStyle;
			
			CellStyle firstColumnTopStyle = (CellStyle) firstColumnStyle.clone();
			firstColumnTopStyle.hasTopBorder = true;
			firstColumnTopStyle.topBorderType = 0;
			firstColumnTopStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				firstColumnTopStyle.setShaded(true);
				firstColumnTopStyle.hasPattern = true;
				firstColumnTopStyle.patternType = 2;
				firstColumnTopStyle.hasBottomBorder = true;
				firstColumnTopStyle.bottomBorderType = 0;
				firstColumnTopStyle.bottomWidth = 0.25F;
			}
			cellStyles[6] = firstColumnTopStyle;
			
			// Cloned from slot 9, the plain first-column style, and not from the top variant. Slot
			// 12 therefore has no top border or shading.
			CellStyle firstColumnBottomStyle = (CellStyle) cellStyles[9].clone();
			firstColumnBottomStyle.hasBottomBorder = true;
			firstColumnBottomStyle.bottomBorderType = 0;
			firstColumnBottomStyle.bottomWidth = 0.25F;
			cellStyles[12] = firstColumnBottomStyle;
			
			CellStyle middleColumnStyle = new CellStyle(workbook.getDefaultFormat());
			middleColumnStyle.setBackground(workbook, Color.WHITE);
			middleColumnStyle.hasRightBorder = true;
			middleColumnStyle.hasLeftBorder = true;
			middleColumnStyle.rightBorderType = 0;
			middleColumnStyle.leftBorderType = 0;
			middleColumnStyle.rightWidth = 0.25F;
			middleColumnStyle.leftWidth = 0.25F;
			cellStyles[10] = middleColumnStyle;
			
			CellStyle middleColumnTopStyle = (CellStyle) middleColumnStyle.clone();
			middleColumnTopStyle.hasTopBorder = true;
			middleColumnTopStyle.topBorderType = 0;
			middleColumnTopStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				middleColumnTopStyle.setShaded(true);
				middleColumnTopStyle.hasPattern = true;
				middleColumnTopStyle.patternType = 2;
				middleColumnTopStyle.hasBottomBorder = true;
				middleColumnTopStyle.bottomBorderType = 0;
				middleColumnTopStyle.bottomWidth = 0.25F;
			}
			cellStyles[7] = middleColumnTopStyle;
			
			CellStyle middleColumnBottomStyle = (CellStyle) cellStyles[10].clone();
			middleColumnBottomStyle.hasBottomBorder = true;
			middleColumnBottomStyle.bottomBorderType = 0;
			middleColumnBottomStyle.bottomWidth = 0.25F;
			cellStyles[13] = middleColumnBottomStyle;
			
			CellStyle lastColumnStyle = new CellStyle(workbook.getDefaultFormat());
			lastColumnStyle.setBackground(workbook, Color.WHITE);
			lastColumnStyle.hasRightBorder = true;
			lastColumnStyle.hasLeftBorder = true;
			lastColumnStyle.rightBorderType = 0;
			lastColumnStyle.leftBorderType = 0;
			lastColumnStyle.rightWidth = 0.25F;
			lastColumnStyle.leftWidth = 0.25F;
			cellStyles[11] = lastColumnStyle;
			
			CellStyle lastColumnTopStyle = (CellStyle) lastColumnStyle.clone();
			lastColumnTopStyle.hasTopBorder = true;
			lastColumnTopStyle.topBorderType = 0;
			lastColumnTopStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				lastColumnTopStyle.setShaded(true);
				lastColumnTopStyle.hasPattern = true;
				lastColumnTopStyle.patternType = 2;
				lastColumnTopStyle.hasBottomBorder = true;
				lastColumnTopStyle.bottomBorderType = 0;
				lastColumnTopStyle.bottomWidth = 0.25F;
			}
			cellStyles[8] = lastColumnTopStyle;
			
			CellStyle lastColumnBottomStyle = (CellStyle) cellStyles[11].clone();
			lastColumnBottomStyle.hasBottomBorder = true;
			lastColumnBottomStyle.bottomBorderType = 0;
			lastColumnBottomStyle.bottomWidth = 0.25F;
			cellStyles[14] = lastColumnBottomStyle;
			break;
		}
			
		case 10: {
			normalStyle.setBold(true);
			normalStyle.hasFontColor = true;
			normalStyle.fontColor = Color.WHITE;
			normalStyle.setBackground(workbook, Color.BLACK);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			CellStyle headerStyle = new CellStyle(workbook.getDefaultFormat());
			headerStyle.setBackground(workbook, Color.WHITE);
			headerStyle.hasLeftBorder = true;
			headerStyle.hasTopBorder = true;
			headerStyle.leftBorderType = 0;
			headerStyle.topBorderType = 0;
			headerStyle.leftWidth = 0.25F;
			headerStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				headerStyle.setShaded(true);
				headerStyle.hasPattern = true;
				headerStyle.patternType = 2;
			}
			cellStyles[2] = headerStyle;
			
			// Slot 1 is the bold copy of slot 2. Both keep slot 2's left and top borders.
			CellStyle boldHeaderStyle = (CellStyle) headerStyle.clone();
			boldHeaderStyle.setBold(true);
			if (aHasRowDims) {
				boldHeaderStyle.setShaded(true);
				boldHeaderStyle.hasPattern = true;
				boldHeaderStyle.patternType = 2;
			}
			cellStyles[1] = boldHeaderStyle;
			
			CellStyle labelStyle = new CellStyle(workbook.getDefaultFormat());
			labelStyle.setBackground(workbook, Color.WHITE);
			labelStyle.hasTopBorder = true;
			labelStyle.topBorderType = 0;
			labelStyle.topWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = 
			cellStyles[3] = labelStyle;
			
			CellStyle totalStyle = (CellStyle) labelStyle.clone();
			totalStyle.hasBottomBorder = true;
			totalStyle.bottomBorderType = 0;
			totalStyle.bottomWidth = 0.25F;
			if (aFlags == 0) {
				totalStyle.hasTopBorder = true;
				totalStyle.topBorderType = 0;
				totalStyle.topWidth = 0.25F;
			}
			cellStyles[15] = totalStyle;
			
			CellStyle firstColumnStyle = new CellStyle(workbook.getDefaultFormat());
			firstColumnStyle.setBold(true);
			firstColumnStyle.hasFontColor = true;
			firstColumnStyle.fontColor = Color.WHITE;
			firstColumnStyle.setBackground(workbook, Color.BLACK);
			// Slots 6, 9 and 12 share one bold, white-on-black instance. With row dims, slot 6
			// alone is replaced by a shaded clone below.
			cellStyles[12] = 
			cellStyles[9] = 
			cellStyles[6] = firstColumnStyle;
			// The clone keeps slots 9 and 12 unshaded while slot 6 alone gets the row-dims
			// shading.
			if (aHasRowDims) {
				CellStyle shadedFirstColumnStyle = (CellStyle) firstColumnStyle.clone();
				shadedFirstColumnStyle.setShaded(true);
				shadedFirstColumnStyle.hasPattern = true;
				shadedFirstColumnStyle.patternType = 2;
				cellStyles[6] = shadedFirstColumnStyle;
			}
			
			CellStyle middleColumnStyle = new CellStyle(workbook.getDefaultFormat());
			middleColumnStyle.setBold(true);
			middleColumnStyle.setBackground(workbook, Color.WHITE);
			middleColumnStyle.hasRightBorder = true;
			middleColumnStyle.hasLeftBorder = true;
			middleColumnStyle.rightBorderType = 0;
			middleColumnStyle.leftBorderType = 0;
			middleColumnStyle.rightWidth = 0.25F;
			middleColumnStyle.leftWidth = 0.25F;
			cellStyles[10] = middleColumnStyle;
			
			CellStyle middleColumnTopStyle = (CellStyle) middleColumnStyle.clone();
			middleColumnTopStyle.hasTopBorder = true;
			middleColumnTopStyle.topBorderType = 0;
			middleColumnTopStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				middleColumnTopStyle.setShaded(true);
				middleColumnTopStyle.hasBottomBorder = true;
				middleColumnTopStyle.bottomBorderType = 0;
				middleColumnTopStyle.bottomWidth = 0.25F;
				middleColumnTopStyle.hasPattern = true;
				middleColumnTopStyle.patternType = 2;
			}
			cellStyles[7] = middleColumnTopStyle;
			
			CellStyle middleColumnBottomStyle = (CellStyle) cellStyles[10].clone();
			// Slot 13 is the bold middle style from slot 10 plus a bottom border, without the top
			// variant's shading.
			middleColumnBottomStyle.hasBottomBorder = true;
			middleColumnBottomStyle.bottomBorderType = 0;
			middleColumnBottomStyle.bottomWidth = 0.25F;
			cellStyles[13] = middleColumnBottomStyle;
			
			CellStyle lastColumnStyle = new CellStyle(workbook.getDefaultFormat());
			lastColumnStyle.setBackground(workbook, Color.WHITE);
			lastColumnStyle.hasRightBorder = true;
			lastColumnStyle.hasLeftBorder = true;
			lastColumnStyle.rightBorderType = 0;
			lastColumnStyle.leftBorderType = 0;
			lastColumnStyle.rightWidth = 0.25F;
			lastColumnStyle.leftWidth = 0.25F;
			cellStyles[11] = lastColumnStyle;
			
			CellStyle lastColumnTopStyle = (CellStyle) lastColumnStyle.clone();
			lastColumnTopStyle.hasTopBorder = true;
			lastColumnTopStyle.topBorderType = 0;
			lastColumnTopStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				lastColumnTopStyle.setShaded(true);
				lastColumnTopStyle.hasBottomBorder = true;
				lastColumnTopStyle.bottomBorderType = 0;
				lastColumnTopStyle.bottomWidth = 0.25F;
				lastColumnTopStyle.hasPattern = true;
				lastColumnTopStyle.patternType = 2;
			}
			cellStyles[8] = lastColumnTopStyle;
			
			CellStyle lastColumnBottomStyle = (CellStyle) cellStyles[8].clone();
			lastColumnBottomStyle.hasBottomBorder = true;
			lastColumnBottomStyle.bottomBorderType = 0;
			lastColumnBottomStyle.bottomWidth = 0.25F;
			cellStyles[14] = lastColumnBottomStyle;
			break;
		}
			
		case 11: {
			normalStyle.setBold(true);
			normalStyle.hasFontSize = true;
			normalStyle.fontSize = 14.0F;
			normalStyle.hasFontColor = true;
			normalStyle.fontColor = IntKeys.ACCENT_COLOR;
			normalStyle.setBackground(workbook, Color.LIGHT_GRAY);
			normalStyle.hasLeftBorder = true;
			normalStyle.hasRightBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.rightBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.leftWidth = 0.25F;
			normalStyle.topWidth = 0.25F;
			normalStyle.rightWidth = 1.5F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			CellStyle headerStyle = new CellStyle(workbook.getDefaultFormat());
			headerStyle.hasLeftBorder = true;
			headerStyle.hasTopBorder = true;
			headerStyle.leftBorderType = 0;
			headerStyle.topBorderType = 0;
			headerStyle.leftWidth = 0.25F;
			headerStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				headerStyle.setShaded(true);
				headerStyle.hasPattern = true;
				headerStyle.patternType = 2;
				headerStyle.hasLeftBorder = true;
				headerStyle.leftBorderType = 0;
				headerStyle.leftWidth = 0.25F;
			}
			cellStyles[2] = headerStyle;
			
			CellStyle boldHeaderStyle = (CellStyle) headerStyle.clone();
			boldHeaderStyle.setBold(true);
			cellStyles[1] = boldHeaderStyle;
			
			CellStyle labelStyle = new CellStyle(workbook.getDefaultFormat());
			labelStyle.setBackground(workbook, Color.WHITE);
			labelStyle.hasTopBorder = true;
			labelStyle.topBorderType = 0;
			labelStyle.topWidth = 0.25F;
			cellStyles[5] = labelStyle;
			cellStyles[4] = labelStyle;
			cellStyles[3] = labelStyle;
			
			CellStyle totalStyle = (CellStyle) labelStyle.clone();
			// Only a positive aFlags removes the top border. Zero and negative values keep it and
			// color it with the sheet's gridline color, or LIGHT_GRAY when the sheet returns null.
			// The other branches test aFlags == 0, so there a negative value takes the same path
			// as a positive one.
			if (aFlags > 0) {
				totalStyle.hasTopBorder = false;
				totalStyle.topBorderType = -1;
				totalStyle.topWidth = 0.0F;
			} else {
				// The sheet's gridline color is read twice, and LIGHT_GRAY is used when it is
				// null.
				totalStyle.topColor = sheet.getGridlineColor() == null ? Color.LIGHT_GRAY : sheet.getGridlineColor();
			}
			totalStyle.hasBottomBorder = true;
			totalStyle.bottomBorderType = 0;
			totalStyle.bottomWidth = 0.25F;
			totalStyle.hasPattern = true;
			// This total style uses patternType 3. Every row-dims shading in this method uses 2.
			totalStyle.patternType = 3;
			cellStyles[15] = totalStyle;
			
			CellStyle firstColumnStyle = new CellStyle(workbook.getDefaultFormat());
			firstColumnStyle.setBold(true);
			firstColumnStyle.hasFontSize = true;
			firstColumnStyle.fontSize = 14.0F;
			firstColumnStyle.hasFontColor = true;
			firstColumnStyle.fontColor = Color.WHITE;
			firstColumnStyle.setBackground(workbook, IntKeys.ACCENT_COLOR);
			firstColumnStyle.hasRightBorder = true;
			firstColumnStyle.rightBorderType = 0;
			firstColumnStyle.rightWidth = 1.5F;
			cellStyles[12] = firstColumnStyle;
			cellStyles[9] = firstColumnStyle;
			// With row dims, the local variable moves to a shaded clone stored in slot 9, and slot
			// 12 keeps the unshaded original. Line 380 clones whatever the variable holds, so slot
			// 6 inherits the shading only when row dims are present.
			if (aHasRowDims) {
				firstColumnStyle = (CellStyle) firstColumnStyle.clone();
				cellStyles[9] = firstColumnStyle;
				cellStyles[9].setShaded(true);
				cellStyles[9].hasPattern = true;
				cellStyles[9].patternType = 2;
			}
			
			CellStyle firstColumnTopStyle = (CellStyle) firstColumnStyle.clone();
			firstColumnTopStyle.hasTopBorder = true;
			firstColumnTopStyle.topBorderType = 0;
			firstColumnTopStyle.topWidth = 0.25F;
			cellStyles[6] = firstColumnTopStyle;
			
			CellStyle middleColumnStyle = new CellStyle(workbook.getDefaultFormat());
			middleColumnStyle.setBold(true);
			middleColumnStyle.hasRightBorder = true;
			middleColumnStyle.hasLeftBorder = true;
			middleColumnStyle.rightBorderType = 0;
			middleColumnStyle.leftBorderType = 0;
			middleColumnStyle.rightWidth = 0.25F;
			middleColumnStyle.leftWidth = 0.25F;
			middleColumnStyle.setBackground(workbook, Color.LIGHT_GRAY);
			cellStyles[10] = middleColumnStyle;
			
			CellStyle middleColumnTopStyle = (CellStyle) middleColumnStyle.clone();
			middleColumnTopStyle.hasTopBorder = true;
			middleColumnTopStyle.topBorderType = 0;
			middleColumnTopStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				middleColumnTopStyle.hasBottomBorder = true;
				middleColumnTopStyle.bottomBorderType = 0;
				middleColumnTopStyle.bottomWidth = 0.25F;
				middleColumnTopStyle.setShaded(true);
				middleColumnTopStyle.hasPattern = true;
				middleColumnTopStyle.patternType = 2;
			}
			cellStyles[7] = middleColumnTopStyle;
			
			CellStyle middleColumnBottomStyle = (CellStyle) cellStyles[10].clone();
			middleColumnBottomStyle.hasBottomBorder = true;
			middleColumnBottomStyle.bottomBorderType = 0;
			middleColumnBottomStyle.bottomWidth = 0.25F;
			cellStyles[13] = middleColumnBottomStyle;
			
			CellStyle lastColumnStyle = new CellStyle(workbook.getDefaultFormat());
			lastColumnStyle.setBackground(workbook, Color.WHITE);
			lastColumnStyle.hasRightBorder = true;
			lastColumnStyle.hasLeftBorder = true;
			lastColumnStyle.rightBorderType = 0;
			lastColumnStyle.leftBorderType = 0;
			lastColumnStyle.rightWidth = 0.25F;
			lastColumnStyle.leftWidth = 0.25F;
			cellStyles[11] = lastColumnStyle;
			
			CellStyle lastColumnTopStyle = (CellStyle) lastColumnStyle.clone();
			lastColumnTopStyle.hasTopBorder = true;
			lastColumnTopStyle.topBorderType = 0;
			lastColumnTopStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				lastColumnTopStyle.hasBottomBorder = true;
				lastColumnTopStyle.bottomBorderType = 0;
				lastColumnTopStyle.bottomWidth = 0.25F;
				lastColumnTopStyle.setShaded(true);
				lastColumnTopStyle.hasPattern = true;
				lastColumnTopStyle.patternType = 2;
			}
			cellStyles[8] = lastColumnTopStyle;
			
			CellStyle lastColumnBottomStyle = (CellStyle) cellStyles[11].clone();
			lastColumnBottomStyle.hasBottomBorder = true;
			lastColumnBottomStyle.bottomBorderType = 0;
			lastColumnBottomStyle.bottomWidth = 0.25F;
			cellStyles[14] = lastColumnBottomStyle;
			break;
		}
		case 12: {
			normalStyle.setBold(true);
			normalStyle.hasFontSize = true;
			normalStyle.fontSize = 14.0F;
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			CellStyle headerStyle = new CellStyle(workbook.getDefaultFormat());
			headerStyle.setBackground(workbook, Color.WHITE);
			headerStyle.hasTopBorder = true;
			headerStyle.topBorderType = 0;
			headerStyle.topWidth = 0.25F;
			// With row dims, the top border set just above is cleared again (flag false, type -1,
			// width 0), and the header is shaded instead.
			if (aHasRowDims) {
				headerStyle.hasTopBorder = false;
				headerStyle.topBorderType = -1;
				headerStyle.topWidth = 0.0F;
				headerStyle.setShaded(true);
				headerStyle.hasPattern = true;
				headerStyle.patternType = 2;
				cellStyles[2] = headerStyle;
			}
			// Slots 1 and 2 both point to headerStyle here. With row dims, that instance has
			// already lost its top border and carries the shading. Without row dims, slot 2 is
			// replaced just below by a clone with no top border, so only slot 1 keeps the border.
			cellStyles[2] =
			cellStyles[1] = headerStyle;
			if (!aHasRowDims) {
				// Without row dims, slot 2 gets its own copy without the top border, while slot 1
				// keeps headerStyle with its 0.25 top border.
				CellStyle borderlessHeaderStyle = (CellStyle) headerStyle.clone();
				borderlessHeaderStyle.hasTopBorder = false;
				borderlessHeaderStyle.topBorderType = -1;
				borderlessHeaderStyle.topWidth = 0.0F;
				cellStyles[2] = borderlessHeaderStyle;
			}
			
			CellStyle labelStyle = new CellStyle(workbook.getDefaultFormat());
			labelStyle.setBackground(workbook, Color.WHITE);
			cellStyles[5] = 
			cellStyles[4] = labelStyle;
			
			CellStyle topLabelStyle = (CellStyle) labelStyle.clone();
			topLabelStyle.hasTopBorder = true;
			topLabelStyle.topBorderType = 0;
			topLabelStyle.topWidth = 0.25F;
			cellStyles[3] = topLabelStyle;
			
			// Starts from slot 4, which has a white background and no borders.
			CellStyle totalStyle = (CellStyle) cellStyles[4].clone();
			totalStyle.setItalic(true);
			totalStyle.hasRightBorder = true;
			totalStyle.hasBottomBorder = true;
			totalStyle.rightBorderType = 0;
			totalStyle.bottomBorderType = 0;
			totalStyle.bottomWidth = 2.0F;
			totalStyle.rightWidth = 1.75F;
			totalStyle.rightColor = Color.WHITE;
			// When aFlags is 0, the white right border is dropped and its color set to null, a
			// 0.25 top border is added, and the 2.0 bottom border is thinned to 0.25. Any other
			// value keeps the 2.0 bottom border and the 1.75 white right border.
			if (aFlags == 0) {
				totalStyle.setBackground(workbook, Color.WHITE);
				totalStyle.hasRightBorder = false;
				totalStyle.rightBorderType = -1;
				totalStyle.rightWidth = 0.0F;
				totalStyle.rightColor = null;
				totalStyle.hasTopBorder = true;
				totalStyle.topBorderType = 0;
				totalStyle.bottomWidth = 0.25F;
				totalStyle.topWidth = 0.25F;
			}
			cellStyles[15] = totalStyle;
			
			CellStyle bodyStyle = new CellStyle(workbook.getDefaultFormat());
			bodyStyle.setBold(true);
			bodyStyle.setBackground(workbook, Color.WHITE);
			bodyStyle.hasRightBorder = true;
			bodyStyle.rightBorderType = 0;
			bodyStyle.rightWidth = 1.5F;
			// One bold, white instance with a 1.5 right border backs six slots. A per-slot change
			// must first replace the slot with a clone, as lines 532 and 548 do.
			cellStyles[8] =
			cellStyles[12] =
			cellStyles[11] =
			cellStyles[10] =
			cellStyles[9] =
			cellStyles[7] = bodyStyle;
			// With row dims, slots 7, 8 and 9 move together onto one shaded clone with a 1.5
			// bottom border. Slots 10, 11 and 12 keep the plain shared instance.
			if (aHasRowDims) {
				cellStyles[7] = (CellStyle) bodyStyle.clone();
				cellStyles[7].hasBottomBorder = true;
				cellStyles[7].bottomBorderType = 0;
				cellStyles[7].bottomWidth = 1.5F;
				cellStyles[7].setShaded(true);
				cellStyles[7].hasPattern = true;
				cellStyles[7].patternType = 2;
				cellStyles[9] = cellStyles[8] = cellStyles[7];
			}
	
			// This runs before slot 9 gets its left border, so slot 6 has no left border. It takes
			// the top border from here and, with row dims, the shading and 1.5 bottom border from
			// slot 9.
			CellStyle firstColumnTopStyle = (CellStyle) cellStyles[9].clone();
			firstColumnTopStyle.hasTopBorder = true;
			firstColumnTopStyle.topBorderType = 0;
			firstColumnTopStyle.topWidth = 0.25F;
			cellStyles[6] = firstColumnTopStyle;
			
			// Slot 9 shares its instance with slots 7 and 8 when row dims are present, and with
			// slots 7, 8, 10, 11 and 12 otherwise. The clone keeps the 1.5 left border on slot 9
			// alone.
			cellStyles[9] = (CellStyle) cellStyles[9].clone();
			cellStyles[9].hasLeftBorder = true;
			cellStyles[9].leftBorderType = 0;
			cellStyles[9].leftWidth = 1.5F;
			
			// Slot 10 is always the plain shared instance here, so slots 13 and 14 share one
			// unshaded style with a 2.0 bottom border.
			CellStyle bottomStyle = (CellStyle) cellStyles[10].clone();
			bottomStyle.hasBottomBorder = true;
			bottomStyle.bottomBorderType = 0;
			bottomStyle.bottomWidth = 2.0F;
			cellStyles[14] =
			cellStyles[13] = bottomStyle;
			break;
		}
		case 13: {
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, IntKeys.SUBTOTAL_FILL_COLOR);
			normalStyle.hasBottomBorder = true;
			normalStyle.hasRightBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.rightBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			normalStyle.rightWidth = 0.25F;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			CellStyle headerStyle = new CellStyle(workbook.getDefaultFormat());
			headerStyle.setBackground(workbook, Color.WHITE);
			headerStyle.setBold(true);
			headerStyle.hasLeftBorder = true;
			headerStyle.leftBorderType = 0;
			headerStyle.leftWidth = 0.25F;
			if (aHasRowDims) {
				headerStyle.hasTopBorder = false;
				headerStyle.topBorderType = -1;
				headerStyle.topWidth = 0.0F;
				headerStyle.setShaded(true);
				headerStyle.hasPattern = true;
				headerStyle.patternType = 2;
			}
			// Slot 1 is bold with a left border, and slot 2 below is a separate plain white style.
			// The two get the same row-dims shading.
			cellStyles[1] = headerStyle;
			
			CellStyle plainHeaderStyle = new CellStyle(workbook.getDefaultFormat());
			plainHeaderStyle.setBackground(workbook, Color.WHITE);
			if (aHasRowDims) {
				plainHeaderStyle.setShaded(true);
				plainHeaderStyle.hasPattern = true;
				plainHeaderStyle.patternType = 2;
			}
			cellStyles[2] = plainHeaderStyle;
			
			CellStyle labelStyle = new CellStyle(workbook.getDefaultFormat());
			labelStyle.setBackground(workbook, Color.WHITE);
			cellStyles[5] = 
			cellStyles[4] = labelStyle;
	
			// Only slot 3 gets the top border. Slots 4 and 5 share the plain white label style.
			CellStyle topLabelStyle = (CellStyle) labelStyle.clone();
			topLabelStyle.hasTopBorder = true;
			topLabelStyle.topBorderType = 0;
			topLabelStyle.topWidth = 0.25F;
			cellStyles[3] = topLabelStyle;
			
			CellStyle firstColumnStyle = new CellStyle(workbook.getDefaultFormat());
			firstColumnStyle.setBold(true);
			firstColumnStyle.setItalic(true);
			firstColumnStyle.setBackground(workbook, IntKeys.SUBTOTAL_FILL_COLOR);
			firstColumnStyle.hasLeftBorder = true;
			firstColumnStyle.hasRightBorder = true;
			firstColumnStyle.leftBorderType = 0;
			firstColumnStyle.rightBorderType = 0;
			firstColumnStyle.rightWidth = 2.0F;
			firstColumnStyle.leftWidth = 0.25F;
			cellStyles[9] = firstColumnStyle;
			
			CellStyle firstColumnTopStyle = (CellStyle) firstColumnStyle.clone();
			firstColumnTopStyle.hasTopBorder = true;
			firstColumnTopStyle.topBorderType = 0;
			firstColumnTopStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				firstColumnTopStyle.setShaded(true);
				firstColumnTopStyle.hasPattern = true;
				firstColumnTopStyle.patternType = 2;
				firstColumnTopStyle.hasBottomBorder = true;
				firstColumnTopStyle.bottomBorderType = 0;
				firstColumnTopStyle.bottomWidth = 0.25F;
			}
			cellStyles[6] = firstColumnTopStyle;
			
			CellStyle firstColumnBottomStyle = (CellStyle) cellStyles[9].clone();
			firstColumnBottomStyle.hasBottomBorder = true;
			firstColumnBottomStyle.bottomBorderType = 0;
			firstColumnBottomStyle.bottomWidth = 0.25F;
			cellStyles[12] = firstColumnBottomStyle;
			
			CellStyle middleColumnStyle = new CellStyle(workbook.getDefaultFormat());
			middleColumnStyle.setBold(true);
			middleColumnStyle.setBackground(workbook, Color.WHITE);
			middleColumnStyle.hasLeftBorder = true;
			middleColumnStyle.hasRightBorder = true;
			middleColumnStyle.leftBorderType = 0;
			middleColumnStyle.rightBorderType = 0;
			middleColumnStyle.leftWidth = 0.25F;
			middleColumnStyle.rightWidth = 0.25F;
			cellStyles[10] = middleColumnStyle;
			cellStyles[7] = middleColumnStyle;
			// Slot 7 shares middleColumnStyle with slot 10 unless row dims are present. In that
			// case slot 7 gets its own shaded clone with a bottom border.
			if (aHasRowDims) {
				cellStyles[7] = (CellStyle) middleColumnStyle.clone();
				cellStyles[7].setShaded(true);
				cellStyles[7].hasPattern = true;
				cellStyles[7].patternType = 2;
				cellStyles[7].hasBottomBorder = true;
				cellStyles[7].bottomBorderType = 0;
				cellStyles[7].bottomWidth = 0.25F;
			}
			
			// Cloned from middleColumnStyle rather than from slot 7, so slot 13 never picks up the
			// row-dims shading.
			CellStyle middleColumnBottomStyle = (CellStyle) middleColumnStyle.clone();
			middleColumnBottomStyle.hasBottomBorder = true;
			middleColumnBottomStyle.bottomBorderType = 0;
			middleColumnBottomStyle.bottomWidth = 0.25F;
			cellStyles[13] = middleColumnBottomStyle;
			
			CellStyle lastColumnStyle = new CellStyle(workbook.getDefaultFormat());
			lastColumnStyle.setBackground(workbook, Color.WHITE);
			lastColumnStyle.hasRightBorder = true;
			lastColumnStyle.rightBorderType = 0;
			lastColumnStyle.rightWidth = 0.25F;
			cellStyles[8] = lastColumnStyle;
			cellStyles[11] = lastColumnStyle;
			// Same split as slots 7 and 10. Slots 8 and 11 share lastColumnStyle until row dims
			// give slot 8 its own shaded clone.
			if (aHasRowDims) {
				cellStyles[8] = (CellStyle) lastColumnStyle.clone();
				cellStyles[8].setShaded(true);
				cellStyles[8].hasPattern = true;
				cellStyles[8].patternType = 2;
				cellStyles[8].hasBottomBorder = true;
				cellStyles[8].bottomBorderType = 0;
				cellStyles[8].bottomWidth = 0.25F;
			}
			
			// Like slot 13, this clone starts from the unshaded base and not from slot 8.
			CellStyle lastColumnBottomStyle = (CellStyle) lastColumnStyle.clone();
			lastColumnBottomStyle.hasBottomBorder = true;
			lastColumnBottomStyle.bottomBorderType = 0;
			lastColumnBottomStyle.bottomWidth = 0.25F;
			cellStyles[14] = lastColumnBottomStyle;
			
			CellStyle totalStyle = new CellStyle(workbook.getDefaultFormat());
			totalStyle.setBackground(workbook, Color.WHITE);
			totalStyle.hasBottomBorder = true;
			totalStyle.bottomBorderType = 0;
			totalStyle.bottomWidth = 0.25F;
			// Only a zero aFlags adds the total's top border, colored like the sheet gridlines or
			// LIGHT_GRAY when the sheet has none.
			if (aFlags == 0) {
				totalStyle.hasTopBorder = true;
				totalStyle.topBorderType = 0;
				totalStyle.topWidth = 0.25F;
				totalStyle.topColor = sheet.getGridlineColor() == null ? Color.LIGHT_GRAY : sheet.getGridlineColor();
			}
			cellStyles[15] = totalStyle;
			break;
		}
		case 14: {
			normalStyle.setBold(true);
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			// normalStyle is reused for every style in this branch. A fresh instance is created
			// here so that slot 0 keeps its bold style while slots 1 and 2 get a separate one.
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			normalStyle.topColor = Color.WHITE;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[2] = 
			cellStyles[1] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.hasLeftBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.leftWidth = 0.25F;
			normalStyle.leftColor = Color.WHITE;
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			cellStyles[5] = 
			cellStyles[4] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasLeftBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.leftWidth = 0.25F;
			cellStyles[9] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 2.0F;
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[6] = normalStyle;
			
			// Cloned from slot 9 rather than from the variable, which now holds slot 6's top
			// variant. Slot 12 therefore gets the 2.0 bottom border without the top border or the
			// shading.
			normalStyle = (CellStyle) cellStyles[9].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 2.0F;
			cellStyles[12] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasLeftBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.leftWidth = 0.25F;
			cellStyles[11] = 
			cellStyles[10] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 2.0F;
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[8] = 
			cellStyles[7] = normalStyle;
			
			// Cloned from slot 10, not from the top variant in slots 7 and 8, so slots 13 and 14
			// get only the 2.0 bottom border.
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 2.0F;
			cellStyles[14] = 
			cellStyles[13] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setItalic(true);
			// With aFlags 0, the total gets a white right border and keeps the default background.
			// Any other value gives it a white background and no right border. Both paths keep the
			// 2.0 bottom border.
			if (aFlags == 0) {
				normalStyle.hasRightBorder = true;
				normalStyle.rightBorderType = 0;
				normalStyle.rightWidth = 0.25F;
				normalStyle.rightColor = Color.WHITE;
			} else {
				normalStyle.setBackground(workbook, Color.WHITE);
			}
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 2.0F;
			cellStyles[15] = normalStyle;
			break;
		}
		case 15: {
			normalStyle.hasLeftBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.leftWidth = 0.25F;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[2] = 
			cellStyles[1] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.hasLeftBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.leftWidth = 0.25F;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			// Only slot 0's top border is gray. Slots 1 and 2 share the default-colored border
			// above.
			normalStyle.topColor = Color.GRAY;
			cellStyles[0] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			normalStyle.topColor = Color.GRAY;
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, IntKeys.BAND_FILL_COLOR);
			cellStyles[6] =
			cellStyles[9] = normalStyle;
			if (aHasRowDims) {
				cellStyles[6] = (CellStyle) normalStyle.clone();
				cellStyles[6].setShaded(true);
				cellStyles[6].hasPattern = true;
				cellStyles[6].patternType = 2;
				cellStyles[6].hasRightBorder = true;
				cellStyles[6].bottomBorderType = 0;
				cellStyles[6].bottomWidth = 0.25F;
			}
			
			// The variable still holds the unshaded instance in slot 9, because the shaded clone
			// went straight into slot 6. Slot 12 therefore builds on slot 9.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			cellStyles[12] = normalStyle;
	
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasLeftBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.leftWidth = 0.25F;
			cellStyles[10] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasRightBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 0.25F;
			}

			cellStyles[7] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			cellStyles[13] = normalStyle;
			
			// Slot 11 is slot 10 plus a right border, so the last column has both left and right
			// borders. Slot 8 below builds on slot 11 in turn.
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasRightBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.rightWidth = 0.25F;
			cellStyles[11] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[11].clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			cellStyles[8] = normalStyle;
			if (aHasRowDims) {
				cellStyles[8] = (CellStyle) normalStyle.clone();
				cellStyles[8].hasPattern = true;
				cellStyles[8].patternType = 2;
				cellStyles[8].hasBottomBorder = true;
				cellStyles[8].bottomBorderType = 0;
				cellStyles[8].bottomWidth = 0.25F;
			}
			
			// Starts from slot 11, so slot 14 carries both side borders plus the bottom border.
			normalStyle = (CellStyle) cellStyles[11].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.hasRightBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.rightBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			normalStyle.rightWidth = 0.25F;
			cellStyles[14] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.hasBottomBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderType = 0;
			normalStyle.topWidth = 0.25F;
			normalStyle.bottomWidth = 0.25F;
			cellStyles[15] = normalStyle;
			break;
		}
		case 16: {
			normalStyle.setBold(true);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 1.5F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			// Slots 0, 1 and 2 form a chain of clones. Slot 1 keeps slot 0's bold and shading but
			// thins the top border from 1.5 to 0.25. Slot 2 then drops the bold. Cloning leaves
			// each earlier slot unchanged.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.topWidth = 0.25F;
			cellStyles[1] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.setBold(false);
			cellStyles[2] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = normalStyle;
			
			// Slot 3 is the 0.25 label style of slots 4 and 5 with a 1.5 top border instead.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.topWidth = 1.5F;
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.LIGHT_GRAY);
			cellStyles[9] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 1.5F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 1.5F;
			}
			cellStyles[6] = normalStyle;
		
			normalStyle = (CellStyle) cellStyles[9].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 1.5F;
			cellStyles[12] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasRightBorder = true;
			normalStyle.hasLeftBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.leftBorderType = 0;
			normalStyle.rightWidth = 0.25F;
			normalStyle.leftWidth = 0.25F;
			cellStyles[10] = normalStyle;
		
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 1.5F;
			}
			cellStyles[7] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 1.5F;
			cellStyles[13] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasRightBorder = true;
			normalStyle.hasLeftBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.leftBorderType = 0;
			normalStyle.rightWidth = 0.25F;
			normalStyle.leftWidth = 0.25F;
			cellStyles[11] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 1.5F;
			}
			cellStyles[8] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[11].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 1.5F;
			cellStyles[14] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 1.5F;
			// As in the other branches, a top border is added only when aFlags is 0, and its color
			// falls back to LIGHT_GRAY when the sheet reports no gridline color.
			if (aFlags == 0) {
				normalStyle.hasTopBorder = true;
				normalStyle.topBorderType = 0;
				normalStyle.topWidth = 0.25F;
				normalStyle.topColor = sheet.getGridlineColor() == null ? Color.LIGHT_GRAY : sheet.getGridlineColor();
			}
			cellStyles[15] = normalStyle;
			break;
		}
		case 17: {
			normalStyle.hasBottomBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			// All three slots share one instance, so the row-dims shading covers them together.
			cellStyles[2] = 
			cellStyles[1] = 
			cellStyles[0] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = 
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.LIGHT_GRAY);
			// Slots 6 and 9 share one instance until row dims give slot 6 its own shaded clone
			// with a 0.25 bottom border.
			cellStyles[6] =
			cellStyles[9] = normalStyle;
			if (aHasRowDims) {
				cellStyles[6] = (CellStyle) normalStyle.clone();
				cellStyles[6].setShaded(true);
				cellStyles[6].hasPattern = true;
				cellStyles[6].patternType = 2;
				cellStyles[6].hasBottomBorder = true;
				cellStyles[6].bottomBorderType = 0;
				cellStyles[6].bottomWidth = 0.25F;
			}
			
			// The variable still holds the instance shared by slot 9, not the shaded clone in slot
			// 6, so slot 12 derives from slot 9.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			cellStyles[12] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasRightBorder = true;
			normalStyle.hasLeftBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.leftBorderType = 0;
			normalStyle.rightWidth = 0.25F;
			normalStyle.leftWidth = 0.25F;
			cellStyles[11] = 
			cellStyles[10] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle = (CellStyle) normalStyle.clone();
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 0.25F;
			}
			// Slots 7 and 8 share one top style built from the shared middle and last style of
			// slots 10 and 11.
			cellStyles[8] = 
			cellStyles[7] = normalStyle;
			
			// Built from slot 10, so slots 13 and 14 share one bottom style without the top border
			// or shading of slots 7 and 8.
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			cellStyles[14] = 
			cellStyles[13] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.hasBottomBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderType = 0;
			normalStyle.topWidth = 0.25F;
			normalStyle.bottomWidth = 0.25F;
			cellStyles[15] = normalStyle;
			break;
		}
		case 18: {
			normalStyle.hasBottomBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[2] = 
			cellStyles[1] = normalStyle;
			
			// Slot 0 is a bold copy of the bordered style shared by slots 1 and 2, including its
			// shading.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.setBold(true);
			cellStyles[0] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = 
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.hasFontColor = true;
			normalStyle.fontColor = Color.WHITE;
			normalStyle.setBackground(workbook, IntKeys.DARK_FILL_COLOR);
			// Slots 6 and 9 share one instance. With row dims, slot 6 gets a shaded clone, and
			// slot 9 stays unshaded.
			cellStyles[9] =
			cellStyles[6] = normalStyle;
			if (aHasRowDims) {
				cellStyles[6] = (CellStyle) normalStyle.clone();
				cellStyles[6].setShaded(true);
				cellStyles[6].hasPattern = true;
				cellStyles[6].patternType = 2;
			}
			
			// The variable still holds slot 9's instance, since the shaded clone went straight
			// into slot 6. Slot 12 is slot 9 plus a 1.5 bottom border.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 1.5F;
			cellStyles[12] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasLeftBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.leftWidth = 0.25F;
			cellStyles[10] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 1.5F;
			}
			cellStyles[7] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 1.5F;
			cellStyles[13] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasRightBorder = true;
			normalStyle.hasLeftBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.leftBorderType = 0;
			normalStyle.rightWidth = 0.25F;
			normalStyle.leftWidth = 0.25F;
			cellStyles[11] = normalStyle;		
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) { 
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 1.5F;
			}
			cellStyles[8] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[11].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 1.5F;
			cellStyles[14] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.hasBottomBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 1.5F;
			normalStyle.topWidth = 0.25F;
			cellStyles[15] = normalStyle;
			break;
		}
		case 19: {
			normalStyle.hasBottomBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			// Slots 0 to 2 share one instance, and slots 3 to 5 share another, created just below.
			cellStyles[2] = 
			cellStyles[1] = 
			cellStyles[0] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = 
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, IntKeys.HEADER_FILL_COLOR);
			cellStyles[9] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 0.25F;
			}
			cellStyles[6] = normalStyle;
			
			// Cloned from slot 9 rather than from the top variant in slot 6, so slot 12 gets only
			// a bottom border.
			normalStyle = (CellStyle) cellStyles[9].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			cellStyles[12] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasRightBorder = true;
			normalStyle.hasLeftBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.leftBorderType = 0;
			normalStyle.rightWidth = 0.25F;
			normalStyle.leftWidth = 0.25F;
			cellStyles[11] = 
			cellStyles[10] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomWidth = 0.25F;
			}
			// Slots 7 and 8 share the top variant of the bold style that slots 10 and 11 hold.
			cellStyles[8] = 
			cellStyles[7] = normalStyle;
			
			// Slot 10 is still the plain shared instance, so slots 13 and 14 share one style with
			// a bottom border and no shading.
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			cellStyles[14] = 
			cellStyles[13] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.hasBottomBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomWidth = 0.25F;
			normalStyle.topWidth = 0.25F;
			cellStyles[15] = normalStyle;
			break;
		}
		// Report types without a branch get only default-format styles. With row dims, slots 0, 1,
		// 2, 6, 7 and 8 share one shaded instance, and the other ten slots stay null. Without row
		// dims, all sixteen slots are null.
		default:
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				cellStyles[8] = 
				cellStyles[7] = 
				cellStyles[6] = 
				cellStyles[2] = 
				cellStyles[1] = 
				cellStyles[0] = normalStyle;
			}
			break;
		}
		// The array is returned as built. Callers receive shared instances across slots and, for
		// some report types, null slots.
		return cellStyles;
	}


	private void paintEdges(SheetModel sheetModel, int styleType) {
		int startCol = origin.getFirstColumn();
		int startRow = origin.getFirstRow();
		int endCol = startCol + cellBounds.getColumnSpan();
		Workbook workbook = sheetModel.getWorkbook();
		// One row per data field when the column area has data fields, else one. This can be 0
		// only when data fields are flagged but the list is empty; then no total band is drawn and
		// the thin top border below closes the table.
		int rowSpan = (!columnItems.hasDataFields()) ? 1 : model.getDataFields().size();
		int endRow = startRow + cellBounds.getRowSpan();

		// The total band covers rowSpan rows from endRow. endRow is then pulled back by rowSpan so
		// the body pass does not restyle those rows. Example: 3 data fields give a span of 2 in
		// paintSideBorders and move endRow up by 3.
		if (model.hasTotalRows() && rowSpan > 0) {
			paintSideBorders(sheetModel, styleType, startCol, endRow, endCol, rowSpan - 1);
			endRow -= rowSpan;
		}

		// Header rows are painted as one block with span headerCols - 1, and the body starts right
		// after them.
		int headerCols = bodyBounds.getRowCount();
		paintBorderStyle(sheetModel, styleType, startCol, startRow, endCol, headerCols - 1);
		paintCellBorders(workbook, sheetModel, headerCols + startRow, endRow, startCol, endCol, styleType);

		if (!model.hasTotalRows() || rowSpan == 0) {
			CellStyle style = new CellStyle(workbook.getActiveSheet());
			style.hasTopBorder = true;
			style.topType = 0;
			style.topWidth = 0.25f;
			paintSegment(sheetModel, origin.getFirstRow() + cellBounds.getEndRow(), startCol, origin.getFirstRow() + cellBounds.getEndRow(), startCol + cellBounds.getEndColumn(), style);
		}
	}

	private void paintBorderStyle(SheetModel sheetModel, int styleType, int startCol, int startRow, int endCol, int span) {
		CellStyle style = new CellStyle(sheetModel);
		switch (styleType) {
			// Style 7 falls through and gets the same white-on-black header as 0 and 4.
			case 7:

			case 0:
			case 4:
				style.hasFontColor = true;
				style.fontColor = Color.WHITE;
				style.setFillColor(sheetModel.getWorkbook(), Color.BLACK);
				style.setBold(true);

				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol - 1, style);
				break;

			case 1:
				applyColors(sheetModel.getWorkbook(), IntKeys.b(0xff, 0xff, 0xcc), Color.BLACK, style);
				style.setBold(true);
				style.hasFontSize = true;
				style.fontSize = 14f;
				style.hasTopBorder = true;
				style.topType = 0;
				style.topWidth = 2.25f;
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				// One style object is changed between calls, so each segment takes the fields set
				// before its call. The left border is set only for the first column and is cleared
				// before the right border is added. The right border is then used by the
				// last-column call after the switch.
				style.hasLeftBorder = true;
				style.leftType = 0;
				style.leftColor = IntKeys.R;
				style.leftWidth = 0.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				style.hasLeftBorder = false;
				style.leftType = -1;
				style.leftColor = null;
				style.leftWidth = 0f;
				style.hasRightBorder = true;
				style.rightType = 0;
				style.rightColor = IntKeys.R;
				style.rightWidth = 0.25f;

				break;

			case 2:
			case 8:
			case 9:
				applyColors(sheetModel.getWorkbook(), Color.WHITE, Color.BLACK, style);
				style.setBold(true);
				style.hasFontSize = true;
				style.fontSize = 14f;

				if (styleType == 2) {
					style.hasTopBorder = true;
					style.topType = 0;
					style.topWidth = 2.25f;
				}

				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol - 1, style);
				break;

			case 3:
				applyColors(sheetModel.getWorkbook(), Color.WHITE, IntKeys.B, style);
				style.setBold(true);
				style.hasFontSize = true;
				style.fontSize = 14f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol - 1, style);
				break;

			case 5:
				style.hasFontColor = true;
				style.fontColor = IntKeys.D;
				style.hasFontSize = true;
				style.fontSize = 14f;
				style.setBold(true);
				style.hasBottomBorder = true;
				style.bottomType = 0;
				style.bottomWidth = 2.25f;
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);

				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasLeftBorder = true;
				style.leftType = 0;
				style.leftWidth = 2.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				style.hasLeftBorder = false;
				style.leftType = -1;
				style.leftWidth = 0f;
				break;

			case 6:
				applyColors(sheetModel.getWorkbook(), Color.WHITE, Color.BLACK, style);
				style.setBold(true);
				style.hasFontSize = true;
				style.fontSize = 14f;
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasLeftBorder = true;
				style.leftType = 0;
				style.leftWidth = 0.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				style.hasLeftBorder = false;
				style.leftType = -1;
				style.leftWidth = 0f;
				style.hasRightBorder = true;
				style.rightType = 0;
				style.rightWidth = 0.25f;
				break;

			// Returns early, so the default header gets no alignment, unlike the cases that break.
			default:
				style.hasTopBorder = true;
				style.hasBottomBorder = true;
				style.topType = 0;
				style.bottomType = 0;
				style.topWidth = 0.25f;
				style.bottomWidth = 0.25f;
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasLeftBorder = true;
				style.leftType = 0;
				style.leftWidth = 0.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				style.hasLeftBorder = false;
				style.leftType = -1;
				style.leftWidth = 0f;
				style.hasRightBorder = true;
				style.rightType = 0;
				style.rightWidth = 0.25f;

				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				return;
		}
		// Only cases that break reach here, and the last column gets whatever border state the
		// case left on the style.
		style.hasAlignment = true;
		style.horizontalAlign = 0x03;

		paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
	}

	private void paintSideBorders(SheetModel sheetModel, int styleType, int startCol, int startRow, int endCol,
	                              int span) {
		CellStyle style = new CellStyle(sheetModel);
		style.setBold(true);

		switch (styleType) {
			case 0:
				style.hasFontSize = true;
				style.fontSize = 14f;
				style.hasTopBorder = true;
				style.topType = 0;
				style.topWidth = 0.25f;

				// The last column is painted before any fill is set. The first column is painted
				// last, after the font and fill are switched to white on black.
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);

				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasFontColor = true;
				style.fontColor = Color.WHITE;
				style.setFillColor(sheetModel.getWorkbook(), Color.BLACK);
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				return;

			case 1:
				style.setFillColor(sheetModel.getWorkbook(), IntKeys.b(0xff, 0xff, 0xcc));
				style.hasFontSize = true;
				style.fontSize = 14f;
				style.hasTopBorder = true;
				style.topType = 0;
				style.topWidth = 2.25f;

				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol, style);
				style.hasRightBorder = true;
				style.rightType = 0;
				style.rightWidth = 0.25f;

				paintCell(sheetModel, startRow, endCol, style);
				style.hasLeftBorder = true;
				style.leftType = 0;
				style.leftWidth = 0.25f;
				style.hasRightBorder = false;
				style.rightType = -1;
				style.rightWidth = 0f;
				paintCell(sheetModel, startRow, startCol, style);
				break;

			case 2:
				applyColors(sheetModel.getWorkbook(), Color.WHITE, IntKeys.R, style);
				style.hasFontSize = true;
				style.fontSize = 14f;

				style.hasAlignment = true;
				style.horizontalAlign = 1;


				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol, style);
				break;

			case 3:
				applyColors(sheetModel.getWorkbook(), Color.WHITE, IntKeys.B, style);
				style.hasFontSize = true;
				style.fontSize = 14f;
				// The last column is painted before alignment 1 is set, so only the other columns
				// are aligned.
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				style.hasAlignment = true;
				style.horizontalAlign = 1;


				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol - 1, style);
				break;

			case 8:
			case 9:
			case 4:
				style.hasFontColor = true;
				style.fontColor = Color.WHITE;
				style.setFillColor(sheetModel.getWorkbook(), Color.BLACK);
				if(styleType == 8 || styleType ==9 ){
					style.hasFontSize = true;
					style.fontSize = 14f;
				}
				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol, style);
				break;

			case 5:
				style.hasFontColor = true;
				style.fontColor = IntKeys.E;
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);

				style.hasFontSize = true;
				style.fontSize = 14f;
				style.hasTopBorder = true;
				style.hasBottomBorder = true;
				style.topType = 0;
				style.bottomType = 0;
				style.topWidth = 2.25f;
				style.bottomWidth = 2.25f;

				style.bottomColor = style.topColor = Color.GRAY;

				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasRightBorder = true;
				style.rightType = 0;
				style.rightWidth = 2.25f;

				style.rightColor = Color.GRAY;
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				style.hasRightBorder = false;
				style.rightType = -1;
				style.rightWidth = 0f;

				style.rightColor = null;
				style.hasLeftBorder = true;
				style.leftType = 0;
				style.leftWidth = 2.25f;
				style.leftColor = Color.GRAY;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				break;

			case 6:
				style.hasFontSize = true;
				style.fontSize = 16f;
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);
				style.hasTopBorder = true;
				style.hasBottomBorder = true;
				style.topType = 0;
				style.bottomType = 0;
				style.topWidth = 2.25f;
				style.bottomWidth = 2.25f;
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasRightBorder = true;
				style.rightType = 0;
				style.rightWidth = 0.25f;
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				style.hasRightBorder = false;
				style.rightType = -1;
				style.rightWidth = 0f;
				style.hasLeftBorder = true;
				style.leftType = 0;
				style.leftWidth = 0.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				break;

			case 7:
				style.hasTopBorder = true;
				style.hasBottomBorder = true;
				style.bottomType = 1;
				style.topType = 0;
				style.topWidth = 0.25f;
				style.bottomWidth = 0.25f;
				// Both edge columns are painted before the white fill is added, so only the inner
				// columns get it.
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				break;

			default:
				style.hasTopBorder = true;
				style.hasBottomBorder = true;
				style.topType = 0;
				style.bottomType = 0;
				style.topWidth = 0.25f;
				style.bottomWidth = 0.25f;
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasLeftBorder = true;
				style.leftType = 0;
				style.leftWidth = 0.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				style.hasRightBorder = true;
				style.rightType = 0;
				style.rightWidth = 0.25f;
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				break;
		}
	}


	private void paintCellBorders(Workbook workbook, SheetModel sheetModel, int startRow, int endRow, int startCol,
	                              int endCol, int styleType) {

		Vector entries = new Vector(java.util.Arrays.asList(model.getFields()));
		// 1 marks item lists, 2 marks hidden fields (or every column for style -1)
		byte[] arrayCode = new byte[entries.size()];
		PivotEntry entry = null;

		for (int i = entries.size(); --i >= 0; ) {
			if (styleType == -1) {
				arrayCode[i] = 2;
			} else {
				entry = (PivotEntry) entries.elementAt(i);
				if (entry instanceof PivotField && ((PivotField) entry).isHidden()) {
					arrayCode[i] = 2;
				} else if (entry instanceof ItemList) {
					arrayCode[i] = 1;
				}
			}
		}

		CellStyle edgeStyle = new CellStyle(workbook.getActiveSheet());
		CellStyle rightStyle = new CellStyle(workbook.getActiveSheet());
		if (styleType == 1 || styleType == 6) {
			edgeStyle.setFillColor(workbook, Color.WHITE);
			rightStyle.hasRightBorder = true;
			edgeStyle.hasLeftBorder = true;
			rightStyle.rightType = 0;
			edgeStyle.leftType = 0;
			rightStyle.rightWidth = 0.25f;
			edgeStyle.leftWidth = 0.25f;
			rightStyle.setFillColor(workbook, Color.WHITE);

		} else if (styleType == 5 || styleType == 9) {
			edgeStyle.setFillColor(workbook, Color.WHITE);
			rightStyle.hasRightBorder = true;
			edgeStyle.hasLeftBorder = true;
			edgeStyle.leftType = 0;
			edgeStyle.leftWidth = 2.25f;

			rightStyle.setFillColor(workbook, Color.WHITE);
			rightStyle.rightType = 1;
			rightStyle.rightWidth = 0.25f;

			if (styleType == 9) {
				edgeStyle.leftWidth = 0.25f;
				edgeStyle.leftColor = rightStyle.rightColor = IntKeys.I;
			}
			if (styleType == 5) {
				rightStyle.rightColor = IntKeys.E;
			}
		} else if (styleType == 7) {
			edgeStyle.setFillColor(workbook, Color.WHITE);
			Color lineColor = sheetModel.getGridColor();
			if (lineColor == null) {
				lineColor = Color.LIGHT_GRAY;
			}
			rightStyle.setFillColor(workbook, Color.WHITE);
			rightStyle.hasRightBorder = true;
			edgeStyle.hasLeftBorder = true;

			rightStyle.rightType = 0;
			edgeStyle.leftType = 0;
			rightStyle.rightWidth = 0.25f;
			edgeStyle.leftWidth = 0.25f;
			rightStyle.rightColor = lineColor;
			edgeStyle.leftColor = lineColor;
		} else if (styleType == 8) {
			rightStyle.hasRightBorder = true;
			edgeStyle.hasTopBorder = true;
			rightStyle.rightType = 0;
			edgeStyle.topType = 0;
			rightStyle.rightWidth = 0.25f;
			edgeStyle.topWidth = 0.25f;
			edgeStyle.topColor = Color.WHITE;
			Color lineColor = sheetModel.getGridColor();
			if (lineColor == null) {
				lineColor = Color.LIGHT_GRAY;
			}
			rightStyle.rightColor = lineColor;
		} else if (styleType == -1) {
			edgeStyle.setFillColor(workbook, Color.WHITE);
			rightStyle.hasLeftBorder = true;
			edgeStyle.hasLeftBorder = true;
			rightStyle.hasRightBorder = true;
			edgeStyle.leftType = 0;
			rightStyle.leftType = 0;
			rightStyle.rightType = 0;
			edgeStyle.leftWidth = 0.25f;
			rightStyle.leftWidth = 0.25f;
			rightStyle.rightWidth = 0.25f;
		} else {
			rightStyle.hasTopBorder = true;
			edgeStyle.hasTopBorder = true;
			rightStyle.topType = 0;
			edgeStyle.topType = 0;
			rightStyle.topWidth = 0.25f;
			edgeStyle.topWidth = 0.25f;
			edgeStyle.topColor = rightStyle.topColor = Color.WHITE;
		}

		paintSegment(sheetModel, startRow, startCol, endRow, startCol, edgeStyle);
		// With style 9 the right column is drawn per row from the last row of the column cell
		// grid. A row with a cell gets rightStyle, a row without one gets a white top border. Row
		// j is startRow + j.
		if (styleType == 9) {
			PivotCell[][] temp = columnItems.getCellGrid();
			if (temp != null) {
				PivotCell[] temp2 = temp[temp.length - 1];
				CellStyle temp3 = new CellStyle(workbook.getActiveSheet());
				temp3.hasTopBorder = true;
				temp3.topType = 0;
				temp3.topWidth = 0.25f;
				temp3.topColor = Color.WHITE;
				for (int j = temp2.length; --j >= 0; ) {
					if (temp2[j] != null) {
						paintCell(sheetModel, startRow + j, endCol, rightStyle);
					} else {
						paintCell(sheetModel, startRow + j, endCol, temp3);
					}
				}
			}
		} else {
			paintSegment(sheetModel, startRow, endCol, endRow, endCol, rightStyle);
		}
		// edgeStyle is reset and reused for the fill of the whole area or for the white style of
		// unmarked empty cells.
		edgeStyle.reset();
		// Without a column cell grid, one style covers the whole cell range and the per-row pass
		// below is skipped.
		if (columnItems.getCellGrid() == null) {
			if (styleType == 0) {
				edgeStyle.hasLeftBorder = true;
				edgeStyle.hasTopBorder = true;
				edgeStyle.leftType = 0;
				edgeStyle.topType = 0;
				edgeStyle.leftWidth = 0.25f;
				edgeStyle.topWidth = 0.25f;
				edgeStyle.leftColor = Color.WHITE;
			} else if (styleType == 1) {
				edgeStyle.hasLeftBorder = true;
				edgeStyle.hasTopBorder = true;
				edgeStyle.leftType = 0;
				edgeStyle.topType = 0;
				edgeStyle.topWidth = 2f;
				edgeStyle.leftWidth = 0.25f;
				edgeStyle.leftColor = Color.WHITE;
				edgeStyle.setFillColor(workbook, IntKeys.X);
			} else if (styleType == 2) {
				edgeStyle.setFillColor(workbook, IntKeys.R);
			} else if (styleType == 3) {
				edgeStyle.setFillColor(workbook, IntKeys.B);
			} else if (styleType == 4 || styleType == 8 || styleType == 9) {
				edgeStyle.setFillColor(workbook, Color.BLACK);
			} else if (styleType == 5) {
				edgeStyle.hasLeftBorder = true;
				edgeStyle.hasBottomBorder = true;
				edgeStyle.leftType = 0;
				edgeStyle.bottomType = 0;
				edgeStyle.bottomWidth = 2f;
				edgeStyle.leftWidth = 0.25f;
				edgeStyle.bottomColor = Color.GRAY;
				edgeStyle.leftColor = Color.WHITE;
			} else if (styleType == 6) {
				edgeStyle.hasLeftBorder = true;
				edgeStyle.hasTopBorder = true;
				edgeStyle.leftType = 0;
				edgeStyle.topType = 0;
				edgeStyle.topWidth = 2f;
				edgeStyle.leftWidth = 0.25f;
				edgeStyle.leftColor = Color.WHITE;
			} else if (styleType == 7) {
				edgeStyle.hasLeftBorder = true;
				edgeStyle.hasTopBorder = true;
				edgeStyle.leftType = 0;
				edgeStyle.topType = 0;
				edgeStyle.leftWidth = 0.25f;
				edgeStyle.topWidth = 0.25f;
				edgeStyle.leftColor = Color.WHITE;
			}
			int m = workbook.getStyleTable().addStyle(edgeStyle);
			setRangeStyle(sheetModel, this.origin.getStartRow() + cellBounds.getStartRow(), this.origin.getStartColumn() + cellBounds.getStartColumn(), this.origin.getStartRow() - 1 + cellBounds.getEndRow(), this.origin.getStartColumn() + cellBounds.getEndColumn(), m);
			return;
		}
		edgeStyle.setFillColor(workbook, Color.WHITE);
		int oddStyleId = workbook.getStyleTable().addStyle(edgeStyle);
		int rightStyleId = workbook.getStyleTable().addStyle(rightStyle);

		int currentCol;
		CellData leftData;
		int rightCol = dimensions.getEndColumn() + startCol;
		// Slots up to 10 are read below, so the pool needs at least 11 entries. Null slots are
		// allowed and mean nothing is painted there.
		CellStyle[] stylePool = createStyles(workbook, styleType);
		boolean paintFill = (styleType == 7 || styleType == 6 || styleType == 4 || styleType == 3 || styleType == 1);
		int row = startRow;

		int prevCol = 0;
		int totalCol = 0;
		int totalData = 0;
		CellStyle cellStyle = null;
		int[] temp2 = null;

		for (; row <= endRow; row++) {
			currentCol = findFirstContent(sheetModel, row, startCol, rightCol, arrayCode, stylePool, oddStyleId, styleType);
			// A row with no value in the scanned columns, or with a result beyond 0x3fff, gets
			// only the vertical edges. The state images are built once on the first such row and
			// reused for later rows.
			if (currentCol < 0 || currentCol > 0x3fff) {
				if (temp2 == null) {
					temp2 = makeStateImages(workbook, sheetModel, styleType, false);
				}
				drawVerticalEdge(sheetModel, row, startCol, endCol, dimensions.getColumnCount(), styleType, false, null, temp2);
				continue;
			}
			// 4: content starts in the last column; 0, 1, 2: first, odd or even offset
			int lastPos = 0;
			if (currentCol == rightCol) {
				lastPos = 4;
				if ((styleType == 5 || styleType == 9) && rightStyle != null) {
					sheetModel.setCellStyle(row, endCol, rightStyleId, 1024);
				}
			} else if (currentCol == startCol) {
				lastPos = 0;
			} else if ((currentCol - startCol) % 2 == 1) {
				lastPos = 1;
			} else if ((currentCol - startCol) % 2 == 0) {
				lastPos = 2;
				if (styleType == 8 && rightStyle != null) {
					sheetModel.setCellStyle(row, endCol, rightStyleId, 1024);
				}
			}
			int k;
			// Content in the last column always uses slot 9 for cells and slot 10 for the tail.
			if (lastPos == 4) {
				k = 9;

			} else if (styleType == -1) {
				cellStyle = stylePool[lastPos];
				k = lastPos;
			} else {
				k = lastPos + 3;
				cellStyle = stylePool[lastPos + 6];
			}

			prevCol = 0;
			totalData = 0;
			totalCol = currentCol;
			while (true) {
				// Each continue moves totalCol one cell right. Every other path reaches the single
				// break below, so the loop ends at the first empty cell or past rightCol.
				if (totalCol <= rightCol) {
					leftData = sheetModel.getCell(row, totalCol);
					if (leftData == null || leftData.getValue() == null) {
						// The first empty cell ends the row. The rest up to rightCol gets
						// cellStyle, or stays untouched if that is null.
						if (cellStyle == null) {
							totalCol = rightCol + 1;
						} else {
							paintSegment(sheetModel, row, totalCol, row, rightCol, cellStyle);
							totalCol = rightCol + 1;
						}
					} else if (lastPos == 4 || !paintFill) {
						paintCell(sheetModel, row, totalCol, stylePool[k]);
						totalCol++;
						continue;
					} else {
						// Once prevCol is set, every later cell first takes cellStyle.
						if (prevCol != 0) {
							paintCell(sheetModel, row, totalCol, cellStyle);
						}
						CellData rightData = sheetModel.getCell(row, endCol);
						// While the endCol cell holds a value, the row keeps cellStyle cell by
						// cell. Otherwise this cell gets the pool style, and the rest up to endCol
						// - 1 takes the shared white style.
						if (rightData != null && rightData.getValue() != null) {
							prevCol = 1;
							paintCell(sheetModel, row, totalCol, cellStyle);
							totalCol++;
							continue;
						}
						paintCell(sheetModel, row, totalCol, stylePool[k]);
						totalCol = rightCol + 1;
						totalData = 1;
					}
				}
				if (totalData != 0) {
					setRangeStyle(sheetModel, row, totalCol, row, endCol - 1, oddStyleId);
				} else {
					// A null tail style leaves the rest of the row as it is.
					CellStyle temp3 = stylePool[(lastPos == 4) ? 10 : lastPos];
					if (temp3 == null) {
						break;
					}
					paintSegment(sheetModel, row, totalCol, row, endCol, temp3);
				}
				break;
			}
		}
	}

	// Styles the marked columns of one row and returns the first column with content, or -1.
	private int findFirstContent(SheetModel sheetModel, int row, int startCol, int rightCol, byte[] arrayCode,
	                             CellStyle[] stylePool, int oddStyleId, int styleType) {
		CellData data;
		int firstContent = -1;
		int col;
		CellStyle cellStyle = null;
		// Only columns from startCol to rightCol are scanned, and at most the first value found is
		// returned.
		for (col = startCol; col <= rightCol; col++) {
			data = sheetModel.getCell(row, col);
			// Columns not marked 1 or 2 only record where content starts. Their empty cells,
			// except in the first column, get the shared white style.
			if (arrayCode[col - startCol] != 1 && arrayCode[col - startCol] != 2) {
				if (data == null) {
					if (col != startCol) {
						sheetModel.setCellStyle(row, col, oddStyleId, 1024);
					}
				} else if (firstContent == -1) {
					if (data.getValue() != null) {
						firstContent = col;
					}
				}
			} else {
				// Marked columns are striped by offset from startCol: slot 3 for the first column,
				// 4 for odd offsets, 5 for even ones. rightCol itself is not painted here.
				cellStyle = null;
				if (col == startCol) {
					cellStyle = stylePool[3];
				} else if ((col - startCol) % 2 == 1) {
					cellStyle = stylePool[4];
				} else if ((col - startCol) % 2 == 0) {
					cellStyle = stylePool[5];
				}
				if (col != rightCol && cellStyle != null) {
					paintCell(sheetModel, row, col, cellStyle);
				}
				if (data != null && data.getValue() != null) {
					if (firstContent < 0) {
						if (data.getValue() != null) {
							firstContent = col;
						}
					}
					// With style -1 every column is marked, so the scan stops at the first value.
					// The caller then styles from that column to rightCol.
					if (styleType == -1) {
						break;
					}
				}
			}
		}
		return firstContent;
	}


    /**
     * Builds the eleven cell styles of the given preset; several slots may share one instance.
     */
    private CellStyle[] createStyles(Workbook book, int styleIndex) {
        // The array always has eleven slots, filled by index. Several slots may hold one and the
        // same instance, so a change made through one slot shows in every slot that shares it.
        // Slot 7 in presets 0 and 2, and slot 8 in preset 5, are never assigned and stay null, so
        // readers of the array must allow for null entries.
        CellStyle[] styles = new CellStyle[11];
        // This first instance is the starting style of every branch, default included. Each branch
        // first mutates it and then moves on to clones or fresh instances built on the same style
        // table.
        CellStyle temp = new CellStyle(book.getStyleTable());
        // Any styleIndex outside 0 to 9, negative values included, falls to the default branch,
        // which assigns all eleven slots.
        switch (styleIndex) {
            case 0:
                temp.setBold(true);
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.rightType = 0;
                temp.bottomWidth = 0.25f;
                temp.rightWidth = 0.25f;
                temp.bottomColor = Color.WHITE;
                temp.hasFontSize = true;
                temp.fontSize = 14;

                styles[0] = temp;

                // Cloned rather than reused so the edits below leave styles[0] as it was. The copy
                // keeps bold, size 14 and the right border, so only the bottom border has to be
                // switched off by hand.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = false;
                temp.bottomType = -1;
                temp.bottomWidth = 0f;
                temp.bottomColor = null;
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;

                styles[3] = temp;

                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.WHITE);
                styles[6] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFontSize = true;
                temp.fontSize = 14;
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.rightType = 0;
                temp.bottomWidth = 0.25f;
                temp.rightWidth = 0.25f;
                // The chained assignment makes both borders white. In styles[0] only the bottom
                // border color is set, and the right one keeps whatever the new instance had.
                temp.rightColor = temp.bottomColor = Color.WHITE;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.WHITE);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[4] = temp;

                temp = (CellStyle) temp.clone();
                // resetFont runs before setBold and setFontColor, so those two are applied after
                // the reset and not cleared by it.
                temp.resetFont();
                temp.setBold(true);
                temp.setFontColor(book, Color.LIGHT_GRAY);
                styles[2] = temp;

                // Italic replaces bold here, and the rest comes from styles[2] through the clone.
                // Slots 8 and 5 share this one instance.
                temp = (CellStyle) temp.clone();
                temp.setItalic(true);
                temp.setBold(false);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[9] = temp;

                temp = (CellStyle) temp.clone();
                // styles[10] starts as a copy of styles[9], so the font color copied from it is
                // set again here before the borders are added.
                temp.setFontColor(book, null);
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.rightType = 0;
                temp.bottomWidth = 0.25f;
                temp.rightWidth = 0.25f;
                temp.rightColor = temp.bottomColor = Color.WHITE;
                styles[10] = temp;
                break;
            case 1:
                temp.setBold(true);
                temp.setFontColor(book, IntKeys.rgb(255, 255, 204));
                temp.hasFontSize = true;
                temp.fontSize = 14;
                styles[0] = temp;

                // Keeps bold, size 14 and the font color of styles[0]. Slots 6 and 3 share the
                // copy.
                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[6] = temp;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                styles[1] = temp;

                // Slots 7, 5 and 4 all point to this one instance.
                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.WHITE);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[7] = temp;
                styles[5] = temp;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasRightBorder = true;
                temp.rightType = 0;
                temp.rightWidth = 0.25f;
                styles[2] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[9] = temp;
                break;
            case 2:
                // In this preset the first instance goes to slot 1, not slot 0. Slot 0 is filled
                // later from a clone of styles[6].
                temp.setBold(true);
                temp.hasRightBorder = true;
                temp.hasBottomBorder = true;
                temp.rightType = 0;
                temp.bottomType = 0;
                temp.rightWidth = 0.25f;
                temp.bottomWidth = 0.25f;
                temp.bottomColor = temp.rightColor = Color.WHITE;
                styles[1] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, Color.WHITE);
                styles[4] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasRightBorder = true;
                temp.rightType = 0;
                temp.rightWidth = 0.25f;
                styles[6] = temp;

                // The clone keeps bold, the white font and the right border of styles[6]. Then the
                // font color is replaced and a white fill is added. Slots 3 and 0 share the
                // result.
                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, IntKeys.ACCENT);
                temp.hasFill = true;
                temp.setFillColor(book, Color.WHITE);

                styles[3] = temp;
                styles[0] = temp;

                // Cloned from styles[1], not from the last temp, so it takes the bold and both
                // white borders of styles[1]. Only the right border color is cleared;
                // hasRightBorder stays true.
                temp = (CellStyle) styles[1].clone();
                temp.rightColor = null;
                styles[8] = temp;
                styles[2] = temp;

                // This copies the instance shared by slots 2 and 8; only the font color differs
                // for slot 5.
                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, IntKeys.TEXT_DARK);
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[9] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasRightBorder = true;
                temp.hasBottomBorder = true;
                temp.rightType = 0;
                temp.bottomType = 0;
                temp.rightWidth = 0.25f;
                temp.bottomWidth = 0.25f;
                temp.bottomColor = temp.rightColor = Color.WHITE;
                styles[10] = temp;
                break;
            case 3:
                temp.setBold(true);
                temp.hasFontSize = true;
                temp.fontSize = 14;
                temp.setFontColor(book, IntKeys.TITLE_TEXT);

                styles[0] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;

                styles[6] = temp;

                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.rightType = 0;
                // The right border is 2.25 wide against 0.25 for the bottom. The clone at
                // styles[4] keeps this width and changes only the color.
                temp.rightWidth = 2.25f;
                temp.bottomWidth = 0.25f;
                temp.bottomColor = Color.WHITE;
                temp.rightColor = IntKeys.DARK_ACCENT;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.WHITE);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                temp.rightColor = IntKeys.HEADER_ACCENT;
                styles[4] = temp;

                // Taken from styles[4], so it keeps the white font and the alignment. Only the
                // right border color goes back to the one used in styles[1].
                temp = (CellStyle) temp.clone();
                temp.rightColor = IntKeys.DARK_ACCENT;
                styles[7] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.setFillColor(book, IntKeys.DARK_ACCENT);
                styles[5] = temp;

                // The clone keeps bold and the DARK_ACCENT fill of styles[5] and adds left, right
                // and bottom borders. The right one is 2.25 wide, nine times the 0.25 of the other
                // two.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.hasLeftBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.leftType = 0;
                temp.rightType = 0;
                temp.rightWidth = 2.25f;
                temp.rightColor = IntKeys.DARK_ACCENT;
                temp.bottomWidth = 0.25f;
                temp.leftWidth = 0.25f;
                temp.leftColor = IntKeys.DARK_ACCENT;
                temp.bottomColor = Color.WHITE;
                styles[2] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.setFillColor(book, IntKeys.HEADER_ACCENT);
                temp.hasRightBorder = true;
                temp.hasBottomBorder = true;
                temp.rightType = 0;
                temp.bottomType = 0;
                temp.rightWidth = 0.25f;
                temp.bottomWidth = 0.25f;
                temp.bottomColor = temp.rightColor = Color.WHITE;
                styles[9] = temp;

                // In this preset slots 9 and 10 are the same object, so a change to one changes
                // the other.
                styles[10] = temp;
                break;
            case 4:
                temp.setFontColor(book, IntKeys.TEXT_DARK);
                temp.setBold(true);
                styles[0] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[6] = temp;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasLeftBorder = true;
                temp.leftType = 0;
                temp.leftWidth = 0.25f;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.WHITE);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[7] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, Color.WHITE);
                temp.hasRightBorder = true;
                temp.rightType = 0;
                temp.rightWidth = 0.25f;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.setFillColor(book, Color.GRAY);
                styles[5] = temp;

                // Built on styles[5], so it keeps bold and the gray fill. The left border uses
                // style 1 in gray, while right and bottom use style 0 in white.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.hasLeftBorder = true;
                temp.leftType = 1;
                temp.bottomType = 0;
                temp.rightType = 0;
                temp.bottomWidth = 0.25f;
                temp.rightWidth = 0.25f;
                temp.leftWidth = 0.25f;
                temp.rightColor = temp.bottomColor = Color.WHITE;
                temp.leftColor = Color.GRAY;
                styles[2] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.setFillColor(book, IntKeys.ACCENT);
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.rightType = 0;
                temp.bottomWidth = 0.25f;
                temp.rightWidth = 0.25f;
                temp.rightColor = temp.bottomColor = Color.WHITE;
                styles[10] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[9] = temp;
                break;
            case 5:
                temp.setFontColor(book, IntKeys.BAND_ACCENT);
                temp.hasFill = true;
                temp.setFillColor(book, Color.WHITE);
                temp.setBold(true);
                styles[0] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[6] = temp;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, Color.GRAY);
                temp.hasFill = true;
                temp.setFillColor(book, Color.WHITE);
                styles[1] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, Color.WHITE);
                temp.hasRightBorder = true;
                temp.rightType = 0;
                temp.rightWidth = 0.25f;
                temp.rightColor = IntKeys.BORDER_ACCENT;
                styles[7] = temp;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.setFillColor(book, IntKeys.BAND_ACCENT);
                styles[2] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasRightBorder = true;
                temp.rightType = 0;
                temp.rightWidth = 2.25f;
                temp.rightColor = IntKeys.DARK_ACCENT;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.setFillColor(book, IntKeys.BAND_ACCENT);
                temp.setFontColor(book, Color.WHITE);
                temp.hasBottomBorder = true;
                temp.bottomType = 1;
                temp.bottomWidth = 0.25f;
                temp.bottomColor = IntKeys.BAND_ACCENT;
                styles[9] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.setFillColor(book, IntKeys.BAND_ACCENT);
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;
                break;
            case 6:
                temp.setFontColor(book, Color.BLACK);
                temp.hasFill = true;
                temp.setFillColor(book, Color.WHITE);
                temp.setBold(true);
                temp.hasFontSize = true;
                temp.fontSize = 16;
                styles[6] = temp;
                styles[3] = temp;
                styles[0] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, IntKeys.TEXT_DARK);
                styles[7] = temp;
                styles[1] = temp;

                // The copy keeps the TEXT_DARK font of the instance shared by slots 1 and 7. It
                // adds right and bottom borders for slot 4 alone.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.rightType = 0;
                temp.bottomWidth = 0.25f;
                temp.rightWidth = 0.25f;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasLeftBorder = true;
                temp.leftType = 0;
                temp.leftWidth = 1f;
                styles[8] = temp;
                styles[2] = temp;

                // Starts from the instance shared by slots 2 and 8, keeping bold and the 1-wide
                // left border, then adds bottom and right borders for slot 5.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.rightType = 0;
                temp.bottomWidth = 0.25f;
                temp.rightWidth = 0.25f;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.setFillColor(book, IntKeys.ACCENT);
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;

                // Keeps the ACCENT fill and white font of styles[10]; only a style 1 bottom border
                // is added.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.bottomType = 1;
                temp.bottomWidth = 0.25f;
                styles[9] = temp;
                break;
            case 7:
                temp.setFontColor(book, IntKeys.HEADER_ACCENT);
                temp.hasFill = true;
                temp.setFillColor(book, Color.WHITE);
                temp.setBold(true);
                styles[0] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[6] = temp;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasBottomBorder = true;
                temp.hasLeftBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.leftType = 0;
                temp.rightType = 0;
                temp.bottomWidth = 0.25f;
                temp.leftWidth = 0.25f;
                temp.rightWidth = 0.25f;
                temp.bottomColor = Color.WHITE;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                temp.setFontColor(book, Color.WHITE);
                styles[7] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, Color.WHITE);
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.setFillColor(book, Color.GRAY);
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.hasLeftBorder = true;
                temp.rightType = 1;
                temp.leftType = 1;
                temp.bottomType = 0;
                temp.bottomWidth = 0.25f;
                temp.rightWidth = 0.25f;
                temp.leftWidth = 0.25f;
                temp.bottomColor = Color.WHITE;
                styles[2] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.setFillColor(book, Color.GRAY);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.setFillColor(book, Color.GRAY);
                temp.hasBottomBorder = true;
                temp.hasLeftBorder = true;
                temp.bottomType = 0;
                temp.leftType = 0;
                temp.bottomWidth = 0.25f;
                temp.leftWidth = 0.25f;
                temp.leftColor = temp.bottomColor = Color.WHITE;
                styles[10] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[9] = temp;
                break;
            case 8:
                temp.setFontColor(book, Color.GRAY);
                temp.hasFill = true;
                temp.setFillColor(book, Color.WHITE);
                temp.setBold(true);
                temp.hasFontSize = true;
                temp.fontSize = 16;
                styles[6] = temp;
                styles[3] = temp;
                styles[0] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, IntKeys.TEXT_DARK);
                styles[7] = temp;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.bottomType = 0;
                temp.bottomWidth = 2.25f;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasLeftBorder = true;
                temp.hasRightBorder = true;
                temp.leftType = 0;
                temp.rightType = 0;
                temp.leftWidth = 0.25f;
                temp.rightWidth = 0.25f;
                styles[8] = temp;
                styles[2] = temp;

                // Copies the instance shared by slots 2 and 8, so slot 5 keeps the left and right
                // borders. It gains a black font, a white fill and a 2.25 bottom border.
                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.BLACK);
                temp.hasFill = true;
                temp.setFillColor(book, Color.WHITE);
                temp.hasBottomBorder = true;
                temp.bottomType = 0;
                temp.bottomWidth = 2.25f;
                temp.bottomColor = IntKeys.SEPARATOR_COLOR;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;

                // Keeps the white font of styles[10] and adds italic.
                temp = (CellStyle) temp.clone();
                temp.setItalic(true);
                styles[9] = temp;
                break;
            case 9:
                temp.setBold(true);
                temp.hasFontSize = true;
                temp.fontSize = 20;
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.rightType = 0;
                temp.bottomWidth = 0.25f;
                temp.rightWidth = 0.25f;
                temp.rightColor = temp.bottomColor = Color.WHITE;
                styles[0] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[6] = temp;

                // The bottom border is already on from styles[0], carried through the clone of
                // styles[6]. The lines below repeat its style and width and change only its color.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.bottomType = 0;
                temp.bottomWidth = 0.25f;
                temp.bottomColor = IntKeys.THEME_ACCENT;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, IntKeys.THEME_ACCENT);
                temp.hasFill = true;
                temp.setFillColor(book, Color.WHITE);
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasRightBorder = true;
                temp.rightType = 1;
                temp.rightWidth = 0.25f;
                temp.rightColor = IntKeys.THEME_ACCENT;
                styles[7] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomType = 0;
                temp.rightType = 0;
                temp.rightWidth = 2.25f;
                temp.bottomWidth = 0.25f;
                temp.bottomColor = Color.WHITE;
                styles[2] = temp;

                // Slots 8 and 5 share this copy of styles[2], which keeps the 2.25 right border
                // and the white bottom border.
                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.setFillColor(book, IntKeys.THEME_ACCENT);
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[9] = temp;
                break;
            default:
                temp.hasRightBorder = true;
                temp.hasLeftBorder = true;
                temp.rightType = 0;
                temp.leftType = 0;
                temp.rightWidth = 0.25f;
                temp.leftWidth = 0.25f;
                temp.setFontColor(book, Color.WHITE);
                styles[2] = temp;
                styles[1] = temp;
                styles[0] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasBottomBorder = true;
                temp.bottomType = 0;
                temp.bottomWidth = 0.25f;
                temp.setFontColor(book, Color.WHITE);
                styles[5] = temp;
                styles[4] = temp;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[8] = temp;
                styles[7] = temp;
                styles[6] = temp;

                // In the default preset only slot 9 has a top border, and it is the only slot
                // there with no font color set.
                temp = new CellStyle(book.getStyleTable());
                temp.hasTopBorder = true;
                temp.hasBottomBorder = true;
                temp.topType = 0;
                temp.bottomType = 0;
                temp.topWidth = 0.25f;
                temp.bottomWidth = 0.25f;
                styles[9] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;
                break;
        }
        return styles;
    }

    /**
     * Sets the fill and the font color of the style; a null color leaves that setting unchanged.
     */
    private void applyColors(Workbook book, Color background, Color fgcolor, CellStyle target) {
        // Only a non-null color turns the fill on, and nothing here clears an existing fill or
        // font color. Passing null for both colors leaves target unchanged.
        if (background != null) {
            target.hasFill = true;
            target.setFillColor(book, background);
        }
        if (fgcolor != null) {
            target.setFontColor(book, fgcolor);
        }
    }


	private PivotLayout layout;


	/**
	 * 根据指定的左顶点坐标，调整范围大小
	 * 
	 * @param flag
	 *            分区类型
	 * @param index
	 *            字段索引
	 * @param leftTopPoint
	 *            左顶点坐标，高4字节与低4字节各存一个坐标；为-1时使用当前范围
	 * @return 调整后的范围，高4字节与低4字节各存一个坐标
	 */
	public long adjustRange(int flag, int index, long leftTopPoint) {
		int ss = range[0], ee = range[1];
		int sr, sc, er, ec;
		if (leftTopPoint == -1) {
			sr = range[0];
			sc = range[1];
		} else {
			// The point is packed with the row in the high 32 bits and the column in the low 32.
			// The mask keeps a negative column from filling the high word, so row 3, column 5
			// packs to 12884901893.
			sr = (int) (leftTopPoint >>> 32);
			sc = (int) (leftTopPoint & 0xffffFFFFL);
		}
		if (index == -1) {
			// An index of -1 returns the start point unchanged, without consulting the cell flags.
			return ((long) sr << 32) | (sc & 0xffffFFFFL);
		}
		if (sc >= 0) {
			er = sr + partitionColumn(cellFlags, flag, sr, sc, index) - 1;
		} else {
			er = sc;
		}
		int[] i = findRange(cellFlags, sr, er, index, flag);
		if (i == null) {
			ec = er + 1;
		} else {
			ec = i[0];
			er = i[1];
		}
		range[0] = ss;
		range[1] = ee;
		// The result packs the end column in the high word and the end row in the low word.
		return ((long) ec << 32) | (er & 0xffffFFFFL);
	}

	/**
	 * 获取指定索引处里的值
	 * 
	 * @param index
	 *            位置索引，高4字节与低4字节各为一个坐标
	 * @return
	 */
	public Object getValueAt(long index) {
		int f = ((PivotField) model.getRowCells().get(activeIndex)).getCacheIndex();
		return collectValues(index, f);
	}

	/**
	 * 获取指定索引处里的值
	 * 
	 * @param index
	 *            位置索引，高4字节与低4字节各为一个坐标
	 * @param f
	 *            指定字段索引
	 * @return
	 */
	public Object collectValues(long index, int f) {
		// allViews is static, so it is shared by every instance and cleared on each call. Results
		// from an earlier call do not survive the next one.
		allViews.removeAllElements();
		int r = (int) (index >>> 32);
		int c = (int) (index & 0xffffFFFFL);
		return evaluateRange(cellFlags, r, c, f, 0, true, allViews);
	}

	/**
	 * 搜索指定字段名及子项名
	 * 
	 * @param field
	 *            指定的字段索引，或以字段名查找
	 * @param fieldname
	 *            指定字段名，如果为null，则根据指定源索引查找
	 * @param itemname
	 *            指定子项名称
	 * @return
	 */
	public long findCellByName(int field, String fieldname, String itemname) {
		int cid = -1;
		if (fieldname != null && fieldname.length() > 0) {
			PivotField[] fields = model.getCellArray();
			for (int k = fields.length; --k >= 0;) {
				// 判断字段名
				if (fieldname.equals(fields[k].getDisplayName())) {
					cid = fields[k].getCacheIndex();
					break;
				}
			}
			// If the field name is unknown, the call fails when an item name was also given.
			// Otherwise the field name itself is searched as an item name.
			if (cid == -1) {
				if (itemname != null)
					return -1L;// 字段名不存在，返回无效
				itemname = fieldname;
			}
		}
		if (itemname != null && itemname.length() > 0) {
			if (itemname.charAt(0) == '\'' && itemname.charAt(itemname.length() - 1) == '\'')
				itemname = itemname.substring(1, itemname.length() - 1);
			int fid = cid == -1 ? field : cid;
			PivotField pf = model.getCellById(fid);
			if (pf != null) {// 先在确定的字段中查找
				app.pivot.field.PivotItem[] items = pf.getItems();
				for (int j = items.length; --j >= 0;) {
					Object s = model.getGridValue(fid, items[j].getIndex());
					if (itemname.equals(s)) {
						return ((long) fid << 32) | (items[j].getIndex());
					}
				}
			}
			// 再在 body 与 footer 的字段中查找
			Vector v = model.getBodyCells();
			boolean f = true;
			for (int i = v.size(); --i >= 0;) {
				LayoutItem cf = (LayoutItem) v.get(i);
				if (!(cf instanceof PivotField))
					continue;
				pf = (PivotField) cf;
				if (pf.isHidden())
					continue;
				app.pivot.field.PivotItem[] items = pf.getItems();
				int fId = pf.getCacheIndex();
				for (int j = items.length; --j >= 0;) {
					Object s = model.getGridValue(fId, items[j].getIndex());
					if (itemname.equals(s)) {
						return ((long) fId << 32) | (items[j].getIndex());
					}
				}
				// After the last body field is checked, the scan restarts from the end of the
				// footer fields. The flag makes this switch happen only once.
				if (i == 0 && f) {
					v = model.getFooterCells();
					i = v.size();
					f = false;
				}
			}
		}
		// A known field with no matching item returns the field with an all-ones low word.
		// Anything else returns -1.
		return cid > -1 ? (((long) cid << 32) | 0xffffFFFFL) : -1L;
	}

	/**
	 * 检查指定名称是否为某个字段或某个子项。
	 * 
	 * @param rang
	 *            指定的名称
	 * @param checkField
	 *            检查的类别，true为字段，false为子项
	 * @param field
	 *            如果检查子项时，此参数为指定的字段
	 * @return 0为未找到；名称为字段名时，检查字段返回1，检查子项返回3；名称为子项时，
	 *         所属字段在 body 或 footer 字段中返回2，否则返回4
	 */
	public byte classifyName(String rang, boolean checkField, int field) {
		if (rang == null || rang.length() == 0)
			return 0;
		String name = rang;
		if (rang.charAt(0) == '\'' && rang.charAt(rang.length() - 1) == '\'')
			name = rang.substring(1, rang.length() - 1);
		PivotField[] fields = model.getCellArray();
		for (int i = fields.length; --i >= 0;) {
			String s = fields[i].getDisplayName();
			if (name.equals(s)) {
				if (checkField) {// 搜索字段名
					return 1;
				} else {// 检查子项
					return 3;
				}
			}
		}
		if (checkField) // 检查字段时，如果没有找到匹配的字段名，则返回0，表示未知
			return 0;
		// The "field[item]" form needs '[' after the first character and ']' as the last
		// character.
		if (rang.indexOf('[') <= 0 || rang.indexOf(']') != rang.length() - 1) {// 名称不是“字段[子项]”形式
			// 只在确定的字段中查找
			PivotField pf = model.getCellById(field);
			int fid;
			if (pf == null)
				return 0;
			fid = pf.getCacheIndex();
			app.pivot.field.PivotItem[] items = pf.getItems();
			if (rang.charAt(0) == '\'' && rang.charAt(rang.length() - 1) == '\'')
				rang = rang.substring(1, rang.length() - 1);
			for (int j = items.length; --j >= 0;) {
				Object s = model.getGridValue(fid, items[j].getIndex());
				if (rang.equals(s)) {
					// This returns 2 when the field is a body or footer field, and 4 otherwise.
					return model.getBodyCells().indexOf(pf) < 0 && model.getFooterCells().indexOf(pf) < 0 ? (byte) 4
							: (byte) 2;
				}
			}
			return 0;
		}
		// 去掉末尾的]
		String subItem = rang.substring(0, rang.length() - 1);
		if (subItem.charAt(subItem.length() - 1) == '\'') { // 去掉单引号
			subItem = subItem.substring(0, subItem.length() - 1);
		}
		if (subItem.charAt(0) == '\'') {
			subItem = subItem.substring(1);
		}
		outter: for (int i = fields.length; --i >= 0;) {
			PivotField pivotField = fields[i];
			if (pivotField.isHidden())
				continue;
			String s = pivotField.getDisplayName();
			if (subItem.startsWith(s) && subItem.charAt(s.length() - 1) != '[') {
				String item = subItem.substring(s.length());
				if (item.charAt(0) == '[') {
					item = item.substring(1);
				}
				if (item.charAt(0) == '\'') {
					item = item.substring(1);
				}
				// 再查找子项是否存在
				app.pivot.field.PivotItem[] items = pivotField.getItems();
				int fId = pivotField.getCacheIndex();
				for (int j = items.length; --j >= 0;) {
					Object value = model.getGridValue(fId, items[j].getIndex());
					if (item.equals(value)) {
						return model.getBodyCells().indexOf(pivotField) < 0 && model.getFooterCells().indexOf(pivotField) < 0 ? (byte) 4
								: (byte) 2;
					}
				}
				continue outter;
			}
		}
		return 0;
	}

	/**
	 * 返回指定数组中不存在的字串（不区分大小写），形式为前缀加序号
	 * 
	 * @param strings
	 *            数组，允许为null
	 * @param prefix
	 *            前缀
	 * @return
	 */
	public String uniqueName(String[] strings, String prefix) {
		int count = 1;
		String name = prefix + count;
		if (strings == null)
			return name;
		String n = name;
		L: for (int i = 0, s = strings.length; i < s; i++) {
			if (n.equalsIgnoreCase(strings[i])) {
				count++;
				n = prefix + count;
				// Resetting i restarts the scan, so each new candidate is checked against every
				// string. For example, {"Sum1","sum2"} with prefix "Sum" yields "Sum3".
				i = -1;
				continue L;
			}
		}
		return n;
	}

	/**
	 * 需要时给名称加单引号：名称无效、含空格、为数字或含括号时。
	 * 
	 * @param fieldname
	 * @return
	 */
	public String quote(String fieldname) {
		// 32 is the space character. A valid name without spaces is still quoted if it parses as a
		// number.
		if (ValueUtil.isValidName(fieldname) && fieldname.indexOf(32) <= -1) {
			try {
				if (!Double.isNaN(RangeWriter.toNumber(fieldname))) {
					fieldname = '\'' + fieldname + '\'';
				}
			} catch (Exception ex) {
				// 无法转换为数字，保持原样
			}
		} else {
			fieldname = '\'' + fieldname + '\'';
		}
		// Parentheses force quoting unless the name is already quoted.
		if (fieldname.charAt(0) != '\'' && (fieldname.indexOf('(') >= 0 || fieldname.indexOf(')') >= 0))
			fieldname = '\'' + fieldname + '\'';
		return fieldname;
	}

	public CellRange createBounds() {
		// The range is created once. Later calls update and return the same object.
		if (bounds == null) {
			bounds = new CellRange();
			bounds.setStartRow(origin.getStartRow());
			bounds.setStartColumn(origin.getStartColumn());
		}
		if (extent != null)
			bounds.setStartRow(origin.getStartRow() + extent.getStartRow());
		// The cell bounds take precedence over the dimensions and the body bounds. All offsets are
		// relative to the origin, which must be set.
		if (cellBounds != null) {
			bounds.setEndRow(origin.getStartRow() + cellBounds.getEndRow());
			bounds.setEndColumn(origin.getStartColumn() + cellBounds.getEndColumn());
		} else {
			if (dimensions != null)
				bounds.setEndRow(origin.getStartRow() + dimensions.getEndRow());
			if (bodyBounds != null)
				bounds.setEndColumn(origin.getStartColumn() + bodyBounds.getEndColumn());
		}
		return bounds;
	}

   private boolean active;
   private int[][] grid;

   private int selIndex = -1;

   /**
    * Each grid row belongs to the field with that index, and each column is one record. Columns
    * whose value in a field's row is a filtered item are dropped. Returns grid itself when nothing
    * is dropped and null when everything is.
    */
   private int[][] filterOutColumns(CellSet range, Vector items, int[][] grid) {

      if (items == null || (items.size() == 0) || grid == null) {
         return grid;
      }
      // grid[0] must be non-null, and its length is taken as the record count for all rows.
      int cols = grid[0].length;
      int valid = cols;
      boolean[] colpos = new boolean[cols];

      int size = items.size();
      for (int i = 0; i < size; i++) {
         PivotField field = (PivotField) items.get(i);
         if (field == null) {
            continue;
         }

         FieldItem[] field_items = field.getItems();
         if (field_items == null) {
            continue;
         }
         int index = field.getIndex();

         int select = field.getSelectedIndex();

         for (int j = 0; j < field_items.length; j++) {
            boolean filtered = false;
            // With a selected index, every other item filters. Otherwise hidden items filter,
            // except in wrapped mode, where none do.
            if (select >= 0) {
               filtered = (j != select);
            }
            else {
               filtered = range.isWrapped() ? false : field_items[j].isHidden();
            }
            if (filtered) {
               int ref = field_items[j].getIndex();
               int[] items2 = grid[index];
               for (int k = 0; k < cols; k++) {
                  // colpos keeps a column from being counted twice when it matches several items.
                  if (!colpos[k] && items2[k] == ref) {
                     colpos[k] = true;
                     valid--;
                  }
               }
            }
         }
      }

      if (valid == cols) {
         return grid;
      }
      if (valid == 0) {
         return null;
      }

      // Null rows in grid become zero-filled rows in the result.
      int[][] newgrid = new int[grid.length][valid];
      for (int i = 0, p = 0; i < cols; i++) {
         if (colpos[i]) {
            continue;
         }
         for (int r = 0; r < grid.length; r++) {
            if (grid[r] != null) {
               newgrid[r][p] = grid[r][i];
            }
         }
         p++;
      }
      return newgrid;
   }

   /**
    * Works like filterOutColumns, except that with all false only hidden items filter, whatever
    * the selection or wrapped mode; non-field entries are skipped.
    */
   private int[][] filterOutFlaggedColumns(CellSet range, Vector items, int[][] grid, boolean all) {
      if (items == null || (items.size() == 0)) {
         return grid;
      }
      if (grid == null) {
         return grid;
      }
      int cols = grid[0].length;
      int valid = cols;
      boolean[] colpos = new boolean[cols];
      int size = items.size();

      for (int i = 0; i < size; i++) {
         Object f = items.get(i);
         if (!(f instanceof PivotField)) {
            continue;
         }
         PivotField field = (PivotField) f;

         FieldItem[] field_items = field.getItems();
         if (field_items == null) {
            continue;
         }

         int index = field.getIndex();
         int select = field.getSelectedIndex();

         for (int j = 0; j < field_items.length; j++) {
            boolean filtered = false;
            if (!all) {
               filtered = field_items[j].isHidden();
            }
            else {
               if (select >= 0) {
                  filtered = (j != select);
               }
               else {
                  filtered = range.isWrapped() ? false : field_items[j].isHidden();
               }
            }
            if (filtered) {
               int ref = field_items[j].getIndex();
               for (int k = 0; k < cols; k++) {
                  if (!colpos[k]) {
                     if (grid[index][k] == ref) {
                        colpos[k] = true;
                        valid--;
                     }
                  }
               }
            }
         }
      }

      if (valid == cols) {
         return grid;
      }
      if (valid == 0) {
         return null;
      }

      int[][] newgrid = new int[grid.length][valid];
      for (int i = 0, p = 0; i < cols; i++) {
         if (colpos[i]) {
            continue;
         }
         for (int r = 0; r < grid.length; r++) {
            if (grid[r] != null) {
               newgrid[r][p] = grid[r][i];
            }
         }
         p++;
      }
      return newgrid;
   }

   // Summarizes the items from start up to length with the function selected by func.
   public static Object computeSummary(int func, Vector items, int start, int length) {

      // length is an exclusive end index, not a count, so start 2 and length 5 read items 2, 3 and
      // 4. An empty vector yields null, as does a func outside 0-10.
      if (items.size() == 0) {
         return null;
      }

      switch (func) {
         case 0:
            return sumRange(items, start, length);
         case 1:
            return countNonEmpty(items, start, length);
         case 2:
            return averageRange(items, start, length);
         case 3:
            return maxOrMinRange(true, items, start, length);
         case 4:
            return maxOrMinRange(false, items, start, length);
         case 5:
            return productRange(items, start, length);
         case 6:
            return countNumbers(items, start, length);
         case 7:
         case 8:
         case 9:
         case 10: {
            return deviationRange(items, func, start, length);
         }
      }

      return null;
   }

   private static Object sumRange(Vector items, int start, int length) {

      double sum = 0;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n instanceof Number) {
            sum += ((Number) n).doubleValue();
         }
         else if (n instanceof CellValue) {
            // The first CellValue in the range is returned at once in place of the sum.
            return n;
         }
      }
      return Double.valueOf(sum);
   }

   private static Object countNonEmpty(Vector items, int start, int length) {

      long count = 0;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n != null && n != "") {
            count++;
         }
      }
      return Long.valueOf(count);
   }

   private static Object averageRange(Vector items, int start, int length) {

      double sum = 0;
      int count = 0;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n instanceof Number) {
            sum += ((Number) n).doubleValue();
            count++;
         }
      }
      if (count == 0) {
         // A range with no numbers yields CellValue error 8 instead of dividing by zero.
         return CellValue.error(8);
      }

      return Double.valueOf(sum / count);
   }

   private static Object maxOrMinRange(boolean max, Vector items, int start, int length) {

      double cval = 0;
      boolean has = false;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n instanceof Number) {
            double d = ((Number) n).doubleValue();
            if (!has) {
               has = true;
               cval = d;
            }
            boolean higer = d > cval;
            if (max == higer) {
               cval = d;
            }
         }
      }
      // A range with no numbers yields 0.
      return Double.valueOf(cval);
   }

   private static Object countNumbers(Vector items, int start, int length) {

      long count = 0;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n instanceof Number) {
            count++;
         }
      }

      return Long.valueOf(count);
   }

   private static Object productRange(Vector items, int start, int length) {

      int b = length - start;
      // A start past the end yields Integer 0, while an empty range (start equal to length) yields
      // 1.0. Non-numbers are skipped, acting as factors of 1.
      if (b < 0) {
         return Integer.valueOf(0);
      }
      double product = 1;
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (n instanceof Number) {
            product *= ((Number) n).doubleValue();
         }
      }
      return Double.valueOf(product);
   }

   // Standard deviation (7: sample, 8: population) or variance (9: sample, 10: population).
   private static Object deviationRange(Vector items, int func, int start, int length) {
      // An empty or reversed range returns Integer 0 here, before any error check.
      int b = length - start;
      if (b <= 0) {
         return Integer.valueOf(0);
      }
      // Non-numeric entries in the range are overwritten with Integer 0 in the caller's vector, so
      // they count as zeros below and the caller sees the change.
      for (int a = start; a < length; a++) {
         Object n = items.get(a);
         if (!(n instanceof Number)) {
            items.set(a, Integer.valueOf(0));
         }
      }

      double var = 0;
      double sum = 0;
      int count = 0;
      int total = items.size();
      while (total-- > 0) {
         if (!(items.get(total) instanceof Number)) {
            continue;
         }
         count++;
         double a = ((Number) items.get(total)).doubleValue();
         var += a * a;
         sum += a;

      }
      // The sample forms divide by n-1, so a single value gives the same error as an empty set.
      if (count == 0 || (count == 1 && (func == 7 || func == 9))) {
         return CellValue.error(8);
      }
      // This computes n*sum(x^2) - (sum x)^2. For values 2 and 4 it gives 2*20 - 36 = 4, so the
      // sample variance is 4/(2*1) = 2 and the population variance is 4/4 = 1; the deviations are
      // their square roots.
      var = var * count - sum * sum;

      switch (func) {
         case 7:
            var = Math.sqrt(var / (count * (count - 1)));
            break;
         case 8:
            var = Math.sqrt(var / (count * count));
            break;
         case 9:
            var = var / (count * (count - 1));
            break;
         case 10:
            var = var / (count * count);
            break;
         default:
            return null;
      }
      return Double.valueOf(var);
   }

   public Vector getRowItems() {
      return model.getRowItems();
   }

   public Vector getColumnItems() {
      return model.getColumnItems();
   }

   public Vector getPageItems() {
      return model.getPageItems();
   }

   public Vector getDataItems() {
      return model.getDataItems();
   }

   public FilterPanel getPanel() {
      return listener;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public boolean isActive() {
      return active;
   }

   public CellSet getFilterState() {
      return model;
   }

   /** The layout model of the table (the same as getFilterState). */
   public CellSet getModel() {
      return model;
   }

   /** Replaces the layout model without laying the table out again (applyModel does both). */
   public void setModel(CellSet model) {
      this.model = model;
   }

   private final RenderCache renderCache = new RenderCache();

   /** The cells of the table as last drawn, moved with the table. */
   public RenderCache getRenderCache() {
      return renderCache;
   }

   /** The page fields of the table. */
   public Vector getPageFields() {
      return model.getPageFields();
   }

   /** The data fields of the table. */
   public Vector getDataFields() {
      return model.getDataFields();
   }

   /** The row fields of the table. */
   public Vector getRowFields() {
      return model.getRowFields();
   }

   /** The column fields of the table. */
   public Vector getColumnFields() {
      return model.getColumnFields();
   }

   /** The anchor cell of the table on its sheet; the areas of the layout are relative to it. */
   public CellRange getAnchor() {
      return origin;
   }

   /** Moves the table by dx columns and dy rows (cells inserted or deleted before it); undo moves it back. */
   public Change offset(int dx, int dy, boolean undoable) {
      Change back = new CellStateUndo(this, model, sheet, origin.getStartRow(), origin.getStartColumn());
      setPosition(origin.getStartRow() + dy, origin.getStartColumn() + dx);
      return back;
   }

   /** The row area (field names row, items and total row), relative to the anchor. */
   public CellRange getRowArea() {
      return dimensions;
   }

   /** The body (the values and totals), relative to the anchor. */
   public CellRange getResultRange() {
      return cellBounds;
   }

   /** The column area (field names row and item rows), relative to the anchor. */
   public CellRange getHeaderRange() {
      return bodyBounds;
   }

   /** Where the page fields' labels are, relative to the anchor: {0, row, column} per page field. */
   public int[][] getPageFieldMap() {
      return offsets;
   }

   /**
    * The cells the table covers on its sheet: the page fields (when there are any), the column and
    * row areas and the body; null before the table is laid out.
    */
   public CellRange getRange() {
      if (origin == null || dimensions == null || bodyBounds == null || cellBounds == null) {
         return null;
      }
      CellRange r = new CellRange(0, 0, 0, 0).union(dimensions).union(bodyBounds).union(cellBounds);
      if (model.getPageFields().size() > 0 && extent != null) {
         r = r.union(extent);
      }
      int row = origin.getStartRow();
      int col = origin.getStartColumn();
      return new CellRange(Math.max(0, r.getStartRow() + row), Math.max(0, r.getStartColumn() + col),
            r.getEndRow() + row, r.getEndColumn() + col);
   }

   /** Moves field index of area fromArea (1 page, 2 row, 3 column, 4 data; 0: index is the cache index) to toArea at toIndex (-1 last). */
   public void moveField(int fromArea, int index, int toArea, int toIndex) {
      selectField(fromArea, index, toArea, toIndex);
   }

   /** The field layout of the table as the context menu reads it (its data field count). */
   public Object getLayout() {
      return new app.sheet.feature.pivot.layout.PivotLayout(getDataFields().size());
   }

   public Change startSelection(int x, int y, boolean autofill) {

      // The change record is built from the position before the move. Without autofill, null is
      // returned.
      ChangeRecord change = null;
      if (autofill) {
         change = new ChangeRecord(this, x, y);
      }
      if (model.getRowItems().size() > 0 && extent != null) {
         // Only x is clamped, and only when there are row items and an extent: the move may not
         // push extent.X1 + origin.X1 below 0. For example, extent.X1 = 1, origin.X1 = 2 and x =
         // -5 give x = -3 and a sum of 0.
         if (extent.getX1() + origin.getX1() + x < 0) {
            x = -(extent.getX1() + origin.getX1());
         }
      }
      origin.setY1(origin.getY1() + y);
      origin.setY2(origin.getY2() + y);
      origin.setX1(origin.getX1() + x);
      origin.setX2(origin.getX2() + x);

      return change;
   }

   public int[][] getGrid() {
      return grid;
   }

   public void selectSingleItem(int areaIndex, int axisIndex, int mode) {

      PivotField[] fields = null;

      CellSet set = model.copy();
      switch (mode) {
         case 2: {
            Vector<?> cols = set.getColumnItems();
            // The last column entry is used unless it is not a pivot field; then the one before it
            // is taken and must be one.
            FieldElement field = (FieldElement) cols.get(cols.size() - 1);
            if (field instanceof PivotField) {
               fields = new PivotField[] { (PivotField) field };
            }
            else {
               fields = new PivotField[] { (PivotField) cols.get(cols.size() - 2) };
            }
            break;
         }
         case 3: {
            Vector<?> rows = set.getColumnItems();
            FieldElement field = (FieldElement) rows.get(rows.size() - 1);
            if (field instanceof PivotField) {
               fields = new PivotField[] { (PivotField) field };
            }
            else {
               fields = new PivotField[] { (PivotField) rows.get(rows.size() - 2) };
            }
            break;
         }
      }
      // Modes other than 2 and 3 return without changing anything.
      if (fields == null) {
         return;
      }
      for (PivotField field : fields) {
         FieldItem[] items = field.getItems();
         int z = items.length;
         while (z-- > 0) {
            FieldItem item = items[z];
            // Only items whose index equals axisIndex stay visible. The work is done on a copy
            // that is applied afterwards.
            item.setHidden(!(item.getIndex() == axisIndex));
         }
      }

      set.select(0, areaIndex, mode, -1);
      applyModel(set, sheet);
   }

   public void updateState(CellSet state) {
      // The refresh timer is touched only when the new state has the same source; the model is
      // replaced either way.
      if (state.getSource() == model.getSource()) {
         boolean na = state.isAutoRefresh();
         boolean ca = model.isAutoRefresh();
         int ni = state.getRefreshInterval();
         int ci = model.getRefreshInterval();

         // Turning auto refresh on or changing the interval starts the timer. Turning it off stops
         // an existing one.
         if (na) {
            if (!ca || (ci != ni)) {
               if (blinker == null) {
                  blinker = new RefreshThread(this);
               }
               else {
                  blinker.setInterval(ni);
               }
               blinker.start();
            }
         }
         else {
            if (ca) {
               if (blinker != null) {
                  blinker.stop();
               }
            }
         }
      }
      model = state;
   }

   public boolean applyColumnFilter(SheetView view, int colIndex) {

      if (colIndex < 0) {
         return false;
      }
      if (model.getRowItems().size() <= colIndex) {
         return false;
      }

      {
         if (view.getWorkbook().isReadOnly()) {
            MessageBox.show("w11414");
            return false;
         }
      }

      PivotField field = (PivotField) model.getRowItems().get(colIndex);
      FieldItem[] items = field.getItems();
      Vector fs = new Vector();
      int size = items.length;
      int vindex = field.getSelectedIndex();
      for (int i = 0; i < size; i++) {
         if (items[i].isHidden() || i == vindex) {
            continue;
         }
         fs.add(items[i]);
      }
      Workbook workbook = view.getWorkbook();
      boolean cupdate = workbook.isAutoUpdate();
      // Auto update stays off while sheets are inserted and filled, and the finally block restores
      // it even on failure. The undo state is updated only after a normal return.
      workbook.setAutoUpdate(false);

      try {

         // One new sheet is inserted at the active sheet for each collected item; the loops fill
         // them from last to first.
         SheetModel[] frozens = workbook.insertSheetsAt(workbook.getActiveSheetIndex(), fs.size());
         // fs holds every item only when nothing is hidden and no item is selected, because a
         // selected index is always left out. Only this case shifts by the extent, sets the view
         // and paints by type.
         if (fs.size() == size) {
            int t = size;
            while (t-- > 0) {
               SheetModel sheet = frozens[t];
               PivotItem item = copyTo(sheet);

               // Without an extent the copy starts at offset 2.
               int offsetY = extent != null ? -extent.getX1() : 2;

               ((app.sheet.pivot.layout.CellStyleFactory) item).origin.setBounds(offsetY, 0, offsetY, 0);
               PivotField f = (PivotField) ((app.sheet.pivot.layout.CellStyleFactory) item).getRowItems().get(colIndex);
               f.setSelectedIndex(t);
               ((app.sheet.pivot.layout.CellStyleFactory) item).listener.setView(view);
               ((PivotContainer) sheet).addPivotItem(item);
               String state = ((app.sheet.pivot.layout.CellStyleFactory) item).getFilterState().getGridValue(f.getIndex(), f.getItems()[t].getIndex()).toString();
               // The sheet keeps its default name when the item text is not a valid sheet name.
               if (ValueUtil.isValidName(state)) {
                  workbook.renameSheet(sheet, state);
               }
               ((app.sheet.pivot.layout.CellStyleFactory) item).prepareLayout(((app.sheet.pivot.layout.CellStyleFactory) item).model, sheet, null, true);

               ((app.sheet.pivot.layout.CellStyleFactory) item).paintCells(sheet, ((app.sheet.pivot.layout.CellStyleFactory) item).cellFlags);
               ((app.sheet.pivot.layout.CellStyleFactory) item).paintByType(sheet);
               ((app.sheet.pivot.layout.CellStyleFactory) item).adjustHeaderSizes(sheet, null);

               workbook.fireSheetChanged(sheet);
            }
         }
         else {

            int t = fs.size();
            while (t-- > 0) {
               SheetModel sheet = frozens[t];
               PivotItem item = copyTo(sheet);

               int offsetY = 2;

               ((app.sheet.pivot.layout.CellStyleFactory) item).origin.setBounds(offsetY, 0, offsetY, 0);
               PivotField f = (PivotField) ((app.sheet.pivot.layout.CellStyleFactory) item).getRowItems().get(colIndex);
               f.setSelectedIndex(t);
               ((PivotContainer) sheet).addPivotItem(item);
               String state = ((app.sheet.pivot.layout.CellStyleFactory) item).getFilterState().getGridValue(f.getIndex(), f.getItems()[t].getIndex()).toString();
               if (ValueUtil.isValidName(state)) {
                  workbook.renameSheet(sheet, state);
               }
               ((app.sheet.pivot.layout.CellStyleFactory) item).prepareLayout(((app.sheet.pivot.layout.CellStyleFactory) item).model, sheet, null, true);
               ((app.sheet.pivot.layout.CellStyleFactory) item).paintCells(sheet, ((app.sheet.pivot.layout.CellStyleFactory) item).cellFlags);

               ((app.sheet.pivot.layout.CellStyleFactory) item).adjustHeaderSizes(sheet, null);

               workbook.fireSheetChanged(sheet);
            }
         }
         view.getPane().refresh();
      }
      finally {
         workbook.setAutoUpdate(cupdate);
      }
      EmbedSSUtil.getActiveUndoManager(workbook.getDocument().getContainer()).update(view.getWorkbook().getState());
      return true;
   }

   // Writes the headers and the matching source values for the given position into a new sheet.
   public boolean paintFilterButton(int x, int y) {

      if (sheet.getWorkbook().isReadOnly()) {
         MessageBox.show("w11414");
         return false;
      }
      // A protected sheet is let through only when that protection bit is set.
      if (sheet.isProtected() && (sheet.getProtection() & 0x00001000) == 0) {
         MessageBox.show("w10441");
         return false;
      }

      boolean hasSelection = false;
      // x is the column and y the row, relative to the anchor as the body (cellBounds) is.
      if (cellBounds.contains(y, x) && model.getDataField().getItemCount() == 0) {
         return false;
      }

      if (model.getRowFields().size() == 0 && model.getColumnFields().size() == 0) {
         hasSelection = true;
      }
      else {
         x -= cellBounds.getX1();
         y -= cellBounds.getY1();

         // Coordinates are now positions of the column and row areas. Only a position past both
         // (the grand total) selects all records.
         hasSelection = (x >= colArea.getDepth() && y >= columnItems.getDepth());
      }

      boolean[] flags = null;
      if (cellFlags != null) {
         flags = new boolean[cellFlags[0].length];
         int m = flags.length;
         while (m-- > 0) {
            flags[m] = true;
         }

         // Every record starts included. Each non-total header under the position clears the
         // records that lack its item, so several headers narrow the set together: a column header
         // for item 3 and a row header for item 5 leave only records matching both.
         if (!hasSelection) {
            if (x < 0 || y < 0) {
               return false;
            }
            Vector idxs = new Vector();
            colArea.collectCells(idxs, x);
            columnItems.collectCells(idxs, y);
            int size = idxs.size();
            if (size == 0) {
               return false;
            }
            int p = size;
            while (p-- > 0) {
               // a data field's node has no field; a subtotal's has its item's
               if (((HeaderCell) idxs.get(p)).getFieldIndex() < 0) {
                  continue;
               }
               clearMatchingFlags(((HeaderCell) idxs.get(p)), flags);
            }
         }
      }

      try {
         Workbook workbook = sheet.getWorkbook();
         // From here on this local sheet is the newly added one and shadows the field; the
         // workbook above was taken from the field's sheet.
         SheetModel sheet = workbook.addSheet();
         if (sheet == null) {
            return false;
         }
         CellStyle normal = new CellStyle(workbook.getDocument());
         normal.hasBorder = true;
         normal.borderType = 0;
         normal.borderWidth = 1f;
         normal.borderColor = Color.gray;
         StyleTable table = workbook.getStyleTable();
         int id = table.addStyle(normal);

         CellStyle normal2 = new CellStyle(workbook.getDocument());
         normal2.copyFrom(normal);
         normal2.borderWidth = 1.5f;
         int id2 = table.addStyle(normal2);

         CellStyle highlight = new CellStyle(workbook.getDocument());
         highlight.copyFrom(normal2);
         highlight.hasFontColor = true;
         highlight.fontColor = Color.BLUE;
         highlight.bold = true;

         highlight.setUnderline(true);
         highlight.hasAlignment = true;
         highlight.horizontalAlign = 2;
         int id3 = table.addStyle(highlight);

         // Row 0 holds the headers in the highlight style. Matching records follow from row 1,
         // with one column per source field.
         for (int j = 0; j < model.getSource().getRowCount(); j++) {
            sheet.setCell(0, j, ObjectCellPool.getCachedTypedCell(formulaRecord.getColumnName(j), id3), 0);

            if (flags != null) {
               int p = 1;
               PivotField field = model.getField(j);
               int style = id;
               int sstyle = id2;
               // A field with a number format gets its own copies of both border styles, so its
               // values keep that format.
               if (field != null && field.getFormatId() > 0) {

                  CellStyle sub = new CellStyle(sheet);
                  sub.copyFrom(normal);
                  sub.hasNumberFormat = true;
                  sub.formatType = field.getFormatType();
                  sub.numberFormat = field.getFormatCode();
                  style = table.addStyle(sub);

                  CellStyle tmp = new CellStyle(sheet);
                  tmp.copyFrom(normal2);
                  tmp.hasNumberFormat = true;
                  tmp.formatType = field.getFormatType();
                  tmp.numberFormat = field.getFormatCode();
                  sstyle = table.addStyle(tmp);
               }
               for (int i = 0; i < flags.length; i++) {
                  if (!flags[i]) {
                     continue;
                  }
                  sheet.setCell(p++, j, ObjectCellPool.getCachedTypedCell(formulaRecord.getValue(j, cellFlags[j][i]), style), 0);
               }

               // If p is still 1, no record was written. Otherwise the last written row of the
               // column gets the thicker-border style.
               if (p != 1) {
                  sheet.setCellStyle(p - 1, j, sstyle, 0);
               }
            }
         }

         sheet.adjustSize(0, 0, cellFlags.length, sheet.getColumnCount(), 0);
         workbook.refreshView();
         EmbedSSUtil.getActiveUndoManager(workbook.getDocument().getContainer()).update(workbook.getState());
         return true;
      }
      catch (Exception ex) {
         return false;
      }
   }

   /**
    * Flags are only cleared, never set. The header's field index picks the row of cellFlags, and
    * every record whose value there differs from the header's item is excluded.
    */
   private void clearMatchingFlags(HeaderCell idx, boolean[] flags) {
      int row = idx.getFieldIndex();
      int col = idx.getItemIndex();
      int[] items = cellFlags[row];
      for (int p = 0, s = items.length; p < s; p++) {

         if (items[p] != col) {
            flags[p] = false;
         }
      }
   }

   public void applySortOption(int option) {

      CellSet state = model.copy();

      // Option 20 is stored and handled as -1. Values 0-9 go to applySortFlags, and values 10-19
      // and -1 go to updateSelectionFlags; any other value only sets the layout.
      if (option == 20) {
         option = -1;
      }

      state.setLayout(option);
      if (option >= 0 && option < 10) {
         applySortFlags(state, option);
      }
      else if ((option > 9 && option < 20) || option == -1) {
         updateSelectionFlags(state, option);
      }

      // The change is made on a copy, and the panel is refreshed only if applying it succeeds.
      boolean success = applyModel(state, null);
      if (success) {
         listener.refresh(null);
      }
   }

   public static void attachFilter(SheetModel sheet, int areaIndex) {
      PivotItem[] items = ((PivotContainer) sheet).getPivotItems();
      if (items != null) {
         int length = items.length;
         while (length-- > 0) {
            PivotItem item = items[length];
            // Every pivot item on the sheet is cast to this class. The search runs from the last
            // item and skips an area whose pivot info is null.
            if (((app.sheet.pivot.layout.CellStyleFactory) item).areaIndex != areaIndex) {
               continue;
            }

            Object[] objects = sheet.getPivotInfo(areaIndex);
            if (objects == null) {
               continue;
            }
            int count = (Integer) objects[6];
            CellSet state = new CellSet(count, sheet);

            ((app.sheet.pivot.layout.CellStyleFactory) items[length]).applyModel(state, sheet);
            return;
         }
      }
      // Reached when no item for this area had pivot info, so a new helper is added and laid out
      // with its own model.
      CellStyleFactory hp = new CellStyleFactory(sheet, areaIndex);
      ((PivotContainer) sheet).addPivotItem(hp);
      hp.applyModel(hp.model, sheet);
   }

   private void updateSelectionFlags(CellSet state, int option) {

      // Options 14, 15, 17, 18, 19 and -1 leave the first column field unreversed; every other
      // option reverses it.
      boolean flag = true;
      switch (option) {
         case 14:
         case 17:
         case 18:
         case 19:
         case 15:
         case -1:
            flag = false;
            break;
      }

      PivotField[] allFields = state.getFields();
      int size = allFields.length;
      while (size-- > 0) {
         allFields[size].setSimple(true);
      }
      Vector cols = state.getColumnItems();
      if (cols.size() > 0) {
         FieldElement obj = (FieldElement) cols.get(0);
         if (obj instanceof PivotField) {
            ((PivotField) cols.get(0)).setReverse(flag);
         }
      }

      // Option -1 only resets the fields and the first column's reverse flag, leaving the areas as
      // they are.
      if (option == -1) {
         return;
      }

      FieldElement list = null;

      // Every column entry except the last is scanned. When several are item lists, the one
      // nearest the front is moved to the page area.
      int p = cols.size() - 1;
      while (p-- > 0) {
         FieldElement f = (FieldElement) cols.get(p);
         if (f instanceof ItemList) {
            list = f;
         }
      }

      Vector pages = state.getPageItems();
      if (list != null) {
         cols.remove(list);
         pages.add(list);
      }

      // When the page area is empty or holds only the item list, the first of at least two column
      // fields moves to the front of the page area.
      if ((pages.size() == 0 || (pages.size() == 1 && pages.get(0) instanceof ItemList)) && cols.size() > 1) {
         FieldElement d = (FieldElement) cols.remove(0);

         pages.add(0, d);
      }
   }

   private void applySortFlags(CellSet model, int sortMode) {
      Vector simpleRows = model.getColumnItems();

      simpleRows.addAll(0, model.getPageItems());
      model.getPageItems().removeAllElements();

      ItemList list = model.getDataField();
      if (simpleRows.remove(list)) {
         model.getPageItems().add(list);
      }

      boolean deep = false;
      boolean reverse = false;
      // Modes 0, 5 and 9 set both deep and reverse; 2 and 8 set deep only; 3, 4 and 6 set reverse
      // only. Other modes, such as 1 and 7, set neither.
      switch (sortMode) {
         case 0:
            deep = true;
            reverse = true;
            break;
         case 2:
            deep = true;
            break;
         case 9:
            deep = true;
            reverse = true;
            break;
         case 3:
            reverse = true;
            break;
         case 5:
            deep = true;
            reverse = true;
            break;
         case 4:
            reverse = true;
            break;
         case 6:
            reverse = true;
            break;
         case 8:
            deep = true;
            break;
      }

      PivotField[] fields = model.getFields();
      int s = fields.length;
      PivotField field = null;
      while (s-- > 0) {
         field = fields[s];
         field.setSimple(false);
         field.setDeep(deep);
         field.setReverse(reverse);
      }

      // Even when the fields are not reversed, the first column field is.
      if (!reverse) {
         if (simpleRows.size() > 0) {
            ((PivotField) simpleRows.get(0)).setReverse(true);
         }
      }

   }

   private void paintCell(SheetModel sheet, int x, int y, CellStyle style) {
      // A single cell is painted as a segment whose corners coincide.
      paintSegment(sheet, x, y, x, y, style);
   }


    private void paintSegment(SheetModel sheet, int startRow, int startCol, int endRow, int endCol, CellStyle style) {
        if (style == null) {
            return;
        }
        // Ranges starting outside the sheet are skipped; ends are clamped to the last row and column.
        if (startRow <= 1048575 && startCol <= 16383) {
            // The start coordinates are not clamped below zero; negative values pass through
            // unchanged.
            if (endRow > 1048575) {
                endRow = 1048575;
            }

            if (endCol > 16383) {
                endCol = 16383;
            }

            CellStyler.applyStyleToRange(sheet.getWorkbook(), sheet, startRow, startCol, endRow, endCol, style, 1024);
        }
    }

    private void paintByType(SheetModel sheet) {
        int zOrder = this.model.getZOrder();
        if (zOrder < 0 || zOrder >= 10) {
            // Painting happens for -1 and 10 to 19, and for kinds below -1 or above 20 only while
            // the model is frozen. Kind 20 always returns here: it fails the 10 to 19 test and the
            // frozen exception applies only above 20.
            if ((zOrder <= 9 || zOrder >= 20) && zOrder != -1 && !((zOrder < -1 || zOrder > 20) && this.model.isFrozen())) {
                return;
            }

            this.paintTable(sheet, zOrder);
        } else {
            // The floating flag is set only on this path, before the edges are painted.
            this.model.floating = true;
            this.paintEdges(sheet, zOrder);
        }
    }

    private void paintTable(SheetModel sheet, int kind) {
        // The border painting (drawTableBorders) reads the model, the row area's layout and
        // areas under its own names; they are set from the current layout here.
        this.cellSet = this.model;
        this.layoutResult = new LayoutResult(this.columnItems, !this.model.dataOnColumns);
        this.tableRange = this.dimensions;
        this.dataRange = this.cellBounds;
        this.titleRange = this.bodyBounds;
        this.borderRange = this.cellBounds;
        // baseRow takes the origin's column and baseCol its row. Every offset below adds
        // column-side bounds to baseRow and row-side bounds to baseCol, so the pairing has to
        // change everywhere at once.
        int baseRow = this.origin.getColumn();
        int baseCol = this.origin.getRow();
        Vector boldRanges = sheet.getRangeList();
        boolean isFrozen = this.model.isFrozen();
        // The frozen paths in paintGridLines and paintHorizontalEdges add merge ranges with
        // addElement, so they need a list even when the sheet has none.
        if (isFrozen && boldRanges == null) {
            boldRanges = new Vector();
        }

        paintOuterFrame(sheet, kind, baseCol, baseRow);
        int[] cellStyles = paintGridLines(sheet, kind, baseCol, baseRow, isFrozen, boldRanges);
        paintHorizontalEdges(sheet, kind, baseCol, baseRow, isFrozen, boldRanges);
        boolean hasRowItems = this.columnItems.hasItems();
        // The span is the row-cell count only with column items, otherwise 1, and it is forced to
        // 0 when the model is not hidden.
        int rowSpan = hasRowItems ? this.model.getRowCells().size() : 1;
        if (!this.model.isHidden()) {
            rowSpan = 0;
        }

        drawSelectedBorders(sheet, kind, baseCol, baseRow, cellStyles);
        // This result, not the model's frozen flag, decides whether paintVerticalEdges merges the
        // header block and records ranges.
        boolean isSelected = this.drawTableBorders(sheet, kind, baseCol, baseRow, rowSpan, isFrozen, boldRanges);
        // Shifts back so the vertical edges cover rowSpan lines ending at baseCol. For example,
        // rowSpan 3 and baseCol 5 give 3.
        int adjustedCol = baseCol - (rowSpan - 1);
        if (this.model.isHidden()) {
            this.paintVerticalEdges(sheet, kind, adjustedCol, baseRow, rowSpan, isSelected, boldRanges);
        } else {
            CellStyle dataStyle = new CellStyle(sheet);
            dataStyle.bottomBorder = true;
            dataStyle.bottomLineStyle = 0;
            dataStyle.bottomWidth = 0.25F;
            // Start and end share one line, so this is a single thin bottom border from baseRow to
            // baseRow plus the cells' end column.
            int dataStartCol = this.origin.getRow() + this.cellBounds.getEndRow();
            int endRow = baseRow + this.cellBounds.getEndColumn();
            this.paintSegment(sheet, dataStartCol, baseRow, this.origin.getRow() + this.cellBounds.getEndRow(), endRow, dataStyle);
        }

        // The list is written back only when it holds ranges, so a freshly created empty list is
        // dropped and the sheet keeps having none.
        if (boldRanges != null && boldRanges.size() > 0) {
            sheet.setRangeList(boldRanges);
        }
    }

    private void paintHorizontalEdges(SheetModel sheet, int kind, int baseCol, int baseRow, boolean isFrozen, Vector boldRanges) {
        if (kind <= 20) {
            CellItem[][] colData = this.colArea.getItemMatrix();
            int rowCount = this.bodyBounds.getColumnCount();
            // A non-null matrix must have at least one row. With no matrix the reduction is 1;
            // otherwise it is the body's column count minus the matrix width, for example 6 - 4 =
            // 2.
            int reductionSize = colData == null ? 1 : rowCount - colData[0].length;
            if (reductionSize != 0 && this.model.isLocked()) {
                int startCol = baseCol + this.bodyBounds.getStartRow();
                int endCol = baseRow + this.bodyBounds.getEndColumn();
                CellStyle headerStyle = new CellStyle(sheet);
                headerStyle.leftBorder = true;
                headerStyle.leftLineStyle = 0;
                headerStyle.leftWidth = 0.25F;
                headerStyle.leftColor = Color.WHITE;
                Workbook workbook = sheet.getWorkbook();
                switch (kind) {
                    case 10:
                    case -1:
                        headerStyle.bottomBorder = true;
                        headerStyle.topBorder = true;
                        headerStyle.rightBorder = true;
                        headerStyle.bottomLineStyle = 0;
                        headerStyle.topLineStyle = 0;
                        headerStyle.rightLineStyle = 0;
                        headerStyle.bottomWidth = 0.25F;
                        headerStyle.topWidth = 0.25F;
                        headerStyle.rightWidth = 0.25F;
                        if (kind == 10 && colData == null) {
                            headerStyle.setBackground(workbook, Color.BLACK);
                        }
                        break;
                    case 15:
                        headerStyle.setBackground(workbook, IntKeys.ACCENT_TINT);
                        headerStyle.leftBorder = false;
                        headerStyle.leftLineStyle = -1;
                        headerStyle.leftWidth = 0.0F;
                        headerStyle.leftColor = Color.WHITE;
                }

                // When the end column is within 2 of baseRow, only the last cell is painted.
                // Otherwise, with endCol 10 and reduction 3, cells 7 to 9 get no right border and
                // cell 10 gets one.
                if (endCol - baseRow <= 2) {
                    this.paintSegment(sheet, startCol, endCol, startCol, endCol, headerStyle);
                } else {
                    headerStyle.rightBorder = false;
                    headerStyle.rightLineStyle = -1;
                    headerStyle.rightWidth = 0.0F;
                    this.paintSegment(sheet, startCol, endCol - reductionSize, startCol, endCol - 1, headerStyle);
                    headerStyle.rightBorder = true;
                    headerStyle.rightLineStyle = 0;
                    headerStyle.rightWidth = 0.25F;
                    this.paintSegment(sheet, startCol, endCol, startCol, endCol, headerStyle);
                }

                headerStyle.leftColor = null;
                int middleRegionWidth = this.bodyBounds.getRowCount();
                headerStyle.topBorder = true;
                headerStyle.rightBorder = true;
                headerStyle.topLineStyle = 0;
                headerStyle.rightLineStyle = 0;
                headerStyle.topWidth = 0.25F;
                headerStyle.rightWidth = 0.25F;
                headerStyle.bottomBorder = false;
                headerStyle.bottomLineStyle = -1;
                headerStyle.bottomWidth = 0.0F;
                ++startCol;
                headerStyle.hasAlignment = true;
                headerStyle.horizontalAlign = 2;
                headerStyle.setBold(true);
                // Kinds without a case, including 20 and those outside -1 to 20, are reset to a
                // blank style here, dropping the borders set above.
                switch (kind) {
                    case -1:
                        headerStyle.hasAlignment = false;
                        headerStyle.horizontalAlign = 0;
                        headerStyle.setBold(false);
                        break;
                    case 10:
                        headerStyle.setBackground(workbook, Color.BLACK);
                        headerStyle.hasFontColor = true;
                        headerStyle.fontColor = Color.WHITE;
                        break;
                    case 11:
                        headerStyle.horizontalAlign = 3;
                        headerStyle.setBackground(workbook, IntKeys.HEADER_FILL);
                        headerStyle.hasFontColor = true;
                        headerStyle.fontColor = IntKeys.HEADER_TEXT;
                        break;
                    case 12:
                        headerStyle.leftColor = null;
                        break;
                    case 13:
                        headerStyle.horizontalAlign = 3;
                        break;
                    case 14:
                        headerStyle.horizontalAlign = 1;
                        headerStyle.hasRotation = true;
                        headerStyle.rotation = 90;
                        headerStyle.topColor = Color.WHITE;
                        headerStyle.rightWidth = 1.5F;
                        headerStyle.leftWidth = 1.5F;
                        headerStyle.hasFontSize = true;
                        headerStyle.fontSize = 16.0F;
                        if (colData == null) {
                            headerStyle.hasFontColor = true;
                            headerStyle.fontColor = Color.WHITE;
                            headerStyle.setBackground(workbook, Color.BLACK);
                        }
                        break;
                    case 15:
                        headerStyle.topBorder = false;
                        headerStyle.topLineStyle = -1;
                        headerStyle.topWidth = 0.0F;
                        headerStyle.lineColor = IntKeys.ACCENT_LINE;
                        headerStyle.leftColor = IntKeys.ACCENT_LINE;
                        headerStyle.setBackground(workbook, IntKeys.ACCENT_FILL);
                        headerStyle.hasFontColor = true;
                        headerStyle.fontColor = IntKeys.ACCENT_TINT;
                        break;
                    case 16:
                        headerStyle.horizontalAlign = 2;
                        headerStyle.topColor = Color.WHITE;
                        headerStyle.rightWidth = 1.5F;
                        headerStyle.leftWidth = 1.5F;
                        break;
                    case 17:
                    case 18:
                        headerStyle.horizontalAlign = 1;
                        headerStyle.hasRotation = true;
                        headerStyle.rotation = 90;
                        if (kind == 17) {
                            headerStyle.bottomBorder = true;
                            headerStyle.bottomLineStyle = 0;
                            headerStyle.bottomWidth = 0.25F;
                            headerStyle.hasFontSize = true;
                            headerStyle.fontSize = 16.0F;
                        } else {
                            headerStyle.rightWidth = 1.5F;
                            headerStyle.leftWidth = 1.5F;
                        }
                        break;
                    case 19:
                        headerStyle.setBackground(workbook, Color.BLACK);
                        headerStyle.hasFontColor = true;
                        headerStyle.fontColor = Color.YELLOW;
                        break;
                    default:
                        headerStyle.reset();
                }

                // The merged block needs more than 3 lines. It loses 2 lines, so a width of 6
                // merges from startCol to startCol + 4 and records one range per reduced column.
                if (isFrozen && middleRegionWidth - 2 > 1) {
                    headerStyle.setMerged(true);
                    headerStyle.hasAlignment = true;
                    headerStyle.horizontalAlign = 2;
                    if (kind >= -1 && kind < 20) {
                        headerStyle.bottomBorder = true;
                        headerStyle.bottomLineStyle = 0;
                        headerStyle.bottomWidth = 0.25F;
                    }

                    middleRegionWidth -= 2;
                    if (middleRegionWidth > 0 || reductionSize - 1 > 0) {
                        this.paintSegment(sheet, startCol, endCol - reductionSize, startCol + middleRegionWidth, endCol, headerStyle);
                    }

                    if (middleRegionWidth > 0) {
                        for(int i = 0; i < reductionSize; ++i) {
                            // The list is non-null here because this path runs only when the model
                            // is frozen, and paintTable creates the list in that case.
                            boldRanges.addElement(new CellRange(startCol, endCol + i, startCol + middleRegionWidth, endCol + i));
                        }
                    }

                    // Kinds outside -1 to 20 stop after the merged block and get none of the later
                    // segments.
                    if (kind < -1 || kind > 20) {
                        return;
                    }

                    // Zeroing the width makes the two segments below skip, leaving only the final
                    // segment.
                    startCol += middleRegionWidth;
                    middleRegionWidth = 0;
                } else {
                    if (middleRegionWidth < 3) {
                        headerStyle.bottomBorder = true;
                        headerStyle.bottomLineStyle = 0;
                        headerStyle.bottomWidth = 0.25F;
                    }

                    if (middleRegionWidth > 1) {
                        // The post-increment paints exactly one line at the current startCol and
                        // then moves past it.
                        this.paintSegment(sheet, startCol, endCol - reductionSize, startCol++, endCol, headerStyle);
                    }
                }

                headerStyle.reset();
                if (this.model.isHidden()) {
                    headerStyle.rightBorder = true;
                    headerStyle.leftBorder = true;
                    headerStyle.rightLineStyle = 0;
                    headerStyle.leftLineStyle = 0;
                    headerStyle.leftWidth = headerStyle.rightWidth = kind != 14 && kind != 16 && kind != 18 ? 0.25F : 1.5F;
                } else {
                    headerStyle.topBorder = true;
                    headerStyle.rightBorder = true;
                    headerStyle.topLineStyle = 0;
                    headerStyle.rightLineStyle = 0;
                    headerStyle.topWidth = 0.25F;
                    headerStyle.rightWidth = kind != 14 && kind != 16 && kind != 18 ? 0.25F : 1.5F;
                }

                headerStyle.setBackground(workbook, Color.WHITE);
                // The assignment inside the call moves startCol to the segment's end. For example,
                // startCol 5 and width 6 paint 5 to 8, then the next segment repaints line 8 with
                // a bottom border.
                if (middleRegionWidth - 3 > 0) {
                    this.paintSegment(sheet, startCol, endCol - reductionSize, startCol = startCol + middleRegionWidth - 3, endCol, headerStyle);
                }

                // Kind 14 keeps no bottom border on this line.
                headerStyle.bottomBorder = kind != 14;
                headerStyle.bottomLineStyle = 0;
                headerStyle.bottomWidth = 0.25F;
                if (middleRegionWidth > 2) {
                    this.paintSegment(sheet, startCol, endCol - reductionSize, startCol++, endCol, headerStyle);
                }

                // The net effect is a left border with no top or bottom border. The top settings
                // are overwritten a few lines below.
                headerStyle.leftBorder = true;
                headerStyle.topBorder = true;
                headerStyle.leftLineStyle = 0;
                headerStyle.topLineStyle = 0;
                headerStyle.leftWidth = 0.25F;
                headerStyle.topWidth = 0.25F;
                headerStyle.topBorder = false;
                headerStyle.bottomBorder = false;
                headerStyle.topLineStyle = -1;
                headerStyle.bottomLineStyle = -1;
                headerStyle.topWidth = 0.0F;
                headerStyle.bottomWidth = 0.0F;
                headerStyle.setBackground(workbook, Color.WHITE);
                switch (kind) {
                    case -1:
                        // Kind -1 clears the fill instead of using white.
                        headerStyle.setBackground(workbook, null);
                        break;
                    case 10:
                    case 16:
                    case 19:
                        headerStyle.hasAlignment = true;
                        headerStyle.horizontalAlign = 2;
                        break;
                    case 12:
                        headerStyle.setItalic(true);
                        headerStyle.leftWidth = 0.25F;
                        break;
                    case 13:
                        headerStyle.hasAlignment = true;
                        headerStyle.horizontalAlign = 3;
                        break;
                    case 14:
                        headerStyle.setItalic(true);
                        headerStyle.hasAlignment = true;
                        headerStyle.horizontalAlign = 1;
                        break;
                    case 15:
                        headerStyle.lineColor = IntKeys.ACCENT_LINE;
                        headerStyle.leftColor = IntKeys.ACCENT_LINE;
                        headerStyle.hasAlignment = true;
                        headerStyle.horizontalAlign = 2;
                        break;
                    case 17:
                    case 18:
                        headerStyle.hasAlignment = true;
                        headerStyle.horizontalAlign = 1;
                }

                this.cellBounds.getRowCount();
                this.paintSegment(sheet, startCol, endCol - reductionSize, this.cellBounds.getEndRow() + baseCol, endCol, headerStyle);
            } else {
                // Unlocked models, or those with no reduction, get only a right border along the
                // end column.
                CellStyle headerStyle = new CellStyle(sheet);
                headerStyle.rightBorder = true;
                headerStyle.rightLineStyle = 0;
                headerStyle.rightWidth = 0.25F;
                int cellBottom = baseRow + this.cellBounds.getEndColumn();
                int cellRight = baseCol + this.cellBounds.getEndRow();
                this.paintSegment(sheet, baseCol, cellBottom, cellRight, cellBottom, headerStyle);
            }
        }
    }

    private void paintVerticalEdges(SheetModel sheet, int kind, int baseCol, int baseRow, int rowSpan, boolean isFrozen, Vector boldRanges) {
        CellStyle style = new CellStyle(sheet);
        style.topBorder = true;
        style.bottomBorder = true;
        style.leftBorder = true;
        style.topLineStyle = 0;
        style.bottomLineStyle = 0;
        style.leftLineStyle = 0;
        style.topWidth = 0.25F;
        style.bottomWidth = 0.25F;
        style.leftWidth = 0.25F;
        style.setBold(kind != -1);
        switch (kind) {
            case 10:
                style.setBackground(sheet.getWorkbook(), Color.WHITE);
                break;
            case 11:
                style.hasFontColor = true;
                style.fontColor = IntKeys.ROW_TEXT;
                style.topBorder = false;
                style.topLineStyle = -1;
                style.topWidth = 0.0F;
                style.bottomWidth = 2.0F;
                style.setBackground(sheet.getWorkbook(), Color.LIGHT_GRAY);
                break;
            case 12:
                style.topWidth = 1.5F;
                style.bottomWidth = 1.5F;
                break;
            case 13:
                style.bottomWidth = 2.0F;
                style.setBackground(sheet.getWorkbook(), IntKeys.rgb(255, 255, 204));
                break;
            case 14:
                style.topWidth = 2.0F;
                break;
            case 15:
                style.hasFontSize = true;
                style.fontSize = 14.0F;
                style.topColor = IntKeys.ACCENT_LINE;
                style.borderColor = IntKeys.ACCENT_LINE;
                style.topWidth = 2.0F;
                break;
            case 16:
                style.topWidth = 1.5F;
                style.bottomWidth = 1.5F;
                style.leftWidth = 1.5F;
                style.setBackground(sheet.getWorkbook(), Color.LIGHT_GRAY);
                break;
            case 17:
                style.hasFontSize = true;
                style.fontSize = 14.0F;
                style.topWidth = 2.0F;
                break;
            case 18:
                style.setBackground(sheet.getWorkbook(), Color.LIGHT_GRAY);
                break;
            case 19:
                style.hasFontColor = true;
                style.fontColor = Color.YELLOW;
                style.setBackground(sheet.getWorkbook(), Color.BLACK);
                break;
            case 21:
                style.reset();
        }

        // Copied before merging, the left-colour change and the right border, so the trailing body
        // segment keeps the plain kind style.
        CellStyle topStyle = (CellStyle)style.clone();
        int startRow = baseRow + this.dimensions.getStartColumn();
        int startCol = baseCol + this.dimensions.getEndRow();
        int headerHeight = this.dimensions.getColumnCount();
        // Frozen headers taller than one row become one merged block of rowSpan by headerHeight.
        // startRow stops on the block's last row, which the trailing segment starts from.
        if (isFrozen && headerHeight - 1 > 0) {
            style.setMerged(true);
            style.hasAlignment = true;
            style.horizontalAlign = 2;
            this.paintSegment(sheet, startCol, startRow, startCol + rowSpan - 1, startRow + headerHeight - 1, style);

            for(int i = 0; i < rowSpan; ++i) {
                boldRanges.addElement(new CellRange(startCol + i, startRow, startCol + i, startRow + headerHeight - 1));
            }

            startRow += headerHeight - 1;
        } else {
            if (headerHeight > 1) {
                // For example, a header of height 4 at row 10 paints row 10, then rows 11 to 13,
                // and startRow ends at 13. The right-bordered segment below repaints row 13 and
                // leaves startRow at 14.
                this.paintSegment(sheet, startCol, startRow, startCol + rowSpan - 1, startRow++, style);
                if (kind == -1 || kind == 10 || kind == 12 || kind == 14 || kind == 15) {
                    style.leftColor = Color.WHITE;
                } else {
                    style.leftBorder = false;
                    style.leftLineStyle = -1;
                    style.leftWidth = 0.0F;
                    style.setBold(false);
                }

                headerHeight -= 2;
                this.paintSegment(sheet, startCol, startRow, startCol + rowSpan - 1, startRow += headerHeight, style);
            }

            // Kind 11 gets no right border; the other kinds use width 1.0 unless listed.
            if (kind != 11) {
                style.rightBorder = true;
                style.rightLineStyle = 0;
                style.rightWidth = 1.0F;
                if (kind == 14 || kind == 12) {
                    style.rightWidth = 2.0F;
                } else if (kind == 16 || kind == 18) {
                    style.rightWidth = 1.5F;
                } else if (kind == -1) {
                    style.rightWidth = 0.25F;
                }
            }

            this.paintSegment(sheet, startCol, startRow, startCol + rowSpan - 1, startRow++, style);
        }

        int remainingHeight = this.bodyBounds.getColumnCount();
        topStyle.leftBorder = false;
        topStyle.leftLineStyle = -1;
        topStyle.leftWidth = 0.0F;
        if (remainingHeight > 0) {
            this.paintSegment(sheet, startCol, startRow, startCol + rowSpan - 1, baseRow + this.dimensions.getEndColumn() + remainingHeight, topStyle);
        }

    }

    private void paintOuterFrame(SheetModel sheet, int kind, int baseCol, int baseRow) {
        if (kind >= -1 && kind <= 20) {
            // A frame needs at least one row and one column before the body, or nothing is drawn.
            if (this.dimensions.getStartRow() >= 1 && this.bodyBounds.getStartColumn() >= 1) {
                CellStyle cellStyle = new CellStyle(sheet);
                // This is true only when the dimensions start more than one line after baseCol,
                // which leaves room for a strip between the corner and the body.
                if (baseCol + 1 < baseCol + this.dimensions.getStartRow()) {
                    if (kind == 15 || kind == 12 || kind == -1) {
                        cellStyle.leftBorder = true;
                        cellStyle.leftLineStyle = 0;
                        cellStyle.leftWidth = 0.25F;
                        if (kind == 15) {
                            cellStyle.leftColor = Color.GRAY;
                        }
                    }

                    cellStyle.topBorder = true;
                    cellStyle.topLineStyle = 0;
                    cellStyle.topWidth = 0.25F;
                    cellStyle.topColor = Color.WHITE;
                    this.paintSegment(sheet, baseCol + 1, baseRow, baseCol + this.dimensions.getStartRow() - 1, baseRow, cellStyle);
                    cellStyle.reset();
                }

                cellStyle.leftBorder = true;
                cellStyle.leftLineStyle = 0;
                cellStyle.leftWidth = 0.25F;
                cellStyle.leftColor = Color.WHITE;
                if (kind == 15 || kind == -1) {
                    cellStyle.topBorder = true;
                    cellStyle.topLineStyle = 0;
                    cellStyle.topWidth = 0.25F;
                }

                if (kind == 15) {
                    cellStyle.topColor = Color.GRAY;
                }

                this.paintSegment(sheet, baseCol, baseRow + 1, baseCol, baseRow + this.bodyBounds.getStartColumn() - 1, cellStyle);
                if (baseCol + 1 < baseCol + this.dimensions.getStartRow()) {
                    cellStyle.reset();
                    cellStyle.setBackground(sheet.getWorkbook(), Color.WHITE);
                    this.paintSegment(sheet, baseCol + 1, baseRow + 1, baseCol + this.dimensions.getStartRow() - 1, baseRow + this.dimensions.getColumnCount(), cellStyle);
                }

                // Kinds 17 and 19 get no corner cell.
                if (kind == 19 || kind == 17) {
                    return;
                }

                cellStyle.reset();
                if (kind == 15 || kind == -1) {
                    cellStyle.topBorder = true;
                    cellStyle.leftBorder = true;
                    cellStyle.topLineStyle = 0;
                    cellStyle.leftLineStyle = 0;
                    cellStyle.topWidth = 0.25F;
                    cellStyle.leftWidth = 0.25F;
                    if (kind == 15) {
                        cellStyle.leftColor = Color.GRAY;
                    }
                } else {
                    cellStyle.setBold(true);
                    if (kind == 12) {
                        cellStyle.leftBorder = true;
                        cellStyle.leftLineStyle = 0;
                        cellStyle.leftWidth = 0.25F;
                    }
                }

                this.paintCell(sheet, baseCol, baseRow, cellStyle);
            }
        }
    }

    private int[] paintGridLines(SheetModel sheet, int kind, int baseCol, int baseRow, boolean isFrozen, Vector boldRanges) {
        CellItem[][] colData = this.colArea.getItemMatrix();
        CellStyle rowStyle = new CellStyle(sheet);
        Workbook workbook = sheet.getWorkbook();
        // One footer cell, or two with column items, turns merging off for this method only. The
        // caller's flag is a separate primitive and keeps its value.
        if (this.model.getFooterCells().size() == 1) {
            isFrozen = false;
        } else if (this.model.getFooterCells().size() == 2 && this.colArea.hasItems()) {
            isFrozen = false;
        }

        if (colData == null) {
            // bodyBounds must have at least one column here; with zero columns the array size is
            // -1 and the allocation throws. The returned array is all zeros.
            int lineCount = this.bodyBounds.getColumnCount() - 1;
            int[] styleIndices = new int[lineCount];
            if (kind >= -1 && kind <= 20) {
                if (kind == -1 || kind == 13) {
                    rowStyle.leftBorder = true;
                    rowStyle.leftLineStyle = 0;
                    rowStyle.leftWidth = 0.25F;
                    rowStyle.leftColor = Color.WHITE;
                }

                switch (kind) {
                    case 10:
                    case 14:
                    case 16:
                    case 19:
                        // Falls through to the shared break with no further effect.
                        rowStyle.setBackground(workbook, Color.BLACK);
                    case -1:
                    default:
                        break;
                    case 11:
                        rowStyle.setBackground(workbook, Color.LIGHT_GRAY);
                        break;
                    case 15:
                        rowStyle.setBackground(workbook, IntKeys.ACCENT_TINT);
                        break;
                    case 17:
                    case 18:
                        rowStyle.setBackground(workbook, Color.WHITE);
                }

                rowStyle.bottomBorder = true;
                rowStyle.topBorder = true;
                rowStyle.bottomLineStyle = 0;
                rowStyle.topLineStyle = 0;
                rowStyle.bottomWidth = 0.25F;
                rowStyle.topWidth = 0.25F;
                this.paintSegment(sheet, baseCol + this.bodyBounds.getStartRow(), baseRow + this.bodyBounds.getStartColumn(), baseCol + this.bodyBounds.getEndRow(), baseRow + this.bodyBounds.getEndColumn(), rowStyle);
            }

            return styleIndices;
        } else {
            rowStyle.setBold(kind != -1);
            rowStyle.leftBorder = true;
            rowStyle.leftLineStyle = 0;
            rowStyle.leftWidth = 0.25F;
            int rowOffset = baseRow + this.bodyBounds.getStartColumn();
            int tableStartCol = baseCol + this.bodyBounds.getStartRow();
            int segmentStart = rowOffset;
            // Kinds 10 and -1 paint the first cell with a top border on its own, so the following
            // segment starts one line later.
            if (kind == 10 || kind == -1) {
                rowStyle.topBorder = true;
                rowStyle.topLineStyle = 0;
                rowStyle.topWidth = 0.25F;
                this.paintCell(sheet, tableStartCol, segmentStart++, rowStyle);
                rowStyle.leftColor = Color.WHITE;
            } else if (kind == 15) {
                rowStyle.setBackground(workbook, IntKeys.ACCENT_TINT);
                rowStyle.leftBorder = false;
                rowStyle.leftLineStyle = -1;
                rowStyle.leftWidth = 0.0F;
            } else {
                rowStyle.leftColor = Color.WHITE;
            }

            int groupLines = colData[0].length;
            int rowEndLimit = groupLines + rowOffset;
            // A null style makes paintSegment return at once, so kinds outside -1 to 20 skip the
            // edge line but still get the matrix styles.
            if (kind < -1 || kind > 20) {
                rowStyle = null;
            }

            this.paintSegment(sheet, tableStartCol, segmentStart, tableStartCol, rowEndLimit - 1, rowStyle);
            ++tableStartCol;
            int totalRows = colData.length;
            int[] rowStyleIndices = new int[colData[0].length];
            // Indexed as band plus 0 to 3 and directly at 4, 9 and 10, so the array needs at least
            // 11 entries. A value of -2 at band plus 3 means no style for the trailing span.
            int[] cellStyles = this.buildStyleIds(workbook, kind, isFrozen, totalRows);
            int remainingColSpan = 0;
            int spanOffset = 0;

            for(int rowIndex = 0; rowIndex < totalRows; ++rowIndex) {
                CellItem[] rowCells = colData[rowIndex];
                // Picks the style band: 0 for the first matrix row, 10 for the last, 5 for the
                // rest. For kinds -1, 12, 13, 14 and 16 the last-row test wins, so a one-row
                // matrix gets band 10; other kinds give it band 0.
                int colStartIndex = 5;
                if (kind == -1 || kind == 16 || kind == 14 || kind == 13 || kind == 12) {
                    if (rowIndex != totalRows - 1) {
                        if (rowIndex == 0) {
                            colStartIndex = 0;
                        }
                    } else {
                        colStartIndex = 10;
                    }
                } else if (rowIndex == 0) {
                    colStartIndex = 0;
                } else if (rowIndex == totalRows - 1) {
                    colStartIndex = 10;
                }

                for(int colIndex = 0; colIndex < groupLines; ++colIndex) {
                    int cellRow = colIndex + rowOffset;
                    int cellCol = tableStartCol;
                    CellItem cell = rowCells[colIndex];
                    if (cell != null) {
                        if (cell.hasChildren()) {
                            if (colStartIndex == 10) {
                                this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[colStartIndex]);
                            } else {
                                // Records the 1-based matrix row of the latest parent item on this
                                // line. Null cells in the last band use it: 1 selects style 4,
                                // more than 1 selects style 9 (both only when not frozen), and 0
                                // selects style 10.
                                rowStyleIndices[colIndex] = rowIndex + 1;
                                // Frozen parents cover the rest of the matrix in one merged range.
                                // For example, with 4 rows and rowIndex 1 it runs from cellCol to
                                // cellCol + 2.
                                if (isFrozen && totalRows - rowIndex - 1 > 0) {
                                    this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol + totalRows - rowIndex - 1, cellRow, cellStyles[colStartIndex + 2]);
                                    boldRanges.addElement(new CellRange(cellCol, cellRow, cellCol + totalRows - rowIndex - 1, cellRow));
                                } else {
                                    this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[colStartIndex + 2]);
                                    if (cellStyles[colStartIndex + 3] != -2) {
                                        this.setRangeStyle(sheet, cellCol + 1, cellRow, cellCol + totalRows - rowIndex - 1, cellRow, cellStyles[colStartIndex + 3]);
                                    }
                                }
                            }
                        } else if (colStartIndex == 10) {
                            this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[colStartIndex]);
                        } else if (isFrozen) {
                            // A frozen leaf paints and records span - 1 lines and skips ahead to
                            // the line after them. For example, span 3 at colIndex 2 paints lines
                            // 2 and 3, and the loop resumes at 4. A span of 1 or less paints
                            // nothing.
                            int span = cell.getSpan();
                            if (span > 1) {
                                this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow + span - 2, cellStyles[colStartIndex]);
                                boldRanges.addElement(new CellRange(cellCol, cellRow, cellCol, cellRow + span - 2));
                                colIndex = colIndex - 2 + span;
                            }
                        } else {
                            this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[colStartIndex]);
                        }
                    } else if (rowStyleIndices[colIndex] != 0 || colStartIndex == 10) {
                        if (colStartIndex == 10) {
                            if (rowStyleIndices[colIndex] > 0) {
                                if (rowStyleIndices[colIndex] != 1 || isFrozen) {
                                    if (rowStyleIndices[colIndex] > 1 && !isFrozen) {
                                        this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[9]);
                                    }
                                } else {
                                    this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[4]);
                                }
                            } else {
                                this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[10]);
                            }
                        }
                    } else {
                        this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[colStartIndex + 1]);
                    }
                }

                // Each matrix row moves one line along.
                ++tableStartCol;
            }

            return rowStyleIndices;
        }
    }

    private static IndexList keywordIndex;

    /**
     * Writes this item's state into a handle of target's slot store and returns the handle number;
     * an existing handle is refreshed in place, otherwise a new one is created and this item is
     * registered as a listener of formulaRecord.
     */
    public int storeState(SheetModel target) {
        // A handle number belongs to one sheet, so moving to another sheet forces a new handle
        // instead of overwriting an unrelated slot there.
        if (target != this.sheet) {
            this.areaIndex = 0;
        }

        int area = this.areaIndex;
        // The refresh path runs only when slot 0 of the handle still holds an Integer; otherwise a
        // fresh handle is built below.
        if ((area != 0) && (target.getSlot(area, 0) instanceof Integer)) {
            // Slot layout is fixed: 0 is the handle number, 1 to 5 are dimensions, bodyBounds,
            // extent, cellBounds and origin, and 6 is the handle returned by the model's own
            // saveState.
            target.setSlot(area, 0, area, 1);

            target.setSlot(area, 1, this.dimensions, 1);
            target.setSlot(area, 2, this.bodyBounds, 1);
            target.setSlot(area, 3, this.extent, 1);
            target.setSlot(area, 4, this.cellBounds, 1);
            target.setSlot(area, 5, this.origin, 1);

            int model_area = this.model.saveState(target, false);
            target.setIntSlot(area, 6, model_area);

            return area;
        }
        // Across workbooks the record is copied into the target workbook and the model is pointed
        // at that copy, so the new handle never refers to the old workbook's data.
        if (target.getWorkbook() != this.sheet.getWorkbook()) {
            this.formulaRecord = this.formulaRecord.copy(target.getWorkbook());
            this.model.setSource(this.formulaRecord);
        }
        // Slot 0 starts as 0 because the handle number is known only after createHandle; it is
        // written on the next lines.
        Object[] params = {0, this.dimensions,
                this.bodyBounds, this.extent, this.cellBounds, this.origin,
                Integer.valueOf(this.model.saveState(target, true))};
        area = target.createHandle(params);
        this.areaIndex = area;
        target.setSlot(area, 0, area, 1);
        // Registration happens only when a new handle is made, not when an existing one is
        // refreshed.
        this.formulaRecord.addListener(this);

        return area;
    }

    public int getHandle() {
        return this.areaIndex;
    }

    public AxisArea getPrimaryHelper() {
        return this.columnItems;
    }

    public AxisArea getSecondaryHelper() {
        return this.colArea;
    }

    /** The row area's header nodes (the layout the hit-testing code reads). */
    public HeaderLayout getRowLayout() {
        return this.columnItems;
    }

    /** The column area's header nodes. */
    public HeaderLayout getColumnLayout() {
        return this.colArea;
    }

    public void releaseHandle(SheetModel target) {
        // Handle 0 means no handle is held, so releasing twice is a no-op.
        if (this.areaIndex == 0) {
            return;
        }

        target.removeHandle(this.areaIndex);
        this.model.release(target);
        this.areaIndex = 0;
    }

    public void dispose() {
        // The flag is set under the instance lock; the remaining teardown is not.
        synchronized (this) {
            this.disposed = true;
        }
        // Without a sheet or workbook the teardown below is skipped and all fields keep their
        // values.
        if (this.sheet == null) {
            return;
        }
        Workbook book = this.sheet.getWorkbook();
        if (book == null) {
            return;
        }
        // The model and listener are released while sheet and formulaRecord are still set; nulling
        // them first would make these calls fail.
        this.model.dispose(this.sheet);
        this.formulaRecord.removeListener(this, book);

        this.sheet.removeHandle(this.areaIndex);
        this.areaIndex = 0;

        this.offsets = null;
        this.model = null;
        this.columnItems = null;
        this.dimensions = null;
        this.bodyBounds = null;
        this.extent = null;
        this.origin = null;
        this.cellBounds = null;
        this.listener = null;
        this.sheet = null;
        this.cellFlags = null;
        this.formulaRecord = null;
        this.blinker = null;
    }

    public static void resetFor(Workbook book) {
    }

    public PivotItem copyTo(SheetModel target) {
        CellSet model = this.model.copyForUpdate(this.sheet, target);

        CellStyleFactory copy = new CellStyleFactory(model, target);
        copy.origin = ((emo.doors.CellRange) this.origin.clone());
        if (this.offsets != null) {
            // clone on int[][] copies only the outer array; the row arrays stay shared with this
            // instance.
            copy.offsets = this.offsets.clone();
        }
        if (this.cellFlags != null) {
            copy.cellFlags = this.cellFlags.clone();
        }
        if (this.columnItems != null) {
            // Built after copy.cellFlags is set, so the new areas use the copy's flags and the
            // copied model's fields.
            copy.columnItems = new AxisArea(target.getDocument().getRenderContext(), true,
                    model.getRowFields(), model.getDataFields(), copy.cellFlags,
                    model.getSource(), model);
        }
        if (this.colArea != null) {
            copy.colArea = new AxisArea(target.getDocument().getRenderContext(), false,
                    model.getColumnFields(), model.getDataFields(),
                    copy.cellFlags,
                    model.getSource(), model);
        }

        if (this.dimensions != null) {
            copy.dimensions = ((emo.doors.CellRange) this.dimensions.clone());
        }
        if (this.bodyBounds != null) {
            copy.bodyBounds = ((emo.doors.CellRange) this.bodyBounds.clone());
        }
        if (this.extent != null) {
            copy.extent = ((emo.doors.CellRange) this.extent.clone());
        }
        if (this.cellBounds != null) {
            copy.cellBounds = ((emo.doors.CellRange) this.cellBounds.clone());
        }

        copy.listener = new FilterPanel(copy);
        copy.sheet = target;
        copy.active = this.active;
        // A zero handle makes storeState below create a new handle in target instead of reusing
        // this instance's number.
        copy.areaIndex = 0;
        // Must be set before storeState, which registers the copy as a listener on it.
        copy.formulaRecord = model.getSource();

        copy.storeState(target);

        if (this.blinker != null) {
            copy.blinker = new RefreshThread(copy);
            this.blinker.start();
        }
        return copy;
    }

    /**
     * Returns the parts of left that right does not cover, or null when right contains left.
     */
    public static Vector subtractRange(emo.doors.CellRange left, emo.doors.CellRange right) {
        // Null means nothing is left over; when right does not touch left, the result is a
        // single-element vector holding left itself.
        if (right.contains(left)) {
            return null;
        }
        // l and r are rows, u and d columns, in the order CellRange takes them (row, column)
        int l = left.getStartRow();
        int u = left.getStartColumn();
        int r = left.getEndRow();
        int d = left.getEndColumn();
        Vector v = new Vector();
        if (!right.intersects(l, u, r, d)) {
            v.add(left);
            return v;
        }
        // l1, u1, r1 and d1 are the overlap of left and right. With left (0,0,9,9) and right
        // (0,0,4,4) the result is the right band (0,5,9,9) and the bottom strip (5,0,9,4).
        int l1 = Math.max(l, right.getStartRow());
        int u1 = Math.max(u, right.getStartColumn());
        int r1 = Math.min(r, right.getEndRow());
        int d1 = Math.min(d, right.getEndColumn());
        if (u != u1) {
            v.add(new emo.doors.CellRange(l, u, r, u1 - 1));
            if (l != l1) {
                v.add(new emo.doors.CellRange(l, u1, l1 - 1, d));
            }
            if (r != r1) {
                v.add(new emo.doors.CellRange(r1 + 1, u1, r, d));
            }
            u = d1;
        }
        if (d != d1) {
            v.add(new emo.doors.CellRange(l, d1 + 1, r, d));
            if (l != l1) {
                emo.doors.CellRange strip = new emo.doors.CellRange(l, u, l1 - 1, d1);
                if (!v.contains(strip)) {
                    v.add(strip);
                }
            }
            if (r != r1) {
                emo.doors.CellRange strip = new emo.doors.CellRange(r1 + 1, u, r, d1);
                if (!v.contains(strip)) {
                    v.add(strip);
                }
            }
        }
        // Reached when right spans the full width of left, so only top and bottom strips remain; left
        // (0,0,9,9) minus right (3,0,5,9) gives (0,0,2,9) and (6,0,9,9).
        if (v.size() == 0) {
            if (l != l1) {
                emo.doors.CellRange strip = new emo.doors.CellRange(l, u, l1 - 1, d1);
                if (!v.contains(strip)) {
                    v.add(strip);
                }
            }
            if (r != r1) {
                emo.doors.CellRange strip = new emo.doors.CellRange(r1 + 1, u, r, d1);
                if (!v.contains(strip)) {
                    v.add(strip);
                }
            }
        }
        return v;
    }

    public void setHandleValue(SheetModel target, int active) {
        Object[] handle = target.getSlots(this.areaIndex);
        // Requires the slot layout written by storeState, with the model's handle as an Integer in
        // slot 6; anything else is ignored.
        if ((handle == null) || (handle.length < 7) || (!(handle[6] instanceof Integer))) {
            return;
        }
        // The value goes into slot 13 of the model's handle, not into this item's own handle.
        target.setIntSlot(((Integer) handle[6]).intValue(), 13, active);
    }

    private void updateBestIndex(int index) {
        // Negative indexes are ignored; the first valid one is taken as is.
        if (index < 0) {
            return;
        }
        if (this.bestIndex < 0) {
            this.bestIndex = index;
            return;
        }
        int[] arrayOrder = this.formulaRecord.getGroupOrderArray();
        // A later index replaces the current one only when its group order is higher; with no
        // order array, or either index outside it, the current one stays.
        if ((arrayOrder != null) && (index < arrayOrder.length) && (this.bestIndex < arrayOrder.length)) {
            int orderBest = arrayOrder[index];
            int orderCurrent = arrayOrder[this.bestIndex];
            if (orderBest > orderCurrent) {
                this.bestIndex = index;
            }
        }
    }

    public ChartDataSet getFormulaRecord() {
        return this.formulaRecord;
    }

    public Object evaluateInput(String input) {
        if (this.model.getMergeArea().size() == 0) {
            return CellValue.errorOf(13);
        }
        // These lists are static and shared by every instance; they are cleared on each call so no
        // matches from an earlier call remain.
        if (keywordIndex == null) {
            keywordIndex = new IndexList();
        } else {
            keywordIndex.clear();
        }
        if (sharedCache == null) {
            sharedCache = new IndexList();
        } else {
            sharedCache.clear();
        }
        if (argMatchIndex == null) {
            argMatchIndex = new IndexList();
        } else {
            argMatchIndex.clear();
        }
        if (argNameIndex == null) {
            argNameIndex = new IndexList();
        } else {
            argNameIndex.clear();
        }
        String[][] tags = buildTokenTable();

        int pos = 0;
        int clip = input.length();
        // Every pass must move pos forward; a pass that consumes nothing returns error 9, so the
        // loop cannot spin on unmatched text.
        while (pos < clip) {
            int result = matchKeywords(input, pos, keywordIndex);
            // More than one data item named in the input is ambiguous and gives error 13.
            if (keywordIndex.size() > 1) {
                return CellValue.errorOf(13);
            }
            if (result > pos) {
                pos = result;
            } else {
                // A field name may precede an item, so argument matching starts after whatever
                // field names were consumed.
                result = matchFunctions(input, pos, sharedCache);
                result = matchArgument(input, tags, result, argMatchIndex, argNameIndex);
                if ((result < 0) || (result == pos)) {
                    return CellValue.errorOf(9);
                }
                pos = result;
            }
        }
        // Input that names neither a data item nor any field item gives error 13.
        if ((keywordIndex.size() == 0) && (argMatchIndex.size() == 0)) {
            return CellValue.errorOf(13);
        }
        resolveMatches(argMatchIndex, argNameIndex);

        // With no data item named, the first one (index 0) is used.
        int active = keywordIndex.size() == 0 ? 0 : keywordIndex.get(0);
        return computeResult(active, argMatchIndex, argNameIndex);
    }

    // One slot per row, column and page field, in that order; unused slots stay null.
    private String[][] buildTokenTable() {
        Vector pivot = this.model.getRowFields();
        Vector filter = this.model.getColumnFields();
        Vector merge = this.model.getPageFields();

        // Slot positions follow row fields, then column fields, then page fields; resolveMatches
        // subtracts the same counts in the same order.
        String[][] slots = new String[pivot.size() + filter.size() + merge.size()][];
        int index = 0;
        for (int i = 0; i < pivot.size(); i++, index++) {
            Object cell = pivot.get(i);
            if ((cell instanceof PivotField)) {
                PivotField cellObj = (PivotField) cell;
                FieldItem[] array = cellObj.getItems();
                int columnIndex = cellObj.getCacheIndex();
                String[] values = new String[array.length];
                for (int j = 0; j < array.length; j++) {
                    // Selected items get no string, so they can never be matched; their entries
                    // stay null.
                    if (!array[j].isSelected()) {
                        Object object = this.model.getGridValue(columnIndex, array[j].getIndex());
                        // The grid value is cast to String, so each item value here has to be a
                        // String.
                        values[j] = ((String) object);
                    }
                }
                slots[index] = values;
            }
        }
        for (int i = 0; i < filter.size(); i++, index++) {
            Object cell = filter.get(i);
            if ((cell instanceof PivotField)) {
                PivotField cellObj = (PivotField) cell;
                FieldItem[] array = cellObj.getItems();
                int columnIndex = cellObj.getCacheIndex();
                String[] values = new String[array.length];
                for (int j = 0; j < array.length; j++) {
                    if (!array[j].isSelected()) {
                        Object object = this.model.getGridValue(columnIndex, array[j].getIndex());
                        values[j] = ((String) object);
                    }
                }
                slots[index] = values;
            }
        }
        for (int i = 0; i < merge.size(); i++, index++) {
            PivotField cellObj = (PivotField) merge.get(i);
            int selected = cellObj.getSelectedIndex();
            if (selected >= 0) {
                // A page field offers only its selected item, always at position 0 of its slot.
                String[] ss = {(String) this.model.getGridValue(cellObj.getCacheIndex(), cellObj.getItems()[selected].getIndex())};

                slots[index] = ss;
            }
        }
        return slots;
    }

    private int matchKeywords(String input, int pos, IndexList index) {
        ItemList merge = this.model.getMergeArea();
        for (int i = 0; i < merge.size(); i++) {
            int result = matchToken(input, merge.getDisplayName(i), pos);
            if (result > 0) {
                pos = result;
                if (index.indexOf(i) != 0) {
                    index.add(i);
                }
            }
        }
        for (int i = 0; i < merge.size(); i++) {
            int p = matchToken(input, merge.getItem(i).getName(), pos);
            if (p > 0) {
                pos = p;
                if (index.indexOf(i) != 0) {
                    index.add(i);
                }
            }
        }
        return pos;
    }

    private int matchFunctions(String input, int pos, IndexList index) {
        PivotField[] cells = this.model.getCellArray();
        for (int i = 0; i < cells.length; i++) {
            int p = matchToken(input, cells[i].getName(), pos);
            if (p > 0) {
                pos = p;
                index.add(i);
            }
        }
        return pos;
    }

    // Turns slot and item positions into cache field and item indexes.
    private void resolveMatches(IndexList fields, IndexList items) {
        int i = fields.size();
        Vector rows = this.model.getRowFields();
        Vector cols = this.model.getColumnFields();
        Vector pages = this.model.getPageFields();
        // Indexes are rewritten in place, turning table positions into cache field and cache item
        // indexes.
        while (i-- > 0) {
            int index = fields.get(i);
            if (index < rows.size()) {
                PivotField cell = (PivotField) rows.get(index);
                FieldItem[] items2 = cell.getItems();
                fields.set(i, cell.getCacheIndex());
                items.set(i, items2[items.get(i)].getIndex());
            } else {
                index -= rows.size();
                if (index < cols.size()) {
                    PivotField cell = (PivotField) cols.get(index);
                    FieldItem[] items2 = cell.getItems();
                    fields.set(i, cell.getCacheIndex());
                    int selected = items.get(i);
                    items.set(i, items2[selected].getIndex());
                } else {
                    index -= cols.size();
                    if (index < pages.size()) {
                        PivotField cell = (PivotField) pages.get(index);
                        FieldItem[] items2 = cell.getItems();
                        fields.set(i, cell.getCacheIndex());
                        // For page fields the stored position is ignored and the selected item is
                        // used, matching the single-entry slot built for pages.
                        int selected = cell.getSelectedIndex();
                        items.set(i, items2[selected].getIndex());
                    }
                }
            }
        }
    }

    // Returns -1 when more than one item matches at pos.
    private int matchArgument(String input, String[][] tags, int pos, IndexList match, IndexList values) {
        int start = pos;
        int end = -1;
        for (int i = 0; i < tags.length; i++) {
            if (tags[i] != null) {
                for (int j = 0; j < tags[i].length; j++) {
                    if (tags[i][j] != null) {
                        int p = matchToken(input, tags[i][j], start);
                        if (p > 0) {
                            // A second entry matching at the same start is ambiguous; the lists
                            // already hold the first match, but the caller discards them on -1.
                            if (end >= 0) {
                                return -1;
                            }
                            end = p;
                            match.add(i);
                            values.add(j);
                        }
                    }
                }
            }
        }
        // Returning start when nothing matched lets the caller see that no progress was made.
        return end < 0 ? start : end;
    }

    /**
     * Matches substring as a whole word after leading spaces; returns the position after it and
     * any trailing spaces, or 0 when it does not match.
     */
    private int matchToken(String input, String substring, int pos) {
        int clip = input.length();
        // Both the ASCII space and the full-width space count as separators, before and after the
        // token.
        while ((pos < clip) && ((input.charAt(pos) == FULL_WIDTH_SPACE) || (input.charAt(pos) == ' '))) {
            pos++;
        }
        int size = clip - pos;
        int len = substring.length();
        if (len > size) {
            return 0;
        }
        for (int i = 0; i < len; i++) {
            if (input.charAt(i + pos) != substring.charAt(i)) {
                return 0;
            }
        }
        pos += len;
        // Whole-word rule: the match must be followed by a separator or the end of input. For
        // input "Sales  East" and "Sales" at 0 the result is 7; for "SalesX" it is 0.
        if ((size != len) && (input.charAt(pos) != FULL_WIDTH_SPACE) && (input.charAt(pos) != ' ')) {
            return 0;
        }
        while ((pos < input.length()) && ((input.charAt(pos) == FULL_WIDTH_SPACE) || (input.charAt(pos) == ' '))) {
            pos++;
        }
        // A successful match always returns a value above 0, which callers rely on to tell it from
        // "no match".
        return pos;
    }

    public Object evaluatePairs(Vector pairs) {
        int length = pairs.size();
        // pairs holds the data item name at 0, then field name and item value pairs from index 2;
        // the length must be even and at least 2. Entry 1 is never read.
        if ((length < 2) || ((length & 0x1) != 0)) {
            return CellValue.errorOf(13);
        }
        String subject = (String) pairs.get(0);
        ItemList merge = this.model.getMergeArea();

        int active = -1;
        // Display names are tried first, from the end; item names are tried only if no display
        // name matches.
        for (int i = merge.size(); i-- > 0; ) {
            if (merge.getDisplayName(i).equals(subject)) {
                active = i;
                break;
            }
        }
        if (active == -1) {
            int mergeSize = merge.size();
            for (int i = 0; i < mergeSize; i++) {
                if (merge.getItem(i).getName().equals(subject)) {
                    active = i;
                    break;
                }
            }
        }
        if (active == -1) {
            return CellValue.errorOf(13);
        }
        IndexList fields = new IndexList();
        IndexList items = new IndexList();
        Vector sequence = new Vector();
        Vector rows = this.model.getRowFields();
        Vector cols = this.model.getColumnFields();
        sequence.addAll(rows);
        sequence.addAll(cols);
        // Removes the data-field list if it appears among the row or column fields, so only
        // PivotField entries remain for the casts below.
        sequence.remove(merge);
        int i = sequence.size();
        // With no row or column fields the remaining pairs are not checked and the overall total
        // of the data item is returned.
        if (i == 0) {
            return computeResult(active, null, null);
        }

        for (i = 2; i < pairs.size(); i += 2) {
            String fieldName = (String) pairs.get(i);
            if ((fieldName == null) || (fieldName.length() == 0)) {
                return CellValue.errorOf(13);
            }
            String itemName = (String) pairs.get(i + 1);
            if ((itemName == null) || (itemName.length() == 0)) {
                return CellValue.errorOf(13);
            }

            PivotField cell = null;
            // Field names are searched from the end, so with duplicate names the last one wins.
            for (int k = sequence.size(); k-- > 0; ) {
                PivotField cx = (PivotField) sequence.get(k);
                if (cx.getName().equals(fieldName)) {
                    cell = cx;
                    break;
                }
            }
            if (cell == null) {
                return CellValue.errorOf(13);
            }
            FieldItem[] cellArray = cell.getItems();

            boolean isConform = false;
            for (int k = cellArray.length; k-- > 0; ) {
                Object item = this.model.getGridValue(cell.getCacheIndex(), cellArray[k].getIndex());
                if (itemName.equals(item)) {
                    // A selected item cannot be addressed and gives error 13.
                    if (cellArray[k].isSelected()) {
                        return CellValue.errorOf(13);
                    }
                    isConform = true;
                    items.add(cellArray[k].getIndex());

                    break;
                }
            }
            if (!isConform) {
                return CellValue.errorOf(13);
            }
            fields.add(cell.getCacheIndex());
        }
        return computeResult(active, fields, items);
    }

    public Object evaluateValuePairs(Vector pairs) {
        int length = pairs.size();
        if ((length < 2) || ((length & 0x1) != 0)) {
            return CellValue.errorOf(13);
        }
        String subject = (String) pairs.get(0);
        ItemList merge = this.model.getMergeArea();

        int active = -1;
        for (int i = merge.size(); i-- > 0; ) {
            if (merge.getDisplayName(i).equals(subject)) {
                active = i;
                break;
            }
        }
        if (active == -1) {
            int mergeSize = merge.size();
            for (int i = 0; i < mergeSize; i++) {
                if (merge.getItem(i).getName().equals(subject)) {
                    active = i;
                    break;
                }
            }
        }
        if (active == -1) {
            return CellValue.errorOf(13);
        }
        IndexList fields = new IndexList();
        IndexList items = new IndexList();
        // Unlike evaluatePairs, page fields are included and searched last, since the loop runs
        // from the end.
        Vector sequence = new Vector();
        Vector pages = this.model.getPageFields();
        sequence.addAll(pages);
        sequence.addAll(this.model.getRowFields());
        sequence.addAll(this.model.getColumnFields());
        int i = sequence.size();
        if (i == 0) {
            return computeResult(active, null, null);
        }

        for (i = 2; i < pairs.size(); i += 2) {
            String fieldName = (String) pairs.get(i);
            if ((fieldName == null) || (fieldName.length() == 0)) {
                return CellValue.errorOf(13);
            }
            Object item = pairs.get(i + 1);
            if ((item == null) || (item.equals(""))) {
                return CellValue.errorOf(13);
            }
            String itemName = item.toString();

            LayoutItem field = null;
            for (int k = sequence.size(); k-- > 0; ) {
                LayoutItem cell = (LayoutItem) sequence.get(k);
                if (cell.getName().equals(fieldName)) {
                    field = cell;
                    break;
                }
            }
            if (field == null) {
                return CellValue.errorOf(13);
            }
            if ((field instanceof PivotField)) {
                PivotField pivotField = (PivotField) field;
                FieldItem[] cellArray = ((PivotField) field).getItems();

                int columnIndex = pivotField.getCacheIndex();
                boolean isConform = false;
                for (int k = cellArray.length; k-- > 0; ) {
                    Object rawValue = this.model.getRawValue(columnIndex, cellArray[k].getIndex(), false);

                    // A match is accepted either by numeric value against the raw cache value or
                    // by text against the grid value.
                    if ((valuesEqual(item, rawValue)) || (itemName.equals(this.model.getGridValue(columnIndex, cellArray[k].getIndex())))) {
                        if (cellArray[k].isSelected()) {
                            return CellValue.errorOf(13);
                        }
                        // A page field only matches its currently selected item.
                        if ((pages.indexOf(field) >= 0) &&
                                (pivotField.getSelectedIndex() != k)) {
                            return CellValue.errorOf(13);
                        }
                        isConform = true;
                        items.add(cellArray[k].getIndex());

                        break;
                    }
                }
                if (!isConform) {
                    return CellValue.errorOf(13);
                }
                fields.add(columnIndex);
            } else {
                // An entry that is not a PivotField is the data-field list; its value must name
                // the requested data item, by display or item name, and adds no filter.
                ItemList dataFields = (ItemList) field;
                if ((!dataFields.getDisplayName(active).equals(itemName)) &&
                        (!dataFields.getItem(active).getName().equals(itemName))) {
                    return CellValue.errorOf(13);
                }
            }
        }
        return computeResult(active, fields, items);
    }

    /**
     * left must not be null. Numbers are compared as doubles, so Integer 3 equals Double 3.0; NaN
     * never equals anything.
     */
    private boolean valuesEqual(Object left, Object right) {
        if (((left instanceof Number)) && ((right instanceof Number))) {
            double leftValue = ((Number) left).doubleValue();
            double rightValue = ((Number) right).doubleValue();
            return leftValue == rightValue;
        }
        return left.equals(right);
    }

    private Object computeResult(int active, IndexList filters, IndexList params) {
        int backupActiveIndex = this.activeIndex;
        // activeIndex is switched for the duration of the evaluation and restored in the finally
        // block even when evaluation throws.
        this.activeIndex = active;
        Vector pages = this.model.getPageFields();
        int[][] flags = this.model.getSource().getValueIndexes();
        int[][] array = filterOutFlaggedColumns(this.model, pages, flags, true);
        try {
            if (filters == null) {
                // Without filters, the whole row of the active data item is evaluated.
                return evaluate(array, 0, array[active].length - 1);
            }
            Vector rowFields = this.model.getRowFields();
            Vector columnFields = this.model.getColumnFields();
            int[][] rows = filterOutFlaggedColumns(this.model, rowFields, array, false);

            int[][] columnArray = filterOutFlaggedColumns(this.model, columnFields, rows, false);
            Object result = null;
            if (columnArray != null) {
                int startIndex = 0;
                int endIndex = columnArray[active].length - 1;
                for (int i = filters.size(); i-- > 0; ) {
                    int index = filters.get(i);
                    // Each filter narrows the range to the entries counted by partitionColumn from
                    // startIndex; over 0..9 with a count of 4, endIndex becomes 3, and a count of
                    // 0 makes it -1, an empty range.
                    endIndex = startIndex + partitionColumn(columnArray, index, startIndex, endIndex, params.get(i)) - 1;
                }
                result = evaluate(columnArray, startIndex, endIndex);
            }
            // A null result becomes the empty-cell text when that is shown and non-empty,
            // otherwise the number 0.
            if (result == null) {
                if (this.model.isEmptyTextShown()) {
                    result = this.model.getEmptyText();
                    if ((result == null) || (result.equals(""))) {
                        result = Long.valueOf(0L);
                    }
                } else {
                    result = Long.valueOf(0L);
                }
            }
            return result;
        } finally {
            this.activeIndex = backupActiveIndex;
        }
    }

    public Object computeAt(int column) {
        int backupActiveIndex = this.activeIndex;
        try {
            // allViews is static and shared; it is emptied before each evaluation and filled again
            // by evaluateRange.
            allViews.removeAllElements();
            return evaluateRange(this.cellFlags, this.range[0], this.range[1],
                    column, 0, true, allViews);
        } finally {
            this.activeIndex = backupActiveIndex;
        }
    }

    public Object[] computeCellValues(Formula expr) {
        int[][] backupCells = this.cellFlags;
        int backupStart = this.range[0];
        int backupEnd = this.range[1];

        // The evaluator receives this object, so cellFlags and range are swapped while it runs and
        // put back afterwards.
        this.cellFlags = this.formulaRecord.getValueIndexes();
        int length = this.cellFlags[0].length;
        Object[] data = new Object[length];
        // Each pass narrows range to the single column i, so three value columns give three
        // results.
        for (int i = 0; i < length; i++) {
            this.range[0] = i;
            this.range[1] = i;
            data[i] = FormulaCalculator.evaluateObjectValue(expr, this.sheet, 0, 0, this);
        }
        this.cellFlags = backupCells;
        this.range[0] = backupStart;
        this.range[1] = backupEnd;
        return data;
    }
}
