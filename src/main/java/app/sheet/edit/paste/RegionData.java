/*
 * RegionData describes a rectangular block of sheet cells captured for clipboard copy, cut and
 * paste. It holds the block's origin, spans, source workbook and sheet, plus flags set by scanning
 * the cells: object cells with a placed object, ChartHolder values and IndexedRange values. The
 * constructors or initRange scan the block, and clampSpans trims the visible spans to the sheet's
 * used area. Cell, style, size and hidden lookups go first to a given binder's sheet, then to the
 * cachedCells and axis snapshot if one exists, and last to the live source model; attachTo and
 * onBinderSwap build that snapshot or repoint the block to a binder's workbook. The validate
 * methods check doors, protection, range values and pivot placement and return a status string;
 * getClipText renders tab- and newline-separated text; dispatchEvent, checkCondition and
 * queryValue expose all of this through integer codes.
 */
package app.sheet.edit.paste;

import app.calc.cell.FormulaCell;
import app.clip.paste.CellBlock;
import app.clip.paste.CellPasteHelper;
import app.clip.paste.PasteHandler;
import app.clip.paste.PasteHelper;
import app.clip.paste.SheetClipUtils;
import app.layout.ChartHolder;
import app.model.assist.AssistantInterface;
import app.model.sheet.Assistant;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import app.cell.IndexedRange;
import app.sheet.edit.DoorManager;
import app.sheet.edit.SheetOps;
import app.sheet.pivot.layout.SheetHitUtil;
import app.ss.util.ObjectCellPool;

import emo.doors.CellRange;
import app.persist.CellStore;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.StyleKeyMapper;
import emo.doors.undo.Change;
import emo.doors.value.CellValue;
import emo.sheet.ObjectCell;
import emo.sheet.PivotContainer;
import emo.ss1.iter.CellIterator;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The transient fields are not written by Java serialization, so a deserialized instance has no
 * sourceSheet, model, cache or binder; in that state lookups return null, -1 or 0 until a binder
 * swap or attach repoints it.
 */
public class RegionData implements Cloneable, Serializable, AssistantInterface, Assistant {
    public String sheetId;
    public int sheetIndex;
    /**
     * A value of -1 in the position and span fields means no range has been set. The no-argument
     * and sheet-only constructors leave them at -1, and isPlaceholder relies on startRow being -1.
     */
    public int startRow = -1;
    public int startCol = -1;
    public int rowSpan = -1;
    public int colSpan = -1;
    /**
     * Visible spans are never larger than the full spans and never smaller than 1 once clampSpans
     * has run. attachTo sizes cachedCells from them, and getClipText walks only this area when a
     * cache exists.
     */
    int visibleRowSpan = -1;
    int visibleColSpan = -1;
    /**
     * When groupIndex is set and startRow is still -1, the block counts as a placeholder. While
     * groupIndex is set, getClipRows returns null.
     */
    int groupIndex = -1;
    int flowIndex = -1;
    private transient Workbook sourceSheet;
    private transient SheetModel model;
    /**
     * When true, onBinderSwap only repoints to the old binder's workbook and sheet and copies no
     * cells or axes.
     */
    private transient boolean rebindPending;
    /**
     * These values are appended after a length character by toKeyString; when the field is null,
     * nothing is appended.
     */
    private int[] extraData;
    int[] extraIds;
    /**
     * For the grid constructor this is grid rows times grid columns, so a 2 by 3 grid of ranges
     * gives 6, the length of ranges and clipItems.
     */
    private int cellCount;
    private boolean hasEmbedded;
    private boolean hasSpecial;
    private boolean hasFormula;
    private boolean multiSheet;
    private boolean locked;
    private boolean dirty;
    private boolean flagged;
    private boolean valid;
    /**
     * Sub-blocks are stored and returned as given; no method in this class reads them.
     */
    private transient AssistantInterface[] subBlocks;
    /**
     * This binder is created on the first getBinder call and then reused for later calls.
     */
    private transient DocumentModel dataBinder;
    /**
     * The cache is indexed by row and column offset from the origin, not by sheet coordinates.
     * getCell and getCellKey return null or -1 for offsets past its bounds.
     */
    private transient CellData[][] cachedCells;
    /**
     * The list of per-row column offsets is built once by getClipRows and then returned unchanged.
     */
    private ArrayList clipRows;
    /**
     * These are clones of the merged ranges that lie wholly inside the block, in sheet
     * coordinates; they are computed once by getSelectedRects.
     */
    private Vector selectedRects;
    protected boolean mergedFlag;
    public CellRange[] ranges;
    public ClipItem[] clipItems;
    /**
     * The row, column and default style keys are captured by snapshotAxes. getCellKey falls back
     * to them in that order when a cached cell has no style key.
     */
    private int[] rowKeys;
    private int[] colKeys;
    private int defaultKey;
    /**
     * These arrays hold the getRowSize and getColumnSize values per offset, plus the hidden flags,
     * as captured by snapshotAxes. The getRowStyle and getColStyle family reads them before asking
     * the live model.
     */
    private int[] rowStyles;
    private int[] colStyles;
    private boolean[] rowHidden;
    private boolean[] colHidden;
    /**
     * The cache state is only stored and returned here; subclasses set it through setCacheState.
     */
    private int cacheState;
    /**
     * The original grid passed to the five-argument constructor is kept for subclasses through
     * getSourceRanges.
     */
    private CellRange[][] sourceRanges;
    /**
     * These values equal the bit masks tested in the validate methods: 1 for the overlap check, 2
     * for doors, 16 for protection and 32 for range values.
     */
    private static final byte FLAG_OVERLAP = 1;
    private static final byte FLAG_DOORS = 2;
    private static final byte FLAG_LOCKED = 16;
    private static final byte FLAG_FORMULA = 32;
    private static final long serialVersionUID = 1L;

    /**
     * Leaves every position at -1 and the source unset.
     */
    public RegionData() {
    }

    /**
     * Records only the source sheet and model; the range stays at -1 until initRange sets it.
     */
    public RegionData(Workbook sheet, SheetModel model) {
        this.sheetId = sheet.getId();
        this.sheetIndex = model.getIndex();
        this.sourceSheet = sheet;
        this.model = model;
        this.flagged = model == null ? false : model.isFlagged();
    }

    /**
     * The end coordinates are inclusive, so startRow 2 and endRow 5 give a rowSpan of 4 in
     * initRange.
     */
    public RegionData(Workbook sheet, SheetModel model, int startRow, int startCol, int endRow, int endCol) {
        this.initRange(sheet, model, startRow, startCol, endRow, endCol, true);
    }

