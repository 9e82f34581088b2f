/*
 * Shifts or splits a sheet's shared-formula regions when cells are filled into a range, and
 * records what it changed so the edit can be undone. The planForwardFill and planBackwardFill
 * methods set a mode and direction and call computeFill. For each start range, computeFill finds
 * every dirty region on the sheet or on the sheets that refer to it, and marks how that region
 * touches the fill. applyRanges then moves a region, splits it, rewrites its cells, or hands it to
 * FormulaRefUtil.adjustRegion, which calls back into the public members here. Regions and split
 * entries collected along the way are frozen into arrays and passed to a StyleUndoAction.
 */
package app.sheet.edit;

import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.ref.RangeRef;
import app.doors.obj.FillCellBinding;
import emo.doors.value.CellValue;
import app.formula.CellFormatState;
import app.formula.FormulaRefUtil;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.CloneableRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.PivotContainer;
import emo.ss1.cell.ValueHolder;
import emo.sheet.layout.ValueUtils;

import java.util.ArrayList;
import java.util.Vector;

public final class FillPlanner {
    /**
     * Direction of the current plan, stored by computeFill and read later by fillSingleRange and
     * tryExtendRange, which shift by +delta when true and by -delta when false.
     */
    private boolean forward;
    /**
     * Indexes of the sheet models given to the constructor; containsStyle and isStyleRangeSet
     * match references against this set.
     */
    private int[]                           styleIds;
    private Workbook                        sheet;
    /**
     * Start ranges to fill, one CellRange per entry; when there is more than one, a fully hit
     * region is rewritten cell by cell instead of being moved.
     */
    private Vector                          cells;
    /**
     * Regions hit by the start range being processed, rebuilt on each pass of the computeFill
     * loop.
     */
    private RangeDirtyRegion[]                       regions;
    /**
     * One of the MODE_ constants once computeFill has run; -1 before that, and tryExtendRange then
     * falls through its switch and returns true.
     */
    private int                             mode = -1;

    /**
     * Work lists for one plan: regions saved or added during it, and UndoEntry records for split
     * regions; computeFill replaces both at its start.
     */
    private Vector              pendingRanges, pendingSpans;
    /**
     * Array snapshots of the two work lists made by updateActiveRanges; the StyleUndoAction is
     * built from them.
     */
    private RangeDirtyRegion[]           activeRanges;
    private UndoEntry[]         activeSpans;
    
    // 0 and 2 shift rows, 1 and 3 shift columns
    private static final int MODE_LEFT = 0,
            MODE_TOP = 1,
            MODE_RIGHT = 2,
            MODE_BOTTOM = 3;

   /**
    * The start ranges are copied into this planner's own list, so later changes to the caller's
    * vector do not change the plan. sheetModels must not be empty, since computeFill reads styleIds[0].
    */
   public FillPlanner(Workbook sheet, SheetModel[] sheetModels, Vector startCells) {
        this.sheet = sheet;
        cells = new Vector();
        cells.addAll(startCells);

        // One slot per sheet model, in the caller's order.
        styleIds = new int[sheetModels.length];
        for (int i = 0; i < sheetModels.length; ++i) {
            styleIds[i] = sheetModels[i].getIndex();
        }
    }
	
    /**
     * Returns a change list with a single StyleUndoAction; rows true plans MODE_RIGHT, otherwise
     * MODE_BOTTOM.
     */
    public Change planForwardFill(boolean forward, boolean rows) {
        ChangeList changes = new ChangeList();
        if (rows) {
            computeFill(forward, MODE_RIGHT);
        } else {
            computeFill(forward, MODE_BOTTOM);
        }
        // activeRanges and activeSpans were just refreshed by computeFill, so the undo action
        // holds this plan's arrays; a later plan builds new arrays and leaves these unchanged.
        changes.addEdit(new StyleUndoAction(this, activeRanges, activeSpans));
        changes.end();
        
        return changes;
    }
    
