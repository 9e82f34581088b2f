package app.shape;

import app.base.ArrayFormula;
import app.style.CellStyle;
import app.style.IndexList;
import app.base.Region;
import app.calc.cell.FormulaCell;
import app.model.sheet.Assistant;
import emo.doors.CellData;
import app.model.sheet.FilterSource;
import app.model.sheet.Formula;
import app.model.sheet.SheetFilter;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.layout.Host;
import app.sheet.recalc.RecalcEngine;
import app.formula.FormulaCalculator;
import app.formula.FormulaWriter;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.calc.parse.token.CellOffsetValue;
import emo.doors.value.CellValue;
import app.sheet.edit.DoorManager;
import app.sheet.edit.FillPlanner;
import app.sheet.edit.QualifiedRef;
import app.sheet.edit.RefShifter;
import app.print.action.BorderRangeAction;
import app.print.action.FillResultHandler;
import app.sheet.edit.action.RangeAction;
import app.clip.paste.PasteHandler;
import app.clip.paste.SheetClipUtils;
import app.autofill.AbstractFill;
import app.sheet.pivot.layout.SheetHitUtil;
import app.doors.obj.DocObject;
import app.sheet.edit.obj.DocRange;
import app.doors.obj.FilterCriteria;
import app.sheet.render.map.Map;
import app.filter.ui.AutoFilter;
import app.sheet.ui.marker.ValidationState;
import app.input.SheetView;
import app.ss.util.CellRefParser;
import app.util.ColorConstants;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.util.locale.ListSeparator;

import emo.doors.CellRange;
import emo.doors.ColorMix;
import emo.doors.Copyable;
import emo.doors.Disposable;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.Cell;
import emo.sheet.ColorTable;
import emo.sheet.RangeEvent;
import emo.sheet.SheetEvent;
import app.model.sheet.SheetListener;
import emo.sheet.TableAware;
import emo.ss1.command.ConversionCommand;
import emo.ss1.command.RangeCommand;
import emo.ss1.formula.SheetFormula;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Vector;

public class SheetTableView extends DocObject implements TableAware, SheetListener {
    /**
     * Header texts kept while the header row is off: toggleHeaderRow(false) fills it from the
     * header cells and toggleHeaderRow(true) writes it back; saveToCache stores it in slot 3 of
     * the cache entry.
     */
    private String[] savedHeaders;
    /**
     * When false, getRowBorder returns null and paintCells and convertToRegion skip the banded
     * styles; bit 4 of the cached flags.
     */
    boolean styleEnabled = true;
    /**
     * Four styles are created lazily by initStyles; getRowBorder gives midStyle to the header and
     * total rows and alternates lightBorder and accentStyle on the body rows.
     */
    private CellStyle midStyle = null;
    private CellStyle accentStyle = null;
    private CellStyle lightBorder = null;
    private CellStyle darkBorder = null;
    /**
     * When true, the first row of area is the header row, which the name formula, the
     * filter-related ranges and the body ranges leave out; bit 1 of the cached flags.
     */
    boolean headerRow = true;
    /**
     * When true, the last row of area is the total row, kept out of the filter range and of the
     * ranges the getRangeWithout methods return; bit 2 of the cached flags.
     */
    boolean totalRow;
    /**
     * The workbook-wide table list stored under the key "LIST"; new names are made unique against
     * it, and a table is removed by taking it out of this list.
     */
    ShapeList shapeList;

    /**
     * The whole table, header and total rows included. Many methods change this object in place,
     * so every holder of the reference sees the change; changes are followed by
     * updateRange(buildRangeFormula()) to keep the name in step.
     */
    private CellRange area;

    /**
     * The sheet that holds the table; dispose sets it to null, which makes a second dispose do
     * nothing.
     */
    SheetModel view;

    /**
     * Index of this table's entry in the sheet cache, or -1. saveToCache treats any value below
     * 250 as not yet stored and adds a new entry; unregisterCache removes only entries at 250 or
     * above.
     */
    private int cacheIndex = -1;
    /**
     * The filter-button overlay drawn for the filter range, or null when none is shown. The filter
     * helpers refresh it after moving dataRange and return no undo action when it is null.
     */
    private ValidationState dragState;

    /**
     * The table's filter range, from the table's first row down to the last body row, with one
     * criteria object and one flag per column; a flag above zero marks a column that filters. Null
     * when the filter is off.
     */
    private FilterSource dataRange;

    /**
     * Creates a table over range. Bit 4 of route asks for an undo entry; without it no ChangeList
     * is built. When the range fails isRangeFree or checkInsertAllowed the constructor returns
     * early, leaving an object that is not registered in any list and has no name.
     */
    public SheetTableView(SheetModel cSheet, CellRange range, boolean headerExists, int route) {
        this.area = range;
        this.view = cSheet;
        int r = range.getStartRow();
        int r1 = range.getEndRow();
        int c = range.getStartColumn();
        int c1 = range.getEndColumn();
        // An end row of -1 stands for a single cell, so both corners take the start cell;
        // buildHeaderLabels later writes the same one-cell bounds into area.
        if (r1 == -1) {
            r1 = r;
            c1 = c;
        }
        // isRangeFree refuses, often with a message, when the range meets another table, a
        // conflicting sheet filter, a merged range, a blocked area, clip cells or a door.
        if (!isRangeFree(r, c, r1, c1)) {
            return;
        }
        if (!checkInsertAllowed(headerExists, r, c, r1, c1)) {
            return;
        }
        // A null calcList is passed down to the helpers, which then record no undo edits.
        ChangeList calcList = (route & 4) != 0 ? new ChangeList() : null;
        Workbook book = cSheet.getWorkbook();
        // Auto-calculation stays off while header cells are written and rows inserted, and is
        // restored at the end; the early returns above happen before it is touched.
        boolean calc = book.isAutoCalc();
        book.setAutoCalc(false);
        // Snapshot of the workbook's ranges before the table changes anything, handed with the
        // later snapshot to the undo entry below.
        Vector rangeList = book.getRangeSnapshot();
        // Writes the header row and may insert a row or shift the data down one row; area's end
        // row grows by one when it does.
        populateTable(book, headerExists, calcList, route);
        // The table list is shared by the whole workbook; a new one is built when the workbook has
        // none yet.
        shapeList = (ShapeList) book.getList("LIST");
        if (shapeList == null) {
            shapeList = new ShapeList(book);
        }
        setView(cSheet);
        // The name must exist before updateRange, which binds that name to the body range formula.
        setName(shapeList.newUniqueName(book));
        updateRange(book, buildRangeFormula());
        // Creates the banded styles and sets their colours for this workbook.
        initStyles();
        shapeList.insert(this);
        // With a header row this builds the filter range over the table without its total row and
        // shows its buttons.
        applyHeaderStyle();
        if (calcList != null) {
            // RegionData with true records the creation, so undoing the entry takes the table out
            // of the list again.
            calcList.addEdit(new RegionData(shapeList, this, true));
            calcList.end();
            EmbedSSUtil.addUndo(calcList, book, "创建表");
            // The entry just added by addUndo is read back from the editor's undo manager and
            // given the range snapshots from before and after the creation.
            ChangeList headerList = (ChangeList) EmbedSSUtil.getUndoManager(cSheet.getWorkbook().getFrame().getEditor()).getCurrent();
            if (headerList != null) {
                ((FillResultHandler) headerList).updateRanges(rangeList, book.getRangeSnapshot());
            }
        }
        book.setAutoCalc(calc);
    }

    /**
     * Rebuilds a table from sheet cache entry n. The entry holds name, area, flags, saved headers,
     * the name's formula bytes and the filter's cache index; an entry with null in slot 5 takes
     * the filter index from slot 4 and rebuilds the name from the area. A missing entry leaves the
     * object without area or name and not registered with the sheet.
     */
    public SheetTableView(SheetModel cSheet, int n, ShapeList shapeList) {
        this.view = cSheet;
        this.cacheIndex = n;
        this.shapeList = shapeList;
        Object[] obj = cSheet.getCacheEntry(n);
        if (obj != null) {
            setName((String) obj[0]);
            area = (CellRange) obj[1];
            int idx = 5;
            if (obj[5] != null) {
                setDataBytes((byte[]) obj[4]);
            } else {
                idx = 4;
                updateRange(cSheet.getWorkbook(), buildRangeFormula());
            }
            // Flag bits as saveToCache writes them: 1 header row, 2 total row, 4 banded style. For
            // example 5 turns on the header row and the style and leaves the total row off.
            int flg = ((Number) obj[2]).intValue();
            headerRow = (flg & 1) != 0;
            totalRow = (flg & 2) != 0;
            styleEnabled = (flg & 4) != 0;
            savedHeaders = (String[]) obj[3];
            // Index 0 means no filter; a nonzero index with no cache entry also leaves dataRange
            // null.
            int dataIdx = ((Number) obj[idx]).intValue();
            Object source = dataIdx != 0 ? cSheet.getCacheEntry(dataIdx) : null;
            if (source != null) {
                dataRange = new DocRange(cSheet.getId(), dataIdx);
            }
            // view is already set, so only the registration with the sheet is needed here rather
            // than setView.
            cSheet.addTable(this);
        }
    }

    /**
     * The styles are created once, but their backgrounds are set again on every call against the
     * current workbook; getRowBorder calls this for each row it styles. midStyle and darkBorder
     * are bold.
     */
    private void initStyles() {
        if (midStyle == null) {
            midStyle = new CellStyle(view);
            midStyle.setBold(true);
        }
        Workbook book = view.getWorkbook();
        midStyle.setBackground(book, ColorConstants.rgb(0x4f, 0x81, 0xbd));   // #4f81bd dark blue
        if (accentStyle == null) {
            accentStyle = new CellStyle(view);
        }
        accentStyle.setBackground(book, ColorConstants.rgb(0xb8, 0xcc, 0xe4)); // #b8cce4 light blue
        if (lightBorder == null) {
            lightBorder = new CellStyle(view);
        }
        lightBorder.setBackground(book, ColorConstants.rgb(0xdb, 0xe5, 0xf1)); // #dbe5f1 pale blue
        if (darkBorder == null) {
            darkBorder = new CellStyle(view);
            darkBorder.setBold(true);
        }
        darkBorder.setBackground(book, ColorConstants.rgb(0x4f, 0x81, 0xbd));
    }

    /**
     * Labels come first, read from the header cells or generated; prepareStyleInsert then makes
     * room (without a header it moves the data down one row) and writeHeaderRow writes the labels
     * into the first row of area.
     */
    private void populateTable(Workbook book, boolean headerExists, ChangeList calcList, int opts) {
        Vector headerLabels = buildHeaderLabels(headerExists);
        prepareStyleInsert(book, headerExists, calcList);
        writeHeaderRow(area.getStartColumn(), headerLabels, calcList, opts);
    }

    /**
     * A null list, which buildHeaderLabels and generateNames return when a header cell holds a
     * value cellText cannot read, leaves the row untouched.
     */
    private void writeHeaderRow(int column, Vector values, ChangeList calcList, int opts) {
        if (values != null) {
            writeRowValues(column, values, calcList);
        }
    }

    /**
     * Writes values left to right into the first row of area starting at startColumn, one per
     * column, with no check against the table's end column. The ConversionCommand is added before
     * the writes so undo can restore the old cells. An empty list writes nothing.
     */
    private void writeRowValues(int startColumn, Vector values, ChangeList calcList) {
        int row = area.getStartRow();
        int last = values.size() - 1;
        if (calcList != null) {
            calcList.addEdit(new ConversionCommand(view, row, startColumn, row, startColumn + last));
        }
        for (int i = 0; i <= last; i++) {
            view.setCellValue(row, startColumn + i, values.get(i));
        }
    }

