/*
 * Static helpers for floating objects, comments and snapshots tied to sheet cells. An object is
 * found through attribute 32716 of a DoorCell, or failing that 32709. removeObjects clears these
 * attributes over a block, building an undo ChangeList when bit 4 of its cln argument is set, and
 * applyAll runs clearRange, and so removeObjects, over every sheet and range. The shift methods
 * keep comments and snapshot ranges in step with inserted or deleted rows and columns; snapshots
 * are reached through attribute 16249 and pool 0 type 20 of the document. The delete-side variants
 * first remove objects in the vacated block and return that undo list.
 */
package app.sheet.edit;

import app.model.sheet.CellAttributes;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.cell.comment.CellCommentMediator;
import app.cell.comment.DocFlags;
import app.sheet.edit.action.PlaceObjectChange;
import app.sheet.edit.action.RemoveObjectChange;
import app.sheet.edit.action.RestoreObjectChange;
import app.hyperlink.LinkUtil;
import app.command.BorderCommand;
import app.ss.util.ValueUtil;

import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;
import emo.doors.DoorCell;
import emo.ss1.iter.CellIterator;
import emo.sheet.layout.DoorLayoutUtil;

import java.util.Vector;

public class SheetOps {

    /**
     * 添加占位用的图片
     * @param startRow
     * @param startCol
     * @param oid
     * @return
     */
    public static Change createPlaceholder(Workbook workbook, int sheetIndex, int startRow, int startCol, int oid) {
        SheetModel sheetModel = workbook.getSheet(sheetIndex);
        // The change is created for the one-cell block before the attribute is written, using the
        // same key 32716 and mode 1 as the write; the write then stores oid as that cell's object
        // id.
        PlaceObjectChange change = new PlaceObjectChange(sheetModel, startRow, startCol, startRow, startCol, 32716, 1);
        sheetModel.setCellAttribute(startRow, startCol, 32716, oid, 1);
        return change;
    }

    /**
     * 遍历sheet，清除各范围内的对象
     * @param workbook
     * @param vector
     * @return
     */
    public static Change applyAll(Workbook workbook, Vector vector) {
        ChangeList changeList = new ChangeList();
        int[] allSheetIndexes = workbook.getSheetIndexes();
        // Sheets are taken from the last index to the first, and within each sheet the ranges from
        // the last vector entry to the first. Each clearRange result is added as returned,
        // including the null of a protected range.
        for (int i = allSheetIndexes.length; i-- > 0; ) {
            int thisSheetIndex = allSheetIndexes[i];
            SheetModel sheetModel = workbook.getSheet(thisSheetIndex);
            int idx = vector.size();
            while (idx-- > 0) {
                Change change = clearRange(sheetModel, (CellRange) vector.get(idx));
                changeList.add(change);
            }
            // Every visited sheet gets change flag 4, whether or not anything was removed from it.
            sheetModel.addChangeFlags(4L);
        }
        // When the list reports empty, as with an empty vector, null is returned and neither the
        // border refresh nor end() runs. Otherwise borders are refreshed through the main control
        // and the list is closed.
        if (changeList.isEmpty()) {
            changeList = null;
        } else {
            BorderCommand.refresh(workbook.getApplication().getMainControl());
            changeList.end();
        }
        return changeList;
    }

    /**
     * 清除指定范围的内容
     * @param sheetModel
     * @param cellRange
     * @return
     */
    public static Change clearRange(SheetModel sheetModel, CellRange cellRange) {
        // A range for which isRangeProtected (flag 8192) is true is left untouched and yields null.
        int startRow = cellRange.getStartRow();
        int startCol = cellRange.getStartColumn();
        int endRow = cellRange.getEndRow();
        int endCol = cellRange.getEndColumn();
        if (!DoorLayoutUtil.isRangeProtected(sheetModel, startRow, startCol,
                endRow, endCol, 8192, true, false)) {
            // cln 5 has bit 4 set, so removeObjects returns an undo list. The link refresh takes
            // the top-left corner plus row and column counts: rows 2 to 4 and column 1 alone give
            // 3 rows and 1 column.
            Change change = removeObjects(sheetModel, startRow, startCol, endRow, endCol, 5);
            LinkUtil.refreshLinksInRange(startRow, startCol,
                    endRow - startRow + 1, endCol - startCol + 1, sheetModel);
            return change;
        } else {
            return null;
        }
    }

