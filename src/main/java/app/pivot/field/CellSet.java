/*
 * Keeps the layout of one pivot table over a ChartDataSet: an array of PivotField objects found by
 * cache index, four Vectors listing the fields placed in each area, an ItemList merge area that
 * groups the data fields, a flags word and a few option values. A layout is either built fresh
 * from a data set or restored from a record in a SheetModel, and saveState writes it back as a
 * 17-slot record whose slots the restoring constructor reads by the same numbers. moveItem,
 * removeCell, insertCell and addCell change the area vectors together with the merge area and the
 * fields' group levels and layout modes. applyMerge, applyInsert and applyResize first change the
 * shared source and then update the layout of every table that findViews returns for it,
 * reapplying each table's model and rebuilding its layout when that call returns false.
 */
package app.pivot.field;

import app.doc.model.LayoutItem;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.pivot.layout.SheetHitUtil;
import app.sheet.formula.FormulaEvaluator;
import app.ss.util.BitUtil;
import app.ss.util.ValueUtil;
import app.util.format.NumberFormatter;
import emo.doors.address.CellAddress;
import emo.sheet.PivotContainer;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.Arrays;
import java.util.Vector;

/**
 * Layout state of a pivot table: its fields, the fields placed in each layout
 * area, display flags and options, and the record it is saved to in a SheetModel.
 */
public class CellSet {
    /**
     * Id of this layout's record in the SheetModel; 0 means no record is held, so saveState stores
     * a new one and release does nothing.
     */
    private int stateId;
    /**
     * Bit set of display options read through testFlag and written through setFlag. Every
     * constructor except the record one sets bits 0, 1, 7, 9 and 13, giving 1 + 2 + 128 + 512 +
     * 8192 = 8835.
     */
    private int flags;
    /**
     * Stored in record slot 7 and returned under several names (getSpan, getSpanCount,
     * getPageWrapCount and others).
     */
    private int span;
    private int width = 60;
    /**
     * Stored in slot 14; a value from 0 to 9 marks the table as floating and makes moveItem place
     * the merge area in the footer vector rather than the body vector.
     */
    private int zOrder = -1;
    /**
     * setZOrder keeps this in step with zOrder; the record constructor reads it from slot 16 or
     * derives it from zOrder when that slot is missing.
     */
    public boolean floating;

    /**
     * Entries may be PivotField objects from cells or, in the body and footer vectors, the
     * mergeArea ItemList itself, which collectIndexes writes as -1.
     */
    private Vector headerCells;
    private Vector bodyCells;
    private Vector footerCells;
    /**
     * The data fields, in the same order as the items of mergeArea; moveItem rebuilds this vector
     * from the merge area when data fields are reordered.
     */
    private Vector rowCells;
    /**
     * Every field of the layout; the lookups below scan it from the last element down and compare
     * cache indexes, so area vectors hold references into this array.
     */
    private PivotField[] cells;
    /**
     * Shared with copies made by copy(); copyForUpdate replaces it only when the target model
     * belongs to another document.
     */
    private ChartDataSet source;
    private Object value;
    private Object rawValue;
    private String label;
    /**
     * Per-row override values indexed [cache index][column]; getFormattedValue consults it before
     * the source. It is saved as its own record whose id goes into slot 12.
     */
    private Object[][] valueGrid;
    /**
     * The table that shows this layout; getPivot casts it to CellStyleFactory.
     */
    private PivotItem view;
    /**
     * Created lazily by getMergeArea from rowCells, or restored from the record id in slot 15 (-1
     * when none was saved).
     */
    private ItemList mergeArea;
    /**
     * Used to build new PivotField objects and to resolve the locale for number formatting in
     * getFormattedValue.
     */
    AppContext system;

    // Bit positions in flags
    private static final int FLAG_HIDDEN = 0;
    private static final int FLAG_LOCKED = 1;
    private static final int FLAG_WRAP = 3;
    private static final int FLAG_FROZEN = 4;
    private static final int FLAG_BORDERLESS = 6;
    private static final int FLAG_EDITABLE = 7;
    private static final int FLAG_SELECTED = 8;
    private static final int FLAG_FIXED = 9;
    private static final int FLAG_PRINTED = 10;
    /**
     * Bits 2, 5 and 11 to 13 have no constant here; bit 13 is set directly by the constructors.
     */
    private static final int FLAG_SPLIT = 14;
    private static final int FLAG_AUTOFIT = 15;


    /**
     * Used only by copy(): it makes empty area vectors and default flags but leaves cells and
     * source unset, which copy() fills in afterwards.
     */
    private CellSet(AppContext app) {
        headerCells = new Vector();
        bodyCells = new Vector();
        footerCells = new Vector();
        rowCells = new Vector();
        setHidden(true);
        setLocked(true);
        setEditable(true);
        setFixed(true);
        // Bit 13 is set by number because no constant names it.
        setFlag(true, 13);
        system = app;
    }

    /**
     * Builds one field for each non-null entry of the source's value indexes, giving it the
     * entry's position as cache index. For value indexes {a, null, b} the fields get cache indexes
     * 0 and 2 and the array has length 2.
     */
    public CellSet(AppContext app, ChartDataSet ds) {
        this.system = app;
        source = ds;
        Vector v = new Vector();
        cells = new PivotField[ds.getValueIndexes().length];
        int[][] indexes = ds.getValueIndexes();
        for (int i = 0; i < cells.length; i++) {
            if (indexes[i] != null) {
                v.add(new PivotField(app, i, this));
            }
        }
        // Replaces the first allocation, which had one slot per value index, with an array holding
        // only the fields actually created.
        cells = (PivotField[]) v.toArray(new PivotField[v.size()]);
        headerCells = new Vector();
        bodyCells = new Vector();
        footerCells = new Vector();
        rowCells = new Vector();
        setHidden(true);
        setLocked(true);
        setEditable(true);
        setFixed(true);
        setFlag(true, 13);
    }

    /**
     * Builds the layout over a new data set read from range: the sheet it names or keeps by id in
     * the active workbook (the active sheet when it has neither).
     */
    public CellSet(AppContext app, CellAddress range) {
        // The data set is created over range before the two-argument constructor runs, so the
        // field array matches that data set's value columns.
        this(app, new ChartDataSet(sourceSheet(app, range), range));
    }

    private static SheetModel sourceSheet(AppContext app, CellAddress range) {
        SheetModel active = app.getActiveView().getSheet();
        String name = range.getSheetName(app);
        // A null or empty sheet name skips the lookup; a name the workbook does not resolve also
        // ends with the active sheet.
        SheetModel named = name == null || name.isEmpty() ? null : active.getWorkbook().getSheet((Object) name);
        return named != null ? named : active;
    }

    /**
     * Restores with shared set, so the layout keeps recordId as its own state id, and lets the
     * source be found through the handle in slot 13.
     */
    public CellSet(int recordId, SheetModel model) {
        this(recordId, model, true, null);
    }