    /**
     * The grid of ranges is treated as one block. Its origin is the top-left range's start, its
     * height is the sum of the first grid column's row counts, and its width is the sum of the
     * first grid row's column counts. A clip item is built for each range, with bl passed through.
     * The visible spans equal the full spans here because clampSpans is not called.
     */
    public RegionData(AppContext app, Workbook sheet, SheetModel model, CellRange[][] rangeArray, boolean bl) {
        this.sheetId = sheet.getId();
        this.sheetIndex = model.getIndex();
        this.sourceSheet = sheet;
        this.model = model;
        this.multiSheet = sheet.getSelectedSheetIndexes().length > 1;
        this.flagged = model == null ? false : model.isFlagged();
        this.sourceRanges = rangeArray;
        // The size comes from rangeArray[0], so every grid row is taken to have the same number of
        // ranges as the first.
        this.cellCount = rangeArray.length * rangeArray[0].length;
        this.valid = true;
        this.ranges = new CellRange[this.cellCount];
        this.clipItems = new ClipItem[this.cellCount];
        int gridRows = rangeArray.length;
        int gridCols = rangeArray[0].length;
        this.startRow = rangeArray[0][0].getStartRow();
        this.startCol = rangeArray[0][0].getStartColumn();
        this.rowSpan = 0;
        this.colSpan = 0;
        // Two 3-row ranges stacked in the first grid column give a rowSpan of 6, whatever the
        // other columns hold.
        int index = 0;
        while (index < gridRows) {
            this.rowSpan += rangeArray[index][0].getRowCount();
            ++index;
        }
        index = 0;
        while (index < gridCols) {
            this.colSpan += rangeArray[0][index].getColumnCount();
            ++index;
        }
        this.visibleRowSpan = this.rowSpan;
        this.visibleColSpan = this.colSpan;
        index = 0;
        int gridRow = 0;
        while (gridRow < gridRows) {
            for (int i = 0; i < gridCols; ++i) {
                CellRange cellRange = rangeArray[gridRow][i];
                int firstRow = cellRange.getStartRow();
                int firstCol = cellRange.getStartColumn();
                int lastRow = cellRange.getEndRow();
                int lastCol = cellRange.getEndColumn();
                // ranges and clipItems are filled in row-major order of the grid, so index r * gridCols
                // + c holds grid cell [r][c].
                this.ranges[index] = new CellRange(firstRow, firstCol, lastRow, lastCol);
                this.clipItems[index++] = PasteHandler.buildCellClip(model.getDocument().getOwner(), sheet, model, firstRow, firstCol, cellRange.getRowCount(), cellRange.getColumnCount(), bl);
                int row = lastRow;
                // The bottom-right to top-left scan order has no effect, because the loop only
                // sets flags.
                while (row >= firstRow) {
                    int col = lastCol;
                    while (col >= firstCol) {
                        CellData cellData = model.getCell(row, col);
                        if (cellData != null) {
                            // hasSpecial needs both an ObjectCell and a placed object reported by
                            // SheetOps for that position.
                            if (cellData instanceof ObjectCell && SheetOps.hasObjectAtCell(model, row, col)) {
                                this.hasSpecial = true;
                            }
                            // Because of the else branch, a cell holding a ChartHolder never also
                            // counts toward hasFormula.
                            if (cellData.getValue() instanceof ChartHolder) {
                                this.hasEmbedded = true;
                            } else if (cellData.getValue() instanceof IndexedRange) {
                                this.hasFormula = true;
                            }
                        }
                        --col;
                    }
                    --row;
                }
            }
            ++gridRow;
        }
    }

    /**
     * Copies the full rowSpan by colSpan block into cachedCells, after snapshotting the axes.
     * Object cells that are not cacheable are copied within the model's own store, and
     * IndexedRange values in the cache are resolved against the document, so the cache keeps
     * resolved values instead of live ranges. Without a document the existing cache is left
     * untouched.
     */
    private void rebuildCache() {
        if (this.model == null || this.model.getDocument() == null) {
            return;
        }
        this.snapshotAxes(null);
        CellStore cellStore = this.model.getCellStore();
        this.cachedCells = new CellData[this.rowSpan][this.colSpan];
        int n = 0;
        while (n < this.rowSpan) {
            for (int i = 0; i < this.colSpan; ++i) {
                CellData cellData = this.model.getCell(this.startRow + n, this.startCol + i);
                this.cachedCells[n][i] = cellData instanceof ObjectCell && !ObjectCellPool.isCacheable(cellData) ? cellData.copyTo(cellStore, -1, cellStore, -1, 0, false) : cellData;
                if (this.cachedCells[n][i] == null || !(this.cachedCells[n][i].getValue() instanceof IndexedRange)) continue;
                this.cachedCells[n][i] = this.cachedCells[n][i].withValue(((IndexedRange)this.cachedCells[n][i].getValue()).resolve(this.model.getDocument()));
            }
            ++n;
        }
    }

    /**
     * Captures each row's and column's style key, size and hidden flag for the full spans, plus
     * the default key. When a binder is given, it also writes the same keys, mapped from the
     * source style pool into the binder workbook's pool, onto the binder sheet at the same index.
     * That way copied cells pick up matching row, column and default styles. It must run while
     * sourceSheet and model still point at the source.
     */
    private void snapshotAxes(DocumentModel binder) {
        if (this.model == null || this.model.getDocument() == null) {
            return;
        }
        this.rowKeys = new int[this.rowSpan];
        this.colKeys = new int[this.colSpan];
        this.defaultKey = this.model.getDefaultStyleKey();
        Workbook workbook = null;
        SheetModel sheetModel = null;
        if (binder != null) {
            workbook = binder.getWorkbook();
            sheetModel = workbook.getSheet(this.sheetIndex);
            sheetModel.setDefaultStyleKey(StyleKeyMapper.mapKey(this.sourceSheet.getStylePool(), workbook.getStylePool(), 268435484, this.defaultKey, 0));
        }
        this.rowStyles = new int[this.rowSpan];
        this.colStyles = new int[this.colSpan];
        this.rowHidden = new boolean[this.rowSpan];
        this.colHidden = new boolean[this.colSpan];
        int n = 0;
        while (n < this.rowSpan) {
            this.rowKeys[n] = this.model.getRowStyleKey(this.startRow + n);
            if (binder != null) {
                sheetModel.setRowStyleKey(this.startRow + n, StyleKeyMapper.mapKey(this.sourceSheet.getStylePool(), workbook.getStylePool(), 268435484, this.rowKeys[n], 0), 0);
            }
            this.rowStyles[n] = this.model.getRowSize(this.startRow + n);
            this.rowHidden[n] = this.model.isRowHidden(this.startRow + n);
            ++n;
        }
        n = 0;
        while (n < this.colSpan) {
            this.colKeys[n] = this.model.getColumnStyleKey(this.startCol + n);
            if (binder != null) {
                sheetModel.setColumnStyleKey(this.startCol + n, StyleKeyMapper.mapKey(this.sourceSheet.getStylePool(), workbook.getStylePool(), 268435484, this.colKeys[n], 0), 0);
            }
            this.colStyles[n] = this.model.getColumnSize(this.startCol + n);
            this.colHidden[n] = this.model.isColumnHidden(this.startCol + n);
            ++n;
        }
    }

    /**
     * With a binder, all cells are pasted into it and the block is repointed to the binder's
     * workbook and to the sheet at the same index, so later lookups read the binder's copy.
     * Without a binder, the live cells of the visible area are snapshotted once into cachedCells,
     * along with the axes; an existing cache is kept as it is.
     */
    public void attachTo(DocumentModel binder) {
        if (binder != null) {
            PasteHelper.pasteAll((CellBlock) this, binder);
            this.sourceSheet = binder.getWorkbook();
            this.model = this.sourceSheet.getSheet(this.sheetIndex);
            this.sheetId = this.sourceSheet.getId();
        } else if (this.cachedCells == null) {
            this.snapshotAxes(null);
            // This cache covers only the visible spans, while rebuildCache covers the full spans.
            // getCell bounds-checks against the array's own size, so either shape works.
            this.cachedCells = new CellData[this.visibleRowSpan][this.visibleColSpan];
            int r = 0;
            while (r < this.visibleRowSpan) {
                int c = 0;
                while (c < this.visibleColSpan) {
                    this.cachedCells[r][c] = this.model.getCell(this.startRow + r, this.startCol + c);
                    ++c;
                }
                ++r;
            }
        }
    }

    /**
     * Pastes into the binder but, unlike attachTo, does not repoint the block's source.
     */
    public void notifyAttach(DocumentModel binder) {
        if (binder != null) {
            PasteHelper.pasteAll((CellBlock) this, binder);
        }
    }

