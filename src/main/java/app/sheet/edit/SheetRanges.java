/*
 * Keeps each sheet's data-table records as workbook extras and turns them into maps keyed by
 * row|col|sheet index|document name. Edit methods read a sheet's map with getCellMap, change a
 * copy, write it back through applyCellsToSheet, and return a change holding the before and after
 * maps. The fill methods put formula objects carrying a TABLE(...) reference text into a table's
 * body and store the records. When calculation is on, they then run applyCellData on each record,
 * which puts each header value into the input cell(s), recomputes, and copies the result into the
 * body. The static flags calcEnabled and rangeFlag, one key buffer and two caches (changed cells,
 * areas) are shared by every caller.
 */
package app.sheet.edit;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.tree.node.NodeRef;
import app.persist.CellStore;
import app.formula.FormulaRefUtil;
import app.formula.FormulaWriter;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.sheet.formula.CellStyleEntry;
import app.sheet.calc.table.DoorCellInfo;
import emo.doors.value.CellValue;
import app.clip.paste.RangeFill;
import app.hyperlink.LinkUtil;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.ValueUtil;
import app.util.locale.ListSeparator;
import emo.doors.CellAttribute;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.value.ErrorValues;
import emo.sheet.PivotContainer;
import emo.sheet.layout.ValueUtils;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Every member is static, so the flags, the key buffer and the caches are shared across all
 * workbooks and documents in the process.
 */
public class SheetRanges {
    /**
     * Starts true only when EmbedSSUtil.getState() returns 0. While false, the fills only mark the
     * sheet changed, and recalcIfEnabled and recalcIfActive do nothing.
     */
    static boolean calcEnabled = EmbedSSUtil.getState() == 0;
    /**
     * Chooses the text formatTableRef writes: true gives R<row>C<col> references, false gives a
     * column name plus a row number. The fills and applyCellMap reset it from
     * EmbedSSUtil.isSupported(), and setRangeFlag sets it directly.
     */
    private static boolean rangeFlag;
    private static final String refError = "*REF!";
    /**
     * Scratch buffer that every makeCellKey call clears and refills; callers get the String built
     * from it, never the buffer itself.
     */
    private static StringBuffer keyBuffer = new StringBuffer(50);
    /**
     * Staging map that refreshCells fills, applies and clears within one call, so it is empty
     * between calls.
     */
    private static HashMap pendingCells = new HashMap();
    /** The cells each workbook's last calculation changed, for the views and event handlers. */
    private static HashMap changedCellsByBook = new HashMap();

    /**
     * Stores a copy of the list, so later edits to the caller's list do not reach it; a second
     * call for the same book replaces the earlier list.
     */
    public static void notifyChangedCells(Workbook book, ArrayList cells) {
        changedCellsByBook.put(book, new ArrayList(cells));
    }

    public static ArrayList getChangedCells(Workbook book) {
        // Returns the stored list itself, so changes to it are kept; a book with no entry gets a
        // fresh, unstored empty list.
        ArrayList cells = (ArrayList) changedCellsByBook.get(book);
        return cells == null ? new ArrayList() : cells;
    }

    /** A calculation of the book ended: its document has new values to show and save. */
    public static void notifyRecalculated(Workbook book) {
        if (book != null && book.getDocument() != null) {
            book.getDocument().fireDocumentChanged();
        }
    }

    public static void setCalcEnabled(Workbook bk, boolean enabled) {
        // Only an off-to-on change recomputes, and by then calcEnabled is already true, so
        // recalcIfEnabled goes ahead; the switch is global, not per book.
        boolean wasEnabled = calcEnabled;
        calcEnabled = enabled;
        if (enabled && !wasEnabled) {
            recalcIfEnabled(bk);
        }
    }

    public static void setRangeFlag(AppContext appState, boolean flag) {
        // Runs only when the flag actually changes. It then rewrites the TABLE text in the body
        // formulas of every record of every document (mode -1), so existing formulas follow the
        // new reference form.
        if (flag ^ rangeFlag) {
            rangeFlag = flag;
            applyCellMapToSheet(appState, collectCells(appState, -1));
        }
    }