    /**
     * Restores a layout from record recordId. Slots: 0 own id, 1 to 4 header, body, footer and
     * data area cache indexes, 5 field record ids, 6 flags, 7 span, 8 value, 9 raw value, 10
     * width, 11 label, 12 grid record id, 13 source handle, 14 zOrder, 15 merge area record, 16
     * floating.
     */
    public CellSet(int recordId, SheetModel model, boolean shared, ChartDataSet ds) {
        headerCells = new Vector();
        bodyCells = new Vector();
        footerCells = new Vector();
        rowCells = new Vector();
        // Without shared the state id stays 0, so the next saveState stores a fresh record instead
        // of overwriting recordId.
        if (shared) {
            this.stateId = recordId;
        }
        Object[] data = model.getRecord(recordId);
        // When no data set is passed, the one registered in the workbook under the handle in slot
        // 13 is fetched or created.
        if (ds == null) {
            ds = SheetHitUtil.getOrCreateField(model.getWorkbook(), (Integer) data[13]);
        }
        source = ds;
        // restoreCells can drop fields whose cache index the source no longer has; when the count
        // changed, slot 5 is rewritten so it lists only the fields kept.
        cells = restoreCells((int[]) data[5], model, shared);
        if (data[5] != null && cells.length != ((int[]) data[5]).length) {
            model.setRecordField(recordId, 5, saveCells(cells, model, false));
        }
        // rowCells is filled before the merge area is built because the ItemList is created over
        // that vector, and the merge area must exist before the other areas are filled because
        // their -1 entries are replaced by it.
        fillFromIndexes(rowCells, (int[]) data[4]);
        mergeArea = new ItemList(model, data[15] != null ? ((Integer) data[15]).intValue() : -1, rowCells, shared);
        fillFromIndexes(headerCells, (int[]) data[1]);
        fillFromIndexes(bodyCells, (int[]) data[2]);
        fillFromIndexes(footerCells, (int[]) data[3]);
        // Slots 6, 7, 10 and 14 are unboxed directly, so the record must hold Integers there.
        flags = (Integer) data[6];
        span = (Integer) data[7];
        value = data[8];
        rawValue = data[9];
        width = (Integer) data[10];
        label = (String) data[11];
        // Slot 12 holds the id of a separate record whose elements are the grid rows; each row is
        // taken over as stored.
        if (data[12] instanceof Integer) {
            Object[] grid = model.getRecord(((Integer) data[12]).intValue());
            if (grid != null) {
                valueGrid = new Object[grid.length][];
                int row = grid.length;
                while (row-- > 0) {
                    valueGrid[row] = (Object[]) grid[row];
                }
            } else {
                // The grid record no longer exists, so its id is cleared from this record instead
                // of being read again next time.
                model.setRecordField(recordId, 12, null);
            }
        }
        zOrder = (Integer) data[14];
        // Records with no Boolean in slot 16 derive floating from zOrder the same way setZOrder
        // does: 3 gives true, -1 or 10 gives false.
        if (data.length <= 16 || !(data[16] instanceof Boolean)) {
            floating = zOrder >= 0 && zOrder < 10;
        } else {
            floating = ((Boolean) data[16]).booleanValue();
        }
        // The record path takes the application context from the model's document rather than from
        // a parameter.
        system = model.getDocument().getAppContext();
    }

    public PivotField[] getCells() {
        return cells;
    }

    public void setCells(PivotField[] cells) {
        this.cells = cells;
    }

    public int getSpan() {
        return span;
    }

    public Vector getHeaderCells() {
        return headerCells;
    }

    public void addHeaderCell(PivotField item) {
        headerCells.add(item);
    }

    public Vector getBodyCells() {
        return bodyCells;
    }

    public void addBodyCell(PivotField item) {
        bodyCells.add(item);
    }

    /**
     * index must lie between 0 and the vector's size, otherwise Vector throws
     * ArrayIndexOutOfBoundsException.
     */
    public void insertBodyCell(PivotField item, int index) {
        bodyCells.add(index, item);
    }

    public Vector getFooterCells() {
        return footerCells;
    }

    public void addFooterCell(PivotField item) {
        footerCells.add(item);
    }

    /*
     * The layout code names the four areas by their pivot roles: the page fields are the header
     * cells, the row fields the body cells, the column fields the footer cells and the data fields
     * the row cells (grouped in the merge area, the data-field entry of the row or column area).
     */
    public Vector getPageFields() {
        return headerCells;
    }

    public Vector getPageItems() {
        return headerCells;
    }

    public Vector getPageList() {
        return headerCells;
    }

    public Vector getRowFields() {
        return bodyCells;
    }

    public Vector getRowItems() {
        return bodyCells;
    }

    public Vector getRowList() {
        return bodyCells;
    }

    public Vector getColumnFields() {
        return footerCells;
    }

    public Vector getColumnItems() {
        return footerCells;
    }

    public Vector getColumnList() {
        return footerCells;
    }

    public Vector getDataFields() {
        return rowCells;
    }

    public Vector getDataItems() {
        return rowCells;
    }

    public Vector getDataList() {
        return rowCells;
    }

    /** The data-field entry (the merge area) that stands for all data fields in an area. */
    public ItemList getDataField() {
        // Creates the merge area over rowCells on first use, so this never returns null.
        return getMergeArea();
    }

    public Vector getRowCells() {
        return rowCells;
    }

    public boolean isHidden() {
        return testFlag(FLAG_HIDDEN);
    }

    public boolean isLocked() {
        return testFlag(FLAG_LOCKED);
    }

    public boolean isWrapped() {
        return testFlag(FLAG_WRAP);
    }

    public boolean isFrozen() {
        return testFlag(FLAG_FROZEN);
    }

    public boolean isBorderless() {
        return testFlag(FLAG_BORDERLESS);
    }

    public boolean isEditable() {
        return testFlag(FLAG_EDITABLE);
    }

    public boolean isSelected() {
        return testFlag(FLAG_SELECTED);
    }

    public boolean isFixed() {
        return testFlag(FLAG_FIXED);
    }

    public boolean isPrinted() {
        return testFlag(FLAG_PRINTED);
    }

    public boolean isSplit() {
        return testFlag(FLAG_SPLIT);
    }

    public boolean isAutoFit() {
        return testFlag(FLAG_AUTOFIT);
    }

    public void setHidden(boolean v) {
        setFlag(v, FLAG_HIDDEN);
    }

    public void setLocked(boolean v) {
        setFlag(v, FLAG_LOCKED);
    }

    public void setWrapped(boolean v) {
        setFlag(v, FLAG_WRAP);
    }

    public void setFrozen(boolean v) {
        setFlag(v, FLAG_FROZEN);
    }

    public void setBorderless(boolean v) {
        setFlag(v, FLAG_BORDERLESS);
    }

    public void setEditable(boolean v) {
        setFlag(v, FLAG_EDITABLE);
    }

    public void setSelected(boolean v) {
        setFlag(v, FLAG_SELECTED);
    }

    public void setFixed(boolean v) {
        setFlag(v, FLAG_FIXED);
    }

    public void setPrinted(boolean v) {
        setFlag(v, FLAG_PRINTED);
    }

    public void setSplit(boolean v) {
        setFlag(v, FLAG_SPLIT);
    }

    public void setAutoFit(boolean v) {
        setFlag(v, FLAG_AUTOFIT);
    }

    private boolean testFlag(int bit) {
        return BitUtil.isSet(flags, bit);
    }

    /**
     * Setting ORs in the single bit and clearing ANDs with its complement; for bit 7 that is flags
     * | 128 and flags & ~128, leaving every other bit as it was.
     */
    private void setFlag(boolean set, int bit) {
        if (set) {
            flags |= 1 << bit;
        } else {
            flags &= ~(1 << bit);
        }
    }

    public int getSpanCount() {
        return span;
    }

    public void setSpanCount(int n) {
        this.span = n;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object v) {
        this.value = v;
    }

    public Object getRawValue() {
        return rawValue;
    }

    /**
     * Text that the formula evaluator turns into a usable number is stored as that Double; other
     * values, and text whose result is null or NaN, are stored unchanged.
     */
    public void setRawValue(AppContext app, Object v) {
        if (v instanceof String) {
            Double num = FormulaEvaluator.evaluateNumber(app, (String) v);
            // A null result fails the instanceof test, so the original string is kept.
            if (num instanceof Number && (!(num instanceof Double) || !num.isNaN())) {
                v = num;
            }
        }
        this.rawValue = v;
    }

    public void setWidth(int w) {
        this.width = w;
    }

    public int getWidth() {
        return width;
    }

    /**
     * row is the field's cache index and col an item position inside that row of the source.
     */
    public void setGridValue(int row, int col, Object val) {
        // The outer array is sized to the source's current number of value columns, so any cache
        // index the source knows fits.
        if (valueGrid == null) {
            valueGrid = new Object[source.getValueIndexes().length][];
        }
        // When row lies past the outer array, existing rows are copied into a new array sized to
        // the source's current value-column count.
        if (row >= valueGrid.length) {
            Object[][] next = new Object[source.getValueIndexes().length][];
            System.arraycopy(valueGrid, 0, next, 0, valueGrid.length);
            valueGrid = next;
        }
        // A row is allocated on first write with the length the source reports for that row.
        if (valueGrid[row] == null) {
            valueGrid[row] = new Object[source.getRowLength(row)];
        }
        valueGrid[row][col] = val;
    }

    public Object getGridValue(int row, int col) {
        return getFormattedValue(row, col, true);
    }