    /**
     * Moves the block's backing data into oldBinder, but only when the current model belongs to
     * newBinder; otherwise nothing changes. A placeholder, or a block without a model, just drops
     * its cache. Cached cells are copied from the current model into oldBinder's sheet, and
     * snapshotAxes maps the style keys across. Both steps read this.model and sourceSheet as the
     * source, so the repointing at the end has to come after them. Without a cache, attachTo
     * pastes everything instead.
     */
    public void onBinderSwap(DocumentModel oldBinder, DocumentModel newBinder) {
        if (this.model == null || this.isPlaceholder()) {
            this.cachedCells = null;
            return;
        }
        if (this.model.getDocument() != newBinder) {
            return;
        }
        SheetModel sheetModel = (SheetModel)oldBinder.getSheet(this.sheetIndex);
        if (this.rebindPending) {
            this.sourceSheet = oldBinder.getWorkbook();
            this.sheetId = this.sourceSheet.getId();
            this.model = sheetModel;
            return;
        }
        // Cells are copied one by one so that the cache then refers to cells owned by the new
        // sheet rather than the old model.
        if (this.cachedCells != null) {
            int r = 0;
            while (r < this.visibleRowSpan) {
                int c = 0;
                while (c < this.visibleColSpan) {
                    if (this.cachedCells[r][c] != null) {
                        this.cachedCells[r][c] = this.cachedCells[r][c].copyTo(this.model, -1, sheetModel, -1, 0, true);
                    }
                    ++c;
                }
                ++r;
            }
            this.snapshotAxes(oldBinder);
        } else {
            this.attachTo(oldBinder);
        }
        this.sourceSheet = oldBinder.getWorkbook();
        this.sheetId = this.sourceSheet.getId();
        this.model = sheetModel;
    }

    public String getSheetId() {
        return this.sheetId;
    }

    /** The name of the workbook the region was copied from, or null when it is not known. */
    public String getBookName() {
        return this.sourceSheet == null ? null : this.sourceSheet.getName();
    }

    public SheetModel getOwnerSheet() {
        return this.model;
    }

    public int getSheetIndex() {
        return this.sheetIndex;
    }

    public void setGroupIndex(int n) {
        this.groupIndex = n;
    }

    public int getGroupIndex() {
        return this.groupIndex;
    }

    public void setFlowIndex(int n) {
        this.flowIndex = n;
    }

    public int getFlowIndex() {
        return this.flowIndex;
    }

    public int getStartRow() {
        return this.startRow;
    }

    public int getStartCol() {
        return this.startCol;
    }

    public int getRowSpan() {
        return this.rowSpan;
    }

    public int getColSpan() {
        return this.colSpan;
    }

    public int getVisibleColSpan() {
        return this.visibleColSpan;
    }

    public int getVisibleRowSpan() {
        return this.visibleRowSpan;
    }

    public int getCellCount() {
        return this.cellCount;
    }

    /**
     * A placeholder has a group index but no start row; dispatchEvent skips copy handling for it,
     * and onBinderSwap only clears its cache.
     */
    public boolean isPlaceholder() {
        if (this.groupIndex != -1 && this.startRow == -1) {
            return true;
        }
        return false;
    }

    /**
     * Only an exact span of 1048576 rows by 16384 columns counts; a block one row shorter does
     * not.
     */
    public boolean isFullSheet() {
        if (this.rowSpan == 1048576 && this.colSpan == 16384) {
            return true;
        }
        return false;
    }

    public boolean hasEmbeddedValue() {
        return this.hasEmbedded;
    }

    public boolean hasSpecialValue() {
        return this.hasSpecial;
    }

    /** Whether the scan found a range value (IndexedRange) in the block. */
    public boolean hasFormula() {
        return this.hasFormula;
    }

    /**
     * Despite its name, this is true for a 1 by 1 block whose scan found a ChartHolder value.
     */
    public boolean isSingleFormula() {
        if (this.hasEmbedded && this.rowSpan == 1 && this.colSpan == 1) {
            return true;
        }
        return false;
    }

    public SheetModel getModel() {
        return this.model;
    }

    /** The sheet the region was copied from (the Assistant form of getModel). */
    public SheetModel getSheet() {
        return this.model;
    }

    public SheetModel getSheetModel() {
        return this.model;
    }

    /** The workbook the region was copied from (the Assistant form of getSourceSheet). */
    public Workbook getWorkbook() {
        return this.sourceSheet;
    }

    public Workbook getSourceSheet() {
        return this.sourceSheet;
    }

    /**
     * A cache exists after attachTo without a binder, after onBinderSwap copies cells, or after
     * rebuildCache.
     */
    public boolean hasCachedCells() {
        if (this.cachedCells != null) {
            return true;
        }
        return false;
    }

    public String validateFlags(byte by) {
        return this.validateFlagsInternal(by, true);
    }

    /**
     * Returns "CORRECT" or the status code of the first failing check. Bit 1 tests overlap with
     * cells, bit 2 clears DoorManager's pending state and checks doors and then windows over the
     * inclusive rectangle, recording the result with DoorManager.setValid, and bit 16 tests
     * protected cells. For example, by = 0x13 runs all three checks in that order.
     */
    protected String validateFlagsInternal(byte by, boolean forCopy) {
        String status = "CORRECT";
        if ((by & 1) > 0 && SheetClipUtils.overlapsAnyCell(this.model, this.startRow, this.startCol, this.rowSpan, this.colSpan)) {
            return "w10008";
        }
        if ((by & 2) > 0) {
            DoorManager.clearPending();
            boolean bl = DoorManager.clipDoorsInRect(this.sourceSheet.getDocument().getOwner(), this.sheetId, this.sheetIndex, this.startRow, this.startCol, this.startRow + this.rowSpan - 1, this.startCol + this.colSpan - 1, forCopy);
            if (!bl) {
                DoorManager.setValid(false);
                return "w10013";
            }
            bl = DoorManager.clipWindowsInRect(this.sourceSheet.getDocument().getOwner(), this.sheetId, this.sheetIndex, this.startRow, this.startCol, this.startRow + this.rowSpan - 1, this.startCol + this.colSpan - 1);
            if (!bl) {
                DoorManager.setValid(false);
                return "w10203";
            }
            DoorManager.setValid(true);
        }
        // A protection hit only replaces the status instead of returning at once, but since this
        // is the last check the result is the same.
        if ((by & 16) > 0 && this.sourceSheet != null && this.sourceSheet.hasProtectedCells(this.model, this.startRow, this.startCol, this.rowSpan, this.colSpan)) {
            status = "w11392";
        }
        return status;
    }