    /**
     * Same flow as planForwardFill, with MODE_LEFT for rows and MODE_TOP otherwise.
     */
    public Change planBackwardFill(boolean forward, boolean rows) {
        ChangeList changes = new ChangeList();
        if (rows) {
            computeFill(forward, MODE_LEFT);
        } else {
            computeFill(forward, MODE_TOP);
        }
        changes.addEdit(new StyleUndoAction(this, activeRanges, activeSpans));
        changes.end();
        
        return changes;
    }
    
    /**
     * Each pass marks the affected regions of one start range and applies them at once, so a
     * region moved by an earlier start range is tested again at its new place.
     */
    private void computeFill(boolean forward, int mode) {
        this.forward = forward;
        this.mode = mode;

        pendingRanges = new Vector();
        pendingSpans = new Vector();

        Vector copy = new Vector();
        // Its own sheet is added when the lookup does not return it, so its own regions are always
        // examined.
        Vector sheets = ReferenceUtil.collectSheetsReferencing(sheet, styleIds);
        if (!sheets.contains(sheet)) {
            sheets.add(sheet);
        }

        // kind 10 uses the typed views and filters them by style
        boolean typed =  ValueUtil.getKind((styleIds[0])) == 10 ;
        
        // The loop runs from 0 to count; with no start ranges, nothing is applied and the active
        // arrays come out empty.
        int count = cells.size();
        int i = 0;
        for (; i < count; i++) {
            CellRange fr = (CellRange) cells.get(i);

            // state of each region: 0 = own range hit, 1 = referenced ranges hit, 2 = both
            copy.clear();
            int sheetCount = sheets.size();
            for (int n = 0; n < sheetCount; n++) {
                Workbook s = (Workbook) sheets.get(n);
                // Views are walked from last to first. In typed mode, only views whose index is in
                // styleIds are kept.
                Vector vec = typed ? s.getTypedViews() : s.getViews();
                int m = vec.size() - 1;
                for (; m >= 0; m--) {
                    SheetModel sheetModel = (SheetModel) vec.get(m);
                    if (typed && ! containsStyle(sheetModel.getIndex())) {
                        continue;
                    }
                    RangeDirtyRegion[] dst = sheetModel.getDirtyRegions();
                    if (dst == null) {
                        continue;
                    }
                    for (RangeDirtyRegion rng : dst) {
                    	if(rng == null)
                    		continue;
 
                        // pre tests the region's own range and post tests the ranges it refers to;
                        // a region where both are false keeps its old state and is not collected.
                        boolean pre = isInFillRange(s, rng.getRange(), fr);
                        boolean post = anyRangeInFill(s, rng, fr);
                        
                        int result = -1;
                        if (pre && !post) {
                            result = 0;
                        } else if (!pre && post) {
                            result = 1;
                        } else if (pre && post) {
                            result = 2;
                        }
                        if (result != -1) {
                        	// The state is written onto the shared region object itself;
                        	// applyRanges reads it back from there.
                        	rng.setState(result);
                            copy.add(rng);   
                        }
                    }
                }
            }

            regions = (RangeDirtyRegion[]) copy.toArray(new RangeDirtyRegion[0]);

            // widen the fill range to whole rows or whole columns
            CellRange columns = (CellRange) fr.clone();
            if (this.mode == MODE_LEFT) {
                columns.setStartColumn(0);
                columns.setEndColumn(16383);
            } else if (this.mode == MODE_TOP) {
                columns.setStartRow(0);
                columns.setEndRow(1048575);
            }

            applyRanges(regions, columns);
        }
        
        updateActiveRanges();
    }
    
    /**
     * Must run after every start range is applied, because applyRanges and the adjustRegion
     * callbacks keep adding to and removing from the pending vectors until then.
     */
    private void updateActiveRanges() {
        Vector vec = pendingRanges;
        activeRanges = (RangeDirtyRegion[]) vec.toArray(new RangeDirtyRegion[vec.size()]);
        vec = pendingSpans;
        activeSpans = (UndoEntry[]) vec.toArray(new UndoEntry[vec.size()]);        
    }
    