    /**
     * Looks up the override grid first, then the source; formatNumber only affects source values,
     * so grid values come back exactly as stored.
     */
    public Object getFormattedValue(int row, int col, boolean formatNumber) {
        Object v;
        // All four bounds and null checks must pass before the grid value is used; a null grid
        // entry falls through to the source.
        if (valueGrid != null && row < valueGrid.length && valueGrid[row] != null
                && col < valueGrid[row].length && (v = valueGrid[row][col]) != null) {
            return v;
        }
        // source.getValue is called with the cache index first and the item position second.
        Object sv = source.getValue(row, col);
        // Null or empty source values are shown as the fixed placeholder text "(空白)" and are never
        // passed to the number formatter.
        if (sv == null || "".equals(sv)) {
            return "(空白)";
        }
        // Numbers are formatted with the format settings of the field whose cache index equals
        // row, and the text is trimmed of surrounding spaces.
        if (formatNumber && sv instanceof Number) {
            PivotField cell = getCellById(row);
            // The first argument is 1 for Long values and 0 for every other Number; the locale's
            // language tag selects the format context.
            sv = NumberFormatter.format(sv instanceof Long ? 1 : 0, sv, cell.getCustomNameId(),
                    cell.getCustomName(), NumberFormatter.defaultStyle(), 500,
                    system.getFormatContext().resolve(system.getLocale().toLanguageTag())).text().trim();
        }
        return sv;
    }

    public ChartDataSet getSource() {
        return source;
    }

    public PivotField[] getCellArray() {
        return cells;
    }

    /**
     * The do-while checks i before decrementing, so the scan runs from cells.length - 1 down to 0
     * and returns null for an empty array or no match; with duplicate cache indexes the one
     * nearest the end wins.
     */
    public PivotField getCellById(int id) {
        int i = cells.length;
        do {
            if (i-- <= 0) {
                return null;
            }
        } while (cells[i].getCacheIndex() != id);
        return cells[i];
    }

    /**
     * Compares display names ignoring case, for example "sales" finds a field shown as "Sales";
     * like getCellById it returns the last match.
     */
    public PivotField getCellByName(String name) {
        int i = cells.length;
        do {
            if (i-- <= 0) {
                return null;
            }
        } while (!name.equalsIgnoreCase(cells[i].getDisplayName()));
        return cells[i];
    }

    /**
     * Returns -1 both for a null or empty name and for a name no field has, so callers cannot tell
     * the two apart.
     */
    public int getCellIdByName(String name) {
        if (name == null || name.length() == 0) {
            return -1;
        }
        PivotField cell = getCellByName(name);
        if (cell == null) {
            return -1;
        }
        return cell.getCacheIndex();
    }

    /**
     * Only the area lists are emptied; the fields in cells and the items of the merge area are
     * kept.
     */
    public void clearAll() {
        headerCells.removeAllElements();
        bodyCells.removeAllElements();
        footerCells.removeAllElements();
        rowCells.removeAllElements();
    }

    /**
     * A reference packs the area code in the low four bits and the position from bit 8 up; bits 4
     * to 7 are ignored.
     */
    public Object getItemByRef(int ref) {
        int index = -1;
        Vector region = null;
        // Example: ref 515 is 0x203, so 515 & 15 = 3 selects the footer and 515 >> 8 = 2 picks
        // footerCells[2].
        switch (ref & 15) {
            case 0: {
                // For code 0 the upper bits are a cache index, not a position, so the field comes
                // from cells.
                index = ref >> 8;
                return getCellById(index);
            }
            case 1: {
                region = headerCells;
                index = ref >> 8;
                break;
            }
            case 2: {
                region = bodyCells;
                index = ref >> 8;
                break;
            }
            case 3: {
                region = footerCells;
                index = ref >> 8;
                break;
            }
            // Code 6 addresses the data area; codes 4 and 5, which moveItem treats as the data
            // area, fall to the default and return null.
            case 6: {
                region = rowCells;
                index = ref >> 8;
                break;
            }
            default: {
                return null;
            }
        }
        // Out-of-range positions give null instead of throwing.
        if (region != null && index >= 0 && index < region.size()) {
            return region.get(index);
        }
        return null;
    }

    /**
     * Builds the reference that getItemByRef decodes, for the header, body and footer areas only;
     * the second body entry gives 2 | 1 << 8 = 258.
     */
    public int getRefOf(Object target) {
        int idx = headerCells.indexOf(target);
        if (idx >= 0) {
            return 1 | idx << 8;
        }
        idx = bodyCells.indexOf(target);
        if (idx >= 0) {
            return 2 | idx << 8;
        }
        idx = footerCells.indexOf(target);
        if (idx >= 0) {
            return 3 | idx << 8;
        }
        // 0 is returned when target is in none of the three areas; rowCells is not searched.
        return 0;
    }

    /**
     * Area codes: 0 takes the item out of the layout, 1 header, 2 body, 3 footer, 4 and 5 the data
     * area, and any other fromType means fromIdx is a cache index. An index of -1 or past the end
     * appends. The last block then puts the merge area into or out of the body and footer areas.
     */
    public void moveItem(int fromType, int fromIdx, int toType, int toIdx) {
        // Dropping an item at its own position changes nothing, including the merge area placement
        // below.
        if (fromType == toType && fromIdx == toIdx) {
            return;
        }
        LayoutItem item = null;
        // The first switch takes the item out of its source area; a position outside that area
        // leaves item null and ends the move.
        switch (fromType) {
            case 1: {
                if (fromIdx >= 0 && fromIdx < headerCells.size()) {
                    item = (LayoutItem) headerCells.remove(fromIdx);
                    // A field leaving the page area loses its selected page item.
                    if (item != null && toType != 1) {
                        ((PivotField) item).setSelectedIndex(-1);
                    }
                }
                break;
            }
            case 2: {
                if (fromIdx >= 0 && fromIdx < bodyCells.size()) {
                    item = (LayoutItem) bodyCells.remove(fromIdx);
                }
                break;
            }
            case 3: {
                if (fromIdx >= 0 && fromIdx < footerCells.size()) {
                    item = (LayoutItem) footerCells.remove(fromIdx);
                }
                break;
            }
            // Both 4 and 5 name the data area.
            case 4:
            case 5: {
                // A move inside the data area reorders the merge area and rebuilds rowCells in
                // that order, then returns before the placement check because the number of data
                // fields is unchanged.
                if (toType == 4 || toType == 5) {
                    if (fromIdx != toIdx) {
                        mergeArea.moveItems(fromIdx, 1, toIdx);
                        rowCells.removeAllElements();
                        int cnt = mergeArea.size();
                        for (int i = 0; i < cnt; i++) {
                            rowCells.add(mergeArea.getItem(i));
                        }
                        return;
                    }
                    return;
                }
                // Taking a field out of the data area removes it from rowCells and the merge area
                // at the same position, then shifts the positions stored in the fields.
                if (fromIdx >= 0 && fromIdx < rowCells.size()) {
                    item = (LayoutItem) rowCells.remove(fromIdx);
                    mergeArea.removeItem(fromIdx);
                    adjustAfterRemove(fromIdx);
                }
                break;
            }
            // fromIdx is a cache index here; an unknown index ends the move.
            default: {
                item = getCellById(fromIdx);
                if (item == null) {
                    return;
                }
                // A field copied into the data area stays where it is; any other target takes it
                // out of the first of header, body and footer that holds it.
                if (toType != 4 && toType != 5) {
                    if (!headerCells.remove(item)){
                        if (!bodyCells.remove(item)){
                            footerCells.remove(item);
                        }
                    }
                }
                break;
            }
        }
        // Reached when the source position was out of range or held nothing.
        if (item == null) {
            return;
        }
        switch (toType) {
            // Target 0 removes the item; when it is the merge area, all data fields are cleared
            // and the fields' stored positions reset.
            case 0: {
                if (item == mergeArea) {
                    mergeArea.clearItems();
                    rowCells.removeAllElements();
                    resetCellStates();
                }
                break;
            }
            case 1: {
                // The header only takes fields; a merge area moved here has already left its area
                // and is re-added below only if there are still two or more data fields.
                if (item instanceof PivotField) {
                    PivotField cell = (PivotField) item;
                    if (fromType != 1) {
                        cell.setSelectedIndex(-1);
                    }
                    if (toIdx == -1 || toIdx >= headerCells.size()) {
                        headerCells.add(cell);
                    } else {
                        headerCells.add(toIdx, cell);
                    }
                }
                break;
            }
            // Body and footer take either a field or the merge area.
            case 2: {
                if (toIdx == -1 || toIdx >= bodyCells.size()) {
                    bodyCells.add(item);
                } else {
                    bodyCells.add(toIdx, item);
                }
                break;
            }
            case 3: {
                if (toIdx == -1 || toIdx >= footerCells.size()) {
                    footerCells.add(item);
                } else {
                    footerCells.add(toIdx, item);
                }
                break;
            }
            case 4:
            case 5: {
                // The merge area cannot go into the data area; returning here also skips the
                // placement check.
                if (item instanceof ItemList) {
                    return;
                }
                if (toIdx == -1 || toIdx >= rowCells.size()) {
                    rowCells.add((PivotField) item);
                } else {
                    rowCells.add(toIdx, (PivotField) item);
                }
                // The first data field creates the merge area over rowCells; later ones are
                // inserted into it at toIdx.
                if (mergeArea == null) {
                    mergeArea = new ItemList(rowCells);
                } else {
                    mergeArea.insertItem((PivotField) item, toIdx);
                }
                break;
            }
        }
        int pos;
        // With two or more data fields the merge area must stand in the body or footer; if it is
        // in neither it is appended to the footer for a z-order of 0 to 9 and to the body
        // otherwise. Example: a second data field added with zOrder -1 puts the merge area at the
        // end of bodyCells.
        if (getMergeArea().size() > 1) {
            if ((pos = indexOfMerge(bodyCells)) >= 0) {
                return;
            }
            if ((pos = indexOfMerge(footerCells)) >= 0) {
                return;
            }
            if (zOrder >= 0 && zOrder < 10) {
                footerCells.add(mergeArea);
            } else {
                bodyCells.add(mergeArea);
            }
        } else {
            // With one or no data field the merge area is taken out of both areas.
            if ((pos = indexOfMerge(bodyCells)) >= 0) {
                bodyCells.remove(pos);
            }
            if ((pos = indexOfMerge(footerCells)) >= 0) {
                footerCells.remove(pos);
            }
        }
    }

