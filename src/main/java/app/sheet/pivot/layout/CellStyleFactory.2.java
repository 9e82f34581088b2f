package app.sheet.pivot.layout;

import app.style.CellStyle;
import app.style.IndexList;
import app.model.sheet.FieldModel;
import app.model.sheet.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.DoorManager;
import app.overlay.PrintRangeManager;
import app.pivot.field.CellSet;
import app.pivot.field.ChartDataSet;
import app.pivot.field.ItemList;
import app.pivot.field.PivotField;
import app.sheet.recalc.RecalcEngine;
import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import emo.doors.Disposable;
import emo.doors.undo.ChangeList;
import emo.ss.dialog.pivot.PivotResultDialog;
import emo.sheet.PivotContainer;
import emo.sheet.layout.DoorLayoutUtil;
import app.sheet.data.source.DropdownPanel;
import emo.system.MessageBox;
import java.util.Vector;

/**
 * Lays out a pivot table on a sheet and writes its cells back to the sheet.
 */
public class CellStyleFactory implements Disposable, PivotItem {
    private int[] range = new int[2];
    private int[][] offsets;
    private CellSet model;
    private ChartDataSet formulaRecord;
    private AxisArea columnItems;
    private AxisArea colArea;
    private emo.doors.CellRange dimensions;
    private emo.doors.CellRange bodyBounds;
    private emo.doors.CellRange extent;
    private emo.doors.CellRange origin;
    private emo.doors.CellRange cellBounds;
    private FilterPanel listener;
    private SheetModel sheet;
    private int[][] cellFlags;
    private int activeIndex;
    private int bestIndex = -1;
    private int cellIndex;
    private int areaIndex;
    private RefreshThread blinker;
    private static int defaultLineStyle = 1;
    boolean disposed = false;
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
        if (!DoorManager.isBlocked(sheet.getOwner().getMainControl(), sheetName, sh.getSheetIndex(), minx, miny, maxx, maxy)) {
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
            int i2 = i;
            i--;
            if (i2 <= 0) {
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
            if (!DoorManager.isBlocked(sheet.getOwner().getMainControl(), sheetName, sh.getSheetIndex(), x, y, x, y + 1)) {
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
                if (SheetHitUtil.overlapsAnyPart(obj, minx, miny, maxx, maxy)) {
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
                        if (SheetHitUtil.overlapsAnyPart(obj, offsets2[j][1] + minx, offsets2[j][2] + miny, offsets2[j][1] + minx, offsets2[j][2] + miny + 1)) {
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
        Vector arr1 = model.getPageFields();
        Vector arr2 = model.getRowFields();
        Vector arr3 = model.getColumnFields();
        Vector arr4 = model.getDataFields();
        ChartDataSet rec = model.getDataSource();
        int[][] colIndex = rec.getIndexTable();
        int[][] ptr = filterOutColumns(model, arr1, colIndex);
        ptr = filterOutFlaggedColumns(model, arr2, ptr, false);
        ptr = filterOutFlaggedColumns(model, arr3, ptr, false);
        AxisArea ptifs = new AxisArea(sh.getOwner().getMainControl(), true, arr2, arr4, ptr, rec, model);
        AxisArea ptofs = new AxisArea(sh.getOwner().getMainControl(), false, arr3, arr4, ptr, rec, model);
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
        if (arr2.size() <= 0 && arr4.size() <= 0) {
            newDim.setStartColumn(0);
            newDim.setEndColumn(0);
            newDim.setStartRow(arr3.size() > 0 ? arr3.size() + 1 : 1);
            newDim.setEndRow(13);
        } else {
            int colCount = arr3.size();
            if (arr2.size() <= 0) {
                colCount++;
            }
            if (!model.dataOnColumns && arr3.size() == 0 && arr4.size() <= 1) {
                colCount = Math.max(1, colCount);
            } else if (model.dataOnColumns && arr3.size() == 1 && (arr3.get(0) instanceof ItemList)) {
                // A single item list as the only column field on a data-on-columns table takes no
                // header row of its own, unless there are no row fields.
                colCount = arr2.size() == 0 ? 1 : 0;
            }
            newDim.setStartRow(colCount);
            if (arr2.size() > 0) {
                colCount += ptifs.getDepth();
                if (arr2.size() != 1 || (arr2.get(0) instanceof PivotField)) {
                    if (model.showTotalRow()) {
                        if (ptifs.hasDataFields()) {
                            colCount += arr4.size();
                        } else {
                            colCount++;
                        }
                    }
                }
            } else if (ptifs.hasDataFields()) {
                colCount += arr4.size();
            }
            newDim.setEndRow(colCount);
            newDim.setStartColumn(0);
            newDim.setEndColumn(arr2.size() > 0 ? arr2.size() - 1 : 0);
        }
        // With no column fields and no data fields, the header area is a fixed six-column
        // placeholder. It starts just right of the row-label columns.
        if (arr3.size() <= 0 && arr4.size() <= 0) {
            newBounds.setStartRow(0);
            newBounds.setEndRow(0);
            newBounds.setStartColumn(arr2.size() > 0 ? arr2.size() : 1);
            newBounds.setEndColumn((arr2.size() > 0 ? arr2.size() : 1) + 5);
        } else {
            newBounds.setStartRow(0);
            int rowCount = arr3.size();
            if (!model.dataOnColumns && arr3.size() == 0 && arr4.size() <= 1) {
                rowCount = Math.max(arr2.size() > 0 ? 1 : 0, rowCount);
            } else if (model.dataOnColumns && rowCount == 1 && (arr3.get(0) instanceof ItemList)) {
                rowCount = 0;
            }
            newBounds.setEndRow(rowCount);
            newBounds.setStartColumn(arr2.size() > 0 ? arr2.size() : 1);
            if (arr3.size() > 0) {
                rowCount = ptofs.getDepth();
                if ((model.showTotalColumn() || arr3.size() <= 1) && model.showTotalColumn()) {
                    if (ptofs.hasDataFields()) {
                        if (arr3.size() > 1 || rowCount == 0) {
                            rowCount += arr4.size();
                        }
                    } else {
                        rowCount++;
                    }
                } else if (arr3.size() == 1 && ptofs.hasDataFields() && model.dataOnColumns) {
                    rowCount += arr4.size();
                }
                // The header is never narrower than the number of column fields.
                if (rowCount < arr3.size()) {
                    rowCount = arr3.size();
                }
            } else if (ptofs.hasDataFields()) {
                rowCount = arr4.size();
            } else {
                rowCount = 0;
            }
            // rowCount is a width here. Subtracting one turns it into an inclusive end offset.
            if (rowCount > 0) {
                rowCount--;
            }
            newBounds.setEndColumn((arr2.size() > 0 ? arr2.size() : 1) + rowCount);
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
        int fieldCount = arr1.size();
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
        int[][] offsets2 = buildIndexTable(arr1, model, origin);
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
        this.formulaRecord = model.getDataSource();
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
                this.formulaRecord = this.formulaRecord.copyFor(vs.getWorkbook());
                model.setDataSource(this.formulaRecord);
                this.areaIndex = 0;
            } else if (sh != vs) {
                releaseHandle(vs);
                this.areaIndex = 0;
            }
            ((PivotContainer) sh).addPivotItem(this);
            PivotResultDialog dialog = PivotDialogRegistry.getRowLabels((SheetView) w.getApplication().getMainControl().getView());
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
            if (sh == w.getActiveSheet() && !SheetHitUtil.isPointInObject(this, sh.getActiveRow(), sh.getActiveColumn())) {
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
            sh.getOwner().getMainControl().flags.setFlag(43, -9);
            SheetView view = (SheetView) sh.getOwner().getMainControl().getView();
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
            FieldModel cell = (FieldModel) ts2.get(i);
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
        ItemList aliases = this.model.getDataFieldNames();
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
                        ItemList names = this.model.getDataFieldNames();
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
                ItemList names = this.model.getDataFieldNames();
                CellStyle style = new CellStyle(sh);
                style.alignmentSet = true;
                style.alignment = 3;
                int c = 1024;
                for (int i2 = 0; i2 < fieldCount && (rowFlag + i2) <= 16383; i2++) {
                    sh.setCellValue(colFlag, rowFlag + i2, names.getName(i2));
                    sh.setCellStyle(colFlag, rowFlag + i2, style, c);
                }
            }
        }
        int colFlag2 = 0;
        if (vertical) {
            colFlag2 = this.dimensions.getRow() + this.origin.getRow() + this.columnItems.getDepth();
            if (this.columnItems.hasDataFields()) {
                ItemList names = this.model.getDataFieldNames();
                int rowFlag3 = this.dimensions.getColumn() + this.origin.getColumn();
                for (int i3 = 0; i3 < fieldCount; i3++) {
                    putCellValue(sh, colFlag2 + i3 + 1, rowFlag3, names.getName(i3).concat("汇总"));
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
}