    /**
     * True when the reference lies on the planner's own sheet, all of its style indexes are in the
     * set, and it reaches the fill in the way the mode needs. An empty sheet name means the
     * scanned sheet s. A name with no matching document leaves bmp null, which never equals sheet.
     */
    private boolean isInFillRange(Workbook s, RangeRef tr, CellRange fr) {
        Workbook bmp = null;
        
        String name = tr.sheetName;
        if(name == null || name.length() == 0) {
        	bmp = s;
        } else {
	        DocumentModel doc = s.getOwner().getBook().getDocuments().find(name);
	        if (doc != null)
	            bmp = doc.getWorkbook();
		}

        if(sheet != bmp)
        	return false;
        
        
        if (! isStyleRangeSet(tr.firstStyle, tr.lastStyle))
            return false;

        // MODE_LEFT only needs the reference to end at or below the fill's first row, and MODE_TOP
        // at or right of its first column. MODE_RIGHT also needs the column spans to overlap, and
        // MODE_BOTTOM the row spans. For example, with a MODE_RIGHT fill at columns 2..4 from row
        // 10, a reference at columns 4..8, rows 1..12 matches.
        switch (mode) {
            case MODE_LEFT:
                if (tr.lastRow >= fr.getStartRow())
                    return true;
                break;
            case MODE_TOP:
                if (tr.lastColumn >= fr.getStartColumn())
                    return true;
                break;
            case MODE_RIGHT:
                if (tr.lastColumn >= fr.getStartColumn() && tr.firstColumn <= fr.getEndColumn() && tr.lastRow >= fr.getStartRow())
                    return true;
                break;
            case MODE_BOTTOM:
                if (tr.lastRow >= fr.getStartRow() && tr.firstRow <= fr.getEndRow() && tr.lastColumn >= fr.getStartColumn())
                    return true;
                break;
        }
        
        return false;
    }
    
    /**
     * Scans the region's referenced ranges from last to first and stops at the first hit; an empty
     * vector gives false.
     */
    private boolean anyRangeInFill(Workbook s, RangeDirtyRegion dr, CellRange fr) {
        Vector vec = dr.getRanges();
        int i = vec.size() - 1;
        for (; i >= 0; i--) {
            if (isInFillRange(s, (RangeRef) vec.get(i), fr))
                return true;
        }
        return false;
    }
    
    public void addPendingRange(RangeDirtyRegion rng) {
        pendingRanges.add(rng);
    }

    /** The members FormulaRefUtil.adjustRegion calls: the sheet test, the move and the list. */
    public boolean isSheetAffected(int index) {
        return containsStyle(index);
    }

    /**
     * Copies only the row and column bounds into a fresh RangeRef, so the sheet name and style
     * fields stay at their defaults, and then applies the mode's shift rule through
     * tryExtendRange.
     */
    public boolean adjustRef(app.ref.RangeRefEntry entry, CellValue token, CellRange range) {
        RangeRef tr = new RangeRef();
        tr.firstRow = entry.row1;
        tr.lastRow = entry.row2;
        tr.firstColumn = entry.col1;
        tr.lastColumn = entry.col2;
        return tryExtendRange(tr, token, range);
    }

    public void removeRegion(RangeDirtyRegion region) {
        // Lets adjustRegion drop a region from the pending list; Vector.remove removes only the
        // first equal entry.
        pendingRanges.remove(region);
    }

    public void addRegion(RangeDirtyRegion region) {
        addPendingRange(region);
    }
    
    
    /**
     * Dispatches on the state set in computeFill. State 0 with a single start range moves or
     * splits the region; with several start ranges it is rewritten cell by cell, as is state 2.
     * State 1 goes to adjustRegion with this planner as its callback.
     */
    private void applyRanges(RangeDirtyRegion[] ranges, CellRange resultRange) {
        int i = 0;
        int j = ranges.length;
        for (; i < j; i++) {
            FillCellBinding rng = (FillCellBinding) ranges[i];
            
            switch (rng.getState()) {
                case 0:
                    if (cells.size() == 1)
                        fillSingleRange(rng, resultRange);
                    else
                        prepareRange(rng);
                    break;
                case 1:
                    RangeDirtyRegion tmp = FormulaRefUtil.adjustRegion(rng, resultRange, this);
                    if (tmp != null) {
                        // Runs only when adjustRegion returns a region: the tracker gets false for
                        // the returned region and true for the original, each at its own first row
                        // and column.
                        RangeTracker.update((PivotContainer) tmp.getView(),
                                tmp.getFirstRow(), tmp.getFirstColumn(), tmp, false);
                        RangeTracker.update((PivotContainer) rng.getView(),
                                rng.getFirstRow(), rng.getFirstColumn(), rng, true);
                    }
                    break;
                case 2:
                    prepareRange(rng);
                    break;
            }
        }
    }
    