    /**
     * Validates moving the other region onto this one. The door, window and range-value checks
     * cover only the part of this block outside the other region, which
     * SwingUtilities.computeDifference returns as up to four rectangles. The Rectangle x and width
     * carry the row and row count, and y and height carry the column and column count. For
     * example, if this block covers rows 0 to 3 and the other covers rows 2 to 5 in the same
     * columns, the difference is rows 0 to 1.
     */
    public String validateAgainst(RegionData other, byte by) {
        String status = "CORRECT";
        Rectangle rectangle = new Rectangle(this.startRow, this.startCol, this.rowSpan, this.colSpan);
        Rectangle otherRect = new Rectangle(other.startRow, other.startCol, other.rowSpan, other.colSpan);
        Rectangle[] rectangles = SwingUtilities.computeDifference(rectangle, otherRect);
        // An empty difference means this block lies wholly inside the other, so the whole block is
        // checked instead.
        if (rectangles.length == 0) {
            rectangles = new Rectangle[]{rectangle};
        }
        if ((by & 1) > 0 && SheetClipUtils.overlapsAnyCell(this.model, this.startRow, this.startCol, this.rowSpan, this.colSpan)) {
            return "w10008";
        }
        if ((by & 2) > 0) {
            DoorManager.clearPending();
            int n = 0;
            while (n < rectangles.length) {
                boolean ok = DoorManager.clipDoorsForMove(this.sourceSheet.getDocument().getOwner(), this.sheetId, this.sheetIndex, rectangles[n].x, rectangles[n].y, rectangles[n].x + rectangles[n].width - 1, rectangles[n].y + rectangles[n].height - 1);
                if (!ok) {
                    DoorManager.setValid(false);
                    return "w10013";
                }
                ok = DoorManager.clipWindowsInRect(this.sourceSheet.getDocument().getOwner(), this.sheetId, this.sheetIndex, rectangles[n].x, rectangles[n].y, rectangles[n].x + rectangles[n].width - 1, rectangles[n].y + rectangles[n].height - 1);
                if (!ok) {
                    DoorManager.setValid(false);
                    return "w10203";
                }
                ++n;
            }
            DoorManager.setValid(true);
        }
        // canMoveBetween takes columns before rows, so the arguments are deliberately given in
        // that order.
        if (!SheetHitUtil.canMoveBetween(other.model, this.model, other.startCol, other.startRow, this.startCol, this.startRow, this.colSpan, this.rowSpan, false)) {
            return "w10941";
        }
        if ((by & 0x10) > 0) {
            // Both blocks are checked for protected cells against this.model, using the other
            // region's coordinates for the second test.
            if (this.sourceSheet.hasProtectedCells(this.model, this.startRow, this.startCol, this.rowSpan, this.colSpan) || this.sourceSheet.hasProtectedCells(this.model, other.startRow, other.startCol, other.rowSpan, other.colSpan)) {
                return "w11392";
            }
        }
        // The scan runs only when the block scan found a range value. It looks only at cells in
        // the difference rectangles, so a range value in the overlapping part does not trigger the
        // w10505 status.
        if ((by & 0x20) > 0) {
            if (this.hasFormula) {
                int n = 0;
                int count = rectangles.length;
                while (n < count) {
                    int row = rectangles[n].x;
                    int col = rectangles[n].y;
                    // The row offset runs over width and the column offset over height, matching
                    // the row-in-x layout used above.
                    int rowOffset = rectangles[n].width - 1;
                    while (rowOffset >= 0) {
                        int colOffset = rectangles[n].height - 1;
                        while (colOffset >= 0) {
                            Object value = this.model.getValue(row + rowOffset, col + colOffset);
                            if (value instanceof IndexedRange) {
                                return "w10505";
                            }
                            --colOffset;
                        }
                        --rowOffset;
                    }
                    ++n;
                }
                return status;
            }
            return status;
        }
        return status;
    }

    /**
     * The end coordinates are inclusive: origin (2,3) with a 4 by 2 span gives rows 2 to 5 and
     * columns 3 to 4.
     */
    public CellRange getRange() {
        return new CellRange(this.startRow, this.startCol, this.rowSpan + this.startRow - 1, this.colSpan + this.startCol - 1);
    }

    // Encodes the sheet index, bounds and extra data as characters.
    public String toKeyString() {
        // Each char cast keeps only the low 16 bits of the value, so a row of 65536 encodes as 0
        // and a row of 70000 encodes as 4464.
        StringBuffer buffer = new StringBuffer();
        buffer.append(CodecUtil.encodeIndex(this.sheetIndex));
        buffer.append((char)this.startRow);
        buffer.append((char)this.startCol);
        buffer.append((char)this.rowSpan);
        buffer.append((char)this.colSpan);
        if (this.extraData != null) {
            int n = this.extraData.length;
            buffer.append((char)n);
            int i = 0;
            while (i < n) {
                buffer.append((char)this.extraData[i]);
                ++i;
            }
        }
        return new String(buffer);
    }

    /**
     * When bl is false and the given range is a single cell, only the origins are compared, so any
     * block starting at that cell matches. In all other cases the origin and both spans must be
     * equal.
     */
    public boolean matchesRange(CellRange cellRange, boolean bl) {
        if (!bl && cellRange.getRowCount() == 1 && cellRange.getColumnCount() == 1) {
            if (this.startRow == cellRange.getStartRow() && this.startCol == cellRange.getStartColumn()) {
                return true;
            }
            return false;
        }
        if (this.startRow == cellRange.getStartRow() && this.startCol == cellRange.getStartColumn() && this.rowSpan == cellRange.getRowCount() && this.colSpan == cellRange.getColumnCount()) {
            return true;
        }
        return false;
    }

    /**
     * Validates the whole block in place; unlike validateFlagsInternal it uses clipDoorsForMove
     * for doors. For the two byte values -72 and -71 the protection check goes through
     * isRangeProtected, and for other values with bit 0x10 it goes through isRangeLocked. Bit 0x20
     * fails whenever the scan found any range value, without looking at individual cells.
     */
    public String validateAll(byte by) {
        String status = "CORRECT";
        if ((by & 1) > 0 && SheetClipUtils.overlapsAnyCell(this.model, this.startRow, this.startCol, this.rowSpan, this.colSpan)) {
            return "w10008";
        }
        if ((by & 2) > 0) {
            DoorManager.clearPending();
            boolean bl = DoorManager.clipDoorsForMove(this.sourceSheet.getDocument().getOwner(), this.sheetId, this.sheetIndex, this.startRow, this.startCol, this.startRow + this.rowSpan - 1, this.startCol + this.colSpan - 1);
            if (!bl) {
                DoorManager.setValid(false);
                return "w10013";
            }
            bl = DoorManager.clipWindowsInRect(this.sourceSheet.getDocument().getOwner(), this.sheetId, this.sheetIndex, this.startRow, this.startCol, this.startRow + this.rowSpan - 1, this.startCol + this.colSpan - 1);
            if (!bl) {
                DoorManager.setValid(false);
                return "w10203";
            }
            DoorManager.setValid(true);
        }
        if ((by & 0x10) > 0) {
            if (by == -72 || by == -71) {
                if (DoorLayoutUtil.isRangeProtected(this.model, this.startRow, this.startCol, this.startRow + this.rowSpan - 1, this.startCol + this.colSpan - 1, 4, false, false)) {
                    return "w11392";
                }
            } else if (DoorLayoutUtil.isRangeLocked(this.model, this.startRow, this.startCol, this.startRow + this.rowSpan - 1, this.startCol + this.colSpan - 1)) {
                return "w11392";
            }
        }
        if ((by & 0x20) > 0) {
            if (this.hasFormula) {
                return "w10505";
            }
        }
        // The placement check runs with MessageBox in quiet mode so it shows no dialog. The
        // earlier quiet setting is restored on both the failing and the passing path.
        if ((by & 2) > 0) {
            boolean bl = MessageBox.isQuiet();
            MessageBox.setQuiet(true);
            if (!SheetHitUtil.canPlace(this.model, this.startCol, this.startRow, this.startCol + this.colSpan - 1, this.startRow + this.rowSpan - 1)) {
                MessageBox.setQuiet(bl);
                return "w10941";
            }
            MessageBox.setQuiet(bl);
        }
        return status;
    }