    /**
     * 清除指定范围内的对象
     * @param sheetModel
     * @param startRow
     * @param startCol
     * @param endRow
     * @param endCol
     * @param cln
     * @return
     */
    public static Change removeObjects(SheetModel sheetModel, int startRow, int startCol,
                                       int endRow, int endCol, int cln) {
        boolean flag = false;
        DocFlags drawingFlags = sheetModel.getObjectContainer();
        ChangeList changeList = null;
        // Undo records are collected only when bit 4 of cln is set; otherwise objects and
        // attributes are still removed but null is returned. For example, cln 5 collects and cln 1
        // does not.
        if( (cln & 4) != 0) {
            changeList = new ChangeList();
        }
        // Iterator bounds depend on whether the block is one row. For one row, the end row is kept
        // and the end column is capped at that row's getColumnCount. For several rows, the end row
        // is capped at getMaxRowCount() - 1 and the end column at getMaxColumnCount() - 1. E.g.
        // startRow = endRow = 3, endCol = 100 and a row with 10 columns give an end column of 10.
        CellIterator cellIterator = sheetModel.cellIterator(
                startRow, startCol,
                endRow==startRow ? endRow : Math.min(sheetModel.getMaxRowCount()-1, endRow),
                Math.min(startRow!=endRow ? sheetModel.getMaxColumnCount()-1 : sheetModel.getColumnCount(startRow), endCol));
        while (cellIterator.hasNext()) {
            CellData cellData = (CellData) cellIterator.next();
            int curRow = cellIterator.getRow();
            int curCol = cellIterator.getColumn();
            // Only DoorCell data is examined for the object attributes; other cell data is
            // skipped.
            if(cellData instanceof DoorCell) {
                // Attribute 32716 is tried first, and 32709 only when 32716 holds no object id, so
                // each cell yields at most one removal.
                int oid = cellData.getAttribute(32716);
                if (ValueUtil.isObjectId(oid)) {
                    ISolidObject solidObject = sheetModel.getSolidObject(oid);
                    if (solidObject != null) {
                        if (changeList != null) {
                            // The attribute-restoring record is added before the object removal
                            // record, one pair per cell. Without a list, the object is still
                            // removed and its change is discarded.
                            changeList.add(new RestoreObjectChange(sheetModel, curRow, curCol, 32716, cln));
                            changeList.add(drawingFlags.removeObject(solidObject, 0));
                        } else {
                            drawingFlags.removeObject(solidObject, 0);
                        }
                        flag = true;
                    }
                    // The 32716 attribute is cleared even when the sheet has no object for the id;
                    // this cell then leaves flag unchanged.
                    sheetModel.removeCellAttribute(curRow, curCol, 32716, cln);
                } else {
                    oid = cellData.getAttribute(32709);
                    if (ValueUtil.isObjectId(oid)) {
                        if (changeList != null) {
                            // Unlike the 32716 branch, this record is built without cln, and no
                            // object is looked up or removed, only the attribute.
                            changeList.add(new RestoreObjectChange(sheetModel, curRow, curCol, 32709));
                        }
                        sheetModel.removeCellAttribute(curRow, curCol, 32709, cln);
                        flag = true;
                    }
                }
            }
        }
        // After any removal the sheet gets change flag 131072. When the object container reports
        // no pending layout, actions 389 and 410 are disabled and objectSelected is cleared.
        if (flag) {
            sheetModel.addChangeFlags(131072L);
            if (hasPendingLayout(sheetModel)) {
                // do nothing
            } else {
                sheetModel.getBook().getMainControl().getActionStates().setEnabled(389, false);
                sheetModel.getBook().getMainControl().getActionStates().setEnabled(410, false);
                sheetModel.getBook().getMainControl().getViewState().objectSelected = false;
            }
        }
        if (changeList != null) {
            // The list is closed before it goes back to the caller.
            changeList.end();
        }
        return changeList;
    }