    /**
     * Updates the row-area positions stored in the cells after the entry at
     * removedIdx was taken out of rowCells: references to it are reset,
     * references behind it are moved down by one.
     */
    private void adjustAfterRemove(int removedIdx) {
        // Layout modes are stored as position + 1 with 0 for none, group levels as the position
        // itself. For removedIdx 1: a layout mode of 2 is reset to 0, 3 becomes 2; a group level
        // of 1 is reset, 2 becomes 1.
        if (mergeArea.size() == 0) {
            resetCellStates();
            return;
        }
        // An empty merge area means no data field is left, so every field is reset instead.
        int i = cells.length;
        while (i-- > 0) {
            int orderIdx = cells[i].getLayoutMode();
            if (orderIdx == removedIdx + 1) {
                cells[i].setSortOrder(0);
                cells[i].setLayoutMode(0);
            } else if (orderIdx > removedIdx + 1) {
                cells[i].setLayoutMode(orderIdx - 1);
            }
            int groupIdx = cells[i].getGroupLevel();
            if (groupIdx == removedIdx) {
                cells[i].setSortAutoMode(false);
                cells[i].setGroupLevel(0);
            } else if (groupIdx > removedIdx) {
                cells[i].setGroupLevel(groupIdx - 1);
            }
        }
    }

    /**
     * Clears sort order and layout mode where a layout mode is set, and clears auto sort and group
     * level on every field.
     */
    private void resetCellStates() {
        int i = cells.length;
        while (i-- > 0) {
            if (cells[i].getLayoutMode() != 0) {
                cells[i].setSortOrder(0);
                cells[i].setLayoutMode(0);
            }
            cells[i].setSortAutoMode(false);
            cells[i].setGroupLevel(0);
        }
    }

    /**
     * Scans from the end and returns the position of the last ItemList in list, or -1 when it
     * holds none.
     */
    private int indexOfMerge(Vector list) {
        int i = list.size();
        do {
            if (i-- <= 0) {
                return -1;
            }
        } while (!(list.get(i) instanceof ItemList));
        return i;
    }