    /**
     * Two blocks overlap only when they have the same non-null sheet id and sheet index and their
     * inclusive bounds intersect. For example, rows 0 to 4 and rows 4 to 6 share row 4.
     */
    public boolean overlaps(RegionData region) {
        if (region.sheetId == null || !region.sheetId.equals(this.sheetId) || region.sheetIndex != this.sheetIndex) {
            return false;
        }
        return this.startRow + this.rowSpan - 1 >= region.startRow && region.startRow + region.rowSpan - 1 >= this.startRow && this.startCol + this.colSpan - 1 >= region.startCol && region.startCol + region.colSpan - 1 >= this.startCol;
    }

    // Limits the visible spans to the sheet's used area; a styled row or column keeps the full span.
    private void clampSpans() {
        // With 100 used rows, startRow 90 and a rowSpan of 50, the visible row span becomes 10. A
        // start past the used area gives a negative value, which is then raised to 1.
        this.visibleRowSpan = this.model == null ? this.rowSpan : this.model.getUsedRowCount() - this.startRow;
        this.visibleColSpan = this.model == null ? this.colSpan : this.model.getUsedColumnCount() - this.startCol;
        this.visibleRowSpan = this.visibleRowSpan > this.rowSpan ? this.rowSpan : this.visibleRowSpan;
        this.visibleColSpan = this.visibleColSpan > this.colSpan ? this.colSpan : this.visibleColSpan;
        this.visibleRowSpan = this.visibleRowSpan < 1 ? 1 : this.visibleRowSpan;
        this.visibleColSpan = this.visibleColSpan < 1 ? 1 : this.visibleColSpan;
        // Any visible row with its own style key brings back the full column span, unless the
        // block spans 16384 columns. The column loop below does the same for rows and covers the
        // possibly widened column span.
        if (this.model != null && this.colSpan != 16384) {
            int r = this.visibleRowSpan - 1;
            while (r >= 0) {
                if (this.model.getRowStyleKey(this.startRow + r) != -1) {
                    this.visibleColSpan = this.colSpan;
                }
                --r;
            }
        }
        if (this.model == null || this.rowSpan == 1048576) {
            return;
        }
        int c = this.visibleColSpan - 1;
        while (c >= 0) {
            if (this.model.getColumnStyleKey(this.startCol + c) != -1) {
                this.visibleRowSpan = this.rowSpan;
            }
            --c;
        }
    }