    /**
     * 主动移动批注、快照
     * @param activeSheet
     * @param row
     * @param rowCount
     * @return
     */
    public static Change shiftRowsDown(SheetModel activeSheet, int row, int rowCount) {
        DocFlags drawingFlags = activeSheet.getObjectContainer();
        boolean flag = activeSheet.getDocument().getSettings().isEnabled();
        int pageCount = activeSheet.getDocument().getAttributePool(0).firstIndex(20);
        // Work is done only when something may need moving. With the document settings enabled,
        // that means pool 0 has an entry of type 20 (firstIndex >= 0) or the sheet has comments;
        // with them disabled, only that it has comments.
        if (flag ? (pageCount >= 0) || (drawingFlags.getComments() != null) :
                (drawingFlags.getComments() != null)) {
            int colCount;
            int rowIdx = activeSheet.getUsedRowCount();
            // Rows from row to the used row count are scanned, each over its own column count. A
            // comment at (i, j) is re-anchored at (i + rowCount, j), and a cell whose attribute
            // 16249 is non-negative has both ends of its snapshot's range moved by rowCount. E.g.
            // row 5, rowCount 2: a comment at (7, 3) moves to (9, 3), and a snapshot over rows 7
            // to 8 becomes 9 to 10.
            for (int i=row; i<rowIdx; i++) {
                colCount = activeSheet.getColumnCount(i);
                for (int j=0; j<colCount; j++) {
                    ISolidObject commentObject = activeSheet.getComment(i, j);
                    if (commentObject != null) {
                        commentObject.setCommentRow(i + rowCount);
                        commentObject.setCommentColumn(j);
                    }
                    int oid = activeSheet.getCellAttribute(i, j, 16249);
                    if (oid >= 0) {
                        // 快照
                        CellAttributes cellData = (CellAttributes) activeSheet.getDocument().getAttribute(0, 20, oid);
                        if (cellData != null) {
                            CellRange cellRange = cellData.getRange();
                            cellRange.setStartRow(cellRange.getStartRow() + rowCount);
                            cellRange.setEndRow(cellRange.getEndRow() + rowCount);
                            cellData.setRange(cellRange);
                        }
                    }
                }
            }
        }
        // No undo record is produced; the moves are made in place and null is returned.
        return null;
    }