    public void setLabel(String s) {
        label = s;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Gives the copy its own fields and maps every area entry to the copied field with the same
     * cache index, so the two layouts share no PivotField objects or area vectors.
     */
    public CellSet copy() {
        CellSet copy = new CellSet(system);
        PivotField[] srcCells = cells;
        // Each field is copied with the new layout as its owner.
        PivotField[] newCells = new PivotField[srcCells.length];
        int i = newCells.length;
        while (i-- > 0) {
            newCells[i] = srcCells[i].copyFor(copy);
        }
        copy.cells = newCells;
        // Header entries are cast to PivotField, so the header must hold only fields here.
        int n = headerCells.size();
        for (int j = 0; j < n; j++) {
            copy.headerCells.add(findCell(newCells, ((PivotField) headerCells.get(j)).getCacheIndex()));
        }
        // rowCells is copied before the merge area so that copyWith builds the new merge area over
        // the copy's own data list.
        n = rowCells.size();
        for (int j = 0; j < n; j++) {
            copy.rowCells.add(findCell(newCells, ((PivotField) rowCells.get(j)).getCacheIndex()));
        }
        // Any non-field entry in body or footer is taken to be the merge area and replaced by its
        // copy, which is null when this layout has no merge area.
        ItemList merge = null;
        if (mergeArea != null) {
            merge = mergeArea.copyWith(copy.rowCells);
            copy.mergeArea = merge;
        }
        n = bodyCells.size();
        for (int j = 0; j < n; j++) {
            LayoutItem li = (LayoutItem) bodyCells.get(j);
            if (li instanceof PivotField) {
                copy.bodyCells.add(findCell(newCells, ((PivotField) li).getCacheIndex()));
            } else {
                copy.bodyCells.add(merge);
            }
        }
        n = footerCells.size();
        for (int j = 0; j < n; j++) {
            LayoutItem li = (LayoutItem) footerCells.get(j);
            if (li instanceof PivotField) {
                copy.footerCells.add(findCell(newCells, ((PivotField) li).getCacheIndex()));
            } else {
                copy.footerCells.add(merge);
            }
        }
        copy.source = source; // note: the data is not copied
        copy.label = label;
        copy.styleName = styleName;
        copy.flags = flags;
        copy.span = span;
        copy.value = value;
        copy.rawValue = rawValue;
        copy.width = width;
        copy.zOrder = zOrder;
        copy.floating = floating;
        // These option values are copied by plain assignment; selection is not copied.
        copy.dataOnColumns = dataOnColumns; copy.dataInRows = dataInRows; copy.autoRefresh = autoRefresh; copy.refreshInterval = refreshInterval; copy.showAll = showAll; copy.layoutOption = layoutOption;
        // The grid rows are deep-copied so editing the copy's values does not change this layout's
        // grid.
        if (valueGrid != null) {
            copy.valueGrid = ValueUtil.deepCopy(valueGrid);
        }
        return copy;
    }

    /**
     * Returns the last field in pool with the given cache index, or null.
     */
    private PivotField findCell(PivotField[] pool, int cacheIdx) {
        int i = pool.length;
        do {
            if (i-- <= 0) {
                return null;
            }
        } while (pool[i].getCacheIndex() != cacheIdx);
        return pool[i];
    }

    /**
     * Copies the layout for another sheet model and stores it there as a new record.
     */
    public CellSet copyForUpdate(SheetModel srcModel, SheetModel dstModel) {
        CellSet copy = copy();
        // Across documents the data set is copied from the source workbook and saved into the
        // target workbook, so the handle written to slot 13 belongs to the target.
        if (srcModel.getDocument() != dstModel.getDocument()) {
            ChartDataSet clone = source.copy(srcModel.getWorkbook());
            clone.save(dstModel.getWorkbook());
            copy.setSource(clone);
        }
        // Shared saving resets the state id, so a new record is stored in dstModel.
        copy.saveState(dstModel, true);
        return copy;
    }

    public int getSourceIndex() {
        return source.getSourceType();
    }

    public int getZOrder() {
        return zOrder;
    }

    /**
     * Example: z = 3 makes the table floating; -1 or 10 does not.
     */
    public void setZOrder(int z) {
        floating = z >= 0 && z < 10;
        zOrder = z;
    }

    public CellAddress getSourceInfo() {
        return source.getSourceRange();
    }

    /**
     * Writes the layout into model and returns the record id, using the slot layout the record
     * constructor reads. With shared set, the state id is cleared first, so a new record is stored
     * every time.
     */
    public int saveState(SheetModel model, boolean shared) {
        // Clearing the id here sends control to the branch that stores a new record.
        if (shared) {
            this.stateId = 0;
        }
        int[] head = collectIndexes(headerCells);
        int[] body = collectIndexes(bodyCells);
        int[] foot = collectIndexes(footerCells);
        int[] row = collectIndexes(rowCells);
        int[] cellIdx = saveCells(cells, model, shared);
        // A handle of 0 means the data set has no saved record yet, so it is saved into the
        // workbook first and the new handle is used.
        int srcIdx = source.getHandle();
        if (srcIdx == 0) {
            srcIdx = source.save(model.getDocument().getWorkbook());
        }
        // A new record is built in one array; slot 0 is written with 0 first and corrected once
        // storeRecord returns the id.
        if (stateId == 0) {
            // The grid is stored as its own record and only its id goes into slot 12; null when
            // there is no grid.
            Integer gridId = valueGrid == null ? null : Integer.valueOf(model.storeRecord(valueGrid));
            Object[] rec = {this.stateId, head, body, foot, row, cellIdx, flags, span, value,
                    rawValue, width, label, gridId, srcIdx, zOrder,
                    mergeArea == null ? -1 : mergeArea.save(model, shared), floating};
            stateId = model.storeRecord(rec);
            // Slot 0 must hold the record's own id because the record constructor reads that id
            // back as the state id.
            model.setRecordInt(stateId, 0, stateId);
        } else {
            // An existing record is updated slot by slot with the same numbering as the new-record
            // branch.
            model.setRecordValue(stateId, 1, head, 1);
            model.setRecordValue(stateId, 2, body, 1);
            model.setRecordValue(stateId, 3, foot, 1);
            model.setRecordValue(stateId, 4, row, 1);
            model.setRecordValue(stateId, 5, cellIdx, 1);
            model.setRecordInt(stateId, 6, flags);
            model.setRecordInt(stateId, 7, span);
            model.setRecordValue(stateId, 8, value, 1);
            model.setRecordValue(stateId, 9, rawValue, 1);
            model.setRecordInt(stateId, 10, width);
            model.setRecordValue(stateId, 11, label, 1);
            // An existing grid record is updated in place; otherwise a grid that exists now gets a
            // new record.
            Object gridRec = model.getRecordValue(stateId, 12);
            if (gridRec != null) {
                model.updateRecordGrid((Integer) gridRec, valueGrid);
            } else if (valueGrid != null) {
                gridRec = Integer.valueOf(model.storeRecord(valueGrid));
            }
            model.setRecordValue(stateId, 12, gridRec, 1);

            model.setRecordInt(stateId, 13, srcIdx);
            model.setRecordInt(stateId, 14, zOrder);
            // The merge area is saved on each call and its record id stored; -1 marks that there
            // is none.
            if (mergeArea != null) {
                model.setRecordInt(stateId, 15, mergeArea.save(model, shared));
            } else {
                model.setRecordInt(stateId, 15, -1);
            }
            // Slot 16 is always written here, so a record saved by this method carries floating
            // explicitly.
            model.setRecordBool(stateId, 16, floating);
        }
        return stateId;
    }

    /**
     * Turns an area into the cache indexes of its fields, with -1 for the merge area; [field 4,
     * merge area, field 0] gives [4, -1, 0].
     */
    private int[] collectIndexes(Vector v) {
        int size = v.size();
        int[] indexes = new int[size];
        for (int i = 0; i < size; i++) {
            Object item = v.get(i);
            if (item instanceof PivotField) {
                indexes[i] = ((PivotField) item).getCacheIndex();
            } else {
                indexes[i] = -1;
            }
        }
        return indexes;
    }

    /**
     * Saves every field and returns their record ids in the order of items, which restoreCells
     * reads back in that order.
     */
    private int[] saveCells(PivotField[] items, SheetModel model, boolean shared) {
        int n = items.length;
        int[] recordIds = new int[n];
        for (int i = 0; i < n; i++) {
            recordIds[i] = items[i].save(model, shared);
        }
        return recordIds;
    }

    /**
     * Rebuilds the fields from saved field record ids, keeping only fields the source can still
     * supply.
     */
    private PivotField[] restoreCells(int[] indexes, SheetModel model, boolean shared) {
        // Without saved ids a fresh field is created for every value index, including null
        // entries.
        if (indexes == null) {
            PivotField[] cv = new PivotField[source.getValueIndexes().length];
            int i = cv.length;
            while (--i >= 0) {
                cv[i] = new PivotField(system, i, this);
            }
            return cv;
        }
        // lenIdx is the source's value index table; a field is kept only when its cache index is
        // inside it and has a non-null entry, or when the field reports itself invalid.
        Vector pf = new Vector();
        int[][] lenIdx = source.getValueIndexes();
        int len = lenIdx.length;
        for (int i = 0; i < indexes.length; i++) {
            try {
                PivotField next = new PivotField(indexes[i], model, this, shared);
                if (next.getCacheIndex() < len && lenIdx[next.getCacheIndex()] != null || next.isInvalid()) {
                    pf.add(next);
                }
            } catch (Exception ex) {
                // A field whose record cannot be read is replaced by a fresh field whose cache
                // index is its position in the saved list, if that position is a value index.
                if (i < len) {
                    pf.add(new PivotField(system, i, this));
                }
            }
        }
        return (PivotField[]) pf.toArray(new PivotField[pf.size()]);
    }

    /**
     * Adds to out the field matching each saved cache index; indexes no field has are skipped, and
     * -1 adds the merge area. The passed array is changed in place by the shift below.
     */
    private void fillFromIndexes(Vector out, int[] indexes) {
        if (indexes == null) {
            return;
        }
        for (int i = 0; i < indexes.length; i++) {
            // The inner loop stops at the first field with the matching cache index.
            if (indexes[i] != -1) {
                for (int j = 0; j < cells.length; j++) {
                    // indexes of 10000 and above are shifted down by 9744
                    if (indexes[i] >= 10000) {
                        indexes[i] -= 9744;
                    }
                    if (cells[j].getCacheIndex() == indexes[i]) {
                        out.add(cells[j]);
                        break;
                    }
                }
            } else {
                // mergeArea is read here, so it must be set before areas containing -1 are filled.
                out.add(mergeArea);
            }
        }
    }

    /**
     * The merge area is built over rowCells itself, so changes made through it and through
     * rowCells meet in one list.
     */
    public ItemList getMergeArea() {
        if (mergeArea == null) {
            mergeArea = new ItemList(rowCells);
        }
        return mergeArea;
    }

    /**
     * Merges the rows in newRows into source column cacheIdx and rebuilds every table over that
     * source; returns false when the source reports no change.
     */
    public boolean applyMerge(SheetModel model, int cacheIdx, int[] newRows) {
        // Sorts the caller's array in place before passing it to the source.
        Arrays.sort(newRows);
        int baseRow = source.getBaseRow(cacheIdx);
        // The base row is read before the update because the update can change it; a result of 0
        // stops everything, 2 keeps the field and resets its items, any other value removes the
        // field.
        int result = source.updateRow(model.getWorkbook(), cacheIdx, newRows);
        if (result == 0) {
            return false;
        }
        // All tables over this source are collected once and visited from last to first in both
        // branches.
        Vector views = ChartDataSet.findViews(model.getWorkbook(), source);
        // The format rules are checked against the table at the sheet's selected cell; its fields
        // are listed with cacheIdx replaced by -1.
        PivotItem view = SheetHitUtil.findObjectAt(model, model.getSelectionCol(), model.getSelectionRow());
        PivotField[] pfs = ((CellStyleFactory) view).getFilterState().getCellArray();
        int[] idxs = new int[pfs.length];
        int i = idxs.length;
        while (--i >= 0) {
            if (pfs[i].getCacheIndex() == cacheIdx) {
                idxs[i] = -1;
            } else {
                idxs[i] = pfs[i].getCacheIndex();
            }
        }
        source.dropInvalidFormatRules(idxs, view);
        // Result 2: each table keeps its field but resets the field's items and reapplies its
        // model.
        if (result == 2) {
            int vi = views.size();
            while (vi-- > 0) {
                PivotItem ptable = (PivotItem) views.get(vi);
                PivotField pfield = ((CellStyleFactory) ptable).getFilterState().getCellById(cacheIdx);
                if (pfield != null) {
                    pfield.resetItems();
                }
                ((CellStyleFactory) ptable).applyModel(null, null);
            }
            return true;
        }
        int vi = views.size();
        while (vi-- > 0) {
            PivotItem ptable = (PivotItem) views.get(vi);
            CellSet pcell = ((CellStyleFactory) ptable).getFilterState();
            // The base field is inserted just before the merged field when it sits in no area yet,
            // first looking in the body and then in the footer, so it takes the place of the field
            // removed next.
            PivotField baseField = pcell.getCellById(baseRow);
            if (baseField != null && !pcell.getBodyCells().contains(baseField)
                    && !pcell.getFooterCells().contains(baseField)
                    && !pcell.getHeaderCells().contains(baseField)) {
                PivotField targetField = pcell.getCellById(cacheIdx);
                int pos = pcell.getBodyCells().indexOf(targetField);
                if (pos >= 0) {
                    pcell.bodyCells.insertElementAt(baseField, pos);
                } else if ((pos = pcell.getFooterCells().indexOf(targetField)) >= 0) {
                    pcell.footerCells.insertElementAt(baseField, pos);
                }
            }
            // Removes the merged field from this table's layout and discards its records in the
            // table's sheet.
            pcell.removeCell(ptable.getSheet(), cacheIdx);
            // When reapplying the model returns false, the layout is prepared again and the
            // table's panel repainted.
            if (!((CellStyleFactory) ptable).applyModel(null, null)) {
                ((CellStyleFactory) ptable).prepareLayout(((CellStyleFactory) ptable).getFilterState(), ptable.getSheet(), ptable.getFieldIndex(), true);
                ((CellStyleFactory) ptable).getPanel().update(null);
            }
        }
        return true;
    }

    /**
     * Visits every table on every sheet model of the workbook; each model is cast to
     * PivotContainer.
     */
    private void refreshGroups(Workbook sheet, int cacheIdx) {
        Vector models = sheet.getSheetModels();
        int mi = models.size();
        while (mi-- > 0) {
            SheetModel model = (SheetModel) models.get(mi);
            PivotContainer pcontainer = (PivotContainer) model;
            PivotItem[] ptables = pcontainer.getViews();
            if (ptables != null) {
                int ti = ptables.length;
                while (ti-- > 0) {
                    CellSet pcell = ((CellStyleFactory) ptables[ti]).getFilterState();
                    // Tables are matched by source handle, so layouts holding another copy of the
                    // same saved data set are updated too.
                    if (pcell.getSource().handle == source.handle) {
                        pcell.removeCell(model, cacheIdx);
                    }
                }
            }
        }
    }

    /**
     * Drops the field with cache index cacheIdx from cells, from the first area that holds it and
     * from the data area, then discards its records. Exactly one field must have that cache index,
     * since the new array is one shorter.
     */
    public void removeCell(SheetModel model, int cacheIdx) {
        PivotField[] newCells = new PivotField[cells.length - 1];
        int k = 0;
        PivotField removed = null;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].getCacheIndex() != cacheIdx) {
                newCells[k++] = cells[i];
            } else {
                removed = cells[i];
            }
        }
        // The removed field leaves only the first of body, footer and header that contains it.
        if (!bodyCells.remove(removed) && !footerCells.remove(removed)) {
            headerCells.remove(removed);
        }

        // In the row area, group levels are compared with the removed position i and layout modes
        // with i + 1.
        if (mergeArea.size() > 0) {
            // rowCells is scanned from the end, so removing position i leaves the positions still
            // to be visited unchanged.
            int i = rowCells.size();
            while (i-- > 0) {
                if (rowCells.get(i) == removed) {
                    rowCells.remove(i);
                    int j = newCells.length;
                    while (j-- > 0) {
                        // Example with the field removed at i = 0: group level 0 is reset and 1
                        // becomes 0; layout mode 1 is reset and 2 becomes 1.
                        if (newCells[j].getGroupLevel() == i) {
                            newCells[j].setSortAutoMode(false);
                            newCells[j].setGroupLevel(0);
                        } else if (newCells[j].getGroupLevel() > i) {
                            newCells[j].setGroupLevel(newCells[j].getGroupLevel() - 1);
                        }
                        if (newCells[j].getLayoutMode() == i + 1) {
                            newCells[j].setSortOrder(0);
                            newCells[j].setLayoutMode(0);
                        } else if (newCells[j].getLayoutMode() > i + 1) {
                            newCells[j].setLayoutMode(newCells[j].getLayoutMode() - 1);
                        }
                    }
                }
            }
            // The merge area keeps only the items still in rowCells.
            mergeArea.retainItems(rowCells);
            // A single remaining data field no longer needs the merge area in the body or footer.
            if (mergeArea.size() == 1) {
                if (!bodyCells.remove(mergeArea)) {
                    footerCells.remove(mergeArea);
                }
            }
        }
        // removed stays null when no field matched.
        if (removed != null) {
            removed.discard(model);
        }
        // cells is replaced last, so the loops above can still see the old array.
        cells = newCells;
    }

    /**
     * Adds a grouped column to the source and gives every table over it a field for the new column
     * placed next to field cacheIdx.
     */
    public void applyInsert(Workbook sheet, int cacheIdx, int[] dims, boolean includeAll) {
        // newCacheIdx can equal cacheIdx; insertCell then only clears the field's items for dims.
        int newCacheIdx = source.insertRowGroup(cacheIdx, dims, includeAll);
        Vector views = ChartDataSet.findViews(sheet, source);
        int i = views.size();
        while (i-- > 0) {
            CellStyleFactory table = (CellStyleFactory) views.get(i);
            // Each table's own layout is changed, not only this one's.
            table.getFilterState().insertCell(newCacheIdx, cacheIdx, dims);
            table.applyModel(null, null);
            if (!table.applyModel(null, null)) {
                table.prepareLayout(table.getFilterState(), table.getSheet(), table.getFieldIndex(), true);
                table.getPanel().update(null);
            }
        }
    }

    /**
     * With dims, splits the groups of column cacheIdx and adds fields for the new columns; without
     * dims, groups the column numerically by range and renames or resets the field.
     */
    public void applyResize(Workbook sheet, int cacheIdx, double[] range, int[] dims) {
        if (dims != null) {
            // result[0] lists the cache indexes of the new columns; result[1] lists columns whose
            // fields refreshGroups removes from every table afterwards.
            int[][] result = source.splitGroups(cacheIdx, range, dims);
            Vector views = ChartDataSet.findViews(sheet, source);
            // When no new column was made, no table is changed, but the removals of result[1]
            // still run.
            int len = result[0].length;
            if (len > 0) {
                int i = views.size();
                while (i-- > 0) {
                    CellSet cs = ((CellStyleFactory) views.get(i)).getFilterState();
                    PivotField base = cs.getCellById(cacheIdx);
                    Vector region;
                    int insertPos;
                    // The base field's area is the body, or else the footer; insertPos is -1 when
                    // the field is in neither, and then new fields join no area.
                    if ((insertPos = (region = cs.bodyCells).indexOf(base)) < 0) {
                        region = cs.footerCells;
                        insertPos = region.indexOf(base);
                    }
                    int prev = cacheIdx;
                    int j = 0;
                    // When cacheIdx is an ordinary source row, the existing field is moved to the
                    // first new cache index and its items reset, so only the remaining ids get new
                    // fields.
                    if (cacheIdx < source.getRowCount()) {
                        base.setCacheIndex(result[0][0]);
                        prev = result[0][0];
                        base.resetItems();
                        j++;
                    }
                    // Each new field is first placed by insertCell next to the previous id, then
                    // taken out of every area and put at insertPos. Example: base at position 2
                    // and ids [7, 8, 9]: the base becomes 7, 8 goes to position 2, then 9 goes to
                    // 2, giving 9, 8, 7.
                    for (; j < len; j++) {
                        int id = result[0][j];
                        cs.insertCell(id, prev, null);
                        PivotField field = cs.getCellById(id);
                        cs.bodyCells.remove(field);
                        cs.footerCells.remove(field);
                        cs.headerCells.remove(field);
                        if (insertPos >= 0) {
                            region.insertElementAt(cs.getCellById(id), insertPos);
                        }
                    }
                    ((CellStyleFactory) views.get(i)).applyModel(null, null);
                }
            }
            // Every table on the workbook loses the fields of the columns in result[1].
            int i = 0;
            while (i < result[1].length) {
                refreshGroups(sheet, result[1][i]);
                i++;
            }
            return;
        }
        // range[0] and range[1] are the bounds and range[2] the step of the grouping.
        double group = range[1] - range[0];
        // Example: bounds 0 and 100000 with step 1 give 100000 groups, above the limit of 32498,
        // so the message is shown and nothing changes.
        if (group / range[2] > 32498.0d) {
            MessageBox.show("w11116");
            return;
        }
        // The source returns the cache index of the grouped column.
        int cacheIdx1 = source.addGroupRow(cacheIdx, range);
        Vector views = ChartDataSet.findViews(sheet, source);
        // When this layout already has a field for that column, each table's field of that column
        // is reset instead of moved.
        if (getCellById(cacheIdx1) != null) {
            int i = views.size();
            while (i-- > 0) {
                PivotField pcell = ((CellStyleFactory) views.get(i)).getFilterState().getCellById(cacheIdx1);
                pcell.setSortOrder(0);
                pcell.removeItems(null);
                PivotItem pivotItem = (PivotItem) views.get(i);
                if (!((CellStyleFactory) pivotItem).applyModel(null, null)) {
                    ((CellStyleFactory) pivotItem).prepareLayout(((CellStyleFactory) pivotItem).getFilterState(), pivotItem.getSheet(), pivotItem.getFieldIndex(), true);
                    ((CellStyleFactory) pivotItem).getPanel().update(null);
                }
            }
            return;
        }
        // Otherwise each table's field for cacheIdx is moved to the new cache index and its items
        // reset.
        int i = views.size();
        while (i-- > 0) {
            PivotField pfield = ((CellStyleFactory) views.get(i)).getFilterState().getCellById(cacheIdx);
            pfield.setCacheIndex(cacheIdx1);
            pfield.resetItems();
            PivotItem pivotItem2 = (PivotItem) views.get(i);
            if (!((CellStyleFactory) pivotItem2).applyModel(null, null)) {
                ((CellStyleFactory) pivotItem2).prepareLayout(((CellStyleFactory) pivotItem2).getFilterState(), pivotItem2.getSheet(), pivotItem2.getFieldIndex(), true);
                ((CellStyleFactory) pivotItem2).getPanel().update(null);
            }
        }
    }

    /**
     * Ensures a field for cacheIdx exists and stands next to the field prevCacheIdx in the body or
     * footer.
     */
    private void insertCell(int cacheIdx, int prevCacheIdx, int[] dims) {
        PivotField found = getCellById(cacheIdx);
        // A missing field is appended with items imported from the field prevCacheIdx filtered by
        // dims and the same custom name.
        if (found == null) {
            PivotField[] newCells = new PivotField[cells.length + 1];
            System.arraycopy(cells, 0, newCells, 0, cells.length);
            found = new PivotField(system, cacheIdx, this);
            found.setFormulaRecord(null);
            PivotField ref = getCellById(prevCacheIdx);
            found.importItems(ref, dims);
            if (ref != null) {
                found.setCustomName(ref.getCustomNameId(), ref.getCustomName());
            }
            newCells[cells.length] = found;
            cells = newCells;
            // The grid gets one more null row so the new field's values can be stored later.
            if (valueGrid != null) {
                Object[][] g = new Object[valueGrid.length + 1][];
                System.arraycopy(valueGrid, 0, g, 0, valueGrid.length);
                valueGrid = g;
            }
        } else {
            // An existing field keeps its place; its items are cleared for dims only when it is
            // the same field as prevCacheIdx.
            found.removeItems(cacheIdx == prevCacheIdx ? dims : null);
        }
        // A field already in the body or footer is left where it is.
        if (bodyCells.contains(found) || footerCells.contains(found)) {
            return;
        }
        // A field that is a page field leaves the header before it joins the row or column area.
        if (headerCells.contains(found)) {
            headerCells.remove(found);
        }
        // The field is inserted just before prevCacheIdx's field in the body, otherwise in the
        // footer; if that field is in neither, the field joins no area.
        int i = 0;
        while (true) {
            if (i >= bodyCells.size()) {
                int j = 0;
                while (true) {
                    if (j >= footerCells.size()) {
                        return;
                    }
                    LayoutItem item = (LayoutItem) footerCells.get(j);
                    if ((item instanceof PivotField) && ((PivotField) item).getCacheIndex() == prevCacheIdx) {
                        footerCells.add(j, found);
                        return;
                    }
                    j++;
                }
            } else {
                LayoutItem item = (LayoutItem) bodyCells.get(i);
                if ((item instanceof PivotField) && ((PivotField) item).getCacheIndex() == prevCacheIdx) {
                    bodyCells.add(i, found);
                    return;
                }
                i++;
            }
        }
    }

    /**
     * Discards the records of the fields, the merge area and the layout itself, but keeps the
     * in-memory layout usable; a later saveState stores a new record.
     */
    public void release(SheetModel model) {
        // A state id of 0 means nothing was stored, so nothing is released.
        if (stateId == 0) {
            return;
        }
        if (cells != null) {
            PivotField[] newCells;
            for (PivotField pFld : newCells = cells) {
                pFld.discard(model);
            }
        }
        if (mergeArea != null) {
            mergeArea.discard(model);
        }
        model.releaseRecord(stateId);
        stateId = 0;
    }

    /**
     * Empties and nulls every list and reference and releases the records, so the object must not
     * be used afterwards.
     */
    public void dispose(SheetModel model) {
        if (headerCells != null) {
            headerCells.clear();
            headerCells = null;
            bodyCells.clear();
            bodyCells = null;
            footerCells.clear();
            footerCells = null;
            rowCells.clear();
            rowCells = null;
        }
        if (cells != null) {
            PivotField[] newCells;
            for (PivotField pFld : newCells = cells) {
                pFld.discard(model);
            }
            cells = null;
        }
        source = null;
        value = null;
        rawValue = null;
        label = null;
        valueGrid = null;
        if (mergeArea != null) {
            mergeArea.clearAndRelease(model);
            mergeArea = null;
        }
        // The layout record is released last, after the fields and merge area.
        model.releaseRecord(stateId);
        stateId = 0;
    }

    Object[][] getGridValues() {
        return valueGrid;
    }

    void setGridValues(Object[][] vals) {
        this.valueGrid = vals;
    }

    public void setSource(ChartDataSet ds) {
        this.source = ds;
    }

    /**
     * Appends a new field for cacheIdx, saves it and the layout, and when inRow is set also adds
     * it to the data area.
     */
    public void addCell(SheetModel model, int valueIdx, int cacheIdx, String label, boolean inRow) {
        int i;
        PivotField[] list = cells;
        int len = list.length;
        // Flag value 16 is set on the new field before its first save.
        PivotField pf = new PivotField(system, cacheIdx, this);
        pf.setValueIndex(valueIdx);
        pf.setFlags(16);
        pf.setLabel(label);
        // The field gets its own record first so saveState can store its record id in slot 5.
        pf.save(model, true);
        cells = new PivotField[len + 1];
        System.arraycopy(list, 0, cells, 0, len);
        cells[len] = pf;
        // The layout is saved before the field joins the data area.
        saveState(model, false);
        if (!inRow) {
            return;
        }
        if (rowCells == null) {
            rowCells = new Vector();
        }
        rowCells.add(pf);
        // The first data field creates the merge area; once there are two or more, the merge area
        // is appended to the body.
        if (mergeArea == null) {
            mergeArea = new ItemList(rowCells);
            if (rowCells.size() > 1) {
                bodyCells.add(mergeArea);
                return;
            }
            return;
        }
        // The new field is appended at the end of the merge area, matching its place at the end of
        // rowCells.
        mergeArea.insertItem(pf, mergeArea.size());
        if (rowCells.size() <= 1) {
            return;
        }
        // The merge area keeps its place in the footer or body; it is appended to the body only
        // when it is in neither.
        if ((i = footerCells.indexOf(mergeArea)) >= 0) {
            footerCells.set(i, mergeArea);
        } else if ((i = bodyCells.indexOf(mergeArea)) == -1) {
            bodyCells.add(mergeArea);
        } else {
            bodyCells.set(i, mergeArea);
        }
    }

    /**
     * Adds a calculated item to the field at cellIdx. The new RefItem takes the index one past the
     * field's highest non-null item index.
     */
    public void setCellStyle(SheetModel model, int cellIdx, int formatId, String name) {
        int len;
        PivotField field = cells[cellIdx];

        // size ends as the highest index among the non-null items, 0 when there are none. Items
        // with indexes 0, 3 and 5 give a new index of 6; no items give 1.
        int size = 0;
        len = field.getItems().length;
        while (--len >= 0) {
            if (field.getItems()[len] == null) {
                continue;
            }
            size = Math.max(size, field.getItems()[len].getIndex());
        }
        RefItem refItem = new RefItem(size + 1);
        refItem.setSourceIndex(formatId);
        refItem.save(model, true);

        field.addCalculatedItem(model, refItem);
    }

    /**
     * Removes the item named text from the field at position cellIdx of cells.
     */
    public void setCellText(SheetModel model, int cellIdx, String text) {
        cells[cellIdx].removeItemByName(model, text, cellIdx);
    }

    /**
     * The view also serves as the table for getPivot.
     */
    public void setView(PivotItem pt) {
        this.view = pt;
    }

    public PivotItem getView() {
        return view;
    }

    /** The pivot table that shows this layout. */
    public CellStyleFactory getPivot() {
        // Casts the view, so it must be a CellStyleFactory.
        return (CellStyleFactory) view;
    }

    public AppContext getSystem() {
        return system;
    }

    /** The field whose cache index is id (the layout code's name for getCellById). */
    public PivotField getField(int id) {
        return getCellById(id);
    }

    /** All fields of the layout (the layout code's name for getCells). */
    public PivotField[] getFields() {
        return getCells();
    }

    /** The name of the pivot table (its label). */
    public String getName() {
        return getLabel();
    }

    public void setName(String name) {
        setLabel(name);
    }

    /*
     * The options of the pivot table under the names the layout code uses. The flag bits are the
     * ones the xlsx export writes: 0 row grand totals, 1 column grand totals, 7 page fields down
     * then over, 8 show the error text, 9 show the empty-cell text, 10 field print titles; the
     * span is the page-field wrap count, the value the error text and the raw value the text of
     * empty cells.
     */
    public boolean showTotalRow() {
        // A fresh layout has bit 0 set, so it reports row grand totals as shown until cleared.
        return isHidden();
    }

    /**
     * Kept only in memory: saveState does not write it, but copy() carries it over.
     */
    private String styleName;

    /** The name of the table style the pivot table is drawn with (the menu's style gallery). */
    public void setStyleName(String name) {
        this.styleName = name;
    }

    public String getStyleName() {
        return styleName;
    }

    /**
     * Rows and columns grand totals reuse the hidden and locked bits, 0 and 1.
     */
    public void setRowGrandTotal(boolean show) {
        setHidden(show);
    }

    public boolean showTotalColumn() {
        return isLocked();
    }

    public void setColumnGrandTotal(boolean show) {
        setLocked(show);
    }

    public boolean hasPrintTitles() {
        return isPrinted();
    }

    /**
     * Bit 7; isPageFieldsDownFirst reads the same bit.
     */
    public boolean isDownThenOver() {
        return isEditable();
    }

    public boolean isPageFieldsDownFirst() {
        return isEditable();
    }

    public boolean showsErrorText() {
        return isSelected();
    }

    public boolean showsEmptyText() {
        return isFixed();
    }

    public boolean isEmptyTextShown() {
        return isFixed();
    }

    public Object getErrorText() {
        return getValue();
    }

    public Object getEmptyText() {
        return getRawValue();
    }

    /**
     * The span doubles as the page-field wrap count under three names.
     */
    public int getPageWrapCount() {
        return getSpan();
    }

    public int getWrapCount() {
        return getSpan();
    }

    public int getFieldsPerLine() {
        return getSpan();
    }

    /*
     * Options of the table that have no flag bit: where the data fields stand, the automatic
     * refresh of the source, whether items without data are shown, and the selection mode and
     * layout option last chosen. copy() keeps them.
     */

    /** The data fields stand in the column area (dataInRows is its opposite; see setDataOnColumns). */
    public boolean dataOnColumns = true;

    /**
     * Only setDataOnColumns keeps this the opposite of dataOnColumns; both fields are public.
     */
    public boolean dataInRows = false;

    /**
     * These options are not part of the saved record; copy() carries them over.
     */
    private boolean autoRefresh;

    private int refreshInterval;

    private boolean showAll;

    private int layoutOption = -1;

    /**
     * The last selection recorded by select, or null if none was recorded; copy() does not carry
     * it over.
     */
    private int[] selection;

    /**
     * setDataOnColumns(false) gives dataOnColumns false and dataInRows true.
     */
    public void setDataOnColumns(boolean onColumns) {
        dataOnColumns = onColumns;
        dataInRows = !onColumns;
    }

    /** Whether the source is refreshed every getRefreshInterval() minutes. */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int minutes) {
        this.refreshInterval = minutes;
    }

    /** Items that have no data are shown too. */
    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /** The data fields' settings (their formats and functions): the merge area. */
    public ItemList getDataSettings() {
        return getMergeArea();
    }

    /** Whether the rows end with a grand total (showTotalRow). */
    public boolean hasTotalRows() {
        return showTotalRow();
    }

    /** The sort and layout option last applied (-1 none). */
    public void setLayout(int option) {
        this.layoutOption = option;
    }

    public int getLayout() {
        return layoutOption;
    }

    /** Records the selection made on the table: area, index, mode and item (-1 for none). */
    public void select(int area, int index, int mode, int item) {
        // Each call stores a new four-element array in area, index, mode, item order.
        this.selection = new int[] {area, index, mode, item};
    }

    public int[] getSelection() {
        return selection;
    }

    /** The value of item itemIndex of source column col (formatted or raw; the source keeps one). */
    public Object getRawValue(int col, int itemIndex, boolean formatted) {
        ChartDataSet source = getSource();
        // formatted is not read; the source value is returned as stored, and null when no source
        // is set.
        return source == null ? null : source.getValue(col, itemIndex);
    }

    /** The table no longer shows on sheet: the source stops notifying it there. */
    public void detachSheet(app.model.sheet.SheetModel sheet) {
        // Only the link to the view is cleared.
        setView(null);
    }

    /**
     * Groups the items hitSet of source column col into one item (a new derived column when
     * split); returns the index of the grouped column.
     */
    public int groupItems(app.model.sheet.Workbook book, int col, int[] hitSet, boolean split) {
        // Fewer than two items, no item array or no source give -1 without changing anything.
        ChartDataSet source = getSource();
        if (source == null || hitSet == null || hitSet.length < 2) {
            return -1;
        }
        // A sorted copy is passed on so the caller's array keeps its order.
        int[] sorted = hitSet.clone();
        java.util.Arrays.sort(sorted);
        int result = source.insertRowGroup(col, sorted, split);
        // When the source made a new column that has no field yet, a field is appended for it.
        if (result != col && getCellById(result) == null) {
            // a new derived column: its field goes into the grouped field's area, just outside it
            PivotField grouped = getCellById(col);
            PivotField field = new PivotField(system, result, this);
            PivotField[] more = new PivotField[cells.length + 1];
            System.arraycopy(cells, 0, more, 0, cells.length);
            more[cells.length] = field;
            cells = more;
            // The field is placed just before the grouped field in the first of header, body and
            // footer that contains it; a body of [A, B] with B grouped becomes [A, new, B]. If the
            // grouped field is in none of these, the new field joins no area.
            for (Vector area : new Vector[] {headerCells, bodyCells, footerCells}) {
                int at = area.indexOf(grouped);
                if (at >= 0) {
                    area.add(at, field);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Takes the items hitSet of column col out of their groups: the items become shown again and
     * the field's group level is reset. Returns whether anything changed.
     */
    public boolean ungroupItems(app.model.sheet.SheetModel sheet, int col, int[] hitSet) {
        // The field is found by cache index col.
        PivotField field = getField(col);
        if (field == null || hitSet == null || hitSet.length == 0) {
            return false;
        }
        boolean changed = false;
        app.pivot.field.PivotItem[] items = field.getItems();
        if (items != null) {
            for (app.pivot.field.PivotItem item : items) {
                if (item == null) {
                    continue;
                }
                // Only hidden items whose index is in hitSet are shown again; repeated entries in
                // hitSet change nothing more.
                for (int h : hitSet) {
                    if (item.getIndex() == h && item.isHidden()) {
                        item.setHidden(false);
                        changed = true;
                    }
                }
            }
        }
        // A non-zero group level is reset even when no item was hidden, and that alone makes the
        // result true.
        if (field.getGroupLevel() != 0) {
            field.setGroupLevel(0);
            changed = true;
        }
        return changed;
    }
}