    /**
     * True when exactly one merged range lies inside the block and it matches the block's bounds
     * exactly; with no live document the result is false.
     */
    public boolean coversSingleRange() {
        int lastCol;
        int lastRow;
        int firstCol;
        int firstRow;
        this.getSelectedRects();
        if (this.model == null || this.model.getDocument() == null) {
            return false;
        }
        if (this.selectedRects != null && this.selectedRects.size() == 1) {
            CellRange cellRange = (CellRange)this.selectedRects.get(0);
            firstRow = cellRange.getStartRow();
            firstCol = cellRange.getStartColumn();
            lastRow = cellRange.getEndRow();
            lastCol = cellRange.getEndColumn();
            if (this.startRow == firstRow && this.startCol == firstCol && this.rowSpan + this.startRow - 1 == lastRow && this.colSpan + this.startCol - 1 == lastCol) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * True for a 1 by 1 block, or for a block that is exactly one merged range.
     */
    public boolean isSingleCellOrRange() {
        if (!this.coversSingleRange() && (this.rowSpan != 1 || this.colSpan != 1)) {
            return false;
        }
        return true;
    }

    /**
     * Looks at the origin cell and unwraps a Formula to its result. The result counts as an object
     * unless it is a number, boolean, string, FormulaCell or CellValue, so an empty origin cell
     * also gives true.
     */
    public boolean holdsObject() {
        if (!this.isSingleCellOrRange() || this.model == null) {
            return false;
        }
        Object t = this.model.getValue(this.startRow, this.startCol);
        Object object = t instanceof Formula ? ((Formula)t).getResult() : t;
        if (object instanceof Number || object instanceof Boolean || object instanceof String || object instanceof FormulaCell || object instanceof CellValue) {
            return false;
        }
        return true;
    }

    public void setSubBlocks(AssistantInterface[] assistantArray) {
        this.subBlocks = assistantArray;
    }

    public AssistantInterface[] getSubBlocks() {
        return this.subBlocks;
    }

    public void setDirty(boolean bl) {
        this.dirty = bl;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * The binder comes from the application's clipboard manager on the first call, and the same
     * instance is returned afterward.
     */
    public DocumentModel getBinder(AppContext app) {
        if (this.dataBinder == null) {
            this.dataBinder = app.getClipboardManager().newDataBinder();
            return this.dataBinder;
        }
        return this.dataBinder;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setValid(boolean bl) {
        this.valid = bl;
    }

    public boolean isMerged() {
        return this.mergedFlag;
    }

    /**
     * row and col are offsets from the origin. The source is chosen in this order: the binder's
     * sheet at the same index, then cachedCells, then the live model. The cached path returns null
     * for offsets outside the cache.
     */
    public CellData getCell(DocumentModel binder, int row, int col) {
        if (binder != null) {
            SheetModel sheetModel = (SheetModel)binder.getSheet(this.sheetIndex);
            return this.getCellFrom(sheetModel, row, col);
        }
        if (this.cachedCells != null) {
            if (row >= this.cachedCells.length || col >= this.cachedCells[0].length) {
                return null;
            }
            return this.cachedCells[row][col];
        }
        return this.getCellFrom(this.model, row, col);
    }

    /**
     * Only object cells that are not cacheable are copied into the same store and have
     * IndexedRange values resolved. Any other cell is returned exactly as the model holds it, and
     * a null sheet gives null.
     */
    private CellData getCellFrom(SheetModel sheetModel, int row, int col) {
        CellData cellData = sheetModel == null ? null : sheetModel.getCell(this.startRow + row, this.startCol + col);
        if (cellData instanceof ObjectCell && !ObjectCellPool.isCacheable(cellData)) {
            CellStore cellStore = sheetModel.getCellStore();
            cellData = cellData.copyTo(cellStore, -1, cellStore, -1, 0, false);
            if (cellData != null && cellData.getValue() instanceof IndexedRange) {
                cellData = cellData.withValue(((IndexedRange)cellData.getValue()).resolve(sheetModel.getDocument()));
            }
            return cellData;
        }
        return cellData;
    }

    /**
     * The binder path needs the binder sheet's workbook to have a style table; otherwise the
     * lookup falls through to the live model's style table, using the key that getCellKey gives
     * without a binder.
     */
    public CellStyle getCellFormat(DocumentModel binder, int row, int col) {
        if (binder != null) {
            SheetModel sheetModel = (SheetModel)binder.getSheet(this.sheetIndex);
            if (sheetModel != null) {
                Workbook workbook = sheetModel.getWorkbook();
                if (workbook != null && workbook.getStyleTable() != null) {
                    int key = this.getCellKey(binder, row, col);
                    return workbook.getStyleTable().getStyle(key);
                }
            }
        }
        if (this.model != null && this.model.getWorkbook() != null && this.model.getWorkbook().getStyleTable() != null) {
            return this.model.getWorkbook().getStyleTable().getStyle(this.getCellKey(null, row, col));
        }
        return null;
    }

    /**
     * Resolves the effective style key by trying the cell's own key, then the row key, then the
     * column key, then the default key. For example, a cell key of -1 with a row key of 7 gives 7.
     * The binder path returns at once, while the cached and live paths give -1 whenever the block
     * has no model.
     */
    public int getCellKey(DocumentModel binder, int row, int col) {
        int key = -1;
        if (binder != null) {
            SheetModel sheetModel = (SheetModel)binder.getSheet(this.sheetIndex);
            return this.resolveKey(sheetModel, row, col);
        } else if (this.cachedCells != null) {
            if (row >= this.cachedCells.length || col >= this.cachedCells[0].length) {
                return -1;
            }
            key = this.cachedCells[row][col] == null ? -1 : this.cachedCells[row][col].getStyleKey();
            if (key == -1) {
                // rowKeys and colKeys are sized to the full spans, and row and col passed the
                // bounds check on the cache, so these reads stay inside the arrays.
                key = this.rowKeys == null ? -1 : this.rowKeys[row];
            }
            if (key == -1) {
                key = this.colKeys == null ? -1 : this.colKeys[col];
            }
            if (key == -1) {
                key = this.defaultKey;
            }
        } else {
            key = this.resolveKey(this.model, row, col);
        }
        if (key == -1 || this.model == null) {
            return -1;
        }
        return key;
    }

    /**
     * Same cascade as the cached path, read from the given sheet at sheet coordinates; a null
     * sheet gives -1.
     */
    private int resolveKey(SheetModel sheetModel, int row, int col) {
        int key = -1;
        if (sheetModel == null) {
            key = -1;
        } else {
            key = sheetModel.getCellStyleKey(this.startRow + row, this.startCol + col);
            if (key == -1) {
                key = sheetModel.getRowStyleKey(this.startRow + row);
            }
            if (key == -1) {
                key = sheetModel.getColumnStyleKey(this.startCol + col);
            }
            if (key == -1) {
                key = sheetModel.getDefaultStyleKey();
            }
        }
        return key;
    }

    /**
     * Returns the snapshot value when one exists, 0 past its end, and otherwise the live row size,
     * or 0 without a model. The three methods below follow the same pattern.
     */
    public int getRowStyle(int n) {
        if (this.rowStyles != null) {
            if (n >= this.rowStyles.length) {
                return 0;
            }
            return this.rowStyles[n];
        }
        return this.model == null ? 0 : this.model.getRowSize(this.startRow + n);
    }

    public int getColStyle(int n) {
        if (this.colStyles != null) {
            if (n >= this.colStyles.length) {
                return 0;
            }
            return this.colStyles[n];
        }
        return this.model == null ? 0 : this.model.getColumnSize(this.startCol + n);
    }

    public boolean isRowHidden(int n) {
        if (this.rowHidden != null) {
            if (n >= this.rowHidden.length) {
                return false;
            }
            return this.rowHidden[n];
        }
        return this.model == null ? false : this.model.isRowHidden(this.startRow + n);
    }

    public boolean isColHidden(int n) {
        if (this.colHidden != null) {
            if (n >= this.colHidden.length) {
                return false;
            }
            return this.colHidden[n];
        }
        return this.model == null ? false : this.model.isColumnHidden(this.startCol + n);
    }

    /**
     * Built on the first call from the model's merged ranges, keeping clones of those that lie
     * wholly inside the block; it is then reused even if the model changes. Without a model the
     * vector is empty.
     */
    public Vector getSelectedRects() {
        if (this.selectedRects == null) {
            Vector vector = this.model != null ? this.model.getMergedRanges() : null;
            int count = 0;
            if (vector != null) {
                count = vector.size();
            }
            this.selectedRects = new Vector();
            int i = 0;
            while (i < count) {
                CellRange cellRange = (CellRange)vector.elementAt(i);
                int firstRow = cellRange.getStartRow();
                int firstCol = cellRange.getStartColumn();
                int lastRow = cellRange.getEndRow();
                int lastCol = cellRange.getEndColumn();
                if (firstRow >= this.startRow && lastRow <= this.startRow + this.rowSpan - 1 && firstCol >= this.startCol && lastCol <= this.startCol + this.colSpan - 1) {
                    this.selectedRects.add((CellRange)cellRange.clone());
                }
                ++i;
            }
        }
        return this.selectedRects;
    }

    /**
     * Converts the merged ranges to offsets from the origin, in reverse order. For example, a
     * merge over rows 5 to 6 and columns 2 to 3 with origin (4,2) becomes (1,0) to (2,1). When
     * there are no merges, the shared selectedRects vector itself is returned.
     */
    public Vector getRelativeRects() {
        this.getSelectedRects();
        if (this.selectedRects.size() > 0) {
            Vector<CellRange> vector = new Vector<CellRange>();
            int i = this.selectedRects.size() - 1;
            while (i >= 0) {
                CellRange cellRange = (CellRange)this.selectedRects.get(i);
                int firstRow = cellRange.getStartRow() - this.startRow;
                int firstCol = cellRange.getStartColumn() - this.startCol;
                int lastRow = cellRange.getEndRow() - this.startRow;
                int lastCol = cellRange.getEndColumn() - this.startCol;
                vector.add(new CellRange(firstRow, firstCol, lastRow, lastCol));
                --i;
            }
            return vector;
        }
        return this.selectedRects;
    }

    public int getDefaultKey() {
        return this.defaultKey;
    }

    /**
     * Returns null without caching when a group index is set, or when there is neither a pivot
     * table on the model nor a cache. Otherwise the rows are built from the clip item once and
     * kept. The model is cast to PivotContainer for this test.
     */
    public ArrayList getClipRows(ClipItem clipItem) {
        if (this.clipRows == null) {
            if (this.groupIndex != -1 || (this.model == null || ((PivotContainer)this.model).getPivotTable() == null) && this.cachedCells == null) {
                return null;
            }
            this.clipRows = this.buildClipRows(clipItem);
        }
        return this.clipRows;
    }

    // Lists, per row, the column offsets of the clip; a merged cell contributes only its first column.
    private ArrayList buildClipRows(ClipItem clipItem) {
        // The counts come from the clip item's region, not from this one.
        int rowCount = 0;
        int colCount = 0;
        RegionData regionData = (RegionData)clipItem.getAssistant();
        if (regionData.isValid()) {
            CellRange[] regionRanges = regionData.getRanges();
            CellRange cellRange = regionRanges[0];
            int firstRow = cellRange.getStartRow();
            int firstCol = cellRange.getStartColumn();
            CellRange lastRange = regionRanges[regionRanges.length - 1];
            int lastRow = lastRange.getEndRow();
            int lastCol = lastRange.getEndColumn();
            rowCount = lastRow - firstRow + 1;
            // A valid region covers from the first range's start to the last range's end, with the
            // width capped at 63 columns.
            colCount = Math.min(63, lastCol - firstCol + 1);
        } else {
            int visibleRows = regionData.getVisibleRowSpan();
            int visibleCols = Math.min(63, regionData.getVisibleColSpan());
            // A region with a span of 10 or more gets at least 10 rows or columns: a rowSpan of
            // 500 with a visible span of 3 gives 10 rows, while a rowSpan of 4 gives 4.
            rowCount = regionData.getRowSpan() < 10 ? regionData.getRowSpan() : Math.max(10, visibleRows);
            colCount = regionData.getColSpan() < 10 ? regionData.getColSpan() : Math.max(10, visibleCols);
        }
        Vector vector = regionData.getRelativeRects();
        int mergeCount = 0;
        if (vector != null) {
            mergeCount = vector.size();
        }
        int top = 0;
        int left = 0;
        int bottom = top + rowCount - 1;
        int right = left + colCount - 1;
        DocumentModel documentModel = clipItem.getDataBinder();
        ArrayList<ArrayList<Integer>> rows = new ArrayList<ArrayList<Integer>>();
        int row = top;
        while (row <= bottom) {
            ArrayList<Integer> columns = new ArrayList<Integer>();
            rows.add(columns);
            int col = left;
            block2: while (col <= right) {
                CellData cellData = regionData.getCell(documentModel, row, col);
                CellStyle cellStyle = cellData == null ? null : regionData.getCellFormat(documentModel, row, col);
                // A cell is treated as a merge start only if its style says merged. A matching
                // relative merge then makes the loop record its first column and jump past the
                // merge's last column. For example, a merge over columns 2 to 4 in row 0 gives
                // offsets 0, 1, 2, 5 and so on.
                if (cellData == null || cellStyle == null || !cellStyle.merged) {
                    columns.add(col);
                } else {
                    int k = 0;
                    while (k < mergeCount) {
                        CellRange cellRange = (CellRange)vector.get(k);
                        if (cellRange.contains(row, col)) {
                            columns.add(col);
                            col += cellRange.getEndColumn() - cellRange.getStartColumn();
                            ++col;
                            continue block2;
                        }
                        ++k;
                    }
                    // A cell styled as merged with no containing merge range is recorded as an
                    // ordinary column.
                    columns.add(col);
                }
                ++col;
            }
            ++row;
        }
        return rows;
    }

    public void setLocked(boolean bl) {
        this.locked = bl;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void onClipCopy(ClipItem clipItem) {
    }

    protected int[] getColKeys() {
        return this.colKeys;
    }

    protected int[] getRowKeys() {
        return this.rowKeys;
    }

    public int getCacheState() {
        return this.cacheState;
    }

    protected void setCacheState(int n) {
        this.cacheState = n;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    protected CellRange[][] getSourceRanges() {
        return this.sourceRanges;
    }

    // Builds the tab-separated text of the clipped cells.
    public String getClipText(ClipItem clipItem) {
        try {
            int n;
            int rows;
            StringBuffer buffer;
            Object object;
            // The text is built from the clip item's own region, which may be a different
            // RegionData than this one.
            if (clipItem.getAssistant() == null || !(clipItem.getAssistant() instanceof RegionData)) {
                return "";
            }
            RegionData regionData = (RegionData)clipItem.getAssistant();
            rows = regionData.visibleRowSpan;
            n = regionData.visibleColSpan;
            if (rows <= 0 || n <= 0) {
                return "";
            }
            buffer = new StringBuffer();
            SheetModel sheetModel = regionData.getModel();
            Workbook workbook = regionData.getSourceSheet();
            // When the source workbook has lost its document and the clip has a source object
            // type, the text is read from the clip's binder workbook and sheet; if either is
            // missing, the result is empty.
            if (workbook.getDocument() == null && clipItem.getSourceObjectType() != -1) {
                if (clipItem.getDataBinder() == null) {
                    return "";
                }
                workbook = clipItem.getDataBinder().getWorkbook();
                if (workbook != null) {
                    sheetModel = workbook.getSheet(regionData.getSheetIndex());
                } else {
                    return "";
                }
            }
            // With a cache, the visible area is read through getCell using the clip's binder.
            // Booleans are written upper-cased, such as TRUE, strings are written raw, and other
            // values are formatted. Tabs separate columns and newlines separate rows, with no
            // trailing separator.
            if (regionData.hasCachedCells()) {
                rows = regionData.getVisibleRowSpan();
                n = regionData.getVisibleColSpan();
                int firstRow = regionData.getStartRow();
                int firstCol = regionData.getStartCol();
                int r = 0;
                while (r < rows) {
                    int c = 0;
                    while (c < n) {
                        CellData cellData = regionData.getCell(clipItem.getDataBinder(), r, c);
                        if (cellData != null && cellData.getValue() != null) {
                            object = cellData.getValue();
                            if (object instanceof Boolean) {
                                buffer.append(object.toString().toUpperCase());
                            } else if (object instanceof String) {
                                buffer.append(object);
                            } else {
                                StringBuffer text = SheetClipUtils.formatCellValue(object, false, firstRow + r, firstCol + c, sheetModel, workbook, false, false);
                                // Line breaks inside a formatted value become carriage returns, so
                                // they cannot be mistaken for the newline that ends a row.
                                int k = text.length() - 1;
                                while (k >= 0) {
                                    if (text.charAt(k) == '\n') {
                                        text.setCharAt(k, '\r');
                                    }
                                    --k;
                                }
                                buffer.append(text);
                            }
                        }
                        if (c != n - 1) {
                            buffer.append('\t');
                        }
                        ++c;
                    }
                    if (r != rows - 1) {
                        buffer.append('\n');
                    }
                    ++r;
                }
                return buffer.toString();
            }
            if (workbook.getMainView() == null) {
                return "";
            }
            int displayMode = workbook == null ? 0 : workbook.getDisplayMode();
            boolean bl = sheetModel == null ? false : sheetModel.isFormulaView();
            // A valid region prints each of its ranges clipped to the sheet's used area. A newline
            // follows every row except the last row of the last range, so consecutive ranges stack
            // without a blank line between them.
            if (regionData.isValid()) {
                CellRange[] regionRanges = regionData.getRanges();
                int lastUsedRow = sheetModel.getUsedRowCount() - 1;
                int lastUsedCol = sheetModel.getUsedColumnCount() - 1;
                int rangeCount = regionRanges.length;
                int rangeIndex = 0;
                while (rangeIndex < rangeCount) {
                    CellRange cellRange = regionRanges[rangeIndex];
                    int top = cellRange.getStartRow();
                    int left = cellRange.getStartColumn();
                    int bottom = cellRange.getEndRow();
                    int right = cellRange.getEndColumn();
                    int endRow = bottom > lastUsedRow ? lastUsedRow : bottom;
                    int endCol = right > lastUsedCol ? lastUsedCol : right;
                    int row = top;
                    while (row <= endRow) {
                        n = left;
                        while (n <= endCol) {
                            object = sheetModel.getCellObject(row, n);
                            if (object != null && ((CellData)object).getValue() != null) {
                                Object obj = ((CellData)object).getValue();
                                if (obj instanceof Boolean) {
                                    buffer.append(obj.toString().toUpperCase());
                                } else if (obj instanceof String) {
                                    buffer.append(obj);
                                } else {
                                    // Unlike the cached path, this formatting passes the
                                    // formula-view flag, whether the display mode is 1, and
                                    // whether the cell's range kind is 2.
                                    int kind = workbook.getRangeKind(sheetModel, row, n, 1, 1);
                                    StringBuffer text = SheetClipUtils.formatCellValue(obj, bl, row, n, sheetModel, workbook, displayMode == 1, kind == 2);
                                    int k = text.length() - 1;
                                    while (k >= 0) {
                                        if (text.charAt(k) == '\n') {
                                            text.setCharAt(k, '\r');
                                        }
                                        --k;
                                    }
                                    buffer.append(text);
                                }
                            }
                            if (n != endCol) {
                                buffer.append('\t');
                            }
                            ++n;
                        }
                        if (rangeIndex != rangeCount - 1 || row != endRow) {
                            buffer.append('\n');
                        }
                        ++row;
                    }
                    ++rangeIndex;
                }
                return new String(buffer);
            }
            // The fallback reads cells from the clip item's root entries, starting from a window
            // that spans from the sheet origin to its row and column limits. Each matching root
            // narrows the window further. The bounds are not reset between roots, so a later root
            // is read within the intersection of all earlier ones.
            int[] origin = sheetModel == null ? null : sheetModel.getOrigin();
            int minRow = origin == null ? 0 : origin[0];
            int minCol = origin == null ? 0 : origin[1];
            int maxRow = sheetModel == null ? 1048575 : sheetModel.getRowLimit(0, 16383) - 1;
            int maxCol = sheetModel == null ? 16383 : sheetModel.getColumnLimit(0, 1048575) - 1;
            int[][][] roots = clipItem.getRoots();
            int i = 0;
            while (i < roots.length) {
                int[][] group = roots[i];
                int j = 0;
                while (j < group.length) {
                    int[] root = group[j];
                    if (root[1] == 983040 && clipItem.getSourceObjectType() != -1) {
                        minRow = Math.max(minRow, root[3]);
                        minCol = Math.max(minCol, root[4]);
                        maxRow = Math.min(maxRow, root[5]);
                        maxCol = Math.min(maxCol, root[6]);
                        CellStore cellStore = clipItem.getDataBinder().getCellStore(root[2]);
                        int row = minRow;
                        while (row <= maxRow) {
                            for (int col = minCol; col <= maxCol; ++col) {
                                CellData cell = cellStore.getCellObject(row, col);
                                if (cell != null && cell.getValue() != null) {
                                    object = cell.getValue();
                                    if (object instanceof Boolean) {
                                        buffer.append(object.toString().toUpperCase());
                                    } else if (object instanceof String) {
                                        buffer.append(object);
                                    } else {
                                        int kind = workbook.getRangeKind(sheetModel, row, col, 1, 1);
                                        StringBuffer text = SheetClipUtils.formatCellValue(object, bl, row, col, sheetModel, workbook, displayMode == 1, kind == 2);
                                        int k = text.length() - 1;
                                        while (k >= 0) {
                                            if (text.charAt(k) == '\n') {
                                                text.setCharAt(k, '\r');
                                            }
                                            --k;
                                        }
                                        buffer.append(text);
                                    }
                                }
                                // No tab follows the window's last column.
                                if (col == maxCol) continue;
                                buffer.append('\t');
                            }
                            if (row != maxRow) {
                                buffer.append('\n');
                            }
                            ++row;
                        }
                    }
                    ++j;
                }
                ++i;
            }
            return buffer.toString();
        }
        catch (Exception exception) {
            // Any exception while building the text makes the whole result empty rather than
            // partial.
            return "";
        }
    }

    /**
     * Code 0 attaches with args binder, clip item and app; code 1 handles a copy, skipped for
     * placeholders; code 2 swaps binders with the old and new binder. Any other code is ignored.
     */
    public void dispatchEvent(int n, Object ... args) {
        switch (n) {
            case 0: {
                this.handleAttach((DocumentModel)args[0], (ClipItem)args[1], (AppContext)args[2]);
                break;
            }
            case 1: {
                if (this.isPlaceholder()) break;
                this.onClipCopy((ClipItem)args[1]);
                break;
            }
            case 2: {
                this.onBinderSwap((DocumentModel)args[0], (DocumentModel)args[1]);
                break;
            }
        }
    }

    /**
     * Nothing happens without a binder, and a paste from the clip runs only for items that come
     * from the system clipboard.
     */
    private void handleAttach(DocumentModel binder, ClipItem clipItem, AppContext app) {
        if (binder == null) {
            return;
        }
        if (clipItem.isFromSystem()) {
            PasteHelper.pasteFromClip(app, clipItem);
        }
    }

    /**
     * Sets the source and inclusive bounds, clamps the visible spans, and then scans only the
     * visible area for object, ChartHolder and IndexedRange cells. The clamp must run before the
     * scan because the iterator's bounds come from the visible spans. The single entry in ranges
     * keeps the full, unclamped bounds.
     */
    protected void initRange(Workbook sheet, SheetModel model, int startRow, int startCol, int endRow, int endCol, boolean bl) {
        this.sourceSheet = sheet;
        this.model = model;
        this.startRow = startRow;
        this.startCol = startCol;
        this.rowSpan = endRow - startRow + 1;
        this.colSpan = endCol - startCol + 1;
        this.multiSheet = sheet != null ? sheet.getSelectedSheetIndexes().length > 1 : false;
        this.flagged = model != null ? model.isFlagged() : false;
        this.clampSpans();
        if (sheet != null) {
            this.sheetId = sheet.getId();
        }
        if (model != null) {
            this.sheetIndex = model.getIndex();
        }
        this.ranges = new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)};
        if (model != null) {
            CellIterator cellIterator = model.cellIterator(this.startRow, this.startCol, this.startRow + this.visibleRowSpan - 1, this.startCol + this.visibleColSpan - 1);
            while (cellIterator.hasNext()) {
                CellData cellData = (CellData)cellIterator.next();
                if (cellData instanceof ObjectCell && SheetOps.hasObjectAtCell(model, cellIterator.getRow(), cellIterator.getColumn())) {
                    this.hasSpecial = true;
                }
                // A ChartHolder value skips the IndexedRange test, matching the else branch in the
                // grid constructor.
                if (cellData.getValue() instanceof ChartHolder) {
                    this.hasEmbedded = true;
                    continue;
                }
                if (!(cellData.getValue() instanceof IndexedRange)) continue;
                this.hasFormula = true;
            }
        }
    }

    /**
     * Codes 0 and 15 both test for a placeholder, codes 1 to 6 map to the single-value checks
     * below, and any other code gives false.
     */
    public boolean checkCondition(int n) {
        switch (n) {
            case 0: 
            case 15: {
                return this.isPlaceholder();
            }
            case 1: {
                return this.isSingleCellOrRange();
            }
            case 2: {
                return this.holdsObject();
            }
            case 3: {
                return this.isSingleFormula();
            }
            case 4: {
                return this.hasEmbeddedValue();
            }
            case 5: {
                return this.isFlagged();
            }
            case 6: {
                return this.isValid();
            }
        }
        return false;
    }

    /**
     * Integer codes select a value. Codes 7 and 9 pass a null binder, so they read from the cache
     * or the live model, and their boxed Integer arguments are unboxed. Any unknown code gives
     * null.
     */
    public Object queryValue(int n, Object ... args) {
        switch (n) {
            case 1: {
                return this.getStartCol();
            }
            case 0: {
                return this.getStartRow();
            }
            case 2: {
                return this.getRowSpan();
            }
            case 3: {
                return this.getColSpan();
            }
            case 4: {
                return this.getClipRows((ClipItem)args[0]);
            }
            case 7: {
                return this.getCell(null, (Integer)args[0], (Integer)args[1]);
            }
            case 9: {
                return this.getCellKey(null, (Integer)args[0], (Integer)args[1]);
            }
            case 13: {
                return this.getRowStyle((Integer)args[0]);
            }
            case 14: {
                return this.getColStyle((Integer)args[0]);
            }
            case 10: {
                return this.getDefaultKey();
            }
            case 16: {
                return this.getVisibleRowSpan();
            }
            case 17: {
                return this.getVisibleColSpan();
            }
            case 15: {
                return this.getRanges();
            }
            case 11: {
                return this.getModel();
            }
            case 6: {
                return this.getSourceSheet();
            }
            case 12: {
                return this.getRelativeRects();
            }
            case 28: {
                return this.getClipText((ClipItem)args[0]);
            }
        }
        return null;
    }

    public int getTypeCode() {
        return 0;
    }

    /**
     * Building the paste action is left to CellPasteHelper, with this block and the flag byte
     * passed along.
     */
    public Change createCellView(ClipItem clipItem, byte by) {
        return CellPasteHelper.createPasteAction(clipItem, this, by);
    }

    public CellRange[] getRanges() {
        return this.ranges;
    }

    /**
     * Returns the same array as getRanges, not a copy.
     */
    public CellRange[] getRegions() {
        return getRanges();
    }

    protected boolean isMultiSheet() {
        return this.multiSheet;
    }

    /**
     * Calling this builds the merged-range list if it has not been built yet.
     */
    public boolean hasSelectedRects() {
        this.getSelectedRects();
        if (this.selectedRects != null && this.selectedRects.size() > 0) {
            return true;
        }
        return false;
    }
}