    /**
     * 主动移动批注、快照
     * @param activeSheet
     * @param col
     * @param colCount
     * @return
     */
    public static Change shiftColsRight(SheetModel activeSheet, int col, int colCount) {
        DocFlags drawingFlags = activeSheet.getObjectContainer();
        boolean flag = activeSheet.getDocument().getSettings().isEnabled();
        int pageCount = activeSheet.getDocument().getAttributePool(0).firstIndex(20);
        if (flag ? (pageCount >= 0) || (drawingFlags.getComments() != null) : (drawingFlags.getComments() != null)) {
            // Unlike the row version, every used row is scanned over the sheet-wide used column
            // count, starting at col. Comments move to (i, j + colCount) and snapshot ranges shift
            // right by colCount. E.g. col 2, colCount 3: a snapshot over columns 4 to 6 becomes 7
            // to 9.
            int rowCount = activeSheet.getUsedRowCount();
            int columnCount = activeSheet.getUsedColumnCount();
            for (int i=0; i<rowCount; i++) {
                for (int j=col; j<columnCount; j++) {
                    ISolidObject commentObject = activeSheet.getComment(i, j);
                    if (commentObject != null) {
                        commentObject.setCommentRow(i);
                        commentObject.setCommentColumn(j + colCount);
                    }
                    int oid = activeSheet.getCellAttribute(i, j, 16249);
                    if (oid >= 0) {
                        // 快照
                        CellAttributes cellData = (CellAttributes) activeSheet.getDocument().getAttribute(0, 20, oid);
                        if (cellData != null) {
                            CellRange cellRange = cellData.getRange();
                            cellRange.setStartColumn(cellRange.getStartColumn() + colCount);
                            cellRange.setEndColumn(cellRange.getEndColumn() + colCount);
                            cellData.setRange(cellRange);
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Change shiftRowsDownInBlock(SheetModel activeSheet, int startRow, int startCol, int endRow, int endCol) {
        DocFlags drawingFlags = activeSheet.getObjectContainer();
        boolean flag = activeSheet.getDocument().getSettings().isEnabled();
        int pageCount = activeSheet.getDocument().getAttributePool(0).firstIndex(20);
        if (flag ? (pageCount >= 0) || (drawingFlags.getComments() != null) : (drawingFlags.getComments() != null)) {
            int maxRowNum = activeSheet.getUsedRowCount();
            // Here endRow and endCol act as counts, not end indexes. Columns startCol + endCol - 1
            // down to startCol are visited, and everything from startRow to the used row count
            // moves down by endRow. E.g. startCol 2, endCol 3 visits columns 4, 3, 2; with
            // startRow 0 and endRow 2, a comment at (6, 3) moves to (8, 3).
            for (int i = startRow; i < maxRowNum; i++) {
                for (int j = startCol + endCol - 1; j >= startCol; j--) {
                    ISolidObject commentObject = activeSheet.getComment(i, j);
                    if (commentObject != null) {
                        commentObject.setCommentRow(i + endRow);
                        commentObject.setCommentColumn(j);
                    }
                    int oid = activeSheet.getCellAttribute(i, j, 16249);
                    if (oid >= 0) {
                        //快照
                        CellAttributes cellData = (CellAttributes) activeSheet.getDocument().getAttribute(0, 20, oid);
                        if (cellData != null) {
                            CellRange cellRange = cellData.getRange();
                            cellRange.setStartRow(cellRange.getStartRow() + endRow);
                            cellRange.setEndRow(cellRange.getEndRow() + endRow);
                            cellData.setRange(cellRange);
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Change shiftColsRightInBlock(SheetModel activeSheet, int startRow, int startCol, int endRow, int endCol) {
        DocFlags drawingFlags = activeSheet.getObjectContainer();
        boolean flag = activeSheet.getDocument().getSettings().isEnabled();
        int pageCount = activeSheet.getDocument().getAttributePool(0).firstIndex(20);
        if (flag ? (pageCount >= 0) || (drawingFlags.getComments() != null) : (drawingFlags.getComments() != null)) {
            // endRow and endCol are counts again. Rows startRow + endRow - 1 back to startRow are
            // visited, each from startCol to its own column count, and comments and snapshot
            // ranges move right by endCol. E.g. startRow 1, endRow 2 visits rows 2 and 1.
            for (int i = startRow + endRow - 1; i >= startRow; i--) {
                int colx = activeSheet.getColumnCount(i);
                for (int j = startCol; j < colx; j++) {
                    ISolidObject commentObject = activeSheet.getComment(i, j);
                    if (commentObject != null) {
                        commentObject.setCommentRow(i);
                        commentObject.setCommentColumn(j + endCol);

                    }
                    int oid = activeSheet.getCellAttribute(i, j, 16249);
                    if (oid >= 0) {
                        // 快照
                        CellAttributes cellData = (CellAttributes) activeSheet.getDocument().getAttribute(0, 20, oid);
                        if (cellData != null) {
                            CellRange cellRange = cellData.getRange();
                            cellRange.setStartColumn(cellRange.getStartColumn() + endCol);
                            cellRange.setEndColumn(cellRange.getEndColumn() + endCol);
                            cellData.setRange(cellRange);
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Change shiftRowsUp(SheetModel activeSheet, int row, int rowCount) {
        Change change = null;
        DocFlags drawingFlags = activeSheet.getObjectContainer();
        boolean flag = activeSheet.getDocument().getSettings().isEnabled();
        int pageCount = activeSheet.getDocument().getAttributePool(0).firstIndex(20);
        if (flag ? (pageCount >= 0) || (drawingFlags.getComments() != null) : (drawingFlags.getComments() != null)) {
            // The deleted rows row to row + rowCount - 1, across all columns, are first cleared of
            // objects with cln 4; that yields the undo list returned at the end. Then everything
            // below moves up by rowCount. E.g. row 3, rowCount 2: rows 3 and 4 are cleared, and a
            // comment at (6, 0) moves to (4, 0).
            change = removeObjects(activeSheet, row, 0, row + rowCount - 1, activeSheet.getMaxColumnCount()-1, 4);
            int rowIdx = activeSheet.getUsedRowCount();
            for (int i=row+rowCount; i<rowIdx; i++) {
                int colCount = activeSheet.getColumnCount(i);
                for (int j=0; j<colCount; j++) {
                    ISolidObject solidObject = activeSheet.getComment(i, j);
                    if (solidObject != null) {
                        solidObject.setCommentRow(i - rowCount);
                        solidObject.setCommentColumn(j);
                    }
                    int oid = activeSheet.getCellAttribute(i, j, 16249);
                    if (oid >= 0) {
                        // 快照
                        CellAttributes cellData = (CellAttributes) activeSheet.getDocument().getAttribute(0, 20, oid);
                        if (cellData != null) {
                            CellRange cellRange = cellData.getRange();
                            cellRange.setStartRow(cellRange.getStartRow() - rowCount);
                            cellRange.setEndRow(cellRange.getEndRow() - rowCount);
                            cellData.setRange(cellRange);
                        }
                    }
                }
            }
        }
        // null when the guard above is false, since no removal then runs.
        return change;
    }

    public static Change shiftColsLeft(SheetModel activeSheet, int col, int colCount) {
        Change change = null;
        DocFlags drawingFlags = activeSheet.getObjectContainer();
        boolean flag = activeSheet.getDocument().getSettings().isEnabled();
        int pageCount = activeSheet.getDocument().getAttributePool(0).firstIndex(20);
        if (flag ? (pageCount >= 0) || (drawingFlags.getComments() != null) : (drawingFlags.getComments() != null)) {
            // The deleted columns col to col + colCount - 1 are cleared over every row up to
            // getMaxRowCount() - 1 with cln 4. Then cells right of them on each used row move left
            // by colCount. E.g. col 1, colCount 2: columns 1 and 2 are cleared, and a snapshot
            // over columns 5 to 6 becomes 3 to 4.
            change = removeObjects(activeSheet, 0, col, activeSheet.getMaxRowCount()-1, col + colCount-1, 4);
            int rowCount = activeSheet.getUsedRowCount();
            for (int i=0; i<rowCount; i++) {
                int columnCount = activeSheet.getColumnCount(i);
                for (int j=col+colCount; j<columnCount; j++) {
                    ISolidObject solidObject = activeSheet.getComment(i, j);
                    if (solidObject != null) {
                        solidObject.setCommentRow(i);
                        solidObject.setCommentColumn(j - colCount);
                    }
                    int oid = activeSheet.getCellAttribute(i, j, 16249);
                    if (oid >= 0) {
                        // 快照
                        CellAttributes cellData = (CellAttributes) activeSheet.getDocument().getAttribute(0, 20, oid);
                        if (cellData != null) {
                            CellRange cellRange = cellData.getRange();
                            cellRange.setStartColumn(cellRange.getStartColumn() - colCount);
                            cellRange.setEndColumn(cellRange.getEndColumn() - colCount);
                            cellData.setRange(cellRange);
                        }
                    }
                }
            }
        }
        return change;
    }

    public static Change shiftRowsUpInBlock(SheetModel activeSheet, int startRow, int startCol, int endRow, int endCol) {
        Change change = null;
        DocFlags drawingFlags = activeSheet.getObjectContainer();
        boolean flag = activeSheet.getDocument().getSettings().isEnabled();
        int pageCount = activeSheet.getDocument().getAttributePool(0).firstIndex(20);
        if (flag ? (pageCount >= 0) || (drawingFlags.getComments() != null) : (drawingFlags.getComments() != null)) {
            // endRow and endCol are counts. The block of endRow rows and endCol columns at
            // (startRow, startCol) is cleared first. Then rows from startRow + endRow to the used
            // row count, within those columns, move up by endRow. E.g. startRow 2, endRow 3 clears
            // rows 2 to 4 and moves row 5 to row 2.
            change = removeObjects(activeSheet, startRow, startCol, startRow + endRow - 1, startCol + endCol - 1, 4);
            int rowCount = activeSheet.getUsedRowCount();
            for (int i = startRow + endRow; i < rowCount; i++) {
                for (int j = startCol + endCol - 1; j >= startCol; j--) {
                    ISolidObject solidObject = activeSheet.getComment(i, j);
                    if (solidObject != null) {
                        solidObject.setCommentRow(i - endRow);
                        solidObject.setCommentColumn(j);
                    }
                    int oid = activeSheet.getCellAttribute(i, j, 16249);
                    if (oid >= 0) {
                        //快照
                        CellAttributes cellData = (CellAttributes) activeSheet.getDocument().getAttribute(0, 20, oid);
                        if (cellData != null) {
                            CellRange cellRange = cellData.getRange();
                            cellRange.setStartRow(cellRange.getStartRow() - endRow);
                            cellRange.setEndRow(cellRange.getEndRow() - endRow);
                            cellData.setRange(cellRange);
                        }
                    }
                }
            }
        }
        return change;
    }

    public static Change shiftColsLeftInBlock(SheetModel activeSheet, int startRow, int startCol, int endRow, int endCol) {
        Change change = null;
        DocFlags drawingFlags = activeSheet.getObjectContainer();
        boolean flag = activeSheet.getDocument().getSettings().isEnabled();
        int pageCount = activeSheet.getDocument().getAttributePool(0).firstIndex(20);
        if (flag ? (pageCount >= 0) || (drawingFlags.getComments() != null) : (drawingFlags.getComments() != null)) {
            // The same block is cleared first. Then in each of its rows, last to first, cells from
            // startCol + endCol to the row's column count move left by endCol. E.g. startCol 1,
            // endCol 2 clears columns 1 and 2 and moves column 3 to column 1.
            change = removeObjects(activeSheet, startRow, startCol, startRow + endRow - 1, startCol + endCol - 1, 4);
            for (int i = startRow + endRow - 1; i >= startRow; i--) {
                int columnCount = activeSheet.getColumnCount(i);
                for (int j = startCol + endCol; j < columnCount; j++) {
                    ISolidObject solidObject = activeSheet.getComment(i, j);
                    if (solidObject != null) {
                        solidObject.setCommentRow(i);
                        solidObject.setCommentColumn(j - endCol);
                    }
                    int oid = activeSheet.getCellAttribute(i, j, 16249);
                    if (oid >= 0) {
                        //快照
                        CellAttributes cellData = (CellAttributes) activeSheet.getDocument().getAttribute(0, 20, oid);
                        if (cellData != null) {
                            CellRange cellRange = cellData.getRange();
                            cellRange.setStartColumn(cellRange.getStartColumn() - endCol);
                            cellRange.setEndColumn(cellRange.getEndColumn() - endCol);
                            cellData.setRange(cellRange);
                        }
                    }
                }
            }
        }
        return change;
    }

    public static ISolidObject findTypedObject(Workbook activeBook, SheetModel activeSheet, int id) {
        // Gives null for a null book or sheet, a negative id, a sheet without object container, an
        // unknown id, or an object whose type is not 10; activeBook is only tested for null.
        if ((activeBook == null) || (activeSheet == null) || (id < 0)) {
            return null;
        }
        DocFlags drawingFlags = activeSheet.getObjectContainer();
        if (drawingFlags == null) {
            return null;
        }
        ISolidObject solidObject = drawingFlags.getObject(id);
        if (solidObject != null && solidObject.getObjectType() == 10) {
            return solidObject;
        }
        return null;
    }

    public static boolean hasPendingLayout(SheetModel sheetModel) {
        // A sheet without object container counts as having no pending layout.
        if (sheetModel.getObjectContainer() != null) {
            return sheetModel.getObjectContainer().hasPendingLayout();
        }
        return false;
    }

    public static Change wrapObject(SheetModel activeSheet, ISolidObject solidObject) {
        // The removal change is created before the comment point flag is set and the comment is
        // placed again at its current row and column.
        Change change = new RemoveObjectChange(solidObject);
        solidObject.setCommentPointChange(true);
        CellCommentMediator.positionCommentObject(activeSheet, solidObject, solidObject.getCommentRow(), solidObject.getCommentColumn());
        return change;
    }

    public static boolean hasObjectAt(Workbook activeBook, int sheetIndex, int row, int col) {
        SheetModel sheetModel = activeBook.getSheet(sheetIndex);
        return hasObjectAtCell(sheetModel, row, col);
    }

    /** Whether cell (row, col) (0-based) lies in one of the sheet's data filter areas. */
    public static boolean isFilterCell(SheetModel sheet, int row, int col) {
        // The 0-based indexes are passed as 1-based, so cell (0, 0) is asked about as (1, 1); only
        // a classification of 2 counts as a filter cell.
        return app.datasource.CellFilters.classifyCell(sheet, row + 1, col + 1) == 2;
    }

    public static boolean hasObjectAtCell(SheetModel activeSheet, int row, int col) {
        // -1 is the no-object result of findObjectId.
        if (findObjectIdAt(activeSheet, row, col) != -1) {
            return true;
        }
        return false;
    }

    public static int findObjectIdAt(SheetModel activeSheet, int row, int col) {
        return findObjectId(activeSheet.getCell(row, col));
    }

    public static int findObjectId(CellData cellData) {
        // Checks 32716 before 32709, as removeObjects does; a null cell, or any cell that is not a
        // DoorCell, gives -1.
        if (cellData instanceof DoorCell) {
            int oid = cellData.getAttribute(32716);
            if (ValueUtil.isObjectId(oid)) {
                return oid;
            } else {
                oid = cellData.getAttribute(32709);
                if (ValueUtil.isObjectId(oid)) {
                    return oid;
                }
            }
        }
        return -1;
    }

    public static int findObjectIdInRow(Workbook activeBook, int sheetIndex, int row, int col) {
        // Looks up the single cell (row, col) on the sheet at sheetIndex, giving the same result
        // as findObjectIdAt.
        SheetModel activeSheet = activeBook.getSheet(sheetIndex);
        return findObjectIdAt(activeSheet, row, col);
    }

    /** Whether the sheet holds floating objects. */
    public static boolean hasSolidObjects(SheetModel sheet) {
        java.util.Vector objects = sheet.getObjectList();
        // A null object list counts as no objects.
        return objects != null && !objects.isEmpty();
    }

    /** Whether any used cell of the sheet holds a comment. */
    public static boolean hasComments(SheetModel sheet) {
        int rows = sheet.getUsedRowCount();
        // Each row is scanned only up to its own column count, and the scan stops at the first
        // comment found.
        for (int i = 0; i < rows; i++) {
            int cols = sheet.getColumnCount(i);
            for (int j = 0; j < cols; j++) {
                if (sheet.getComment(i, j) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Repaints the block (startRow, startCol) to (endRow, endCol) of the sheet in its views: the
     * rows of the block are refreshed. flags tells the parts to repaint (4: the cells).
     */
    public static void repaintRange(SheetModel sheet, int startRow, int startCol, int endRow, int endCol, int flags) {
        // A null sheet is ignored; only the row span startRow to endRow is passed on.
        if (sheet != null) {
            sheet.refreshRows(startRow, endRow);
        }
    }
}