    public static CellStyleEntry[] copyCells(AppContext appState, String docName, int sheetIndex) {
        // Returns null, not an empty array, when the sheet has no records; getRangeArray returns
        // an empty array instead. Entry order follows HashMap iteration and is unspecified.
        HashMap cellData = getCellMap(appState, docName, sheetIndex);
        if (cellData.size() == 0) {
            return null;
        }
        ArrayList entries = new ArrayList(3);
        Iterator it = cellData.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            DoorCellInfo info = (DoorCellInfo) entry.getValue();
            entries.add(new CellStyleEntry(1, info.getStartRow(), info.getStartCol(), info.getEndRow(), info.getEndCol()));
        }
        return (CellStyleEntry[]) entries.toArray(new CellStyleEntry[entries.size()]);
    }

    public static CellRange[] getRangeArray(AppContext appState, String docName, int sheetIndex) {
        ArrayList ranges = new ArrayList(3);
        // Same spans as copyCells, as CellRange objects; an unknown document or sheet yields an
        // empty array.
        HashMap cellData = getCellMap(appState, docName, sheetIndex);
        if (cellData.size() > 0) {
            Iterator it = cellData.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                DoorCellInfo info = (DoorCellInfo) entry.getValue();
                ranges.add(new CellRange(info.getStartRow(), info.getStartCol(), info.getEndRow(), info.getEndCol()));
            }
        }
        return (CellRange[]) ranges.toArray(new CellRange[ranges.size()]);
    }

    public static int findCellId(AppContext appState, String docName, int sheetIndex, int card, int stem) {
        // Only a record whose top-left corner is exactly (card, stem) matches; a cell inside a
        // table but off its corner also gives -1. The result is the stored kind, which the fills
        // set to 0, 1 or 2.
        HashMap cellData = getCellMap(appState, docName, sheetIndex);
        String key = makeCellKey(docName, sheetIndex, card, stem);
        if (!cellData.containsKey(key)) {
            return -1;
        }
        return ((DoorCellInfo) cellData.get(key)).getKind();
    }

    // Table records are stored as sheet extras under the (210, 14) slot.
    public static void clearVelriNex(Workbook bk, int sheetIndex) {
        int[] ids = bk.getExtra(sheetIndex, 210, 14);
        if (ids == null) {
            return;
        }
        // Removes each listed item, last id first, and then clears the id list kept under the same
        // slot.
        for (int i = ids.length - 1; i >= 0; i--) {
            bk.removeExtraItem(sheetIndex, ids[i]);
        }
        bk.setExtra(sheetIndex, 210, 14, null, 0);
    }

    public static void applyCellsDefault(AppContext appState, String docName, int sheetIndex, HashMap cells) {
        // Flags 1 puts the cell store in deferred mode for the writes, and tracking is switched
        // off and back on around them.
        applyCellsToSheet(appState, docName, sheetIndex, cells, 1, true);
    }

    static Workbook getModel(AppContext appState, String docName) {
        // no document of the name (getCellMap reads that as no records): no workbook
        SheetModel doc = appState.getBook().getDocument(docName);
        return doc == null ? null : doc.getWorkbook();
    }

    public static void applyCellsWithFlags(AppContext appState, String docName, int sheetIndex, HashMap cells, int flags) {
        applyCellsToSheet(appState, docName, sheetIndex, cells, flags, true);
    }

    public static void applyCellsToSheet(AppContext appState, String docName, int sheetIndex, HashMap cells, int flags, boolean byFlags) {
        // Replaces the sheet's whole record set with the map's values. Old items are dropped, and
        // each non-null value becomes one extra item: an int array of nine fields (kind, start
        // row, start col, end row, end col, dest row, dest col, dest end row, dest end col), in
        // the order getCellMap and collectCells read back.
        Workbook bk = getModel(appState, docName);
        if (bk == null || bk.getSheet(sheetIndex) == null) {
            return;
        }
        if (byFlags) {
            // Fills pass byFlags false and call RangeTracker.trackRange themselves; the other
            // callers get tracking switched off for the rewrite and on afterwards.
            RangeTracker.setTracking(appState, docName, sheetIndex, false);
        }
        clearVelriNex(bk, sheetIndex);
        CellStore store = bk.getCellStore();
        boolean prevDeferred = store.isDeferred();
        // Bit 1 of flags picks the store's deferred mode, which is switched only if it differs and
        // restored after the loop. For example, flags 1 on a store that is not deferred: set true,
        // write the items, set false again.
        boolean isDeferred = (flags & 1) != 0;
        if (isDeferred ^ prevDeferred) {
            store.setDeferred(isDeferred);
        }
        Iterator it = cells.entrySet().iterator();
        int[] ids = new int[cells.size()];
        int idIndex = 0;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            DoorCellInfo info = (DoorCellInfo) entry.getValue();
            if (info == null) {
                continue;
            }
            int[] data = new int[]{info.getKind(), info.getStartRow(), info.getStartCol(), info.getEndRow(), info.getEndCol(), info.getDestRow(), info.getDestCol(), info.getDestEndRow(), info.getDestEndCol()};
            int extraId = bk.addExtraItem(sheetIndex, new Object[]{data});
            ids[idIndex++] = extraId;
        }
        if (isDeferred ^ prevDeferred) {
            store.setDeferred(prevDeferred);
        }
        // Stores the new id list with the caller's flags, replacing the list clearVelriNex just
        // reset.
        bk.setExtra(sheetIndex, 210, 14, ids, flags);
        if (byFlags) {
            RangeTracker.setTracking(appState, docName, sheetIndex, true);
        }
    }

    public static Change deleteCell(AppContext appState, String docName, int sheetIndex, int card, int stem) {
        // before and after are separate maps but hold the same DoorCellInfo objects. If no record
        // starts at (card, stem), the map is rewritten unchanged.
        HashMap before = new HashMap();
        HashMap after = new HashMap();
        HashMap cells = getCellMap(appState, docName, sheetIndex);
        before.putAll(cells);
        cells.remove(makeCellKey(docName, sheetIndex, card, stem));
        after.putAll(cells);
        applyCellsWithFlags(appState, docName, sheetIndex, cells, 0);
        // Both snapshots go into the returned change.
        return new RestoreRefsAction(appState, docName, sheetIndex, before, after);
    }

    /**
     * Moves the record whose corner is at (card, stem) so it starts at (tline, brach) with the
     * same size; its input-cell fields are kept. A record must start at (card, stem), or the clone
     * call fails on null.
     */
    public static Change moveCell(AppContext appState, String docName, int sheetIndex, int card, int stem, int tline, int brach) {
        HashMap before = new HashMap();
        HashMap after = new HashMap();
        HashMap cells = getCellMap(appState, docName, sheetIndex);
        before.putAll(cells);
        after.putAll(cells);
        String fromKey = makeCellKey(docName, sheetIndex, card, stem);
        String toKey = makeCellKey(docName, sheetIndex, tline, brach);
        // Cloned so the object shared with before keeps its old coordinates.
        DoorCellInfo info = (DoorCellInfo) ((DoorCellInfo) cells.get(fromKey)).clone();
        // Example: a record spanning rows 2..6 and columns 3..5 moved to (10, 1) gets dy 4 and dx
        // 2, so it ends at (14, 3).
        int dy = info.getEndRow() - card;
        int dx = info.getEndCol() - stem;
        info.setStartRow(tline);
        info.setStartCol(brach);
        info.setEndRow(tline + dy);
        info.setEndCol(brach + dx);
        // A record already starting at toKey is replaced by the moved one.
        after.remove(fromKey);
        after.put(toKey, info);
        applyCellsWithFlags(appState, docName, sheetIndex, after, 0);
        return new RestoreRefsAction(appState, docName, sheetIndex, before, after);
    }

    /**
     * Shifts every record whose corner is listed in points (each an int[]{row, col}) by dy rows
     * and dx columns. Each point must match a record corner.
     */
    public static Change moveCells(AppContext appState, String docName, int sheetIndex, int dy, int dx, Vector points) {
        HashMap before = new HashMap();
        HashMap after = new HashMap();
        HashMap cells = getCellMap(appState, docName, sheetIndex);
        before.putAll(cells);
        after.putAll(cells);
        int count = points.size();
        // Removes all old keys first, so a record that moves onto another moved record's old
        // corner is not removed by a later removal.
        for (int i = 0; i < count; i++) {
            int[] pt = (int[]) points.get(i);
            after.remove(makeCellKey(docName, sheetIndex, pt[0], pt[1]));
        }
        for (int i = 0; i < count; i++) {
            int[] pt = (int[]) points.get(i);
            int srcRow = pt[0];
            int srcCol = pt[1];
            int dstRow = srcRow + dy;
            int dstCol = srcCol + dx;
            String fromKey = makeCellKey(docName, sheetIndex, srcRow, srcCol);
            String toKey = makeCellKey(docName, sheetIndex, dstRow, dstCol);
            // Reads from cells, which still holds every original, because after has already lost
            // the source keys.
            DoorCellInfo info = (DoorCellInfo) ((DoorCellInfo) cells.get(fromKey)).clone();
            int spanRows = info.getEndRow() - srcRow;
            int spanCols = info.getEndCol() - srcCol;
            info.setStartRow(dstRow);
            info.setStartCol(dstCol);
            info.setEndRow(dstRow + spanRows);
            info.setEndCol(dstCol + spanCols);
            after.put(toKey, info);
        }
        applyCellsWithFlags(appState, docName, sheetIndex, after, 0);
        return new RestoreRefsAction(appState, docName, sheetIndex, before, after);
    }

    public static Change copyRange(AppContext appState, String srcDoc, int srcIndex, String dstDoc, int dstIndex) {
        // Copies every record of the source sheet to the destination with the same corners,
        // retargeted to dstDoc and dstIndex. A destination record with the same corner is
        // replaced.
        HashMap srcCells = getCellMap(appState, srcDoc, srcIndex);
        HashMap oldDst = new HashMap();
        HashMap newDst = getCellMap(appState, dstDoc, dstIndex);
        HashMap merged = new HashMap();
        merged.putAll(newDst);
        Iterator it = srcCells.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Cloned so srcCells keeps the originals for the returned change.
            DoorCellInfo info = (DoorCellInfo) ((DoorCellInfo) entry.getValue()).clone();
            info.setSheetName(dstDoc);
            info.setSheetIndex(dstIndex);
            merged.put(makeCellKey(dstDoc, dstIndex, info.getStartRow(), info.getStartCol()), info);
        }
        ChangeList list = new ChangeList();
        // oldDst is empty, so the source sheet ends with no records. Both writes and their changes
        // go into one ChangeList, committed before it is returned.
        applyCellsWithFlags(appState, srcDoc, srcIndex, oldDst, 0);
        list.add(new RestoreRefsAction(appState, srcDoc, srcIndex, srcCells, oldDst));
        applyCellsWithFlags(appState, dstDoc, dstIndex, merged, 0);
        list.add(new RestoreRefsAction(appState, dstDoc, dstIndex, newDst, merged));
        list.commit();
        return list;
    }

    public static void ignore(SheetModel sheet) {
    }

    public static void refreshCells(Workbook bk, ArrayList cells) {
        if (bk == null) {
            return;
        }
        SheetModel smodel = bk.getSheetModel();
        if (smodel == null) {
            return;
        }
        // Walks the list from the end, so when two records share a key, the one earlier in the
        // list is put last and wins. Each record is applied to its own sheet, but only the book's
        // current sheet model is marked changed.
        for (int i = cells.size() - 1; i >= 0; i--) {
            DoorCellInfo info = (DoorCellInfo) cells.get(i);
            String key = makeCellKey(info.getSheetName(), info.getSheetIndex(), info.getStartRow(), info.getStartCol());
            pendingCells.put(key, info);
            info.pending = false;
        }
        applyCellMap(pendingCells, smodel);
        // Cleared after each use, so records never carry over to the next call.
        pendingCells.clear();
    }

    private static void recalcSheet(Workbook bk) {
        if (bk == null) {
            return;
        }
        SheetModel sheet = bk.getSheetModel();
        if (sheet == null) {
            return;
        }
        // The mode comes from ValueUtil.sheetMode of the current sheet and picks which sheet lists
        // collectCells reads. Records are gathered from every document; applyCellData finds each
        // record's own sheet.
        int mode = ValueUtil.sheetMode(sheet.getIndex());
        HashMap cells = collectCells(bk.getDocument().getAppContext(), mode);
        applyCellMap(cells, sheet);
    }

    public static void recalcIfEnabled(Workbook bk) {
        if (calcEnabled) {
            recalcSheet(bk);
        }
    }

    public static void recalcIfActive(Workbook bk) {
        // Same check and call as recalcIfEnabled.
        if (calcEnabled) {
            recalcSheet(bk);
        }
    }

    public static void recalc(Workbook bk) {
        // Recomputes even while calcEnabled is false.
        recalcSheet(bk);
    }

    public static HashMap getCellMap(AppContext appState, String docName, int sheetIndex) {
        // Built fresh from the extras on each call, so callers may edit it; edits reach the sheet
        // only through applyCellsToSheet. An unknown document, a missing book or sheet, or no id
        // list gives an empty map.
        HashMap result = new HashMap();
        if (appState.getBook().getDocument(docName) == null) {
            return result;
        }
        Workbook bk = getModel(appState, docName);
        if (bk == null || bk.getSheet(sheetIndex) == null) {
            return result;
        }
        int[] ids = bk.getExtra(sheetIndex, 210, 14);
        if (ids == null) {
            return result;
        }
        for (int i = 0; i < ids.length; i++) {
            // Element 0 of each item is the nine-int array that applyCellsToSheet stored.
            int[] data = (int[]) bk.getExtraItem(sheetIndex, ids[i])[0];
            DoorCellInfo info = new DoorCellInfo();
            info.setSheetName(docName);
            info.setSheetIndex(sheetIndex);
            info.setKind(data[0]);
            info.setStartRow(data[1]);
            info.setStartCol(data[2]);
            info.setEndRow(data[3]);
            info.setEndCol(data[4]);
            info.setDestRow(data[5]);
            info.setDestCol(data[6]);
            info.setDestEndRow(data[7]);
            info.setDestEndCol(data[8]);
            // Keyed by the start corner, so two items with the same corner collapse to one, the
            // later id winning.
            String key = makeCellKey(docName, sheetIndex, data[1], data[2]);
            result.put(key, info);
        }
        return result;
    }

    public static void fillTableRange(AppContext appState, String docName, int sheetIndex, Vector ranges, int kind, int sourceRow, int sourceCol) {
        // Proceeds only for kind 0 or 1 with a non-negative input cell (sourceRow, sourceCol); any
        // other input does nothing.
        if (!((kind != 0 && kind != 1) || sourceRow < 0 || sourceCol < 0)) {
            // An invalid range list returns at once. Over the size limit the user is asked, and
            // any answer other than 0 cancels.
            if (!ValueUtil.isValidRangeList(1, ranges, true)) {
                return;
            }
            if (!RangeFill.isWithinLimit(1, ranges, true) && MessageBox.confirm("w20493") != 0) {
                return;
            }
            Workbook bk = getModel(appState, docName);
            SheetModel sheet = bk.getSheetModel(sheetIndex);
            rangeFlag = EmbedSSUtil.isSupported();
            // Built once for all ranges; with one input cell the two end fields are 0.
            String tableRef = formatTableRef(kind, sourceRow, sourceCol, 0, 0);
            HashMap cacheMap = getCellMap(appState, docName, sheetIndex);
            int count = ranges.size();
            for (int i = 0; i < count; i++) {
                CellRange ref = (CellRange) ranges.get(i);
                int startRow = ref.getStartRow();
                int endRow = ref.getEndRow();
                int startCol = ref.getStartCol();
                int endCol = ref.getEndCol();
                String key = makeCellKey(docName, sheetIndex, startRow, startCol);
                DoorCellInfo info = new DoorCellInfo(docName, sheetIndex, startRow, startCol, endRow, endCol);
                info.setKind(kind);
                info.setDestRow(sourceRow);
                info.setDestCol(sourceCol);
                if (cacheMap.containsKey(key)) {
                    cacheMap.remove(key);
                }
                cacheMap.put(key, info);
                // Only body cells are written: rows after startRow and columns after startCol. For
                // example, rows 0..3 and columns 0..2 give nine cells. Kind 0 gives every body
                // cell of row r a cached value copied from that row's first-column cell; kind 1
                // takes it from each column's top-row cell.
                if (kind == 0) {
                    for (int r = endRow; r > startRow; r--) {
                        Object value = getCellValue(sheet, r, startCol);
                        Formula tmp = createCellObject(bk.getDocument().getAppContext(), value, tableRef);
                        for (int c = endCol; c > startCol; c--) {
                            // Each body cell gets its own clone, so later value writes affect only
                            // that cell.
                            sheet.setCellObject(r, c, ((CellAttribute) tmp).clone(), 1);
                        }
                    }
                } else {
                    for (int c = endCol; c > startCol; c--) {
                        Object value = getCellValue(sheet, startRow, c);
                        Formula tmp = createCellObject(bk.getDocument().getAppContext(), value, tableRef);
                        for (int r = endRow; r > startRow; r--) {
                            sheet.setCellObject(r, c, ((CellAttribute) tmp).clone(), 1);
                        }
                    }
                }
                // Called with the table's end corner for each range.
                RangeTracker.trackRange((PivotContainer) sheet, endRow, endCol, info, true);
            }
            // Saved in deferred mode, with tracking left alone because trackRange ran above.
            applyCellsToSheet(appState, docName, sheetIndex, cacheMap, 1, false);
            // With calculation on, the body values are computed now; otherwise the sheet is only
            // marked changed with that flag.
            if (calcEnabled) {
                applyCellMap(cacheMap, sheet);
            } else {
                sheet.markChanged(16777216L);
            }
            bk.commitChanges();
        }
    }

    /**
     * Two-input variant stored as kind 2. (baseRow, baseCol) is one input cell; blkRows and
     * blkCols are stored in the dest-end fields and used as the row and column of the second input
     * cell.
     */
    public static void fillTableBlock(AppContext appState, String docName, int sheetIndex, Vector ranges, int baseRow, int baseCol, int blkRows, int blkCols) {
        // All four must be non-negative, or nothing happens.
        if (baseRow >= 0 && baseCol >= 0 && blkRows >= 0 && blkCols >= 0) {
            if (ValueUtil.isValidRangeList(1, ranges, true)) {
                if (!RangeFill.isWithinLimit(1, ranges, true) && MessageBox.confirm("w20493") != 0) {
                    return;
                }
                Workbook bk = getModel(appState, docName);
                SheetModel sheet = bk.getSheetModel(sheetIndex);
                rangeFlag = EmbedSSUtil.isSupported();
                String tableRef = formatTableRef(2, baseRow, baseCol, blkRows, blkCols);
                HashMap cacheMap = getCellMap(appState, docName, sheetIndex);
                int count = ranges.size();
                for (int i = 0; i < count; i++) {
                    CellRange ref = (CellRange) ranges.get(i);
                    int startRow = ref.getStartRow();
                    int endRow = ref.getEndRow();
                    int startCol = ref.getStartCol();
                    int endCol = ref.getEndCol();
                    String key = makeCellKey(docName, sheetIndex, startRow, startCol);
                    DoorCellInfo info = new DoorCellInfo(docName, sheetIndex, startRow, startCol, endRow, endCol);
                    info.setKind(2);
                    info.setDestRow(baseRow);
                    info.setDestCol(baseCol);
                    info.setDestEndRow(blkRows);
                    info.setDestEndCol(blkCols);
                    if (cacheMap.containsKey(key)) {
                        cacheMap.remove(key);
                    }
                    cacheMap.put(key, info);
                    // Every body cell starts with the corner cell's value as its cached value.
                    Object value = getCellValue(sheet, startRow, startCol);
                    Formula tmp = createCellObject(bk.getDocument().getAppContext(), value, tableRef);
                    for (int r = endRow; r > startRow; r--) {
                        for (int c = endCol; c > startCol; c--) {
                            sheet.setCellObject(r, c, ((CellAttribute) tmp).clone(), 1);
                        }
                    }
                    RangeTracker.trackRange((PivotContainer) sheet, endRow, endCol, info, true);
                }
                applyCellsToSheet(appState, docName, sheetIndex, cacheMap, 1, false);
                if (calcEnabled) {
                    applyCellMap(cacheMap, sheet);
                } else {
                    sheet.markChanged(16777216L);
                }
                bk.commitChanges();
            }
        }
    }

    public static Change createCellRange(AppContext appState, String docName, int sheetIndex, int type, int mode, int dy, int dx, int srcRow, int srcCol) {
        // Only builds the action; the sheet is not changed here.
        return new ShiftRefsAction(appState, docName, sheetIndex, type, mode, dy, dx, srcRow, srcCol);
    }

    protected static HashMap collectCells(AppContext appState, int mode) {
        // Mode -1 reads both the primary and secondary lists, 0 only primary, 10 only secondary.
        // Keys hold the document name and sheet index, so records from different sheets never
        // collide.
        HashMap result = new HashMap();
        Vector docs = appState.getBook().getDocuments();
        if (docs == null) {
            return result;
        }
        Vector sheets = null;
        int docCount = docs.size();
        for (int di = 0; di < docCount; di++) {
            DocumentModel dm = (DocumentModel) docs.get(di);
            Workbook bk = dm.getWorkbook();
            if (bk == null) {
                continue;
            }
            String docName = dm.getName();
            switch (mode) {
                case -1:
                    Vector pri = bk.getPrimaryRefs();
                    Vector sec = bk.getSecondaryRefs();
                    // When only one list exists it is used as is; when both exist they are joined
                    // into a new Vector.
                    if (pri == null) {
                        sheets = sec;
                    } else if (sec == null) {
                        sheets = pri;
                    } else {
                        sheets = new Vector(pri.size() + sec.size());
                        sheets.addAll(pri);
                        sheets.addAll(sec);
                    }
                    break;
                case 0:
                    sheets = bk.getPrimaryRefs();
                    break;
                case 10:
                    sheets = bk.getSecondaryRefs();
                    break;
            }
            if (sheets == null) {
                continue;
            }
            int count = sheets.size();
            for (int si = 0; si < count; si++) {
                int sheetIndex = ((SheetModel) sheets.get(si)).getIndex();
                int[] ids = bk.getExtra(sheetIndex, 210, 14);
                if (ids == null) {
                    continue;
                }
                for (int ii = 0; ii < ids.length; ii++) {
                    int[] data = (int[]) bk.getExtraItem(sheetIndex, ids[ii])[0];
                    DoorCellInfo info = new DoorCellInfo();
                    info.setSheetName(docName);
                    info.setSheetIndex(sheetIndex);
                    info.setKind(data[0]);
                    info.setStartRow(data[1]);
                    info.setStartCol(data[2]);
                    info.setEndRow(data[3]);
                    info.setEndCol(data[4]);
                    info.setDestRow(data[5]);
                    info.setDestCol(data[6]);
                    info.setDestEndRow(data[7]);
                    info.setDestEndCol(data[8]);
                    String key = makeCellKey(docName, sheetIndex, data[1], data[2]);
                    result.put(key, info);
                }
            }
        }
        return result;
    }

    private static void applyCellMap(HashMap cells, SheetModel sheet) {
        // A null or empty map does nothing, not even mark the sheet.
        if (cells == null || cells.size() == 0) {
            return;
        }
        // Refreshed before the loop so any text built during these calls uses the current support
        // state.
        rangeFlag = EmbedSSUtil.isSupported();
        Iterator it = cells.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            DoorCellInfo info = (DoorCellInfo) entry.getValue();
            applyCellData(sheet.getDocument().getAppContext(), info);
        }
        if (sheet != null) {
            // Marks only the sheet passed in, once, after all records are recomputed.
            sheet.markChanged(2L);
        }
    }

    // Key layout: row|col|sheetIndex|docName
    public static String makeCellKey(String docName, int sheetIndex, int card, int stem) {
        // Example: row 4, column 2, sheet index 0 of document "Book1" gives "4|2|0|Book1".
        keyBuffer.setLength(0);
        keyBuffer.append(card);
        keyBuffer.append('|');
        keyBuffer.append(stem);
        keyBuffer.append('|');
        keyBuffer.append(sheetIndex);
        keyBuffer.append('|');
        keyBuffer.append(docName);
        return keyBuffer.toString();
    }

    static HashMap cloneCellMap(HashMap src) {
        // Values are cloned and keys reused; a null map gives null.
        if (src == null) {
            return null;
        }
        Iterator it = src.entrySet().iterator();
        HashMap result = new HashMap();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            DoorCellInfo info = (DoorCellInfo) ((DoorCellInfo) entry.getValue()).clone();
            result.put(key, info);
        }
        return result;
    }

    static void applyCellMapToSheet(AppContext appState, HashMap cells) {
        // Rebuilds each record's reference text and writes it into its body formulas; cell values
        // are not recomputed.
        Iterator it = cells.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            DoorCellInfo info = (DoorCellInfo) entry.getValue();
            String tableRef = formatTableRef(info.getKind(), info.getDestRow(), info.getDestCol(), info.getDestEndRow(), info.getDestEndCol());
            setCellStyles(appState, info.getSheetName(), info.getSheetIndex(), info.getStartRow(), info.getStartCol(), info.getEndRow(), info.getEndCol(), tableRef);
        }
    }

    public static void setCellStyles(AppContext appState, String docName, int sheetIndex, int startRow, int startCol, int endRow, int endCol, String tableRef) {
        Workbook bk = getModel(appState, docName);
        SheetModel sheet = bk.getSheetModel(sheetIndex);
        // One token array is built from the text and passed to every matching cell.
        CellValue[] args = FormulaRefUtil.createStringTokens(bk.getDocument(), tableRef);
        // Walks the body only; the top row and first column are not touched.
        for (int r = endRow; r > startRow; r--) {
            for (int c = endCol; c > startCol; c--) {
                Object obj = sheet.getCellObject(r, c);
                if (obj instanceof Formula) {
                    Formula f = (Formula) obj;
                    // Only formula objects of type 3 get the new tokens; other formulas and plain
                    // values are left as they are.
                    if (f.getType() == 3) {
                        f.setTokens(args);
                    }
                }
            }
        }
    }

    public static String formatTableRef(int type, int baseRow, int baseCol, int endRow, int endCol) {
        // Example with rangeFlag true: type 0 with input (4, 2) gives "{TABLE(R5C3" + separator +
        // ")}", and type 1 puts the reference after the separator. Type 2 with inputs (4, 2) and
        // (0, 0) gives "{TABLE(R5C3" + separator + "R1C1)}". Any type other than 0 or 1 follows
        // the type-2 path.
        int r1 = baseRow + 1;
        int r2 = endRow + 1;
        int c2 = endCol;
        // Negative input coordinates become *REF! in the same slot the reference would take.
        if (type == 0 && (baseRow < 0 || baseCol < 0)) {
            return new StringBuilder("{TABLE(*REF!").append(ListSeparator.getSeparator()).append(")}").toString();
        }
        if (type == 1 && (baseRow < 0 || baseCol < 0)) {
            return new StringBuilder("{TABLE(").append(ListSeparator.getSeparator()).append("*REF!").append(")}").toString();
        }
        // For type 2, *REF! in both slots only when both input cells are invalid; when only one is
        // invalid, the branches below put *REF! in its slot.
        if (type == 2 && (baseRow < 0 || baseCol < 0) && (endRow < 0 || endCol < 0)) {
            return new StringBuilder("{TABLE(*REF!").append(ListSeparator.getSeparator()).append("*REF!").append(")}").toString();
        }
        if (rangeFlag) {
            if (type == 0) {
                return new StringBuilder("{TABLE(R").append(r1).append("C").append(baseCol + 1).append(ListSeparator.getSeparator()).append(")}").toString();
            }
            if (type == 1) {
                return new StringBuilder("{TABLE(").append(ListSeparator.getSeparator()).append("R").append(r1).append("C").append(baseCol + 1).append(")}").toString();
            }
            if (baseRow >= 0 && baseCol >= 0) {
                if (endRow >= 0 && endCol >= 0) {
                    return new StringBuilder("{TABLE(R").append(r1).append("C").append(baseCol + 1).append(ListSeparator.getSeparator()).append("R").append(r2).append("C").append(c2 + 1).append(")}").toString();
                }
                return new StringBuilder("{TABLE(R").append(r1).append("C").append(baseCol + 1).append(ListSeparator.getSeparator()).append("*REF!").append(")}").toString();
            }
            return new StringBuilder("{TABLE(*REF!").append(ListSeparator.getSeparator()).append("R").append(r2).append("C").append(c2 + 1).append(")}").toString();
        }
        // Same slots as above, with FormulaWriter.columnName plus a 1-based row instead of R/C
        // numbers.
        if (type == 0) {
            String col = FormulaWriter.columnName(baseCol);
            return new StringBuilder("{TABLE(").append(col).append(r1).append(ListSeparator.getSeparator()).append(")}").toString();
        }
        if (type == 1) {
            String col = FormulaWriter.columnName(baseCol);
            return new StringBuilder("{TABLE(").append(ListSeparator.getSeparator()).append(col).append(r1).append(")}").toString();
        }
        if (baseRow >= 0 && baseCol >= 0) {
            if (endRow >= 0 && endCol >= 0) {
                String col = FormulaWriter.columnName(baseCol);
                String eCol = FormulaWriter.columnName(c2);
                return new StringBuilder("{TABLE(").append(col).append(r1).append(ListSeparator.getSeparator()).append(eCol).append(r2).append(")}").toString();
            }
            String col = FormulaWriter.columnName(baseCol);
            return new StringBuilder("{TABLE(").append(col).append(r1).append(ListSeparator.getSeparator()).append("*REF!").append(")}").toString();
        }
        String eCol = FormulaWriter.columnName(c2);
        return new StringBuilder("{TABLE(*REF!").append(ListSeparator.getSeparator()).append(eCol).append(r2).append(")}").toString();
    }

    /**
     * A formula yields its cached value and a NodeRef the value ValueUtil.nodeValue gives;
     * anything else, including null, is returned as is.
     */
    private static Object getCellValue(SheetModel sheet, int row, int col) {
        Object cell = sheet.getCellObject(row, col);
        if (cell instanceof Formula) {
            return ((Formula) cell).getValue();
        }
        if (cell instanceof NodeRef) {
            return ValueUtil.nodeValue((NodeRef) cell);
        }
        return cell;
    }

    private static void setCellContent(SheetModel sheet, int row, int col, Object value) {
        // Writes with flag 0, whereas the fills write body cells with flag 1.
        sheet.setCellObject(row, col, value, 0);
    }

    /**
     * Computes one record's body values by substitution. For each header value it puts the value
     * into the input cell, recomputes that cell quietly, reads the table's formula cell, stores
     * the result in the body cell, and at the end restores the saved input cells. A null info does
     * nothing.
     */
    static void applyCellData(AppContext appState, DoorCellInfo info) {
        int endCol;
        int endRow;
        Object holder;
        int baseRow;
        int baseCol;
        if (info == null) {
            return;
        }
        String docName = info.getSheetName();
        int sheetIndex = info.getSheetIndex();
        int kind = info.getKind();
        int startRow = info.getStartRow();
        int startCol = info.getStartCol();
        endRow = info.getEndRow();
        endCol = info.getEndCol();
        baseRow = info.getDestRow();
        baseCol = info.getDestCol();
        int blkRows = info.getDestEndRow();
        int blkCols = info.getDestEndCol();
        Object saveA = null;
        Object saveB = null;
        Object saveC = null;
        Object saveD = null;
        boolean changed = false;
        Workbook bk = getModel(appState, docName);
        SheetModel smodel = bk.getSheetModel(sheetIndex);
        // An invalid input cell turns the whole table body into error values.
        if (baseRow < 0 || baseCol < 0 || (kind == 2 && (blkRows < 0 || blkCols < 0))) {
            // Error values go only into body cells holding formulas. The refreshes then cover the
            // full span; for example, rows 2..5 give a height of 4.
            for (int col = endCol; col > startCol; col--) {
                for (int row = endRow; row > startRow; row--) {
                    setCellValueIfFormula(smodel, row, col, ErrorValues.ofType(13));
                }
            }
            RecalcEngine.refreshArea(smodel.getDocument().getAppContext(), docName, sheetIndex, startRow, startCol, endRow, endCol);
            LinkUtil.refreshLinksInRange(startRow, startCol, ((endRow - startRow) + 1), ((endCol - startCol) + 1), smodel);
            return;
        }
        // Saves the original cell object, not just its value, so a formula in the input cell is
        // put back as a formula.
        saveA = smodel.getCellObject(baseRow, baseCol);
        if (kind == 2) {
            // Kind 2 also saves the second input cell (blkRows, blkCols).
            saveC = smodel.getCellObject(blkRows, blkCols);
        }
        if (kind == 0) {
            for (int col = startCol + 1; col <= endCol; col++) {
                // Kind 0: column col's top-row value goes into the input cell, and each body row
                // then reads its first-column formula for that column's result.
                setCellContent(smodel, baseRow, baseCol, getCellValue(smodel, startRow, col));
                RecalcEngine.refreshCellQuiet(smodel, baseRow, baseCol);
                for (int row = startRow + 1; row <= endRow; row++) {
                    Object before = getCellValue(smodel, row, startCol);
                    holder = smodel.getCellObject(row, col);
                    Object after = getCellValue(smodel, row, startCol);
                    // Writes only when the stored body object differs from the new value. changed
                    // triggers one area refresh at the end.
                    if (!ValueUtils.valuesEqual(holder, after)) {
                        changed = true;
                        setCellValueIfFormula(smodel, row, col, after);
                        // Links are refreshed only for a cell whose new value is non-null and
                        // differs from the earlier read.
                        if (after != null && !after.equals(before)) {
                            LinkUtil.refreshLinksInRange(row, col, 1, 1, smodel);
                        }
                    }
                }
            }
            // Restored once after all columns, so the input cell does not keep the last
            // substituted value.
            setCellContent(smodel, baseRow, baseCol, saveA);
            RecalcEngine.refreshCellQuiet(smodel, baseRow, baseCol);
        } else if (kind == 1) {
            for (int row = startRow + 1; row <= endRow; row++) {
                // Kind 1 mirrors kind 0: the row's first-column value goes into the input cell,
                // and each body column reads its top-row formula.
                setCellContent(smodel, baseRow, baseCol, getCellValue(smodel, row, startCol));
                RecalcEngine.refreshCellQuiet(smodel, baseRow, baseCol);
                for (int col = startCol + 1; col <= endCol; col++) {
                    Object before = getCellValue(smodel, startRow, col);
                    holder = smodel.getCellObject(row, col);
                    Object after = getCellValue(smodel, startRow, col);
                    if (!ValueUtils.valuesEqual(holder, after)) {
                        changed = true;
                        setCellValueIfFormula(smodel, row, col, after);
                        if (after != null && !after.equals(before)) {
                            LinkUtil.refreshLinksInRange(row, col, 1, 1, smodel);
                        }
                    }
                }
            }
            setCellContent(smodel, baseRow, baseCol, saveA);
            RecalcEngine.refreshCellQuiet(smodel, baseRow, baseCol);
        } else {
            // Read before any substitution; each link refresh below compares against this corner
            // value.
            Object original = getCellValue(smodel, startRow, startCol);
            for (int row = startRow + 1; row <= endRow; row++) {
                // Kind 2: each body row's first-column value goes into the second input cell, each
                // column's top-row value into the base cell, and the corner formula gives the
                // result.
                setCellContent(smodel, blkRows, blkCols, getCellValue(smodel, row, startCol));
                // For the first body column the top-row value is read before the second input is
                // recomputed; later columns read it inside the inner loop.
                holder = getCellValue(smodel, startRow, startCol + 1);
                RecalcEngine.refreshCellQuiet(smodel, blkRows, blkCols);
                for (int col = startCol + 1; col <= endCol; col++) {
                    if (col > startCol + 1) {
                        holder = getCellValue(smodel, startRow, col);
                    }
                    setCellContent(smodel, baseRow, baseCol, holder);
                    RecalcEngine.refreshCellQuiet(smodel, baseRow, baseCol);
                    Object before = smodel.getCellObject(row, col);
                    Object after = getCellValue(smodel, startRow, startCol);
                    if (!ValueUtils.valuesEqual(before, after)) {
                        changed = true;
                        setCellValueIfFormula(smodel, row, col, after);
                        if (after != null && !after.equals(original)) {
                            LinkUtil.refreshLinksInRange(row, col, 1, 1, smodel);
                        }
                    }
                }
            }
            // The base cell is restored before the second input cell.
            setCellContent(smodel, baseRow, baseCol, saveA);
            RecalcEngine.refreshCellQuiet(smodel, baseRow, baseCol);
            setCellContent(smodel, blkRows, blkCols, saveC);
            RecalcEngine.refreshCellQuiet(smodel, blkRows, blkCols);
        }
        if (changed) {
            // Refreshes only the body, from startRow + 1 and startCol + 1.
            RecalcEngine.refreshArea(smodel.getDocument().getAppContext(), docName, sheetIndex, startRow + 1, startCol + 1, endRow, endCol);
        }
    }

    public static Formula createCellObject(AppContext appState, Object value, String reference) {
        // A null value is stored as IntKeys.BLANK.
        if (value == null) {
            value = IntKeys.BLANK;
        }
        // Creates a new formula object by class name through ClassLoaderUtil, then gives it tokens
        // from the reference text and the cached value.
        Formula cellObj = (Formula) ClassLoaderUtil.createInstance("emo.ss1.e.c", 3);
        cellObj.setTokens(FormulaRefUtil.createStringTokens(appState.getBook(), reference));
        cellObj.setValue(value);
        return cellObj;
    }

    private static void setCellValueIfFormula(SheetModel sheet, int row, int col, Object value) {
        // Plain values and empty cells are left as they are; only formula cells take the value,
        // with null stored as IntKeys.BLANK.
        Object cell = sheet.getCellObject(row, col);
        if (cell instanceof Formula) {
            Formula formula = (Formula) cell;
            if (value == null) {
                value = IntKeys.BLANK;
            }
            ValueUtils.copyAndStoreValue(formula, value);
        }
    }

    /** Areas (array formula blocks) by book key, owner key and sheet id. */
    private static HashMap areaMaps = new HashMap();

    /** The areas of a sheet, keyed by their name; empty when the sheet has none. */
    public static HashMap findAreas(int bookKey, Object ownerKey, int sheetId) {
        // Returns the stored map when it exists, so changes to it are kept. Otherwise it returns a
        // new map that is not stored, so additions to it are lost; use putArea instead.
        HashMap areas = (HashMap) areaMaps.get(bookKey + ":" + ownerKey + ":" + sheetId);
        return areas == null ? new HashMap() : areas;
    }

    /** Records an area of a sheet under a name. */
    public static void putArea(int bookKey, Object ownerKey, int sheetId, Object name, Object area) {
        // Creates and stores the sheet's map on first use; putting a name already present replaces
        // its area.
        String key = bookKey + ":" + ownerKey + ":" + sheetId;
        HashMap areas = (HashMap) areaMaps.get(key);
        if (areas == null) {
            areas = new HashMap();
            areaMaps.put(key, areas);
        }
        areas.put(name, area);
    }
}