    // true when the columns lie outside the table or other table columns of these rows hold data
    private boolean isBlockEmpty(int r1, int c1, int r2, int c2) {
        // Callers pass c2 = c1 - 1 to test a whole row: the left loop is then empty and the right
        // loop reads every table column from c1 to the end. For a table in columns 2..5, (10, 2,
        // 10, 1) reads row 10, columns 2..5, and returns true when any holds a value.
        int c = area.getStartColumn();
        int cEnd = area.getEndColumn();
        if (c1 >= c && c2 <= cEnd) {
            for (int i = r1; i <= r2; i++) {
                for (int j = c; j < c1; j++) {
                    if (view.getCellValue(i, j) != null) {
                        return true;
                    }
                }
                for (int j = c2 + 1; j <= cEnd; j++) {
                    if (view.getCellValue(i, j) != null) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the first row in r1..r2 that blocks columns c1..c2, or -1. Merged ranges whose
     * columns lie within c1..c2 count from their start row, whatever rows they cover; otherwise
     * the first row with a non-null cell counts. Example: r1 10, r2 12, a merged range in these
     * columns starting at row 11 and no values give 11.
     */
    private int findFreeRow(int r1, int c1, int r2, int c2) {
        int result = r2 + 1;
        Vector merged = view.getMergedRanges();
        if (merged != null) {
            for (int i = merged.size() - 1; i >= 0; i--) {
                CellRange range = (CellRange) merged.get(i);
                int s = range.getStartColumn();
                int u = range.getEndColumn();
                if (s >= c1 && u <= c2) {
                    result = Math.min(result, range.getStartRow());
                }
            }
        }
        // The scan stops at the first filled cell, and the answer is the smaller of that row and
        // the merged-range row.
        for (int i = r1; i <= r2; i++) {
            for (int j = c1; j <= c2; j++) {
                if (view.getCellValue(i, j) != null) {
                    return i < result ? i : result;
                }
            }
        }
        // A merged-range row beyond r2 is not a result, so -1 follows.
        return result <= r2 ? result : -1;
    }

    /**
     * Row counterpart of isBlockEmpty: true when a table row outside r1..r2 holds a value in
     * columns c1..c2, which need not be table columns. Unlike isBlockEmpty it returns false when
     * r1..r2 is not within the table's rows.
     */
    private boolean isColumnSpanFree(int r1, int r2, int c1, int c2) {
        int start = area.getStartRow();
        int end = area.getEndRow();
        if (r1 >= start && r2 <= end) {
            for (int i = c1; i <= c2; i++) {
                for (int j = start; j < r1; j++) {
                    if (view.getCellValue(j, i) != null) {
                        return true;
                    }
                }
                for (int j = r2 + 1; j <= end; j++) {
                    if (view.getCellValue(j, i) != null) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * One label per table column. Without a header, labels are the default column label numbered
     * from 1. With a header they are the header cells' texts: an empty cell becomes the default
     * label numbered 1, a repeat gets the lowest free suffix from 2 up, and a cell cellText cannot
     * read makes the whole result null. Example: headers "A", "A", "B" give "A", "A2", "B".
     */
    private Vector buildHeaderLabels(boolean headerRef) {
        Vector labels = new Vector<>();
        int startCol = area.getStartColumn();
        int endCol = area.getEndColumn();
        // An end column of -1 marks a one-cell range; area is set in place to that cell so later
        // steps see real bounds.
        if (endCol == -1) {
            endCol = startCol;
            area.setEndColumn(endCol);
            int row = area.getStartRow();
            area.setEndRow(row);
        }
        int count = endCol - startCol;
        if (!headerRef) {
            for (int i = 0; i <= count; i++) {
                labels.add(appendIndex("\u5217", i + 1));
            }
            return labels;
        }
        int row = area.getStartRow();
        for (int i = 0; i <= count; i++) {
            String val = cellText(row, i + startCol);
            if (val == null) {
                return null;
            }
            String label;
            // A reference comparison: it matches the "" literal that cellText returns for a null
            // cell.
            if (val == "") {
                val = appendIndex("\u5217", 1);
                label = "\u5217";
            } else {
                label = val;
            }
            // The first label is taken as it is; later ones are renamed until they differ from
            // every earlier label.
            if (labels.size() != 0) {
                int serial = 1;
                while (!isUniqueName(labels, val)) {
                    serial++;
                    val = appendIndex(label, serial);
                }
                // When the loop ran, val already ends in serial; this builds the same text again
                // from the base label.
                if (serial > 1) {
                    val = appendIndex(label, serial);
                }
                labels.add(val);
            } else {
                labels.add(val);
            }
        }
        return labels;
    }

    /**
     * Registers this table with the sheet as well as storing it; cloneFor uses it to place a copy
     * on another sheet.
     */
    void setView(SheetModel cSheet) {
        this.view = cSheet;
        cSheet.addTable(this);
    }

    SheetModel getHost() {
        return view;
    }

    /** Points the table's name at its range, given as a formula ("=Sheet1!$A$1:$C$9"). */
    void updateRange(Workbook book, String rangeFormula) {
        setFromText(book, rangeFormula);
    }

    public ShapeList getTableList() {
        return shapeList;
    }

    /**
     * Text of a cell for header use: null gives "", numbers their toString, formula cells and
     * formulas their current text, strings themselves. Any other value shows a message and returns
     * null, which the header builders take as a reason to stop.
     */
    private String cellText(int row, int column) {
        Object val = view.getCellValue(row, column);
        if (val == null) {
            return "";
        } else if (val instanceof Number) {
            return val.toString();
        } else if (val instanceof FormulaCell) {
            return ValueUtil.toText((FormulaCell) val);
        } else if (val instanceof Formula) {
            return ((Formula) val).currentText(view, row, column);
        } else if (val instanceof String) {
            return (String) val;
        }
        MessageBox.show("w11326");
        return null;
    }

    /**
     * Stores the given range object itself and re-points the name. The filter range follows: the
     * same start row and columns, and an end one row above the new area's end whatever totalRow
     * is. Example: a new area over rows 2..10 gives filter rows 2..9.
     */
    public void setRange(CellRange r) {
        this.area = r;
        updateRange(view.getWorkbook(), buildRangeFormula());
        if (dataRange != null) {
            dataRange.setStartRow(r.getStartRow());
            dataRange.setStartColumn(r.getStartColumn());
            dataRange.setEndRow(r.getEndRow() - 1);
            dataRange.setEndColumn(r.getEndColumn());
        }
    }

    public CellRange getRange() {
        return area;
    }

    /**
     * Whole table without the total row: rows 3..12 with a total row give 3..11, without one
     * 3..12. The header row stays in.
     */
    public CellRange getRangeWithoutTotal() {
        int r1 = area.getStartRow();
        int r2 = area.getEndRow();
        int c1 = area.getStartColumn();
        int c2 = area.getEndColumn();
        int r = totalRow ? r2 - 1 : r2;
        return new CellRange(r1, c1, r, c2);
    }

    /**
     * Data rows only: rows 3..12 with header and total rows give 4..11.
     */
    public CellRange getRangeWithoutHeader() {
        int r1 = area.getStartRow();
        int r2 = area.getEndRow();
        int c1 = area.getStartColumn();
        int c2 = area.getEndColumn();
        int r = headerRow ? r1 + 1 : r1;
        int n = totalRow ? r2 - 1 : r2;
        return new CellRange(r, c1, n, c2);
    }

    /** The sheet-qualified reference of the table without its total row, e.g. "Sheet1!$A$1:$C$9". */
    public String getRangeText() {
        // Unlike buildRangeFormula this keeps the header row; the end corner is passed before the
        // start corner.
        CellRange r = getRangeWithoutTotalRow();
        return FormulaWriter.quoteSingle(view.getName()) + '!' + ValueUtil.toReferenceText(r.getEndColumn(),
                r.getEndRow(), r.getStartColumn(), r.getStartRow(), 0, 0, true, false);
    }

    /**
     * Gives the same bounds as getRangeWithoutTotal.
     */
    public CellRange getRangeWithoutTotalRow() {
        int r1 = area.getStartRow();
        int r2 = area.getEndRow();
        int c1 = area.getStartColumn();
        int c2 = area.getEndColumn();
        int r = totalRow ? r2 - 1 : r2;
        return new CellRange(r1, c1, r, c2);
    }

    /** The table's total row as a range; with no total row, the row just below the table. */
    public CellRange getTotalsRange() {
        int r = totalRow ? area.getEndRow() : area.getEndRow() + 1;
        return new CellRange(r, area.getStartColumn(), r, area.getEndColumn());
    }

    /** Whether the table shows its total row. */
    public boolean isTotalShown() {
        return totalRow;
    }

    /** Whether the cell (row, col) lies in this list. */
    public boolean containsList(int row, int col) {
        return overlapsRange(row, col, row, col);
    }

    /**
     * True only for a cell on the last row within the table's columns while the total row is
     * shown.
     */
    public boolean isTotalRowCell(int r, int c) {
        if (totalRow && area.getEndRow() == r && area.getStartColumn() <= c && c <= area.getEndColumn()) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive rectangle test against the single total row; false when there is no total row.
     */
    public boolean intersectsTotalRow(int r1, int c1, int r2, int c2) {
        if (!totalRow) {
            return false;
        }
        int tr = area.getEndRow();
        return r1 <= tr && r2 >= tr && c1 <= area.getEndColumn() && c2 >= area.getStartColumn();
    }

    /**
     * Full containment in the whole area, header and total rows included.
     */
    boolean containsRange(int r1, int c1, int r2, int c2) {
        if (r1 >= area.getStartRow() && r2 <= area.getEndRow() && c1 >= area.getStartColumn() && c2 <= area.getEndColumn()) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive bounds: true when at least one cell is shared.
     */
    boolean overlapsRange(int r1, int c1, int r2, int c2) {
        return r1 <= area.getEndRow() && r2 >= area.getStartRow() && c1 <= area.getEndColumn() && c2 >= area.getStartColumn();
    }

    /**
     * True when the range is exactly the data body: with a header row at 4 and a total row at 12
     * over columns 1..3, only (5, 1, 11, 3) matches.
     */
    boolean isWholeRange(int r1, int c1, int r2, int c2) {
        if (c1 == area.getStartColumn() && r1 == (headerRow ? area.getStartRow() + 1 : area.getStartRow())
                && c2 == area.getEndColumn() && r2 == (totalRow ? area.getEndRow() - 1 : area.getEndRow())) {
            return true;
        }
        return false;
    }

    /**
     * A one-row range on the total row within the table's columns; false without a total row or
     * for more than one row.
     */
    boolean isTotalRowSpan(int r1, int c1, int r2, int c2) {
        if (totalRow) {
            if (r1 != r2) {
                return false;
            }
            if (r1 == area.getEndRow() && c1 >= area.getStartColumn() && c2 <= area.getEndColumn()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The name's formula: "=", the quoted sheet name, "!" and the absolute body range without
     * header and total rows, written in the workbook's reference style. For an area over rows
     * 5..20 with both rows, the range covers rows 6..19.
     */
    public String buildRangeFormula() {
        String head = FormulaWriter.quoteSingle(view.getName()) + '!';
        CellRange r = getRangeWithoutHeader();
        String tail = ValueUtil.toRangeText(0, 0, r.getStartColumn(), r.getStartRow(), r.getColumnCount(), r.getRowCount(), true,
                view.getWorkbook().getRefStyle());
        return '=' + head.concat(tail);
    }

    /**
     * Unlike buildRangeFormula this covers the whole area, header and total rows included, and
     * parses the text against the sheet at row and column 0.
     */
    @Override
    public Formula buildFormula() {
        String head = FormulaWriter.quoteSingle(view.getName()) + '!';
        String tail = ValueUtil.toRangeRef(area.getFirstColumn(), area.getFirstRow(),
                area.getLastColumn() - area.getFirstColumn() + 1, area.getLastRow() - area.getFirstRow() + 1);
        String formula = "=" + head.concat(tail);
        return view.parseFormula(formula, 0, 0);
    }

    public FilterSource getFilterSource() {
        return dataRange;
    }

    /** Data, Filter inside a table: its filter buttons go off when shown, and on otherwise. */
    public void toggleFilter() {
        updateOutline(dataRange == null);
    }

    /** The drop-down host of the sheet view showing this table, where its filter lists open. */
    public b.a2.ui.list.ValidationHost getDropdown() {
        // Returns null when the active view is not a SheetView.
        Object v = view.getWorkbook().getDocument().getMainControl().getActiveView();
        return v instanceof app.input.SheetView ? ((app.input.SheetView) v).getDropdown() : null;
    }

    /**
     * true rebuilds the filter through applyHeaderStyle, which does nothing without a header row;
     * false removes it.
     */
    public void updateOutline(boolean visible) {
        if (visible) {
            applyHeaderStyle();
        } else {
            removeHeaderStyle();
        }
    }

    /**
     * An existing filter range's AutoFilter is reused, and attached when missing; otherwise a
     * fresh one is made. applyStyle then builds a new dataRange over the table without its total
     * row.
     */
    public void applyHeaderStyle() {
        if (headerRow) {
            AutoFilter filter;
            if (dataRange != null) {
                filter = dataRange.getAutoFilter();
                if (filter == null) {
                    filter = new AutoFilter();
                    dataRange.setAutoFilter(filter);
                }
            } else {
                filter = new AutoFilter();
            }
            applyStyle(view, filter, true);
        }
    }

    /**
     * Runs even without a header row; removeStyle does nothing when there is no filter range.
     */
    public void removeHeaderStyle() {
        AutoFilter filter;
        if (dataRange != null) {
            filter = dataRange.getAutoFilter();
            if (filter == null) {
                filter = new AutoFilter();
                dataRange.setAutoFilter(filter);
            }
        } else {
            filter = new AutoFilter();
        }
        applyStyle(view, filter, false);
    }

    /**
     * Auto-calculation is off for the change and any pending paste in the editor is cancelled
     * first. Off: rows the filter hid are shown, the buttons removed and dataRange dropped. On: a
     * sheet filter over the body and a sheet filter source equal to the body are removed before
     * the new filter range is built, so the table's filter does not sit on top of them.
     */
    private void applyStyle(SheetModel cSheet, AutoFilter filter, boolean visible) {
        Workbook book = cSheet.getWorkbook();
        boolean calc = book.isAutoCalc();
        book.setAutoCalc(false);
        PasteHandler.cancelPaste(cSheet.getFrame().getEditor());
        CellRange bodyArea = getRangeWithoutTotal();
        if (!visible) {
            removeStyle(book, cSheet, bodyArea, filter);
            dataRange = null;
        } else {
            clearStyleAt(cSheet, bodyArea, filter);
            clearHighlight(cSheet, bodyArea);
            initStyleArray(cSheet, bodyArea, filter);
        }
        book.setAutoCalc(calc);
    }

    /**
     * A sheet-level auto filter whose region overlaps the body is taken off: the filter panel
     * loses its target, its rows are restored through clearFilterRows, and the sheet's filter is
     * set to null.
     */
    private void clearStyleAt(SheetModel cSheet, CellRange range, AutoFilter filter) {
        SheetFilter sheetFilter = cSheet.getAutoFilter();
        if (sheetFilter == null) {
            return;
        }
        int r = range.getStartRow();
        int c = range.getStartColumn();
        int r1 = range.getEndRow();
        int c1 = range.getEndColumn();
        Region region = sheetFilter.getRegion();
        if (rectsOverlap(region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn(), r, c, r1, c1)) {
            ((Map) cSheet.getRenderer()).getFilterPanel().setTarget(null);
            filter.clearFilterRows(cSheet);
            cSheet.setAutoFilter(null);
        }
    }

    /**
     * Only a sheet filter source with exactly the body's bounds is released; the style index kept
     * as the first element of an int[] sheet property is removed from the sheet data and the
     * property cleared.
     */
    private void clearHighlight(SheetModel cSheet, CellRange range) {
        FilterSource source = cSheet.getFilterSource();
        if (source == null) {
            return;
        }
        int r = range.getStartRow();
        int c = range.getStartColumn();
        int r1 = range.getEndRow();
        int c1 = range.getEndColumn();
        int r2 = source.getStartRow();
        int c2 = source.getStartColumn();
        int r3 = source.getEndRow();
        int c3 = source.getEndColumn();
        if (r == r2 && c == c2 && r1 == r3 && r1 == r3 && c1 == c3) {
            source.release(cSheet);
            Object colors = cSheet.getProperty(210, 9);
            if (colors instanceof int[]) {
                cSheet.getWorkbook().getSheetData(cSheet.getIndex()).removeStyle(((int[]) colors)[0]);
            }
            cSheet.setProperty(210, 9, null);
        }
    }

    /**
     * One empty criteria object and a zero flag per column: columns 2..6 give arrays of 5. The
     * AutoFilter and the new range are linked both ways before drawing, and the sheet is notified
     * afterwards.
     */
    private void initStyleArray(SheetModel cSheet, CellRange range, AutoFilter filter) {
        int r1 = range.getStartRow();
        int c1 = range.getStartColumn();
        int r2 = range.getEndRow();
        int c2 = range.getEndColumn();
        int w = c2 - c1 + 1;
        FilterCriteria[] horizon = new FilterCriteria[w];
        int[] users = new int[w];
        for (int i = 0; i < w; i++) {
            horizon[i] = new FilterCriteria();
        }
        dataRange = new DocRange(r1, r2, c1, c2, users, horizon);
        dataRange.setAutoFilter(filter);
        filter.setSource(dataRange);
        repaintTable(cSheet, filter);
        cSheet.notifyChange(2147483648L);
    }

    /**
     * Nothing is drawn in batch mode. Otherwise a new overlay for the current view becomes
     * dragState and only its bounds are repainted.
     */
    private void repaintTable(SheetModel cSheet, AutoFilter filter) {
        if (cSheet == null) {
            return;
        }
        Workbook book = cSheet.getWorkbook();
        boolean calc = book.isAutoCalc();
        book.setAutoCalc(false);
        if (!cSheet.isBatchMode()) {
            SheetView cView = cSheet.getFrame().getEditor().getCurrent();
            ValidationState state = new ValidationState(cView, dataRange);
            setDragState(state);
            state.setFilter(filter);
            Rectangle rect = state.getBounds();
            cView.repaint(cView.getCanvas(), rect.x, rect.y, rect.width, rect.height, (byte) 1);
        }
        book.setAutoCalc(calc);
    }

    /**
     * Inclusive overlap of rectangle (r1, c1)-(r2, c2) with (r3, c3)-(r4, c4).
     */
    private boolean rectsOverlap(int r1, int c1, int r2, int c2, int r3, int c3, int r4, int c4) {
        if (r1 <= r4 && r3 <= r2 && c1 <= c4 && c3 <= c2) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing without a filter range or AutoFilter. When any column flag is above zero,
     * showRows brings back the rows the filter hid; otherwise the stored marked and hidden row
     * lists are just dropped. The overlay is then hidden, its area repainted and dataRange
     * cleared.
     */
    private void removeStyle(Workbook book, SheetModel cSheet, CellRange range, AutoFilter filter) {
        if (dataRange == null || filter == null) {
            return;
        }
        boolean calc = book.isAutoCalc();
        book.setAutoCalc(false);
        ((Map) cSheet.getRenderer()).getFilterPanel().setTarget(null);
        int[] users = dataRange.getFilterFlags();
        boolean hasUsers = false;
        // Counts down from the last flag and stops at the first active one.
        for (int i = users.length; i-- > 0; ) {
            if (users[i] > 0) {
                hasUsers = true;
                break;
            }
        }
        if (hasUsers) {
            filter.showRows(cSheet, dataRange, this);
        } else {
            dataRange.setMarkedRows(null);
            dataRange.setHiddenRows(null);
        }
        if (dragState != null) {
            SheetView cView = dragState.getView();
            Rectangle rect = dragState.getBounds();
            dragState.setVisible(false);
            dragState = null;
            dataRange = null;
            if (cView == null) {
                return;
            }
            cView.repaint(cView.getCanvas(), rect.x, rect.y, rect.width, rect.height, (byte) 1);
        }
        cSheet.notifyChange(4294967296L);
        book.setAutoCalc(calc);
    }

    public void setDataRange(FilterSource dataRange) {
        this.dataRange = dataRange;
    }

    public FilterSource getDataRange() {
        return dataRange;
    }

    public void setDragState(ValidationState dragState) {
        this.dragState = dragState;
    }

    public ValidationState getDragState() {
        return dragState;
    }

    /**
     * Decides whether a sheet edit of the given type may go ahead as far as this table is
     * concerned; false vetoes it, and bit 8 of opts silences the messages. Types 4, 5, 10, 12 and
     * 18 pass at once. Listed cases decide on the first event range; unlisted types move on
     * through every range and then pass. With an empty range list the result is false for type 20
     * and true for the others.
     */
    public boolean acceptsAction(RangeEvent evt, int opts) {
        int type = evt.getType();
        if (type != 4 && type != 5 && type != 12 && type != 10 && type != 18) {
            boolean showMessage = (opts & 8) == 0;
            CellRange[] rangeList = evt.getRanges();
            int index = 0;
            while (true) {
                if (index >= rangeList.length) {
                    if (type == 20) {
                        return false;
                    }
                    return true;
                }
                int r1 = rangeList[index].getStartRow();
                int r2 = rangeList[index].getEndRow();
                int c1 = rangeList[index].getStartColumn();
                int c2 = rangeList[index].getEndColumn();
                int dr1 = area.getStartRow();
                int dr2 = area.getEndRow();
                int dc1 = area.getStartColumn();
                int dc2 = area.getEndColumn();
                // overlapType uses getRelation's codes: the event range against the whole table
                // area, header and total rows included.
                int overlapType = getRelation(view, r1, c1, r2, c2);
                // An edit over more than one sheet is refused when its range is apart from this
                // table; otherwise it passes.
                if (type == 16) {
                    if (evt.getSheets().length > 1 && overlapType > 2) {
                        if (showMessage) {
                            MessageBox.show("w11425");
                        }
                        return false;
                    }
                    return true;
                }
                switch (type) {
                    case 2:
                        // Refused when the table list reports a table in the range.
                        if (shapeList.hitTest(view, r1, c1, r2, c2)) {
                            if (showMessage) {
                                MessageBox.show("w11419");
                            }
                            return false;
                        }
                        return true;
                    case 3:
                        // Refused when the table has a header row and the range overlaps it or
                        // lies inside it and starts on or above the header row.
                        if (headerRow && (overlapType == 0 || overlapType == 2) && r1 <= dr1) {
                            if (showMessage) {
                                MessageBox.show("w11427");
                            }
                            return false;
                        }
                        return true;
                    case 6:
                        // The table's columns from r1 down to the sheet's last row must allow the
                        // change first. Then the range must span all the table's columns, lie
                        // wholly left or right of them, or start below the table; for a table in
                        // columns 3..6, a range over columns 4..5 reaching into the table is
                        // refused.
                        if (!SheetHitUtil.canInsertAt(true, true, view, r1, dc1, view.getMaxRow(), dc2)) {
                            return false;
                        }
                        if (c1 <= dc1 && c2 >= dc2 || c2 < dc1 || c1 > dc2 || r1 > dr2) {
                            return true;
                        }
                        if (showMessage) {
                            MessageBox.show("w11419");
                        }
                        return false;
                    case 7:
                        // A partial overlap is refused, with a message that depends on whether the
                        // range starts on the header row.
                        if (overlapType == 0) {
                            if (showMessage) {
                                if (headerRow && r1 == dr1) {
                                    MessageBox.show("w11427");
                                } else {
                                    MessageBox.show("w11419");
                                }
                            }
                            return false;
                        }
                        // A range inside the table that starts on the header row is refused.
                        if (overlapType == 2 && headerRow && r1 == dr1) {
                            if (showMessage) {
                                MessageBox.show("w11427");
                            }
                            return false;
                        }
                        // Otherwise the same column rule as the case above decides.
                        if (c1 <= dc1 && c2 >= dc2 || c2 < dc1 || c1 > dc2 || r1 > dr2) {
                            if (overlapType == 2 && headerRow && r1 == dr1) {
                                if (showMessage) {
                                    MessageBox.show("w11427");
                                }
                                return false;
                            }
                            return true;
                        }
                        if (showMessage) {
                            MessageBox.show("w11419");
                        }
                        return false;
                    case 8:
                        // Row counterpart of that column rule: the table's rows from c1 to the
                        // sheet's last column must allow the change, and the range must span all
                        // table rows, lie above or below them, or start right of the table.
                        if (!SheetHitUtil.canInsertAt(true, true, view, dr1, c1, dr2, view.getMaxColumn())) {
                            return false;
                        }
                        if (r1 <= dr1 && r2 >= dr2 || r1 > dr2 || r2 < dr1 || c1 > dc2) {
                            return true;
                        }
                        if (showMessage) {
                            MessageBox.show("w11419");
                        }
                        return false;
                    case 9:
                        // A range that meets the table's rows and does not start right of it
                        // passes only when it covers the whole table.
                        if (r1 <= dr2 && r2 >= dr1 && c1 <= dc2) {
                            if (overlapType == 1) {
                                return true;
                            }
                            if (showMessage) {
                                MessageBox.show("w11419");
                            }
                            return false;
                        }
                        return true;
                    case 14:
                    case 15: {
                        // The dragged block comes either alone or as the first element of an array
                        // whose second element is its area type.
                        Object dragObj = evt.getData();
                        Assistant block = null;
                        int areaType = -1;
                        if (dragObj instanceof Assistant) {
                            block = (Assistant) dragObj;
                        } else if (dragObj instanceof Object[]) {
                            block = (Assistant) ((Object[]) dragObj)[0];
                            areaType = (Integer) ((Object[]) dragObj)[1];
                        }
                        SheetModel blockSheet = block.getSheet();
                        int pr1 = block.getRow();
                        int pc1 = block.getColumn();
                        int pr2 = pr1 + block.getRowCount() - 1;
                        int pc2 = pc1 + block.getColumnCount() - 1;
                        // A locked block of area type 2 may not be dropped onto or into this
                        // table.
                        if (areaType == 2 && overlapType <= 2 && block.isLocked()) {
                            if (showMessage) {
                                MessageBox.show("w11417");
                            }
                            return false;
                        }
                        // When the dragged block covers a table, moving another table is allowed
                        // only if that table, shifted by the drag distance, would lie apart from
                        // this one. Example: a block at row 5 dropped at row 8 gives rowOffset 3,
                        // and the other table's rows are tested three lower.
                        SheetTableView tableView = shapeList.findFirst(blockSheet, pr1, pc1, pr2, pc2);
                        if (tableView != null && tableView.getRelation(blockSheet, pr1, pc1, pr2, pc2) == 1) {
                            if (tableView != this) {
                                CellRange blockRange = tableView.getRange();
                                int rowOffset = r1 - pr1;
                                int columnOffset = c1 - pc1;
                                if (getRelation(blockSheet, blockRange.getStartRow() + rowOffset, blockRange.getStartColumn() + columnOffset,
                                        blockRange.getEndRow() + rowOffset, blockRange.getEndColumn() + columnOffset) > 2) {
                                    return true;
                                }
                                if (showMessage) {
                                    MessageBox.show("w11417");
                                }
                                return false;
                            }
                            // Moving this table itself needs only the workbook's edit permission
                            // for the event ranges.
                            if (!view.getWorkbook().canEdit(new SheetModel[]{view}, rangeList, 20, 8)) {
                                if (showMessage) {
                                    MessageBox.show("w11417");
                                }
                                return false;
                            }
                            return true;
                        }
                        // A target apart from the table passes; a source block that meets a door
                        // layout is refused; the rest goes to isDoorBlockedOrFree.
                        if (overlapType > 2) {
                            return true;
                        }
                        if (DoorLayoutUtil.hasDoorOverlapInRange(blockSheet, pr1, pc1, pr2, pc2)) {
                            if (showMessage) {
                                MessageBox.show("w11417");
                            }
                            return false;
                        }
                        return isDoorBlockedOrFree(overlapType, r1, c1, r2, c2, showMessage, type, opts);
                    }
                    case 17:
                        // Multi-sheet edits apart from this table are refused; the rest goes to
                        // isDoorBlockedOrFree.
                        if (evt.getSheets().length > 1 && overlapType > 2) {
                            if (showMessage) {
                                MessageBox.show("w11425");
                            }
                            return false;
                        }
                        return isDoorBlockedOrFree(overlapType, r1, c1, r2, c2, showMessage, type, opts);
                    case 18:
                        if (overlapType < 3 && (c2 != c1 || r2 != r1)) {
                            if (showMessage) {
                                MessageBox.show("w11426");
                            }
                            return false;
                        }
                        return true;
                    case 19:
                        // Same rule as the case above; isDoorBlockedOrFree gives this type a pass
                        // when it starts on the total row.
                        if (evt.getSheets().length > 1 && overlapType > 2) {
                            if (showMessage) {
                                MessageBox.show("w11425");
                            }
                            return false;
                        }
                        return isDoorBlockedOrFree(overlapType, r1, c1, r2, c2, showMessage, type, opts);
                    case 20:
                        // Passes when this table is the first one the list finds in the range.
                        if (shapeList.findFirst(view, r1, c1, r2, c2) == this) {
                            return true;
                        }
                        // A range that covers or lies apart from the table is then checked for
                        // blocked areas, merged ranges it cuts through (blockedByRange 0), and
                        // clip cells or doors over the table's area; a range that overlaps or lies
                        // inside the table is refused.
                        if (overlapType != 0 && overlapType != 2) {
                            if (AbstractFill.isBlockedArea(view.getWorkbook().getKey(), view, new int[][]{{c1, r1, c2, r2}}, true, true)) {
                                return false;
                            }
                            Vector merged = view.getMergedRanges();
                            int count = merged != null ? merged.size() : 0;
                            for (int i = 0; i < count; i++) {
                                if (blockedByRange((CellRange) merged.get(i), r1, c1, r2, c2) == 0) {
                                    if (showMessage) {
                                        MessageBox.show("w11417");
                                    }
                                    return false;
                                }
                            }
                            if (SheetClipUtils.overlapsAnyCell(view, dr1, dc1, dr2 - dr1 + 1, dc2 - dc1 + 1)) {
                                return false;
                            }
                            if (DoorManager.isRectOnDoor(view, dr1, dc1, dr2, dc2)) {
                                return false;
                            }
                            return true;
                        }
                        if (showMessage) {
                            MessageBox.show("w11417");
                        }
                        return false;
                    case 21: {
                        // Apart or covering passes; overlapping or inside passes only when the
                        // event data is Boolean true and the range starts at or left of the
                        // table's first column.
                        if (overlapType > 2) {
                            return true;
                        }
                        if (overlapType != 0 && overlapType != 2) {
                            return true;
                        }
                        Object goData = evt.getData();
                        if (goData != null && (Boolean) goData) {
                            if (c1 <= dc1) {
                                return true;
                            }
                            return false;
                        }
                        if (showMessage) {
                            MessageBox.show("w11417");
                        }
                        return false;
                    }
                    case 22:
                        // Any range that touches the table is refused.
                        if (overlapType < 3) {
                            if (showMessage) {
                                MessageBox.show("w11417");
                            }
                            return false;
                        }
                        return true;
                    case 23:
                        // Same rule as the case above.
                        if (overlapType < 3) {
                            if (showMessage) {
                                MessageBox.show("w11417");
                            }
                            return false;
                        }
                        return true;
                    default:
                        // Unlisted types look at the next range.
                        index++;
                        continue;
                }
            }
        }
        return true;
    }

    /**
     * Checks an edit that starts inside the table and reaches its last row, so the table would
     * grow downward: either a partial overlap, or a range inside the table ending on the total
     * row. Every other range passes. When rows below are occupied, the workbook must allow the
     * rows that would be inserted; merged ranges cutting across the table's columns below it
     * refuse the edit.
     */
    private boolean isDoorBlockedOrFree(int relationType, int r1, int c1, int r2, int c2, boolean showMessage, int type, int opts) {
        int r0 = area.getStartRow();
        int tr = area.getEndRow();
        int c0 = area.getStartColumn();
        int c3 = area.getEndColumn();
        if ((relationType == 0 || relationType == 2 && totalRow && r2 == tr) && r1 >= r0 && r1 <= tr && c1 >= c0 && c1 <= c3 && r2 >= tr) {
            // Type 19 starting on the total row passes without further checks.
            if (type == 19 && totalRow && r1 == tr) {
                return true;
            }
            // prow is the first occupied row from the row under the table to r2 (one further with
            // a total row), or -1.
            int prow = findFreeRow(tr + 1, c0, totalRow ? r2 + 1 : r2, c3);
            if (!totalRow) {
                // Without a total row, an occupied row right under the table, or a merged range
                // cutting across that row, lets the edit pass as it is.
                if (prow == tr + 1) {
                    return true;
                }
                if (hasObstacle(tr + 1, c0, tr + 1, c3, true)) {
                    return true;
                }
            }
            // A merged range cutting through the rows the table would take refuses the edit.
            if (hasObstacle(tr + 1, c0, totalRow ? r2 + 1 : r2, c3, true)) {
                if (showMessage) {
                    MessageBox.show("w11417");
                }
                return false;
            }
            if (prow != -1) {
                // Rows from the end of the edit down to row 1048575 must also be free of merged
                // ranges cutting across the table's columns.
                if (hasObstacle(totalRow ? r2 + 1 : r2, c0, 1048575, c3, true)) {
                    if (showMessage) {
                        MessageBox.show("w11417");
                    }
                    return false;
                }
                // n is the first row to insert (the total row when there is one, else the row
                // under the table) and num the last. Example: table rows 2..10 without a total
                // row, r2 14 and prow 12 give n 11 and num 13, the three rows that push row 12's
                // data below row 14.
                int n = totalRow ? tr : tr + 1;
                int num = n + r2 - prow;
                if (totalRow) {
                    num++;
                }
                return view.getWorkbook().canEditRange(view, new CellRange(n, c0, num, c3), 6, opts);
            }
        }
        return true;
    }

    /**
     * True when some merged range partly overlaps the rectangle (blockedByRange 0); with
     * ignoreContains only ranges that also stick out past columns c1..c2 count, so a merged range
     * lying within those columns is ignored.
     */
    private boolean hasObstacle(int r1, int c1, int r2, int c2, boolean ignoreContains) {
        Vector obList = view.getMergedRanges();
        if (obList == null) {
            return false;
        }
        for (int i = obList.size() - 1; i >= 0; i--) {
            CellRange oArea = (CellRange) obList.get(i);
            if (blockedByRange(oArea, r1, c1, r2, c2) == 0 && (!ignoreContains || oArea.getStartColumn() < c1 || oArea.getEndColumn() > c2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where merged range r stands to the rectangle: 1 r inside it, 2 r covers it, 0 partial
     * overlap, 3 apart. Bounds are inclusive and tested in that order, so an equal range gives 1.
     */
    private int blockedByRange(CellRange r, int r1, int c1, int r2, int c2) {
        int c = r.getStartColumn();
        int f = r.getStartRow();
        int t = r.getEndRow();
        int u = r.getEndColumn();
        if (f >= r1 && c >= c1 && t <= r2 && u <= c2) {
            return 1;
        }
        if (f <= r1 && c <= c1 && t >= r2 && u >= c2) {
            return 2;
        }
        if (c2 >= c && r2 >= f && c1 <= u && r1 <= t) {
            return 0;
        }
        return 3;
    }

    /**
     * Moves, resizes or removes the table after the sheet edit in evt, applying the same row and
     * column arithmetic to the filter range. With a calcList, a RangeChange of the old area and
     * the filter's RangeAction are recorded before area changes, so undo restores both. Cases that
     * set refresh rewrite header cells and re-point the name at the end; dragDoor holds one more
     * edit that is added last.
     */
    public void applyRangeEvent(SheetEvent evt, ChangeList calcList) {
        int r1 = evt.getStartRow();
        int r2 = evt.getEndRow();
        int c1 = evt.getStartColumn();
        int c2 = evt.getEndColumn();
        int r1_2 = area.getStartRow();
        int r2_2 = area.getEndRow();
        int c1_2 = area.getStartColumn();
        int c2_2 = area.getEndColumn();
        int numRow = r2 - r1 + 1;
        int numColumn = c2 - c1 + 1;
        Vector columnNames = new Vector<>();
        boolean refresh = false;
        Change dragDoor = null;
        AutoFilter filter = null;
        // removeFilterColumns may filter again and needs an AutoFilter for that, so one is
        // attached when missing.
        if (dataRange != null) {
            filter = dataRange.getAutoFilter();
            if (filter == null) {
                filter = new AutoFilter();
                dataRange.setAutoFilter(filter);
            }
        }
        switch (evt.getType()) {
            // Rows r1..r2 inserted: starting inside the table below its first row they lengthen
            // it; starting at or above the first row they push the whole table down. Example:
            // table 5..10 with rows 7..8 becomes 5..12, with rows 3..4 becomes 7..12. Rows
            // inserted below the table change nothing.
            case 1:
                if (r1 > r1_2) {
                    if (r1 <= r2_2) {
                        if (calcList != null) {
                            calcList.addEdit(new RangeChange(this, area, 0));
                            if (dataRange != null) {
                                calcList.addEdit(insertFilterRows(r1, numRow));
                            }
                        } else if (dataRange != null) {
                            insertFilterRows(r1, numRow);
                        }
                        area.setEndRow(r2_2 + numRow);
                        refresh = true;
                    }
                    break;
                }
                if (calcList != null) {
                    calcList.addEdit(new RangeChange(this, area, 0));
                    if (dataRange != null) {
                        calcList.addEdit(insertFilterRows(r1, numRow));
                    }
                } else if (dataRange != null) {
                    insertFilterRows(r1, numRow);
                }
                area.setStartRow(r1_2 + numRow);
                area.setEndRow(r2_2 + numRow);
                refresh = true;
                break;
            case 2:
                // Deleting every table row removes the table.
                if (r1 <= r1_2 && r2 >= r2_2) {
                    // The removal is recorded before the table leaves the list; returning here
                    // skips the header and name refresh.
                    if (calcList != null) {
                        calcList.addEdit(new RegionData(shapeList, this, false));
                    }
                    shapeList.remove(this);
                    return;
                }
                // The filter's rows are adjusted first for every partial deletion.
                if (calcList != null) {
                    if (dataRange != null) {
                        calcList.addEdit(deleteFilterRows(view, r1, numRow, false));
                    }
                } else if (dataRange != null) {
                    deleteFilterRows(view, r1, numRow, false);
                }
                // Rows wholly above the table move it up by their number.
                if (r2 < r1_2) {
                    dragDoor = new RangeChange(this, area, 0);
                    area.setStartRow(r1_2 - numRow);
                    area.setEndRow(r2_2 - numRow);
                    refresh = true;
                    break;
                }
                // From here on the deletion meets the table.
                if (r1 - 1 < r2_2) {
                    dragDoor = new RangeChange(this, area, 0);
                    // Deleting from the first body row to the end keeps the header row and one
                    // more row: table 5..10 with rows 6..12 deleted becomes 5..6.
                    if (r1 == r1_2 + 1 && r2 >= r2_2) {
                        area.setEndRow(r1);
                        refresh = true;
                        break;
                    }
                    // Ending inside the table: a deletion that began above it moves the start to
                    // r1, and the end moves up by the count. Table 5..10 with rows 3..6 deleted
                    // becomes 3..6.
                    if (r2 < r2_2) {
                        if (r1 < r1_2) {
                            area.setStartRow(r1);
                        }
                        area.setEndRow(r2_2 - numRow);
                        refresh = true;
                        break;
                    }
                    // Running past the end cuts the table to end above r1, but only when it has at
                    // least three rows: table 5..10 with rows 8..12 deleted becomes 5..7.
                    if (r2_2 - r1_2 > 1) {
                        area.setEndRow(r1 - 1);
                        refresh = true;
                    }
                }
                break;
            // Columns inserted at or left of the first column push the table right; inserted after
            // the first column and within it they widen it, and with a header row the new columns
            // get generated names. A table in columns 2..5 with columns 4..5 inserted spans 2..7.
            case 3:
                if (c1 <= c1_2) {
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(insertFilterColumns(view, c1, numColumn));
                        }
                    } else if (dataRange != null) {
                        insertFilterColumns(view, c1, numColumn);
                    }
                    area.setStartColumn(c1_2 + numColumn);
                    area.setEndColumn(c2_2 + numColumn);
                    refresh = true;
                    break;
                }
                if (c1 > c1_2 && c1 <= c2_2) {
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(insertFilterColumns(view, c1, numColumn));
                        }
                    } else if (dataRange != null) {
                        insertFilterColumns(view, c1, numColumn);
                    }
                    area.setEndColumn(c2_2 + numColumn);
                    if (headerRow) {
                        columnNames = buildColumnValues(c1, c2, 0);
                    }
                    refresh = true;
                }
                break;
            // Column deletion: covering all table columns removes the table; left of it shifts it
            // left; strictly inside narrows it; from the left into it moves the start to c1 and
            // narrows it; over the right edge cuts the columns from c1 on. Example of the last:
            // columns 2..8 with 6..10 deleted lose 3 columns and end at 5.
            case 4:
                if (c1 <= c1_2 && c2 >= c2_2) {
                    dragDoor = new RegionData(shapeList, this, false);
                    shapeList.remove(this);
                    break;
                }
                if (c2 < c1_2) {
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(removeFilterColumns(view, filter, c1, numColumn));
                        }
                    } else if (dataRange != null) {
                        removeFilterColumns(view, filter, c1, numColumn);
                    }
                    area.setStartColumn(c1_2 - numColumn);
                    area.setEndColumn(c2_2 - numColumn);
                    refresh = true;
                    break;
                }
                if (c1 > c1_2 && c2 <= c2_2) {
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(removeFilterColumns(view, filter, c1, numColumn));
                        }
                    } else if (dataRange != null) {
                        removeFilterColumns(view, filter, c1, numColumn);
                    }
                    area.setEndColumn(c2_2 - numColumn);
                    refresh = true;
                    break;
                }
                if (c1 <= c1_2 && c2 < c2_2) {
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(removeFilterColumns(view, filter, c1, numColumn));
                        }
                    } else if (dataRange != null) {
                        removeFilterColumns(view, filter, c1, numColumn);
                    }
                    area.setStartColumn(c1);
                    area.setEndColumn(c2_2 - numColumn);
                    refresh = true;
                    break;
                }
                if (c1 <= c2_2 && c2 >= c2_2) {
                    int count = c2_2 - c1 + 1;
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(removeFilterColumns(view, filter, c1, count));
                        }
                    } else if (dataRange != null) {
                        removeFilterColumns(view, filter, c1, count);
                    }
                    area.setStartColumn(c1_2);
                    area.setEndColumn(c2_2 - count);
                    refresh = true;
                }
                break;
            // Cells inserted over columns c1..c2: spanning the table's columns with r2 below r1_2
            // + numRow pushes the table down; matching its columns and starting below its first
            // row grows it by numRow rows through moveRange when the workbook allows, and the
            // filter runs again; a block inside the table grows it the same way.
            case 5:
                if (c1 <= c1_2 && c2 >= c2_2 && r2 < r1_2 + numRow) {
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(insertFilterRows(r1, numRow));
                        }
                    } else if (dataRange != null) {
                        insertFilterRows(r1, numRow);
                    }
                    area.setStartRow(r1_2 + numRow);
                    area.setEndRow(r2_2 + numRow);
                    refresh = true;
                    break;
                }
                if (c1_2 == c1 && c2_2 == c2 && r1 > r1_2
                        && view.getWorkbook().canEditRange(view, new CellRange(r1_2, c1_2, r2_2 + numRow, c2_2), 20, 8)) {
                    dragDoor = moveRange(r1_2, c1_2, r2_2 + numRow, c2_2, 4);
                    filterAgain(view, r1_2, r2_2 + numRow);
                    break;
                }
                if (getRelation(evt.getSheet(), r1, c1, r2, c2) == 2) {
                    dragDoor = moveRange(r1_2, c1_2, r2_2 + r2 - r1 + 1, c2_2, 4);
                    filterAgain(view, r1_2, r2_2 + numRow);
                }
                break;
            // Cells deleted over columns c1..c2: spanning the table's columns above it moves it
            // up; inside it, exactly the table's rows remove it and other rows shorten it by their
            // count unless it has fewer than three rows; covering it removes it.
            case 6:
                if (r2 < r1_2 && c1_2 >= c1 && c2_2 <= c2) {
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(deleteFilterRows(view, r1, numRow, true));
                        }
                    } else if (dataRange != null) {
                        deleteFilterRows(view, r1, numRow, true);
                    }
                    area.setStartRow(r1_2 - numRow);
                    area.setEndRow(r2_2 - numRow);
                    refresh = true;
                    break;
                }
                if (getRelation(evt.getSheet(), r1, c1, r2, c2) == 2) {
                    if (r2 == r2_2 && r1 == r1_2) {
                        dragDoor = new RegionData(shapeList, this, false);
                        shapeList.remove(this);
                        break;
                    }
                    int nRow = r2 - r1 + 1;
                    if (r2_2 - r1_2 < 2) {
                        nRow = 0;
                    }
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(deleteFilterRows(view, r1, numRow, true));
                        }
                    } else if (dataRange != null) {
                        deleteFilterRows(view, r1, numRow, true);
                    }
                    area.setEndRow(r2_2 - nRow);
                    refresh = true;
                    break;
                }
                if (r2 >= r2_2 && r1 <= r1_2 && c1_2 >= c1 && c2_2 <= c2) {
                    dragDoor = new RegionData(shapeList, this, false);
                    shapeList.remove(this);
                }
                break;
            // Cells inserted over rows r1..r2 that push right: starting at or left of the table
            // and reaching its last row, they shift it right by numColumn; inside the table it
            // widens by the inserted count instead.
            case 7:
                if (c1 <= c1_2 && r2 >= r2_2 && r1 < r1_2 + numColumn) {
                    if (calcList != null) {
                        if (dataRange != null) {
                            calcList.addEdit(insertFilterColumns(view, c1, numColumn));
                        }
                    } else if (dataRange != null) {
                        insertFilterColumns(view, c1, numColumn);
                    }
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                    }
                    area.setStartColumn(c1_2 + numColumn);
                    area.setEndColumn(c2_2 + numColumn);
                    refresh = true;
                    break;
                }
                if (getRelation(evt.getSheet(), r1, c1, r2, c2) == 2) {
                    int nColumn = c2 - c1 + 2;
                    dragDoor = new RangeChange(this, area, 0);
                    // Inserted at the first column: area is shifted right so buildColumnValues
                    // names the new columns against the moved headers, then the start is set back
                    // to c1, leaving the table widened on the left.
                    if (c1 == c1_2) {
                        area.setStartColumn(c1_2 + numColumn);
                        area.setEndColumn(c2_2 + numColumn);
                        writeRowValues(c1, buildColumnValues(c1, c2, 0), calcList);
                        area.setStartColumn(c1);
                    } else {
                        // the filter widens with the table, as for columns inserted inside it (case 3)
                        if (calcList != null) {
                            if (dataRange != null) {
                                calcList.addEdit(insertFilterColumns(view, c1, numColumn));
                            }
                        } else if (dataRange != null) {
                            insertFilterColumns(view, c1, numColumn);
                        }
                        // nColumn - 1 equals numColumn, so the end moves right by the inserted
                        // count.
                        area.setEndColumn(c2_2 + nColumn - 1);
                        writeRowValues(c1, buildColumnValues(c1, c2, 0), calcList);
                    }
                    // This case re-points the name and notifies the sheet itself instead of
                    // setting refresh.
                    updateRange(view.getWorkbook(), buildRangeFormula());
                    view.notifyChange(4194304L);
                }
                break;
            // Cells deleted that pull left: inside the table, exactly its columns remove it and
            // other columns narrow it; a deletion over all its rows that reaches its columns
            // removes it when it covers them, otherwise shifts it left by numColumn.
            case 8:
                if (getRelation(evt.getSheet(), r1, c1, r2, c2) == 2) {
                    if (c1 == c1_2 && c2 == c2_2) {
                        dragDoor = new RegionData(shapeList, this, false);
                        shapeList.remove(this);
                        break;
                    }
                    int nColumn = c2 - c1 + 1;
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(removeFilterColumns(view, filter, c1, numColumn));
                        }
                    } else if (dataRange != null) {
                        removeFilterColumns(view, filter, c1, numColumn);
                    }
                    area.setEndColumn(c2_2 - nColumn);
                    refresh = true;
                    break;
                }
                if (r2 >= r2_2 && r1 <= r1_2 && c2_2 >= c1) {
                    if (c1 <= c1_2 && c2 >= c2_2) {
                        if (dataRange != null) {
                            calcList.addEdit(removeFilterColumns(view, filter, c1_2, c2_2 - c1_2 + 1));
                        }
                        calcList.addEdit(new RegionData(shapeList, this, false));
                        shapeList.remove(this);
                        break;
                    }
                    if (calcList != null) {
                        calcList.addEdit(new RangeChange(this, area, 0));
                        if (dataRange != null) {
                            calcList.addEdit(removeFilterColumns(view, filter, c1, numColumn));
                        }
                    } else if (dataRange != null) {
                        removeFilterColumns(view, filter, c1, numColumn);
                    }
                    area.setStartColumn(c1_2 - numColumn);
                    area.setEndColumn(c2_2 - numColumn);
                    refresh = true;
                }
                break;
            case 9:
                // The event's target sheet gets a registered copy of this table.
                cloneFor(evt.getTargetSheet());
                break;
            default:
                break;
        }
        // columnNames stays empty except for columns inserted inside the table, so the other cases
        // write no header cells here.
        if (refresh) {
            writeHeaderRow(c1, columnNames, calcList, 4);
            updateRange(view.getWorkbook(), buildRangeFormula());
        }
        if (calcList != null && dragDoor != null) {
            calcList.addEdit(dragDoor);
        }
    }

    /**
     * Takes columns start..start+numColumn-1 out of the filter. Covering all filter columns clears
     * every flag and shows and unmarks the filter's rows but leaves its bounds; lying left of it
     * shifts it; overlapping it cuts the matching criteria and flags out and filters again if a
     * cut column was active. Returns the RangeAction snapshot, or null when no overlay is shown or
     * nothing changed.
     */
    private Change removeFilterColumns(SheetModel cSheet, AutoFilter filter, int start, int numColumn) {
        int c1 = dataRange.getStartColumn();
        int c2 = dataRange.getEndColumn();
        int cNew = start + numColumn - 1;
        if (start <= c1 && cNew >= c2) {
            Change dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
            int[] filterColumn = new int[c2 - c1 + 1];
            dataRange.setFilterFlags(filterColumn);
            Region filterArea = dataRange.getRegion();
            resetRows(cSheet, filterArea.getFirstRow(), filterArea.getLastRow() - filterArea.getFirstRow() + 1);
            return dragDoor;
        }
        if (cNew < c1) {
            Change dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
            dataRange.setStartColumn(dataRange.getStartColumn() - numColumn);
            dataRange.setEndColumn(dataRange.getEndColumn() - numColumn);
            if (dragState == null) {
                return null;
            }
            dragState.refresh(dragState.getView());
            return dragDoor;
        }
        // Example: filter columns 3..7 (five entries) with 5..6 removed gives begin 2, end 4 and
        // new arrays of three holding old entries 0, 1 and 4, with the filter ending at 5.
        if (start >= c1 && start <= c2 || c1 >= start && c1 <= cNew) {
            boolean keepRight = true;
            // A removal past the right edge is cut to end there and nothing right of it is kept:
            // filter 3..7 with start 6 and 4 columns keeps old entries 0..2 and ends at 5.
            if (numColumn + start > c2) {
                numColumn = c2 - start + 1;
                keepRight = false;
            }
            FilterCriteria[] views = ((DocRange) dataRange).getCriteria();
            int[] users = dataRange.getFilterFlags();
            int rightBegin = views.length - numColumn;
            int begin = start - c1;
            int end = begin + numColumn;
            int rightEnd = views.length - end;
            // A removal starting left of the filter: the negative begin is moved into rightBegin
            // so the new length equals the kept columns. Filter 3..7 with 1..4 removed: begin -2
            // becomes 0, rightBegin 3, the filter moves to 1..5 and then ends at 3 holding old
            // entries 2..4.
            if (begin < 0) {
                rightBegin -= begin;
                begin = 0;
            }
            Change dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
            boolean hasUser = false;
            // Removed columns are blanked first so hasUser can be read; the copies below then skip
            // them.
            for (int i = begin; i < end && i < views.length; i++) {
                views[i] = new FilterCriteria();
                if (!hasUser && users[i] > 0) {
                    hasUser = true;
                }
                users[i] = 0;
            }
            if (start < c1) {
                int n = c1 - start;
                dataRange.setStartColumn(dataRange.getStartColumn() - n);
                dataRange.setEndColumn(dataRange.getEndColumn() - n);
                numColumn -= n;
            }
            FilterCriteria[] newView = new FilterCriteria[rightBegin];
            if (keepRight) {
                System.arraycopy(views, end, newView, begin, rightEnd);
            }
            System.arraycopy(views, 0, newView, 0, begin);
            int[] users1 = new int[rightBegin];
            System.arraycopy(users, 0, users1, 0, begin);
            if (keepRight) {
                System.arraycopy(users, end, users1, begin, rightEnd);
            }
            dataRange.setEndColumn(dataRange.getEndColumn() - numColumn);
            dataRange.setCriteria(newView);
            dataRange.setFilterFlags(users1);
            // An active column was cut out, so the remaining criteria are applied again to set the
            // rows' visibility.
            if (hasUser) {
                filter.applySelection(cSheet, this, dataRange);
            }
            if (dragState == null) {
                return null;
            }
            dragState.refresh(dragState.getView());
            return dragDoor;
        }
        return null;
    }

    /**
     * Shows and unmarks rows row through row + count, which is count + 1 rows: row 4 with count 3
     * touches rows 4..7. A missing sheet or workbook does nothing.
     */
    private void resetRows(SheetModel cSheet, int row, int count) {
        if (cSheet == null) {
            return;
        }
        if (cSheet.getWorkbook() == null) {
            return;
        }
        int rEnd = row + count;
        for (int i = row; i <= rEnd; i++) {
            cSheet.setRowHidden(i, false);
            cSheet.setRowMarkColor(i, Color.black);
        }
    }

    /**
     * Inserting at or left of the filter's first column shifts it; inserting inside widens its
     * arrays with empty criteria and zero flags at the new positions; inserting right of it
     * changes nothing and returns null. Example: filter 3..6 with two columns at 5 keeps old
     * entries 0..1, adds two, moves old entries 2..3 to 4..5 and ends at 8.
     */
    private Change insertFilterColumns(SheetModel cSheet, int column, int numColumn) {
        if (dataRange == null) {
            return null;
        }
        Change dragDoor = null;
        int c1 = dataRange.getStartColumn();
        int c2 = dataRange.getEndColumn();
        // A column equal to the start column counts as left of the filter, so the filter moves
        // rather than widens.
        if (column <= c1) {
            dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
            dataRange.setStartColumn(c1 + numColumn);
            dataRange.setEndColumn(c2 + numColumn);
            if (dragState == null) {
                return null;
            }
            dragState.refresh(dragState.getView());
        } else if (column >= c1 && column <= c2) {
            dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
            FilterCriteria[] views = ((DocRange) dataRange).getCriteria();
            int newLength = views.length + numColumn;
            int start = column - c1;
            int rightNum = views.length - start;
            int end = start + numColumn;
            FilterCriteria[] newView = new FilterCriteria[newLength];
            System.arraycopy(views, start, newView, end, rightNum);
            System.arraycopy(views, 0, newView, 0, start);
            for (int i = start; i < end; i++) {
                newView[i] = new FilterCriteria();
            }
            int[] users = dataRange.getFilterFlags();
            int[] users1 = new int[newLength];
            System.arraycopy(users, 0, users1, 0, start);
            System.arraycopy(users, start, users1, end, rightNum);
            dataRange.setEndColumn(c2 + numColumn);
            dataRange.setCriteria(newView);
            dataRange.setFilterFlags(users1);
            if (dragState == null) {
                return null;
            }
            dragState.refresh(dragState.getView());
            return dragDoor;
        }
        return dragDoor;
    }

    /**
     * Fits the filter range to new bounds and returns one RangeAction snapshot of the old range
     * for undo; the Changes the helpers below return are not kept. A moved start row or column
     * drops the old filter: hidden rows are shown, a new range with empty criteria replaces it and
     * the overlay is removed. Otherwise the end row and end column are adjusted step by step.
     */
    private Change rebuildFilter(AutoFilter filter, int row1, int col1, int row2, int col2) {
        if (dataRange == null) {
            return null;
        }
        int oldRow1 = dataRange.getStartRow();
        int oldCol1 = dataRange.getStartColumn();
        int oldRow2 = dataRange.getEndRow();
        int oldCol2 = dataRange.getEndColumn();
        Change dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
        if (col1 != oldCol1 || row1 != oldRow1) {
            filter.showRows(view, dataRange, this);
            int cNum = col2 - col1 + 1;
            FilterCriteria[] views = new FilterCriteria[cNum];
            int[] users = new int[cNum];
            for (int i = 0; i < cNum; i++) {
                views[i] = new FilterCriteria();
            }
            setDataRange(new DocRange(row1, row2, col1, col2, users, views));
            if (dragState != null) {
                SheetView cView = dragState.getView();
                Rectangle rect = dragState.getBounds();
                dragState.setVisible(false);
                setDragState(null);
                cView.repaint(cView.getCanvas(), rect.x, rect.y, rect.width, rect.height, (byte) 1);
            }
            return dragDoor;
        }
        // Only the end moves here: rows past the new end are cut off or added, and columns past
        // the new end removed, or added after the old end.
        if (row2 < oldRow2) {
            shrinkFilterRows(view, row2 + 1, oldRow2 - row2);
        }
        if (row2 > oldRow2) {
            growFilterRows(view, oldRow2 + 1, row2 - oldRow2);
        }
        if (col2 < oldCol2) {
            removeFilterColumns(view, filter, col2 + 1, oldCol2 - col2);
        }
        if (col2 > oldCol2) {
            expandFilterColumns(col2, col2 - oldCol2);
        }
        return dragDoor;
    }

    /**
     * Cuts rows r..r+numRow-1 off the bottom; r must lie inside the range and below its first row.
     * Rows in that span that the filter hid are shown, the hidden list keeps only rows still
     * hidden, and with an active column the span's marks go back to black.
     */
    private Change shrinkFilterRows(SheetModel cSheet, int r, int numRow) {
        if (dataRange == null) {
            return null;
        }
        int firstRow = dataRange.getStartRow();
        if (numRow != 0 && r <= dataRange.getEndRow() && r > firstRow) {
            Change dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
            dataRange.setEndRow(r - 1);
            int[] users = dataRange.getFilterFlags();
            int[] hidden = dataRange.getHiddenRows();
            if (hidden != null && hidden.length > 0) {
                int length = hidden.length;
                for (int i = 0; i < length; i++) {
                    if (hidden[i] >= r && hidden[i] < r + numRow) {
                        cSheet.setRowHidden(hidden[i], false);
                    }
                }
                // Rows are checked against the sheet after the unhiding above, so the cut rows
                // drop out of the list.
                dataRange.setHiddenRows(filterHiddenRows(hidden, cSheet));
            }
            for (int user : users) {
                if (user > 0) {
                    for (int i = r; i < r + numRow; i++) {
                        cSheet.setRowMarkColor(i, Color.black);
                    }
                    return dragDoor;
                }
            }
            return dragDoor;
        }
        return null;
    }

    /**
     * Adds rowOffset to the offset of every type-4 token and marks the formula dirty for
     * recalculation. The tokens change in place, so callers pass a clone, together with how far
     * the row moves.
     */
    private Formula offsetFormula(Formula f, int rowOffset) {
        CellValue[] sTrees = f.getTokens();
        for (CellValue sTree : sTrees) {
            if (sTree.getType() == 4) {
                ((CellOffsetValue) sTree).offset += rowOffset;
            }
        }
        f.setTokens(sTrees);
        f.setDirty(true);
        return f;
    }

    /**
     * Keeps, in order, the rows the sheet still reports hidden.
     */
    private int[] filterHiddenRows(int[] rows, SheetModel cSheet) {
        int length = rows.length;
        IndexList list = new IndexList();
        for (int i = 0; i < length; i++) {
            if (cSheet.isRowHidden(rows[i])) {
                list.add(rows[i]);
            }
        }
        return list.toArray();
    }

    /**
     * Extends the end by numRow when r lies below the current end. With an overlay and an active
     * column the new rows are marked blue. Returns null without an overlay even though the end has
     * moved.
     */
    private Change growFilterRows(SheetModel cSheet, int r, int numRow) {
        if (dataRange == null) {
            return null;
        }
        int t = dataRange.getEndRow();
        if (numRow != 0 && r > t) {
            Change dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
            dataRange.setEndRow(t + numRow);
            if (dragState == null) {
                return null;
            }
            int[] users = dataRange.getFilterFlags();
            int length = users.length;
            if (users != null && length != 0) {
                for (int i = 0; i < length; i++) {
                    if (users[i] > 0) {
                        for (int j = r; j < r + numRow; j++) {
                            cSheet.setRowMarkColor(j, Color.blue);
                        }
                        return dragDoor;
                    }
                }
                return dragDoor;
            }
            return dragDoor;
        }
        return null;
    }

    /**
     * Adds numColumn empty columns to the filter arrays. A column before the filter's start does
     * nothing. Inside [start, end) the gap opens at column - start; at or past the end the new
     * columns are appended. Example: filter 3..6 with two at 5 keeps entries 0..1, adds two, moves
     * entries 2..3 to 4..5 and ends at 8.
     */
    private Change expandFilterColumns(int column, int numColumn) {
        int c1 = dataRange.getStartColumn();
        if (column < c1) {
            return null;
        }
        int c2 = dataRange.getEndColumn();
        Change dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
        FilterCriteria[] oldView = ((DocRange) dataRange).getCriteria();
        int newLength = oldView.length + numColumn;
        FilterCriteria[] views = new FilterCriteria[newLength];
        int end = oldView.length;
        int start = newLength;
        int[] oldUsers = dataRange.getFilterFlags();
        int[] newUser = new int[newLength];
        if (c1 <= column && column < c2) {
            end = column - c1;
            System.arraycopy(oldView, 0, views, 0, end);
            System.arraycopy(oldUsers, 0, newUser, 0, end);
            start = end + numColumn;
            int num = c2 - column + 1;
            System.arraycopy(oldView, end, views, start, num);
            System.arraycopy(oldUsers, end, newUser, start, num);
        } else {
            System.arraycopy(oldView, 0, views, 0, oldView.length);
            System.arraycopy(oldUsers, 0, newUser, 0, oldUsers.length);
        }
        // end..start-1 is the gap; in the append case it runs from the old length to the new one.
        for (int i = end; i < start; i++) {
            views[i] = new FilterCriteria();
        }
        dataRange.setEndColumn(c2 + numColumn);
        dataRange.setCriteria(views);
        dataRange.setFilterFlags(newUser);
        if (dragState == null) {
            return null;
        }
        dragState.refresh(dragState.getView());
        return dragDoor;
    }

    /**
     * Deleting rows above the range shifts it up. A deletion that reaches the first row, or starts
     * on it, drops the range, which Undo puts back. A deletion inside the range shortens it. Deleted
     * cells (Delete Table Row) leave the rows' hidden marks in their places, so under a filter the
     * rows the range had are shown and the filter picks its rows again.
     */
    private Change deleteFilterRows(SheetModel cSheet, int rowIndex, int numRow, boolean cells) {
        if (dataRange == null) {
            return null;
        }
        int firstRow = dataRange.getStartRow();
        int t = dataRange.getEndRow();
        if (rowIndex > t) {
            return null;
        }
        Change dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
        int lastDeleted = rowIndex + numRow - 1;
        if (rowIndex < firstRow) {
            if (lastDeleted < firstRow) {
                dataRange.setStartRow(firstRow - numRow);
                dataRange.setEndRow(t - numRow);
            } else {
                // The live range goes into the action rather than a clone, because it is dropped
                // from the table.
                dragDoor = new RangeAction((DocRange) dataRange, this);
                dataRange = null;
                return dragDoor;
            }
            // Without an overlay the method returns null here, before the stored row lists are
            // updated.
            if (dragState == null || dataRange == null) {
                return null;
            }
            dragState.refresh(dragState.getView());
        } else {
            if (rowIndex == firstRow) {
                dragDoor = new RangeAction((DocRange) dataRange, this);
                dataRange = null;
                return dragDoor;
            }
            // A deletion inside the range shortens it by the count; one running past the end cuts
            // it just above rowIndex.
            if (lastDeleted < t) {
                dataRange.setEndRow(t - numRow);
            } else {
                dataRange.setEndRow(rowIndex - 1);
            }
        }
        // The stored row lists drop the deleted rows and move later ones up.
        int[] filter = removeRowIndexes(dataRange.getMarkedRows(), rowIndex, numRow);
        dataRange.setMarkedRows(filter);
        filter = removeRowIndexes(dataRange.getHiddenRows(), rowIndex, numRow);
        dataRange.setHiddenRows(filter);
        if (cells) {
            filterAgain(cSheet, firstRow, t);
        }
        return dragDoor;
    }

    /** Under a filter, shows rows firstRow to t and filters the range again (cells moved within the table's columns leave the rows' hidden marks in place). */
    private void filterAgain(SheetModel cSheet, int t1, int t) {
        // Nothing happens without an active column. Rows t1 through t are shown first (resetRows
        // covers t - t1 + 1 rows), then the criteria are applied again.
        if (dataRange != null && java.util.Arrays.stream(dataRange.getFilterFlags()).anyMatch(u -> u > 0)) {
            resetRows(cSheet, t1, t - t1);
            dataRange.getAutoFilter().applySelection(cSheet, this, dataRange);
        }
    }

    /**
     * Drops rows r..r+numRow-1 and moves later rows up by numRow, in place, then compacts the
     * array. Example: [3, 7, 9, 12] with r 7 and numRow 3 gives [3, 9]. Anything other than an
     * int[] gives null.
     */
    private int[] removeRowIndexes(Object filter, int r, int numRow) {
        if (filter instanceof int[]) {
            int[] arr = (int[]) filter;
            if (arr.length > 0) {
                int rEnd = r + numRow - 1;
                for (int i = arr.length; i-- > 0; ) {
                    if (arr[i] < r) {
                        continue;
                    }
                    if (arr[i] >= r && arr[i] <= rEnd) {
                        arr[i] = -1;
                        continue;
                    }
                    arr[i] -= numRow;
                }
            }
            return compactIndexes(arr);
        }
        return null;
    }

    /**
     * Removes -1 entries: all of them gives null, none returns the same array, otherwise a new
     * shorter array keeps the order.
     */
    private int[] compactIndexes(int[] arr) {
        int numRemove = 0;
        for (int i = arr.length; i-- > 0; ) {
            if (arr[i] == -1) {
                numRemove++;
            }
        }
        if (numRemove == arr.length) {
            return null;
        }
        if (numRemove == 0) {
            return arr;
        }
        int[] compacted = new int[arr.length - numRemove];
        int index = 0;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != -1) {
                compacted[index] = arr[i];
                index++;
            }
        }
        return compacted;
    }

    /**
     * Switches one part of the table's layout, named by its RangeChange kind: 1 the header row,
     * 2 the total row, 4 the banded style; 0 turns the table back into a plain range.
     */
    public void applyStyle(int kind) {
        // Each branch runs a method that records its own undo entry.
        switch (kind) {
            case 1:
                setHeaderRow(!headerRow);
                break;
            case 2:
                toggleTotalRow(!totalRow);
                break;
            case 4:
                changeTableStyle(!styleEnabled);
                break;
            default:
                convertToRegion();
                break;
        }
    }

    /**
     * Set only by applyStyle(String); saveToCache does not store it.
     */
    private String styleName;

    /**
     * Applies a named table style (the style gallery of the menu): the table keeps the name and is
     * drawn with its banded style. Returns false when no name is given.
     */
    public boolean applyStyle(String name) {
        if (name == null) {
            return false;
        }
        styleName = name;
        // Switching the style on records an undo entry; an already enabled style only changes the
        // name.
        if (!styleEnabled) {
            changeTableStyle(true);
        }
        return true;
    }

    /** The name of the table style last applied, or null. */
    public String getStyleName() {
        return styleName;
    }

    /** Shows every row of the table that its filter hides. */
    public void showAll() {
        if (dataRange == null) {
            return;
        }
        AutoFilter filter = dataRange.getFilter();
        if (filter == null) {
            filter = new AutoFilter();
            dataRange.setFilter(filter);
        }
        filter.showRows(view, dataRange, this);
    }

    /**
     * buildStyleCommand gets bit 4, so it returns a ChangeList holding the old flag.
     */
    public void changeTableStyle(boolean style) {
        Change dragDoor = buildStyleCommand(style, 4);
        if (dragDoor == null) {
            return;
        }
        EmbedSSUtil.addUndo(dragDoor, view.getWorkbook(), "修改表样式布局");
    }

    /**
     * Records the old flag as RangeChange kind 4 before the flip, so undo restores it, then tells
     * the sheet to redraw. Expects bit 4 in opts, as changeTableStyle passes.
     */
    Change buildStyleCommand(boolean style, int opts) {
        ChangeList calcList = (opts & 4) != 0 ? new ChangeList() : null;
        calcList.addEdit(new RangeChange(this, styleEnabled, 4));
        styleEnabled = style;
        view.notifyChange(4194304L);
        calcList.end();
        return calcList;
    }

    public boolean isStyleEnabled() {
        return styleEnabled;
    }

    /**
     * Removes the table and, when the banded style is on, writes it into the cells so the look
     * stays: each cell gets its row's style, merged with the cell's own style when it has one
     * (index 1 or more). The RangeCommand is added before the loop so undo gets the old styles
     * back; the whole ChangeList is one undo entry.
     */
    public void convertToRegion() {
        ChangeList dragDoor = new ChangeList();
        dragDoor.addEdit(new RegionData(shapeList, this, false));
        shapeList.remove(this);
        if (styleEnabled) {
            StyleTable styles = view.getWorkbook().getStyleTable();
            int r1 = area.getStartRow();
            int c1 = area.getStartColumn();
            int r2 = area.getEndRow();
            int c2 = area.getEndColumn();
            dragDoor.addEdit(new RangeCommand(view, r1, c1, r2, c2));
            for (int row = r1; row <= r2; row++) {
                int idx = styles.getIndex(getRowBorder(row));
                for (int col = c1; col <= c2; col++) {
                    int oldIdx = view.getStyleIndex(row, col);
                    if (oldIdx >= 1) {
                        int newIdx = ((ColorTable) styles).mergeStyles(idx, oldIdx, (short) 255);
                        view.setStyleIndex(row, col, newIdx, 0);
                    } else {
                        view.setStyleIndex(row, col, idx, 0);
                    }
                }
            }
        }
        view.notifyChange(4194304L);
        dragDoor.end();
        EmbedSSUtil.addUndo(dragDoor, view.getWorkbook(), "将表转换为区域");
    }

    /**
     * Row styles for the part of the table inside a range that overlaps it (0) or lies inside it
     * (2); null for other relations. Layout: [0] rows of the range above the table, [1] columns
     * left of it, [2] rows and [3] columns shared with the table, then one style index per shared
     * row.
     */
    int[] buildCellData(int r1, int c1, int r2, int c2) {
        int relation = getRelation(view, r1, c1, r2, c2);
        if (relation != 2 && relation != 0) {
            return null;
        }
        StyleTable styles = view.getWorkbook().getStyleTable();
        int startRow = area.getStartRow();
        int startCol = area.getStartColumn();
        int endRow = area.getEndRow();
        int endCol = area.getEndColumn();
        int[] data;
        // Example: table rows 5..10 and columns 2..4, range rows 3..7 and columns 1..3 give 2, 1,
        // 3, 2 and the styles of rows 5, 6 and 7.
        if (relation == 0) {
            int appendRow = startRow - r1 > 0 ? startRow - r1 : 0;
            int appendColumn = startCol - c1 > 0 ? startCol - c1 : 0;
            int expandRow;
            if (r1 <= startRow) {
                expandRow = r2 >= endRow ? area.getRowCount() : r2 - startRow + 1;
            } else {
                expandRow = r2 >= endRow ? endRow - r1 + 1 : r2 - r1 + 1;
            }
            int expandColumn;
            if (c1 <= startCol) {
                expandColumn = c2 >= endCol ? area.getColumnCount() : c2 - startCol + 1;
            } else {
                expandColumn = c2 >= endCol ? endCol - c1 + 1 : c2 - c1 + 1;
            }
            data = new int[expandRow + 4];
            data[0] = appendRow;
            data[1] = appendColumn;
            data[2] = expandRow;
            data[3] = expandColumn;
            int start = 4;
            for (int i = 0; i < expandRow; i++) {
                data[start] = styles.getIndex(getRowBorder(r1 + appendRow + i));
                start++;
            }
            return data;
        }
        // A range inside the table needs no offsets: slots 0 and 1 stay 0 and each row of the
        // range gets its style.
        data = new int[r2 - r1 + 5];
        data[2] = r2 - r1 + 1;
        data[3] = c2 - c1 + 1;
        int start = 4;
        for (int i = r1; i <= r2; i++) {
            data[start] = styles.getIndex(getRowBorder(i));
            start++;
        }
        return data;
    }

    /**
     * Writes a SUBTOTAL formula into the total-row cell of column col, using the number
     * mapSubtotalFunction gives for funcType; a number below 0 clears the cell. An array formula
     * there is removed first unless the question is answered with 1, which cancels. The
     * ConversionCommand is made before the write so undo restores the old cell.
     */
    public void updateSubtotal(int col, int funcType) {
        int function = mapSubtotalFunction(funcType);
        int row = area.getEndRow();
        Object val = view.getCellValue(row, col);
        if (val instanceof ArrayFormula) {
            if (MessageBox.show("q50438") == 1) {
                return;
            }
            DoorLayoutUtil.removeArray(view.getWorkbook(), view, row, col, val, 0);
        }
        Object value = null;
        if (function >= 0) {
            // The reference runs from the first body row to the row just above the total row.
            String formula = ("=SUBTOTAL(" + function + ListSeparator.getSeparator())
                    .concat(buildSubtotalRef(headerRow ? area.getStartRow() + 1 : area.getStartRow(), row, col));
            value = evalFormula(view, row, col, formula);
        }
        ConversionCommand cmd = new ConversionCommand(view, row, col, row, col);
        view.setCellValue(row, col, value);
        RecalcEngine.recalcRange(view.getWorkbook(), view, row, col, row, col);
        view.notifyChange(2L);
        EmbedSSUtil.addUndo(cmd, view.getWorkbook(), "更改汇总行公式");
    }

    /**
     * Maps funcType to the SUBTOTAL function number: 0 to -1 (no formula), 2 to 3, 3 to 2, 6 to 9,
     * 8 to 10; any other value passes through unchanged.
     */
    private int mapSubtotalFunction(int funcId) {
        switch (funcId) {
            case 0:
                return -1;
            case 2:
                return 3;
            case 3:
                return 2;
            case 6:
                return 9;
            case 8:
                return 10;
            default:
                return funcId;
        }
    }

    /**
     * r1 is the first body row and r2 the total row. In R1C1 style the references are relative to
     * the total-row cell: body rows 5..9 with the total row at 10 give R[-5]C:R[-1]C. The closing
     * parenthesis of SUBTOTAL is added here.
     */
    private String buildSubtotalRef(int r1, int r2, int column) {
        String addr1;
        String addr2;
        if (EmbedSSUtil.useR1C1Style()) {
            addr1 = "R[-" + (r2 - r1) + "]C";
            addr2 = "R[-1]C";
        } else {
            addr1 = ValueUtil.toAreaRef(r1, column, r1, column);
            addr2 = ValueUtil.toAreaRef(r2 - 1, column, r2 - 1, column);
        }
        return addr1.concat(":").concat(addr2).concat(")");
    }

    /**
     * Any exception while evaluating gives null, which leaves the cell empty; a null or empty text
     * also gives null.
     */
    private Object evalFormula(SheetModel cSheet, int row, int col, String formula) {
        if (formula != null && formula.length() != 0) {
            try {
                // a cell's formula (type 0, as a typed one): inserted and deleted rows and columns move its references
                Object value = FormulaEvaluator.evaluateText(formula, cSheet, row, col);
                if (value instanceof Formula) {
                    FormulaCalculator.recalc((Formula) value, cSheet, row, col);
                }
                return value;
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * tryOperate with no extra option bits.
     */
    public boolean tryInsert(int type, int r, int c, int r1, int c1, ChangeList calcList) {
        return tryOperate(type, r, c, r1, c1, calcList, 0);
    }

    // type 0: insert column, 1: add table column, 2: insert row, 3: add table row, 4: delete column, 5: delete row
    public boolean tryOperate(int type, int r, int c, int r1, int c1, ChangeList calcList, int opts) {
        // Bit 4 is added when calcList is given, so the helpers record undo edits.
        int flags = opts | (calcList != null ? 4 : 0);
        int r2 = area.getStartRow();
        int r12 = area.getEndRow();
        int c2 = area.getStartColumn();
        int c12 = area.getEndColumn();
        // The requested block is clipped to the table: table rows 5..10 and a request over rows
        // 3..12 give rows 5..10.
        int endCol = c1 > c12 ? c12 : c1;
        int endRow = r1 > r12 ? r12 : r1;
        int startRow = r < r2 ? r2 : r;
        int startCol = c < c2 ? c2 : c;
        // checkInsertionFits changes the sheet cells; the switch below then sets area and header
        // cells where needed.
        if (!checkInsertionFits(type, startRow, startCol, endRow, endCol, calcList, flags)) {
            return false;
        }
        // True when the block starts at the table's first column.
        boolean topReachLeft = startCol == c2;
        switch (type) {
            case 0:
                shiftRangeDown(topReachLeft, false, startRow, startCol, r12, endCol, calcList);
                break;
            // columnOffset is the last of the new columns added right of the block, as many as the
            // block is wide: block 5..6 gives 8, that is columns 7..8; when it passes the table's
            // end the table widens.
            case 1: {
                int columnOffset = endCol + endCol - startCol + 1;
                shiftRangeDown(false, columnOffset > c12, startRow, endCol + 1, r12, columnOffset, calcList);
                break;
            }
            // Rows added at the table's last row are taken into the table by moveRange, whose end
            // grows by the block's height: rows 9..10 of a table ending at 10 give a new end of
            // 12.
            case 3:
                if (r12 == endRow) {
                    Change dragDoor = moveRange(r2, c2, r12 + 1 + endRow - startRow, c12, flags);
                    if (dragDoor == null) {
                        return false;
                    }
                    if (calcList != null) {
                        calcList.addEdit(dragDoor);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Inserts or deletes sheet cells for tryOperate after the workbook's permission check,
     * adjusting the filter first for insertions. Types 0, 1 and 4 work on columns over the table's
     * rows, types 2, 3 and 5 on rows over the table's columns. A refused check returns false
     * before anything changes.
     */
    private boolean checkInsertionFits(int type, int r1, int c1, int r2, int c2, ChangeList calcList, int opts) {
        Workbook workbook = view.getWorkbook();
        int startRow = area.getStartRow();
        int endRow = area.getEndRow();
        int startCol = area.getStartColumn();
        int endCol = area.getEndColumn();
        Vector vector = new Vector<>();
        Change lastSpan = null;
        // An AutoFilter is attached if missing, since the filter helpers below may need it.
        if (dataRange != null && dataRange.getAutoFilter() == null) {
            AutoFilter filter = new AutoFilter();
            dataRange.setAutoFilter(filter);
        }
        if (type == 0 || type == 1) {
            // Type 1 covers as many columns as the selection is wide, right after it: selection
            // 4..5 gives 6..7.
            CellRange cellRange = type == 0 ? new CellRange(startRow, c1, endRow, c2)
                    : new CellRange(startRow, c2 + 1, endRow, c2 + c2 - c1 + 1);
            if (!workbook.canEdit(new SheetModel[]{view}, new CellRange[]{cellRange}, 8, opts)) {
                return false;
            }
            if (type == 0) {
                if (dataRange != null) {
                    calcList.addEdit(expandFilterColumns(c1, c2 - c1 + 1));
                }
            } else if (dataRange != null) {
                calcList.addEdit(expandFilterColumns(c2 + 1, c2 - c1 + 1));
            }
            vector.add(cellRange);
            lastSpan = workbook.insertCells(new SheetModel[]{view}, vector, true, false, false);
        } else if (type == 2 || type == 3) {
            // Type 3 likewise takes as many rows as the selection, right under it.
            CellRange cellRange = type == 2 ? new CellRange(r1, startCol, r2, endCol)
                    : new CellRange(r2 + 1, startCol, r2 + (r2 - r1 + 1), endCol);
            if (!workbook.canEdit(new SheetModel[]{view}, new CellRange[]{cellRange}, 6, opts)) {
                return false;
            }
            if (type == 2) {
                if (dataRange != null) {
                    calcList.addEdit(insertFilterRows(r1, r2 - r1 + 1));
                }
            } else if (dataRange != null) {
                calcList.addEdit(insertFilterRows(r2 + 1, r2 - r1 + 1));
            }
            vector.add(cellRange);
            lastSpan = workbook.insertCells(new SheetModel[]{view}, vector, true, true, false);
        } else if (type == 4) {
            CellRange cellRange = new CellRange(startRow, c1, endRow, c2);
            if (!workbook.canEdit(new SheetModel[]{view}, new CellRange[]{cellRange}, 9, opts)) {
                return false;
            }
            vector.add(cellRange);
            lastSpan = workbook.deleteCells(new SheetModel[]{view}, vector, true, false, 4);
        } else if (type == 5) {
            CellRange cellRange = new CellRange(r1, startCol, r2, endCol);
            if (!workbook.canEdit(new SheetModel[]{view}, new CellRange[]{cellRange}, 7, opts)) {
                return false;
            }
            vector.add(cellRange);
            lastSpan = workbook.deleteCells(new SheetModel[]{view}, vector, true, true, opts);
        }
        if (calcList != null && lastSpan != null) {
            calcList.addEdit(lastSpan);
        }
        return true;
    }

    /**
     * Moves the filter range for numRow rows inserted at r: at or above the first row both ends
     * move, otherwise only the end. Stored marked and hidden rows at or after r move down too.
     * Example: filter 5..10 with two rows at 7 becomes 5..12, and a hidden row 8 becomes 10.
     */
    private Change insertFilterRows(int r, int numRow) {
        if (dataRange == null) {
            return null;
        }
        int firstRow = dataRange.getStartRow();
        int t = dataRange.getEndRow();
        if (numRow == 0) {
            return null;
        }
        Change dragDoor = new RangeAction((DocRange) ((Copyable) dataRange).clone(), this);
        if (r <= firstRow) {
            dataRange.setStartRow(firstRow + numRow);
        }
        dataRange.setEndRow(t + numRow);
        int[] filter = shiftRowIndexes(dataRange.getMarkedRows(), r, numRow);
        dataRange.setMarkedRows(filter);
        filter = shiftRowIndexes(dataRange.getHiddenRows(), r, numRow);
        dataRange.setHiddenRows(filter);
        // Without an overlay the range has still moved, but no undo action is returned.
        if (dragState == null) {
            return null;
        }
        int[] users = dataRange.getFilterFlags();
        int length = users.length;
        if (users != null && length != 0) {
            for (int i = 0; i < length; i++) {
                if (users[i] > 0) {
                    // New rows are marked blue when some column filters.
                    for (int j = r; j <= r + numRow - 1; j++) {
                        view.markRow(j, Color.blue, 0);
                    }
                    break;
                }
            }
        }
        dragState.refresh(dragState.getView());
        return dragDoor;
    }

    /**
     * Adds numRow to every row at or after r, in place; anything other than an int[] gives null.
     */
    private int[] shiftRowIndexes(Object filter, int r, int numRow) {
        if (filter instanceof int[]) {
            int[] arr = (int[]) filter;
            if (arr.length > 0) {
                for (int i = arr.length; i-- > 0; ) {
                    if (arr[i] >= r) {
                        arr[i] += numRow;
                    }
                }
                return arr;
            }
            return arr;
        }
        return null;
    }

    // 1: the range covers the table, 2: the table covers the range, 0: they overlap, 3: apart or another sheet
    public int getRelation(SheetModel cSheet, int r1, int c1, int r2, int c2) {
        // A range on another sheet gives 3. The tests run in order, so a range equal to the table
        // gives 1.
        if (cSheet != view) {
            return 3;
        }
        int startCol = area.getStartColumn();
        int startRow = area.getStartRow();
        int endRow = area.getEndRow();
        int endCol = area.getEndColumn();
        if (startRow >= r1 && startCol >= c1 && endRow <= r2 && endCol <= c2) {
            return 1;
        }
        if (startRow <= r1 && startCol <= c1 && endRow >= r2 && endCol >= c2) {
            return 2;
        }
        if (c2 >= startCol && r2 >= startRow && c1 <= endCol && r1 <= endRow) {
            return 0;
        }
        return 3;
    }

    /**
     * Applies the table styles to cells of another sheet.
     *
     * @param mode 0: the part of the table inside the given range, 1: the whole table, 2: the given range
     */
    void paintCells(SheetModel cSheet, int r1, int c1, int r2, int c2, int mode) {
        // Each row's banded style is merged with the cell's own style on this sheet (index 1 or
        // more), then converted from this workbook's style index to the target workbook's before
        // being set on cSheet at the same row and column.
        if (styleEnabled) {
            int startRow = -1;
            int startCol = -1;
            int endRow = -1;
            int endCol = -1;
            if (mode == 0) {
                CellRange part = area.intersection(new CellRange(r1, c1, r2, c2));
                startRow = part.getStartRow();
                startCol = part.getStartColumn();
                endRow = part.getEndRow();
                endCol = part.getEndColumn();
            } else if (mode == 1) {
                startRow = area.getStartRow();
                startCol = area.getStartColumn();
                endRow = area.getEndRow();
                endCol = area.getEndColumn();
            } else if (mode == 2) {
                startRow = r1;
                startCol = c1;
                endRow = r2;
                endCol = c2;
            }
            StyleTable styles = view.getWorkbook().getStyleTable();
            for (int i = startRow; i <= endRow; i++) {
                int idx = styles.getIndex(getRowBorder(i));
                for (int j = startCol; j <= endCol; j++) {
                    int x = view.getStyleIndex(i, j);
                    int styleIndex = x >= 1 ? ((ColorTable) styles).mergeStyles(idx, x, (short) 255) : idx;
                    cSheet.setStyleIndex(i, j,
                            ColorMix.convert(view.getWorkbook().getDocId(), cSheet.getWorkbook().getDocId(), 268435484, styleIndex, 0), 0);
                }
            }
        }
    }

    /**
     * Returns this table when the moved range covers it, else null. For command type 15, a range
     * that reaches the header row gets the header names of its columns rewritten, and a covering
     * range moved to another sheet takes the table out of this list.
     */
    public SheetTableView moveToTable(SheetModel source, SheetModel target, int cmdType, int r1, int c1, int r2, int c2, ChangeList calcList) {
        if (source != view) {
            return null;
        }
        int position = getRelation(source, r1, c1, r2, c2);
        if ((position == 0 || position == 2) && r1 <= area.getStartRow() && r2 >= area.getStartRow() && cmdType == 15) {
            addStyleSegment(calcList, c1 <= area.getStartColumn() ? area.getStartColumn() : c1,
                    c2 >= area.getEndColumn() ? area.getEndColumn() : c2, 1);
        }
        if (position != 1) {
            return null;
        }
        if (target != source && cmdType == 15) {
            calcList.addEdit(new RegionData(shapeList, this, false));
            shapeList.remove(this);
        }
        return this;
    }

    /**
     * table holds pairs: a range, then the table it belongs to. With pairs, each range is tested
     * against this table: overlapping grows the table to cover it or rewrites header names;
     * covering removes this table; inside removes the paired table unless zap is set. The result
     * comes from the last of those pairs. With no pairs the destination range decides and the
     * result is true.
     */
    public boolean moveSelection(Vector table, SheetModel cSheet, int dr1, int dc1, int dr2, int dc2, ChangeList calcList, boolean zap) {
        boolean retVal = false;
        int r = area.getStartRow();
        int c1 = area.getStartColumn();
        int r2 = area.getEndRow();
        int c2 = area.getEndColumn();
        int position = getRelation(cSheet, dr1, dc1, dr2, dc2);
        if (table.size() != 0) {
            int length = table.size() / 2;
            for (int i = 0; i < length; i++) {
                CellRange areaOther = (CellRange) table.get(i * 2);
                int dr1_2 = areaOther.getStartRow();
                int dc1_2 = areaOther.getStartColumn();
                int dr2_2 = areaOther.getEndRow();
                int dc2_2 = areaOther.getEndColumn();
                switch (getRelation(cSheet, dr1_2, dc1_2, dr2_2, dc2_2)) {
                    case 0:
                        retVal = true;
                        // Below the table the area grows to the range's last row; to the right it
                        // grows to its last column and the new columns get names; otherwise only
                        // the header names of the shared columns are rewritten.
                        if (dr2_2 > r2) {
                            moveColumns(r, c1, dr2_2, c2, calcList);
                            break;
                        }
                        if (dc2_2 > c2) {
                            moveColumns(r, c1, r2, dc2_2, calcList);
                            addStyleSegment(calcList, dc1_2, dc2_2, 1);
                            break;
                        }
                        addStyleSegment(calcList, dc1_2 < c1 ? c1 : dc1_2, dc2_2 > c2 ? c2 : dc2_2, 1);
                        break;
                    case 1:
                        calcList.addEdit(new RegionData(shapeList, this, false));
                        shapeList.remove(this);
                        retVal = false;
                        break;
                    case 2:
                        if (!zap) {
                            SheetTableView cTable = (SheetTableView) table.get(2 * i + 1);
                            calcList.addEdit(new RegionData(cTable.shapeList, cTable, false));
                            cTable.shapeList.remove(cTable);
                        }
                        retVal = false;
                        break;
                    default:
                        break;
                }
            }
            return retVal;
        }
        retVal = true;
        // No pairs: zap skips the clearing and naming steps. Overlap clears the destination cells,
        // names columns when it reaches the header row and grows the table down, or right through
        // addTotalRowStyle; inside only clears; apart may still grow an adjacent table through
        // addTotalRowStyle.
        switch (position) {
            case 0:
                if (!zap) {
                    view.clearCells(dr1, dc1, dr2, dc2, true);
                }
                if (dr1 <= r && !zap) {
                    addStyleSegment(calcList, dc1, dc2, 1);
                }
                if (dr2 > r2 && dc1 >= c1) {
                    if (!zap) {
                        moveColumns(r, c1, dr2, c2, calcList);
                    }
                    break;
                }
                if (dc2 > c2 && dr1 <= r && !zap) {
                    addTotalRowStyle(dr1, dc1, dr2, dc2, calcList);
                }
                break;
            case 1:
                if (!zap) {
                    addStyleSegment(calcList, dc1, dc2, 1);
                }
                break;
            case 2:
                if (!zap) {
                    view.clearCells(dr1, dc1, dr2, dc2, true);
                }
                break;
            case 3:
                addTotalRowStyle(dr1, dc1, dr2, dc2, calcList);
                break;
            default:
                break;
        }
        return retVal;
    }

    /**
     * Type 15 on this sheet moves the table to the dropped bounds: if another table already meets
     * them this one is removed instead; otherwise area is replaced, the name re-pointed and the
     * filter fitted by rebuildFilter. Other drops copy the table to cSheet at (r1, c1) at its
     * size: rows 2..6 and columns 1..3 dropped at (10, 4) give rows 10..14 and columns 4..6.
     */
    public void handleDragDrop(int actType, SheetModel cSheet, int r1, int c1, int r2, int c2, ChangeList calcList) {
        if (actType == 15 && cSheet == view) {
            if (shapeList != null) {
                Collection tableList = shapeList.getShapes(cSheet);
                if (tableList != null) {
                    for (SheetTableView table : (Collection<SheetTableView>) tableList) {
                        if (table == this || table.getRelation(view, r1, c1, r2, c2) >= 3) {
                            continue;
                        }
                        if (calcList != null) {
                            calcList.addEdit(new RegionData(shapeList, this, false));
                        }
                        shapeList.remove(this);
                        return;
                    }
                }
            }
            if (calcList != null) {
                // The old area is recorded before area is replaced by a new object.
                calcList.addEdit(new RangeChange(this, area, 0));
            }
            area = new CellRange(r1, c1, r2, c2);
            updateRange(view.getWorkbook(), buildRangeFormula());
            if (dataRange != null) {
                AutoFilter filter = dataRange.getAutoFilter();
                if (filter == null) {
                    filter = new AutoFilter();
                    dataRange.setAutoFilter(filter);
                }
                Change aJCell = rebuildFilter(filter, r1, c1, r2, c2);
                if (calcList != null) {
                    calcList.addEdit(aJCell);
                }
            }
            view.notifyChange(4194304L);
            return;
        }
        int endRow = r1 + area.getEndRow() - area.getStartRow();
        int endCol = c1 + area.getEndColumn() - area.getStartColumn();
        SheetTableView sTable = (SheetTableView) cloneFor(cSheet);
        sTable.setRange(new CellRange(r1, c1, endRow, endCol));
        calcList.addEdit(new RegionData(sTable.shapeList, sTable, true));
    }

    /**
     * Adjusts the table after a fill drag. Covering the table removes it unless finish is set. A
     * finished fill that starts inside and runs past the body grows the table: occupied rows below
     * get rows inserted, with the same arithmetic as isDoorBlockedOrFree, and moveColumns sets the
     * new end; without a total row that ends the work. A finished fill reaching right may widen
     * the table, one starting above the first row renames header columns, and fills apart from the
     * table extend it when needsExpansion agrees.
     */
    public void handleFillDrag(SheetModel cSheet, int r1, int c1, int r2, int c2, ChangeList calcList, boolean finish) {
        int position = getRelation(cSheet, r1, c1, r2, c2);
        if (position == 1 && !finish) {
            calcList.addEdit(new RegionData(shapeList, this, false));
            shapeList.remove(this);
            return;
        }
        if (position != 0 && (position != 2 || !totalRow || r2 != area.getEndRow())) {
            if (needsExpansion(r1, r2, c1, c2)) {
                expandRowsOnDrag(r1, r2, c1, c2, calcList, false);
            }
        } else {
            int r = area.getStartRow();
            int r12 = area.getEndRow();
            int c = area.getStartColumn();
            int c1_2 = area.getEndColumn();
            if (r1 >= r && c2 >= c) {
                boolean moved = false;
                if (r2 > (totalRow ? r12 - 1 : r12) && finish) {
                    int cRow = findFreeRow(r12 + 1, c, totalRow ? r2 + 1 : r2, c1_2);
                    // A merged range cutting across the new rows stops the fill here with no
                    // message.
                    if (hasObstacle(r12 + 1, c, totalRow ? r2 + 1 : r2, c1_2, true)) {
                        return;
                    }
                    if (cRow != -1) {
                        int rTemp = totalRow ? r12 : r12 + 1;
                        int allRowNum = rTemp + r2 - cRow;
                        if (totalRow) {
                            allRowNum++;
                        }
                        CellRange appendArea = new CellRange(rTemp, c, allRowNum, c1_2);
                        if (!cSheet.getWorkbook().canEditRange(cSheet, appendArea, 6, 8)) {
                            return;
                        }
                        Vector targetList = new Vector<>();
                        targetList.add(appendArea);
                        calcList.addEdit(cSheet.getWorkbook().insertCells(new SheetModel[]{cSheet}, targetList, true, true, false));
                    }
                    moveColumns(r, c, totalRow ? r2 + 1 : r2, c1_2, calcList);
                    moved = true;
                }
                if (!totalRow && moved) {
                    return;
                }
                if (finish && c2 > c1_2 && cSheet.getWorkbook().canEditRange(cSheet, new CellRange(r, c, r12, c2), 20, 8)) {
                    addTotalRowStyle(r1, c1, r2, c2, calcList);
                }
            } else if (r1 <= r) {
                addStyleSegment(calcList, c1, c2, 1);
            }
        }
    }

    /**
     * True for a range apart from the table that sits right beside it as the only filled part of
     * that strip: in the column after the table within its rows, with the table's other rows of
     * those columns empty, or in the row under it within its columns, with that row's other table
     * columns empty.
     */
    public boolean needsExpansion(int r1, int r2, int c1, int c2) {
        if (getRelation(view, r1, c1, r2, c2) > 2) {
            int rEnd = area.getEndRow();
            int r = area.getStartRow();
            int c = area.getStartColumn();
            int cEnd = area.getEndColumn();
            if (c1 == cEnd + 1 && r1 >= r && r2 <= rEnd && !isColumnSpanFree(r1, r2, c1, c2)) {
                return true;
            }
            if (r1 == rEnd + 1 && c1 >= c && c2 <= cEnd && !isBlockEmpty(r1, c1, r2, c2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grows the table right to take in the range when it is free and reaches at least the table's
     * last column; the new columns start right after the current end, or at c1 if that is later.
     * Header names are written from column.
     */
    public void extendRange(int column, int r1, int c1, int r2, int c2, ChangeList calcList) {
        if (!isRangeFree(r1, c1, r2, c2)) {
            return;
        }
        int cEnd = area.getEndColumn();
        if (c2 < cEnd) {
            return;
        }
        expandRows(column, r1, r2, c1 > cEnd ? c1 : cEnd + 1, c2, calcList);
    }

    /**
     * With a header row, rewrites the header names of the table columns the range covers using
     * uType 3, where an empty cell takes the name to its left, numbered when repeated; a partial
     * overlap counts only when it reaches the header row.
     */
    public void highlightRange(int r1, int c1, int r2, int c2, ChangeList calcList) {
        if (!headerRow) {
            return;
        }
        int position = getRelation(view, r1, c1, r2, c2);
        int firstCol = area.getStartColumn();
        int lastCol = area.getEndColumn();
        if (position == 0) {
            if (r1 <= area.getStartRow()) {
                addStyleSegment(calcList, c1 <= firstCol ? firstCol : c1, c2 >= lastCol ? lastCol : c2, 3);
            }
        } else if (position == 1) {
            addStyleSegment(calcList, firstCol, lastCol, 3);
        } else {
            addStyleSegment(calcList, c1 <= firstCol ? firstCol : c1, c2 >= lastCol ? lastCol : c2, 3);
        }
    }

    /**
     * Only when every cell of the range holds a value: below the table, without a total row, the
     * end row grows by the range's height; right of it the new columns get names and the end
     * column grows by the range's width. The filter is then fitted to the new body and the name
     * re-pointed.
     */
    private void expandRows(int column, int r1, int r2, int c1, int c2, ChangeList calcList) {
        if (!isAllFilled(r1, c1, r2, c2)) {
            return;
        }
        int lastRow = area.getEndRow();
        int tail = area.getEndColumn();
        if (r1 > lastRow && !totalRow) {
            if (calcList != null) {
                calcList.addEdit(new RangeChange(this, area, 0));
            }
            area.setEndRow(lastRow + r2 - r1 + 1);
        } else if (c1 > tail) {
            if (calcList != null) {
                calcList.addEdit(new RangeChange(this, area, 0));
            }
            writeRowValues(column, buildColumnValues(column, c2, 1), calcList);
            area.setEndColumn(tail + c2 - c1 + 1);
        }
        AutoFilter filter = null;
        if (dataRange != null) {
            filter = dataRange.getAutoFilter();
            if (filter == null) {
                filter = new AutoFilter();
                dataRange.setAutoFilter(filter);
            }
        }
        if (calcList != null) {
            if (dataRange != null) {
                calcList.addEdit(rebuildFilter(filter, area.getStartRow(), area.getStartColumn(),
                        totalRow ? area.getEndRow() - 1 : area.getEndRow(), area.getEndColumn()));
            }
        } else if (dataRange != null) {
            rebuildFilter(filter, area.getStartRow(), area.getStartColumn(),
                    totalRow ? area.getEndRow() - 1 : area.getEndRow(), area.getEndColumn());
        }
        updateRange(view.getWorkbook(), buildRangeFormula());
        view.notifyChange(4194304L);
    }

    /**
     * Like expandRows, but the fill check applies only when requireFilled is set, and merged
     * ranges cutting the new rows or columns, or a refused edit permission, leave the table as it
     * is.
     */
    public void expandRowsOnDrag(int r1, int r2, int c1, int c2, ChangeList calcList, boolean requireFilled) {
        if (!isAllFilled(r1, c1, r2, c2) && requireFilled) {
            return;
        }
        int lastRow = area.getEndRow();
        int tail = area.getEndColumn();
        if (r1 > lastRow && !totalRow) {
            if (hasObstacle(lastRow + 1, area.getStartColumn(), r2, tail, true)) {
                return;
            }
            if (!view.getWorkbook().canEditRange(view, new CellRange(area.getStartRow(), area.getStartColumn(), lastRow + r2 - r1 + 1, tail), 20, 8)) {
                return;
            }
            if (calcList != null) {
                calcList.addEdit(new RangeChange(this, area, 0));
            }
            area.setEndRow(lastRow + r2 - r1 + 1);
        } else if (c1 > tail) {
            if (hasObstacle(area.getStartRow(), tail + 1, lastRow, c2, false)) {
                return;
            }
            if (!view.getWorkbook().canEditRange(view, new CellRange(area.getStartRow(), area.getStartColumn(), lastRow, tail + c2 - c1 + 1), 20, 8)) {
                return;
            }
            if (calcList != null) {
                calcList.addEdit(new RangeChange(this, area, 0));
            }
            writeRowValues(c1, buildColumnValues(c1, c2, 1), calcList);
            area.setEndColumn(tail + c2 - c1 + 1);
        }
        AutoFilter filter = null;
        if (dataRange != null) {
            filter = dataRange.getAutoFilter();
            if (filter == null) {
                filter = new AutoFilter();
                dataRange.setAutoFilter(filter);
            }
        }
        if (calcList != null) {
            if (dataRange != null) {
                calcList.addEdit(rebuildFilter(filter, area.getStartRow(), area.getStartColumn(),
                        totalRow ? area.getEndRow() - 1 : area.getEndRow(), area.getEndColumn()));
            }
        } else if (dataRange != null) {
            rebuildFilter(filter, area.getStartRow(), area.getStartColumn(),
                    totalRow ? area.getEndRow() - 1 : area.getEndRow(), area.getEndColumn());
        }
        updateRange(view.getWorkbook(), buildRangeFormula());
        view.notifyChange(4194304L);
    }

    /**
     * Grows the table after an edit over the range. In silent mode a range starting inside it and
     * reaching its last row, with containsTable set, gets rows inserted where the space below is
     * occupied and the table extended to r2 (one more with a total row); a range ending above the
     * last row but running right, all filled and editable, widens it. Outside silent mode only the
     * widening applies.
     */
    public void autoExpand(int r1, int c1, int r2, int c2, boolean silent, boolean containsTable, ChangeList calcList) {
        if (calcList == null) {
            calcList = new ChangeList();
        }
        int firstRow = area.getStartRow();
        int lastRow = area.getEndRow();
        int s = area.getStartColumn();
        int u = area.getEndColumn();
        int position = getRelation(view, r1, c1, r2, c2);
        if (silent) {
            if ((position == 0 || position == 2 && totalRow && r2 == area.getEndRow()) && r1 >= firstRow && c1 >= s) {
                if (r2 >= lastRow) {
                    if (containsTable) {
                        int freeRow = findFreeRow(lastRow + 1, s, totalRow ? r2 + 1 : r2, u);
                        if (freeRow != -1) {
                            int r = totalRow ? lastRow : lastRow + 1;
                            int e1 = r + r2 - freeRow;
                            if (totalRow) {
                                e1++;
                            }
                            CellRange appendArea = new CellRange(r, s, e1, u);
                            Vector targetList = new Vector<>();
                            targetList.add(appendArea);
                            calcList.addEdit(view.getWorkbook().insertCells(new SheetModel[]{view}, targetList, true, true, false));
                        }
                        moveColumns(firstRow, s, totalRow ? r2 + 1 : r2, u, calcList);
                    }
                } else if (c2 > u && !containsTable && isAllFilled(r1, c1, r2, c2)
                        && view.getWorkbook().canEditRange(view, new CellRange(firstRow, s, lastRow, c2), 20, 8)) {
                    addTotalRowStyle(r1, c1, r2, c2, calcList);
                }
            }
        } else if (c2 > area.getEndColumn() && !containsTable && isAllFilled(r1, c1, r2, c2)
                && view.getWorkbook().canEditRange(view, new CellRange(firstRow, s, lastRow, c2), 20, 8)) {
            addTotalRowStyle(r1, c1, r2, c2, calcList);
        }
    }

    /**
     * More than one selected range is refused with a message; otherwise the first range is used.
     */
    public void insertAtSelection(int insertType) {
        Vector vector = view.getSelection();
        if (vector.size() > 1) {
            MessageBox.show("w11425");
            return;
        }
        CellRange range = (CellRange) vector.get(0);
        insertByOperation(insertType, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
    }

    /**
     * Runs a table row or column operation as one undo entry labelled by its type; unknown types
     * still run but record no entry.
     */
    public void insertByOperation(int insertType, int r, int c, int r1, int c1) {
        ChangeList calcList = new ChangeList();
        int startRow = area.getStartRow();
        tryInsert(insertType, r, c, r1, c1, calcList);
        // The start row is set back to its value before the insert, so if the insert moved the
        // table down, the new rows become its top rows.
        if (insertType == 2 && startRow == r) {
            calcList.addEdit(new RangeChange(this, area, 0));
            area.setStartRow(startRow);
        }
        String info = null;
        switch (insertType) {
            case 0:
                info = "插入列";
                break;
            case 1:
                info = "添加表列";
                break;
            case 2:
                info = "插入行";
                break;
            case 3:
                info = "添加表行";
                break;
            case 4:
                info = "删除列";
                break;
            case 5:
                info = "删除行";
                break;
            default:
                break;
        }
        calcList.end();
        if (info != null) {
            EmbedSSUtil.addUndo(calcList, view.getWorkbook(), info);
        }
    }

    /**
     * Grows the table to take in an adjacent range: one ending on the row under the table, where
     * that row holds nothing in the table's other columns, extends it down to r2; one ending on
     * the column after it, with the table's other rows of that column empty, extends it right to
     * c2.
     */
    public void addTotalRowStyle(int r1, int c1, int r2, int c2, ChangeList calcList) {
        int r = area.getStartRow();
        int startCol = area.getStartColumn();
        int lastRow = area.getEndRow();
        int c12 = area.getEndColumn();
        if (r2 == lastRow + 1 && !isBlockEmpty(lastRow + 1, c1, r2, c2)) {
            calcList.addEdit(moveRange(r, startCol, r2, c12, 4));
        } else if (c2 == c12 + 1 && !isColumnSpanFree(r1, r2, c12 + 1, c2)) {
            calcList.addEdit(moveRange(r, startCol, lastRow, c2, 4));
        }
    }

    /**
     * True when no cell is null; an empty range gives true.
     */
    private boolean isAllFilled(int r1, int c1, int r2, int c2) {
        for (int i = r1; i <= r2; i++) {
            for (int j = c1; j <= c2; j++) {
                if (view.getCellValue(i, j) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * With keepHeader the start column moves to c and names are written from there; with
     * reachBottom the end column grows by c1 - c + 1 and names for c..c1 are written; with neither
     * only the name is refreshed. Example: c 7 and c1 8 widen the table by two.
     */
    private void shiftRangeDown(boolean keepHeader, boolean reachBottom, int r, int c, int t1, int c1, ChangeList calcList) {
        if (calcList != null) {
            calcList.addEdit(new RangeChange(this, area, 0));
        }
        if (keepHeader) {
            area.setStartColumn(c);
            writeRowValues(c, buildColumnValues(c, c1, 1), calcList);
        } else if (reachBottom) {
            area.setEndColumn(area.getEndColumn() + (c1 - c + 2) - 1);
            writeRowValues(c, buildColumnValues(c, c1, 1), calcList);
        }
        updateRange(view.getWorkbook(), buildRangeFormula());
        view.notifyChange(4194304L);
    }

    /**
     * One undo entry for a manual resize; a refused permission shows a message and returns false,
     * and an unchanged range returns true with no entry.
     */
    public boolean resizeTable(int r1, int c1, int r2, int c2) {
        ChangeList calcList = new ChangeList();
        if (!view.getWorkbook().canEdit(new SheetModel[]{view}, new CellRange[]{new CellRange(r1, c1, r2, c2)}, 20, 8)) {
            MessageBox.show("w11417");
            return false;
        }
        if (area.isSame(r1, c1, r2, c2)) {
            return true;
        }
        if (moveColumns(r1, c1, r2, c2, calcList) == null) {
            return false;
        }
        calcList.end();
        EmbedSSUtil.addUndo(calcList, view.getWorkbook(), "调整列表大小");
        return true;
    }

    /**
     * Resizes the table to the new bounds; returns null when they equal the current area, else
     * calcList. With a total row and a new end row, the total-row cells are carried to the new
     * last row: a row is inserted under the new body and the old total row deleted, in an order
     * set by the direction, and the saved values written back with formulas shifted by the
     * distance moved.
     */
    public Change moveColumns(int r1, int c1, int r2, int c2, ChangeList calcList) {
        if (area.isSame(r1, c1, r2, c2)) {
            return null;
        }
        int opts = calcList != null ? 4 : 0;
        int r = area.getEndRow();
        if (totalRow && r2 != r) {
            CellRange[] range = {new CellRange(r, c1, r, c2)};
            CellRange[] targetRange = {new CellRange(r2 + 1, c1, r2 + 1, c2)};
            SheetModel[] cSheet = {view};
            Workbook book = view.getWorkbook();
            int columnCount = c2 - c1 + 1;
            Object[] cells = new Object[c2 - c1 + 1];
            for (int i = 0; i < columnCount; i++) {
                cells[i] = view.getCellValue(r, c1 + i);
            }
            Vector sourceList = new Vector<>();
            sourceList.add(range[0]);
            Vector targetList = new Vector<>();
            targetList.add(targetRange[0]);
            // Shrinking: the delete comes first, so the row inserted at r2 + 1 becomes the new
            // last row and r2 moves to it.
            if (r2 < r) {
                Change dragDoor = book.deleteCells(cSheet, sourceList, true, true, opts);
                if (calcList != null) {
                    calcList.addEdit(dragDoor);
                }
                Change insertDoor = book.insertCellRange(cSheet, targetList, true, true, false, opts);
                if (calcList != null) {
                    calcList.addEdit(insertDoor);
                }
                r2++;
            } else {
                // Growing: the insert at r2 + 1 comes first; deleting the old total row then pulls
                // it up to r2. Example: total row 10 and new end 14: a row goes in at 15, row 10
                // is deleted, and the values land on row 14 with formulas shifted by 4.
                Change insertDoor = book.insertCellRange(cSheet, targetList, true, true, false, opts);
                if (calcList != null) {
                    calcList.addEdit(insertDoor);
                }
                Change dragDoor = book.deleteCells(cSheet, sourceList, true, true, opts);
                if (calcList != null) {
                    calcList.addEdit(dragDoor);
                }
            }
            if (calcList != null) {
                calcList.addEdit(new ConversionCommand(view, r2, c1, r2, c2));
            }
            for (int i = 0; i < columnCount; i++) {
                if (cells[i] instanceof Formula) {
                    view.setCellValue(r2, c1 + i, offsetFormula((SheetFormula) ((SheetFormula) cells[i]).clone(), r2 - r));
                } else {
                    view.setCellValue(r2, c1 + i, cells[i]);
                }
            }
            // The changed rows are recalculated before moveRange sets the area.
            RecalcEngine.recalcRange(view.getWorkbook(), view, r1, c1, r2, c2);
        }
        Change dragDoor = moveRange(r1, c1, r2, c2, opts);
        if (calcList != null) {
            calcList.addEdit(dragDoor);
        }
        return calcList;
    }

    /**
     * Sets area to the new bounds and brings header cells, the name and the filter in line. With
     * bit 4 of opts the steps go into a ChangeList that is returned; otherwise null is returned.
     */
    Change moveRange(int r1, int c1, int r2, int c2, int opts) {
        ChangeList calcList = (opts & 4) != 0 ? new ChangeList() : null;
        int r = area.getEndRow();
        int startCol = area.getStartColumn();
        int c12 = area.getEndColumn();
        if (calcList != null) {
            calcList.addEdit(new RangeChange(this, area, 0));
        }
        area = new CellRange(r1, c1, r2, c2);
        // With a header row, columns added on the left (c1 before the old start) and on the right
        // (past the old end) get generated names; a side that does not widen gives an empty list
        // and writes nothing. Old columns 3..5 becoming 1..7 name columns 1..2 and 6..7.
        if (headerRow) {
            if (c1 < startCol) {
                writeHeaderRow(c1, buildColumnValues(c1, startCol - 1, 1), calcList, opts);
            }
            area.setStartColumn(c1);
            writeHeaderRow(c12 + 1, buildColumnValues(c12 + 1, c2, 1), calcList, opts);
        }
        updateRange(view.getWorkbook(), buildRangeFormula());
        // When the end moves, header cells of columns dropped on the right are cleared: old end 7
        // and new end 5 clear row r1, columns 6..7.
        if (r2 != r || c2 != c12) {
            int newCol = c12 == c2 ? c1 : c2 + 1;
            if (c2 < c12) {
                Change extend = view.clearRange(r1, newCol, r1, c12, opts);
                if (calcList != null) {
                    calcList.addEdit(extend);
                }
            }
            if (calcList != null) {
                calcList.addEdit(new RangeChange(this, area, 0));
            }
            area.setEndColumn(c2);
            area.setEndRow(r2);
            updateRange(view.getWorkbook(), buildRangeFormula());
        }
        if (dataRange != null) {
            AutoFilter filter = dataRange.getAutoFilter();
            if (filter == null) {
                filter = new AutoFilter();
                dataRange.setAutoFilter(filter);
            }
            // the filter's range stops above the total row (as setRange has it)
            int end = totalRow ? r2 - 1 : r2;
            if (calcList != null) {
                calcList.addEdit(rebuildFilter(filter, r1, c1, end, c2));
            } else {
                rebuildFilter(filter, r1, c1, end, c2);
            }
        }
        view.notifyChange(4194304L);
        if (calcList != null) {
            calcList.end();
        }
        return calcList;
    }

    /**
     * Moves the table's last row to row r2; the rows in between shift one step toward where it
     * was. Each step clears the receiving row's values and formats before copying into it, and
     * formulas of the carried row are shifted by r2 - r. calcList must not be null.
     */
    private void moveRows(int r2, ChangeList calcList) {
        int r = area.getEndRow();
        int count = area.getColumnCount();
        int startCol = area.getStartColumn();
        int c2 = area.getEndColumn();
        CellData[] oldValues = new Cell[count];
        for (int i = 0; i < count; i++) {
            oldValues[i] = view.getCell(r, startCol + i);
        }
        if (r2 > r) {
            calcList.addEdit(new ConversionCommand(view, r, startCol, r2, c2));
            for (int i = r + 1; i <= r2; i++) {
                calcList.addEdit(view.clearRange(i - 1, startCol, i - 1, c2, 16));
                calcList.addEdit(view.clearFormat(i - 1, startCol, i - 1, c2, 4));
                for (int j = 0; j < count; j++) {
                    CellData cell = view.getCell(i, j + startCol);
                    if (cell != null) {
                        view.setCell(i - 1, j + startCol, cell);
                    }
                }
            }
            for (int i = 0; i < count; i++) {
                if (oldValues[i] != null) {
                    Object content = oldValues[i].getContent();
                    if (content instanceof Formula) {
                        view.setCellValue(r2, i + startCol, offsetFormula((SheetFormula) ((SheetFormula) content).clone(), r2 - r));
                    } else {
                        view.setCell(r2, i + startCol, oldValues[i]);
                    }
                }
            }
            return;
        }
        if (r2 < r) {
            calcList.addEdit(new ConversionCommand(view, r2, startCol, r, startCol + count - 1));
            for (int i = r - 1; i >= r2; i--) {
                calcList.addEdit(view.clearRange(i + 1, startCol, i + 1, c2, 16));
                calcList.addEdit(view.clearFormat(i + 1, startCol, i + 1, c2, 4));
                for (int j = 0; j < count; j++) {
                    CellData cell = view.getCell(i, j + startCol);
                    if (cell != null) {
                        view.setCell(i + 1, j + startCol, cell);
                    }
                }
            }
            for (int i = 0; i < count; i++) {
                if (oldValues[i] != null) {
                    Object content = oldValues[i].getContent();
                    if (content instanceof Formula) {
                        view.setCellValue(r2, i + startCol, offsetFormula((SheetFormula) ((SheetFormula) content).clone(), r2 - r));
                    } else {
                        view.setCell(r2, i + startCol, oldValues[i]);
                    }
                }
            }
        }
    }

    /**
     * Writes generated names for columns c1..c2 into the header row from c1; type is passed to
     * generateNames as uType.
     */
    void addStyleSegment(ChangeList calcList, int c1, int c2, int type) {
        writeRowValues(c1, buildColumnValues(c1, c2, type), calcList);
    }

    /**
     * Uses the sheet's active cell and current selection.
     */
    public void refreshSelection(int updateType) {
        updateSelection(view.getActiveRow(), view.getActiveColumn(), view.getSelection(), updateType);
    }

    // updateType 0: data rows of the columns, 1: whole columns, 2: rows, 3: data body, 4: whole table
    public void updateSelection(int activeRow, int activeColumn, Vector selection, int updateType) {
        // The first selected range that holds the active cell is clipped to the table in place. If
        // none holds it, selectRange is left at the selection's last range; it is null only for an
        // empty or missing selection.
        CellRange selectRange = null;
        int size = selection != null ? selection.size() : 0;
        for (int i = 0; i < size; i++) {
            selectRange = (CellRange) selection.get(i);
            if (selectRange.contains(activeRow, activeColumn)) {
                if (selectRange.getStartRow() < area.getStartRow()) {
                    selectRange.setStartRow(area.getStartRow());
                }
                if (selectRange.getStartColumn() < area.getStartColumn()) {
                    selectRange.setStartColumn(area.getStartColumn());
                }
                if (selectRange.getEndRow() > area.getEndRow()) {
                    selectRange.setEndRow(area.getEndRow());
                }
                if (selectRange.getEndColumn() > area.getEndColumn()) {
                    selectRange.setEndColumn(area.getEndColumn());
                }
                break;
            }
        }
        switch (updateType) {
            case 0:
                if (selectRange == null) {
                    selectRange = new CellRange();
                    selectRange.setStartColumn(activeColumn);
                    selectRange.setEndColumn(activeColumn);
                }
                selectRange.setStartRow(headerRow ? area.getStartRow() + 1 : area.getStartRow());
                selectRange.setEndRow(totalRow ? area.getEndRow() - 1 : area.getEndRow());
                break;
            case 1:
                if (selectRange == null) {
                    selectRange = new CellRange();
                    selectRange.setStartColumn(activeColumn);
                    selectRange.setEndColumn(activeColumn);
                }
                selectRange.setStartRow(area.getStartRow());
                selectRange.setEndRow(area.getEndRow());
                break;
            case 2:
                if (selectRange == null) {
                    selectRange = new CellRange();
                    selectRange.setStartRow(activeRow);
                    selectRange.setEndRow(activeRow);
                }
                selectRange.setStartColumn(area.getStartColumn());
                selectRange.setEndColumn(area.getEndColumn());
                break;
            case 3:
                if (selectRange == null) {
                    selectRange = new CellRange();
                }
                selectRange.setStartRow(headerRow ? area.getStartRow() + 1 : area.getStartRow());
                selectRange.setEndRow(totalRow ? area.getEndRow() - 1 : area.getEndRow());
                selectRange.setStartColumn(area.getStartColumn());
                selectRange.setEndColumn(area.getEndColumn());
                break;
            case 4:
                if (selectRange == null) {
                    selectRange = new CellRange();
                }
                selectRange.setStartRow(area.getStartRow());
                selectRange.setEndRow(area.getEndRow());
                selectRange.setStartColumn(area.getStartColumn());
                selectRange.setEndColumn(area.getEndColumn());
                break;
            default:
                return;
        }
        // A missing selection gets a new one holding the computed range, with the active cell at
        // its top left; otherwise the changed selection is applied again.
        if (selection == null) {
            Vector vector = new Vector<>();
            vector.add(selectRange);
            view.setSelection(vector, selectRange.getStartRow(), selectRange.getStartColumn(), true);
            return;
        }
        view.applySelection(selection, true);
    }

    /**
     * The same check as checkRangeFree with messages on.
     */
    public boolean isRangeFree(int r1, int c1, int r2, int c2) {
        return checkRangeFree(r1, c1, r2, c2, 0);
    }

    /**
     * False when the range meets another table, conflicts with the sheet's filter, lies in a
     * blocked area, crosses a merged range, overlaps clip cells or sits on a door. Bit 8 of opts
     * silences the messages; some refusals show none anyway.
     */
    public boolean checkRangeFree(int r1, int c1, int r2, int c2, int opts) {
        boolean prompt = (opts & 8) == 0;
        ShapeList list = (ShapeList) view.getWorkbook().getList("LIST");
        if (list != null) {
            Collection tableList = list.getShapes(view);
            if (tableList != null) {
                for (SheetTableView table : (Collection<SheetTableView>) tableList) {
                    if (table == this || table.getRelation(view, r1, c1, r2, c2) >= 3) {
                        continue;
                    }
                    if (prompt) {
                        MessageBox.show("w11417");
                    }
                    return false;
                }
            }
        }
        FilterSource range = view.getFilterSource();
        if (range != null) {
            int r = range.getStartRow();
            int c = range.getStartColumn();
            int r12 = range.getEndRow();
            int c12 = range.getEndColumn();
            // A sheet filter touching the table is refused when it starts below the table's first
            // row, or starts on that row and sticks out on one side only. One covering the table,
            // starting above it, or starting on its first row within its columns is applied again;
            // one starting on that row and sticking out on both sides passes untouched.
            int relation = getRelation(view, r, c, r12, c12);
            if (relation < 3) {
                if (r > area.getFirstRow()) {
                    if (prompt) {
                        MessageBox.show("w11417");
                    }
                    return false;
                }
                if (relation != 1 && r >= area.getFirstRow()
                        && (r != area.getFirstRow() || c < area.getFirstColumn() || c12 > area.getLastColumn())) {
                    if (r == area.getFirstRow() && (c < area.getFirstColumn() && c12 < area.getLastColumn()
                            || c > area.getFirstColumn() && c12 > area.getLastColumn())) {
                        if (prompt) {
                            MessageBox.show("w11417");
                        }
                        return false;
                    }
                } else {
                    AutoFilter filter = range.getAutoFilter();
                    if (filter == null) {
                        filter = new AutoFilter();
                        range.setAutoFilter(filter);
                    }
                    filter.applyFilter(view, null);
                }
            }
        }
        if (AbstractFill.isBlockedArea(view.getWorkbook().getKey(), view, new int[][]{{c1, r1, c2, r2}}, true, true)) {
            return false;
        }
        Vector vector = view.getMergedRanges();
        int length = vector != null ? vector.size() : 0;
        for (int i = 0; i < length; i++) {
            if (((CellRange) vector.get(i)).intersects(r1, c1, r2, c2)) {
                if (prompt) {
                    MessageBox.show("w11417");
                }
                return false;
            }
        }
        if (SheetClipUtils.overlapsAnyCell(view, r1, c1, r2 - r1 + 1, c2 - c1 + 1)) {
            return false;
        }
        if (DoorManager.isRectOnDoor(view, r1, c1, r2, c2)) {
            return false;
        }
        return true;
    }

    /**
     * Header cells holding formulas prompt a question: answer 0 lets the check go on (only the
     * first such cell asks), any other answer refuses. When the row under the range has a value in
     * its columns, the workbook must allow check code 6, the one checkInsertionFits uses before
     * inserting rows: on the first row without a header, or on the row under a one-row range with
     * one.
     */
    private boolean checkInsertAllowed(boolean bHeader, int r1, int c1, int r2, int c2) {
        if (bHeader) {
            for (int i = c1; i <= c2; i++) {
                if (view.getCellValue(r1, i) instanceof Formula) {
                    if (MessageBox.show("q51429") == 0) {
                        break;
                    }
                    return false;
                }
            }
        }
        if (isBlockEmpty(r2 + 1, c1, r2 + 1, c1 - 1)) {
            if (!bHeader) {
                if (!view.getWorkbook().canEdit(new SheetModel[]{view}, new CellRange[]{new CellRange(r1, c1, r1, c2)}, 6, 0)) {
                    return false;
                }
            } else if (r1 == r2
                    && !view.getWorkbook().canEdit(new SheetModel[]{view}, new CellRange[]{new CellRange(r1 + 1, c1, r1 + 1, c2)}, 6, 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes room for the header row; here c1 holds the end column and c2 the end row. When the row
     * under the range has data, a row of cells is inserted: at the first row without a header, so
     * the data moves down, or under a one-row range with a header. When it is empty and there is
     * no header, the cells move down into it directly; a one-row range with a header just takes it
     * in. Either way area gains one row.
     */
    private void prepareStyleInsert(Workbook book, boolean headerExists, ChangeList calcList) {
        int r = area.getStartRow();
        int startCol = area.getStartColumn();
        int c1 = area.getEndColumn();
        int c2 = area.getEndRow();
        Change dragDoor = view.prepareRange(r, startCol, c2 - r + 1, c1 - startCol + 1);
        if (calcList == null) {
            calcList = new ChangeList();
        }
        calcList.addEdit(dragDoor);
        if (isBlockEmpty(c2 + 1, startCol, c2 + 1, startCol - 1)) {
            if (!headerExists) {
                CellRange downArea = new CellRange(r, startCol, r, c1);
                Vector sourceList = new Vector<>();
                sourceList.add(downArea);
                calcList.addEdit(book.insertCells(new SheetModel[]{view}, sourceList, true, true, true));
                area.setEndRow(c2 + 1);
            } else if (r == c2) {
                CellRange downArea = new CellRange(r + 1, startCol, r + 1, c1);
                Vector sourceList = new Vector<>();
                sourceList.add(downArea);
                calcList.addEdit(book.insertCells(new SheetModel[]{view}, sourceList, true, true, true));
                area.setEndRow(c2 + 1);
            }
        } else if (!headerExists || r == c2) {
            if (!headerExists) {
                CellRange downArea = new CellRange(r, startCol, r, c1);
                Vector sourceList = new Vector<>();
                sourceList.add(downArea);
                SheetModel[] cSheet = {view};
                // The planner and RefShifter record the reference and fill changes that go with
                // moving this block down one row.
                FillPlanner planner = new FillPlanner(book, cSheet, sourceList);
                RefShifter computer = new RefShifter(book, cSheet, sourceList);
                // computer.createView must run before the cells move and computer.finishShift after them. The
                // change it returns is added last, so it is undone first.
                Change depCalc = computer.createView(book);
                Change calc = planner.planBackwardFill(true, true);
                if (calcList != null) {
                    calcList.addEdit(calc);
                }
                Change depCalcAfter = computer.buildRows(true, true);
                if (calcList != null) {
                    calcList.addEdit(depCalcAfter);
                }
                calcList.addEdit(new ConversionCommand(view, r, startCol, c2 + 1, c1));
                // move the cells one row down, starting from the bottom right
                for (int i = c2; i >= r; i--) {
                    for (int j = c1; j >= startCol; j--) {
                        view.setCell(i + 1, j, view.takeCell(i, j));
                    }
                }
                // the sheets by their ids, as Insert Rows gives them (SheetTable.applyToCellsWithHistory)
                calcList.addEdit(new BorderRangeAction(book, new int[] {view.getId()}, sourceList, true, true, true, 0, computer));
                calcList.addEdit(computer.applyAdjust(true, true, true));
                calcList.addEdit(new Host(book.getFrame().getEditor(), book.getBinder(), book.getSheetIndexes(cSheet), sourceList, true, true, true));
                computer.finishShift(book);
                calcList.addEdit(depCalc);
            }
            // The header row is now the emptied first row when the data moved, or the range's
            // single row with the row under it as body.
            area.setEndRow(c2 + 1);
        }
        Vector vector = new Vector<>();
        vector.add(area);
        book.markRanges(vector, true);
    }

    /**
     * Names for columns start..end: the header texts of the table's other columns, left of start
     * and right of end, are collected first so the new names avoid them. Example: headers "A",
     * "B", "", "D" in columns 0..3 with start and end 2 collect "A", "B", "D" before column 2 is
     * named.
     */
    private Vector buildColumnValues(int start, int end, int uType) {
        Vector list = new Vector<>();
        int r = area.getStartRow();
        int firstCol = area.getStartColumn();
        int count = end - start + 1;
        for (int i = firstCol; i < start; i++) {
            String value = cellText(r, i);
            // Empty texts on the left are skipped only when end is -1; the comparison is by
            // reference with the "" literal cellText returns for null cells.
            if (end != -1 || value != "") {
                list.add(value);
            }
        }
        int lastCol = area.getEndColumn();
        for (int i = end + 1; i <= lastCol; i++) {
            list.add(cellText(r, i));
        }
        return generateNames(list, start, count, uType);
    }

    /**
     * Checks if <code>value</code> is not yet in <code>list</code>.
     */
    private boolean isUniqueName(Vector list, String value) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (value.equals(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Names numColumn columns from start, checking each against list and adding it there. A filled
     * header cell keeps its text; an empty one gets a generated name: uType 3 reuses the current
     * base, uType 1 bases it on the default column label, other types on the text of the column
     * left of start, numbered from 2. Repeats get a rising number from one counter shared by all
     * columns. A cell cellText cannot read returns null.
     */
    private Vector generateNames(Vector list, int start, int numColumn, int uType) {
        int row = area.getStartRow();
        // A null list means no texts to avoid, and the base starts as the default column label.
        String name = list != null ? cellText(row, start - 1) : "列";
        if (list == null) {
            list = new Vector<>();
        }
        Vector nameList = new Vector<>();
        int serial = 2;
        for (int i = 0; i < numColumn; i++) {
            String value = cellText(row, i + start);
            if (value == null) {
                return null;
            }
            if (value == "") {
                if (uType == 1) {
                    name = "列";
                }
                if (uType == 3) {
                    value = name;
                } else {
                    value = appendIndex(name, serial);
                }
            }
            // Example: list "A", "B", base "B" and two empty cells with uType 0: the first becomes
            // "B2"; for the second "B2" is taken, the loop tries "B2" again and then "B3", leaving
            // the counter at 4.
            if (list.size() != 0) {
                while (!isUniqueName(list, value)) {
                    if (uType == 3) {
                        value = appendIndex(value, serial);
                    } else {
                        value = appendIndex(name, serial);
                    }
                    serial++;
                }
                nameList.add(value);
                list.add(value);
            } else {
                // With nothing to avoid, the first value is taken as it is and becomes the base
                // for the next columns.
                nameList.add(value);
                list.add(value);
                name = value;
            }
        }
        return nameList;
    }

    /**
     * Renames the table as one undo entry. The same name, as ListSeparator.sameName compares,
     * succeeds with no entry; a name QualifiedRef rejects, or that parses as a workbook reference,
     * gets one message, and a name another table has gets another. The old name is recorded before
     * the list and the table are renamed.
     */
    public boolean rename(String newName) {
        if (ListSeparator.sameName(getName(), newName)) {
            return true;
        }
        try {
            new QualifiedRef(newName);
        } catch (Exception ex) {
            MessageBox.show("w10118");
            return false;
        }
        if (nameExists(view.getWorkbook(), newName)) {
            MessageBox.show("w10118");
            return false;
        }
        if (shapeList.nameExists(view.getWorkbook(), newName)) {
            MessageBox.show("w11420");
            return false;
        }
        ChangeList calcList = new ChangeList();
        calcList.addEdit(new RangeChange(this, getName(), 3));
        shapeList.rename(getName(), newName);
        setName(newName);
        calcList.end();
        EmbedSSUtil.addUndo(calcList, view.getWorkbook(), "重命名表");
        view.getWorkbook().refreshNames();
        return true;
    }

    /**
     * True when CellRefParser parses the name into something, so names that read as references are
     * refused.
     */
    private boolean nameExists(Workbook book, String name) {
        if (CellRefParser.parse(name, book, 0, 0) == null
                && (EmbedSSUtil.isStrictNames() || CellRefParser.parse(name, book, 0, 0) == null)) {
            return false;
        }
        return true;
    }

    /**
     * Header cells within the part of the header row that src covers, and holding something other
     * than a String, are replaced by their text: a number header becomes its digits as a string
     * and an empty cell an empty string. Cells cellText cannot read stay as they are.
     */
    public void fillTextCells(CellRange src) {
        if (headerRow && src.intersects(area.getFirstRow(), area.getFirstColumn(), area.getFirstRow(), area.getLastColumn())) {
            int r = area.getFirstRow();
            int c1 = src.getFirstColumn() >= area.getFirstColumn() ? src.getFirstColumn() : area.getFirstColumn();
            int c2 = src.getLastColumn() <= area.getLastColumn() ? src.getLastColumn() : area.getLastColumn();
            for (int i = c1; i <= c2; i++) {
                if (!(view.getCellValue(r, i) instanceof String)) {
                    String text = cellText(r, i);
                    if (text != null) {
                        view.setCellValue(r, i, text);
                    }
                }
            }
        }
    }

    private String appendIndex(String base, int index) {
        return base.concat(Integer.toString(index));
    }

    /**
     * A request for the current state returns it without doing anything; otherwise the switch is
     * one undo entry, and false means the header row could not be added.
     */
    public boolean setHeaderRow(boolean header) {
        if (headerRow == header) {
            return header;
        }
        Change calc = toggleHeaderRow(header, 4);
        if (calc != null) {
            EmbedSSUtil.addUndo(calc, view.getWorkbook(), "切换标题行");
            return true;
        }
        return false;
    }

    /**
     * Switches the header row. On: the row above the table becomes the header, inserted when the
     * table starts at row 0 or the row above is occupied or crossed by a merged range; saved texts
     * fill it and its other columns get generated names. Off: the filter is removed, the header
     * texts saved and cleared, and the table starts one row lower. Returns the ChangeList when bit
     * 4 of opts is set, else null; a failed insert returns null.
     */
    public Change toggleHeaderRow(boolean header, int opts) {
        ChangeList calcList = (opts & 4) != 0 ? new ChangeList() : null;
        int r1 = area.getStartRow();
        int firstCol = area.getStartColumn();
        int c1 = area.getEndColumn();
        if (header) {
            boolean needInsert = false;
            if (r1 > 0) {
                if (findFreeRow(r1 - 1, firstCol, r1 - 1, c1) != -1 || hasObstacle(r1 - 1, firstCol, r1 - 1, c1, true)) {
                    needInsert = true;
                }
            } else {
                needInsert = true;
            }
            if (needInsert) {
                // area.getStartRow() is read again after the insert, since the insert may have
                // moved the table, and the row above it is taken in.
                if (!tryInsert(2, r1, firstCol, r1, c1, calcList)) {
                    return null;
                }
                area.setStartRow(area.getStartRow() - 1);
                updateRange(view.getWorkbook(), buildRangeFormula());
            } else {
                if (calcList != null) {
                    calcList.addEdit(new RangeChange(this, area, 0));
                }
                area.setStartRow(r1 - 1);
                updateRange(view.getWorkbook(), buildRangeFormula());
            }
            int row = area.getStartRow();
            // Five columns with three saved texts restore three and name the other two.
            int num = Math.min(savedHeaders != null ? savedHeaders.length : 0, area.getColumnCount());
            if (calcList != null) {
                calcList.addEdit(new ConversionCommand(view, row, firstCol, row, firstCol + num - 1));
            }
            for (int i = 0; i < num; i++) {
                view.setCellValue(row, firstCol + i, savedHeaders[i]);
            }
            if (firstCol + num - 1 < c1) {
                Vector list = new Vector<>();
                int size = savedHeaders != null ? savedHeaders.length : 0;
                for (int i = 0; i < size; i++) {
                    list.add(savedHeaders[i]);
                }
                writeHeaderRow(firstCol + num, generateNames(list, firstCol + num, c1 - firstCol - num + 1, 1), calcList, opts);
            }
            if (calcList != null) {
                // The old header flag and filter presence are recorded so undo can switch the
                // header back and restore the filter state.
                calcList.addEdit(new RangeChange(this, headerRow, 1));
                calcList.addEdit(new RangeChange(this, hasData(), 5));
            }
            headerRow = header;
            applyHeaderStyle();
        } else {
            if (calcList != null) {
                calcList.addEdit(new RangeChange(this, hasData(), 5));
            }
            // The filter is removed while the header row is still part of the table.
            removeHeaderStyle();
            int numColumn = area.getColumnCount();
            // The saved array is reused when its length matches, so an empty header cell keeps
            // whatever text its slot held before.
            if (savedHeaders == null || savedHeaders.length != numColumn) {
                savedHeaders = new String[numColumn];
            }
            if (calcList != null) {
                calcList.addEdit(new ConversionCommand(view, r1, firstCol, r1, c1));
            }
            for (int i = firstCol; i <= c1; i++) {
                Object content = view.getCellValue(r1, i);
                if (content != null) {
                    savedHeaders[i - firstCol] = content.toString();
                }
                view.setCellValue(r1, i, null);
            }
            if (calcList != null) {
                calcList.addEdit(new RangeChange(this, area, 0));
            }
            area.setStartRow(r1 + 1);
            updateRange(view.getWorkbook(), buildRangeFormula());
            // The old header row, now outside the table, is recalculated after its cells are
            // cleared.
            RecalcEngine.recalcRange(view.getWorkbook(), view, r1, firstCol, r1, c1);
            if (calcList != null) {
                calcList.addEdit(new RangeChange(this, headerRow, 1));
            }
            headerRow = header;
        }
        view.notifyChange(2L);
        if (calcList != null) {
            calcList.end();
        }
        return calcList;
    }

    public boolean hasHeaderRow() {
        return headerRow;
    }

    /**
     * Switches the total row as one undo entry. Adding: a merged range cutting the row under the
     * table refuses with a message; a free, editable row under it lets the insert run without
     * messages (opts 8). The row is added through tryOperate, which grows the table by one; when
     * that fails or merged ranges lie further down, a free row is taken into the table, and a
     * blocked one returns false. The new last row's first cell gets the label text. Removing
     * deletes the last row or, failing that, clears it and leaves it out.
     */
    public boolean toggleTotalRow(boolean total) {
        ChangeList calcList = new ChangeList();
        int r1 = area.getEndRow();
        int firstCol = area.getStartColumn();
        int c1 = area.getEndColumn();
        int opts = 4;
        if (total) {
            if (hasObstacle(r1 + 1, firstCol, r1 + 1, c1, true)) {
                MessageBox.show("w11417");
                return false;
            }
            // blocked is true when the row under the table holds data or the grown table may not
            // be edited.
            boolean blocked = !(findFreeRow(r1 + 1, firstCol, r1 + 1, c1) == -1
                    && view.getWorkbook().canEditRange(view, new CellRange(area.getStartRow(), firstCol, r1 + 1, c1), 20, 8));
            if (!blocked) {
                opts = 8;
            }
            if (hasObstacle(r1 + 2, firstCol, 1048575, c1, true) || !tryOperate(3, r1, firstCol, r1, c1, calcList, opts)) {
                if (blocked) {
                    return false;
                }
                calcList.addEdit(new RangeChange(this, area, 0));
                area.setEndRow(r1 + 1);
                setRange(area);
            }
            firstCol = area.getStartColumn();
            r1 = area.getEndRow();
            calcList.addEdit(new ConversionCommand(view, r1, firstCol, r1, firstCol));
            view.setCellValue(r1, firstCol, "汇总");
        } else if (!tryOperate(5, r1, firstCol, r1, c1, calcList, 8)) {
            calcList.addEdit(view.clearRange(r1, firstCol, r1, c1, opts));
            calcList.addEdit(new RangeChange(this, area, 0));
            area.setEndRow(r1 - 1);
            setRange(area);
        }
        calcList.addEdit(new RangeChange(this, totalRow, 2));
        totalRow = total;
        calcList.end();
        EmbedSSUtil.addUndo(calcList, view.getWorkbook(), "切换汇总行");
        // r1 is the new total row when adding and the removed last row when not.
        view.notifyRangeChange(r1, firstCol, r1, c1, 2L);
        return true;
    }

    public boolean hasTotalRow() {
        return totalRow;
    }

    /**
     * Refresh Table (699): the style (and its filter range) is laid again when the table's body
     * has moved from under it, and the formulas of the total row are computed again.
     */
    public void refresh() {
        CellRange body = getRangeWithoutTotal();
        // The filter is rebuilt only with a header row, and only when it is missing or its bounds
        // differ from the table without its total row.
        if (headerRow && (dataRange == null || dataRange.getStartRow() != body.getStartRow() || dataRange.getEndRow() != body.getEndRow()
                || dataRange.getStartColumn() != body.getStartColumn() || dataRange.getEndColumn() != body.getEndColumn())) {
            applyHeaderStyle();
        }
        // The total row's cells are recalculated and the sheet told to redraw that row.
        if (totalRow) {
            int r = area.getEndRow();
            RecalcEngine.recalcRange(view.getWorkbook(), view, r, area.getStartColumn(), r, area.getEndColumn());
            view.notifyRangeChange(r, area.getStartColumn(), r, area.getEndColumn(), 2L);
        }
    }

    public boolean hasData() {
        if (dataRange != null) {
            return true;
        }
        return false;
    }

    /**
     * Style for row r, or null with the style off. Header and total rows take midStyle; body rows
     * alternate from the first body row, which takes lightBorder. Example: a header at 4 gives row
     * 5 lightBorder, 6 accentStyle, 7 lightBorder.
     */
    CellStyle getRowBorder(int r) {
        if (!styleEnabled) {
            return null;
        }
        initStyles();
        int startRow = area.getStartRow();
        if (headerRow && r == startRow) {
            return midStyle;
        }
        if (totalRow && r == area.getEndRow()) {
            return midStyle;
        }
        return (r - (headerRow ? startRow + 1 : startRow)) % 2 != 0 ? accentStyle : lightBorder;
    }

    /**
     * Takes the table off the sheet. Entries at index 250 or above are also removed from the cache
     * and from the id list in sheet property (210, 16), which is cleared when it empties, and the
     * filter source is released. cacheIndex is reset to -1 either way.
     */
    void unregisterCache() {
        view.removeTable(this);
        if (cacheIndex < 250) {
            return;
        }
        Object obj = view.getProperty(210, 16);
        if (obj instanceof int[]) {
            int[] ids = (int[]) obj;
            int size = ids.length;
            for (int i = 0; i < size; i++) {
                if (ids[i] == cacheIndex) {
                    view.removeCacheEntry(cacheIndex);
                    int[] newIds = new int[size - 1];
                    System.arraycopy(ids, 0, newIds, 0, i);
                    System.arraycopy(ids, i + 1, newIds, i, size - i - 1);
                    view.setProperty(210, 16, newIds.length > 0 ? newIds : null);
                    if (dataRange != null) {
                        dataRange.release(view);
                    }
                    break;
                }
            }
        }
        cacheIndex = -1;
    }

    /**
     * The same test as intersectsTotalRow.
     */
    public boolean intersectsTotal(int r1, int c1, int r2, int c2) {
        if (!totalRow) {
            return false;
        }
        return r1 <= area.getEndRow() && r2 >= area.getEndRow() && c1 <= area.getEndColumn() && c2 >= area.getStartColumn();
    }

    /**
     * Writes the table to the sheet cache in the layout the second constructor reads: name, area,
     * flags, saved headers, the name's formula bytes and the filter's saved id, 0 without a
     * filter. Header, total and style give bits 1, 2 and 4, so header and style alone give 5. An
     * index below 250, -1 included, adds a new entry and appends its index to the id list in
     * property (210, 16); a higher one overwrites the entry in place.
     */
    public void saveToCache() {
        int flag = 0;
        if (headerRow) {
            flag |= 0b001;
        }
        if (totalRow) {
            flag |= 0b010;
        }
        if (styleEnabled) {
            flag |= 0b100;
        }
        int source = dataRange != null ? ((DocRange) dataRange).save(view.getId()) : 0;
        Object[] obj = {getName(), area, flag, savedHeaders, getDataBytes(), source};
        if (cacheIndex < 250) {
            cacheIndex = view.addCacheEntry(obj);
            Object oldObj = view.getProperty(210, 16);
            if (oldObj == null) {
                view.setProperty(210, 16, new int[]{cacheIndex});
            } else if (oldObj instanceof int[]) {
                int[] oldData = (int[]) oldObj;
                int[] newData = new int[oldData.length + 1];
                System.arraycopy(oldData, 0, newData, 0, oldData.length);
                newData[oldData.length] = cacheIndex;
                view.setProperty(210, 16, newData);
            }
        } else {
            view.setCacheEntry(cacheIndex, obj);
        }
    }

    /**
     * Makes a registered copy for cSheet with its own area copy, no cache entry, the same header
     * and total flags, and the table list of cSheet's workbook, created when missing. A copy in
     * the same list gets a new unique name; one in another list keeps the name unless it is taken
     * there. The filter range is cloned; the overlay is not carried over.
     */
    public Object cloneFor(SheetModel cSheet) {
        SheetTableView newObj = (SheetTableView) super.clone();
        newObj.setView(cSheet);
        newObj.cacheIndex = -1;
        newObj.area = (CellRange) area.clone();
        newObj.headerRow = headerRow;
        newObj.totalRow = totalRow;
        if (view.getWorkbook() != cSheet.getWorkbook()) {
            ShapeList list = (ShapeList) cSheet.getWorkbook().getList("LIST");
            if (list == null) {
                list = new ShapeList(cSheet.getWorkbook());
            }
            newObj.shapeList = list;
        }
        if (shapeList == newObj.shapeList) {
            newObj.setName(newObj.shapeList.newUniqueName(cSheet.getWorkbook()));
        } else if (newObj.shapeList.nameExists(cSheet.getWorkbook(), getName())) {
            newObj.setName(newObj.shapeList.newUniqueName(cSheet.getWorkbook()));
        }
        newObj.shapeList.insert(newObj);
        if (dataRange != null) {
            newObj.setDataRange((DocRange) ((Copyable) dataRange).clone());
        }
        newObj.setDragState(null);
        return newObj;
    }

    @Override
    public void dispose() {
        // A second call does nothing, since view is null after the first. Removes the sheet's
        // "LIST" entry, hides the overlay and disposes the filter range.
        if (view == null) {
            return;
        }
        view.removeList("LIST");
        super.dispose();
        view = null;
        if (dragState != null) {
            dragState.setVisible(false);
            dragState = null;
        }
        if (dataRange != null) {
            ((Disposable) dataRange).dispose();
            dataRange = null;
        }
    }
}