    /**
     * Copies the shared fields from one binding to another. With newFlags true, the destination
     * gets a shallow copy of the dependents list, so adding to or removing from one list leaves
     * the other alone; with false, both share one list.
     */
    static void copyState(FillCellBinding src, FillCellBinding dst, boolean newFlags) {
        dst.kind = src.kind;
        dst.scope = src.scope;
        dst.context = src.context;
        dst.owner = src.owner;
        if (newFlags) {
            dst.dependents = (ArrayList) src.dependents.clone();
        } else {
            dst.dependents = src.dependents;
        }
    }
    
    /**
     * Builds a new region over the given bounds, registers it under a new id, and moves every
     * type-1 formula cell whose data names the old id onto the new id's bytes. The cells examined
     * are offset by drow and dcol from the new bounds. flag decides whether those cells are also
     * adjusted through RecalcEngine.
     */
    private void addSplitRange(SheetModel sheetModel, RangeDirtyRegion rng,
            int firstRow, int firstCol, int lastRow, int lastCol,
            Formula val, int drow, int dcol, boolean flag) {
        FillCellBinding tmp = new FillCellBinding(sheetModel, firstRow, firstCol, firstRow, firstCol, lastRow, lastCol, val);
        copyState((FillCellBinding) rng, tmp, true);

        int oid = rng.getId();
        int nid = sheetModel.addRegion(tmp);
        tmp.setId(nid);
        // The new region's content val must be ready before this call, since it is stored in the
        // binding above.
        RangeTracker.update((PivotContainer) sheetModel, firstRow, firstCol, tmp, true);
        // entries that still point at the old region are moved to the new one
        byte[] buf = FormulaRefUtil.getCachedBytes(nid);
        // Example: with new rows 8..12 and drow -3, the cells examined are rows 5..9, the region's
        // place before the shift.
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstCol; c <= lastCol; c++) {
                Object cell = sheetModel.getCellValue(r + drow, c + dcol);
                if (! (cell instanceof Formula))
                    continue;
                Formula f = (Formula) cell;
                if (f.getType() != 1)
                    continue;
                int ref = FormulaRefUtil.readDataLength(f.getData());
                if (ref != oid)
                    continue;
                f.setData(buf);
                if (flag)
                    RecalcEngine.adjustFormulaCell(sheetModel, r, c, f);
            }
        }

        CellRange tmpRng = new CellRange(firstRow + drow, firstCol + dcol,
                lastRow + drow, lastCol + dcol);
        // The undo entry records the old and new ids and the range of the cells that were rewired.
        pendingSpans.add(new UndoEntry(this, sheetModel, oid, nid, tmpRng));
    }
 
    /**
     * Adjusts each type-1 formula cell in the given region's bounds whose data still names that
     * region's id; callers pass the pre-shift clone, so the cells at the old place are the ones
     * updated.
     */
    final void redrawSplitCells(SheetModel sheetModel, RangeDirtyRegion rng) {
        int firstRow = rng.getFirstRow(),
                firstCol = rng.getFirstColumn(),
                lastRow = rng.getLastRow(),
                lastCol = rng.getLastColumn();
        int refLen = rng.getId();
        
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstCol; c <= lastCol; c++) {
                Object cell = sheetModel.getCellValue(r, c);
                if (! (cell instanceof Formula))
                    continue;
                Formula f = (Formula) cell;
                if (f.getType() != 1)
                    continue;
                int ref = FormulaRefUtil.readDataLength(f.getData());
                if (ref != refLen)
                    continue;
                RecalcEngine.adjustFormulaCell(sheetModel, r, c, f);
            }
        }
    }
    
    /**
     * Handles one region against one widened range. When the region's reference fits inside the
     * fill's span and starts at or past its edge, the whole region moves by delta and the old copy
     * is kept for undo. Otherwise only the overlapping part is split off into a new region with
     * remapped content.
     */
    private void fillSingleRange(RangeDirtyRegion rng, CellRange resultRange) {
        RangeRef tr = rng.getRange();
        final CellRange usedRange = resultRange;
        int top = usedRange.getStartRow(), bottom = usedRange.getEndRow(), left = usedRange
                .getStartColumn(), right = usedRange.getEndColumn();
        
        final int rngRefRow = rng.getRefRow(), rngRefCol = rng.getRefColumn(),
                firstRow = rng.getFirstRow(), lastRow = rng.getLastRow(),
                firstCol = rng.getFirstColumn(), lastCol = rng.getLastColumn();
        
        SheetModel sheetModel = rng.getView();

        boolean hasV = FormulaRefUtil.hasReferenceTo(sheetModel, rng.getContent(), true),
                hasH = FormulaRefUtil.hasReferenceTo(sheetModel, rng.getContent(), false);

        // For row modes delta is the number of filled rows, for example rows 5..7 give 3; for
        // column modes it is the number of filled columns.
        int delta = -1;
        switch (mode) {
            case MODE_RIGHT:
            case MODE_LEFT:
                delta = bottom - top + 1;
                if (forward) {
                    if (tr.firstColumn >= left && tr.lastColumn <= right
                            && (top <= tr.firstRow)) {
                        // the whole region is shifted
                        if (hasV) {
                            // Tracker updates run only when the content refers in this direction.
                            // False is given at the old reference cell before the move and true at
                            // the new one after it.
                            RangeTracker.update((PivotContainer) sheetModel, rngRefRow, rngRefCol,
                                    rng, false);
                        }
                        
                        // The clone keeps the old bounds and is saved for undo before the original
                        // is moved in place.
                        RangeDirtyRegion rng2 = (RangeDirtyRegion) ((CloneableRange) rng)
                                .clone();
                        pendingRanges.add(rng2);
                        
                        rng.setRefRow(rngRefRow + delta);
                        rng.setFirstRow(firstRow + delta);
                        rng.setLastRow(lastRow + delta);
                        rng.updateBounds();
                        
                        // Stores the moved region back under its same id, so cells that name that
                        // id now resolve to the new bounds.
                        sheetModel.setRegion(rng.getId(), rng);
                        if (hasV) {
                            RangeTracker.update((PivotContainer) sheetModel, rngRefRow + delta,
                                    rngRefCol, rng, true);
                            redrawSplitCells(sheetModel, rng2);
                        }
                    } else {
                        // only part of the region is affected: split off a new one
                        int row = Math.max(tr.firstRow, top) + delta;
                        int col = Math.max(left, tr.firstColumn);
                        addSplitRange(sheetModel, rng, row, col, tr.lastRow + delta,
                                Math.min(right, tr.lastColumn), FormulaRefUtil
                                        .copyAndRemap(rng.getContent(), col - rngRefCol, row
                                                - rngRefRow - delta, sheetModel, row,
                                                col, true), -delta, 0, hasV);
                    }
                } else {
                    if (tr.firstColumn >= left && tr.lastColumn <= right
                            && (bottom <= tr.firstRow)) {
                        if (hasV) {
                            RangeTracker.update((PivotContainer) sheetModel, rngRefRow, rngRefCol,
                                    rng, false);
                        }
                        RangeDirtyRegion rng2 = (RangeDirtyRegion) ((CloneableRange) rng)
                                .clone();
                        pendingRanges.add(rng2);
                        rng.setRefRow(rngRefRow - delta);
                        rng.setFirstRow(firstRow - delta);
                        rng.setLastRow(lastRow - delta);
                        rng.updateBounds();
                        
                        sheetModel.setRegion(rng.getId(), rng);
                        if (hasV) {
                            RangeTracker.update((PivotContainer) sheetModel, rngRefRow - delta,
                                    rngRefCol, rng, true);
                            redrawSplitCells(sheetModel, rng2);
                        }
                    } else {
                        // Backward split: the new region starts at the fill's top row and keeps
                        // the distance from bottom to the reference's last row; cells are read
                        // delta rows below, for example top 5, bottom 7, last row 10 gives rows
                        // 5..8 read from rows 8..11.
                        int row = top;
                        int col = Math.max(left, tr.firstColumn);
                        addSplitRange(sheetModel, rng, row, col, tr.lastRow - bottom + row,
                                Math.min(right, tr.lastColumn), FormulaRefUtil
                                        .copyAndRemap(rng.getContent(), col - rngRefCol, bottom - rngRefRow + 1, sheetModel,
                                                row, col, true), delta, 0, hasV);
                    }
                }
                break;
            case MODE_BOTTOM:
            case MODE_TOP:
                delta = right - left + 1;
                if (forward) {
                    // Column modes move the region sideways when the fill starts at or left of its
                    // first column and its rows lie within top..bottom.
                    if (left <= tr.firstColumn && top <= tr.firstRow && bottom >= tr.lastRow) {
                        if (hasH) {
                            RangeTracker.update((PivotContainer) sheetModel, rngRefRow, rngRefCol,
                                    rng, false);
                        }
                        RangeDirtyRegion rng2 = (RangeDirtyRegion) ((CloneableRange) rng)
                                .clone();
                        pendingRanges.add(rng2);
                        rng.setRefColumn(rngRefCol + delta);
                        rng.setFirstColumn(firstCol + delta);
                        rng.setLastColumn(lastCol + delta);
                        rng.updateBounds();
                        sheetModel.setRegion(rng.getId(), rng);
                        if (hasH) {
                            RangeTracker.update((PivotContainer) sheetModel, rngRefRow, rngRefCol
                                    + delta, rng, true);
                            redrawSplitCells(sheetModel, rng2);
                        }
                    } else {
                        int row = Math.max(top, tr.firstRow);
                        // The split region's columns are shifted right by delta, and dcol -delta
                        // reads the cells from their old columns.
                        int col = Math.max(tr.firstColumn, left) + delta;
                        addSplitRange(sheetModel, rng, row, col, Math.min(bottom, tr.lastRow),
                                tr.lastColumn + delta, FormulaRefUtil.copyAndRemap(rng
                                        .getContent(), col - rngRefCol - delta, row - rngRefRow,
                                        sheetModel, row, col, true), 0, -delta, hasH);
                    }
                } else {
                    if (right <= tr.firstColumn && top <= tr.firstRow && bottom >= tr.lastRow) {
                        if (hasH) {
                            RangeTracker.update((PivotContainer) sheetModel, rngRefRow, rngRefCol,
                                    rng, false);
                        }
                        RangeDirtyRegion rng2 = (RangeDirtyRegion) ((CloneableRange) rng)
                                .clone();
                        pendingRanges.add(rng2);
                        rng.setRefColumn(rngRefCol - delta);
                        rng.setFirstColumn(firstCol - delta);
                        rng.setLastColumn(lastCol - delta);
                        rng.updateBounds();
                        sheetModel.setRegion(rng.getId(), rng);
                        if (hasH) {
                            RangeTracker.update((PivotContainer) sheetModel, rngRefRow, rngRefCol
                                    - delta, rng, true);
                            redrawSplitCells(sheetModel, rng2);
                        }
                    } else {
                        int row = Math.max(top, tr.firstRow);
                        // Backward column split: anchored at the fill's left column, with cells
                        // read delta columns to the right.
                        int col = left;
                        addSplitRange(sheetModel, rng, row, col, Math.min(bottom, tr.lastRow),
                                tr.lastColumn - right + col, FormulaRefUtil.copyAndRemap(rng
                                        .getContent(), right - rngRefCol + 1, row - rngRefRow, sheetModel, row,
                                        col, true), 0, delta, hasH);
                    }
                }
        }
    }
    
    // moves the current formula position by the fill size; true when the reference cannot follow
    public boolean tryExtendRange(RangeRef tr, CellValue root, CellRange fr) {
        // Returns false when the reference lies clear of the fill or its stored values were
        // shifted, and true when they cannot be shifted: past the last row 1048575 or last column
        // 16383, or when the fill cuts into the reference.
        int dr = fr.getRowCount(), dc = fr.getColumnCount();
        switch (mode) {
            case MODE_LEFT:
                int dy = tr.firstRow;
                if (tr.lastRow < fr.getStartRow()) {
                    return false;
                }
                // Forward: the getAlignment value is raised by the row count; if the
                // getBorderStyle value is not -1 it is raised too. Example: fill rows 3..4 gives
                // dr 2, so a value of 5 becomes 7. A result above 1048575 returns true before the
                // value is stored.
                if (forward && fr.getStartRow() <= dy) {
                    int t = CellFormatState.getAlignment() + dr;
                    if (t > 1048575) {
                        return true;
                    }
                    CellFormatState.setIndent(t, root);

                    t = CellFormatState.getBorderStyle();
                    if (t != -1) {
                        t += dr;
                        if (t > 1048575) {
                            return true;
                        }
                        CellFormatState.setRotation(t, root);
                    }
                    return false;
                } else if (!forward && fr.getEndRow() < dy) {
                    CellFormatState.setIndent(CellFormatState.getAlignment() - dr, root);
                    int t = CellFormatState.getBorderStyle();
                    if (t != -1)
                        CellFormatState.setRotation(t - dr, root);
                    return false;
                }
                return true; 
            case MODE_TOP:
                // Same rule on columns, using getIndentLevel and getFontSize with the limit 16383.
                int dx = tr.firstColumn;
                if (tr.lastColumn < fr.getStartColumn()) {
                    return false; // no inteference
                }
                if (forward && fr.getStartColumn() <= dx) {
                    int t = CellFormatState.getIndentLevel() + dc;
                    if (t > 16383)
                        return true; 
                    CellFormatState.setBorderWidth(t, root);
                    t = CellFormatState.getFontSize();
                    if (t != -1) {
                        t += dc;
                        if (t > 16383)
                            return true; 
                        CellFormatState.setBorderColor(t, root);
                    }
                    return false;
                } else if (!forward && fr.getEndColumn() < dx) {
                    CellFormatState.setBorderWidth(CellFormatState.getIndentLevel() - dc, root);
                    int t = CellFormatState.getFontSize();
                    if (t != -1)
                        CellFormatState.setBorderColor(t - dc, root);
                    return false;
                }
                return true;
            case MODE_RIGHT:
                dy = tr.firstRow;
                dx = tr.firstColumn;
                int y = tr.lastRow, z = tr.lastColumn;
                // The reference matters only if it ends at or below the fill's first row and
                // shares columns with it; the shift then needs its columns to lie inside the
                // fill's columns.
                if (y >= fr.getStartRow() && fr.getEndColumn() >= dx
                        && fr.getStartColumn() <= z) {
                    if (forward && fr.getStartColumn() <= dx
                            && fr.getEndColumn() >= z
                            && fr.getStartRow() <= dy) {
                        int t = CellFormatState.getAlignment() + dr;
                        if (t > 1048575)
                            return true; 
                        CellFormatState.setIndent(t, root);
                        t = CellFormatState.getBorderStyle();
                        if (t != -1) {
                            t += dr;
                            if (t > 1048575)
                                return true; 
                            CellFormatState.setRotation(t, root);
                        }
                        return false;
                    } else if (!forward && fr.getStartColumn() <= dx
                            && fr.getEndColumn() >= z
                            && fr.getEndRow() < dy) {
                        CellFormatState.setIndent(CellFormatState.getAlignment() - dr, root);
                        int t = CellFormatState.getBorderStyle();
                        if (t != -1)
                            CellFormatState.setRotation(t - dr, root);
                        return false;
                    } else
                        return true; 
                }
                return false; // no inteference
            case MODE_BOTTOM:
                dy = tr.firstRow;
                dx = tr.firstColumn;
                y = tr.lastRow;
                // Same as MODE_RIGHT with rows and columns swapped.
                if (tr.lastColumn >= fr.getStartColumn() && fr.getEndRow() >= dy
                        && fr.getStartRow() <= y) {
                    if (forward && fr.getStartRow() <= dy
                            && fr.getEndRow() >= y
                            && fr.getStartColumn() <= dx) {
                        int t = CellFormatState.getIndentLevel() + dc;
                        if (t > 16383)
                            return true; 
                        CellFormatState.setBorderWidth(t, root);
                        t = CellFormatState.getFontSize();
                        if (t != -1) {
                            t += dc;
                            if (t > 16383)
                                return true; 
                            CellFormatState.setBorderColor(t, root);
                        }
                        return false;
                    } else if (!forward && fr.getStartRow() <= dy
                            && fr.getEndRow() >= y
                            && fr.getEndColumn() < dx) {
                        CellFormatState.setBorderWidth(CellFormatState.getIndentLevel() - dc, root);
                        int t = CellFormatState.getFontSize();
                        if (t != -1)
                            CellFormatState.setBorderColor(t - dc, root);
                        return false;
                    } else
                        return true; 
                }
                return false; // no inteference
        }
        // Reached only when mode is none of the four, as before any plan has run.
        return true; 
    }
    
    private void prepareRange(RangeDirtyRegion rng) {
        copyCellsInRange(rng);
    }
    
    // replaces every entry of the region by its own remapped formula
    public void copyCellsInRange(RangeDirtyRegion rng) {
        int oid = rng.getId();
        RangeRef addr = rng.getRange();
        int i, j, x, y;
        final int ry = rng.getRefRow(), rx = rng.getRefColumn();
        SheetModel sheetModel = rng.getView();

        RangeTracker.update((PivotContainer) sheetModel, rng.getFirstRow(), rng.getFirstColumn(), rng,
                false); 

        for (i = addr.firstRow; i <= addr.lastRow; i++) {
            for (j = addr.firstColumn; j <= addr.lastColumn; j++) {
                Object cell = sheetModel.getCellValue(i, j);
                if (! (cell instanceof Formula))
                    continue;
                Formula f = (Formula) cell;
                if (f.getType() != 1)
                    continue;
                // Only formula cells whose data names this region's id are replaced; other
                // formulas in the area are left alone.
                int ref = FormulaRefUtil.readDataLength(f.getData());
                if (ref != oid)
                    continue;

                // Offsets from the region's reference cell; for example, a reference cell at row
                // 2, column 3 and a cell at row 5, column 4 give y 3 and x 1.
                x = j - rx;
                y = i - ry;

                Formula copy = FormulaRefUtil.copyAndRemap(rng.getContent(), x, y,
                        sheetModel, i, j, true);
                
                if (f.hasFlag(16384)) {
                    // queued for calc next
                    copy.setFlag(true, 16384);
                    RecalcEngine.queueDirtyCell(sheetModel, (ValueHolder) copy);
                }
                // keep the previous result on the copy
                ValueUtils.copyAndStoreValue(copy, f.getValue());
                
                // The call passes 0 as its last argument.
                sheetModel.setCell(i, j, copy, 0);
                RangeTracker.update((PivotContainer) sheetModel, i, j, copy, true);
            }
        }
    }

    /**
     * Linear scan of styleIds; duplicates in the set make no difference.
     */
    public boolean containsStyle(int sty) {
        for (int i = styleIds.length - 1; i >= 0; i--)
            if (styleIds[i] == sty)
                return true;
        return false;
    }
    
    /**
     * An idEnd of -1 means a single index. Reversed bounds are swapped, so (5, 2) checks 2..5.
     * Every index in the span must be in the set.
     */
    private boolean isStyleRangeSet(int idStart, int idEnd) {
        int tmp;
        if (idEnd == -1)
            idEnd = idStart;
        if (idEnd < idStart) {
            tmp = idStart;
            idStart = idEnd;
            idEnd = tmp;
        }
        for (int i = idStart; i <= idEnd; i++) {
            if (! containsStyle(i))
                return false;
        }
        return true;
    }

}
