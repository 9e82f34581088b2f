package app.sheet.pivot.layout;

import app.style.CellStyle;
import app.cell.ChartValue;
import app.style.IndexList;
import app.datasource.DbException;
import app.datasource.QueryDefinition;
import app.input.SheetView;
import app.model.FieldInfo;
import app.model.ItemKey;
import app.model.PivotHandle;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.pivot.field.ChartDataSet;
import app.pivot.field.PivotField;
import app.pivot.field.PivotItem;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.sheet.edit.DoorManager;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.ValueUtil;

import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.address.CellAddress;
import app.model.sheet.CellAttributes;
import emo.sheet.PivotContainer;
import emo.ss1.command.ConversionCommand;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RangeOps;
import emo.system.MessageBox;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Lays out one pivot table on a sheet. The page, column, summary and result ranges are positioned
 * relative to origin, the single anchor cell added when absolute cells are addressed.
 */
public class CellStyleFactory implements Disposable, PivotHandle {

    private int[] sizeBuf = new int[2];

    private int[][] offsets;

    private CellSet model;

    private ChartDataSet formulaRecord;

    private AxisLayout columnItems;

    private AxisLayout colArea;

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

    public CellStyleFactory(CellSet CellSet, SheetModel sheet) {
        this.listener = new FilterPanel(this);
        this.formulaRecord = CellSet.getSource();
        this.model = CellSet;
        this.sheet = sheet;
        // The static counter rises with every pivot built this way and feeds the serial in
        // assignName. It is shared by all workbooks.
        defaultLineStyle++;
        this.origin = new CellRange(2, 0, 2, 0);
        SheetView sv = (SheetView)sheet.getOwner().getFrame().getView();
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
        Object[] d0 = sheet.getPivotArea(pos);
        dimensions = (CellRange) d0[1];
        bodyBounds = (CellRange) d0[2];
        extent = (CellRange) d0[3];
        cellBounds = (CellRange) d0[4];
        if (d0[5] != null) {
            origin = (CellRange) d0[5];
        } else {
            origin = new CellRange(2, 0, 2, 0);
        }
        Integer di = (Integer) d0[6];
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
        SheetView sv = (SheetView)sheet.getOwner().getFrame().getView();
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
            PivotHandle[] dp = mb.getPivots();
            if (dp != null) {
                int dc = dp.length;
                while (dc-- > 0) {
                    if (dp[dc] != null
                        && ((CellStyleFactory)dp[dc]).getCellSet().isAutoRefresh()) {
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
            CellAddress result = new CellAddress(activeSheetIndex,
                                                 activeSheetIndex, sr, er, sc,
                                                 ec, "", "");

            return result;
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
        CellSet CellSet = new CellSet(wb.getOwner().getFrame(), dataSet);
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
        CellSet CellSet = new CellSet(sheet.getOwner().getFrame(), dataSet);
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
        ChartDataSet dataSet = new ChartDataSet(sheet, region);
        return dataSet;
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
                    code = styleEntry.formatCode;
                } else {
                    if (format != styleEntry.formatType
                        || code != styleEntry.formatCode) {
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
        PivotHandle[] ps = ((PivotContainer)sheet).getPivots();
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
            String string = p.getCellSet().getName();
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
    public void setDataSize(int r, int c) {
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
        AxisLayout cr = (which == 2) ? columnItems : colArea;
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
            Object o = model.getBodyCells().get(row);
            return o;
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
            PivotItem[] items = ps.getItems();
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
            PivotItem[] cell = ss.getItems();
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
     * Collapses origin to a single cell in place and returns the field itself, so callers share
     * it. A null origin becomes (0, 0), unlike the default (2, 0) used by the constructors.
     */
    public CellRange getDataArea() {
        if (origin == null) {
            origin = new CellRange(0, 0, 0, 0);
            return origin;
        }
        if (origin.getStartRow() != origin.getEndRow()) {
            origin.setEndRow(origin.getStartRow());
        }
        if (origin.getStartColumn() != origin.getEndColumn()) {
            origin.setEndColumn(origin.getStartColumn());
        }
        return origin;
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
        cl.add(DoorManager.createMark(wb, 4));
        if (first != null) {
            int mr = first.getEndRow();
            int mc = first.getEndColumn();
            cl.add(RangeOps.clearRange(sm, sr, sc, sr + mr, sc + mc, false));
            cl.add(new ConversionCommand(sm, sr, sc, sr + mr, sc + mc));
            DoorLayoutUtil.resetRange(wb, sm, sr, sc, sr + mr, sc + mc);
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
                DoorLayoutUtil.resetRange(wb, sm, row, col, row, col + 1);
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
            CellAttributes style = new CellAttributes();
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
                    Object cc = sm.getCell(r, c);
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
                if (sm.getCell(r, c) != null)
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
            comps = overlay.findTable(sm, sr, sc, er, ec);
        }

        return comps != null;
    }
}
