/*
 * Checks whether a rectangular area may be added, moved or resized on a sheet against two
 * registries: the ranges held by SheetRanges and the entries held by DoorCache. It also builds
 * undoable Change objects that add, remove, move and copy those items. Most can* and insert*
 * checks clear pendingDoors, walk both registries, and on the first conflict show a message and
 * clear the shared valid flag. On success they set valid, after recording in pendingDoors, through
 * recordDoorChange, the items the area takes in whole. createViewFor then turns that state into a
 * ToggleStyleAction, so a check has to run before it. checkSheet stores strictMode, which
 * findDoorAt reads later.
 */
package app.sheet.edit;

import app.cell.IndexedRange;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.object.ObjectValue;
import app.ss.util.ValueUtil;
import app.media.insert.MediaItem;
import app.sheet.pivot.layout.SheetHitUtil;
import app.sheet.formula.CellStyleEntry;
import app.sheet.formula.range.RangeEntry;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class DoorManager {
    /**
     * Shared list of StyleSnapshot objects; recordDoorChange adds at most one per book and sheet,
     * most checks clear it before running, and createViewFor hands it to the ToggleStyleAction it
     * builds.
     */
    public static Vector pendingDoors = new Vector(3);
    /**
     * Result of the last check; createViewFor acts only while it is true and resets it to false,
     * so one successful check yields at most one view change, and setValid can force it.
     */
    private static boolean valid;
    /**
     * True when the last checkSheet call found the point inside a DoorCache entry (result 2);
     * findDoorAt reads it to widen a single-cell selection to that existing entry.
     */
    private static boolean strictMode;
    public static void applySheetDoors(Workbook workbook, boolean enabled) {
        SheetRanges.setCalcEnabled(workbook, enabled);
    }

    public static void applyBookDoors(AppContext context, boolean enabled) {
        SheetRanges.setRangeFlag(context, enabled);
    }

    /**
     * Concatenates both registries for one sheet, SheetRanges cells first and DoorCache entries
     * after them; a null source counts as empty, so the result is never null. Example: 2 cells and
     * 3 entries give an array of length 5 with the entries at indexes 2 to 4.
     */
    public static CellStyleEntry[] getDoorRects(AppContext app, String bookName, int sheetIndex) {
        CellStyleEntry[] cellEntries = SheetRanges.copyCells(app, bookName, sheetIndex);
        CellStyleEntry[] items = DoorCache.getDoorInfos(app, bookName, sheetIndex);
        int sheets = cellEntries == null ? 0 : cellEntries.length;
        int doors = items == null ? 0 : items.length;
        CellStyleEntry[] result = new CellStyleEntry[sheets + doors];
        if (sheets != 0)
            System.arraycopy(cellEntries, 0, result, 0, sheets);
        if (doors != 0)
            System.arraycopy(items, 0, result, sheets, doors);
        return result;
    }

    public static boolean getStrictMode() {
        return strictMode;
    }

    /**
     * Runs checkCellRange over every selected sheet and keeps in strictMode whether the hit was a
     * DoorCache entry, returning the same code.
     */
    public static int checkSheet(Workbook workbook, int row, int column) {
        int result = checkCellRange(workbook.getDocument().getAppContext(), workbook.getName(), workbook.getSelectedSheetIndexes(), row, column);
        strictMode = result == 2;
        return result;
    }

    /**
     * Returns 1 for the first SheetRanges range holding the point, 2 for the first DoorCache entry
     * holding it, and 0 otherwise; on each sheet the ranges are tested before the entries, and a
     * null sheet array gives 0. Both lookups must return non-null maps, since their size is read.
     */
    public static int checkCellRange(AppContext app, String book, int[] sheets, int row, int column) {
        if (sheets == null)
            return 0;
        for (int i = 0; i < sheets.length; i++) {
            int sheet = sheets[i];
            HashMap map = SheetRanges.getCellMap(app, book, sheet);
            if (map.size() > 0) {
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    RangeEntry range = (RangeEntry)((Map.Entry)iterator.next()).getValue();
                    // The range test excludes the start: for a range with start row 3 and end row
                    // 5, rows 4 and 5 hit and row 3 does not; columns work the same way.
                    if (row > range.getStartRow() && row <= range.getEndRow() && column > range.getStartColumn() && column <= range.getEndColumn())
                        return 1;
                }
            }
            HashMap doors = DoorCache.getDoorMap(app, book, sheet);
            if (doors.size() > 0) {
                Iterator iterator = doors.entrySet().iterator();
                while (iterator.hasNext()) {
                    CellInfo door = (CellInfo)((Map.Entry)iterator.next()).getValue();
                    // Entries are tested inclusively at both ends, unlike the ranges above.
                    if (row >= door.getStartRow() && row <= door.getEndRow() && column >= door.getStartColumn() && column <= door.getEndColumn())
                        return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Only a selection of exactly one range can pass; null arguments, an empty selection or
     * several ranges return false.
     */
    public static boolean checkSelection(String book, SheetModel[] sheets, Vector selection) {
        if (sheets == null || selection == null || selection.size() != 1)
            return false;
        CellRange range = (CellRange)selection.elementAt(0);
        // The locals named column and row take the range's start row and start column, and below
        // they are compared with the entries' start/end row and start/end column in that order.
        int column = range.getStartRow();
        int row = range.getStartColumn();
        for (int i = 0; i < sheets.length; i++) {
            CellStyleEntry[] items = DoorCache.getDoorInfos(sheets[i].getOwner().getAppContext(), book, sheets[i].getSheetIndex());
            if (items != null) {
                for (int j = 0; j < items.length; j++) {
                    int left = items[j].getStartRow();
                    int top = items[j].getStartColumn();
                    int right = items[j].getEndRow();
                    int bottom = items[j].getEndColumn();
                    // Only an entry spanning more than one row and more than one column rejects
                    // the point; a single-row or single-column entry never blocks it.
                    if (column >= left && column <= right && row >= top && row <= bottom && left != right && top != bottom)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Only type 2 produces an add change through DoorCache; every other type gives null.
     */
    public static Change buildDoorAt(AppContext app, int type, String book, int sheet, int row, int column, int endRow, int align) {
        return type == 2 ? DoorCache.createAddResult(app, book, sheet, row, column, endRow, align) : null;
    }

    /**
     * Passes every argument through to DoorCache.createStampResult, using the sheet owner's
     * context.
     */
    public static Change buildDoorFor(int type, int row, int column, int endRow, int align, int width, int height, int startRow, String book, String sourceBook, SheetModel sheet, boolean insert) {
        return DoorCache.createStampResult(sheet.getOwner().getAppContext(), type, row, column, endRow, align, width, height, startRow, book, sourceBook, sheet, insert);
    }

    /**
     * Type 1 deletes a SheetRanges range and type 2 removes a DoorCache entry; any other type
     * gives null, which ChangeList callers receive as is.
     */
    public static Change buildDoorOverlay(AppContext app, int type, String book, int sheet, int row, int column) {
        if (type == 1)
            return SheetRanges.deleteCell(app, book, sheet, row, column);
        return type == 2 ? DoorCache.createRemoveResult(app, book, sheet, row, column) : null;
    }

    /**
     * Type 2 moves a DoorCache entry and type 1 moves a SheetRanges range; width and height go to
     * both, while the source book and sheet go only to DoorCache.
     */
    public static Change buildDoorRange(AppContext app, int type, String book, int sheet, int row, int column, String sourceBook, int sourceSheet, int width, int height) {
        if (type == 2)
            return DoorCache.createMoveResult(app, book, sheet, row, column, sourceBook, sourceSheet, width, height);
        return type == 1 ? SheetRanges.moveCell(app, book, sheet, row, column, width, height) : null;
    }

    /**
     * Splits spec into DoorCache records and SheetRanges records and returns one ChangeList
     * holding all resulting changes. Only spec.length() / 5 whole records are read, so a
     * 12-character spec yields two records and its last two characters are ignored; characters 3
     * and 4 of each record are not used here.
     */
    public static Change buildDoorsFromSpec(AppContext app, String book, int sheet, int anchorRow, int anchorColumn, String spec, String targetBook, int targetSheet) {
        ChangeList list = new ChangeList();
        Vector doors = new Vector();
        Vector cells = new Vector();
        // each 5-character record starts with its type, row and column
        for (int i = 0; i < spec.length() / 5; i++) {
            char type = spec.charAt(5 * i);
            char left = spec.charAt(5 * i + 1);
            char top = spec.charAt(5 * i + 2);
            // The type is compared with the char value 2, not the digit '2', and every record of
            // any other value goes to the cells list; left and top are stored as their char
            // values.
            if (type == 2) {
                doors.add(new int[] { left, top });
                continue;
            }
            cells.add(new int[] { left, top });
        }
        // The DoorCache copy change is added first, even when no records of that type were found.
        list.addChange(DoorCache.createCopyResult(app, book, sheet, anchorRow, anchorColumn, doors, targetBook, targetSheet));
        // When the target is another book or sheet, each SheetRanges range is deleted at the
        // source through buildDoorOverlay type 1; on the same sheet the ranges are instead moved
        // as one group relative to the anchor.
        if (!book.equals(targetBook) || sheet != targetSheet) {
            int size = cells.size();
            for (int i = 0; i < size; i++) {
                int[] cell = (int[])cells.get(i);
                list.addChange(buildDoorOverlay(app, 1, book, sheet, cell[0], cell[1]));
            }
        } else {
            list.addChange(SheetRanges.moveCells(app, book, sheet, anchorRow, anchorColumn, cells));
        }
        list.end();
        return list;
    }

    /**
     * Tests SheetRanges first and DoorCache second, so a conflict in both shows only the first
     * message. Neither test records anything or clears pendingDoors, so the list keeps whatever an
     * earlier check left in it.
     */
    public static boolean canAddDoor(AppContext app, boolean rowOnly, boolean columnOnly, String book, int sheet, int row, int column, int endRow, int align) {
        if (!isSpaceFreeForDoor(app, rowOnly, columnOnly, book, sheet, row, column, endRow, align)) {
            MessageBox.showMessage("w10013");
            valid = false;
            return false;
        }
        if (!isSpaceFreeForWindow(app, rowOnly, columnOnly, book, sheet, row, column, endRow, align)) {
            MessageBox.showMessage("w10203");
            valid = false;
            return false;
        }
        valid = true;
        return true;
    }

    /**
     * Same order as canAddDoor, but the Ex variants also record covered ranges and entries;
     * pendingDoors is not cleared here, so these records join any left by an earlier check.
     */
    public static boolean canAddDoorPair(AppContext app, boolean rowOnly, boolean columnOnly, String book, int sheet, int row, int column, int endRow, int align) {
        if (!isSpaceFreeForDoorEx(app, rowOnly, columnOnly, book, sheet, row, column, endRow, align)) {
            MessageBox.showMessage("w10013");
            valid = false;
            return false;
        }
        if (!isSpaceFreeForWindowEx(app, rowOnly, columnOnly, book, sheet, row, column, endRow, align)) {
            MessageBox.showMessage("w10203");
            valid = false;
            return false;
        }
        valid = true;
        return true;
    }

    /**
     * Tests the rectangle against SheetRanges ranges and then DoorCache entries; both tests record
     * the items they accept, and pendingDoors is not cleared first.
     */
    public static boolean canResizeDoor(String book, SheetModel sheet, int left, int top, int right, int bottom) {
        if (!clipDoorsForResize(sheet.getOwner().getAppContext(), book, sheet.getSheetIndex(), left, top, right, bottom)) {
            MessageBox.showMessage("w10013");
            valid = false;
            return false;
        }
        if (!clipWindowsForResize(sheet.getOwner().getAppContext(), book, sheet, left, top, right, bottom)) {
            MessageBox.showMessage("w10203");
            valid = false;
            return false;
        }
        valid = true;
        return true;
    }

    /**
     * Tests the rectangle against every rectangle from getDoorRects with an inclusive overlap. The
     * message depends on the hit's type: type 1 gets the message used for SheetRanges failures
     * elsewhere. Nothing is recorded.
     */
    public static boolean canPlaceDoor(AppContext app, String book, int sheet, int left, int top, int right, int bottom) {
        CellStyleEntry[] items = getDoorRects(app, book, sheet);
        for (int i = 0; i < items.length; i++) {
            if (rectsIntersect(items[i].getStartRow(), items[i].getStartColumn(), items[i].getEndRow(), items[i].getEndColumn(), left, top, right, bottom)) {
                MessageBox.showMessage((items[i].getType() == 1) ? "w10013" : "w10203");
                valid = false;
                return false;
            }
        }
        valid = true;
        return true;
    }

    /**
     * Clears pendingDoors once, then checks every selection range on every sheet and stops at the
     * first failure, so records from all ranges and sheets collect in one list. Records made
     * before a failure stay in the list, but valid is false, so createViewFor ignores them.
     */
    public static boolean canPlaceDoorsOnSheets(AppContext app, String book, SheetModel[] sheets, Vector selection) {
        int size = sheets.length;
        int[] sheetIndexes = new int[size];
        for (int i = 0; i < size; i++)
            sheetIndexes[i] = sheets[i].getSheetIndex();
        pendingDoors.clear();
        int count = selection.size();
        for (int i = 0; i < count; i++) {
            CellRange range = (CellRange)selection.elementAt(i);
            // As in checkSelection, the local named column holds the range's start row.
            int column = range.getStartRow();
            int endRow = range.getEndRow();
            int top = range.getStartColumn();
            int right = range.getEndColumn();
            for (int j = 0; j < size; j++) {
                int sheet = sheetIndexes[j];
                if (!clipDoorsForMove(app, book, sheet, column, top, endRow, right)) {
                    MessageBox.showMessage("w10013");
                    valid = false;
                    return false;
                }
                if (!clipWindowsInRect(app, book, sheet, column, top, endRow, right)) {
                    MessageBox.showMessage("w10203");
                    valid = false;
                    return false;
                }
            }
        }
        valid = true;
        return true;
    }

    /**
     * Same as canPlaceDoorsOnSheets for a single rectangle, with the sheet indexes given as a
     * Vector of Integer values.
     */
    public static boolean canPlaceDoorsAt(AppContext app, String book, Vector sheetIndexes, int left, int top, int right, int bottom) {
        int size = sheetIndexes.size();
        int[] indexes = new int[size];
        for (int i = 0; i < size; i++)
            indexes[i] = ((Integer)sheetIndexes.elementAt(i)).intValue();
        pendingDoors.clear();
        for (int i = 0; i < size; i++) {
            int sheet = indexes[i];
            if (!clipDoorsForMove(app, book, sheet, left, top, right, bottom)) {
                MessageBox.showMessage("w10013");
                valid = false;
                return false;
            }
            if (!clipWindowsInRect(app, book, sheet, left, top, right, bottom)) {
                MessageBox.showMessage("w10203");
                valid = false;
                return false;
            }
        }
        valid = true;
        return true;
    }

    /**
     * Single-sheet form: clears pendingDoors, then runs the SheetRanges and DoorCache move tests,
     * which record the items lying wholly inside the rectangle.
     */
    public static boolean canMoveDoors(AppContext app, String book, int sheet, int left, int top, int right, int bottom) {
        pendingDoors.clear();
        if (!clipDoorsForMove(app, book, sheet, left, top, right, bottom)) {
            MessageBox.showMessage("w10013");
            valid = false;
            return false;
        }
        if (!clipWindowsInRect(app, book, sheet, left, top, right, bottom)) {
            MessageBox.showMessage("w10203");
            valid = false;
            return false;
        }
        valid = true;
        return true;
    }

    public static void clearPending() {
        pendingDoors.clear();
    }

    public static void setValid(boolean flag) {
        valid = flag;
    }

    public static Change createView(Workbook workbook) {
        return createViewFor(workbook, 1);
    }

    /**
     * Consumes the last check's result. It returns null if the check failed or recorded nothing,
     * and otherwise a ToggleStyleAction over pendingDoors with the given style. A true valid is
     * reset either way, so a second call without a new check returns null.
     */
    public static Change createViewFor(Workbook workbook, int style) {
        if (valid) {
            valid = false;
            if (pendingDoors.size() == 0)
                return null;
            return new ToggleStyleAction(workbook, pendingDoors, style);
        }
        return null;
    }

    public static Change buildMarkDoor(AppContext app, String sourceBook, int sourceSheet, String targetBook, int targetSheet) {
        return DoorCache.createRelinkResult(app, sourceBook, sourceSheet, targetBook, targetSheet);
    }

    /**
     * Transfers DoorCache entries and then copies SheetRanges ranges from the source sheet to the
     * target, both inside one ChangeList.
     */
    public static Change buildMarkDoors(AppContext app, String sourceBook, int sourceSheet, String targetBook, int targetSheet) {
        ChangeList list = new ChangeList();
        list.addChange(DoorCache.createTransferResult(app, sourceBook, sourceSheet, targetBook, targetSheet));
        list.addChange(SheetRanges.copyRange(app, sourceBook, sourceSheet, targetBook, targetSheet));
        list.end();
        return list;
    }

    /**
     * Validates one range in mode 2 after clearing pendingDoors.
     */
    public static boolean insertDoor(AppContext app, String book, int[] sheets, CellRange range) {
        pendingDoors.clear();
        return validateDoors(app, 2, book, sheets, range);
    }

    /**
     * Validates each range in mode 1 after clearing pendingDoors once; the first failing range
     * ends the loop, and records from the ranges before it stay in the list.
     */
    public static boolean insertDoors(AppContext app, String book, int[] sheets, Vector ranges) {
        pendingDoors.clear();
        int size = ranges.size();
        for (int i = 0; i < size; i++) {
            if (!validateDoors(app, 1, book, sheets, (CellRange)ranges.elementAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Returns true at the first rectangle from getDoorRects that holds the point inclusively,
     * after showing the message for that rectangle's type; the local named column is compared with
     * the start/end row. A null sheet returns false without a message.
     */
    public static boolean isPointOnDoor(SheetModel sheet, int column, int row) {
        if (sheet == null)
            return false;
        CellStyleEntry[] items = getDoorRects(sheet.getOwner().getAppContext(), sheet.getWorkbook().getName(), sheet.getSheetIndex());
        for (int i = 0; i < items.length; i++) {
            if (column >= items[i].getStartRow() && column <= items[i].getEndRow() &&
                row >= items[i].getStartColumn() && row <= items[i].getEndColumn()) {
                if (items[i].getType() == 1) {
                    MessageBox.showMessage("w10013");
                    return true;
                }
                MessageBox.showMessage("w10203");
                return true;
            }
        }
        return false;
    }

    /**
     * Works like isPointOnDoor with an inclusive rectangle overlap in place of the point test.
     * Example: (1,1)-(3,3) and (3,3)-(5,5) overlap because they share cell (3,3).
     */
    public static boolean isRectOnDoor(SheetModel sheet, int left, int top, int right, int bottom) {
        if (sheet == null)
            return false;
        CellStyleEntry[] items = getDoorRects(sheet.getOwner().getAppContext(), sheet.getWorkbook().getName(), sheet.getSheetIndex());
        for (int i = 0; i < items.length; i++) {
            if (left <= items[i].getEndRow() && top <= items[i].getEndColumn() && 
                right >= items[i].getStartRow() && bottom >= items[i].getStartColumn()) {
                if (items[i].getType() == 1) {
                    MessageBox.showMessage("w10013");
                    return true;
                }
                MessageBox.showMessage("w10203");
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the last range holding the point and returns a new CellRange with its bounds, or the
     * surrounding DoorCache entry in strict mode. ranges must hold at least one element, because
     * range is read after the loop.
     */
    protected static CellRange findDoorAt(AppContext app, String book, int sheet, Vector ranges, int column, int row) {
        CellRange base = null;
        CellRange range = null;
        // searches from the last range; without a hit the first range is used
        for (int i = ranges.size() - 1; i >= 0; i--) {
            range = (CellRange)ranges.get(i);
            if (range.contains(column, row))
                break;
        }
        int left = range.getStartRow();
        int top = range.getStartColumn();
        int right = range.getEndRow();
        int bottom = range.getEndColumn();
        // Only in strict mode with one selected range covering a single cell is the cell widened
        // to the DoorCache entry around it; if no entry holds it, the cell itself is returned.
        if (strictMode && ranges.size() == 1 && left == right && top == bottom)
            base = findExistingDoor(app, book, sheet, left, top);
        if (base == null)
            base = new CellRange(left, top, right, bottom);
        return base;
    }

    /**
     * Scans DoorCache entries of all books for one on this book and sheet that holds the cell
     * inclusively, and returns a copy of its bounds; map iteration order decides which entry is
     * returned when several hold it.
     */
    private static CellRange findExistingDoor(AppContext app, String book, int sheet, int column, int row) {
        Map items = DoorCache.collectAllDoors(app);
        Iterator iterator = items.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            CellInfo info = (CellInfo)entry.getValue();
            if (book.equals(info.getBookName()) && sheet == info.getSheetIndex()) {
                int left = info.getStartRow();
                int right = info.getEndRow();
                int top = info.getStartColumn();
                int bottom = info.getEndColumn();
                if (column >= left && column <= right && row >= top && row <= bottom)
                    return new CellRange(left, top, right, bottom);
            }
        }
        return null;
    }

    /**
     * Mode 2 serves insertDoor and mode 1 serves insertDoors; any other mode fails without a
     * message. On each sheet the tests run in this order: blocked range, object overlap, a
     * range-list start inside the rectangle, in mode 1 an object cell, then SheetRanges ranges and
     * DoorCache entries. The first failure shows that sheet's message pair and ends the check.
     */
    private static boolean validateDoors(AppContext app, int mode, String book, int[] sheets, CellRange range) {
        if (mode != 1 && mode != 2) {
            valid = false;
            return false;
        }
        int left = range.getStartRow();
        int top = range.getStartColumn();
        int right = range.getEndRow();
        int bottom = range.getEndColumn();
        for (int i = 0; i < sheets.length; i++) {
            int sheet = sheets[i];
            if (isBlocked(app, book, sheet, left, top, right, bottom)) {
                showDoorError(app, "w11392", "w10537", book, sheet);
                valid = false;
                return false;
            }
            if (isDoorBlocked(app, book, sheet, left, top, right, bottom)) {
                showDoorError(app, "w10941", "w11131", book, sheet);
                valid = false;
                return false;
            }
            if (isDoorInRect(app, book, sheet, left, top, right, bottom)) {
                if (mode == 2) {
                    showDoorError(app, "w11065", "w11066", book, sheet);
                } else {
                    showDoorError(app, "w10412", "w10428", book, sheet);
                }
                valid = false;
                return false;
            }
            if (mode == 1 && hasObjectAt(app, book, sheet, left, top, right, bottom)) {
                showDoorError(app, "w10505", "w10522", book, sheet);
                valid = false;
                return false;
            }
            CellStyleEntry[] cells = SheetRanges.copyCells(app, book, sheet);
            if (cells != null)
                for (int j = 0; j < cells.length; j++) {
                    int cellLeft = cells[j].getStartRow();
                    int cellTop = cells[j].getStartColumn();
                    int cellRight = cells[j].getEndRow();
                    int cellBottom = cells[j].getEndColumn();
                    // The key is built from the range's unshifted start, so the shift below
                    // changes only the test, not the recorded key.
                    String key = SheetRanges.makeCellKey(book, sheet, cellLeft, cellTop);
                    // In mode 2 the range's start moves in by one. Example: range (4,4)-(6,6) is
                    // tested as (5,5)-(6,6), so the rectangle (5,5)-(8,8) encloses it and the key
                    // built from (4,4) is recorded.
                    if (mode == 2) {
                        cellLeft++;
                        cellTop++;
                    }
                    if (left <= cellLeft && right >= cellRight && top <= cellTop && bottom >= cellBottom) {
                        recordDoorChange(app, book, sheet, 0, key);
                        continue;
                    }
                    // Any other overlap fails, except in mode 1 when an edge of the rectangle lies
                    // on the opposite edge of the range, for example left equal to the range's end
                    // row; such a range is skipped without being recorded.
                    if (left <= cellRight && right >= cellLeft && top <= cellBottom && bottom >= cellTop &&
                        !(mode == 1 && (left == cellRight || top == cellBottom || right == cellLeft || bottom == cellTop))) {
                        showDoorError(app, "w10013", "w10251", book, sheet);
                        valid = false;
                        return false;
                    }
                }
            CellStyleEntry[] items = DoorCache.getDoorInfos(app, book, sheet);
            if (items != null)
                for (int j = 0; j < items.length; j++) {
                    int itemLeft = items[j].getStartRow();
                    int itemTop = items[j].getStartColumn();
                    int itemRight = items[j].getEndRow();
                    int itemBottom = items[j].getEndColumn();
                    String key = DoorCache.makeKey(sheet, itemLeft, itemTop);
                    // In mode 1 the entry's start moves out by one, so an entry at (5,5)-(6,6)
                    // counts as enclosed only if the rectangle reaches back to (4,4).
                    if (mode == 1) {
                        itemLeft--;
                        itemTop--;
                    }
                    if (left <= itemLeft && right >= itemRight && top <= itemTop && bottom >= itemBottom) {
                        recordDoorChange(app, book, sheet, 1, key);
                        continue;
                    }
                    // The same mode 1 edge exception applies here, and a failure shows the
                    // DoorCache message pair.
                    if (left <= itemRight && right >= itemLeft && top <= itemBottom && bottom >= itemTop &&
                        !(mode == 1 && (left == itemRight || top == itemBottom || right == itemLeft || bottom == itemTop))) {
                        showDoorError(app, "w10203", "w10253", book, sheet);
                        valid = false;
                        return false;
                    }
                }
        }
        valid = true;
        return true;
    }

    /**
     * Only the start corner of each listed range is tested, so a range that starts outside the
     * rectangle and reaches into it does not count; a null list gives false.
     */
    private static boolean isDoorInRect(AppContext app, String book, int sheet, int left, int top, int right, int bottom) {
        Workbook workbook = app.getDocumentManager().getDocument(book).getWorkbook();
        SheetModel model = workbook.getSheet(sheet);
        Vector doors = model.getRangeList();
        if (doors == null)
            return false;
        int size = doors.size();
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange)doors.elementAt(i);
            if (range.getStartRow() >= left && range.getStartRow() <= right &&
                range.getStartColumn() >= top && range.getStartColumn() <= bottom)
                return true;
        }
        return false;
    }

    /**
     * Converts the inclusive end coordinates to counts for isRangeBlocked. Example: left 2 and
     * right 4 give 3.
     */
    public static boolean isBlocked(AppContext app, String book, int sheet, int left, int top, int right, int bottom) {
        Workbook workbook = app.getDocumentManager().getDocument(book).getWorkbook();
        SheetModel model = workbook.getSheet(sheet);
        return workbook.isRangeBlocked(model, left, top, right - left + 1, bottom - top + 1);
    }

    private static boolean isDoorBlocked(AppContext app, String book, int sheet, int left, int top, int right, int bottom) {
        Workbook workbook = app.getDocumentManager().getDocument(book).getWorkbook();
        SheetModel model = workbook.getSheet(sheet);
        return SheetHitUtil.overlapsObjects(model, left, top, right, bottom);
    }

    /**
     * Intersects two inclusive rectangles by taking the larger starts and the smaller ends; a
     * non-negative span on both axes means they share at least one cell, so a single shared edge
     * cell counts.
     */
    private static boolean rectsIntersect(int leftA, int topA, int rightA, int bottomA, int leftB, int topB, int rightB, int bottomB) {
        int left = Math.max(leftA, leftB);
        int top = Math.max(topA, topB);
        int right = Math.min(rightA, rightB);
        int bottom = Math.min(bottomA, bottomB);
        return (right - left >= 0 && bottom - top >= 0);
    }

    /**
     * A missing sheet model counts as occupied. The scan ends are clamped to the model's last row
     * and last column, and the scan returns true at the first IndexedRange, MediaItem or
     * ObjectValue cell.
     */
    private static boolean hasObjectAt(AppContext app, String book, int sheet, int left, int top, int right, int bottom) {
        Workbook workbook = app.getDocumentManager().getDocument(book).getWorkbook();
        SheetModel model = workbook.getSheet(sheet);
        if (model == null)
            return true;
        int width = model.getLastRow();
        int height = model.getLastColumn();
        int endRow = Math.min(right, width);
        int endColumn = Math.min(bottom, height);
        for (int row = left; row <= endRow; row++) {
            for (int column = top; column <= endColumn; column++) {
                Object value = model.getCellObject(row, column);
                if (value instanceof IndexedRange || value instanceof MediaItem || value instanceof ObjectValue)
                    return true;
            }
        }
        return false;
    }

    /**
     * On the active sheet only the short message is shown; otherwise the detail message is shown
     * with a title of the form [book display name]sheet name:.
     */
    private static void showDoorError(AppContext app, String message, String detail, String book, int sheet) {
        Workbook workbook = app.getDocumentManager().getDocument(book).getWorkbook();
        if (workbook.getActiveSheetIndex() == sheet) {
            MessageBox.showMessage(message);
        } else {
            String title = "[".concat(workbook.getDisplayName()).concat("]").concat(workbook.getSheetName(sheet)).concat(":");
            MessageBox.showDetail(detail, title, "");
        }
    }

    /**
     * Read-only test against SheetRanges ranges, in which the flags choose which rectangle edges
     * may not fall inside a range; nothing is recorded. Example with neither flag: for a range
     * with start column 3 and end column 6, top 5 fails and top 3 passes, because the start edge
     * is excluded.
     */
    private static boolean isSpaceFreeForDoor(AppContext app, boolean rowOnly, boolean columnOnly, String book, int sheet, int left, int top, int right, int bottom) {
        HashMap map = SheetRanges.getCellMap(app, book, sheet);
        if (map.size() == 0)
            return true;
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            RangeEntry range = (RangeEntry)entry.getValue();
            int cellLeft = range.getStartRow();
            int cellTop = range.getStartColumn();
            int cellRight = range.getEndRow();
            int cellBottom = range.getEndColumn();
            // With both flags the test fails in two cases. The first is when the top or bottom
            // edge cuts the range's column span while the rectangle starts at or before the
            // range's end row. The second is when the rectangle spans those columns and its left
            // edge falls after the range's start row.
            if (rowOnly) {
                if (columnOnly) {
                    if (((top > cellTop && top <= cellBottom) || (bottom >= cellTop && bottom < cellBottom)) && left <= cellRight)
                        return false;
                    if (top <= cellTop && bottom >= cellBottom && left > cellLeft && left <= cellRight)
                        return false;
                    continue;
                }
                // With rowOnly alone, the same two tests run with rows and columns swapped.
                if (((left > cellLeft && left <= cellRight) || (right >= cellLeft && right < cellRight)) && top <= cellBottom)
                    return false;
                if (left <= cellLeft && right >= cellRight && top > cellTop && top <= cellBottom)
                    return false;
                continue;
            }
            // With columnOnly alone, only a left edge after the range's start row and within its
            // end row fails.
            if (columnOnly) {
                if (left > cellLeft && left <= cellRight)
                    return false;
                continue;
            }
            // With neither flag, only the top edge is tested against the range's column span.
            if (top > cellTop && top <= cellBottom)
                return false;
        }
        return true;
    }

    /**
     * Like isSpaceFreeForDoor, but a range the rectangle covers from one cell past its start, that
     * is from start row + 1 and start column + 1 to its end, is accepted and recorded. Such a
     * range fails instead when DoorLayoutUtil.isProtectedSheet is true for the workbook.
     */
    private static boolean isSpaceFreeForDoorEx(AppContext app, boolean rowOnly, boolean columnOnly, String book, int sheet, int left, int top, int right, int bottom) {
        HashMap map = SheetRanges.getCellMap(app, book, sheet);
        if (map.size() == 0)
            return true;
        Workbook workbook = app.getDocumentManager().getDocument(book).getWorkbook();
        boolean protectedSheet = DoorLayoutUtil.isProtectedSheet(workbook);
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            RangeEntry range = (RangeEntry)entry.getValue();
            int cellLeft = range.getStartRow();
            int cellTop = range.getStartColumn();
            int cellRight = range.getEndRow();
            int cellBottom = range.getEndColumn();
            boolean overlap = false;
            if (rowOnly) {
                if (columnOnly) {
                    // Example: range (2,2)-(5,5) and rectangle (3,3)-(5,6). Top 3 lies inside the
                    // range; top equals start column + 1, bottom reaches 5, left is at most 3 and
                    // right reaches 5, so the range counts as covered.
                    if (((top > cellTop && top <= cellBottom) || (bottom >= cellTop && bottom < cellBottom)) && left <= cellRight) {
                        if (top == cellTop + 1 && bottom >= cellBottom && left <= cellLeft + 1 && right >= cellRight) {
                            overlap = true;
                        } else if (!(bottom == cellTop && right >= cellRight)) {
                            return false;
                        }
                    } else if (top <= cellTop && bottom >= cellBottom && ((left >= cellLeft && left <= cellRight) || (right >= cellLeft && right <= cellRight))) {
                        if (left > cellLeft + 1 || right < cellRight)
                            return false;
                        overlap = true;
                    } else if (left <= cellLeft + 1 && right >= cellRight && top <= cellTop + 1 && bottom >= cellBottom) {
                        overlap = true;
                    }
                } else {
                    // The rowOnly branch applies the same rules with rows and columns swapped.
                    if (((left > cellLeft && left <= cellRight) || (right >= cellLeft && right < cellRight)) && top <= cellBottom) {
                        if (left == cellLeft + 1 && right >= cellRight && top <= cellTop + 1 && bottom >= cellBottom) {
                            overlap = true;
                        } else if (!(right == cellLeft && bottom >= cellBottom)) {
                            return false;
                        }
                    } else if (left <= cellLeft && right >= cellRight && ((top >= cellTop && top <= cellBottom) || (bottom >= cellTop && bottom <= cellBottom))) {
                        if (top > cellTop + 1 || bottom < cellBottom)
                            return false;
                        overlap = true;
                    } else if (left <= cellLeft + 1 && right >= cellRight && top <= cellTop + 1 && bottom >= cellBottom) {
                        overlap = true;
                    }
                }
            } else if (columnOnly) {
                // With columnOnly alone, a left edge after start row + 1 or a right edge before
                // the end row fails, and a span from start row + 1 to the end row records the
                // range.
                if (left > cellLeft + 1 && left <= cellRight)
                    return false;
                if (right >= cellLeft && right < cellRight)
                    return false;
                if (left <= cellLeft + 1 && right >= cellRight)
                    overlap = true;
            } else {
                // With neither flag, the same rules apply to top and bottom against the column
                // span.
                if (top > cellTop + 1 && top <= cellBottom)
                    return false;
                if (bottom >= cellTop && bottom < cellBottom)
                    return false;
                if (top <= cellTop + 1 && bottom >= cellBottom)
                    overlap = true;
            }
            // The protected test runs per covered range, so ranges recorded earlier in this loop
            // stay in pendingDoors when a later one fails.
            if (overlap) {
                if (protectedSheet)
                    return false;
                recordDoorChange(app, book, sheet, 0, SheetRanges.makeCellKey(book, sheet, cellLeft, cellTop));
            }
        }
        return true;
    }

    /**
     * Each SheetRanges range the rectangle touches must lie inside it and is then recorded; an
     * enclosed range fails when isProtectedSheet is true for the workbook.
     */
    public static boolean clipDoorsInRect(AppContext app, String book, int sheet, int left, int top, int right, int bottom, boolean useBottom) {
        HashMap map = SheetRanges.getCellMap(app, book, sheet);
        if (map.size() == 0)
            return true;
        Workbook workbook = app.getDocumentManager().getDocument(book).getWorkbook();
        boolean protectedSheet = DoorLayoutUtil.isProtectedSheet(workbook);
        Iterator iterator = map.entrySet().iterator();
        // with useBottom the start of each range is shifted by one before testing
        int step = useBottom ? 1 : 0;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            RangeEntry range = (RangeEntry)entry.getValue();
            int cellLeft = range.getStartRow();
            int cellTop = range.getStartColumn();
            int cellRight = range.getEndRow();
            int cellBottom = range.getEndColumn();
            int startRow = cellLeft + step;
            int startColumn = cellTop + step;
            if (rectsIntersect(startRow, startColumn, cellRight, cellBottom, left, top, right, bottom)) {
                if (startRow >= left && cellRight <= right && startColumn >= top && cellBottom <= bottom) {
                    if (protectedSheet)
                        return false;
                    String key = SheetRanges.makeCellKey(book, sheet, cellLeft, cellTop);
                    recordDoorChange(app, book, sheet, 0, key);
                    continue;
                }
                // A partial overlap fails unless useBottom is false and the rectangle's end row
                // and end column both lie at or before the range's start. Example with useBottom
                // false: range (3,3)-(6,6) and rectangle (1,1)-(3,3) share only (3,3); 3 <= 3
                // holds on both axes, so the range is skipped.
                if (!(useBottom || !(right <= startRow) || !(bottom <= startColumn)))
                    continue;
                return false;
            }
        }
        return true;
    }

    /**
     * The move form shifts each range's start by one, and every partial overlap fails.
     */
    public static boolean clipDoorsForMove(AppContext app, String book, int sheet, int left, int top, int right, int bottom) {
        return clipDoorsInRect(app, book, sheet, left, top, right, bottom, true);
    }

    /**
     * A single-cell rectangle passes at once. Otherwise each intersecting range must start after
     * the rectangle's start row and at or after its start column, and end inside it; it is then
     * recorded. Example for rectangle (2,2)-(8,8): range (2,3)-(4,4) fails because its start row
     * is not greater than 2, while (3,2)-(4,4) is recorded.
     */
    private static boolean clipDoorsForResize(AppContext app, String book, int sheet, int left, int top, int right, int bottom) {
        HashMap map = SheetRanges.getCellMap(app, book, sheet);
        if (map.size() == 0)
            return true;
        if (left == right && top == bottom)
            return true;
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            RangeEntry range = (RangeEntry)entry.getValue();
            int cellLeft = range.getStartRow();
            int cellTop = range.getStartColumn();
            int cellRight = range.getEndRow();
            int cellBottom = range.getEndColumn();
            if (rectsIntersect(cellLeft, cellTop, cellRight, cellBottom, left, top, right, bottom)) {
                if (cellLeft <= left || cellRight > right || cellTop < top || cellBottom > bottom)
                    return false;
                String key = SheetRanges.makeCellKey(book, sheet, cellLeft, cellTop);
                recordDoorChange(app, book, sheet, 0, key);
            }
        }
        return true;
    }

    /**
     * Read-only DoorCache counterpart of isSpaceFreeForDoor: each flag combination applies the
     * same edge rules to entries, and nothing is recorded.
     */
    private static boolean isSpaceFreeForWindow(AppContext app, boolean rowOnly, boolean columnOnly, String book, int sheet, int left, int top, int right, int bottom) {
        HashMap map = DoorCache.getDoorMap(app, book, sheet);
        if (map.size() == 0)
            return true;
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            CellInfo info = (CellInfo)entry.getValue();
            int doorLeft = info.getStartRow();
            int doorTop = info.getStartColumn();
            int doorRight = info.getEndRow();
            int doorBottom = info.getEndColumn();
            if (rowOnly) {
                if (columnOnly) {
                    if (((top > doorTop && top <= doorBottom) || (bottom >= doorTop && bottom < doorBottom)) && left <= doorRight)
                        return false;
                    if (top <= doorTop && bottom >= doorBottom && left > doorLeft && left <= doorRight)
                        return false;
                    continue;
                }
                if (((left > doorLeft && left <= doorRight) || (right >= doorLeft && right < doorRight)) && top <= doorBottom)
                    return false;
                if (left <= doorLeft && right >= doorRight && top > doorTop && top <= doorBottom)
                    return false;
                continue;
            }
            if (columnOnly) {
                if (left > doorLeft && left <= doorRight)
                    return false;
                continue;
            }
            if (top > doorTop && top <= doorBottom)
                return false;
        }
        return true;
    }

    /**
     * DoorCache counterpart of isSpaceFreeForDoorEx, without the one-cell offset. In the rowOnly
     * branches an entry is recorded only when the rectangle covers it fully; with columnOnly alone
     * or with neither flag, only the rows or only the columns are compared, and an edge inside
     * that span fails. The protected test applies only when ValueUtil.getSheetType gives 0 for the
     * sheet index.
     */
    private static boolean isSpaceFreeForWindowEx(AppContext app, boolean rowOnly, boolean columnOnly, String book, int sheet, int left, int top, int right, int bottom) {
        HashMap map = DoorCache.getDoorMap(app, book, sheet);
        if (map.size() == 0)
            return true;
        boolean isRow = (ValueUtil.getSheetType(sheet) == 0);
        Workbook workbook = app.getDocumentManager().getDocument(book).getWorkbook();
        boolean protectedSheet = DoorLayoutUtil.isProtectedSheet(workbook);
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            CellInfo info = (CellInfo)entry.getValue();
            int doorLeft = info.getStartRow();
            int doorTop = info.getStartColumn();
            int doorRight = info.getEndRow();
            int doorBottom = info.getEndColumn();
            boolean overlap = false;
            if (rowOnly) {
                if (columnOnly) {
                    if (((top > doorTop && top <= doorBottom) || (bottom >= doorTop && bottom < doorBottom)) && left <= doorRight) {
                        if (top != doorTop || bottom < doorBottom || left > doorLeft || right < doorRight)
                            return false;
                        overlap = true;
                    } else if (top <= doorTop && bottom >= doorBottom && ((left >= doorLeft && left <= doorRight) || (right >= doorLeft && right <= doorRight))) {
                        if (left > doorLeft || right < doorRight)
                            return false;
                        overlap = true;
                    } else if (left <= doorLeft && right >= doorRight && top <= doorTop && bottom >= doorBottom) {
                        overlap = true;
                    }
                } else {
                    if (((left > doorLeft && left <= doorRight) || (right >= doorLeft && right < doorRight)) && top <= doorBottom) {
                        if (left != doorLeft || right < doorRight || top > doorTop || bottom < doorBottom)
                            return false;
                        overlap = true;
                    } else if (left <= doorLeft && right >= doorRight && ((top >= doorTop && top <= doorBottom) || (bottom >= doorTop && bottom <= doorBottom))) {
                        if (top > doorTop || bottom < doorBottom)
                            return false;
                        overlap = true;
                    } else if (left <= doorLeft && right >= doorRight && top <= doorTop && bottom >= doorBottom) {
                        overlap = true;
                    }
                }
            } else if (columnOnly) {
                if (left > doorLeft && left <= doorRight)
                    return false;
                if (right >= doorLeft && right < doorRight)
                    return false;
                if (left <= doorLeft && right >= doorRight)
                    overlap = true;
            } else {
                if (top > doorTop && top <= doorBottom)
                    return false;
                if (bottom >= doorTop && bottom < doorBottom)
                    return false;
                if (top <= doorTop && bottom >= doorBottom)
                    overlap = true;
            }
            if (overlap) {
                if (isRow && protectedSheet)
                    return false;
                String key = DoorCache.makeKey(sheet, doorLeft, doorTop);
                recordDoorChange(app, book, sheet, 1, key);
            }
        }
        return true;
    }

    /**
     * Each DoorCache entry the rectangle touches must lie wholly inside it and is then recorded.
     * isTemplate holds the isProtectedSheet result, and together with sheet type 0 it makes any
     * touched entry fail.
     */
    public static boolean clipWindowsInRect(AppContext app, String book, int sheet, int left, int top, int right, int bottom) {
        HashMap map = DoorCache.getDoorMap(app, book, sheet);
        if (map.size() == 0)
            return true;
        boolean isRow = (ValueUtil.getSheetType(sheet) == 0);
        Workbook workbook = app.getDocumentManager().getDocument(book).getWorkbook();
        boolean isTemplate = DoorLayoutUtil.isProtectedSheet(workbook);
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            CellInfo info = (CellInfo)entry.getValue();
            int doorLeft = info.getStartRow();
            int doorTop = info.getStartColumn();
            int doorRight = info.getEndRow();
            int doorBottom = info.getEndColumn();
            if (rectsIntersect(doorLeft, doorTop, doorRight, doorBottom, left, top, right, bottom)) {
                if (doorLeft < left || doorRight > right || doorTop < top || doorBottom > bottom)
                    return false;
                if (isRow && isTemplate)
                    return false;
                String key = DoorCache.makeKey(sheet, doorLeft, doorTop);
                recordDoorChange(app, book, sheet, 1, key);
            }
        }
        return true;
    }

    /**
     * Resize counterpart for DoorCache entries: every touched entry must lie inside the rectangle.
     * An entry starting exactly at the rectangle's start corner is skipped without being recorded
     * if it is a single cell, and fails otherwise.
     */
    private static boolean clipWindowsForResize(AppContext app, String book, SheetModel sheet, int left, int top, int right, int bottom) {
        int sheetIndex = sheet.getSheetIndex();
        HashMap map = DoorCache.getDoorMap(app, book, sheetIndex);
        if (map.size() == 0)
            return true;
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            CellInfo info = (CellInfo)entry.getValue();
            int doorLeft = info.getStartRow();
            int doorTop = info.getStartColumn();
            int doorRight = info.getEndRow();
            int doorBottom = info.getEndColumn();
            if (rectsIntersect(doorLeft, doorTop, doorRight, doorBottom, left, top, right, bottom)) {
                if (doorLeft < left || doorRight > right || doorTop < top || doorBottom > bottom)
                    return false;
                // After the test above, doorLeft <= left and doorTop <= top can only mean that the
                // entry starts exactly at the rectangle's start corner.
                if (doorLeft <= left && doorTop <= top) {
                    if (doorLeft == doorRight && doorTop == doorBottom)
                        continue;
                    return false;
                }
                // true while every cell from the door's start back to the range start is empty
                boolean allowed = true;
                // The scan walks back from the entry's start to the rectangle's start and reads
                // getCell one row and one column lower. Example: rectangle (2,2)-(9,9) and entry
                // at (4,5) read rows 3 down to 1 and columns 4 down to 1.
                int row = doorLeft;
                while (row >= left) {
                    int column = doorTop;
                    while (column >= top) {
                        if (sheet.getCell(row - 1, column - 1) != null) {
                            allowed = false;
                            break;
                        }
                        column--;
                    }
                    if (!allowed)
                        break;
                    row--;
                }
                // When that area is empty, a single-cell door is queued and the scan goes on to
                // the next door. A larger door fails.
                if (allowed) {
                    if (doorLeft == doorRight && doorTop == doorBottom) {
                        String moveKey = DoorCache.makeKey(sheetIndex, doorLeft, doorTop);
                        recordDoorChange(sheet.getOwner().getAppContext(), book, sheetIndex, 1, moveKey);
                        continue;
                    }
                    return false;
                }
                // When the scan found a non-empty cell, the entry is recorded whatever its size.
                String key = DoorCache.makeKey(sheetIndex, doorLeft, doorTop);
                recordDoorChange(sheet.getOwner().getAppContext(), book, sheetIndex, 1, key);
            }
        }
        return true;
    }

    /**
     * If any snapshot in pendingDoors matches the book and sheet, the key is removed from its
     * cellStylesEdited collection (type 0) or its rowStylesEdited collection (type 1). Only when
     * none matches is a new StyleSnapshot built from the arguments and appended. The loop does not
     * stop at a match, so every matching snapshot is updated.
     */
    private static void recordDoorChange(AppContext app, String book, int sheetIndex, int type, String key) {
        boolean isNew = true;
        for (int i = 0; i < pendingDoors.size(); i++) {
            StyleSnapshot snapshot = (StyleSnapshot)pendingDoors.elementAt(i);
            if (book.equals(snapshot.name) && sheetIndex == snapshot.index) {
                isNew = false;
                if (type == 0) {
                    snapshot.cellStylesEdited.remove(key);
                    continue;
                }
                snapshot.rowStylesEdited.remove(key);
            }
        }
        if (isNew)
            pendingDoors.addElement(new StyleSnapshot(app, book, sheetIndex, type, key));
    }



}
